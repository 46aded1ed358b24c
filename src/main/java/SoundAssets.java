/**
 * The music files, played by SoundPlayer as "/sound" + files[id].
 */
public interface SoundAssets {
	public static final String[] files = {"/0.mid", "/1.mid", "/2.mid", "/3.mid"};
}
