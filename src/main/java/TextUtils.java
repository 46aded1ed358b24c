import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text helpers: texts by id from /bin/text.txt, line wrapping for the bitmap font and the system
 * font, outlined system-font text, play-time formatting and numbers drawn from an image strip.
 */
public final class TextUtils {
	public static String errorMessage;

	private static Hashtable texts;

	/**
	 * Lines of /bin/text.txt read "id=text", with backslash-n standing for a newline. Loaded on
	 * first use. arg is unused. An unknown id gives "".
	 */
	public static String getText(int id, int arg) {
		if (texts == null) {
			texts = new Hashtable();
			try {
				InputStreamReader reader = new InputStreamReader(TextUtils.class.getResourceAsStream("/bin/text.txt"), "UTF-8");
				StringBuffer content = new StringBuffer();
				int c;
				while ((c = reader.read()) != -1) {
					content.append((char) c);
				}
				reader.close();
				String[] lines = RandomUtil.split(content.toString(), "\n");
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i].trim();
					int eq = line.indexOf('=');
					try {
						String[] parts = RandomUtil.split(line.substring(eq + 1), "\\n");
						StringBuffer text = new StringBuffer(parts[0]);
						for (int k = 1; k < parts.length; k++) {
							text.append('\n').append(parts[k]);
						}
						texts.put(new Integer(Integer.parseInt(line.substring(0, eq))), text.toString());
					} catch (Exception e) {
						// not an "id=text" line
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		String text = (String) texts.get(new Integer(id));
		return text == null ? "" : text;
	}

	/** Wraps for the bitmap font. */
	public static String[] wrapText(String text, int width) {
		return wrap(text, '\n', width, false);
	}

	/** Wraps for the bitmap font; the first char of sep also forces a break. */
	public static String[] wrapWithFontAndSeparator(ImageFont f, String text, String sep, int width) {
		return wrap(text, sep.charAt(0), width, false);
	}

	/** Wraps for the system font RandomUtil.font. */
	public static String[] splitLines(String text, int width) {
		return wrap(text, '\n', width, true);
	}

	/**
	 * '\n' and sep force a break (so empty lines stay), and a line breaks before any character
	 * that would make it wider than width.
	 */
	private static String[] wrap(String text, char sep, int width, boolean systemFont) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int w = systemFont ? RandomUtil.font.charWidth(c) : ImageFont.stringWidth(String.valueOf(c));
			if (c == '\n' || c == sep || (lineWidth + w > width && line.length() > 0)) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			if (c != '\n' && c != sep) {
				line.append(c);
				lineWidth += w;
			}
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * System-font text centred on x with its bottom at y: outlined in c1, drawn in c2, the same
	 * order as ImageFont.drawOutlinedString.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int c1, int c2) {
		g.setFont(RandomUtil.font);
		g.setColor(c1);
		g.drawString(s, x - 1, y, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString(s, x + 1, y, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString(s, x, y - 1, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString(s, x, y + 1, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(c2);
		g.drawString(s, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/** "HH:MM:SS". */
	public static String formatTime(long ms) {
		long s = ms / 1000;
		StringBuffer b = new StringBuffer();
		for (int d = 3600; d > 0; d /= 60) {
			long v = d == 3600 ? s / d : s / d % 60;
			b.append(v < 10 ? "0" : "").append(v).append(d > 1 ? ":" : "");
		}
		return b.toString();
	}

	/**
	 * Draws s from a strip of equal cells: 0-9 are digits, 10 is sym, and on a 15-cell strip 11 to
	 * 14 are '.', ':', '+', '-'. anchor is horizontal only (LEFT, HCENTER or RIGHT); the cells are
	 * centred vertically on y. gap is extra space between cells. tick is unused.
	 */
	public static void drawImageNumber(Graphics g, String s, int x, int y, Image sheet, char sym, int cells, int gap, int tick, int anchor) {
		int w = sheet.getWidth() / cells;
		int step = w + gap;
		if (anchor == Graphics.HCENTER) {
			x -= s.length() * step / 2;
		} else if (anchor == Graphics.RIGHT) {
			x -= s.length() * step;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = (c >= '0' && c <= '9') ? c - '0' : (c == sym) ? 10 : 11 + ".:+-".indexOf(c);
			g.drawRegion(sheet, k * sheet.getWidth() / cells, 0, w, sheet.getHeight(), 0, x + i * step, y, Graphics.LEFT | Graphics.VCENTER);
		}
	}
}
