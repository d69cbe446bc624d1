/*
 * Each test deletes every record store and builds a fresh session, so all slots start empty; the
 * tests then play through Emulator.world and read the slots back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {
	@Before
	public void emptySlots() throws Exception {
		Emulator.start();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		GameCanvas.session = new GameWorld(240, 320);
	}

	@Test
	public void aMapEnteredIsSavedAndReadBackIntoANewSession() {
		GameWorld world = Emulator.world();
		world.player.levelTo(3);
		world.player.exp = 7;
		Item.add(4, 0, 55);
		// Entering map 1 saves the slot, so its name starts with Lv3; clearing the counts first
		// proves that the 55 gold comes back from the slot.
		world.loadMap(1);
		GameCanvas.session = new GameWorld(240, 320);
		assertEquals("Lv3 \u5e7d\u6697\u68ee\u6797", GameWorld.saveNames[0]);
		Item.counts.clear();
		GameCanvas.session.loadSlot(0);
		Emulator.open(GameCanvas.session, ScreenEvents.WORLD);
		assertEquals(3, GameCanvas.session.player.level);
		assertEquals(7, GameCanvas.session.player.exp);
		assertEquals(55, Item.countOf(4, 0));
		assertNotNull(Emulator.monster(3));
	}

	@Test
	public void emptySlotsHaveNoNameAndANewGameTakesTheFirstEmptyOneOrSlotZero() {
		assertEquals("", GameWorld.saveNames[1]);
		// With slot 0 named and slot 1 empty, the new game takes slot 1.
		GameWorld.saveNames[0] = "Lv9 x";
		Emulator.world();
		assertEquals("Lv1 \u65b0\u624b\u8349\u539f", GameWorld.saveNames[1]);
		// With slots 0, 1 and 2 all named, a new game falls back to slot 0.
		GameWorld.saveNames[2] = "Lv9 y";
		Emulator.world();
		assertEquals("Lv1 \u65b0\u624b\u8349\u539f", GameWorld.saveNames[0]);
	}
}
