import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** A scene that throws ends in the error form, with the music stopped. Runs in a JVM of its own. */
public class ErrorFormTest {

	/** The game with a slot-0 scene whose first frame throws. */
	public static class FailingGame extends tenshin_Ph3 {
		public void init() {
			super.init();
			addScene(new GameScreen() {
				public void update() {
					throw new IllegalStateException("frame failed");
				}
			}, 0);
		}
	}

	@Test
	public void sceneExceptionShowsErrorForm() throws Exception {
		Phone.start(FailingGame.class.getName());
		for (int i = 0; i < 50 && !(Phone.current() instanceof Form); i++)
			Thread.sleep(100);
		Form form = (Form) Phone.current();
		assertTrue(((StringItem) form.get(0)).getText().indexOf("frame failed") >= 0);
		assertFalse(MidiPlayer.isPlaying(0));
	}
}
