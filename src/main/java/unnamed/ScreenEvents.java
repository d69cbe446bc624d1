package unnamed;

/**
 * Where the game goes on when a screen is done: the next step of the start sequence, the world
 * after the menu, or the script that waits on a dialog.
 */
public class ScreenEvents {
	static final int SPLASH = 1;
	static final int MENU = 2;
	static final int DIALOG = 3;
	static final int MAP = 4;
	static final int WORLD = 5;
	static final int NOTE = 6;
	static int startStep;

	// a is the screen's state, b the chosen option
	public static void finish(int id, int a, int b, String s) {
		Screen screen = null;
		for (int i = 0; i < GameCanvas.screens.size(); i++) {
			if (((Screen) GameCanvas.screens.elementAt(i)).screenId == id) {
				screen = (Screen) GameCanvas.screens.elementAt(i);
			}
		}
		if (id == SPLASH) {
			SplashScreen splash = (SplashScreen) screen;
			if (++startStep == 1) {
				splash.showSprite(Draw.loadSprite("/logo.sprite", "/logo_anim.png"), GameCanvas.width / 2, GameCanvas.height / 2 + 30);
				return;
			}
			if (startStep == 2) {
				splash.init();
				return;
			}
			splash.release();
			MainMenu.scriptName = "/script/menu.s";
			GameCanvas.closeScreen(splash);
			GameCanvas.openScreen(new MainMenu(GameCanvas.width, GameCanvas.height), MENU);
			return;
		}
		GameCanvas.closeScreen(screen);
		if (id == MENU) {
			GameCanvas.openScreen(GameCanvas.session, WORLD);
		} else if (id == DIALOG && GameCanvas.waiting != null) {
			if (a == 3) {
				GameCanvas.waiting.pushInt(b);
			}
			GameCanvas.waiting.setDone(true);
			GameCanvas.waiting = null;
		}
	}
}
