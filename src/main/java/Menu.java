import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite library: actions of frames, each frame a region of one sheet image placed relative to a
 * pivot. Frame data is read from /sprite/<id>.bin: u8 action count, then per action u8 frame
 * count and per frame six s16 (sheet x, sheet y, width, height, x and y of the region's top-left
 * from the pivot). The sheet is /sprite/<lib>.png; sheets are shared through a static cache.
 * Drawing uses the Graphics given to setGraphics.
 */
public final class Menu {
	private static Graphics graphics;
	private static Hashtable sheets = new Hashtable();

	private short[][][] frames;
	private Image sheet;

	public Menu(int id, int lib) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/sprite/" + id + ".bin"));
			frames = new short[in.read()][][];
			for (int a = 0; a < frames.length; a++) {
				frames[a] = new short[in.read()][6];
				for (int f = 0; f < frames[a].length; f++) {
					for (int k = 0; k < 6; k++) {
						frames[a][f][k] = in.readShort();
					}
				}
			}
			in.close();
			Integer key = new Integer(lib);
			if ((sheet = (Image) sheets.get(key)) == null) {
				sheets.put(key, sheet = Image.createImage("/sprite/" + lib + ".png"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setGraphics(Graphics g) {
		graphics = g;
	}

	/**
	 * Menus already built keep their own sheet, so they still draw after this.
	 */
	public static void clearCache() {
		sheets.clear();
	}

	public void release() {
		frames = null;
		sheet = null;
	}

	/**
	 * flags is not used; every caller passes 0. drawRegion leaves the caller's clip as it is.
	 */
	public void drawFrame(int action, int frame, int x, int y, int flags) {
		short[] f = frames[action][frame];
		graphics.drawRegion(sheet, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Fills bounds with left, top, right, bottom of the frame drawn at (x, y).
	 */
	public void computeBounds(int[] bounds, int action, int frame, int x, int y, int flags) {
		short[] f = frames[action][frame];
		bounds[0] = x + f[4];
		bounds[1] = y + f[5];
		bounds[2] = bounds[0] + f[2];
		bounds[3] = bounds[1] + f[3];
	}

	public int getCount(int action) {
		return frames[action].length;
	}
}
