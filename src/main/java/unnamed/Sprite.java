package unnamed;

/**
 * An animation read from a plain text file "frameWidth frameHeight actions frames [kind]". Its PNG
 * holds the frames in a grid, a row an action. frameSpeed ticks make a frame; actions loop.
 */
public class Sprite {
	private int frameWidth;
	private int frameHeight;
	private int actions;
	private int frames;
	private int kind;
	private short image;
	int action = -1;
	private int frame;
	private int tick;
	private boolean finished;
	private short[] clip;
	public byte frameSpeed = 2;

	Sprite(int frameWidth, int frameHeight, int actions, int frames, int kind, short image) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.actions = actions;
		this.frames = frames;
		this.kind = kind;
		this.image = image;
	}

	Sprite copy() {
		return new Sprite(frameWidth, frameHeight, actions, frames, kind, image);
	}

	public int size() {
		return actions;
	}

	// restarts only on a new action
	public void setAction(int a) {
		if (a != action) {
			action = a;
			frame = 0;
			tick = 0;
			finished = false;
		}
	}

	public void advance() {
		if (++tick >= frameSpeed) {
			tick = 0;
			if (++frame >= frames) {
				frame = 0;
				finished = true;
			}
		}
	}

	// the action has run through once
	public boolean isFinished() {
		return finished;
	}

	public int getFrame() {
		return frame;
	}

	public int frameCount() {
		return frames;
	}

	public int getHeight() {
		return frameHeight;
	}

	public void setSpeed(int n) {
		frameSpeed = (byte) n;
	}

	// clip {x, y, w, h} in screen pixels, w 0 reaching the screen edge; null draws all
	public void setOffset(short[] clip) {
		this.clip = clip;
	}

	public int getKind() {
		return kind;
	}

	public void setPosition(int x, int y) {
		drawAt(x, y, y);
	}

	// x, y is the bottom centre of the frame
	public void drawAt(int x, int y, int layer) {
		int dx = x - frameWidth / 2;
		int dy = y - frameHeight;
		int sx = frame * frameWidth;
		int sy = Math.max(action, 0) * frameHeight;
		int w = frameWidth;
		int h = frameHeight;
		if (clip != null) {
			int x0 = Math.max(dx, clip[0]);
			int y0 = Math.max(dy, clip[1]);
			int x1 = Math.min(dx + w, clip[0] + (clip[2] == 0 ? GameCanvas.width : clip[2]));
			int y1 = Math.min(dy + h, clip[1] + clip[3]);
			if (x1 <= x0 || y1 <= y0) {
				return;
			}
			sx += x0 - dx;
			sy += y0 - dy;
			w = x1 - x0;
			h = y1 - y0;
			dx = x0;
			dy = y0;
		}
		Draw.drawRegion(image, dx, dy, sx, sy, w, h, 20, 0, layer);
	}
}
