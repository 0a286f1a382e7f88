package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.InputStream;
import java.util.Hashtable;

public final class cGame extends CanvasBase implements GameConstants, Runnable {
    static int frameTime;
    public static int[] sharedValues;
    private static short[] shortTable;
    private static short[] shortBuffer;
    private static byte[] byteTable;
    private static byte[] byteBuffer;
    private static byte[] saveData;
    public static int numberFormat;
    static int selectedItem;
    private static byte[] keyStates;
    private static byte[] keyEvents;
    private static byte[] rawData;
    private static byte[] rangeInput;
    private static byte[] decodeOutput;
    private static short[] probabilities;
    public static int displayMode;
    public static GameView gameView;
    private static cGame canvasInstance;
    private static Hashtable defaultKeyMap;
    private static InputStream resourceStream;
    private static int resourceOffset;
    private static int resourceFormat;
    private static Hashtable customKeyMap;
    private static int currentPointer;
    private static boolean compressed;
    private static int rangeInputLength;
    private static long rangeSize;
    private static long rangeCode;
    private static int rangeInputPos;
    static cGame gameInstance;
    public static boolean active;
    public static int currentValue;
    private static byte[][] byteChunks;
    public static int[] valueTable;
    static int screenWidth = 800;
    static int screenHeight = 480;
    private static int[] intTable;
    private static int[] intBuffer;
    private static int[] intScratch;
    private static int[] intCache;
    static short[][][] layoutData;
    private static int[] intList;
    private static boolean[] settings;
    static int counter;
    private static boolean[] screenActive;
    private static int[] screenStates;
    private static LayerSprite layerSprite;
    static int stage;
    static boolean ready;
    private static int nextScreen;
    static boolean busy;
    private static int slideOffset;
    private static int slideState;
    private static int[] savedPositions;
    static int position;
    private static boolean menuExpanded;
    private static int menuTimer;
    private static int betAmount;
    static int spins;
    private static int[] reelTimers;
    private static int[] reelStartItems;
    private static int[] reelSpeeds;
    private static boolean[] reelStopping;
    private static int slotState;
    private static String slotMessage;
    private static int[] reelResults;
    private static int[] coinPrizes;
    private static int blinkTimer;
    private static int winRoll;
    static int[] stats;
    static boolean visible;
    private static int[][] tutorialElements;
    static int x;
    static int y;
    static boolean tutorialShown;
    private static String[] mediaNames;

    private static void handleOptionsAction(int action) {
        switch (action) {
            case 7:
                // Ignored while a slide is already running, so one press starts one transition.
                if (slideState != 1) {
                    // Entries 8 to 11 are deactivated and marks 12 and 13 hidden before sliding to
                    // screen 4.
                    for (int item = 8; item <= 13; item++) {
                        if (item <= 11) {
                            setElementActive(12, item, false);
                        } else {
                            setElementVisible(12, item, false);
                        }
                    }
                    slideState = 1;
                    slideOffset = 0;
                    nextScreen = 4;
                    playSound(1, 17, false);
                }
                break;
            case 8:
                if (!settings[0]) {
                    settings[0] = !settings[0];
                    playSound(0, 4, true);
                } else {
                    stopSound(0);
                    settings[0] = !settings[0];
                }
                // Element 12 is shown exactly while settings[0] is false.
                setElementVisible(12, 12, !settings[0]);
                break;
            case 9:
                settings[1] = !settings[1];
                setElementVisible(12, 13, !settings[1]);
                break;
            case 10:
                if (slideState != 1) {
                    for (int item = 8; item <= 11; item++) {
                        setElementActive(12, item, false);
                    }
                    slideState = 1;
                    slideOffset = 0;
                    nextScreen = 8;
                    playSound(1, 17, false);
                }
                break;
            case 11:
                if (slideState != 1) {
                    for (int item = 8; item <= 11; item++) {
                        setElementActive(12, item, false);
                    }
                    slideState = 1;
                    slideOffset = 0;
                    nextScreen = 9;
                    playSound(1, 17, false);
                }
                break;
            case 14:
                // menuTimer is -1 when no expand or collapse is running; presses during the
                // animation are ignored.
                if (menuTimer == -1) {
                    menuTimer = 0;
                    boolean expanded;
                    if (!menuExpanded) {
                        expanded = true;
                    } else {
                        expanded = false;
                    }
                    menuExpanded = expanded;
                    if (expanded) {
                        // Element 6 appears at the start of expansion and is hidden only when
                        // collapsing finishes.
                        setElementVisible(12, 6, true);
                    }
                    playSound(1, 17, false);
                }
                break;
            default:
                break;
        }
    }

