/*
 * Maps image ids to resource paths, caches loaded images and keeps the depth queue that the canvas
 * flushes. Each queued call is an int array: the kind first (0 image region, 1 string, 2 filled
 * rect, 3 outlined rect, 4 line), then the layer, then its arguments. flush replays the queue
 * through the shared Graphics g, which the canvas sets at the start of every frame. It also builds
 * sprites and scripts from their text files.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images by id (the table /gamedb/image.db maps ids to resource paths), the depth queue and the
 * loaders of sprites and scripts. Calls with a layer are queued and drawn sorted by layer, equal
 * layers in call order, when the canvas flushes; calls without one draw at once.
 */
public class Draw {
	static Graphics g;
	static short smallIcon;
	static short largeIcon;
	private static Hashtable paths;
	private static Hashtable ids = new Hashtable();
	private static Hashtable images = new Hashtable();
	private static Vector queue = new Vector();
	/**
	 * Ids for paths that image.db does not list count up from here.
	 */
	private static short nextId = 1000;

	// the image table, read on first use
	private static Hashtable paths() {
		if (paths == null) {
			paths = new Hashtable();
			for (Enumeration e = TextDraw.openDb("/gamedb/image.db").rows.elements(); e.hasMoreElements();) {
				String[] row = (String[]) e.nextElement();
				paths.put(Integer.valueOf(row[0]), row[1]);
				ids.put(row[1], Integer.valueOf(row[0]));
			}
		}
		return paths;
	}

	private static String path(int id) {
		return (String) paths().get(new Integer(id));
	}

	// the id of an image path; a path that is not in the table gets a new id
	public static short imageId(String path) {
		// Loads the table first so ids holds every listed path; without this, a listed path asked
		// for before any other lookup would get a new id.
		paths();
		Integer id = (Integer) ids.get(path);
		if (id == null) {
			id = new Integer(nextId++);
			paths.put(id, path);
			ids.put(path, id);
		}
		return id.shortValue();
	}

