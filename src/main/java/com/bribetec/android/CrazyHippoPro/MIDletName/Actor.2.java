package com.bribetec.android.CrazyHippoPro.MIDletName;

/**
 * Each actor is in one of four layer lists through next and previous, and in a second chain from
 * firstObject through next2. action selects the branch of animUpdate that drives it; the shared
 * game state is static.
 */
final class Actor implements Updatable {
    private static Animation auxSprite;
    private static Animation shadowSprite;
    public static Animation effectSprite;
    private static Animation glow;
    private static Animation crosshairSharedSprite;
    public static Animation cursorSprite;
    private static Actor[] layers = new Actor[4];
    private static Actor firstObject = null;
    private static boolean loaded = false;
    static int activeCount = 0;
    static boolean bonusSpawned = false;
    static int kind = -1;
    static int kindRemaining = 0;
    static int[] flags = new int[12];
    private static int[] layerCounts = new int[4];
    private static int hpBonus = 0;
    private static int scrollSpeed = 0;
    static int limit = 500;
    private static int groundSpeed = 0;
    static int direction = 0;
    static int killCount = 0;
    static int score = 0;
    static int pattern = -1;
    private static int anchorX = 0;
    private static int anchorY3 = 0;
    static int cooldown3 = 0;
    static int selection = -1;
    private static int payoutStep = 0;
    private static int payoutTotal = 0;
    static int phaseCounter = 0;
    private static int cursorX = 0;
    private static int cursorY = 0;
    static int charge = 0;
    static int[][] projectiles = new int[4][];
    static int level = 1;
    static boolean locked = false;
    static Actor focus = null;
    /**
     * 250 units; kind 15 actors at or left of this trigger the tutorial hook at stats[51] 6.
     */
    private static int nearX = cGame.toFixed(250);
    private static int[] rewards = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    static int lives = 3;
    static int hits = 0;
    static int choice = -1;
    static boolean angry = false;
    static int lastSlot = 0;
    static int baseX = 0;
    static int laneIndex = -1;
    private static boolean hasCollided = false;
    /**
     * 3 units; how close the cursor must come to the spawn target in patterns 15 and 16.
     */
    private static int arriveTolerance = cGame.toFixed(3);
    static int[][] bossDefs = new int[5][];
    static int[][] extraDefs = new int[1][];
    private static boolean weaponHold = true;
    static int stageMode = -1;
    static int timer = 0;
    static boolean exiting = false;
    static boolean bossActive = false;
    private int depth;
    private int action;
    private int[] data;
    public Animation mainSprite;
    int posX;
    int posY;
    private Actor next;
    private Actor previous;
    private Actor next2;
    private int lastState;
    private int anchorX2;
    private int anchorY2;
    int currentAnim;
    int state;
    private int[][] animFrames;
    private int facing = 1;
    private int slotIndex = -1;
    private boolean dead = false;
    private boolean frozen = false;
    private int hitCount = 0;
    private Animation bodySprite = null;
    private boolean[] cacheValid = null;

