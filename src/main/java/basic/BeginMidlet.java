/*
 * Starts and stops the game. startApp makes the canvas once, shows it, and starts a thread on it
 * when its running flag is clear. pauseApp and destroyApp clear that flag so the loop ends. The
 * static instance, set by the constructor, lets exitApp and openUrl reach the MIDlet from
 * anywhere.
 */
package basic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the phone starts: shows the game's canvas and runs its frame loop.
 */
public class BeginMidlet extends MIDlet {
	private static BeginMidlet instance;
	private GameCanvas canvas;

	public BeginMidlet() {
		instance = this;
	}

	public static BeginMidlet getInstance() {
		return instance;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
		// After pauseApp the flag is clear, so a resume starts a new loop thread; a flag still set
		// means a loop is already running.
		if (!canvas.running) {
			canvas.running = true;
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
		canvas.running = false;
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.running = false;
		}
		GameCanvas.stopMusic();
	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public static void openUrl(String url, boolean exit) {
		try {
			instance.platformRequest(url);
		} catch (Exception e) {
			GameCanvas.log("openUrl " + url + ": " + e);
		}
		if (exit) {
			exitApp();
		}
	}
}
