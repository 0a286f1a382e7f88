package com.bribetec.android.CrazyHippoPro.MIDletName;

final class Actor implements Updatable {

    private static int cooldown2;
    private static int scrollX;
    private static SoundEngine auxSprite;
    private static SoundEngine shadowSprite;

    public static SoundEngine effectSprite;

    private static SoundEngine glow;

    private static SoundEngine crosshairSprite;

    public static SoundEngine cursorSprite;

    private static Actor[] actorSlots = new Actor[4];
    private static Actor firstObject = null;
    private static boolean started = false;
    static int difficulty = 0;

    static boolean bonusSpawned = false;
    static int lastState2 = -1;

    static int phaseCounter = 0;
    static int phase = 1;
    static int[] flags = new int[12];

    private static int[] slotCounts = new int[4];
    private static int hpBonus = 0;
    private static int currentLevel = 0;
    static int limit = 500;
    private static int cooldown = 0;
    static int direction = 0;
    static int killCount = 0;
    static int comboCount = 0;

    static int[] stageTable = new int[22];
    static int stateSlot = -1;
    private static int anchorX = 0;
    private static int anchorY3 = 0;
    static int cooldown3 = 0;
    static int lastIndex = -1;
    private static int shakeTimer = 0;
    private static int flashTimer = 0;
    static int bonusPoints = 0;
    private static int cursorX = 0;
    private static int cursorY = 0;
    private static int chainTimer = 0;

    static int score = 0;
    private int dirIndex;
    private int action;
    private int[] data;
    private int[] altData;
    public SoundEngine mainSprite;
    int posX;
    int posY;
    private int damage;
    private Actor next;
    private Actor previous;
    private Actor next2;
    private int lastState;
    private int anchorX2;
    private int anchorY2;
    private int collisionSize;
    int currentAnim;
    int state;
    private int[][] animFrames;
    private int facing = 1;
    private int animFrame = -1;
    private boolean dead = false;
    private boolean frozen = false;
    private int hitCount = 0;
    private int currentMode = -1;
    private int hurtTicks = 0;
    private int fallbackType = 0;
    private int pauseTimer = 0;
    private int bitIndex = 0;
    private SoundEngine bodySprite = null;
    private int anchorY = 0;

    static int[][] projectiles = new int[4][];

    private static int defaultSpeed = cGame.scale(420);
    private static int minX = cGame.scale(120);
    private static int baseSpeed = 0;
    private int[][] cache = null;
    private boolean[] cacheValid = null;

    static int objectCount = 0;
    static int level = 1;
    private static int leftBound = -cGame.scale(280);
    static boolean locked = false;
    static Actor focus = null;
    private static int nearX = cGame.scale(250);
    private static int[] rewards = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    static int lives = 3;

    static int hits = 0;
    static int choice = -1;
    static boolean angry = false;
    static int lastSlot = 0;
    static int charge = 0;
    static int returnY = -1;
    private static boolean hasCollided = false;
    private static int exitX = cGame.scale(490);
    private static int bottomY = cGame.scale(635);
    private static int exitY = cGame.scale(60);
    private static int marginX = cGame.scale(60);
    private static int edgeMargin = cGame.scale(60);
    private static int hitRange = cGame.scale(3);

    static int[][] bossDefs = new int[5][];

    private static int[] jumpLengths = {1, 5, 10, 20};
    private static boolean hasExit = false;
    private static int groundLimit = cGame.scale(575);
    private static int midLimit = cGame.scale(150);
    private static int spawnX = cGame.scale(200);
    private static int bottomLimit = cGame.scale(430);

    private static int farLeft = -cGame.scale(200);
    private static int jumpKind = 0;

    private static int roundTimer = 0;

    private static int invulnTimer = 0;

    static int[][] effects = new int[1][];
    private static boolean allowSpawn = true;
    static int area = -1;

    static int bonusStep = 0;
    static boolean exiting = false;

    static boolean bossActive = false;

    private static int nearRange = cGame.scale(500);





    private void syncTile() {
        this.posX = cGame.toCell(this.anchorX2);
        this.posY = cGame.toCell(this.anchorY2);
    }

    private void randomizeState() {
        roundTimer = 0;
        currentAnim = 0;
        int lastKind = jumpKind;

        // pick a new kind, never the same one twice in a row
        do {
            jumpKind = cGame.randomRange(0, 500);
            if (jumpKind < 100) {
                jumpKind = 1;
            } else if (jumpKind < 200) {
                jumpKind = 2;
            } else if (jumpKind < 300) {
                jumpKind = 3;
            } else if (jumpKind < 400) {
                jumpKind = 4;
            } else {
                jumpKind = 5;
            }
        } while (jumpKind == lastKind);

        switch (jumpKind) {
            case 1:
            case 2:
                setDirection(1);
                cooldown2 = cGame.scale(data[14]);
                break;
            case 3:
                setDirection(2);
                break;
            case 4:
            case 5:
                setDirection(4);
                break;
        }
    }

