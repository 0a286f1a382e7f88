package com.bribetec.android.CrazyHippoPro.MIDletName;

final class Actor implements Updatable {
  // MARK___class_declarations
  public static Animation  cursorSprite      = null;
  private static int       scrollY           = 0;                         // y movement
  private static int       scrollX           = 0;                         // x movement
  private static Animation auxSprite         = null;
  private static Animation shadowSprite      = null;
  private static Animation crosshairSprite   = null;
  private static boolean   started           = false;
  /**
   * Static, so these values are shared by every actor.
   */
  static int               difficulty        = 0,
                           limit             = 500,
                           direction         = 0,                         // 1 or 3 shifts every shot vertically by 20
                           killCount         = 0,
                           bits[]            = new int[22],
                           lastIndex         = -1,
                           score             = 0,
                           projectiles[][]   = new int[4][],
                           bossDefs[][]      = new int[5][],
                           lives             = 3,
                           hits              = 0,
                           choice            = -1;
  static boolean           locked            = false;
  private static int       groundLimit       = cGame.toFixed(575),        // x where the actor stops entering and re-enters from
                           midLimit          = cGame.toFixed(150),        // upper y bound while diving
                           spawnX            = cGame.toFixed(200),        // upper y bound while hovering
                           bottomLimit       = cGame.toFixed(430),        // lower y bound
                           farLeft           = -cGame.toFixed(200),       // x past which the actor re-enters
                           jumpKind          = 0,                         // attack type, partly random
                           roundTimer        = 0,                         // time spent in the current attack
                           invulnTimer       = 0;                         // timed immortality for having just had a hit
  private static boolean   allowSpawn        = true;
  private Actor            next,
                           previous;
  public Animation         mainSprite        = null;
  private Animation        bodySprite        = null;
  int                      state             = 0,                         // current action
                           posX              = 0,
                           posY              = 0,
                           currentAnim       = 0;
  private int              facing            = 1,                         // side pose state
                           anchorX           = 0,                         // fixed point world position
                           anchorY           = 0,
                           currentMode       = -1,
                           action            = 0,
                           dirIndex          = 0,
                           damage            = 0,
                           animFrame         = -1,
                           altData[]         = null,                      // returned bounds holder
                           data[];
  private boolean          dead              = false,
                           frozen            = false;
  private int              hitCount          = 0;
  // ///////////////////////////////////////////////////////////////////

