package com.bribetec.android.CrazyHippoPro.MIDletName;
import java.io.InputStream;

public final class cGame extends BaseGame implements Updatable, Runnable {
  public static int[] dataTable;
  public static int[] valueList;
  private static short[] spritePaletteMask;
  private static short[] blockStarts;
  private static byte[] spriteRequests;
  private static byte[] slotFlags;
  private static byte[] headerBytes;
  public static int activePage;
  private static String label;
  private static byte[] imageData;
  private static byte[] decodedBytes;
  private static byte[] cachedBytes;
  static boolean paused;
  static boolean muted;
  private static byte[] decodeLiterals;
  private static short[] animTable;
  public static int lastEvent;
  public static SpriteData[] sprites;
  private static String currentSource;
  private static int deathCount;
  private static int pauseTimer;
  private static int[] queueA;
  private static InputStream currentStream;
  private static int bytesLoaded;
  private static int[] blockOffsets;
  private static short blockCount;
  private static int currentBlock;
  private static boolean compressed;
  private static long lastTickA;
  private static long rangeCode;
  private static int inputPos;
  static cGame instance;
  public static int lastKey2;
  public static boolean paused2;
  public static int frameCount;
  public static int inputState;
  private static byte[][] archiveEntries;
  public static int[] animFrames;
  public static FrameSource currentGraphics = null;
  static int screenWidth = 800;
  static int screenHeight = 480;
  /**
   * fixedOne units make one full turn; these are a quarter, half, three quarters and a whole turn.
   */
  static final int angle90 = fixedOne * 90 / 360;
  private static int angle180 = fixedOne * 180 / 360;
  private static int angle270 = fixedOne * 270 / 360;
  private static int angle360 = fixedOne * 360 / 360;
  static final boolean debugEnabled;
  static short[][][] cellState;
  private static short[][][] layoutDefaults;
  private static short[][] cellFlags;
  private static String[][] cellTexts;
  static int gameMode;
  private static int[] groupIds;
  private static int groupCount;
  private static boolean[] buttonEnabled;
  private static int[] cellA;
  private static int[][] cellCounts;
  private static SpriteData scrollBar;
  private static SpriteData currentFont;
  private static int[][] pathPoints;
  private static int pathIndex;
  private static int[] buttonRect;
  private static boolean dragging;
  private static int pathCursor;
  private static boolean scrollBack;
  private static boolean alert;
  private static int multiplier;
  private static int menuPage;
  private static int activeColumn;
  private static boolean comboActive;
  private static int[] buttonCodesA;
  private static int[] buttonCodesB;
  static boolean firstRun;
  private static int maxHealth;
  private static int armor;
  private static int scrollOffset;
  private static int[][] cellOffsets;
  private static int[][][] choiceTable;
  private static int[][] menuIconIds;
  private static int[] scoreTable;
  private static int[][] labelIndexA;
  private static int[][] labelIndexB;
  private static int ammoClip;
  private static boolean lockOn;
  private static int slideOffset;
  private static int cursorStep;
  private static int columnCount;
  private static int[] cooldowns;
  static int cursor;
  static int cursorIndex;
  static int cooldown;
  static int goalAmount;
  public static int cameraX2;
  public static int cameraY2;
  static int maxMoves;
  static int[] stats;
  static int achievementCount;
  static int offsetX;
  static boolean interrupted;
  
