package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Text tables (UTF-8, a record a line, fields split by '|', the key first), random numbers and the
 * text drawing of the screens.
 */
public class TextDraw {
	private static Random random = new Random();
	// colours of the styles of drawText: damage digits 3 to 6
	private static final int[] STYLE_COLORS = { 0xffffff, 0xffff00, 0x00ff00, 0xffffff, 0xc0c0c0, 0xff4040, 0xa02020 };

	static String readText(String path) {
		InputStream in = TextDraw.class.getResourceAsStream(path);
		if (in == null) {
			GameCanvas.log("missing resource " + path);
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			GameCanvas.log(path + ": " + e);
			return null;
		}
	}

	public static DataFile openDb(String path) {
		DataFile db = new DataFile();
		String text = readText(path);
		String[] lines = split(text == null ? "" : text, '\n');
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() > 0) {
				String[] row = split(lines[i].trim(), '|');
				db.rows.put(row[0], row);
			}
		}
		return db;
	}

	public static String[] readRecord(DataFile db, String key) {
		String[] row = (String[]) db.rows.get(key);
		if (row == null) {
			GameCanvas.log("no record " + key);
		}
		return row;
	}

	// lets the tables closed with DataFile.close go
	public static void closeDb() {
		System.gc();
	}

	public static String[] split(String s, char ch) {
		Vector parts = new Vector();
		int start = 0;
		for (int at; (at = s.indexOf(ch, start)) >= 0; start = at + 1) {
			parts.addElement(s.substring(start, at));
		}
		parts.addElement(s.substring(start));
		String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	// a to b, both included
	public static int randomRange(int a, int b) {
		return a + random.nextInt(b - a + 1);
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	// one glyph every w pixels, in the colour of the style
	public static void drawText(int style, String s, int x, int y, int w, int h, int layer) {
		for (int i = 0; i < s.length(); i++) {
			Draw.drawString(s.substring(i, i + 1), x + i * w, y, 20, STYLE_COLORS[style], layer);
		}
	}

	public static void drawText(int style, String s, int x, int y, int layer) {
		Draw.drawString(s, x, y, 20, STYLE_COLORS[style], layer);
	}

	// one line, cut to w pixels
	public static void drawText(String s, int x, int y, int w, int h, int color) {
		while (GameCanvas.font.stringWidth(s) > w) {
			s = s.substring(0, s.length() - 1);
		}
		Draw.drawString(s, x, y, 20, color, 2000);
	}

	// wrapped at w pixels and at line breaks, as many lines as fit in h
	public static void drawTextBox(String s, int x, int y, int w, int h, int anchor, int color) {
		int start = 0;
		for (int line = 0; start < s.length() && (line + 1) * GameCanvas.fontHeight <= h; line++) {
			int end = start + 1;
			while (end < s.length() && s.charAt(end - 1) != '\n' && GameCanvas.font.stringWidth(s.substring(start, end + 1)) <= w) {
				end++;
			}
			Draw.drawString(s.substring(start, end).trim(), x, y + line * GameCanvas.fontHeight, anchor, color, 2000);
			start = end;
		}
	}
}
