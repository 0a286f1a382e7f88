package com.bribetec.android.CrazyHippoPro.MIDletName;

public final class cGame extends BaseGame implements Updatable, Runnable {

    public static int[] sharedValues;
    static int tickCount;
    public static int[] levelValues;
    public static int activePage;
    static int animStep;
    private static byte[] resourceData;
    public static int randomVariant;
    public static Actor partnerActor;
    private static cGame activeInstance;
    private static int hiScore;
    private static int[] activeMenu;
    public static int[][] objectParams;
    public static int[][] effectParams;
    public static int[][] spawnParams;
    public static int[][] particleParams;
    public static Actor[] objects;
    public static Actor[] effects;
    static cGame instance;
    public static int maxBonus;
    public static boolean gameStarted;
    public static int countdown;
    public static int scrollOffset;
    private static byte[][] resourceBlocks;
    public static int[] displayValues;
    static int screenWidth = 800;
    static final boolean debugEnabled;
    public static Actor currentDialog;
    public static Actor hudButtonRight;
    private static int[] rewardTable;
    private static int[] startMenuItems;
    private static int[] returnMenuItems;
    static short[][][] cellLayout;
    private static short[][][] layoutDefaults;
    static int frameIndex;
    private static boolean[] groupEnabled;
    private static int[] groupStates;
    private static int hitTime;
    static boolean dialogOpen;
    static int gameState;
    private static int coinsEarned;
    static boolean bossDead;
    static int hintStep;
    private static int pathIndex;
    private static int[] buttonRect;
    private static boolean dragging;
    private static boolean alert;
    private static int menuPage;
    private static int activeColumn;
    private static boolean comboActive;
    private static int[] buttonCodesA;
    private static int[] buttonCodesB;
    private static int targetGroup;
    private static int pendingPrice;
    private static int buttonHeld;
    static boolean firstRun;
    private static int maxHealth;
    private static int[][] cellOffsets;
    private static int[][][] choiceTable;
    private static int[][] menuIconIds;
    private static int[] scoreTable;
    private static int lockedTarget;
    private static boolean lockOn;
    private static int slideOffset;
    private static int columnCount;
    private static int[] cooldowns;
    private static int[] costs;
    static int cursorIndex;
    static int stepCount;
    static int roundScore;
    static int bonusIncrement;
    static int lastHits[];
    public static int cameraX2;
    public static int cameraY2;
    public static int bonusStreak;
    public static int bestCombo;
    static int maxMoves;
    static int activeCount;
    public static int currentFrame;
    static int stats[];
    static int goalAmount;
    static boolean roundOver;
    static int offsetX;
    static int offsetY;
    static boolean buttonsBuilt;