  /**
   * Bit 0x01 asks for a load and 0x02 for an unload, load winning when both are set; 0x04 alone
   * only returns true. Bits 0x08, 0x10 and 0x20 are options for createLayer. Returns true only
   * after an unload or for 0x04.
   */
  private static boolean processSpriteRequest(int request) {
      boolean unlocked;
      int index, mask;
      
      new StringBuffer().append("Executing request : ").append(request);
      
      if ((spriteRequests[request] & 0x01) != 0) 
      {
          new StringBuffer().append("Processing request to load sprite : ").append(request);
          
          if (sprites[request] == null) 
          {
              new StringBuffer().append("Loading sprite : ").append(request);
              
              unlocked = (spriteRequests[request] & 0x08) != 0;
              final boolean unlocked2 = (spriteRequests[request] & 0x10) != 0;
              final boolean isWorldTransformed = (spriteRequests[request] & 0x20) != 0;
              
              sprites[request] = createLayer(request, spritePaletteMask[request], 0, 0, unlocked, unlocked2, isWorldTransformed);
              // Clearing only the three request bits keeps the option bits for a later load.
              spriteRequests[request] &= (0xFF & ~0x07);
              
              return false;
          }
      } 
      else if ((spriteRequests[request] & 0x02) != 0) 
      {
          new StringBuffer().append("Processing request to unload sprite : ").append(request);
          
          // A mask of all sixteen palettes frees the whole sprite and all its flags; otherwise
          // only palettes both requested and in getFlagMask are freed and the sprite stays loaded.
          if ((spritePaletteMask[request] & 0x0000ffff) == 0x0000ffff) 
          {
              new StringBuffer().append("Unloading sprite : ").append(request);
              
              sprites[request].release();
              sprites[request] = null;
              spriteRequests[request] = 0;                   
          } 
          else 
          {
              mask = getFlagMask(request);
              
              for(index = 0; index < 16; index++) 
              {
                  if ((spritePaletteMask[request] & mask & (1 << index)) != 0) 
                  {
                      new StringBuffer().append("Unloading palette : ").append(index).append(" of sprite : ")
                              .append(request);
                      
                      sprites[request].freePalette(index, -1);
                  }
              }
              
              spriteRequests[request] &= (0xFF & ~0x02);
          }
          
          // The requested palette set is used up in both cases.
          spritePaletteMask[request] = 0;
          return true;
      } 
      else if ((spriteRequests[request] & 0x04) != 0) 
      {
          return true;
      }
      
      return false;
  }
  
  //     Check whether the flag at index 10 of an item is set
  private static boolean isItemEnabled(int page, int code)
  {
    return cellState[page][code][10] != 0;
  }
  
  
  private static int findNextUsedSlot(int start)
  {
    // Returns -1 when no slot from start to 25 is in use.
    for (int i = start; i < 26; ++i)
      if ((slotFlags[i] != 0)) return i;
    return -1;
  }
  
  private static void redrawCheckedItems()
  {
    for (int i = groupCount - 1; i >= 0; i--)
      if (buttonEnabled[i])
      {
        setSlotMode(groupIds[i], 2, 0);
        repaintRows(groupIds[i], cellCounts[i][0], cellCounts[i][1]);
        setSlotMode(groupIds[i], 3, 0);
      }
  }
  
  //     Check whether an item is visible; reads the same flag as isItemEnabled()
  private static boolean isItemVisible(int page, int code)
  {
    return cellState[page][code][10] != 0;
  }
  
  //     Convert a fixed point number to pixels
  private static int toPixels(int f)
  {
    // Rounds 8-bit fixed point to the nearest pixel, halves upward: 383 gives 1, 384 gives 2, -128
    // gives 0.
    return (f + 128) >> 8;
  }
  
  private static void clearScreen()
  {
	pushCacheEntry(0x7f000000);
	fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
  }
  
  static boolean isMenuEnabled(int group, int item) {
      return resetCellState(cellFlags[2][6], 1);
  }

  private static int tangentFixed(int a) {
      int s = sinFixed(a);
      
      if (s == 0)
          return Integer.MAX_VALUE;
      
      // The sine of angle90 - a divided by the sine of a, scaled by 256; a zero divisor gives
      // Integer.MAX_VALUE instead of throwing.
      return (sinFixed(angle90 - a) << 8) / s;
  }
  
  //     Get the fixed point sine of an angle
  static int sinFixed(int a)
  {
    int i = 0;
    int r = 0;
    
    if (a < 0) a = -a;
      // The mask reduces to one turn only when angle360 is a power of two; queueA needs angle90 +
      // 1 entries, since angle90 itself is looked up.
      a = a & (angle360 - 1);
      
    if (a <= angle90)
    {
      r = queueA[a];
    } else if ((a < angle180)) {
      i = angle180 - a;
      r = -queueA[i];
    } else if ((a <= angle270)) {
      i = a - angle180;
      r = -queueA[i];
    } else {
      i = angle360 - a;
      r = queueA[i];
    }
    return r;
  }
  
