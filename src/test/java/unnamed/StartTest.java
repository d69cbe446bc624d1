/*
 * Runs the start sequence from a fresh GameCanvas with an empty stack and startStep 0: a static
 * logo, the animated logo, then a prompt that sets the volume and opens the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
	@Before
	public void startSequence() throws Exception {
		Emulator.start();
		GameCanvas.screens.removeAllElements();
		ScreenEvents.startStep = 0;
		Emulator.canvas = new GameCanvas();
	}

	@Test
	public void logoForItsFramesThenAnimatedLogoToItsLastFrameThenPrompt() {
		Emulator.frames(30);
		assertEquals(0, ScreenEvents.startStep);
		// The static logo lasts 30 frames, and the 31st moves startStep to 1.
		Emulator.frames(1);
		assertEquals(1, ScreenEvents.startStep);
		// The animated logo ends when it reaches its last frame: with 4 frames at speed 2, step 2
		// comes on the sixth frame, not the fifth.
		Emulator.frames((SplashScreen.sprite.frameCount() - 1) * SplashScreen.sprite.frameSpeed - 1);
		assertEquals(1, ScreenEvents.startStep);
		Emulator.frames(1);
		assertEquals(2, ScreenEvents.startStep);
		// the music prompt waits for a soft key
		Emulator.frames(50);
		assertTrue(Emulator.top() instanceof SplashScreen);
	}

	@Test
	public void withNoAnimatedLogoTheSplashShowsItsBackground() {
		Emulator.frames(30);
		SplashScreen splash = (SplashScreen) Emulator.top();
		splash.showSprite(null, 120, 190);
		Emulator.frames(5);
		assertTrue(Emulator.top() == splash);
	}

	@Test
	public void eachSoftKeyOfThePromptSetsItsVolumeAndOpensTheMenu() throws Exception {
		int[][] keys = { { 0x40000, 50 }, { 0x80000, 0 } };
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				startSequence();
			}
			Emulator.frames(50);
			// Starting from -1 shows that the key, not an earlier run, set the volume: 50 for
			// 0x40000 and 0 for 0x80000.
			GameCanvas.volume = -1;
			Emulator.press(keys[i][0]);
			assertEquals(keys[i][1], GameCanvas.volume);
			assertTrue(Emulator.top() instanceof MainMenu);
			assertEquals("/script/menu.s", MainMenu.scriptName);
		}
	}
}
