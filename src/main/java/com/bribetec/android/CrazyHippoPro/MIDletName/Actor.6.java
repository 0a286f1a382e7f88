package com.bribetec.android.CrazyHippoPro.MIDletName;

final class Actor implements Updatable {
    private static int scrollOffset;
    private static Animation auxSprite;
    private static Animation shadowSprite;
    public static Animation effectSprite;
    private static Animation glow;
    private static Animation crosshairSprite;
    public static Animation cursorSprite;
    private static Actor[] actorSlots = new Actor[4];
    private static Actor firstObject = null;
    private static boolean locked = false;
    static int baseEnergy = 0;
    static int phase = -1;
    static int phaseCounter = 0;
    static int bonusRound = 1;
    static int[] animBases = new int[12];
    private static int[] xSortedActors1 = new int[4];
    private static int beamRest = 0;
    private static int beamLen = 0;
    static int duration2 = 500;
    private static int beamChargeTime = 0;
    static int wave = 0;
    static int[] beams = new int[22];
    static int typeFilter = -1;
    private static int crosshairX = 0;
    private static int crosshairY = 0;
    private static int cursorX = 0;
    private static int cursorY = 0;
    static int stage = 0;
    static int[][] spawnPatterns = new int[4][];
    private static int spawnY = cGame.toFixed(420);
    private static int laneHeight = cGame.toFixed(120);
    private static int spawnVelY = 0;
    static int waveCount = 1;
    static boolean abilityActive = false;
    static int eventTimer = 0;
    static int[][] weapFrames = new int[5][];
    private static int mode = 0;
    private static boolean allowSpawn = true;
    static int area = -1;
    static int tally = 0;
    static boolean erasing = false;
    static boolean bossActive = false;
    private int counter;
    private int action;
    private int[] data;
    private int[] altData;
    public Animation mainSprite;
    int screenX;
    int screenY;
    private int yFlip;
    private Actor next;
    private Actor previous;
    private Actor next2;
    private int posX;
    private int posY;
    int timer;
    int motion;
    private int facing = 1;
    private int slot = -1;
    private int spriteId = -1;
    private int fallbackType = 0;
    private Animation bodySprite = null;
    private int baseAnim = 0;
    private int[][] extraData = null;

    private static Actor spawn(int type, int x, int y, int pattern) {
        Actor actor = create(cGame.actorTemplates[type]);
        if (actor != null) {
            actor.initSprites();
            actor.posX = cGame.toFixed(x);
            actor.posY = cGame.toFixed(y);
            actor.data[12] = type >= 12 ? actor.data[12] : baseEnergy;
            // In area 3 every spawned actor gets 40, overriding both baseEnergy and the template
            // value.
            if (area == 3) {
                actor.data[12] = 40;
            }
            if (type < 12) {
                actor.data[11] = animBases[type];
                // The lane is y / 80, and each lane step adds 300 to data[14]. Pattern 1 rises
                // with the lane (y = 160 gives 600) and pattern 2 falls with it (y = 160 gives
                // 1200). Patterns 3 and 4 fold around lane 4. Any other pattern leaves data[14] as
                // created.
                switch (pattern) {
                    case 1:
                        actor.data[14] = y / 80 * 300;
                        break;
                    case 2:
                        actor.data[14] = (6 - y / 80) * 300;
                        break;
                    case 3:
                        if (y / 80 < 4) {
                            actor.data[14] = (4 - y / 80) * 300;
                            break;
                        }
                        actor.data[14] = (y / 80 - 2) * 300;
                        break;
                    case 4:
                        if (y / 80 < 4) {
                            actor.data[14] = y / 80 * 300;
                            break;
                        }
                        actor.data[14] = (6 - y / 80) * 300;
                        break;
                    default:
                        break;
                }
            } else if (type == 14) {
                // Shift binds looser than addition, so this is (stats[42] * 10 + 100) << 2. With
                // stats[42] = 2 that is 120 << 2 = 480.
                actor.data[11] = cGame.stats[42] * 10 + 100 << 2;
                actor.data[14] = cGame.random(100, (cGame.screenHeight >> 2) * 3);
            } else if (type != 15) {
                // With stats[42] = 2 this gives 120 * 6 = 720, with the timer fixed at 550.
                actor.data[11] = (cGame.stats[42] * 10 + 100) * 6;
                actor.timer = 550;
            }
            if (type == 15) {
                actor.initState(0);
                if (actor.bodySprite == null) {
                    int spriteX = cGame.screenWidth - 70;
                    // The +1 marks the single centre actor: lane actors sit at multiples of 80, so
                    // this y never matches one. For example, a screen height of 480 gives 241. Its
                    // timer is 1 when lastHits[0] is -1, else 2400.
                    if (y == (cGame.screenHeight >> 1) + 1) {
                        actor.timer = cGame.lastHits[0] == -1 ? 1 : 2400;
                    } else {
                        // Lane actors sit at y = 80..400, so y / 80 - 1 maps them to
                        // lastHits[0..4]. A lastHits value of 3 gives a timer of 1200.
                        actor.timer = cGame.lastHits[y / 80 - 1] * 400;
                    }
                    actor.bodySprite = new Animation(cGame.sprites[10], spriteX, cGame.fromFixed(actor.posY));
                }
            } else {
                actor.initState(pattern != 0 ? 0 : 1);
            }
            // The actor goes into the first empty slot of cGame.actors. If every slot is taken it
            // is not stored, but it is still returned.
            for (int index = 0; index < cGame.actors.length; index++) {
                if (cGame.actors[index] == null) {
                    cGame.actors[index] = actor;
                    break;
                }
            }
            // This must come after data[11] is set above, so baseAnim matches the chosen animation
            // base.
            actor.baseAnim = actor.data[11];
            actor.refresh();
            return actor;
        }
        return null;
    }

