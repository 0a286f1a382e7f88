package com.bribetec.android.CrazyHippoPro.MIDletName;
import java.io.IOException;
import java.io.InputStream;

public final class cGame extends BaseGame implements Updatable, Runnable {
  static int frameDt;
  public static int[] animFrames;
  static int frameCounter;
  public static int[] gameData;
  public static int[] levelIds;
  private static byte[] temp;
  public static int activePage;
  private static String label;
  private static byte[] tmpBuf;
  public static int lastEvent;
  private static int digit;
  private static int pointerX;
  private static int pointerY;
  private static DataStore keyBuf;
  static cGame instance;
  public static int currentFrame;
  public static boolean paused2;
  public static int lastKey2;
  public static int frameCount;
  private static byte[][] files;
  public static int[] highScores;
  // a quarter turn in the game's angle units
  static final int angle90 = cGame.fullCircle * 90 / 360;
  static final boolean debug;
  static int levelSelected;
  private static int curX;
  public static Actor hud;
  private static int prevIndex;
  private static int[] anims;
  private static int[] spriteAnims;
  private static int[] bounds;
  private static int[] keyMap;
  private static int[] bounds2;
  static short[][][] spr;
  private static short[][][] spr2;
  private static short[][] anim;
  private static int col;
  private static int bodyCol;
  private static int[] bulletBounds;
  private static boolean[] canvas;
  static int activeSprite;
  private static boolean[] bulletFired;
  private static int[] pause;
  private static SpriteData item;
  private static int weapon;
  static boolean initialized;
  static int state;
  private static int coins;
  static boolean quake;
  private static int[][] speeds;
  private static int[] lastX;
  private static int offsetX;
  private static int listSelection;
  private static boolean comboActive;
  private static int lastButton;
  static boolean firstRun;
  private static int dragState;
  private static int scrollPos;
  private static int[][] pageOffsets;
  private static int selectDelay;
  private static int selectedLevel;
  private static boolean bounce;
  private static int scrollDir;
  private static int popupState;
  private static int[] itemValues;
  static int cursor;
  static int menuIndex;
  private static int stockLeft;
  static int boughtCount;
  private static int[] offerTimers;
  private static boolean[] offerFlags;
  private static int offerState;
  static int timeCounter;
  static int[] counters;
  public static int points;
  public static int levelScore;
  static int maxMoves;
  static int activeCount;
  public static int bonusScore;
  static int[] stats;
  static int achievementCount;
  static boolean stateChanged;
  static int x;
  static int y;
  private static int helpPage;

