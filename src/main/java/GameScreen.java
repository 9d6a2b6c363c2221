import javax.microedition.lcdui.Graphics;

/**
 * The slot-0 scene: plays the background music, moves a cursor with the arrows inside the 240x240
 * area, and answers FIRE, '*', '#' and the right soft key.
 */
public class GameScreen extends Scene {

	private static final int CURSOR_SIZE = 8;

	private static final int STEP = 4;

	private volatile boolean paused;

	private int cursorX = (240 - CURSOR_SIZE) / 2;

	private int cursorY = (240 - CURSOR_SIZE) / 2;

	private int lastKey = -1;

	public void start() {
		MidiPlayer midi = new MidiPlayer();
		midi.load(0, "/bgm.mid");
		// 0 loops forever.
		midi.play(0, 0);
	}

	public void update() {
		if (paused) {
			return;
		}

		int key = canvas.pollKey();
		if (key == 18) {
			Scene.exitRequested = true;
		} else if (key == 16) {
			Vibrator.vibrate(true);
		} else if (key == 10 || key == 11) {
			MidiPlayer.setMasterVolume(MidiPlayer.volume + (key == 10 ? -10 : 10));
			MidiPlayer.setVolume(0, MidiPlayer.volume);
		}
		if (key != -1) {
			lastKey = key;
		}

		// UP, LEFT, RIGHT and DOWN are bits 12 to 15.
		int held = canvas.takeKeyState();
		if ((held & (1 << 12)) != 0)
			cursorY -= STEP;
		if ((held & (1 << 13)) != 0)
			cursorX -= STEP;
		if ((held & (1 << 14)) != 0)
			cursorX += STEP;
		if ((held & (1 << 15)) != 0)
			cursorY += STEP;
		cursorX = Math.max(0, Math.min(240 - CURSOR_SIZE, cursorX));
		cursorY = Math.max(0, Math.min(240 - CURSOR_SIZE, cursorY));

		canvas.repaintNow();
	}

	public void paint(Graphics g) {
		g.setColor(canvas.rgb(0, 0, 0));
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(canvas.rgb(255, 255, 255));
		g.drawRect(GameCanvas.offsetX, GameCanvas.offsetY, 239, 239);
		g.setFont(canvas.getFont(0));
		g.drawString("key " + lastKey + "  vol " + MidiPlayer.volume, GameCanvas.offsetX + 2, GameCanvas.offsetY + 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(canvas.rgb(255, 128, 0));
		g.fillRect(GameCanvas.offsetX + cursorX, GameCanvas.offsetY + cursorY, CURSOR_SIZE, CURSOR_SIZE);
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public void onError(Exception e) {
		// No music under the error form.
		MidiPlayer.stopAll();
	}

}