  // MARK___actor_sequence_process
  private void updateBoss() {
    if (!this.dead && !this.frozen) {
      boolean finished = mainSprite.isFinished();
      {
        // The multiply runs before the shift. For example, scrollX 64 with frameDelta 50 gives
        // 1024 * 50 = 51200, and >> 10 gives 50, so the step is scroll * frameDelta / 64. A large
        // scroll times frameDelta can overflow int before the shift.
        anchorX += (scrollX << 4) * cGame.frameDelta >> 10; // x mov
        anchorY += (scrollY << 4) * cGame.frameDelta >> 10; // y mov
      }
      if (invulnTimer > 0) {
        invulnTimer--;
      }
      switch (state) {
      case 0:
        if (anchorX <= groundLimit) { // stop x not y
          scrollX = 0;
          anchorX = groundLimit;
          // Below 100 gives kind 1, below 200 kind 2, the rest kind 3. Kind 3 starts with
          // direction 2, the others with 1.
          jumpKind = cGame.randomRange(0, 300);
          if (jumpKind < 100) {
            jumpKind = 1;
          } else if (jumpKind < 200) {
            jumpKind = 2;
          } else {
            jumpKind = 3;
          }
          setDirection((jumpKind == 3) ? 2 : 1);
        }
        break;
      case 1:
        scrollX = 0;
        // Reverses only at the bounds, so the vertical speed holds between them.
        if (anchorY <= spawnX) {
          scrollY = cGame.toFixed(data[14]);
        } else if (anchorY >= bottomLimit) {
          scrollY = -cGame.toFixed(data[14]);
        }
        {
          // The attack lasts data[12] time units. Meanwhile currentAnim counts down to the next
          // runStage(3).
          if (roundTimer < data[12]) {
            roundTimer += cGame.frameDelta;
            currentAnim -= cGame.frameDelta;
            if (currentAnim <= 0) {
              runStage(3);
            }
            break;
          }
        }
        randomizeState();
        break;
      case 2:
        scrollX = 0;
        scrollY = 0;
        if (finished) {
          setDirection(3);
        }
        break;
      case 3:
        if (finished) {
          randomizeState();
        }
        break;
      case 4:
        if (finished) {
          setDirection(5);
          // Only kind 4 starts moving when state 5 begins.
          if (jumpKind == 4) {
            scrollX = -cGame.toFixed(data[15]);
            scrollY = cGame.toFixed(data[16]);
          } else {
            scrollX = 0;
            scrollY = 0;
          }
        }
        break;
      case 5:
        switch (jumpKind) {
        default:
          break;
        case 4:
          // Past farLeft, the actor re-enters at groundLimit from the top, falling at data[16].
          if (anchorX < farLeft) { // offscreen
            anchorX = groundLimit;
            anchorY = 0;
            scrollX = 0;
            scrollY = cGame.toFixed(data[16]);
          }
          // Exact equality works because re-entry sets anchorX to groundLimit and scrollX stays 0
          // until the loop resets.
          if (anchorX == groundLimit) {
            if (anchorY >= bottomLimit) { // stop to reset the loop
              anchorY = bottomLimit;
              scrollY = 0;
              randomizeState();
            }
          } else {
            if (anchorY <= midLimit) {
              scrollY = cGame.toFixed(data[16]);
            } else if (anchorY >= bottomLimit) {
              scrollY = -cGame.toFixed(data[16]);
            }
          }
          break;
        case 5:
          // The first half of the round tracks the hero's y; for example, data[12] 2000 gives
          // 1000. Then comes a pause of data[13] << 1, then a dash at 16 times the tracking speed.
          if (roundTimer < data[12] >> 1) {
            roundTimer += cGame.frameDelta;
            if (cGame.hud.anchorY > anchorY) {
              scrollY = cGame.toFixed(data[14]);
            } else if (cGame.hud.anchorY < anchorY) {
              scrollY = -cGame.toFixed(data[14]);
            } else {
              scrollX = 0;
              scrollY = 0;
            }
          }
          else {
            if (currentAnim < data[13] << 1) {
              currentAnim += cGame.frameDelta;
              scrollX = 0;
              scrollY = 0;
            } else {
              // 20000 marks that the dash has already wrapped, so the dash speed is not restored
              // while dropping back in. This relies on data[13] << 1 staying at or below 20000, or
              // the pause branch above runs again.
              if (currentAnim != 20000) {
                scrollX = -cGame.toFixed(data[14] << 4);
              }
              if (anchorX <= farLeft) { // offscreen
                anchorX = groundLimit;
                anchorY = 0;
                scrollX = 0;
                scrollY = cGame.toFixed(data[16]);
                currentAnim = 20000;
              }
            }
            if (anchorX == groundLimit) {
              if (anchorY >= bottomLimit) { // stop to reset the loop
                anchorY = bottomLimit;
                scrollY = 0;
                randomizeState();
              }
            }
          }
          break;
        }
        break;
      case 6:
        scrollX = 0;
        scrollY = 0;
        // Once the death animation ends, action becomes -1 and spawning is allowed again.
        if (finished) {
          action = -1;
          allowSpawn = true;
        }
        break;
      }
      // Skipped while dying, so no damage or contact is tested in state 6.
      if (state != 6) {
        // test any shots
        for (int ii = 0; ii < cGame.gridA.length; ++ii) {
          if (cGame.gridA[ii][3] == 2) {
            // The layout's bounds are relative; adding the shot position places them.
            int[] box2 = cGame.currentLayout.getBounds(ii);
            box2[0] += cGame.gridA[ii][0];
            box2[1] += cGame.gridA[ii][1];
            box2[2] += cGame.gridA[ii][0];
            box2[3] += cGame.gridA[ii][1];
            if (cGame.intersects(box2, getBounds(1))) {
              // Every overlapping shot takes one point off data[11], even while invulnTimer runs.
              // A hit only starts the timer and never extends it.
              --data[11];
              if (invulnTimer == 0) {
                invulnTimer = 21;
              }
              if (data[11] <= 0) {
                if (state != 6) {
                  invulnTimer = 0;
                  setDirection(6);
                }
              }
              // Kind 36 shots stay live and pass through. Any other kind is flagged 1 and its
              // frame reset.
              if (cGame.gridA[ii][4] != 36) {
                cGame.gridA[ii][3] = 1;
                cGame.gridA[ii][7] = 0;
              }
            }
          }
        }
        // test boss shots
        for (int ii = 0; ii < cGame.gridB.length; ++ii) {
          if (cGame.gridB[ii][3] == 2) {
            int[] box2 = cGame.currentLayout.getBounds(-2);
            box2[0] += cGame.gridB[ii][0];
            box2[1] += cGame.gridB[ii][1];
            box2[2] += cGame.gridB[ii][0];
            box2[3] += cGame.gridB[ii][1];
            if (cGame.intersects(box2, getBounds(1))) {
              --data[11];
              if (data[11] <= 0) {
                if (state != 6) {
                  invulnTimer = 0;
                  setDirection(6);
                }
              }
              if (invulnTimer == 0) {
                invulnTimer = 21;
              }
              cGame.gridB[ii][3] = 1;
              // All hit shots get flag 1. Kind 1 also turns into kind 19 with its frame reset.
              if (cGame.gridB[ii][4] == 1) {
                cGame.gridB[ii][4] = 19;
                cGame.gridB[ii][7] = 0;
              }
            }
          }
        }
        // test touching the hero
        if (cGame.hud.state != 6 && cGame.hud.state != 4 && cGame.hud.state != 5) {
          if (cGame.intersects(getBounds(0), cGame.hud.getBounds(0))) {
            cGame.hud.loseLife();
          }
        }
      }
      syncTile();
      hitCount = 0;
    }
  }

