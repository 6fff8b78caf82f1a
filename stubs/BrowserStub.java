/*
 * Stand-in for the web browser that hosts the applet; not part of the product. It shows
 * daltevex.editor.TextEditApplet in a window, serves the parameters given on the command line as
 * name=value to it, runs init and start, shows the window, then loads the parameter "equation" with
 * showFormulaDialog as the page's script would, and prints checkAnswer's grade when the window is closed.
 *
 *   java -cp target/classes stubs/BrowserStub.java answer=x^2=4 lefttext=Answer:
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import daltevex.editor.TextEditApplet;

public class BrowserStub implements AppletStub {
	private Hashtable parameters = new Hashtable();

	public static void main(String[] args) throws Exception {
		final BrowserStub stub = new BrowserStub();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			stub.parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				stub.show();
			}
		});
	}

	private void show() {
		final TextEditApplet applet = new TextEditApplet();
		applet.setStub(this);
		final JFrame frame = new JFrame("Equation editor");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(applet);
		frame.setSize(640, 480);
		applet.init();
		applet.start();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.out.println("grade: " + applet.checkAnswer());
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		String equation = getParameter("equation");
		applet.showFormulaDialog(equation == null ? "" : equation);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new File(".").toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name) {
		return (String)parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