  /**
   * Handles an event dispatched to a screen.
   *
   * @param screen The screen identifier that the event is sent to.
   * @param type   The event type (0 init, 1 update, 2/3 draw, 4 command, 6 shown, 7 hidden).
   * @param index  The command index for command events.
   */
  private static void dispatchEvent(int screen, int type, int index) {
    switch (screen) {
      case 2:
        switch (type) {
          case 0:
            initLevelScreen();
            break;
          case 1:
            advanceAnimation(2);
            if (Actor.charge < 30000) {
              // Bar top is the base y plus the height, minus the filled part, in 8.8 fixed point.
              // With height 100 and charge 15000: (100<<8)*15000/30000>>8 = 50. The product stays
              // inside int only while height<<8 times charge is under 2^31, which holds for
              // heights up to about 279.
              digit = spr2[2][7][3] + spr2[2][7][6] - ((spr2[2][7][6] << 8) * Actor.charge / 30000 >> 8);
              setCellValue(2, 7, 3, digit);
            } else {
              setCellFlag(2, 10, true);
            }
            if (findFreeSlot() == 19 && !bulletFired[0]) {
              cursor = 1;
              setGroupVisible(0, true, true);
              paused2 = true;
            }
            if (isMenuHidden(2, 20)) {
              setCellFlag(2, 20, false);
            }
            if (initialized && !paused2) {
              switch (state) {
                case 0: {
                  coins++;
                  short base = spr[2][16][2];
                  // Phase 0 moves the panel in by a step that grows by one each frame until its x
                  // passes 0. coins keeps its value into later phases.
                  if (coins + base > 0) {
                    state = 1;
                    setCellValue(2, 16, 2, 0);
                    // Seconds round up: 2500 ms shows as 3 S, and so does 2000 ms, since 2000/1000
                    // + 1 = 3.
                    setCellText(2, 17, formatWithSeparators((Actor.killCount > 0 ? Actor.killCount : hud.timeLeft) / 1000 + 1, activePage) + " S");
                    setTextVisible(2, 17, true);
                    break;
                  }
                  setCellValue(2, 16, 2, base + coins);
                  break;
                }
                case 1: {
                  setCellText(2, 17, formatWithSeparators((Actor.killCount > 0 ? Actor.killCount : hud.timeLeft) / 1000 + 1, activePage) + " S");

                  // The countdown phase ends only when both the kill timer and timeLeft have run
                  // out.
                  if (hud.timeLeft <= 0 && Actor.killCount <= 0) {
                    setTextVisible(2, 17, false);
                    state = 2;
                  }
                  break;
                }
                case 2: {
                  short target = spr[2][16][2];

                  // Phase 2 stops at the resting x from spr2 instead of overshooting it. It then
                  // clears initialized, so the switch does not run again.
                  if (target - coins <= spr2[2][16][2]) {
                    coins = 0;
                    setCellValue(2, 16, 2, spr2[2][16][2]);
                    initialized = false;
                    state = 3;
                    break;
                  }
                  setCellValue(2, 16, 2, target - coins);
                  coins--;
                  break;
                }
              }
            }
            if (quake && !paused2) {
              updateBossPhase();
            }
            // slide the item down; when it arrives, start the next phase
            if (isItemEnabled(2, 25) && !bulletFired[5]) {
              // Moves 2 units per frame and ends once it reaches hud.posY. The final block is the
              // only place in this screen that clears paused2 after the slide.
              int elapsed = spr[2][26][3] + 2;
              setCellValue(2, 26, 3, elapsed);

              if (elapsed >= hud.posY) {
                setCellFlag(2, 25, false);
                setCellFlag(2, 26, false);
                activeCount = maxMoves;
                Actor.comboCount = 0;
                drawSprite();
                hud.setState(6);
                Actor.angry = true;
                Actor.cursorSprite.setAnimState(8, 1);
                paused2 = false;
              }
            }
            checkHitBoxes(2, 6, 0, 0, true);
            break;
          case 3:
            if (firstRun) {
              clearScreen();
              setupScreenButtons();
            }
            break;
          case 4:
            leave(index);
            break;
          case 6:
            // For each group, pause[] is 0 after init, 1 while shown and 2 once hidden.
            pause[6] = 1;
            break;
          case 7:
            pause[6] = 2;
            setGroupVisible(6, false, false);
            break;
        }
        break;
      case 4:
        switch (type) {
          case 0:
            initInfoScreen();
            break;
          case 1:
            wrapRowPositions(4);
            break;
          case 4:
            switch (index) {
              case 7:
                setGroupVisible(9, false, true);
                setGroupVisible(10, true, true);
                playSound(1, 17, false);
                break;
            }
            break;
          case 6:
            pause[9] = 1;
            break;
          case 7:
            pause[9] = 2;
            setGroupVisible(9, false, false);
            setFlagBit(9, false);
            break;
        }
        break;
      case 5:
        switch (type) {
          case 0:
            initAboutScreen();
            break;
          case 1:
            wrapRowPositions(5);
            updateAboutScreen();
            break;
          case 4:
            switch (index) {
              case 11:
                setGroupVisible(8, false, true);
                setGroupVisible(10, true, true);
                playSound(1, 17, false);
                break;
            }
            break;
          case 6:
            pause[8] = 1;
            break;
          case 7:
            pause[8] = 2;
            setGroupVisible(8, false, false);
            setFlagBit(8, false);
            break;
        }
        break;
      case 6:
        switch (type) {
          case 0:
            initShopScreen();
            break;
          case 1:
            updateShopScreen();
            break;
          case 4:
            switch (index) {
              case 7:
              case 13:
              case 19:
              case 25: {
                // Buy buttons sit 6 cells apart; the cell before each holds the item id in its
                // height field, offset by 91. row3 is that item's animated cell.
                int itemIndex = getCellHeight(6, index - 1) - 91;
                stats[0] += itemValues[itemIndex];
                stats[itemIndex + 1]++;
                refreshLabels();
                refreshStats();
                final int row3 = index + 3;
                setCellState(6, row3, 4, -2, 0);
                setCellFlag(6, row3, true);
                resetCellState(6, row3);
                playSound(1, 6, false);
                break;
              }
              case 29:
                if (popupState != 1) {
                  popupState = 1;
                  scrollDir = 10;
                  playSound(1, 17, false);
                }
                break;
            }
            break;
          case 6:
            pause[7] = 1;
            break;
          case 7:
            closeShopScreen();
            break;
        }
        break;
      case 7:
        switch (type) {
          case 0: {
            paused2 = true;
            pause[3] = 0;
            initScreen(3);
            setFlagBit(3, true);
            setCellText(7, 16, formatWithSeparators(stats[43], activePage));
            setCellText(7, 17, formatWithSeparators(levelScore, activePage) + decodeLiterals(62));
            setCellText(7, 18, formatWithSeparators(achievementCount, activePage));
            setCellText(7, 19, formatWithSeparators(bonusScore, activePage));
            int score = levelScore + achievementCount + bonusScore;
            setCellText(7, 20, formatWithSeparators(score, activePage));
            // Records change only when stats[51] is -1. A value of 11 is reset only after this
            // check, so that pass records nothing.
            if (stats[51] == -1) {
              stats[0] += achievementCount;
              if (stats[43] < score) {
                stats[43] = score;
                refreshStats();
              }
              if (stats[44] < levelScore) {
                stats[44] = levelScore;
                refreshStats();
              }
              // Stat 14 is updated only when score is at least its current value.
              if (isAtLeast(score, getStat(14))) {
                addStat(14, score);
              }
              addStat(0, 1);
            }
            if (stats[51] == 11) {
              stats[51] = -1;
            }
            stopSound(8);
            playSound(1, 3, false);
            break;
          }
          case 1:
            advanceAnimation(7);
            wrapRowPositions(7);
            setCellText(7, 10, formatWithSeparators(stats[0], activePage));
            break;
          case 4:
            handleMenuCommand(index);
            break;
          case 6:
            pause[3] = 1;
            break;
          case 7:
            pause[3] = 2;
            setGroupVisible(3, false, false);
            paused2 = false;
            break;
        }
        break;
      case 8:
        switch (type) {
          case 0:
            pause[5] = 0;
            initScreen(5);
            setFlagBit(5, true);
            setCellFlag(8, 6, !canvas[1]);
            setCellFlag(8, 7, !canvas[0]);
            break;
          case 1:
            advanceAnimation(8);
            break;
          case 2:
            clearScreen();
            break;
          case 4:
            switch (index) {
              case 2:
                setGroupVisible(5, false, true);
                playSound(1, 17, false);
                break;
              case 3:
                canvas[1] = !canvas[1];
                setCellFlag(8, 6, !canvas[1]);
                break;
              case 4:
                // Sound 0 loops the current track when switched on and is stopped before the flag
                // flips off.
                if (!canvas[0]) {
                  canvas[0] = !canvas[0];
                  playSound(0, weapon, true);
                } else {
                  stopSound(0);
                  canvas[0] = !canvas[0];
                }
                setCellFlag(8, 7, !canvas[0]);
                break;
              case 5:
                cursor = 1;
                setGroupVisible(0, true, true);
                playSound(1, 17, false);
                break;
            }
            break;
          case 6:
            paused2 = true;
            pause[5] = 1;
            break;
          case 7:
            pause[5] = 2;
            setGroupVisible(5, false, false);
            // While the slide at cell 25 is running, it keeps the game paused until it ends
            // itself.
            if (!isItemEnabled(2, 25)) {
              paused2 = false;
            }
            break;
        }
        break;
      case 9:
        switch (type) {
          case 0:
            initHelpScreen();
            break;
          case 1:
            advanceAnimation(9);
            break;
          case 2:
            clearScreen();
            break;
          case 4:
            switch (index) {
              case 8:
                setGroupVisible(1, false, true);
                break;
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
              case 14: {
                // Buttons 9 to 14 select help pages 0 to 5.
                showHelpPage(helpPage = index - 9 + 0);
                break;
              }
            }
            break;
          case 6:
            pause[1] = 1;
            break;
          case 7:
            pause[1] = 2;
            setGroupVisible(1, false, false);
            break;
        }
        break;
      case 10:
        switch (type) {
          case 0:
            pause[0] = 0;
            initScreen(0);
            setFlagBit(0, true);
            // Only types 101, 102 and 106 are hidden. cursor 2 hides cells 9 to 12, and every
            // other cursor hides 0 to 8.
            if (cursor == 2) {
              for (int i = 9; i <= 12; i++) {
                switch (spr[10][i][0]) {
                  case 101:
                    setCellFlag(10, i, false);
                    break;
                  case 102:
                    setTextVisible(10, i, false);
                    break;
                  case 106:
                    setButtonVisible(10, i, false);
                    break;
                }
              }
            } else {
              for (int i = 0; i <= 8; i++) {
                switch (spr[10][i][0]) {
                  case 101:
                    setCellFlag(10, i, false);
                    break;
                  case 102:
                    setTextVisible(10, i, false);
                    break;
                  case 106:
                    setButtonVisible(10, i, false);
                    break;
                }
              }
            }
            popupState = 0;
            switch (cursor) {
              case 0:
                setCellText(10, 10, decodeLiterals(54) + decodeLiterals(209));
                for (int i = 11; i <= 13; i++) {
                  // Of buttons 11 to 13, only 13 stays visible.
                  setButtonVisible(10, i, i == 13);
                }
                break;
              case 1:
                setCellText(10, 10, decodeLiterals(50));
                break;
              case 2:
                popupState = 3;
                setCellText(10, 6, decodeLiterals(259));
                break;
              case 3:
                setCellText(10, 10, decodeLiterals(211));
                break;
              case 4:
                setCellText(10, 10, decodeLiterals(54) + decodeLiterals(210));
                for (int i = 11; i <= 13; i++) {
                  setButtonVisible(10, i, i == 13);
                }
                break;
              case 5:
                setCellText(10, 10, decodeLiterals(225));
                for (int i = 11; i <= 13; i++) {
                  setButtonVisible(10, i, i == 13);
                }
                break;
            }
            break;
          case 1:
            advanceAnimation(10);
            if (popupState != 0) {
              updatePopup();
            }
            break;
          case 2:
            clearScreen();
            break;
          case 4:
            handleClick(index);
            break;
          case 6:
            paused2 = true;
            pause[0] = 1;
            break;
          case 7:
            pause[0] = 2;
            setGroupVisible(0, false, false);
            break;
        }
        break;
      case 11:
        switch (type) {
          case 0:
            initListScreen();
            break;
          case 1:
            advanceAnimation(11);
            wrapRowPositions(11);
            // clearSlotCounters keeps this popup from opening again on the next frame.
            if (hasActiveSlot(19) && !bulletFired[0] && stats[51] == -1) {
              comboActive = true;
              scrollDir = 10;
              popupState = 1;
              lastButton = 10;
              clearSlotCounters(19);
            }
            // lastX holds x, y, width and height, turned here into inclusive edges. A drag inside
            // the list is handled only when stats[51] is -1.
            if (isInRect(pointerX, pointerY, lastX[0], lastX[1], lastX[0] + lastX[2], lastX[1] + lastX[3])) {
              if (stats[51] == -1) {
                handlePointerDrag();
              }
            } else if (dragState != 2) {
              // Outside the list a drag in state 1 becomes state 3 before it is handled, and state
              // 2 is left alone.
              if (dragState == 1) {
                dragState = 3;
              }
              handlePointerDrag();
            }
            // show the scroll arrows only where scrolling further is possible
            if (scrollPos <= 0) {
              if (isItemEnabled(11, 44)) {
                setCellFlag(11, 44, false);
              }
              if (!isItemEnabled(11, 45)) {
                setCellFlag(11, 45, true);
              }
            } else if (scrollPos >= speeds[offsetX][1] + speeds[offsetX][0]) {
              if (isItemEnabled(11, 45)) {
                setCellFlag(11, 45, false);
              }
              if (!isItemEnabled(11, 44)) {
                setCellFlag(11, 44, true);
              }
            } else {
              if (!isItemEnabled(11, 44)) {
                setCellFlag(11, 44, true);
              }
              if (!isItemEnabled(11, 45)) {
                setCellFlag(11, 45, true);
              }
            }

            if (bounce) {
              updateScrollOffset(11, 5, 51, 1, 0, 434, 43, 8, 8, 10, 80, 10);
              if (popupState == 2) {
                // The list must be rebuilt before its text, icons and prices are refreshed from
                // it.
                buildList(offsetX);
                popupState = 3;
                listSelection = 0;
                refreshListText();
                refreshListIcons();
                refreshListPrices();
              }
            }
            // A negative balance gets the \2 prefix and anything else gets \0.
            setCellText(11, 79, stats[0] < 0 ?
                "\\2" + formatWithSeparators(stats[0], activePage) :
                "\\0" + formatWithSeparators(stats[0], activePage));
            updateListItems();

            if (comboActive) {
              updateButtonPositions();
            }
            // A selection waits until selectDelay reaches 0, then is consumed by setting
            // selectedLevel back to -1.
            if (selectedLevel != -1 && selectDelay == 0) {
              int itemId = getCellHeight(11, selectedLevel + 1) - pageOffsets[offsetX][listSelection];
              // The item's bit in the mask stats[listSelection + 45] decides whether selectItem
              // runs first. In that case a height of 8 at the fourth cell after the selection
              // passes -1 to applyItem.
              if ((stats[listSelection + 45] & 1 << itemId) != 0) {
                selectItem(1, itemId);
                applyItem((getCellHeight(11, selectedLevel + 4) == 8 ? 1 : 0) != 0 ? -1 : itemId);
              } else {
                applyItem(itemId);
              }
              selectedLevel = -1;
            }
            break;
          case 3:
            if (firstRun) {
              clearScreen();
              setupScreenButtons();
            }
            break;
          case 4:
            scrollBox(index);
            break;
          case 6:
            pause[4] = 1;
            break;
          case 7:
            closeListScreen();
            break;
        }
        break;
      case 12:
        switch (type) {
          case 0:
            initBonusScreen();
            break;
          case 1:
            updateBonusScreen();
            break;
          case 4:
            handleBonusCommand(index);
            break;
          case 6:
            pause[10] = 1;
            break;
          case 7:
            closeBonusScreen();
            break;
        }
        break;
      case 13:
        switch (type) {
          case 0:
            initOfferScreen();
            break;
          case 1:
            updateOfferScreen();
            break;
          case 4:
            switch (index) {
              case 29:
                // Only state 1 can be taken, and taking it uses up one bought unit.
                if (offerState == 1) {
                  setCellState(13, 28, 9, -2, 1);
                  resetCellState(13, 28);
                  offerState = 2;
                  boughtCount--;
                  offerFlags[0] = true;
                  playSound(1, 21, false);
                }
                break;
              case 35:
                // Running out of stock takes precedence over not being able to afford it: cursor 5
                // is checked before cursor 4.
                if (canAfford(300) && stockLeft > 0) {
                  boughtCount++;
                  stockLeft--;
                  refreshStats();
                  break;
                }
                if (stockLeft <= 0) {
                  cursor = 5;
                  setGroupVisible(0, true, true);
                  break;
                }
                if (!canAfford(300)) {
                  cursor = 4;
                  setGroupVisible(0, true, true);
                }
                break;
              case 36:
                setGroupVisible(1, true, true);
                break;
              case 37:
                if (boughtCount > 0) {
                  // Each bought unit adds 200 to stats[0], and the offer timer restarts at 3000.
                  stats[0] += boughtCount * 200;
                  offerState = 0;
                  offerTimers[0] = 3000;
                  boughtCount = 0;
                  playSound(1, 7, false);
                }
                break;
            }
            break;
          case 6:
            paused2 = true;
            pause[2] = 1;
            break;
          case 7:
            paused2 = false;
            pause[2] = 2;
            setGroupVisible(2, false, false);
            break;
        }
        break;
    }
  }

