/*
 * Base for game screens driven by GameCanvas, which attaches a scene, calls start once per pass,
 * update each frame, paint on redraw, and the pause, resume and error hooks.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene {

	public GameCanvas canvas;
	public int slot;

	static boolean exitRequested;

	public abstract void start();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void update();

	public abstract void paint(Graphics g);

	public void release() {
	}

	public final void attach(GameCanvas canvas, int slot) {
		this.canvas = canvas;
		this.slot = slot;
	}

	public abstract void onError(Exception e);

}
