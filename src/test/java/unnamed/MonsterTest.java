package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MonsterTest {
	GameWorld world;
	Monster hero;

	@Before
	public void newGameOnTheFirstMap() throws Exception {
		Emulator.start();
		world = Emulator.world();
		hero = world.player;
		hero.posX = 440;
		hero.posY = 440;
	}

	// kills a slime where it stands, through its death action; returns the items it dropped
	private int kill(Monster m) {
		int before = world.entities.size();
		m.hp = 0;
		m.changeAction(5);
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
		assertEquals(36, hero.exp);
		Monster other = new Monster(world);
		other.loadEnemy(1);
		other.exp = 40;
		hero.level = 25;
		kill(other);
		assertEquals(37, hero.exp);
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
		assertEquals(Draw.toValue("/img/equip2.png"), Draw.largeIcon);
		assertEquals(16, hero.equipValues[0]);
		assertEquals(2, hero.equipLevels[0]);
		// row 3 names no spx: the first icon
		hero.setEquip(0, 3);
		assertEquals(Draw.toValue("/img/equip2.png"), Draw.smallIcon);
		assertEquals(Draw.toValue("/img/equip0.png"), Draw.largeIcon);
	}
}
