/*
 * Static wrapper over Display vibration: display must be assigned before vibrate(true), which
 * buzzes for 200 ms. Because queryCapability always returns -1, setEnabled always records the
 * flag.
 */
import javax.microedition.lcdui.Display;

public class Vibrator {
	private static boolean ready;
	private static boolean enabled;

	public Vibrator() {
		ready = true;
		enabled = true;
	}
	
	public static Display display;

	public static void vibrate(boolean enable) {
		if (enable) {
			display.vibrate(200);
		}
	}

	public static int queryCapability() {
		return -1;
	}

	public static void apply(boolean enable) {
		if (!ready) {
			return;
		}
	}

	public static void setEnabled(boolean enable) {

		if (queryCapability() != 16777215) {
			if (!enable) {
				vibrate(false);
			}
			enabled = enable;
		}

	}
}