  private static String getMenuLabel(int group, int index)
  {
      return cellTexts[13][26];
  }
  
  private static void resetMenuLayout()
  {
    cellA[6] = 0;
    resetCell(6);
    updateSlots();
    if (stats[51] != -1)
    {
      for (int i = 1; i <= 4; i++)
        setCellFlag(2, i, false);
    }
    else if (maxMoves == 3)
    {
      setCellFlag(2, 3, false);
      setCellFlag(2, 4, false);
    }
    setCellText(2, 11, formatWithSeparators(achievementCount, activePage));
    setCellText(2, 12, formatWithSeparators(cameraY2, activePage));
  }
  
  private static int decodeBlock(int pos) {
    int v;
    int b;
    int ob;
    int os;
    
    // Picks the last block whose start is not past pos; with blockStarts {0, 40} and pos 45 this
    // is block 1, entry 5 of its offset table.
    for(v = blockCount - 1; ((v >= 0) && (blockStarts[v] > pos)); v--);
    
    if (currentBlock != v) 
    {
      currentBlock = v;
      flushDecoder();
      
      if (currentBlock == 0) 
      {
        String spath = currentSource;
        
        currentSource = null;
        openScript(spath);
      } 
      else 
      {
    	currentStream = openDataStream(currentSource + "." + currentBlock);
        resetStream();
      }
    } 
    else if (currentStream == null) 
    {
      if (currentBlock == 0) 
      {
        String spath = currentSource;
        
        currentSource = null;
        openScript(spath);
      } 
      else 
      {
    	currentStream = openDataStream(currentSource + "." + currentBlock);
      }
    }
    
    // Each entry's length is the gap to the next offset, so blockOffsets needs one more value than
    // there are entries.
    ob = pos - blockStarts[currentBlock];
    os = blockOffsets[ob];
    b = ((int)blockOffsets[ob+1]) - ((int)blockOffsets[ob]);
    
    // The stream only moves forward, so going back means reopening and skipping from the start;
    // going ahead skips just the gap from bytesLoaded.
    if (bytesLoaded != os) 
    {
      if (bytesLoaded > os) 
      {
        rewindInput();
        
        if (currentBlock == 0) 
        {
          currentStream = openDataStream(currentSource);
        } 
        else 
        {
          currentStream = openDataStream(currentSource + "." + currentBlock);
        }
      } 
      else 
      {
        os -= bytesLoaded;
      }
      
      skipBytes(os);
    }
    
    compressed = false;
    
    // The first byte of a non-empty entry is its compression flag and is not counted in the
    // returned length; an empty entry returns 0 with compressed left false.
    if (b > 0) 
    {
      setCompressionFlag(readNextByte() & 0xff);
      b--;
    }

    return b;
  }

  static boolean isMenuHidden(int group, int item) {
      return cellState[2][20][9] == 1;
  }
  
  /**
   * Decodes one bit with an adaptive 11-bit probability, where 2048 would mean a certain zero;
   * lastTickA serves as the range and rangeCode as the code value. With range 16777216 and
   * probability 1024 the bound is 8388608. A zero leaves range 8388608, shifts in one byte and
   * raises the probability by 32 to 1056; a one lowers it by 32 to 992.
   */
  private static int decodeBit(int i) {
      int b;
      long bound = (lastTickA >> 11) * animTable[i];
      
      if (rangeCode < bound) 
      {
          lastTickA = bound;
          animTable[i] += ((2048 - animTable[i]) >> 5);
          
          // Renormalise once the range drops under 2^24; at most one byte of cachedBytes is taken
          // per call, so inputPos must stay inside the cached data.
          if (lastTickA < 16777216) 
          {
              rangeCode = (rangeCode << 8) | (cachedBytes[inputPos++] & 0xff);
              lastTickA <<= 8;
          }
          
          b = 0;
      } 
      else 
      {
          lastTickA -= bound;
          rangeCode -= bound;
          animTable[i] -= animTable[i] >> 5;
          
          if (lastTickA < 16777216) 
          {
              rangeCode = (rangeCode << 8) | (cachedBytes[inputPos++] & 0xff);
              lastTickA <<= 8;
          }
          
          b = 1;
      }
      
      return b;
  }
  