  /**
   * kind picks the grid: 0 is gridA, 1 is gridB, 2 and 3 are gridC. ii indexes that grid.
   */
  private void updateAction(int ii, int kind) {
    int temp1 = 0,
        temp2 = 0;
    switch (kind) {
    default:
      break;
    case 0:
      cGame.gridA[ii][0] += cGame.gridA[ii][9]; // speed
      // x moves before the speed grows. From speed 0, the first seven calls cover 0+1+...+6 = 21
      // units, then 7 per call.
      if (cGame.gridA[ii][9] < 7) { // accelerate up to 7
        ++cGame.gridA[ii][9];
      }
      switch (Actor.direction) {
      default:
        break;
      case 1:
        cGame.gridA[ii][1] += 20;
        break;
      case 3:
        cGame.gridA[ii][1] -= 20;
        break;
      }
      break;
    case 1:
      switch (cGame.gridB[ii][4]) {
      default:
        break;
      case 0:
      case 2:
      case 3:
      case 4:
        cGame.gridB[ii][0] += cGame.gridB[ii][9]; // speed
        if (cGame.gridB[ii][9] < 7) { // accelerate up to 7
          ++cGame.gridB[ii][9];
        }
        // check end projectile last thing
        if (cGame.gridB[ii][4] == 4 || cGame.gridB[ii][4] == 3 || cGame.gridB[ii][4] == 2) {
          // [5] is the launch x. Kinds 2 to 4 are switched off (flag 0) once 200 units past it.
          // Kind 0 has no such limit here.
          if (cGame.gridB[ii][0] - cGame.gridB[ii][5] >= 200) { // max distance
            cGame.gridB[ii][3] = 0;
          }
        }
        break;
      case 1:
        temp1 = cGame.currentLayout.data[11] >> 2; // speed
        cGame.gridB[ii][0] += temp1;
        // Parabola over d, the distance from launch x [5]. At d = 50 this is 2500 - 5000 = -2500.
        // At d = 0 and d = 100 it is 0, so the shot is back at height [2] after 100 units.
        temp1 = (cGame.gridB[ii][0] - cGame.gridB[ii][5]) * (cGame.gridB[ii][0] - cGame.gridB[ii][5]) - (cGame.gridB[ii][0] - cGame.gridB[ii][5])
            * 100;
        // The shift rounds toward negative infinity, so -2500 >> 5 is -79, not -78.
        cGame.gridB[ii][1] = cGame.gridB[ii][2] + (temp1 >> 5);
        break;
      case 5:
        cGame.gridB[ii][0] += cGame.gridB[ii][9]; // speed
        cGame.gridB[ii][1] = cGame.gridB[ii][2] + (cGame.sin(cGame.angle90 - cGame.gridB[ii][0]) >> 3);
        if (cGame.gridB[ii][9] < 7) { // accelerate up to 7
          ++cGame.gridB[ii][9];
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
          // Position before this move, so the frame can face along the step just taken.
          temp1 = cGame.gridB[ii][0];
          temp2 = cGame.gridB[ii][1];
        }
        // [2] selects the flight mode: -2 straight, -1 homing, 0 and 1 circling.
        switch (cGame.gridB[ii][2]) {
        default:
          break;
        case -2: // linear fly
          cGame.gridB[ii][0] += 14;
          break;
        case -1: // home in on the target item
          // itemSlots shares the shot's index. With no target, or a target in state 3, the shot
          // flies straight instead.
          if (cGame.itemSlots[ii] != null && cGame.itemSlots[ii].state != 3) {
            int targetX = cGame.itemSlots[ii].anchorX;
            int targetY = cGame.itemSlots[ii].anchorY;
            int speed = cGame.toFixed(2);
            int stepX = targetX - cGame.toFixed(cGame.gridB[ii][0]);
            int stepY = targetY - cGame.toFixed(cGame.gridB[ii][1]);
            // Per-call step in fixed point, scaled by elapsed time with the same >> 10 as the boss
            // movement.
            int maxStep = speed * cGame.frameDelta >> 10;
            int angle = cGame.angleOf(stepX, stepY);
            if (Math.abs(stepX) > maxStep) {
              stepX = cGame.sin(angle) * maxStep;
              // Clamped to the remaining distance so the shot never passes the target. The
              // exact-match test below depends on landing on it.
              if (Math.abs(stepX) > Math.abs(targetX - cGame.toFixed(cGame.gridB[ii][0]))) {
                stepX = targetX - cGame.toFixed(cGame.gridB[ii][0]);
              }
            }
            if (Math.abs(stepY) > maxStep) {
              stepY = maxStep * cGame.sin(cGame.angle90 - angle);
              if (Math.abs(stepY) > Math.abs(targetY - cGame.toFixed(cGame.gridB[ii][1]))) {
                stepY = targetY - cGame.toFixed(cGame.gridB[ii][1]);
              }
            }
            cGame.gridB[ii][0] += cGame.fromFixed(stepX);
            cGame.gridB[ii][1] += cGame.fromFixed(stepY);
            if (cGame.toFixed(cGame.gridB[ii][0]) == targetX && cGame.toFixed(cGame.gridB[ii][1]) == targetY) {
              cGame.gridB[ii][3] = 1; // remove on contact
            }
            setSlotFrame(frameForDirection(0, true, temp1, temp2, cGame.gridB[ii][0], cGame.gridB[ii][1]) + 6, ii, 1);
          } else {
            cGame.gridB[ii][0] += (cGame.gridB[ii][4] >= 9 && cGame.gridB[ii][4] <= 14) ? -14 : 14; // speed
            if (cGame.gridB[ii][4] >= 9 && cGame.gridB[ii][4] <= 14) {
              if (cGame.gridB[ii][4] != 12) {
                setSlotFrame(12, ii, 1);
              }
            } else {
              if (cGame.gridB[ii][4] != 6) {
                setSlotFrame(6, ii, 1);
              }
            }
          }
          break;
        case 0:
        case 1:
          // circle around the launch point
          cGame.gridB[ii][9] += (cGame.gridB[ii][2] == 0) ? 15 : -15;
          cGame.gridB[ii][0] = cGame.gridB[ii][5] + cGame.fromFixed(cGame.sin(cGame.angle90 - cGame.gridB[ii][9]) * 50);
          cGame.gridB[ii][1] = cGame.gridB[ii][6] + cGame.fromFixed(cGame.sin(cGame.gridB[ii][9]) * 50);
          // The exit needs exact equality, so [9] must move in whole steps of 15 from its start:
          // from 0, the +15 path reaches 255 after 17 calls and the -15 path reaches -360 after 24
          // calls. Any other start circles forever.
          if (cGame.gridB[ii][9] == 255 || cGame.gridB[ii][9] == -360) {
            // find out if more targets to right of shot
            temp1 = 0;
            // Homing is chosen only if some live bonus lies right of the shot.
            for (int slot = 0; slot < cGame.bonusSlots.length; slot++) {
              if (cGame.bonusSlots[slot] != null && cGame.bonusSlots[slot].state != 3 && cGame.bonusSlots[slot].posX > cGame.gridB[ii][0]) {
                temp1 = 1;
                break;
              }
            }
            cGame.gridB[ii][2] = (temp1 != 0) ? -1 : -2;
            if (temp1 != 0) {
              int pick;
              // This ends because the scan above found at least one live slot right of the shot.
              // Each pass draws a fresh index until it lands on such a slot.
              do {
                pick = cGame.randomRange(0, cGame.bonusSlots.length);
              } while (cGame.bonusSlots[pick] == null
                  || cGame.bonusSlots[pick].state == 3 || cGame.bonusSlots[pick].posX <= cGame.gridB[ii][0]);
              cGame.itemSlots[ii] = cGame.bonusSlots[pick];
            }
          }
          setSlotFrame(frameForDirection(cGame.gridB[ii][9], false, 0, 0, 0, 0) + 6, ii, 1);
          break;
        }
        ++cGame.gridD[ii][14]; // marker
        if (cGame.gridD[ii][14] == 2) { // small rate of draw skip
          cGame.gridD[ii][14] = 0;
          // update the projectile trail positions
          {
            // Runs from the tail down so each slot copies the older value before that value is
            // overwritten. [0..6] hold x, [7..13] hold y and [14] is the every-second-call
            // counter.
            for (int trail = 6; trail >= 0; trail--) {
              if (trail == 0) {
                cGame.gridD[ii][trail] = cGame.gridB[ii][0];
                cGame.gridD[ii][trail + 7] = cGame.gridB[ii][1];
              } else {
                cGame.gridD[ii][trail] = cGame.gridD[ii][trail - 1];
                cGame.gridD[ii][trail + 7] = cGame.gridD[ii][trail + 6];
              }
            }
          }
        }
        break;
      case 18:
        if (cGame.gridB[ii][2] == 0) {
          cGame.gridB[ii][0] += cGame.gridB[ii][9]; // speed
          // Kind 18 flies out to 300 units past launch, then [2] flips to 1 and it returns at the
          // same speed. There is no end test here.
          if (cGame.gridB[ii][0] - cGame.gridB[ii][5] >= 300) { // max distance
            cGame.gridB[ii][2] = 1;
          }
        } else {
          cGame.gridB[ii][0] -= cGame.gridB[ii][9]; // speed
        }
        if (cGame.gridB[ii][9] < 7) { // accelerate up to 7
          ++cGame.gridB[ii][9];
        }
        break;
      }
      // Direction 1 or 3 moves every shot 20 per call, whatever its kind.
      switch (Actor.direction) {
      default:
        break;
      case 1:
        cGame.gridB[ii][1] += 20;
        break;
      case 3:
        cGame.gridB[ii][1] -= 20;
        break;
      }
      break;
    case 2:
      switch (cGame.lastEvent) {
      default:
        break;
      case 0:
        cGame.gridC[ii][1] -= cGame.gridC[ii][9];
        break;
      case 1:
      case 3:
        cGame.gridC[ii][0] -= cGame.gridC[ii][9];
        break;
      case 2:
      case 4:
        if (cGame.gridC[ii][2] == 0) {
          cGame.gridC[ii][0] -= cGame.gridC[ii][9];
          break;
        }
        cGame.gridC[ii][1] -= 4;
        // Integer division by [2]: 1 gives 4, 2 gives 2, 3 or 4 give 1, and anything above 4 gives
        // 0. A zero [2] left through the branch above, so this never divides by zero.
        temp1 = 4 / cGame.gridC[ii][2];
        if (cGame.gridC[ii][9] == 0) {
          cGame.gridC[ii][0] -= temp1;
        } else {
          cGame.gridC[ii][0] += temp1;
        }
        cGame.gridC[ii][0] -= cGame.currentDialog.data[12];
        break;
      }
      switch (Actor.direction) {
      default:
        break;
      case 1:
        cGame.gridC[ii][1] += 20;
        break;
      case 3:
        cGame.gridC[ii][1] -= 20;
        break;
      }
      break;
    case 3:
      // [9] counts calls to wait before the item starts moving.
      if (cGame.gridC[ii][9] != 0) { // wait before moving
        --cGame.gridC[ii][9];
      } else {
        switch (cGame.gridC[ii][5]) {
        default:
          break;
        case 1:
          cGame.gridC[ii][0] -= cGame.currentLayout.data[11]; // speed
          // The vertical direction is re-aimed only while the hero is left of the item. Once
          // passed, it keeps the last direction.
          if (cGame.hud.posX < cGame.gridC[ii][0]) {
            if (cGame.hud.posY > cGame.gridC[ii][1]) {
              cGame.gridC[ii][2] = 2;
            } else if (cGame.hud.posY < cGame.gridC[ii][1]) {
              cGame.gridC[ii][2] = -2;
            }
          }
          cGame.gridC[ii][1] += cGame.gridC[ii][2]; // fly direction
          break;
        case 2:
          cGame.gridC[ii][0] -= cGame.currentLayout.data[11]; // speed
          cGame.gridC[ii][1] += cGame.gridC[ii][2]; // fly up/down distance
          break;
        }
      }
      break;
    }
  }

