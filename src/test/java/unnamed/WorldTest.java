/*
 * Tests for the game world: before each test the emulator starts, and the world and its player are
 * read from it. Each test sets positions, hp, exp or drop fields on monsters and the hero, then
 * advances the game through Emulator frames, key presses or direct update calls. It then checks
 * the resulting hp, exp, level, state, action, dropped items and icons. Three helpers support the
 * tests: one waits for a state, one finds an item and one kills a monster and counts what it
 * dropped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class WorldTest {
	GameWorld world;
	Monster hero;

	@Before
	public void newGameOnTheFirstMap() throws Exception {
		// Emulator.start runs before the world and player are read, so each test works on the
		// world that start leaves.
		Emulator.start();
		world = Emulator.world();
		hero = world.player;
	}

	private void untilState(Monster m, int state) {
		// Advances one frame at a time and stops after 400 frames, so a state that never comes
		// fails the assert rather than hanging the test.
		for (int i = 0; i < 400 && m.state != state; i++) {
			Emulator.frames(1);
		}
		assertEquals(state, m.state);
	}

	private Item item(int type) {
		for (int i = 0; i < world.entities.size(); i++) {
			// Returns the first Item of the given type in entity order, or null when there is
			// none.
			if (world.entities.elementAt(i) instanceof Item && ((Item) world.entities.elementAt(i)).type == type) {
				return (Item) world.entities.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void aHitMonsterIsKnockedBackDiesDropsLootGivesExpAndComesBackHome() {
		Monster slime = Emulator.monster(1);
		slime.posX = 200;
		slime.posY = 200;
		slime.hp = 11;
		slime.dropChance = 1000;
		hero.posX = 200;
		hero.posY = 232;
		hero.facing = 1;
		Emulator.press(0x20000);
		Emulator.frames(3);
		// power 12 less defense 1
		assertEquals(0, slime.hp);
		assertEquals(4, slime.action);
		// The float text holds the damage as a string: 12 power less 1 defense gives 11, exactly
		// the hp the slime had.
		assertEquals("11", slime.floatTexts.elementAt(0));
		untilState(slime, 1);
		assertEquals(15, hero.exp);
		Item gold = item(4);
		assertNotNull(gold);
		Emulator.frames(10);
		// The hero is moved onto the gold ten frames after it is found, and one more frame later
		// the count of type 4 must be 20.
		hero.posX = gold.posX;
		hero.posY = gold.posY;
		Emulator.frames(1);
		assertEquals(20, Item.countOf(4, 0));
		hero.posX = 440;
		hero.posY = 440;
		untilState(slime, 2);
		untilState(slime, 0);
		assertEquals(slime.homeX, slime.posX);
		assertEquals(6, slime.action);
	}

	@Test
	public void aMonsterThatSeesTheHeroWalksUpAndKnocksItBack() {
		Monster wolf = Emulator.monster(2);
		hero.posX = wolf.posX;
		hero.posY = (short) (wolf.posY + 60);
		// Polls for up to 60 frames, stopping early once the hero's action becomes 4.
		for (int i = 0; i < 60 && hero.action != 4; i++) {
			Emulator.frames(1);
		}
		assertEquals(4, hero.action);
		// power 12 less defense 3
		assertEquals(91, hero.hp);
	}

	@Test
	public void theHeroAtNoHpDiesAndComesBackAtTheStartWithAThirdOfItsHp() {
		Monster wolf = Emulator.monster(2);
		hero.hp = 1;
		hero.posX = wolf.posX;
		hero.posY = (short) (wolf.posY + 40);
		for (int i = 0; i < 80 && hero.state == 0; i++) {
			Emulator.frames(1);
		}
		assertEquals(1, hero.state);
		untilState(hero, 0);
		assertEquals(33, hero.hp);
		assertEquals(420, hero.posY);
		assertEquals(0, hero.action);
	}

	@Test
	public void enoughExpShowsTheLevelUpEffectThenTheTip() {
		hero.addExp(21);
		assertEquals(2, hero.level);
		assertEquals(1, hero.exp);
		Emulator.frames(1);
		assertEquals(7, hero.action);
		assertNotNull(hero.levelUpSprite);
		for (int i = 0; i < 30 && hero.action == 7; i++) {
			Emulator.frames(1);
		}
		assertEquals(0, hero.action);
		Emulator.frames(1);
		assertTrue(Emulator.top() instanceof DialogBox);
	}

	// kills a slime where it stands, through its death action; returns the items it dropped
	private int kill(Monster m) {
		// Items come back as new entities, so the return value is the growth of the entity list.
		int before = world.entities.size();
		m.hp = 0;
		m.changeAction(5);
		// Calls update directly rather than advancing frames, at most 40 times, until the
		// monster's state leaves 0.
		for (int i = 0; i < 40 && m.state == 0; i++) {
			m.update();
		}
		return world.entities.size() - before;
	}

	@Test
	public void aWeakerMonsterGivesFivePercentLessExpALevelWithAFloorOfOne() {
		Monster slime = Emulator.monster(1);
		slime.exp = 40;
		hero.level = 3;
		kill(slime);
		// At level 3, 40 exp gives 36, which is 4 less. At level 25 the second kill adds only 1,
		// bringing the total to 37.
		assertEquals(36, hero.exp);
		Monster other = new Monster(world);
		other.loadEnemy(1);
		other.exp = 40;
		hero.level = 25;
		kill(other);
		assertEquals(37, hero.exp);
	}

	@Test
	public void aTreeAtNoHpDiesAndGivesItsExpButNoLoot() {
		Monster tree = new Monster(world);
		tree.loadEnemy(3);
		tree.exp = 10;
		assertEquals(0, kill(tree));
		assertEquals(1, tree.state);
		assertEquals(10, hero.exp);
	}

	@Test
	public void expMustPassTheThresholdAndWhatIsLeftCarriesOver() {
		hero.addExp(20);
		assertEquals(1, hero.level);
		// 20 leaves level 1, 45 level 2
		hero.addExp(47);
		assertEquals(3, hero.level);
		assertEquals(2, hero.exp);
		assertEquals(hero.maxHp, hero.hp);
	}

	@Test
	public void hpStaysWithinZeroAndMaxButNeverBelowMinHp() {
		hero.addHp(1000);
		assertEquals(hero.maxHp, hero.hp);
		hero.addHp(-1000);
		assertEquals(0, hero.hp);
		// With minHp above maxHp, a loss of 1 still leaves hp at minHp.
		hero.minHp = (short) (hero.maxHp + 5);
		hero.addHp(-1);
		assertEquals(hero.maxHp + 5, hero.hp);
	}

	@Test
	public void aDropTheMapWantsComesThirtyTimesAsOften() {
		int listed = 0;
		int unlisted = 0;
		for (int i = 0; i < 100; i++) {
			for (int wanted = 0; wanted < 2; wanted++) {
				Monster m = new Monster(world);
				m.loadEnemy(1);
				// With summons, dropChance and the other two drop slots cleared, only dropItemId
				// can produce loot.
				m.summonIds = null;
				m.dropChance = 0;
				m.dropItem2 = m.dropItem3 = 0;
				m.dropChanceBase = 34;
				((Drop) GameWorld.drops.elementAt(0)).ids[0] = (short) (wanted == 1 ? m.dropItemId : 99);
				if (wanted == 1) {
					listed += kill(m);
				} else {
					unlisted += kill(m);
				}
			}
		}
		assertEquals(100, listed);
		assertTrue(unlisted < 20);
	}

	@Test
	public void equipmentShowsThePreviousAndTheNewIconOfItsRow() {
		hero.setEquip(0, 2);
		assertEquals(Draw.imageId("/img/equip2.png"), Draw.largeIcon);
		assertEquals(16, hero.equipValues[0]);
		assertEquals(2, hero.equipLevels[0]);
		// row 3 names no spx: the first icon
		hero.setEquip(0, 3);
		// The small icon takes the previous large icon, equip2.
		assertEquals(Draw.imageId("/img/equip2.png"), Draw.smallIcon);
		assertEquals(Draw.imageId("/img/equip0.png"), Draw.largeIcon);
	}
}
