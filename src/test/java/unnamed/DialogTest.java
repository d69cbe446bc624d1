/*
 * Drives dialog scripts and the hero's death handling in the emulator, one frame per press. Every
 * test starts from a bare Screen opened as the world. The test is itself the script listener, so
 * every command it receives pops one int into seen: "mark 1" adds "1", and a bare "mark" adds
 * whatever the dialog pushed as its pick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class DialogTest implements ScreenListener {
	StringBuffer seen = new StringBuffer();

	@Before
	public void emulator() throws Exception {
		Emulator.start();
		Emulator.open(new Screen(240, 320), ScreenEvents.WORLD);
	}

	public void onCommand(ScriptContext ctx, String cmd) {
		seen.append(ctx.popInt());
	}

	/**
	 * Reads a private DialogBox field by reflection; with of set to null it reads a static field.
	 */
	private static Object field(Object of, String name) throws Exception {
		Field f = DialogBox.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	private void run(String source) {
		new ScriptContext(source, this).run("main");
		Emulator.frames(1);
	}

	@Test
	public void sayTypesTheTextOutAPageAtATimeThenTheScriptGoesOn() throws Exception {
		// Characters per text line are the screen width less 32, divided by the glyph width;
		// perLine * 4 + 1 characters force a fifth line, past the first page.
		int perLine = (GameCanvas.width - 32) / DialogBox.charWidth;
		StringBuffer text = new StringBuffer();
		while (text.length() < perLine * 4 + 1) {
			text.append('\u5b57');
		}
		run("main:\nsay \"" + text + "\"\nmark 1\nend\n");
		assertTrue(Emulator.top() instanceof DialogBox);
		Emulator.press(0x20000);
		// the first page of three lines at once, then the next page
		assertEquals(new Byte((byte) 0), field(null, "topLine"));
		assertFalse(DialogBox.textFinished);
		Emulator.press(0x20000);
		assertEquals(new Byte((byte) 3), field(null, "topLine"));
		// The loop stops as soon as textFinished is set, and 3 * perLine frames bound the wait.
		for (int i = 0; i < 3 * perLine && !DialogBox.textFinished; i++) {
			Emulator.frames(1);
		}
		// "mark 1" has not run, because the script stays stopped on say until a press closes the
		// finished box.
		assertEquals("", seen.toString());
		Emulator.press(0x20000);
		Emulator.frames(1);
		assertEquals("1", seen.toString());
		// Closing the box takes the shared dialog screen off the stack.
		assertFalse(GameCanvas.screens.contains(GameCanvas.dialog));
	}

	@Test
	public void anEmptyTextIsDoneAtOnce() {
		run("main:\nsay \"\"\nmark 1\nchoose \"\" \"\u7532\" \"\u4e59\"\nmark\nend\n");
		Emulator.press(0x20000);
		Emulator.frames(1);
		assertEquals("1", seen.toString());
		Emulator.frames(20);
		// One press of this key from the first option lands on the last: 1 of two options here,
		// and 2 of three in the next test, which is a backward step that wraps.
		Emulator.press(0x2000);
		Emulator.press(0x20000);
		Emulator.frames(1);
		assertEquals("11", seen.toString());
	}

	@Test
	public void chooseWrapsTheOptionsAndPushesThePick() {
		run("main:\nchoose \"\u53bb\u54ea\" \"\u7532\" \"\u4e59\" \"\u4e19\"\nmark\nend\n");
		Emulator.frames(20);
		Emulator.press(0x2000);
		Emulator.press(0x20000);
		Emulator.frames(1);
		assertEquals("2", seen.toString());
	}

	@Test
	public void aFullWidthColonSplitsTheSpeakerAndColourCodesColourWhatFollows() throws Exception {
		DialogBox box = new DialogBox(240, 320);
		box.setBox(8, 236, 224, 76, 3);
		// In the source, "\\3" is a backslash and a 3: the code is dropped from the text and
		// colours the characters after it, while "a" before it keeps the default of -1.
		box.setText("\u836f\u5e08\uff1aa\\3bc");
		assertEquals("\u836f\u5e08", field(null, "speaker"));
		assertEquals("abc", new String((char[]) field(null, "text")));
		byte[] colors = (byte[]) field(box, "charColors");
		assertEquals(-1, colors[0]);
		assertEquals(3, colors[1]);
		assertEquals(3, colors[2]);
	}

	@Test
	public void onTheSecondDeathACrossIsOfferedAndTheLeftSoftKeyRevives() {
		Monster hero = Emulator.world().player;
		GameWorld.deathPending = true;
		// Gives the hero one item of type 2, id 18 before the death starts.
		Item.add(2, 18, 1);
		hero.hp = 0;
		hero.changeAction(5);
		for (int i = 0; i < 30 && !GameCanvas.awaitingAnswer; i++) {
			Emulator.frames(1);
		}
		assertTrue(GameCanvas.message.indexOf("\u91cd\u751f\u5341\u5b57\u7ae0") >= 0);
		// Held for exactly one frame and then cleared, so the key cannot act again on later
		// frames.
		Input.held = 0x40000;
		Emulator.frames(1);
		Input.held = 0;
		assertNull(GameCanvas.message);
		assertEquals(0, Item.countOf(2, 18));
		for (int i = 0; i < 30 && hero.state != 0; i++) {
			Emulator.frames(1);
		}
		// The revived hero gets a third of maxHp, rounded down by integer division: 100 maxHp
		// would give 33.
		assertEquals(hero.maxHp / 3, hero.hp);
	}

	@Test
	public void withNoCrossTheNoteShowsUntilAKey() {
		Monster hero = Emulator.world().player;
		GameWorld.deathPending = true;
		hero.hp = 0;
		hero.changeAction(5);
		// Without the item, the note screen opens instead, and a single press returns to the
		// world.
		for (int i = 0; i < 30 && !(Emulator.top() instanceof GameMenuScreen); i++) {
			Emulator.frames(1);
		}
		assertTrue(Emulator.top() instanceof GameMenuScreen);
		Emulator.press(0x10000);
		assertTrue(Emulator.top() instanceof GameWorld);
	}
}
