/*
 * Owns the back buffer and the frame loop. run calls frame about every 66 ms. frame gives keys to
 * the top screen, steps the scripts, then paints every screen bottom-up into the buffer, flushing
 * Draw's queue after each one; paint copies the buffer to the display. The key handlers and frame
 * are synchronized on the canvas, so key bits set between frames land in Input.keyState, which
 * frame clears when it ends. As the default script listener it opens one reused DialogBox for say
 * and choose, and the map screen for selectMap, holding the calling script until it is released.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's canvas: the frame loop, the screen stack, keys, fonts and music. It is also the
 * listener of scripts that have no screen of their own: it runs the built-in commands say, choose
 * and selectMap and hands addMapIcon and getMapIndex to the map screen.
 */
public class GameCanvas extends Canvas implements Runnable, ScreenListener {
	public static int width;
	public static int height;
	public static Font font;
	public static int fontHeight;
	public static int charWidth;
	public static int volume;
	// height of the level-up flash labels
	public static int labelHeight = 6;
	/**
	 * The single world, made in the constructor before the splash; GameWorld.addEntity adds to
	 * this one.
	 */
	public static GameWorld session;
	public static ScreenListener scriptListener;
	public static boolean awaitingAnswer;
	public static int lockFlag = ScreenEvents.WORLD;
	static Vector screens = new Vector();
	static String message;
	static DialogBox dialog;
	static ScriptContext waiting;
	private static MapSelectScreen mapScreen;
	private static Player music;
	private static Hashtable animations = new Hashtable();
	public volatile boolean running;
	private Image buffer;

