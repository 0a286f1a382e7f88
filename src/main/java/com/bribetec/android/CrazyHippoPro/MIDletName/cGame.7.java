package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class cGame
    extends BaseGame
    implements Updatable, Runnable {

  private static final String SETTINGS_RECORD_NAME = "SAMPLE_SYSTEM";

  static int cursorIndex;
  public static int[] entityValues;
  private static short[] entityIds;
  private static short[] shortBuffer;
  private static byte[] entityTypes;
  private static byte[] letterFlags;
  private static byte[] headerBytes;
  public static int activePage;
  private static String lastText;
  private static byte[] cacheBytes;
  private static byte[] byteBuffer;
  private static boolean splashDirty;
  public static int currentSelection;
  private static boolean loadFinished;
  private static boolean resourcesReady;
  private static int promptMode;
  public static Animation[] sprites;
  public static boolean[] entity_active;
  private static int stateFrame;
  private static int nextMapId;
  private static int elapsedTime;
  private static int pendingKey;
  private static int loadedCount;
  private static int totalCount;
  private static boolean smoothProgress;
  private static int subStep;
  private static int subStepCount;
  private static boolean mapChangePending;
  private static int[] activeKeyMap;
  private static int deathCount;
  private static int bulletCount;
  private static int hitCount;
  private static int comboTimer;
  private static int prevDownX;
  private static int pixelMoveFor15Fps;
  private static int chainCount;
  private static int heldItem;
  private static int cursorX;
  private static int levelSelected;
  private static int bonus;
  private static int level;
  private static int flagBits;
  private static int dragDistance;
  private static int speed;
  private static int fallTime;
  private static int prevPointerY;
  private static int pendingUpdate;
  private static int lastHitIndex;
  private static InputStream currentStream;
  private static int readPos;
  private static int readEnd;
  private static int bytesLoaded;
  private static boolean forceRedraw;
  private static int frameCounter2;
  private static byte[][] dialogBytes;
  private static int[] blockSizes;
  private static int[][] blockOffsets2;
  private static int patternIndex;
  private static int[][] patternTiles;
  static cGame instance;
  public static boolean paused;
  public static int offsetX;
  public static int offsetY;
  public static int[] highScores;
  public static FrameSource graphics = null;
  static int screenWidth = 800;
  static int screenHeight = 480;
  private static int loadingScreen = -1;
  static final int angle90 = fixedOne * 90 / 360;
  private static String textEncoding = "UTF-8";
  static final boolean configFlag;
  static int activeFlags;
  private static int lowFlags;
  public static GameLogic gameLogic;
  private static int mapId;
  private static int[] splashKeyMap;
  private static int[] menuKeyMap;
  private static int[] keyMapF;
  static short[][][] cellState;
  private static short[][][] layoutDefaults;
  private static int[] levelStamp;
  private static short[][] cellFlags;
  private static String[][] cellTexts;
  private static int[] extraValues;
  private static boolean[] slotActive;
  static int frameDelay;
  static int fontHeight;
  private static int[] groupIds;
  private static int groupCount;
  private static boolean[] buttonEnabled;
  private static int[] cellA;
  private static int[][] cellCounts;
  private static int[] cellFlags2;
  private static boolean logoActive;
  private static int menuMode;
  private static int musicTrack;
  static int gameMode;
  static boolean inputLocked;
  static int inputX;
  static int inputY;
  private static String pendingText;
  private static int[][] floatingTexts;
  private static String[] floatingTextStrings;
  static int tick;
  static int[] stats;

  // Settings record layout: version byte, page, sound flag, volume, then the stats block.
  private static void saveSettings() {
    // Record layout: byte 0 is the version (24, checked on load), then page, sound flag and
    // volume. Offsets 7 to 199 hold the stats block, with int slots spaced 4 bytes apart.
    if (headerBytes == null) {
      headerBytes = new byte[200];
    }
    headerBytes[0] = 24;
    headerBytes[1] = (byte) activePage;
    headerBytes[2] = (byte) (slotActive[0] ? 1 : 0);
    headerBytes[4] = (byte) SoundEngine.volume;
    byte[] data = headerBytes;
    writeInt(stats[0], data, 7);
    writeInt(stats[48], data, 188);
    writeInt(stats[49], data, 192);
    writeInt(stats[50], data, 196);
    writeInt(stats[45], data, 176);
    writeInt(stats[46], data, 180);
    writeInt(stats[47], data, 184);
    writeInt(stats[38], data, 144);
    writeInt(stats[39], data, 148);
    writeInt(stats[40], data, 152);
    writeInt(stats[41], data, 156);
    writeInt(stats[42], data, 160);
    writeInt(stats[43], data, 164);
    writeInt(stats[44], data, 168);
    writeInt(stats[51], data, 172);
    // These five stats are stored as single bytes, so only their low 8 bits survive a save.
    data[139] = (byte) stats[33];
    data[140] = (byte) stats[34];
    data[141] = (byte) stats[35];
    data[142] = (byte) stats[36];
    data[143] = (byte) stats[37];
    // Example: i=0 writes stats[1] at 11 and stats[17] at 75; i=15 writes stats[16] at 71 and
    // stats[32] at 135, ending just before the byte-sized stats at 139.
    for (int i = 0; i < 16; i++) {
      writeInt(stats[i + 1], data, (i << 2) + 11);
      writeInt(stats[i + 17], data, (i << 2) + 75);
    }
    byte[] record = headerBytes;
    byte[] extra = !"".equals("") && "" != null ? "".getBytes() : null;
    saveRecord(SETTINGS_RECORD_NAME, record, 0, record.length, extra);
  }

  private static void changeState(int nextState) {
    // Asking for the current state does nothing. Otherwise the switch is only flagged here and
    // happens later through mapChangePending.
    if (nextState != mapId) {
      stateFrame = 0;
      nextMapId = nextState;
      mapChangePending = true;
    }
  }

  // Bit 4 of a cell's flags marks it as disabled.
  private static void setCellEnabled(int section, int item, boolean enabled) {
    if (enabled) {
      cellFlags[section][item] = (short) (cellFlags[section][item] & ~4);
    }
    else {
      cellFlags[section][item] = (short) (cellFlags[section][item] | 4);
    }
  }

  static final void clearFlag(int bit, boolean p) {
    // Bits 0 to 4 are also mirrored in lowFlags, so they are cleared there too.
    activeFlags &= ~(1 << bit);
    if ((1 << bit & 0x1f) != 0) {
      lowFlags &= ~(1 << bit);
    }
  }

  static final void setClip(FrameSource gfx, int x, int y, int w, int h) {
    gfx.setClip(x, y, w, h);
  }

  /**
   * Walks a binary tree of probability slots from node 1, reading numBits bits most significant
   * first. With numBits=3, m ends in 8..15 and the result is 0..7.
   */
  private static int decodeBitTree(int base, int numBits) {
    int m = 1;
    for (int cnt = numBits; cnt > 0; cnt--) {
      m = decodeBit(m + base) + (m << 1);
    }
    return m - (1 << numBits);
  }

  /**
   * Stream format: index byte, offset count, then that many offsets. Slot 0 of the offsets stays
   * 0, and the last offset is the text byte length. On any read error the index read so far is
   * returned and the arrays may be left partly filled.
   */
  private static int readTextBlock(InputStream in) {
    int index = 0;
    try {
      index = readByte(in);
      blockSizes[index] = readInt(in);
      // Counts above 1024 are cut to 1024, so at most 1024 offsets are read.
      if (blockSizes[index] > 1024) {
        blockSizes[index] = 1024;
      }
      blockOffsets2[index] = new int[blockSizes[index] + 1];
      for (int i = 1; i < blockSizes[index] + 1; i++) {
        blockOffsets2[index][i] = readInt(in);
      }
      dialogBytes[index] = new byte[blockOffsets2[index][blockSizes[index]]];
      readFully(in, dialogBytes[index], 0, dialogBytes[index].length);
    }
    catch (Exception e) {
    }
    return index;
  }

  public static InputStream openResource(String fullPath) {
    return openResource("".getClass(), fullPath);
  }

  private static void loadSettings() {
    // read in the header, checking the version number
    if (headerBytes == null) {
      headerBytes = loadRecord(SETTINGS_RECORD_NAME);
    }

    // A stored record is used only if it has at least 200 bytes and version 24. Anything else is
    // replaced by defaults.
    if (headerBytes != null && headerBytes.length >= 200 && headerBytes[0] == 24) {
      activePage = headerBytes[1];
      slotActive[0] = headerBytes[2] == 1;
      activePage = keyMapF[0];

      try {
        // A failing volume call is ignored so the rest of the settings still load.
        SoundEngine.setVolume(headerBytes[4]);
      }
      catch (Exception e) {
      }

      parseHeaderFields();
    }
    else {
      if (headerBytes == null || headerBytes.length != 200) {
        headerBytes = new byte[200];
      }

      activePage = keyMapF[0];
      for (int i = 0; i < 9; i++) {
        slotActive[i] = true;
      }

      // The defaults are written back at once, so the next start finds a valid record.
      saveSettings();
    }
  }

  /**
   * Event codes: 0 enter, 1 update, 2 paint, 3 leave, 4 and 5 resume and pause. Any exception ends
   * handling of the event silently, leaving its later steps undone.
   */
  private void handleState(int event) {
    try {
      switch (mapId) {
        case 1:
          if (event == 0) {
            textEncoding = "UTF-8";
            sprites = new Animation[32];
            entity_active = new boolean[32];
            highScores = new int[32];
            entityValues = new int[32];
            entityTypes = new byte[32];
            entityIds = new short[32];
            letterFlags = new byte[26];
            for (int i = 0; i < 9; i++) {
              slotActive[i] = false;
            }
            paused = false;
            activePage = 0;
          }
          if (event == 1) {
            changeState(2);
          }
          if (event == 4) {
            paused = false;
          }
          if (event == 5) {
            paused = true;
          }
          break;
        case 2:
          if (event == 0) {
            openDataFile("/6");
            sprites[0] = createSprite(0, 1, 0, 0, true, true, false);
            initResources();
            splashDirty = true;
            activeKeyMap = splashKeyMap;
            resetStateTimer();
          }
          if (event == 1) {
            updateLoading();
            // The splash stays up until elapsedTime passes 2000.
            if (elapsedTime > 2000) {
              advanceState();
            }
          }
          // The splash image does not change, so it is painted only when dirty or when a redraw is
          // forced.
          if (event == 2 && (splashDirty || forceRedraw)) {
            graphics.setColor(-16777216);
            fillRect(graphics, 0, 0, screenWidth, screenHeight);
            sprites[0].draw(graphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
            splashDirty = false;
          }
          if (event == 3) {
            sprites[0] = null;
          }
          break;
        case 3:
          if (event == 0) {
            promptMode = 1;
            resetMenuState();
            resetMenuState();
            resetSection(1);
          }
          if (event == 1) {
            int choice = updateSection(1, 0, 0, -1);
            // Sound slots are enabled before playing, because playSound stays silent while
            // slotActive[1] is false.
            if (choice == 1) {
              for (int i = 0; i < 9; i++) {
                slotActive[i] = true;
              }
              playSound(1, 17, false);
              changeState(5);
            }
            else if (choice == 2) {
              for (int i = 0; i < 9; i++) {
                slotActive[i] = false;
              }
              changeState(5);
            }
          }
          if (event == 2) {
            graphics.setColor(0);
            fillRect(graphics, 0, 0, screenWidth, screenHeight);
            paintSection(1, 0, 0);
          }
          break;
        case 4:
          if (event == 0) {
            resetStateTimer();
            loadingScreen = 1;
            setCellVisible(3, 5, false);
            setCellText(3, 6, getText(randomInt(236, 253)));
          }
          if (event == 3) {
            loadingScreen = -1;
            activeKeyMap = null;
          }
          if (event == 1) {
            // The prompt blinks and input is accepted only when both loading flags are set.
            if (loadFinished && resourcesReady) {
              if (isBlinkOn()) {
                setCellVisible(3, 5, true);
              }
              else {
                setCellVisible(3, 5, false);
              }
              if (pendingKey == 6) {
                advanceState();
              }
              else if (isKeyPressed(4)) {
                advanceState();
              }
            }
            else {
              updateLoading();
            }
            // progress bar width, optionally interpolated towards the next step
            int barWidth = layoutDefaults[3][2][5];
            int fill;
            if (smoothProgress && subStepCount > 0) {
              // Capped at totalCount so the target never passes the end of the bar.
              int nextCount = loadedCount + 2 < totalCount ? loadedCount + 2 : totalCount;
              int start = (loadedCount + 1) * barWidth / totalCount;
              fill = nextCount * barWidth / totalCount;
              int stepSize = (fill - start << 8) / subStepCount;
              int interpolated = fromFixed(stepSize * (subStep + 1)) + start;
              if (interpolated <= fill) {
                fill = interpolated;
              }
            }
            else {
              fill = (loadedCount + 1) * barWidth / totalCount;
            }
            // Final clamp keeps the bar within barWidth.
            setCellValue(3, 2, 5, fill <= barWidth ? fill : barWidth);
          }
          if (event == 2) {
            paintSection(3, 0, 0);
          }
          break;
        case 5:
          if (event == 0) {
            resetMenuState();
            playSound(0, 4, true);
            resetStateTimer();
          }
          if (event == 1 && isKeyPressed(4)) {
            stopSound(0);
            changeState(6);
          }
          if (event == 2) {
            graphics.setColor(0);
            fillRect(graphics, 0, 0, screenWidth, screenHeight);
            paintIntro(graphics, 0, 0, 0, 0);
            if (isBlinkOn()) {
              drawLabel(cellTexts[0][1], 0, 1, 0, 0);
            }
          }
          if (event == 3) {
            logoActive = false;
            // sprites[1] is released when leaving this state.
            sprites[1].release();
            sprites[1] = null;
          }
          break;
        case 6:
          if (event == 0) {
            activeKeyMap = menuKeyMap;
            resetMenuState();
            clearFlags(false);
          }
          if (event == 6) {
            openMenu(menuMode == 0 ? 10 : 4, true, true);
          }
          if (event == 1) {
            updateInput();
            updateButtons();
          }
          if (event == 2) {
            graphics.setColor(0);
            fillRect(graphics, 0, 0, screenWidth, screenHeight);
            paintOverlay();
          }
          if (event == 4) {
            playSound(0, 4, true);
          }
          break;
        case 13:
          if (event == 0) {
            activeKeyMap = null;
            clearFlags(false);
            paused = false;
            parseHeaderFields();
            int lastFilled = -1;
            // The first stats[42]/8+1 thresholds get stats[42]*10+100. Later ones are multiples of
            // thresholds[0]. Example stats[42]=10: 200, 200, 400, 600.
            for (int n = 0; n < GameLogic.thresholds.length; n++) {
              if (n <= stats[42] / 8) {
                GameLogic.thresholds[n] = stats[42] * 10 + 100;
                lastFilled = n;
              }
              else {
                GameLogic.thresholds[n] = (n - lastFilled + 1) * GameLogic.thresholds[0];
              }
            }
            if (GameLogic.activeEvent != -1) {
              queueEvent(12, 1);
            }
            // The counter drops by one each time play starts and is saved immediately.
            if (stats[38] > 0) {
              stats[38]--;
              saveSettings();
            }
            // The chosen track is kept so that resume (event 4) restarts the same music.
            playSound(0, musicTrack = randomInt(0, 3), true);
          }
          if (event == 6) {
            resetMenuState();
            openMenu(6, true, true);
            if (stats[40] > 0 || stats[39] > 0) {
              setCellShown(2, 14, true);
              setCellValue(2, 14, 6, stats[40] > 0 ? 12 : 10);
              setCellValue(2, 14, 8, stats[40] > 0 ? 13 : 11);
              setCellActive(2, 15, true);
              gameLogic.timer = 4000;
            }
          }
          if (event == 1) {
            updateInput();
            updateButtons();
            if (!paused) {
              // Player input is skipped while state is 5, play state is 2 or input is locked, but
              // actors, effects and camera still update.
              if (gameLogic.state != 5 && getPlayState() != 2 && !inputLocked) {
                GameLogic.handleInput();
              }
              GameLogic.updateActors();
              GameLogic.updateEffects();
              GameLogic.updateCamera();
            }
          }
          if (event == 3) {
            stopSound(0);
          }
          if (event == 2) {
            setClip(graphics, 0, 0, screenWidth, screenHeight);
            GameLogic.paint();
            // floating texts: x, y, remaining frames, direction, color, flag
            for (int n = 0; n < 10; n++) {
              if (floatingTexts[n][2] != 0) {
                drawString(graphics, floatingTextStrings[n], floatingTexts[n][0], floatingTexts[n][1], 12, 12, 0, 0, 0,
                    floatingTexts[n][4], 0, floatingTexts[n][5] != 0);
                floatingTexts[n][2]--;
                switch (floatingTexts[n][3]) {
                  case 0:
                    floatingTexts[n][1]--;
                    break;
                  case 1:
                    floatingTexts[n][1]++;
                    break;
                  case 2:
                    floatingTexts[n][0]--;
                    break;
                  case 3:
                    floatingTexts[n][0]++;
                    break;
                  default:
                    break;
                }
              }
            }
            paintOverlay();
          }
          if (event == 4) {
            playSound(0, musicTrack, true);
          }
          if (event == 5 && !paused) {
            paused = true;
            openMenu(5, true, true);
          }
          break;
        default:
          break;
      }
    }
    catch (Exception e) {
    }
  }

  private static void setCellVisible(int section, int item, boolean visible) {
    cellState[section][item][18] = (short) (visible ? 1 : 0);
  }

  static final void drawRect(FrameSource gfx, int x, int y, int w, int h) {
    gfx.drawRect(x, y, w, h);
  }

  private static int readStreamByte() {
    // A read error yields 0 and end of stream yields -1. bytesLoaded counts every call either way.
    int ret = 0;
    try {
      ret = currentStream.read();
    }
    catch (Exception e) {
    }
    bytesLoaded++;
    return ret;
  }

  /**
   * Three length ranges. 0-7 use 3 bits from a per-state table at sym+2+state*8. 8-15 use 3 bits
   * from sym+130+state*8. 16-271 use 8 bits from sym+258.
   */
  private static int decodeLength(int sym, int state) {
    if (decodeBit(sym) == 0) {
      return decodeBitTree(sym + 2 + (state << 3), 3);
    }
    if (decodeBit(sym + 1) == 0) {
      return decodeBitTree(sym + 130 + (state << 3), 3) + 8;
    }
    return decodeBitTree(sym + 258, 8) + 16;
  }

  private static InputStream openDataStream(String filepath) {
    InputStream tempStream = null;
    // readPos 3 reads cacheBytes from readEnd onwards, and readPos 1 opens the resource. Any other
    // value returns null.
    if (readPos == 3) {
      tempStream = new ByteArrayInputStream(cacheBytes, readEnd, cacheBytes.length - readEnd);
    }
    else if (readPos == 1) {
      tempStream = openResource(filepath);
    }
    return tempStream;
  }

  private static void initCells() {
    cellState = new short[14][][];
    layoutDefaults = new short[14][][];
    levelStamp = new int[14];
    cellFlags = new short[14][];
    cellTexts = new String[14][];
    for (int i = 0; i < 14; i++) {
      cellState[i] = null;
      layoutDefaults[i] = null;
      // One behind frameCounter2, so every section starts out stale.
      levelStamp[i] = frameCounter2 - 1;
      cellFlags[i] = null;
      cellTexts[i] = null;
    }
  }

  private static void loadSection(int section) {

    byte[] grid = readCompressedChunk(section);

    // each record: 8 bytes of header, then (length + 1) shorts
    int len = 0;
    // Each record is 8 header bytes plus (n+1) shorts, where n is the short at byte 8. Example
    // n=3: 8+8 = 16 bytes, matching recordLen 3+5=8 shorts below.
    for (int offset = 0; offset < grid.length; offset += 8, offset += readShort(grid, offset) + 1 << 1) {
      len++;
    }

    cellState[section] = new short[len][];
    layoutDefaults[section] = new short[len][];
    cellFlags[section] = new short[len];
    cellTexts[section] = new String[len];

    int offset = 0;
    for (int item = 0; item < len; item++) {
      int recordLen = readShort(grid, offset + 8) + 5;
      layoutDefaults[section][item] = new short[recordLen];
      cellState[section][item] = new short[recordLen];
      cellTexts[section][item] = null;
      short[] location_cfg = layoutDefaults[section][item];
      for (int i = 0; i < recordLen; i++) {
        location_cfg[i] = readShort(grid, offset);
        offset += 2;
      }
      // Type 101: a negative [6] of -3 or -2 becomes flag 0x400 or 0x200 and [6] is cleared. The
      // behaviour index is marked active and its parameter bit set. Java shifts by the count mod
      // 32, so parameters above 31 wrap.
      if (location_cfg[0] == 101) {
        int tile_flags = location_cfg[7];
        if (tile_flags >= 0) {
          switch (location_cfg[6]) {
            case -3:
              tile_flags |= 0x400;
              break;
            case -2:
              tile_flags |= 0x200;
              break;
            default:
              break;
          }
          location_cfg[6] = 0;
          location_cfg[7] = (short) tile_flags;
        }
        short n_event_behaviour = location_cfg[5];
        short n_event_param = location_cfg[8];
        if (n_event_behaviour > -1) {
          entity_active[n_event_behaviour] = true;
          if (n_event_param > -1) {
            highScores[n_event_behaviour] |= 1 << n_event_param;
          }
        }
      }
      else if (location_cfg[0] == 106) {
        short n_event_behaviour = location_cfg[5];
        short n_spawn_interval = location_cfg[7];
        short n_spawn_max = location_cfg[9];
        if (n_event_behaviour > -1) {
          entity_active[n_event_behaviour] = true;
          if (n_spawn_interval > -1) {
            highScores[n_event_behaviour] |= 1 << n_spawn_interval;
          }
          if (n_spawn_max > -1) {
            highScores[n_event_behaviour] |= 1 << n_spawn_max;
          }
        }
      }
    }

    resetSection(section);
  }

  // Channel 0 is music, 6-8 are fixed channels, the rest share channels 1-5.
  public static void playSound(int channel, int type, boolean repeat) {
    if ((channel != 0 || slotActive[0]) && slotActive[1]) {
      try {
        if (channel == 0) {
          stopSound(0);
          SoundEngine.playSound(0, type, repeat ? 0 : 1, 100, 0);
        }
        else {
          switch (channel) {
            case 6:
            case 7:
            case 8:
              stopSound(channel);
              SoundEngine.playSound(channel, type, repeat ? 0 : 1, 100, 0);
              break;

            default: {
              boolean allBusy = false;
              for (int i = 1; i < 6; i++) {
                if (!SoundEngine.isPlaying(i)) {
                  stopSound(i);
                  SoundEngine.playSound(i, type, repeat ? 0 : 1, 100, 0);
                  break;
                }
                if (i == 5) {
                  allBusy = true;
                }
              }
              if (allBusy) {
                stopSound(1);
                SoundEngine.playSound(1, type, repeat ? 0 : 1, 100, 0);
              }
              break;
            }
          }
        }
      }
      catch (Exception e) {
      }
    }
  }

  static final void fillRect(FrameSource gfx, int x, int y, int w, int h) {
    gfx.fillRect(x, y, w, h);
  }

  private static int readStreamShort() {
    // Little-endian: Java evaluates the left read first, so the first byte is the low one.
    return (readStreamByte() & 0xff) | ((readStreamByte() & 0xff) << 8);
  }

  /**
   * Like decodeBitTree, but bits go into the result least significant first. With bits 1,0,1 the
   * result is 5.
   */
  private static int decodeReverseBitTree(int sym, int numBits) {
    int result = 0;
    int m = 1;
    for (int cnt = 0; cnt < numBits; cnt++) {
      int bit = decodeBit(sym + m);
      m = (m << 1) + bit;
      result |= bit << cnt;
    }
    return result;
  }

  private static void resetMenuState() {
    bulletCount = 0;
    hitCount = -1;
    comboTimer = -1;
    prevDownX = -1;
    pixelMoveFor15Fps = -1;
    chainCount = -1;
    heldItem = -1;
    bonus = 0;
    level = 0;
    flagBits = 0;
    dragDistance = 0;
    speed = cursorX;
    fallTime = levelSelected;
    prevPointerY = -1;
    pendingUpdate = -1;
    lastHitIndex = -1;
    deathCount = -1;
  }

  private static void resetSection(int section) {
    for (int i = layoutDefaults[section].length - 1; i >= 0; i--) {
      // Copies all [4]+5 shorts of the record, restoring the cell to its loaded layout and
      // clearing its flags.
      for (int j = layoutDefaults[section][i][4] + 5 - 1; j >= 0; j--) {
        cellState[section][i][j] = layoutDefaults[section][i][j];
      }
      cellFlags[section][i] = 0;
      // Text comes from field 17 for type 102 and field 11 for type 106, and -1 means none.
      if (cellState[section][i][0] == 102 && cellState[section][i][17] != -1) {
        cellTexts[section][i] = getText(cellState[section][i][17]);
      }
      else if (cellState[section][i][0] == 106 && cellState[section][i][11] != -1) {
        cellTexts[section][i] = getText(cellState[section][i][11]);
      }
      else {
        cellTexts[section][i] = null;
      }
    }
  }

  static final void clipRect(FrameSource gfx, int x, int y, int w, int h) {
    gfx.clipRect(x, y, w, h);
  }

  public static int fixedToInt(int i) {
    return fromFixed(i);
  }

  private static void resetMenuScroll() {
    bulletCount = 0;
    flagBits = 0;
    dragDistance = 0;
  }

  // Fills the area with the current 16x16 pattern, limited to the current clip.
  public static void fillPattern(FrameSource gfx, int x, int y, int w, int h) {
    int clipX = gfx.getClipX();
    int clipY = gfx.getClipY();
    int clipW = gfx.getClipWidth();
    int clipH = gfx.getClipHeight();
    int left;
    if (x > clipX) {
      left = x;
    }
    else {
      left = clipX;
    }
    int top;
    if (y > clipY) {
      top = y;
    }
    else {
      top = clipY;
    }
    int width = (x + w < clipX + clipW ? x + w : clipX + clipW) - left;
    int height = (y + h < clipY + clipH ? y + h : clipY + clipH) - top;
    if (width > 0 && height > 0) {
      setClip(gfx, left, top, width, height);
      if (width * height < 256) {
        drawRgb(gfx, patternTiles[patternIndex], 0, width, left, top, width, height, true, true, 0, -1, true);
      }
      else {
        int right = width + left;
        int bottom = height + top;
        for (; left < right; left += 16) {
          for (int tileY = top; tileY < bottom; tileY += 16) {
            drawRgb(gfx, patternTiles[patternIndex], 0, 16, left, tileY, 16, 16, true, true, 0, -1, true);
          }
        }
      }
      setClip(gfx, clipX, clipY, clipW, clipH);
    }
  }

  public static int intToFixed(int i) {
    // Fixed point with 8 fractional bits: 3 becomes 768.
    return i << 8;
  }

  private static void initButtons() {
    // Arrays are sized from groupCount on the first call only. Later calls just reset entries, and
    // cellCounts[i][2] is kept.
    if (buttonEnabled == null) {
      buttonEnabled = new boolean[groupCount];
    }
    if (cellFlags2 == null) {
      cellFlags2 = new int[groupCount];
    }
    if (cellA == null) {
      cellA = new int[groupCount];
    }
    if (cellCounts == null) {
      cellCounts = new int[groupCount][3];
    }

    for (int i = 0; i < groupCount; i++) {
      buttonEnabled[i] = false;
      cellFlags2[i] = 0;
      cellA[i] = 0;
      cellCounts[i][0] = 0;
      cellCounts[i][1] = 0;
    }
    clearFlags(false);
  }

  private void handleStateEvent(int inObject, int inMethod) {
    // Runs another state's handler under its id, then restores mapId. handleState swallows
    // exceptions, so the restore always runs.
    int tempMapId = mapId;
    mapId = inObject;
    handleState(inMethod);
    mapId = tempMapId;
  }

  private static void updateButtons() {
    for (int i = 0; i < groupCount; i++) {
      if (buttonEnabled[i] && !isLocked(i)) {
        setButtonState(groupIds[i], 1, 0);
      }
    }
  }

}
