package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The choice popup of the slot screen and the note page shown over the world until a key closes
 * it. Their texts come from the text table /gamedb/text.db.
 */
public class GameMenuScreen extends Screen {
	// the note shown when the hero dies holding no revival cross
	public static final int ACTION_PAGE = 20;
	public static boolean choiceOpen;
	public static int dialogChoice;
	public static int menuCursor;
	public static boolean revivalUsed;
	public static boolean canArchive;
	private static int[] choices;
	private static DataFile texts;
	private static Panel panel;
	private String note;

	private GameMenuScreen(String note) {
		super(GameCanvas.width, GameCanvas.height);
		this.note = note;
	}

	static String text(int id) {
		if (texts == null) {
			texts = TextDraw.openDb("/gamedb/text.db");
		}
		return TextDraw.readRecord(texts, "" + id)[1];
	}

	private static Panel panel() {
		if (panel == null) {
			panel = new Panel();
			panel.load("/ui/k2.ini");
		}
		return panel;
	}

	// null closes the popup
	public static void openChoice(int[] textIds, int kind) {
		choices = textIds;
		choiceOpen = textIds != null;
		dialogChoice = kind;
		menuCursor = 0;
	}

	public static void moveMenuCursor() {
		if (Input.isPressed(16896)) {
			menuCursor = (menuCursor + 1) % choices.length;
		} else if (Input.isPressed(8200)) {
			menuCursor = (menuCursor + choices.length - 1) % choices.length;
		}
	}

	public static void drawChoicePopup(Graphics g) {
		if (choiceOpen) {
			int row = GameCanvas.fontHeight + 6;
			int y = (GameCanvas.height - choices.length * row) / 2;
			panel().drawLayered(g, GameCanvas.width / 2 - 60, y - 8, 120, choices.length * row + 16, 2050);
			for (int i = 0; i < choices.length; i++) {
				Draw.drawString(text(choices[i]), GameCanvas.width / 2, y + i * row, 17, i == menuCursor ? 0xffff00 : 0xffffff, 2060);
			}
		}
	}

	public static void openNoteScreen(int page, int item) {
		GameCanvas.openScreen(new GameMenuScreen(text(page)), ScreenEvents.NOTE);
	}

	public void handleInput() {
		if (Input.anyKeyPressed()) {
			ScreenEvents.finish(screenId, 0, 0, null);
		}
	}

	public void paint(Graphics g) {
		panel().draw(g, 10, 40, width - 20, height - 80);
		TextDraw.drawTextBox(note, 20, 50, width - 40, height - 100, 20, 0xffffff);
	}
}