    protected static int Pointer_GetNumPointers() {
        return 10;
    }

    protected static void Pointer_SetCurrentPointer(int pointer) {
        cGame.currentPointer = pointer;
    }

    private static void initOptionsScreen() {
        screenStates[10] = 2;
        setScreenVisible(10, false, false);
        menuTimer = -1;
        menuExpanded = false;
        // Remembers the x of background items 1 to 4.
        for (int i = 1; i <= 4; i++) {
            savedPositions[i - 1] = layoutData[12][i][2];
        }
    }

    // Moves the background elements left, wrapping them around the screen.
    private static void scrollBackground(int screenId) {
        for (int item = 1; item <= 4; item++) {
            // Items 1 and 2 scroll 1 pixel per frame, items 3 and 4 scroll 2.
            int speed = item < 3 ? 1 : 2;
            int newX = layoutData[screenId][item][2] - speed;
            // Each layer spans two screen widths. At 800 wide, an item reaching -800 jumps to 800.
            if (newX <= -screenWidth) {
                newX += screenWidth << 1;
            }
            setElementProperty(screenId, item, 2, newX);
        }
    }

    private static void updateOptionsScreen() {
        updateScreen(12);
        scrollBackground(12);
        if (getTouchedItem() == 19) {
            selectedItem = -1;
        }
        switch (slideState) {
            case 1:
                // The offset grows by 10 per frame and each frame moves by the current offset. By
                // offset 70 the elements have moved 10 + 20 + ... + 70 = 280 pixels, element 5 up
                // and elements 6 to 14 down.
                if (slideOffset < 70) {
                    slideOffset += 10;
                } else {
                    setScreenVisible(10, false, true);
                    setScreenVisible(nextScreen, true, true);
                }
                setElementProperty(12, 5, 3, layoutData[12][5][3] - slideOffset);
                for (int item = 6; item <= 14; item++) {
                    setElementProperty(12, item, 3, layoutData[12][item][3] + slideOffset);
                }
                break;
            case 3:
                // The return moves by the offset before shrinking it. Starting from 70 that is 70
                // + 60 + ... + 10 = 280, undoing the slide-out.
                setElementProperty(12, 5, 3, layoutData[12][5][3] + slideOffset);
                for (int item = 6; item <= 14; item++) {
                    setElementProperty(12, item, 3, layoutData[12][item][3] - slideOffset);
                }
                if (slideOffset > 0) {
                    slideOffset -= 10;
                    break;
                }
                slideState = 0;
                break;
            default:
                break;
        }
        // Every 80 ms one more menu entry is expanded or collapsed.
        if (menuTimer >= 0 && (menuTimer += frameTime) >= 80) {
            // Subtracting 80 rather than zeroing carries the extra time into the next step.
            menuTimer -= 80;
            if (menuExpanded) {
                // Expanding activates entries 11 down to 8, one per step, restoring marks 13 and
                // 12 from the settings. It ends at entry 8.
                for (int item = 11; item >= 8; item--) {
                    if (!isElementActive(12, item)) {
                        setElementActive(12, item, true);
                        if (item == 9) {
                            setElementVisible(12, 13, !settings[1]);
                            return;
                        }
                        if (item == 8) {
                            setElementVisible(12, 12, !settings[0]);
                            menuTimer = -1;
                        }
                        return;
                    }
                }
                return;
            }
            // Collapsing deactivates entries 8 up to 11 along with their marks. Finishing at 11
            // stops the timer and hides element 6.
            for (int item = 8; item <= 11; item++) {
                if (isElementActive(12, item)) {
                    setElementActive(12, item, false);
                    if (item == 9) {
                        setElementVisible(12, 13, false);
                    } else if (item == 8) {
                        setElementVisible(12, 12, false);
                    }
                    if (item == 11) {
                        menuTimer = -1;
                        setElementVisible(12, 6, false);
                    }
                    return;
                }
            }
            return;
        }
    }

    /**
     * Coins are deducted only if the whole amount is covered; otherwise stats[0] is left unchanged
     * and false is returned.
     */
    private static boolean spendCoins(int amount) {
        boolean paid;
        if (stats[0] >= amount) {
            stats[0] -= amount;
            paid = true;
        } else {
            paid = false;
        }
        return paid;
    }

