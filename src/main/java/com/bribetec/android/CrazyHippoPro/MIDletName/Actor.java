/*
 * Creates, updates and draws the game's moving objects. create turns an int template into an Actor
 * and links it into actorSlots[0] in sortKey order, and initSprites then gives it its sprite
 * players. animUpdate runs one tick for each actor through the branch of its action code, and
 * tickWorld advances distance and spawns enemies, obstacles, items, power-ups and scripted steps
 * through spawn, spawnWave, spawnObstacle, spawnItem and spawnAt. sortActors rebuilds a second
 * chain of visible actors through nextObject, and drawing, scrolling and collision checks walk
 * that chain, so a new actor takes part only after sortActors has run. Shots are not actors: they
 * are rows of cGame.objectParams, effectParams and spawnParams, filled by runStage, moved by
 * updateAction and drawn with shared sprites, while most other game state is static and shared by
 * every actor.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.lang.reflect.Array;

/**
 * Each actor is in one of four layer lists through next and previous, and in a second chain from
 * firstObject through nextObject. action selects the branch of animUpdate that drives it; the shared
 * game state is static.
 *
 * Nearly all state is static, so every Actor shares the charge, cooldowns and spawn flags. Only
 * data, the position and timer belong to each instance.
 */
final class Actor implements Updatable {

    /**
     * Boss vertical speed in fixed point. updateBoss adds (velocityY << 4) * frameDelta >> 10 to
     * fixedY each tick, and randomizeState, the hover bounds and the dive states set it; being
     * static, it is shared by every 1008 actor.
     */
    private static int velocityY; // y movement
    /**
     * Boss horizontal speed in fixed point, applied like velocityY. initSprites sets it to minus
     * data[14], so a boss drifts left until state 0 stops it at homeX.
     */
    private static int velocityX; // x movement
    /**
     * One sprite player shared by every spawnParams row. setSlotFrame stages 2 and 3 and the 1005
     * draw restart it on each row's sequence before use, so it keeps no per-row state; a 1005
     * actor's initSprites creates it.
     */
    private static SoundEngine auxSprite;
    /**
     * Shared layer drawn under the player's main sprite. The player's initSprites creates it, and
     * setState and the floor checks choose its sequence from stats[49] plus 22, 33 or 44.
     */
    private static SoundEngine shadowSprite;

    /**
     * Overlay for the power modes. checkCollisions plays sequence 0 for mode 0, 1 for mode 3 and 5
     * for mode 4, and updateAllObjects draws it at the screen origin in mode 3 and on the player
     * in modes 0 and 4.
     */
    public static SoundEngine effectSprite;

    /**
     * Item marker drawn at anchorX, anchorY. It exists only if equippedItem was set when the
     * player's initSprites ran, and it plays the sequence numbered like the item.
     */
    private static SoundEngine glow;

    /**
     * This is used only when equippedItem is 12, so it must be set by then.
     */
    private static SoundEngine crosshairSprite;

    /**
     * Plays sequence 8 once on hits, on some pickups and when powerMode 3 ends. While it is
     * unfinished, enemies and obstacles touching the player's getBounds(3) box, which is this
     * sprite's frame box, are damaged or knocked into another state; when it ends, angry is
     * cleared.
     */
    public static SoundEngine cursorSprite;

    /**
     * Four list heads linked through next and previous. create links every new actor into index 0,
     * in sortKey order, and animUpdate and releaseSprites walk indexes 0, 2 and 3.
     */
    private static Actor[] actorSlots = new Actor[4];
    /**
     * Head of the visible-actor chain through nextObject, rebuilt by sortActors. Drawing, the
     * scroll anchor, item 14's target search and checkCollisions walk this chain, so an actor
     * created since the last sortActors is not seen by them.
     */
    private static Actor firstObject = null;
    static boolean started = false;
    /**
     * Leftward speed given as data[12] to enemies of types below 12. tickWorld raises it with
     * bestCombo up to a cap of 20, and script steps 7 and 10 set it to 15.
     */
    static int difficulty = 0;

    /**
     * True while a kind 12 or 13 enemy is present. It keeps tickWorld from adding another one and
     * from filling lane i 4 of a row; that enemy's removal or death clears it.
     */
    static boolean bonusSpawned = false;
    /**
     * -1 when no special phase runs. spawnWave sets 2 for an obstacle phase and startBonusRound
     * sets 15, and while it is not -1 tickWorld starts no waves or rows.
     */
    static int bonusMode = -1;

    /**
     * Members of the current bonusMode still around. Each phase member adds one when spawned and
     * removes one when it leaves or dies, and reaching zero resets bonusMode to -1.
     */
    static int bonusModeCount = 0;
    /**
     * Next band of distance / 213 at which a bonus round may start; startBonusRound increments it.
     * For example, at bonusRound 2 a round is due from distance 426.
     */
    static int bonusRound = 1;
    /**
     * Starting health for each enemy type below 12, copied into data[11] by spawn. Contact damage
     * in animUpdate also uses typeHealth[0] / 6.
     */
    static int[] typeHealth = new int[12];

    /**
     * Fixed-point left, top, right and bottom limits written by sortActors and read by isVisible.
     */
    private static int[] boundsLimits = new int[4];
    /**
     * scrollSpeed at rest, taken from a 1003 actor's data[12] when it gets its sprite. powerMode 3
     * raises scrollSpeed to 50, and updateTimers brings it back down to this value.
     */
    private static int beamRest = 0;
    /**
     * Units per tick that 1003 pieces, powerMode 3 obstacles and powerMode 3 kind 14 enemies move
     * left. While it equals beamRest, 1002 pieces move at their own data[16] instead.
     */
    private static int scrollSpeed = 0;
    /**
     * Distance at which the next milestone banner shows; tickWorld adds 500 each time it fires.
     */
    static int nextMilestone = 500;
    /**
     * Leftward drift per tick for bouncing items, power-ups and spent item shots on frame 19. The
     * scroll anchor copies it from the 1002 piece whose data[17] is 0, and updateTimers sets 10
     * when powerMode 3 ends.
     */
    private static int groundSpeed = 0;
    /**
     * It becomes 1 when the variant 4 item reaches the player, 2 when the scroll anchor's y
     * reaches -22 cells, 3 when effectTimer runs out and 0 again at -542. Under 1, other actors
     * and shots gain 20 in y per tick and under 3 they lose 20, while the player moves 5 the
     * opposite way.
     */
    static int driftDirection = 0; // 1 or 3 shifts every shot vertically by 20
    /**
     * Countdown in frameDelta units run by the player's update. A grab sets 4000 and the variant 4
     * pickup sets a value from durations[2]; at zero it either starts the return with
     * driftDirection 3 or releases the grab.
     */
    static int effectTimer = 0;
    /**
     * Vertical jitter in pixels added to 1003 pieces when drawn. The scroll anchor changes it only
     * while the player is in state 5 or 7; otherwise it keeps its last value.
     */
    static int shakeY = 0;

    /**
     * Trail rows for the powerMode 3 effect. Index 0 follows the player's row and each later entry
     * eases toward the one before it, so the drawn trail lags behind the player.
     */
    static int[] trailY = new int[22];
    /**
     * Equipped item, -1 for none. 0 to 5 fire item shots through runStage(1), 6 to 11 give
     * obstacles a warning body sprite and crosshair, and 7 and 11 to 17 have their own branches in
     * the player's update.
     */
    static int equippedItem = -1;
    /**
     * Pixel position, not fixed point, that eases toward the player each tick while an item is
     * equipped. Item shots, glow and new crosshairs start from it.
     */
    private static int anchorX = 0;
    private static int anchorY = 0;
    /**
     * Shared timer in frameDelta units. runStage(1) counts it down as the item shot interval,
     * items 11, 14, 15 and 16 count it up as a wait, and item 11 sets it to -1250 after a contact.
     */
    static int itemTimer = 0;
    /**
     * Shots left in item 2's burst, -1 between bursts.
     */
    static int burstLeft = -1;
    /**
     * Amount added each tick during a payout: payoutTotal / 30, and at least 1.
     */
    private static int payoutStep = 0;
    /**
     * Total a payout adds: a quarter of achievementCount for item 13 or of distance for item 17,
     * computed while bonusPoints is 0.
     */
    private static int payoutTotal = 0;
    /**
     * Progress of the running payout. It grows by payoutStep on every tick the payout runs, and
     * reaching payoutTotal plus 16 steps plays the closing sequence.
     */
    static int bonusPoints = 0;
    /**
     * Fixed-point position where the crosshair is drawn. It is set from the anchor or the player,
     * and moveCursorToward steps it toward a warning target.
     */
    private static int cursorX = 0;
    private static int cursorY = 0;
    /**
     * Frame of sprite sheet 14 whose modules gave the coin positions of the last spawnPattern
     * call.
     */
    private static int patternFrame = 0;

    /**
     * -1 only during the spawn pass of a charged shot, so setSlotFrame gives that one row frame
     * 36; 0 at all other times.
     */
    static int chargedShot = 0;
    /**
     * Template data[1]. It is the lowest part of sortKey, taken mod 50, and its negative is the
     * fallback left and right edge of an empty frame box.
     */
    private int dirIndex;
    /**
     * Behaviour code from data[0]. 1000 to 1008 choose the branch in animUpdate, updateAllObjects
     * and getBounds; -1 marks the actor for unlinking on its next update; -2 gets depth -1 and no
     * sprite.
     */
    private int action;
    /**
     * Private copy of the template. Columns up to 10 hold the fields create reads, while columns
     * 11 and up are reused per action as working state such as health, speeds, baselines and
     * timers, so their meaning depends on action.
     */
    private int[] data;
    /**
     * Every getBounds call refills this one array, so a box it returned holds only until the next
     * getBounds call on the same actor.
     */
    private int[] sharedBounds; // returned bounds holder
    /**
     * Main animated sprite. initSprites creates it, and releaseSprites resets and drops it.
     */
    public SoundEngine mainSprite;
    /**
     * Pixel copy of fixedX, refreshed by syncTile.
     */
    int posX;
    int posY;
    /**
     * Flip bits passed to the sprite as angle, low four bits only. updateFlags changes bit 0, and
     * no other bit is changed here.
     */
    private int flipFlags;
    /**
     * Neighbours in the actorSlots list; unlink clears both.
     */
    private Actor next;
    private Actor previous;
    /**
     * Next actor in the draw chain built by sortActors, independent of next and previous.
     */
    private Actor nextObject;
    /**
     * State before the last setEnemyState call. The hurt state 2 moves as that state did and
     * returns to it when its sequence ends.
     */
    private int lastState;
    private int fixedX; // fixed point world position
    private int fixedY;
    /**
     * Draw layer, data[9] + 10 for template actors. It fills the bits from 20 up in sortKey, so it
     * outranks position in draw order.
     */
    private int depth;
    /**
     * Per-action countdown in frameDelta units: the player's prompt delay and tutorial countdown,
     * enemy attack and appearance delays, the boss attack interval, and the player's power mode
     * duration read by updateTimers.
     */
    int timer;
    /**
     * Animation state within the action. Each action has its own setter (setState for the player,
     * setEnemyState, setAnimState, setAnimation, setPowerUpState and setBossState) and its own
     * numbering.
     */
    int state; // current action
    /**
     * Scratch array created on first use in updateAllObjects: 1 by 1 for the item 7 frame counter
     * on the player, and 7 by 3 for a kind 15 enemy's particles.
     */
    private int[][] animFrames;
    /**
     * Holds 0 or 1. create sets it from flipFlags and isFreeMoving, and the sequence setters add
     * it and then remove it again when it is 1.
     */
    private int facing = 1; // side pose state
    /**
     * 0 while linked in actorSlots[0] and -1 after unlink, which does nothing on -1.
     */
    private int slotIndex = -1;
    /**
     * Set when template data[8] is 0. The update methods skip a hidden actor, and drawing skips it
     * too.
     */
    private boolean hidden = false;
    /**
     * Set for a player template whose data[14] is 0. A frozen actor keeps advancing its sprites in
     * animUpdate, but its behaviour does not run.
     */
    private boolean frozen = false;
    private int hitCount = 0;
    /**
     * Index into cGame.sprites from template data[5], -1 for none. It picks the sheet in
     * initSprites and decides isFreeMoving, and getBounds returns the old box when it is -1.
     */
    private int spriteId = -1;
    private int hurtTicks = 0;
    /**
     * Template data[6]: the first sequence played, and the base to which setBossState adds the
     * state number.
     */
    private int baseSequence = 0;
    private int pauseTimer = 0;
    /**
     * Template data[7], -1 when unset. It is the palette set before each draw and the bit create
     * marks in cGame.entityValues.
     */
    private int bitIndex = 0;
    /**
     * Second sprite: the player's body layer, an enemy's, item's or power-up's appearance effect,
     * an obstacle's warning layer, or the 1005 actor's sheet 13 reference. Several branches drop
     * it when its one-shot sequence ends.
     */
    private SoundEngine bodySprite = null;
    /**
     * Health at spawn, copied from data[11] by spawn. The health bar is drawn only while data[11]
     * differs from it.
     */
    private int maxHealth = 0;

    /**
     * Obstacle templates for types 0 to 3, indexed by spawnWave and the script steps.
     */
    static int[][] spawnPatterns = new int[4][];

    /**
     * Default obstacle row, 420 in fixed point, used for type 3 and by script step 5.
     */
    private static int spawnY = cGame.intToFixed(420);
    /**
     * Fixed-point height of 120 for obstacle rows. Type 2 picks a y between one and three lane
     * heights, and step 10 places obstacles at lanes 1 and 3, that is 120 and 360.
     */
    private static int laneHeight = cGame.intToFixed(120);
    /**
     * Variant chosen by the spawner and stored in each new obstacle's data[14]; it selects
     * animation numbers and, for type 1, how many attacks remain.
     */
    private static int baseSpeed = 0;
    /**
     * Bounds cache for computeBounds, one array per side; cacheValid marks which are current, and
     * animUpdate clears it at the start of each tick.
     */
    private int[][] cache = null;
    private boolean[] cacheValid = null;

    /**
     * Distance from which the next regular wave may start; it is set to distance + 50 when one
     * does.
     */
    static int nextWaveDistance = 0;
    /**
     * Wave counter, also read by the script: steps 5 and 6 need 0 and 1, takeHit sets -1 in steps
     * 6 and 7, and that -1 sends the script back to step 5 or 6 when the target leaves.
     */
    static int waveCount = 1;
    /**
     * Fixed-point x of -280 past which obstacles are marked for removal.
     */
    private static int leftLimit = -cGame.intToFixed(280);
    /**
     * True while a type 1 obstacle holds the player. It blocks touch jumps, firing through
     * runStage(0) and a second grab, and effectTimer or state 6 releases it.
     */
    static boolean grabbed = false;
    /**
     * Actor whose crosshair warning is running. Only it calls checkWarning, which clears focus
     * when the cursor arrives.
     */
    static Actor focus = null;
    /**
     * Fixed-point x of 250 at which scripted steps 5 and 6 highlight their target.
     */
    private static int tutorialTriggerX = cGame.intToFixed(250);
    /**
     * Score added to cGame.bonusScore when an enemy of kind data[13] dies; all 17 entries are 10.
     */
    private static int[] pointValues = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Fall speed in pixels per tick, shared with the jump flag: -1 right after a jump, then 3 and
     * growing by one per tick while falling.
     */
    static int fallSpeed = 3;

    /**
     * Ticks of invulnerability after a hit, counted down once per player update. State 4 sets 42
     * and state 6 sets 21, and the player flickers on every third value while it is positive.
     */
    static int invincibleTime = 0;
    /**
     * Obstacle type that last hit the player (0 or 2), or -1 for none. It picks the hurt sequence
     * in setState(4), and while it is set the body and shadow layers are not drawn.
     */
    static int hitKind = -1;
    /**
     * Set together with cursorSprite's sequence 8 by hits and the variant 4 pickup. While set,
     * contact zeroes an enemy's health instead of chipping it; updateAllObjects clears it when
     * cursorSprite finishes.
     */
    static boolean angry = false;
    /**
     * objectParams row of the last charged shot, or -1. Enemy shots inside its box are removed in
     * the 1005 sweep.
     */
    static int lastSlot = 0;
    /**
     * Charge in frameDelta units, from 0 to 30000. runStage(0) fills it and spends it on a charged
     * shot when full.
     */
    static int charge = 0;
    static int touchIndex = -1;
    /**
     * Side of the player the anchor aims for: 40 cells below when true and 80 above when false. It
     * flips when the anchor crosses ceilingY or floorY.
     */
    private static boolean anchorBelow = false;
    /**
     * Fixed-point target (490, 60) that collected items fly to; items on sheet 31 use
     * altScoreTargetX, 635, instead.
     */
    private static int scoreTargetX = cGame.intToFixed(490);
    private static int altScoreTargetX = cGame.intToFixed(635);
    private static int scoreTargetY = cGame.intToFixed(60);
    /**
     * Fixed-point margin of 60 used for item and power-up removal beyond the screen edges.
     */
    private static int marginX = cGame.intToFixed(60);
    /**
     * Fixed-point starting bounce height of 60 for items and power-ups. Its negative in a
     * power-up's data[14] marks the drop-in.
     */
    private static int bounceHeight = cGame.intToFixed(60);
    /**
     * Fixed-point speed of 3 for items flying to targets and for the crosshair cursor.
     */
    private static int moveSpeed = cGame.intToFixed(3);

    /**
     * Item templates. Index 0 is the common coin used for drops, patterns and payouts, 1 to 4 are
     * the random drops, and 4 is also the item launched with kind -3 by tickWorld and step 8.
     */
    static int[][] itemTemplates = new int[5][];

    /**
     * Values added to achievementCount for collected items of data[16] variant 0 to 3.
     */
    private static int[] coinValues = {1, 5, 10, 20};
    /**
     * Set by spawnPattern for its last coin. The next -6 spawnItem call uses it up and makes that
     * coin hintTarget.
     */
    private static boolean patternSpawned = false;
    private static int homeX = cGame.intToFixed(575); // x where the actor stops entering and re-enters from
    private static int diveTopLimit = cGame.intToFixed(150); // upper y bound while diving
    private static int hoverTopLimit = cGame.intToFixed(200); // upper y bound while hovering
    private static int bottomLimit = cGame.intToFixed(430); // lower y bound

    private static int farLeft = -cGame.intToFixed(200); // x past which the actor re-enters
    private static int attackKind = 0; // attack type, partly random

    private static int attackTimer = 0; // time spent in the current attack

    private static int invulnTimer = 0; // timed immortality for having just had a hit

    /**
     * One template created, with its sprites, at each distance milestone while allowSpawn is true.
     */
    static int[][] extraTemplates = new int[1][];
    /**
     * False while a boss exists: its initSprites clears it and the end of its death sequence sets
     * it again. It gates milestone spawns and the item 0 to 5 shots during roundOver.
     */
    private static boolean allowSpawn = true;
    /**
     * -1, or the power mode 0, 3 or 4 started by power-up kinds 0, 3 and 4. updateTimers runs down
     * its duration and resets it to -1.
     */
    static int powerMode = -1;

    /**
     * Last bonus-chance band used by tickWorld, so each band of 200 distance gets one chance.
     */
    static int bonusStep = 0;
    /**
     * Busy flag for scripted steps and kind 5 power-ups. While true, runScriptStep starts nothing
     * and tickWorld grants no bonus chance; removing the step's actor clears it.
     */
    static boolean exiting = false;

    /**
     * Set when the player goes down through the tutorial countdown or when powerMode 3 ends with
     * no activeCount. It sends state 5's landing to the payout or buttons instead of the offer.
     */
    static boolean bossActive = false;

    /**
     * Fixed-point distance of 500 on each axis within which items are pulled in during powerMode
     * 4.
     */
    private static int magnetRange = cGame.intToFixed(500);





    /**
     * Copies the fixed-point position into posX and posY. The update methods call it last so
     * drawing sees this tick's position, and getBounds calls it first so its boxes do too.
     */
    void syncTile() {
        this.posX = cGame.fixedToInt(this.fixedX);
        this.posY = cGame.fixedToInt(this.fixedY);
    }

    /**
     * Chooses the boss's next attack and restarts attackTimer and timer. The value drawn from
     * randomInRange(0, 500) is bucketed by hundreds into kinds 1 to 5 and drawn again while it
     * equals the previous kind, so one attack never repeats twice in a row.
     */
    private void randomizeState() {
        attackTimer = 0;
        timer = 0;
        int lastKind = attackKind;

        // pick a new kind, never the same one twice in a row
        do {
            attackKind = cGame.randomInRange(0, 500);
            if (attackKind < 100) {
                attackKind = 1;
            } else if (attackKind < 200) {
                attackKind = 2;
            } else if (attackKind < 300) {
                attackKind = 3;
            } else if (attackKind < 400) {
                attackKind = 4;
            } else {
                attackKind = 5;
            }
        } while (attackKind == lastKind);

        // Kinds 1 and 2 hover in state 1, kind 3 charges through states 2 and 3, and kinds 4 and 5
        // wind up in state 4 before diving. Only the hover kinds set velocityY, downward at
        // data[14], which state 1 then reverses at hoverTopLimit and bottomLimit.
        switch (attackKind) {
            case 1:
            case 2:
                setBossState(1);
                velocityY = cGame.intToFixed(data[14]);
                break;
            case 3:
                setBossState(2);
                break;
            case 4:
            case 5:
                setBossState(4);
                break;
        }
    }