  // fills and returns the shared bounds array (left, top, right, bottom) for the given part
  private int[] getBounds(int ii) {
    // Created once and reused. Every call overwrites the same array, so a caller must read the
    // result before asking this actor for bounds again.
    if (altData == null) {
      altData = new int[4];
    }
    // With no mode, the array comes back as the last call left it, or all zeros on first use.
    if (currentMode != -1) {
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
          // Parts 2 and 3 of action 1000 take their box from the crosshair or cursor frame,
          // shifted by its offset and mirrored by facing. Free-moving actors mirror on the
          // opposite facing value.
          if (action == 1000 && (ii == 2 || ii == 3)) {
            int poseX, poseY;
            if (ii == 2) {
              poseX = crosshairSprite.sequences.frameOffsetX(crosshairSprite.sequenceIndex, crosshairSprite.frameIndex);
              poseY = crosshairSprite.sequences.frameOffsetY(crosshairSprite.sequenceIndex, crosshairSprite.frameIndex);
              crosshairSprite.sequences.frameBounds(altData, crosshairSprite.getFrameImage(), 0, 0, damage);
            } else {
              poseX = cursorSprite.sequences.frameOffsetX(cursorSprite.sequenceIndex, cursorSprite.frameIndex);
              poseY = cursorSprite.sequences.frameOffsetY(cursorSprite.sequenceIndex, cursorSprite.frameIndex);
              cursorSprite.sequences.frameBounds(altData, cursorSprite.getFrameImage(), 0, 0, damage);
            }
            if (!isFreeMoving()) {
              altData[0] = altData[0] + posX + ((facing == 1) ? poseX : -poseX);
              altData[1] = altData[1] + posY + poseY;
              altData[2] = altData[2] + posX + ((facing == 1) ? poseX : -poseX);
              altData[3] = altData[3] + posY + poseY;
            } else {
              altData[0] = altData[0] + posX + ((facing == 0) ? poseX : -poseX);
              altData[1] = altData[1] + posY + poseY;
              altData[2] = altData[2] + posX + ((facing == 0) ? poseX : -poseX);
              altData[3] = altData[3] + posY + poseY;
            }
          } else {
            mainSprite.sequences.sequenceBounds(altData, mainSprite.sequenceIndex, mainSprite.frameIndex, 0, 0, mainSprite.flip);
            altData[0] = altData[0] + posX;
            altData[1] = altData[1] + posY;
            altData[2] = altData[2] + posX;
            altData[3] = altData[3] + posY;
          }
        }
        break;
      case 1003:
        {
          this.syncTile();
          cGame.frameSets[currentMode].fillBounds(0, 0, altData, damage);
          // For an empty frame (width plus height not positive), x and width are both set to
          // -dirIndex.
          if (altData[2] + altData[3] <= 0) {
            altData[0] = -dirIndex;
            altData[2] = -dirIndex;
          }
          // The fill gives x, y, width and height, which are turned into right and bottom here.
          // For example, x -10, y -20, width 20, height 40 become right 10, bottom 20.
          altData[2] = altData[0] + altData[2];
          altData[3] = altData[1] + altData[3];
          // anchor is fixed point; fromFixed brings it to the units of the frame box.
          altData[0] = altData[0] + cGame.fromFixed(anchorX);
          altData[1] = altData[1] + cGame.fromFixed(anchorY);
          altData[2] = altData[2] + cGame.fromFixed(anchorX);
          altData[3] = altData[3] + cGame.fromFixed(anchorY);
        }
        break;
      case 1005:
        {
          // Bounds for this case are written into currentLayout's array, not this actor's.
          switch (ii) {
          default:
            cGame.currentLayout.mainSprite.sequences.sequenceBounds(cGame.currentLayout.altData, cGame.gridA[ii][4], cGame.gridA[ii][7], 0, 0,
                cGame.currentLayout.mainSprite.flip);
            break;
          case -3:
            auxSprite.sequences.frameBoundsFlagged(cGame.currentLayout.altData, auxSprite.getFrameImage(), 0, 0, cGame.currentLayout.damage, false);
            break;
          case -2:
            cGame.currentLayout.bodySprite.sequences.frameBoundsFlagged(cGame.currentLayout.altData, cGame.currentLayout.bodySprite.getFrameImage(), 0, 0,
                cGame.currentLayout.damage, false);
            break;
          case -1:
            ((Actor) null).mainSprite.sequences.frameBoundsFlagged(((Actor) null).altData, ((Actor) null).mainSprite.getFrameImage(), 0, 0,
                ((Actor) null).damage, false);
            break;
          }
        }
        break;
      }
    }
    return altData;
  }
  // ///////////////////////////////////////////////////////////////////

  // MARK___addon_utilities
  final void setState(int amask) {
    // Sets the hud's state, not this actor's. The animation is stats[48] plus a per-state base
    // plus facing.
    cGame.hud.state = amask;
    int newAnim = -1,
        playOnce = 0;
    switch (amask) {
    case 0:
    case 6:
      newAnim = cGame.stats[48] + 55 + facing;
      shadowSprite.setAnimation(cGame.stats[49] + 22, -1);
      bodySprite.setAnimation(cGame.stats[50] + 0, -1);
      // State 6 clears the lock and kill count and sets hits to 21.
      if (amask == 6) {
        if (locked) {
          locked = false;
          killCount = 0;
        }
        hits = 21;
      }
      if (Actor.choice != -1) {
        Actor.choice = -1;
      }
      break;
    case 1:
      if (Actor.choice != -1) {
        Actor.choice = -1;
      }
      newAnim = cGame.stats[48] + 66 + facing;
      shadowSprite.setAnimation(cGame.stats[49] + 33, -1);
      bodySprite.setAnimation(cGame.stats[50] + 0, -1);
      break;
    case 2:
      if (Actor.choice != -1) {
        Actor.choice = -1;
      }
      newAnim = cGame.stats[48] + 77 + facing;
      break;
    case 3:
      if (Actor.choice != -1) {
        Actor.choice = -1;
      }
      newAnim = cGame.stats[48] + 110 + facing;
      playOnce = 1;
      break;
    case 4:
      if (Actor.choice != -1) {
        // A pending choice picks 121 + facing for choice 0, otherwise 122 + facing.
        newAnim = (choice == 0) ? 120 + 1 + facing : 121 + 1 + facing;
      } else {
        if (locked) {
          newAnim = cGame.stats[48] + 88 + facing;
          bodySprite.setAnimation(123, -1);
        } else {
          newAnim = cGame.stats[48] + 88 + facing;
        }
      }
      // State 4 sets hits to 42, twice the value state 6 uses.
      hits = 21 * 2;
      break;
    case 5:
      newAnim = cGame.stats[48] + 99 + facing;
      shadowSprite.setAnimation(cGame.stats[49] + 44, -1);
      bodySprite.setAnimation(cGame.stats[50] + 11, -1);
      // State 5 refills lives to 3 and fires event 5 and effect 8.
      Actor.lives = 3;
      cGame.triggerEvent(5);
      cGame.triggerEffect(8);
      playOnce = 1;
      break;
    }
    // Values outside 0 to 5 only set the hud state. playOnce gives a loop count of 1 instead of
    // -1.
    if (newAnim != -1) {
      mainSprite.setAnimation((((facing == 1) ? newAnim - facing : newAnim)), (playOnce != 0) ? 1 : -1);
      updateFlags();
    }
  }
}