  //     Open the options menu
  private static void openOptionsMenu()
  {
    if ((stats[51] != -1) && (stats[51] != 0))
    {
      firstRun = false;
      stats[51] = -1;
      redrawScreen();
    }
    cellA[4] = 0;
    resetCell(4);
    setFlagBit(4, true);
    if (stats[51] != -1) {
      stats[0] = 1200;
    }
    lockOn = false;
    comboActive = true;
    columnCount = 3;
    slideOffset = 80;
    buttonRect[0] = cellState[11][6][2];
    buttonRect[1] = cellState[11][6][3];
    buttonRect[2] = cellState[11][6][5];
    buttonRect[3] = cellState[11][6][6];
    // Row height used by layoutMenuItems and the drag code, so it must be set before
    // layoutMenuItems runs.
    pauseTimer = 84;
    cursorStep = cellState[11][5][2];
    menuPage = 0;
    setButtonLabels(0);
    activeColumn = 0;
    refreshMenuToggles();
    pathIndex = 0;
    layoutMenuItems();

    // drawScoreDigits runs once per column with activeColumn set to it, then the column goes back
    // to 0.
    for (int i = 0; i <= 2; i++)
    {
      activeColumn = i;
      drawScoreDigits(stats[(i + 48)] - 1);
    }
    activeColumn = 0;
    
    setCellFlag(11, 80, SaveData.kind != -1);
    if (SaveData.kind != -1)
    {
      int frame = 0;
      // kind packs row*6 + column; rows 0 to 2 start at frames 0, 33 and 57, so kind 8 shows frame
      // 35.
      switch (SaveData.kind / 6)
      {
        case 0: 
          frame = 0;
          break;
        case 1: 
          frame = 33;
          break;
        case 2: 
          frame = 57;
          break;
        default: 
          frame = -1;
        }
        
      setSpriteFrame(11, 80, frame + SaveData.kind % 6);
    }
    
    for (int i = 58; i <= 61; i++)
    {
      boolean enabled = stats[(i + 38 - 58)] > 0;
      setCellFlag(11, i, enabled);
      if (enabled) { setCellText(11, i + 89 - 58, formatWithSeparators(stats[(i + 38 - 58)], activePage));
      }
    }
    
    // stats[42] indexes scoreTable; past its end the next goal is hidden.
    setCellText(11, 87, stats[42] < scoreTable.length ? getLiteral(45) + formatWithSeparators(stats[42] + 1, activePage) : getLiteral(45) + getLiteral(46));
    if (stats[42] < scoreTable.length)
    {
      setCellText(11, 88, formatWithSeparators(scoreTable[stats[42]], activePage));
    }
    else
    {
      setCellVisible(11, 88, false);
      setSpriteMirrored(11, 73, false);
      setCellFlag(11, 86, false);
    }
    setSpriteFrame(11, 71, stats[42] + 4);
    updateAchievements();
    if (comboActive)
    {
      for (int i = 1; i <= 4; i++) setCellValue(11, i, 2, cooldowns[(i - 1)]);
      int offset = 0;
      // All A buttons shift by the amount that puts the first on the right edge; with its x at 600
      // and width 800 each moves 200. B buttons move left by the first one's x plus 152, keeping
      // their spacing.
      for (int i = 0; i < buttonCodesA.length; i++)
      {
        if (i == 0) offset = screenWidth - layoutDefaults[11][buttonCodesA[i]][2];
        setCellValue(11, buttonCodesA[i], 2, layoutDefaults[11][buttonCodesA[i]][2] + offset);
      }
      offset = 0;
      for (int i = 0; i < buttonCodesB.length; i++)
      {
        if (i == 0) { offset = layoutDefaults[11][buttonCodesB[i]][2] + 152;
        }
        setCellValue(11, buttonCodesB[i], 2, layoutDefaults[11][buttonCodesB[i]][2] - offset);
      }
    }
    setGroupActive(0, 4, true);
  }
  
