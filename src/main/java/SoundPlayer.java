import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements SoundAssets {
	public static int currentId = -1;
	public static int loopCount = 0;
	public static Player player = null;
	public static int volume = 100;

	public static void play(int id) {
		playLooped(id, 1);
	}

	/**
	 * While musicOn is false, this only records id and loops so that resume() can start them
	 * later. If the same id is already in the started state, it is not restarted.
	 */
	public static void playLooped(int id, int loops) {
		if (GameCanvas.musicOn) {
			if (id < 0 || id >= SoundAssets.files.length) {
				return;
			}
			try {
				if (player != null) {
					if (currentId != id || player.getState() != Player.STARTED) {
						release(currentId);
					} else {
						return;
					}
				}
				currentId = id;
				loopCount = loops;
				InputStream in = "".getClass().getResourceAsStream("/sound"
						+ SoundAssets.files[id]);
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
				player.prefetch();
				player.setLoopCount(loops);
				VolumeControl vc = (VolumeControl) player
						.getControl("VolumeControl");
				vc.setLevel(volume);
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			currentId = id;
			loopCount = loops;
			return;
		}
	}

	private static void stopPlayer() {
		// Only a started player is stopped and closed. A player in any other state is left open.
		if (player != null && player.getState() == Player.STARTED) {
			try {
				player.stop();
				player.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void stop() {
		stopPlayer();
	}

	public static void stopMusic() {
		stop();
	}

	private static void release(int id) {
		stopPlayer();
		// a player stopPlayer left open (a one-shot that has finished) is closed before it is dropped
		player.close();
		player = null;
	}

	public static void resume() {
		// Only replays tracks that were not one-shot, for example a loop count of -1.
		if (loopCount != 1) {
			playLooped(currentId, loopCount);
		}
	}
}
