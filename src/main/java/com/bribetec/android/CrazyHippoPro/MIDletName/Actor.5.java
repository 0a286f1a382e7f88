package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.lang.reflect.Array;

// Game actors kept in a linked list; this part holds the per-frame drawing of every actor and the animation selection.
final class Actor implements Updatable {
   private static Animation gridSprite;
   private static Animation overlaySprite;
   public static Animation effectSprite;
   private static Animation glow;
   private static Animation crosshairSprite;
   public static Animation cursorSprite;
   private static Actor firstObject = null;
   private static boolean started = false;
   static int difficulty = 0;
   static int limit = 500;
   static int direction = 0;
   static int rageTimer = 0;
   static int[] bits = new int[22];
   static int kind = -1;
   private static int anchorX = 0;
   private static int anchorY = 0;
   static int cooldown3 = 0;
   private static int cursorX = 0;
   private static int cursorY = 0;
   static int score = 0;
   static int[][] projectiles = new int[4][];
   static boolean locked = false;
   static int hits = 0;
   static int choice = -1;
   static boolean angry = false;
   static int[][] bossDefs = new int[5][];
   private static int invulnTimer = 0;
   static int[][] effects = new int[1][];
   static int area = -1;
   static int chainturnX = 0;
   static boolean bossActive = false;
   private int dirIndex;
   private int action;
   private int[] params;
   public Animation mainSprite;
   int posX;
   int posY;
   private Actor previous;
   private Actor next;
   private int cellX;
   private int cellY;
   private int collisionSize;
   int currentAnim;
   int state;
   private int[][] sprites;
   private int facing = 1;
   private boolean dead = false;
   private int bitIndex = 0;
   private Animation bodySprite = null;
   private int maxHealth = 0;