  //     Replaces each `^NN` code in the label with non-breaking spaces and records,
  //     per code, its number, the line it falls on and its horizontal offset
  private static int[] parseHotkeys(int vertical, int horizontal)
  {
    int pos = 0;
    int index = 0;
    // Room for five codes of three entries each; a sixth code indexes past the array.
    int[] result = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    
    while (pos < label.length())
    {
      // A code is a caret and the next two characters; non-digits still give -1 and are removed,
      // and a caret among the last two characters makes substring throw.
      if (label.charAt(pos) == '^')
      {
        int tmp = -1;
        try { tmp = Integer.parseInt(label.substring(pos + 1, pos + 3));
        }
        catch (NumberFormatException e) {}
        // Filler covers the screen width plus at least two spare characters; with width 800 and
        // character width 12 that is 66+2+1 = 69 characters, 828 pixels.
        int chars = screenWidth / currentFont.charWidth() + 2 + (screenWidth % currentFont.charWidth() != 0 ? 1 : 0);
        int filler = chars * currentFont.charWidth();
        String tmpLabel = label.substring(0, pos);
        for (int i = 0; i < chars; i++) tmpLabel = tmpLabel + '\u00a0';
        short[] size = currentFont.wrapText(tmpLabel, vertical, false);
        result[index] = tmp;
        result[(index + 1)] = size[0];
        result[(index + 2)] = (size[(size[0] << 1)] - (filler >> 1));
        // pos is not advanced, so scanning resumes on the first filler character.
        label = tmpLabel + label.substring(pos + 3);
        index += 3;
      }
      else {
        pos++;
      }
    }
    return result;
  }
  
  /**
   * Cost of the next level of a stat whose current level is in stats[level + 1]; unknown stats
   * cost -1. Level 2 of stat 0 costs 3+10+4 = 17; level 3 of stat 14 costs 2500+500+3000 = 6000,
   * the halving rounding down first.
   */
  static int levelCost(int level)
  {
    int cost = 0;
    switch (level)
    {
    case 0: 
      cost = 3 + stats[(level + 1)] * 5 + stats[(level + 1)] * stats[(level + 1)];
      break;
    case 1: 
      cost = 20 + stats[(level + 1)] * stats[(level + 1)] * 10;
      break;
    case 2: 
      cost = 500 + stats[(level + 1)] * 700;
      break;
    case 3: 
      cost = 1000 + stats[(level + 1)] * 1500;
      break;
    case 4: 
      cost = 150 + stats[(level + 1)] * 80 + stats[(level + 1)] * stats[(level + 1)] * 10;
      break;
    case 5: 
      cost = 15 + stats[(level + 1)] * stats[(level + 1)] * 5;
      break;
    case 6: 
      cost = 10 + stats[(level + 1)] * 20;
      break;
    case 7: 
      cost = 5 + (stats[(level + 1)] * stats[(level + 1)] << 2);
      break;
    case 8: 
      cost = 6 + stats[(level + 1)] * 13;
      break;
    case 9: 
      cost = 12 + (stats[(level + 1)] * stats[(level + 1)] << 2) / 2;
      break;
    case 10: case 11: 
      cost = 5 + stats[(level + 1)] * 5;
      break;
    case 12: 
      cost = 3 + (stats[(level + 1)] << 2);
      break;
    case 13: 
      cost = 1 + (stats[(level + 1)] << 1);
      break;
    case 14: 
      cost = 2500 + stats[(level + 1)] / 2 * 500 + stats[(level + 1)] * 1000;
      break;
    case 15: 
      cost = 3 + (stats[(level + 1)] << 2) + stats[(level + 1)] * stats[(level + 1)] / 2;
      break;
    default: 
      cost = -1;
    }
    return cost;
  }
  
  private static void resetMenuDefaults()
  {
    cellA[4] = 2;
    setGroupVisible(4, false, false);
    if (dragging)
    {
      dragging = false;
      alert = false;
      maxHealth = 2;
    }
    
    // Stores the x positions of cells 1 to 4 so openOptionsMenu can restore them.
    for (int i = 1; i <= 4; i++) cooldowns[(i - 1)] = cellState[11][i][2];
    if (comboActive) comboActive = false;
    firstRun = false;
    redrawScreen();
  }
  
