package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import basic.BeginMidlet;

/**
 * Starts the game through basic.BeginMidlet in the emulator, headless, once for all tests; then
 * stops its frame loop so that tests run the frames and press the keys themselves.
 */
class Emulator {
	static GameCanvas canvas;

	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "--propertiesjad", "game.jad", "basic.BeginMidlet" });
			for (int i = 0; i < 100 && (BeginMidlet.getInstance() == null || Display.getDisplay(BeginMidlet.getInstance()).getCurrent() == null); i++) {
				Thread.sleep(100);
			}
			canvas = (GameCanvas) Display.getDisplay(BeginMidlet.getInstance()).getCurrent();
			canvas.running = false;
			Thread.sleep(300);
		}
		return canvas;
	}

	// a fresh stack holding the given screen, as ScreenEvents opens it
	static void open(Screen screen, int id) {
		GameCanvas.screens.removeAllElements();
		GameCanvas.openScreen(screen, id);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.frame();
		}
	}

	static void press(int key) {
		Input.keyState = key;
		canvas.frame();
	}

	static Screen top() {
		return (Screen) GameCanvas.screens.lastElement();
	}

	// a new game as the slot screen starts it: the world opens, its map script opens the picker;
	// returns the picker once it has loaded
	static MapSelectScreen newGame() {
		open(GameCanvas.session, ScreenEvents.WORLD);
		frames(13);
		return (MapSelectScreen) top();
	}

	// a new game on map 0, the picker's first icon
	static GameWorld world() {
		newGame();
		press(0x20000);
		frames(1);
		return GameCanvas.session;
	}

	static Monster monster(int enemyId) {
		for (int i = 0; i < GameCanvas.session.entities.size(); i++) {
			Object e = GameCanvas.session.entities.elementAt(i);
			if (e instanceof Monster && ((Monster) e).id == enemyId && e != GameCanvas.session.player) {
				return (Monster) e;
			}
		}
		return null;
	}
}
