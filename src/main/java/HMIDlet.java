/*
 * Runs the game as a MIDlet: the constructor stores a static instance for quitApp, and startApp
 * builds one GCanvas and resumes it.
 */
import javax.microedition.midlet.MIDlet;

public class HMIDlet extends MIDlet {
	static HMIDlet instance;
	private GCanvas canvas;

	public HMIDlet() {
		instance = this;
	}
	protected void startApp() {
		if (canvas == null) {
			canvas = new GCanvas();
		}
		GCanvas.pause(false);
	}
	protected void pauseApp() {
		GCanvas.pause(true);
	}
	protected void destroyApp(boolean unconditional) {
	}
	static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
