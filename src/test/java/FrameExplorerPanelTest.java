/*
 * Drives a real FrameExplorerPanel in a visible JFrame as a user would: popup() and drag() send
 * mouse events to the panel, menu() and click() find menu items by their labels and fire them, and
 * each of these runs on the event thread through edt(). Results are read back from the panel's
 * state: the XML form from toTeX(2), the entries of the violation lists and the icons on the
 * violation tabs. open() has to finish, including the first paint, before any helper is used, and
 * close() disposes the frame so each test starts from an empty drawing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the explorer window, driven as a user does: the items of the menu bar and of the
 * popup menus, and mouse events on the drawing panel. Needs a display (Xvfb).
 */
public class FrameExplorerPanelTest {

   JFrame frame;
   FrameExplorerPanel panel;
   /**
    * The three icons handed to the panel; the tests compare tab icons with them by identity, so
    * they have to be these same instances.
    */
   ImageIcon red, green, blue;

   @Before
   public void open() throws Exception {
      // Built as FrameExplorer.openWindow builds it.
      edt(() -> {
         frame = new JFrame("Product Logics Frames Explorer");
         frame.setJMenuBar(new JMenuBar());
         red = new ImageIcon("images/red.gif");
         green = new ImageIcon("images/green.gif");
         blue = new ImageIcon("images/blue.gif");
         panel = new FrameExplorerPanel(frame, frame.getContentPane(), red, green, blue);
         frame.getContentPane().add(panel, "Center");
         frame.pack();
         frame.setSize(600, 480);
         frame.setVisible(true);
      });
      // Waits off the event thread for up to 10 seconds (400 polls of 25 ms) until panel.area is
      // set, which the assertion below takes as the sign that the panel has painted.
      for (int i = 0; i < 400 && panel.area == null; i++)
         Thread.sleep(25);
      assertNotNull("the panel has painted", panel.area);
   }

   @After
   public void close() throws Exception {
      edt(() -> frame.dispose());
   }

   /**
    * invokeAndWait blocks the test thread until r has run on the event thread, and an assertion
    * error thrown inside r comes back wrapped in an InvocationTargetException, so a failure inside
    * r still fails the test.
    */
   static void edt(Runnable r) throws Exception {
      SwingUtilities.invokeAndWait(r);
   }

