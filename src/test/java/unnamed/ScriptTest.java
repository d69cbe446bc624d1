/*
 * Runs small scripts through ScriptContext with this test as listener and checks argument order,
 * jumps and unknown commands. Commands take, seven and mark write to seen or push 7; others go to
 * the game's listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

public class ScriptTest implements ScreenListener {
	StringBuffer seen = new StringBuffer();

	@Before
	public void emulator() throws Exception {
		Emulator.start();
	}

	public void onCommand(ScriptContext ctx, String cmd) {
		if (cmd.equals("take")) {
			// Pops in reverse of the source order: for take "a" 2 true it appends true, then 2,
			// then a.
			seen.append(ctx.popBoolean()).append(ctx.popInt()).append(ctx.popString());
		} else if (cmd.equals("seven")) {
			ctx.pushInt(7);
		} else if (cmd.equals("mark")) {
			seen.append('|').append(ctx.popString());
		} else {
			GameCanvas.scriptListener.onCommand(ctx, cmd);
		}
	}

	private void run(String source) {
		new ScriptContext(source, this).run("main");
		ScriptContext.stepAll();
	}

	@Test
	public void argumentsArePushedInOrderAndPoppedLastFirst() {
		run("main:\ntake \"a\" 2 true\nend\n");
		assertEquals("true2a", seen.toString());
	}

	@Test
	public void ifJumpsWhenThePoppedIntIsEqualAndGotoJumps() {
		// The first if compares 7 with 6 and falls through; the second matches 7 and jumps to yes,
		// whose goto out skips the skipped mark.
		run("main:\nseven\nif 6 no\nseven\nif 7 yes\nmark \"fell\"\nno:\nmark \"no\"\nend\nyes:\nmark \"yes\"\ngoto out\nmark \"skipped\"\nout:\nend\n");
		assertEquals("|yes", seen.toString());
	}

	@Test
	public void aCommandNoListenerKnowsIsLoggedAndSkipped() {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		try {
			run("main:\nfly 3\nmark \"after\"\nend\n");
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().indexOf("unknown script command: fly") >= 0);
		assertEquals("|after", seen.toString());
	}
}
