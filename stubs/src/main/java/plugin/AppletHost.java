package plugin;

import java.awt.EventQueue;

import javax.swing.JFrame;

import edu.cmu.palaver.PalaverUI;

/**
 * Stand-in for the browser's Java plug-in that hosts PalaverUI: creates the applet, calls init()
 * from this thread, not the event thread, then start(), and shows it in a frame that ends the
 * process when closed.
 */
public class AppletHost
{
	public static void main(String[] args) throws Exception
	{
		PalaverUI applet = new PalaverUI();
		applet.init();
		applet.start();
		EventQueue.invokeAndWait(() ->
		{
			JFrame frame = new JFrame("PalaverUI");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(applet);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
