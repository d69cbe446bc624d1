/*
 * Starts a new game before each test and checks that a pick in the map picker loads a map through
 * the map script, that a confirm off every icon is ignored, and that clearing a map reopens the
 * picker.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MapTest {
	MapSelectScreen picker;

	@Before
	public void newGameOpensThePicker() throws Exception {
		Emulator.start();
		picker = Emulator.newGame();
	}

	/**
	 * Keeps a key held for a set number of frames and then releases it, so movement that repeats
	 * while held covers a known distance.
	 */
	private void hold(int key, int frames) {
		Input.held = key;
		Emulator.frames(frames);
		Input.held = 0;
	}

	@Test
	public void thePickReachesSetScreenThroughTheMapScript() {
		// from the first icon up and right onto the second
		hold(0x2000, 7);
		hold(0x10000, 1);
		Emulator.press(0x20000);
		Emulator.frames(1);
		// Enemy 3 present and enemy 1 absent show that the second map loaded, not the first.
		assertFalse(GameCanvas.screens.contains(picker));
		assertNotNull(Emulator.monster(3));
		assertNull(Emulator.monster(1));
	}

	@Test
	public void confirmWithNoIconUnderTheHandDoesNothing() {
		hold(0x8000, 6);
		Emulator.press(0x20000);
		Emulator.frames(1);
		assertTrue(Emulator.top() == picker);
		// The picker stays on top, and its script is still waiting.
		assertNotNull(MapSelectScreen.activeScript);
	}

	@Test
	public void aClearedMapRunsTheMapScriptAgain() {
		Emulator.press(0x20000);
		Emulator.frames(1);
		GameWorld world = GameCanvas.session;
		world.countKill();
		world.countKill();
		assertTrue(Emulator.top() == world);
		// the first map is cleared by three kills
		world.countKill();
		Emulator.frames(1);
		assertTrue(Emulator.top() == picker);
	}
}
