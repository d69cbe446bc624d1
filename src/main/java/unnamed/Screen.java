package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One layer of the canvas's screen stack. The canvas calls load while phase is 0, then paint,
 * every frame; only the top screen gets handleInput and update.
 */
public class Screen {
	public int screenId;
	public int phase;
	public int loadStep;
	int width;
	int height;

	public Screen(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setStatus(int phase) {
		this.phase = phase;
	}

	public void init() {
	}

	public void load(Graphics g) {
	}

	public void paint(Graphics g) {
	}

	public void update() {
	}

	public void handleInput() {
	}

	public void release() {
	}
}