    /**
     * Runs once per tick and does nothing while the actor is hidden or frozen. For movement type 5,
     * data[13] is the baseline row; otherwise data[13] is the baseline, data[14] the bounce height
     * (or -bounceHeight while dropping in) and data[12] the vertical step.
     */
    private void updatePowerUp() {
        if (!hidden && !frozen) {
            // Sampled before any state change, so states 1 and 2 end on the tick their one-shot
            // sequence completes.
            boolean finished = this.mainSprite.isFinished();


            switch (this.state) {
                case 0: {
                    // Kind 5 flies along a wave: x moves by data[12] each tick, and y is the
                    // baseline data[13] plus a quarter of cosFixed(angle90 - posX / 2), so the
                    // height repeats as posX advances. spawnAt gives data[12] -10, so it travels
                    // left 10 units per tick.
                    if (this.data[11] == 5) {
                        this.fixedX += cGame.intToFixed(data[12]);
                        int half = posX >> 1;
                        this.fixedY = this.data[13] + cGame.intToFixed(cGame.cosFixed(cGame.angle90 - half) >> 2);
                        // In script step 9, a kind 5 that has passed five-eighths of the screen
                        // width becomes hintTarget, stores its position in cGame and raises
                        // firstRun.
                        if (cGame.stats[51] == 9 && this.fixedX < cGame.intToFixed(cGame.screenWidth / 8 * 5)) {
                            cGame.hintTarget = this;
                            cGame.x = this.posX;
                            cGame.y = this.posY;
                            cGame.firstRun = true;
                        }
                    } else if (this.data[14] == -bounceHeight) {
                        // data[14] equal to -bounceHeight marks the drop-in set by spawnAt mode 1.
                        // The power-up falls by data[12], which grows by 2 from 10 up to 20, and
                        // on reaching data[13] it switches to a bounce of bounceHeight with upward
                        // speed 10.
                        if (this.fixedY < this.data[13]) {
                            this.fixedY += cGame.intToFixed(data[12]);
                            if (data[12] < 20) {
                                data[12] += 2;
                            }
                            if (this.fixedY >= this.data[13]) {
                                this.data[14] = bounceHeight;
                                this.data[12] = -10;
                            }
                        }
                    } else if (this.data[14] <= cGame.intToFixed(4)) {
                        // Once the bounce height has been halved to 4 units or less, the power-up
                        // only drifts left with groundSpeed. From 60 the height goes 30, 15, 7.5
                        // and 3.75, so the fourth landing ends the bounce.
                        this.fixedX -= cGame.intToFixed(groundSpeed);
                    } else if (this.fixedY > this.data[13]) {
                        // A landing below the baseline snaps back to it, halves the bounce height
                        // and turns a downward speed into an upward one.
                        this.data[14] >>= 1;
                        this.fixedY = this.data[13];
                        if (this.data[12] > 0) {
                            this.data[12] = -this.data[12];
                        }
                    } else {
                        // Between landings the power-up moves by data[12] and drifts left; at the
                        // apex, baseline minus height, the vertical speed changes sign.
                        this.fixedY += cGame.intToFixed(data[12]);
                        this.fixedX -= cGame.intToFixed(groundSpeed);
                        if (this.fixedY <= this.data[13] - this.data[14]) {
                            this.data[12] = -this.data[12];
                        }
                    }

                    // Leaving more than three margins past the left edge or one margin past the
                    // right edge removes the power-up. A kind 5 also decrements stats[51] unless
                    // it is -1, and releases exiting.
                    if (this.fixedX <= -(marginX * 3) || this.fixedX > cGame.intToFixed(cGame.screenWidth) + marginX) {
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
                // States 1 and 2 play data[11] + 7 once, and checkCollisions sets state 2 on
                // pickup. The power-up is removed when the sequence finishes, and a kind 5 also
                // releases exiting.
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
                // State 3 waits for the appearance one-shot that spawnAt started on bodySprite,
                // then drops it and starts state 0's looping sequence.
                case 3: {
                    if (this.bodySprite.isFinished()) {
                        this.bodySprite = null;
                        setPowerUpState(0);
                    }
                    break;
                }
            }


            // The baseline moves with the power-up, so the bounce and the wave keep their shape
            // while everything shifts by 20.
            switch (driftDirection) {
                case 1:
                    this.data[13] += cGame.intToFixed(20);
                    this.fixedY += cGame.intToFixed(20);
                    break;
                case 3:
                    this.data[13] -= cGame.intToFixed(20);
                    this.fixedY -= cGame.intToFixed(20);
                    break;
            }

            // Keeps posX/posY in step with fixedX/fixedY moved above; hitCount starts again from
            // zero each tick.
            syncTile();
            this.hitCount = 0;
        }
    }

    // Builds one key from depth, the row and dirIndex.
    private int sortKey() {
        // Depth sits above bit 20 and the pixel row above bit 10, so depth decides first, then y,
        // then dirIndex mod 50. For example depth 12, row 300 and dirIndex 7 give 12582912 +
        // 307200 + 7 = 12890119; rows from 0 to 1023 keep that ordering exact.
        return (this.depth << 20) + (cGame.fixedToInt(this.fixedY) << 10) + (this.dirIndex % 50);
    }

    // Maps an angle, or the direction from one point to another, to one of 12 frames.
    private static int frameForDirection(int heading, boolean fromPoints, int x1, int y1, int x2, int y2) {
        // Headings not listed, 0 among them, give frame 0. The caller in updateAction changes the
        // heading by 15 per tick from 0 or -120, so only multiples of 15 reach this table.
        int frame = 0;
        if (!fromPoints) {
            switch (heading) {
                case -345:
                case 45:
                    frame = 2;
                    break;
                case -330:
                case 60:
                    frame = 3;
                    break;
                case -315:
                case -300:
                case 75:
                case 90:
                    frame = 4;
                    break;
                case -285:
                case 105:
                    frame = 5;
                    break;
                case -270:
                case -255:
                case 120:
                case 135:
                    frame = 6;
                    break;
                case -240:
                case 150:
                    frame = 7;
                    break;
                case -225:
                case -210:
                case 165:
                case 180:
                    frame = 8;
                    break;
                case -195:
                case -180:
                case 195:
                    frame = 9;
                    break;
                case -165:
                case 210:
                case 225:
                    frame = 10;
                    break;
                case -150:
                case -135:
                case 240:
                    frame = 11;
                    break;
                case 15:
                case 30:
                    frame = 1;
                    break;
            }
        } else {
            // From points, only the signs of x2 - x1 and y2 - y1 matter, giving eight directions;
            // equal points leave frame 0.
            if (x1 < x2 && y1 == y2) {
                frame = 0;
            } else if (x1 < x2 && y1 < y2) {
                frame = 11;
            } else if (x1 < x2 && y1 > y2) {
                frame = 1;
            } else if (x1 == x2 && y1 < y2) {
                frame = 9;
            } else if (x1 == x2 && y1 > y2) {
                frame = 3;
            } else if (x1 > x2 && y1 == y2) {
                frame = 6;
            } else if (x1 > x2 && y1 < y2) {
                frame = 7;
            } else if (x1 > x2 && y1 > y2) {
                frame = 5;
            }
        }
        return frame;
    }


    /**
     * Creates an obstacle from a template at fixed-point x and y. data[14] takes the shared
     * baseSpeed, data[13] the caller's pattern, and data[11] the leftward speed 10, and state 0's
     * animation is chosen from the template's obstacle type in data[12] by setAnimState.
     */
    private static Actor spawnObstacle(int[] template, int x, int y, int kind) {
        Actor actor = create(template);
        if (actor != null) {
            actor.initSprites();
            actor.fixedX = x;
            actor.fixedY = y;
            actor.data[14] = baseSpeed;
            actor.data[13] = kind;
            actor.data[11] = 10;
            actor.setAnimState(0, kind);
            // Types 0 and 1 shrink the depth by one and type 3 grows it by one.
            if (actor.data[12] == 0 || actor.data[12] == 1) {
                --actor.depth;
            } else if (actor.data[12] == 3) {
                ++actor.depth;
            }

            actor.syncTile();
        } else {
            actor = null;
        }

        return actor;
    }

    /**
     * Gives every listed actor its sprites. initSprites creates only what is still null, so
     * existing sprites are kept on repeat calls, but a 1008 actor resets its attack setup each
     * time.
     */
    static void initAllSprites() {
        for (int i = 0; i < 4; ++i) {
            for (Actor actor = actorSlots[i]; actor != null; actor = actor.next) {
                actor.initSprites();
            }
        }

    }

    /**
     * Plays an obstacle sequence for states 0 to 4, chosen from the obstacle type data[12] and
     * either the pattern argument or the variant data[14]. States 1 and 2 play once, state 4 only
     * for type 2, and state 4 also fires playEffect(9); an unlisted combination passes -1 to
     * playSequence. For example type 2, pattern 0 and variant 1 in state 0 give 9.
     */
    private void setAnimState(int state, int type) {
        this.state = state;
        int animId = -1;
        boolean playOnce = false;
        switch (state) {
            case 0:
                playOnce = false;
                switch (this.data[12]) {
                    case 0:
                        animId = type + 0 - 2;
                        break;
                    case 1:
                        switch (type) {
                            case 2:
                                // Once attacks push data[14] below zero (updateObstacle subtracts
                                // 3 per attack cycle), type 1 picks data[14] + 37 for pattern 2 or
                                // data[14] + 40 for pattern 3; with -3 those are 34 and 37.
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
                playOnce = true;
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
                playOnce = true;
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
                playOnce = false;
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
                playOnce = false;
                switch (this.data[12]) {
                    case 0:
                        animId = (type == 2) ? 57 : 50;
                        break;
                    case 1:
                        animId = type + 42 - 2;
                        break;
                    case 2:
                        animId = (type == 0) ? (this.data[14] + 14) : (this.data[14] + 17);
                        playOnce = true;
                        break;
                }
                cGame.playEffect(9);
                break;
        }
        this.mainSprite.playSequence(animId, playOnce ? 1 : -1);
    }

    /**
     * -1 is treated as frame 0. Column 7 is cleared and the sprite restarts from the frame stored
     * in column 4; sprites 2 and 3 both go to spawnParams and auxSprite.
     */
    private static void setSlotFrame(int value, int index, int sprite) {
        if (value == -1) {
            value = 0;
        }
        // The sprite argument is runStage's stage number or updateAction's grid index, which is
        // why both 2 and 3 map to spawnParams.
        switch (sprite) {
            case 0:
                cGame.objectParams[index][4] = value;
                cGame.objectParams[index][7] = 0;
                cGame.projectile.mainSprite.restart(cGame.objectParams[index][4], -1, true);
                break;
            case 1:
                cGame.effectParams[index][4] = value;
                cGame.effectParams[index][7] = 0;
                cGame.projectile.bodySprite.restart(cGame.effectParams[index][4], -1, true);
                break;
            case 2:
                cGame.spawnParams[index][4] = value;
                cGame.spawnParams[index][7] = 0;
                auxSprite.restart(cGame.spawnParams[index][4], -1, true);
                break;
            case 3:
                cGame.spawnParams[index][4] = value;
                cGame.spawnParams[index][7] = 0;
                auxSprite.restart(cGame.spawnParams[index][4], -1, true);
                break;
        }

    }

    /**
     * False for the six sprite ids 10, 11, 17, 19, 20 and 21 and true for all others. It decides
     * which facing value goes with bit 0 of flipFlags in create, updateFlags and getBounds.
     */
    private boolean isFreeMoving() {
        return this.spriteId != 11 && this.spriteId != 19 && this.spriteId != 17 && this.spriteId != 21 && this.spriteId != 20 && this.spriteId != 10;
    }


    /**
     * Negative kinds select fixed setups; any other kind falls to the default, which uses the
     * drop-in layout read by updateItem. Returns null when create does.
     */
    private static Actor spawnItem(int[] template, int x, int y, int kind) {
        // Unlike spawnAt and spawn, x and y are used here as already fixed point and replace the
        // template position.
        Actor actor = create(template);
        if (actor != null) {
            actor.initSprites();
            actor.fixedX = x;
            actor.fixedY = y;
            switch (kind) {
                // Kind -6 is a coin placed by spawnPattern. It remembers its start in data[13] and
                // data[14], takes movement mode 2 and starts in state 1, where updateItem moves it
                // left 15 per tick.
                case -6:
                    actor.data[13] = x;
                    actor.data[14] = y;
                    actor.data[15] = 2;
                    actor.setAnimation(1);
                    // patternSpawned is used up by the first -6 spawn after it is set, so only that actor
                    // becomes hintTarget.
                    if (patternSpawned) {
                        cGame.hintTarget = actor;
                        patternSpawned = false;
                    }
                    break;
                // Kinds -4 and -5 are the payout items of state 5. They start in state 2 and fly
                // to a target, and -5 also switches to sheet 31, which sends it to
                // altScoreTargetX.
                case -5:
                case -4:
                    actor.setAnimation(2);
                    if (kind == -5) {
                        actor.mainSprite.setSequences(cGame.sprites[31]);
                        actor.mainSprite.playSequence(1, -1);
                    }
                    break;
                // Kind -3 is the special launch: data[11] is a random leftward speed drawn from 6
                // up and data[12] a third of it, so a speed of 12 pairs with a rise of 4. The
                // data[16] 4 branch of updateItem's state 1 uses them when no script runs.
                case -3:
                    actor.data[11] = cGame.randomInRange(6, 16);
                    actor.data[12] = (actor.data[11] / 3);
                    actor.setAnimation(1);
                    break;
                // Kind -2 is the reveal spawned by checkWarning. The item waits in state 4 until
                // the sheet 31 one-shot on bodySprite ends, then falls in mode 2 from speed 10
                // toward floorY, stored as its landing row in data[14], with data[13] -1 marking
                // the fall.
                case -2:
                    actor.data[14] = cGame.floorY;
                    actor.data[13] = -1;
                    actor.data[15] = 2;
                    actor.data[11] = 1;
                    actor.data[12] = 10;
                    actor.setAnimation(4);
                    actor.bodySprite = new SoundEngine(cGame.sprites[31], cGame.fixedToInt(x), cGame.fixedToInt(y));
                    actor.bodySprite.playSequence(0, 1);
                    break;
                // Kind -1 is the defeat drop. data[15] is drawn from randomInRange(0, 2) and picks
                // one of updateItem's movement modes, which use the template's data[11] and
                // data[12] as speeds.
                case -1:
                    actor.data[13] = x;
                    actor.data[14] = y;
                    actor.data[15] = cGame.randomInRange(0, 2);
                    break;
                // Kind -7 is the burst from a dying kind 14. data[11] starts between -10 and -20,
                // so mode 3 moves the item right by a shrinking amount, 15 + 14 + ... + 1 = 120
                // units from -15, while data[12] adds a random vertical drift, and state 1 begins
                // when data[11] reaches 0.
                case -7:
                    actor.data[11] = -cGame.randomInRange(10, 20);
                    actor.data[12] = cGame.randomInRange(-5, 5 + 1);
                    actor.data[15] = 3;
                    break;
                // Any other kind, such as 0 to 2 from a dying kind 12 or 13, falls and bounces:
                // data[14] is its baseline, data[13] the bounce height, data[12] -10 the first
                // upward speed and kind - 2 its sideways speed, so kinds 0, 1 and 2 move -2, -1
                // and 0 per tick.
                default:
                    actor.data[14] = y;
                    actor.data[13] = bounceHeight;
                    actor.data[15] = 2;
                    actor.data[11] = kind - 2;
                    actor.data[12] = -10;
                    break;
            }

            actor.syncTile();
        } else {
            actor = null;
        }

        return actor;
    }

    // touchIndex is the first pointer that touches the screen (pressed, dragged or held), else -1.
    static void handleInput() {
        touchIndex = -1;
        // Only the first ten pointers are scanned.
        for (int i = 0; i < 10; i++) {
            if (cGame.pointerStates[i] == 1 || cGame.pointerStates[i] == 3 || cGame.pointerStates[i] == 4) {
                touchIndex = i;
                break;
            }
        }
    }

    // Updates every actor of every layer except layer 1.
    static void animUpdate() {
        // Each slot gets two passes. The first invalidates every bounds cache so computeBounds
        // recomputes once per tick, and the second runs the behaviour; next is read before each
        // step because unlinking can detach the current actor.
        Actor actor, next;

        for(int slot = 0; slot < 4; slot++) {
            if(slot == 1) continue;
            for(actor = actorSlots[slot]; actor != null; actor = next) {
                next = actor.next;
                if(actor.cacheValid != null) {
                    for(int i = 0; i < actor.cacheValid.length; i++) {
                        actor.cacheValid[i] = false;
                    }
                }
            }
            for(actor = actorSlots[slot]; actor != null; actor = next) {
                next = actor.next;
                // While cGame.firstRun is set, only the player reacts, through its prompt branch;
                // every other actor is left untouched for the tick, without movement or syncTile.
                if(cGame.firstRun) {
                    if(actor.action == 1000) {
                        // Here timer serves as a delay, climbing by frameDelta to 500 before
                        // the step can end.
                        if(actor.timer < 500) {
                            actor.timer += cGame.frameDelta;
                        } else {
                            // At any stats[51] except 7, the step ends at the first of ten
                            // pointerStates equal to 1; at 8 the player lift and the jump are skipped.
                            if(cGame.stats[51] != 7) {
                                for(int i = 0; i < 10; i++) {
                                    if(cGame.pointerStates[i] == 1) {
                                        if(cGame.stats[51] != 8) {
                                            cGame.player.fixedY -= cGame.intToFixed(24);
                                            fallSpeed = -1; // jump
                                        }
                                        if(hitKind == -1 && !grabbed) {
                                            actor.setState(3);
                                        }
                                        cGame.firstRun = false;
                                        cGame.stats[51]++;
                                        actor.timer = 0;
                                        cGame.tutorialShown = false;
                                        break;
                                    }
                                }
                                // continue skips the menu check below, so only stats[51] 7 waits
                                // on the menu cell instead of a touch.
                                continue;
                            }
                            // In step 7 the prompt ends when menu cell (2, 6) is enabled: the
                            // player plays state 3, fireCooldown restarts at 0, and exiting is
                            // raised so the script waits for the charged shot to leave the screen.
                            if(cGame.isMenuEnabled(2, 6)) {
                                if(hitKind == -1 && !grabbed) {
                                    actor.setState(3);
                                }
                                cGame.setCellEnabled(2, 10, false);
                                cGame.fireCooldown = 0;
                                cGame.firstRun = false;
                                cGame.stats[51]++;
                                actor.timer = 0;
                                exiting = true;
                                cGame.tutorialShown = false;
                                cGame.playEffect(11);
                            }
                        }
                    }
                } else if(actor.action != 1000 && !actor.isOnScreen() && actor.action != 1003 && actor.action != 1002 && actor.action != 1007 && actor.action != 1008) {
                    // off screen: release the actor
                    actor.syncTile();
                    // A 1001 actor leaving also frees its bonus slot. Kinds 12 and 13 clear
                    // bonusSpawned, and kind 15 counts bonusModeCount down, clearing bonusMode at zero.
                    if(actor.action == 1001) {
                        for(int i = 0; i < cGame.effects.length; i++) {
                            if(cGame.effects[i] == actor) {
                                cGame.effects[i] = null;
                                break;
                            }
                        }
                        if(actor.data[13] != 12 && actor.data[13] != 13) {
                            // Short-circuiting means bonusModeCount is decremented only when it is
                            // positive and bonusMode is 15.
                            if(actor.data[13] == 15 && bonusModeCount > 0 && bonusMode == 15 && --bonusModeCount <= 0) {
                                bonusMode = -1;
                            }
                        } else {
                            bonusSpawned = false;
                        }
                    }
                    // A kind 5 power-up lost off screen also releases exiting so the script can go
                    // on.
                    if(actor.action == 1006 && actor.data[11] == 5) {
                        exiting = false;
                    }
                    // The player and actions 1002, 1003, 1007 and 1008 are exempt from this
                    // removal, and isOnScreen reports 1004 and 1005 as always on screen, so it
                    // retires mainly 1001 enemies and 1006 power-ups more than 180 pixels outside
                    // the view.
                    actor.unlink();
                } else {
                    switch(actor.action) {
                    case -1:
                        // -1 is the removal mark set by the update methods; the actor leaves its
                        // list here, on the tick after it was marked.
                        actor.unlink();
                        break;
                    case 1000:
                        // effectTimer counts down by frameDelta. At zero it either starts driftDirection
                        // 3 or, when grabbed, lifts the lock and returns the actor to state 1
                        // unless it is in state 5 or 7.
                        if(effectTimer > 0 && (effectTimer -= cGame.frameDelta) <= 0) {
                            effectTimer = 0;
                            if(!grabbed) {
                                driftDirection = 3;
                                cGame.hintTarget = null;
                            } else {
                                grabbed = false;
                                if(actor.state != 5 && actor.state != 7) {
                                    actor.setState(1);
                                }
                            }
                        }
                        // The player's sprites advance on every tick, even while it is frozen or
                        // hidden, so their animations keep time.
                        actor.mainSprite.advance(cGame.frameDelta);
                        shadowSprite.advance(cGame.frameDelta);
                        actor.bodySprite.advance(cGame.frameDelta);
                        if(crosshairSprite != null) {
                            crosshairSprite.advance(cGame.frameDelta);
                        }
                        if(!cursorSprite.isFinished()) {
                            cursorSprite.advance(cGame.frameDelta);
                        }
                        // effectSprite advances only while its overlay is shown: during roundOver
                        // and in power modes 0, 3 and 4.
                        if(cGame.roundOver || powerMode == 0 || powerMode == 3 || powerMode == 4) {
                            effectSprite.advance(cGame.frameDelta);
                        }
                        if(glow != null && equippedItem != -1) {
                            glow.advance(cGame.frameDelta);
                        }
                        if(!actor.frozen && !actor.hidden && !actor.frozen) {
                            // The player eases back to x = 100 at half a unit of speed, or toward
                            // x = 300 while powerMode is 3 or driftDirection is 1.
                            if(powerMode != 3 && driftDirection != 1) {
                                // && binds tighter than ||. The actor returns to x = 100 when
                                // roundOver is off and it is not already there, or when
                                // roundOver is on and driftDirection is 3.
                                if(!cGame.roundOver && actor.fixedX != cGame.intToFixed(100) || cGame.roundOver && driftDirection == 3) {
                                    actor.moveToward(cGame.intToFixed(100), actor.fixedY, cGame.intToFixed(1) >> 1);
                                }
                            } else if(actor.moveToward(cGame.intToFixed(300), actor.fixedY, cGame.intToFixed(1) >> 1)) {
                            }
                            // While the tutorial state is non-zero, timer counts down. At
                            // zero or below the check repeats every frame, and boss mode starts
                            // only when menu cell (2, 14) field 6 is 14.
                            if(cGame.getTutorialState() != 0) {
                                actor.timer -= cGame.frameDelta;
                                if(actor.timer <= 0) {
                                    cGame.setCellEnabled(2, 14, false);
                                    cGame.setCellEnabled(2, 15, false);
                                    if(cGame.cellState[2][14][6] == 14) {
                                        bossActive = true;
                                        actor.setState(5);
                                        fallSpeed = 3;
                                    }
                                }
                            }
                            // invincibleTime drops by one per call, not by frameDelta.
                            if(invincibleTime > 0) invincibleTime--;
                            if(equippedItem != -1) {
                                // ease the shared anchor toward the actor, at most 80 cells per step
                                int dx = (cGame.fixedToInt(actor.fixedX) - anchorX) / 4;
                                // The vertical target is 40 cells below the actor after a flip and
                                // 80 above before it. The check below flips anchorBelow at the
                                // ceilingY and floorY edges, so the anchor swings between them.
                                int dy = (cGame.fixedToInt(actor.fixedY) + (anchorBelow ? 40 : -80) - anchorY) / 4;
                                // Example: the player at 500 and anchorX 100 give dx 100, over the
                                // 80 limit, so anchorX jumps to 580 and the pull below leaves 570.
                                // From 460, dx is 10, giving 470 and then 460 again, so the anchor
                                // settles 40 cells behind the player.
                                if(Math.abs(dx) > 80) {
                                    anchorX = cGame.fixedToInt(actor.fixedX) + (dx > 0 ? 80 : -80);
                                } else {
                                    anchorX += dx;
                                }
                                if(Math.abs(dy) > 80) {
                                    anchorY = cGame.fixedToInt(actor.fixedY) + (dy > 0 ? 80 : -80);
                                } else {
                                    anchorY += dy;
                                }
                                if((anchorY < cGame.fixedToInt(cGame.ceilingY) && !anchorBelow) || (anchorY > cGame.fixedToInt(cGame.floorY) && anchorBelow)) {
                                    anchorBelow = !anchorBelow;
                                }
                                // The fixed pull of 10 matches the easing when the anchor trails
                                // the player by 40 cells, since 40 / 4 = 10.
                                anchorX -= 10;
                            }
                            // Items with their own tick behaviour are handled here; items 0 to 5
                            // fire through runStage(1) after this switch.
                            switch(equippedItem) {
                            case 7:
                                // Item 7's crosshair plays once. When it ends, the player's
                                // animFrames counter used by the item 7 draw is dropped too.
                                if(crosshairSprite != null && crosshairSprite.isFinished()) {
                                    crosshairSprite = null;
                                    actor.animFrames = null;
                                }
                                break;
                            case 11:
                                // itemTimer accumulates frameDelta and is clamped at 10000, so the
                                // crosshair is created once, on the frame the wait ends.
                                if(itemTimer < 10000 && (itemTimer += cGame.frameDelta) >= 10000) {
                                    itemTimer = 10000;
                                    if(crosshairSprite == null) {
                                        crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY);
                                        crosshairSprite.playSequence(27, 1);
                                    }
                                }
                                // After sequence 27 of sheet 12 ends, the crosshair switches to
                                // sheet 30 sequence 4, which is the state the contact check in the
                                // 1001 branch looks for before playing its sequence 5.
                                if(crosshairSprite != null && crosshairSprite.sequenceIndex == 27 && crosshairSprite.isFinished()) {
                                    crosshairSprite.setSequences(cGame.sprites[30]);
                                    crosshairSprite.playSequence(4, -1);
                                }
                                break;
                            case 12:
                                // Item 12 keeps the cursor on the anchor every tick.
                                cursorX = cGame.intToFixed(anchorX);
                                cursorY = cGame.intToFixed(anchorY);
                                break;
                            case 13:
                            case 17:
                                // Items 13 and 17 end when their closing crosshair sequence
                                // finishes; state 5 then moves the player to state 7.
                                if(crosshairSprite != null && crosshairSprite.isFinished()) {
                                    equippedItem = -1;
                                }
                                break;
                            case 14:
                                if(!cGame.roundOver) {
                                    // Pattern 14 waits for itemTimer to reach 10000. It then keeps
                                    // the cursor on the anchor, and the first qualifying 1007
                                    // actor becomes focus, which restarts the wait.
                                    if(itemTimer < 10000) {
                                        if((itemTimer += cGame.frameDelta) >= 10000) {
                                            itemTimer = 10000;
                                            if(crosshairSprite == null) {
                                                crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY);
                                                crosshairSprite.playSequence(27, -1);
                                                cursorX = cGame.intToFixed(anchorX);
                                                cursorY = cGame.intToFixed(anchorY);
                                            }
                                        }
                                        break;
                                    }
                                    cursorX = cGame.intToFixed(anchorX);
                                    cursorY = cGame.intToFixed(anchorY);
                                    for(Actor item = firstObject; item != null; item = item.nextObject) {
                                        if(item.action == 1007 && item.data[16] == 0 && item.fixedY > 0
                                                && item.fixedY < cGame.floorY && item.fixedX > cGame.intToFixed(cGame.screenWidth >> 9)) {
                                            focus = item;
                                            itemTimer = 0;
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 15:
                                if(!cGame.roundOver) {
                                    // Items 15 and 16 wait 40000 units, show a looping crosshair
                                    // at the anchor, fly it at moveSpeed toward a point on the
                                    // right at mid-height, and on arrival spawn a power-up there
                                    // through spawnAt, mode -1 for item 15 and mode 1 for item 16,
                                    // then wait again.
                                    if(itemTimer < 40000) {
                                        if((itemTimer += cGame.frameDelta) >= 40000 && crosshairSprite == null) {
                                            crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY);
                                            crosshairSprite.playSequence(27, -1);
                                            cursorX = cGame.intToFixed(anchorX);
                                            cursorY = cGame.intToFixed(anchorY);
                                        }
                                        break;
                                    }
                                    // For example, screenWidth 800 puts the target at 800 - 50 =
                                    // 750 for item 15 and at 800 - 100 = 700 for item 16.
                                    int targetX = cGame.intToFixed(cGame.screenWidth - (cGame.screenWidth >> 4));
                                    int targetY = cGame.intToFixed(cGame.screenHeight >> 1);
                                    // The crosshair is dropped once the cursor comes within
                                    // moveSpeed of the target or passes it. With no
                                    // crosshair, a group spawns and the 40000 wait restarts.
                                    if(crosshairSprite != null && crosshairSprite.sequenceIndex == 27 && (moveCursorToward(targetX, targetY, moveSpeed) || cursorX > targetX)) {
                                        crosshairSprite = null;
                                    }
                                    if(crosshairSprite == null) {
                                        spawnAt(cGame.gameData, targetX, targetY, -1);
                                        itemTimer = 0;
                                    }
                                }
                                break;
                            case 16:
                                if(!cGame.roundOver) {
                                    if(itemTimer < 40000) {
                                        if((itemTimer += cGame.frameDelta) >= 40000 && crosshairSprite == null) {
                                            crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY);
                                            crosshairSprite.playSequence(27, -1);
                                            cursorX = cGame.intToFixed(anchorX);
                                            cursorY = cGame.intToFixed(anchorY);
                                        }
                                        break;
                                    }
                                    int targetX = cGame.intToFixed(cGame.screenWidth - (cGame.screenWidth >> 3));
                                    int targetY = cGame.intToFixed(cGame.screenHeight >> 1);
                                    if(crosshairSprite != null && crosshairSprite.sequenceIndex == 27 && (moveCursorToward(targetX, targetY, moveSpeed) || cursorX > targetX)) {
                                        crosshairSprite = null;
                                    }
                                    if(crosshairSprite == null) {
                                        spawnAt(cGame.gameData, targetX, targetY, 1);
                                        itemTimer = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                            }

                            // Patterns 0 to 5 set run stage 1 unless roundOver is on and
                            // allowSpawn is set.
                            if((!cGame.roundOver || !allowSpawn) && equippedItem >= 0 && equippedItem <= 5) {
                                actor.runStage(1);
                            }

                            // States 5 and 6 have their own motion in the switch below, so drift,
                            // jumps and gravity skip them.
                            if(actor.state != 6 && actor.state != 5) {
                                if(!grabbed && (driftDirection == 1 || driftDirection == 3)) {
                                    // Direction 1 lowers fixedY by 5 units per frame and
                                    // driftDirection 3 raises it by 5.
                                    actor.fixedY += driftDirection == 1 ? cGame.intToFixed(-5) : cGame.intToFixed(5);
                                } else if(touchIndex >= 0 && touchIndex < 10 && !grabbed) {
                                    // On lanes whose pointerStates value is 1, 3 or 4, the actor is
                                    // lifted 12 units and fallSpeed is set to -1 to mark the jump.
                                    if(cGame.pointerStates[touchIndex] == 1 || cGame.pointerStates[touchIndex] == 4 || cGame.pointerStates[touchIndex] == 3) {
                                        actor.fixedY -= cGame.intToFixed(12);
                                        // jump
                                        fallSpeed = -1;
                                    }
                                } else {
                                    // fallSpeed doubles as the fall speed. After a jump (-1) it
                                    // restarts at 3 and grows by 1 per frame, so three frames fall
                                    // 3 + 4 + 5 = 12 units.
                                    if(fallSpeed == -1) fallSpeed = 3;

                                    actor.fixedY += cGame.intToFixed(fallSpeed);
                                    fallSpeed++;
                                }
                            }
                            // fixedY is kept one unit inside ceilingY at the top and one
                            // inside floorY at the bottom.
                            if(actor.fixedY <= cGame.ceilingY) {
                                actor.fixedY = cGame.ceilingY + cGame.intToFixed(1);
                            } else if(actor.fixedY >= cGame.floorY) {
                                // With roundOver and driftDirection 2, the actor may pass floorY
                                // and is only held at the last screen row.
                                if(cGame.roundOver && driftDirection == 2) {
                                    if(actor.fixedY >= cGame.intToFixed(cGame.screenHeight)) {
                                        actor.fixedY = cGame.intToFixed(cGame.screenHeight - 1);
                                    }
                                } else {
                                    actor.fixedY = cGame.floorY - cGame.intToFixed(1);
                                    // Touching the floor turns the airborne state 0 into the
                                    // grounded state 1 and switches state 2's shadow to the
                                    // stats[49] + 33 set; leaving the floor does the reverse with
                                    // + 22.
                                    if(actor.state != 5 && actor.state != 6 && actor.state != 7) {
                                        if(actor.state == 0) {
                                            actor.setState(1);
                                        } else if(actor.state == 2) {
                                            shadowSprite.playSequence(cGame.stats[49] + 33, -1);
                                        }
                                    }
                                }
                            } else if(actor.state != 5 && actor.state != 6 && actor.state != 7) {
                                if(actor.state == 1) {
                                    actor.setState(0);
                                } else if(actor.state == 2) {
                                    shadowSprite.playSequence(cGame.stats[49] + 22, -1);
                                }
                            }

                            // runStage(0) charges and fires. It is skipped while the player is
                            // down (5, 6 or 7), during roundOver, in powerMode 3 and while
                            // grabbed.
                            if(actor.state != 5 && actor.state != 7
                                    && actor.state != 6 && !cGame.roundOver && powerMode != 3 && !grabbed) {
                                actor.runStage(0);
                            }

                            // States 2 to 4 end in state 1 when resting within a unit of floorY
                            // with roundOver off, otherwise in state 0.
                            switch(actor.state) {
                            // State 2 ends on the next tick unless powerMode is 3; checkCollisions
                            // sets powerMode 3 and state 2 together, so the state lasts as long as
                            // the mode.
                            case 2:
                                if(powerMode != 3) {
                                    if(actor.fixedY >= cGame.floorY - cGame.intToFixed(1) && !cGame.roundOver) {
                                        actor.setState(1);
                                        break;
                                    }
                                    actor.setState(0);
                                }
                                break;
                            case 3:
                                if(actor.mainSprite.isFinished()) {
                                    if(actor.fixedY >= cGame.floorY - cGame.intToFixed(1) && !cGame.roundOver) {
                                        actor.setState(1);
                                        break;
                                    }
                                    actor.setState(0);
                                }
                                break;
                            case 4:
                                // State 4 waits until the lock is off and invincibleTime has run out, and
                                // also clears hitKind.
                                if(!grabbed && invincibleTime <= 0) {
                                    if(actor.fixedY >= cGame.floorY - cGame.intToFixed(1) && !cGame.roundOver) {
                                        actor.setState(1);
                                    } else {
                                        actor.setState(0);
                                    }
                                    if(hitKind != -1) {
                                        hitKind = -1;
                                    }
                                }
                                break;
                            case 5:
                                // State 5 falls with the same growing speed in fallSpeed until it
                                // reaches the ground.
                                if(actor.fixedY < cGame.floorY - cGame.intToFixed(1)) {
                                    fallSpeed++;
                                    actor.fixedY += cGame.intToFixed(fallSpeed);
                                    break;
                                }
                                // While a script step runs, that is stats[51] is neither -1 nor
                                // 10, landing in state 5 pauses the game and puts menu cells 25
                                // and 26 on the player, the second 120 higher.
                                if(cGame.stats[51] != -1 && cGame.stats[51] != 10) {
                                    cGame.gamePaused = true;
                                    cGame.setCellValue(2, 25, 2, actor.posX);
                                    cGame.setCellValue(2, 25, 3, actor.posY);
                                    cGame.setCellValue(2, 26, 2, actor.posX);
                                    cGame.setCellValue(2, 26, 3, actor.posY - 120);
                                    cGame.setCellEnabled(2, 25, true);
                                    cGame.setCellEnabled(2, 26, true);
                                    break;
                                }
                                // State 7 is entered only with no item equipped; items 13 and 17
                                // keep the player in state 5 until the item switch clears
                                // equippedItem.
                                if(equippedItem == -1) {
                                    actor.setState(7);
                                }
                                // Without bossActive the landing opens the offer: cursor 2, an
                                // offerTimer of 3000 and button 0.
                                if(!bossActive) {
                                    cGame.cursor = 2;
                                    cGame.offerTimer = 3000;
                                    cGame.setButtonState(0, true, true);
                                    break;
                                }
                                if(equippedItem == 13) {
                                    // pay out the counter in steps while dropping items
                                    if(bonusPoints == 0) {
                                        if(crosshairSprite == null) {
                                            crosshairSprite = new SoundEngine(cGame.sprites[31], anchorX, anchorY);
                                            crosshairSprite.playSequence(3, -1);
                                        }
                                        // Totals are computed only while bonusPoints is 0.
                                        // Example: achievementCount 1200 gives payoutTotal 300 and
                                        // step 10. For 30 frames one item drops and 10 is added,
                                        // ending at 1500. bonusPoints then runs 16 more steps to
                                        // 460 before the closing sequence plays. Below 4 the total
                                        // is 0 and the step is 1, so no item drops.
                                        payoutTotal = cGame.achievementCount / 4;
                                        payoutStep = payoutTotal / 30;
                                        if(payoutStep < 1) payoutStep = 1;
                                    }
                                    cursorX = cGame.intToFixed(anchorX);
                                    cursorY = cGame.intToFixed(anchorY);
                                    if(bonusPoints < payoutTotal) {
                                        spawnItem(itemTemplates[0], cGame.intToFixed(anchorX), cGame.intToFixed(anchorY), -4);
                                        cGame.achievementCount += payoutStep;
                                        cGame.setCellText(2, 11, cGame.formatWithSeparators(cGame.achievementCount, cGame.numberFormat));
                                    }
                                    bonusPoints += payoutStep;
                                    // After this one-shot sequence finishes, the pattern switch
                                    // resets equippedItem to -1, and state 5 then moves to state 7.
                                    if(bonusPoints >= (payoutTotal + (payoutStep << 4))) {
                                        if(crosshairSprite != null && crosshairSprite.sequenceIndex != 5) {
                                            crosshairSprite.playSequence(5, 1);
                                        }
                                    }
                                    break;
                                }
                                // Item 17 repeats item 13's payout over cGame.distance, with
                                // crosshair sequences 4 and 6 and the -5 item that flies to
                                // altScoreTargetX.
                                if(equippedItem == 17) {
                                    if(bonusPoints == 0) {
                                        if(crosshairSprite == null) {
                                            crosshairSprite = new SoundEngine(cGame.sprites[31], anchorX, anchorY);
                                            crosshairSprite.playSequence(4, -1);
                                        }
                                        payoutTotal = cGame.distance / 4;
                                        payoutStep = payoutTotal / 30;
                                        if(payoutStep < 1) payoutStep = 1;
                                    }
                                    cursorX = cGame.intToFixed(anchorX);
                                    cursorY = cGame.intToFixed(anchorY);
                                    if(bonusPoints < payoutTotal) {
                                        spawnItem(itemTemplates[0], cGame.intToFixed(anchorX), cGame.intToFixed(anchorY), -5);
                                        cGame.distance += payoutStep;
                                        cGame.setCellText(2, 12, cGame.formatWithSeparators(cGame.distance, cGame.numberFormat));
                                    }
                                    bonusPoints += payoutStep;
                                    if(bonusPoints >= (payoutTotal + (payoutStep << 4))) {
                                        if(crosshairSprite != null && crosshairSprite.sequenceIndex != 6) {
                                            crosshairSprite.playSequence(6, 1);
                                        }
                                    }
                                    break;
                                }
                                // Any other item with bossActive set hides button 6 and shows
                                // button 3 when spins is 0, or button 2 otherwise.
                                cGame.setButtonState(6, false, false);
                                cGame.setButtonState(cGame.spins == 0 ? 3 : 2, true, true);
                                break;
                            case 6:
                                // State 6 lifts the player to mid-screen at one unit of speed and
                                // then returns it to state 0.
                                if(actor.moveToward(actor.fixedX, cGame.intToFixed(cGame.screenHeight >> 1), cGame.intToFixed(1))) {
                                    actor.setState(0);
                                }
                                break;
                            default:
                                break;
                            }
                            // checkCollisions runs after movement and clamping, and hitCount is
                            // reset once it has run.
                            actor.checkCollisions();
                            actor.hitCount = 0;
                        }
                        break;
                    case 1001:
                        // Enemy sprites advance on every tick, but the enemy's behaviour pauses
                        // while a tutorial state is active.
                        actor.mainSprite.advance(cGame.frameDelta);
                        if(actor.bodySprite != null) {
                            actor.bodySprite.advance(cGame.frameDelta);
                        }

                        if(!actor.frozen && cGame.getTutorialState() == 0 && !actor.hidden && !actor.frozen) {
                            if(cGame.stats[51] == 6 && actor.data[13] == 15 && actor.fixedX <= tutorialTriggerX) {
                                cGame.hintTarget = actor;
                                cGame.x = actor.posX;
                                cGame.y = actor.posY;
                                cGame.firstRun = true;
                            }
                            if(actor.state != 3) {
                                // bounds is this enemy's box for the current frame, spriteBounds
                                // the sequence box from getBounds(0) and hudBounds the player's
                                // box. getBounds refills one array per actor, so spriteBounds
                                // stays valid only until this enemy's next getBounds call.
                                int[] bounds = actor.currentBounds(actor.posX, actor.posY, 0);
                                int[] spriteBounds = actor.getBounds(0);
                                int[] hudBounds = cGame.player.currentBounds(cGame.player.posX, cGame.player.posY, 0);
                                // Contact with player bounds 3 counts only while cursorSprite is
                                // still playing.
                                if(actor.state != 3 && actor.state != 2 && actor.fixedX < cGame.intToFixed(cGame.screenWidth) && cursorSprite != null
                                        && !cursorSprite.isFinished() && cGame.intersects(bounds, cGame.player.getBounds(3))) {
                                    // When angry is set, or the kind is at most the rankTable
                                    // threshold, contact zeroes data[11]. Otherwise each frame of
                                    // contact subtracts typeHealth[0] / 6, for example 10 at 60.
                                    if(!angry && actor.data[13] > cGame.rankTable[1][highestFlagBit(34)]) {
                                        actor.data[11] -= typeHealth[0] / 6;
                                    } else {
                                        actor.data[11] = 0;
                                    }
                                }
                                // Player shots, objectParams rows in state 2, are tested with
                                // their own boxes offset to the row's position. Frame 36, the
                                // charged shot, kills on contact with the sequence box and keeps
                                // flying; other shots take stats[42] * 10 + 100, for example 130
                                // at stats[42] 3, and switch to their ending state 1. Kind 15
                                // ignores plain shots.
                                for(int i = 0; i < cGame.objectParams.length; i++) {
                                    if(actor.state != 3 && cGame.objectParams[i][3] == 2) {
                                        int[] shotBounds = cGame.projectile.getBounds(i);
                                        shotBounds[0] += cGame.objectParams[i][0];
                                        shotBounds[1] += cGame.objectParams[i][1];
                                        shotBounds[2] += cGame.objectParams[i][0];
                                        shotBounds[3] += cGame.objectParams[i][1];
                                        if(cGame.objectParams[i][4] == 36) {
                                            if(cGame.intersects(shotBounds, spriteBounds)) {
                                                actor.data[11] = 0;
                                                actor.setEnemyState(3);
                                            }
                                        } else if(actor.data[13] != 15 && cGame.intersects(shotBounds, bounds)) {
                                            actor.data[11] -= cGame.stats[42] * 10 + 100;
                                            // An enemy already in its hurt state 2, and kind 14,
                                            // keep their current animation when hit; their health
                                            // still drops.
                                            if(actor.state != 2 && actor.data[13] != 14) {
                                                actor.setEnemyState(actor.data[11] <= 0 ? 3 : 2);
                                            }
                                            cGame.objectParams[i][3] = 1;
                                            cGame.objectParams[i][7] = 0;
                                        }
                                    }
                                }
                                if(actor.state != 3 && equippedItem >= 0 && equippedItem <= 5) {
                                    // Kind 15 is only tested against effectParams under equippedItem 3;
                                    // otherwise the loop ends at once.
                                    for(int i = 0; i < cGame.effectParams.length && (equippedItem == 3 || actor.data[13] != 15); i++) {
                                        if(actor.state != 3 && cGame.effectParams[i][3] == 2) {
                                            int[] itemShotBounds = cGame.projectile.getBounds(-2);
                                            itemShotBounds[0] += cGame.effectParams[i][0];
                                            itemShotBounds[1] += cGame.effectParams[i][1];
                                            itemShotBounds[2] += cGame.effectParams[i][0];
                                            itemShotBounds[3] += cGame.effectParams[i][1];
                                            // Pattern 2 tests the getBounds(0) box; the others
                                            // test the currentBounds box.
                                            if(cGame.intersects(itemShotBounds, equippedItem == 2 ? spriteBounds : bounds)) {
                                                // Item 0 kills outright, item 1 kills kinds 12 and
                                                // 13 outright, and item 3 kills kind 15 outright;
                                                // every other case deals the same damage as a plain
                                                // shot.
                                                switch(equippedItem) {
                                                case 0:
                                                    actor.data[11] = 0;
                                                    break;
                                                case 1:
                                                    if(actor.data[13] != 12 && actor.data[13] != 13) {
                                                        actor.data[11] -= cGame.stats[42] * 10 + 100;
                                                        break;
                                                    }
                                                    actor.data[11] = 0;
                                                    break;
                                                case 2:
                                                case 4:
                                                case 5:
                                                    actor.data[11] -= cGame.stats[42] * 10 + 100;
                                                    break;
                                                case 3:
                                                    if(actor.data[13] == 15) {
                                                        actor.data[11] = 0;
                                                        break;
                                                    }
                                                    actor.data[11] -= cGame.stats[42] * 10 + 100;
                                                    break;
                                                default:
                                                    break;
                                                }

                                                if(actor.state != 2 && actor.data[13] != 14) {
                                                    actor.setEnemyState(actor.data[11] <= 0 ? 3 : 2);
                                                }
                                                // The item shot is used up. A frame 1 shot becomes
                                                // the frame 19 remnant, which the 1005 sweep then
                                                // slides left with groundSpeed.
                                                cGame.effectParams[i][3] = 1;
                                                if(cGame.effectParams[i][4] == 1) {
                                                    cGame.effectParams[i][4] = 19;
                                                    cGame.effectParams[i][7] = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Contact with the player counts only while the player is up, this
                                // enemy is not dying and invincibleTime is exactly 0.
                                if(actor.state != 3 && cGame.player.state != 5 && cGame.player.state != 6 && cGame.player.state != 7 && invincibleTime == 0) {
                                    if(itemTimer == 10000 && equippedItem == 11 && crosshairSprite != null && crosshairSprite.sequenceIndex == 4) {
                                        if(cGame.intersects(bounds, hudBounds)) {
                                            crosshairSprite.playSequence(5, 1);
                                            // Setting -1250 means itemTimer must climb 11250 units
                                            // of frameDelta back to 10000 before this branch can
                                            // fire again.
                                            itemTimer = -1250;
                                        }
                                    } else if(cGame.intersects(bounds, hudBounds)) {
                                        // Outside powerMode 0 and 3, contact costs the player
                                        // through takeHit, kind 14 excepted. In those two modes
                                        // contact kills the enemy instead, except kind 15, and
                                        // kind 14 is killed only in mode 3.
                                        if(powerMode != 3 && powerMode != 0) {
                                            // itemTimer is negative during that wait, so contact
                                            // then costs no life.
                                            if(itemTimer >= 0 && actor.data[13] != 14) {
                                                cGame.player.takeHit();
                                            }
                                        } else if(actor.data[13] != 15) {
                                            if(actor.data[13] == 14) {
                                                if(powerMode == 3) {
                                                    actor.data[11] = 0;
                                                }
                                            } else {
                                                actor.data[11] = 0;
                                            }
                                        }
                                    }
                                }
                                // The death effects happen once, on the tick health first reaches
                                // zero, because on later ticks state 3 skips this whole block.
                                if(actor.data[11] <= 0) {
                                    if(actor.state != 3) {
                                        actor.setEnemyState(3);
                                    }
                                    // drop items on defeat
                                    if(actor.data[13] <= 11) {
                                        // Kinds 0 to 11 drop one item: a random itemTemplates entry
                                        // from 1 to 4 when randomRange(0, 10) is 0, otherwise
                                        // itemTemplates[0].
                                        if(cGame.randomInRange(0, 10) == 0) {
                                            int templateIndex = cGame.randomInRange(1, 4);
                                            spawnItem(itemTemplates[templateIndex], actor.fixedX, actor.fixedY, -1);
                                        } else {
                                            spawnItem(itemTemplates[0], actor.fixedX, actor.fixedY, -1);
                                        }
                                    } else if(actor.data[13] != 12 && actor.data[13] != 13) {
                                        // Kind 14 drops ten items: m = 0, 4 and 8 use a random
                                        // itemTemplates entry, the rest itemTemplates[0]. Kind 15 drops
                                        // nothing.
                                        if(actor.data[13] == 14) {
                                            for(int m = 0; m < 10; m++) {
                                                spawnItem(itemTemplates[m % 4 == 0 ? cGame.randomInRange(1, 4) : 0], actor.fixedX, actor.fixedY, -7);
                                            }
                                        }
                                    } else if(cGame.randomInRange(0, 5) == 0) {
                                        // Kinds 12 and 13 drop three bouncing items of kinds 0, 1
                                        // and 2 when randomInRange(0, 5) is 0, and otherwise a
                                        // bouncing power-up through spawnAt mode 2.
                                        for(int m = 0; m < 3; m++) {
                                            spawnItem(itemTemplates[0], actor.fixedX, actor.fixedY, m);
                                        }
                                    } else {
                                        spawnAt(cGame.gameData, actor.fixedX, actor.fixedY, 2);
                                    }
                                }
                            }
                            // In powerMode 3, kinds 0 to 13 always use data[12] = 40, their
                            // leftward step in state 1.
                            if(actor.data[13] >= 0 && actor.data[13] <= 13 && powerMode == 3 && actor.data[12] != 40) {
                                actor.data[12] = 40;
                            }

                            switch(actor.state) {
                            case 0:
                                switch(actor.data[13]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                    if(powerMode == 3) {
                                        actor.setEnemyState(1);
                                        break;
                                    }
                                    // Kinds 0 to 11 first stop at screenWidth - 100 at 2 units per
                                    // frame, then wait out data[14] before moving left. In
                                    // powerMode 3 they skip both.
                                    if(actor.moveToward(cGame.intToFixed(cGame.screenWidth - 100), actor.fixedY, cGame.intToFixed(2))) {
                                        actor.data[14] -= cGame.frameDelta;
                                        if(actor.data[14] <= 0) {
                                            actor.setEnemyState(1);
                                        }
                                    }
                                    break;
                                case 14:
                                    // Kind 14 falls from the top by data[12] per tick, slowing by
                                    // one down to 15, and switches to state 1 on reaching the
                                    // random landing row that spawn stored in data[14].
                                    actor.fixedY += cGame.intToFixed(actor.data[12]);
                                    if(actor.data[12] > 15) {
                                        actor.data[12]--;
                                    }
                                    if(actor.fixedY >= cGame.intToFixed(actor.data[14])) {
                                        actor.fixedY = cGame.intToFixed(actor.data[14]);
                                        actor.data[12] = 15;
                                        actor.setEnemyState(1);
                                    }
                                    break;
                                case 15:
                                    // For kind 15, timer is a delay before the body sequence
                                    // 4 plays once.
                                    if(actor.timer > 0) {
                                        actor.timer -= cGame.frameDelta;
                                        if(actor.timer <= 0) {
                                            actor.bodySprite.playSequence(4, 1);
                                        }
                                    }
                                    if(!actor.bodySprite.isFinished()) {
                                        // Only an actor whose posY equals half the screen height
                                        // plus one steers its body sprite toward the player's y, by 6
                                        // per frame, or 3 when stats[51] is -1.
                                        if(actor.posY == (cGame.screenHeight >> 1) + 1) {
                                            if(actor.bodySprite.positionY < cGame.player.posY) {
                                                actor.bodySprite.positionY += cGame.stats[51] == -1 ? 3 : 6;
                                            } else if(actor.bodySprite.positionY > cGame.player.posY) {
                                                actor.bodySprite.positionY -= cGame.stats[51] == -1 ? 3 : 6;
                                            }
                                        }
                                        break;
                                    }
                                    // When the appearance ends, the mid-lane kind 15 jumps to the
                                    // row its body sprite reached, and the enemy starts moving
                                    // left in state 1.
                                    if(actor.timer <= 0) {
                                        if(actor.posY == (cGame.screenHeight >> 1) + 1) {
                                            actor.fixedY = cGame.intToFixed(actor.bodySprite.positionY);
                                        }
                                        actor.bodySprite = null;
                                        actor.setEnemyState(1);
                                    }
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                // && binds tighter than ||. Kinds 12 and 13 stand still while the
                                // player is in state 5 or 7; every other kind always moves.
                                if(cGame.player.state != 5 && cGame.player.state != 7 || actor.data[13] < 12 || actor.data[13] >= 14) {
                                    if(actor.data[13] == 14 && powerMode == 3) {
                                        actor.fixedX -= cGame.intToFixed(scrollSpeed);
                                    } else {
                                        actor.fixedX -= cGame.intToFixed(actor.data[12]);
                                    }
                                }
                                // Kinds 12 and 13 switch to run stage 2 once timer runs
                                // below zero.
                                if(actor.data[13] == 12 || actor.data[13] == 13) {
                                    actor.timer -= cGame.frameDelta;
                                    if(actor.timer < 0) actor.runStage(2);
                                }
                                // Passing -100 removes the enemy. A kind 15 also counts down
                                // bonusModeCount and, during a script, releases exiting and turns
                                // a waveCount of -1 into a replay of step 6.
                                if(actor.fixedX <= -cGame.intToFixed(100)) {
                                    if(actor.data[13] != 12 && actor.data[13] != 13) {
                                        if(actor.data[13] == 15) {
                                            if(bonusMode == 15 && bonusModeCount > 0 && --bonusModeCount <= 0) {
                                                bonusMode = -1;
                                            }
                                            if(cGame.stats[51] != -1) {
                                                exiting = false;
                                                // A waveCount of -1 at this point sets stats[51] back to
                                                // 6 and waveCount to 1.
                                                if(waveCount == -1) {
                                                    cGame.stats[51] = 6;
                                                    waveCount = 1;
                                                }
                                            }
                                        }
                                    } else {
                                        bonusSpawned = false;
                                    }
                                    actor.action = -1;
                                }
                                break;
                            // State 2 is the hurt animation. The enemy keeps moving as its
                            // previous state did and returns to it when the one-shot ends,
                            // provided it still has health.
                            case 2:
                                if(actor.lastState == 1) {
                                    actor.fixedX -= cGame.intToFixed(actor.data[12]);
                                } else if(actor.lastState == 0) {
                                    // Coming from state 0, the enemy keeps approaching only while
                                    // data[14] still equals the pattern 1 value for its lane, posY
                                    // / 80 * 300; otherwise data[14] counts down and lastState
                                    // becomes 1 at zero, so the return goes to the leftward state.
                                    if(actor.data[14] == actor.posY / 80 * 300) {
                                        if(actor.moveToward(cGame.intToFixed(cGame.screenWidth - 100), actor.fixedY, cGame.intToFixed(2))) {
                                            actor.data[14] -= cGame.frameDelta;
                                        }
                                    } else {
                                        actor.data[14] -= cGame.frameDelta;
                                        if(actor.data[14] <= 0) {
                                            actor.lastState = 1;
                                        }
                                    }
                                }
                                if(actor.data[11] > 0 && actor.mainSprite.isFinished()) {
                                    actor.setEnemyState(actor.lastState);
                                }
                                if(actor.fixedX <= -cGame.intToFixed(100)) {
                                    if(actor.data[13] == 12 || actor.data[13] == 13) {
                                        bonusSpawned = false;
                                    }
                                    actor.action = -1;
                                }
                                break;
                            // State 3 is the death sequence; when it ends the enemy is removed and
                            // stat 4 is counted once.
                            case 3:
                                if(actor.mainSprite.isFinished()) {
                                    if(bonusMode == 15 && bonusModeCount > 0 && actor.data[13] == 15 && --bonusModeCount <= 0) {
                                        bonusMode = -1;
                                    }
                                    if(actor.data[13] == 12 || actor.data[13] == 13) {
                                        bonusSpawned = false;
                                    }
                                    actor.action = -1;
                                    cGame.addStat(4, 1);
                                }
                                break;
                            default:
                                break;
                            }
                            // Enemies shift 20 units per frame under driftDirection 1 and 3, in the
                            // same sense as the background pieces.
                            switch(driftDirection) {
                            case 1:
                                actor.fixedY += cGame.intToFixed(20);
                                break;
                            case 3:
                                actor.fixedY -= cGame.intToFixed(20);
                                break;
                            default:
                                break;
                            }

                            // cGame.effects lists live enemies for the homing shots. A dying or
                            // removed enemy is cleared from it; otherwise its entry, which is this
                            // same actor, has its position fields rewritten from its own values.
                            for(int i = 0; i < cGame.effects.length; i++) {
                                if(cGame.effects[i] == actor) {
                                    if(actor.state != 3 && actor.action != -1) {
                                        cGame.effects[i].posX = cGame.fixedToInt(actor.fixedX);
                                        cGame.effects[i].fixedX = actor.fixedX;
                                        cGame.effects[i].posY = cGame.fixedToInt(actor.fixedY);
                                        cGame.effects[i].fixedY = actor.fixedY;
                                        break;
                                    }
                                    cGame.effects[i] = null;
                                    break;
                                }
                            }
                        }
                        break;
                    case 1002:
                    case 1003:
                        // Only the actor that is cGame.scrollAnchor does the work, moving every
                        // 1002 and 1003 piece in the draw chain; the other pieces do nothing
                        // themselves.
                        if(actor == cGame.scrollAnchor) {
                            if(cGame.player.state != 5 && cGame.player.state != 7) {
                                // scroll all background objects
                                for(Actor piece = firstObject; piece != null; piece = piece.nextObject) {
                                    if(piece.action == 1003 || piece.action == 1002) {
                                        switch(driftDirection) {
                                        case 1:
                                            piece.fixedY += cGame.intToFixed(20);
                                            break;
                                        case 3:
                                            piece.fixedY -= cGame.intToFixed(20);
                                            break;
                                        default:
                                            break;
                                        }
                                        if(piece.action == 1003) {
                                            // data[5] 7 marks pieces shown only during roundOver.
                                            // A 1003 piece moves only when it is not marked and
                                            // driftDirection is not 2, and one a full width off
                                            // the left moves two widths right, so at width 800, x
                                            // -805 becomes 795.
                                            if(piece.data[5] != 7 && (driftDirection != 2 || piece.data[5] == 7)) {
                                                piece.fixedX -= cGame.intToFixed(scrollSpeed);
                                                if(piece.fixedX <= -cGame.intToFixed(cGame.screenWidth)) {
                                                    piece.fixedX = (cGame.intToFixed(cGame.screenWidth) << 1) + piece.fixedX;
                                                }
                                                piece.mainSprite.advance(cGame.frameDelta);
                                            }
                                        } else if(cGame.player.state != 5 && (cGame.roundOver || piece.data[5] != 7)
                                                && (driftDirection != 2 || piece.data[5] == 7)) {
                                            // When scrollSpeed equals beamRest, each piece moves at
                                            // its own data[16]; otherwise all move at scrollSpeed.
                                            piece.fixedX -= cGame.intToFixed(scrollSpeed == beamRest ? piece.data[16] : scrollSpeed);
                                            // groundSpeed comes from the piece whose data[17] is 0
                                            // and is reused to move spent effectParams entries.
                                            if(piece.data[17] == 0) groundSpeed = piece.data[16];
                                            if(piece.data[5] == 7) {
                                                if(piece.fixedX <= -cGame.intToFixed(cGame.screenWidth)) {
                                                    piece.fixedX = cGame.intToFixed(cGame.screenWidth << 1) + piece.fixedX;
                                                }
                                            } else if(piece.fixedX <= -cGame.intToFixed(cGame.screenWidth)) {
                                                piece.fixedX = (cGame.intToFixed(cGame.screenWidth) << 1) + piece.fixedX;
                                            }
                                            piece.mainSprite.advance(cGame.frameDelta);
                                        }
                                    }
                                }
                                // During roundOver the anchor's y ends each phase.
                                // Direction 1 stops at -22 cells and becomes 2, with fallSpeed reset
                                // to 3 and stat 15 counted. Direction 3 stops at -542 cells and
                                // clears roundOver.
                                if(cGame.roundOver) {
                                    if(cGame.fixedToInt(actor.fixedY) >= -22 && driftDirection == 1) {
                                        driftDirection = 2;
                                        fallSpeed = 3;
                                        cGame.addStat(15, 1);
                                    } else if(driftDirection == 3 && cGame.fixedToInt(actor.fixedY) <= -542) {
                                        driftDirection = 0;
                                        cGame.roundOver = false;
                                    }
                                }
                                break;
                            }
                            // Reached only by the anchor while the player is in state 5 or 7. shakeY
                            // switches between a negative and a positive draw on each frame.
                            if(shakeY >= 0) {
                                shakeY = cGame.randomInRange(-20, -5);
                            } else {
                                shakeY = cGame.randomInRange(5, 20);
                            }
                        }
                        break;
                    case 1004:
                        actor.mainSprite.advance(cGame.frameDelta);
                        // Obstacles advance their warning body only for items 6 to 11, the same
                        // range in which initSprites gives them one.
                        if(equippedItem >= 6 && equippedItem <= 11 && !actor.bodySprite.isFinished()) {
                            actor.bodySprite.advance(cGame.frameDelta);
                        }
                        if(!actor.frozen && cGame.getTutorialState() == 0) {
                            actor.updateObstacle();
                        }
                        break;
                    case 1005:
                        actor.mainSprite.advance(cGame.frameDelta);
                        actor.bodySprite.advance(cGame.frameDelta);
                        auxSprite.advance(cGame.frameDelta);
                        if(!actor.frozen) {
                            // The 1005 actor sweeps all three shot grids each tick: rows outside
                            // the screen are zeroed, free rows in state 0 are kept zero, and live
                            // rows in state 2 are moved by updateAction. Zero x and y is the mark
                            // runStage uses to find a free row.
                            for(int i = 0; i < cGame.objectParams.length; i++) {
                                if(cGame.objectParams[i][0] > cGame.screenWidth || cGame.objectParams[i][0] <= 0 || cGame.objectParams[i][1] > cGame.screenHeight || cGame.objectParams[i][1] <= 0) {
                                    // A charged shot, frame 36, that leaves during a script
                                    // releases exiting and forgets lastSlot.
                                    if(cGame.stats[51] != -1 && cGame.objectParams[i][4] == 36) {
                                        exiting = false;
                                        lastSlot = -1;
                                    }
                                    cGame.objectParams[i][3] = 0;
                                    cGame.objectParams[i][0] = 0;
                                    cGame.objectParams[i][1] = 0;
                                    cGame.objectParams[i][2] = 0;
                                    cGame.objectParams[i][4] = 0;
                                    cGame.objectParams[i][5] = 0;
                                    cGame.objectParams[i][6] = 0;
                                    cGame.objectParams[i][7] = 0;
                                }
                                // State 0 entries are wiped every sweep. State 2 entries are moved
                                // by updateAction, whose second argument is 0, 1 or 2 for objectParams,
                                // effectParams and spawnParams.
                                switch(cGame.objectParams[i][3]) {
                                case 0:
                                    cGame.objectParams[i][0] = 0;
                                    cGame.objectParams[i][1] = 0;
                                    cGame.objectParams[i][2] = 0;
                                    cGame.objectParams[i][3] = 0;
                                    cGame.objectParams[i][4] = 0;
                                    cGame.objectParams[i][5] = 0;
                                    cGame.objectParams[i][6] = 0;
                                    cGame.objectParams[i][7] = 0;
                                    break;
                                case 2:
                                    actor.updateAction(i, 0);
                                    break;
                                default:
                                    break;
                                }
                            }
                            for(int i = 0; i < cGame.effectParams.length; i++) {
                                // effectParams allows a 30-cell margin, and clearing also drops its
                                // objects entry and all 15 particleParams values.
                                if(cGame.effectParams[i][0] > cGame.screenWidth + 30 || cGame.effectParams[i][0] <= -30 || cGame.effectParams[i][1] > cGame.screenHeight + 30 || cGame.effectParams[i][1] <= -30) {
                                    cGame.effectParams[i][3] = 0;
                                    cGame.effectParams[i][0] = 0;
                                    cGame.effectParams[i][1] = 0;
                                    cGame.effectParams[i][2] = 0;
                                    cGame.effectParams[i][4] = 0;
                                    cGame.effectParams[i][5] = 0;
                                    cGame.effectParams[i][6] = 0;
                                    cGame.effectParams[i][7] = 0;
                                    cGame.objects[i] = null;
                                    for(int m = 0; m < 15; m++) {
                                        cGame.particleParams[i][m] = 0;
                                    }
                                }
                                switch(cGame.effectParams[i][3]) {
                                case 0:
                                    cGame.effectParams[i][0] = 0;
                                    cGame.effectParams[i][1] = 0;
                                    cGame.effectParams[i][2] = 0;
                                    cGame.effectParams[i][3] = 0;
                                    cGame.effectParams[i][4] = 0;
                                    cGame.effectParams[i][5] = 0;
                                    cGame.effectParams[i][6] = 0;
                                    cGame.effectParams[i][7] = 0;
                                    cGame.objects[i] = null;
                                    for(int m = 0; m < 15; m++) {
                                        cGame.particleParams[i][m] = 0;
                                    }
                                    break;
                                case 1:
                                    if(cGame.effectParams[i][4] == 19) {
                                        cGame.effectParams[i][0] -= groundSpeed;
                                    }
                                    break;
                                case 2:
                                    actor.updateAction(i, 1);
                                    break;
                                default:
                                    break;
                                }
                                // A type 1 effectParams entry reaching floorY stops being active and
                                // shows frame 19.
                                if(cGame.effectParams[i][4] == 1 && cGame.effectParams[i][3] == 2
                                        && cGame.effectParams[i][1] >= cGame.fixedToInt(cGame.floorY)) {
                                    cGame.effectParams[i][3] = 1;
                                    setSlotFrame(19, i, 1);
                                }
                            }
                            // spawnParams rows are zeroed including columns 8 and 9, and only once
                            // they are fully off the screen.
                            for(int i = 0; i < cGame.spawnParams.length; i++) {
                                if(cGame.spawnParams[i][0] > cGame.screenWidth || cGame.spawnParams[i][0] <= 0 || cGame.spawnParams[i][1] > cGame.screenHeight || cGame.spawnParams[i][1] <= 0) {
                                    cGame.spawnParams[i][3] = 0;
                                    cGame.spawnParams[i][0] = 0;
                                    cGame.spawnParams[i][1] = 0;
                                    cGame.spawnParams[i][2] = 0;
                                    cGame.spawnParams[i][4] = 0;
                                    cGame.spawnParams[i][5] = 0;
                                    cGame.spawnParams[i][6] = 0;
                                    cGame.spawnParams[i][7] = 0;
                                    cGame.spawnParams[i][8] = 0;
                                    cGame.spawnParams[i][9] = 0;
                                }
                                switch(cGame.spawnParams[i][3]) {
                                case 0:
                                    cGame.spawnParams[i][0] = 0;
                                    cGame.spawnParams[i][1] = 0;
                                    cGame.spawnParams[i][2] = 0;
                                    cGame.spawnParams[i][3] = 0;
                                    cGame.spawnParams[i][4] = 0;
                                    cGame.spawnParams[i][5] = 0;
                                    cGame.spawnParams[i][6] = 0;
                                    cGame.spawnParams[i][7] = 0;
                                    cGame.spawnParams[i][8] = 0;
                                    cGame.spawnParams[i][9] = 0;
                                    break;
                                case 2:
                                    actor.updateAction(i, 2);
                                    // entries that reach the box of the last objectParams slot are cleared
                                    if(lastSlot != -1) {
                                        int[] bounds = cGame.projectile.getBounds(lastSlot);
                                        bounds[0] += cGame.objectParams[lastSlot][0];
                                        bounds[1] += cGame.objectParams[lastSlot][1];
                                        bounds[2] += cGame.objectParams[lastSlot][0];
                                        bounds[3] += cGame.objectParams[lastSlot][1];

                                        // The row's x, y point is tested against the charged
                                        // shot's box, so one charged shot cancels every enemy shot
                                        // it passes over.
                                        if(cGame.spawnParams[i][0] >= bounds[0] && cGame.spawnParams[i][0] <= bounds[2]
                                                && cGame.spawnParams[i][1] >= bounds[1] && cGame.spawnParams[i][1] <= bounds[3]) {
                                            cGame.spawnParams[i][3] = 0;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                        break;
                    // Power-ups, items and bosses advance their sprites here and run their own
                    // update methods; power-ups and items pause during a tutorial state, bosses
                    // only while frozen.
                    case 1006:
                        actor.mainSprite.advance(cGame.frameDelta);
                        if(actor.bodySprite != null) {
                            actor.bodySprite.advance(cGame.frameDelta);
                        }
                        if(!actor.frozen && cGame.getTutorialState() == 0) {
                            actor.updatePowerUp();
                        }
                        break;
                    case 1007:
                        actor.mainSprite.advance(cGame.frameDelta);
                        if(actor.bodySprite != null) {
                            actor.bodySprite.advance(cGame.frameDelta);
                        }
                        if(!actor.frozen && cGame.getTutorialState() == 0) {
                            actor.updateItem();
                        }
                        break;
                    case 1008:
                        actor.mainSprite.advance(cGame.frameDelta);
                        if(!actor.frozen) {
                            actor.updateBoss();
                        }
                        break;
                    default:
                        break;
                    }
                    // syncTile runs for every actor handled in this switch, including those just
                    // marked -1 or unlinked.
                    actor.syncTile();
                }
            }
        }
    }

	/**
	 * Puts an enemy into state 0 to 3 and plays its sequence, saving the old state in lastState.
	 * The base is data[13] for states 0 and 1 and data[13] + 14 for state 2, with kinds 14 and 15
	 * using their own bases; facing is added and removed again when it is 1, so either facing
	 * plays the base. For example kind 5 entering state 2 plays 19 once.
	 */
	private void setEnemyState(int newState) {
		int anim = -1;
		int playOnce = 0;
		lastState = state;
		state = newState;
		switch (state) {
			case 0:
			case 1:
				switch (data[13])
				{
					case 14:
					case 15:
						anim = (data[13] == 15? 0:8) + facing;
						break;
					default:
						anim = data[13] + 0 + facing;
						break;
				}
				break;
			case 2:
				if (data[13]!=15) {
					anim = data[13] + 14 + facing;
					playOnce = 1;
				} else {
					anim = 2 + facing;
					playOnce = 1;
				}
				break;
			case 3:
				{ 
					final int sheet = 28;
					mainSprite.setSequences(cGame.sprites[sheet]);
					anim = 0 + facing;
					// State 3 switches to sheet 28, pays pointValues for the kind into bonusScore,
					// takes the enemy out of cGame.effects so no homing shot picks it, and plays
					// sound 7.
					cGame.bonusScore+= pointValues[data[13]]
					;
					for(int i = 0;i<cGame.effects.length;i++)
					{
						if (cGame.effects[i]==this)
						{
							cGame.effects[i] = null;
							break;
						}
					}
					cGame.playSound(7, 8, false);
					playOnce = 1;
				}
				break;
		}
		if (anim != -1) {
			anim = (facing == 1) ? (anim - facing) : anim;
			mainSprite.playSequence(anim, (playOnce != 0) ? 1 : -1);
			updateFlags();
		}
	}

	private boolean isOnScreen() {
		if (action == 1005 ||action ==1004||action ==1003||action ==1002) {
			return true;
		}
		// Other actions count as on screen while within 180 pixels of the VIEW_WIDTH by
		// VIEW_HEIGHT view.
		if (posY + 180 - cGame.fixedToInt(0) < 0 ||
				posY - 180 - cGame.fixedToInt(0) > VIEW_HEIGHT ||
				posX + 180 < 0 ||
				posX - 180 > VIEW_WIDTH) {
			return false;
		}

		return true;
	}

	// As isOnScreen, but fixedX/fixedY is tested against boundsLimits, the fixed-point rectangle sortActors sets.
	private boolean isVisible() {
		if (action == 1005 || action == 1004 || action == 1003 || action == 1002) {
			return true;
		}
		return fixedX >= boundsLimits[0] && fixedY >= boundsLimits[1] && fixedX <= boundsLimits[2] && fixedY <= boundsLimits[3];
	}

	private int[] computeBounds(int offX, int offY, int side, int sequence, int frame) {
		// Returns the frame box for sequence and frame as left, top, right and bottom, offset by
		// offX and offY. Sides 0 and 1 are cached until animUpdate clears cacheValid at the start
		// of the next tick, so a second call in the same tick returns the first result even for
		// other offsets or frames.
		if (cacheValid == null) {
			cache = new int[ 3 ][];
			cacheValid = new boolean[ 2 ];
		}
		int[] bounds = null;
		if (side < 2) {
			if (cache[ side ] == null) {
				cache[ side ] = new int[ 4 ];
			}
			if (cacheValid[ side ] == true) {
				return cache[ side ];
			}
			bounds = cache[ side ];
			cacheValid[ side ] = true;
		}
		if (mainSprite != null) {
			mainSprite.sequences.frameRect(sequence, frame, side, bounds, flipFlags, false);

			// Bit 1 of flipFlags mirrors horizontally and bit 2 vertically, so the frame offset is
			// subtracted instead of added.
			if ((flipFlags & 1) != 0) {
				bounds[ 0 ] -= mainSprite.sequences.frameOffsetX(sequence, frame);
			} else {
				bounds[ 0 ] += mainSprite.sequences.frameOffsetX(sequence, frame);
			}
			if ((flipFlags & 2) != 0) {
				bounds[ 1 ] -= mainSprite.sequences.frameOffsetY(sequence, frame);
			} else {
				bounds[ 1 ] += mainSprite.sequences.frameOffsetY(sequence, frame);
			}

			// An empty frame, with width plus height at most zero, becomes a zero-width box at
			// -dirIndex before width and height are turned into edges.
			if (bounds[ 2 ] + bounds[ 3 ] <= 0) {
				bounds[ 0 ] = -dirIndex;
				bounds[ 2 ] = -dirIndex;
			}

			// The frame rectangle arrives as x, y, width and height; these two lines turn width
			// and height into the right and bottom edges.
			bounds[ 2 ] = bounds[ 0 ] + bounds[ 2 ];
			bounds[ 3 ] = bounds[ 1 ] + bounds[ 3 ];
		}

		bounds[ 0 ] += offX;
		bounds[ 1 ] += offY;

		bounds[ 2 ] += offX;
		bounds[ 3 ] += offY;

		return bounds;
	}

	/**
	 * Builds an actor from a template: data[0] is the action, data[1] dirIndex, and data[2] and
	 * data[3] the pixel position, converted to fixed point. For actions 1000 to 1008 the whole
	 * template is copied, and spriteId, baseSequence, depth (data[9] + 10), hidden and bitIndex
	 * are read from it; unknown actions become -1. It returns a new actor in every case, with no
	 * sprites until initSprites.
	 */
	public static Actor create(int[] data) {
		Actor actor = new Actor();
		actor.action = data[ 0 ];
		actor.dirIndex = data[ 1 ];
		actor.fixedX = cGame.intToFixed(data[ 2 ]);
		actor.fixedY = cGame.intToFixed(data[ 3 ]);
		actor.spriteId = -1;
		actor.pauseTimer = 0;
		actor.bitIndex = -1;
		actor.state = 0;
		switch (actor.action) {
			case -2:
				actor.depth = -1;
				break;
			case 1000:
				
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.depth = data[9] + 10;
				if (data[8] ==0) {
					actor.hidden = true;
				}
				actor.baseSequence = data[6];
				// A player template with a nonzero data[14] becomes cGame.player; with data[14] 0
				// the actor is frozen instead.
				if (data[14] ==0) {
					actor.frozen = true;
				} else
				{
					cGame.player = actor;
				}
			break;
			case 1001:
				
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.depth = data[9] + 10;
				if (data[8] ==0) {
					actor.hidden = true;
				}
				actor.bitIndex = data[7];
				actor.baseSequence = data[6];
				break;
			case 1002:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.baseSequence = data[6];
				actor.depth = data[9] + 10;
				break;
			case 1003:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.baseSequence = data[6];
				actor.bitIndex = data[7];
				actor.depth = actor.data[9] + 10;
				break;
			case 1004:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.depth = data[9] + 10;
				if (data[8] ==0) {
					actor.hidden = true;
				}
				actor.bitIndex = data[7];
				actor.baseSequence = data[6];
				break;
			case 1005:
				actor.data = new int[ data.length ];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.baseSequence = data[6];
				actor.depth = data[9] + 10;
				if (data[ 8 ] == 0) {
					actor.hidden = true;
				}
				break;
			case 1006:
				actor.data = new int[ data.length ];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.depth = data[9] + 10;
				if (data[8] ==0) {
					actor.hidden = true;
				}
				actor.bitIndex = data[7];
				actor.baseSequence = data[6];
				break;
			case 1007:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.depth = data[9] + 10;
				if (data[8] ==0) {
					actor.hidden = true;
				}
				actor.bitIndex = data[7];
				actor.baseSequence = data[6];
				break;
			case 1008:
				actor.data = new int[data.length];
				System.arraycopy(data, 0, actor.data, 0, data.length);
				actor.spriteId = data[5];
				actor.depth = data[9] + 10;
				if (data[8] ==0) {
					actor.hidden = true;
				}
				actor.bitIndex = data[7];
				actor.baseSequence = data[6];
				break;
			default:
				actor.action = -1;
				break;
		}
		// Only an actor with a sprite marks its sheet in cGame.spriteUsed and usedPalettes and
		// sets bit bitIndex of entityValues. flipFlags is still 0 at this point, so free-moving
		// sprites get facing 0 and the six fixed ids facing 1.
		if (actor.spriteId > -1 && actor.action != -1) {
			if ( actor.isFreeMoving() ) 
			{
				actor.facing = ( ( actor.flipFlags & 1 ) == 0 ) ? 0: 1;
			}
			else
			{
				actor.facing = ( ( actor.flipFlags & 1 ) == 0 ) ? 1: 0;
			}

			
			if (actor.mainSprite != null) {
				actor.mainSprite.angle = actor.flipFlags & (1 | 2 | 4 | 8);
			}
			cGame.spriteUsed[ actor.spriteId ] = true;
			cGame.usedPalettes[ actor.spriteId ] |= 1;
			if (actor.bitIndex > -1) {
				cGame.entityValues[ actor.spriteId ] |= 1 << actor.bitIndex;
			}
		}
		
		actor.slotIndex = 0;
		Actor iter = actorSlots[0];

		// Insert into the actor list, kept sorted by sortKey()
		Actor before = null;
		// The walk stops at the first actor whose key is equal or larger, so a new actor goes in
		// front of existing ones with the same key.
		while (iter != null && actor.sortKey() > iter.sortKey()) {
			before = iter;
			iter = iter.next;
		}
		actor.previous = before;
		actor.next = iter;
		if (before == null) {
			actorSlots[0] = actor;
		} else {
			before.next = actor;
		}
		if (iter != null) {
			iter.previous = actor;
		}

		return actor;
	}

	/**
	 * x and y are taken as already fixed-point and replace the fixedX/fixedY create() converted from
	 * data[2] and data[3]. Writes data[11..14], so data needs at least 15 entries.
	 */
	private static Actor spawnAt(int[] data, int x, int y, int mode) {
		Actor actor = create( data );
		if (actor != null) {
			actor.initSprites();
			actor.fixedX = x;
			actor.fixedY = y;
			switch (mode) {
				// Modes -1 and 0 make the kind 5 wave power-up, which raises exiting until it is
				// removed; data[13] keeps the baseline y and data[12] -10 the speed. Mode -1 first
				// plays the sheet 31 appearance in state 3.
				case -1:
				case 0:
					{
						exiting = true;
						actor.data[ 11] = 5;
						actor.setPowerUpState(0);
						actor.data[ 13] = y;
						actor.data[ 12] = -10;
						if (mode == -1) {
							actor.setPowerUpState(3);
							actor.bodySprite = new SoundEngine(cGame.sprites[ 31],cGame.fixedToInt(x),cGame.fixedToInt(y));
							actor.bodySprite.playSequence( 0, 1);
						}
					}
					break;
				// Mode 1 drops a random kind, randomInRange(0, 500) / 100, from y onto a baseline
				// 70 pixels above the bottom, through updatePowerUp's drop-in branch.
				case 1:
					{
						actor.data[ 11] = cGame.randomInRange(0, 500) / 100;
						actor.setPowerUpState(3);
						actor.data[ 13] = cGame.intToFixed(cGame.screenHeight - 70);
						actor.data[ 14] = -bounceHeight;
						actor.data[ 12] = 10;
						actor.bodySprite = new SoundEngine(cGame.sprites[ 31],cGame.fixedToInt(x),cGame.fixedToInt(y));
						actor.bodySprite.playSequence( 0, 1);
					}
					break;
				// Mode 2 starts a bouncing power-up at its own y; dying kind 12 and 13 enemies use
				// it.
				case 2:
					{
						actor.data[ 11] = cGame.randomInRange(0, 500) / 100;
						actor.setPowerUpState(0);
						actor.data[ 13] = y;
						actor.data[ 14] = bounceHeight;
						actor.data[ 12] = -10;
					}
					break;
			}
			actor.syncTile();
		} else {
			actor = null;
		}

		return actor;
	}

	/**
	 * distanceRemainder carries its remainder: with frameDelta 30, 90 becomes 120, then 20, and distance
	 * rises by one per 100 (50 in powerMode 3).
	 */
	static void tickWorld() {
		// spawnTimer grows on every tick, even on ticks that later return early, so a row can be
		// due as soon as normal spawning resumes.
		cGame.spawnTimer += cGame.frameDelta;
		cGame.distanceRemainder += cGame.frameDelta;
		int stepTime = (powerMode == 3)? 50:100;
		if (cGame.distanceRemainder >= stepTime) {
			cGame.distanceRemainder -= stepTime;
			cGame.distance++;
		}
		// Raising nextMilestone makes each 500-step milestone fire once.
		if (cGame.distance >= nextMilestone )
		{
			cGame.setCellText(2,24, cGame.formatWithSeparators( nextMilestone , cGame.numberFormat ) + cGame.readBlockString(62));
			nextMilestone+= 500;
			cGame.bannerShown = true;
			cGame.countdown =0;
			// At each milestone while no boss is present, the extra template is created and given
			// its sprites at once.
			if (allowSpawn) create(extraTemplates[0]).initSprites();
		}
		cGame.setCellText(2,12,  cGame.formatWithSeparators(  cGame.distance , cGame.numberFormat ));
		// Stat 3 is updated with the distance once it reaches at least levelCost(3).
		if (cGame.isAtLeast(cGame.distance, cGame.levelCost(3))) {
			cGame.addStat(3, cGame.distance);
		}
		// During a script, when stats[51] is not -1, only the script step runs and all normal
		// spawning waits.
		if (cGame.stats[51] != -1) {
			runScriptStep();
			return;
		}
		
		if (cGame.getTutorialState() == 1) {
			return;
		}
		if (cGame.distance >= 100) {
			// The first bonus chance is at 100; after that one per 200 band. With bonusStep 1 the
			// next needs distance >= 300, which sets bonusStep 2 (next at 500). The step is used
			// up even when the roll below fails.
			boolean spawnBonus = ( cGame.distance >= 100
				&& !exiting &&
				( bonusStep == 0 || ( ( cGame.distance - 100 ) / 200 >= bonusStep ) ) ) ? true: false;
			if (spawnBonus) {
				bonusStep = (bonusStep == 0) ? 1: ( (cGame.distance - 100) / 200 ) + 1;
				if (cGame.randomInRange(0, 300) / 100 == 2) {
					spawnBonus = true;
				} else {
					spawnBonus = false;
				}
			} else {
				spawnBonus = false;
			}
			// A granted chance spawns only when randomInRange(0, 300) / 100 is 2. Then
			// randomInRange(0, 2) picks either a kind 0 wave power-up entering from the right or
			// the special -3 item rising from the bottom quarter or below the screen.
			if (spawnBonus) {
				if (cGame.randomInRange(0, 2) == 0) {
					spawnAt(cGame.gameData, cGame.intToFixed(cGame.screenWidth + 50), cGame.intToFixed(cGame.randomInRange(100, cGame.screenHeight - 0 - 100)), 0);
				} else {
					spawnItem(itemTemplates[4], cGame.intToFixed(cGame.screenWidth), cGame.intToFixed(cGame.randomInRange(cGame.screenHeight / 4 * 3, cGame.screenHeight / 4 * 5)), -3);
				}
			}
		}
		// cGame.player must be set here unless roundOver is true.
		if (cGame.roundOver == true || ( cGame.player.timer <= 0 && powerMode == 3 )) {
			return;
		}
		// A row or wave is due once spawnTimer reaches spawnInterval, or 275 in powerMode 3; the
		// negative restarts set below push the next one back.
		if (cGame.spawnTimer >= cGame.spawnInterval || (powerMode == 3 && cGame.spawnTimer>=275)) {
			// While bonusMode is set no waves start; only the type 15 spawn can happen.
			if (bonusMode != -1) {
				if (bonusMode == 2 && bonusModeCount >= 3 && powerMode !=3) {
					spawn( 15, cGame.screenWidth + 100, (cGame.screenHeight >> 1) + 1, 0);
					cGame.spawnTimer = 0;
				}
				return;
			}
			// 0: regular wave (also moves the threshold on), 1: bonus round, 2: plain row
			int nextWaveType = ( cGame.distance >= (nextWaveDistance) ) ?
				( nextWaveDistance = cGame.distance + 50 ) * 0
				:
				(
					cGame.distance / 213 >= bonusRound ? 1: 2
				);
			// Example: at distance 700 with bonusRound 3, 700 / 213 is 3, so a bonus round starts
			// unless a wave is due first because distance has reached nextWaveDistance, which then
			// moves to 750. powerMode 3 turns every due spawn into a plain row.
			if (powerMode == 3) {
				nextWaveType = 2;
			}
			if (nextWaveType == 0) {
				cGame.spawnTimer = 0;
				waveCount++;
				spawnWave();
				// A fifth wave stands alone; any other wave is followed by a plain row in the same
				// tick.
				if (waveCount % 5!=0) {
					nextWaveType = 2;
				}
			}
			if (nextWaveType == 1) {
				startBonusRound();
				// After the five-lane round, which filled lastHits, the values are reset to -1
				// once spawn has read them for the enemy delays, and a plain row follows; the
				// single-enemy round stands alone.
				if ( cGame.lastHits[ 0 ] != -1 ) {
					for (int i = 0; i < 5; i++) {
						cGame.lastHits[ i ] = -1;
					}
					nextWaveType = 2;
				}
			}
			if (nextWaveType == 2) {
				// spawnRoll is both the pattern handed to spawn and the delay of the next row: 0
				// restarts at 0, 1 and 2 at -900, others at -600. With spawnInterval 1900 the next
				// row comes after 1900, 2800 or 2500 units.
				int spawnRoll = cGame.randomInRange(0, 5);
				cGame.spawnTimer = ( spawnRoll == 0 )?

					0:
					(
						spawnRoll <= 2?

						-900: -600
					);
				if (powerMode == 3) {
					cGame.spawnTimer = 0;
				}
				// volcanos counts complete groups of five in bonusStreak. While it is positive and
				// bonusStreak is below 60, one random lane per row gets a type one lower than
				// bestCombo, never below 0.
				int volcanos = ( cGame.bonusStreak / 5 );
				int idealLane = 0;
				for (int i = 0; i < 5; i++) {
					// With bestCombo 6, difficulty = 2 + 15 + 1 = 18 and spawnInterval = 2200 - 300
					// = 1900.
					if (i == 0 && cGame.bonusStreak % 5 == 0  && cGame.bonusStreak < 60 && powerMode != 3) {
						cGame.bestCombo++;
						if (difficulty < 20) {
							difficulty = ( cGame.bestCombo / 3 ) + 15 + ( cGame.bestCombo / 5);
							if (difficulty >= 20) {
								difficulty = 20;
							}
							cGame.spawnInterval = 2200 - ( cGame.bestCombo * 50 );
						}
					}

					if (volcanos > 0 && i == 0) {
						idealLane = cGame.randomInRange(0, 5);
					}
					// Lane i 4, at y 400, is left empty while bonusSpawned is set.
					if (i != 4 || bonusSpawned != true) {
						if (volcanos == 0 || cGame.bonusStreak >= 60) {
							spawn( cGame.bestCombo < 0 ? 0:cGame.bestCombo, cGame.screenWidth + 100, ( i + 1 ) * 80, spawnRoll);
						}
						else
						{
							if (i == idealLane)
							{
								int lowerType = cGame.bestCombo - 1;
								if (lowerType < 0)
								{
									lowerType=0;
								}
								spawn( lowerType, cGame.screenWidth + 100, ( i + 1 ) * 80, spawnRoll);
							}
							else
							{
								spawn( cGame.bestCombo < 0 ? 0:cGame.bestCombo, cGame.screenWidth + 100, ( i + 1 ) * 80, spawnRoll);
							}
						}
					}
				}
				// Every fourth row brings a kind 12 or 13 at the bottom unless one is present. The
				// short circuit means bonusStreak counts only rows spawned outside powerMode 3.
				if (powerMode != 3 && ( ++cGame.bonusStreak % 4 == 0 ) && !bonusSpawned) {
					spawn( cGame.randomInRange(12, 14), cGame.screenWidth + 100, cGame.screenHeight - 0 - 70, 0
					);
					bonusSpawned = true;
				}
			}
		}
		// While goalAmount is positive it counts down by frameDelta; each time it runs out a kind
		// 14 drops in from the top and the countdown restarts at 25000. Ticks that returned early
		// above skip it.
		if (cGame.goalAmount > 0) {
			if ( ( cGame.goalAmount -= cGame.frameDelta ) <= 0 ) {
				cGame.goalAmount = 25000;
				spawn( 14, cGame.screenWidth - 100, 0, 5);
			}
		}
	}

    // Per-stage timers and spawning into the first free slot (x and y both zero) of the game grids.
    private void runStage(final int currentStage) {
        switch (currentStage) {
            case 0:
                if (charge < 30000) {
                    // With frameDelta 40 the gain per tick is 200 when stats[51] is 7, 80 for equippedItem
                    // 12 and 40 otherwise, so a full charge takes 150, 375 or 750 ticks.
                    final int dtLuca = (cGame.stats[51] == 7)
                            ? (cGame.frameDelta * 5)
                            : ((equippedItem == 12) ? (cGame.frameDelta << 1) : cGame.frameDelta);
                    charge += dtLuca;
                    if (charge >= 30000) {
                        charge = 30000;
                        if (equippedItem == 12) {
                            // Under item 12 a full charge switches the crosshair to sequence 7,
                            // and firing switches it back to 2.
                            crosshairSprite.playSequence(7, -1);
                        }
                    }
                }
                // Script step 7 waits here for a full charge, then raises firstRun so the player's
                // prompt branch takes over.
                if ((cGame.stats[51] == 7) && !Actor.exiting && Actor.charge >= 30000) {
                    cGame.firstRun = true;
                }
                // fireCooldown counts down and a shot fires once it is at or below zero; each shot
                // restarts it at 80, so with frameDelta 40 a shot leaves on every second tick.
                if (cGame.fireCooldown > 0) {
                    cGame.fireCooldown -= cGame.frameDelta;
                }
                if (cGame.fireCooldown <= 0) {

                    // The charge is spent only on ticks when menu cell (2, 6) is enabled;
                    // otherwise the shot fires plain with chargedShot 0.
                    if (cGame.isMenuEnabled(2, 6)) {
                        // a full charge marks this spawn with -1 and resets the charge
                        chargedShot = (Actor.charge == 30000 ? -1 : 0);
                        Actor.charge = (Actor.charge == 30000 ? 0 : Actor.charge);
                        cGame.setCellEnabled(2, 10, false);
                        if (equippedItem == 12) {
                            crosshairSprite.playSequence(2, -1);
                        }
                        cGame.addStat(6, 1);
                        if (Actor.hitKind == -1 && !Actor.grabbed) {
                            setState(3);
                        }
                    }
                    cGame.fireCooldown = 80;
                    for (int i = 0; i < cGame.objectParams.length; i++) {
                        // The first all-zero row is taken. If none is free no shot is made, but
                        // the cooldown still restarts.
                        if (cGame.objectParams[i][0] == 0 && cGame.objectParams[i][1] == 0) {
                            // The shot starts 40 right of and 32 above the player. Column 9 takes
                            // the projectile template's data[11] as speed, and updateAction raises
                            // it by one per tick while it is below 7.
                            cGame.objectParams[i][0] = cGame.player.posX + 40;
                            cGame.objectParams[i][1] = cGame.player.posY - 32;
                            cGame.objectParams[i][9] = cGame.projectile.data[11];
                            cGame.objectParams[i][3] = 2;
                            // Plain shots show frame stats[42]; frame 36 is what marks the charged
                            // shot everywhere else.
                            setSlotFrame(Actor.chargedShot == -1 ? 36 : (cGame.stats[42] + 0), i, currentStage);
                            if (Actor.chargedShot == -1) {
                                Actor.lastSlot = i;
                                cGame.playEffect(11);
                            }
                            break;
                        }
                    }
                    // chargedShot is -1 only during this one spawn pass, so frame 36 and screen 11 apply
                    // to a single slot. If no slot was free, the charge reset above still stands.
                    Actor.chargedShot = 0;
                }
                break;

            // Stage 1 fires the equipped item's shot from the anchor every 500 units of
            // frameDelta, into the first free effectParams row.
            case 1:
                Actor.itemTimer -= cGame.frameDelta;
                if (Actor.itemTimer <= 0) {
                    Actor.itemTimer = 500;
                    for (int i = 0; i < cGame.effectParams.length; i++) {
                        if (cGame.effectParams[i][0] == 0 && cGame.effectParams[i][1] == 0) {
                            cGame.effectParams[i][0] = Actor.anchorX + 45;
                            cGame.effectParams[i][1] = Actor.anchorY - 15;
                            cGame.effectParams[i][9] = cGame.projectile.data[11];
                            cGame.effectParams[i][3] = 2;
                            switch (Actor.equippedItem) {
                                case 0:
                                    setSlotFrame(0, i, currentStage);
                                    break;
                                case 1:
                                    // Item 1 stores its start y in column 2 and its start x in
                                    // column 5, the two points updateAction's frame 1 path builds
                                    // its arc from.
                                    cGame.effectParams[i][2] = cGame.effectParams[i][1];
                                    cGame.effectParams[i][5] = cGame.effectParams[i][0];
                                    setSlotFrame(1, i, currentStage);
                                    break;
                                case 2:
                                    // spawns three in a row, 70 apart
                                    if (Actor.burstLeft == -1) {
                                        Actor.burstLeft = 2;
                                    }
                                    cGame.effectParams[i][5] = cGame.effectParams[i][0];
                                    // With burstLeft counting 2, 1, 0, the burst uses frames 4, 3
                                    // and 2. After the third spawn it reaches -1, so itemTimer
                                    // keeps 500 and the next burst restarts at 2.
                                    setSlotFrame(Actor.burstLeft + 2, i, currentStage);
                                    Actor.burstLeft--;
                                    if (Actor.burstLeft != -1) {
                                        Actor.itemTimer = 70;
                                    }
                                    break;
                                case 3:
                                    // Item 3 keeps its start y in column 2 for the cosine wave of
                                    // updateAction's frame 5 path.
                                    cGame.effectParams[i][2] = cGame.effectParams[i][1];
                                    setSlotFrame(5, i, currentStage);
                                    break;
                                case 4:
                                    // Item 4 picks direction 0 or 1 in column 2 and a circle
                                    // centre 50 above or below the anchor in columns 5 and 6;
                                    // column 9 starts the angle at 0, or at -120 for direction 1.
                                    Actor.itemTimer = 500;
                                    setSlotFrame(6, i, currentStage);
                                    cGame.effectParams[i][2] = cGame.randomInRange(0, 2);
                                    cGame.effectParams[i][5] = cGame.effectParams[i][0];
                                    cGame.effectParams[i][6] = cGame.effectParams[i][1] + (cGame.effectParams[i][2] == 0 ? -50 : 50);
                                    cGame.effectParams[i][9] = (cGame.effectParams[i][2] == 1 ? -120 : 0);
                                    break;
                                case 5:
                                    // Item 5 stores its start x for updateAction's frame 18 path,
                                    // which flies out 300 and back.
                                    cGame.effectParams[i][5] = cGame.effectParams[i][0];
                                    setSlotFrame(18, i, currentStage);
                                    break;
                            }
                            break;
                        }
                    }
                }
                break;

            // Stage 2 is the attack of kinds 12 and 13, run when their timer expires. timer
            // reloads from data[14], and cGame.lastEvent picks the shot layout, which
            // updateAction's grid 2 path reads again to move the shots.
            case 2:
                timer = data[14];
                switch (cGame.lastEvent) {
                    case 1:
                    case 3:
                        switch (data[13]) {
                            case 12:
                                for (int i = 0; i < cGame.spawnParams.length; i++) {
                                    if (cGame.spawnParams[i][0] == 0 && cGame.spawnParams[i][1] == 0) {
                                        cGame.spawnParams[i][0] = posX;
                                        cGame.spawnParams[i][1] = posY - 50;
                                        cGame.spawnParams[i][9] = cGame.projectile.data[11];
                                        cGame.spawnParams[i][3] = 2;
                                        setSlotFrame(0, i, currentStage);
                                        break;
                                    }
                                }
                                break;
                            case 13:
                                // Kind 13 fires three shots 30 apart along x, each into the next
                                // free row.
                                for (int i = 0; i < 3; i++) {
                                    for (int b = 0; b < cGame.spawnParams.length; b++) {
                                        if (cGame.spawnParams[b][0] == 0 && cGame.spawnParams[b][1] == 0) {
                                            cGame.spawnParams[b][0] = posX - (i * 30);
                                            cGame.spawnParams[b][1] = posY - 20;
                                            cGame.spawnParams[b][9] = cGame.projectile.data[11];
                                            cGame.spawnParams[b][3] = 2;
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
                                for (int i = 0; i < cGame.spawnParams.length; i++) {
                                    if (cGame.spawnParams[i][0] == 0 && cGame.spawnParams[i][1] == 0) {
                                        cGame.spawnParams[i][0] = posX;
                                        cGame.spawnParams[i][1] = posY;
                                        // With lastEvent 0, shots move straight up at half the
                                        // template speed; updateAction subtracts column 9 from y.
                                        cGame.spawnParams[i][9] = cGame.projectile.data[11] >> 1;
                                        cGame.spawnParams[i][3] = 2;
                                        setSlotFrame(0, i, currentStage);
                                        break;
                                    }
                                }
                                break;
                            case 13:
                                for (int i = 0; i < 2; i++) {
                                    for (int b = 0; b < cGame.spawnParams.length; b++) {
                                        if (cGame.spawnParams[b][0] == 0 && cGame.spawnParams[b][1] == 0) {
                                            cGame.spawnParams[b][0] = posX;
                                            cGame.spawnParams[b][1] = posY - (i * 30);
                                            cGame.spawnParams[b][9] = cGame.projectile.data[11] >> 1;
                                            cGame.spawnParams[b][3] = 2;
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
                                // Four shots: column 9 is 0 for i 1 and 2, which drift left, and 1
                                // for i 3 and 4, which drift right; column 2 is 1, 2, 1, 2, and
                                // the drift per tick is 4 / column 2, so 4 or 2.
                                for (int i = 1; i < 5; i++) {
                                    for (int b = 0; b < cGame.spawnParams.length; b++) {
                                        if (cGame.spawnParams[b][0] == 0 && cGame.spawnParams[b][1] == 0) {

                                            cGame.spawnParams[b][9] = (i <= 2 ? 0 : 1);
                                            cGame.spawnParams[b][2] = (i <= 2 ? i : i - 2);

                                            // outer pair lower and wider, inner pair higher and closer
                                            if (i == 1 || i == 4) {
                                                cGame.spawnParams[b][0] = posX + (i == 1 ? -20 : 20);
                                                cGame.spawnParams[b][1] = posY - 20;
                                            } else if (i == 2 || i == 3) {
                                                cGame.spawnParams[b][0] = posX + (i == 2 ? -15 : 15);
                                                cGame.spawnParams[b][1] = posY - 30;
                                            }

                                            cGame.spawnParams[b][3] = 2;
                                            setSlotFrame(0, b, currentStage);
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 13:
                                for (int i = 0; i < 3; i++) {
                                    for (int b = 0; b < cGame.spawnParams.length; b++) {
                                        if (cGame.spawnParams[b][0] == 0 && cGame.spawnParams[b][1] == 0) {
                                            cGame.spawnParams[b][0] = posX - (i * 30);
                                            cGame.spawnParams[b][1] = posY - 30;
                                            cGame.spawnParams[b][9] = cGame.projectile.data[11];
                                            cGame.spawnParams[b][3] = 2;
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
                                for (int i = 0; i < cGame.spawnParams.length; i++) {
                                    if (cGame.spawnParams[i][0] == 0 && cGame.spawnParams[i][1] == 0) {
                                        cGame.spawnParams[i][0] = posX;
                                        cGame.spawnParams[i][1] = posY - 30;
                                        cGame.spawnParams[i][9] = cGame.projectile.data[11];
                                        cGame.spawnParams[i][3] = 2;
                                        setSlotFrame(0, i, currentStage);
                                        break;
                                    }
                                }
                                break;
                            case 13:
                                for (int i = 1; i < 5; i++) {
                                    for (int b = 0; b < cGame.spawnParams.length; b++) {
                                        if (cGame.spawnParams[b][0] == 0 && cGame.spawnParams[b][1] == 0) {

                                            cGame.spawnParams[b][9] = (i <= 2 ? 0 : 1);
                                            cGame.spawnParams[b][2] = (i <= 2 ? i : i - 2);

                                            // outer pair lower and wider, inner pair higher and closer
                                            if (i == 1 || i == 4) {
                                                cGame.spawnParams[b][0] = posX + (i == 1 ? -20 : 20);
                                                cGame.spawnParams[b][1] = posY - 20;
                                            } else if (i == 2 || i == 3) {
                                                cGame.spawnParams[b][0] = posX + (i == 2 ? -15 : 15);
                                                cGame.spawnParams[b][1] = posY - 30;
                                            }

                                            cGame.spawnParams[b][3] = 2;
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

            // Stage 3 is the boss volley. attackKind 1 queues three shots 100 right of and 140
            // above the boss, delayed 0, 5 and 10 ticks in column 9 and steering by column 5
            // pattern 1; attackKind 2 fires four shots with pattern 2 and vertical steps -1, -2, 1
            // and 2.
            case 3:
                switch (attackKind) {
                    case 1:
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < cGame.spawnParams.length; j++) {
                                if (cGame.spawnParams[j][0] == 0 && cGame.spawnParams[j][1] == 0) {
                                    cGame.spawnParams[j][0] = posX + 100;
                                    cGame.spawnParams[j][1] = posY - 140;
                                    cGame.spawnParams[j][3] = 2;
                                    cGame.spawnParams[j][5] = 1;
                                    cGame.spawnParams[j][9] = (i * 5);
                                    setSlotFrame(0, j, currentStage);
                                    break;
                                }
                            }
                        }
                        break;

                    case 2:
                        // attackKind 2 also reloads timer from data[13] before its volley.
                        timer = data[13];
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < cGame.spawnParams.length; j++) {
                                if (cGame.spawnParams[j][0] == 0 && cGame.spawnParams[j][1] == 0) {
                                    cGame.spawnParams[j][0] = posX + 100;
                                    cGame.spawnParams[j][1] = posY - 140;
                                    cGame.spawnParams[j][3] = 2;
                                    cGame.spawnParams[j][5] = 2;
                                    cGame.spawnParams[j][2] = (i == 1 ? -2 : i - 1);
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

   // Walks the actor list and draws each live actor according to its action type.
   static void updateAllObjects() {
      // Only actors in the nextObject chain are drawn, in sortKey order, later ones over earlier.
      // Cases that break fall through to the shared mainSprite.draw() after the switch, while
      // cases that continue draw what they need themselves.
      for (Actor actor = firstObject; actor != null; actor = actor.nextObject) {
         if (!actor.hidden || actor.action == -2) {
            switch (actor.action) {
               case 1000:
                  // The powerMode 3 trail uses frame 8 of sheet 29 at each stored trailY while the
                  // player's timer runs.
                  if (powerMode == 3 && actor.timer > 0) {
                     for (int i = 0; i < 22; i++) {
                        // Trail points run leftward 15 pixels apart starting 30 to the right of
                        // the actor, with y taken from trailY[i]. With posX 100 the points are 130,
                        // 115 ... 10, and the loop stops at -5.
                        int x = actor.posX + 30 - i * 15;
                        if (x <= 0) {
                           break;
                        }
                        cGame.sprites[29].drawFrame(cGame.currentGraphics, 8, x, trailY[i], 0, 0, 0);
                     }
                  }

                  if (actor.bodySprite != null) {
                     actor.bodySprite.positionX = actor.posX;
                     actor.bodySprite.positionY = actor.posY - cGame.fixedToInt(0);
                     // Flicker on hit counts that are multiples of three (3, 6, 9...), and only
                     // while no hitKind is open and not grabbed. Every setFlagMask(14) must be paired
                     // with clearFlag(14) so the override does not leak into later draws.
                     if (invincibleTime > 0 && invincibleTime % 3 == 0 && hitKind == -1 && !grabbed) {
                        cGame.setFlagMask(14, false);
                        cGame.spriteOverrides[14][0] = -1073741825;
                        actor.bodySprite.draw();
                        cGame.clearFlag(14, false);
                     } else if (hitKind == -1) {
                        actor.bodySprite.draw();
                     }
                  }

                  if (shadowSprite != null) {
                     shadowSprite.positionX = actor.posX;
                     shadowSprite.positionY = actor.posY - cGame.fixedToInt(0);
                     if (invincibleTime > 0 && invincibleTime % 3 == 0 && hitKind == -1 && !grabbed) {
                        cGame.setFlagMask(14, false);
                        cGame.spriteOverrides[14][0] = -1073741825;
                        shadowSprite.draw();
                        cGame.clearFlag(14, false);
                     } else if (hitKind == -1) {
                        shadowSprite.draw();
                     }
                  }

                  if (actor.mainSprite != null) {
                     // The palette is reset and set to bitIndex before every draw, so the drawn
                     // colours depend only on bitIndex.
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.sequences.setCurrentPalette(actor.bitIndex);
                     actor.mainSprite.positionX = actor.posX;
                     actor.mainSprite.positionY = actor.posY - cGame.fixedToInt(0);
                     if (invincibleTime > 0 && invincibleTime % 3 == 0 && hitKind == -1 && !grabbed) {
                        cGame.setFlagMask(14, false);
                        cGame.spriteOverrides[14][0] = -1073741825;
                        actor.mainSprite.draw();
                        cGame.clearFlag(14, false);
                     } else {
                        actor.mainSprite.draw();
                     }
                  }

                  // In powerMode 3 the overlay is drawn at the screen origin, in modes 0 and 4 on
                  // the player; other modes leave it undrawn.
                  if (effectSprite != null) {
                     if (powerMode == 3) {
                        effectSprite.positionX = 0;
                        effectSprite.positionY = 0;
                        effectSprite.draw();
                     } else if (powerMode == 0 || powerMode == 4) {
                        effectSprite.positionX = actor.posX;
                        effectSprite.positionY = actor.posY - cGame.fixedToInt(0);
                        effectSprite.draw();
                     }
                  }

                  // Menu cell (2, 20), which checkCollisions enables on a coin pickup, follows the
                  // player while it is shown.
                  if (!cGame.isMenuHidden(2, 20)) {
                     cGame.setCellValue(2, 20, 2, actor.posX);
                     cGame.setCellValue(2, 20, 3, actor.posY);
                  }

                  if (crosshairSprite != null && !crosshairSprite.isFinished()) {
                     // Only equippedItem 11 recomputes the cursor cell. Other kinds reuse the cell left
                     // over from an earlier frame.
                     if (equippedItem == 11) {
                        if (crosshairSprite.sequenceIndex == 27) {
                           cursorX = cGame.intToFixed(anchorX);
                           cursorY = cGame.intToFixed(anchorY);
                        } else {
                           cursorX = actor.fixedX;
                           cursorY = actor.fixedY;
                        }
                     }

                     crosshairSprite.positionX = cGame.fixedToInt(cursorX);
                     crosshairSprite.positionY = cGame.fixedToInt(cursorY);
                     crosshairSprite.draw();
                  } else if (crosshairSprite != null && crosshairSprite.sequences == cGame.sprites[30] && crosshairSprite.sequenceIndex == 5 && crosshairSprite.isFinished()) {
                     crosshairSprite = null;
                  }

                  if (glow != null && equippedItem != -1) {
                     glow.positionX = anchorX;
                     glow.positionY = anchorY;
                     glow.draw();
                  }

                  // cursorSprite is drawn on the player while it plays, and angry is cleared when
                  // it ends.
                  if (!cursorSprite.isFinished()) {
                     cursorSprite.positionX = actor.posX;
                     cursorSprite.positionY = actor.posY;
                     cursorSprite.draw();
                  } else if (angry) {
                     angry = false;
                  }

                  // While a equippedItem 7 crosshair is active, frames 33 to 51 of bank 29 cycle one step
                  // per call. The current frame is kept in a 1x1 array created on first use.
                  if (crosshairSprite != null && !crosshairSprite.isFinished() && equippedItem == 7) {
                     if (actor.animFrames == null) {
                        actor.animFrames = (int[][])Array.newInstance(int.class, new int[]{1, 1});
                        actor.animFrames[0][0] = 33;
                     }

                     cGame.sprites[29].drawFrame(cGame.currentGraphics, actor.animFrames[0][0], actor.posX, actor.posY, 0, 0, 0);
                     actor.animFrames[0][0]++;
                     if (actor.animFrames[0][0] > 51) {
                        actor.animFrames[0][0] = 33;
                     }
                  }
                  continue;
               case 1001:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.sequences.setCurrentPalette(actor.bitIndex);
                     actor.mainSprite.positionX = actor.posX;
                     actor.mainSprite.positionY = actor.posY - cGame.fixedToInt(0);
                     actor.mainSprite.draw();
                  }

                  // A running appearance on bodySprite is drawn together with frame 13 of sheet 10
                  // at the right screen edge on the same row.
                  if (actor.bodySprite != null && !actor.bodySprite.isFinished()) {
                     actor.bodySprite.sequences.setCurrentPalette(0);
                     actor.bodySprite.sequences.setCurrentPalette(actor.bitIndex);
                     actor.bodySprite.draw();
                     cGame.sprites[10].drawFrame(cGame.currentGraphics, 13, cGame.screenWidth, actor.bodySprite.positionY, 0, 0, 0);
                  }

                  if (actor.data[13] == 15) {
                     // particle slots: [frame, x, y], frame -1 means free
                     if (actor.animFrames == null) {
                        actor.animFrames = (int[][])Array.newInstance(int.class, new int[]{7, 3});

                        for (int i = 0; i < actor.animFrames.length; i++) {
                           actor.animFrames[i][0] = -1;
                        }
                     }

                     // Each live particle ages one frame, moves 6 right and jitters vertically,
                     // and is freed after frame 6; then one free slot is refilled at the enemy
                     // with a random start frame, so at most one particle starts per draw.
                     for (int i = 0; i < actor.animFrames.length; i++) {
                        if (actor.animFrames[i][0] != -1) {
                           actor.animFrames[i][0]++;
                           actor.animFrames[i][1] += 6;
                           actor.animFrames[i][2] += cGame.randomInRange(-3, 4);
                           if (actor.animFrames[i][0] > 6) {
                              actor.animFrames[i][0] = -1;
                           }
                        }
                     }

                     for (int i = 0; i < actor.animFrames.length; i++) {
                        if (actor.animFrames[i][0] == -1) {
                           actor.animFrames[i][0] = cGame.randomInRange(0, 3);
                           actor.animFrames[i][1] = actor.posX;
                           actor.animFrames[i][2] = actor.posY;
                           break;
                        }
                     }

                     for (int i = 0; i < actor.animFrames.length; i++) {
                        if (actor.animFrames[i][0] != -1) {
                           cGame.sprites[10].drawFrame(cGame.currentGraphics, actor.animFrames[i][0] + 14, actor.animFrames[i][1], actor.animFrames[i][2], 0, 0, 0);
                        }
                     }
                  }

                  if (actor.state != 3 && actor.data[11] != actor.maxHealth && actor.data[13] != 15) {
                     // health bar: frame 8 as background, frame 9 clipped to the remaining health
                     cGame.sprites[8].drawFrame(cGame.currentGraphics, 8, actor.posX, actor.posY, 0, 0, 0);
                     // The height scales remaining health to 60 pixels with 10 fractional bits:
                     // 300 of 600 gives (300 << 10) / 600 = 512, times 60 is 30720, and >> 10 is
                     // 30. The clip shows that many rows of frame 9 ending 10 above posY.
                     int barHeight = (actor.data[11] << 10) / actor.maxHealth * 60 >> 10;
                     cGame.setClip(cGame.currentGraphics, actor.posX + 90, actor.posY - barHeight - 10, 16, barHeight);
                     cGame.sprites[8].drawFrame(cGame.currentGraphics, 9, actor.posX, actor.posY, 0, 0, 0);
                     cGame.setClip(cGame.currentGraphics, 0, 0, cGame.screenWidth, cGame.screenHeight);
                  }
                  continue;
               case 1002:
                  // Variant 7 actors show only while roundOver is set. When driftDirection is 2,
                  // only variant 7 actors show. This case also needs data[8] to be nonzero and
                  // keeps the reset palette 0 instead of bitIndex.
                  if (actor.mainSprite != null && (cGame.roundOver || actor.data[5] != 7) && (driftDirection != 2 || actor.data[5] == 7) && actor.data[8] != 0) {
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.positionX = actor.posX;
                     actor.mainSprite.positionY = actor.posY;
                     break;
                  }
                  continue;
               case 1003:
                  if (actor.mainSprite != null && (cGame.roundOver || actor.data[5] != 7) && (driftDirection != 2 || actor.data[5] == 7)) {
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.sequences.setCurrentPalette(actor.bitIndex);
                     actor.mainSprite.positionX = actor.posX;
                     // The vertical position is shifted by shakeY.
                     actor.mainSprite.positionY = actor.posY + shakeY;
                     break;
                  }
                  continue;
               case 1004:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.sequences.setCurrentPalette(actor.bitIndex);
                     actor.mainSprite.positionX = actor.posX;
                     actor.mainSprite.positionY = actor.posY;
                     actor.mainSprite.draw();
                  }

                  if (actor.bodySprite != null && !actor.bodySprite.isFinished()) {
                     // The body offset depends on data[12]: 50 or 100 pixels, downward when
                     // data[13] is 2 and upward otherwise. Case 2 uses a 120-pixel right shift
                     // when data[13] is 0. Other values keep the previous position.
                     switch (actor.data[12]) {
                        case 0:
                           actor.bodySprite.positionX = actor.posX;
                           actor.bodySprite.positionY = actor.data[13] == 2 ? actor.posY + 50 : actor.posY - 50;
                           break;
                        case 1:
                           actor.bodySprite.positionX = actor.posX;
                           actor.bodySprite.positionY = actor.data[13] == 2 ? actor.posY + 100 : actor.posY - 100;
                           break;
                        case 2:
                           if (actor.data[13] == 0) {
                              actor.bodySprite.positionX = actor.posX + 120;
                              actor.bodySprite.positionY = actor.posY;
                              break;
                           }

                           actor.bodySprite.positionX = actor.posX;
                           actor.bodySprite.positionY = actor.posY;
                           break;
                        case 3:
                           actor.bodySprite.positionX = actor.posX;
                           actor.bodySprite.positionY = actor.posY;
                           break;
                        default:
                           break;
                     }

                     actor.bodySprite.draw();
                  }
                  continue;
               case 1005:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.sequences.setCurrentPalette(actor.bitIndex);

                     // Each player shot row is drawn by restarting the shared projectile sprite on
                     // the row's sequence (column 4) and frame (column 7). Column 8 counts draws,
                     // so the frame advances every second draw; state 2 rows loop, and state 1
                     // rows become free after their last frame.
                     for (int i = 0; i < cGame.objectParams.length; i++) {
                        if (cGame.objectParams[i][3] == 2) {
                           cGame.projectile.mainSprite.restart(cGame.objectParams[i][4], -1, true);
                           cGame.projectile.mainSprite.setFrame(cGame.objectParams[i][7]);
                           cGame.projectile.mainSprite.positionX = cGame.objectParams[i][0];
                           cGame.projectile.mainSprite.positionY = cGame.objectParams[i][1];
                           cGame.projectile.mainSprite.draw();
                           cGame.objectParams[i][8]++;
                           if (cGame.objectParams[i][8] == 2) {
                              cGame.objectParams[i][7]++;
                              cGame.objectParams[i][8] = 0;
                           }

                           // The frame count comes from the actor's sprite while drawing uses
                           // projectile's sprite, so the two must share sequence data for the
                           // wrap to line up.
                           if (cGame.objectParams[i][7] >= actor.mainSprite.sequences.getFrameCount(cGame.objectParams[i][4])) {
                              cGame.objectParams[i][7] = 0;
                           }
                        } else if (cGame.objectParams[i][3] == 1) {
                           cGame.projectile.mainSprite.restart(cGame.objectParams[i][4], 1, true);
                           cGame.projectile.mainSprite.setFrame(cGame.objectParams[i][7]);
                           cGame.projectile.mainSprite.positionX = cGame.objectParams[i][0];
                           cGame.projectile.mainSprite.positionY = cGame.objectParams[i][1];
                           cGame.projectile.mainSprite.draw();
                           cGame.objectParams[i][8]++;
                           if (cGame.objectParams[i][8] == 2) {
                              cGame.objectParams[i][7]++;
                              cGame.objectParams[i][8] = 0;
                           }

                           if (cGame.objectParams[i][7] >= actor.mainSprite.sequences.getFrameCount(cGame.objectParams[i][4])) {
                              cGame.objectParams[i][3] = 0;
                           }
                        }
                     }
                  }

                  // Item shots are drawn only while items 0 to 5 are equipped, each with its seven
                  // trail marks from particleParams, frames 27 to 33 of sheet 13.
                  if (actor.bodySprite != null && equippedItem >= 0 && equippedItem <= 5) {
                     actor.bodySprite.sequences.setCurrentPalette(0);
                     actor.bodySprite.sequences.setCurrentPalette(actor.bitIndex);

                     for (int i = 0; i < cGame.effectParams.length; i++) {
                        if (cGame.effectParams[i][3] == 2) {
                           cGame.projectile.bodySprite.restart(cGame.effectParams[i][4], -1, true);
                           cGame.projectile.bodySprite.setFrame(cGame.effectParams[i][7]);
                           cGame.projectile.bodySprite.positionX = cGame.effectParams[i][0];
                           cGame.projectile.bodySprite.positionY = cGame.effectParams[i][1];
                           cGame.projectile.bodySprite.draw();

                           // Each particleParams row holds up to 7 marks, with x at k and y at k + 7. Zero
                           // x means no mark.
                           for (int k = 0; k < 7; k++) {
                              if (cGame.particleParams[i][k] != 0) {
                                 cGame.sprites[13].drawFrame(cGame.currentGraphics, k + 27, cGame.particleParams[i][k], cGame.particleParams[i][k + 7], 0, 0, 0);
                              }
                           }

                           cGame.effectParams[i][8]++;
                           if (cGame.effectParams[i][8] == 2) {
                              cGame.effectParams[i][7]++;
                              cGame.effectParams[i][8] = 0;
                           }

                           if (cGame.effectParams[i][7] >= actor.bodySprite.sequences.getFrameCount(cGame.effectParams[i][4])) {
                              cGame.effectParams[i][7] = 0;
                           }
                        } else if (cGame.effectParams[i][3] == 1) {
                           cGame.projectile.bodySprite.restart(cGame.effectParams[i][4], 1, true);
                           cGame.projectile.bodySprite.setFrame(cGame.effectParams[i][7]);
                           cGame.projectile.bodySprite.positionX = cGame.effectParams[i][0];
                           cGame.projectile.bodySprite.positionY = cGame.effectParams[i][1];
                           cGame.projectile.bodySprite.draw();
                           cGame.effectParams[i][8]++;
                           if (cGame.effectParams[i][8] == 2) {
                              cGame.effectParams[i][7]++;
                              cGame.effectParams[i][8] = 0;
                           }

                           if (cGame.effectParams[i][7] >= actor.bodySprite.sequences.getFrameCount(cGame.effectParams[i][4])) {
                              cGame.effectParams[i][3] = 0;
                           }
                        }
                     }
                  }

                  // Enemy shot rows share auxSprite in the same way, with the same two-draw frame
                  // step.
                  if (auxSprite != null) {
                     auxSprite.sequences.setCurrentPalette(0);
                     auxSprite.sequences.setCurrentPalette(actor.bitIndex);

                     for (int i = 0; i < cGame.spawnParams.length; i++) {
                        if (cGame.spawnParams[i][3] == 2) {
                           auxSprite.restart(cGame.spawnParams[i][4], -1, true);
                           auxSprite.setFrame(cGame.spawnParams[i][7]);
                           auxSprite.positionX = cGame.spawnParams[i][0];
                           auxSprite.positionY = cGame.spawnParams[i][1];
                           auxSprite.draw();
                           cGame.spawnParams[i][8]++;
                           if (cGame.spawnParams[i][8] == 2) {
                              cGame.spawnParams[i][7]++;
                              cGame.spawnParams[i][8] = 0;
                           }

                           if (cGame.spawnParams[i][7] >= auxSprite.sequences.getFrameCount(cGame.spawnParams[i][4])) {
                              cGame.spawnParams[i][7] = 0;
                           }
                        } else if (cGame.spawnParams[i][3] == 1) {
                           auxSprite.restart(cGame.spawnParams[i][4], 1, true);
                           auxSprite.setFrame(cGame.spawnParams[i][7]);
                           auxSprite.positionX = cGame.spawnParams[i][0];
                           auxSprite.positionY = cGame.spawnParams[i][1];
                           auxSprite.draw();
                           cGame.spawnParams[i][8]++;
                           if (cGame.spawnParams[i][8] == 2) {
                              cGame.spawnParams[i][7]++;
                              cGame.spawnParams[i][8] = 0;
                           }

                           if (cGame.spawnParams[i][7] >= auxSprite.sequences.getFrameCount(cGame.spawnParams[i][4])) {
                              cGame.spawnParams[i][3] = 0;
                           }
                        }
                     }
                  }
                  continue;
               case 1006:
                  // Five after-images trail the actor, data[12] * 3 pixels apart per step,
                  // riding a sine wave. They are drawn from the farthest (frame 11) to the nearest
                  // (frame 7) so nearer images cover farther ones.
                  if (actor.data[11] == 5 && actor.state != 2) {
                     for (int i = 5; i >= 1; i--) {
                        // Example: posX 400 and data[12] -10 place the images at 430, 460, 490,
                        // 520 and 550, behind an actor moving left.
                        int x = actor.posX - actor.data[12] * i * 3;
                        int y = cGame.fixedToInt(actor.data[13]) + (cGame.cosFixed(cGame.angle90 - (x >> 1)) >> 2);
                        cGame.sprites[15].drawFrame(cGame.currentGraphics, i + 7 - 1, x, y, 0, 0, 0);
                     }
                  }

                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.sequences.setCurrentPalette(actor.bitIndex);
                     actor.mainSprite.positionX = actor.posX;
                     actor.mainSprite.positionY = actor.posY - cGame.fixedToInt(0);
                     actor.mainSprite.draw();
                  }

                  if (actor.bodySprite != null && !actor.bodySprite.isFinished()) {
                     actor.bodySprite.positionX = actor.posX;
                     actor.bodySprite.positionY = actor.posY;
                     actor.bodySprite.draw();
                  }
                  continue;
               case 1007:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.sequences.setCurrentPalette(actor.bitIndex);
                     actor.mainSprite.positionX = actor.posX;
                     actor.mainSprite.positionY = actor.posY - cGame.fixedToInt(0);
                     actor.mainSprite.draw();
                  }

                  if (actor.bodySprite != null && !actor.bodySprite.isFinished()) {
                     actor.bodySprite.positionX = actor.posX;
                     actor.bodySprite.positionY = actor.posY - cGame.fixedToInt(0);
                     actor.bodySprite.draw();
                  }
                  continue;
               case 1008:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.setCurrentPalette(0);
                     actor.mainSprite.sequences.setCurrentPalette(actor.bitIndex);
                     actor.mainSprite.positionX = actor.posX;
                     actor.mainSprite.positionY = actor.posY - cGame.fixedToInt(0);
                     // A boss with invulnTimer positive is drawn with override 14 on every third
                     // value, and otherwise breaks to the plain draw after the switch.
                     if (invulnTimer > 0 && invulnTimer % 3 == 0) {
                        cGame.setFlagMask(14, false);
                        cGame.spriteOverrides[14][0] = -1073741825;
                        actor.mainSprite.draw();
                        cGame.clearFlag(14, false);
                        continue;
                     }
                     break;
                  }
                  continue;
               default:
                  continue;
            }

            actor.mainSprite.draw();
         }
      }
   }

   // Picks the sequence for the given state from the actor's variant (data[16]) and plays it.
   private void setAnimation(int newState) {
      state = newState;
      int playOnce;
      int sequence;
      // Variant 4 uses its own sequences 124 to 126 for states 0 to 3. Other variants use
      // data[16] as a base: +0 for states 0, 1 and 3, and +4 for state 2. State 4 uses base +7
      // for every variant, so variant 2 gets sequence 9.
      switch (newState) {
         // updateItem treats state 2 as collected, flying to a target, and state 3 as pulled
         // toward the player; state 4 is the wait for the appearance effect.
         case 0:
         case 1:
            if (data[16] == 4) {
               playOnce = 0;
               sequence = 125;
               break;
            }
            sequence = data[16] + 0;
            playOnce = 0;
            break;
         case 2:
            sequence = data[16] == 4 ? 126 : data[16] + 4;
            playOnce = 1;
            break;
         case 3:
            if (data[16] == 4) {
               // depth shrinks by one on every call into state 3 for variant 4, including
               // repeated calls.
               depth--;
               sequence = 124;
               playOnce = 1;
               break;
            }
            sequence = data[16] + 0;
            playOnce = 1;
            break;
         case 4:
            sequence = data[16] + 8 - 1;
            playOnce = 1;
            break;
         default:
            playOnce = 0;
            sequence = -1;
            break;
      }

      // playOnce selects a loop count of 1 and otherwise -1. States 0 and 1 play with -1, all others with
      // 1.
      mainSprite.playSequence(sequence, playOnce != 0 ? 1 : -1);
   }

    /**
     * Creates an enemy of the given type from cGame.animCells at pixel x, y, converted to fixed
     * point. Types below 12 take typeHealth and the shared difficulty as speed, while types 12 and
     * up keep the template's speed; pattern sets data[14], the wait at the stop line, from the
     * lane y / 80.
     */
    private static Actor spawn(int type, int x, int y, int pattern) {
        Actor actor = create(cGame.animCells[type]);
        if (actor != null) {
            actor.initSprites();
            actor.fixedX = cGame.intToFixed(x);
            actor.fixedY = cGame.intToFixed(y);
            actor.data[12] = type >= 12 ? actor.data[12] : difficulty;
            // In powerMode 3 every spawned actor gets 40, overriding both difficulty and the template
            // value.
            if (powerMode == 3) {
                actor.data[12] = 40;
            }
            if (type < 12) {
                actor.data[11] = typeHealth[type];
                // Waits step by 300 per lane. Pattern 1 grows down the lanes (300 to 1500),
                // pattern 2 shrinks (1500 to 300), pattern 3 forms a V (900, 600, 300, 600, 900
                // for lanes 1 to 5) and pattern 4 its inverse (300, 600, 900, 600, 300); pattern 0
                // keeps the template value.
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
                // Kind 14 health is four times the shot damage, since + binds tighter than <<: at
                // stats[42] 3, 130 becomes 520. Its landing row is random in the upper three
                // quarters.
                actor.data[11] = cGame.stats[42] * 10 + 100 << 2;
                actor.data[14] = cGame.randomInRange(100, (cGame.screenHeight >> 2) * 3);
            } else if (type != 15) {
                // Kinds 12 and 13 take six shots' worth of health and fire their first volley
                // after 550 units.
                actor.data[11] = (cGame.stats[42] * 10 + 100) * 6;
                actor.timer = 550;
            }
            if (type == 15) {
                actor.setEnemyState(0);
                if (actor.bodySprite == null) {
                    int spriteX = cGame.screenWidth - 70;
                    // The mid-lane kind 15 waits 1 unit, or 2400 when lastHits holds a round. A
                    // lane kind 15 waits lastHits[lane - 1] * 400, so with lastHits[2] 4 the lane
                    // 3 enemy waits 1600 and the lanes open in that order.
                    if (y == (cGame.screenHeight >> 1) + 1) {
                        actor.timer = cGame.lastHits[0] == -1 ? 1 : 2400;
                    } else {
                        actor.timer = cGame.lastHits[y / 80 - 1] * 400;
                    }
                    actor.bodySprite = new SoundEngine(cGame.sprites[10], spriteX, cGame.fixedToInt(actor.fixedY));
                }
            } else {
                // Other types enter in state 0, approach and wait, when a pattern is given, and go
                // straight into the leftward state 1 with pattern 0.
                actor.setEnemyState(pattern != 0 ? 0 : 1);
            }
            // The actor goes into the first empty slot of cGame.effects. If every slot is taken it
            // is not stored, but it is still returned.
            for (int index = 0; index < cGame.effects.length; index++) {
                if (cGame.effects[index] == null) {
                    cGame.effects[index] = actor;
                    break;
                }
            }
            // This must come after data[11] is set above, so maxHealth matches the chosen animation
            // base.
            actor.maxHealth = actor.data[11];
            actor.syncTile();
            return actor;
        }
        return null;
    }

    /**
     * Drops the draw chain and empties slots 0, 2 and 3, resetting each actor's main sprite and,
     * on the first pass, the shared static sprites. Each pass unlinks the current head, which
     * moves the head to the next actor, so the loop ends when the slot is empty.
     */
    static void releaseSprites() {
        firstObject = null;
        for (int slotIndex = 0; slotIndex < 4; ++slotIndex) {
            if (slotIndex != 1)
                while (actorSlots[slotIndex] != null) {
                    Actor actor = actorSlots[slotIndex];
                    if (actor.mainSprite != null) {
                        actor.mainSprite.reset();
                        actor.mainSprite = null;
                    }
                    if (shadowSprite != null) {
                        shadowSprite.reset();
                        shadowSprite = null;
                    }
                    if (glow != null) {
                        glow.reset();
                        glow = null;
                    }
                    if (crosshairSprite != null) {
                        crosshairSprite.reset();
                        crosshairSprite = null;
                    }
                    if (auxSprite != null) {
                        auxSprite.reset();
                        auxSprite = null;
                    }
                    if (effectSprite != null) {
                        effectSprite.reset();
                        effectSprite = null;
                    }
                    if (cursorSprite != null) {
                        cursorSprite.reset();
                        cursorSprite = null;
                    }
                    actorSlots[slotIndex].unlink();
                }
        }
    }

    /**
     * Sets a boss state and plays its sequence; updateBoss drives 0 (entering), 1 (hovering and
     * firing), 2 and 3 (charge), 4 and 5 (wind-up and dive or chase) and 6 (death).
     */
    private void setBossState(int newState) {
        boolean playOnce = false;
        this.state = newState;
        // States 2 to 6 play once; state d plays sequence baseSequence + d.
        switch (newState) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                playOnce = true;
                break;

            default:
                break;
        }
        this.mainSprite.playSequence(this.baseSequence + newState, playOnce ? 1 : -1);
    }

    // Steps toward the target at the given speed; returns true once the target is reached.
    private boolean moveToward(int targetX, int targetY, int speed) {
        int dx = -this.fixedX + targetX;
        int dy = -this.fixedY + targetY;
        // step is speed times frameDelta with 10 fractional bits; speed 1024 at frameDelta 50
        // gives 50. An axis already within one step moves the rest of the way, and a larger
        // computed move is clamped to the remaining distance, so true needs both axes exactly on
        // target.
        int step = (cGame.frameDelta * speed) >> 10;
        int angle = cGame.angleOf(dx, dy);
        if (Math.abs(dx) > step) {
            dx = cGame.cosFixed(angle) * step;
            if (Math.abs(dx) > Math.abs(-this.fixedX + targetX)) {
                dx = -this.fixedX + targetX;
            }
        }
        if (Math.abs(dy) > step) {
            dy = cGame.cosFixed(cGame.angle90 - angle) * step;
            if (Math.abs(dy) > Math.abs(-this.fixedY + targetY)) {
                dy = -this.fixedY + targetY;
            }
        }
        this.fixedX += dx;
        this.fixedY += dy;
        return this.fixedX == targetX && this.fixedY == targetY;
    }

    // Rebuilds the draw list of visible actors, ordered by their sort key.
    static void sortActors() {
        cGame.pendingUpdate = 0;
        cGame.scrollOffset = 0;
        // Only the list in slot 0 is walked. Draw order is kept in nextObject, separate from the slot
        // links in next.
        Actor actor = actorSlots[0];
        firstObject = null;
        // The visible box reaches 180 pixels past every edge of the Updatable screen size, in
        // fixed point.
        boundsLimits[0] = cGame.intToFixed(-180);
        boundsLimits[1] = cGame.intToFixed(-180);
        boundsLimits[2] = cGame.intToFixed(Updatable.SCREEN_WIDTH + 180);
        boundsLimits[3] = cGame.intToFixed(Updatable.SCREEN_HEIGHT + 180);
        Actor following;
        for (; actor != null; actor = following) {
            following = actor.next;
            if (actor.isVisible()) {
                if (firstObject == null) {
                    firstObject = actor;
                    actor.nextObject = null;
                } else {
                    Actor current = firstObject;
                    Actor before = null;
                    // Each visible actor goes before the first chain entry with an equal or larger
                    // key. Keys include the row, so they change as actors move and the chain is
                    // sorted afresh on every call.
                    while (current != null && actor.sortKey() > current.sortKey()) {
                        before = current;
                        current = current.nextObject;
                    }
                    actor.nextObject = current;
                    if (before == null)
                        firstObject = actor;
                    else
                        before.nextObject = actor;
                }
            }
        }
    }

    /**
     * Plays the power-up sequence for kind data[11]: state 0 loops data[11], states 1 and 2 play
     * data[11] + 7 once, and state 3 plays data[11] + 15 once. For example a collected kind 3
     * plays 10.
     */
    private void setPowerUpState(int state) {
        this.state = state;
        boolean playOnce;
        int sequence;
        switch (state) {
            case 0:
                playOnce = false;
                sequence = this.data[11] + 0;
                break;

            case 1:
            case 2:
                playOnce = true;
                sequence = this.data[11] + 7;
                break;

            case 3:
                playOnce = true;
                sequence = this.data[11] + 15;
                break;

            default:
                playOnce = false;
                sequence = -1;
                break;
        }
        this.mainSprite.playSequence(sequence, playOnce ? 1 : -1);
    }

    /**
     * Same stepping as moveToward, applied to the shared cursorX and cursorY; returns true when
     * the cursor sits exactly on the target.
     */
    private static boolean moveCursorToward(int targetX, int targetY, int speed) {
        int dx = -cursorX + targetX;
        int dy = -cursorY + targetY;
        int step = (cGame.frameDelta * speed) >> 10;
        int angle = cGame.angleOf(dx, dy);
        if (Math.abs(dx) > step) {
            dx = cGame.cosFixed(angle) * step;
            if (Math.abs(dx) > Math.abs(-cursorX + targetX)) {
                dx = -cursorX + targetX;
            }
        }
        if (Math.abs(dy) > step) {
            dy = cGame.cosFixed(cGame.angle90 - angle) * step;
            if (Math.abs(dy) > Math.abs(-cursorY + targetY)) {
                dy = -cursorY + targetY;
            }
        }
        cursorX += dx;
        cursorY += dy;
        return cursorX == targetX && cursorY == targetY;
    }

    /**
     * Runs down cGame.player.timer, which checkCollisions loads from cGame.durations on pickup.
     * Mode 0 ends at zero with sound 8 stopped, mode 4 just clears, and mode 3 first ramps
     * scrollSpeed and the trail and then retracts the beam before ending.
     */
    static void updateTimers() {
        switch (powerMode) {
            case 0:
            case 3:
                if (powerMode == 3) {
                    // The beam grows by 2 per frame while the player timer is positive, capped at 50.
                    if (scrollSpeed < 50) {
                        if (cGame.player.timer > 0)
                            if (50 < (scrollSpeed += 2)) scrollSpeed = 50;
                    }
                    for (int index = 0; index < trailY.length; ++index)
                        if (index == 0)
                            trailY[index] = cGame.player.posY;
                        else {
                            // Example: trailY[0] 300 and trailY[1] 240 give a delta of 20, over
                            // 10, so trailY[1] becomes 290; from 285 the delta is 5 and it also
                            // becomes 290.
                            int delta = (trailY[index - 1] - trailY[index]) / 3;
                            if (Math.abs(delta) > 10)
                                trailY[index] = delta > 0 ? trailY[index - 1] - 10 : trailY[index - 1] + 10;
                            else trailY[index] += delta;
                        }
                }
                cGame.player.timer -= cGame.frameDelta;
                if (cGame.player.timer <= 0) {
                    if (powerMode == 3) {
                        // This usually holds only on the first expired frame, because scrollSpeed
                        // shrinks by 2 on every frame after it.
                        if (scrollSpeed == 50) {
                            angry = true;
                            cursorSprite.playSequence(8, 1);
                        }
                        // The beam keeps retracting each frame until it reaches beamRest. Only
                        // then does the event end and powerMode reset.
                        if (scrollSpeed > beamRest && (scrollSpeed -= 2) <= beamRest) {
                            cGame.stopSoundIfEnabled(8);
                            scrollSpeed = beamRest;
                            groundSpeed = 10;
                            powerMode = -1;
                            // If no activeCount remains when the beam is retracted, bossActive is
                            // set and the player goes down in state 5.
                            if (cGame.activeCount <= 0) {
                                bossActive = true;
                                cGame.player.setState(5);
                            }
                        }
                    } else {
                        cGame.stopSoundIfEnabled(8);
                        powerMode = -1;
                    }
                }
                break;

            case 4:
                cGame.player.timer -= cGame.frameDelta;
                if (cGame.player.timer <= 0) {
                    cGame.player.timer = 0;
                    powerMode = -1;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Box of the main sprite's current sequence and frame, offset by the given position; the third
     * argument is not read.
     */
    private int[] currentBounds(int offsetX, int offsetY, int unused) {
        int bounds[] = null;
        if (this.mainSprite != null)
            bounds = computeBounds(offsetX, offsetY, 0, this.mainSprite.sequenceIndex, this.mainSprite.frameIndex);
        else
            bounds = computeBounds(offsetX, offsetY, 0, 0, 0);
        return bounds;
    }

    /**
     * Returns one more than the highest of bits 0 to 4 set in stats[statIndex], or 0 when none is
     * set. 22, binary 10110, gives 5, and 6 gives 3; the result indexes cGame.durations and
     * rankTable.
     */
    static int highestFlagBit(int statIndex) {
        int highest = 0;
        for (int bit = 0; bit < 5; ++bit)
            if ((cGame.stats[statIndex] & 1 << bit) != 0) highest = bit + 1;
        return highest;
    }

    // Puts the new main sprite on the given frame with this actor's flip flags.
    private void applyFrame(int frame) {
        // setFrame runs before the angle is copied, so the frame is chosen and then flipped.
        this.mainSprite.setFrame(frame);
        this.mainSprite.angle = this.flipFlags & 15;
    }

    private void updateFlags() {
        // Bit 0 is set for a free-moving actor facing 1 or a fixed one facing 0, and cleared in
        // the opposite cases, matching how create derives facing from bit 0.
        boolean freeMoving = isFreeMoving();
        // Only bit 0 of flipFlags changes, and only for facing 0 or 1. Just the low four bits reach
        // the sprite.
        if (freeMoving && this.facing == 0 || !freeMoving && this.facing == 1)
            this.flipFlags &= -2;
        else if (freeMoving && this.facing == 1 || !freeMoving && this.facing == 0)
            this.flipFlags |= 1;
        if (this.mainSprite != null)
            this.mainSprite.angle = this.flipFlags & 15;
    }

    /**
     * On every fifth wave it picks phase 1 or 2 with randomInRange(1, 3); on other waves it places
     * a single obstacle.
     */
    private static void spawnWave() {
        switch (waveCount % 5 == 0 ? cGame.randomInRange(1, 3) : 0) {
            case 0: {
                int type = cGame.randomInRange(0, 4);
                // The single obstacle starts a quarter screen past the right edge: width 800 gives
                // (800 >> 2) * 5 = 1000. Type 3 keeps spawnY with pattern -1.
                int x = (cGame.screenWidth >> 2) * 5;
                int y = spawnY;
                baseSpeed = cGame.randomInRange(0, 3);
                int pattern;
                if (type != 0 && type != 1) {
                    if (type == 2) {
                        pattern = cGame.randomInRange(0, 2);
                        y = cGame.randomInRange(laneHeight, laneHeight * 3);
                    } else {
                        pattern = -1;
                    }
                } else {
                    // Types 0 and 1 enter from y = 0 with pattern 2, or from floorY otherwise.
                    // Type 2 picks a y within the lane band.
                    pattern = cGame.randomInRange(2, 4);
                    y = pattern == 2 ? 0 : cGame.floorY;
                }
                spawnObstacle(spawnPatterns[type], cGame.intToFixed(x), y, pattern);
                break;
            }
            // Phase 1 lines up obstacles of one type 300 pixels apart from the right edge,
            // starting with at least 4; phase 2 picks the type for each one. Both set bonusMode 2,
            // which holds off waves until bonusModeCount has counted them all off the screen.
            case 1: {
                bonusMode = 2;
                int count = cGame.randomInRange(4, 8);
                int type = cGame.randomInRange(0, 3);
                for (int index = 0; index < count; ++index) {
                    int x = cGame.screenWidth + index * 300;
                    int pattern;
                    int y;
                    if (type != 0 && type != 1) {
                        pattern = cGame.randomInRange(0, 2);
                        y = cGame.randomInRange(laneHeight, laneHeight * 3);
                        baseSpeed = cGame.randomInRange(0, 3);
                    } else {
                        pattern = cGame.randomInRange(2, 4);
                        y = pattern == 2 ? 0 : cGame.floorY;
                        baseSpeed = cGame.randomInRange(0, 3);
                    }
                    spawnObstacle(spawnPatterns[type], cGame.intToFixed(x), y, pattern);
                    // bonusModeCount counts every member spawned in this phase.
                    ++bonusModeCount;
                }
                break;
            }
            case 2: {
                bonusMode = 2;
                int count = cGame.randomInRange(4, 8);
                for (int index = 0; index < count; ++index) {
                    int type = cGame.randomInRange(0, 3);
                    int x = cGame.screenWidth + index * 300;
                    int pattern;
                    int y;
                    if (type != 0 && type != 1) {
                        pattern = cGame.randomInRange(0, 2);
                        y = cGame.randomInRange(laneHeight, laneHeight * 3);
                        baseSpeed = cGame.randomInRange(0, 3);
                    } else {
                        pattern = cGame.randomInRange(2, 4);
                        y = pattern == 2 ? 0 : cGame.floorY;
                        baseSpeed = cGame.randomInRange(0, 3);
                    }
                    spawnObstacle(spawnPatterns[type], cGame.intToFixed(x), y, pattern);
                    ++bonusModeCount;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The first bonus round, and any later one that loses the coin flip, is a single mid-lane kind
     * 15 with effect 19. Otherwise lastHits gets five values that differ from each other and from
     * what it held, bonusMode becomes 15, and a kind 15 enters each lane 1 to 5, sometimes with a
     * sixth in the middle, each counted in bonusModeCount, with effect 18.
     */
    private static void startBonusRound() {
        boolean bonus = cGame.randomInRange(0, 2) != 0;
        if (bonusRound == 1 || !bonus) {
            ++bonusRound;
            spawn(15, cGame.screenWidth + 100, (cGame.screenHeight >> 1) + 1, 0);
            cGame.playEffect(19);
        } else {
            bonusMode = 15;
            int index = 0;
            while (index < 5) {
                int value;
                do
                    value = cGame.randomInRange(1, 6);
                while (cGame.lastHits[0] == value || cGame.lastHits[1] == value || cGame.lastHits[2] == value || cGame.lastHits[3] == value || cGame.lastHits[4] == value);
                cGame.lastHits[index] = value;
                ++index;
            }
            for (index = 1; index < 6; ++index) {
                ++bonusModeCount;
                spawn(15, cGame.screenWidth + 100, index * 80, 0);
            }
            if (cGame.randomInRange(0, 2) == 0) {
                ++bonusModeCount;
                spawn(15, cGame.screenWidth + 100, (cGame.screenHeight >> 1) + 1, 0);
            }
            ++bonusRound;
            cGame.playEffect(18);
        }
    }

    /**
     * Spawns what each scripted step of stats[51], 5 to 10, needs; tickWorld calls it instead of
     * normal spawning while stats[51] is not -1.
     */
    private static void runScriptStep() {
        // Each script step fires once. exiting blocks repeats, and the waveCount or bestCombo
        // checks gate when a step may start.
        switch (cGame.stats[51]) {
            case 5:
                // Step 5 sends one type 3 obstacle from one and a half screen widths right;
                // updateObstacle releases exiting when it leaves.
                if (waveCount == 0 && !exiting) {
                    baseSpeed = 0;
                    spawnObstacle(spawnPatterns[3], cGame.intToFixed(cGame.screenWidth / 2 * 3), spawnY, -1);
                    exiting = true;
                    ++waveCount;
                }
                break;
            case 6:
                // Step 6 sends the mid-lane kind 15, and its leaving releases exiting.
                if (waveCount == 1 && !exiting) {
                    spawn(15, cGame.screenWidth + 100, (cGame.screenHeight >> 1) + 1, 0);
                    exiting = true;
                    ++waveCount;
                }
                break;
            case 7:
                // Step 7 runs while bestCombo is -1: it sets bestCombo 11, fills the charge to
                // 27000 of 30000, and sends five type 11 enemies, one per lane.
                if (cGame.bestCombo == -1 && !exiting) {
                    cGame.bestCombo = 11;
                    charge = 27000;
                    difficulty = 15;
                    for (int lane = 1; lane <= 5; ++lane)
                        spawn(cGame.bestCombo, cGame.screenWidth, lane * 80, 0);
                }
                break;
            case 8:
                // Step 8 sends the special -3 item, and its pickup path releases exiting.
                if (!exiting) {
                    spawnItem(itemTemplates[4], cGame.intToFixed(cGame.screenWidth),
                            cGame.intToFixed(cGame.randomInRange(cGame.screenHeight / 4 * 3, cGame.screenHeight / 4 * 5)), -3);
                    exiting = true;
                }
                break;
            case 9:
                // Step 9 sends a kind 5 wave power-up unless roundOver is on.
                if (!cGame.roundOver && !exiting) {
                    spawnAt(cGame.gameData, cGame.intToFixed(cGame.screenWidth + 50),
                            cGame.intToFixed(cGame.randomInRange(100, cGame.screenHeight - 100)), 0);
                    exiting = true;
                }
                break;
            case 10:
                // Step 10 places two type 2 obstacles at lanes 1 and 3 with pattern 1 and variant
                // 2.
                if (!exiting) {
                    difficulty = 15;
                    baseSpeed = 2;
                    for (int lane = 1; lane < 4; lane += 2)
                        spawnObstacle(spawnPatterns[2], cGame.intToFixed(cGame.screenWidth), laneHeight * lane, 1);
                    exiting = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * This does nothing for an actor already out of the lists (slotIndex < 0). Removing the head moves
     * actorSlots[slotIndex] to the next actor.
     */
    private void unlink() {
        if (this.slotIndex >= 0) {
            if (this.previous != null)
                this.previous.next = this.next;
            else actorSlots[this.slotIndex] = this.next;
            if (this.next != null)
                this.next.previous = this.previous;
            this.slotIndex = -1;
            this.next = null;
            this.previous = null;
        }
    }

    /**
     * Creates the sprites missing for the actor's action at its current pixel position and keeps
     * those that exist; unknown actions are set to -1.
     */
    private void initSprites() {
        switch (this.action) {
            case -2:
                break;
            // The player gets its main and body sprites and the static shadow, with sequences from
            // stats[48], stats[50] and stats[49], plus the shared effect and cursor sprites; glow,
            // and for item 12 the crosshair, exist only with an item equipped.
            case 1000:
                this.facing = 1;
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.mainSprite.playSequence(cGame.stats[48] + 55, -1);
                }
                if (this.bodySprite == null) {
                    this.bodySprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.bodySprite.playSequence(cGame.stats[50] + 0, -1);
                }
                if (shadowSprite == null) {
                    shadowSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    shadowSprite.playSequence(cGame.stats[49] + 22, -1);
                }
                if (effectSprite == null)
                    effectSprite = new SoundEngine(cGame.sprites[29], this.posX, this.posY);
                if (cursorSprite == null)
                    cursorSprite = new SoundEngine(cGame.sprites[29], this.posX, this.posY);
                if (glow == null && equippedItem != -1) {
                    glow = new SoundEngine(cGame.sprites[12], this.posX, this.posY);
                    glow.playSequence(equippedItem + 0, -1);
                    // The crosshair is created only when equippedItem is 12, and only on the call
                    // that first creates glow. The cursor starts at the crosshair, converted to
                    // fixed point.
                    if (crosshairSprite == null && equippedItem == 12) {
                        crosshairSprite = new SoundEngine(cGame.sprites[31], anchorX, anchorY);
                        crosshairSprite.playSequence(2, -1);
                        cursorX = cGame.intToFixed(anchorX);
                        cursorY = cGame.intToFixed(anchorY);
                    }
                    glow.positionX = this.posX;
                    glow.positionY = this.posY;
                }
                this.applyFrame(0);
                break;
            case 1001:
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.mainSprite.playSequence(this.baseSequence, -1);
                    this.applyFrame(0);
                }
                break;
            case 1002:
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.mainSprite.playSequence(this.baseSequence, -1);
                    this.applyFrame(0);
                }
                break;
            case 1003:
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.mainSprite.playSequence(this.baseSequence, -1);
                    this.applyFrame(0);
                    // A 1003 piece's data[12] sets beamRest and the starting scrollSpeed; when
                    // several 1003 actors get sprites, the last one decides.
                    beamRest = this.data[12];
                    scrollSpeed = beamRest;
                }
                break;
            case 1004:
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.mainSprite.playSequence(this.baseSequence, -1);
                    this.applyFrame(0);
                }
                // Obstacles get a sheet 30 warning layer only while items 6 to 11 are equipped.
                if (this.bodySprite == null && equippedItem >= 6 && equippedItem <= 11)
                    this.bodySprite = new SoundEngine(cGame.sprites[30], this.posX, this.posY);
                break;
            case 1005:
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    // Sequence 22 is started once, with a count of 1, instead of looping.
                    if (this.baseSequence == 22)
                        this.mainSprite.restart(this.baseSequence, 1, true);
                    else
                        this.mainSprite.playSequence(this.baseSequence, -1);
                    this.applyFrame(0);
                }
                // The 1005 actor's own sheet 13 body supplies the frame counts that bound item
                // shot frames in updateAllObjects, while the projectile's body does the drawing.
                if (this.bodySprite == null)
                    this.bodySprite = new SoundEngine(cGame.sprites[13], this.posX, this.posY);
                if (auxSprite == null)
                    auxSprite = new SoundEngine(cGame.sprites[16], this.posX, this.posY);
                break;
            case 1006:
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.mainSprite.playSequence(this.baseSequence, -1);
                    this.applyFrame(0);
                    this.timer = 0;
                }
                break;
            case 1007:
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.mainSprite.playSequence(this.baseSequence, -1);
                    this.applyFrame(0);
                }
                break;
            case 1008:
                if (this.mainSprite == null) {
                    this.mainSprite = new SoundEngine(cGame.sprites[this.spriteId], this.posX, this.posY);
                    this.mainSprite.playSequence(this.baseSequence, -1);
                    this.applyFrame(0);
                }
                // These run on every call, not only when the sprite is created. Each call resets
                // attackKind, blocks spawning, reloads the timer and sets velocityX to minus data[14]
                // in fixed point.
                attackKind = 0;
                allowSpawn = false;
                this.timer = this.data[13];
                velocityX = -cGame.intToFixed(this.data[14]);
                break;
            default:
                this.action = -1;
                break;
        }
    }

	// Per-frame behaviour of an obstacle scrolling towards the player.
	private void updateObstacle() {
		if (!hidden && !frozen) {
			// Only the obstacle holding the crosshair warning steers the cursor toward itself.
			if (focus == this) {
				checkWarning();
			}
			switch (driftDirection) {
				case 1:
					fixedY += cGame.intToFixed(20);
					break;
				case 3:
					fixedY -= cGame.intToFixed(20);
					break;
				default:
					break;
			}
			// Script step 5 highlights the obstacle once it passes tutorialTriggerX, storing its
			// position in cGame and raising firstRun.
			if (cGame.stats[51] == 5 && fixedX <= tutorialTriggerX) {
				cGame.x = posX;
				cGame.y = posY;
				cGame.hintTarget = this;
				cGame.firstRun = true;
			}
			// Past leftLimit the obstacle is marked for removal with action -1. In bonus mode 2,
			// each obstacle that leaves counts down bonusModeCount, and the mode ends at zero.
			if (fixedX <= leftLimit) {
				action = -1;
				if (bonusMode == 2 && --bonusModeCount <= 0) {
					bonusMode = -1;
				}
				if (cGame.stats[51] != -1) {
					exiting = false;
					if (waveCount == -1) {
						cGame.stats[51] = 5;
						waveCount = 0;
					}
				}
			}
			// Obstacles stop scrolling while the player is in state 5 or 7. Under power mode 3
			// they move at scrollSpeed instead of their own data[11] speed.
			if (cGame.player.state != 5 && cGame.player.state != 7) {
				fixedX -= powerMode == 3 ? cGame.intToFixed(scrollSpeed) : cGame.intToFixed(data[11]);
			}
			// State 4 is the knocked state; in other states each obstacle type checks when to
			// attack or, with its item, when to start a warning.
			if (state != 4) {
				switch (data[12]) {
					case 0:
						if (equippedItem == 6) {
							// crosshairSprite is static, so only one warning runs at a time. It starts
							// once the obstacle is within half a screen width of the player, and
							// its creator becomes focus.
							if (crosshairSprite == null && Math.abs(fixedX - cGame.player.fixedX) < cGame.intToFixed(cGame.screenWidth >> 1)) {
								(crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY)).playSequence(27, 1);
								cursorX = cGame.intToFixed(anchorX);
								cursorY = cGame.intToFixed(anchorY);
								focus = this;
							}
							break;
						}
						// Type 0 attacks in state 2 once within three quarters of a screen of the
						// player, (width >> 1) / 2 * 3, so 600 at width 800.
						if (state == 0 && Math.abs(fixedX - cGame.player.fixedX) < cGame.intToFixed(cGame.screenWidth >> 1) / 2 * 3) {
							setAnimState(2, data[13]);
						}
						break;
					case 1:
						// Type 1 attacks while data[14] is not negative, once within 90 ahead of
						// the player; item 10 replaces the attack with a warning starting half a
						// screen ahead.
						if (state == 0 && data[14] >= 0) {
							if (equippedItem == 10) {
								if (crosshairSprite == null && fixedX - cGame.player.fixedX < cGame.intToFixed(cGame.screenWidth >> 1)) {
									(crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY)).playSequence(27, 1);
									cursorX = cGame.intToFixed(anchorX);
									cursorY = cGame.intToFixed(anchorY);
									focus = this;
								}
								break;
							}
							if (fixedX < cGame.player.fixedX + cGame.intToFixed(90)) {
								setAnimState(2, data[13]);
							}
						}
						break;
					case 2:
						// Types 2 and 3 do not attack here; items 8 and 9 give them warnings, and
						// checkWarning starts their attack when the cursor arrives.
						if (equippedItem == 8 && state == 0 && crosshairSprite == null
								&& Math.abs(fixedX - cGame.player.fixedX) < cGame.intToFixed(cGame.screenWidth >> 1)) {
							(crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY)).playSequence(27, 1);
							cursorX = cGame.intToFixed(anchorX);
							cursorY = cGame.intToFixed(anchorY);
							focus = this;
						}
						break;
					case 3:
						if (equippedItem == 9 && state == 0 && crosshairSprite == null
								&& Math.abs(fixedX - cGame.player.fixedX) < cGame.intToFixed(cGame.screenWidth >> 1)) {
							(crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY)).playSequence(27, 1);
							cursorX = cGame.intToFixed(anchorX);
							cursorY = cGame.intToFixed(anchorY);
							focus = this;
						}
						break;
					default:
						break;
				}
			}
			// A finished state 1 one-shot leads to state 3 for types 1 and 2. A finished attack
			// returns type 1 to state 0 and sends type 0 to state 3.
			switch (state) {
				case 1:
					if (mainSprite.isFinished() && (data[12] == 2 || data[12] == 1)) {
						setAnimState(3, data[13]);
					}
					break;
				case 2:
					if (mainSprite.isFinished()) {
						if (data[12] == 1) {
							// Each attack cycle costs 3 from data[14], and case 1 only attacks
							// while it is non-negative. Starting at 6 gives attacks at 6, 3 and 0,
							// then stops at -3.
							data[14] -= 3;
							setAnimState(0, data[13]);
							break;
						}
						if (data[12] == 0) {
							setAnimState(3, data[13]);
						}
					}
					break;
				default:
					break;
			}
			// While cursorSprite plays, touching the player's cursor box sets the obstacle to
			// state 4, or to state 1 for type 3. Type 0 reacts in any state but 4, type 1 except
			// in 3 and 4, and type 2 only from state 0.
			if (cursorSprite != null && !cursorSprite.isFinished()) {
				switch (data[12]) {
					case 0:
						if (state != 4 && cGame.intersects(currentBounds(posX, posY, 0), cGame.player.getBounds(3))) {
							setAnimState(4, data[13]);
						}
						break;
					case 1:
						if (state != 4 && state != 3 && cGame.intersects(currentBounds(posX, posY, 0), cGame.player.getBounds(3))) {
							setAnimState(4, data[13]);
						}
						break;
					case 2:
						if (state == 0 && cGame.intersects(currentBounds(posX, posY, 0), cGame.player.getBounds(3))) {
							setAnimState(4, data[13]);
						}
						break;
					case 3:
						if (state != 1 && cGame.intersects(currentBounds(posX, posY, 0), cGame.player.getBounds(3))) {
							setAnimState(1, data[13]);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	// Checks the player against projectiles, obstacles, power-ups and coins.
	private void checkCollisions() {
		if (state != 5 && state != 7) {
			// bounds is the player's box for this tick; it is tested against enemy shots, then
			// obstacles, power-ups and items in the draw chain.
			int[] bounds = currentBounds(posX, posY, 0);
			for (int i = 0; i < cGame.spawnParams.length; i++) {
				if (cGame.spawnParams[i][3] == 2) {
					int[] shotBounds = cGame.projectile.getBounds(-3);
					shotBounds[0] += cGame.spawnParams[i][0];
					shotBounds[1] += cGame.spawnParams[i][1];
					shotBounds[2] += cGame.spawnParams[i][0];
					shotBounds[3] += cGame.spawnParams[i][1];
					// With item 7 and a glow present, enemy shots within 80 pixels on both axes
					// are removed instead of hitting, and the first one starts the item 7
					// crosshair.
					if (glow != null && equippedItem == 7) {
						if (Math.abs(cGame.spawnParams[i][0] - posX) < 80 && Math.abs(cGame.spawnParams[i][1] - posY) < 80) {
							cGame.spawnParams[i][3] = 0;
							if (crosshairSprite == null) {
								(crosshairSprite = new SoundEngine(cGame.sprites[12], anchorX, anchorY)).playSequence(27, 1);
								cursorX = cGame.intToFixed(anchorX);
								cursorY = cGame.intToFixed(anchorY);
							}
						}
					} else if (cGame.intersects(shotBounds, bounds)) {
						takeHit();
						cGame.spawnParams[i][3] = 0;
					}
				}
			}
			for (Actor other = firstObject; other != null; other = other.nextObject) {
				switch (other.action) {
					case 1004:
						// Obstacles hurt only outside invincibility, powerMode 0 and 3 and
						// roundOver, and not while in their own state 4. Items 6, 8 and 9 make
						// types 0, 2 and 3 harmless.
						if (invincibleTime == 0 && powerMode != 3 && powerMode != 0 && other.state != 4 && !cGame.roundOver) {
							switch (other.data[12]) {
								case 0:
									if (equippedItem != 6 && (other.state == 2 || other.state == 3)
											&& cGame.intersects(other.currentBounds(other.posX, other.posY, 0), bounds)) {
										// hitKind chooses the hurt sequence in setState(4); when
										// takeHit sends the player to state 5 instead, it is
										// cleared again.
										hitKind = 0;
										takeHit();
										if (state == 5) {
											hitKind = -1;
										}
										cGame.addStat(5, 1);
									}
									break;
								case 1:
									// grabbed blocks repeat grabs until it is cleared in
									// updateItem. The grab sets fallSpeed to -1 and starts a
									// 4000 effect timer.
									if (!grabbed && other.state == 2 && invincibleTime == 0 && powerMode != 3 && powerMode != 0
											&& cGame.intersects(other.currentBounds(other.posX, other.posY, 0), bounds)) {
										grabbed = true;
										takeHit();
										fallSpeed = -1;
										cGame.addStat(5, 1);
										effectTimer = 4000;
										if (cGame.hintStep == 3) {
											cGame.forceRedraw = true;
											cGame.hintStep = 0;
										}
									}
									break;
								case 2:
									if (equippedItem != 8 && cGame.intersects(other.currentBounds(other.posX, other.posY, 0), bounds)) {
										hitKind = 2;
										takeHit();
										if (state == 5) {
											hitKind = -1;
										}
										cGame.addStat(5, 1);
										cGame.playEffect(16);
									}
									break;
								case 3:
									if (equippedItem != 9 && cGame.intersects(other.currentBounds(other.posX, other.posY, 0), bounds)) {
										takeHit();
										cGame.addStat(5, 1);
									}
									break;
								default:
									break;
							}
						}
						break;
					case 1006:
						// Power-ups are collected only while activeCount is positive. Each pickup
						// counts stat 1 and sends the power-up to state 2, which removes it when
						// its sequence ends.
						if (other.state != 2 && cGame.activeCount > 0 && cGame.intersects(other.getBounds(0), bounds)) {
							cGame.addStat(1, 1);
							switch (other.data[11]) {
								case 0:
									// Kind 0 starts mode 0 from no mode or mode 4, or refreshes
									// the timer in mode 0; in mode 3 it changes nothing beyond the
									// stat.
									switch (powerMode) {
										case -1:
										case 4:
											cGame.forceRedraw = true;
											cGame.hintStep = 0;
											// Durations are indexed [mode][highestFlagBit(33 +
											// mode)]. Mode 3 reads slot 36 and mode 4 reads slot
											// 37.
											timer = cGame.durations[0][highestFlagBit(33)];
											powerMode = 0;
											effectSprite.playSequence(0, -1);
											cGame.playSound(8, 15, true);
											break;
										case 0:
											timer = cGame.durations[powerMode][highestFlagBit(powerMode + 33)];
											break;
										default:
											break;
									}
									break;
								case 1:
									// Kind 1 turns every live enemy shot into its ending state on
									// frame 0 and plays the cursor sequence.
									angry = false;
									cursorSprite.playSequence(8, 1);
									for (int i = 0; i < cGame.spawnParams.length; i++) {
										if (cGame.spawnParams[i][3] == 2) {
											cGame.spawnParams[i][3] = 1;
											cGame.spawnParams[i][4] = 0;
											cGame.spawnParams[i][7] = 0;
										}
									}
									cGame.playSound(8, 24, false);
									break;
								case 2:
									// Kind 2 adds one to activeCount, capped at maxMoves.
									if (++cGame.activeCount > cGame.maxMoves) {
										cGame.activeCount = cGame.maxMoves;
									}
									cGame.updateSlots();
									cGame.playSound(8, 25, false);
									break;
								case 3:
									switch (powerMode) {
										case -1:
										case 0:
										case 3:
										case 4:
											// Kind 3 starts or restarts mode 3 from any of -1, 0,
											// 3 and 4: timer from durations[3], trail reset to the
											// player's row, overlay sequence 1 and player state 2.
											// The looping sound starts only when the mode was not
											// 3 already.
											if (powerMode != 3) {
												cGame.playSound(8, 23, true);
											}
											cGame.forceRedraw = true;
											cGame.hintStep = 0;
											timer = cGame.durations[3][highestFlagBit(36)];
											powerMode = 3;
											for (int i = 0; i < trailY.length; i++) {
												trailY[i] = posY;
											}
											effectSprite.playSequence(1, -1);
											setState(2);
											break;
										default:
											break;
									}
									break;
								case 4:
									// Kind 4 starts mode 4 from no mode or mode 0, refreshes it in
									// mode 4, and does nothing in mode 3.
									switch (powerMode) {
										case -1:
										case 0:
											cGame.forceRedraw = true;
											cGame.hintStep = 0;
											timer = cGame.durations[4][highestFlagBit(37)];
											powerMode = 4;
											effectSprite.playSequence(5, -1);
											cGame.playSound(8, 22, false);
											break;
										case 4:
											timer = cGame.durations[4][highestFlagBit(37)];
											break;
										default:
											break;
									}
									break;
								case 5:
									// Kind 5 adds a spin and counts stat 8.
									cGame.spins++;
									cGame.addStat(8, 1);
									cGame.playSound(8, 13, false);
									break;
								default:
									break;
							}
							other.setPowerUpState(2);
						}
						break;
					case 1007:
						if (other.state != 2) {
							if (cGame.intersects(other.currentBounds(other.posX, other.posY, 0), bounds)) {
								// The variant 4 item starts its pull to the player in state 3 on
								// contact; updateItem starts roundOver when it arrives.
								if (other.data[16] == 4) {
									if (other.state != 3) {
										cGame.playEffect(14);
										other.setAnimation(3);
										angry = true;
										cursorSprite.playSequence(8, 1);
									}
									break;
								}
								// A mode 3 item still in state 0, the kind 14 burst, cannot be
								// collected until it reaches state 1.
								if (other.state == 0 && other.data[15] == 3) {
									break;
								}
								// Collecting shows menu cell (2, 20) at the player, sends the item
								// to state 2 and adds its coinValues entry, 1, 5, 10 or 20.
								cGame.setCellAnim(2, 20, 29, -2, 2);
								cGame.setCellValue(2, 20, 2, posX);
								cGame.setCellValue(2, 20, 3, posY);
								cGame.setCellEnabled(2, 20, true);
								cGame.resetCellAnim(2, 20);
								other.setAnimation(2);
								// data[16] ranges over 0..3 here because type 4 was handled
								// above, matching the four coinValues.
								cGame.achievementCount += coinValues[other.data[16]];
								cGame.setCellText(2, 11, cGame.formatWithSeparators(cGame.achievementCount, cGame.numberFormat));
								if (cGame.isAtLeast(cGame.achievementCount, cGame.levelCost(2))) {
									cGame.addStat(2, cGame.achievementCount);
								}
								cGame.playSound(6, other.data[16] == 0 ? 10 : 12, false);
								break;
							}
							// coins within range are pulled in while the magnet is active
							if (powerMode == 4 && Math.abs(other.fixedX - fixedX) < magnetRange && Math.abs(other.fixedY - fixedY) < magnetRange
									&& other.data[16] != 4 && other.state != 3) {
								other.setAnimation(3);
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Costs one activeCount unless the player is invincible, in powerMode 0 or 3, or roundOver is
	 * on. Reaching 0 sends the player to state 5; otherwise state 4 gives 42 ticks of
	 * invincibility and opens the cursor window. During steps 6 and 7 a hit also sets waveCount
	 * -1.
	 */
	private void takeHit() {
		if (invincibleTime <= 0 && powerMode != 3 && powerMode != 0 && !cGame.roundOver) {
			if (cGame.stats[51] == 6 || cGame.stats[51] == 7) {
				waveCount = -1;
			}
			if (--cGame.activeCount <= 0) {
				cGame.activeCount = 0;
				setState(5);
			} else {
				setState(4);
				angry = true;
				cursorSprite.playSequence(8, 1);
			}
			cGame.updateSlots();
		}
	}

	/**
	 * Moves the shared cursor toward this actor. Once it arrives or ends up to its right, the
	 * crosshair and focus are cleared: an obstacle plays body sequence data[12] and enters state 4
	 * for type 0 or state 1 otherwise, and an item is replaced by a -2 reveal of a random
	 * itemTemplates entry from 1 up.
	 */
	private void checkWarning() {
		if (crosshairSprite != null && !crosshairSprite.isFinished() && (moveCursorToward(fixedX, fixedY, moveSpeed) || cursorX > fixedX)) {
			crosshairSprite = null;
			focus = null;
			switch (action) {
				case 1004:
					bodySprite.playSequence(data[12] + 0, 1);
					setAnimState(data[12] == 0 ? 4 : 1, data[13]);
					break;
				case 1007:
					{
						spawnItem(itemTemplates[cGame.randomInRange(1, 4)], fixedX, fixedY, -2);
						action = -1;
						break;
					}
				default:
					break;
			}
		}
	}

	// Spawns a coin pattern from a sprite frame, plus a few random items.
	private static void spawnPattern() {
		// When randomInRange(0, 300) / 100 is 0 the frame is drawn from 69 up, otherwise from 67
		// up; only frames 67 and 68 get a random vertical offset within the middle half of the
		// screen.
		if (cGame.randomInRange(0, 300) / 100 == 0) {
			patternFrame = cGame.randomInRange(69, 78);
		} else {
			patternFrame = cGame.randomInRange(67, 69);
		}
		int offset;
		if (patternFrame != 67 && patternFrame != 68) {
			offset = 0;
		} else {
			offset = cGame.randomInRange(cGame.screenHeight >> 2, cGame.screenHeight - (cGame.screenHeight >> 2));
		}
		// Under driftDirection 1, which moves everything down 20 per tick, the coins are placed
		// offset plus a screen height above their frame position, and otherwise offset below it.
		int shiftY = driftDirection == 1 ? offset + cGame.screenHeight : -offset;
		int count = cGame.sprites[14].getFrameModuleCount(patternFrame);
		for (int i = 0; i < count; i++) {
			// The last coin raises patternSpawned, so its spawn becomes hintTarget, and when that
			// coin passes seven eighths of the width, updateItem calls spawnPattern again.
			if (!patternSpawned && i == count - 1) {
				patternSpawned = true;
			}
			spawnItem(itemTemplates[0], cGame.intToFixed(cGame.sprites[14].getFrameModuleX(patternFrame, i) + cGame.screenWidth),
					cGame.intToFixed(cGame.sprites[14].getFrameModuleY(patternFrame, i) - shiftY), -6);
			// The first two modules each add a random item from itemTemplates 1 up, somewhere in
			// the next screen width, high or low.
			if (i < 2) {
				int itemX = cGame.intToFixed(cGame.randomInRange(cGame.screenWidth, cGame.screenWidth << 1));
				int itemY = cGame.randomInRange(0, 2) == 0 ? cGame.intToFixed(cGame.randomInRange(cGame.screenHeight >> 3, cGame.screenHeight >> 2))
						: cGame.intToFixed(cGame.screenHeight - cGame.randomInRange(cGame.screenHeight >> 4, cGame.screenHeight >> 2));
				int itemType = cGame.randomInRange(1, 4);
				spawnItem(itemTemplates[itemType], itemX, itemY, -6);
			}
		}
	}

	// Per-frame behaviour of a collectible item.
	private void updateItem() {
		// Items in state 0 move by mode data[15], later states fly to targets or the player, and
		// every branch ends with the drift, the bottom clamp and syncTile.
		if (!hidden && !frozen) {
			boolean finished = mainSprite.isFinished();
			if (focus == this) {
				checkWarning();
			}
			if (cGame.hintTarget != null && this == cGame.hintTarget && cGame.hintTarget.data[16] == 0
					&& cGame.hintTarget.fixedX < cGame.intToFixed(cGame.screenWidth - (cGame.screenWidth >> 3))) {
				spawnPattern();
			}
			switch (state) {
				case 0:
					// data[15] chooses the state 0 motion: 0 and 1 fan out and then hand over to
					// state 1, 2 falls and bounces, and 3 is the kind 14 burst.
					switch (data[15]) {
						case 0:
							fixedX += cGame.intToFixed(data[11]);
							data[11]--;
							// Example: data[11] 8 moves right 8, 7, 6 and 5 with a vertical step
							// on the first three, then sets data[11] to 4 and enters state 1.
							if (data[11] > 4) {
								fixedY -= cGame.intToFixed(data[12]);
								break;
							}
							data[11] = 4;
							setAnimation(1);
							break;
						case 1:
							fixedX += cGame.intToFixed(data[11]);
							data[11]--;
							if (data[11] > 4) {
								fixedY += cGame.intToFixed(data[12]);
								break;
							}
							data[11] = 4;
							setAnimation(1);
							break;
						case 2:
							// data[13] == -1 means the item is still falling. Its fall speed
							// grows by 2 up to 22, and on landing the bounce begins with
							// bounceHeight and an upward speed of 10.
							if (data[13] == -1) {
								if (fixedY < data[14]) {
									fixedY += cGame.intToFixed(data[12]);
									if (data[12] <= 20) {
										data[12] += 2;
									}
									if (fixedY >= data[14]) {
										fixedY = data[14];
										data[13] = bounceHeight;
										data[11] = 0;
										data[12] = -10;
									}
								}
								break;
							}
							// A landing below the baseline halves the height and relaunches upward
							// at 10; once the height is 10 units or less the item settles into
							// state 1. From 60 the heights are 30, 15 and 7.5, so the third
							// landing settles it.
							if (fixedY > data[14]) {
								data[13] = data[13] >> 1;
								fixedY = data[14];
								data[12] = -10;
								if (data[13] <= cGame.intToFixed(10)) {
									setAnimation(1);
								}
								break;
							}
							fixedX += cGame.intToFixed(data[11]);
							fixedX -= cGame.intToFixed(groundSpeed);
							fixedY += cGame.intToFixed(data[12]);
							// At the apex, data[14] minus the height, the vertical speed
							// reverses.
							if (fixedY <= data[14] - data[13]) {
								data[12] = -data[12];
							}
							break;
						case 3:
							fixedX -= cGame.intToFixed(data[11]);
							data[11]++;
							fixedY += cGame.intToFixed(data[12]);
							if (data[11] >= 0) {
								setAnimation(1);
							}
							break;
						default:
							break;
					}
					break;
				// State 1 takes the item off to the left. The variant 4 item instead homes in on
				// the player at half moveSpeed during a script, or flies by data[11] and data[12]
				// otherwise, and is removed past the left margin or at the top.
				case 1:
					if (data[16] == 4) {
						if (cGame.stats[51] != -1) {
							moveToward(cGame.player.fixedX, cGame.player.fixedY, moveSpeed >> 1);
							if (cGame.stats[51] == 8 && fixedX < cGame.intToFixed(cGame.screenWidth / 8 * 5)) {
								cGame.hintTarget = this;
								cGame.x = posX;
								cGame.y = posY;
								cGame.firstRun = true;
							}
						} else {
							fixedX -= cGame.intToFixed(data[11]);
							fixedY -= cGame.intToFixed(data[12]);
						}
						if (fixedX >= -marginX && fixedY > 0) {
							break;
						}
						action = -1;
						break;
					}
					// Mode 2 items move left 15 per tick; other items speed up by one per tick
					// until they reach 15.
					if (data[15] == 2) {
						fixedX -= cGame.intToFixed(15);
					} else {
						fixedX -= cGame.intToFixed(data[11]);
						if (data[11] < 15) {
							data[11]++;
						}
					}
					if (fixedX >= -marginX && fixedY <= cGame.intToFixed(cGame.screenHeight) + marginX) {
						break;
					}
					action = -1;
					break;
				case 2:
					if (data[16] == 4) {
						if (finished) {
							action = -1;
						}
						break;
					}
					if (mainSprite.sequences == cGame.sprites[31]) {
						if (moveToward(altScoreTargetX, scoreTargetY, moveSpeed)) {
							cGame.setCellAnim(2, 18, 8, -2, 4);
							action = -1;
						}
						break;
					}
					if (moveToward(scoreTargetX, scoreTargetY, moveSpeed)) {
						cGame.setCellAnim(2, 18, 8, -2, 3);
						action = -1;
					}
					break;
				case 3:
					if (data[16] == 4) {
						if (!cGame.roundOver) {
							if (moveToward(cGame.player.fixedX, cGame.player.fixedY, moveSpeed)) {
								cGame.roundOver = true;
								driftDirection = 1;
								effectTimer = cGame.durations[2][highestFlagBit(35)];
								if (cGame.hintStep == 3) {
									cGame.forceRedraw = true;
									cGame.hintStep = 0;
								}
								spawnPattern();
								if (grabbed) {
									grabbed = false;
								}
								if (cGame.stats[51] != -1) {
									exiting = false;
								}
							}
							break;
						}
						fixedX = cGame.player.fixedX;
						fixedY = cGame.player.fixedY;
						if (effectTimer < 500) {
							setAnimation(2);
						}
						break;
					}
					if (moveToward(cGame.player.fixedX, cGame.player.fixedY, moveSpeed)) {}
					break;
				case 4:
					if (bodySprite.isFinished()) {
						bodySprite = null;
						setAnimation(0);
					}
					break;
				default:
					break;
			}
			switch (driftDirection) {
				case 1:
					fixedY += cGame.intToFixed(20);
					break;
				case 3:
					fixedY -= cGame.intToFixed(20);
					break;
				default:
					break;
			}
			if (fixedY > cGame.intToFixed(cGame.screenHeight) - marginX && !cGame.roundOver) {
				fixedY = cGame.intToFixed(cGame.screenHeight) - marginX;
			}
			syncTile();
			hitCount = 0;
		}
	}

  // ///////////////////////////////////////////////////////////////////

  // MARK___actor_sequence_process
  private void updateBoss() {
    if (!this.hidden && !this.frozen) {
      boolean finished = mainSprite.isFinished();
      {
        // The multiply runs before the shift. For example, velocityX 64 with frameDelta 50 gives
        // 1024 * 50 = 51200, and >> 10 gives 50, so the step is velocity * frameDelta / 64. A large
        // velocity times frameDelta can overflow int before the shift.
        fixedX += (velocityX << 4) * cGame.frameDelta >> 10; // x mov
        fixedY += (velocityY << 4) * cGame.frameDelta >> 10; // y mov
      }
      if (invulnTimer > 0) {
        invulnTimer--;
      }
      switch (state) {
      case 0:
        if (fixedX <= homeX) { // stop x not y
          velocityX = 0;
          fixedX = homeX;
          // Below 100 gives kind 1, below 200 kind 2, the rest kind 3. Kind 3 starts with
          // state 2, the others with 1.
          attackKind = cGame.randomInRange(0, 300);
          if (attackKind < 100) {
            attackKind = 1;
          } else if (attackKind < 200) {
            attackKind = 2;
          } else {
            attackKind = 3;
          }
          setBossState((attackKind == 3) ? 2 : 1);
        }
        break;
      case 1:
        velocityX = 0;
        if (fixedY <= hoverTopLimit) {
          velocityY = cGame.intToFixed(data[14]);
        } else if (fixedY >= bottomLimit) {
          velocityY = -cGame.intToFixed(data[14]);
        }
        {
          // The attack lasts data[12] time units. Meanwhile timer counts down to the next
          // runStage(3).
          if (attackTimer < data[12]) {
            attackTimer += cGame.frameDelta;
            timer -= cGame.frameDelta;
            if (timer <= 0) {
              runStage(3);
            }
            break;
          }
        }
        randomizeState();
        break;
      case 2:
        velocityX = 0;
        velocityY = 0;
        if (finished) {
          setBossState(3);
        }
        break;
      case 3:
        if (finished) {
          randomizeState();
        }
        break;
      case 4:
        if (finished) {
          setBossState(5);
          if (attackKind == 4) {
            velocityX = -cGame.intToFixed(data[15]);
            velocityY = cGame.intToFixed(data[16]);
          } else {
            velocityX = 0;
            velocityY = 0;
          }
        }
        break;
      case 5:
        switch (attackKind) {
        default:
          break;
        case 4:
          // Past farLeft, the actor re-enters at homeX from the top, falling at data[16].
          if (fixedX < farLeft) { // offscreen
            fixedX = homeX;
            fixedY = 0;
            velocityX = 0;
            velocityY = cGame.intToFixed(data[16]);
          }
          // Exact equality works because re-entry sets fixedX to homeX and velocityX stays 0
          // until the loop resets.
          if (fixedX == homeX) {
            if (fixedY >= bottomLimit) { // stop to reset the loop
              fixedY = bottomLimit;
              velocityY = 0;
              randomizeState();
            }
          } else {
            if (fixedY <= diveTopLimit) {
              velocityY = cGame.intToFixed(data[16]);
            } else if (fixedY >= bottomLimit) {
              velocityY = -cGame.intToFixed(data[16]);
            }
          }
          break;
        case 5:
          if (attackTimer < data[12] >> 1) {
            attackTimer += cGame.frameDelta;
            if (cGame.player.fixedY > fixedY) {
              velocityY = cGame.intToFixed(data[14]);
            } else if (cGame.player.fixedY < fixedY) {
              velocityY = -cGame.intToFixed(data[14]);
            } else {
              velocityX = 0;
              velocityY = 0;
            }
          }
          else {
            if (timer < data[13] << 1) {
              timer += cGame.frameDelta;
              velocityX = 0;
              velocityY = 0;
            } else {
              if (timer != 20000) {
                velocityX = -cGame.intToFixed(data[14] << 4);
              }
              if (fixedX <= farLeft) { // offscreen
                fixedX = homeX;
                fixedY = 0;
                velocityX = 0;
                velocityY = cGame.intToFixed(data[16]);
                timer = 20000;
              }
            }
            if (fixedX == homeX) {
              if (fixedY >= bottomLimit) { // stop to reset the loop
                fixedY = bottomLimit;
                velocityY = 0;
                randomizeState();
              }
            }
          }
          break;
        }
        break;
      case 6:
        velocityX = 0;
        velocityY = 0;
        if (finished) {
          action = -1;
          allowSpawn = true;
        }
        break;
      }
      if (state != 6) {
        // test any shots
        for (int i = 0; i < cGame.objectParams.length; ++i) {
          if (cGame.objectParams[i][3] == 2) {
            int[] shotBounds = cGame.projectile.getBounds(i);
            shotBounds[0] += cGame.objectParams[i][0];
            shotBounds[1] += cGame.objectParams[i][1];
            shotBounds[2] += cGame.objectParams[i][0];
            shotBounds[3] += cGame.objectParams[i][1];
            if (cGame.intersects(shotBounds, getBounds(1))) {
              --data[11];
              if (invulnTimer == 0) {
                invulnTimer = 21;
              }
              if (data[11] <= 0) {
                if (state != 6) {
                  invulnTimer = 0;
                  setBossState(6);
                }
              }
              if (cGame.objectParams[i][4] != 36) {
                cGame.objectParams[i][3] = 1;
                cGame.objectParams[i][7] = 0;
              }
            }
          }
        }
        // test boss shots
        for (int i = 0; i < cGame.effectParams.length; ++i) {
          if (cGame.effectParams[i][3] == 2) {
            int[] shotBounds = cGame.projectile.getBounds(-2);
            shotBounds[0] += cGame.effectParams[i][0];
            shotBounds[1] += cGame.effectParams[i][1];
            shotBounds[2] += cGame.effectParams[i][0];
            shotBounds[3] += cGame.effectParams[i][1];
            if (cGame.intersects(shotBounds, getBounds(1))) {
              --data[11];
              if (data[11] <= 0) {
                if (state != 6) {
                  invulnTimer = 0;
                  setBossState(6);
                }
              }
              if (invulnTimer == 0) {
                invulnTimer = 21;
              }
              cGame.effectParams[i][3] = 1;
              if (cGame.effectParams[i][4] == 1) {
                cGame.effectParams[i][4] = 19;
                cGame.effectParams[i][7] = 0;
              }
            }
          }
        }
        // test touching the hero
        if (cGame.player.state != 6 && cGame.player.state != 4 && cGame.player.state != 5 && cGame.player.state != 7) {
          if (cGame.intersects(getBounds(0), cGame.player.getBounds(0))) {
            cGame.player.takeHit();
          }
        }
      }
      syncTile();
      hitCount = 0;
    }
  }

  /**
   * grid: 0 is objectParams, 1 is effectParams, 2 and 3 are spawnParams. row indexes that grid.
   */
  private void updateAction(int row, int grid) {
    int temp1 = 0,
        prevY = 0;
    switch (grid) {
    default:
      break;
    case 0:
      cGame.objectParams[row][0] += cGame.objectParams[row][9]; // speed
      if (cGame.objectParams[row][9] < 7) { // accelerate up to 7
        ++cGame.objectParams[row][9];
      }
      switch (Actor.driftDirection) {
      default:
        break;
      case 1:
        cGame.objectParams[row][1] += 20;
        break;
      case 3:
        cGame.objectParams[row][1] -= 20;
        break;
      }
      break;
    case 1:
      switch (cGame.effectParams[row][4]) {
      default:
        break;
      case 0:
      case 2:
      case 3:
      case 4:
        cGame.effectParams[row][0] += cGame.effectParams[row][9]; // speed
        if (cGame.effectParams[row][9] < 7) { // accelerate up to 7
          ++cGame.effectParams[row][9];
        }
        // check end projectile last thing
        if (cGame.effectParams[row][4] == 4 || cGame.effectParams[row][4] == 3 || cGame.effectParams[row][4] == 2) {
          if (cGame.effectParams[row][0] - cGame.effectParams[row][5] >= 200) { // max distance
            cGame.effectParams[row][3] = 0;
          }
        }
        break;
      case 1:
        cGame.effectParams[row][0] += cGame.projectile.data[11] >> 2; // speed
        temp1 = (cGame.effectParams[row][0] - cGame.effectParams[row][5]) * (cGame.effectParams[row][0] - cGame.effectParams[row][5]) - (cGame.effectParams[row][0] - cGame.effectParams[row][5])
            * 100;
        cGame.effectParams[row][1] = cGame.effectParams[row][2] + (temp1 >> 5);
        break;
      case 5:
        cGame.effectParams[row][0] += cGame.effectParams[row][9]; // speed
        cGame.effectParams[row][1] = cGame.effectParams[row][2] + (cGame.cosFixed(cGame.angle90 - cGame.effectParams[row][0]) >> 3);
        if (cGame.effectParams[row][9] < 7) { // accelerate up to 7
          ++cGame.effectParams[row][9];
        }
        break;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        // previous position, for the facing of the shot
        {
          temp1 = cGame.effectParams[row][0];
          prevY = cGame.effectParams[row][1];
        }
        switch (cGame.effectParams[row][2]) {
        default:
          break;
        case -2: // linear fly
          cGame.effectParams[row][0] += 14;
          break;
        case -1: // home in on the target item
          // objects shares the shot's index. With no target, or a target in state 3, the shot
          // flies straight instead.
          if (cGame.objects[row] != null && cGame.objects[row].state != 3) {
            int targetX = cGame.objects[row].fixedX;
            int targetY = cGame.objects[row].fixedY;
            int speed = cGame.intToFixed(2);
            int stepX = targetX - cGame.intToFixed(cGame.effectParams[row][0]);
            int stepY = targetY - cGame.intToFixed(cGame.effectParams[row][1]);
            int maxStep = speed * cGame.frameDelta >> 10;
            int angle = cGame.angleOf(stepX, stepY);
            if (Math.abs(stepX) > maxStep) {
              stepX = cGame.cosFixed(angle) * maxStep;
              if (Math.abs(stepX) > Math.abs(targetX - cGame.intToFixed(cGame.effectParams[row][0]))) {
                stepX = targetX - cGame.intToFixed(cGame.effectParams[row][0]);
              }
            }
            if (Math.abs(stepY) > maxStep) {
              stepY = maxStep * cGame.cosFixed(cGame.angle90 - angle);
              if (Math.abs(stepY) > Math.abs(targetY - cGame.intToFixed(cGame.effectParams[row][1]))) {
                stepY = targetY - cGame.intToFixed(cGame.effectParams[row][1]);
              }
            }
            cGame.effectParams[row][0] += cGame.fixedToInt(stepX);
            cGame.effectParams[row][1] += cGame.fixedToInt(stepY);
            if (cGame.intToFixed(cGame.effectParams[row][0]) == targetX && cGame.intToFixed(cGame.effectParams[row][1]) == targetY) {
              cGame.effectParams[row][3] = 1; // remove on contact
            }
            setSlotFrame(frameForDirection(0, true, temp1, prevY, cGame.effectParams[row][0], cGame.effectParams[row][1]) + 6, row, 1);
          } else {
            cGame.effectParams[row][0] += (cGame.effectParams[row][4] >= 9 && cGame.effectParams[row][4] <= 14) ? -14 : 14; // speed
            if (cGame.effectParams[row][4] >= 9 && cGame.effectParams[row][4] <= 14) {
              if (cGame.effectParams[row][4] != 12) {
                setSlotFrame(12, row, 1);
              }
            } else {
              if (cGame.effectParams[row][4] != 6) {
                setSlotFrame(6, row, 1);
              }
            }
          }
          break;
        case 0:
        case 1:
          // circle around the launch point
          cGame.effectParams[row][9] += (cGame.effectParams[row][2] == 0) ? 15 : -15;
          cGame.effectParams[row][0] = cGame.effectParams[row][5] + cGame.fixedToInt(cGame.cosFixed(cGame.angle90 - cGame.effectParams[row][9]) * 50);
          cGame.effectParams[row][1] = cGame.effectParams[row][6] + cGame.fixedToInt(cGame.cosFixed(cGame.effectParams[row][9]) * 50);
          if (cGame.effectParams[row][9] == 255 || cGame.effectParams[row][9] == -360) {
            // find out if more targets to right of shot
            temp1 = 0;
            for (int slot = 0; slot < cGame.effects.length; slot++) {
              if (cGame.effects[slot] != null && cGame.effects[slot].state != 3 && cGame.effects[slot].posX > cGame.effectParams[row][0]) {
                temp1 = 1;
                break;
              }
            }
            cGame.effectParams[row][2] = (temp1 != 0) ? -1 : -2;
            if (temp1 != 0) {
              int pick;
              do {
                pick = cGame.randomInRange(0, cGame.effects.length);
              } while (cGame.effects[pick] == null
                  || cGame.effects[pick].state == 3 || cGame.effects[pick].posX <= cGame.effectParams[row][0]);
              cGame.objects[row] = cGame.effects[pick];
            }
          }
          setSlotFrame(frameForDirection(cGame.effectParams[row][9], false, 0, 0, 0, 0) + 6, row, 1);
          break;
        }
        ++cGame.particleParams[row][14]; // marker
        if (cGame.particleParams[row][14] == 2) { // small rate of draw skip
          cGame.particleParams[row][14] = 0;
          // update the projectile trail positions
          {
            for (int trail = 6; trail >= 0; trail--) {
              if (trail == 0) {
                cGame.particleParams[row][trail] = cGame.effectParams[row][0];
                cGame.particleParams[row][trail + 7] = cGame.effectParams[row][1];
              } else {
                cGame.particleParams[row][trail] = cGame.particleParams[row][trail - 1];
                cGame.particleParams[row][trail + 7] = cGame.particleParams[row][trail + 6];
              }
            }
          }
        }
        break;
      case 18:
        if (cGame.effectParams[row][2] == 0) {
          cGame.effectParams[row][0] += cGame.effectParams[row][9]; // speed
          if (cGame.effectParams[row][0] - cGame.effectParams[row][5] >= 300) { // max distance
            cGame.effectParams[row][2] = 1;
          }
        } else {
          cGame.effectParams[row][0] -= cGame.effectParams[row][9]; // speed
        }
        if (cGame.effectParams[row][9] < 7) { // accelerate up to 7
          ++cGame.effectParams[row][9];
        }
        break;
      }
      switch (Actor.driftDirection) {
      default:
        break;
      case 1:
        cGame.effectParams[row][1] += 20;
        break;
      case 3:
        cGame.effectParams[row][1] -= 20;
        break;
      }
      break;
    case 2:
      switch (cGame.lastEvent) {
      default:
        break;
      case 0:
        cGame.spawnParams[row][1] -= cGame.spawnParams[row][9];
        break;
      case 1:
      case 3:
        cGame.spawnParams[row][0] -= cGame.spawnParams[row][9];
        break;
      case 2:
      case 4:
        if (cGame.spawnParams[row][2] == 0) {
          cGame.spawnParams[row][0] -= cGame.spawnParams[row][9];
          break;
        }
        cGame.spawnParams[row][1] -= 4;
        temp1 = 4 / cGame.spawnParams[row][2];
        if (cGame.spawnParams[row][9] == 0) {
          cGame.spawnParams[row][0] -= temp1;
        } else {
          cGame.spawnParams[row][0] += temp1;
        }
        cGame.spawnParams[row][0] -= cGame.scrollAnchor.data[12];
        break;
      }
      switch (Actor.driftDirection) {
      default:
        break;
      case 1:
        cGame.spawnParams[row][1] += 20;
        break;
      case 3:
        cGame.spawnParams[row][1] -= 20;
        break;
      }
      break;
    case 3:
      if (cGame.spawnParams[row][9] != 0) { // wait before moving
        --cGame.spawnParams[row][9];
      } else {
        switch (cGame.spawnParams[row][5]) {
        default:
          break;
        case 1:
          cGame.spawnParams[row][0] -= cGame.projectile.data[11]; // speed
          if (cGame.player.posX < cGame.spawnParams[row][0]) {
            if (cGame.player.posY > cGame.spawnParams[row][1]) {
              cGame.spawnParams[row][2] = 2;
            } else if (cGame.player.posY < cGame.spawnParams[row][1]) {
              cGame.spawnParams[row][2] = -2;
            }
          }
          cGame.spawnParams[row][1] += cGame.spawnParams[row][2]; // fly direction
          break;
        case 2:
          cGame.spawnParams[row][0] -= cGame.projectile.data[11]; // speed
          cGame.spawnParams[row][1] += cGame.spawnParams[row][2]; // fly up/down distance
          break;
        }
      }
      break;
    }
  }

  // fills and returns the shared bounds array (left, top, right, bottom) for the given part
  private int[] getBounds(int part) {
    if (sharedBounds == null) {
      sharedBounds = new int[4];
    }
    if (spriteId != -1) {
      switch (action) {
      default:
        break;
      case 1000:
      case 1001:
      case 1002:
      case 1004:
      case 1006:
      case 1007:
      case 1008:
        {
          this.syncTile();
          if (action == 1000 && (part == 2 || part == 3)) {
            int poseX, poseY;
            if (part == 2) {
              poseX = crosshairSprite.sequences.frameOffsetX(crosshairSprite.sequenceIndex, crosshairSprite.frameIndex);
              poseY = crosshairSprite.sequences.frameOffsetY(crosshairSprite.sequenceIndex, crosshairSprite.frameIndex);
              crosshairSprite.sequences.frameBounds(sharedBounds, crosshairSprite.getFrameImage(), 0, 0, flipFlags);
            } else {
              poseX = cursorSprite.sequences.frameOffsetX(cursorSprite.sequenceIndex, cursorSprite.frameIndex);
              poseY = cursorSprite.sequences.frameOffsetY(cursorSprite.sequenceIndex, cursorSprite.frameIndex);
              cursorSprite.sequences.frameBounds(sharedBounds, cursorSprite.getFrameImage(), 0, 0, flipFlags);
            }
            if (!isFreeMoving()) {
              sharedBounds[0] = sharedBounds[0] + posX + ((facing == 1) ? poseX : -poseX);
              sharedBounds[1] = sharedBounds[1] + posY + poseY;
              sharedBounds[2] = sharedBounds[2] + posX + ((facing == 1) ? poseX : -poseX);
              sharedBounds[3] = sharedBounds[3] + posY + poseY;
            } else {
              sharedBounds[0] = sharedBounds[0] + posX + ((facing == 0) ? poseX : -poseX);
              sharedBounds[1] = sharedBounds[1] + posY + poseY;
              sharedBounds[2] = sharedBounds[2] + posX + ((facing == 0) ? poseX : -poseX);
              sharedBounds[3] = sharedBounds[3] + posY + poseY;
            }
          } else {
            mainSprite.sequences.sequenceBounds(sharedBounds, mainSprite.sequenceIndex, mainSprite.frameIndex, 0, 0, mainSprite.angle);
            sharedBounds[0] = sharedBounds[0] + posX;
            sharedBounds[1] = sharedBounds[1] + posY;
            sharedBounds[2] = sharedBounds[2] + posX;
            sharedBounds[3] = sharedBounds[3] + posY;
          }
        }
        break;
      case 1003:
        {
          this.syncTile();
          cGame.sprites[spriteId].fillBounds(0, 0, sharedBounds, flipFlags);
          if (sharedBounds[2] + sharedBounds[3] <= 0) {
            sharedBounds[0] = -dirIndex;
            sharedBounds[2] = -dirIndex;
          }
          sharedBounds[2] = sharedBounds[0] + sharedBounds[2];
          sharedBounds[3] = sharedBounds[1] + sharedBounds[3];
          // fixedX/fixedY is fixed point; fixedToInt brings it to the units of the frame box.
          sharedBounds[0] = sharedBounds[0] + cGame.fixedToInt(fixedX);
          sharedBounds[1] = sharedBounds[1] + cGame.fixedToInt(fixedY);
          sharedBounds[2] = sharedBounds[2] + cGame.fixedToInt(fixedX);
          sharedBounds[3] = sharedBounds[3] + cGame.fixedToInt(fixedY);
        }
        break;
      case 1005:
        {
          // Bounds for this case are written into projectile's array, not this actor's.
          switch (part) {
          default:
            cGame.projectile.mainSprite.sequences.sequenceBounds(cGame.projectile.sharedBounds, cGame.objectParams[part][4], cGame.objectParams[part][7], 0, 0,
                cGame.projectile.mainSprite.angle);
            break;
          case -3:
            auxSprite.sequences.frameBounds(cGame.projectile.sharedBounds, auxSprite.getFrameImage(), 0, 0, cGame.projectile.flipFlags);
            break;
          case -2:
            cGame.projectile.bodySprite.sequences.frameBounds(cGame.projectile.sharedBounds, cGame.projectile.bodySprite.getFrameImage(), 0, 0,
                cGame.projectile.flipFlags);
            break;
          case -1:
            cGame.projectile.mainSprite.sequences.frameBounds(cGame.projectile.sharedBounds, cGame.projectile.mainSprite.getFrameImage(), 0, 0,
                cGame.projectile.flipFlags);
            break;
          }
        }
        break;
      }
    }
    return sharedBounds;
  }

  // ///////////////////////////////////////////////////////////////////

  // MARK___addon_utilities
  final void setState(int newState) {
    // Sets the player's state, not this actor's. The animation is stats[48] plus a per-state base
    // plus facing.
    cGame.player.state = newState;
    int newAnim = -1,
        playOnce = 0;
    switch (newState) {
    case 0:
    case 6:
      newAnim = cGame.stats[48] + 55 + facing;
      shadowSprite.playSequence(cGame.stats[49] + 22, -1);
      bodySprite.playSequence(cGame.stats[50] + 0, -1);
      // State 6 clears the lock and kill count and sets invincibleTime to 21.
      if (newState == 6) {
        if (grabbed) {
          grabbed = false;
          effectTimer = 0;
        }
        invincibleTime = 21;
      }
      if (Actor.hitKind != -1) {
        Actor.hitKind = -1;
      }
      break;
    case 1:
      if (Actor.hitKind != -1) {
        Actor.hitKind = -1;
      }
      newAnim = cGame.stats[48] + 66 + facing;
      shadowSprite.playSequence(cGame.stats[49] + 33, -1);
      bodySprite.playSequence(cGame.stats[50] + 0, -1);
      break;
    case 2:
      if (Actor.hitKind != -1) {
        Actor.hitKind = -1;
      }
      newAnim = cGame.stats[48] + 77 + facing;
      break;
    case 3:
      if (Actor.hitKind != -1) {
        Actor.hitKind = -1;
      }
      newAnim = cGame.stats[48] + 110 + facing;
      playOnce = 1;
      break;
    case 4:
      if (Actor.hitKind != -1) {
        // A pending hitKind picks 121 + facing for hitKind 0, otherwise 122 + facing.
        newAnim = (hitKind == 0) ? 120 + 1 + facing : 121 + 1 + facing;
      } else {
        if (grabbed) {
          newAnim = cGame.stats[48] + 88 + facing;
          bodySprite.playSequence(123, -1);
        } else {
          newAnim = cGame.stats[48] + 88 + facing;
        }
      }
      // State 4 sets invincibleTime to 42, twice the value state 6 uses.
      invincibleTime = 21 * 2;
      break;
    case 5:
      newAnim = cGame.stats[48] + 99 + facing;
      shadowSprite.playSequence(cGame.stats[49] + 44, -1);
      bodySprite.playSequence(cGame.stats[50] + 11, -1);
      // State 5 refills fallSpeed to 3 and fires event 5 and effect 8.
      Actor.fallSpeed = 3;
      cGame.playEffect(5);
      cGame.stopSoundIfEnabled(8);
      playOnce = 1;
      break;
    }
    // Values outside 0 to 5 only set the player state. playOnce gives a loop count of 1 instead of
    // -1.
    if (newAnim != -1) {
      mainSprite.playSequence((((facing == 1) ? newAnim - facing : newAnim)), (playOnce != 0) ? 1 : -1);
      updateFlags();
    }
  }
}