    static void releaseSprites() {
        firstObject = null;
        // Slot 1 is left linked. Each pass unlinks the current head, so the loop moves down the
        // list. Shared static sprites are released on the first pass only.
        for (int slotIndex = 0; slotIndex < 4; ++slotIndex) {
            if (slotIndex != 1)
                while (actorSlots[slotIndex] != null) {
                    Actor actor = actorSlots[slotIndex];
                    if (actor.mainSprite != null) {
                        actor.mainSprite.release();
                        actor.mainSprite = null;
                    }
                    if (shadowSprite != null) {
                        shadowSprite.release();
                        shadowSprite = null;
                    }
                    if (glow != null) {
                        glow.release();
                        glow = null;
                    }
                    if (crosshairSprite != null) {
                        crosshairSprite.release();
                        crosshairSprite = null;
                    }
                    if (auxSprite != null) {
                        auxSprite.release();
                        auxSprite = null;
                    }
                    if (effectSprite != null) {
                        effectSprite.release();
                        effectSprite = null;
                    }
                    if (cursorSprite != null) {
                        cursorSprite.release();
                        cursorSprite = null;
                    }
                    actorSlots[slotIndex].unlink();
                }
        }
    }

    private void setDirection(int direction) {
        boolean reverse = false;
        this.motion = direction;
        // Directions 2 to 6 play reversed. All directions use sequence -1.
        switch (direction) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                reverse = true;
                break;

            default:
                break;
        }
        this.mainSprite.playSequence(-1, reverse ? 1 : -1);
    }

    // Steps toward the target at the given speed; returns true once the target is reached.
    private boolean moveToward(int targetX, int targetY, int speed) {
        int dx = -this.posX + targetX;
        int dy = -this.posY + targetY;
        // The step is frameDelta * speed / 1024, so movement scales with frame time. For example,
        // 50 * 2048 >> 10 = 100.
        int step = (cGame.frameDelta * speed) >> 10;
        int angle = cGame.angleOf(dx, dy);
        // An axis already within one step jumps straight to the target. Otherwise it moves along
        // the heading, and is clamped so it never overshoots.
        if (Math.abs(dx) > step) {
            dx = cGame.cos(angle) * step;
            if (Math.abs(dx) > Math.abs(-this.posX + targetX)) {
                dx = -this.posX + targetX;
            }
        }
        if (Math.abs(dy) > step) {
            // cos of (angle90 - angle) gives the sine component for the y axis.
            dy = cGame.cos(cGame.angle90 - angle) * step;
            if (Math.abs(dy) > Math.abs(-this.posY + targetY)) {
                dy = -this.posY + targetY;
            }
        }
        this.posX += dx;
        this.posY += dy;
        return this.posX == targetX && this.posY == targetY;
    }

    // Rebuilds the draw list of visible actors, ordered by their sort key.
    static void sortActors() {
        cGame.pendingUpdate = 0;
        cGame.scrollSpeed = 0;
        // Only the list in slot 0 is walked. Draw order is kept in next2, separate from the slot
        // links in next.
        Actor actor = actorSlots[0];
        firstObject = null;
        // These are bounds 180 pixels beyond each screen edge, in fixed point.
        xSortedActors1[0] = cGame.toFixed(-180);
        xSortedActors1[1] = cGame.toFixed(-180);
        xSortedActors1[2] = cGame.toFixed(Updatable.SCREEN_WIDTH + 180);
        xSortedActors1[3] = cGame.toFixed(Updatable.SCREEN_HEIGHT + 180);
        Actor following;
        for (; actor != null; actor = following) {
            following = actor.next;
            if (actor.isVisible()) {
                if (firstObject == null) {
                    firstObject = actor;
                    actor.next2 = null;
                } else {
                    Actor current = firstObject;
                    Actor before = null;
                    // This is an insertion sort in ascending sortKey order. An actor whose key
                    // equals an existing one is placed before it.
                    while (current != null && actor.sortKey() > current.sortKey()) {
                        before = current;
                        current = current.next2;
                    }
                    actor.next2 = current;
                    if (before == null)
                        firstObject = actor;
                    else
                        before.next2 = actor;
                }
            }
        }
    }

    private void setState3(int state) {
        this.motion = state;
        boolean reverse;
        int sequence;
        // Sequences are offset from data[11]: 0 for state 0, 7 for states 1 and 2, 15 for state 3.
        // Any other state plays sequence -1.
        switch (state) {
            case 0:
                reverse = false;
                sequence = this.data[11] + 0;
                break;

            case 1:
            case 2:
                reverse = true;
                sequence = this.data[11] + 7;
                break;

            case 3:
                reverse = true;
                sequence = this.data[11] + 15;
                break;

            default:
                reverse = false;
                sequence = -1;
                break;
        }
        this.mainSprite.playSequence(sequence, reverse ? 1 : -1);
    }

    private static boolean moveCursorToward(int targetX, int targetY, int speed) {
        int dx = -cursorX + targetX;
        int dy = -cursorY + targetY;
        int step = (cGame.frameDelta * speed) >> 10;
        int angle = cGame.angleOf(dx, dy);
        if (Math.abs(dx) > step) {
            dx = cGame.cos(angle) * step;
            if (Math.abs(dx) > Math.abs(-cursorX + targetX)) {
                dx = -cursorX + targetX;
            }
        }
        if (Math.abs(dy) > step) {
            dy = cGame.cos(cGame.angle90 - angle) * step;
            if (Math.abs(dy) > Math.abs(-cursorY + targetY)) {
                dy = -cursorY + targetY;
            }
        }
        cursorX += dx;
        cursorY += dy;
        return cursorX == targetX && cursorY == targetY;
    }

    static void updateTimers() {
        switch (area) {
            case 0:
            case 3:
                if (area == 3) {
                    // The beam grows by 2 per frame while the hud timer is positive, capped at 50.
                    if (beamLen < 50) {
                        if (cGame.hud.timer > 0)
                            if (50 < (beamLen += 2)) beamLen = 50;
                    }
                    for (int index = 0; index < beams.length; ++index)
                        if (index == 0)
                            beams[index] = cGame.hud.screenY;
                        else {
                            // Each beam point trails the one before it by a third of the gap. If
                            // that third exceeds 10, the point is instead placed exactly 10 from
                            // its predecessor. For example, with the predecessor at 100 and this
                            // point at 40, the third is 20, so the point goes to 90.
                            int delta = (beams[index - 1] - beams[index]) / 3;
                            if (Math.abs(delta) > 10)
                                beams[index] = delta > 0 ? beams[index - 1] - 10 : beams[index - 1] + 10;
                            else beams[index] += delta;
                        }
                }
                cGame.hud.timer -= cGame.frameDelta;
                if (cGame.hud.timer <= 0) {
                    if (area == 3) {
                        // This usually holds only on the first expired frame, because beamLen
                        // shrinks by 2 on every frame after it.
                        if (beamLen == 50) {
                            abilityActive = true;
                            cursorSprite.playSequence(8, 1);
                        }
                        // The beam keeps retracting each frame until it reaches beamRest. Only
                        // then does the event end and area reset.
                        if (beamLen > beamRest && (beamLen -= 2) <= beamRest) {
                            cGame.endEvent(8);
                            beamLen = beamRest;
                            beamChargeTime = 10;
                            area = -1;
                            if (cGame.activeCount <= 0) {
                                bossActive = true;
                                cGame.hud.setState(5);
                            }
                        }
                    } else {
                        cGame.endEvent(8);
                        area = -1;
                    }
                }
                break;

            case 4:
                cGame.hud.timer -= cGame.frameDelta;
                if (cGame.hud.timer <= 0) {
                    // Clamped to 0 so a later read never sees a negative remainder.
                    cGame.hud.timer = 0;
                    area = -1;
                }
                break;

            default:
                break;
        }
    }

    /**
     * The third argument is ignored. Without a main sprite, the bounds use sequence 0, frame 0.
     */
    private int[] buildPath(int offsetX, int offsetY, int unused) {
        int bounds[] = null;
        if (this.mainSprite != null)
            bounds = computeBounds(offsetX, offsetY, 0, this.mainSprite.currentSeq, this.mainSprite.currentFrame);
        else
            bounds = computeBounds(offsetX, offsetY, 0, 0, 0);
        return bounds;
    }

    /**
     * Returns the 1-based position of the highest set bit among the low five bits, or 0 if none is
     * set. For example, 22 (binary 10110) gives 5.
     */
    static int highestFlagBit(int statIndex) {
        int highest = 0;
        for (int bit = 0; bit < 5; ++bit)
            if ((cGame.stats[statIndex] & 1 << bit) != 0) highest = bit + 1;
        return highest;
    }

    private void updateFlags() {
        boolean freeMoving = isFreeMoving();
        // Only bit 0 of yFlip changes, and only for facing 0 or 1. Just the low four bits reach
        // the sprite.
        if (freeMoving && this.facing == 0 || !freeMoving && this.facing == 1)
            this.yFlip &= -2;
        else if (freeMoving && this.facing == 1 || !freeMoving && this.facing == 0)
            this.yFlip |= 1;
        if (this.mainSprite != null)
            this.mainSprite.flipFlags = this.yFlip & 15;
    }

    private static void spawnWave() {
        // A group is spawned only when waveCount is a multiple of 5. Otherwise a single actor is
        // spawned.
        switch (waveCount % 5 == 0 ? cGame.random(1, 3) : 0) {
            case 0: {
                int type = cGame.random(0, 4);
                // Single spawns start a quarter screen past the right edge. A width of 480 gives
                // 600.
                int x = (cGame.screenWidth >> 2) * 5;
                int y = spawnY;
                spawnVelY = cGame.random(0, 3);
                int pattern;
                if (type != 0 && type != 1) {
                    if (type == 2) {
                        pattern = cGame.random(0, 2);
                        y = cGame.random(laneHeight, laneHeight * 3);
                    } else {
                        pattern = -1;
                    }
                } else {
                    // Types 0 and 1 enter from y = 0 with pattern 2, or from titleY otherwise.
                    // Type 2 picks a y within the lane band.
                    pattern = cGame.random(2, 4);
                    y = pattern == 2 ? 0 : cGame.titleY;
                }
                spawnActor(spawnPatterns[type], cGame.toFixed(x), y, pattern);
                break;
            }
            case 1: {
                phase = 2;
                int count = cGame.random(4, 8);
                int type = cGame.random(0, 3);
                for (int index = 0; index < count; ++index) {
                    // Group members are spaced 300 apart beyond the right edge. Case 1 uses one
                    // type for the whole group, while case 2 picks a type per member.
                    int x = cGame.screenWidth + index * 300;
                    int pattern;
                    int y;
                    if (type != 0 && type != 1) {
                        pattern = cGame.random(0, 2);
                        y = cGame.random(laneHeight, laneHeight * 3);
                        spawnVelY = cGame.random(0, 3);
                    } else {
                        pattern = cGame.random(2, 4);
                        y = pattern == 2 ? 0 : cGame.titleY;
                        spawnVelY = cGame.random(0, 3);
                    }
                    spawnActor(spawnPatterns[type], cGame.toFixed(x), y, pattern);
                    // phaseCounter counts every member spawned in this phase.
                    ++phaseCounter;
                }
                break;
            }
            case 2: {
                phase = 2;
                int count = cGame.random(4, 8);
                for (int index = 0; index < count; ++index) {
                    int type = cGame.random(0, 3);
                    int x = cGame.screenWidth + index * 300;
                    int pattern;
                    int y;
                    if (type != 0 && type != 1) {
                        pattern = cGame.random(0, 2);
                        y = cGame.random(laneHeight, laneHeight * 3);
                        spawnVelY = cGame.random(0, 3);
                    } else {
                        pattern = cGame.random(2, 4);
                        y = pattern == 2 ? 0 : cGame.titleY;
                        spawnVelY = cGame.random(0, 3);
                    }
                    spawnActor(spawnPatterns[type], cGame.toFixed(x), y, pattern);
                    ++phaseCounter;
                }
                break;
            }
            default:
                break;
        }
    }

    private static void startBonusRound() {
        boolean bonus = cGame.random(0, 2) != 0;
        // The first bonus round always takes this single-actor branch, because bonusRound starts
        // at 1.
        if (bonusRound == 1 || !bonus) {
            ++bonusRound;
            spawn(15, cGame.screenWidth + 100, (cGame.screenHeight >> 1) + 1, 0);
            cGame.pushScreen(19);
        } else {
            phase = 15;
            int index = 0;
            while (index < 5) {
                int value;
                do
                    value = cGame.random(1, 6);
                while (cGame.lastHits[0] == value || cGame.lastHits[1] == value || cGame.lastHits[2] == value || cGame.lastHits[3] == value || cGame.lastHits[4] == value);
                cGame.lastHits[index] = value;
                ++index;
            }
            // These five lane actors at y = 80..400 line up one-to-one with lastHits[0..4], which
            // spawn reads back as timers.
            for (index = 1; index < 6; ++index) {
                ++phaseCounter;
                spawn(15, cGame.screenWidth + 100, index * 80, 0);
            }
            if (cGame.random(0, 2) == 0) {
                ++phaseCounter;
                spawn(15, cGame.screenWidth + 100, (cGame.screenHeight >> 1) + 1, 0);
            }
            ++bonusRound;
            cGame.pushScreen(18);
        }
    }

    private static void runScriptStep() {
        // Each script step fires once. erasing blocks repeats, and the waveCount or bestCombo
        // checks gate when a step may start.
        switch (cGame.stats[51]) {
            case 5:
                if (waveCount == 0 && !erasing) {
                    spawnVelY = 0;
                    spawnActor(spawnPatterns[3], cGame.toFixed(cGame.screenWidth / 2 * 3), spawnY, -1);
                    erasing = true;
                    ++waveCount;
                }
                break;
            case 6:
                if (waveCount == 1 && !erasing) {
                    spawn(15, cGame.screenWidth + 100, (cGame.screenHeight >> 1) + 1, 0);
                    erasing = true;
                    ++waveCount;
                }
                break;
            case 7:
                if (cGame.bestCombo == -1 && !erasing) {
                    cGame.bestCombo = 11;
                    eventTimer = 27000;
                    baseEnergy = 15;
                    // This spawns type 11, read from bestCombo, once in each of the five lanes at
                    // y = 80..400.
                    for (int lane = 1; lane <= 5; ++lane)
                        spawn(cGame.bestCombo, cGame.screenWidth, lane * 80, 0);
                }
                break;
            case 8:
                if (!erasing) {
                    spawnVariant(weapFrames[4], cGame.toFixed(cGame.screenWidth),
                            cGame.toFixed(cGame.random(cGame.screenHeight / 4 * 3, cGame.screenHeight / 4 * 5)), -3);
                    erasing = true;
                }
                break;
            case 9:
                if (!cGame.achievementDirty && !erasing) {
                    spawnAt(cGame.gameData, cGame.toFixed(cGame.screenWidth + 50),
                            cGame.toFixed(cGame.random(100, cGame.screenHeight - 100)), 0);
                    erasing = true;
                }
                break;
            case 10:
                if (!erasing) {
                    baseEnergy = 15;
                    spawnVelY = 2;
                    // Spawns on lanes 1 and 3 only, at laneHeight and 3 * laneHeight.
                    for (int lane = 1; lane < 4; lane += 2)
                        spawnActor(spawnPatterns[2], cGame.toFixed(cGame.screenWidth), laneHeight * lane, 1);
                    erasing = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * This does nothing for an actor already out of the lists (slot < 0). Removing the head moves
     * actorSlots[slot] to the next actor.
     */
    private void unlink() {
        if (this.slot >= 0) {
            if (this.previous != null)
                this.previous.next = this.next;
            else actorSlots[this.slot] = this.next;
            if (this.next != null)
                this.next.previous = this.previous;
            this.slot = -1;
            this.next = null;
            this.previous = null;
        }
    }

    private void initSprites() {
        switch (this.action) {
            case -2:
                break;
            case 1000:
                this.facing = 1;
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.mainSprite.playSequence(cGame.stats[48] + 55, -1);
                }
                if (this.bodySprite == null) {
                    this.bodySprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.bodySprite.playSequence(cGame.stats[50] + 0, -1);
                }
                // These sprites are static and shared by all actors. They are created only once,
                // on the first type-1000 init.
                if (shadowSprite == null) {
                    shadowSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    shadowSprite.playSequence(cGame.stats[49] + 22, -1);
                }
                if (effectSprite == null)
                    effectSprite = new Animation(cGame.sprites[29], this.screenX, this.screenY);
                if (cursorSprite == null)
                    cursorSprite = new Animation(cGame.sprites[29], this.screenX, this.screenY);
                if (glow == null && typeFilter != -1) {
                    glow = new Animation(cGame.sprites[12], this.screenX, this.screenY);
                    glow.playSequence(typeFilter + 0, -1);
                    // The crosshair is created only when typeFilter is 12, and only on the call
                    // that first creates glow. The cursor starts at the crosshair, converted to
                    // fixed point.
                    if (crosshairSprite == null && typeFilter == 12) {
                        crosshairSprite = new Animation(cGame.sprites[31], crosshairX, crosshairY);
                        crosshairSprite.playSequence(2, -1);
                        cursorX = cGame.toFixed(crosshairX);
                        cursorY = cGame.toFixed(crosshairY);
                    }
                    glow.x = this.screenX;
                    glow.y = this.screenY;
                }
                this.applyFrame(0);
                break;
            case 1001:
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.mainSprite.playSequence(this.fallbackType, -1);
                    this.applyFrame(0);
                }
                break;
            case 1002:
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.mainSprite.playSequence(this.fallbackType, -1);
                    this.applyFrame(0);
                }
                break;
            case 1003:
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.mainSprite.playSequence(this.fallbackType, -1);
                    this.applyFrame(0);
                    // The beam's resting length comes from data[12] as it stands when the sprite
                    // is first built.
                    beamRest = this.data[12];
                    beamLen = beamRest;
                }
                break;
            case 1004:
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.mainSprite.playSequence(this.fallbackType, -1);
                    this.applyFrame(0);
                }
                if (this.bodySprite == null && typeFilter >= 6 && typeFilter <= 11)
                    this.bodySprite = new Animation(cGame.sprites[30], this.screenX, this.screenY);
                break;
            case 1005:
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    if (this.fallbackType == 22)
                        this.mainSprite.startSequence(this.fallbackType, 1, true);
                    else
                        this.mainSprite.playSequence(this.fallbackType, -1);
                    this.applyFrame(0);
                }
                if (this.bodySprite == null)
                    this.bodySprite = new Animation(cGame.sprites[13], this.screenX, this.screenY);
                if (auxSprite == null)
                    auxSprite = new Animation(cGame.sprites[16], this.screenX, this.screenY);
                break;
            case 1006:
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.mainSprite.playSequence(this.fallbackType, -1);
                    this.applyFrame(0);
                    this.timer = 0;
                }
                break;
            case 1007:
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.mainSprite.playSequence(this.fallbackType, -1);
                    this.applyFrame(0);
                }
                break;
            case 1008:
                if (this.mainSprite == null) {
                    this.mainSprite = new Animation(cGame.sprites[this.spriteId], this.screenX, this.screenY);
                    this.mainSprite.playSequence(this.fallbackType, -1);
                    this.applyFrame(0);
                }
                // These run on every call, not only when the sprite is created. Each call resets
                // mode, blocks spawning, reloads the timer and sets scrollOffset to minus data[14]
                // in fixed point.
                mode = 0;
                allowSpawn = false;
                this.timer = this.data[13];
                scrollOffset = -cGame.toFixed(this.data[14]);
                break;
            default:
                // An unknown action is marked -1.
                this.action = -1;
                break;
        }
    }
}