   // Walks the actor list and draws each live actor according to its action type.
   static void updateAllObjects() {
      for (Actor actor = firstObject; actor != null; actor = actor.next) {
         // Dead actors are skipped unless their action is -2.
         if (!actor.dead || actor.action == -2) {
            switch (actor.action) {
               case 1000:
                  if (area == 3 && actor.currentAnim > 0) {
                     for (int i = 0; i < 22; i++) {
                        // Trail points run leftward 15 pixels apart starting 30 to the right of
                        // the actor, with y taken from bits[i]. With posX 100 the points are 130,
                        // 115 ... 10, and the loop stops at -5.
                        int x = actor.posX + 30 - i * 15;
                        if (x <= 0) {
                           break;
                        }
                        cGame.spriteBank[29].drawFrame(cGame.graphics, 8, x, bits[i], 0, 0, 0);
                     }
                  }

                  if (actor.bodySprite != null) {
                     actor.bodySprite.posX = actor.posX;
                     actor.bodySprite.posY = actor.posY - cGame.screenOffset(0);
                     // Flicker on hit counts that are multiples of three (3, 6, 9...), and only
                     // while no choice is open and not locked. Every pushFlag(14) must be paired
                     // with popFlag(14) so the override does not leak into later draws.
                     if (hits > 0 && hits % 3 == 0 && choice == -1 && !locked) {
                        cGame.pushFlag(14, false);
                        cGame.spriteOverrides[14][0] = -1073741825;
                        actor.bodySprite.draw();
                        cGame.popFlag(14, false);
                     } else if (choice == -1) {
                        actor.bodySprite.draw();
                     }
                  }

                  if (overlaySprite != null) {
                     overlaySprite.posX = actor.posX;
                     overlaySprite.posY = actor.posY - cGame.screenOffset(0);
                     if (hits > 0 && hits % 3 == 0 && choice == -1 && !locked) {
                        cGame.pushFlag(14, false);
                        cGame.spriteOverrides[14][0] = -1073741825;
                        overlaySprite.draw();
                        cGame.popFlag(14, false);
                     } else if (choice == -1) {
                        overlaySprite.draw();
                     }
                  }

                  if (actor.mainSprite != null) {
                     // The sequence is reset and set to bitIndex before every draw, so the drawn
                     // frame depends only on bitIndex.
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.sequences.setFrame(actor.bitIndex);
                     actor.mainSprite.posX = actor.posX;
                     actor.mainSprite.posY = actor.posY - cGame.screenOffset(0);
                     if (hits > 0 && hits % 3 == 0 && choice == -1 && !locked) {
                        cGame.pushFlag(14, false);
                        cGame.spriteOverrides[14][0] = -1073741825;
                        actor.mainSprite.draw();
                        cGame.popFlag(14, false);
                     } else {
                        actor.mainSprite.draw();
                     }
                  }

                  if (effectSprite != null) {
                     // Area 3 draws the effect at the screen origin and areas 0 and 4 draw it on
                     // the actor. Other areas do not draw it.
                     if (area == 3) {
                        effectSprite.posX = 0;
                        effectSprite.posY = 0;
                        effectSprite.draw();
                     } else if (area == 0 || area == 4) {
                        effectSprite.posX = actor.posX;
                        effectSprite.posY = actor.posY - cGame.screenOffset(0);
                        effectSprite.draw();
                     }
                  }

                  // Copies the actor position into menu 2, cell 20, columns 2 and 3, only while
                  // that menu is shown.
                  if (!cGame.isMenuHidden(2, 20)) {
                     cGame.setCellValue(2, 20, 2, actor.posX);
                     cGame.setCellValue(2, 20, 3, actor.posY);
                  }

                  if (crosshairSprite != null && !crosshairSprite.isFinished()) {
                     // Only kind 11 recomputes the cursor cell. Other kinds reuse the cell left
                     // over from an earlier frame.
                     if (kind == 11) {
                        if (crosshairSprite.state == 27) {
                           cursorX = cGame.worldToCell(anchorX);
                           cursorY = cGame.worldToCell(anchorY);
                        } else {
                           cursorX = actor.cellX;
                           cursorY = actor.cellY;
                        }
                     }

                     crosshairSprite.posX = cGame.screenOffset(cursorX);
                     crosshairSprite.posY = cGame.screenOffset(cursorY);
                     crosshairSprite.draw();
                  } else if (crosshairSprite != null && crosshairSprite.sequences == cGame.spriteBank[30] && crosshairSprite.state == 5 && crosshairSprite.isFinished()) {
                     crosshairSprite = null;
                  }

                  if (glow != null && kind != -1) {
                     glow.posX = anchorX;
                     glow.posY = anchorY;
                     glow.draw();
                  }

                  // cursorSprite is used without a null check, so it must be assigned before any
                  // 1000 actor is drawn.
                  if (!cursorSprite.isFinished()) {
                     cursorSprite.posX = actor.posX;
                     cursorSprite.posY = actor.posY;
                     cursorSprite.draw();
                  } else if (angry) {
                     angry = false;
                  }

                  // While a kind 7 crosshair is active, frames 33 to 51 of bank 29 cycle one step
                  // per call. The current frame is kept in a 1x1 array created on first use.
                  if (crosshairSprite != null && !crosshairSprite.isFinished() && kind == 7) {
                     if (actor.sprites == null) {
                        actor.sprites = (int[][])Array.newInstance(int.class, new int[]{1, 1});
                        actor.sprites[0][0] = 33;
                     }

                     cGame.spriteBank[29].drawFrame(cGame.graphics, actor.sprites[0][0], actor.posX, actor.posY, 0, 0, 0);
                     actor.sprites[0][0]++;
                     if (actor.sprites[0][0] > 51) {
                        actor.sprites[0][0] = 33;
                     }
                  }
                  continue;
               case 1001:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.sequences.setFrame(actor.bitIndex);
                     actor.mainSprite.posX = actor.posX;
                     actor.mainSprite.posY = actor.posY - cGame.screenOffset(0);
                     actor.mainSprite.draw();
                  }

                  if (actor.bodySprite != null && !actor.bodySprite.isFinished()) {
                     actor.bodySprite.sequences.reset(0);
                     actor.bodySprite.sequences.setFrame(actor.bitIndex);
                     actor.bodySprite.draw();
                     // Frame 13 is drawn at x = screenWidth, level with the body sprite.
                     cGame.spriteBank[10].drawFrame(cGame.graphics, 13, cGame.screenWidth, actor.bodySprite.posY, 0, 0, 0);
                  }

                  // Variant 15 runs 7 particle slots. Each call ages every live particle, moves it
                  // 6 to the right and jitters y, and frees it after age 6. The update runs before
                  // spawning so a new particle first appears at the actor's position.
                  if (actor.params[13] == 15) {
                     // particle slots: [frame, x, y], frame -1 means free
                     if (actor.sprites == null) {
                        actor.sprites = (int[][])Array.newInstance(int.class, new int[]{7, 3});

                        for (int i = 0; i < actor.sprites.length; i++) {
                           actor.sprites[i][0] = -1;
                        }
                     }

                     for (int i = 0; i < actor.sprites.length; i++) {
                        if (actor.sprites[i][0] != -1) {
                           actor.sprites[i][0]++;
                           actor.sprites[i][1] += 6;
                           actor.sprites[i][2] += cGame.randomRange(-3, 4);
                           if (actor.sprites[i][0] > 6) {
                              actor.sprites[i][0] = -1;
                           }
                        }
                     }

                     // At most one particle is spawned per call, into the first free slot. When
                     // all 7 slots are busy, nothing spawns.
                     for (int i = 0; i < actor.sprites.length; i++) {
                        if (actor.sprites[i][0] == -1) {
                           actor.sprites[i][0] = cGame.randomRange(0, 3);
                           actor.sprites[i][1] = actor.posX;
                           actor.sprites[i][2] = actor.posY;
                           break;
                        }
                     }

                     for (int i = 0; i < actor.sprites.length; i++) {
                        if (actor.sprites[i][0] != -1) {
                           // The particle age selects the frame, starting at frame 14 of bank 10.
                           cGame.spriteBank[10].drawFrame(cGame.graphics, actor.sprites[i][0] + 14, actor.sprites[i][1], actor.sprites[i][2], 0, 0, 0);
                        }
                     }
                  }

                  // The bar is hidden at full health, in state 3 and for variant 15, which draws
                  // particles instead.
                  if (actor.state != 3 && actor.params[11] != actor.maxHealth && actor.params[13] != 15) {
                     // health bar: frame 8 as background, frame 9 clipped to the remaining health
                     cGame.spriteBank[8].drawFrame(cGame.graphics, 8, actor.posX, actor.posY, 0, 0, 0);
                     // Health is scaled to a 60-pixel bar in 10-bit fixed point. For example, 30
                     // of 120 gives (30 << 10) / 120 = 256, then 256 * 60 >> 10 = 15 pixels. The
                     // division truncates before the multiply.
                     int barHeight = (actor.params[11] << 10) / actor.maxHealth * 60 >> 10;
                     // The clip is a 16-pixel-wide strip whose bottom edge sits 10 pixels above
                     // posY, so the bar grows upward as health rises.
                     cGame.setClip(cGame.graphics, actor.posX + 90, actor.posY - barHeight - 10, 16, barHeight);
                     cGame.spriteBank[8].drawFrame(cGame.graphics, 9, actor.posX, actor.posY, 0, 0, 0);
                     // The clip is reset to the full screen so later drawing in this pass is not
                     // cut to the bar.
                     cGame.setClip(cGame.graphics, 0, 0, cGame.screenWidth, cGame.screenHeight);
                  }
                  continue;
               case 1002:
                  // Variant 7 actors show only while achievementDirty is set. When direction is 2,
                  // only variant 7 actors show. This case also needs params[8] to be nonzero and
                  // keeps the sequence's reset frame instead of bitIndex.
                  if (actor.mainSprite != null && (cGame.achievementDirty || actor.params[5] != 7) && (direction != 2 || actor.params[5] == 7) && actor.params[8] != 0) {
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.posX = actor.posX;
                     actor.mainSprite.posY = actor.posY;
                     break;
                  }
                  continue;
               case 1003:
                  if (actor.mainSprite != null && (cGame.achievementDirty || actor.params[5] != 7) && (direction != 2 || actor.params[5] == 7)) {
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.sequences.setFrame(actor.bitIndex);
                     actor.mainSprite.posX = actor.posX;
                     // The vertical position is shifted by rageTimer.
                     actor.mainSprite.posY = actor.posY + rageTimer;
                     break;
                  }
                  continue;
               case 1004:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.sequences.setFrame(actor.bitIndex);
                     actor.mainSprite.posX = actor.posX;
                     actor.mainSprite.posY = actor.posY;
                     actor.mainSprite.draw();
                  }

                  if (actor.bodySprite != null && !actor.bodySprite.isFinished()) {
                     // The body offset depends on params[12]: 50 or 100 pixels, downward when
                     // params[13] is 2 and upward otherwise. Case 2 uses a 120-pixel right shift
                     // when params[13] is 0. Other values keep the previous position.
                     switch (actor.params[12]) {
                        case 0:
                           actor.bodySprite.posX = actor.posX;
                           actor.bodySprite.posY = actor.params[13] == 2 ? actor.posY + 50 : actor.posY - 50;
                           break;
                        case 1:
                           actor.bodySprite.posX = actor.posX;
                           actor.bodySprite.posY = actor.params[13] == 2 ? actor.posY + 100 : actor.posY - 100;
                           break;
                        case 2:
                           if (actor.params[13] == 0) {
                              actor.bodySprite.posX = actor.posX + 120;
                              actor.bodySprite.posY = actor.posY;
                              break;
                           }

                           actor.bodySprite.posX = actor.posX;
                           actor.bodySprite.posY = actor.posY;
                           break;
                        case 3:
                           actor.bodySprite.posX = actor.posX;
                           actor.bodySprite.posY = actor.posY;
                           break;
                        default:
                           break;
                     }

                     actor.bodySprite.draw();
                  }
                  continue;
               case 1005:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.sequences.setFrame(actor.bitIndex);

                     // Grid rows hold x at 0, y at 1, mode at 3, sequence at 4, frame at 7 and a
                     // tick counter at 8. Mode 2 loops and mode 1 plays once, then sets mode 0 so
                     // the row stops drawing.
                     for (int i = 0; i < cGame.gridA.length; i++) {
                        if (cGame.gridA[i][3] == 2) {
                           cGame.currentLayout.mainSprite.restart(cGame.gridA[i][4], -1, true);
                           cGame.currentLayout.mainSprite.setFrame(cGame.gridA[i][7]);
                           cGame.currentLayout.mainSprite.posX = cGame.gridA[i][0];
                           cGame.currentLayout.mainSprite.posY = cGame.gridA[i][1];
                           cGame.currentLayout.mainSprite.draw();
                           // The frame advances every second call, so these animations run at half
                           // the draw rate.
                           cGame.gridA[i][8]++;
                           if (cGame.gridA[i][8] == 2) {
                              cGame.gridA[i][7]++;
                              cGame.gridA[i][8] = 0;
                           }

                           // The frame count comes from the actor's sprite while drawing uses
                           // currentLayout's sprite, so the two must share sequence data for the
                           // wrap to line up.
                           if (cGame.gridA[i][7] >= actor.mainSprite.sequences.frameCount(cGame.gridA[i][4])) {
                              cGame.gridA[i][7] = 0;
                           }
                        } else if (cGame.gridA[i][3] == 1) {
                           cGame.currentLayout.mainSprite.restart(cGame.gridA[i][4], 1, true);
                           cGame.currentLayout.mainSprite.setFrame(cGame.gridA[i][7]);
                           cGame.currentLayout.mainSprite.posX = cGame.gridA[i][0];
                           cGame.currentLayout.mainSprite.posY = cGame.gridA[i][1];
                           cGame.currentLayout.mainSprite.draw();
                           cGame.gridA[i][8]++;
                           if (cGame.gridA[i][8] == 2) {
                              cGame.gridA[i][7]++;
                              cGame.gridA[i][8] = 0;
                           }

                           if (cGame.gridA[i][7] >= actor.mainSprite.sequences.frameCount(cGame.gridA[i][4])) {
                              cGame.gridA[i][3] = 0;
                           }
                        }
                     }
                  }

                  // Body grid animations draw only for kinds 0 to 5.
                  if (actor.bodySprite != null && kind >= 0 && kind <= 5) {
                     actor.bodySprite.sequences.reset(0);
                     actor.bodySprite.sequences.setFrame(actor.bitIndex);

                     for (int i = 0; i < cGame.gridB.length; i++) {
                        if (cGame.gridB[i][3] == 2) {
                           cGame.currentLayout.bodySprite.restart(cGame.gridB[i][4], -1, true);
                           cGame.currentLayout.bodySprite.setFrame(cGame.gridB[i][7]);
                           cGame.currentLayout.bodySprite.posX = cGame.gridB[i][0];
                           cGame.currentLayout.bodySprite.posY = cGame.gridB[i][1];
                           cGame.currentLayout.bodySprite.draw();

                           // Each gridD row holds up to 7 marks, with x at k and y at k + 7. Zero
                           // x means no mark.
                           for (int k = 0; k < 7; k++) {
                              if (cGame.gridD[i][k] != 0) {
                                 cGame.spriteBank[13].drawFrame(cGame.graphics, k + 27, cGame.gridD[i][k], cGame.gridD[i][k + 7], 0, 0, 0);
                              }
                           }

                           cGame.gridB[i][8]++;
                           if (cGame.gridB[i][8] == 2) {
                              cGame.gridB[i][7]++;
                              cGame.gridB[i][8] = 0;
                           }

                           if (cGame.gridB[i][7] >= actor.bodySprite.sequences.frameCount(cGame.gridB[i][4])) {
                              cGame.gridB[i][7] = 0;
                           }
                        } else if (cGame.gridB[i][3] == 1) {
                           cGame.currentLayout.bodySprite.restart(cGame.gridB[i][4], 1, true);
                           cGame.currentLayout.bodySprite.setFrame(cGame.gridB[i][7]);
                           cGame.currentLayout.bodySprite.posX = cGame.gridB[i][0];
                           cGame.currentLayout.bodySprite.posY = cGame.gridB[i][1];
                           cGame.currentLayout.bodySprite.draw();
                           cGame.gridB[i][8]++;
                           if (cGame.gridB[i][8] == 2) {
                              cGame.gridB[i][7]++;
                              cGame.gridB[i][8] = 0;
                           }

                           if (cGame.gridB[i][7] >= actor.bodySprite.sequences.frameCount(cGame.gridB[i][4])) {
                              cGame.gridB[i][3] = 0;
                           }
                        }
                     }
                  }

                  if (gridSprite != null) {
                     gridSprite.sequences.reset(0);
                     gridSprite.sequences.setFrame(actor.bitIndex);

                     for (int i = 0; i < cGame.gridC.length; i++) {
                        if (cGame.gridC[i][3] == 2) {
                           gridSprite.restart(cGame.gridC[i][4], -1, true);
                           gridSprite.setFrame(cGame.gridC[i][7]);
                           gridSprite.posX = cGame.gridC[i][0];
                           gridSprite.posY = cGame.gridC[i][1];
                           gridSprite.draw();
                           cGame.gridC[i][8]++;
                           if (cGame.gridC[i][8] == 2) {
                              cGame.gridC[i][7]++;
                              cGame.gridC[i][8] = 0;
                           }

                           if (cGame.gridC[i][7] >= gridSprite.sequences.frameCount(cGame.gridC[i][4])) {
                              cGame.gridC[i][7] = 0;
                           }
                        } else if (cGame.gridC[i][3] == 1) {
                           gridSprite.restart(cGame.gridC[i][4], 1, true);
                           gridSprite.setFrame(cGame.gridC[i][7]);
                           gridSprite.posX = cGame.gridC[i][0];
                           gridSprite.posY = cGame.gridC[i][1];
                           gridSprite.draw();
                           cGame.gridC[i][8]++;
                           if (cGame.gridC[i][8] == 2) {
                              cGame.gridC[i][7]++;
                              cGame.gridC[i][8] = 0;
                           }

                           if (cGame.gridC[i][7] >= gridSprite.sequences.frameCount(cGame.gridC[i][4])) {
                              cGame.gridC[i][3] = 0;
                           }
                        }
                     }
                  }
                  continue;
               case 1006:
                  // Five after-images trail the actor, params[12] * 3 pixels apart per step,
                  // riding a sine wave. They are drawn from the farthest (frame 11) to the nearest
                  // (frame 7) so nearer images cover farther ones.
                  if (actor.params[11] == 5 && actor.state != 2) {
                     for (int i = 5; i >= 1; i--) {
                        int x = actor.posX - actor.params[12] * i * 3;
                        int y = cGame.screenOffset(actor.params[13]) + (cGame.sinFixed(cGame.angle90 - (x >> 1)) >> 2);
                        cGame.spriteBank[15].drawFrame(cGame.graphics, i + 7 - 1, x, y, 0, 0, 0);
                     }
                  }

                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.sequences.setFrame(actor.bitIndex);
                     actor.mainSprite.posX = actor.posX;
                     actor.mainSprite.posY = actor.posY - cGame.screenOffset(0);
                     actor.mainSprite.draw();
                  }