  private static void setCellSize(int screen, int cell, int width, int height) {
    spr[11][cell][5] = (short) width;
    spr[11][cell][7] = (short) height;
  }

  /**
   * Bit 0 of the anim word is the pressed highlight that findTouchedCell sets and clears.
   */
  private static void setCellActive(int screen, int row, boolean active) {
    if (active) {
      anim[screen][row] |= 0x1;
    } else {
      anim[screen][row] &= ~0x1;
    }
  }

  /**
   * Sets bit index, then clears every bit in 2559 (bits 0-8 and 11), including the one just set.
   * For example, index 3 leaves levelSelected without bit 3 and adds 8 to curX, while index 9
   * stays set. The on argument is never read.
   */
  static final void setFlagMask(int index, boolean on) {
    levelSelected |= (1 << index);
    if ((1 << index & 2559) != 0) {
      levelSelected &= ~2559;
    }
    if ((1 << index & 31) != 0) {
      curX |= (1 << index);
    }
  }

  /**
   * Fields 7 to 10 are the alpha, red, green and blue bytes. Alpha 255 fills solid, 1 to 254
   * blends, and 0 draws nothing. Alpha 128 with red 255 gives 0x80FF0000.
   */
  private static void drawCellState(GameGraphics g, int screen, int cell, int anchorX, int anchorY) {
    short[] state = spr[screen][cell];
    int offsetX = state[2] + anchorX;
    int offsetY = state[3] + anchorY;
    short w = state[5];
    short h = state[6];
    int alpha = state[7] & 255;
    int red = state[8] & 255;
    int green = state[9] & 255;
    int blue = state[10] & 255;

    int color = (alpha << 24 | red << 16 | green << 8 | blue);

    if (alpha == 255) {
      g.setColor(color);
      fillCell(g, offsetX, offsetY, w, h);
    } else if (alpha > 0) {
      setBlendColor(color);
      blendCell(g, offsetX, offsetY, w, h);
    }
  }

