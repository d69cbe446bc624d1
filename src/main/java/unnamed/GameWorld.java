/*
 * Holds one game session and is also the world screen. init starts a fresh game: a new hero, the
 * lowest empty save slot, and the map script's main. After loadSlot, init instead reloads the
 * saved map. loadMap turns a map row into bounds, wanted drops and monsters, and saves the slot.
 * Each update ages the message line, steers the hero from the keys, updates every entity, lets
 * monsters think and resolves attack hits. It then clamps the camera to the map and applies any
 * shake. Scripts call back through onCommand: setScreen loads a map, and any other command goes to
 * the canvas listener.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

import billing.Billing;

/**
 * The world screen and the session: the hero, the map with its monsters and loot, the player's
 * keys, the messages, and the three save slots in the record store ("save0" to "save2").
 */
public class GameWorld extends Screen implements ScreenListener {
	/**
	 * Labels of the three slots, read at construction; an empty label marks a slot with no save.
	 */
	public static String[] saveNames = { "", "", "" };
	public static Vector drops = new Vector();
	public static Sprite[] yunSprites;
	// the notes of the hit sounds
	public static int sfxHit = 60;
	public static int sfxAltHit = 67;
	public static boolean smsSent;
	public static boolean bossDefeated;
	public static boolean npcSpotted;
	public static boolean pillShown;
	public static boolean menuRequested;
	public static int nextMap;
	public static boolean cutscene;
	public static boolean shopOpen;
	public static boolean deathPending;
	private static int shakeType;
	private static int shakeStrength;
	private static int shakeFrames;
	/**
	 * Offsets handed to a hit target's jumpOffsets for its knock-back.
	 */
	private static final short[] KNOCK_BACK = { 6, 5, 4, 3, 2, 1 };
	private static final String MAP_SCRIPT = "/script/map.s";
	public Monster player;
	public Camera camera = new Camera();
	public int pinY;
	Vector entities = new Vector();
	private Vector messages = new Vector();
	private int messageTimer;
	private String mapName;
	/**
	 * -1 until a map is loaded.
	 */
	private int map = -1;
	private int mapWidth;
	private int mapHeight;
	private int startX;
	private int startY;
	private int killsToClear;
	private int kills;
	private int slot;
	/**
	 * Set by loadSlot so that the next init reloads the saved map instead of starting a new game.
	 */
	private boolean resume;

	public static class Camera {
		public int x;
		public int y;
		public int width;

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}

	public GameWorld(int w, int h) {
		super(w, h);
		camera.width = w;
		for (int i = 0; i < 3; i++) {
			try {
				// Each save record begins with its UTF label. A missing store or an unreadable
				// record leaves the label empty.
				saveNames[i] = new DataInputStream(new ByteArrayInputStream(readSlot(i))).readUTF();
			} catch (Exception e) {
				saveNames[i] = "";
			}
		}
	}

	public static void addEntity(Entity e) {
		GameCanvas.session.entities.addElement(e);
	}

	// type 1 shakes across, 2 up and down
	public static void shakeScreen(int type, int strength, int frames) {
		shakeType = type;
		shakeStrength = strength;
		shakeFrames = frames;
	}

	private void newHero() {
		player = new Monster(this);
		player.resetActor();
		player.sprite = Draw.loadSprite("/hero.sprite", "/hero.png");
		Item.counts.clear();
	}

	// a new game, or the slot that loadSlot read
	public void init() {
		if (resume) {
			resume = false;
			loadMap(map);
			return;
		}
		newHero();
		slot = 0;
		// Walks down from slot 2, so the lowest empty slot wins; with no empty slot the game uses
		// slot 0. E.g. labels "", "Lv3 x", "" give slot 0.
		for (int i = 2; i >= 0; i--) {
			if (saveNames[i].equals("")) {
				slot = i;
			}
		}
		entities.removeAllElements();
		entities.addElement(player);
		// The map script runs with this world as its listener, so its setScreen command loads a
		// map through onCommand.
		Draw.loadScript(MAP_SCRIPT, this).run("main");
	}

