// Stands in for an applet viewer, which no longer runs on current Java: it creates the
// FrameExplorer applet, calls init() and start(), and shows it in a window.
// Run from the repository root: java -cp target/classes examples/AppletHost.java
import javax.swing.JFrame;

public class AppletHost {

	public static void main(String[] args) {
		FrameExplorer applet = new FrameExplorer();
		JFrame window = new JFrame("Applet: FrameExplorer");

		applet.init();
		applet.start();
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.getContentPane().add(applet);
		window.pack();
		window.setVisible(true);
	}
}
