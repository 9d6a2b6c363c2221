/*
 * MIDlet entry point: the constructor builds the canvas and registers a GameScreen in slot 0. The
 * first startApp shows the canvas, starts its game thread and clears firstLaunch; calls after
 * pauseApp has set paused resume the scene and the current MIDI player instead.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class tenshin_Ph3 extends MIDlet {

	/**
	 * While true, GameCanvas ignores hide and show notifications.
	 */
	public static boolean firstLaunch = true;

	private static boolean paused;

	private GameCanvas canvas;

	private Display display = Display.getDisplay(this);

	public tenshin_Ph3() {

		canvas = new GameCanvas(this);
		init();

	}

	public void addScene(Scene scene, int index) {
		canvas.addScene(scene, index);
	}

	public final void startApp() {
		if (paused) {
			GameCanvas.hidden = false;
			canvas.resumeGame();
			resumeSound();
		} else {
			display.setCurrent(canvas);
			// The canvas's run method becomes the game loop on this new thread.
			new Thread(canvas).start();
			firstLaunch = false;
		}

	}

	public final void pauseApp() {
		paused = true;
		canvas.pauseGame();

		pauseSound();
	}

	public final void destroyApp(boolean unconditional) {

	}

	public void init() {

		// 创建音效管理类
		new MidiPlayer();

		// 创建震动
		new Vibrator();
		Vibrator.display = display;

		addScene(new GameScreen(), 0);

	}

	public void pauseSound() {
		MidiPlayer.pause();

	}

	public void resumeSound() {
		MidiPlayer.resume();
	}
}