    private static void initSlotScreen() {
        screenStates[2] = 0;
        resetScreen(2);
        loadScreen(2, true);
        reelTimers[0] = 1000;
        slotState = 0;
        for (int i = 0; i <= 2; i++) {
            reelStopping[i] = false;
            reelSpeeds[i] = 22;
            reelResults[i] = 0;
        }
        betAmount = 10;
        setElementText(13, 26, getText(214));
        slotMessage = getText(214);
        // Any tutorial step other than -1 disables element 31 and hides elements 3, 4 and 37. At
        // -1, element 31 shows text 44 followed by 200.
        if (stats[51] != -1) {
            setElementEnabled(13, 31, false);
            setElementVisible(13, 3, false);
            setElementVisible(13, 4, false);
            setElementActive(13, 37, false);
        } else {
            setElementText(13, 31, new StringBuffer().append(getText(44)).append(formatNumber(200, numberFormat)).toString());
        }
        stopSound(8);
    }

    private static boolean playMediaClip(int index) {
        return canvasInstance.playMedia(false, false, mediaNames[index]);
    }

    private static void updateSlotScreen() {
        updateScreen(13);
        setElementText(13, 33, formatNumber(spins, numberFormat));
        setElementText(13, 34, formatNumber(stats[0], numberFormat));
        setElementText(13, 30, new StringBuffer().append(getText(212)).append(formatNumber(betAmount, numberFormat)).append(getText(213)).toString());
        switch (slotState) {
            case 0:
                {
                    // The message flips whenever the countdown crosses a multiple of 500 ms. For
                    // example, going from 1000 to 980 changes the period from 2 to 1.
                    int period = reelTimers[0] / 500;
                    reelTimers[0] -= frameTime;
                    if (reelTimers[0] / 500 != period) {
                        if (getElementText(13, 26) == getText(214)) {
                            setElementText(13, 26, slotMessage);
                        } else {
                            setElementText(13, 26, getText(214));
                        }
                    }
                    if (reelTimers[0] <= 0) {
                        reelTimers[0] = 0;
                        // When the countdown ends with no spins left, the slot screen closes and
                        // screen 3 is shown; otherwise the reels start.
                        if (spins == 0) {
                            setScreenVisible(0, false, true);
                            setScreenVisible(2, false, true);
                            setScreenVisible(3, true, true);
                            break;
                        }
                        slotState = 1;
                    }
                    break;
                }
            case 1:
                spinReels();
                // While spinning, the prompt alternates between texts 214 and 215 each second.
                // Keeping the remainder stops the timing from drifting.
                if ((blinkTimer += frameTime) >= 1000) {
                    blinkTimer -= 1000;
                    if (getElementText(13, 26) == getText(214)) {
                        setElementText(13, 26, getText(215));
                        break;
                    }
                    setElementText(13, 26, getText(214));
                }
                break;
            case 2:
                // The result is scored only after reel 2 has a result and has fully stopped.
                if (reelResults[2] != 0 && reelSpeeds[2] == 0) {
                    if (reelResults[0] == reelResults[1] && reelResults[0] == reelResults[2] && reelResults[1] == reelResults[2]) {
                        // Symbols 29 to 31 pay coinPrizes[0..2], 32 to 34 add one to
                        // stats[39..41], 35 adds one spin and 36 adds three. The message is text
                        // 216 + (symbol - 29), so 33 shows text 220.
                        switch (reelResults[0]) {
                            case 29:
                            case 30:
                            case 31:
                                stats[0] += coinPrizes[reelResults[0] - 29];
                                playSound(1, 10, false);
                                break;
                            case 32:
                            case 33:
                            case 34:
                                stats[reelResults[0] + 39 - 32]++;
                                break;
                            case 35:
                            case 36:
                                spins += reelResults[0] == 35 ? 1 : 3;
                                break;
                            default:
                                break;
                        }
                        saveGame();
                        setElementText(13, 26, getText(reelResults[0] + 216 - 29));
                        slotMessage = getText(reelResults[0] + 216 - 29);
                        slotState = 0;
                        // The result message stays for 3 s before the next spin or exit.
                        reelTimers[0] = 3000;
                        addProgress(9, 1);
                        playSound(1, 20, false);
                    } else {
                        setElementText(13, 26, getText(224));
                        slotMessage = getText(224);
                        slotState = 0;
                        reelTimers[0] = 3000;
                    }
                    // All reels return to full speed. reelTimers[0] is skipped because it now
                    // holds the message countdown.
                    for (int i = 0; i <= 2; i++) {
                        reelResults[i] = 0;
                        reelStopping[i] = false;
                        reelSpeeds[i] = 22;
                        if (i != 0) {
                            reelTimers[i] = 0;
                        }
                    }
                    break;
                }
                spinReels();
                break;
            default:
                break;
        }
    }