                  if (actor.bodySprite != null && !actor.bodySprite.isFinished()) {
                     actor.bodySprite.posX = actor.posX;
                     actor.bodySprite.posY = actor.posY;
                     actor.bodySprite.draw();
                  }
                  continue;
               case 1007:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.sequences.setFrame(actor.bitIndex);
                     actor.mainSprite.posX = actor.posX;
                     actor.mainSprite.posY = actor.posY - cGame.screenOffset(0);
                     actor.mainSprite.draw();
                  }

                  if (actor.bodySprite != null && !actor.bodySprite.isFinished()) {
                     actor.bodySprite.posX = actor.posX;
                     actor.bodySprite.posY = actor.posY - cGame.screenOffset(0);
                     actor.bodySprite.draw();
                  }
                  continue;
               case 1008:
                  if (actor.mainSprite != null) {
                     actor.mainSprite.sequences.reset(0);
                     actor.mainSprite.sequences.setFrame(actor.bitIndex);
                     actor.mainSprite.posX = actor.posX;
                     actor.mainSprite.posY = actor.posY - cGame.screenOffset(0);
                     // On every third tick of invulnTimer the actor is drawn with flag 14
                     // overridden, which makes it flicker.
                     if (invulnTimer > 0 && invulnTimer % 3 == 0) {
                        cGame.pushFlag(14, false);
                        cGame.spriteOverrides[14][0] = -1073741825;
                        actor.mainSprite.draw();
                        cGame.popFlag(14, false);
                        // This continue is required. Falling through to the shared draw would
                        // paint the actor a second time without the override.
                        continue;
                     }
                     break;
                  }
                  continue;
               default:
                  continue;
            }

            // Shared draw for the cases that break out of the switch (1002, 1003 and 1008). Cases
            // that draw for themselves use continue to skip it.
            actor.mainSprite.draw();
         }
      }
   }

   // Picks the sequence for the given state from the actor's variant (params[16]) and plays it.
   private void setAnimation(int newState) {
      // state is stored even when newState is unknown, in which case sequence -1 is requested.
      state = newState;
      int forward;
      int sequence;
      // Variant 4 uses its own sequences 124 to 126 for states 0 to 3. Other variants use
      // params[16] as a base: +0 for states 0, 1 and 3, and +4 for state 2. State 4 uses base +7
      // for every variant, so variant 2 gets sequence 9.
      switch (newState) {
         case 0:
         case 1:
            if (params[16] == 4) {
               forward = 0;
               sequence = 125;
               break;
            }
            sequence = params[16] + 0;
            forward = 0;
            break;
         case 2:
            sequence = params[16] == 4 ? 126 : params[16] + 4;
            forward = 1;
            break;
         case 3:
            if (params[16] == 4) {
               // collisionSize shrinks by one on every call into state 3 for variant 4, including
               // repeated calls.
               collisionSize--;
               sequence = 124;
               forward = 1;
               break;
            }
            sequence = params[16] + 0;
            forward = 1;
            break;
         case 4:
            sequence = params[16] + 8 - 1;
            forward = 1;
            break;
         default:
            forward = 0;
            sequence = -1;
            break;
      }

      // forward selects direction 1 and otherwise -1. States 0 and 1 play with -1, all others with
      // 1.
      mainSprite.playSequence(sequence, forward != 0 ? 1 : -1);
   }
}