  /**
   * Outlines the three edges first, then fills the triangle.
   */
  static final void drawTriangle(GameGraphics g, int xA, int yA, int xB, int yB, int xC, int yC) {
    drawLine(g, xA, yA, xB, yB);
    drawLine(g, xA, yA, xC, yC);
    drawLine(g, xC, yC, xB, yB);
    g.fillTriangle(xA, yA, xB, yB, xC, yC);
  }

  private static void openRecord(String name) {
    keyBuf = DataStore.open(name, true);
  }

  /**
   * Walks the used slots in order and stops at the first that fails isSlotValid. It returns true
   * only when such a slot is followed by another used slot; it returns false when there are no
   * used slots or the scan runs past the last one.
   */
  private static boolean anyEnabledSlot() {
    boolean empty;
    int index = findNextUsedSlot(0);
    if (index != -1) {
      empty = false;
    } else {
      empty = true;
    }

    while (!empty) {
      boolean valid = !empty && isSlotValid(index);
      index++;
      index = findNextUsedSlot(index);

      if (valid && index != -1) {
        empty = false;
      } else {
        empty = true;
      }
    }

    return index >= 0 ? true : false;
  }

  /**
   * rw and rh are the right and bottom edges, not width and height, and both are inclusive.
   */
  private static boolean isInRect(int x, int y, int rx, int ry, int rw, int rh) {
    return x >= rx && x <= rw && y >= ry && y <= rh;
  }

