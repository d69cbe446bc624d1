/*
 * Walks the main menu through the states its script reports through getState: 1 during the intro,
 * 2 on the items, then one state per page. Each test opens the menu the way the start sequence
 * does and presses through the intro first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import basic.BeginMidlet;

public class MenuTest {
	MainMenu menu;

	// the menu as the start sequence opens it, through its intro to the items
	@Before
	public void openMenu() throws Exception {
		Emulator.start();
		MainMenu.scriptName = "/script/menu.s";
		menu = new MainMenu(240, 320);
		Emulator.open(menu, ScreenEvents.MENU);
		Emulator.frames(1);
		// Up to 80 presses get past the intro, and the assertion fails for a menu stuck in state
		// 1.
		for (int i = 0; i < 80 && state() == 1; i++) {
			Emulator.press(0x20000);
		}
		assertEquals(2, state());
	}

	private int state() {
		// The empty context serves only as a stack for getState to push its answer onto.
		ScriptContext ctx = new ScriptContext("", menu);
		menu.onCommand(ctx, "getState");
		return ctx.popInt();
	}

	private void choose(int item) {
		for (int i = 0; i < item; i++) {
			Emulator.press(0x4000);
		}
		Emulator.press(0x20000);
		// Ten frames let the page change finish before the state is read.
		Emulator.frames(10);
	}

	@Test
	public void eachItemReachesItsPageAndBackSlidesBack() throws Exception {
		// Expected states after choosing items 0 to 4; state 7 gets no back check, and state 5
		// goes back with 0x40000 instead of 0x80000.
		int[] pages = { 3, 4, 4, 7, 5 };
		for (int item = 0; item < pages.length; item++) {
			openMenu();
			choose(item);
			assertEquals(pages[item], state());
			if (pages[item] != 7) {
				Emulator.press(pages[item] == 5 ? 0x40000 : 0x80000);
				Emulator.frames(10);
				assertEquals(2, state());
			}
		}
	}

	@Test
	public void theMorePageOfSetMoreGoesBackToTheItems() {
		new ScriptContext("main:\nsetMore \"more.example\" true\nend\n", menu).run("main");
		Emulator.frames(10);
		assertEquals(6, state());
		Emulator.press(0x80000);
		Emulator.frames(10);
		assertEquals(2, state());
	}

	@Test
	public void anEmptySlotStartsANewGameAFilledOneAsksFirst() {
		choose(0);
		// A named slot asks before it is used: one move puts the cursor on 2, and confirming there
		// closes the question and stays on page 3.
		GameWorld.saveNames[0] = "Lv2 x";
		Emulator.press(0x20000);
		assertTrue(GameMenuScreen.choiceOpen);
		Emulator.press(0x2000);
		assertEquals(2, GameMenuScreen.menuCursor);
		Emulator.press(0x20000);
		assertFalse(GameMenuScreen.choiceOpen);
		assertEquals(3, state());
		// Slot 1 is empty, so moving to it and confirming starts the game at the bottom of the
		// stack, with the menu gone.
		GameWorld.saveNames[1] = "";
		Emulator.press(0x4000);
		Emulator.press(0x20000);
		Emulator.frames(1);
		assertTrue(GameCanvas.screens.elementAt(0) instanceof GameWorld);
		assertFalse(GameCanvas.screens.contains(menu));
	}

	@Test
	public void exitConfirmNoReturnsYesQuits() {
		choose(4);
		Emulator.press(0x40000);
		Emulator.frames(10);
		assertEquals(2, state());
		choose(4);
		Emulator.press(0x80000);
		// After quitting, the emulator holds no context for the MIDlet.
		assertNull(MIDletBridge.getMIDletContext(BeginMidlet.getInstance()));
	}
}
