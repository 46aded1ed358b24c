import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Shared static helpers: the system font, random numbers, table row lookups, string splitting,
 * Vector and array filling, and debug output.
 */
public final class RandomUtil {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static String inputText;
	public static String errorLog = "";

	private static Random random = new Random();

	/** Returns a value in [0, n). */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	/** Returns a value in [min, max], both ends included. */
	public static int nextRange(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/** Returns the first table[r] whose step row has value in column col, or null. */
	public static byte[][] findRows(byte[][][] table, int step, int col, int value) {
		for (int r = 0; r < table.length; r++) {
			if (table[r][step][col] == value) {
				return table[r];
			}
		}
		return null;
	}

	/** Returns the first row with value in column col, or null. */
	public static byte[] findRow(byte[][] table, int col, int value) {
		for (int r = 0; r < table.length; r++) {
			if (table[r][col] == value) {
				return table[r];
			}
		}
		return null;
	}

	/** Every piece between delimiters, empty ones included. */
	public static String[] split(String s, String delim) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(delim, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + delim.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static void appendAll(Vector dst, Vector src) {
		for (int i = 0; i < src.size(); i++) {
			dst.addElement(src.elementAt(i));
		}
	}

	public static void fill(int[] a, int v) {
		for (int i = 0; i < a.length; i++) {
			a[i] = v;
		}
	}

	public static void debug(String msg) {
		System.out.println(msg);
	}
}
