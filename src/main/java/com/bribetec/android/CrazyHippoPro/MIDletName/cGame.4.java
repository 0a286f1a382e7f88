package com.bribetec.android.CrazyHippoPro.MIDletName;
import java.io.InputStream;
import java.util.Hashtable;

public final class cGame extends BaseGame implements Updatable
   , Runnable {
    static int frameDelta;
    public static int[] gameData;
    private static short[] blockStarts;
    private static byte[] soundLoadFlags;
    public static int gameState;
    private static String label;
    private static byte[] cacheBytes;
    private static byte[] cachedBytes;
    static boolean isActive;
    public static int gameSubState;
    public static Sprite[] sprites;
    public static DataTable currentLayout;
    private static short headerShort;
    private static String currentSource;
    private static int scrollOffsetX;
    private static int scrollTick;
    private static InputStream currentStream;
    private static int readPos;
    private static int readEnd;
    private static int bytesLoaded;
    private static short blockCount;
    private static int currentBlock;
    private static Hashtable cacheMap;
    private static GameRecordStore dialogScreen;
    public static boolean running;
    public static int selection;
    public static FrameSource currentGraphics = null;
    static int screenWidth = 800;
    static int screenHeight = 480;
    private static int bytesRead = 0;
    public static DataTable currentDialog;
    static short[][][] cellState;
    private static short[][] cellFlags;
    private static String[][] cellTexts;
    private static int[] slotHealth;
    private static int[] slotAmmo;
    private static String[] slotNames;
    private static int[] bodyBytes;
    private static int[] slotY;
    private static int[] slotZ;
    static int frameCount;
    private static int[] groupIds;
    private static int groupCount;
    private static boolean[] buttonEnabled;
    private static int[] cellFlags2;
    private static Sprite currentFont;
    private static Sprite defaultFont;
    static int gameMode;
    private static boolean lockOn;
    private static int slideOffset;
    private static int cursorStep;
    private static int columnCount;
    static int counter;
    private static int[] layerIndex;
    public static int[][] animCells;
    static int activeCount;
    static int x;
    static int y;

    /**
     * Each record is a run of shorts read two bytes at a time. The record's type is in values[0],
     * and the record must end exactly where the next one begins, because nothing checks for a
     * partial record at the end of the array.
     */
    private static void parseRecords(byte[] bytes) {
        int index = 0;
        while (index < bytes.length) {
            // The short at byte 8 of the record (values[4]) counts the shorts that follow the
            // five-short header. For example, 10 gives a 15-short, 30-byte record, and index
            // advances by 30.
            int len = readShortLE(bytes, index + 8) + 5;
            int[] values = new int[len];
            for (int i = 0; i < len; i++) {
                values[i] = readShortLE(bytes, index);
                index += 2;
            }
            // Most types store the whole record under a slot index taken from a fixed position in
            // it. A later record with the same index replaces the earlier one.
            switch (values[0]) {
                case 1001:
                    cGame.animCells[values[13]] = values;
                    break;

                case 1003:
                    // The layer table is keyed by values[11]. Only layer 0 also builds
                    // currentDialog.
                    layerIndex[values[11]] = values[7];
                    if (values[11] == 0) {
                        cGame.currentDialog = DataTable.create(values);
                    }
                    break;

                case 1004:
                    DataTable.rewardSlots[values[12]] = values;
                    break;

                case 1005:
                    cGame.currentLayout = null;
                    cGame.currentLayout = DataTable.create(values);
                    break;

                case 1006:
                    cGame.gameData = values;
                    break;

                case 1007:
                    DataTable.enemySlots[values[16]] = values;
                    break;

                case 1008:
                    // Every 1008 record writes slot 0, so only the last one in the data is kept.
                    DataTable.effectSlots[0] = values;
                    break;

                default:
                    // Unknown types are still passed to DataTable.create, but the result is not
                    // kept here.
                    DataTable.create(values);
                    break;
            }
        }
    }

    // Always fills the buffer from index 0; a read error ends the loop early.
    private static int readStreamBytes(InputStream is, byte[] buf, int offset, int count) {
        int pos = 0;
        int remaining = count;
        while (remaining > 0) {
            try {
                int n = is.read(buf, pos, remaining);
                remaining -= n;
                pos += n;
                continue;
            } catch (Exception e) {
            }
            break;
        }
        // The total grows by the requested count, not by the bytes actually read, and that same
        // count is returned.
        bytesRead += count;
        return count;
    }

    /**
     * Reads from currentStream, so openScript must have opened a stream first. The counting rule
     * matches readStreamBytes.
     */
    private static int readResourceBytes(byte[] buf, int offset, int count) {
        int pos = 0;
        int remaining = count;
        while (remaining > 0) {
            try {
                int n = currentStream.read(buf, pos, remaining);
                remaining -= n;
                pos += n;
                continue;
            } catch (Exception e) {
            }
            break;
        }
        bytesLoaded += count;
        return count;
    }

    private static void openScript(String scriptName) {
        // readPos is reset on every call, even when the same script stays open.
        readPos = 1;
        // The stream is reopened only when either name is null or the names differ. The same name
        // keeps the open stream and its cached bytes.
        if (currentSource == null || scriptName == null || scriptName.compareTo(currentSource) != 0) {
            closeStream();
            currentSource = scriptName;
            // Clearing the cache and readEnd keeps the previous script's bytes from being served
            // for the new one.
            cacheBytes = null;
            readEnd = 0;
            currentStream = openStream(currentSource);
            // Header order is fixed: one short, then the block count, then that many block start
            // shorts. All of them must be read before loadHeaderBlocks.
            headerShort = (short) readHeaderShort();
            blockStarts = new short[blockCount = (short) readHeaderShort()];
            for (int i = 0; i < blockCount; i++) {
                blockStarts[i] = (short) readHeaderShort();
            }
            currentBlock = 0;
            loadHeaderBlocks();
        }
    }

    /**
     * Indices below activeCount get 0 and the rest get 1. For example, activeCount 3 gives
     * 0,0,0,1,1.
     */
    public static void updateSlots() {
        for (int i = 0; i < 5; i++)
            setSpriteFrame(2, i + 0, (activeCount > 0) && (i < activeCount) ? 0 : 1);
    }

    private static void drawCellAt(String text, int layerIdx, int cellIdx, int offsetX, int offsetY) {
        FrameSource graphics = currentGraphics;
        if (text != null) {
            short[] state = cellState[layerIdx][cellIdx];
            int x = offsetX + state[2];
            int y = offsetY + state[3];
            int width = state[5];
            int height = state[6];
            int anchor = state[10];
            int alignment = state[9];
            int fontId = state[7];
            int layer = state[8];
            int effectCount = state[12];
            boolean convertToRaster = state[19] == 1;
            drawTextAligned(graphics, text, x, y, width, height, anchor, alignment, fontId, layer, effectCount, convertToRaster);
        }
    }

    public static void pushScreen(int screenIndex) {
        setScreen(1, screenIndex, false);
    }

    private static void clearFlags(boolean persistent) {
        for (int i = 0; i < groupCount; i++) {
            buttonEnabled[i] = false;
        }
    }

    /**
     * Only the bit with value 2 changes. The mask 0xfffffffd keeps every other bit.
     */
    private static void setFlagBit(int idx, boolean on) {
        if (on) {
            cGame.cellFlags2[idx] |= 2;
        } else {
            cGame.cellFlags2[idx] &= 0xfffffffd;
        }
    }

    static final int clipX(FrameSource graphics, boolean dummy) {
        return graphics.getClipX();
    }

    /**
     * Keeps one entry per key. An existing value for the key is replaced.
     */
    private static void putCache(boolean activeOnly, int key, int value) {
        Integer k = new Integer(key);
        if (cacheMap.get(k)!= null) {
            cacheMap.remove(k);
        }
        cacheMap.put(k, new Integer(value));
    }

    /**
     * columnCount is the slide phase for cells 5 to 51 of layer 11. Phase 1 slides them right and
     * ends in phase 2. Phase 3 slides them left and ends in phase 0. Cell 43 is not moved per
     * frame.
     */
    private static void updateScrollOffset(int x1, int y1, int x2, int y2, int col, int pad, int rowHeight, int color1, int alt, int altPos, int cw, int cs) {
        switch (columnCount) {
            case 1: {
                if (slideOffset == screenWidth) {
                    slideOffset = 10;
                }
                int extra = 0;
                for (int i = 5; i <= 51; i++) {
                    if (i != 43) {
                        short v = cellState[11][i][2];
                        // Only cell 5 is checked. Once its new x passes screenWidth, the phase
                        // ends after this frame.
                        if (i == 5 && slideOffset + v > screenWidth) {
                            extra = slideOffset + v - screenWidth;
                        }
                        v += slideOffset;
                        setCellValue(11, i, 2, v);
                    }
                }
                // The step grows by 8 each frame up to 80, for example 10, 18, 26 … 74, 80.
                if (slideOffset < 80) {
                    slideOffset += 8;
                    if (slideOffset > 80) {
                        slideOffset = 80;
                    }
                }
                if (extra != 0) {
                    columnCount = 2;
                }
                break;
            }
            case 3:
                // The one-time jump includes cell 43. With screenWidth 800, cell 5 moves from -434
                // to 800 and every other cell keeps its spacing.
                if (cellState[11][5][2] == -434) {
                    for (int i = 5; i <= 51; i++) {
                        int v = cellState[11][i][2];
                        v += screenWidth + 434;
                        setCellValue(11, i, 2, v);
                    }
                }
                // The step is negated so this phase moves cells left. Its size shrinks by 8 each
                // frame down to 10.
                if (slideOffset > 0) {
                    slideOffset = -slideOffset;
                }
                int extra = 0;
                for (int i = 5; i <= 51; i++) {
                    if (i != 43) {
                        short v = cellState[11][i][2];
                        // extra is added to every cell, not just cell 5, so cell 5 stops exactly
                        // at cursorStep and the spacing is kept.
                        if (i == 5 && slideOffset + v < cursorStep) {
                            extra = cursorStep - (slideOffset + v);
                        }
                        v += slideOffset + extra;
                        setCellValue(11, i, 2, v);
                    }
                }
                if (slideOffset < -10) {
                    slideOffset += 8;
                    if (slideOffset > -10) {
                        slideOffset = -10;
                    }
                }
                // Reaching cursorStep ends the slide and clears lockOn.
                if (extra != 0) {
                    columnCount = 0;
                    lockOn = false;
                }
        }
    }

    static final GameImage createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        return GameImage.createRGBImage(rgb, width, height, processAlpha);
    }

    /**
     * palettes is a bit mask and must not be negative, or the shift in the loop condition never
     * reaches zero. Caches are built only when buildCache is set.
     */
    private static Sprite loadSprite(int resourceId, int palettes, int unusedA, int unusedB, boolean buildCache,
            boolean releaseData, boolean cacheMode) {
        Sprite sprite = new Sprite();
        sprite.load(getResourceData(resourceId), 0);
        if (cacheMode) {
            sprite.setCacheMode(true);
        }
        // One cache build per palette bit that is set.
        for (int pal = 0; palettes >> pal != 0; pal++) {
            // For example, palettes 5 (binary 101) builds palettes 0 and 2, and 0 builds none.
            if ((palettes >> pal & 1) != 0 && buildCache) {
                sprite.buildCacheImages(pal, 0, -1, -1);
            }
        }
        // Source data is released only after the caches exist. releaseData alone keeps it.
        if (buildCache && releaseData) {
            sprite.releaseSourceData(true);
        }
        return sprite;
    }

    public static final InputStream getResourceAsStream(Class cls, String name) {
        return ResourceLoader.getResourceAsStream(name);
    }

    // Header byte: high nibble is element size (0 byte, 1 short, 2 int),
    // bit 3 selects a 16-bit count, low 3 bits select the array kind.
    private static Object readArray(InputStream stream) {
        Object result;
        try {
            int header = readByte(stream);
            int elementSize = header >> 4;
            int kind = header & 7;
            int count;
            if ((header & 8) != 0) {
                count = readUnsignedShort(stream);
            } else {
                count = readByte(stream);
            }
            // Kinds 0 to 2 are flat byte, short and int arrays. Any larger kind is an array of
            // arrays whose children are read recursively.
            switch (kind) {
                case 0: {
                    byte[] bytes = new byte[count];
                    result = bytes;
                    for (int i = 0; i < count; i++) {
                        bytes[i] = (byte) readByte(stream);
                    }
                    break;
                }
                case 1: {
                    short[] shorts = new short[count];
                    result = shorts;
                    if (elementSize == 0) {
                        for (int i = 0; i < count; i++) {
                            // Bytes are sign-extended, so 0xFF is stored as -1.
                            shorts[i] = (byte) readByte(stream);
                        }
                        break;
                    }
                    for (int i = 0; i < count; i++) {
                        shorts[i] = (short) readUnsignedShort(stream);
                    }
                    break;
                }
                case 2: {
                    int[] ints = new int[count];
                    result = ints;
                    if (elementSize == 0) {
                        for (int i = 0; i < count; i++) {
                            ints[i] = (byte) readByte(stream);
                        }
                        break;
                    }
                    if (elementSize == 1) {
                        for (int i = 0; i < count; i++) {
                            // The cast sign-extends, so 0xFFFF is stored as -1.
                            ints[i] = (short) readUnsignedShort(stream);
                        }
                        break;
                    }
                    for (int i = 0; i < count; i++) {
                        ints[i] = readInt(stream);
                    }
                    break;
                }
                default: {
                    Object[] items;
                    // kind & 3 picks the element type: byte for 0, short for 1, int for 2 and 3.
                    // elementSize 2 gives one level of nesting, and any other size gives two.
                    switch (kind & 3) {
                        case 0:
                            if (elementSize == 2) {
                                items = new byte[count][];
                                result = items;
                                break;
                            }
                            items = new byte[count][][];
                            result = items;
                            break;
                        case 1:
                            if (elementSize == 2) {
                                items = new short[count][];
                                result = items;
                                break;
                            }
                            items = new short[count][][];
                            result = items;
                            break;
                        default:
                            if (elementSize == 2) {
                                items = new int[count][];
                                result = items;
                                break;
                            }
                            items = new int[count][][];
                            result = items;
                            break;
                    }
                    // A failure inside a child is caught by that child's own call. That call
                    // returns null and reading carries on with the next item.
                    for (int i = 0; i < count; i++) {
                        items[i] = readArray(stream);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any other failure makes the whole array null. The stream is left wherever the read
            // stopped.
            result = null;
        }
        return result;
    }

    /**
     * Flags that are not negative absorb the animation: -3 sets 0x400, -2 sets 0x200, and the
     * animation becomes 0. Negative flags leave the animation as it is. Fields 12 and 9 are always
     * cleared.
     */
    static void resetCellAnim(int layer, int cell) {
        if (cellState[layer][cell][7] >= 0) {
            switch (cellState[layer][cell][6]) {
                case -3:
                    cellState[layer][cell][7] |= 0x400;
                    break;
                case -2:
                    cellState[layer][cell][7] |= 0x200;
                    break;
                default:
                    break;
            }
            cellState[layer][cell][6] = 0;
        }
        cellState[layer][cell][12] = 0;
        cellState[layer][cell][9] = 0;
    }

    private static void drawLayer(int layer, int offsetX, int offsetY) {
        int savedX = currentGraphics.getClipX();
        int savedY = currentGraphics.getClipY();
        int savedWidth = currentGraphics.getClipWidth();
        int savedHeight = currentGraphics.getClipHeight();
        boolean clipChanged = false;
        // The clip is restored only when some cell reports changing it.
        for (int cell = 0; cell < cellState[layer].length; cell++) {
            clipChanged |= drawLayerCell(layer, cell, offsetX, offsetY, false);
        }
        if (clipChanged) {
            setClip(currentGraphics, savedX, savedY, savedWidth, savedHeight);
        }
    }

    static void setCellValue(int layer, int cell, int index, int value) {
        // The value is narrowed to a short, so 40000 is stored as -25536.
        cellState[layer][cell][index] = (short) value;
    }

    /**
     * After storing the three fields, the same flag normalisation as resetCellAnim is applied.
     */
    static void setCellAnim(int layer, int cell, int spriteIndex, int anim, int flags) {
        cellState[layer][cell][5] = (short) spriteIndex;
        cellState[layer][cell][6] = (short) anim;
        cellState[layer][cell][7] = (short) flags;
        if (cellState[layer][cell][7] >= 0) {
            switch (cellState[layer][cell][6]) {
                case -3:
                    cellState[layer][cell][7] |= 0x400;
                    break;
                case -2:
                    cellState[layer][cell][7] |= 0x200;
                    break;
                default:
                    break;
            }
            cellState[layer][cell][6] = 0;
        }
        cellState[layer][cell][12] = 0;
        cellState[layer][cell][9] = 0;
    }

    static void setCellText(int layer, int cell, String text) {
        cellTexts[layer][cell] = text;
    }

    static void setCellEnabled(int layer, int cell, boolean enabled) {
        cellState[layer][cell][10] = (short) (enabled ? 1 : 0);
    }

    static void setButtonState(int index, boolean enabled, boolean animate) {
        cellFlags2[index] = 0;
        // This reduces to enabled || !animate. Disabling with animation leaves buttonEnabled
        // unchanged while animation 7 starts.
        if (enabled || !enabled && !animate) {
            buttonEnabled[index] = enabled;
        }
        if (enabled) {
            setButtonAnim(groupIds[index], 0, 0);
        }
        if (animate) {
            int groupId = groupIds[index];
            if (enabled) {
                setButtonAnim(groupId, 6, 0);
            } else {
                setButtonAnim(groupId, 7, 0);
            }
        }
    }

    /**
     * Big-endian: 0x01020304 is written as 01 02 03 04.
     */
    private static void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    /**
     * Each component must be 0 to 255. A larger value spills into the next channel, so green 256
     * adds 1 to red.
     */
    private static void setColorRGB(FrameSource graphics, int red, int green, int blue) {
        graphics.setColor(red << 16 | green << 8 | blue);
    }

    // The top byte of color holds the alpha.
    static void drawAlphaRect(FrameSource graphics, int x, int y, int width, int height, int color) {
        int alpha = color >>> 24;
        int rgb = color & 0xffffff;
        drawAlphaLine(graphics, x + 1, y, x + width, y, rgb, alpha, alpha);
        drawAlphaLine(graphics, x, y, x, y + height, rgb, alpha, alpha);
        drawAlphaLine(graphics, x + width, y + height, x + width, y, rgb, alpha, alpha);
        drawAlphaLine(graphics, x + width + 1, y + height, x, y + height, rgb, alpha, alpha);
    }

    static final void fillTriangle(FrameSource graphics, int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // Direction 4 runs right to left, 8 left to right, 16 bottom to top, 32 top to bottom.
    public static void fillGradient(FrameSource graphics, int x, int y, int width, int height, int startColor,
            int endColor, int direction) {
        int red = startColor >> 16 & 0xff;
        int green = startColor >> 8 & 0xff;
        int blue = startColor & 0xff;
        int redDelta = (endColor >> 16 & 0xff) - red;
        int greenDelta = (endColor >> 8 & 0xff) - green;
        int blueDelta = (endColor & 0xff) - blue;
        int right = width + x - 1;
        int bottom = height + y - 1;
        // Colours run in 16.16 fixed point, and >> 16 takes the whole part for each line.
        int redFixed = red << 16;
        int greenFixed = green << 16;
        int blueFixed = blue << 16;
        if (direction == 4) {
            int span = right - x;
            // The span is size minus one, so the size along the gradient must be at least 2, or
            // the division by zero throws. For example, red 0 to 255 over width 256 gives a step
            // of 65536, one level per column.
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; right >= x; right--) {
                setColorRGB(graphics, redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(graphics, right, y, right, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 8) {
            int span = right - x;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; x <= right; x++) {
                setColorRGB(graphics, redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(graphics, x, y, x, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 16) {
            int span = bottom - y;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; bottom >= y; bottom--) {
                setColorRGB(graphics, redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(graphics, x, bottom, right, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 32) {
            int span = bottom - y;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; y <= bottom; y++) {
                setColorRGB(graphics, redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(graphics, x, y, right, y);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        }
    }

    // Text wider than the box is drawn clipped and tracked in one of ten scroll slots.
    private static void drawScrollingText(FrameSource graphics, String text, int x, int y, int width, int height,
            int verticalAlign, int horizontalAlign) {
        int anchor;
        switch (verticalAlign) {
            case 0:
                anchor = 16;
                break;
            case 1:
                y += height >> 1;
                anchor = 2;
                break;
            case 2:
                y += height;
                anchor = 32;
                break;
            default:
                y = 0;
                anchor = 0;
                break;
        }
        int textX;
        switch (horizontalAlign) {
            case 0:
                textX = x;
                break;
            case 1:
                textX = (width >> 1) + x;
                anchor |= 1;
                break;
            case 2:
                textX = x + width;
                anchor |= 1;
                break;
            default:
                textX = 0;
                break;
        }
        int topY = y - (currentFont.getFontHeight() >> 1);
        currentFont.updateStringSize(text, null);
        // Only text wider than the box scrolls. Text that fits is drawn once at the anchor.
        if (Sprite.stringWidth > width) {
            int slot = -1;
            // Slots are matched by string equality, so equal text in two boxes shares one slot.
            for (int k = 0; k < 10; k++) {
                if (slotNames[k] != null && text.equals(slotNames[k])) {
                    slot = k;
                    break;
                }
            }
            if (slot == -1) {
                int freeSlot = -1;
                for (int k = 0; k < 10; k++) {
                    if (slotNames[k] == null) {
                        freeSlot = k;
                        break;
                    }
                }
                // When all ten slots are taken, nothing is drawn.
                if (freeSlot != -1) {
                    slotHealth[freeSlot] = 0;
                    slotAmmo[freeSlot] = 0;
                    slotNames[freeSlot] = text;
                    bodyBytes[freeSlot] = 0;
                    slotY[freeSlot] = width;
                    slotZ[freeSlot] = 20;
                    slotHealth[freeSlot] += frameDelta;
                    // The clip limits only the horizontal extent. Afterwards it is reset to the
                    // whole screen, not to its earlier value.
                    setClip(currentGraphics, x, 0, width, screenHeight);
                    currentFont.drawString(graphics, text, x, topY, 0);
                    setClip(currentGraphics, 0, 0, screenWidth, screenHeight);
                }
                return;
            }
            slotHealth[slot] += frameDelta;
            setClip(currentGraphics, x, 0, width, screenHeight);
            // The text is drawn shifted left by the slot's current offset.
            currentFont.drawString(graphics, text, x - bodyBytes[slot], topY, 0);
            setClip(currentGraphics, 0, 0, screenWidth, screenHeight);
            return;
        }
        currentFont.drawString(graphics, label, textX, y, anchor);
    }

    // Mode 2 wraps the text, 3 scrolls it sideways, 4 scrolls it upwards, others draw one line.
    private static void drawTextAligned(FrameSource graphics, String text, int x, int y, int width, int height,
            int verticalAlign, int horizontalAlign, int fontId, int palette, int mode, boolean outline) {
        if (text != null) {
            int anchor = 0;
            int textY;
            switch (verticalAlign) {
                case 0:
                    anchor = 16;
                    textY = y;
                    break;
                case 1:
                    anchor = 2;
                    textY = (height >> 1) + y;
                    break;
                case 2:
                    anchor = 32;
                    textY = y + height;
                    break;
                default:
                    textY = 0;
                    break;
            }
            int textX;
            switch (horizontalAlign) {
                case 0:
                    textX = x;
                    break;
                case 1:
                    textX = (width >> 1) + x;
                    anchor |= 1;
                    break;
                case 2:
                    textX = x + width;
                    anchor |= 1;
                    break;
                default:
                    textX = 0;
                    break;
            }
            // label carries the text into drawScrollingText and the font calls.
            label = text;
            selectFont(fontId);
            // The palette and font are per call. Both are put back at the end: the font always
            // goes back to defaultFont.
            int savedPalette = currentFont.getCurrentPalette();
            if (palette >= 0) {
                currentFont.setCurrentPalette(palette);
            }
            if (mode == 2) {
                int[] hotkeys = parseHotkeys(width, height);
                short[] lines = currentFont.wrapText(label, width, true);
                // The outline is the same text in palette 1, drawn one pixel to the left before
                // the main text so the main text lands on top.
                if (outline) {
                    currentFont.setCurrentPalette(1);
                    currentFont.drawPage(graphics, label, lines, textX - 1, textY, 0, -1, anchor, -1, false);
                    currentFont.setCurrentPalette(palette);
                }
                currentFont.drawPage(graphics, label, lines, textX, textY, 0, -1, anchor, -1, false);
                // hotkeys holds triples, and a third value of -1 means that entry has no key.
                for (int k = 0; k < hotkeys.length; k += 3) {
                    if (hotkeys[k + 2] != -1) {
                        currentFont.useFrame(currentFont.mapChar(65));
                    }
                }
            } else if (mode == 3) {
                if (outline) {
                    currentFont.setCurrentPalette(1);
                    drawScrollingText(graphics, label, x - 1, y, width, height, verticalAlign, horizontalAlign);
                    currentFont.setCurrentPalette(palette);
                }
                drawScrollingText(graphics, label, x, y, width, height, verticalAlign, horizontalAlign);
            } else if (mode == 4) {
                short[] lines = currentFont.wrapText(label, width, true);
                // One full cycle is the wrapped text's height plus half the box. For example,
                // spacing 2, line height 14, 3 lines and height 40 give 48 + 20 = 68.
                int textHeight = (currentFont.getLineSpacing() + currentFont.getLineHeight()) * lines[0] + (height >> 1);
                setClip(currentGraphics, x, y, width, height);
                if (outline) {
                    currentFont.setCurrentPalette(1);
                    currentFont.drawPage(graphics, label, lines, textX - 1, textY - scrollOffsetX, 0, -1, anchor, -1, false);
                    currentFont.setCurrentPalette(palette);
                }
                currentFont.drawPage(graphics, label, lines, textX, textY - scrollOffsetX, 0, -1, anchor, -1, false);
                // Second copy follows the first so the scroll wraps around.
                if (scrollOffsetX < textHeight && scrollOffsetX + height >= textHeight) {
                    if (outline) {
                        currentFont.setCurrentPalette(1);
                        currentFont.drawPage(graphics, label, lines, textX - 1, textY + textHeight - scrollOffsetX, 0, -1,
                                anchor, -1, false);
                        currentFont.setCurrentPalette(palette);
                    }
                    currentFont.drawPage(graphics, label, lines, textX, textY + textHeight - scrollOffsetX, 0, -1, anchor,
                            -1, false);
                }
                // scrollOffsetX and scrollTick are static, so every mode-4 text shares one scroll
                // position.
                if (scrollOffsetX + 3 >= textHeight) {
                    scrollOffsetX = 0;
                    scrollTick = 0;
                }
                // After each reset the text waits 46 frames, then moves 3 pixels per frame.
                if (scrollTick > 45) {
                    scrollOffsetX += 3;
                } else {
                    scrollTick++;
                }
                setClip(currentGraphics, 0, 0, screenWidth, screenHeight);
            } else {
                parseHotkeys(width, height);
                if (outline) {
                    currentFont.setCurrentPalette(1);
                    currentFont.drawString(graphics, label, textX - 1, textY, anchor);
                    currentFont.setCurrentPalette(palette);
                }
                currentFont.drawString(graphics, label, textX, textY, anchor);
            }
            currentFont.setCurrentPalette(savedPalette);
            currentFont = defaultFont;
        }
    }

    // Transform bit 4 swaps width and height.
    static final void drawRGB(FrameSource graphics, int[] rgb, int offset, int scanLength, int x, int y, int width,
            int height, boolean processAlpha, boolean unusedFlag, int transform, int unusedValue, boolean unusedOption) {
        int drawHeight;
        int drawScan;
        int[] pixels;
        if (transform != 0) {
            if ((transform & 4) != 0) {
                drawScan = height;
                drawHeight = width;
            } else {
                drawScan = scanLength;
                drawHeight = 0;
                scanLength = height;
                height = width;
            }
            pixels = Sprite.transformRGB(rgb, height, scanLength, transform, null);
            if ((transform & 4) == 0) {
                drawHeight = scanLength;
            }
        } else {
            drawHeight = height;
            // height now carries the drawn width into the final call.
            height = width;
            drawScan = scanLength;
            pixels = rgb;
        }
        graphics.drawRGB(pixels, offset, drawScan, x, y, height, drawHeight, processAlpha);
    }

    public static final void getRGB(GameImage image, int[] rgb, int offset, int scanLength, int x, int y, int width,
            int height) {
        image.getRGB(rgb, offset, scanLength, x, y, width, height);
    }

    /**
     * Only one record is kept. Record 1 is overwritten when the store has any records, otherwise
     * it is added. Errors are ignored, and the store is closed either way.
     */
    private static void saveRecord(String storeName, byte[] data, int unusedOffset, int length, byte[] unusedData) {
        try {
            openStore(storeName);
            if (dialogScreen.getNumRecords() > 0) {
                dialogScreen.setRecord(1, data, 0, length);
            } else {
                dialogScreen.addRecord(data, 0, length);
            }
        } catch (GameRecordStoreException e) {}
        closeStore();
    }

    private static void paintCellSprite(int[] target, int layer, int cell, int offsetX, int offsetY) {
        boolean hasAlt = testFlag(cellFlags[layer][cell], 1);
        boolean hasOverride = testFlag(cellFlags[layer][cell], 2);
        boolean hasPriority = testFlag(cellFlags[layer][cell], 4);
        short[] state = cellState[layer][cell];
        short spriteIndex = state[5];
        Sprite sprite = sprites[spriteIndex];
        if (sprite != null) {
            // Frame choice follows this order: flag 4 uses field 13 unless it is -1, then field 6.
            // Otherwise flag 2 uses field 12 unless it is -1. Otherwise flag 1 uses field 8.
            // Otherwise field 6 is used.
            sprite.paintFrame(target, hasPriority ? state[13] != -1 ? (int) state[13] : (int) state[6]
                    : hasOverride && state[12] != -1 ? (int) state[12] : hasAlt ? (int) state[8] : (int) state[6],
                    state[2] + offsetX, state[3] + offsetY, 0, false);
        }
    }
}
