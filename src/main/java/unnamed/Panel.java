/*
 * Reads a frame colour and an optional fill colour from a text resource, then paints the fill and
 * frameType nested outlines, either straight onto a Graphics or queued through Draw on a layer.
 * Before load runs, the frame colour is 0 and there is no fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A frame read from an ini file: "frame=RRGGBB" and an optional "fill=RRGGBB". frameType is the
 * border width.
 */
public class Panel {
	public int frameType = 1;
	private int frame;
	/**
	 * -1 means no fill; a six-digit hex value parsed by load is never negative, so any fill line
	 * turns the fill on.
	 */
	private int fill = -1;

	public void load(String path) {
		String text = TextDraw.readText(path);
		String[] lines = TextDraw.split(text == null ? "" : text, '\n');
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0) {
				int color = Integer.parseInt(lines[i].substring(eq + 1).trim(), 16);
				if (lines[i].startsWith("fill")) {
					fill = color;
				} else {
					frame = color;
				}
			}
		}
	}

	public void draw(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		if (fill >= 0) {
			g.setColor(fill);
			g.fillRect(x, y, w, h);
		}
		g.setColor(frame);
		// Each ring steps in one pixel on every side: with frameType 2 and w 10, the outlines are
		// 9 then 7 wide.
		for (int i = 0; i < frameType; i++) {
			g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
		}
	}

	public void drawLayered(Graphics g, int x, int y, int w, int h, int layer) {
		if (fill >= 0) {
			Draw.drawRect((byte) 1, x, y, w, h, true, 20, fill, layer);
		}
		for (int i = 0; i < frameType; i++) {
			Draw.drawRect((byte) 1, x + i, y + i, w - 2 * i, h - 2 * i, false, 20, frame, layer);
		}
	}
}
