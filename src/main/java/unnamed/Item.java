package unnamed;

import java.util.Hashtable;

/**
 * Loot on the ground and the counts of what the hero holds, by type and id (type 4 is gold, which
 * adds up its amount; type 2 id 18 is the revival cross). moveMode 2 hops and 3 slides to
 * targetX, targetY; with autoTarget it then flies to the hero, who picks it up by walking over it.
 */
public class Item extends Entity {
	// paid boosts, off
	public static int expMultiplier = 1;
	public static int spawnMultiplier = 1;
	public static int dropBoost = 1;
	static Hashtable counts = new Hashtable();
	public byte type;
	public int amount;
	public byte moveMode;
	public short targetX;
	public short targetY;
	public boolean autoTarget;
	private short image;

	public Item() {
		super(GameCanvas.session);
	}

	public static Item create(int type, int id, int amount) {
		Item item = new Item();
		item.type = (byte) type;
		item.id = (short) id;
		item.amount = amount;
		item.image = Draw.imageId("/img/item" + type + ".png");
		return item;
	}

	public static int countOf(int type, int id) {
		Integer n = (Integer) counts.get(type + ":" + id);
		return n == null ? 0 : n.intValue();
	}

	static void add(int type, int id, int n) {
		counts.put(type + ":" + id, new Integer(countOf(type, id) + n));
	}

	public static void consume(int type, int id) {
		add(type, id, -1);
	}

	public void setPos(int x, int y) {
		posX = (short) x;
		posY = (short) y;
	}

	public void update() {
		Monster hero = world.player;
		if (moveMode == 0 && autoTarget) {
			targetX = hero.posX;
			targetY = hero.posY;
		}
		posX += Math.max(-3, Math.min(3, targetX - posX));
		posY += Math.max(-3, Math.min(3, targetY - posY));
		if (posX == targetX && posY == targetY) {
			moveMode = 0;
		}
		if (moveMode == 0 && TextDraw.rectsOverlap(posX - 6, posY - 12, 12, 12, hero.posX - hero.width / 2, hero.posY - hero.height, hero.width, hero.height)) {
			add(type, id, type == 4 ? amount : 1);
			world.entities.removeElement(this);
		}
	}

	public void render(int px, int py) {
		// a hop lifts the item by the way still to go
		int lift = moveMode == 2 ? Math.abs(targetX - posX) + Math.abs(targetY - posY) : 0;
		Draw.drawImage(image, px - 6, py - 12 - lift, 20, 0, py);
	}
}