   /**
    * Builds a one-click event on the panel at (x, y); the right button gets BUTTON3 and its down
    * mask, and only a right-button press is flagged as a popup trigger, so a release or a
    * left-button event never is.
    */
   MouseEvent mouse(int id, int x, int y, boolean right) {
      return new MouseEvent(panel, id, System.currentTimeMillis(),
            right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
            right && id == MouseEvent.MOUSE_PRESSED, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
   }

   /** Right-clicks at (x, y) and clicks the item of the popup menu that opens there. */
   void popup(int x, int y, String item) throws Exception {
      edt(() -> {
         panel.dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, x, y, true));
         panel.dispatchEvent(mouse(MouseEvent.MOUSE_RELEASED, x, y, true));
         JPopupMenu shown = null;
         // The popup menu that is visible after the click is the one whose item gets clicked; if
         // more than one were visible, the last in this order would win.
         for (JPopupMenu p : new JPopupMenu[] {panel.popupGeneral, panel.popupPoint, panel.popupArrow})
            if (p.isVisible())
               shown = p;
         assertNotNull("a popup menu at " + x + ", " + y, shown);
         // Hides the open popup before its item fires, so no menu stays open into the next step.
         MenuSelectionManager.defaultManager().clearSelectedPath();
         click(shown, item);
      });
   }

   /** Clicks the item at the end of a path of labels in the frame's menu bar. */
   void menu(String... path) throws Exception {
      edt(() -> click(frame.getJMenuBar(), path));
   }

   /**
    * Each label is searched anywhere below the element found for the previous label, not just
    * among its direct children, so one label such as "Export to TeX" reaches an item nested inside
    * a menu; the last element found must be a JMenuItem and is clicked with no press delay.
    */
   static void click(MenuElement e, String... path) {
      for (String label : path) {
         e = find(e, label);
         assertNotNull(label, e);
      }
      ((JMenuItem) e).doClick(0);
   }

   /**
    * Depth-first search that returns the first JMenuItem with exactly this text; it goes down
    * through a menu's popup because that popup is the menu's sub-element, and it returns null when
    * nothing matches.
    */
   static JMenuItem find(MenuElement e, String label) {
      for (MenuElement sub : e.getSubElements()) {
         if (sub instanceof JMenuItem && label.equals(((JMenuItem) sub).getText()))
            return (JMenuItem) sub;
         JMenuItem found = find(sub, label);
         if (found != null)
            return found;
      }
      return null;
   }

   /**
    * A left-button press at the start, one drag event straight to the end and a release there;
    * with equal start and end, as in the merge test, it still drops the point picked there onto
    * the point below it.
    */
   void drag(int x0, int y0, int x1, int y1) throws Exception {
      edt(() -> {
         panel.dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, x0, y0, false));
         panel.dispatchEvent(mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, false));
         panel.dispatchEvent(mouse(MouseEvent.MOUSE_RELEASED, x1, y1, false));
      });
   }

   /**
    * Collects every component of the given type at any depth in depth-first order, so get(0) is
    * the first one met.
    */
   static <T> List<T> all(Container c, Class<T> type) {
      List<T> found = new ArrayList<>();
      for (Component k : c.getComponents()) {
         if (type.isInstance(k))
            found.add(type.cast(k));
         if (k instanceof Container)
            found.addAll(all((Container) k, type));
      }
      return found;
   }

   /**
    * toTeX(2) is the XML form: one line per point, a blank line, then one line per arrow; an empty
    * drawing gives just "\n".
    */
   String xml() {
      return panel.v.toTeX(2);
   }

   /** The entries of violations list n, each followed by ";". */
   String list(int n) {
      // Reads the list's model directly, so each entry appears as its toString text.
      ListModel<?> m = panel.propertyViolationLists[n].getModel();
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < m.getSize(); i++)
         b.append(m.getElementAt(i)).append(";");
      return b.toString();
   }

   Object icon(int tab) {
      return panel.violationsTabbedPane.getIconAt(tab);
   }

   /** Point 1 at (60, 150) with an H-arrow to point 2 at (150, 150). */
   void pointWithHArrow() throws Exception {
      // The new point snaps to (60, 150), and its H-arrow creates point 2 90 pixels to the right,
      // at (150, 150).
      popup(60, 150, "New point");
      popup(60, 150, "New H-arrow");
   }

   /** Point 1 at (60, 150) with H-arrows 1 -> 2 and 2 -> 1, the second made by a merge. */
   void twoCycle() throws Exception {
      pointWithHArrow();
      // From point 2 a second H-arrow creates point 3 at (240, 150); dragging point 3 onto point 1
      // merges the two, which leaves 2 -> 1.
      popup(150, 150, "New H-arrow");
      drag(240, 150, 60, 150);
   }

   @Test
   public void newPointSnapsToTheGrid() throws Exception {
      // (68, 142) lands on the 30-pixel grid at (60, 150), the nearest multiple of 30 on each
      // axis; a lone point violates nothing, so tab 0 shows the green icon.
      popup(68, 142, "New point");
      assertEquals("  <point id=\"1\" x=\"60\" y=\"150\"/>\n\n", xml());
      assertSame(green, icon(0));
   }

   @Test
   public void arrowsFromAPointMakeNewPointsAndAreChecked() throws Exception {
      pointWithHArrow();
      assertTrue(xml().contains("<point id=\"2\" x=\"150\" y=\"150\"/>"));
      assertSame(green, icon(0));
      // A V-arrow from point 1 creates point 3 90 pixels up, at (60, 60); list 2 then reports the
      // pair 1 -> 2 and 1 -> 3 and tab 0 turns red, while lists 0 and 1 stay empty.
      popup(60, 150, "New V-arrow");
      assertTrue(xml().contains("<point id=\"3\" x=\"60\" y=\"60\"/>"));
      assertTrue(xml().contains("<arrow dir=\"H\" tail=\"1\" head=\"2\""));
      assertTrue(xml().contains("<arrow dir=\"V\" tail=\"1\" head=\"3\""));
      assertEquals("1 -> 2 and 1 -> 3;", list(2));
      assertEquals("", list(0) + list(1));
      assertSame(red, icon(0));
   }

   @Test
   public void aPointOfAnotherColourIsNotMerged() throws Exception {
      pointWithHArrow();
      // Point 2 is given the second entry of ColorTableValues through its popup menu; dropped on
      // point 1, which keeps the other colour, it moves there but stays a separate point.
      popup(150, 150, "Orange");
      assertSame(FrameExplorerPanel.ColorTableValues[1], panel.v.getPointColor(2));
      drag(150, 150, 60, 150);
      assertTrue(xml().contains("<point id=\"1\" x=\"60\" y=\"150\"/>"));
      assertTrue(xml().contains("<point id=\"2\" x=\"60\" y=\"150\"/>"));
   }

   @Test
   public void removePointRemovesItsArrows() throws Exception {
      pointWithHArrow();
      // Removing point 2 also removes the arrow 1 -> 2, so only point 1 is left.
      popup(150, 150, "Remove point");
      assertEquals("  <point id=\"1\" x=\"60\" y=\"150\"/>\n\n", xml());
   }

   @Test
   public void dragSnapsPointsButNotArrowHandles() throws Exception {
      popup(60, 150, "New point");
      // The dragged point snaps as it goes: (100, 170) becomes (90, 180).
      drag(60, 150, 100, 170);
      assertEquals("  <point id=\"1\" x=\"90\" y=\"180\"/>\n\n", xml());
      popup(90, 180, "New H-arrow");
      // The new arrow's handle starts at (135, 180), the midpoint of (90, 180) and (180, 180);
      // dropped at (137, 203) it keeps those exact coordinates with no snapping.
      drag(135, 180, 137, 203);
      assertTrue(xml().contains("<arrow dir=\"H\" tail=\"1\" head=\"2\" cx=\"137\" cy=\"203\"/>"));
   }

   @Test
   public void mergeIdentifiesPointsDropsDuplicateArrowsAndChecksAgain() throws Exception {
      pointWithHArrow();
      // A second H-arrow from point 1 creates point 3 at (150, 150), on top of point 2, and under
      // K4.3 list 3 reports the pair.
      popup(60, 150, "New H-arrow");
      menu("H-modality", "K4.3");
      assertEquals("1 -> 3 and 1 -> 2;", list(3));
      // A drag that ends where it starts still merges the point picked there into the one below
      // it; the duplicate arrow is dropped, the check runs again and list 3 ends up empty.
      drag(150, 150, 150, 150);
      assertEquals("  <point id=\"1\" x=\"60\" y=\"150\"/>\n  <point id=\"2\" x=\"150\" y=\"150\"/>\n\n"
            + "  <arrow dir=\"H\" tail=\"1\" head=\"2\" cx=\"105\" cy=\"150\"/>\n", xml());
      assertEquals("", list(3));
   }

   @Test
   public void alignAndRemoveArrow() throws Exception {
      pointWithHArrow();
      // Dragging the handle of 1 -> 2 from its midpoint (105, 150) moves it to (105, 180); Align
      // arrow puts it back at (105, 150), between the two points.
      drag(105, 150, 105, 180);
      assertTrue(xml().contains("cx=\"105\" cy=\"180\""));
      popup(105, 180, "Align arrow");
      assertTrue(xml().contains("cx=\"105\" cy=\"150\""));
      popup(105, 150, "Remove arrow");
      assertFalse(xml().contains("<arrow"));
   }

   @Test
   public void modalityMenusSetTheLogicAndItsTabs() throws Exception {
      JTabbedPane tabs = panel.violationsTabbedPane;
      // Tab 0 is titled after the product "H x V" and the status line names the same product; GL
      // and S4.3 each add a tab of their own, while under K4 and K only the tabs of the other
      // modality remain.
      menu("H-modality", "GL");
      assertEquals(2, tabs.getTabCount());
      assertEquals("GL", tabs.getTitleAt(1));
      menu("V-modality", "S4.3");
      assertEquals(3, tabs.getTabCount());
      assertEquals("GL x S4.3", tabs.getTitleAt(0));
      assertEquals("S4.3", tabs.getTitleAt(2));
      assertEquals("Logic: GL x S4.3", panel.statusLine.getText());
      menu("H-modality", "K4");
      assertEquals(2, tabs.getTabCount());
      assertEquals("S4.3", tabs.getTitleAt(1));
      menu("V-modality", "K");
      assertEquals(1, tabs.getTabCount());
      assertEquals("K4 x K", tabs.getTitleAt(0));
   }

   @Test
   public void modalitiesAreCheckedAfterTheirClosure() throws Exception {
      // GL's closure turns the cycle 1 -> 2 -> 1 into the loops 1 -> 1 and 2 -> 2, which list 4
      // reports; tab 0 then shows the blue icon and tab 1, GL's tab, the red one.
      twoCycle();
      menu("H-modality", "GL");
      assertEquals("1 -> 1;2 -> 2;", list(4));
      assertSame(blue, icon(0));
      assertSame(red, icon(1));
      // Under Grz the cycle itself is reported once, in list 5.
      menu("H-modality", "Grz");
      assertEquals("2 -> 1 and 1 -> 2;", list(5));
      // Two V-arrows from point 1 create points 4 and 5; under S4.3 list 6 reports their pair and
      // both tab 2 and tab 0 turn red, and under Grz tab 2 is green again.
      popup(60, 150, "New V-arrow");
      popup(60, 150, "New V-arrow");
      menu("V-modality", "S4.3");
      assertEquals("1 -> 5 and 1 -> 4;", list(6));
      assertSame(red, icon(2));
      assertSame(red, icon(0));
      menu("V-modality", "Grz");
      assertSame(green, icon(2));
   }

   @Test
   public void selectingAViolationSelectsItsArrows() throws Exception {
      twoCycle();
      menu("H-modality", "GL");
      // arrows is private in Visual2DFrame, so reflection reads it; a violation's arrows array
      // holds indexes into it.
      Field field = Visual2DFrame.class.getDeclaredField("arrows");
      field.setAccessible(true);
      Arrow[] arrows = (Arrow[]) field.get(panel.v);
      ModalFrameViolation loop =
            ((ViolationsListModel) panel.propertyViolationLists[4].getModel()).getAt(0);
      Arrow generated = arrows[loop.arrows[0]];
      // The loop arrow reported for 1 -> 1 was not drawn by the test and has status false;
      // selecting its list row marks it selected, and clearing the selection unmarks it.
      assertFalse(generated.status);
      edt(() -> panel.propertyViolationLists[4].setSelectedIndex(0));
      assertTrue(generated.selected);
      edt(() -> panel.propertyViolationLists[4].clearSelection());
      assertFalse(generated.selected);
   }

   @Test
   public void newFrameClearsTheDrawingAndTheLists() throws Exception {
      pointWithHArrow();
      popup(60, 150, "New V-arrow");
      // New Frame empties the drawing and all nine violation lists and sets tab 0 back to green.
      menu("Actions", "New Frame");
      assertEquals("\n", xml());
      for (int n = 0; n < 9; n++)
         assertEquals("", list(n));
      assertEquals("New Frame", panel.statusLine.getText());
      assertSame(green, icon(0));
   }

   @Test
   public void exportToTeXShowsEveryFormAndCopies() throws Exception {
      pointWithHArrow();
      // Posted with invokeLater rather than edt(), so the test thread does not wait for the menu
      // action and can poll for the dialog meanwhile.
      SwingUtilities.invokeLater(() -> click(frame.getJMenuBar(), "Export to TeX"));
      JDialog dialog = null;
      // Polls for up to 10 seconds for any JDialog that is showing.
      for (int i = 0; i < 400 && dialog == null; i++) {
         Thread.sleep(25);
         for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing())
               dialog = (JDialog) w;
      }
      assertNotNull("the export dialog", dialog);
      JTabbedPane tp = all(dialog, JTabbedPane.class).get(0);
      // The tab titles in order, each with two fragments its text must contain; the ebezier and
      // pstricks forms negate y, so point 1 at y 150 is written at -150.
      String[][] expected = {
            {"ebezier", "\\put(60, -150){\\circle*{7}", "\\textcolor{RoyalBlue}{\\cbezier"},
            {"pstricks", "\\cnode*(60.0, -150.0){3}{n1}", "\\nccurve[linecolor=hcolor"},
            {"xml", "<point id=\"2\" x=\"150\" y=\"150\"/>", "<arrow dir=\"H\" tail=\"1\" head=\"2\""}};
      for (int t = 0; t < 3; t++) {
         assertEquals(expected[t][0], tp.getTitleAt(t));
         String tex = all((Container) tp.getComponentAt(t), JTextArea.class).get(0).getText();
         assertTrue(tex, tex.contains(expected[t][1]) && tex.contains(expected[t][2]));
      }
      Container xmlTab = (Container) tp.getComponentAt(2);
      List<JButton> copy = new ArrayList<>();
      // Only the buttons labelled Copy in the XML tab are gathered, and the second of them is
      // pressed; the system clipboard must then hold exactly that tab's text.
      for (JButton b : all(xmlTab, JButton.class))
         if (b.getText().equals("Copy"))
            copy.add(b);
      edt(() -> copy.get(1).doClick(0));
      assertEquals(all(xmlTab, JTextArea.class).get(0).getText(),
            Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
      // OK closes the dialog, and once it is disposed it is no longer displayable.
      for (JButton b : all(dialog, JButton.class))
         if (b.getText().equals("OK"))
            edt(() -> b.doClick(0));
      assertFalse(dialog.isDisplayable());
   }

   @Test
   public void gridOptionsSetSnappingAndShowTheGrid() throws Exception {
      // With no grid (37, 52) stays as it is; on the 15-pixel grid (8, 23) becomes (15, 30); back
      // on the 30-pixel grid (105, 136) becomes (90, 150), the tie at 105 going down to 90.
      menu("Options", "no grid");
      popup(37, 52, "New point");
      menu("Options", "15x15");
      popup(8, 23, "New point");
      menu("Options", "30x30");
      popup(105, 136, "New point");
      assertEquals("  <point id=\"1\" x=\"37\" y=\"52\"/>\n  <point id=\"2\" x=\"15\" y=\"30\"/>\n"
            + "  <point id=\"3\" x=\"90\" y=\"150\"/>\n\n", xml());
      // showGrid starts out true, since the first toggle turns it off and the second turns it back
      // on.
      menu("Options", "Show Grid");
      assertFalse(panel.showGrid);
      menu("Options", "Show Grid");
      assertTrue(panel.showGrid);
   }

   @Test
   public void dumpPrintsTheModalFrame() throws Exception {
      pointWithHArrow();
      // System.out is swapped for a buffer only while Dump runs and is restored in finally, so a
      // failing menu call cannot leave later output going into the buffer.
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         menu("Actions", "Dump");
      } finally {
         System.setOut(out);
      }
      assertTrue(printed.toString(), printed.toString().contains("H is K-frame\n1 -> 2 (@1) \n\nV is K-frame\n"));
   }
}
