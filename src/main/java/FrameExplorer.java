/*
 * Opens the product logics frames explorer window, either from an applet button or standalone from
 * main. The applet builds its frame only on the first click and shows that same frame on later
 * clicks. In standalone use, closing the window ends the process. openWindow loads three icons,
 * builds the panel inside a fixed-size frame and returns the frame without showing it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * The Class FrameExplorer.
 */
public class FrameExplorer extends JApplet
implements ActionListener {
//	requires imagefiles "red.gif", "green.gif", "blue.gif";

	/** The frame. */
	protected JFrame frame = null;
	
	/* (non-Javadoc)
	 * @see java.applet.Applet#init()
	 */
	public void init() {
		JButton button;
		
		getContentPane().setLayout(new BorderLayout());
		button = new JButton("Open Product Logics Frames Explorer");
		button.setVerticalTextPosition(AbstractButton.CENTER);
		button.setHorizontalTextPosition(AbstractButton.LEFT);
		button.setActionCommand("open");
		button.addActionListener(this);
		getContentPane().add("Center", button);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getActionCommand() == "open") {
			// The frame is built once and reused, so repeated clicks show the same window and keep
			// its state.
			if (frame == null)
				frame = openWindow();
			frame.setVisible(true);
		}
	}
		
	/**
	 * The main method.
	 * 
	 * @param args the arguments
	 */
	public static void main(String args[]) {
		JFrame frame;

		// Here the applet object has no applet context, so icon lookup falls back to plain file
		// paths.
		frame = (new FrameExplorer()).openWindow();
		frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					System.exit(0);
				}
		});
		frame.setVisible(true);
	}
	
	/**
	 * Open window.
	 * 
	 * @return the j frame
	 */
	private JFrame openWindow() {
		JFrame frame;
		ImageIcon red, green, blue;
		FrameExplorerPanel panel;
		Container pane;
		
		frame = new JFrame("Product Logics Frames Explorer (ver. 0.921)");
		frame.setJMenuBar(new JMenuBar());
		red = getImageIcon("images/red.gif");
		green = getImageIcon("images/green.gif");
		blue = getImageIcon("images/blue.gif");
		pane = frame.getContentPane();
		pane.setLayout(new BorderLayout());
		panel = new FrameExplorerPanel(frame,
				pane,
				red, 
				green,
				blue);
		frame.getContentPane().add(panel, "Center");
		frame.pack();
		// Setting the size after pack overrides the packed size with a fixed 600×480.
		frame.setSize(new Dimension(600, 480));
		panel.requestFocus();
		return frame;
	}
	
	/**
	 * Gets the image icon.
	 * 
	 * @param path the path
	 * 
	 * @return the image icon
	 */
	private ImageIcon getImageIcon(String path) {
		URL imageURL;
		
		// With no URL from the code base, the icon is loaded from the path as a local file.
		if ((imageURL = getURL(path)) == null)
			return new ImageIcon(path);
		else
			return new ImageIcon(imageURL);
	}

	/**
	 * Gets the uRL.
	 * 
	 * @param name the name
	 * 
	 * @return the uRL
	 */
	private URL getURL(String name) {
		URL codebase;
	
		// Any failure, such as the code base being unavailable outside a browser, gives null so
		// that the caller falls back to the file path.
		try {
			codebase = getCodeBase();
			return (new URL(codebase, name));
		} catch (Exception e) {
			return null;
		}
	}
}
