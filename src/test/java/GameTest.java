import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/** The game as the phone runs it; the methods run in name order, and the last one ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start("tenshin_Ph3");
	}

	/** Top-left corner of the orange cursor on the painted screen, or null. */
	private static int[] cursor() {
		int[] pixels = Phone.screen();
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xFFFFFF) == 0xFF8000)
				return new int[] { i % GameCanvas.screenWidth, i / GameCanvas.screenWidth };
		return null;
	}

	@Test
	public void a_startShowsCanvasAndPlaysMusic() throws Exception {
		assertSame(Phone.canvas, Phone.current());
		Thread.sleep(1000);
		assertTrue(MidiPlayer.isPlaying(0));
		assertEquals(GameCanvas.offsetX + 116, cursor()[0]);
	}

	@Test
	public void b_heldArrowsMoveCursorWithinArea() throws Exception {
		// From the middle, 4 s at 4 pixels a frame reaches the area's edge and stops there.
		Phone.canvas.keyPressed(-4);
		Phone.hold(-2, 4000);
		Phone.canvas.keyReleased(-4);
		int[] corner = cursor();
		assertEquals(GameCanvas.offsetX + 232, corner[0]);
		assertEquals(GameCanvas.offsetY + 232, corner[1]);
		Phone.hold(-3, 500);
		Phone.hold(-1, 500);
		int[] moved = cursor();
		assertTrue(moved[0] < corner[0] && moved[1] < corner[1]);
	}

	@Test
	public void c_fireVibratesAndGameGoesOn() throws Exception {
		Phone.press(-5);
		assertSame(Phone.canvas, Phone.current());
	}

	@Test
	public void d_starAndHashChangeVolume() throws Exception {
		Phone.press(42);
		assertEquals(89, MidiPlayer.volume);
		Phone.press(42);
		Phone.press(35);
		assertEquals(89, MidiPlayer.volume);
		// The volume is capped at 99.
		Phone.press(35);
		Phone.press(35);
		assertEquals(99, MidiPlayer.volume);
	}

	@Test
	public void e_pauseStopsMusicAndGameResumeRestartsThem() throws Exception {
		Phone.midlet.pauseApp();
		assertFalse(MidiPlayer.isPlaying(0));
		int[] before = cursor();
		Phone.hold(-4, 500);
		assertEquals(before[0], cursor()[0]);
		Phone.midlet.startApp();
		assertTrue(MidiPlayer.isPlaying(0));
		Phone.hold(-3, 500);
		assertTrue(cursor()[0] < before[0]);
	}

	@Test
	public void f_keyRules() throws Exception {
		// Paused, the game takes no keys, so the queue and the held bits can be read here.
		Phone.midlet.pauseApp();
		GameCanvas canvas = Phone.canvas;
		canvas.keyPressed(42);
		canvas.keyReleased(42);
		canvas.keyPressed(35);
		canvas.keyReleased(35);
		canvas.keyPressed(-1);
		// Two keys wait at most: UP is dropped from the queue but still held.
		assertEquals(10, canvas.pollKey());
		assertEquals(11, canvas.pollKey());
		assertEquals(-1, canvas.pollKey());
		assertEquals(1 << 12, canvas.takeKeyState());
		canvas.keyReleased(-1);
		assertEquals(0, canvas.takeKeyState());

		canvas.keyPressed(53);
		canvas.keyPressed(-5);
		assertEquals(5, canvas.pollKey());
		assertEquals(16, canvas.pollKey());
		canvas.keyReleased(53);
		canvas.keyReleased(-5);

		// A soft key is reported once, held or not.
		canvas.keyPressed(-6);
		assertEquals(17, canvas.pollKey());
		assertEquals(1 << 17, canvas.takeKeyState());
		assertEquals(0, canvas.takeKeyState());
		Phone.midlet.startApp();
	}

	@Test(timeout = 5000)
	public void g_replayingClosedTrackGivesUp() throws Exception {
		// Playing slot 1 closes slot 0's player, so playing slot 0 again cannot start it.
		MidiPlayer midi = new MidiPlayer();
		midi.load(1, "/bgm.mid");
		midi.play(1, 0);
		midi.play(0, 0);
		assertFalse(MidiPlayer.isPlaying(0));
	}

	@Test
	public void z_rightSoftKeyEndsMidlet() throws Exception {
		Phone.press(-7);
		Thread.sleep(500);
		assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
	}
}