    /**
     * Runs once per tick and does nothing while the actor is dead or frozen. For movement type 5,
     * data[13] is the baseline row; otherwise data[13] is the baseline, data[14] the bounce height
     * (or -edgeMargin while dropping in) and data[12] the vertical step.
     */
    private void updateBehavior() {
        if (!dead && !frozen) {
            boolean finished = this.mainSprite.isFinished();


            switch (this.state) {
                case 0: {
                    if (this.data[11] == 5) {
                        this.anchorX2 += cGame.scale(data[12]);
                        // posX is still the previous tick's value here, because syncTile only runs
                        // at the end of this method.
                        int half = posX >> 1;
                        this.anchorY2 = this.data[13] + cGame.scale(cGame.sinFixed(cGame.angle90 - half) >> 2);
                        if (cGame.stats[51] == 9 && this.anchorX2 < cGame.scale(cGame.screenWidth / 8 * 5)) {
                            cGame.hudButtonRight = this;
                            cGame.offsetX = this.posX;
                            cGame.offsetY = this.posY;
                            cGame.firstRun = true;
                        }
                    } else if (this.data[14] == -edgeMargin) {
                        if (this.anchorY2 < this.data[13]) {
                            this.anchorY2 += cGame.scale(data[12]);
                            if (data[12] < 20) {
                                data[12] += 2;
                            }
                            if (this.anchorY2 >= this.data[13]) {
                                this.data[14] = edgeMargin;
                                this.data[12] = -10;
                            }
                        }
                    } else if (this.data[14] <= cGame.scale(4)) {
                        this.anchorX2 -= cGame.scale(cooldown);
                    } else if (this.anchorY2 > this.data[13]) {
                        this.data[14] >>= 1;
                        this.anchorY2 = this.data[13];
                        if (this.data[12] > 0) {
                            this.data[12] = -this.data[12];
                        }
                    } else {
                        this.anchorY2 += cGame.scale(data[12]);
                        this.anchorX2 -= cGame.scale(cooldown);
                        // At the apex, data[13] - data[14], the step flips sign and the actor
                        // falls back down.
                        if (this.anchorY2 <= this.data[13] - this.data[14]) {
                            this.data[12] = -this.data[12];
                        }
                    }

                    // The left limit is three margins past the edge but the right limit only one.
                    // For type 5, leaving the screen clears exiting and counts stats[51] down
                    // unless it is -1.
                    if (this.anchorX2 <= -(marginX * 3) || this.anchorX2 > cGame.scale(cGame.screenWidth) + marginX) {
                        if (this.data[11] == 5) {
                            if (cGame.stats[51] != -1) {
                                cGame.stats[51]--;
                            }
                            exiting = false;
                        }
                        this.action = -1;
                    }
                    break;
                }
                case 1:
                    if (finished) {
                        if (this.data[11] == 5) {
                            exiting = false;
                        }
                        this.action = -1;
                    }
                    break;
                case 2:
                    if (finished) {
                        if (this.data[11] == 5) {
                            exiting = false;
                        }
                        this.action = -1;
                    }
                    break;
                // bodySprite must be set before an actor enters state 3, because it is read here
                // without a null check.
                case 3: {
                    if (this.bodySprite.isFinished()) {
                        this.bodySprite = null;
                        setState3(0);
                    }
                    break;
                }
            }


            // Shifts the baseline and the position together, so a bounce in progress keeps its
            // shape.
            switch (direction) {
                case 1:
                    this.data[13] += cGame.scale(20);
                    this.anchorY2 += cGame.scale(20);
                    break;
                case 3:
                    this.data[13] -= cGame.scale(20);
                    this.anchorY2 -= cGame.scale(20);
                    break;
            }

            // Keeps posX/posY in step with the anchors moved above; hitCount starts again from
            // zero each tick.
            syncTile();
            this.hitCount = 0;
        }
    }

    // Builds one key from collisionSize, the row and dirIndex.
    private int stateKey() {
        return (this.collisionSize << 20) + (cGame.toCell(this.anchorY2) << 10) + (this.dirIndex % 50);
    }

