package com.bribetec.android.CrazyHippoPro.MIDletName;

/**
 * A sprite sheet: modules (blank image rectangles, one colour per palette), frames placing modules,
 * animations of frame steps and, for fonts, a BitmapFont plus a map of chars drawn as frames.
 * Entry layout, little-endian: u16 modules {u16 w, u16 h}; u8 palettes {u32 argb}; u16 frames
 * {u8 parts {u16 module, s16 x, s16 y}}; u16 animations {u8 steps {u16 frame, u8 duration,
 * s16 offsetX, s16 offsetY}}; u8 hasFont, then u8 spaceWidth, u8 lineSpacing, u8 name length,
 * BitmapFont name, u16 mapped chars {u16 char, u16 frame}.
 * Flags: bit 1 mirrors x, bit 2 mirrors y, bit 4 swaps x and y before the mirrors.
 */
final class SpriteData {
    static int stringWidth;
    static final char zeroWidthChar = '\u200b';
    private static int[] sharedBuffer;
    private static int[] outputBuffer;

    private int[] moduleW;
    private int[] moduleH;
    private int[] colours;
    private int[] textColours;
    private GameImage[][] images;
    private boolean cacheMode;
    private int palette;
    private short[][] frames;
    private short[][] anims;
    private BitmapFont font;
    private int spaceWidth;
    private int lineSpacing;
    private char[] mapChars;
    private short[] mapFrames;
    private final int[] box = new int[4];