  private static void refreshLevelState() {
      // drawScoreDigits runs with activeColumn on each column; the caller's column is restored
      // afterwards.
      int vSave = activeColumn;
      
      for(int col = 0; col <= 2; col++) 
      {
          activeColumn = col;
          drawScoreDigits(stats[48 + col] - 1);
      }
      
      activeColumn = vSave;
  }
  
  static final int swapColorChannels(int color)  {
      int c = color >> 16 & 0xff;
      // Copies bits 16..23 into bits 8..15 and 0..7, keeping the top 16 bits: 0xFF336699 becomes
      // 0xFF333333.
      return c | (color & ~0xffff | (c << 8));
  }
  
  private static void handlePointerDrag()
  {
    if (isPressed(0))
    {
      armor = deathCount;
      maxHealth = 1;
      dragging = false;
      alert = false;
      pathCursor = 0;
      ammoClip = 1;
    }
    else if ((isHeld(0)) && (maxHealth == 1))
    {
      ammoClip = 3;
      int tempArmor = deathCount;
      int diff = tempArmor - armor;
      // Limits one frame's drag to half a row; with pauseTimer 84 the step is at most 42 pixels
      // either way.
      if ((diff > pauseTimer >> 1) || (diff < -(pauseTimer >> 1)))
      {
        if (diff > pauseTimer >> 1) diff = pauseTimer >> 1;
        else diff = -(pauseTimer >> 1);
      }
      scrollOffset -= diff;
      // Overshoot past the page's scroll range is taken out of diff, so rows move only as far as
      // the offset did.
      if (scrollOffset < pathPoints[menuPage][0])
      {
        diff -= pathPoints[menuPage][0] - scrollOffset;
        scrollOffset = pathPoints[menuPage][0];
      }
      else if (scrollOffset > pathPoints[menuPage][1])
      {
        diff += scrollOffset - pathPoints[menuPage][1];
        scrollOffset = pathPoints[menuPage][1];
      }
      pathCursor = diff;
      armor = tempArmor;
      scrollReelRows(diff);
    }
    // Java binds && before ||, so this runs on a release while dragging, or whenever maxHealth is
    // 3, released or not.
    if ((isReleased(0)) && (maxHealth == 1) || (maxHealth == 3))
    {
      ammoClip = (ammoClip == 1 ? 0 : 3);
      dragging = true;
      alert = false;
      if (maxHealth == 3) maxHealth = 4;
      // The last drag step becomes a fling speed, eight times larger and capped at 30.
      pathCursor <<= 3;
      if (Math.abs(pathCursor) > 30) { pathCursor = (pathCursor > 0 ? 30 : -30);
      }
    }
    if (dragging)
    {
      // A fling loses 2 per frame; at 5 or below the list snaps to a row.
      if (Math.abs(pathCursor) > 5)
      {
        pathCursor += (pathCursor > 0 ? -2 : 2);
        scrollOffset -= pathCursor;
        if ((scrollOffset < pathPoints[menuPage][0]) || (scrollOffset > pathPoints[menuPage][1]))
        {
          scrollOffset += pathCursor;
          pathCursor = 0;
        }
        else
        {
          scrollReelRows(pathCursor);
        }
      }
      else
      {
        if (!alert)
        {
          alert = true;
          // Rows rest at multiples of pauseTimer plus 47, measured on cell 7, and the nearer one
          // is chosen. With pauseTimer 84 and count 130 the remainder 46 is at least 42, so the
          // target is 2*84+47 = 215, reached in steps of 5.
          int count = cellState[11][7][3] - 47;
          if (count % pauseTimer == 0)
          {
            dragging = false;
            alert = false;
            maxHealth = 2;
            return;
          }
          if (count - pauseTimer * (count / pauseTimer) >= pauseTimer >> 1)
          {
            scrollBack = false;
            multiplier = (count / pauseTimer + 1);
            pathCursor = 5;
          }
          else
          {
            scrollBack = true;
            multiplier = (count / pauseTimer);
            pathCursor = -5;
          }
        }
        int mod2 = 0;
        for (int i = 7; i <= 42; i++)
        {
          int y = cellState[11][i][3] + pathCursor;
          if ((i == 7) && (pathCursor != 0))
          {
            // mod2 trims the final step so cell 7 lands exactly on the target; every row cell gets
            // the same correction.
            if (scrollBack) { if (y < pauseTimer * multiplier + 47) mod2 = pauseTimer * multiplier + 47 - y;
            } else if (y > pauseTimer * multiplier + 47) mod2 = pauseTimer * multiplier + 47 - y;
            scrollOffset -= pathCursor + mod2;
          }
          setCellValue(11, i, 3, y + mod2);
          if ((i == 42) && (cellState[11][7][3] == pauseTimer * multiplier + 47))
          {
            dragging = false;
            alert = false;
            maxHealth = 2;
          }
        }
      }
    }
  }
  