    // Maps an angle, or the direction from one point to another, to one of 12 frames.
    private static int frameForDirection(int heading, boolean hasHeading, int x1, int y1, int x2, int y2) {
        int i = 0;
        // Only the exact values listed match; any other heading, including 0, gives frame 0.
        if (!hasHeading) {
            switch (heading) {
                case -345:
                case 45:
                    i = 2;
                    break;
                case -330:
                case 60:
                    i = 3;
                    break;
                case -315:
                case -300:
                case 75:
                case 90:
                    i = 4;
                    break;
                case -285:
                case 105:
                    i = 5;
                    break;
                case -270:
                case -255:
                case 120:
                case 135:
                    i = 6;
                    break;
                case -240:
                case 150:
                    i = 7;
                    break;
                case -225:
                case -210:
                case 165:
                case 180:
                    i = 8;
                    break;
                case -195:
                case -180:
                case 195:
                    i = 9;
                    break;
                case -165:
                case 210:
                case 225:
                    i = 10;
                    break;
                case -150:
                case -135:
                case 240:
                    i = 11;
                    break;
                case 15:
                case 30:
                    i = 1;
                    break;
            }
        } else {
            // Frames 0, 3, 6 and 9 are the straight directions and the odd ones the diagonals. Two
            // identical points give frame 0.
            if (x1 < x2 && y1 == y2) {
                i = 0;
            } else if (x1 < x2 && y1 < y2) {
                i = 11;
            } else if (x1 < x2 && y1 > y2) {
                i = 1;
            } else if (x1 == x2 && y1 < y2) {
                i = 9;
            } else if (x1 == x2 && y1 > y2) {
                i = 3;
            } else if (x1 > x2 && y1 == y2) {
                i = 6;
            } else if (x1 > x2 && y1 < y2) {
                i = 7;
            } else if (x1 > x2 && y1 > y2) {
                i = 5;
            }
        }
        return i;
    }


    /**
     * Returns null when create does. data[14] must be set before setAnimState, which reads it to
     * pick the animation.
     */
    private static Actor spawnActor(int[] template, int x1, int y1, int kind) {
        Actor op = create(template);
        if (op != null) {
            op.initSprites();
            op.anchorX2 = x1;
            op.anchorY2 = y1;
            op.data[14] = baseSpeed;
            op.data[13] = kind;
            op.data[11] = 10;
            op.setAnimState(0, kind);
            // Types 0 and 1 shrink the collision size by one and type 3 grows it by one.
            if (op.data[12] == 0 || op.data[12] == 1) {
                --op.collisionSize;
            } else if (op.data[12] == 3) {
                ++op.collisionSize;
            }

            // Sets the tile coordinates straight away, so the actor is valid before its first
            // update.
            op.syncTile();
        } else {
            op = null;
        }

        return op;
    }

    /**
     * Walks the four slot lists through next and runs initSprites on every actor in them.
     */
    static void updateAll() {
        for (int i = 0; i < 4; ++i) {
            for (Actor op = actorSlots[i]; op != null; op = op.next) {
                op.initSprites();
            }
        }

    }

    /**
     * The animation id depends on the state and the type in data[12]. State 4 also pushes screen 9
     * every time, whatever the type. Example: state 0, type 1, kind 2 and data[14] = -2 give 35;
     * with data[14] >= 0 the id is 26.
     */
    private void setAnimState(int state, int type) {
        this.state = state;
        int animId = -1;
        boolean shouldLoop = false;
        switch (state) {
            case 0:
                shouldLoop = false;
                switch (this.data[12]) {
                    case 0:
                        // For type 0 the id is kind - 2, so kind 2 plays animation 0.
                        animId = type + 0 - 2;
                        break;
                    case 1:
                        switch (type) {
                            case 2:
                                animId = this.data[14] >= 0 ? 26 : this.data[14] + 34 + 3;
                                break;
                            case 3:
                                if (this.data[14] >= 0) {
                                    animId = 27;
                                } else {
                                    animId = this.data[14] + 37 + 3;
                                }
                                break;
                        }
                        break;
                    case 2:
                        animId = (type == 0) ? (this.data[14] + 8) : (this.data[14] + 11);
                        break;
                    case 3:
                        animId = this.data[14] + 2;
                        break;
                }
                break;
            case 1:
                shouldLoop = true;
                switch (this.data[12]) {
                    case 1:
                        animId = type + 40 - 2;
                        break;
                    case 2:
                        animId = (type == 0) ? (this.data[14] + 14) : (this.data[14] + 17);
                        break;
                    case 3:
                        animId = this.data[14] + 5;
                        break;
                }
                break;
            case 2:
                shouldLoop = true;
                switch (this.data[12]) {
                    case 0:
                        animId = ((type == 2) ? 51 : 44) + this.data[14];
                        break;
                    case 1:
                        animId = ((type == 2) ? 28 : 31) + this.data[14];
                        break;
                }
                break;
            case 3:
                shouldLoop = false;
                switch (this.data[12]) {
                    case 0:
                        animId = ((type == 2) ? 54 : 47) + this.data[14];
                        break;
                    case 1:
                        animId = type + 42 - 2;
                        break;
                    case 2:
                        animId = (type == 0) ? (this.data[14] + 20) : (this.data[14] + 23);
                        break;
                }
                break;
            case 4:
                shouldLoop = false;
                switch (this.data[12]) {
                    case 0:
                        animId = (type == 2) ? 57 : 50;
                        break;
                    case 1:
                        animId = type + 42 - 2;
                        break;
                    case 2:
                        animId = (type == 0) ? (this.data[14] + 14) : (this.data[14] + 17);
                        shouldLoop = true;
                        break;
                }
                cGame.pushScreen(9);
                break;
        }
        this.mainSprite.playSequence(animId, shouldLoop ? 1 : -1);
    }