    void load(byte[] data, int offset) {
        int p = offset;
        int count = cGame.readShort(data, p) & 0xFFFF;
        p += 2;
        moduleW = new int[count];
        moduleH = new int[count];
        int area = 4096;
        for (int i = 0; i < count; i++, p += 4) {
            moduleW[i] = cGame.readShort(data, p) & 0xFFFF;
            moduleH[i] = cGame.readShort(data, p + 2) & 0xFFFF;
            area = Math.max(area, moduleW[i] * moduleH[i]);
        }
        // The shared buffer must hold the largest module for renderSprite.
        if (sharedBuffer == null || sharedBuffer.length < area) {
            sharedBuffer = new int[area];
        }
        colours = new int[data[p++] & 0xFF];
        for (int i = 0; i < colours.length; i++, p += 4) {
            colours[i] = cGame.readShort(data, p) & 0xFFFF | cGame.readShort(data, p + 2) << 16;
        }
        images = new GameImage[16][];
        frames = new short[cGame.readShort(data, p) & 0xFFFF][];
        p += 2;
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new short[(data[p++] & 0xFF) * 3];
            for (int j = 0; j < frames[i].length; j++, p += 2) {
                frames[i][j] = cGame.readShort(data, p);
            }
        }
        anims = new short[cGame.readShort(data, p) & 0xFFFF][];
        p += 2;
        for (int i = 0; i < anims.length; i++) {
            anims[i] = new short[(data[p++] & 0xFF) * 4];
            for (int j = 0; j < anims[i].length; j += 4, p += 7) {
                anims[i][j] = cGame.readShort(data, p);
                anims[i][j + 1] = (short) (data[p + 2] & 0xFF);
                anims[i][j + 2] = cGame.readShort(data, p + 3);
                anims[i][j + 3] = cGame.readShort(data, p + 5);
            }
        }
        if (data[p++] != 0) {
            spaceWidth = data[p++] & 0xFF;
            lineSpacing = data[p++] & 0xFF;
            int length = data[p++] & 0xFF;
            font = new BitmapFont(new String(data, p, length));
            font.spaceWidth = spaceWidth;
            p += length;
            // Text keeps its colours after releaseSourceData.
            textColours = colours;
            mapChars = new char[cGame.readShort(data, p) & 0xFFFF];
            mapFrames = new short[mapChars.length];
            p += 2;
            for (int i = 0; i < mapChars.length; i++, p += 4) {
                mapChars[i] = (char) cGame.readShort(data, p);
                mapFrames[i] = cGame.readShort(data, p + 2);
            }
        }
    }

    void setCacheMode(boolean on) {
        cacheMode = on;
        // A cached font draws its glyphs from BitmapFont's shared image cache.
        if (on && font != null && BitmapFont.cacheSize == 0) {
            BitmapFont.charset = new String(new char[256]);
            BitmapFont.glyphs = new GameImage[256];
            BitmapFont.slotKeys = new int[256];
            BitmapFont.cacheSize = 256;
        }
    }

    // Builds the images of modules first..last (-1 = the last module) in palette pal.
    void buildCacheImages(int pal, int first, int last, int unused) {
        if (last == -1) {
            last = moduleW.length - 1;
        }
        if (images[pal] == null) {
            images[pal] = new GameImage[moduleW.length];
        }
        for (int m = first; m <= last; m++) {
            int[] px = allocBuffer(null);
            for (int i = moduleW[m] * moduleH[m]; --i >= 0; ) {
                px[i] = colours[pal];
            }
            images[pal][m] = cGame.createRGBImage(px, moduleW[m], moduleH[m], true);
        }
    }

    // Without its source only the built palettes can be drawn.
    void releaseSourceData(boolean unused) {
        colours = null;
    }

    void release() {
        images = new GameImage[16][];
        colours = null;
        font = null;
    }

    void freePalette(int pal, int unused) {
        images[pal] = null;
    }

    boolean isBitSet(int pal) {
        return images[pal] != null;
    }

    int getCurrentPalette() {
        return palette;
    }

    void setCurrentPalette(int pal) {
        if (pal >= 0) palette = pal;
    }

    private void paintModule(FrameSource g, int m, int x, int y, int flags) {
        int w = moduleW[m];
        int h = moduleH[m];
        if (images[palette] == null && cacheMode && colours != null) {
            buildCacheImages(palette, 0, -1, -1);
        }
        GameImage image = images[palette] != null ? images[palette][m] : null;
        int[] px;
        if (image != null) {
            if (flags == 0 && (cGame.activeFlags & 0x5600) == 0) {
                g.drawImage(image, x, y, 0);
                return;
            }
            px = cGame.renderSprite(g, image, x, y, w, h, flags, false, false);
        } else if (colours != null) {
            px = allocBuffer(null);
            for (int i = w * h; --i >= 0; ) {
                px[i] = colours[palette];
            }
            px = cGame.renderLayer(g, px, x, y, w, h, flags, false, false, true);
        } else {
            return;
        }
        if (px == null) {
            // No effect applied: the module's pixels are still in the shared buffer, untransformed.
            cGame.drawRGB(g, sharedBuffer, 0, w, x, y, w, h, true, true, flags, -1, true);
            return;
        }
        if ((flags & 4) != 0) {
            w = moduleH[m];
            h = moduleW[m];
        }
        cGame.drawRGB(g, px, 0, w, x, y, w, h, true, true, 0, -1, true);
    }

    void drawFrame(FrameSource g, int frame, int x, int y, int flags, int unusedA, int unusedB) {
        short[] parts = frames[frame];
        for (int i = 0; i < parts.length; i += 3) {
            int m = parts[i];
            int w = moduleW[m];
            int h = moduleH[m];
            int px = parts[i + 1];
            int py = parts[i + 2];
            if ((flags & 4) != 0) {
                int t = px;
                px = py;
                py = t;
                w = moduleH[m];
                h = moduleW[m];
            }
            if ((flags & 1) != 0) {
                px = -px - w;
            }
            if ((flags & 2) != 0) {
                py = -py - h;
            }
            paintModule(g, m, x + px, y + py, flags);
        }
    }

    // Paints step step of animation seq: its frame moved by the step's offset.
    void paintFrame(FrameSource g, int seq, int step, int x, int y, int flags, int unusedA, int unusedB) {
        drawFrame(g, anims[seq][step * 4], x + offsetX(seq, step, flags), y + offsetY(seq, step, flags), flags, 0, 0);
    }

    int getFrameCount(int seq) {
        return anims[seq].length / 4;
    }

    int getFrameImage(int seq, int step) {
        return anims[seq][step * 4];
    }

    // In ticks of 66 ms; 0 holds the step.
    int getFrameDuration(int seq, int step) {
        return anims[seq][step * 4 + 1];
    }

    int frameOffsetX(int seq, int step) {
        return anims[seq][step * 4 + 2];
    }

    int frameOffsetY(int seq, int step) {
        return anims[seq][step * 4 + 3];
    }

    private int offsetX(int seq, int step, int flags) {
        int ox = anims[seq][step * 4 + ((flags & 4) != 0 ? 3 : 2)];
        return (flags & 1) != 0 ? -ox : ox;
    }

    private int offsetY(int seq, int step, int flags) {
        int oy = anims[seq][step * 4 + ((flags & 4) != 0 ? 2 : 3)];
        return (flags & 2) != 0 ? -oy : oy;
    }

    // Left, top, right, bottom of the frame's modules; an empty frame gives 0, 0, 0, 0.
    private void frameBox(int frame, int flags, int[] out) {
        short[] parts = frames[frame];
        out[0] = out[1] = out[2] = out[3] = 0;
        for (int i = 0; i < parts.length; i += 3) {
            int x = parts[i + 1];
            int y = parts[i + 2];
            if (i == 0 || x < out[0]) out[0] = x;
            if (i == 0 || y < out[1]) out[1] = y;
            if (i == 0 || x + moduleW[parts[i]] > out[2]) out[2] = x + moduleW[parts[i]];
            if (i == 0 || y + moduleH[parts[i]] > out[3]) out[3] = y + moduleH[parts[i]];
        }
        int t;
        if ((flags & 4) != 0) {
            t = out[0];
            out[0] = out[1];
            out[1] = t;
            t = out[2];
            out[2] = out[3];
            out[3] = t;
        }
        if ((flags & 1) != 0) {
            t = out[0];
            out[0] = -out[2];
            out[2] = -t;
        }
        if ((flags & 2) != 0) {
            t = out[1];
            out[1] = -out[3];
            out[3] = -t;
        }
    }

    // x, y, width, height of the frame of step step, without the step's offset.
    void frameRect(int seq, int step, int unusedSide, int[] rect, int flags, boolean unused) {
        frameBox(anims[seq][step * 4], flags, rect);
        rect[2] -= rect[0];
        rect[3] -= rect[1];
    }

    // Left, top, right, bottom of the frame placed at x, y.
    void frameBounds(int[] bounds, int frame, int x, int y, int flags) {
        frameBox(frame, flags, bounds);
        bounds[0] += x;
        bounds[1] += y;
        bounds[2] += x;
        bounds[3] += y;
    }

    void sequenceBounds(int[] bounds, int seq, int step, int x, int y, int flags) {
        frameBounds(bounds, anims[seq][step * 4], x + offsetX(seq, step, flags), y + offsetY(seq, step, flags), flags);
    }

    // x, y, width, height of all frames together, placed at x, y.
    void fillBounds(int x, int y, int[] rect, int flags) {
        for (int f = 0; f < frames.length; f++) {
            frameBox(f, flags, box);
            if (f == 0 || box[0] < rect[0]) rect[0] = box[0];
            if (f == 0 || box[1] < rect[1]) rect[1] = box[1];
            if (f == 0 || box[2] > rect[2]) rect[2] = box[2];
            if (f == 0 || box[3] > rect[3]) rect[3] = box[3];
        }
        rect[2] -= rect[0];
        rect[3] -= rect[1];
        rect[0] += x;
        rect[1] += y;
    }

    int getFrameModuleCount(int frame) {
        return frames[frame].length / 3;
    }

    int getFrameModuleX(int frame, int m) {
        return frames[frame][m * 3 + 1];
    }

    int getFrameModuleY(int frame, int m) {
        return frames[frame][m * 3 + 2];
    }

    int getFontHeight() {
        return font.getSize();
    }

    int getLineSpacing() {
        return lineSpacing;
    }

    // Advance of ' ' and of the filler '\u00a0'.
    int charWidth() {
        return spaceWidth;
    }

    // The frame that draws ch, or -1 when the BitmapFont draws it.
    int mapChar(int ch) {
        for (int i = 0; i < mapChars.length; i++) {
            if (mapChars[i] == ch) {
                return mapFrames[i];
            }
        }
        return -1;
    }

    // Builds the missing images of the frame's modules in the current palette.
    void useFrame(int frame) {
        if (frame < 0 || colours == null) {
            return;
        }
        short[] parts = frames[frame];
        for (int i = 0; i < parts.length; i += 3) {
            if (images[palette] == null || images[palette][parts[i]] == null) {
                buildCacheImages(palette, parts[i], parts[i], -1);
            }
        }
    }

    private int advance(char ch) {
        int frame = mapChar(ch);
        if (frame >= 0) {
            frameBox(frame, 0, box);
            return box[2];
        }
        return ch == '\u00a0' ? spaceWidth : font.getAdvance(ch);
    }

    void updateStringSize(String text, StringBuffer unused) {
        stringWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            stringWidth += advance(text.charAt(i));
        }
    }

    // Anchors as in J2ME: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM, otherwise left and top.
    void drawString(FrameSource g, String text, int x, int y, int anchor) {
        updateStringSize(text, null);
        if ((anchor & 1) != 0) {
            x -= stringWidth >> 1;
        } else if ((anchor & 8) != 0) {
            x -= stringWidth;
        }
        if ((anchor & 2) != 0) {
            y -= getFontHeight() >> 1;
        } else if ((anchor & 32) != 0) {
            y -= getFontHeight();
        }
        // The style keys the glyph cache, so each palette gets glyphs of its own colour.
        font.setStyle(palette);
        font.setGradientStart(textColours[palette]);
        font.setGradientEnd(textColours[palette]);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int frame = mapChar(ch);
            if (frame >= 0) {
                drawFrame(g, frame, x, y, 0, 0, 0);
            } else {
                font.drawChar(g, ch, x, y);
            }
            x += advance(ch);
        }
    }

    /**
     * Breaks at spaces and '\n'. [0] is the line count; line i (from 0) ends before char [2i+1]
     * and is [2i+2] pixels wide. The next line starts after the break char.
     */
    short[] wrapText(String text, int width, boolean unused) {
        short[] lines = new short[text.length() * 2 + 3];
        int count = 0;
        int start = 0;
        int lineWidth = 0;
        int breakAt = -1;
        int breakWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                breakAt = i;
                breakWidth = lineWidth;
            } else {
                if (ch == ' ') {
                    breakAt = i;
                    breakWidth = lineWidth;
                }
                lineWidth += advance(ch);
                if (lineWidth <= width || breakAt < start) {
                    continue;
                }
            }
            lines[++count * 2 - 1] = (short) breakAt;
            lines[count * 2] = (short) breakWidth;
            lineWidth = ch == '\n' ? 0 : lineWidth - breakWidth - advance(text.charAt(breakAt));
            start = breakAt + 1;
        }
        lines[++count * 2 - 1] = (short) text.length();
        lines[count * 2] = (short) lineWidth;
        lines[0] = (short) count;
        return lines;
    }

    // Draws lines first..last-1 (last -1 = all); the vertical anchor places the whole block.
    void drawPage(FrameSource g, String text, short[] lines, int x, int y, int first, int last, int anchor,
            int unusedA, boolean unusedB) {
        if (last < 0) {
            last = lines[0];
        }
        int step = getFontHeight() + lineSpacing;
        int height = (last - first) * step - lineSpacing;
        if ((anchor & 2) != 0) {
            y -= height >> 1;
        } else if ((anchor & 32) != 0) {
            y -= height;
        }
        anchor &= ~(2 | 32);
        for (int i = first; i < last; i++, y += step) {
            int start = i == 0 ? 0 : lines[i * 2 - 1] + 1;
            drawString(g, text.substring(start, lines[i * 2 + 1]), x, y, anchor);
        }
    }

    // buf itself, or the shared scratch buffer (at least 4096 ints) when buf is null.
    static int[] allocBuffer(int[] buf) {
        if (buf != null) {
            return buf;
        }
        if (sharedBuffer == null) {
            sharedBuffer = new int[4096];
        }
        return sharedBuffer;
    }

    /**
     * w and h are the size of the result; with flag 4 the source is h wide and w tall. The result
     * goes to out, or to a new array when out is null.
     */
    static int[] transformPixels(int[] px, int w, int h, int flags, int[] out) {
        if (out == null) {
            out = new int[w * h];
        }
        int scan = (flags & 4) != 0 ? h : w;
        for (int y = 0; y < h; y++) {
            int b = (flags & 2) != 0 ? h - 1 - y : y;
            for (int x = 0; x < w; x++) {
                int a = (flags & 1) != 0 ? w - 1 - x : x;
                out[y * w + x] = (flags & 4) != 0 ? px[a * scan + b] : px[b * scan + a];
            }
        }
        return out;
    }

    // The buffer the effect filters write w x h filtered pixels into.
    static int[] prepareOutput(int[] unused, int w, int h) {
        if (outputBuffer == null || outputBuffer.length < w * h) {
            outputBuffer = new int[w * h];
        }
        return outputBuffer;
    }
}