  private static int findNextActiveSprite(int start)
  {
    // Only the load and unload bits count; -1 when none is set below 32.
    for (int i = start; i < 32; i++)
      if ((spriteRequests[i] & 0x3) != 0) return i;
    return -1;
  }
  
  //     Lays out the four rows of the menu list for the current page and resets the scroll position
  private static void layoutMenuItems()
  {
    // Four rows start at cells 7, 16, 25 and 34, nine cells each; cell 7 is the reference for the
    // scroll snap.
    for (int i = 7; i <= 34; i += 9)
    {

      for (int x = i; x <= i + 3; x++)
      {
        if (x == i + 10 - 7) { setCellFlag(11, x, menuPage == 2);
        }
        else if (i == x) { setSpriteMirrored(11, x, true);
        } else {
          setCellFlag(11, x, true);
        }
      }
      for (int x = i + 4; x <= i + 5; x++)
      {
        if (x == i + 12 - 7) {
          setCellValue(11, x, 6, menuPage == 2 ? 4 : 2);
          setCellValue(11, x, 8, menuPage == 2 ? 5 : 3);
          setSpriteMirrored(11, x, menuPage != 1);
        }
        else
        {
          setSpriteMirrored(11, x, menuPage != 3);
        }
      }
      for (int x = i + 6; x <= i + 8; x++) {
        setCellVisible(11, x, true);
      }
    }
    for (int i = 0; i < 4; i++)
    {
      for (int x = 7; x < 16; x++)
      {
        // Each row sits pauseTimer below the previous, counted from the default y of the first
        // row.
        setCellValue(11, i * 9 + x, 3, layoutDefaults[11][x][3] + pauseTimer * i);
        if (x == 8)  {
          int l = i * 9 + x;
          int op = menuPage == 1 ? 12 : 4;
          int s = cellOffsets[menuPage][activeColumn] + i;
          cellState[11][l][5] = ((short)op);
          cellState[11][l][6] = ((short)s);
          cellState[11][l][12] = 0;
          cellState[11][l][9] = 0;
        }
        if (x == 14)
        {

          if (menuPage == 2) {
            int rank = SaveData.highestFlagBit(i + 33);
            if (rank >= 5) { setCellVisible(11, i * 9 + x, false);
            } else {
              setCellVisible(11, i * 9 + x, true);
              setCellText(11, i * 9 + x, formatWithSeparators(menuIconIds[rank][i], activePage));
            }
          } else if (menuPage == 1) {
            setCellText(11, i * 9 + x, formatWithSeparators(choiceTable[menuPage][activeColumn][i], activePage));
          } else {
            setCellVisible(11, i * 9 + x, isItemVisible(11, i * 9 + 12));
            setCellText(11, i * 9 + x, formatWithSeparators(choiceTable[menuPage][activeColumn][i], activePage));
          }
        }
        if (x == 13) setCellText(11, i * 9 + x, getLiteral(labelIndexA[menuPage][activeColumn] + i));
        if (x == 15) { setCellText(11, i * 9 + x, getLiteral(labelIndexB[menuPage][activeColumn] + i));
        }
      }
      for (int x = 0; x <= 1; x++) {
        refreshCells(x);
      }
    }
    pathIndex = 0;
    scrollOffset = 0;
    if (cellState[11][7][3] != layoutDefaults[11][7][3]) {
      for (int i = 7; i <= 42; i++)
        setCellValue(11, i, 3, layoutDefaults[11][i][3]);
    }
    maxHealth = 4;
  }
  
  
  private static void handleMenuSelect(int id, int value)
  {
    int tmp;
    switch (menuPage)
    {
    case 0: 
      if (id == 0)
      {
        stats[(activeColumn + 45)] |= 1 << value;
        refreshCells(id);
        // stats[activeColumn + 48] holds the chosen value plus one, 0 for none; choosing the same
        // value again clears it.
        tmp = stats[(activeColumn + 48)] == value + 1 ? 1 : 0;
        stats[(activeColumn + 48)] = (tmp != 0 ? 0 : value + 1);
        refreshCells(1);
        drawScoreDigits(stats[(activeColumn + 48)] - 1);
      }
      else
      {
        tmp = stats[(activeColumn + 48)] == value + 1 ? 1 : 0;
        stats[(activeColumn + 48)] = (tmp != 0 ? 0 : value + 1);
        refreshCells(id);
        drawScoreDigits(stats[(activeColumn + 48)] - 1);
      }
      break;
    case 1: 
      if (id == 1)
      {
        // The cost of the dropped choice goes back into stats[0] before kind changes; choosing the
        // current one again sets kind to -1.
        if (SaveData.kind != -1) {
          int col = SaveData.kind % 6;
          int row = SaveData.kind / 6;
          stats[0] += choiceTable[menuPage][row][col];
          if ((value == SaveData.kind % 6) && (activeColumn == SaveData.kind / 6)) SaveData.kind = -1; else
            SaveData.kind = (activeColumn * 6 + value);
        } else {
          SaveData.kind = (activeColumn * 6 + value);
        }
        refreshCells(id);
      }
      break;
    case 2: 
      if (id == 0)
      {
        // Sets the lowest clear bit of five; with all five set nothing changes, matching the rank
        // of 5 that layoutMenuItems hides.
        for (int i = 0; i < 5; i++) {
          if ((stats[(value + 33)] & 1 << i) == 0) {
            stats[(value + 33)] |= 1 << i;
            break;
          }
        }
        refreshCells(id);
        setCellState(11, 85, 4, -2, 0);
        setCellFlag(11, 85, true);
        resetCellState(11, 85);
        setGroupActive(1, 6, false);
      }
      break;
    case 3: 
      if (id == 0)
      {
        // Stock for the item lives at stats[value + 38]; item 0 also adds one point of progress to
        // stat 7.
        stats[value + 38] += 1;
        if (value == 0) addStat(7, 1);
        redrawScreen();
        refreshCells(id);
      }
      break;
    }
  }
  
