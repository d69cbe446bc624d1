package unnamed;

/**
 * Key bits: KEY_NUMn is 1 << (n + 1); up 0x2000, down 0x4000, left 0x8000, right 0x10000, fire
 * 0x20000, left soft key 0x40000, right soft key 0x80000.
 */
public class Input {
	// pressed this frame; the canvas clears it after the frame
	public static int keyState;
	static int held;

	public static boolean isPressed(int mask) {
		return (keyState & mask) != 0;
	}

	public static boolean isHeld(int mask) {
		return ((held | keyState) & mask) != 0;
	}

	public static boolean anyKeyPressed() {
		return keyState != 0;
	}
}