    // Moves the two button columns apart (state 1) or back together (state 3).
    private static void updateSlide() {
        switch (columnCount) {
            case 3: {
                int clampA = 0;
                for (int i = 0; i < buttonCodesA.length; i++) {
                    int k = buttonCodesA[i];
                    short l = cellLayout[11][k][2];
                    // Only the first button of the column decides the overshoot. The same
                    // correction is then applied to every button, so the spacing within the column
                    // is kept when it lands on its default x.
                    if (i == 0 && l - slideOffset < layoutDefaults[11][buttonCodesA[i]][2]) {
                        clampA = layoutDefaults[11][buttonCodesA[i]][2] - (l - slideOffset);
                    }
                    setCellProperty(11, buttonCodesA[i], 2, (l - slideOffset) + clampA);
                }

                int clampB = 0;
                for (int j1 = 0; j1 < buttonCodesB.length; j1++) {
                    int l1 = buttonCodesB[j1];
                    short i2 = cellLayout[11][l1][2];
                    if (j1 == 0 && i2 + slideOffset > layoutDefaults[11][buttonCodesB[j1]][2]) {
                        clampB = i2 + slideOffset - layoutDefaults[11][buttonCodesB[j1]][2];
                    }
                    setCellProperty(11, buttonCodesB[j1], 2, (i2 + slideOffset) - clampB);
                }

                // The closing slide ends only in a frame where both columns hit their resting x,
                // which returns the panel to the idle state (columnCount 0).
                if (clampA != 0 && clampB != 0) {
                    columnCount = 0;
                    comboActive = false;
                    if (stats[51] == 0) {
                        firstRun = true;
                        setCellTouchable(11, 100, true);
                    }
                }
                // Closing decelerates by 8 per frame down to a floor of 10, e.g. 80, 72, …, 16,
                // 10. A value of 10 or less is left unchanged.
                if (slideOffset > 10) {
                    slideOffset -= 8;
                    if (slideOffset < 10) {
                        slideOffset = 10;
                    }
                }
                break;
            }

            case 1: {
                for (int k2 = 0; k2 < buttonCodesA.length; k2++) {
                    int i3 = buttonCodesA[k2];
                    int j2 = cellLayout[11][i3][2];
                    j2 += slideOffset;
                    setCellProperty(11, buttonCodesA[k2], 2, j2);
                }

                for (int l2 = 0; l2 < buttonCodesB.length; l2++) {
                    int j3 = buttonCodesB[l2];
                    int k3 = cellLayout[11][j3][2];
                    k3 -= slideOffset;
                    setCellProperty(11, buttonCodesB[l2], 2, k3);
                }

                // Opening accelerates by 8 per frame while below 80, e.g. 10, 18, …, 74, 82. A
                // start value of screenWidth is never increased.
                if (slideOffset < 80) {
                    slideOffset += 8;
                }
                // The opening slide is finished once the first B button is at x -152 or less and
                // the first A button is at screenWidth or more.
                if (cellLayout[11][buttonCodesB[0]][2] <= -152 && cellLayout[11][buttonCodesA[0]][2] >= screenWidth) {
                    showGroup(4, false, true);
                    // Target group 6 starts a new round instead of showing a group. The break
                    // skips showGroup below.
                    if (targetGroup == 6) {
                        resetGroup(0);
                        resetGroup(1);

                        currentDialog = null;
                        partnerActor = null;
                        Actor.state = 0;
                        Actor.targetIndex = -1;
                        Actor.paused = false;
                        Actor.focusActor = null;
                        Actor.frameCount = 0;
                        Actor.energy = 500;
                        dialogOpen = false;
                        bossDead = false;
                        gameState = 3;
                        coinsEarned = 0;
                        currentFrame = 0;
                        goalAmount = 0;
                        roundOver = false;
                        Actor.distance = 0;
                        Actor.score = 0;
                        scrollOffset = 0;
                        cameraY2 = 0;
                        // Tutorial rounds (stats[51] not -1) get 1 move, other rounds get 3. Both
                        // get 2 more when stats[38] is positive.
                        Actor.tutorialMode = stats[51] != -1;
                        maxMoves = stats[51] != -1 ? 1 : 3;
                        if (stats[38] > 0) {
                            maxMoves += 2;
                        }
                        activeCount = maxMoves;
                        Actor.hitCount = 0;
                        Actor.power = 3;
                        Actor.lastLane = -1;
                        Actor.laneOffset = 0;
                        Actor.prevTarget = -1;
                        Actor.nextTarget = -1;
                        Actor.health = 1000;
                        Actor.damage = 0;
                        // Fresh arrays drop every actor and parameter row left over from the
                        // previous round.
                        objectParams = new int[40][10];
                        effectParams = new int[30][10];
                        particleParams = new int[30][15];
                        spawnParams = new int[40][10];
                        countdown = 240;
                        Actor.spawnCount = 0;
                        Actor.spawnType = -1;
                        objects = new Actor[40];
                        effects = new Actor[15];
                        Actor.spawning = false;
                        bonusIncrement = 25000;
                        maxBonus = 550;
                        bonusStreak = 0;
                        Actor.comboCount = 0;
                        bestCombo = -1;
                        Actor.speedLevel = 1;
                        for (int i2 = 0; i2 < 5; i2++) {
                            lastHits[i2] = -1;
                        }
                        Actor.itemEffect = -1;
                        Actor.invincible = false;
                        Actor.bonusTimer = 0;
                        Actor.bonusChance = 50;
                        Actor.elapsed = 0;
                        roundScore = 0;
                        Actor.finished = false;
                        // pick a random variant in 0..4, never 3
                        while ((randomVariant = randomInRange(0, 500) / 100) == 3) ;
                        hiScore = 13;
                        activeMenu = startMenuItems;
                        // Records are saved before switching screens, so the reset round state is
                        // stored first.
                        saveRecords();
                        gotoScreen(4);
                        break;
                    }
                    showGroup(targetGroup, true, true);
                }
                break;
            }
        }
    }

