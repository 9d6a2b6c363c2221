import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator, headless and in-process, as ../shared/HOST.md shows. */
class Phone {

	static tenshin_Ph3 midlet;

	static GameCanvas canvas;

	static void start(String midletClass) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", midletClass });
		for (int i = 0; i < 100 && canvas == null; i++) {
			Thread.sleep(100);
			midlet = (tenshin_Ph3) MIDletBridge.getCurrentMIDlet();
			Displayable current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
			if (current instanceof GameCanvas)
				canvas = (GameCanvas) current;
		}
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void hold(int code, long millis) throws Exception {
		canvas.keyPressed(code);
		Thread.sleep(millis);
		canvas.keyReleased(code);
	}

	/** Presses and releases a key, then leaves the game a few frames to take it. */
	static void press(int code) throws Exception {
		hold(code, 50);
		Thread.sleep(300);
	}

	/** Paints the canvas into an image and returns it as ARGB pixels, GameCanvas.screenWidth a row. */
	static int[] screen() {
		Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		canvas.paint(image.getGraphics());
		int[] pixels = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
		image.getRGB(pixels, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		return pixels;
	}
}