	public static Image loadImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		// A failed load is logged and returns null without caching, so later calls try again. The
		// size helpers turn null into 0, and the draw calls skip it.
		if (image == null) {
			try {
				image = Image.createImage(path(id));
				images.put(key, image);
			} catch (Exception e) {
				GameCanvas.log("no image " + id + " " + path(id));
			}
		}
		return image;
	}

	public static Image loadImage(String path) {
		return loadImage(imageId(path));
	}

	public static void freeImage(int id) {
		images.remove(new Integer(id));
	}

	public static int imageWidth(int id) {
		Image image = loadImage(id);
		return image == null ? 0 : image.getWidth();
	}

	public static int imageHeight(int id) {
		Image image = loadImage(id);
		return image == null ? 0 : image.getHeight();
	}

	public static void drawImage(int id, int x, int y, int anchor) {
		Image image = loadImage(id);
		if (image != null) {
			// An immediate draw resets the clip to the full screen, because a screen's paint may
			// have narrowed it.
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			g.drawImage(image, x, y, anchor);
		}
	}

	public static void drawImage(int id, int x, int y, int anchor, int transform, int layer) {
		// Queues the whole image as one region; reading its size here loads the image if it is not
		// cached yet.
		drawRegion(id, x, y, 0, 0, imageWidth(id), imageHeight(id), anchor, transform, layer);
	}

	public static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor, int transform, int layer) {
		queue(new int[] { 0, layer, id, x, y, sx, sy, w, h, anchor, transform }, null);
	}

	public static void drawString(String s, int x, int y, int anchor, int color, int layer) {
		queue(new int[] { 1, layer, x, y, anchor, color }, s);
	}

	// shape 1 is a rectangle, filled or outlined
	public static void drawRect(byte shape, int x, int y, int w, int h, boolean fill, int anchor, int color, int layer) {
		queue(new int[] { fill ? 2 : 3, layer, x, y, w, h, anchor, color }, null);
	}

	public static void drawLine(int x1, int y1, int x2, int y2, int anchor, int color, int layer) {
		queue(new int[] { 4, layer, x1, y1, x2, y2, anchor, color }, null);
	}

	private static void queue(int[] op, String text) {
		int at = queue.size();
		// This is an insertion from the end. It steps back only past entries with a strictly
		// higher layer, so equal layers keep their call order. E.g. with queued layers 5, 10, 10,
		// a new 10 lands after the second 10, and a new 7 lands between 5 and the first 10.
		while (at > 0 && ((int[]) ((Object[]) queue.elementAt(at - 1))[0])[1] > op[1]) {
			at--;
		}
		queue.insertElementAt(new Object[] { op, text }, at);
	}

	static void flush() {
		for (int i = 0; i < queue.size(); i++) {
			Object[] entry = (Object[]) queue.elementAt(i);
			int[] o = (int[]) entry[0];
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			try {
				if (o[0] == 0) {
					Image image = loadImage(o[2]);
					if (image != null) {
						// The arguments follow Graphics.drawRegion: source x, y, w, h, transform,
						// then target x, y and anchor. An anchor of 0 is replaced by top-left.
						g.drawRegion(image, o[5], o[6], o[7], o[8], o[10], o[3], o[4], o[9] == 0 ? Graphics.TOP | Graphics.LEFT : o[9]);
					}
				} else if (o[0] == 1) {
					g.setFont(GameCanvas.font);
					g.setColor(o[5]);
					g.drawString((String) entry[1], o[2], o[3], o[4]);
				} else {
					g.setColor(o[7]);
					// Rectangles apply the anchor by moving the corner themselves: HCENTER shifts
					// left by half the width, RIGHT by the whole width. E.g. x 100, w 40 with
					// HCENTER gives a left edge of 80. Lines ignore this shift.
					int x = o[2] - ((o[6] & Graphics.HCENTER) != 0 ? o[4] / 2 : (o[6] & Graphics.RIGHT) != 0 ? o[4] : 0);
					int y = o[3] - ((o[6] & Graphics.VCENTER) != 0 ? o[5] / 2 : (o[6] & Graphics.BOTTOM) != 0 ? o[5] : 0);
					if (o[0] == 2) {
						g.fillRect(x, y, o[4], o[5]);
					} else if (o[0] == 3) {
						// The outline is one pixel smaller so it covers the same w by h pixels as
						// the filled form.
						g.drawRect(x, y, o[4] - 1, o[5] - 1);
					} else {
						g.drawLine(o[2], o[3], o[4], o[5]);
					}
				}
			} catch (RuntimeException e) {
				// A failing entry is logged and skipped, so the rest of the queue still draws.
				GameCanvas.log("draw " + e);
			}
		}
		// The queue is emptied on each flush. The canvas flushes after every screen, so layers
		// only order calls within one screen's paint.
		queue.removeAllElements();
	}

	// image is a resource path or a bare name: "gdg" means "/gdg.png"
	public static Sprite loadSprite(String file, String image) {
		String text = TextDraw.readText(file);
		if (text == null) {
			return null;
		}
		// The sprite file holds four or five integers separated by spaces; a missing fifth becomes
		// 0.
		String[] f = TextDraw.split(text.trim(), ' ');
		return new Sprite(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
				f.length > 4 ? Integer.parseInt(f[4]) : 0, imageId(image.startsWith("/") ? image : "/" + image + ".png"));
	}

	public static Sprite cloneSprite(Sprite s) {
		return s == null ? null : s.copy();
	}

	public static ScriptContext loadScript(String path, ScreenListener listener) {
		String text = TextDraw.readText(path);
		// A missing script file gives a context over empty text instead of null, so callers can
		// call run on the result directly.
		return new ScriptContext(text == null ? "" : text, listener);
	}

	// the previous and the current equipment icon, drawn by the world's status line
	public static void setSmallIcon(short id) {
		smallIcon = id;
	}

	public static void setLargeIcon(short id) {
		largeIcon = id;
	}
}