  private static int getCellHeight(int screen, int cell) {
    return spr[screen][cell][6];
  }

  /**
   * Binary search over tangentFixed, which must not decrease between startIndex and endIndex, with
   * startIndex < endIndex. The result is the lower index of the bracketing pair, or endIndex when
   * zoneValue reaches tangentFixed(endIndex). For example, with values 0,10,20,30,40 at 0..4 and
   * zoneValue 25, the range narrows to 2..3 and the result is 2.
   */
  private static int findBoundIndex(int startIndex, int endIndex, int zoneValue) {
    while (startIndex + 1 < endIndex) {
      int midIndex = startIndex + endIndex >> 1;
      if (zoneValue > tangentFixed(midIndex)) {
        startIndex = midIndex;
      } else {
        endIndex = midIndex;
      }
    }
    return zoneValue < tangentFixed(endIndex) ? startIndex : endIndex;
  }

  /**
   * Hit-tests the pointer against the buttons and scroll areas of a screen.
   *
   * @return the pressed cell, -1 if none, -2 if the pointer left a scroll area
   *         of this screen, -3 if it is inside a scroll area
   */
  private static int findTouchedCell(int screen, int originX, int originY, int reserved) {
    int spriteCount = spr[screen].length;
    int result;
    if (hasFlag(7)) {
      boolean hasScrollArea = false;
      result = -1;
      boolean insideScrollArea = false;
      // Scans from the last cell down, so the topmost button wins, and stops at the first press.
      for (int cell = spriteCount - 1; cell >= 0 && result == -1; cell--) {
        switch (spr[screen][cell][0]) {
          case 106: {
            boolean pressed;
            if (hasCellFlag(anim[screen][cell], 4)) {
              pressed = false;
            } else if (!isItemVisible(screen, cell)) {
              pressed = false;
            } else {
              getCellRect(bounds2, screen, cell, originX, originY);
              if (isInRect(pointerX, pointerY, bounds2[0], bounds2[1], bounds2[2], bounds2[3])) {
                boolean changed = false;
                if (hasFlag(3)) {
                  changed = true;
                  setCellActive(screen, cell, true);
                }
                // A press is reported only on the frame flag 4 is seen; flag 3 alone just
                // highlights the cell through bit 0.
                if (hasFlag(4)) {
                  setCellActive(screen, cell, false);
                  changed = true;
                  pressed = true;
                } else {
                  pressed = false;
                }
                if (changed) {
                  updateSelection();
                }
              } else {
                setCellActive(screen, cell, false);
                pressed = false;
              }
            }
            if (pressed) {
              result = cell;
            }
            break;
          }
          case 110:
            // A scroll area counts only when field 7 is nonzero and flag 5 is set.
            if (spr[screen][cell][7] != 0 && hasFlag(5)) {
              int left = spr[screen][cell][2] + originX;
              int top = spr[screen][cell][3] + originY;
              // Right and bottom edges are inclusive, hence the -1.
              int right = spr[screen][cell][5] + left - 1;
              int bottom = spr[screen][cell][6] + top - 1;
              boolean inside;
              if (isInRect(pointerX, pointerY, left, top, right, bottom)) {
                // bodyCol holds the screen whose scroll area the pointer is in; the screen it
                // replaces moves to col so that screen returns -2 once.
                if (screen != bodyCol) {
                  col = bodyCol;
                  bodyCol = screen;
                }
                inside = true;
              } else {
                inside = false;
              }
              insideScrollArea |= inside;
              hasScrollArea = true;
            }
            break;
        }
      }
      if (hasScrollArea && !insideScrollArea && screen == bodyCol) {
        col = bodyCol;
        bodyCol = -1;
      }
      if (screen == bodyCol) {
        updateSelection();
      }
      if (hasScrollArea && insideScrollArea && result == -1) {
        return -3;
      }
    } else {
      result = -1;
    }
    // col is cleared here, so -2 is returned only once per hand-over.
    if (col == screen) {
      col = -1;
      result = -2;
    }

    return result;
  }

  /**
   * Always returns the height, whatever the flag.
   */
  static final int getCanvasHeight(GameGraphics g, boolean getHeight) {
    return g.getHeight();
  }

  /**
   * Little-endian: the first byte is the lowest. Bytes 01 02 00 00 give 513, and a last byte of
   * 0x80 or more gives a negative int.
   */
  private static int readInt32(InputStream in) throws IOException {
    return (readUnsignedByte(in) & 255) | ((readUnsignedByte(in) & 255) << 8) |
        ((readUnsignedByte(in) & 255) << 16) | ((readUnsignedByte(in) & 255) << 24);
  }

  /**
   * Little-endian 16-bit value, signed by the high byte. Bytes FF 7F give 32767 and 00 80 give
   * -32768. The caller must ensure anchor + 1 is inside b.
   */
  static short readShort(byte b[], int anchor) {
    return (short) ((b[anchor] & 255) | (b[anchor + 1] & 255) << 8);
  }
}