    /**
     * -1 is treated as frame 0. Column 7 is cleared and the sprite restarts from the frame stored
     * in column 4; sprites 2 and 3 both go to gridC and auxSprite.
     */
    private static void setSlotFrame(int value, int index, int sprite) {
        if (value == -1) {
            value = 0;
        }
        switch (sprite) {
            case 0:
                cGame.gridA[index][4] = value;
                cGame.gridA[index][7] = 0;
                cGame.currentLayout.mainSprite.restart(cGame.gridA[index][4], -1, true);
                break;
            case 1:
                cGame.gridB[index][4] = value;
                cGame.gridB[index][7] = 0;
                cGame.currentLayout.bodySprite.restart(cGame.gridB[index][4], -1, true);
                break;
            case 2:
                cGame.gridC[index][4] = value;
                cGame.gridC[index][7] = 0;
                auxSprite.restart(cGame.gridC[index][4], -1, true);
                break;
            case 3:
                cGame.gridC[index][4] = value;
                cGame.gridC[index][7] = 0;
                auxSprite.restart(cGame.gridC[index][4], -1, true);
                break;
        }

    }

    /**
     * False only for modes 10, 11, 17, 19, 20 and 21.
     */
    private boolean isFreeMoving() {
        return this.currentMode != 11 && this.currentMode != 19 && this.currentMode != 17 && this.currentMode != 21 && this.currentMode != 20 && this.currentMode != 10;
    }


    /**
     * Negative kinds select fixed setups; any other kind falls to the default, which uses the
     * drop-in layout read by updateBehavior. Returns null when create does.
     */
    private static Actor spawnVariant(int[] template, int x1, int y1, int kind) {
        Actor op = create(template);
        if (op != null) {
            op.initSprites();
            op.anchorX2 = x1;
            op.anchorY2 = y1;
            switch (kind) {
                case -6:
                    op.data[13] = x1;
                    op.data[14] = y1;
                    op.data[15] = 2;
                    op.setAnimation(1);
                    // hasExit is used up by the first -6 spawn after it is set, so only that actor
                    // becomes hudButtonRight.
                    if (hasExit) {
                        cGame.hudButtonRight = op;
                        hasExit = false;
                    }
                    break;
                case -5:
                case -4:
                    op.setAnimation(2);
                    if (kind == -5) {
                        // Only -5 swaps the sprite data and plays sequence 1; -4 keeps the data it
                        // was created with.
                        op.mainSprite.hasData(cGame.sprites[31]);
                        op.mainSprite.playSequence(1, -1);
                    }
                    break;
                case -3:
                    op.data[11] = cGame.randomRange(6, 16);
                    // data[12] is a third of data[11], rounded down: 15 gives 5.
                    op.data[12] = (op.data[11] / 3);
                    op.setAnimation(1);
                    break;
                case -2:
                    op.data[14] = cGame.titleY;
                    op.data[13] = -1;
                    op.data[15] = 2;
                    op.data[11] = 1;
                    op.data[12] = 10;
                    op.setAnimation(4);
                    // The body sprite sits at the tile of the spawn point, not at the actor's
                    // later position.
                    op.bodySprite = new SoundEngine(cGame.sprites[31], cGame.toCell(x1), cGame.toCell(y1));
                    op.bodySprite.playSequence(0, 1);
                    break;
                case -1:
                    op.data[13] = x1;
                    op.data[14] = y1;
                    op.data[15] = cGame.randomRange(0, 2);
                    break;
                case -7:
                    op.data[11] = -cGame.randomRange(10, 20);
                    op.data[12] = cGame.randomRange(-5, 5 + 1);
                    op.data[15] = 3;
                    break;
                default:
                    op.data[14] = y1;
                    op.data[13] = edgeMargin;
                    op.data[15] = 2;
                    // Example: kind 7 stores 5 in data[11].
                    op.data[11] = kind - 2;
                    op.data[12] = -10;
                    break;
            }

            op.syncTile();
        } else {
            op = null;
        }

        return op;
    }
}