    // Updates every actor of every layer except layer 1.
    static void animUpdate() {
        Actor actor, next;

        // Slot 1 is skipped entirely: its caches are not cleared and its actors are not updated
        // here.
        for(int slot = 0; slot < 4; slot++) {
            if(slot == 1) continue;
            for(actor = layers[slot]; actor != null; actor = next) {
                // next is read before the body runs, because unlink() can remove the actor from
                // the list during this visit.
                next = actor.next;
                // A layer's cacheValid flags are cleared in a pass of their own before any of its
                // actors update, so none is read as valid from the last frame.
                if(actor.cacheValid != null) {
                    for(int i = 0; i < actor.cacheValid.length; i++) {
                        actor.cacheValid[i] = false;
                    }
                }
            }
            for(actor = layers[slot]; actor != null; actor = next) {
                next = actor.next;
                // While firstRun is set, only actors with action 1000 do anything. Every other
                // actor, and the syncTile of all of them, is skipped until the step ends.
                if(cGame.firstRun) {
                    if(actor.action == 1000) {
                        // Here currentAnim serves as a delay, climbing by frameDelta to 500 before
                        // the step can end.
                        if(actor.currentAnim < 500) {
                            actor.currentAnim += cGame.frameDelta;
                        } else {
                            // At any stats[51] except 7, the step ends at the first of ten
                            // levelIds equal to 1; at 8 the hud lift and the jump are skipped.
                            if(cGame.stats[51] != 7) {
                                for(int i = 0; i < 10; i++) {
                                    if(cGame.levelIds[i] == 1) {
                                        if(cGame.stats[51] != 8) {
                                            cGame.hud.anchorY2 -= cGame.toFixed(24);
                                            lives = -1; // jump
                                        }
                                        if(choice == -1 && !locked) {
                                            actor.setState(3);
                                        }
                                        cGame.firstRun = false;
                                        cGame.stats[51]++;
                                        actor.currentAnim = 0;
                                        cGame.tutorialWaiting = false;
                                        break;
                                    }
                                }
                                continue;
                            }
                            // At stats[51] 7, the step ends only once menu cell (2, 6) is enabled,
                            // and it opens screen 11.
                            if(cGame.isMenuEnabled(2, 6)) {
                                if(choice == -1 && !locked) {
                                    actor.setState(3);
                                }
                                cGame.setCellFlag(2, 10, false);
                                cGame.lastKey2 = 0;
                                cGame.firstRun = false;
                                cGame.stats[51]++;
                                actor.currentAnim = 0;
                                exiting = true;
                                cGame.tutorialWaiting = false;
                                cGame.pushScreen(11);
                            }
                        }
                    }
                } else if(actor.action != 1000 && !actor.isOnScreen() && actor.action != 1003 && actor.action != 1002 && actor.action != 1007 && actor.action != 1008) {
                    // off screen: release the actor
                    actor.syncTile();
                    // A 1001 actor leaving also frees its bonus slot. Kinds 12 and 13 clear
                    // bonusSpawned, and kind 15 counts kindRemaining down, clearing kind at zero.
                    if(actor.action == 1001) {
                        for(int i = 0; i < cGame.bonusSlots.length; i++) {
                            if(cGame.bonusSlots[i] == actor) {
                                cGame.bonusSlots[i] = null;
                                break;
                            }
                        }
                        if(actor.data[13] != 12 && actor.data[13] != 13) {
                            // Short-circuiting means kindRemaining is decremented only when it is
                            // positive and kind is 15.
                            if(actor.data[13] == 15 && kindRemaining > 0 && kind == 15 && --kindRemaining <= 0) {
                                kind = -1;
                            }
                        } else {
                            bonusSpawned = false;
                        }
                    }
                    if(actor.action == 1006 && actor.data[11] == 5) {
                        exiting = false;
                    }
                    actor.unlink();
                } else {
                    switch(actor.action) {
                    // Action -1 is set in this method when a 1001 actor finishes or leaves. That
                    // actor still gets its syncTile this frame and is only unlinked here on the
                    // next one, which is why its kill stat is added only once.
                    case -1:
                        actor.unlink();
                        break;
                    case 1000:
                        // killCount counts down by frameDelta. At zero it either starts direction
                        // 3 or, when locked, lifts the lock and returns the actor to state 1
                        // unless it is in state 5 or 7.
                        if(killCount > 0 && (killCount -= cGame.frameDelta) <= 0) {
                            killCount = 0;
                            if(!locked) {
                                direction = 3;
                                cGame.hudButtonRight = null;
                            } else {
                                locked = false;
                                if(actor.state != 5 && actor.state != 7) {
                                    actor.setState(1);
                                }
                            }
                        }
                        // These sprites are advanced without null checks, so a 1000 actor needs
                        // them set.
                        actor.mainSprite.advance(cGame.frameDelta);
                        shadowSprite.advance(cGame.frameDelta);
                        actor.bodySprite.advance(cGame.frameDelta);
                        if(crosshairSharedSprite != null) {
                            crosshairSharedSprite.advance(cGame.frameDelta);
                        }
                        if(!cursorSprite.isFinished()) {
                            cursorSprite.advance(cGame.frameDelta);
                        }
                        if(cGame.achievementDirty || stageMode == 0 || stageMode == 3 || stageMode == 4) {
                            effectSprite.advance(cGame.frameDelta);
                        }
                        if(glow != null && pattern != -1) {
                            glow.advance(cGame.frameDelta);
                        }
                        if(!actor.frozen && !actor.dead && !actor.frozen) {
                            if(stageMode != 3 && direction != 1) {
                                // && binds tighter than ||. The actor returns to x = 100 when
                                // achievementDirty is off and it is not already there, or when
                                // achievementDirty is on and direction is 3.
                                if(!cGame.achievementDirty && actor.anchorX2 != cGame.toFixed(100) || cGame.achievementDirty && direction == 3) {
                                    actor.moveToward(cGame.toFixed(100), actor.anchorY2, cGame.toFixed(1) >> 1);
                                }
                            } else if(actor.moveToward(cGame.toFixed(300), actor.anchorY2, cGame.toFixed(1) >> 1)) {
                            }
                            // While the tutorial state is non-zero, currentAnim counts down. At
                            // zero or below the check repeats every frame, and boss mode starts
                            // only when menu cell (2, 14) field 6 is 14.
                            if(cGame.getTutorialState() != 0) {
                                actor.currentAnim -= cGame.frameDelta;
                                if(actor.currentAnim <= 0) {
                                    cGame.setSpriteMirrored(2, 14, false);
                                    cGame.setCellFlag(2, 15, false);
                                    if(cGame.menuCells[2][14][6] == 14) {
                                        bossActive = true;
                                        actor.setState(5);
                                        lives = 3;
                                    }
                                }
                            }
                            // hits drops by one per call, not by frameDelta.
                            if(hits > 0) hits--;
                            if(pattern != -1) {
                                // ease the shared anchor toward the actor, at most 80 cells per step
                                int dx = (cGame.toCell(actor.anchorX2) - anchorX) / 4;
                                // The vertical target is 40 cells below the actor after a flip and
                                // 80 above before it. The check below flips hasCollided at the
                                // activeLayer and titleY edges, so the anchor swings between them.
                                int dy = (cGame.toCell(actor.anchorY2) + (hasCollided ? 40 : -80) - anchorY3) / 4;
                                // If a quarter of the gap exceeds 80 cells, the anchor is placed
                                // 80 cells from the actor instead. Otherwise it moves a quarter of
                                // the way: actor at 200, anchor at 0 gives 50.
                                if(Math.abs(dx) > 80) {
                                    anchorX = cGame.toCell(actor.anchorX2) + (dx > 0 ? 80 : -80);
                                } else {
                                    anchorX += dx;
                                }
                                if(Math.abs(dy) > 80) {
                                    anchorY3 = cGame.toCell(actor.anchorY2) + (dy > 0 ? 80 : -80);
                                } else {
                                    anchorY3 += dy;
                                }
                                if((anchorY3 < cGame.toCell(cGame.activeLayer) && !hasCollided) || (anchorY3 > cGame.toCell(cGame.titleY) && hasCollided)) {
                                    hasCollided = !hasCollided;
                                }
                                // Combined with the quarter-step easing, this drift makes the
                                // anchor settle 40 cells left of the actor. At that distance dx is
                                // 10, and 10 - 10 leaves it in place.
                                anchorX -= 10;
                            }
                            switch(pattern) {
                            case 7:
                                if(crosshairSharedSprite != null && crosshairSharedSprite.isFinished()) {
                                    crosshairSharedSprite = null;
                                    actor.animFrames = null;
                                }
                                break;
                            case 11:
                                // cooldown3 accumulates frameDelta and is clamped at 10000, so the
                                // crosshair is created once, on the frame the wait ends.
                                if(cooldown3 < 10000 && (cooldown3 += cGame.frameDelta) >= 10000) {
                                    cooldown3 = 10000;
                                    if(crosshairSharedSprite == null) {
                                        crosshairSharedSprite = new Animation(cGame.sprites[12], anchorX, anchorY3);
                                        crosshairSharedSprite.playSequence(27, 1);
                                    }
                                }
                                // After the one-shot sequence 27, the crosshair switches to sprite
                                // set 30 and loops sequence 4.
                                if(crosshairSharedSprite != null && crosshairSharedSprite.sequenceIndex == 27 && crosshairSharedSprite.isFinished()) {
                                    crosshairSharedSprite.setSequences(cGame.sprites[30]);
                                    crosshairSharedSprite.playSequence(4, -1);
                                }
                                break;
                            case 12:
                                cursorX = cGame.toFixed(anchorX);
                                cursorY = cGame.toFixed(anchorY3);
                                break;
                            case 13:
                            // Ends the pattern once its one-shot crosshair sequence is done; this
                            // is how the state 5 payouts finish.
                            case 17:
                                if(crosshairSharedSprite != null && crosshairSharedSprite.isFinished()) {
                                    pattern = -1;
                                }
                                break;
                            case 14:
                                if(!cGame.achievementDirty) {
                                    // Pattern 14 waits for cooldown3 to reach 10000. It then keeps
                                    // the cursor on the anchor, and the first qualifying 1007
                                    // actor becomes focus, which restarts the wait.
                                    if(cooldown3 < 10000) {
                                        if((cooldown3 += cGame.frameDelta) >= 10000) {
                                            cooldown3 = 10000;
                                            if(crosshairSharedSprite == null) {
                                                crosshairSharedSprite = new Animation(cGame.sprites[12], anchorX, anchorY3);
                                                crosshairSharedSprite.playSequence(27, -1);
                                                cursorX = cGame.toFixed(anchorX);
                                                cursorY = cGame.toFixed(anchorY3);
                                            }
                                        }
                                        break;
                                    }
                                    cursorX = cGame.toFixed(anchorX);
                                    cursorY = cGame.toFixed(anchorY3);
                                    for(Actor actor2 = firstObject; actor2 != null; actor2 = actor2.next2) {
                                        if(actor2.action == 1007 && actor2.data[16] == 0 && actor2.anchorY2 > 0
                                                && actor2.anchorY2 < cGame.titleY && actor2.anchorX2 > cGame.toFixed(cGame.screenWidth >> 9)) {
                                            focus = actor2;
                                            cooldown3 = 0;
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 15:
                                if(!cGame.achievementDirty) {
                                    if(cooldown3 < 40000) {
                                        if((cooldown3 += cGame.frameDelta) >= 40000 && crosshairSharedSprite == null) {
                                            crosshairSharedSprite = new Animation(cGame.sprites[12], anchorX, anchorY3);
                                            crosshairSharedSprite.playSequence(27, -1);
                                            cursorX = cGame.toFixed(anchorX);
                                            cursorY = cGame.toFixed(anchorY3);
                                        }
                                        break;
                                    }
                                    // Patterns 15 and 16 spawn at mid-height, 1/16 or 1/8 of the
                                    // width from the right edge: 450 or 420 cells at width 480.
                                    int targetX = cGame.toFixed(cGame.screenWidth - (cGame.screenWidth >> 4));
                                    int targetY = cGame.toFixed(cGame.screenHeight >> 1);
                                    // The crosshair is dropped once the cursor comes within
                                    // arriveTolerance of the target or passes it. With no
                                    // crosshair, a group spawns and the 40000 wait restarts.
                                    if(crosshairSharedSprite != null && crosshairSharedSprite.sequenceIndex == 27 && (cursorNear(targetX, targetY, arriveTolerance) || cursorX > targetX)) {
                                        crosshairSharedSprite = null;
                                    }
                                    if(crosshairSharedSprite == null) {
                                        spawnGroup(cGame.gameData, targetX, targetY, -1);
                                        cooldown3 = 0;
                                    }
                                }
                                break;
                            case 16:
                                if(!cGame.achievementDirty) {
                                    if(cooldown3 < 40000) {
                                        if((cooldown3 += cGame.frameDelta) >= 40000 && crosshairSharedSprite == null) {
                                            crosshairSharedSprite = new Animation(cGame.sprites[12], anchorX, anchorY3);
                                            crosshairSharedSprite.playSequence(27, -1);
                                            cursorX = cGame.toFixed(anchorX);
                                            cursorY = cGame.toFixed(anchorY3);
                                        }
                                        break;
                                    }
                                    int targetX = cGame.toFixed(cGame.screenWidth - (cGame.screenWidth >> 3));
                                    int targetY = cGame.toFixed(cGame.screenHeight >> 1);
                                    if(crosshairSharedSprite != null && crosshairSharedSprite.sequenceIndex == 27 && (cursorNear(targetX, targetY, arriveTolerance) || cursorX > targetX)) {
                                        crosshairSharedSprite = null;
                                    }
                                    if(crosshairSharedSprite == null) {
                                        spawnGroup(cGame.gameData, targetX, targetY, 1);
                                        cooldown3 = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                            }

                            // Patterns 0 to 5 set run stage 1 unless achievementDirty is on and
                            // weaponHold is set.
                            if((!cGame.achievementDirty || !weaponHold) && pattern >= 0 && pattern <= 5) {
                                actor.setRunStage(1);
                            }

                            if(actor.state != 6 && actor.state != 5) {
                                if(!locked && (direction == 1 || direction == 3)) {
                                    // Direction 1 lowers anchorY2 by 5 units per frame and
                                    // direction 3 raises it by 5.
                                    actor.anchorY2 += direction == 1 ? cGame.toFixed(-5) : cGame.toFixed(5);
                                } else if(laneIndex >= 0 && laneIndex < 10 && !locked) {
                                    // On lanes whose levelIds value is 1, 3 or 4, the actor is
                                    // lifted 12 units and lives is set to -1 to mark the jump.
                                    if(cGame.levelIds[laneIndex] == 1 || cGame.levelIds[laneIndex] == 4 || cGame.levelIds[laneIndex] == 3) {
                                        actor.anchorY2 -= cGame.toFixed(12);
                                        // jump
                                        lives = -1;
                                    }
                                } else {
                                    // lives doubles as the fall speed. After a jump (-1) it
                                    // restarts at 3 and grows by 1 per frame, so three frames fall
                                    // 3 + 4 + 5 = 12 units.
                                    if(lives == -1) lives = 3;

                                    actor.anchorY2 += cGame.toFixed(lives);
                                    lives++;
                                }
                            }
                            // anchorY2 is kept one unit inside activeLayer at the top and one
                            // inside titleY at the bottom.
                            if(actor.anchorY2 <= cGame.activeLayer) {
                                actor.anchorY2 = cGame.activeLayer + cGame.toFixed(1);
                            } else if(actor.anchorY2 >= cGame.titleY) {
                                // With achievementDirty and direction 2, the actor may pass titleY
                                // and is only held at the last screen row.
                                if(cGame.achievementDirty && direction == 2) {
                                    if(actor.anchorY2 >= cGame.toFixed(cGame.screenHeight)) {
                                        actor.anchorY2 = cGame.toFixed(cGame.screenHeight - 1);
                                    }
                                } else {
                                    actor.anchorY2 = cGame.titleY - cGame.toFixed(1);
                                    // Landing turns state 0 into 1. For state 2 it only swaps the
                                    // shadow to sequence stats[49] + 33; the airborne branch uses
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

                            if(actor.state != 5 && actor.state != 7
                                    && actor.state != 6 && !cGame.achievementDirty && stageMode != 3 && !locked) {
                                actor.setRunStage(0);
                            }

                            // States 2 to 4 end in state 1 when resting within a unit of titleY
                            // with achievementDirty off, otherwise in state 0.
                            switch(actor.state) {
                            case 2:
                                if(stageMode != 3) {
                                    if(actor.anchorY2 >= cGame.titleY - cGame.toFixed(1) && !cGame.achievementDirty) {
                                        actor.setState(1);
                                        break;
                                    }
                                    actor.setState(0);
                                }
                                break;
                            case 3:
                                if(actor.mainSprite.isFinished()) {
                                    if(actor.anchorY2 >= cGame.titleY - cGame.toFixed(1) && !cGame.achievementDirty) {
                                        actor.setState(1);
                                        break;
                                    }
                                    actor.setState(0);
                                }
                                break;
                            case 4:
                                // State 4 waits until the lock is off and hits has run out, and
                                // also clears choice.
                                if(!locked && hits <= 0) {
                                    if(actor.anchorY2 >= cGame.titleY - cGame.toFixed(1) && !cGame.achievementDirty) {
                                        actor.setState(1);
                                    } else {
                                        actor.setState(0);
                                    }
                                    if(choice != -1) {
                                        choice = -1;
                                    }
                                }
                                break;
                            case 5:
                                // State 5 falls with the same growing speed in lives until it
                                // reaches the ground.
                                if(actor.anchorY2 < cGame.titleY - cGame.toFixed(1)) {
                                    lives++;
                                    actor.anchorY2 += cGame.toFixed(lives);
                                    break;
                                }
                                // Any stats[51] other than -1 and 10 stops here every frame: the
                                // game is paused and cells 25 and 26 are placed at the actor, 26
                                // being 120 cells higher.
                                if(cGame.stats[51] != -1 && cGame.stats[51] != 10) {
                                    cGame.paused2 = true;
                                    cGame.setCellValue(2, 25, 2, actor.posX);
                                    cGame.setCellValue(2, 25, 3, actor.posY);
                                    cGame.setCellValue(2, 26, 2, actor.posX);
                                    cGame.setCellValue(2, 26, 3, actor.posY - 120);
                                    cGame.setCellFlag(2, 25, true);
                                    cGame.setCellFlag(2, 26, true);
                                    break;
                                }
                                // setState(7) does not end this frame's state 5 handling; the
                                // checks below still run.
                                if(pattern == -1) {
                                    actor.setState(7);
                                }
                                if(!bossActive) {
                                    cGame.cursor = 2;
                                    cGame.cursorIndex = 3000;
                                    cGame.setGroupVisible(0, true, true);
                                    break;
                                }
                                if(pattern == 13) {
                                    // pay out the counter in steps while dropping items
                                    if(phaseCounter == 0) {
                                        if(crosshairSharedSprite == null) {
                                            crosshairSharedSprite = new Animation(cGame.sprites[31], anchorX, anchorY3);
                                            crosshairSharedSprite.playSequence(3, -1);
                                        }
                                        // Totals are computed only while phaseCounter is 0.
                                        // Example: achievementCount 1200 gives payoutTotal 300 and
                                        // step 10. For 30 frames one item drops and 10 is added,
                                        // ending at 1500. phaseCounter then runs 16 more steps to
                                        // 460 before the closing sequence plays. Below 4 the total
                                        // is 0 and the step is 1, so no item drops.
                                        payoutTotal = cGame.achievementCount / 4;
                                        payoutStep = payoutTotal / 30;
                                        if(payoutStep < 1) payoutStep = 1;
                                    }
                                    cursorX = cGame.toFixed(anchorX);
                                    cursorY = cGame.toFixed(anchorY3);
                                    if(phaseCounter < payoutTotal) {
                                        spawnVariant(bossDefs[0], cGame.toFixed(anchorX), cGame.toFixed(anchorY3), -4);
                                        cGame.achievementCount += payoutStep;
                                        cGame.setCellText(2, 11, cGame.formatWithSeparators(cGame.achievementCount, cGame.numberFormat));
                                    }
                                    phaseCounter += payoutStep;
                                    // After this one-shot sequence finishes, the pattern switch
                                    // resets pattern to -1, and state 5 then moves to state 7.
                                    if(phaseCounter >= (payoutTotal + (payoutStep << 4))) {
                                        if(crosshairSharedSprite != null && crosshairSharedSprite.sequenceIndex != 5) {
                                            crosshairSharedSprite.playSequence(5, 1);
                                        }
                                    }
                                    break;
                                }
                                if(pattern == 17) {
                                    if(phaseCounter == 0) {
                                        if(crosshairSharedSprite == null) {
                                            crosshairSharedSprite = new Animation(cGame.sprites[31], anchorX, anchorY3);
                                            crosshairSharedSprite.playSequence(4, -1);
                                        }
                                        payoutTotal = cGame.rewardCount / 4;
                                        payoutStep = payoutTotal / 30;
                                        if(payoutStep < 1) payoutStep = 1;
                                    }
                                    cursorX = cGame.toFixed(anchorX);
                                    cursorY = cGame.toFixed(anchorY3);
                                    if(phaseCounter < payoutTotal) {
                                        spawnVariant(bossDefs[0], cGame.toFixed(anchorX), cGame.toFixed(anchorY3), -5);
                                        cGame.rewardCount += payoutStep;
                                        cGame.setCellText(2, 12, cGame.formatWithSeparators(cGame.rewardCount, cGame.numberFormat));
                                    }
                                    phaseCounter += payoutStep;
                                    if(phaseCounter >= (payoutTotal + (payoutStep << 4))) {
                                        if(crosshairSharedSprite != null && crosshairSharedSprite.sequenceIndex != 6) {
                                            crosshairSharedSprite.playSequence(6, 1);
                                        }
                                    }
                                    break;
                                }
                                // Group 3 is shown when cooldown is 0, otherwise group 2.
                                cGame.setGroupVisible(6, false, false);
                                cGame.setGroupVisible(cGame.cooldown == 0 ? 3 : 2, true, true);
                                break;
                            case 6:
                                // State 6 returns to mid-screen height at 1 unit per frame,
                                // keeping x, then resumes state 0.
                                if(actor.moveToward(actor.anchorX2, cGame.toFixed(cGame.screenHeight >> 1), cGame.toFixed(1))) {
                                    actor.setState(0);
                                }
                                break;
                            default:
                                break;
                            }
                            actor.checkCollisions();
                            // hitCount is reset after every collision check.
                            actor.hitCount = 0;
                        }
                        break;
                    case 1001:
                        actor.mainSprite.advance(cGame.frameDelta);
                        if(actor.bodySprite != null) {
                            actor.bodySprite.advance(cGame.frameDelta);
                        }

                        if(!actor.frozen && cGame.getTutorialState() == 0 && !actor.dead && !actor.frozen) {
                            // Setting firstRun here means that, from the next actor visited on,
                            // only 1000 actors update.
                            if(cGame.stats[51] == 6 && actor.data[13] == 15 && actor.anchorX2 <= nearX) {
                                cGame.hudButtonRight = actor;
                                cGame.offsetX = actor.posX;
                                cGame.offsetY = actor.posY;
                                cGame.firstRun = true;
                            }
                            // Once in state 3, an actor takes no more hits and causes no contact.
                            if(actor.state != 3) {
                                int[] bounds = actor.buildPath(actor.posX, actor.posY, 0);
                                int[] bounds2 = actor.getBounds(0);
                                int[] bounds3 = cGame.hud.buildPath(cGame.hud.posX, cGame.hud.posY, 0);
                                // Contact with hud bounds 3 counts only while cursorSprite is
                                // still playing.
                                if(actor.state != 3 && actor.state != 2 && actor.anchorX2 < cGame.toFixed(cGame.screenWidth) && cursorSprite != null
                                        && !cursorSprite.isFinished() && cGame.boxesOverlap(bounds, cGame.hud.getBounds(3))) {
                                    // When angry is set, or the kind is at most the rankTable
                                    // threshold, contact zeroes data[11]. Otherwise each frame of
                                    // contact subtracts flags[0] / 6, for example 10 at 60.
                                    if(!angry && actor.data[13] > cGame.rankTable[1][hitHighest(34)]) {
                                        actor.data[11] -= flags[0] / 6;
                                    } else {
                                        actor.data[11] = 0;
                                    }
                                }
                                for(int i = 0; i < cGame.gridA.length; i++) {
                                    if(actor.state != 3 && cGame.gridA[i][3] == 2) {
                                        int[] bounds4 = cGame.currentLayout.getBounds(i);
                                        bounds4[0] += cGame.gridA[i][0];
                                        bounds4[1] += cGame.gridA[i][1];
                                        bounds4[2] += cGame.gridA[i][0];
                                        bounds4[3] += cGame.gridA[i][1];
                                        // Type 36 entries kill on contact through getBounds(0) and
                                        // are not used up, so one entry can hit several actors.
                                        if(cGame.gridA[i][4] == 36) {
                                            if(cGame.boxesOverlap(bounds4, bounds2)) {
                                                actor.data[11] = 0;
                                                actor.setState2(3);
                                            }
                                        } else if(actor.data[13] != 15 && cGame.boxesOverlap(bounds4, bounds)) {
                                            // Damage is stats[42] * 10 + 100, for example 120 at
                                            // stats[42] 2. Kind 15 is immune. Kind 14 loses points
                                            // but never switches state here.
                                            actor.data[11] -= cGame.stats[42] * 10 + 100;
                                            if(actor.state != 2 && actor.data[13] != 14) {
                                                actor.setState2(actor.data[11] <= 0 ? 3 : 2);
                                            }
                                            // The entry is used up, so it hits only once.
                                            cGame.gridA[i][3] = 1;
                                            cGame.gridA[i][7] = 0;
                                        }
                                    }
                                }
                                if(actor.state != 3 && pattern >= 0 && pattern <= 5) {
                                    // Kind 15 is only tested against gridB under pattern 3;
                                    // otherwise the loop ends at once.
                                    for(int i = 0; i < cGame.gridB.length && (pattern == 3 || actor.data[13] != 15); i++) {
                                        if(actor.state != 3 && cGame.gridB[i][3] == 2) {
                                            int[] bounds5 = cGame.currentLayout.getBounds(-2);
                                            bounds5[0] += cGame.gridB[i][0];
                                            bounds5[1] += cGame.gridB[i][1];
                                            bounds5[2] += cGame.gridB[i][0];
                                            bounds5[3] += cGame.gridB[i][1];
                                            // Pattern 2 tests the getBounds(0) box; the others
                                            // test the built path.
                                            if(cGame.boxesOverlap(bounds5, pattern == 2 ? bounds2 : bounds)) {
                                                // Pattern 0 always zeroes. Pattern 1 zeroes kinds 12
                                                // and 13 and damages the rest. Pattern 3 zeroes kind
                                                // 15 and damages the rest. Patterns 2, 4 and 5
                                                // always damage.
                                                switch(pattern) {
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
                                                    actor.setState2(actor.data[11] <= 0 ? 3 : 2);
                                                }
                                                cGame.gridB[i][3] = 1;
                                                // A type 1 entry that hits becomes type 19 and then
                                                // slides left at groundSpeed in the grid sweep.
                                                if(cGame.gridB[i][4] == 1) {
                                                    cGame.gridB[i][4] = 19;
                                                    cGame.gridB[i][7] = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                                if(actor.state != 3 && cGame.hud.state != 5 && cGame.hud.state != 6 && hits == 0) {
                                    if(cooldown3 == 10000 && pattern == 11 && crosshairSharedSprite != null && crosshairSharedSprite.sequenceIndex == 4) {
                                        if(cGame.boxesOverlap(bounds, bounds3)) {
                                            crosshairSharedSprite.playSequence(5, 1);
                                            // Setting -1250 means cooldown3 must climb 11250 units
                                            // of frameDelta back to 10000 before this branch can
                                            // fire again.
                                            cooldown3 = -1250;
                                        }
                                    } else if(cGame.boxesOverlap(bounds, bounds3)) {
                                        if(stageMode != 3 && stageMode != 0) {
                                            // cooldown3 is negative during that wait, so contact
                                            // then costs no life.
                                            if(cooldown3 >= 0 && actor.data[13] != 14) {
                                                cGame.hud.loseLife();
                                            }
                                        } else if(actor.data[13] != 15) {
                                            if(actor.data[13] == 14) {
                                                if(stageMode == 3) {
                                                    actor.data[11] = 0;
                                                }
                                            } else {
                                                actor.data[11] = 0;
                                            }
                                        }
                                    }
                                }
                                if(actor.data[11] <= 0) {
                                    // Drops spawn in the frame the actor dies, even if it entered
                                    // state 3 earlier in this frame. From the next frame, state 3
                                    // skips this whole block, so they spawn once.
                                    if(actor.state != 3) {
                                        actor.setState2(3);
                                    }
                                    // drop items on defeat
                                    if(actor.data[13] <= 11) {
                                        // Kinds 0 to 11 drop one item: a random bossDefs entry
                                        // from 1 to 4 when randomRange(0, 10) is 0, otherwise
                                        // bossDefs[0].
                                        if(cGame.randomRange(0, 10) == 0) {
                                            int index3 = cGame.randomRange(1, 4);
                                            spawnVariant(bossDefs[index3], actor.anchorX2, actor.anchorY2, -1);
                                        } else {
                                            spawnVariant(bossDefs[0], actor.anchorX2, actor.anchorY2, -1);
                                        }
                                    } else if(actor.data[13] != 12 && actor.data[13] != 13) {
                                        // Kind 14 drops ten items: m = 0, 4 and 8 use a random
                                        // bossDefs entry, the rest bossDefs[0]. Kind 15 drops
                                        // nothing.
                                        if(actor.data[13] == 14) {
                                            for(int m = 0; m < 10; m++) {
                                                spawnVariant(bossDefs[m % 4 == 0 ? cGame.randomRange(1, 4) : 0], actor.anchorX2, actor.anchorY2, -7);
                                            }
                                        }
                                    } else if(cGame.randomRange(0, 5) == 0) {
                                        for(int m = 0; m < 3; m++) {
                                            spawnVariant(bossDefs[0], actor.anchorX2, actor.anchorY2, m);
                                        }
                                    } else {
                                        spawnGroup(cGame.gameData, actor.anchorX2, actor.anchorY2, 2);
                                    }
                                }
                            }
                            // In stageMode 3, kinds 0 to 13 always use data[12] = 40, their
                            // leftward step in state 1.
                            if(actor.data[13] >= 0 && actor.data[13] <= 13 && stageMode == 3 && actor.data[12] != 40) {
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
                                    if(stageMode == 3) {
                                        actor.setState2(1);
                                        break;
                                    }
                                    // Kinds 0 to 11 first stop at screenWidth - 100 at 2 units per
                                    // frame, then wait out data[14] before moving left. In
                                    // stageMode 3 they skip both.
                                    if(actor.moveToward(cGame.toFixed(cGame.screenWidth - 100), actor.anchorY2, cGame.toFixed(2))) {
                                        actor.data[14] -= cGame.frameDelta;
                                        if(actor.data[14] <= 0) {
                                            actor.setState2(1);
                                        }
                                    }
                                    break;
                                case 14:
                                    // Kind 14 falls at data[12] units per frame, slowing by one
                                    // down to 15. Starting at 20 it moves 20, 19, 18, 17, 16, 15,
                                    // 15 until it reaches data[14] cells, then moves on in state
                                    // 1.
                                    actor.anchorY2 += cGame.toFixed(actor.data[12]);
                                    if(actor.data[12] > 15) {
                                        actor.data[12]--;
                                    }
                                    if(actor.anchorY2 >= cGame.toFixed(actor.data[14])) {
                                        actor.anchorY2 = cGame.toFixed(actor.data[14]);
                                        actor.data[12] = 15;
                                        actor.setState2(1);
                                    }
                                    break;
                                case 15:
                                    // For kind 15, currentAnim is a delay before the body sequence
                                    // 4 plays once.
                                    if(actor.currentAnim > 0) {
                                        actor.currentAnim -= cGame.frameDelta;
                                        if(actor.currentAnim <= 0) {
                                            actor.bodySprite.playSequence(4, 1);
                                        }
                                    }
                                    if(!actor.bodySprite.isFinished()) {
                                        // Only an actor whose posY equals half the screen height
                                        // plus one steers its body sprite toward the hud's y, by 6
                                        // per frame, or 3 when stats[51] is -1.
                                        if(actor.posY == (cGame.screenHeight >> 1) + 1) {
                                            if(actor.bodySprite.positionY < cGame.hud.posY) {
                                                actor.bodySprite.positionY += cGame.stats[51] == -1 ? 3 : 6;
                                            } else if(actor.bodySprite.positionY > cGame.hud.posY) {
                                                actor.bodySprite.positionY -= cGame.stats[51] == -1 ? 3 : 6;
                                            }
                                        }
                                        break;
                                    }
                                    if(actor.currentAnim <= 0) {
                                        if(actor.posY == (cGame.screenHeight >> 1) + 1) {
                                            actor.anchorY2 = cGame.toFixed(actor.bodySprite.positionY);
                                        }
                                        // The actor takes the body sprite's last y before
                                        // bodySprite is dropped; other branches here check it for
                                        // null.
                                        actor.bodySprite = null;
                                        actor.setState2(1);
                                    }
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                // && binds tighter than ||. Kinds 12 and 13 stand still while the
                                // hud is in state 5 or 7; every other kind always moves.
                                if(cGame.hud.state != 5 && cGame.hud.state != 7 || actor.data[13] < 12 || actor.data[13] >= 14) {
                                    if(actor.data[13] == 14 && stageMode == 3) {
                                        actor.anchorX2 -= cGame.toFixed(scrollSpeed);
                                    } else {
                                        actor.anchorX2 -= cGame.toFixed(actor.data[12]);
                                    }
                                }
                                // Kinds 12 and 13 switch to run stage 2 once currentAnim runs
                                // below zero.
                                if(actor.data[13] == 12 || actor.data[13] == 13) {
                                    actor.currentAnim -= cGame.frameDelta;
                                    if(actor.currentAnim < 0) actor.setRunStage(2);
                                }
                                // Passing 100 units left of the screen releases the actor and the
                                // shared counters it holds.
                                if(actor.anchorX2 <= -cGame.toFixed(100)) {
                                    if(actor.data[13] != 12 && actor.data[13] != 13) {
                                        if(actor.data[13] == 15) {
                                            if(kind == 15 && kindRemaining > 0 && --kindRemaining <= 0) {
                                                kind = -1;
                                            }
                                            if(cGame.stats[51] != -1) {
                                                exiting = false;
                                                // A level of -1 at this point sets stats[51] back to
                                                // 6 and level to 1.
                                                if(level == -1) {
                                                    cGame.stats[51] = 6;
                                                    level = 1;
                                                }
                                            }
                                        }
                                    } else {
                                        bonusSpawned = false;
                                    }
                                    actor.action = -1;
                                }
                                break;
                            case 2:
                                if(actor.lastState == 1) {
                                    actor.anchorX2 -= cGame.toFixed(actor.data[12]);
                                } else if(actor.lastState == 0) {
                                    // Integer division: posY 170 gives 170 / 80 * 300 = 600. If
                                    // equal, the actor keeps approaching and counts down only on
                                    // arrival. If not, it counts down at once and then recovers
                                    // into state 1.
                                    if(actor.data[14] == actor.posY / 80 * 300) {
                                        if(actor.moveToward(cGame.toFixed(cGame.screenWidth - 100), actor.anchorY2, cGame.toFixed(2))) {
                                            actor.data[14] -= cGame.frameDelta;
                                        }
                                    } else {
                                        actor.data[14] -= cGame.frameDelta;
                                        if(actor.data[14] <= 0) {
                                            actor.lastState = 1;
                                        }
                                    }
                                }
                                // Once the hit sequence ends and the actor is still alive, it
                                // resumes the state it had before the hit.
                                if(actor.data[11] > 0 && actor.mainSprite.isFinished()) {
                                    actor.setState2(actor.lastState);
                                }
                                if(actor.anchorX2 <= -cGame.toFixed(100)) {
                                    if(actor.data[13] == 12 || actor.data[13] == 13) {
                                        bonusSpawned = false;
                                    }
                                    actor.action = -1;
                                }
                                break;
                            case 3:
                                // The kill stat is added once, since action -1 unlinks the actor
                                // on the next frame.
                                if(actor.mainSprite.isFinished()) {
                                    if(kind == 15 && kindRemaining > 0 && actor.data[13] == 15 && --kindRemaining <= 0) {
                                        kind = -1;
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
                            // Enemies shift 20 units per frame under direction 1 and 3, in the
                            // same sense as the background pieces.
                            switch(direction) {
                            case 1:
                                actor.anchorY2 += cGame.toFixed(20);
                                break;
                            case 3:
                                actor.anchorY2 -= cGame.toFixed(20);
                                break;
                            default:
                                break;
                            }

                            // The slot holds this same actor, so this writes its cell position
                            // before the final syncTile. A dying or released actor is removed from
                            // its slot instead.
                            for(int i = 0; i < cGame.bonusSlots.length; i++) {
                                if(cGame.bonusSlots[i] == actor) {
                                    if(actor.state != 3 && actor.action != -1) {
                                        cGame.bonusSlots[i].posX = cGame.toCell(actor.anchorX2);
                                        cGame.bonusSlots[i].anchorX2 = actor.anchorX2;
                                        cGame.bonusSlots[i].posY = cGame.toCell(actor.anchorY2);
                                        cGame.bonusSlots[i].anchorY2 = actor.anchorY2;
                                        break;
                                    }
                                    cGame.bonusSlots[i] = null;
                                    break;
                                }
                            }
                        }
                        break;
                    case 1002:
                    case 1003:
                        // Only the scroll anchor does work; other 1002 and 1003 actors are moved
                        // by it.
                        if(actor == cGame.scrollAnchor) {
                            if(cGame.hud.state != 5 && cGame.hud.state != 7) {
                                // scroll all background objects
                                for(Actor actor2 = firstObject; actor2 != null; actor2 = actor2.next2) {
                                    if(actor2.action == 1003 || actor2.action == 1002) {
                                        switch(direction) {
                                        case 1:
                                            actor2.anchorY2 += cGame.toFixed(20);
                                            break;
                                        case 3:
                                            actor2.anchorY2 -= cGame.toFixed(20);
                                            break;
                                        default:
                                            break;
                                        }
                                        if(actor2.action == 1003) {
                                            if(actor2.data[5] != 7 && (direction != 2 || actor2.data[5] == 7)) {
                                                actor2.anchorX2 -= cGame.toFixed(scrollSpeed);
                                                // Wrapping adds two screen widths: at width 480, a
                                                // piece at -480 jumps to +480, so two copies tile
                                                // the band.
                                                if(actor2.anchorX2 <= -cGame.toFixed(cGame.screenWidth)) {
                                                    actor2.anchorX2 = (cGame.toFixed(cGame.screenWidth) << 1) + actor2.anchorX2;
                                                }
                                                actor2.mainSprite.advance(cGame.frameDelta);
                                            }
                                        } else if(cGame.hud.state != 5 && (cGame.achievementDirty || actor2.data[5] != 7)
                                                && (direction != 2 || actor2.data[5] == 7)) {
                                            // When scrollSpeed equals hpBonus, each piece moves at
                                            // its own data[16]; otherwise all move at scrollSpeed.
                                            actor2.anchorX2 -= cGame.toFixed(scrollSpeed == hpBonus ? actor2.data[16] : scrollSpeed);
                                            // groundSpeed comes from the piece whose data[17] is 0
                                            // and is reused to move spent gridB entries.
                                            if(actor2.data[17] == 0) groundSpeed = actor2.data[16];
                                            if(actor2.data[5] == 7) {
                                                if(actor2.anchorX2 <= -cGame.toFixed(cGame.screenWidth)) {
                                                    actor2.anchorX2 = cGame.toFixed(cGame.screenWidth << 1) + actor2.anchorX2;
                                                }
                                            } else if(actor2.anchorX2 <= -cGame.toFixed(cGame.screenWidth)) {
                                                actor2.anchorX2 = (cGame.toFixed(cGame.screenWidth) << 1) + actor2.anchorX2;
                                            }
                                            actor2.mainSprite.advance(cGame.frameDelta);
                                        }
                                    }
                                }
                                // During achievementDirty the anchor's y ends each phase.
                                // Direction 1 stops at -22 cells and becomes 2, with lives reset
                                // to 3 and stat 15 counted. Direction 3 stops at -542 cells and
                                // clears achievementDirty.
                                if(cGame.achievementDirty) {
                                    if(cGame.toCell(actor.anchorY2) >= -22 && direction == 1) {
                                        direction = 2;
                                        lives = 3;
                                        cGame.addStat(15, 1);
                                    } else if(direction == 3 && cGame.toCell(actor.anchorY2) <= -542) {
                                        direction = 0;
                                        cGame.achievementDirty = false;
                                    }
                                }
                                break;
                            }
                            // Reached only by the anchor while the hud is in state 5 or 7. score
                            // switches between a negative and a positive draw on each frame.
                            if(score >= 0) {
                                score = cGame.randomRange(-20, -5);
                            } else {
                                score = cGame.randomRange(5, 20);
                            }
                        }
                        break;
                    case 1004:
                        actor.mainSprite.advance(cGame.frameDelta);
                        // The body sprite of a 1004 actor only advances under patterns 6 to 11.
                        if(pattern >= 6 && pattern <= 11 && !actor.bodySprite.isFinished()) {
                            actor.bodySprite.advance(cGame.frameDelta);
                        }
                        if(!actor.frozen && cGame.getTutorialState() == 0) {
                            actor.updateAttacks();
                        }
                        break;
                    case 1005:
                        actor.mainSprite.advance(cGame.frameDelta);
                        actor.bodySprite.advance(cGame.frameDelta);
                        auxSprite.advance(cGame.frameDelta);
                        if(!actor.frozen) {
                            for(int i = 0; i < cGame.gridA.length; i++) {
                                // An x or y of exactly 0 counts as outside, as does anything past
                                // the screen size.
                                if(cGame.gridA[i][0] > cGame.screenWidth || cGame.gridA[i][0] <= 0 || cGame.gridA[i][1] > cGame.screenHeight || cGame.gridA[i][1] <= 0) {
                                    // A type 36 entry leaving clears exiting and disables the
                                    // lastSlot check, except when stats[51] is -1.
                                    if(cGame.stats[51] != -1 && cGame.gridA[i][4] == 36) {
                                        exiting = false;
                                        lastSlot = -1;
                                    }
                                    cGame.gridA[i][3] = 0;
                                    cGame.gridA[i][0] = 0;
                                    cGame.gridA[i][1] = 0;
                                    cGame.gridA[i][2] = 0;
                                    cGame.gridA[i][4] = 0;
                                    cGame.gridA[i][5] = 0;
                                    cGame.gridA[i][6] = 0;
                                    cGame.gridA[i][7] = 0;
                                }
                                // State 0 entries are wiped every sweep. State 2 entries are moved
                                // by updateAction, whose second argument is 0, 1 or 2 for gridA,
                                // gridB and gridC.
                                switch(cGame.gridA[i][3]) {
                                case 0:
                                    cGame.gridA[i][0] = 0;
                                    cGame.gridA[i][1] = 0;
                                    cGame.gridA[i][2] = 0;
                                    cGame.gridA[i][3] = 0;
                                    cGame.gridA[i][4] = 0;
                                    cGame.gridA[i][5] = 0;
                                    cGame.gridA[i][6] = 0;
                                    cGame.gridA[i][7] = 0;
                                    break;
                                case 2:
                                    actor.updateAction(i, 0);
                                    break;
                                default:
                                    break;
                                }
                            }
                            for(int i = 0; i < cGame.gridB.length; i++) {
                                // gridB allows a 30-cell margin, and clearing also drops its
                                // itemSlots entry and all 15 gridD values.
                                if(cGame.gridB[i][0] > cGame.screenWidth + 30 || cGame.gridB[i][0] <= -30 || cGame.gridB[i][1] > cGame.screenHeight + 30 || cGame.gridB[i][1] <= -30) {
                                    cGame.gridB[i][3] = 0;
                                    cGame.gridB[i][0] = 0;
                                    cGame.gridB[i][1] = 0;
                                    cGame.gridB[i][2] = 0;
                                    cGame.gridB[i][4] = 0;
                                    cGame.gridB[i][5] = 0;
                                    cGame.gridB[i][6] = 0;
                                    cGame.gridB[i][7] = 0;
                                    cGame.itemSlots[i] = null;
                                    for(int m = 0; m < 15; m++) {
                                        cGame.gridD[i][m] = 0;
                                    }
                                }
                                switch(cGame.gridB[i][3]) {
                                case 0:
                                    cGame.gridB[i][0] = 0;
                                    cGame.gridB[i][1] = 0;
                                    cGame.gridB[i][2] = 0;
                                    cGame.gridB[i][3] = 0;
                                    cGame.gridB[i][4] = 0;
                                    cGame.gridB[i][5] = 0;
                                    cGame.gridB[i][6] = 0;
                                    cGame.gridB[i][7] = 0;
                                    cGame.itemSlots[i] = null;
                                    for(int m = 0; m < 15; m++) {
                                        cGame.gridD[i][m] = 0;
                                    }
                                    break;
                                case 1:
                                    if(cGame.gridB[i][4] == 19) {
                                        cGame.gridB[i][0] -= groundSpeed;
                                    }
                                    break;
                                case 2:
                                    actor.updateAction(i, 1);
                                    break;
                                default:
                                    break;
                                }
                                // A type 1 gridB entry reaching titleY stops being active and
                                // shows frame 19.
                                if(cGame.gridB[i][4] == 1 && cGame.gridB[i][3] == 2
                                        && cGame.gridB[i][1] >= cGame.toCell(cGame.titleY)) {
                                    cGame.gridB[i][3] = 1;
                                    setSlotFrame(19, i, 1);
                                }
                            }
                            for(int i = 0; i < cGame.gridC.length; i++) {
                                if(cGame.gridC[i][0] > cGame.screenWidth || cGame.gridC[i][0] <= 0 || cGame.gridC[i][1] > cGame.screenHeight || cGame.gridC[i][1] <= 0) {
                                    cGame.gridC[i][3] = 0;
                                    cGame.gridC[i][0] = 0;
                                    cGame.gridC[i][1] = 0;
                                    cGame.gridC[i][2] = 0;
                                    cGame.gridC[i][4] = 0;
                                    cGame.gridC[i][5] = 0;
                                    cGame.gridC[i][6] = 0;
                                    cGame.gridC[i][7] = 0;
                                    cGame.gridC[i][8] = 0;
                                    cGame.gridC[i][9] = 0;
                                }
                                switch(cGame.gridC[i][3]) {
                                case 0:
                                    cGame.gridC[i][0] = 0;
                                    cGame.gridC[i][1] = 0;
                                    cGame.gridC[i][2] = 0;
                                    cGame.gridC[i][3] = 0;
                                    cGame.gridC[i][4] = 0;
                                    cGame.gridC[i][5] = 0;
                                    cGame.gridC[i][6] = 0;
                                    cGame.gridC[i][7] = 0;
                                    cGame.gridC[i][8] = 0;
                                    cGame.gridC[i][9] = 0;
                                    break;
                                case 2:
                                    actor.updateAction(i, 2);
                                    // entries that reach the box of the last gridA slot are cleared
                                    if(lastSlot != -1) {
                                        int[] bounds = cGame.currentLayout.getBounds(lastSlot);
                                        bounds[0] += cGame.gridA[lastSlot][0];
                                        bounds[1] += cGame.gridA[lastSlot][1];
                                        bounds[2] += cGame.gridA[lastSlot][0];
                                        bounds[3] += cGame.gridA[lastSlot][1];

                                        // The box test is inclusive. A matching entry is set to
                                        // state 0 and is wiped on the next sweep.
                                        if(cGame.gridC[i][0] >= bounds[0] && cGame.gridC[i][0] <= bounds[2]
                                                && cGame.gridC[i][1] >= bounds[1] && cGame.gridC[i][1] <= bounds[3]) {
                                            cGame.gridC[i][3] = 0;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                        break;
                    case 1006:
                        actor.mainSprite.advance(cGame.frameDelta);
                        if(actor.bodySprite != null) {
                            actor.bodySprite.advance(cGame.frameDelta);
                        }
                        if(!actor.frozen && cGame.getTutorialState() == 0) {
                            actor.updateBehavior();
                        }
                        break;
                    case 1007:
                        actor.mainSprite.advance(cGame.frameDelta);
                        if(actor.bodySprite != null) {
                            actor.bodySprite.advance(cGame.frameDelta);
                        }
                        if(!actor.frozen && cGame.getTutorialState() == 0) {
                            actor.update();
                        }
                        break;
                    case 1008:
                        actor.mainSprite.advance(cGame.frameDelta);
                        // 1008 actors update even while the tutorial state is non-zero.
                        if(!actor.frozen) {
                            actor.update2();
                        }
                        break;
                    default:
                        break;
                    }
                    // Every actor that was not released is synced after its update.
                    actor.syncTile();
                }
            }
        }
    }
}