    private static void handleAction(int j) {

        // Actions are ignored entirely unless group 6 is enabled.
        if (!groupEnabled[6])
            return;

        switch (j) {

            // Only handled outside the tutorial (stats[51] == -1).
            case 13:
                if (stats[51] == -1) {
                    showGroup(5, true, true);
                    setStateFlag(1, 17, false);
                }
                break;

            case 14:
                // Cell 14 is made untouchable first, so the action cannot fire twice.
                setCellTouchable(2, 14, false);
                setCellActive(2, 15, false);
                Actor.itemEffect = 3;
                Actor.itemAnim.setAnimation(1, -1);
                // Which counter is spent depends on getResult() and on property 6 of cell 14. Each
                // branch saves records right after its decrement.
                if (getResult() == 1) {
                    if (cellLayout[2][14][6] == 12) {
                        stats[40]--;
                        hudButtonRight.effectTime = 7000;
                    } else {
                        stats[39]--;
                        hudButtonRight.effectTime = 4000;
                    }
                    saveRecords();
                    addStat(10, 1);
                } else {
                    stats[41]--;
                    saveRecords();
                    hudButtonRight.setAction(6);
                    hudButtonRight.effectTime = 4000;
                    addStat(11, 1);
                }
                Actor.power = 3;
                // Every history slot is filled with the current anchor, so no older positions
                // remain in it.
                for (int k = 0; k < Actor.anchorHistory.length; k++) {
                    Actor.anchorHistory[k] = hudButtonRight.anchor;
                }

                // The dialog is opened only when the game is in state 3.
                if (gameState == 3) {
                    dialogOpen = true;
                    gameState = 0;
                }

                setStateFlag(8, 23, true);
                break;
        }
    }

    private static void enterStage() {
        // The x positions stored by resetPanel are restored to cells 1..4 of group 6 below.
        groupStates[7] = 0;
        resetCell(7);

        setGroupActive(7, true);
        for (int j = 1; j <= 4; j++) {
            setCellProperty(6, j, 2, cooldowns[(j - 1)]);
        }
        // Starts the closing slide at full speed. See updateSlide case 3.
        columnCount = 3;
        slideOffset = 80;
        dragging = false;
        refreshLabels();

        return;
    }

    private static void handleMenuCommand(int j) {

        switch (j) {
            default:
                break;
            case 8:
                setStateFlag(1, 17, false);
                hudButtonRight.setAction(7);
                for (int k = 0; k <= 6; k++) {
                    showGroup(k, false, true);
                }

                hitTime = 1;
                Actor.equippedItem = -1;
                hiScore = 6;
                activeMenu = returnMenuItems;
                gotoScreen(4);
                break;
            case 9:
                // Sharing is attempted only when the screenshot call returns true.
                if (activeInstance.ScreenShot()) {
                    activeInstance.ShareGame();
                }
                break;
        }

        return;
    }

    private static void refreshLabels() {
        // Four rows at cells 6, 12, 18 and 24. Each row uses its own cell plus the next three.
        for (int j = 6; j <= 24; j += 6) {
            // The cell value minus 91 is clamped to 0..15. It indexes literalAt(63 + k),
            // levelCost, costs and stats[17 + k], e.g. value 95 gives k 4 and stats[21].
            int k = getCellValue(6, j) - 91;
            if (k < 0) {
                k = 0;
            } else if (k >= 16) {
                k = 15;
            }
            setCellText(6, j + 2, new StringBuffer().append(literalAt(k + 63)).append(formatWithSeparators(levelCost(k), activePage)).toString());
            setCellText(6, j + 3, new StringBuffer().append(literalAt(79)).append(formatWithSeparators(costs[k], activePage)).toString());
            setCellHighlight(6, j + 1, isAtLeast(stats[k + 17], levelCost(k)));
        }

        return;
    }

