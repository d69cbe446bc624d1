/*
 * Monster is one Entity subclass that covers two roles: enemies filled from enemy.db by loadEnemy,
 * and a levelling actor filled from actor.db by resetActor, which keeps kind at its default 0.
 * Each tick, update runs a small state machine (state 0 active, 1 dying with a blink, 2 gone and
 * waiting to respawn) and, while active, sends the current action to the attack, cast, knockback,
 * death or spawn handlers. render reads the same state, spawn and level-up fields to decide what
 * to draw and when to finish those effects. Loot, experience and revival prompts go through static
 * flags and lists on GameWorld, GameCanvas, GameMenuScreen and Item, so the order of ticks matters
 * to those screens.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Monster extends Entity {
	public boolean attacking;
	public byte pendingFlag = 0;
	/**
	 * Life-cycle state: 0 is active, 1 is dying (drawn on even stateTimer ticks only), 2 is hidden
	 * and waits for a respawn.
	 */
	public byte state = 0;
	/**
	 * Tick counter for the current state; it is reset to 0 whenever state changes in update.
	 */
	public short stateTimer;
	/**
	 * Respawns left once in state 2; the value 10 is never decremented, so such a monster respawns
	 * every time.
	 */
	public byte charges = 0;
	/**
	 * Ticks spent in state 2 before the respawn check succeeds; with 200 the check passes on the
	 * tick after stateTimer reaches 201.
	 */
	public static short RECOVER_TICKS = 200;
	public boolean spawned = false;
	/**
	 * While positive, each active update decrements it and clears canAct.
	 */
	public int blinkTimer;
	public Sprite overlayA;
	public Sprite overlayB;
	public boolean canAct;
	/**
	 * Behaviour class picked at random from row[20] in loadEnemy; it selects the size and range in
	 * loadEnemy and the branches in every update handler.
	 */
	public byte kind = 0;
	public short moveSpeed = 20;
	public static byte MAX_LEVEL = 30;
	/**
	 * updateAttack drops sprite speed to 1 only when frameDelay / frameCount is 0; with the
	 * defaults 20 / 7 = 2 that never happens.
	 */
	public byte frameDelay = 20;
	public boolean invulnerable = false;
	public boolean knockedBack;
	/**
	 * Shared per-animation counter: the jump step in knockback (capped at 5), the phase in
	 * updateCast and the combo end check in updateAttack.
	 */
	public byte animFrame;
	/**
	 * Combo step 0, 1 or 2; only the kind 0 path advances it, wrapping after 2.
	 */
	public byte attackStep;
	public short speedX = 100;
	public short speedY = 100;
	public short rangeX = 70;
	public short rangeY = 70;
	/**
	 * Last digit of row[24]; tier holds the rest, so 35 gives subType 5 and tier 3.
	 */
	public byte subType = 0;
	public byte tier = 0;
	public byte frameCount = 7;
	/**
	 * idleAction, hurtAction and dieAction are used only for kind 4 and are set together by
	 * setDeathAnim.
	 */
	public byte idleAction;
	public byte hurtAction;
	public byte dieAction;
	public short[] itemIds;
	public String displayName = "\u7279\u6960\u79d1\u65af";
	public short level = 1;
	public int exp;
	public short maxHp;
	public short maxMp;
	public short hp;
	public short mp;
	/**
	 * Floor applied last in addHp, so it wins even over the 0 and maxHp clamps.
	 */
	public short minHp;
	public short baseAtk;
	public short attack;
	public short bonusA;
	public short statPoints;
	public short bonusB;
	public short bonusC;
	public short powerBonus;
	public short attackGain;
	/**
	 * floatTexts, floatOffsets and floatBold are parallel: entry i of each describes the same
	 * rising number and they must grow and shrink together.
	 */
	public Vector floatTexts;
	public int[] floatOffsets;
	/**
	 * Offset at or below which a floating text is removed.
	 */
	public byte floatBase;
	public boolean[] floatBold;
	public short dropRate;
	/**
	 * Item ids of category 2, each rolled on its own against dropSkillRate in spawnDrops.
	 */
	public byte[] summonIds;
	public byte dropItem2;
	public byte dropItem3;
	public short dropItemId;
	public short dropChance;
	public short dropChance2;
	public short dropChance3;
	public short dropSkillRate;
	public short dropChanceBase;
	public short reward;
	/**
	 * Level ceiling for checkLevelUp, levelUp and levelTo; it also caps exp at (99+1)*(99+1)*5 =
	 * 50000 in addExp.
	 */
	public static short MAX_STAT = 99;
	public static short levelCap = 0;
	/**
	 * equipIds, equipLevels and equipValues hold two slots side by side, indexed by setEquip's
	 * slot.
	 */
	public byte[] equipIds = new byte[2];
	public byte[] equipLevels = new byte[2];
	public short[] equipValues = new short[2];
	public short stunTimer;
	public Sprite levelUpSprite;
	public byte levelUpOffset;
	public Sprite auraSprite;
	/**
	 * -1 means no preset drop; any other value makes spawnDrops skip random loot.
	 */
	public byte auraId = -1;
	public Sprite effectSprite;
	public Sprite hitSprite;
	public Entity owner;
	/**
	 * Shared by all monsters and opened only on the first loadEnemy call.
	 */
	public static DataFile enemyDb;
	/**
	 * Set when the revival item is used, so the revival restores a third of maxHp instead of full
	 * hp and mp.
	 */
	boolean crossUsed = false;
	/**
	 * Per-step movement for knockback, indexed by animFrame or by sprite frame, so those must stay
	 * below 6; it starts zero-filled.
	 */
	public short[] jumpOffsets = new short[6];
	/**
	 * Set by checkLevelUp; update turns it into the level-up animation and render clears it.
	 */
	public boolean leveledUp;

	
	/**
	 * A new monster starts facing 1.
	 */
	public Monster(GameWorld world) {
		super(world);
		facing = 1;
	}

	
	/**
	 * Fills this monster from the enemy.db row keyed by the id as text. Columns are read by fixed
	 * position, comma lists are split with TextDraw.split, and several fields take one random
	 * element of their list, so two loads of the same id can differ in drops and kind.
	 */
	public void loadEnemy(int enemyId) {
		entityType = 5;
		this.id = (short) enemyId;
		spriteSet = 4;
		spriteSetAlt = 4;
		if (enemyDb == null) {
			enemyDb = TextDraw.openDb("/gamedb/enemy.db");
		}
		String[] row = TextDraw.readRecord(enemyDb, "" + enemyId);
		level = (short) Integer.parseInt(row[1]);
		displayName = row[2];
		maxHp = (short) Integer.parseInt(row[3]);
		hp = maxHp;
		power = (short) Integer.parseInt(row[4]);
		attack = (short) Integer.parseInt(row[5]);
		speed = (short) Integer.parseInt(row[6]);
		bonusA = (short) Integer.parseInt(row[7]);
		defense = (short) Integer.parseInt(row[8]);
		String[] parts = TextDraw.split(row[9], ',');
		summonIds = new byte[parts.length];

		for (int i = 0; i < summonIds.length; i++) {
			summonIds[i] = (byte) Integer.parseInt(parts[i]);
		}

		dropSkillRate = (short) Integer.parseInt(row[10]);
		parts = TextDraw.split(row[11], ',');
		// The same random index picks both the item from row[11] and its chance from row[12], so
		// both lists must have at least as many entries as row[11].
		int pick = TextDraw.randomInt(parts.length);
		dropItem2 = (byte) Integer.parseInt(parts[pick]);
		dropChance2 = (short) Integer.parseInt(TextDraw.split(row[12], ',')[pick]);
		parts = TextDraw.split(row[13], ',');
		pick = TextDraw.randomInt(parts.length);
		dropItem3 = (byte) Integer.parseInt(parts[pick]);
		dropChance3 = (short) Integer.parseInt(TextDraw.split(row[14], ',')[pick]);
		parts = TextDraw.split(row[15], ',');
		dropItemId = (short) Integer.parseInt(parts[TextDraw.randomInt(parts.length)]);
		dropChanceBase = (short) Integer.parseInt(row[16]);
		dropRate = (short) Integer.parseInt(row[17]);
		dropChance = (short) Integer.parseInt(row[18]);
		// exp is cast to short, so values above 32767 wrap before being stored.
		exp = (short) Integer.parseInt(row[19]);
		parts = TextDraw.split(row[20], ',');
		kind = (byte) Integer.parseInt(parts[TextDraw.randomInt(parts.length)]);
		sprite = Draw.loadSprite(row[21], row[22]);
		// A column holding "0" means no overlay; the overlay sprite then stays null.
		if (!row[26].equals("0")) {
			setOverlayA(Draw.loadSprite(row[26], row[27]));
		}

		if (!row[28].equals("0")) {
			setOverlayB(Draw.loadSprite(row[28], row[29]));
		}

		if (!row[23].equals("0")) {
			reward = Draw.imageId(row[23].trim());
		}

		subType = (byte) (Integer.parseInt(row[24]) % 10);
		tier = (byte) (Integer.parseInt(row[24]) / 10);
		parts = TextDraw.split(row[25], ',');
		itemIds = new short[parts.length];

		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = (short) Integer.parseInt(parts[i]);
		}

		spriteSet = spriteSetAlt = (byte) Integer.parseInt(row[30]);
		int tiles = Integer.parseInt(row[31]);
		// Ranges are given in tiles of 16 px; a value of 3 gives speedX = speedY = 48.
		speedX = speedY = (short) (tiles * 16);

		// Kind 0 and unlisted kinds keep the default size from Entity and the default 70 by 70
		// range.
		switch (kind) {
		case 1:
			width = 20;
			height = 10;
			rangeX = 50;
			rangeY = 30;
			break;

		case 2:
			width = 20;
			height = 10;
			rangeX = 70;
			rangeY = 70;
			break;

		case 3:
			if (subType == 1) {
				width = 40;
				height = 20;
				rangeX = 60;
				rangeY = 40;
			} else if (subType == 2) {
				width = 70;
				height = 30;
				rangeX = 400;
				rangeY = 400;
			} else if (subType == 3) {
				width = 48;
				height = 20;
				rangeX = 140;
				rangeY = 140;
			} else if (subType == 4) {
				rangeX = 140;
				rangeY = 120;
			} else if (subType == 5) {
				width = 32;
				height = 16;
				rangeX = 120;
				rangeY = 120;
			} else if (subType == 6) {
				width = 20;
				height = 10;
				rangeX = 60;
				rangeY = 40;

				// this type wears copies of the player's overlays
				if (overlayA == null) {
					// Cloned only when the enemy row gave no overlay of its own.
					overlayA = Draw.cloneSprite(this.world.player.overlayA);
				}

				if (overlayB == null) {
					overlayB = Draw.cloneSprite(this.world.player.overlayB);
				}
			}
			break;

		case 4:
			width = 20;
			height = 10;
			charges = 1;
			break;
		}
	}

	
	/**
	 * Ignores the request when there is no sprite or the action index is past the sprite's action
	 * count, printing a note in the second case.
	 */
	public void playAction(int a) {
		if (sprite == null) {
			return;
		}

		if (a >= sprite.size()) {
			System.out.println(this.id + " playeraction  " + a);
			return;
		}

		super.playAction(a);
		// Overlays follow the body's action except for kind 3 subtypes other than 1, 3 and 6,
		// whose overlays keep their own action.
		if (kind != 3 || subType == 1 || subType == 3 || subType == 6) {
			if (overlayA != null) {
				overlayA.setAction(a);
			}

			if (overlayB != null) {
				overlayB.setAction(a);
			}
		}
	}

	
	public void update() {
		// State 1: dying. Counts up to the end of the blink, then either goes back to active (kind
		// 0) or into state 2.
		if (state == 1) {
			if (kind == 0) {
				// While the canvas is locked, the tick is skipped entirely and stateTimer does not
				// advance.
				if (GameCanvas.isLocked(GameCanvas.lockFlag)) {
					return;
				}

				// While a question is open, one input uses the revival item (Item.consume(2, 18))
				// and the other only answers it; with neither held the method returns, so the
				// death timer stays frozen until one is pressed.
				if (GameCanvas.awaitingAnswer) {
					if (Input.isHeld(262144)) {
						GameMenuScreen.revivalUsed = true;
						GameCanvas.setAnswered(true);
						resetIdle(true);
						Item.consume(2, 18);
						crossUsed = true;
					} else {
						if (!Input.isHeld(524288)) {
							return;
						}

						GameCanvas.setAnswered(true);
					}
				}
			}

			++stateTimer;
			// After 21 ticks the blink ends. For kind 0 without revival the next screen is chosen
			// by the first flag that is set, in the order canArchive, menuRequested, cutscene,
			// shopOpen, with game over as the fallback.
			if (stateTimer > 20) {
				if (kind == 0) {
					if (!GameMenuScreen.revivalUsed) {
						if (GameMenuScreen.canArchive) {
							hp = (short) (maxHp / 3);
							this.world.showGameOver(false);
						} else if (GameWorld.menuRequested) {
							GameWorld.menuRequested = false;
							this.world.loadMap(GameWorld.nextMap);
						} else if (GameWorld.cutscene) {
							this.world.showTitle(false);
						} else if (GameWorld.shopOpen) {
							this.world.openStore();
						} else {
							hp = (short) (maxHp / 3);
							this.world.showGameOver(false);
						}
					}

					// Kind 0 goes back to active with 10 ticks of blinkTimer; other kinds go to
					// state 2 and, except kind 4, count as a kill.
					GameWorld.deathPending = true;
					blinkTimer = 10;
					state = 0;
				} else {
					state = 2;
					if (kind != 4) {
						this.world.countKill();
					}
				}

				stateTimer = 0;
			}

			// The restore below applies only to kind 0 during a revival; every other case ends the
			// tick here.
			if (kind != 0 || !GameMenuScreen.revivalUsed) {
				return;
			}

			// Only the first ticks of a revival restore stats: a third of maxHp when crossUsed
			// was set, otherwise full hp and mp.
			if (stateTimer <= 2) {
				if (crossUsed) {
					hp = (short) (maxHp / 3);
				} else {
					hp = maxHp;
					mp = maxMp;
				}
			}

			// Keeps canAct false on the next active tick.
			blinkTimer = 1;
		} else if (state == 2) {
			// State 2 counts up; once past RECOVER_TICKS with charges left, non-kind-4 monsters
			// return to their home point with full hp and start the spawn action 6. Kind 4 only
			// spends the charge and stays in state 2.
			if (stateTimer > RECOVER_TICKS && charges > 0) {
				if (charges != 10) {
					--charges;
				}

				if (kind != 4) {
					hp = maxHp;
					this.posY = homeY;
					this.posX = homeX;
					facing = 1;
					action = 6;
					setSpawnSprite(Draw.loadSprite("/cxdh.sprite", "/cxdh.png"));
					state = 0;
					stateTimer = 0;
				}

				return;
			}

			++stateTimer;
			return;
		}

		// State 0 from here on: the blink gate decides canAct before overlays and the action
		// handlers run.
		if (blinkTimer > 0) {
			--blinkTimer;
			canAct = false;
		} else {
			canAct = true;
		}

		if (overlayA != null) {
			overlayA.advance();
		}

		if (overlayB != null) {
			overlayB.advance();
		}

		// Starts the level-up animation once, as action 7, and not during action 3; the two
		// GameWorld flags stay false until render finishes the animation.
		if (leveledUp && action != 3 && action != 7) {
			action = 7;
			levelUpSprite = Draw.loadSprite("/shengji.sprite", "/shengji.png");
			levelUpOffset = -2;
			playAction(sprite.size() - 1);
			GameWorld.smsSent = false;
			GameWorld.bossDefeated = false;
		}

		super.update();
		switch (action) {
		case 2:
			updateAttack();
			break;

		case 3:
			updateCast();
			break;

		case 4:
			updateKnockBack();
			break;

		case 5:
			updateDeath();
			break;

		case 6:
			// wait until the player has left the spawn spot
			if (TextDraw.rectsOverlap(this.posX - this.width / 2,
					homeY - this.height, this.width, this.height,
					this.world.player.posX - this.world.player.width / 2,
					this.world.player.posY - this.world.player.height,
					this.world.player.width, this.world.player.height)) {
				return;
			}

			// Keeps canAct false for the whole spawn.
			blinkTimer = 1;
			if (spawnSprite != null) {
				spawnSprite.advance();
				// For kind 3 subType 2 the spawn sprite only advances here; this branch never ends
				// the spawn for it.
				if (kind != 3 || subType != 2) {
					if (spawnSprite.isFinished()) {
						resetIdle(true);
						sprite.setOffset(null);
						if (overlayA != null) {
							overlayA.setOffset(null);
						}

						spawnSprite = null;
					} else if (spawnSprite.getFrame() > 4 && sprite != null) {
						suppressBody = false;
						// Each tick raises the sprite by a sixth of its height. Example: a height
						// of 48 rises 8 px per tick, which undoes the drop applied in
						// setSpawnSprite in 6 ticks.
						liftOffset += sprite.getHeight() / 6;
						this.posY -= sprite.getHeight() / 6;
						// Clamps to the home row and sets liftOffset to the full height, so
						// render's body offset no longer pushes the sprite down.
						if (this.posY <= homeY) {
							this.posY = homeY;
							liftOffset = (short) sprite.getHeight();
						}
					}
				}
			}
			break;
		}
	}

	
	/**
	 * Plays the death animation for the current facing and, when it ends, hands over to spawnDrops
	 * or the revival prompt. Kind 4 shows its last action and kind 3 keeps its current one without
	 * moving.
	 */
	private void updateDeath() {
		if (kind == 4) {
			playAction(sprite.size() - 1);
		} else if (kind != 3) {
			// Slide distance per frame, slowing from 6 to 0 px: 6+4+3+2 = 15 px in all. Frames
			// past the table use index 5, which is 0.
			int[] dist = new int[] { 6, 4, 3, 2, 0, 0 };
			int m = sprite.getFrame();
			if (m >= dist.length) {
				m = 5;
			}

			// Facing 1 moves up (negative y), 0 down, 2 right, 3 left; kind 0 uses actions 24 to
			// 27 and other kinds 16 to 19.
			if (facing == 1) {
				playAction(kind == 0 ? 24 : 16);
				this.world.moveActor(this, 0, -dist[m], true);
			} else if (facing == 0) {
				playAction(kind == 0 ? 26 : 18);
				this.world.moveActor(this, 0, dist[m], true);
			} else if (facing == 2) {
				playAction(kind == 0 ? 25 : 17);
				this.world.moveActor(this, dist[m], 0, true);
			} else if (facing == 3) {
				playAction(kind == 0 ? 27 : 19);
				this.world.moveActor(this, -dist[m], 0, true);
			}
		}

		// Non-kind-0 monsters go to state 1 and drop loot once. Kind 0 clears the revival flags
		// and, when deathPending is set, either offers the revival item if one is owned or opens
		// the note screen.
		if (sprite.isFinished()) {
			if (kind != 0) {
				state = 1;
				spawnDrops();
			} else {
				GameMenuScreen.revivalUsed = false;
				crossUsed = false;
				if (GameWorld.deathPending) {
					if (Item.countOf(2, 18) > 0) {
						GameCanvas.showMessage("\u662f\u5426\u4f7f\u7528\u201c\u91cd\u751f\u5341\u5b57\u7ae0\u201d\u590d\u6d3b\u4e3b\u89d2");
					} else {
						GameCanvas.closeDialog();
						GameMenuScreen.openNoteScreen(GameMenuScreen.ACTION_PAGE,
								-1);
					}
				}

				state = 1;
			}
		}
	}

	
	/**
	 * Gives experience to the world's player, then spawns loot items at this monster's position,
	 * each aimed at a nearby target point that falls back to the monster's own position when
	 * isFree rejects it. Rolls are per mille against randomInt(1000).
	 */
	private void spawnDrops() {
		if (!GameWorld.cutscene && exp != 0) {
			int finalExp = exp;
			// Experience falls 5% per level the player is above this monster, never below 1.
			// Example: exp 40, player level 12 against level 10 gives 40 * 90 / 100 = 36; 25
			// levels above gives a negative product, so 1.
			if (this.world.player.level > level) {
				finalExp = Math.max(exp * (100 - (this.world.player.level - level)
						* 5) / 100, 1);
			}

			this.world.player.addExp(finalExp * Item.expMultiplier);
			if (this.world.player.level < MAX_STAT) {
				this.world.addMessage("\u83b7\u5f97\u7ecf\u9a8c:"
						+ finalExp * Item.expMultiplier);
			}
		}

		// Kind 3 gives experience but no items.
		if (kind == 3) {
			return;
		}

		// a preset drop replaces the random loot
		if (auraId != -1) {
			// Only ids 0 and up drop an item; other negative values drop nothing.
			if (auraId >= 0) {
				Item drop = Item.create(3, auraId, 0);
				drop.setPos(this.posX, this.posY);
				drop.moveMode = 3;
				drop.targetX = (short) (this.posX + TextDraw
						.randomRange(6, 12));
				drop.targetY = (short) (this.posY + TextDraw
						.randomRange(6, 12));
				drop.autoTarget = true;
				if (!this.world.isFree(drop.targetX,
						drop.targetY)) {
					drop.targetX = this.posX;
					drop.targetY = this.posY;
				}

				GameWorld.addEntity(drop);
			}
			return;
		}

		Item drop = new Item();
		TextDraw.randomInt(1000);
		int i;
		if (summonIds != null) {
			for (i = 0; i < summonIds.length; ++i) {
				// Each id gets its own roll: dropSkillRate 50 with a multiplier of 2 gives 100 out
				// of 1000, a 10% chance.
				if (TextDraw.randomInt(1000) < dropSkillRate
						* Item.spawnMultiplier) {
					drop = Item.create(2, summonIds[i], 0);
					drop.setPos(this.posX, this.posY);
					drop.moveMode = 2;
					drop.targetX = (short) (this.posX - TextDraw
							.randomRange(-8, 8));
					drop.targetY = (short) (this.posY + TextDraw
							.randomRange(6, 10));
					if (!this.world.isFree(drop.targetX,
							drop.targetY)) {
						drop.targetX = this.posX;
						drop.targetY = this.posY;
					}

					GameWorld.addEntity(drop);
				}
			}
		}

		// During a cutscene only the summon drops above can appear.
		if (!GameWorld.cutscene) {
			if (TextDraw.randomInt(1000) < dropChance
					* Item.spawnMultiplier) {
				// The amount given to a category 4 item is dropRate scaled by Item.dropBoost.
				drop = Item.create(4, 0, dropRate * Item.dropBoost);
				drop.setPos(this.posX, this.posY);
				drop.moveMode = 2;
				drop.targetX = (short) (this.posX + TextDraw
						.randomRange(-8, 8));
				drop.targetY = (short) (this.posY + TextDraw
						.randomRange(1, 5));
				if (!this.world.isFree(drop.targetX,
						drop.targetY)) {
					drop.targetX = this.posX;
					drop.targetY = this.posY;
				}

				GameWorld.addEntity(drop);
			}

			int roll2 = TextDraw.randomInt(1000);
			if (dropItem2 != 0 && roll2 < dropChance2
					* Item.spawnMultiplier) {
				drop = Item.create(0, dropItem2, 0);
				drop.setPos(this.posX, this.posY);
				drop.moveMode = 3;
				drop.targetX = (short) (this.posX - TextDraw
						.randomRange(4, 12));
				drop.targetY = (short) (this.posY + TextDraw
						.randomRange(10, 14));
				if (!this.world.isFree(drop.targetX,
						drop.targetY)) {
					drop.targetX = this.posX;
					drop.targetY = this.posY;
				}

				GameWorld.addEntity(drop);
			}

			roll2 = TextDraw.randomInt(1000);
			if (dropItem3 != 0 && roll2 < dropChance3
					* Item.spawnMultiplier) {
				drop = Item.create(1, dropItem3, 0);
				drop.setPos(this.posX, this.posY);
				drop.moveMode = 3;
				drop.targetX = (short) (this.posX + TextDraw
						.randomRange(0, 6));
				drop.targetY = (short) (this.posY + TextDraw
						.randomRange(2, 8));
				if (!this.world.isFree(drop.targetX,
						drop.targetY)) {
					drop.targetX = this.posX;
					drop.targetY = this.posY;
				}

				GameWorld.addEntity(drop);
			}

			// If any list in GameWorld.drops contains dropItemId, the chance becomes 30 times
			// dropChanceBase: a base of 10 rises to 10 + 290 = 300, a 30% chance. Unlike the other
			// rolls, this one is not scaled by Item.spawnMultiplier.
			i = TextDraw.randomInt(1000);
			int bonusChance = 0;
			int n = GameWorld.drops.size();

			for (int m = 0; m < n; ++m) {
				Drop dp = (Drop) GameWorld.drops.elementAt(m);
				if (dp.count > 0) {
					for (int k = 0; k < dp.count; ++k) {
						if (dp.ids[k] == dropItemId) {
							bonusChance = dropChanceBase * 29;
							break;
						}
					}
				}
			}

			if (dropItemId != 0 && i < dropChanceBase + bonusChance) {
				drop = Item.create(3, dropItemId, 0);
				drop.setPos(this.posX, this.posY);
				drop.moveMode = 3;
				drop.targetX = (short) (this.posX + TextDraw
						.randomRange(6, 12));
				drop.targetY = (short) (this.posY + TextDraw
						.randomRange(6, 12));
				if (!this.world.isFree(drop.targetX,
						drop.targetY)) {
					drop.targetX = this.posX;
					drop.targetY = this.posY;
				}

				if (auraId != -1) {
					drop.autoTarget = true;
				}

				GameWorld.addEntity(drop);
			}
		}
	}

	
	/**
	 * Draws the body, overlays and attached effects, and also finishes the level-up animation.
	 * State 1 skips odd stateTimer ticks to blink, and state 2 draws nothing.
	 */
	public void render(int px, int py) {
		if (this.state == 1) {
			if (this.stateTimer % 2 == 1) {
				return;
			}
		} else if (this.state == 2) {
			return;
		}

		// During a spawn the body is pushed down by its height minus liftOffset, so it seems to
		// rise out of the ground as update raises liftOffset.
		if (this.spawnSprite != null) {
			this.sprite.setOffset(new short[] { 0, 0, 0,
					(short) (py - 3 - this.sprite.getHeight() + this.liftOffset) });
			if (this.overlayA != null) {
				this.overlayA.setOffset(new short[] { 0, 0, 0,
						(short) (py - 3 - this.sprite.getHeight() + this.liftOffset) });
			}

			// Subtype 2's spawn effect follows the rising body; all others stay fixed 10 px below
			// the home row on screen.
			if (this.kind == 3 && this.subType == 2) {
				this.spawnSprite.drawAt(px, py + this.liftOffset
						- this.sprite.getHeight(), 0);
			} else {
				this.spawnSprite.drawAt(px, homeY
						- this.world.camera.getY() + 10, 0);
			}
		}

		// a shifts the overlay depth: -1 draws overlays one layer lower for kind 0 (or kind 3
		// subType 6) facing 0 outside action 7, and subtype 4 moves them to depth 1999.
		int a = 0;
		if (this.kind != 0 && (this.kind != 3 || this.subType != 6)
				|| this.facing != 0 || this.action == 7) {
			if (this.kind == 3 && this.subType == 4) {
				a = 2000 - py - 1;
				if (this.overlayA != null && this.overlayA.getKind() == 2) {
					Draw.drawRect((byte) 1, px - 15, py - 17, 30, 178, true, 20,
							16317688, 1999);
				}

				// The two cloud sprites are shared on GameWorld and created on first use, the
				// second set to action 1; they are drawn at depths 1998 and 2000 around the
				// overlays.
				if (GameWorld.yunSprites == null) {
					GameWorld.yunSprites = new Sprite[2];
					GameWorld.yunSprites[0] = Draw
							.loadSprite("/yun.sprite", "yun");
					GameWorld.yunSprites[1] = Draw
							.loadSprite("/yun.sprite", "yun");
					GameWorld.yunSprites[1].setAction(1);
				}

				GameWorld.yunSprites[1].advance();
				GameWorld.yunSprites[1].drawAt(
						this.world.camera.width / 2 - this.world.camera.getX(),
						this.world.pinY - this.world.camera.getY(), 1998);
				GameWorld.yunSprites[0].advance();
				GameWorld.yunSprites[0].drawAt(
						this.world.camera.width / 2 - this.world.camera.getX(),
						this.world.pinY + 50 - this.world.camera.getY(), 2000);
			}
		} else {
			a = -1;
		}

		// suppressBody hides the body and overlays in the early spawn frames until update clears
		// it.
		if (!this.suppressBody) {
			super.render(px, py);
			if (this.overlayA != null) {
				this.overlayA.drawAt(px, py, py + a);
			}

			if (this.overlayB != null) {
				this.overlayB.drawAt(px, py, py + a);
			}
		}

		// The effect sprite is advanced and positioned here but not drawn.
		if (this.effectSprite != null) {
			this.effectSprite.advance();
			this.effectSprite.setPosition(px, py);
		}

		// The hit effect is drawn at mid-body and released once its animation finishes.
		if (this.hitSprite != null) {
			this.hitSprite.advance();
			this.hitSprite.drawAt(px,
					py - this.sprite.getHeight() / 2, py);
			if (this.hitSprite.isFinished()) {
				this.hitSprite = null;
			}
		}

		if (this.state == 0 && this.auraSprite != null) {
			this.auraSprite.advance();
			this.auraSprite.drawAt(px, py - this.auraOffset - 2, py);
		}

		// The level-up effect is dropped if the action has changed away from 7. leveledUp is
		// cleared here, so update does not restart it.
		if (this.levelUpSprite != null) {
			if (this.action != 7) {
				this.levelUpSprite = null;
				return;
			}

			this.leveledUp = false;
			this.levelUpSprite.advance();
			// When it finishes, the actor returns to idle, both GameWorld flags are set, and the
			// spot script runs only the first time.
			if (this.levelUpSprite.isFinished()) {
				this.resetIdle(true);
				this.levelUpSprite = null;
				GameWorld.smsSent = true;
				GameWorld.bossDefeated = true;
				if (!GameWorld.npcSpotted) {
					Draw.loadScript("/npc/npc_spot.s", GameCanvas.scriptListener).run(
							"main");
					GameWorld.npcSpotted = true;
				}
				return;
			}

			int ly = 0;
			// Frames 3 to 6 widen the bar by 4 px each and later frames narrow it; before frame 3
			// the effect sits 1 px higher. Starting from -2, frame 3 brings the offset to 2, the
			// first value drawn.
			if (this.levelUpSprite.getFrame() > 6) {
				this.levelUpOffset = (byte) (this.levelUpOffset - 4);
			} else if (this.levelUpSprite.getFrame() >= 3) {
				this.levelUpOffset = (byte) (this.levelUpOffset + 4);
				if (this.overlayA != null) {
					this.overlayA.setAction(this.overlayA.size() - 1);
				}
			} else {
				ly = -1;
			}

			// Six nested rectangles get narrower from offset+10 to offset+1; only the last is
			// filled.
			if (this.levelUpOffset >= 2) {
				int dy = py - 4;
				Draw.drawRect((byte) 1, px, dy, this.levelUpOffset + 10,
						GameCanvas.labelHeight, false, 33, 3235839, py - 1);
				Draw.drawRect((byte) 1, px, dy, this.levelUpOffset + 8,
						GameCanvas.labelHeight, false, 33, 3247871, py - 1);
				Draw.drawRect((byte) 1, px, dy, this.levelUpOffset + 6,
						GameCanvas.labelHeight, false, 33, 4305919, py - 1);
				Draw.drawRect((byte) 1, px, dy, this.levelUpOffset + 4,
						GameCanvas.labelHeight, false, 33, 5363967, py - 1);
				Draw.drawRect((byte) 1, px, dy, this.levelUpOffset + 2,
						GameCanvas.labelHeight, false, 33, 9568255, py - 1);
				Draw.drawRect((byte) 1, px, dy, this.levelUpOffset + 1,
						GameCanvas.labelHeight, true, 33, 16777215, py - 1);
			}

			this.levelUpSprite.setPosition(px, py + ly);
		}

		this.drawFloatingText(px, py);
	}

	
	/**
	 * Each entry rises 2 px per render from offset 0 and is drawn while above floatBase. With -13
	 * that is offsets 0 to -12, seven frames; the first five use one font or image row and the
	 * last two the next one. The text "0" is drawn as image region 84 instead of digits; bold
	 * entries sit 80 px above and others 60 px.
	 */
	private void drawFloatingText(int px, int py) {
		if (this.floatTexts != null) {
			if (this.floatTexts.size() == 0) {
				this.floatTexts = null;
			} else {
				for (int i = 0; i < this.floatTexts.size(); ++i) {
					if (this.floatOffsets[i] > this.floatBase) {
						if (((String) this.floatTexts.elementAt(i))
								.equals("0")) {
							if (this.floatOffsets[i] > -9) {
								Draw.drawRegion(84, px - 10, py
										+ this.floatOffsets[i] - 80, 0, 0, 37,
										16, 20, 0, 2000);
							} else {
								Draw.drawRegion(84, px - 10, py
										+ this.floatOffsets[i] - 80, 0, 16, 37,
										16, 20, 0, 2000);
							}

							this.floatOffsets[i] -= 2;
						} else if (this.floatBold[i]) {
							if (this.floatOffsets[i] > -9) {
								TextDraw.drawText(5,
										(String) this.floatTexts.elementAt(i),
										px - 10, py + this.floatOffsets[i]
												- 80, 16, 21, 2000);
							} else {
								TextDraw.drawText(6,
										(String) this.floatTexts.elementAt(i),
										px - 10, py + this.floatOffsets[i]
												- 80, 16, 21, 2000);
							}

							this.floatOffsets[i] -= 2;
						} else {
							if (this.floatOffsets[i] > -9) {
								TextDraw.drawText(3,
										(String) this.floatTexts.elementAt(i),
										px, py + this.floatOffsets[i] - 60, 13,
										16, 2000);
							} else {
								TextDraw.drawText(4,
										(String) this.floatTexts.elementAt(i),
										px, py + this.floatOffsets[i] - 60, 13,
										16, 2000);
							}

							this.floatOffsets[i] -= 2;
						}
					} else {
						// Removes entry i from all three parallel lists, then steps i back so the
						// entry that moved into slot i is not skipped.
						this.floatTexts.removeElementAt(i);
						int[] oldOffsets = this.floatOffsets;
						this.floatOffsets = new int[this.floatOffsets.length - 1];
						System.arraycopy(oldOffsets, 0, this.floatOffsets, 0, i);
						System.arraycopy(oldOffsets, i + 1, this.floatOffsets, i,
								this.floatOffsets.length);
						boolean[] oldBold = this.floatBold;
						this.floatBold = new boolean[this.floatBold.length - 1];
						System.arraycopy(oldBold, 0, this.floatBold, 0, i);
						System.arraycopy(oldBold, i + 1, this.floatBold, i,
								this.floatBold.length);
						--i;
					}
				}
			}
		}
	}

	
	/**
	 * Plays the knockback jump for the current facing, then chooses death or idle when the
	 * animation ends. Kinds 3 and 4 (except subType 6) have no knockback animation and decide at
	 * once.
	 */
	private void updateKnockBack() {
		if (kind != 4 && kind != 3 || subType == 6) {
			// Attack knockback: adds the hit effect, forces actions 20 to 23 on the body and first
			// overlay, and moves by jumpOffsets indexed by animFrame, which stops at 5.
			if (attacking) {
				if (hitSprite == null) {
					hitSprite = Draw.loadSprite("/gdg.sprite", "gdg");
				}

				if (animFrame == 0) {
					sprite.frameSpeed = 3;
				}

				if (animFrame < 5) {
					animFrame = (byte) (animFrame + 1);
				}

				if (facing == 1) {
					sprite.setAction(20);
					if (overlayA != null) {
						overlayA.setAction(20);
					}

					this.world.moveActor(this, 0, -jumpOffsets[animFrame], true);
				} else if (facing == 0) {
					sprite.setAction(22);
					if (overlayA != null) {
						overlayA.setAction(22);
					}

					this.world.moveActor(this, 0, jumpOffsets[animFrame], true);
				} else if (facing == 2) {
					sprite.setAction(21);
					if (overlayA != null) {
						overlayA.setAction(21);
					}

					this.world.moveActor(this, jumpOffsets[animFrame], 0, true);
				} else if (facing == 3) {
					sprite.setAction(23);
					if (overlayA != null) {
						overlayA.setAction(23);
					}

					this.world.moveActor(this, -jumpOffsets[animFrame], 0, true);
				}
			} else {
				// Plain knockback indexes jumpOffsets by the sprite frame, so these animations
				// must have at most 6 frames.
				if (facing == 1) {
					playAction(kind != 0 && subType != 6 ? 12 : 20);
					this.world.moveActor(this, 0, -jumpOffsets[sprite.getFrame()], true);
				} else if (facing == 0) {
					playAction(kind != 0 && subType != 6 ? 14 : 22);
					this.world.moveActor(this, 0, jumpOffsets[sprite.getFrame()], true);
				} else if (facing == 2) {
					playAction(kind != 0 && subType != 6 ? 13 : 21);
					this.world.moveActor(this, jumpOffsets[sprite.getFrame()], 0, true);
				} else if (facing == 3) {
					playAction(kind != 0 && subType != 6 ? 15 : 23);
					this.world.moveActor(this, -jumpOffsets[sprite.getFrame()], 0, true);
				}
			}

			// hp 0 or less leads to the death action 5; kind 0 otherwise returns to idle and runs
			// the pill script only the first time.
			if (sprite.isFinished()) {
				animFrame = 0;
				attacking = false;
				if (hp <= 0) {
					action = 5;
					frameIndex = 0;
				} else {
					resetIdle(true);
					if (kind == 0 && !GameWorld.pillShown) {
						Draw.loadScript("/npc/npc_pill.s", this.world).run("main");
						GameWorld.pillShown = true;
					}
				}
			}
		} else {
			if (hp <= 0) {
				action = 5;
			} else {
				changeAction(0);
			}
		}
	}

	
	/**
	 * Plays the attack animation for the current facing and, when it ends, either moves the kind 0
	 * combo to its next step or returns to idle. Kind 3 animates only subType 1.
	 */
	private void updateAttack() {
		if (kind == 3 && subType != 1) {
			return;
		}

		int[] lift;
		if (kind != 4) {
			if (facing == 1) {
				// Kind 0 adds attackStep to bases 8, 14, 11 and 17; other kinds use 8, 10, 9 and
				// 11.
				playAction(kind == 0 ? 8 + attackStep : 8);
				// The third combo hit (step 2) moves 3, 2 and 1 px over its first frames, 6 px in
				// all, indexed by sprite frame, which must stay below 6.
				if (attackStep == 2) {
					lift = new int[] { 3, 2, 1, 0, 0, 0 };
					this.world.moveActor(this, 0, lift[sprite.getFrame()], false);
				}
			} else if (facing == 0) {
				playAction(kind == 0 ? 14 + attackStep : 10);
				if (attackStep == 2) {
					lift = new int[] { -3, -2, -1, 0, 0, 0 };
					this.world.moveActor(this, 0, lift[sprite.getFrame()], false);
				}
			} else if (facing == 2) {
				playAction(kind == 0 ? 11 + attackStep : 9);
				if (attackStep == 2) {
					lift = new int[] { -3, -2, -1, 0, 0, 0 };
					this.world.moveActor(this, lift[sprite.getFrame()], 0, false);
				}
			} else if (facing == 3) {
				playAction(kind == 0 ? 17 + attackStep : 11);
				if (attackStep == 2) {
					lift = new int[] { 3, 2, 1, 0, 0, 0 };
					this.world.moveActor(this, lift[sprite.getFrame()], 0, false);
				}
			}
		} else {
			playAction(hurtAction);
		}

		// The screen shakes on frame 1 of the third hit, with different arguments for vertical and
		// horizontal facings.
		if (kind == 0 && attackStep == 2 && sprite.getFrame() == 1) {
			if (facing < 2) {
				GameWorld.shakeScreen(2, 2, 1);
			} else {
				GameWorld.shakeScreen(1, 2, 1);
			}
		}

		if ((kind == 1 || kind == 2 || kind == 3 && subType == 1)
				&& frameDelay / frameCount == 0) {
			sprite.setSpeed(1);
			if (overlayA != null) {
				overlayA.setSpeed(1);
			}

			if (overlayB != null) {
				overlayB.setSpeed(1);
			}
		}

		// The move ends when the sprite finishes or, for step 0, near its last two frames. Kind 0
		// near the end moves on 0 to 1 to 2 to 0; others reset, with kind 4 going back to
		// idleAction.
		if (sprite.isFinished()
				|| attackStep == 0 && animFrame >= sprite.frameCount() - 2) {
			if (kind == 0 && animFrame >= sprite.frameCount() - 2) {
				animFrame = 0;
				attackStep = (byte) ((attackStep + 1) % 3);
				if (facing == 1) {
					playAction(8 + attackStep);
				} else if (facing == 0) {
					playAction(14 + attackStep);
				} else if (facing == 2) {
					playAction(11 + attackStep);
				} else if (facing == 3) {
					playAction(17 + attackStep);
				}
			} else {
				if (kind != 4) {
					resetIdle(true);
				} else {
					playAction(idleAction);
					changeAction(0);
				}

				attackStep = 0;
				animFrame = 0;
			}
		}
	}

	
	/**
	 * Cast sequence. Non-kind-0 monsters loop actions 20 to 23. Kind 0 and subType 6 play base +
	 * animFrame at phases 0 and 4, then each finished animation raises animFrame: phase 0 switches
	 * to the first attack action with a hit sound, phase 1 returns to idle, and phase 4 plays the
	 * sound again.
	 */
	private void updateCast() {
		if (kind == 3 && subType != 6) {
			return;
		}

		if (kind != 0 && subType != 6) {
			if (facing == 1) {
				playAction(20);
			} else if (facing == 0) {
				playAction(22);
			} else if (facing == 2) {
				playAction(21);
			} else if (facing == 3) {
				playAction(23);
			}
		} else if (animFrame == 0 || animFrame == 4) {
			if (facing == 1) {
				playAction(28 + animFrame);
			} else if (facing == 0) {
				playAction(30 + animFrame);
			} else if (facing == 2) {
				playAction(29 + animFrame);
			} else if (facing == 3) {
				playAction(31 + animFrame);
			}
		}

		// Casting keeps canAct false on every tick.
		blinkTimer = 1;
		canAct = false;
		if (sprite.isFinished()) {
			if (animFrame == 0) {
				if (facing == 1) {
					playAction(8);
				} else if (facing == 0) {
					playAction(14);
				} else if (facing == 2) {
					playAction(11);
				} else if (facing == 3) {
					playAction(17);
				}

				if (subType == 6) {
					this.world.playSound(GameWorld.sfxAltHit);
				} else {
					this.world.playSound(GameWorld.sfxHit);
				}
			} else if (animFrame == 1) {
				resetIdle(true);
			} else if (animFrame == 4) {
				if (subType == 6) {
					this.world.playSound(GameWorld.sfxAltHit);
				} else {
					this.world.playSound(GameWorld.sfxHit);
				}
			}

			++animFrame;
		}
	}

	
	public void setOverlayA(Sprite s) {
		overlayA = s;
	}

	
	public void setOverlayB(Sprite s) {
		overlayB = s;
	}

	
	/**
	 * Facings 0 and 1 test only horizontal distance between x positions; facings 2 and 3 test only
	 * vertical distance between body centres (posY minus half height). Two widths of 20 overlap
	 * when the x gap is at most 20.
	 */
	public boolean collidesWith(Entity other) {
		return this.facing < 2 ? Math.abs(other.posX - this.posX) <= this.width / 2
				+ other.width / 2
				: Math.abs(other.posY - other.height / 2
						- (this.posY - this.height / 2)) <= this.height / 2
						+ other.height / 2;
	}

	
	/**
	 * True when the point is farther than rx horizontally or ry vertically from this body's
	 * centre.
	 */
	public boolean isOutOfRange(int x, int y, int rx, int ry) {
		return Math.abs(x - this.posX) > rx
				|| Math.abs(y - (this.posY - this.height / 2)) > ry;
	}

	
	/**
	 * The sum is cast to short before clamping, so values beyond the short range wrap first.
	 * Example: hp 5 and v -10 gives 0, then minHp 1 lifts it to 1.
	 */
	public void addHp(int v) {
		this.hp = (short) (this.hp + v);
		if (this.hp < 0) {
			this.hp = 0;
		} else if (this.hp > this.maxHp) {
			this.hp = this.maxHp;
		}

		this.hp = (short) Math.max(this.minHp, this.hp);
	}

	
	public void addMp(int v) {
		this.mp = (short) (this.mp + v);
		if (this.mp < 0) {
			this.mp = 0;
		} else if (this.mp > this.maxMp) {
			this.mp = this.maxMp;
		}
	}

	
	/**
	 * Turns this object into actor id 1 at level 1, with stats from row 1 of actor.db; both the
	 * database handle and TextDraw's handle are closed before parsing.
	 */
	public void resetActor() {
		this.entityType = 3;
		this.id = 1;
		this.level = 1;
		this.exp = 0;
		this.baseAtk = 0;
		this.attack = 0;
		this.statPoints = 0;
		this.bonusB = 0;
		this.bonusC = 0;
		DataFile db = TextDraw.openDb("/gamedb/actor.db");
		String[] row = TextDraw.readRecord(db, "" + this.id);
		db.close();
		TextDraw.closeDb();
		this.maxHp = (short) Integer.parseInt(row[1]);
		this.hp = this.maxHp;
		this.maxMp = (short) Integer.parseInt(row[2]);
		this.mp = this.maxMp;
		this.power = (short) Integer.parseInt(row[3]);
		this.bonusA = (short) Integer.parseInt(row[4]);
		this.speed = (short) Integer.parseInt(row[5]);
		this.defense = (short) Integer.parseInt(row[6]);
		this.powerBonus = (short) Integer.parseInt(row[7]);
		this.attackGain = (short) Integer.parseInt(row[8]);
		this.bonusB = (short) Integer.parseInt(row[9]);
		this.bonusC = (short) Integer.parseInt(row[10]);
		this.displayName = row[11];
		if (!row[12].equals("0")) {
			this.reward = Draw.imageId(row[12].trim());
		}
	}

	
	/**
	 * exp is capped at (MAX_STAT+1)^2 * 5, 50000 for 99, and then checked for level ups.
	 */
	public void addExp(int amount) {
		this.exp += amount;
		this.exp = Math.min(this.exp, (MAX_STAT + 1) * (MAX_STAT + 1) * 5);
		this.checkLevelUp();
	}

	
	public void checkLevelUp() {
		// levelCap == 0 means no extra cap; otherwise levelling stops once level reaches levelCap.
		if (this.level < MAX_STAT
				&& (this.level < levelCap || levelCap == 0)) {
			// Level n needs more than (n+1)^2 * 5 exp: at level 1 the bar is 20, so exp 25 becomes
			// level 2 with 5 left, while exactly 20 does not level. The recursive call handles
			// several levels from one gain.
			int max = (this.level + 1) * (this.level + 1) * 5;
			if (this.exp > max) {
				this.exp -= max;
				this.levelUp();
				this.checkLevelUp();
				this.leveledUp = true;
			}

		}
	}

	
	/**
	 * Each level adds 4 maxHp, 5 maxMp, 1 power, one attackGain point and 3 statPoints, then
	 * restores hp and mp to full.
	 */
	public void levelUp() {
		if (!(this.level >= MAX_STAT)) {
			this.addBonusB(1);
			this.addAttack(1);
			this.addBonusA(1);
			this.addBonusC(1);
			this.statPoints += 3;
			++this.level;
			this.hp = this.maxHp;
			this.mp = this.maxMp;
		}
	}

	
	public void addBonusC(int v) {
		this.bonusC += v;
		short oldMax = this.maxMp;
		this.maxMp += v * 5;
		// mp is rescaled to keep its share of the new maximum: oldMax 50, mp 25, maxMp 55 gives 55
		// * 25 * 100 / 5000 = 27. oldMax must be nonzero.
		this.mp = (short) (this.maxMp * this.mp * 100 / (oldMax * 100));
	}

	
	public void addBonusA(int v) {
		// Every third point of attackGain raises speed and bonusA by 1: from 2 with v 1, (2+1)/3 =
		// 1; from 0 with v 1, nothing.
		int add = (this.attackGain % 3 + v) / 3;
		this.attackGain += v;
		this.speed += add;
		this.bonusA += add;
	}

	
	public void addAttack(int v) {
		this.powerBonus += v;
		this.power += v;
	}

	
	public void addBonusB(int v) {
		this.bonusB += v;
		short oldMax = this.maxHp;
		this.maxHp += 4 * v;
		// hp is rescaled the same way as mp in addBonusC, and oldMax must be nonzero.
		this.hp = (short) (this.maxHp * this.hp * 100 / (oldMax * 100));
	}

	
	public int maxExpForLevel() {
		return (this.level + 1) * (this.level + 1) * 5;
	}

	
	/**
	 * Calls levelUp once per missing level (level 5 to 8 makes three calls) without touching exp
	 * or leveledUp; MAX_STAT still caps it.
	 */
	public void levelTo(int targetLevel) {
		for (int i = this.level; i < targetLevel; ++i) {
			if (this.level < MAX_STAT) {
				this.levelUp();
			}
		}

	}

	
	/**
	 * Positive values are shown with "+", others as their absolute value; 0 becomes the text "0",
	 * which drawFloatingText draws as an image. The new entry starts at offset 0.
	 */
	public void showFloatText(int n, boolean bold) {
		if (this.floatTexts == null) {
			this.floatTexts = new Vector();
			this.floatOffsets = new int[0];
			this.floatBold = new boolean[0];
		}

		if (n > 0) {
			this.floatTexts.addElement("+" + n);
		} else {
			this.floatTexts.addElement("" + Math.abs(n));
		}

		int[] offsets = new int[this.floatOffsets.length + 1];
		System.arraycopy(this.floatOffsets, 0, offsets, 0, this.floatOffsets.length);
		this.floatOffsets = offsets;
		boolean[] oldBold = this.floatBold;
		this.floatBold = new boolean[this.floatBold.length + 1];
		System.arraycopy(oldBold, 0, this.floatBold, 0, oldBold.length);
		this.floatBold[oldBold.length] = bold;
		if (this.floatBold[oldBold.length]) {
			this.floatBase = -13;
		} else {
			this.floatBase = -13;
		}

	}

	
	/**
	 * Only kind 4 stores the three actions; it then shows idleAction and resets action to 0.
	 */
	public void setDeathAnim(int idle, int hurt, int die) {
		if (this.kind == 4) {
			this.idleAction = (byte) idle;
			this.hurtAction = (byte) hurt;
			this.dieAction = (byte) die;
			this.sprite.setAction(this.idleAction);
			this.action = 0;
		}

	}

	
	/**
	 * Moves the monster down by its sprite height and shows its last action, hidden until update
	 * lifts it back by a sixth of the height per tick. The screen offset uses the camera at call
	 * time.
	 */
	public void setSpawnSprite(Sprite s) {
		this.spawnSprite = s;
		this.suppressBody = true;
		if (this.sprite != null) {
			this.sprite.setAction(this.sprite.size() - 1);
			this.liftOffset = 0;
			this.posY = (short) (this.posY + this.sprite.getHeight());
			this.sprite.setOffset(new short[] { 0, 0, 0,
					(short) (this.posY - this.world.camera.getY() - this.sprite.getHeight()) });
			if (this.overlayA != null) {
				this.overlayA.setAction(this.overlayA.size() - 1);
				this.overlayA.setOffset(new short[] { 0, 0, 0,
						(short) (this.posY - this.world.camera.getY() - this.sprite.getHeight()) });
			}
		}

	}

	
	/**
	 * -1 is ignored, so an existing aura is not cleared by it.
	 */
	public void setAuraId(int id) {
		if (id != -1) {
			this.auraId = (byte) id;
			this.auraSprite = Draw.loadSprite("/djts.sprite", "/djts.png");
		}

	}

	
	/**
	 * Swaps equipment in a slot. The old item's "spx" index from row[10] picks the small icon
	 * name; the new item's index picks the large icon and fills level (row[12]) and doubled value
	 * (row[11]). Id 0 empties the slot after the old item is processed.
	 */
	public void setEquip(int slot, int id) {
		String[] row;
		if (this.equipIds[slot] != 0) {
			row = EquipTable.getRow(this.equipIds[slot]);
			Hashtable map = new Hashtable();
			String[] pairs = TextDraw.split(row[10], ',');

			int index;
			for (index = 0; index < pairs.length; ++index) {
				// Parts without "=" are skipped. Keys are trimmed but values are not, and
				// Integer.valueOf throws NumberFormatException on surrounding spaces.
				int i = pairs[index].indexOf("=");
				if (i != -1) {
					String key = pairs[index].substring(0, i);
					Integer value = Integer.valueOf(pairs[index].substring(i + 1,
							pairs[index].length()));
					map.put(key.trim(), value);
				}
			}

			// Without an "spx" key, index 0 of EquipTable.names is used.
			index = 0;
			Object v = map.get("spx");
			if (v != null) {
				index = ((Integer) v).intValue();
			}

			Draw.setSmallIcon(Draw.imageId(EquipTable.names[index]));
		}

		if (id != 0) {
			this.equipIds[slot] = (byte) id;
			row = EquipTable.getRow(this.equipIds[slot]);
			Hashtable map = new Hashtable();
			String[] pairs = TextDraw.split(row[10], ',');

			int index;
			for (index = 0; index < pairs.length; ++index) {
				int i = pairs[index].indexOf("=");
				if (i != -1) {
					String key = pairs[index].substring(0, i);
					Integer value = Integer.valueOf(pairs[index].substring(i + 1,
							pairs[index].length()));
					map.put(key.trim(), value);
				}
			}

			index = 0;
			Object v = map.get("spx");
			if (v != null) {
				index = ((Integer) v).intValue();
			}

			Draw.setLargeIcon(Draw.imageId(EquipTable.names[index]));
			this.equipLevels[slot] = (byte) Integer.parseInt(row[12]);
			this.equipValues[slot] = (short) (Integer.parseInt(row[11]) * 2);
		} else {
			this.equipIds[slot] = 0;
			this.equipLevels[slot] = 0;
			this.equipValues[slot] = 0;
		}

	}

}