	public void loadSlot(int slot) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(readSlot(slot)));
			// Skips the label; the fields then follow save's order: level, exp, map, item count,
			// then name and count pairs.
			in.readUTF();
			newHero();
			player.levelTo(in.readShort());
			player.exp = in.readInt();
			map = in.readByte();
			for (int n = in.readShort(); n > 0; n--) {
				Item.counts.put(in.readUTF(), new Integer(in.readInt()));
			}
			this.slot = slot;
			// slot and resume are set only after every field has been read; a failure is logged
			// instead.
			resume = true;
		} catch (Exception e) {
			GameCanvas.log("load slot " + slot + ": " + e);
		}
	}

	private static byte[] readSlot(int slot) throws Exception {
		RecordStore store = RecordStore.openRecordStore("save" + slot, false);
		// A slot holds a single record with id 1, as save writes it.
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			saveNames[slot] = "Lv" + player.level + " " + mapName;
			out.writeUTF(saveNames[slot]);
			out.writeShort(player.level);
			out.writeInt(player.exp);
			out.writeByte(map);
			out.writeShort(Item.counts.size());
			for (Enumeration e = Item.counts.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				out.writeUTF(key);
				out.writeInt(((Integer) Item.counts.get(key)).intValue());
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("save" + slot, true);
			// The first save of a slot adds record 1; later saves overwrite it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			GameCanvas.log("save: " + e);
		}
	}

	// loads map n of /gamedb/map.db: id|name|width|height|startX|startY|kills to clear|wanted
	// items|monsters as enemy:x:y:charges
	public void loadMap(int n) {
		// A map row needs all nine fields; a missing or non-numeric field throws to the caller.
		String[] row = TextDraw.readRecord(TextDraw.openDb("/gamedb/map.db"), "" + n);
		map = n;
		mapName = row[1];
		mapWidth = Integer.parseInt(row[2]);
		mapHeight = Integer.parseInt(row[3]);
		startX = Integer.parseInt(row[4]);
		startY = pinY = Integer.parseInt(row[5]);
		killsToClear = Integer.parseInt(row[6]);
		kills = 0;
		Drop drop = new Drop();
		String[] f = TextDraw.split(row[7], ',');
		// One Drop holds this map's wanted items and replaces the previous map's.
		drop.count = f.length;
		drop.ids = new short[f.length];
		for (int i = 0; i < f.length; i++) {
			drop.ids[i] = Short.parseShort(f[i]);
		}
		drops.removeAllElements();
		drops.addElement(drop);
		// Keeps the hero as the first entity and drops every earlier monster.
		entities.removeAllElements();
		entities.addElement(player);
		toStart();
		String[] list = TextDraw.split(row[8], ',');
		for (int i = 0; i < list.length; i++) {
			// E.g. the entry 3:120:200:1 places enemy 3 at 120, 200, which also becomes its home,
			// with 1 charge.
			f = TextDraw.split(list[i], ':');
			Monster m = new Monster(this);
			m.loadEnemy(Integer.parseInt(f[0]));
			m.posX = m.homeX = Short.parseShort(f[1]);
			m.posY = m.homeY = Short.parseShort(f[2]);
			m.charges = Byte.parseByte(f[3]);
			m.resetIdle(true);
			entities.addElement(m);
		}
		addMessage(mapName);
		// Every map load saves the slot, so the save records the map just entered.
		save();
	}

	private void toStart() {
		player.posX = (short) startX;
		player.posY = (short) startY;
		player.resetIdle(true);
	}

	public void onCommand(ScriptContext ctx, String cmd) {
		if (cmd.equals("setScreen")) {
			loadMap(ctx.popInt());
		} else {
			GameCanvas.scriptListener.onCommand(ctx, cmd);
		}
	}

	public void moveActor(Entity e, int dx, int dy, boolean check) {
		if (!check || isFree(e.posX + dx, e.posY + dy)) {
			e.posX += dx;
			e.posY += dy;
		}
	}

	public boolean isFree(int x, int y) {
		// The walkable area is 10 pixels in from each side, at least 30 down from the top, and
		// above the bottom edge. E.g. on a map 240 wide, x must lie in 10 to 229.
		return x >= 10 && y >= 30 && x < mapWidth - 10 && y < mapHeight;
	}

	public void playSound(int id) {
		if (GameCanvas.volume > 0) {
			try {
				// id is played as the tone's note for 80 ms at the canvas volume.
				Manager.playTone(id, 80, GameCanvas.volume);
			} catch (Exception e) {
				GameCanvas.log("no sound: " + e);
			}
		}
	}

	public void addMessage(String text) {
		messages.addElement(text);
	}

	public void showGameOver(boolean b) {
		addMessage("\u6e38\u620f\u7ed3\u675f");
		toStart();
	}

	public void showTitle(boolean b) {
		// Leaves the world by replacing it on the screen stack with a new main menu.
		GameCanvas.closeScreen(this);
		GameCanvas.openScreen(new MainMenu(width, height), ScreenEvents.MENU);
	}

	public void openStore() {
		// A refused purchase only adds a message.
		if (!Billing.buy("revive")) {
			addMessage("\u672a\u8d2d\u4e70");
		}
	}

	// a cleared map runs the map script again
	public void countKill() {
		if (++kills >= killsToClear) {
			kills = 0;
			Draw.loadScript(MAP_SCRIPT, this).run("main");
		}
	}

	public void update() {
		// The front message stays for about 30 frames, then the next one takes its place.
		if (messages.size() > 0 && ++messageTimer > 30) {
			messages.removeElementAt(0);
			messageTimer = 0;
		}
		steer();
		// Works on a copy, so entities added during updates wait for the next frame.
		Entity[] list = new Entity[entities.size()];
		entities.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			list[i].update();
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof Monster) {
				Monster a = (Monster) list[i];
				if (a != player) {
					think(a);
				}
				// an attack or cast hits once an action, on its second frame
				if (a.state == 0 && (a.action == 2 || a.action == 3) && a.sprite.getFrame() == 1 && a.frameIndex != a.sprite.action + 1) {
					// frameIndex takes the sprite action plus one as a marker. The hit then lands
					// once, even if frame 1 lasts several ticks; changeAction resets it to 0.
					a.frameIndex = a.sprite.action + 1;
					for (int j = 0; j < list.length; j++) {
						// The hero hits monsters and monsters hit the hero, never each other.
						if (list[j] instanceof Monster && (list[j] == player) != (a == player) && inFront(a, (Monster) list[j])) {
							hit(a, (Monster) list[j]);
						}
					}
				}
			}
		}
		// Centres the camera on the hero but keeps it inside the map. E.g. with a map 480 wide, a
		// screen 240 wide and the hero at 400, x is min(280, 240) = 240.
		camera.x = Math.max(0, Math.min(player.posX - width / 2, mapWidth - width));
		camera.y = Math.max(0, Math.min(player.posY - height / 2, mapHeight - height));
		if (shakeFrames > 0) {
			shakeFrames--;
			// Alternates plus and minus strength each frame on one axis until the frames run out.
			int d = shakeFrames % 2 == 0 ? shakeStrength : -shakeStrength;
			camera.x += shakeType == 1 ? d : 0;
			camera.y += shakeType == 2 ? d : 0;
		}
	}

	// arrows or 2, 8, 4, 6 walk, fire or 5 attacks (again during it for the combo), 1 casts
	private void steer() {
		Monster p = player;
		if (p.state != 0) {
			return;
		}
		if (p.action == 2 && Input.isPressed(131136)) {
			p.animFrame++;
		}
		// Only an idle or walking hero can start a new action; attacks, casts and knock-backs run
		// on first.
		if (p.action > 1) {
			return;
		}
		if (Input.isPressed(131136)) {
			start(p, 2);
		} else if (Input.isPressed(4) && p.mp >= 10) {
			p.addMp(-10);
			start(p, 3);
		} else if (Input.isHeld(8200 | 16896 | 32800 | 65664)) {
			// When several keys are held, up wins over down, down over right, and right over left.
			// Facing 1 is up, 0 down, 2 right and 3 left.
			p.facing = (byte) (Input.isHeld(8200) ? 1 : Input.isHeld(16896) ? 0 : Input.isHeld(65664) ? 2 : 3);
			// Each frame's step is a tenth of moveSpeed; e.g. moveSpeed 30 steps 3 pixels. Right
			// and down add, left and up subtract.
			int step = p.moveSpeed / 10;
			walk(p, p.facing == 2 ? step : p.facing == 3 ? -step : 0, p.facing == 0 ? step : p.facing == 1 ? -step : 0);
		} else if (p.action == 1) {
			p.resetIdle(true);
		}
	}

	// monsters that see the hero turn to it, walk up and attack; kind 4 stands
	private void think(Monster m) {
		// Skips a monster that is busy, cannot act, is already attacking, is kind 4, or is kind 3
		// without subType 1. It also skips every monster while the hero is not in state 0.
		if (m.state != 0 || !m.canAct || m.action > 1 || m.kind == 4 || m.kind == 3 && m.subType != 1 || player.state != 0) {
			return;
		}
		int dx = player.posX - m.posX;
		int dy = player.posY - m.posY;
		// Range is checked against the hero's middle, half its height above its feet.
		if (m.isOutOfRange(player.posX, player.posY - player.height / 2, m.rangeX, m.rangeY)) {
			if (m.action == 1) {
				m.resetIdle(true);
			}
			return;
		}
		// Faces along the larger gap, and ties go vertical. E.g. dx 30, dy -10 faces 2; dx 5, dy 5
		// faces 0.
		m.facing = (byte) (Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 2 : 3) : (dy > 0 ? 0 : 1));
		if (inFront(m, player)) {
			start(m, 2);
			// rests a while after the attack
			m.blinkTimer = 20;
		} else {
			// Monsters close in by one pixel on each axis per frame, subject to isFree.
			walk(m, dx > 0 ? 1 : dx < 0 ? -1 : 0, dy > 0 ? 1 : dy < 0 ? -1 : 0);
		}
	}

	private boolean inFront(Monster a, Monster t) {
		// d is how far the target lies ahead along the attacker's facing, and negative when it is
		// behind. It must not exceed half of both widths plus 12; e.g. two widths of 20 allow up
		// to 32.
		int d = a.facing == 1 ? a.posY - t.posY : a.facing == 0 ? t.posY - a.posY : a.facing == 2 ? t.posX - a.posX : a.posX - t.posX;
		return t.state == 0 && t.action < 4 && d >= 0 && d <= a.width / 2 + t.width / 2 + 12 && a.collidesWith(t);
	}

	// power minus defense, then the knock-back (action 4) in the attacker's facing
	private void hit(Monster a, Monster t) {
		// Damage never goes below 0, so a target whose defense exceeds the attacker's power loses
		// nothing.
		int damage = Math.max(a.power - t.defense, 0);
		t.addHp(-damage);
		t.showFloatText(-damage, t == player);
		playSound(GameWorld.sfxHit);
		// The target takes the attacker's facing and the knock-back offsets before action 4
		// starts.
		t.facing = a.facing;
		t.jumpOffsets = KNOCK_BACK;
		t.attacking = false;
		start(t, 4);
	}

	// an attack, cast or knock-back from its first step
	private static void start(Monster m, int action) {
		m.attackStep = 0;
		m.animFrame = 0;
		m.changeAction(action);
	}

	// a step of the walk action in m's facing
	private void walk(Monster m, int dx, int dy) {
		m.changeAction(1);
		m.playAction(4 + Entity.ORDER[m.facing]);
		moveActor(m, dx, dy, true);
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0x306030);
		g.fillRect(0, 0, width, height);
		g.setColor(0x3c783c);
		// A checkerboard of 32-pixel tiles moves with the camera; starting one tile early covers
		// the top and left edges.
		for (int x = -camera.x % 32 - 32; x < width; x += 32) {
			for (int y = -camera.y % 32 - 32; y < height; y += 32) {
				if (((x + camera.x) / 32 + (y + camera.y) / 32) % 2 == 0) {
					g.fillRect(x, y, 32, 32);
				}
			}
		}
		for (int i = 0; i < entities.size(); i++) {
			Entity e = (Entity) entities.elementAt(i);
			// Entities draw at their positions minus the camera.
			e.render(e.posX - camera.getX(), e.posY - camera.getY());
		}
		if (player == null) {
			return;
		}
		// The status line, icons and messages are queued at layer 3000, after any lower-layered
		// call in this paint.
		Draw.drawString("Lv" + player.level + " HP" + player.hp + "/" + player.maxHp + " MP" + player.mp + " EXP" + player.exp + "/" + player.maxExpForLevel(), 2, 2, 20, 0xffffff, 3000);
		if (Draw.smallIcon != 0) {
			Draw.drawImage(Draw.smallIcon, width - 40, 2, 20, 0, 3000);
		}
		if (Draw.largeIcon != 0) {
			Draw.drawImage(Draw.largeIcon, width - 20, 2, 20, 0, 3000);
		}
		if (messages.size() > 0) {
			Draw.drawString((String) messages.elementAt(0), width / 2, 24, 17, 0xffff00, 3000);
		}
		// The canvas's yes/no question shows as a box over the world, with the two answers at the
		// bottom corners; anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT.
		if (GameCanvas.message != null) {
			Draw.drawRect((byte) 1, 10, height / 2 - 40, width - 20, 80, true, 20, 0x202040, 3000);
			TextDraw.drawTextBox(GameCanvas.message, 18, height / 2 - 32, width - 36, 64, 20, 0xffffff);
			Draw.drawString("\u662f", 5, height - 5, 36, 0xffffff, 3000);
			Draw.drawString("\u5426", width - 5, height - 5, 40, 0xffffff, 3000);
		}
	}
}