    private static void handleClick(int j) {
        // while stats[51] is not -1 only the one matching cell is accepted
        boolean flag = false;
        if (stats[51] == 0 && j == 100) {
            flag = true;
        } else if (stats[51] == 1 && j == 12) {
            flag = true;
        } else if (stats[51] == 2 && j == 65) {
            flag = true;
        } else if (stats[51] == 3 && j == 11) {
            flag = true;
        } else if (stats[51] == 4 && j == 63) {
            flag = true;
        } else if (stats[51] == -1) {
            flag = true;
        }
        if (flag) {
            // Row cells are spaced 9 apart (rows start at 7, 16, 25, 34), so j - 3 and j - 4 reach
            // the value cell of the same row.
            switch (j) {
                case 7:
                case 16:
                case 25:
                case 34:
                    if (menuPage == 0) {
                        // On page 0 a row is locked only if its y (property 3) lies within
                        // buttonRect's vertical span, both ends included.
                        short word0 = cellLayout[11][j][3];
                        if (word0 >= buttonRect[1] && word0 <= buttonRect[1] + buttonRect[3]) {
                            lockedTarget = j;
                        }
                    }
                    break;
                case 11:
                case 20:
                case 29:
                case 38:
                    if (!dragging) {
                        int k = getCellValue(11, j - 3) - cellOffsets[menuPage][activeColumn];
                        if (menuPage == 1) {
                            // equippedItem encodes column * 6 + index. Selecting the item that is
                            // already equipped is not charged again.
                            if (menuPage != 1 || k != Actor.equippedItem % 6 || activeColumn != Actor.equippedItem / 6) {
                                int i1 = choiceTable[menuPage][activeColumn][k];
                                stats[0] -= i1;
                            }
                            setStateFlag(1, 7, false);
                        }
                        handleMenuSelect(1, k);
                        updateAchievements();
                        if (stats[51] == 3) {
                            // Every tutorial advance clears buttonsBuilt, so the buttons are
                            // rebuilt for the next step.
                            stats[51]++;
                            buttonsBuilt = false;
                        }
                        setStateFlag(1, 17, false);
                    }
                    break;
                case 12:
                case 21:
                case 30:
                case 39:
                    if (!dragging) {
                        int k = getCellValue(11, j - 4) - cellOffsets[menuPage][activeColumn];
                        int j1;
                        // Page 2 prices depend on the item's current upgrade level. Other pages
                        // read choiceTable.
                        if (menuPage == 2) {
                            j1 = menuIconIds[Actor.upgradeLevel(k + 33)][k];
                        } else {
                            j1 = choiceTable[menuPage][activeColumn][k];
                        }
                        // Page 1 never opens the purchase dialog.
                        if (menuPage != 1) {
                            if (stats[0] >= j1) {
                                // When the item is affordable, the index and price are kept for
                                // the confirmation that follows.
                                cursorIndex = 3;
                                showGroup(0, true, true);
                                buttonHeld = k;
                                pendingPrice = j1;
                            } else {
                                cursorIndex = 0;
                                showGroup(0, true, true);
                            }
                        }
                        setStateFlag(1, 17, false);
                    }
                    break;
                case 46:
                case 47:
                case 48:
                    // Column tabs 0..2 are ignored on pages 2 and 3.
                    if (menuPage != 2 && menuPage != 3 && !dragging) {
                        activeColumn = j - 46;
                        refreshMenuToggles();
                        layoutMenuItems();
                        setStateFlag(1, 17, false);
                    }
                    break;
                case 63:
                    if (!lockOn && !dragging) {
                        if (canUnlock(0)) {
                            comboActive = true;
                            slideOffset = 10;
                            columnCount = 1;
                            targetGroup = 6;
                            if (stats[51] == 4) {
                                stats[51]++;
                                buttonsBuilt = false;
                            }
                        } else {
                            cursorIndex = 0;
                            showGroup(0, true, true);
                        }
                        setStateFlag(1, 17, false);
                    }
                    break;
                case 64:
                    showGroup(1, true, true);
                    setStateFlag(1, 7, false);
                    break;
                case 72:
                    // A page switch starts only when no slide is running. A slideOffset of
                    // screenWidth moves both columns fully off-screen in the first frame.
                    if (columnCount == 0) {
                        menuPage = 0;
                        slideOffset = screenWidth;
                        columnCount = 1;
                        pathIndex = 0;
                        lockOn = true;
                        // Switching pages cancels a drag in progress.
                        if (dragging) {
                            dragging = false;
                            alert = false;
                            maxHealth = 2;
                        }
                        for (int l = 7; l <= 34; l += 9) {
                            setCellHighlight(11, l, true);
                        }

                        setStateFlag(1, 17, false);
                    }
                    break;
                case 65:
                case 66:
                case 67:
                    if (columnCount == 0) {
                        menuPage = (j - 65) + 1;
                        slideOffset = screenWidth;
                        columnCount = 1;
                        pathIndex = 0;
                        lockOn = true;
                        if (dragging) {
                            dragging = false;
                            alert = false;
                            maxHealth = 2;
                        }
                        for (int i1 = 7; i1 <= 34; i1 += 9) {
                            setCellHighlight(11, i1, false);
                        }
                        if (stats[51] == 2) {
                            stats[51]++;
                            buttonsBuilt = false;
                        }
                        setStateFlag(1, 17, false);
                    }
                    break;
                case 73:
                    // stats[42] counts completed levels and is never raised past
                    // scoreTable.length.
                    if (stats[42] < scoreTable.length) {
                        if (canUnlock(scoreTable[stats[42]])) {
                            stats[42]++;
                            // The label shows the next level number, or literalAt(46) once the
                            // last level is reached.
                            setCellText(11, 87, stats[42] < scoreTable.length ? new StringBuffer().append(literalAt(45)).append(formatWithSeparators(stats[42] + 1, activePage)).toString() : new StringBuffer().append(literalAt(45)).append(literalAt(46)).toString());
                            if (stats[42] < scoreTable.length) {
                                setCellText(11, 88, formatWithSeparators(scoreTable[stats[42]], activePage));
                            } else {
                                setCellVisible(11, 88, false);
                                setCellTouchable(11, 73, false);
                                setCellActive(11, 86, false);
                            }
                            setCellFrame(11, 71, stats[42] + 4);
                            setCellAnimation(11, 85, 4, -2, 0);
                            setCellActive(11, 85, true);
                            playCellAnimation(11, 85);
                            setStateFlag(1, 6, false);
                            setStateFlag(1, 7, false);
                        } else {
                            cursorIndex = 0;
                            showGroup(0, true, true);
                        }
                    }
                    updateAchievements();
                    break;
                case 74:
                    // Unlike the other slide triggers, this one does not check columnCount or
                    // dragging.
                    if (!lockOn) {
                        comboActive = true;
                        slideOffset = 10;
                        columnCount = 1;
                        targetGroup = 10;
                    }
                    setStateFlag(1, 17, false);
                    break;
                case 75:
                    if (columnCount == 0 && !dragging) {
                        comboActive = true;
                        slideOffset = 10;
                        columnCount = 1;
                        targetGroup = 7;
                        setStateFlag(1, 17, false);
                    }
                    break;
                case 100:
                    stats[51]++;
                    buttonsBuilt = false;
                    setStateFlag(1, 17, false);
                    break;
            }
        }

        return;
    }

