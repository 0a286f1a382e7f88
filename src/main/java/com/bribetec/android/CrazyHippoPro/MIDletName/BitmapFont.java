/*
 * Renders text from a packed bitmap font resource. load reads the glyph table and pixel data once,
 * and decodeGlyph unpacks one glyph into ARGB pixels coloured by the current gradient and shadow
 * settings. drawChar either draws those pixels directly or, when the static glyph cache is
 * enabled, goes through drawCachedChar to reuse images. The cache is shared by every instance and
 * keyed by style and instance id. Colour setters only affect glyphs decoded after the call, so
 * images already cached under the same key keep their old colours.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class BitmapFont {

	private boolean loaded = false;
	private String glyphChars;
	private char[] charCodes;
	private byte[] advances;
	private byte[] bitmapData;
	private int[] glyphOffsets;
	/**
	 * Bits per pixel read from the resource; load handles 1, 2, 4 and 8.
	 */
	private int bitDepth;
	private int size;
	private int glyphCount;
	private int pixelMode;
	/**
	 * pixelShift is log2 of pixels per byte, indexMask picks a pixel's position within its byte,
	 * indexShift turns that position into a bit shift, and pixelMask keeps bitDepth bits; load
	 * derives all of them from bitDepth.
	 */
	private int pixelShift;
	private int indexShift;
	private int alphaScale;
	private int pixelMask;
	private int indexMask;
	private int[] gradientColors = null;
	private int[] pixelBuffer;
	private int gradientStart;
	private int gradientEnd;
	private int shadowColor;
	private boolean shadowEnabled;

	/**
	 * Advance returned for a space; no glyph is drawn for it.
	 */
	public int spaceWidth;

	// Batch cache
	public static String charset;
	/**
	 * Each cache slot has its character in charset, its style and instance key in slotKeys, and
	 * its image in glyphs; cursor is the last slot written. All must hold at least cacheSize
	 * entries once cacheSize is positive.
	 */
	public static GameImage[] glyphs;
	public static int[] slotKeys;
	public static int cursor;
	public static int cacheSize = 0;

	private int style;
	private static int instanceCount = 0;
	/**
	 * Ids start at 1, so the first instance gets 1.
	 */
	private int instanceId;
	public byte mode = 0;

	public BitmapFont() {
		++instanceCount;
		instanceId = instanceCount;
	}

	public BitmapFont(String name) {
		++instanceCount;
		instanceId = instanceCount;
		load(name);
	}

	/**
	 * Fills from the last pixel back to the first. Pixel index len maps to row len / advance and
	 * column len % advance, so out must hold at least size * advance ints.
	 */
	private void decodeGlyph(int glyph, int[] out) {
		int len = size * advances[glyph];
		int[] pixels = null;
		if (out == null) {
			pixels = new int[len];
		} else {
			pixels = out;
		}
		// Allocated only once the gradient ends differ, and reused after that.
		if (gradientColors == null) {
			if (gradientStart != gradientEnd) {
				gradientColors = new int[4];
			}
		}
		while (--len >= 0) {
			// Example for 4-bit data: pixelShift 1, indexMask 1 and indexShift 2, so pixel 5 is in
			// byte 2 at bit shift 4, and val is its upper nibble.
			int idx = len >> pixelShift;
			int shift = (indexMask & len) << indexShift;
			int val = (bitmapData[idx + glyphOffsets[glyph]] >> shift) & pixelMask;
			// Non-zero pixelMode treats val as coverage. With 4 bits, alphaScale is 16 << 24, so
			// val 15 gives alpha 240 over the colour's RGB.
			if (pixelMode != 0) {
				if (gradientStart == gradientEnd) {
					pixels[len] = gradientEnd;
				} else {
					// Each channel is interpolated by row, from start at the top to end at the
					// bottom. With size 10, start red 0 and end red 200, row 5 gets red 100. Bytes
					// 0 to 3 are blue, green, red and alpha.
					for (int i = 0; i < 4; i++) {
						gradientColors[i] = (gradientStart >> (i << 3) & 255) + 
									       (((gradientEnd >> (i << 3) & 255) - (gradientStart >> (i << 3) & 255)) 
									       * (len / advances[glyph])) / size;
						if (gradientColors[i] < 0) {
							gradientColors[i] = 0;
						} else if (gradientColors[i] > 255) {
							gradientColors[i] = 255;
						}
					}
					pixels[len] = gradientColors[0] + (gradientColors[1] << 8) + (gradientColors[2] << 16) + (gradientColors[3] << 24);
				}
				int rgb = pixels[len] & 16777215;
				pixels[len] = (val * alphaScale) | rgb;
			} else {
				// In indexed mode, value 1 is the glyph colour. Higher values use the shadow
				// colour when shadows are enabled and it is not -1, and 0 becomes fully
				// transparent.
				--val;
				if (val == 0) {
					if (gradientStart == gradientEnd) {
						pixels[len] = gradientEnd;
					} else {
						for (int i = 0; i < 4; i++) {
							gradientColors[i] = (gradientStart >> (i << 3) & 255) + 
										       (((gradientEnd >> (i << 3) & 255) - (gradientStart >> (i << 3) & 255)) 
										       * (len / advances[glyph])) / size;
							if (gradientColors[i] < 0) {
								gradientColors[i] = 0;
							} else if (gradientColors[i] > 255) {
								gradientColors[i] = 255;
							}
						}
						pixels[len] = gradientColors[0] + (gradientColors[1] << 8) + (gradientColors[2] << 16) + (gradientColors[3] << 24);
					}
				} else if (shadowEnabled && val > 0 && shadowColor != -1) {
					pixels[len] = shadowColor;
				} else {
					pixels[len] = 0;
				}
			}
		}
	}

	private int indexOfChar(char ch) {
		return glyphChars.indexOf(ch);
	}

	/**
	 * Searches forward through charset for a slot that holds ch under the same key. If none
	 * matches, it overwrites the next slot in round-robin order, decodes the glyph and builds its
	 * image, then draws. Returns the advance, or 0 when the font is not loaded or has no such
	 * glyph.
	 */
	private int drawCachedChar(FrameSource canvas, char ch, int x, int y) {
		if (!loaded) return 0;
		int ci = indexOfChar(ch);
		if (ci == -1) return 0;
		byte width = advances[ci];
		int cacheIdx = charset.indexOf(ch);
		boolean needBuild = false;
		// Example: style 3 on instance 2 gives key 0x203; styles above 255 would overlap the id
		// bits.
		int key = style | (instanceId << 8);
		if (cacheIdx >= 0 && slotKeys[cacheIdx] != key) {
			boolean searching = true;
			while (searching) {
				if (cacheIdx < 0 || cacheIdx >= cacheSize) {
					searching = false;
					needBuild = true;
				} else {
					cacheIdx = charset.indexOf(ch, cacheIdx);
					if (cacheIdx < 0) {
						continue;
					}
					if (slotKeys[cacheIdx] != key) {
						++cacheIdx;
					} else {
						searching = false;
					}
				}
			}
		}
		if (needBuild) {
			cacheIdx = -1;
		}
		if (cacheIdx < 0) {
			// The cursor moves before it writes, so with cacheSize 4 the slots go 1, 2, 3, 0.
			cursor = (cursor + 1) % cacheSize;
			StringBuffer sb = new StringBuffer(charset);
			sb.setCharAt(cursor, ch);
			charset = sb.toString();
			slotKeys[cursor] = key;
			decodeGlyph(ci, pixelBuffer);
			try {
				glyphs[cursor] = cGame.createRGBImage(pixelBuffer, width, size, true);
			} catch (Exception e) {
			}
			canvas.drawImage(glyphs[cursor], x, y, 0);
		} else {
			canvas.drawImage(glyphs[cacheIdx], x, y, 0);
		}
		return width;
	}

	/**
	 * Layout: glyph count in two bytes (low byte first), glyph height, bit depth and pixel mode.
	 * Then, for each glyph, a two-byte char code (low byte first), one advance byte and the packed
	 * pixels. Returns false on a missing resource, early end of stream or any exception, and
	 * loaded stays false.
	 */
	private boolean load(String path) {
		InputStream input = null;
		// The defaults are opaque black for both gradient ends and the shadow. They are set before
		// reading, so they hold even if the load fails.
		gradientStart = -16777216;
		gradientEnd = -16777216;
		shadowColor = -16777216;
		shadowEnabled = true;
		bitDepth = 1;
		spaceWidth = 6;
		if (path.charAt(0) != '/') {
			path = "/" + path;
		}
		try {
			input = cGame.openResource(path);
			if (input == null) return false;
			glyphCount = input.read();
			if (glyphCount == -1) return false;
			int high = input.read();
			if (high == -1) return false;
			glyphCount = glyphCount | (high << 8);
			charCodes = new char[glyphCount];
			advances = new byte[glyphCount];
			size = input.read();
			if (size == -1) return false;
			// Scratch buffer for one decoded glyph; a glyph wider than twice the height does not
			// fit.
			pixelBuffer = new int[(size * size) << 1];
			bitDepth = input.read();
			pixelMode = input.read();
			switch (bitDepth) {
			case 1:
				pixelShift = 3;
				break;
			case 4:
				pixelShift = 1;
				break;
			case 8:
				pixelShift = 0;
				break;
			case 2:
				pixelShift = 2;
				break;
			}
			indexMask = (1 << pixelShift) - 1;
			pixelMask = (1 << bitDepth) - 1;
			indexShift = 3 - pixelShift;
			alphaScale = ((1 << (8 - bitDepth)) << 24);
			// glyphOffsets[i] is where glyph i starts in bitmapData, and glyphOffsets[glyphCount]
			// is the total length.
			glyphOffsets = new int[glyphCount + 1];
			glyphOffsets[0] = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] tmp = new byte[2];
			byte[] buf = new byte[1000];
			for (int i = 0; i < glyphCount; ++i) {
				int bytesRead = input.read(tmp, 0, 2);
				if (bytesRead == -1) return false;
				charCodes[i] = (char)((tmp[0] & 255) | ((tmp[1] & 255) << 8));
				int adv = input.read();
				if (adv == -1) return false;
				advances[i] = (byte)adv;
				// Packed bytes plus one; for example, advance 7, size 10 and 1-bit data give (70
				// >> 3) + 1 = 9 bytes.
				int glyphBytes = ((advances[i] * size) >> pixelShift) + 1;
				bytesRead = input.read(buf, 0, glyphBytes);
				glyphOffsets[i + 1] = glyphOffsets[i] + glyphBytes;
				bos.write(buf, 0, glyphBytes);
				if (bytesRead == -1) return false;
			}
			input.close();
			bitmapData = bos.toByteArray();
			bos.close();
			// indexOfChar searches this string, so a character's position in it is also its index
			// into advances and glyphOffsets.
			glyphChars = new String(charCodes);
			loaded = true;
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public final int getSize() {
		return this.size;
	}

	public final int getAdvance(char ch) {
		// The same special cases as drawChar, so measured and drawn widths agree.
		if (ch == ' ') return spaceWidth;
		if (ch == SpriteData.zeroWidthChar) return 0;
		int idx = indexOfChar(ch);
		if (idx == -1) return 0;
		return advances[idx];
	}

	public final int drawChar(FrameSource canvas, char ch, int x, int y) {
		int width;
		if (ch == ' ') return spaceWidth;
		if (ch == SpriteData.zeroWidthChar) return 0;
		// Any negative style bypasses the shared cache and decodes the glyph on every call.
		if (cacheSize > 0 && style >= 0) {
			return drawCachedChar(canvas, ch, x, y);
		}
		if (!loaded) return 0;
		int ci = indexOfChar(ch);
		if (ci == -1) return 0;
		decodeGlyph(ci, pixelBuffer);
		width = advances[ci];
		cGame.drawRGB(canvas, pixelBuffer, 0, width, x, y, width, size, true, true, 0, -1, true);
		return width;
	}

	public final void setGradientEnd(int color) {
		gradientEnd = color;
	}

	public final void setShadowColor(int color) {
		shadowEnabled = true;
		shadowColor = color;
	}

	public final void setStyle(int s) {
		style = s;
	}

	public final void setGradientStart(int color) {
		gradientStart = color;
	}
}
