/*
 * MIDlet entry point: the first start builds a MainCanvas bound to this MIDlet, and destroying clears the
 * current screen before signalling the platform that the application has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
	private Display display = null;
	private MainCanvas gameCanvas = null;

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void startApp() throws MIDletStateChangeException {
		if (gameCanvas == null) gameCanvas = new MainCanvas(this);
	}

}
