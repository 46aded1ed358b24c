/*
 * Draws text with a square bitmap font loaded from the resource /bin/font<size>.bin, and measures
 * it. Digits, '.', ':', '+' and '-' come from GameCanvas image 59 and '%' from image 1. Other
 * characters found in the font are unpacked into RGB images, which are cached by character and
 * colour. Characters missing from the font fall back to Graphics.drawChar and are recorded in
 * extraChars. cellSize and the three cache fields are static, so constructing another ImageFont
 * resets them for every instance.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
	/**
	 * Side of a glyph cell in pixels, set by the constructor; the static stringWidth depends on
	 * it, so the most recently constructed font's size applies everywhere.
	 */
	public static byte cellSize;
	public int glyphCount;
	public char[] chars;
	public byte glyphBytes;
	
	public byte[][] glyphBits;
	
	/**
	 * Characters drawn without a glyph, each stored once in the order first seen.
	 */
	public StringBuffer extraChars;
	
	/**
	 * Parallel cache: element k of imageCache was rendered from cacheChars[k] in colour
	 * cacheColors[k], so the three must be changed together.
	 */
	public static Vector imageCache;
	public static char[] cacheChars;
	public static int[] cacheColors;
	private static final int MAX_CACHE_CHARS = 200;

	public ImageFont(int size) {
		cellSize = (byte) size;
		// Bytes per glyph is size*size bits rounded up to whole bytes: size 12 gives 144/8 = 18,
		// size 10 gives 100/8 = 12 plus 1 for the 4 leftover bits, so 13.
		glyphBytes = (byte) ((size * size) / 8 + ((size * size) % 8 == 0 ? 0 : 1));
		loadFont(size);
		cacheChars = new char[MAX_CACHE_CHARS];
		cacheColors = new int[MAX_CACHE_CHARS];
		imageCache = new Vector();
		
		this.extraChars = new StringBuffer();
	}

	private void loadFont(int size) {
		try {
			DataInputStream fontData;
			int gotSize;
			// File layout: one size byte, an int glyph count, that many chars, then glyphBytes bytes
			// of bits per glyph in the same order.
			if ((gotSize = (fontData = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/bin/font").append(size).append(".bin").toString()))).read()) != size) {
				// On a size mismatch nothing further is read, so chars and glyphBits stay null.
				log("##ERR: font sizes are not the same.");
			} else {
				this.glyphCount = fontData.readInt();
				this.chars = new char[this.glyphCount];

				int index;
				for (index = 0; index < this.glyphCount; index++) {
					this.chars[index] = fontData.readChar();
				}

				this.glyphBits = new byte[this.glyphCount][this.glyphBytes];

				for (index = 0; index < this.glyphCount; index++) {
					fontData.readFully(this.glyphBits[index], 0, this.glyphBytes);
				}

				// A nonzero count means the file holds bytes past the last glyph read.
				log(new StringBuffer().append("Available: ").append(fontData.available()).toString());
				fontData.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private boolean drawChar(Graphics g, char ch, int x, int y, int anchor) {
		byte hAnchor = 0;
		byte vAnchor = 0;

		try {
			 // The masks split the MIDP anchor into horizontal bits (HCENTER 1, LEFT 4, RIGHT 8)
			 // and vertical bits (VCENTER 2, TOP 16, BOTTOM 32, BASELINE 64).
			 hAnchor = (byte) (anchor & 0xD);
			 vAnchor = (byte) (anchor & 0x72);

			if (hAnchor == 0 || hAnchor == 4 || hAnchor == 8 || hAnchor == 1) {
				if (vAnchor != 0 && vAnchor != 16 && vAnchor != 2 && vAnchor != 64 && vAnchor != 32) {
					log("##ERR: ImageFont.drawChar(), invalid vertical anchor");
					return false;
				}

				if (hAnchor == 1) {
					x -= cellSize >> 1;
				} else if (hAnchor == 8) {
					x -= cellSize;
				}

				if (hAnchor == 2 || hAnchor == 64) {
					y -= cellSize >> 1;
				} else if (hAnchor == 32) {
					y -= cellSize;
				}

				// ASCII 48 to 57 are '0' to '9'. Each digit is drawn as a one-character number
				// from image 59, 9 pixels lower than the glyph position.
				if (ch >= 48 && ch <= 57) {
					if (GameCanvas.images[59] == null) {
						GameCanvas.images[59] = GameCanvas.getImage(59);
					}

					TextUtils.drawImageNumber(g, new String(new char[] { ch }), x, y += 9, GameCanvas.images[59], '/', 15, 0, GameCanvas.frameCounter2, 4);
					return true;
				}

				// Image 59 is cut into 15 equal columns. '.' (46) uses column 11 and ':' (58) uses
				// column 12; with a width of 135, '.' is the 9-pixel strip starting at x 99.
				if (ch == 46 || ch == 58) {
					if (GameCanvas.images[59] == null) {
						GameCanvas.images[59] = GameCanvas.getImage(59);
					}

					int width = GameCanvas.images[59].getWidth();
					int height = GameCanvas.images[59].getHeight();
					g.drawRegion(GameCanvas.images[59], (ch == 46) ? (11 * width / 15) : (12 * width / 15), 0, width / 15, height, 0, x, y + 3, 0);
					return true;
				}

				// '%' (37) draws all of image 1, 4 pixels lower.
				if (ch == 37) {
					if (GameCanvas.images[1] == null) {
						GameCanvas.images[1] = GameCanvas.getImage(1);
					}

					GameCanvas.images[1].getWidth();
					GameCanvas.images[1].getHeight();
					g.drawImage(GameCanvas.images[1], x, y += 4, 0);
					return true;
				}

				// '+' (43) uses column 13 and '-' (45) uses column 14 of image 59.
				if (ch == 43 || ch == 45) {
					if (GameCanvas.images[59] == null) {
						GameCanvas.images[59] = GameCanvas.getImage(59);
					}

					int width = GameCanvas.images[59].getWidth();
					int height = GameCanvas.images[59].getHeight();
					g.drawRegion(GameCanvas.images[59], (ch == 43) ? (13 * width / 15) : (14 * width / 15), 0, width / 15, height, 0, x, y += 3, 0);
					return true;
				}

				// A glyphIndex of -1 means the font has no glyph for ch.
				int glyphIndex = -1;
				for (int k = 0; k < this.chars.length; k++) {
					if (this.chars[k] == ch) {
						glyphIndex = k;
						break;
					}
				}

				if (glyphIndex != -1) {
					int cacheIndex = -1;
					// A hit needs both the same character and the current colour. The size check
					// skips slots that have not been filled yet.
					for (int k = 0; k < cacheChars.length; k++) {
						if (cacheChars[k] == ch && cacheColors[k] == g.getColor() && imageCache.size() > k && imageCache.elementAt(k) != null) {
							cacheIndex = k;
							break;
						}
					}

					if (cacheIndex == -1) {
						// unpack the 1-bit glyph bitmap into opaque pixels of the current color
						int[] pixels = new int[cellSize * cellSize];
						// Bits are read row by row, least significant bit first, so pixel n of the
						// cell is bit n%8 of bits[n/8].
						byte[] bits = this.glyphBits[glyphIndex];
						int bit = 0;
						for (int row = 0; row < cellSize; row++) {
							for (int col = 0; col < cellSize; col++) {
								if ((bits[bit / 8] & 1 << bit % 8) != 0) {
									pixels[row * cellSize + col] = 0xFF000000 | g.getColor();
								} else {
									pixels[row * cellSize + col] = 0;
								}
								bit++;
							}
						}

						// With alpha processing on, the zero pixels for clear bits are fully
						// transparent.
						Image img = Image.createRGBImage(pixels, cellSize, cellSize, true);

						g.drawImage(img, x, y, anchor);
						if (imageCache.size() < MAX_CACHE_CHARS) {
							imageCache.addElement(img);
							cacheChars[imageCache.size() - 1] = ch;
							cacheColors[imageCache.size() - 1] = g.getColor();
						} else {
							// cache full: drop the oldest entry and shift the rest down
							imageCache.removeElementAt(0);
							imageCache.addElement(img);
							// Shifting down keeps the arrays aligned with the Vector after element
							// 0 is removed.
							for (int k = 0; k < MAX_CACHE_CHARS - 1; k++) {
								cacheChars[k] = cacheChars[k + 1];
								cacheColors[k] = cacheColors[k + 1];
							}
							cacheChars[MAX_CACHE_CHARS - 1] = ch;
							cacheColors[MAX_CACHE_CHARS - 1] = g.getColor();
						}
					} else {
						g.drawImage((Image) imageCache.elementAt(cacheIndex), x, y, anchor);
					}
				} else {
					// Returning false makes drawString advance by the system font width instead of
					// the cell width.
					g.drawChar(ch, x, y, 0);

					boolean found = false;
					for (int k = 0; k < this.extraChars.length(); k++) {
						if (this.extraChars.charAt(k) == ch) {
							found = true;
							break;
						}
					}

					if (!found) {
						this.extraChars.append(ch);
					}
					return false;
				}
			} else {
				log("##ERR: ImageFont.drawChar(), invalid horizontal anchor");
				return false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Reached after a glyph is drawn or after an exception was caught.
		return true;
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		byte hAnchor = 0;
		byte vAnchor = 0;

		try {
			if ("".equals(text)) {
				return;
			}

			hAnchor = (byte) (anchor & 0xD);
			vAnchor = (byte) (anchor & 0x72);

			if (hAnchor == 0 || hAnchor == 4 || hAnchor == 8 || hAnchor == 1) {
				if (vAnchor != 0 && vAnchor != 16 && vAnchor != 2 && vAnchor != 64 && vAnchor != 32) {
					log("##ERR: ImageFont.drawString(), invalid vertical anchor");
					return;
				}

				// The anchor offset uses stringWidth, so centring and right alignment depend on it
				// matching the advances below.
				int textWidth = stringWidth(text);
				int textHeight = cellSize;

				if (hAnchor == 1) {
					x -= textWidth >> 1;
				} else if (hAnchor == 8) {
					x -= textWidth;
				}

				if (vAnchor == 2 || vAnchor == 64) {
					y -= textHeight >> 1;
				} else if (vAnchor == 32) {
					y -= textHeight;
				}

				for (int i = 0; i < text.length(); i++) {
					// Anchor 0 is passed because x and y already hold the top-left corner.
					if (drawChar(g, text.charAt(i), x, y, 0)) {
						// The advance matches stringWidth: 9 for image characters, image 1's width
						// plus 1 for '%', and cellSize plus 1 for font glyphs. "a1" with cellSize
						// 10 advances 11 then 9, 20 in all.
						if ((text.charAt(i) >= '0' && text.charAt(i) <= '9') || text.charAt(i) == '.' || text.charAt(i) == ':' || text.charAt(i) == '+' || text.charAt(i) == '-') {
							x += 9;

						} else if (text.charAt(i) == '%') {
							x += GameCanvas.images[1].getWidth() + 1;
						} else {
							x += cellSize + 1;
						}
					} else {
						x += g.getFont().charWidth(text.charAt(i));
					}
				}
			} else {
				log("##ERR: ImageFont.drawString(), invalid horizontal anchor");
				return;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int outlineColor, int textColor) {
		// The outline is the text drawn once at each of four one-pixel orthogonal offsets, with
		// the real text drawn over it last. On return g's colour is textColor.
		final int[][] offsets = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
		g.setColor(outlineColor);

		for (int i = 0; i < offsets.length; i++) {
			drawString(g, text, x + offsets[i][0], y + offsets[i][1], anchor);
		}

		g.setColor(textColor);
		drawString(g, text, x, y, anchor);
	}

	private static void log(String s) {
		System.out.println(s);
	}

	/**
	 * With cellSize 10, "3.5" measures 27 and "ab" measures 22.
	 */
	public static int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			if ((text.charAt(i) >= '0' && text.charAt(i) <= '9') || text.charAt(i) == '.' || text.charAt(i) == ':' || text.charAt(i) == '+' || text.charAt(i) == '-') {
				width += 9;
			} else if (text.charAt(i) == '%') {
				// as drawString advances: the width of image 1, which drawChar draws for '%'
				width += GameCanvas.getImage(1).getWidth() + 1;
			} else {
				width += cellSize + 1;
			}
		}
		return width;
	}

}