	public GameCanvas() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontHeight = font.getHeight();
		charWidth = font.charWidth('\u4e2d');
		buffer = Image.createImage(width, height);
		scriptListener = this;
		session = new GameWorld(width, height);
		SplashScreen splash = new SplashScreen(width, height);
		openScreen(splash, ScreenEvents.SPLASH);
		splash.showImage(Draw.loadImage("/logo.png"), width / 2, height / 2, 30);
	}

	public static void log(String text) {
		System.out.println(text);
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			try {
				// A runtime error in one frame is printed, and the loop goes on to the next frame.
				frame();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			repaint();
			// Aims at 66 ms per frame, counting the frame's own time, and always sleeps at least 5
			// ms. E.g. a 50 ms frame sleeps 16 ms; an 80 ms frame sleeps 5 ms.
			long wait = 66 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
				// An interrupt ends this thread.
				return;
			}
		}
	}

	// One frame: the top screen takes the keys and updates, scripts step, then every screen paints
	// bottom-up with the draw queue flushed after each.
	synchronized void frame() {
		if (!screens.isEmpty()) {
			// Only the top screen gets input and update. Lower screens still paint, so a dialog
			// halts the world beneath it but leaves it visible.
			Screen top = (Screen) screens.lastElement();
			top.handleInput();
			top.update();
		}
		ScriptContext.stepAll();
		Graphics g = buffer.getGraphics();
		Draw.g = g;
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		// Paints from a copy, so screens opened or closed during load or paint do not disturb this
		// pass.
		Screen[] list = new Screen[screens.size()];
		screens.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			// A screen still in phase 0 gets load before it paints.
			if (list[i].phase == 0) {
				list[i].load(g);
			}
			list[i].paint(g);
			Draw.flush();
		}
		// While MainMenu transitions, its pending image fades in over 10 frames above every
		// screen; when animateImage reports the fade finished, fadeDone is set.
		if (MainMenu.transitioning && !animateImage(g, MainMenu.pendingImage, MainMenu.pendingX, MainMenu.pendingY, 10, 0)) {
			MainMenu.fadeDone = true;
		}
		// Clearing here makes each press count in exactly one frame; held keeps the bit until the
		// key is released.
		Input.keyState = 0;
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected synchronized void keyPressed(int code) {
		int bit = keyBit(code);
		Input.keyState |= bit;
		Input.held |= bit;
	}

	protected synchronized void keyReleased(int code) {
		Input.held &= ~keyBit(code);
	}

	private int keyBit(int code) {
		if (code >= KEY_NUM0 && code <= KEY_NUM9) {
			// Digits map to bits 1 to 10. E.g. KEY_NUM0 gives 1 << 1, and KEY_NUM5 gives 1 << 6,
			// which is 64.
			return 1 << (code - KEY_NUM0 + 1);
		}
		// Codes -6 and -7 are taken as the left and right soft keys, checked before game actions.
		if (code == -6) {
			return 0x40000;
		}
		if (code == -7) {
			return 0x80000;
		}
		switch (getGameAction(code)) {
		case UP:
			return 0x2000;
		case DOWN:
			return 0x4000;
		case LEFT:
			return 0x8000;
		case RIGHT:
			return 0x10000;
		case FIRE:
			return 0x20000;
		}
		return 0;
	}

	public static void openScreen(Screen screen, int id) {
		screen.screenId = id;
		screens.addElement(screen);
		screen.init();
	}

	public static void closeScreen(Screen screen) {
		screens.removeElement(screen);
	}

	public static boolean isLocked(int flag) {
		// Needs at least one open screen. Returns true whenever the top screen's id differs from
		// flag, so a caller counts as locked while any other screen lies on top.
		return ((Screen) screens.lastElement()).screenId != flag;
	}

	public static void playMusic(String path, int loops) {
		// A volume of 0 skips creating the player entirely.
		if (volume == 0) {
			return;
		}
		try {
			music = Manager.createPlayer(GameCanvas.class.getResourceAsStream(path), "audio/midi");
			music.setLoopCount(loops);
			music.start();
		} catch (Exception e) {
			log("no sound: " + e);
		}
	}

	public static void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	// Fades image id in over the given frames (mode 0, the only one); true while it is coming in.
	public static boolean animateImage(Graphics g, int id, int x, int y, int frames, int mode) {
		Integer key = new Integer(id);
		// animations keeps, per image id, how many fade steps have been drawn; step counts up 1, 2
		// and so on.
		Integer done = (Integer) animations.get(key);
		int step = done == null ? 1 : done.intValue() + 1;
		Image image = Draw.loadImage(id);
		// Once step reaches frames, or the image is missing, the image is drawn plainly and false
		// is returned. The stored count stays at frames - 1, so later calls for that id with the
		// same frames draw plainly at once.
		if (step >= frames || image == null) {
			Draw.drawImage(id, x, y, Graphics.TOP | Graphics.LEFT);
			return false;
		}
		animations.put(key, new Integer(step));
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			// Scales each pixel's alpha by step/frames and keeps its colour. E.g. with frames 10
			// and step 3, alpha 255 becomes 76.
			rgb[i] = (rgb[i] & 0xffffff) | ((rgb[i] >>> 24) * step / frames) << 24;
		}
		g.drawRGB(rgb, 0, w, x, y, w, h, true);
		return true;
	}

	// the yes/no box over the world; setAnswered(true) takes the answer
	public static void showMessage(String text) {
		message = text;
		awaitingAnswer = true;
	}

	public static void setAnswered(boolean answered) {
		// Only true clears the question; false leaves it waiting.
		if (answered) {
			awaitingAnswer = false;
			message = null;
		}
	}

	public static void closeDialog() {
		message = null;
		awaitingAnswer = false;
		if (dialog != null) {
			closeScreen(dialog);
		}
		// Marking the waiting script done lets it go on past its say or choose.
		if (waiting != null) {
			waiting.setDone(true);
			waiting = null;
		}
	}

	public void onCommand(ScriptContext ctx, String cmd) {
		if (cmd.equals("say") || cmd.equals("choose")) {
			String[] options = null;
			if (cmd.equals("choose")) {
				// args counts the prompt plus the options. Options are popped last-first into
				// place, which leaves the prompt to pop next. E.g. with args 3 and pushes prompt,
				// A, B: B fills options[1], A fills options[0], then the prompt is popped.
				options = new String[ctx.args - 1];
				for (int i = options.length - 1; i >= 0; i--) {
					options[i] = ctx.popString();
				}
			}
			if (dialog == null) {
				dialog = new DialogBox(width, height);
			}
			DialogBox.reset();
			dialog.setBox(8, height - 84, width - 16, 76, 3);
			dialog.setText(ctx.popString());
			DialogBox.state = 1;
			if (options != null) {
				int row = fontHeight + 8;
				DialogBox.loadOptionPanel();
				dialog.setOptions(options);
				dialog.setPanelSize(120, row);
				// Centres the 120-wide option panel above the text box. E.g. 3 options with a
				// 24-pixel row on a 320-high screen put its top at 320 - 96 - 72 = 152.
				dialog.setPanelPosition(width / 2 - 60, height - 96 - options.length * row);
				DialogBox.state = 3;
			}
			waiting = ctx;
			// The script stays not done until closeDialog marks it done again.
			ctx.setDone(false);
			openScreen(dialog, ScreenEvents.DIALOG);
		} else if (cmd.equals("selectMap")) {
			// The map screen is given the script to resume, and the script waits the same way it
			// does for a dialog.
			MapSelectScreen.activeScript = ctx;
			ctx.setDone(false);
			openScreen(mapScreen(), ScreenEvents.MAP);
		} else if (cmd.equals("addMapIcon") || cmd.equals("getMapIndex")) {
			mapScreen().onCommand(ctx, cmd);
		} else {
			// Unknown commands are logged and ignored.
			log("unknown script command: " + cmd);
		}
	}

	private static MapSelectScreen mapScreen() {
		if (mapScreen == null) {
			mapScreen = new MapSelectScreen(width, height);
		}
		return mapScreen;
	}
}
