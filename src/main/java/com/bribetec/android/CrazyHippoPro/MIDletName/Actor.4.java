package com.bribetec.android.CrazyHippoPro.MIDletName;

/**
 * Nearly all state is static, so every Actor shares the charge, cooldowns and spawn flags. Only
 * data, the position and currentAnim belong to each instance.
 */
final class Actor implements Updatable {

    /**
     * This is used only when kind is 12, so it must be set by then.
     */
    private static SoundEngine crosshairSprite;

    static int difficulty = 0;
    static int kind = -1;
    private static int anchorX = 0;
    private static int anchorY3 = 0;
    static int cooldown3 = 0;
    /**
     * -1 means no kind-2 burst is in progress; the value is 2 down to 0 while one runs.
     */
    static int lastIndex = -1;
    static int score = 0;
    static boolean locked = false;
    static int choice = -1;
    static int lastSlot = 0;
    /**
     * runStage keeps this between 0 and 30000.
     */
    static int charge = 0;

    private static int jumpKind = 0;
    static boolean exiting = false;

    private int[] data;
    int posX;
    int posY;
    int currentAnim;

    // Per-stage timers and spawning into the first free slot (x and y both zero) of the game grids.
    private void runStage(final int currentStage) {
        switch (currentStage) {
            case 0:
                if (charge < 30000) {
                    // With frameDelta 40 the gain per tick is 200 when stats[51] is 7, 80 for kind
                    // 12 and 40 otherwise, so a full charge takes 150, 375 or 750 ticks.
                    final int dtLuca = (cGame.stats[51] == 7)
                            ? (cGame.frameDelta * 5)
                            : ((kind == 12) ? (cGame.frameDelta << 1) : cGame.frameDelta);
                    charge += dtLuca;
                    if (charge >= 30000) {
                        // Clamping to exactly 30000 is what lets the equality tests below detect a
                        // full charge; a charge that went past it would never equal 30000.
                        charge = 30000;
                        if (kind == 12) {
                            // This plays only once per fill, because the outer test stops adding
                            // charge once the cap is reached.
                            crosshairSprite.playSequence(7, -1);
                        }
                    }
                }
                // This is checked every tick, so firstRun is set again on each tick while the
                // charge stays full.
                if ((cGame.stats[51] == 7) && !Actor.exiting && Actor.charge >= 30000) {
                    cGame.firstRun = true;
                }
                if (cGame.lastKey2 > 0) {
                    cGame.lastKey2 -= cGame.frameDelta;
                }
                if (cGame.lastKey2 <= 0) {

                    if (cGame.isMenuEnabled(2, 6)) {
                        // a full charge marks this spawn with -1 and resets the charge
                        score = (Actor.charge == 30000 ? -1 : 0);
                        Actor.charge = (Actor.charge == 30000 ? 0 : Actor.charge);
                        cGame.setCellFlag(2, 10, false);
                        if (kind == 12) {
                            crosshairSprite.playSequence(2, -1);
                        }
                        cGame.addStat(6, 1);
                        if (Actor.choice == -1 && !Actor.locked) {
                            setState(3);
                        }
                    }
                    // This is reset whether or not a spawn happened, so spawns come at most once
                    // per 80 units of accumulated frameDelta.
                    cGame.lastKey2 = 80;
                    for (int i = 0; i < cGame.gridA.length; i++) {
                        // A slot counts as free only while both coordinates are zero, so an entry
                        // at exactly (0, 0) would be reused.
                        if (cGame.gridA[i][0] == 0 && cGame.gridA[i][1] == 0) {
                            cGame.gridA[i][0] = cGame.hud.posX + 40;
                            cGame.gridA[i][1] = cGame.hud.posY - 32;
                            cGame.gridA[i][9] = cGame.currentLayout.data[11];
                            cGame.gridA[i][3] = 2;
                            setSlotFrame(Actor.score == -1 ? 36 : (cGame.stats[42] + 0), i, currentStage);
                            if (Actor.score == -1) {
                                // lastSlot records which slot holds the charged spawn before
                                // screen 11 is pushed.
                                Actor.lastSlot = i;
                                cGame.pushScreen(11);
                            }
                            break;
                        }
                    }
                    // score is -1 only during this one spawn pass, so frame 36 and screen 11 apply
                    // to a single slot. If no slot was free, the charge reset above still stands.
                    Actor.score = 0;
                }
                break;

            case 1:
                Actor.cooldown3 -= cGame.frameDelta;
                if (Actor.cooldown3 <= 0) {
                    Actor.cooldown3 = 500;
                    for (int i = 0; i < cGame.gridB.length; i++) {
                        if (cGame.gridB[i][0] == 0 && cGame.gridB[i][1] == 0) {
                            cGame.gridB[i][0] = Actor.anchorX + 45;
                            cGame.gridB[i][1] = Actor.anchorY3 - 15;
                            cGame.gridB[i][9] = cGame.currentLayout.data[11];
                            cGame.gridB[i][3] = 2;
                            // Kinds 1 and 3 copy the spawn y into column 2, and kinds 1, 2, 4 and
                            // 5 copy the spawn x into column 5. Any other kind still claims the
                            // slot with its position set but no frame.
                            switch (Actor.kind) {
                                case 0:
                                    setSlotFrame(0, i, currentStage);
                                    break;
                                case 1:
                                    cGame.gridB[i][2] = cGame.gridB[i][1];
                                    cGame.gridB[i][5] = cGame.gridB[i][0];
                                    setSlotFrame(1, i, currentStage);
                                    break;
                                case 2:
                                    // spawns three in a row, 70 apart
                                    if (Actor.lastIndex == -1) {
                                        Actor.lastIndex = 2;
                                    }
                                    cGame.gridB[i][5] = cGame.gridB[i][0];
                                    // With lastIndex counting 2, 1, 0, the burst uses frames 4, 3
                                    // and 2. After the third spawn it reaches -1, so cooldown3
                                    // keeps 500 and the next burst restarts at 2.
                                    setSlotFrame(Actor.lastIndex + 2, i, currentStage);
                                    Actor.lastIndex--;
                                    if (Actor.lastIndex != -1) {
                                        Actor.cooldown3 = 70;
                                    }
                                    break;
                                case 3:
                                    cGame.gridB[i][2] = cGame.gridB[i][1];
                                    setSlotFrame(5, i, currentStage);
                                    break;
                                case 4:
                                    Actor.cooldown3 = 500;
                                    setSlotFrame(6, i, currentStage);
                                    cGame.gridB[i][2] = cGame.randomInt(0, 2);
                                    cGame.gridB[i][5] = cGame.gridB[i][0];
                                    // Column 6 is the spawn y minus 50 when column 2 is 0, and
                                    // plus 50 for any other value.
                                    cGame.gridB[i][6] = cGame.gridB[i][1] + (cGame.gridB[i][2] == 0 ? -50 : 50);
                                    // This overwrites the layout value written into column 9
                                    // above, leaving -120 only when column 2 is 1 and 0 otherwise.
                                    cGame.gridB[i][9] = (cGame.gridB[i][2] == 1 ? -120 : 0);
                                    break;
                                case 5:
                                    cGame.gridB[i][5] = cGame.gridB[i][0];
                                    setSlotFrame(18, i, currentStage);
                                    break;
                            }
                            break;
                        }
                    }
                }
                break;

            case 2:
                currentAnim = data[14];
                switch (cGame.lastEvent) {
                    case 1:
                    case 3:
                        switch (data[13]) {
                            case 12:
                                for (int i = 0; i < cGame.gridC.length; i++) {
                                    if (cGame.gridC[i][0] == 0 && cGame.gridC[i][1] == 0) {
                                        cGame.gridC[i][0] = posX;
                                        cGame.gridC[i][1] = posY - 50;
                                        cGame.gridC[i][9] = cGame.currentLayout.data[11];
                                        cGame.gridC[i][3] = 2;
                                        setSlotFrame(0, i, currentStage);
                                        break;
                                    }
                                }
                                break;
                            case 13:
                                for (int i = 0; i < 3; i++) {
                                    // Each outer pass claims at most one slot. If the grid fills,
                                    // the rest of the group is dropped. The x offsets are 0, -30
                                    // and -60.
                                    for (int b = 0; b < cGame.gridC.length; b++) {
                                        if (cGame.gridC[b][0] == 0 && cGame.gridC[b][1] == 0) {
                                            cGame.gridC[b][0] = posX - (i * 30);
                                            cGame.gridC[b][1] = posY - 20;
                                            cGame.gridC[b][9] = cGame.currentLayout.data[11];
                                            cGame.gridC[b][3] = 2;
                                            setSlotFrame(0, b, currentStage);
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        break;

                    case 0:
                        switch (data[13]) {
                            case 12:
                                for (int i = 0; i < cGame.gridC.length; i++) {
                                    if (cGame.gridC[i][0] == 0 && cGame.gridC[i][1] == 0) {
                                        cGame.gridC[i][0] = posX;
                                        cGame.gridC[i][1] = posY;
                                        // The arithmetic shift halves the layout value and rounds
                                        // toward negative infinity: 7 gives 3 and -7 gives -4.
                                        cGame.gridC[i][9] = cGame.currentLayout.data[11] >> 1;
                                        cGame.gridC[i][3] = 2;
                                        setSlotFrame(0, i, currentStage);
                                        break;
                                    }
                                }
                                break;
                            case 13:
                                // The two spawns are stacked at posY and posY - 30.
                                for (int i = 0; i < 2; i++) {
                                    for (int b = 0; b < cGame.gridC.length; b++) {
                                        if (cGame.gridC[b][0] == 0 && cGame.gridC[b][1] == 0) {
                                            cGame.gridC[b][0] = posX;
                                            cGame.gridC[b][1] = posY - (i * 30);
                                            cGame.gridC[b][9] = cGame.currentLayout.data[11] >> 1;
                                            cGame.gridC[b][3] = 2;
                                            setSlotFrame(0, b, currentStage);
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        break;

                    case 4:
                        switch (data[13]) {
                            case 12:
                                for (int i = 1; i < 5; i++) {
                                    for (int b = 0; b < cGame.gridC.length; b++) {
                                        if (cGame.gridC[b][0] == 0 && cGame.gridC[b][1] == 0) {

                                            // Column 9 holds 0 for the first pair and 1 for the
                                            // second instead of the layout value, and column 2
                                            // numbers each pair 1, 2. For i from 1 to 4 the x
                                            // offsets are -20, -15, 15 and 20.
                                            cGame.gridC[b][9] = (i <= 2 ? 0 : 1);
                                            cGame.gridC[b][2] = (i <= 2 ? i : i - 2);

                                            // outer pair lower and wider, inner pair higher and closer
                                            if (i == 1 || i == 4) {
                                                cGame.gridC[b][0] = posX + (i == 1 ? -20 : 20);
                                                cGame.gridC[b][1] = posY - 20;
                                            } else if (i == 2 || i == 3) {
                                                cGame.gridC[b][0] = posX + (i == 2 ? -15 : 15);
                                                cGame.gridC[b][1] = posY - 30;
                                            }

                                            cGame.gridC[b][3] = 2;
                                            setSlotFrame(0, b, currentStage);
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 13:
                                for (int i = 0; i < 3; i++) {
                                    for (int b = 0; b < cGame.gridC.length; b++) {
                                        if (cGame.gridC[b][0] == 0 && cGame.gridC[b][1] == 0) {
                                            cGame.gridC[b][0] = posX - (i * 30);
                                            cGame.gridC[b][1] = posY - 30;
                                            cGame.gridC[b][9] = cGame.currentLayout.data[11];
                                            cGame.gridC[b][3] = 2;
                                            setSlotFrame(0, b, currentStage);
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        break;

                    case 2:
                        switch (data[13]) {
                            case 12:
                                for (int i = 0; i < cGame.gridC.length; i++) {
                                    if (cGame.gridC[i][0] == 0 && cGame.gridC[i][1] == 0) {
                                        cGame.gridC[i][0] = posX;
                                        cGame.gridC[i][1] = posY - 30;
                                        cGame.gridC[i][9] = cGame.currentLayout.data[11];
                                        cGame.gridC[i][3] = 2;
                                        setSlotFrame(0, i, currentStage);
                                        break;
                                    }
                                }
                                break;
                            case 13:
                                for (int i = 1; i < 5; i++) {
                                    for (int b = 0; b < cGame.gridC.length; b++) {
                                        if (cGame.gridC[b][0] == 0 && cGame.gridC[b][1] == 0) {

                                            // This is the same four-slot spread as event 4 with
                                            // type 12: column 9 is 0, 0, 1, 1 and column 2 is 1,
                                            // 2, 1, 2.
                                            cGame.gridC[b][9] = (i <= 2 ? 0 : 1);
                                            cGame.gridC[b][2] = (i <= 2 ? i : i - 2);

                                            // outer pair lower and wider, inner pair higher and closer
                                            if (i == 1 || i == 4) {
                                                cGame.gridC[b][0] = posX + (i == 1 ? -20 : 20);
                                                cGame.gridC[b][1] = posY - 20;
                                            } else if (i == 2 || i == 3) {
                                                cGame.gridC[b][0] = posX + (i == 2 ? -15 : 15);
                                                cGame.gridC[b][1] = posY - 30;
                                            }

                                            cGame.gridC[b][3] = 2;
                                            setSlotFrame(0, b, currentStage);
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;

            case 3:
                switch (jumpKind) {
                    case 1:
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < cGame.gridC.length; j++) {
                                if (cGame.gridC[j][0] == 0 && cGame.gridC[j][1] == 0) {
                                    cGame.gridC[j][0] = posX + 100;
                                    cGame.gridC[j][1] = posY - 140;
                                    cGame.gridC[j][3] = 2;
                                    cGame.gridC[j][5] = 1;
                                    // The three spawns get 0, 5 and 10 in column 9 and share one
                                    // position.
                                    cGame.gridC[j][9] = (i * 5);
                                    setSlotFrame(0, j, currentStage);
                                    break;
                                }
                            }
                        }
                        break;

                    case 2:
                        currentAnim = data[13];
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < cGame.gridC.length; j++) {
                                if (cGame.gridC[j][0] == 0 && cGame.gridC[j][1] == 0) {
                                    cGame.gridC[j][0] = posX + 100;
                                    cGame.gridC[j][1] = posY - 140;
                                    cGame.gridC[j][3] = 2;
                                    cGame.gridC[j][5] = 2;
                                    // For i from 0 to 3 this gives -1, -2, 1 and 2.
                                    cGame.gridC[j][2] = (i == 1 ? -2 : i - 1);
                                    setSlotFrame(0, j, currentStage);
                                    break;
                                }
                            }
                        }
                        break;
                }
                break;

        }
    }
}