    /**
     * Each reel owns three items starting at reelStartItems[reel] and moves one step per 30 ms of
     * accumulated frame time. Its items move up by the reel speed and jump down 330 once y reaches
     * 134 or less.
     */
    private static void spinReels() {
        for (int reel = 0; reel <= 2; reel++) {
            if (reelSpeeds[reel] != 0) {
                reelTimers[reel] += frameTime;
                if (reelTimers[reel] >= 30) {
                    reelTimers[reel] = 0;
                    int item = reelStartItems[reel];
                    int landing = 0;
                    for (; item <= reelStartItems[reel] + 2; item++) {
                        int itemY = layoutData[13][item][3] - reelSpeeds[reel];
                        // Speed 22 is full spin and never decays. Any lower speed drops by one per
                        // tick until 0, so from 17 that takes 17 ticks, about 510 ms. Reaching
                        // speed 8 on the ninth tick tells the next reel to stop.
                        if (item == reelStartItems[reel] + 2 && reelSpeeds[reel] != 22 && reelSpeeds[reel] > 0) {
                            reelSpeeds[reel]--;
                            if (reelSpeeds[reel] == 8 && reel != 2) {
                                reelStopping[reel + 1] = true;
                            }
                        }
                        if (itemY <= 134) {
                            itemY += 330;
                            // A stopping reel that is still at full speed lands on its first wrap,
                            // and the symbols chosen from then on decide the result.
                            if (reelStopping[reel] && reelSpeeds[reel] == 22) {
                                landing = 1;
                            }
                            int symbol;
                            // On reels 1 and 2, a winRoll of 1 copies reel 0's result and forces
                            // three of a kind; otherwise symbols are random.
                            if (item >= reelStartItems[1] && landing != 0) {
                                if (winRoll == 1) {
                                    setElementFrame(13, item, reelResults[0]);
                                } else {
                                    symbol = randomInt(29, 37);
                                    setElementFrame(13, item, symbol);
                                }
                            } else {
                                symbol = randomInt(29, 37);
                                // Tutorial step 10 forces symbol 32 on reel 0.
                                if (stats[51] == 10 && landing != 0) {
                                    symbol = 32;
                                }
                                setElementFrame(13, item, symbol);
                            }
                        }
                        setElementProperty(13, item, 3, itemY);
                    }
                    if (landing != 0) {
                        for (int slot = reelStartItems[reel]; slot <= reelStartItems[reel] + 2; slot++) {
                            int slotY = layoutData[13][slot][3];
                            // The item sitting at exactly y 464 is the result. Every item of the
                            // reel then moves up one pixel.
                            if (slotY == 464) {
                                reelResults[reel] = getElementFrame(13, slot);
                                if (reel == 0) {
                                    // winRoll is drawn once, when reel 0 lands. Tutorial step 10
                                    // forces it to 1.
                                    winRoll = randomInt(0, 2);
                                    if (stats[51] == 10) {
                                        winRoll = 1;
                                    }
                                }
                            }
                            slotY--;
                            setElementProperty(13, slot, 3, slotY);
                        }
                        // 17 starts the slowdown. reelResults stays 0 until landing, because
                        // symbol frames start at 29.
                        reelSpeeds[reel] = 17;
                    }
                }
            }
        }
    }

    /**
     * The custom mapping wins, then the default map. Unmapped keys give 0, and so does every key
     * while no custom map exists.
     */
    private static byte mapKey(int keyCode) {
        Integer key = new Integer(keyCode);
        byte mapped;
        if (customKeyMap == null) {
            mapped = 0;
        } else {
            Integer custom = (Integer) customKeyMap.get(key);
            if (custom != null) {
                mapped = custom.byteValue();
            } else {
                Integer fallback = (Integer) defaultKeyMap.get(key);
                mapped = fallback != null ? fallback.byteValue() : (byte) 0;
            }
        }
        return mapped;
    }