  private static void refreshMenuToggles()
  {
    for (int i = 46; i <= 48; i++)
      setItemEnabled(11, i, activeColumn + 46 != i);
  }
  
  static boolean isAtLeast(int v1, int v2)
  {
    return v1 >= v2;
  }
  
  //     Keep the flags of items 68 and 70 in step with the current selection and stock
  private static void refreshHintButtons()
  {
    // Flags are written only when they differ from the wanted state.
    if ((SaveData.kind == -1) && (isItemEnabled(11, 68))) { setCellFlag(11, 68, false); } else if ((SaveData.kind != -1) && (!isItemEnabled(11, 68))) { setCellFlag(11, 68, true);
    }
    boolean enabled = false;
    for (int i = 38; i <= 41; i++) {
      if (stats[i] > 0) { enabled = true;
        break;
      }
    }
    if ((enabled) && (!isItemEnabled(11, 70))) { setCellFlag(11, 70, true); } else if ((!enabled) && (isItemEnabled(11, 70))) { setCellFlag(11, 70, false);
    }
  }
  
  //     Add to a stat's progress, capped at the cost of its current level
  static void addStat(int stat, int exp)
  {
    // Progress lives at stats[stat + 17] and stops at the cost: with cost 17, progress 15 plus 5
    // is cut to 17. With cost -1, any progress of -1 or more already counts as full.
    if (!isAtLeast(stats[(stat + 17)], levelCost(stat)))
    {
      stats[(stat + 17)] += exp;
      if (isAtLeast(stats[(stat + 17)], levelCost(stat)))
      {
        stats[(stat + 17)] = levelCost(stat);
      }
    }
  }
  
}
