import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer {
	private static int playerCount = 34;
	/**
	 * Seventeen slots: playerCount shifted right by one. Both load and play index into this array.
	 */
	private static Player[] players = new Player[playerCount >> 1];
	private static int currentIndex = 0;

	static int volume = 99;
	private static int masterVolume = 100;
	static VolumeControl volumeControl = null;

	public static void resume() {
		// Restarts only what pause stopped; a closed or never-loaded player is left alone.
		if (players[currentIndex] != null && players[currentIndex].getState() == Player.PREFETCHED) {
			try {
				players[currentIndex].start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void pause() {
		if (players[currentIndex] != null && players[currentIndex].getState() == Player.STARTED) {
			try {
				players[currentIndex].stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void load(int index, String path) {
		if (players[index] != null && players[index].getState() != Player.CLOSED) {
			players[index].close();
		}

		boolean done = false;
		for (; !done;) {
			done = true;
			try {
				players[index] = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			} catch (Exception ex) {
				System.out.println("e>" + ex);
			}
		}

		try {
			players[index].realize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the most recently loaded player's control is kept, and setVolume acts on it
		// whatever id it is given.
		volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
		setVolume(index, volume);
	}

	public final void play(int index, int loops) {	
		// Tries until the player reports STARTED, and gives up when it throws, as a closed player
		// always does. Switching to another index first stops and closes the current player.
		while (players[index].getState() != Player.STARTED) {
			try {
				if (index != currentIndex) {
					stop(currentIndex);
					try {
						players[index].prefetch();
					} catch (Exception e) {

					}

				}

				players[index].prefetch();
				// MMAPI rejects a loop count of 0, so 0 is taken to mean loop forever (-1).
				if (loops == 0) {
					loops = -1;
				}
				players[index].setLoopCount(loops);
				players[index].start();
				currentIndex = index;

			} catch (Exception ex) {
				System.out.println("zhangchen " + ex);
				ex.printStackTrace();
				break;
			}
		}
	}

	public static final void stop(int index) {
		// always stops the player that is currently playing
		index = currentIndex;

		if (players[index] != null) {
			while (players[index].getState() != Player.CLOSED) {
				try {
					players[index].stop();
					players[index].close();
				} catch (Exception ex) {

				}
			}
		}
	}

	public static final void stopAll() {
		// stop ignores its argument, so every pass targets the current player. Once it is closed,
		// later passes find it closed.
		for (int i = 0; i < playerCount; i++)
			stop(i);
	}

	public static final boolean isPlaying(int id) {
		return players[id].getState() == Player.STARTED;
	}

	public static final void setVolume(int id, int newVolume) {
		if (newVolume > 99)
			newVolume = 99;

		if (volumeControl != null) {
			volume = newVolume;
			volumeControl.setLevel(newVolume);
		}
	}

 // 音量加减调节
	public static void setMasterVolume(int rate) {
		// Clamps to 0..100 but leaves the control alone. The stored volume is applied, capped at
		// 99, on the next load.
		if (rate < 0)
			rate = 0;
		if (rate > 100)
			rate = 100;
		masterVolume = rate;
		volume = rate;

	}
}
