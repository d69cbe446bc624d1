/*
 * Checks Draw's layered queue, the '|' table reader, sprite timing, and that missing resources
 * give null rather than throwing, all in the already started emulator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class DrawTest {
	@Before
	public void emulator() throws Exception {
		Emulator.start();
	}

	@Test
	public void theQueueDrawsByLayerAndEqualLayersInCallOrder() {
		Image image = Image.createImage(4, 4);
		Draw.g = image.getGraphics();
		Draw.drawRect((byte) 1, 0, 0, 4, 4, true, 20, 0xff0000, 5);
		Draw.drawRect((byte) 1, 0, 0, 4, 4, true, 20, 0x0000ff, 1);
		Draw.drawRect((byte) 1, 0, 0, 4, 4, true, 20, 0x00ff00, 5);
		Draw.flush();
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 1, 1, 1, 1);
		assertEquals(0x00ff00, pixel[0] & 0xffffff);
	}

	@Test
	public void aTableRowIsReadByKeyAndAMissingKeyGivesNone() {
		// Row "1" of the actor table has 13 fields with "100" second, and key "2" is absent.
		DataFile db = TextDraw.openDb("/gamedb/actor.db");
		assertEquals(13, TextDraw.readRecord(db, "1").length);
		assertEquals("100", TextDraw.readRecord(db, "1")[1]);
		assertNull(TextDraw.readRecord(db, "2"));
	}

	@Test
	public void aSpriteActionRunsThroughOnceThenLoops() {
		Sprite s = Draw.loadSprite("/gdg.sprite", "gdg");
		s.setAction(0);
		// With 4 frames at speed 2, seven advances leave frame 3 unfinished, and the eighth wraps
		// to 0 and sets finished.
		for (int i = 1; i < s.frameCount() * s.frameSpeed; i++) {
			s.advance();
		}
		assertFalse(s.isFinished());
		assertEquals(s.frameCount() - 1, s.getFrame());
		s.advance();
		assertTrue(s.isFinished());
		assertEquals(0, s.getFrame());
		// Setting the same action again keeps finished; only a different action resets it.
		s.setAction(0);
		assertTrue(s.isFinished());
		s.setAction(1);
		assertFalse(s.isFinished());
	}

	@Test
	public void aMissingResourceIsLoggedNotACrash() {
		assertNull(Draw.loadSprite("/none.sprite", "none"));
		assertNull(Draw.loadImage("/none.png"));
		// Drawing with the id of an image that failed to load must not throw.
		Draw.drawImage(Draw.imageId("/none.png"), 0, 0, 20);
	}
}
