package unnamed;

/**
 * Anything that stands in the world. posX, posY is where its feet are. Its sprite's actions come in
 * groups of four in facing order 1, 2, 0, 3: idle 0-3, walk 4-7, then the groups Monster plays.
 */
public class Entity {
	// the place of a facing in its group of four
	static final int[] ORDER = { 2, 0, 1, 3 };
	public GameWorld world;
	public byte facing;
	public short id;
	public byte entityType;
	public byte spriteSet;
	public byte spriteSetAlt;
	public Sprite sprite;
	public Sprite spawnSprite;
	public short posX;
	public short posY;
	public short homeX;
	public short homeY;
	public short width = 20;
	public short height = 10;
	public short power;
	public short speed;
	public short defense;
	// 0 idle, 1 walk, 2 attack, 3 cast, 4 knock-back, 5 death, 6 respawn, 7 level-up
	public byte action;
	public int frameIndex;
	public boolean suppressBody;
	public short liftOffset;
	public short auraOffset;

	public Entity(GameWorld world) {
		this.world = world;
	}

	public void playAction(int a) {
		if (sprite != null) {
			sprite.setAction(a);
		}
	}

	public void update() {
		if (sprite != null) {
			sprite.advance();
		}
	}

	public void render(int px, int py) {
		if (sprite != null) {
			sprite.drawAt(px, py, py);
		}
	}

	public void resetIdle(boolean animate) {
		changeAction(0);
		if (animate) {
			playAction(ORDER[facing]);
		}
	}

	public void changeAction(int a) {
		action = (byte) a;
		frameIndex = 0;
	}
}
