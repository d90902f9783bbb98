/*
 * Starts the explorer in its two ways and checks the window that each one opens. main runs on the
 * event thread, and its window is then found among the visible frames by its full title; the
 * applet is initialised, and its first component, a button, is clicked twice. Each test disposes
 * the window it gets, so no frame outlives it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.Test;

/** The two starts: the program's main and the applet's button. Needs a display (Xvfb). */
public class FrameExplorerTest {

   /**
    * The window title, including its version text; main's window is found by an exact match with
    * it.
    */
   static final String TITLE = "Product Logics Frames Explorer (ver. 0.921)";

   @Test
   public void mainOpensTheExplorerWindow() throws Exception {
      FrameExplorerPanelTest.edt(() -> FrameExplorer.main(new String[0]));
      JFrame window = null;
      for (Frame f : Frame.getFrames())
         if (f.isVisible() && TITLE.equals(f.getTitle()))
            window = (JFrame) f;
      try {
         JMenuBar bar = window.getJMenuBar();
         List<String> menus = new ArrayList<>();
         for (int i = 0; i < bar.getMenuCount(); i++)
            menus.add(bar.getMenu(i).getText());
         assertEquals(List.of("Actions", "H-modality", "V-modality", "Options"), menus);
         JTabbedPane tabs = FrameExplorerPanelTest.all(window.getContentPane(), JTabbedPane.class).get(0);
         assertEquals("K x K", tabs.getTitleAt(0));
         // The product tab's icon comes from images/green.gif, which ImageIcon records as its
         // description; a width of 12 shows that the image actually loaded.
         ImageIcon ok = (ImageIcon) tabs.getIconAt(0);
         assertEquals("images/green.gif", ok.getDescription());
         assertEquals(12, ok.getIconWidth());
      } finally {
         window.dispose();
      }
   }

   @Test
   public void appletButtonOpensOneWindow() throws Exception {
      FrameExplorerPanelTest.edt(() -> {
         FrameExplorer applet = new FrameExplorer();
         applet.init();
         JButton button = (JButton) applet.getContentPane().getComponent(0);
         assertEquals("Open Product Logics Frames Explorer", button.getText());
         button.doClick(0);
         JFrame window = applet.frame;
         assertTrue(window.isVisible());
         assertEquals(TITLE, window.getTitle());
         window.setVisible(false);
         // A second click, after the window was hidden, must show the same JFrame again rather
         // than create another one.
         button.doClick(0);
         assertSame(window, applet.frame);
         assertTrue(window.isVisible());
         window.dispose();
      });
   }
}
