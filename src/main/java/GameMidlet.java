import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game: creates the one GameCanvas and shows it.
 */
public class GameMidlet extends MIDlet {
	public static GameCanvas canvas;
	public static Display display;

	protected void startApp() {
		if (canvas == null) {
			display = Display.getDisplay(this);
			if (System.getProperty("game.server") != null) {
				GameCanvas.serverUrl = System.getProperty("game.server");
			}
			canvas = new GameCanvas(this);
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		canvas.saveState();
	}

	/**
	 * Hands the URL to the phone's browser; quits when the platform needs the MIDlet closed first.
	 */
	public static void openUrl(String url) {
		try {
			if (GameCanvas.midlet.platformRequest(url)) {
				quit();
			}
		} catch (Exception e) {
			RandomUtil.debug(e.toString());
		}
	}

	public static void quit() {
		GameCanvas.midlet.destroyApp(true);
		GameCanvas.midlet.notifyDestroyed();
	}
}
