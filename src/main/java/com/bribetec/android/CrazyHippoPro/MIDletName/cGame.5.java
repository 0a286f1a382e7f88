package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public final class cGame extends BaseGame
        implements Updatable, Runnable
{

    static int       frameCounter;
    public static int[] levelIds;
    private static short[] blockStarts;
    private static byte[] stateFlags;
    private static byte[] dataBytes;
    public static int stateValue;
    private static byte[] slotFlags;
    private static byte[] slotActive;
    private static byte[] cacheBytes;
    private static byte[] decodeLiterals;
    private static byte[] decodedBytes;
    static boolean paused;
    static boolean muted;
    private static byte[] soundLoadFlags;
    public static int stateCount;
    private static boolean levelClear;
    private static boolean gameOver;
    private static int progressValue;
    public static SpriteData[] sprites;
    private static int hiScore;
    private static int bonus;
    private static int scriptLength;
    private static boolean bossPhase;
    private static short headerShort;
    private static int[] activeMenu;
    static int       cameraX;
    static int       cameraY;
    static int       cameraZ;
    private static int cellCount;
    private static Hashtable cacheTable;
    private static Random random;
    private static InputStream currentStream;
    private static int readPos;
    private static int bytesLoaded;
    private static int[] blockOffsets;
    private static short blockCount;
    private static int currentBlock;
    private static Hashtable cacheMap;
    private static boolean compressed;
    private static int[] loadedHandles;
    private static byte[][] dialogBytes;
    private static int[] blockSizes;
    private static int[][] blockOffsets2;
    private static String[][] blockNames;
    private static DataStore dialogScreen;
    public static int frameCount;
    public static int stageNumber;
    private static byte[][] archiveEntries;
    public static FrameSource currentGraphics   = null;
    private static int fallLimit = 25;
    private static int bytesRead = 0;
    private static String charsetName = "UTF-8";
    static int levelSelected;
    static int[][] spriteOverrides;
    static short[][][] cellState;
    private static short[][] cellFlags;
    private static String[][] cellTexts;
    private static int[] bodyBytes;
    private static boolean[] soundEnabled;
    static int cursor;
    private static SpriteData currentFont;
    static int selectedIndex;
    private static String lastMessage;
    static int offsetY;
    static boolean enabled;


    private static boolean finishLevel() {
        // Runs only when both flags are set. hiScore -1 then marks that no stage is pending.
        if (levelClear && gameOver) {
            unloadStage(hiScore);
            levelClear = false;
            hiScore = -1;
            return true;
        }
        return false;
    }

    static final boolean isFlagSet(int flag) {
        return (levelSelected & (1 << flag)) != 0;
    }

    private static boolean drawCellItem(int i, int j, int i1, int j1, boolean flag) {
        short aword0[] = cellState[i][j];
        switch (aword0[0]) {
            case 101: {
                if (aword0[10] != 0 || flag) {
                    drawSpriteFrame(currentGraphics, i, j, i1, j1);
                }
                return false;
            }

            case 106: {
                if (aword0[10] != 0 || flag) {
                    FrameSource g = currentGraphics;
                    short aword4[] = cellState[i][j];
                    boolean   flag1  = hasFlag(cellFlags[i][j], 1);
                    boolean   flag2  = hasFlag(cellFlags[i][j], 2);
                    boolean   flag3  = hasFlag(cellFlags[i][j], 4);
                    boolean   flag4  = hasFlag(cellFlags[i][j], 8);
                    boolean   flag5  = hasFlag(cellFlags[i][j], 16);
                    boolean   flag6  = hasFlag(cellFlags[i][j], 32);
                    short     word0  = aword4[5];
                    short     word1  = flag1 ? aword4[9] : aword4[7];
                    short     word   = flag3 ? (aword4[13] != -1 ? aword4[13] : aword4[6])
                                             : (flag2 && aword4[12] != -1 ? aword4[12]
                                             : (flag1 ? aword4[8] : aword4[6]));
                    SpriteData sprite = sprites[word0];
                    if (sprite != null) {
                        // The sprite's frame is saved and restored around the draw, so per-cell
                        // frames don't leak into other users of the shared sprite.
                        int oldFrame = 0;
                        if (word1 > 0) {
                            oldFrame = sprite.getFrame();
                            sprite.setFrame(word1);
                        }
                        if (flag4) pushEffect(9, false);
                        if (flag5) {
                            pushEffect(12, false);
                            spriteOverrides[12][1] = 64;
                        }
                        if (flag6) {
                            pushEffect(12, false);
                            // Each draw raises progressValue by 15 and uses the old value as the
                            // fade amount. Starting from 0, seventeen draws reach 255, after which
                            // flag bit 32 is cleared and the fade stops.
                            int savedProgress = progressValue;
                            spriteOverrides[12][1] = savedProgress;
                            progressValue = savedProgress + 15;
                        }
                        sprite.draw(g, word, aword4[2] + i1, aword4[3] + j1, 0, 0, 0);
                        // Effects are popped in the reverse order of pushing.
                        if (flag5) popEffect(12, false);
                        if (flag4) popEffect(9, false);
                        if (word1 > 0) sprite.setFrame(oldFrame);
                        if (cellTexts[i][j] != null) {
                            String text = cellTexts[i][j];
                            short short0 = aword4[14];
                            switchState(short0);
                            short short2 = aword4[17];
                            int currentFrame = 0;
                            if (short2 > 0) {
                                currentFrame = cGame.currentFont.getFrame();
                                cGame.currentFont.setFrame(short2);
                            }
                            currentFont.drawText(g, text, i1 + aword4[2] + aword4[15], j1 + aword4[3] + aword4[16], 3);
                            if (short2 > 0) cGame.currentFont.setFrame(currentFrame);
                            if (flag6) {
                                popEffect(12, false);
                                if (progressValue >= 255)
                                    cellFlags[i][j] = (short) (cellFlags[i][j] & ~32);
                            }
                        }
                    }
                }
                return false;
            }

            case 102: {
                if (cellTexts[i][j] != null && (aword0[18] != 0 || flag)) {
                    drawCellAt(cellTexts[i][j], i, j, i1, j1);
                    return false;
                }
                return false;
            }

            case 109: {
                // Falls through to the final return false; this case never draws anything itself.
                if (aword0[8] != 0 || !flag) return false;
                break;
            }

            case 107: {
                short short1 = cellState[i][j][2];
                short short3 = cellState[i][j][3];
                short short4 = cellState[i][j][5];
                short short5 = cellState[i][j][6];
                drawRectFill(currentGraphics, short1, short3, short4, short5);
                // Only the filled-rectangle case reports true to the caller.
                return true;
            }

            case 103: {
                drawCellRect(currentGraphics, i, j, i1, j1);
                return false;
            }

            case 104: {
                if (aword0[14] != 0 || flag) {
                    drawCellRect(currentGraphics, i, j, i1, j1);
                }
                return false;
            }

            case 105: {
                if (aword0[7] != 0 || flag) {
                    short aword5[] = cellState[i][j];
                    int x = aword5[2] + i1;
                    int y = aword5[3] + j1;
                    short width = aword5[5];
                    short height = aword5[6];
                    int alphaA = aword5[9] & 0xff;
                    // ARGB packing. Index 9 supplies alpha, and indices 10 to 12 supply red, green
                    // and blue.
                    int colorA = (aword5[10] & 0xff) << 16 | alphaA << 24 | (aword5[11] & 0xff) << 8 | aword5[12] & 0xff;
                    int alphaB = aword5[13] & 0xff;
                    int colorB = (aword5[14] & 0xff) << 16 | alphaB << 24 | (aword5[15] & 0xff) << 8 | aword5[16] & 0xff;
                    int gradDir;
                    switch (aword5[8]) {
                        case 0:
                            gradDir = 0x10;
                            break;

                        case 1:
                            gradDir = 0x20;
                            break;

                        case 2:
                            gradDir = 4;
                            break;

                        case 3:
                            gradDir = 8;
                            break;

                        default:
                            gradDir = 0x10;
                            break;
                    }
                    // Both ends opaque: the graphics layer draws the gradient directly
                    if (alphaA == 255 && alphaB == 255) {
                        drawGradientRect(currentGraphics, x, y, width, height, colorA, colorB, gradDir);
                        return false;
                    }
                    int span;
                    int steps;
                    if (gradDir != 0x10 && gradDir != 0x20) {
                        span = height;
                        steps = width;
                    } else {
                        span = width;
                        steps = height;
                    }
                    int color;
                    int endColor;
                    // Directions 4 and 0x10 run from colorB to colorA; the others run from colorA
                    // to colorB.
                    if (gradDir != 4 && gradDir != 0x10) {
                        endColor = colorB;
                        color = colorA;
                    } else {
                        endColor = colorA;
                        color = colorB;
                    }
                    // The buffer holds one tile of the gradient. For a vertical gradient
                    // (0x10/0x20) the tile is band pixels wide and height rows tall. For a
                    // horizontal one (4/8) it is width wide and band rows tall. The tile is then
                    // drawn repeatedly until span is covered.
                    int[] gradBuf = SpriteData.allocBuffer((int[]) null);
                    int band;
                    // band is capped so that band * steps fits the shared buffer. For example,
                    // with a 4096-entry buffer and 64 colour steps, at most 64 pixels are filled
                    // per step.
                    if (span < gradBuf.length / steps) {
                        band = span;
                    } else {
                        band = gradBuf.length / steps;
                    }
                    int alpha1 = color >>> 24;
                    int red1 = color >> 16 & 0xff;
                    int green1 = color >> 8 & 0xff;
                    int blue1 = color & 0xff;
                    int red2 = endColor >> 16 & 0xff;
                    int green2 = endColor >> 8 & 0xff;
                    int blue2 = endColor & 0xff;
                    steps--;
                    // 16.16 fixed-point channel increments per step
                    int da = ((endColor >>> 24) - alpha1 << 16) / steps;
                    // Example: red from 0 to 255 over 256 steps gives steps = 255 and dr = 65536,
                    // so red rises by exactly 1 per step.
                    int dr = (red2 - red1 << 16) / steps;
                    int dg = (green2 - green1 << 16) / steps;
                    int db = (blue2 - blue1 << 16) / steps;
                    int rowCount = steps + 1;
                    int ca = alpha1 << 16;
                    int cr = red1 << 16;
                    int cg = green1 << 16;
                    int cb = blue1 << 16;
                    int rowSkip;
                    int stride;
                    if (gradDir != 4 && gradDir != 8) {
                        stride = 1;
                        rowSkip = 0;
                    } else {
                        // For horizontal gradients each step fills one column. This jump moves
                        // from the bottom of that column back to the top of the next one.
                        rowSkip = -(width * band) + 1;
                        stride = width;
                    }
                    int pos = 0;
                    int row = 0;
                    // The colour is updated only after a row or column is written, so the first
                    // one always gets the unchanged start colour.
                    while (row < rowCount) {
                        int k = band;
                        while (--k >= 0) {
                            gradBuf[pos] = color;
                            pos += stride;
                        }
                        ca += da;
                        cr += dr;
                        cg += dg;
                        cb += db;
                        pos += rowSkip;
                        row++;
                        // Takes the integer part of each 16.16 channel and puts it back in ARGB
                        // position. For example, cr = 0x00C38000 gives red 0xC3.
                        color = ca << 8 & ~0xffffff | 0xff0000 & cr | cg >> 8 & 0xff00 | cb >> 16 & 0xff;
                    }
                    if (gradDir != 4 && gradDir != 8) {
                        if (gradDir != 0x10 && gradDir != 0x20) {
                            break;
                        }
                        while (span > 0) {
                            drawPixels(currentGraphics, gradBuf, 0, band, x, y, band < span ? band : span, height, true, true, 0, -1, true);
                            span -= band;
                            x += band;
                        }
                        break;
                    }
                    while (span > 0) {
                        drawPixels(currentGraphics, gradBuf, 0, width, x, y, width, band < span ? band : span, true, true, 0, -1, true);
                        span -= band;
                        y += band;
                    }
                }
                return false;
            }
        }
        return false;
    }

    private static boolean hasFlag(short word0, int i) {
        return (word0 & i) != 0;
    }

    private static final boolean resolveFlag(boolean flag, int i) {
        // Mode 1 forces false, mode 2 forces true, and any other mode (such as -1 from
        // resetEffect) keeps the caller's flag.
        if (i == 1) return false;
        return i != 2 ? flag : true;
    }

    /**
     * Boxes are {left, top, right, bottom} with inclusive edges, so boxes that only touch count as
     * intersecting.
     */
    public static boolean intersects(int ai[], int ai1[]) {
        if (ai[0] > ai1[2]) return false;
        if (ai[2] < ai1[0]) return false;
        if (ai[1] > ai1[3]) return false;
        return ai[3] >= ai1[1];
    }

    private static byte[] loadScriptBytes(String s) {
        byte abyte0[] = null;
        if (!"".equals("") && "" != null) abyte0 = "".getBytes();
        byte aes[] = loadRecordBytes(s, abyte0);
        return aes;
    }

    private static byte[] loadRecordBytes(String s, byte abyte0[]) {
        byte abyte1[] = null;
        try {
            openRecordStore(s);
            // Only record 1 is read, and only when the store has records. A store error returns
            // null. The store is closed whether or not reading worked.
            if (dialogScreen.size() > 0) abyte1 = dialogScreen.readRecord(1);
        }
        catch (DataStoreException ex){}
        closeDialog();
        return abyte1;
    }

    static final int[] renderSprite(FrameSource g, GlyphImage image, int x, int y, int w, int h, int i1, boolean flag, boolean flag1) {
        int ai[] = SpriteData.allocBuffer((int[]) null);
        // The image pixels go into the shared buffer with scan length w, tightly packed.
        readPixels(image, ai, 0, w, 0, 0, w, h);
        return renderLayer(g, ai, x, y, w, h, i1, flag, flag1, true);
    }

    static final int[] renderLayer(FrameSource g, int ai[], int x, int y, int w, int h, int fx, boolean grayscale, boolean skipShaders, boolean muteOnReturn) {
        // muted starts as the grayscale flag; the effect routines may then set it true.
        muted = grayscale;
        frameCounter = w;
        cameraX = h;
        cameraY = w;
        cameraZ = h;
        int ai1[];
        // Pixels are transformed only when one of these effect bits is set. Otherwise the source
        // buffer is used as is.
        if ((levelSelected & 0x5600) != 0) {
            if ((fx & 4) != 0) {
                // transform flag 4 swaps width and height
                frameCounter = h;
                cameraX = w;
                w = frameCounter;
                h = cameraX;
            }
            ai1 = SpriteData.transformPixels(ai, w, h, fx, null);
        } else {
            ai1 = ai;
        }
        int ai2[] = SpriteData.prepareOutput(ai1, w, h);
        // Bits 0x2000 and 0x10000 suppress all pixel effects. Otherwise fade (0x1000) wins over
        // shade (0x200), and tint (0x4000) applies only when none of 0x400, 0x20, 0x40, 0x80 or
        // 0x100 is set.
        if ((levelSelected & 0x2000) == 0 && (levelSelected & 0x10000) == 0) {
            if ((levelSelected & 0x1000) != 0) {
                boolean flag1 = resolveFlag(skipShaders, spriteOverrides[12][0]);
                return fadePixels(ai1, ai2, w * h, spriteOverrides[12][1], grayscale, flag1);
            }
            if ((levelSelected & 0x200) != 0) {
                boolean flag2 = resolveFlag(skipShaders, spriteOverrides[9][0]);
                return shadePixels(ai1, ai2, w * h, spriteOverrides[9][2], spriteOverrides[9][1], grayscale, flag2);
            }
            if ((levelSelected & 0x400) == 0 && (levelSelected & 0x20) == 0 && (levelSelected & 0x40) == 0
                    && (levelSelected & 0x80) == 0 && (levelSelected & 0x100) == 0
                    && (levelSelected & 0x4000) != 0) {
                return tintPixels(ai1, ai2, h * w, spriteOverrides[14][0]);
            }
        }
        // null means no effect produced a buffer.
        return null;
    }

    private static final int[] tintPixels(final int[] sourceBuffer, final int[] outputBuffer, final int pixelCount, final int tintColor) {
        int p = pixelCount;
        while (p > 0) {
            --p;
            // Any pixel with non-zero alpha becomes the flat tint colour, including its alpha.
            // Fully transparent pixels are copied through.
            if ((sourceBuffer[p] & 0xFF000000) != 0) {
                outputBuffer[p] = tintColor;
            } else {
                outputBuffer[p] = sourceBuffer[p];
            }
        }
        // An output whose tint is not fully opaque marks muted.
        if ((tintColor & 0xFF000000) != 0xFF000000) {
            muted = true;
        }
        return outputBuffer;
    }

    private static final int[] shadePixels(final int[] sourceBuffer, final int[] outputBuffer, final int pixelCount, final int blendAmount,
                                           final int opacity, final boolean maskMagenta, final boolean scaleAlpha) {
        // A negative opacity keeps alpha and red and recolours green and blue from red. A
        // non-negative opacity yields grey from red with a new alpha.
        if (opacity < 0) {
            if (blendAmount <= 0) {
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int pixel = sourceBuffer[p];
                    int red = pixel >> 16 & 0xFF;
                    outputBuffer[p] = pixel & 0xFFFF0000 | red << 8 | red;
                }
            } else {
                // At 255 or more the source buffer itself is returned and nothing is written to
                // the output.
                if (blendAmount >= 255) {
                    return sourceBuffer;
                }
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int pixel = sourceBuffer[p];
                    int red = pixel >> 16 & 0xFF;
                    outputBuffer[p] = pixel & 0xFFFF0000;
                    // Moves green toward red by blendAmount/256. For example, red 200, green 100
                    // and blend 128 give 150.
                    outputBuffer[p] = ((((pixel >> 8 & 0xFF) - red) * blendAmount >> 8) + red & 0xFF) << 8 | outputBuffer[p];
                    outputBuffer[p] = (((pixel & 0xFF) - red) * blendAmount >> 8) + red & 0xFF | outputBuffer[p];
                }
            }
        } else {
            muted = true;
            if (scaleAlpha) {
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int red = sourceBuffer[p] >> 16 & 0xFF;
                    // Scales the existing alpha by opacity/256, so opacity is expected in 0..255.
                    // For example, alpha 200 at opacity 128 becomes 100.
                    outputBuffer[p] = red | (((sourceBuffer[p] >>> 24) * opacity >> 8 & 0xFF) << 24 | red << 16 | red << 8);
                }
            } else if (maskMagenta) {
                int alpha = opacity << 24;
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int pixel = sourceBuffer[p];
                    // Pixels whose red and blue are both 255 become fully transparent.
                    if ((pixel & 0xFF00FF) != 0xFF00FF) {
                        int red = pixel >> 16 & 0xFF;
                        outputBuffer[p] = red | (red << 16 | alpha | red << 8);
                        continue;
                    }
                    outputBuffer[p] = 0;
                }
            } else {
                int alpha = opacity << 24;
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int red = sourceBuffer[p] >> 16 & 0xFF;
                    outputBuffer[p] = red | (red << 16 | alpha | red << 8);
                }
            }
        }
        return outputBuffer;
    }

    private static final int[] fadePixels(final int[] sourceBuffer, final int[] outputBuffer, final int pixelCount, int fadeAmount,
                                          final boolean grayscale, final boolean isMonochrome) {
        int i = 255;
        // Clamps the fade to 0..255. Negative values become 0 and values above 255 become 255.
        if (fadeAmount < 0) {
            i = 0;
        } else if (fadeAmount <= 255) {
            i = fadeAmount;
        }

        int k = i & 0xFF;
        if (isMonochrome) {
            for (int p = pixelCount; p > 0; ) {
                --p;
                int colorSum = sourceBuffer[p] >>> 24;
                if (colorSum != 0) {
                    // Scales the existing alpha. For example, alpha 200 with fade 128 gives 100,
                    // and fully transparent pixels stay 0.
                    outputBuffer[p] = (colorSum * k >> 8 & 0xFF) << 24 | ((sourceBuffer[p]) & 0xFFFFFF);
                } else {
                    outputBuffer[p] = 0;
                }
            }
        } else if (grayscale) {
            int k1 = k << 24;
            for (int p = pixelCount; p > 0; ) {
                --p;
                if ((sourceBuffer[p] & 0xFF000000) != 0) {
                    outputBuffer[p] = (sourceBuffer[p]) & 0xFFFFFF | k1;
                } else {
                    outputBuffer[p] = 0;
                }
            }
        } else {
            int k1 = k << 24;
            for (int p = pixelCount; p > 0; ) {
                --p;
                // This branch also gives fully transparent pixels the fade alpha.
                outputBuffer[p] = (sourceBuffer[p]) & 0xFFFFFF | k1;
            }
        }
        muted = true;
        return outputBuffer;
    }

    private static void skipBytes(int i) {
        if (i == 0) return;
        // Mode 3 reads the stream directly, so skip() is used and repeated until the whole count
        // is consumed. Other modes go through readBytes, which can't seek, so bytes are read and
        // discarded in 256-byte chunks.
        if (readPos == 3) {
            // bytesLoaded grows by the requested count even if a skip later fails.
            bytesLoaded += i;
            while (i > 0) {
                long l = i;
                try {
                    i = (int) (l - currentStream.skip(i));
                }
                catch (Exception exception){
                    return;
                }
            }
            return;
        }
        if (decodeLiterals == null) decodeLiterals = new byte[256];
        for (; i > 256; i -= 256) readBytes(decodeLiterals, 0, 256);

        if (i > 0) readBytes(decodeLiterals, 0, i);
    }

    private static Object readObjectAt(int i) {
        decodeBlock(i);
        // bytesRead is cleared first so that only this object's bytes are added to bytesLoaded.
        // Compressed chunks don't advance bytesLoaded here.
        bytesRead = 0;
        Object obj;
        if (compressed) {
            byte abyte0[] = readCompressedChunk(i);
            obj = readObject(new ByteArrayInputStream(abyte0));
        } else {
            obj = readObject(currentStream);
            bytesLoaded += bytesRead;
        }
        return obj;
    }

    /**
     * Both an out-of-range index and a decoding failure give "".
     */
    static String readArchiveString(int index) {
        if (index >= archiveEntries.length) return "";
        String str = "";
        try {
            str = new String(archiveEntries[index], "UTF-8");
        } catch (Exception ex) {}
        return str;
    }

    protected static void initLookupTables() {
        cacheTable = new Hashtable();
        cacheMap = new Hashtable();
        // key codes ('0'..'9', '#', '*', soft keys) to internal key indices
        cacheMap.put(new Integer(48),  new Integer(6));
        cacheMap.put(new Integer(49),  new Integer(7));
        cacheMap.put(new Integer(50),  new Integer(1));
        cacheMap.put(new Integer(51),  new Integer(9));
        cacheMap.put(new Integer(52),  new Integer(3));
        cacheMap.put(new Integer(53),  new Integer(5));
        cacheMap.put(new Integer(54),  new Integer(4));
        cacheMap.put(new Integer(55),  new Integer(13));
        cacheMap.put(new Integer(56),  new Integer(2));
        cacheMap.put(new Integer(57),  new Integer(15));
        cacheMap.put(new Integer(35),  new Integer(17));
        cacheMap.put(new Integer(42),  new Integer(16));
        cacheMap.put(new Integer(-6),  new Integer(18));
        cacheMap.put(new Integer(-7),  new Integer(19));
        cacheMap.put(new Integer(-8),  new Integer(24));
        // Negative action codes -1 to -5 map to 1 to 5.
        cacheTable.put(new Integer(-5),  new Integer(5));
        cacheTable.put(new Integer(-1),  new Integer(1));
        cacheTable.put(new Integer(-2),  new Integer(2));
        cacheTable.put(new Integer(-3),  new Integer(3));
        cacheTable.put(new Integer(-4),  new Integer(4));
    }


    static String readBlockString(int index) {
        // Packs the block in the upper bits and the entry in the low 10 bits. For example, index
        // 2053 is block 2, entry 5, so a block holds at most 1024 entries.
        int i = index >> 10, j = index & 0x3ff;
        String result;
        // Once compressBlock has run for this block, strings come from the decoded array and the
        // raw bytes are no longer used.
        if (blockNames != null && blockNames[i] != null) {
            result = blockNames[i][j];
        } else {
            result = null;
            try {
                // An entry's length is the next offset minus its own, so each block keeps one more
                // offset than it has entries. A zero length yields null.
                int strLen = blockOffsets2[i][j + 1] - blockOffsets2[i][j];
                if (strLen == 0) {
                    result = null;
                } else {
                    if (!charsetName.equals("UTF-8")) {
                        // custom charset: skip UTF-8 decoder
                        result = new String(dialogBytes[i], blockOffsets2[i][j], strLen, charsetName);
                    } else {
                        result = decodeUtf8(dialogBytes[i], blockOffsets2[i][j], strLen);
                    }
                }
            } catch (Exception ex) {}
        }
        return result;
    }

    private static void clearBuffers() {
        if (slotFlags != null && slotActive != null) {
            // Both arrays must hold at least fallLimit entries.
            for (int i = 0; i < fallLimit; i++) {
                slotFlags[i] = 0;
                slotActive[i] = 0;
            }
        }
    }

    private static void loadBlockOffsets() {
        // Calculate number of blocks in current batch
        int blkCount;
        // The last group has no following start, so its size comes from the header total instead.
        if (currentBlock == blockCount - 1)
            blkCount = headerShort - blockStarts[currentBlock];
        else
            blkCount = blockStarts[currentBlock + 1] - blockStarts[currentBlock];
        // Reads count + 1 offsets so the final entry's length can also be taken as a difference.
        blockOffsets = new int[blkCount + 1];
        // Read 32-bit little-endian offsets
        for (int i = 0; i < blkCount + 1; i++) {
            // These offsets are little-endian, unlike readIntBE.
            blockOffsets[i] = readByte() & 0xFF
                    | (readByte() & 0xFF) << 8
                    | (readByte() & 0xFF) << 16
                    | (readByte() & 0xFF) << 24;
        }
    }

    private static void compressBlock(int i) {
        if (blockSizes[i] != 0) {
            // Decodes every entry once while the raw bytes and offsets still exist. It must run
            // before those are dropped, because readBlockString needs them for blocks not yet
            // decoded.
            String[] names = new String[blockSizes[i]];
            for (int j = 0; j < blockSizes[i]; j++)
                names[j] = readBlockString((i << 10) + j);
            blockNames[i] = names;
            blockOffsets2[i] = null;
            dialogBytes[i] = null;
            System.gc();
        }
    }

    private static void releaseAll() {
        closeStream();
        if (readPos == 3) cacheBytes = null;
        System.gc();
    }

    private static void releaseHandle(int i) {
        if (loadedHandles == null) return;
        // -1 marks an empty handle slot. After release, both the slot and the block size read as
        // empty.
        int j = loadedHandles[i];
        if (j != -1) {
            if (blockNames[j] != null) {
                for (int k = 0; k < blockSizes[j]; k++)
                    blockNames[j][k] = null;
                blockNames[j] = null;
            }
            blockOffsets2[j] = null;
            dialogBytes[j] = null;
            blockSizes[j] = 0;
            loadedHandles[i] = -1;
        }
    }

    private static final void closeStream() {
        if (currentStream != null) {
            try { currentStream.close(); } catch (Exception ex) {}
            currentStream = null;
        }
        // The position counter is reset even when there is no open stream.
        bytesLoaded = 0;
    }

    private static void resetEffect(int effect) {
        switch (effect) {
            case 9:
                // Defaults: effect 9 has mode and opacity -1 with blend 0; effect 12 has full
                // opacity 255 and mode -1; effect 14 tints opaque black.
                spriteOverrides[9][1] = -1;
                spriteOverrides[9][0] = -1;
                spriteOverrides[9][2] = 0;
                break;

            case 12:
                spriteOverrides[12][1] = 255;
                spriteOverrides[12][0] = -1;
                break;

            case 14:
                spriteOverrides[14][0] = 0xFF000000;
                break;

            default:
                break;
        }
    }

    private static void closeDialog() {
        if (dialogScreen != null) {
            try {
                if (false) {
                    throw (DataStoreException) null;
                }
                dialogScreen.close();
            }
            catch (DataStoreException ex) {}
            dialogScreen = null;
        }
    }

    private static boolean isKindTwo(int i) {
        return levelIds[i] == 2;
    }

    private static boolean isKindOne(int i) {
        return levelIds[i] == 1;
    }

    private static boolean isKindThree(int i) {
        return levelIds[i] == 3;
    }

    private static int countActiveFlags() {
        int i = 0;
        // stateFlags must hold at least 32 entries, and only bit 0 of each is counted.
        for (int j = 0; j < 32; j++)
            if ((stateFlags[j] & 1) != 0) i++;

        return i;
    }

    static int randomInRange(int i, int j) {
        if (j != i) {
            int b = random.nextInt();
            if (b < 0) b = -b;
            // For j > i the result lies in i..j-1. For example, (3, 7) gives 3 to 6. Equal bounds
            // return that bound.
            j = (b % (j - i)) + i;
        }
        return j;
    }

    static final int getCanvasHeight(FrameSource g, boolean flag) {
        return g.getHeight();
    }

    private static int readUnsignedByte(InputStream is) throws IOException {
        int value = is.read();
        // The end-of-stream value -1 is returned but not counted.
        if (value >= 0) bytesRead++;
        return value;
    }

    private static int readIntBE(byte[] source, int offset) {
        return (source[offset] & 0xFF) << 24
                | (source[offset + 1] & 0xFF) << 16
                | (source[offset + 2] & 0xFF) << 8
                | source[offset + 3] & 0xFF;
    }

    // Decodes one- to three-byte UTF-8 sequences; malformed input yields ""
    private static String decodeUtf8(byte[] source, int start, int length) {
        // Each decoded char consumes at least one byte, so length chars is always enough. Only
        // outPos of them are used.
        char[] decoded = new char[length];
        int end = start + length;
        int outPos = 0;
        while (start < end) {
            if ((source[start] & 0x80) == 0) {
                decoded[outPos++] = (char) source[start++];
            } else if ((source[start] & 0xE0) == 224 && start + 2 < end
                    && (source[start + 1] & 0xC0) == 128
                    && (source[start + 2] & 0xC0) == 128) {
                decoded[outPos++] = (char) (((source[start] & 0x0F) << 12)
                        | ((source[start + 1] & 0x3F) << 6)
                        | (source[start + 2] & 0x3F));
                start += 3;
            } else {
                if ((source[start] & 0xC0) != 192 || start + 1 >= end
                        || (source[start + 1] & 0xC0) != 128)
                    return "";
                decoded[outPos++] = (char) (((source[start] & 0x1F) << 6)
                        | (source[start + 1] & 0x3F));
                start += 2;
            }
        }
        return new String(decoded, 0, outPos);
    }

    private static void resetProgress() {
        gameOver = false;
        levelClear = true;
        bonus = 0;
        // Restarts the script counter at the menu length and clears the boss and over states.
        scriptLength = activeMenu.length;
        bossPhase = false;
    }

    public static void stopSoundIfEnabled(int i) {
        if (soundEnabled[i]) {
            SoundManager.stop(i);
        }
    }
}