    private static void resetPanel() {
        // The current x positions of cells 1..4 are saved so enterStage can restore them.
        groupStates[7] = 2;
        showGroup(7, false, false);
        for (int j = 1; j <= 4; j++) {
            cooldowns[(j - 1)] = cellLayout[6][j][2];
        }

        return;
    }

    private static void refreshCells(int j) {
        switch (menuPage) {
            default:
                break;

            case 0:
                for (int k = 8; k <= 35; k += 9) {
                    // Mode 0 updates enabled and visible states. The other mode only marks the
                    // selected row.
                    if (j == 0) {
                        // An item counts as owned when bit (cell value - column offset) is set in
                        // stats[45 + activeColumn]. Owned or disabled items cannot be bought.
                        int k1 = ((1 << getCellValue(11, k) - cellOffsets[menuPage][activeColumn]) & stats[activeColumn + 45]) != 0 ? 1 : 0;
                        setCellTouchable(11, k + 4, isItemEnabled(11, k) ? k1 == 0 : false);
                        setCellVisible(11, k + 6, isItemVisible(11, k + 4));
                        setCellActive(11, k + 1, isItemVisible(11, k + 4));
                        // Tutorial step 1 advances only after the slide has finished (columnCount
                        // 0).
                        if (stats[51] == 1 && columnCount == 0) {
                            stats[51]++;
                            buttonsBuilt = false;
                        }
                    } else {
                        // stats[48 + activeColumn] holds a one-based selection. The row equal to
                        // it minus 1 gets frame 9, and every other row gets 8.
                        setCellProperty(11, k + 3, 6, getCellValue(11, k) - cellOffsets[menuPage][activeColumn] != stats[activeColumn + 48] - 1 ? 8 : 9);
                    }
                }
                break;

            case 2:
                if (j == 0) {
                    for (int l = 8; l <= 35; l += 9) {
                        int l1 = getCellValue(11, l) - cellOffsets[menuPage][activeColumn];
                        // The index is clamped to menuIconIds[0].length - 1 so the stats and
                        // menuIconIds lookups stay in range.
                        if (l1 < 0) {
                            l1 = 0;
                        } else if (l1 >= menuIconIds[0].length) {
                            l1 = menuIconIds[0].length - 1;
                        }
                        // When bit 0x10 of stats[33 + index] is set, the row's buy, upgrade, price
                        // and frame cells are all disabled.
                        int l2 = (stats[l1 + 33] & 0x10) != 0 ? 1 : 0;
                        setCellTouchable(11, l + 4, isItemEnabled(11, l) ? l2 == 0 : false);
                        setCellTouchable(11, l + 3, isItemEnabled(11, l) ? l2 == 0 : false);
                        setCellVisible(11, l + 6, isItemEnabled(11, l) ? l2 == 0 : false);
                        setCellActive(11, l + 1, isItemEnabled(11, l) ? l2 == 0 : false);
                        int i3 = Actor.upgradeLevel(l1 + 33);
                        // The frame and the price shown both follow the item's upgrade level.
                        // Level 2 shows frame 75 and menuIconIds[2][index].
                        setCellFrame(11, l + 2, i3 + 73);
                        setCellText(11, l + 6, formatWithSeparators(menuIconIds[i3][l1], activePage));
                        setCellActive(11, l + 2, isItemEnabled(11, l));
                    }

                }
                break;
            case 1:
                for (int i1 = 8; i1 <= 35; i1 += 9) {
                    if (j == 1) {
                        // With nothing equipped, every row gets the normal properties and icon 80
                        // is hidden.
                        if (Actor.equippedItem == -1) {
                            setCellProperty(11, i1 + 3, 6, 8);
                            setCellProperty(11, i1 + 3, 8, 9);
                            setCellActive(11, 80, false);
                        } else {
                            int i2 = getCellValue(11, i1) - cellOffsets[menuPage][activeColumn];
                            int k2 = (Actor.equippedItem % 6 == i2 && Actor.equippedItem / 6 == activeColumn) ? 1 : 0;
                            // Properties 6 and 8 swap values on the equipped row only.
                            setCellProperty(11, i1 + 3, 6, k2 != 0 ? 9 : 8);
                            setCellProperty(11, i1 + 3, 8, k2 != 0 ? 8 : 9);
                            int i = -1;
                            // The tile is column * 6 + index, e.g. equippedItem 8 gives column 1,
                            // base 6 and tile 8. Columns above 2 leave the base at -1.
                            switch (Actor.equippedItem / 6) {
                                case 0:
                                    i = 0;
                                    break;

                                case 1:
                                    i = 6;
                                    break;

                                case 2:
                                    i = 12;
                                    break;

                            }
                            setCellActive(11, 80, true);
                            setCellTile(11, 80, 12, i + Actor.equippedItem % 6);

                        }
                    }
                }
                break;
            case 3:
                for (int j1 = 8; j1 <= 35; j1 += 9) {
                    int j2 = getCellValue(11, j1) - cellOffsets[menuPage][activeColumn];
                    if (j2 < 0) {
                        j2 = 0;
                    } else if (j2 >= choiceTable[menuPage][activeColumn].length) {
                        j2 = choiceTable[menuPage][activeColumn].length - 1;
                    }
                    if (j == 0) {
                        boolean flag = isItemEnabled(11, j1);
                        setCellVisible(11, j1 + 6, flag);
                        setCellActive(11, j1 + 1, flag);
                        // Cell 58 + index is shown only when stats[38 + index] is nonzero, and its
                        // count is written to cell 89 + index.
                        boolean flag1 = stats[38 + j2] != 0;
                        setCellActive(11, 58 + j2, flag1);
                        if (flag1) {
                            setCellText(11, 89 + j2, formatWithSeparators(stats[38 + j2], activePage));
                        }
                        setCellTouchable(11, j1 + 4, flag);
                        // On page 3 cell j1 + 3 is never touchable.
                        setCellTouchable(11, j1 + 3, false);
                    }
                }
                break;
        }

        return;
    }
}