    /**
     * Save layout: coins as an int at 7, two blocks of 16 ints at 11 and 75 (stats 1 to 16 and 17
     * to 32), five unsigned bytes at 139 to 143, then ints from 144 to 196. Block entry 15 reads
     * from 71 and 135, ending at byte 138.
     */
    private static void loadStats() {
        stats[0] = readInt(saveData, 7);
        stats[48] = readInt(saveData, 188);
        stats[49] = readInt(saveData, 192);
        stats[50] = readInt(saveData, 196);
        stats[45] = readInt(saveData, 176);
        stats[46] = readInt(saveData, 180);
        stats[47] = readInt(saveData, 184);
        stats[38] = readInt(saveData, 144);
        stats[39] = readInt(saveData, 148);
        stats[40] = readInt(saveData, 152);
        stats[41] = readInt(saveData, 156);
        stats[42] = readInt(saveData, 160);
        stats[43] = readInt(saveData, 164);
        stats[44] = readInt(saveData, 168);
        stats[51] = readInt(saveData, 172);
        // Masking keeps these values in 0 to 255 instead of turning negative above 127.
        stats[33] = saveData[139] & 0xff;
        stats[34] = saveData[140] & 0xff;
        stats[35] = saveData[141] & 0xff;
        stats[36] = saveData[142] & 0xff;
        stats[37] = saveData[143] & 0xff;
        for (int i = 0; i < 16; i++) {
            stats[i + 1] = readInt(saveData, (i << 2) + 11);
            stats[i + 17] = readInt(saveData, (i << 2) + 75);
        }
    }

