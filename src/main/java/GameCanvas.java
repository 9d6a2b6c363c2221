/*
 * Runs the game on a full-screen canvas whose thread repaints, then in each pass installs any
 * pending scene into the current slot, attaches it and drives it through start and a roughly 100
 * ms update loop. Key events are mapped to small codes that go both into a ring buffer holding at
 * most two keys and into a held-key bit mask, which scenes read through pollKey and takeKeyState.
 * An exception in paint or update stops the loop and shows an error form that blocks the thread;
 * Scene.exitRequested ends the MIDlet instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Stays 0 until run finishes its warm-up repaints; paint draws nothing while it is 0.
	 */
	private static int ready;

	/**
	 * Loop state set by runLoop and paint: 1 while frames run, -2 after an exception,
	 * Integer.MIN_VALUE once an exit is requested.
	 */
	private static volatile int status;

	private static volatile int currentSlot;

	private static volatile int nextSlot;

	private static Scene currentScene;

	/**
	 * Scene that run moves into currentSlot at the start of its next pass, then clears.
	 */
	private static Scene pendingScene;

	private static Scene[] scenes;

	private static boolean disposeRequested;

	private static Exception lastError;

	public static int screenWidth;

	public static int screenHeight;

	public static int offsetX;

	public static int offsetY;

	private static MIDlet midlet;

	private static boolean visible;

	private static int softKeyLayout;

	/**
	 * Raw codes 1-12 are read as game action constants: UP gives 12, LEFT 13, RIGHT 14, DOWN 15 and
	 * FIRE 16, and GAME_A to GAME_D (9-12) are not mapped.
	 */
	private final int[] gameActionMap = new int[] { 12, 13, -1, -1, 14, 15, -1, 16, -1, -1, -1, -1 };

	/**
	 * Indexed by code minus 35: '#' (35) gives 11, '*' (42) gives 10 and '0' to '9' (48 to 57)
	 * give 0 to 9.
	 */
	private final int[] keyCodeMap = new int[] { 11, -1, -1, -1, -1, -1, -1, 10, -1, -1, -1, -1, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	private volatile int[] keyQueue;

	private volatile int queueHead;

	private volatile int queueTail;

	/**
	 * Bit n is set while mapped key n is held; bits 17 and 18 record soft-key presses until
	 * takeKeyState reads them.
	 */
	private volatile int keyState;

	private static volatile Command leftSoftKey;

	private static volatile Command rightSoftKey;

	private static boolean commandsReady;

	public GameCanvas(MIDlet midlet) {
		GameCanvas.midlet = midlet;
		ready = 0;
		softKeyLayout = 2;
		commandsReady = false;
		keyQueue = new int[4];
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		offsetX = 0;
		offsetY = 0;
		// Centres a 240x240 area: a 320-pixel-wide screen gives offsetX 40, and narrower screens
		// keep 0.
		if (screenWidth - 240 > 0) {
			offsetX = (screenWidth - 240) / 2;
		}
		if (screenHeight - 240 > 0) {
			offsetY = (screenHeight - 240) / 2;
		}

		scenes = new Scene[2];
		currentSlot = -1;
		nextSlot = -1;
		hidden = false;
	}

	static boolean hidden = false;

	public final void hideNotify() {
		// 如果不是第一次启动
		if (!tenshin_Ph3.firstLaunch) {
			hidden = true;
			pauseGame();
		}
	}

	public final void showNotify() {
		hidden = false;
		// 如果不是第一次启动
		if (!tenshin_Ph3.firstLaunch) {
			resumeGame();
		}
	}

	public final void paint(Graphics g) {

		// Nothing is drawn before run sets ready, or after an error.
		if (ready == 0) {
			return;
		}

		if (status == -2) {

			return;
		}

		// An exception from the scene's paint is kept, and status -2 makes runLoop stop at its
		// next check.
		try {

			currentScene.paint(g);
		} catch (Exception e) {
			lastError = e;
			status = -2;
		}

	}

	public final void repaintNow() {
		repaint();
		serviceRepaints();
	}

	public final synchronized void setCommands(Command left, Command right) {
		commandsReady = false;
		if (softKeyLayout == 1)
			right = rightSoftKey;
		if (left == leftSoftKey)
			rightSoftKey = right;
		else {
			leftSoftKey = left;
			rightSoftKey = right;
		}
		commandsReady = true;
	}

	public final int pollKey() {
		// Locks on the canvas, the same lock as clearKeys, takeKeyState and the key handlers.
		synchronized (this) {
			if (queueHead == queueTail)
				return -1;
			int key = keyQueue[queueHead];
			queueHead = queueHead + 1 & 3;
			return key;
		}
	}

	public final void clearKeys() {
		synchronized (this) {
			queueHead = queueTail;
			keyState = 0;
		}
	}

	private void pushKey(int key) {
		int head = queueHead & 3;
		// Stores the key only while fewer than two are queued: head 3 and tail 1 gives (1-3)&3 =
		// 2, so the key is dropped.
		if ((queueTail - head & 3) < 2) {
			keyQueue[queueTail] = key;
			queueTail = queueTail + 1 & 3;
		}
	}

	public final int takeKeyState() {
		int result = -1;
		if (currentScene != null) {
			synchronized (this) {
				result = keyState;
				// Soft-key bits clear once read, so each soft-key press is seen once; other bits
				// clear on release.
				keyState &= ~(1 << 17);
				keyState &= ~(1 << 18);
			}
		}
		return result;
	}

	public final synchronized void keyPressed(int code) {

		int standardKey = 0;
		try {
			standardKey = mapKey(code);
		} catch (Exception e) {
		}

		if (code == -6) {
			pushKey(17);
			keyState |= (1 << 17);
		} else if (code == -7) {
			pushKey(18);
			keyState |= (1 << 18);
		} else if (standardKey != -1) {
			pushKey(standardKey);
			keyState |= 1 << standardKey;
		}

	}

	public final synchronized void keyReleased(int code) {
		int key = mapKey(code);
		if (key != -1) {
			keyState &= ~(1 << key);
		}
	}

	private int mapKey(int code) {
		// Raw codes 1-12 and 35-57 come from the tables; other codes go through the device's game
		// action mapping, so a key it reports as LEFT gives 13.
		if (code >= 1 && code <= 12) {
			return gameActionMap[code - 1];
		}
		if (code >= 35 && code <= 57) {
			return keyCodeMap[code - 35];
		}
		int gameAction = getGameAction(code);
		if (FIRE == gameAction) {
			return 16;
		}
		if (UP == gameAction) {
			return 12;
		}
		if (DOWN == gameAction) {
			return 15;
		}
		if (LEFT == gameAction) {
			return 13;
		}
		if (RIGHT == gameAction) {
			return 14;
		}

		return -1;
	}

	public final void switchScene(int slot) {
		currentScene = scenes[slot];
		currentScene.attach(this, slot);
	}

	public final void addScene(Scene scene, int slot) {
		destroyScene(slot);
		scenes[slot] = scene;
	}

	private synchronized void destroyScene(int slot) {

		if (scenes[slot] != null) {
			scenes[slot].release();
			scenes[slot] = null;

			System.gc();
		}

	}

	public final void run() {
		for (int i = 0; i < 5; i++) {
			repaintNow();
		}

		ready = 1;
		currentSlot = 0;
		disposeRequested = false;

		do {
			if (disposeRequested) {
				destroyScene(nextSlot);
				disposeRequested = false;
			}

			if (pendingScene != null) {
				addScene(pendingScene, currentSlot);
				pendingScene = null;
			}

			switchScene(currentSlot);

			int result = runLoop();
			// showError never returns, so after an error this thread stays in its sleep loop and
			// no further pass runs.
			if (result == -2) {
				setCommands(null, null);
				currentScene.onError(lastError);
				
				showError(lastError);
			} else if (result == Integer.MIN_VALUE) {
				midlet.notifyDestroyed();
				try {
					Thread.sleep(200L);
				} catch (Exception e) {
				}
				return;
			}

		} while (true);

	}

	private int runLoop() {
		long frameEnd = 0;
		long frameTime = 0;
		try {

			// Drops keys left over from an earlier scene or pass.
			clearKeys();
			currentScene.start();
			status = 1;

			while (status == 1) {
				// Each frame gets a 100 ms budget: an update taking 30 ms is followed by a 70 ms
				// sleep.
				frameEnd = System.currentTimeMillis() + 100;

				currentScene.update();

				frameTime = frameEnd - System.currentTimeMillis();
				// No sleep after an overrun, or when the clock moved back so the wait would exceed
				// 100 ms.
				if (frameTime > 0 && frameTime <= 100) {

					Thread.sleep(frameTime);
				}

				if (Scene.exitRequested) {
					status = Integer.MIN_VALUE;
				}
			}
		} catch (Exception e) {
			lastError = e;
			status = -2;
		}
		return status;
	}

	public static final void showErrorWithMessage( String message,Exception e) {
		Form form = new Form("[发生错误]");
		form.append(new StringItem(null, message + e));
		Display.getDisplay(midlet).setCurrent(form);

		// Loops forever so the calling thread never returns while the form is shown.
		do
			try {
				Thread.sleep(100L);
			} catch (Exception e1) {
			}

		while (true);
	}
	
	
	public static final void showError(Exception e) {
		Form form = new Form("[发生错误]");
		form.append(new StringItem(null, "" + e));
		Display.getDisplay(midlet).setCurrent(form);

		do
			try {
				Thread.sleep(100L);
			} catch (Exception e1) {
			}

		while (true);
	}



	public final void resumeGame() {
		visible = true;
		if (currentScene != null) {
			clearKeys();
			currentScene.onResume();
		}
	}

	public final void pauseGame() {
		if (currentScene != null) {
			currentScene.onPause();
		}
	}

	public final void setVisible(boolean flag) {
		visible = flag;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final Font getFont(int font) {
		// Codes 0 and 1 both give the small system font; codes other than 0-3 give null.
		if (font == 0) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
		if (font == 1) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
		if (font == 2) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
		if (font == 3) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		}
		return null;
	}

	public final int toRgb(int color) {
		return color;
	}

	public final int rgb(int red, int green, int blue) {
		// Packs components into 0xRRGGBB, e.g. (255, 128, 0) gives 0xFF8000; each is expected in
		// 0-255, since larger values carry into the next channel.
		return toRgb((red << 16) + (green << 8) + blue);
	}

	public final MIDlet getMidlet() {
		return midlet;
	}

}