    /**
     * stats[51] is the tutorial step. Steps 0 to 4 point at screen 11; steps 5 to 9 point at
     * screen 2, and only while screenActive[6]. The pointer text is 226 + step.
     */
    private static void updateTutorial() {
        switch (stats[51]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Steps 1 to 3 wait until no slide is running.
                if (slideState != 0 && (stats[51] == 1 || stats[51] == 2 || stats[51] == 3)) {
                    break;
                }
                if (stats[51] == 1 && !tutorialShown) {
                    setElementActive(11, 100, false);
                    setElementAnimation(11, 98, 6, 43, -1);
                    // Label 99 sits 11 right of and 16 below arrow 98. On screen 2, label 22 sits
                    // 13 right of and 17 below arrow 21.
                    setElementProperty(11, 98, 2, 270);
                    setElementProperty(11, 98, 3, 205);
                    setElementProperty(11, 99, 2, 281);
                    setElementProperty(11, 99, 3, 221);
                    tutorialShown = true;
                } else if (stats[51] == 2 && !tutorialShown) {
                    setElementAnimation(11, 98, 6, 42, -1);
                    setElementProperty(11, 98, 2, 126);
                    setElementProperty(11, 98, 3, 238);
                    setElementProperty(11, 99, 2, 137);
                    setElementProperty(11, 99, 3, 254);
                    tutorialShown = true;
                } else if (stats[51] == 3 && !tutorialShown) {
                    setElementAnimation(11, 98, 6, 43, -1);
                    setElementProperty(11, 98, 2, 294);
                    setElementProperty(11, 98, 3, 207);
                    setElementProperty(11, 99, 2, 305);
                    setElementProperty(11, 99, 3, 223);
                    tutorialShown = true;
                } else if (stats[51] == 4 && !tutorialShown) {
                    setElementAnimation(11, 98, 6, 44, -1);
                    setElementProperty(11, 98, 2, 228);
                    setElementProperty(11, 98, 3, 287);
                    setElementProperty(11, 99, 2, 239);
                    setElementProperty(11, 99, 3, 303);
                }
                // Steps 1 to 3 refresh the text on every call; other steps only until they are
                // marked shown.
                if (!tutorialShown || stats[51] == 1 || stats[51] == 2 || stats[51] == 3) {
                    setElementText(11, 99, getText(stats[51] + 226));
                }
                for (int i = 0; i < tutorialElements[stats[51]].length; i++) {
                    highlightElement(11, tutorialElements[stats[51]][i], 0, 0, true);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (screenActive[6]) {
                    if (stats[51] == 5 && !tutorialShown) {
                        tutorialShown = true;
                        setElementAnimation(2, 21, 6, 44, -1);
                        setElementProperty(2, 21, 2, x - 220);
                        setElementProperty(2, 21, 3, y - 200);
                        setElementProperty(2, 22, 2, x - 207);
                        setElementProperty(2, 22, 3, y - 183);
                        setElementText(2, 22, getText(stats[51] + 226));
                    } else if (stats[51] == 6 && !tutorialShown) {
                        // Steps 6, 8 and 9 choose animation and position by whether y is in the
                        // upper half (y <= 240 at height 480).
                        setElementAnimation(2, 21, 6, y <= screenHeight >> 1 ? 41 : 42, -1);
                        setElementProperty(2, 21, 2, x + 80);
                        setElementProperty(2, 21, 3, y <= screenHeight >> 1 ? y : y - 200);
                        setElementProperty(2, 22, 2, x + 93);
                        setElementProperty(2, 22, 3, y <= screenHeight >> 1 ? y + 17 : y - 183);
                    } else {
                        int labelY;
                        if (stats[51] == 7 && !tutorialShown) {
                            setElementAnimation(2, 21, 6, 44, -1);
                            setElementProperty(2, 21, 2, 261);
                            setElementProperty(2, 21, 3, 240);
                            setElementProperty(2, 22, 2, 274);
                            labelY = 257;
                            setElementProperty(2, 22, 3, labelY);
                        } else if (stats[51] == 8 && !tutorialShown) {
                            setElementAnimation(2, 21, 6, y <= screenHeight >> 1 ? 43 : 44, -1);
                            setElementProperty(2, 21, 2, x - 430);
                            setElementProperty(2, 21, 3, y <= screenHeight >> 1 ? y + 30 : y - 180);
                            setElementProperty(2, 22, 2, x - 417);
                            setElementProperty(2, 22, 3, y <= screenHeight >> 1 ? y + 47 : y - 163);
                        } else if (stats[51] == 9 && !tutorialShown) {
                            setElementAnimation(2, 21, 6, y <= screenHeight >> 1 ? 43 : 44, -1);
                            setElementProperty(2, 21, 2, x - 450);
                            setElementProperty(2, 21, 3, y <= screenHeight >> 1 ? y + 10 : y - 180);
                            setElementProperty(2, 22, 2, x - 437);
                            labelY = y <= screenHeight >> 1 ? y + 27 : y - 163;
                            setElementProperty(2, 22, 3, labelY);
                        }
                    }
                    if (!tutorialShown) {
                        setElementText(2, 22, getText(stats[51] + 226));
                    }
                    for (int i = 0; i < tutorialElements[stats[51]].length; i++) {
                        highlightElement(2, tutorialElements[stats[51]][i], 0, 0, true);
                    }
                    // Only steps 5, 6, 8 and 9 refresh the hint panel.
                    if (stats[51] != 5 && stats[51] != 6 && stats[51] != 8 && stats[51] != 9) {
                        break;
                    }
                    gameView.hintPanel.refresh();
                }
                break;
            default:
                break;
        }
        // Every step except 1, 2, 3 and 5 is marked shown after one pass, so its placement runs
        // once.
        if (stats[51] != 1 && stats[51] != 2 && stats[51] != 3 && stats[51] != 5) {
            tutorialShown = true;
        }
    }

    private static void clearKey(int key) {
        keyStates[19] = 0;
        keyEvents[19] = 0;
    }

    private static boolean isKeyDown(int key) {
        return keyStates[19] > 0;
    }

    // Reads the next resource; compressed resources are unpacked with an LZMA-style range decoder.
    private static byte[] readResource(int index) {
        int size = getResourceSize(index);
        byte[] data;
        if (compressed) {
            data = null;
            // Any exception here is swallowed, so the method returns null and resourceOffset is
            // not advanced.
            try {
                InputStream stream = cGame.resourceStream;
                // The buffer is one byte longer than the stream. The spare last byte is set to
                // 0xFF below, so the decoder has one readable byte past the data.
                byte[] input = new byte[size + 1];
                readFully(stream, input, 0, size);
                int outSize = 0;
                // The header is 1 properties byte, 4 dictionary-size bytes, then an 8-byte
                // little-endian unpacked size. Only the low 4 bytes of that size (offsets 5 to 8)
                // are used, so the output must fit in an int.
                for (int k = 0; k < 4; k++) {
                    outSize += (input[k + 5] & 0xff) << (k << 3);
                }
                // The properties byte packs (pb * 5 + lp) * 9 + lc. For example, 93 gives pb = 2,
                // lp = 0 and lc = 3.
                int props = input[0] & 0xff;
                int pb = props / 45;
                int rest = props % 45;
                int lp = rest / 9;
                int lc = rest % 9;
                // There are 1846 fixed probabilities plus 768 for each literal context. With lc =
                // 3 and lp = 0 that is 1846 + 768 * 8 = 7990 shorts.
                int probCount = (768 << lc + lp) + 1846;
                cGame.decodeOutput = new byte[outSize];
                cGame.probabilities = new short[probCount];
                int initCount = (768 << lc + lp) + 1846;
                short[] probs = cGame.probabilities;
                int posMask = (1 << pb) - 1;
                int literalPosMask = (1 << lp) - 1;
                if (probCount << 1 >= initCount << 1) {
                    for (int p = 0; p < initCount; p++) {
                        // 1024 is half of the 11-bit probability scale, so every bit starts at
                        // even odds.
                        probs[p] = 1024;
                    }
                    int inputLength = input.length;
                    rangeInput = input;
                    rangeInputLength = inputLength;
                    // Position 13 skips the header. The next five bytes prime the 32-bit code; the
                    // first of them is the encoder's leading zero byte.
                    rangeInputPos = 13;
                    cGame.rangeCode = 0L;
                    cGame.rangeSize = 4294967295L;
                    input[rangeInputLength - 1] = -1;
                    for (int p = 0; p < 5; p++) {
                        cGame.rangeCode = cGame.rangeCode << 8 | rangeInput[rangeInputPos++] & 0xff;
                    }
                    int outPos = 0;
                    int rep3 = 1;
                    int rep2 = 1;
                    int rep1 = 1;
                    int state = 0;
                    int rep0 = 1;
                    int prevByte = 0;
                    int afterMatch = 0;
                    while (outPos < outSize) {
                        int posState = outPos & posMask;
                        // Probability layout: 0 is-match (16 per state), 192/204/216/228 rep
                        // flags, 240 rep0-long, 432 slot trees, 688 special distances, 802 align
                        // bits, 818 and 1332 the match and rep length coders, 1846 literals.
                        if (decodeBit((state << 4) + 0 + posState) == 0) {
                            // The literal context comes from the top lc bits of the previous byte
                            // and the low lp bits of the position. With lc = 3, lp = 0 and
                            // previous byte 0xC5 this gives 6 * 768 + 1846 = 6454.
                            int literalBase = (((prevByte & 0xff) >> 8 - lc) + ((outPos & literalPosMask) << lc)) * 768 + 1846;
                            // Literal state update: states 0 to 3 go to 0, states 4 to 9 drop by
                            // 3, and states 10 to 11 drop by 6.
                            if (state < 4) {
                                state = 0;
                            } else if (state < 10) {
                                state -= 3;
                            } else {
                                state -= 6;
                            }
                            // Right after a match, the literal is coded against the byte rep0
                            // back. The matched-bit tables sit at +256 and +512 in the 768 block.
                            // After the first differing bit, decoding falls back to the plain
                            // tree.
                            if (afterMatch != 0) {
                                byte matchByte = cGame.decodeOutput[outPos - rep0];
                                int symbol = 1;
                                do {
                                    int matchBit = matchByte >> 7 & 1;
                                    matchByte <<= 1;
                                    int bit = decodeBit((matchBit + 1 << 8) + literalBase + symbol);
                                    symbol = symbol << 1 | bit;
                                    if (matchBit != bit) {
                                        for (; symbol < 256; symbol = decodeBit(symbol + literalBase) | symbol << 1) {}
                                        break;
                                    }
                                } while (symbol < 256);
                                prevByte = symbol & 0xff;
                                afterMatch = 0;
                            } else {
                                int symbol = 1;
                                do {
                                    int shifted = symbol << 1;
                                    symbol = decodeBit(symbol + literalBase) | shifted;
                                } while (symbol < 256);
                                prevByte = symbol & 0xff;
                            }
                            cGame.decodeOutput[outPos] = (byte) prevByte;
                            outPos++;
                            continue;
                        }
                        int matchLength;
                        if (decodeBit(state + 192) == 1) {
                            if (decodeBit(state + 204) == 0) {
                                // Short rep: one byte is copied from rep0 with no length coded.
                                if (decodeBit((state << 4) + 240 + posState) == 0) {
                                    state = state < 7 ? 9 : 11;
                                    prevByte = cGame.decodeOutput[outPos - rep0] & 0xff;
                                    cGame.decodeOutput[outPos] = (byte) prevByte;
                                    outPos++;
                                    afterMatch = 1;
                                    continue;
                                }
                            } else {
                                // Picks rep1, rep2 or rep3 and rotates it to the front, keeping
                                // the other distances in order.
                                if (decodeBit(state + 216) != 0) {
                                    if (decodeBit(state + 228) != 0) {
                                        int tmp = rep2;
                                        rep2 = rep3;
                                        rep3 = tmp;
                                    }
                                    int tmp = rep1;
                                    rep1 = rep2;
                                    rep2 = tmp;
                                }
                                int tmp = rep0;
                                rep0 = rep1;
                                rep1 = tmp;
                            }
                            matchLength = decodeLength(1332, posState);
                            state = state < 7 ? 8 : 11;
                        } else {
                            state = state < 7 ? 7 : 10;
                            matchLength = decodeLength(818, posState);
                            // There is one slot tree per length class. Lengths are still 0-based
                            // here, and 3 and above share the last tree.
                            int distance = decodeBitTree(((matchLength < 4 ? matchLength : 3) << 6) + 432, 6);
                            // Slots 0 to 3 are the distance itself. Otherwise the slot gives the
                            // top two bits and the count of extra bits; slot 10 gives 4 extra bits
                            // above base (2 << 4) = 32.
                            if (distance >= 4) {
                                int directBits = (distance >> 1) - 1;
                                int base = (distance & 1 | 2) << directBits;
                                if (distance < 14) {
                                    distance = decodeReverseBitTree(base + 688 - distance - 1, directBits) + base;
                                } else {
                                    long range = cGame.rangeSize;
                                    long code = cGame.rangeCode;
                                    int direct = 0;
                                    for (int bitsLeft = directBits - 4; bitsLeft > 0; bitsLeft--) {
                                        range >>= 1;
                                        direct <<= 1;
                                        if (code >= range) {
                                            code -= range;
                                            direct |= 1;
                                        }
                                        // The range is renormalised whenever it falls below 2^24,
                                        // which keeps 32 bits of precision.
                                        if (range < 16777216L) {
                                            range <<= 8;
                                            code = code << 8 | rangeInput[rangeInputPos++] & 0xff;
                                        }
                                    }
                                    cGame.rangeSize = range;
                                    cGame.rangeCode = code;
                                    distance = (direct << 4) + base + decodeReverseBitTree(802, 4);
                                }
                            }
                            // Distances are stored one-based, so rep0 = 1 copies the previous
                            // byte.
                            distance++;
                            rep3 = rep2;
                            rep2 = rep1;
                            rep1 = rep0;
                            rep0 = distance;
                        }
                        // Match lengths are coded from a minimum of 2.
                        matchLength += 2;
                        int nextPos;
                        while (true) {
                            prevByte = cGame.decodeOutput[outPos - rep0] & 0xff;
                            byte[] out = cGame.decodeOutput;
                            nextPos = outPos + 1;
                            out[outPos] = (byte) prevByte;
                            matchLength--;
                            // The copy stops at outSize, so a match running past the declared size
                            // is cut short.
                            if (matchLength <= 0 || nextPos >= outSize) {
                                break;
                            }
                            outPos = nextPos;
                        }
                        outPos = nextPos;
                        afterMatch = 1;
                    }
                }
                cGame.probabilities = null;
                rangeInput = null;
                System.gc();
                resourceOffset = size + resourceOffset;
                data = cGame.decodeOutput;
                cGame.decodeOutput = null;
            } catch (Exception e) {}
        } else {
            data = new byte[size];
            readResourceBytes(data, 0, data.length);
        }
        return data;
    }

    // Formats of 127 and above mark the resource set as compressed.
    private static void setResourceFormat(int format) {
        cGame.resourceFormat = format;
        // Format 130, for example, becomes 3 with compression on. Below 127 the format is kept and
        // the compressed flag is left as it was.
        if (format >= 127) {
            cGame.resourceFormat -= 127;
            compressed = true;
        }
    }

    /**
     * Returns 0 while element 14 on screen 2 is inactive, 2 when its property 6 is 14, and 1
     * otherwise.
     */
    public static int getTutorialState() {
        int state;
        if (!isElementActive(2, 14)) {
            state = 0;
        } else {
            switch (layoutData[2][14][6]) {
                case 14:
                    state = 2;
                    break;
                default:
                    state = 1;
                    break;
            }
        }
        return state;
    }
}
