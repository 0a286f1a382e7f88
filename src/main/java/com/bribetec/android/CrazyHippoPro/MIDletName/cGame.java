/*
 * Runs the game's screens, menus, slot game, loading and saved progress from one class of static
 * state. init starts a thread whose run loop calls tickGame and renderFrame, while onDraw
 * snapshots key and pointer input, measures frameDelta, applies any state queued by changeState
 * and sends update (1) and paint (2) events to handleState for the current mapId. The menu screens
 * are groups of layout cells: cellState holds each cell's live properties, layoutDefaults the
 * loaded copy, and dispatchEvent routes init, update, draw, command, shown and hidden events to
 * the handler of each group's layer. Resources come from packed files that openScript and
 * seekEntry walk entry by entry, unpacked by a range decoder when marked compressed, and progress
 * kept in stats is written to a record store by saveSettings.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public final class cGame extends BaseGame implements Updatable, Runnable {

    public static int[] sharedValues;
    static int tickCount;
    public static int[] levelValues;
    public static int numberFormat;
    static int animStep;
    private static byte[] resourceData;
    public static int randomVariant;
    public static Actor partnerActor;
    /**
     * State that finishLoading switches to once the current loadSteps list has been worked
     * through; finishLoading sets it back to -1 after using it, and updateSlide,
     * handleMenuCommand, handleCommand and initResources set it before a load starts.
     */
    private static int stateAfterLoad;
    /**
     * Step codes that updateLoading runs, one per frame, in order; the list is swapped between the
     * start-up list, roundLoadSteps and roundUnloadSteps.
     */
    private static int[] loadSteps;
    /**
     * These four parameter tables are replaced with fresh zero-filled arrays at the start of every
     * round in updateSlide, sized 40x10, 30x10, 40x10 and 30x15.
     */
    public static int[][] objectParams;
    public static int[][] effectParams;
    public static int[][] spawnParams;
    public static int[][] particleParams;
    public static Actor[] objects;
    public static Actor[] effects;
    /**
     * The one live game object, set by the constructor; static code reaches the inherited platform
     * calls such as ScreenShot, ShareGame and ZhiFuMoneyAd through it.
     */
    static cGame instance;
    public static int maxBonus;
    public static boolean gameStarted;
    /**
     * Frame counter for the milestone banner: updateMilestoneBanner shows cell 24 of layer 2 while
     * it is below 240, and a new round starts it at 240 so the banner is off.
     */
    public static int countdown;
    public static int scrollOffset;
    private static byte[][] resourceBlocks;
    public static int[] displayValues;
    /**
     * Starts at 800 but init replaces it with SCREEN_WIDTH and setScreenSize with the platform's
     * width; slide limits and wrap distances throughout are measured against it.
     */
    static int screenWidth = 800;
    static final boolean debugEnabled = false;
    public static Actor scrollAnchor;
    public static Actor hintTarget;
    private static int[] rewardTable;
    /**
     * Loading list for entering a round: steps 117 to 124 load sprites 17 to 24 (step 100 + n
     * loads sprite n), then step 4 parses the level records.
     */
    private static int[] roundLoadSteps = {117, 118, 119, 120, 121, 122, 123, 124, 4};
    /**
     * Loading list for leaving a round: steps 217 to 224 release sprites 17 to 24 again (step 200
     * + n releases sprite n).
     */
    private static int[] roundUnloadSteps = {217, 218, 219, 220, 221, 222, 223, 224};
    /**
     * Live properties of every layout cell as [layer][cell][property]. [0] is the cell type (101
     * sprite, 102 text, 103 and 104 fills, 105 gradient, 106 button, 107 clip, 110 scroll area),
     * [2] and [3] its x and y; what the later slots mean depends on the type.
     */
    static short[][][] cellState;
    /**
     * The properties as loaded by loadSection; resetSection copies them back into cellState, and
     * the slide and snap code use their x and y as resting positions.
     */
    private static short[][][] layoutDefaults;
    static int frameIndex;
    /**
     * Whether each group (index into groupIds) is shown: shown groups are drawn by drawGroups,
     * updated by updateButtons and hit-tested by updateInput.
     */
    private static boolean[] groupEnabled;
    private static int[] groupStates;
    private static int hitTime;
    static boolean dialogOpen;
    static boolean bannerShown;
    static int hintStep;
    private static int pathIndex;
    /**
     * x, y, width and height of cell 6 of layer 11, copied in initShopScreen; handleClick uses [1]
     * and [3] as the vertical band a page 0 row must be inside to be selected.
     */
    private static int[] buttonRect = new int[4];
    private static boolean dragging;
    private static boolean snapStarted;
    /**
     * Shop page 0 to 3; it indexes cellOffsets, choiceTable, labelIndexA/B, scrollLimits and
     * pathSpeeds, and page 2 reads its prices from menuIconIds instead.
     */
    private static int menuPage;
    /**
     * Shop column 0 to 2 on pages 0 and 1, picked by tabs 46 to 48; pages 2 and 3 stay on column
     * 0.
     */
    private static int activeColumn;
    private static boolean buttonSlideActive;
    /**
     * Cells of layer 11 that updateSlide moves right to open and left to close; buttonCodesB moves
     * the opposite way. Both lists come from /tables.
     */
    private static int[] buttonCodesA;
    private static int[] buttonCodesB;
    /**
     * Group to show once the button slide has moved everything off screen; 6 is special and starts
     * a new round instead.
     */
    private static int targetGroup;
    /**
     * Price and item of a purchase waiting for confirmation: handleClick stores them with cursor
     * 3, and handleCommand pays and records them when the dialog's cell 11 is pressed.
     */
    private static int pendingPrice;
    private static int pendingItem;
    static boolean firstRun;
    /**
     * Shop list drag phase: 1 while the pointer drags, 3 when a drag left the list area and counts
     * as released, 2 after a snap or cancel, 4 at rest after layoutShopRows.
     */
    private static int dragState;
    /**
     * Frame of the first item icon for each page and column; a row icon's frame minus this value
     * is the item index within the column.
     */
    private static int[][] cellOffsets;
    /**
     * Prices as [page][column][item]; the item list length also bounds the item index in
     * refreshCells and scrollMenu.
     */
    private static int[][][] choiceTable;
    /**
     * Page 2 prices as [upgrade level][item], read with the level Actor.highestFlagBit gives for
     * the item.
     */
    private static int[][] menuIconIds;
    /**
     * Prices of the levels bought with cell 73 of layer 11; stats[42] is the next index, and
     * buying stops once it reaches the table's length.
     */
    private static int[] scoreTable;
    private static int lockedTarget;
    private static boolean lockOn;
    private static int slideOffset;
    private static int slideState;
    /**
     * x positions of background cells 1 to 4, carried from screen to screen: hidden handlers save
     * them and init handlers restore them, so the scrolling background does not jump.
     */
    private static int[] savedPositions = {0, 800, 0, 800};
    private static int[] costs;
    /**
     * Selects the dialog of layer 10: its text and buttons in the group's init event, and what
     * each button means in handleCommand (0 notice, 1 leave or resume, 2 timed offer, 3 confirm
     * purchase, 4 and 5 notices).
     */
    static int cursor;
    static int stepCount;
    static int lastHits[] = new int[5];
    public static int distanceRemainder;
    public static int distance;
    public static int bonusStreak;
    public static int bestCombo;
    static int maxMoves;
    static int activeCount;
    public static int spawnInterval;
    /**
     * Persistent progress, saved by saveSettings. stats[0] is the balance spendCoins draws on, 1
     * to 16 stat levels, 17 to 32 their progress, 33 to 37 upgrade bit masks, 38 to 41 stock
     * counts, 42 bought level, 43 and 44 bests, 45 to 47 owned masks, 48 to 50 selections, 51 the
     * tutorial step (-1 when done).
     */
    static int stats[] = new int[52];
    static int goalAmount;
    static boolean roundOver;
    static boolean tutorialShown;
    
    /**
     * dragStart is the pointer coordinate the next drag step is measured from; dragDirection is 0
     * for leftward and 1 for rightward; snapLeftover is the part of a snap moved in one jump on
     * its first frame.
     */
    private static int dragStart, dragDirection, snapLeftover;

    /**
     * Spins left in the slot game: bought with cell 35 for 300, won with symbols 35 and 36, spent
     * by cell 29 and cashed out by cell 37.
     */
    static int spins;

    private static AppManager appManager;
    
    static boolean firstRun2;

    public static boolean gamePaused;
    
    public static Actor player;
    static int offerTimer;
    
    private static int eventIndex;

    public static int zoneX, zoneY;
    
    static int frameDelta;

    private static byte[] debugText;
    private static byte[] rawData;
    private static byte[] fileData;
    private static byte[][] dataBlocks;
    /**
     * pointerStates holds one state per pointer: 0 none, 1 pressed this frame, 2 released this
     * frame, 3 dragged, 4 held; onDraw ages and updates it each frame.
     */
    public static int[] animFrames, pointerStates;
    private static int[] colStates, rowOffsets;
    
    public static int lastEvent;
    private static int latestPointerX;
    
	static int fontType;
    private static int progressValue;

    public static int[] usedPalettes;

    static boolean muted;

	static int pauseX;
    
    static boolean hasMouse;
    
    static boolean soundFlag;
    
    private static int cellIndex;
    
    private static int pathSpeeds[];

    private static int panelChoice;
    private static short[] shortTable;
    private static short[] shortBuffer;
    private static byte[] byteTable;
    private static byte[] byteBuffer;
    private static byte[] saveData;
    static int pendingAction;
    /**
     * Key snapshot for the current frame, copied from keyEvents at the start of onDraw: 0 up, a
     * positive frame count while held, negative on the frame it is released.
     */
    private static byte[] keyStates;
    /**
     * Key counts written by markSlotUsed and clearSlotUsed from the platform's key callbacks and
     * aged by onDraw each frame.
     */
    private static byte[] keyEvents;
    private static byte[] rangeInput;
    private static byte[] decodeOutput;
    private static short[] probabilities;
    public static int displayMode;
    /**
     * Fallback key map; mapKey looks in customKeyMap first and uses this only when that has no
     * entry.
     */
    private static Hashtable defaultKeyMap;
    private static InputStream currentStream;
    private static int bytesLoaded;
    private static int resourceFormat;
    private static Hashtable customKeyMap;
    private static int currentPointer;
    /**
     * Set by setResourceFormat when the current entry's format byte is 127 or above, and cleared
     * by seekEntry before each entry.
     */
    private static boolean compressed;
    private static int rangeInputLength;
    private static long rangeSize;
    /**
     * Range decoder state: rangeCode is the current code value, rangeSize the range, and
     * rangeInput the coded bytes read from rangeInputPos on.
     */
    private static long rangeCode;
    private static int rangeInputPos;
    public static boolean active;
    public static int currentValue;
    private static byte[][] byteChunks;
    public static int[] valueTable;
    static int screenHeight = 480;
    private static int[] intBuffer;
    private static int[] intScratch;
    private static int[] intCache;
    private static int[] intList;
    /**
     * Sound switches: [0] music and [1] all sound, which playSound checks; the other slots are
     * only set as a group.
     */
    private static boolean[] soundEnabled = new boolean[9];
    static int counter;
    private static SpriteData layerSprite;
    static int stage;
    static boolean ready;
    static boolean busy;
    static int position;
    private static boolean menuExpanded;
    /**
     * Time into the current entry expand or collapse step of layer 12; -1 means no animation is
     * running.
     */
    private static int menuTimer = -1;
    /**
     * Spin purchases still allowed on this visit to the slot game; initSlotScreen sets 10 and cell
     * 35 takes one per purchase.
     */
    private static int betAmount;
    /**
     * Per-reel timers: reelTimers[0] also times the wait between rounds, and each reel's timer
     * paces its 30 ms movement ticks.
     */
    private static int[] reelTimers = new int[3];
    private static int[] reelStartItems;
    /**
     * Reel speed in pixels per tick: 22 spins freely, 17 starts the slow-down after landing, 0 is
     * stopped.
     */
    private static int[] reelSpeeds = new int[3];
    private static boolean[] reelStopping = new boolean[3];
    /**
     * Slot game phase: 0 waiting with a message, 1 spinning, 2 stopping and then judged.
     */
    private static int slotState;
    private static String slotMessage;
    private static int[] reelResults = new int[3];
    private static int[] coinPrizes;
    private static int blinkTimer;
    private static int winRoll;
    static boolean visible;
    private static int[][] tutorialElements;
    private static String[] mediaNames;
    public static int[] gameData;
    private static short[] blockStarts;
    /**
     * Per-sound flags for loadSound: bits 1 and 4 request a load, 2 and 8 an unload; 26 sounds.
     */
    private static byte[] soundLoadFlags = new byte[26];
    public static int gameState;
    private static String label;
    private static byte[] cacheBytes;
    static boolean isActive;
    public static int gameSubState;
    public static SpriteData[] sprites;
    public static Actor projectile;
    private static short entryCount;
    private static String currentSource;
    private static int scrollOffsetX;
    private static int scrollTick;
    private static int sourceMode;
    private static int readEnd;
    private static short blockCount;
    private static int currentBlock;
    private static DataStore recordStore;
    public static boolean running;
    public static int selection;
    public static FrameSource currentGraphics = null;
    private static int bytesRead = 0;
    private static short[][] cellFlags;
    private static String[][] cellTexts;
    private static int[] scrollSlotTimes = new int[10];
    private static int[] slotAmmo = new int[10];
    private static String[] scrollSlotTexts = new String[10];
    private static int[] scrollSlotOffsets = new int[10];
    private static int[] scrollSlotWidths = new int[10];
    private static int[] slotZ = new int[10];
    /**
     * Layer shown by each group: group 0 shows layer 10, group 4 layer 11, group 6 layer 2. Lower
     * groups are tested first by updateInput and drawn last by drawGroups, so they sit on top.
     */
    private static int[] groupIds = {10, 9, 13, 7, 11, 8, 2, 6, 5, 4, 12};
    private static int groupCount = 11;
    private static int[] groupFlags;
    private static SpriteData currentFont;
    private static SpriteData defaultFont;
    static int gameMode;
    private static int listRestX;
    private static int[] layerIndex = new int[3];
    public static int[][] animCells = new int[16][];

    static int       renderWidth;
    /**
     * Pending work per sprite for processSpriteRequest: bit 0x01 load, 0x02 unload, 0x04 query,
     * plus option bits 0x08, 0x10 and 0x20 for loadSprite.
     */
    private static byte[] spriteRequests = new byte[32];
    private static byte[] dataBytes;
    public static int stateValue;
    private static byte[] skipBuffer;
    public static int stateCount;
    private static boolean resourcesReady;
    private static boolean loadFinished;
    private static int loadedCount;
    private static int totalCount;
    private static boolean smoothProgress;
    static int       renderHeight;
    static int       sourceWidth;
    static int       sourceHeight;
    private static int cellCount;
    private static Random random;
    private static int[] blockOffsets;
    private static int[] loadedHandles;
    private static byte[][] textBytes = new byte[1][];
    private static int[] textCounts = new int[1];
    private static int[][] textOffsets = new int[1][];
    private static String[][] textStrings = new String[1][];
    public static int spawnTimer;
    public static int stageNumber;
    private static byte[][] archiveEntries;
    /**
     * Number of key slots; init sizes keyStates and keyEvents with it and onDraw, clearBuffers and
     * findReleasedKey loop over it.
     */
    private static int fallLimit = 25;
    private static String charsetName = "UTF-8";
    static int activeFlags;
    /**
     * Values the sprite effects read: [9] shade (mode, opacity, blend), [12] fade (mode, alpha),
     * [14] tint colour; resetEffect sets their defaults.
     */
    static int[][] spriteOverrides = new int[15][3];
    private static String lastMessage;
    static boolean enabled;
  private static byte[] temp;
  private static byte[] tmpBuf;
  private static int chargeBarY;
  private static int pointerX;
  private static int pointerY;
  public static int fireCooldown;
  private static byte[][] files;
  static final boolean debug = false;
  private static int lowFlags;
  private static int prevIndex;
  private static int[] anims;
  private static int[] spriteAnims;
  private static int[] bounds;
  private static int[] keyMap;
  private static int[] cellRect = new int[4];
  private static int leftScrollScreen;
  private static int scrollAreaScreen;
  private static int[] bulletBounds;
  static int activeSprite;
  private static SpriteData item;
  private static int musicTrack;
  static boolean initialized;
  static int timerPanelPhase;
  private static int timerPanelStep;
  private static int[][] scrollLimits;
  private static int[] listArea;
  private static int scrollPos;
  private static int selectDelay;
  static int menuIndex;
  static int timeCounter;
  static int[] counters;
  public static int points;
  public static int bonusScore;
  static int achievementCount;
  static boolean stateChanged;
  private static int helpPage;

  /**
   * Record store name used for both saving and loading the 200-byte settings record.
   */
  private static final String SETTINGS_RECORD_NAME = "SAMPLE_SYSTEM";
  public static int[] entityValues;
  private static short[] entityIds;
  private static byte[] entityTypes;
  private static byte[] letterFlags;
  private static String lastText;
  private static boolean splashDirty;
  public static int currentSelection;
  private static int promptMode;
  public static boolean[] spriteUsed;
  private static int stateFrame;
  private static int nextMapId;
  private static int elapsedTime;
  private static int pendingKey;
  private static int subStep;
  private static int subStepCount;
  private static boolean mapChangePending;
  private static int[] activeKeyMap;
  private static int latestPointerY;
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
  static int pendingUpdate;
  private static int lastHitIndex;
  static boolean forceRedraw;
  private static int frameCounter;
  private static int patternIndex;
  /**
   * Pattern tile of 16 x 16 ARGB pixels that setBlendColor fills and fillPattern draws.
   */
  private static int[][] patternTiles = new int[1][256];
  public static boolean paused;
  public static int x;
  public static int y;
  private static int loadingScreen = -1;
  private static String textEncoding = "UTF-8";
  static final boolean configFlag = false;
  private static int mapId;
  private static int[] splashKeyMap;
  private static int[] menuKeyMap;
  private static int[] keyMapF = new int[1];
  private static int[] layerAnimStamp;
  private static int[] extraValues;
  static int frameDelay;
  static int fontHeight;
  private static int[][] cellCounts;
  private static boolean logoActive;
  static boolean inputLocked;
  static int inputX;
  static int inputY;
  private static String pendingText;
  private static int[][] floatingTexts = new int[10][6];
  private static String[] floatingTextStrings = new String[10];
  static int tick;
  public static int[] dataTable;
  public static int[] valueList;
  /**
   * Palette bits used when loading a sprite (0 asks for none); 0xffff on a release request frees
   * the whole sprite.
   */
  private static short[] spritePaletteMask = new short[32];
  private static int rowSpacing;
  private static int[] cosineTable;
  public static int inputState;
  /**
   * A quarter turn in fixedOne units; cosFixed indexes cosineTable from 0 to this value, and
   * angleOf folds its result from it.
   */
  static final int angle90 = fixedOne * 90 / 360;
  private static int angle180 = fixedOne * 180 / 360;
  private static int angle270 = fixedOne * 270 / 360;
  private static int angle360 = fixedOne * 360 / 360;
  private static SpriteData scrollBar;
  private static int scrollStep;
  private static boolean scrollBack;
  private static int snapRow;
  private static int[][] labelIndexA;
  private static int[][] labelIndexB;
  static boolean interrupted;
    public static int[] intTable;
    private static short[] shortData;
    public static int mainState;
    private static byte[] byteData;
    private static boolean debugDraw;
    public static int subState;
    private static int flipEndY;
    private static int latestTouchBits;
    private static int pointerDownX;
    private static int pointerDownY;
    private static int touchX;
    private static int touchY;
    private static int releaseX;
    private static int releaseY;
    private static int pointerDeltaX;
    private static int pointerDeltaY;
    /**
     * Touch bits gathered by the pointer callbacks since the last frame; onDraw moves them to
     * touchEvents and keeps only bit 2 of the latest touch.
     */
    private static int pendingTouchEvents;
    private static int touchEvents;
    private static int prevDownY;
    private static int flipX;
    private static int flipY;
    private static int flipEndX;
    private static long lastFrameTime;
    private static boolean fadeActive;
    private static ScreenManager platformCallback;
    private static long lastTickTime;
    private static int idleTicks;
    private static int backlightTimer;
    private static int firstPointerState;
    private static int firstPointerX;
    private static int firstPointerY;
    private static boolean firstPressed;
    private static boolean firstReleased;
    private static boolean firstDragged;
    /**
     * Per-pointer coordinates: pointerXs/Ys as last reported, lastPointerXs/Ys as seen this frame,
     * previousPointerXs/Ys as seen in the frame before.
     */
    private static int[] pointerXs;
    private static int[] pointerYs;
    private static int[] previousPointerXs;
    private static int[] previousPointerYs;
    private static int[] lastPointerXs;
    private static int[] lastPointerYs;
    private static boolean[] pointerPressed;
    private static boolean[] pointerReleased;
    private static boolean[] pointerDragged;
    public static int selectedIndex;
    private static FrameSource canvasRef = null;
    private static FrameSource drawGraphics = null;
    /**
     * Target time per frame for run's loop when menuMode is negative.
     */
    private static int frameIntervalMs = 40;
    /**
     * When 0 or more, run yields (0) or sleeps this many milliseconds instead of pacing frames.
     */
    private static int menuMode = -1;
    private static int activeSlot;
    /**
     * One frame counter per state, zeroed when the state is entered and raised after each paint.
     */
    private static int[][] mapTimers = new int[14][1];
    private static int[] workTable;
    static int stepValue;
    private static long frameTime;
    static int indexValue;
    static int coordX;
    static int coordY;
    private static int[] eventStepTable;
    static int[][] durations;
    static int[][] rankTable;
    static int floorY;
    static int ceilingY;
    private static final String[] contentTypes = {"audio/x-wav", "audio/midi", "audio/mpeg"};
    private long lastLoopTime;


    // Moves the two button columns apart (state 1) or back together (state 3).
    private static void updateSlide() {
        switch (slideState) {
            case 3: {
                // Closing slide: column A cells move left and column B cells right by slideOffset
                // each frame. Only the first cell of each list is tested against its resting x
                // from layoutDefaults; the overshoot found there (clampA or clampB) is taken off
                // every cell of that list, so the first cell lands exactly on its rest and the
                // others keep their spacing.
                int clampA = 0;
                for (int i = 0; i < buttonCodesA.length; i++) {
                    int cell = buttonCodesA[i];
                    short cellX = cellState[11][cell][2];
                    if (i == 0 && cellX - slideOffset < layoutDefaults[11][buttonCodesA[i]][2]) {
                        clampA = layoutDefaults[11][buttonCodesA[i]][2] - (cellX - slideOffset);
                    }
                    setCellValue(11, buttonCodesA[i], 2, (cellX - slideOffset) + clampA);
                }

                int clampB = 0;
                for (int j = 0; j < buttonCodesB.length; j++) {
                    int cell = buttonCodesB[j];
                    short cellX = cellState[11][cell][2];
                    if (j == 0 && cellX + slideOffset > layoutDefaults[11][buttonCodesB[j]][2]) {
                        clampB = cellX + slideOffset - layoutDefaults[11][buttonCodesB[j]][2];
                    }
                    setCellValue(11, buttonCodesB[j], 2, (cellX + slideOffset) - clampB);
                }

                // The closing slide ends only in a frame where both columns hit their resting x,
                // which returns the panel to the idle state (slideState 0).
                if (clampA != 0 && clampB != 0) {
                    slideState = 0;
                    buttonSlideActive = false;
                    // At tutorial step 0 the end of the closing slide also turns on firstRun,
                    // which lets the draw-after event of layer 11 run updateTutorial, and enables
                    // cell 100 of layer 11, the cell handleClick accepts at that step.
                    if (stats[51] == 0) {
                        firstRun = true;
                        setCellEnabled(11, 100, true);
                    }
                }
                // The speed eases off by 8 per frame down to a floor of 10: from 80 it goes 72,
                // 64, and so on to 16, then 10.
                if (slideOffset > 10) {
                    slideOffset -= 8;
                    if (slideOffset < 10) {
                        slideOffset = 10;
                    }
                }
                break;
            }

            case 1: {
                // Opening slide, the reverse of case 3: column A moves right and column B left by
                // the current speed.
                for (int i = 0; i < buttonCodesA.length; i++) {
                    int cell = buttonCodesA[i];
                    int cellX = cellState[11][cell][2];
                    cellX += slideOffset;
                    setCellValue(11, buttonCodesA[i], 2, cellX);
                }

                for (int j = 0; j < buttonCodesB.length; j++) {
                    int cell = buttonCodesB[j];
                    int cellX = cellState[11][cell][2];
                    cellX -= slideOffset;
                    setCellValue(11, buttonCodesB[j], 2, cellX);
                }

                // The speed grows by 8 per frame while below 80, so from 10 it runs 10, 18, 26 and
                // so on to 74 and then 82, where it stays.
                if (slideOffset < 80) {
                    slideOffset += 8;
                }
                // Once both columns are fully off screen (B's first cell at x -152 or less, A's
                // first cell at screenWidth or more) group 4 is hidden with its animation and the
                // target group takes over.
                if (cellState[11][buttonCodesB[0]][2] <= -152 && cellState[11][buttonCodesA[0]][2] >= screenWidth) {
                    setButtonState(4, false, true);
                    // Target group 6 starts a new round instead of showing a group. The break
                    // skips setButtonState below.
                    if (targetGroup == 6) {
                        // Starting a round: groups 0 and 1 go back to their loaded layout, and
                        // every per-round counter in this class and in Actor is reset before the
                        // level is loaded.
                        resetCell(0);
                        resetCell(1);

                        scrollAnchor = null;
                        partnerActor = null;
                        Actor.driftDirection = 0;
                        Actor.lastSlot = -1;
                        Actor.grabbed = false;
                        Actor.focus = null;
                        Actor.itemTimer = 0;
                        Actor.nextMilestone = 500;
                        dialogOpen = false;
                        bannerShown = false;
                        gameState = 3;
                        achievementCount = 0;
                        spawnInterval = 0;
                        goalAmount = 0;
                        roundOver = false;
                        Actor.bonusStep = 0;
                        Actor.chargedShot = 0;
                        scrollOffset = 0;
                        distance = 0;
                        Actor.started = stats[51] != -1;
                        // maxMoves is 1 while the tutorial runs (stats[51] not -1) and 3
                        // otherwise, plus 2 when stats[38] is above 0, e.g. 3 + 2 = 5; activeCount
                        // starts full.
                        maxMoves = stats[51] != -1 ? 1 : 3;
                        if (stats[38] > 0) {
                            maxMoves += 2;
                        }
                        activeCount = maxMoves;
                        Actor.invincibleTime = 0;
                        Actor.fallSpeed = 3;
                        Actor.touchIndex = -1;
                        Actor.bonusPoints = 0;
                        Actor.hitKind = -1;
                        Actor.burstLeft = -1;
                        Actor.charge = 0;
                        Actor.waveCount = 0;
                        objectParams = new int[40][10];
                        effectParams = new int[30][10];
                        particleParams = new int[30][15];
                        spawnParams = new int[40][10];
                        countdown = 240;
                        Actor.bonusModeCount = 0;
                        Actor.bonusMode = -1;
                        objects = new Actor[40];
                        effects = new Actor[15];
                        Actor.bonusSpawned = false;
                        goalAmount = 25000;
                        maxBonus = 550;
                        bonusStreak = 0;
                        Actor.shakeY = 0;
                        bestCombo = -1;
                        Actor.bonusRound = 1;
                        for (int i = 0; i < 5; i++) {
                            lastHits[i] = -1;
                        }
                        Actor.powerMode = -1;
                        Actor.angry = false;
                        Actor.effectTimer = 0;
                        Actor.nextWaveDistance = 50;
                        Actor.difficulty = 0;
                        bonusScore = 0;
                        Actor.bossActive = false;
                        // pick a random variant in 0..4, never 3
                        while ((randomVariant = randomInRange(0, 500) / 100) == 3) ;
                        // The round is entered through the loading screen (state 4):
                        // roundLoadSteps run there, and finishLoading then switches to state 13.
                        // Settings are saved before the switch.
                        stateAfterLoad = 13;
                        loadSteps = roundLoadSteps;
                        saveSettings();
                        changeState(4);
                        break;
                    }
                    setButtonState(targetGroup, true, true);
                }
                break;
            }
        }
    }

    private static void handleAction(int cell) {

        // Commands from layer 2 are ignored unless its group (6) is shown.
        if (!groupEnabled[6])
            return;

        switch (cell) {

            case 13:
                // Cell 13 only opens group 5 (layer 8) once the tutorial is over (stats[51] is
                // -1).
                if (stats[51] == -1) {
                    setButtonState(5, true, true);
                    playSound(1, 17, false);
                }
                break;

            case 14:
                // Cell 14 spends one stock item: powerMode 3 and the effect sprite's sequence 1
                // start, then the player timer is set according to which stock the cell was
                // offering.
                Actor.powerMode = 3;
                Actor.effectSprite.playSequence(1, -1);
                // Which counter is spent depends on getTutorialState() and on property 6 of cell 14. Each
                // branch saves records right after its decrement.
                if (getTutorialState() == 1) {
                    if (cellState[2][14][6] == 12) {
                        stats[40]--;
                        player.timer = 7000;
                    } else {
                        stats[39]--;
                        player.timer = 4000;
                    }
                    saveSettings();
                    addStat(10, 1);
                } else {
                    stats[41]--;
                    saveSettings();
                    player.setState(6);
                    player.timer = 4000;
                    addStat(11, 1);
                }
                // Cell 14 is made untouchable once its counter is spent, so the action cannot fire twice.
                setCellEnabled(2, 14, false);
                setCellEnabled(2, 15, false);
                // fallSpeed is set back to 3 and every trail point is moved to the player's y, so
                // the trail starts again at the player.
                Actor.fallSpeed = 3;
                for (int k = 0; k < Actor.trailY.length; k++) {
                    Actor.trailY[k] = player.posY;
                }

                // If gameState was 3 the dialog flag is raised and gameState drops to 0.
                if (gameState == 3) {
                    dialogOpen = true;
                    gameState = 0;
                }

                playSound(8, 23, true);
                break;
        }
    }

    private static void enterStage() {
        // Init handler of layer 6 (group 7): the group goes back to its loaded layout with its
        // groupFlags bit 2 set, background cells 1 to 4 take the x positions saved when the last
        // screen closed, and the columns start their slide-in (state 3 at speed 80);
        // updateAchievements then fills the four column texts.
        groupStates[7] = 0;
        resetCell(7);

        setFlagBit(7, true);
        for (int j = 1; j <= 4; j++) {
            setCellValue(6, j, 2, savedPositions[(j - 1)]);
        }
        slideState = 3;
        slideOffset = 80;
        dragging = false;
        updateAchievements();

        return;
    }

    private static void handleMenuCommand(int cell) {

        switch (cell) {
            default:
                break;
            // Cell 8 leaves the round: groups 0 to 6 are hidden, hitTime 1 makes state 6 open
            // group 4 instead of group 10 when it is shown, and roundUnloadSteps free the round's
            // sprites on the loading screen before finishLoading switches to state 6.
            case 8:
                playSound(1, 17, false);
                player.setState(7);
                for (int k = 0; k <= 6; k++) {
                    setButtonState(k, false, true);
                }

                hitTime = 1;
                Actor.equippedItem = -1;
                stateAfterLoad = 6;
                loadSteps = roundUnloadSteps;
                changeState(4);
                break;
            case 9:
                // Sharing is only tried when ScreenShot reports success.
                if (instance.ScreenShot()) {
                    instance.ShareGame();
                }
                break;
        }

        return;
    }

    private static void updateAchievements() {
        // Refreshes the four columns of layer 6 whose first cells are 6, 12, 18 and 24: cell j + 2
        // shows the next level's cost, cell j + 3 the reward costs[k], and cell j + 1 is flagged
        // enabled once its progress has reached that cost.
        for (int j = 6; j <= 24; j += 6) {
            // The cell value minus 91 is clamped to 0..15. It indexes readBlockString(63 + k),
            // levelCost, costs and stats[17 + k], e.g. value 95 gives k 4 and stats[21].
            int k = getCellFrame(6, j) - 91;
            if (k < 0) {
                k = 0;
            } else if (k >= 16) {
                k = 15;
            }
            setCellText(6, j + 2, new StringBuffer().append(readBlockString(k + 63)).append(formatWithSeparators(levelCost(k), numberFormat)).toString());
            setCellText(6, j + 3, new StringBuffer().append(readBlockString(79)).append(formatWithSeparators(costs[k], numberFormat)).toString());
            setItemEnabled(6, j + 1, isAtLeast(stats[k + 17], levelCost(k)));
        }

        return;
    }

    private static void handleClick(int cell) {
        // while stats[51] is not -1 only the one matching cell is accepted
        boolean accepted = false;
        if (stats[51] == 0 && cell == 100) {
            accepted = true;
        } else if (stats[51] == 1 && cell == 12) {
            accepted = true;
        } else if (stats[51] == 2 && cell == 65) {
            accepted = true;
        } else if (stats[51] == 3 && cell == 11) {
            accepted = true;
        } else if (stats[51] == 4 && cell == 63) {
            accepted = true;
        } else if (stats[51] == -1) {
            accepted = true;
        }
        if (accepted) {
            // Row cells are spaced 9 apart (rows start at 7, 16, 25, 34), so cell - 3 and cell - 4 reach
            // the value cell of the same row.
            switch (cell) {
                case 7:
                case 16:
                case 25:
                case 34:
                    if (menuPage == 0) {
                        // Page 0 rows register only while the row's y lies inside the band from
                        // buttonRect ([1] top, [3] height). lockedTarget is acted on later by the
                        // layer 11 update, once selectDelay has fallen to 0.
                        short rowY = cellState[11][cell][3];
                        if (rowY >= buttonRect[1] && rowY <= buttonRect[1] + buttonRect[3]) {
                            lockedTarget = cell;
                        }
                    }
                    break;
                case 11:
                case 20:
                case 29:
                case 38:
                    if (!dragging) {
                        // The row's icon frame minus the page and column offset gives the item
                        // index within the column.
                        int itemIndex = getCellFrame(11, cell - 3) - cellOffsets[menuPage][activeColumn];
                        if (menuPage == 1) {
                            // On page 1 the price is charged unless this is the item already
                            // equipped; handleMenuSelect(1, ...) then refunds the equipped item's
                            // price and either unequips it (same item, no net cost) or equips the
                            // new one. E.g. equipped item at 50, new item at 80: the balance
                            // changes by -80 + 50.
                            if (menuPage != 1 || itemIndex != Actor.equippedItem % 6 || activeColumn != Actor.equippedItem / 6) {
                                int price = choiceTable[menuPage][activeColumn][itemIndex];
                                stats[0] -= price;
                            }
                            playSound(1, 7, false);
                        }
                        handleMenuSelect(1, itemIndex);
                        updateAchievements();
                        if (stats[51] == 3) {
                            // Every tutorial advance clears tutorialShown, so the buttons are
                            // rebuilt for the next step.
                            stats[51]++;
                            tutorialShown = false;
                        }
                        playSound(1, 17, false);
                    }
                    break;
                case 12:
                case 21:
                case 30:
                case 39:
                    if (!dragging) {
                        // Buy buttons: page 2 prices come from menuIconIds at the item's current
                        // upgrade level, other pages from choiceTable, and page 1 has no purchase
                        // here. With enough balance the dialog opens with cursor 3 and the item
                        // and price are kept for handleCommand; otherwise it opens with cursor 0.
                        int itemIndex = getCellFrame(11, cell - 4) - cellOffsets[menuPage][activeColumn];
                        int price;
                        if (menuPage == 2) {
                            price = menuIconIds[Actor.highestFlagBit(itemIndex + 33)][itemIndex];
                        } else {
                            price = choiceTable[menuPage][activeColumn][itemIndex];
                        }
                        if (menuPage != 1) {
                            if (stats[0] >= price) {
                                cursor = 3;
                                setButtonState(0, true, true);
                                pendingItem = itemIndex;
                                pendingPrice = price;
                            } else {
                                cursor = 0;
                                setButtonState(0, true, true);
                            }
                        }
                        playSound(1, 17, false);
                    }
                    break;
                case 46:
                case 47:
                case 48:
                    // Column tabs 46 to 48 pick activeColumn on pages 0 and 1 only; the tabs and
                    // rows are then rebuilt for that column.
                    if (menuPage != 2 && menuPage != 3 && !dragging) {
                        activeColumn = cell - 46;
                        refreshMenuToggles();
                        layoutShopRows();
                        playSound(1, 17, false);
                    }
                    break;
                case 63:
                    if (!lockOn && !dragging) {
                        // spendCoins(0) succeeds whenever the balance is not negative. The button
                        // slide then opens with targetGroup 6, which updateSlide turns into a new
                        // round; at tutorial step 4 the step also advances.
                        if (spendCoins(0)) {
                            buttonSlideActive = true;
                            slideOffset = 10;
                            slideState = 1;
                            targetGroup = 6;
                            if (stats[51] == 4) {
                                stats[51]++;
                                tutorialShown = false;
                            }
                        } else {
                            cursor = 0;
                            setButtonState(0, true, true);
                        }
                        playSound(1, 17, false);
                    }
                    break;
                case 64:
                    setButtonState(1, true, true);
                    playSound(1, 7, false);
                    break;
                case 72:
                    // Page buttons only act while the list is at rest (slideState 0). slideOffset
                    // set to screenWidth is the marker slideShopList turns into a starting speed
                    // of 10, and lockOn holds the other slide triggers off until the list has slid
                    // back in; a drag in progress is cancelled.
                    if (slideState == 0) {
                        menuPage = 0;
                        slideOffset = screenWidth;
                        slideState = 1;
                        pathIndex = 0;
                        lockOn = true;
                        if (dragging) {
                            dragging = false;
                            snapStarted = false;
                            dragState = 2;
                        }
                        for (int row = 7; row <= 34; row += 9) {
                            setItemEnabled(11, row, true);
                        }

                        playSound(1, 17, false);
                    }
                    break;
                case 65:
                case 66:
                case 67:
                    if (slideState == 0) {
                        // Cells 65, 66 and 67 select pages 1, 2 and 3; on these pages the row
                        // cells 7, 16, 25 and 34 are flagged disabled, so only page 0 rows can be
                        // selected.
                        menuPage = (cell - 65) + 1;
                        slideOffset = screenWidth;
                        slideState = 1;
                        pathIndex = 0;
                        lockOn = true;
                        if (dragging) {
                            dragging = false;
                            snapStarted = false;
                            dragState = 2;
                        }
                        for (int row = 7; row <= 34; row += 9) {
                            setItemEnabled(11, row, false);
                        }
                        if (stats[51] == 2) {
                            stats[51]++;
                            tutorialShown = false;
                        }
                        playSound(1, 17, false);
                    }
                    break;
                case 73:
                    // Cell 73 buys the next level at scoreTable[stats[42]] while any are left;
                    // after the last one its price text is hidden and cells 73 and 86 are turned
                    // off.
                    if (stats[42] < scoreTable.length) {
                        if (spendCoins(scoreTable[stats[42]])) {
                            stats[42]++;
                            // The label shows the next level number, or readBlockString(46) once the
                            // last level is reached.
                            setCellText(11, 87, stats[42] < scoreTable.length ? new StringBuffer().append(readBlockString(45)).append(formatWithSeparators(stats[42] + 1, numberFormat)).toString() : new StringBuffer().append(readBlockString(45)).append(readBlockString(46)).toString());
                            if (stats[42] < scoreTable.length) {
                                setCellText(11, 88, formatWithSeparators(scoreTable[stats[42]], numberFormat));
                            } else {
                                setCellVisible(11, 88, false);
                                setCellEnabled(11, 73, false);
                                setCellEnabled(11, 86, false);
                            }
                            // Cell 71 shows frame stats[42] + 4, and cell 85 plays its one-shot
                            // animation (the -2 becomes the once flag in setCellAnim).
                            setCellFrame(11, 71, stats[42] + 4);
                            setCellAnim(11, 85, 4, -2, 0);
                            setCellEnabled(11, 85, true);
                            resetCellAnim(11, 85);
                            playSound(1, 6, false);
                            playSound(1, 7, false);
                        } else {
                            cursor = 0;
                            setButtonState(0, true, true);
                        }
                    }
                    updateAchievements();
                    break;
                case 74:
                    // Unlike the other slide triggers, this one does not check slideState or
                    // dragging.
                    if (!lockOn) {
                        buttonSlideActive = true;
                        slideOffset = 10;
                        slideState = 1;
                        targetGroup = 10;
                    }
                    playSound(1, 17, false);
                    break;
                case 75:
                    // Cell 75 slides the buttons out towards group 7 (layer 6), only while nothing
                    // else is sliding or being dragged.
                    if (slideState == 0 && !dragging) {
                        buttonSlideActive = true;
                        slideOffset = 10;
                        slideState = 1;
                        targetGroup = 7;
                        playSound(1, 17, false);
                    }
                    break;
                case 100:
                    // Cell 100 advances the tutorial step by one and clears tutorialShown so the
                    // next step's pointer is placed.
                    stats[51]++;
                    tutorialShown = false;
                    playSound(1, 17, false);
                    break;
            }
        }

        return;
    }

    private static void resetPanel() {
        // Hidden handler of layer 6 (group 7): it marks the group hidden, disables it without
        // animation and saves the x of background cells 1 to 4 for the next screen to restore.
        groupStates[7] = 2;
        setButtonState(7, false, false);
        for (int j = 1; j <= 4; j++) {
            savedPositions[(j - 1)] = cellState[6][j][2];
        }

        return;
    }

    /**
     * Mode 0 refreshes which cells of each shop row can be used, mode 1 marks the selected or
     * equipped item. Rows have their icon at cells 8, 17, 26 and 35, with the row's other cells at
     * fixed offsets from it.
     */
    private static void refreshCells(int mode) {
        switch (menuPage) {
            default:
                break;

            case 0:
                for (int k = 8; k <= 35; k += 9) {
                    if (mode == 0) {
                        // The owned bit comes from mask stats[activeColumn + 45], e.g. item 2 is
                        // owned when bit value 4 is set. The buy cell k + 4 is enabled only for an
                        // enabled, unowned row, and cells k + 6 and k + 1 follow it.
                        int owned = ((1 << getCellFrame(11, k) - cellOffsets[menuPage][activeColumn]) & stats[activeColumn + 45]) != 0 ? 1 : 0;
                        setCellEnabled(11, k + 4, isItemEnabled(11, k) ? owned == 0 : false);
                        setCellVisible(11, k + 6, isItemVisible(11, k + 4));
                        setCellEnabled(11, k + 1, isItemVisible(11, k + 4));
                        // Tutorial step 1 advances only after the slide has finished (slideState
                        // 0).
                        if (stats[51] == 1 && slideState == 0) {
                            stats[51]++;
                            tutorialShown = false;
                        }
                    } else {
                        // Mode 1: cell k + 3 gets frame 9 for the selected item
                        // (stats[activeColumn + 48] - 1) and 8 otherwise; e.g. stats[48] of 3
                        // marks item 2, and 0 marks none.
                        setCellValue(11, k + 3, 6, getCellFrame(11, k) - cellOffsets[menuPage][activeColumn] != stats[activeColumn + 48] - 1 ? 8 : 9);
                    }
                }
                break;

            case 2:
                if (mode == 0) {
                    for (int row = 8; row <= 35; row += 9) {
                        int itemIndex = getCellFrame(11, row) - cellOffsets[menuPage][activeColumn];
                        if (itemIndex < 0) {
                            itemIndex = 0;
                        } else if (itemIndex >= menuIconIds[0].length) {
                            itemIndex = menuIconIds[0].length - 1;
                        }
                        // An item whose stats[33 + item] has bit value 0x10 (its fifth upgrade)
                        // gets its buy, price and info cells turned off; the row shows frame 73
                        // plus the upgrade level and that level's price.
                        int disabled = (stats[itemIndex + 33] & 0x10) != 0 ? 1 : 0;
                        setCellEnabled(11, row + 4, isItemEnabled(11, row) ? disabled == 0 : false);
                        setCellEnabled(11, row + 3, isItemEnabled(11, row) ? disabled == 0 : false);
                        setCellVisible(11, row + 6, isItemEnabled(11, row) ? disabled == 0 : false);
                        setCellEnabled(11, row + 1, isItemEnabled(11, row) ? disabled == 0 : false);
                        int upgradeLevel = Actor.highestFlagBit(itemIndex + 33);
                        setCellFrame(11, row + 2, upgradeLevel + 73);
                        setCellText(11, row + 6, formatWithSeparators(menuIconIds[upgradeLevel][itemIndex], numberFormat));
                        setCellEnabled(11, row + 2, isItemEnabled(11, row));
                    }

                }
                break;
            case 1:
                for (int row = 8; row <= 35; row += 9) {
                    if (mode == 1) {
                        // With nothing equipped every row shows the unequipped frames and cell 80
                        // is turned off.
                        if (Actor.equippedItem == -1) {
                            setCellValue(11, row + 3, 6, 8);
                            setCellValue(11, row + 3, 8, 9);
                            setCellEnabled(11, 80, false);
                        } else {
                            int itemIndex = getCellFrame(11, row) - cellOffsets[menuPage][activeColumn];
                            int equipped = (Actor.equippedItem % 6 == itemIndex && Actor.equippedItem / 6 == activeColumn) ? 1 : 0;
                            setCellValue(11, row + 3, 6, equipped != 0 ? 9 : 8);
                            setCellValue(11, row + 3, 8, equipped != 0 ? 8 : 9);
                            // Cell 80 shows the equipped item on sprite 12: column 0, 1 or 2
                            // starts at tile 0, 6 or 12, plus the item within the column; e.g.
                            // equippedItem 8 gives 6 + 2 = 8.
                            int tileBase = -1;
                            switch (Actor.equippedItem / 6) {
                                case 0:
                                    tileBase = 0;
                                    break;

                                case 1:
                                    tileBase = 6;
                                    break;

                                case 2:
                                    tileBase = 12;
                                    break;

                            }
                            setCellEnabled(11, 80, true);
                            setCellTile(11, 80, 12, tileBase + Actor.equippedItem % 6);

                        }
                    }
                }
                break;
            case 3:
                for (int row = 8; row <= 35; row += 9) {
                    int itemIndex = getCellFrame(11, row) - cellOffsets[menuPage][activeColumn];
                    if (itemIndex < 0) {
                        itemIndex = 0;
                    } else if (itemIndex >= choiceTable[menuPage][activeColumn].length) {
                        itemIndex = choiceTable[menuPage][activeColumn].length - 1;
                    }
                    if (mode == 0) {
                        boolean itemEnabled = isItemEnabled(11, row);
                        setCellVisible(11, row + 6, itemEnabled);
                        setCellEnabled(11, row + 1, itemEnabled);
                        // Page 3 rows show the stock count stats[38 + item]: cell 58 + item is
                        // enabled while it is non-zero, and cell 89 + item shows the number.
                        boolean hasCount = stats[38 + itemIndex] != 0;
                        setCellEnabled(11, 58 + itemIndex, hasCount);
                        if (hasCount) {
                            setCellText(11, 89 + itemIndex, formatWithSeparators(stats[38 + itemIndex], numberFormat));
                        }
                        setCellEnabled(11, row + 4, itemEnabled);
                        // On page 3 cell row + 3 is never touchable.
                        setCellEnabled(11, row + 3, false);
                    }
                }
                break;
        }

        return;
    }

    private static void updateLanes() {
    	advanceAnimation(6);
    	scrollBackground(6);
    	// Key slot 19 starts the slide-out (state 1 at speed 10) unless the dialog group 0 is
    	// shown; the key is cleared so it acts once.
    	if (isKeyDown(19)){
			if (!groupEnabled[0]){
				if (slideState != 1) {
	     			slideState = 1;
	    			slideOffset = 10;
				}
				clearKey(19);
			}
    	}
    	switch (slideState) {
    		default:
    			break;
    		case 1:
    			// slide the rows up, speeding up to 80 per step
    			for (int i = 5; i <= 28; i++){
    				setCellValue(6, i, 3, cellState[6][i][3] - slideOffset);
    			}
    			if (slideOffset < 80) {
    				if ((slideOffset += 8) > 80) {
    					slideOffset = 80;
    				}
    			}
    			// Once row cell 7 has moved up to y -80 or beyond, group 7 is hidden with
    			// animation and group 4 shown.
    			if (cellState[6][7][3] <= -80) {
    				setButtonState(7, false, true);
    				setButtonState(4, true, true);
    			}
    			break;
    		case 3:
    			// slide the rows in until the first one stops at 360
    			int offset = 0;
    			for (int i = 5; i <= 28; i++) {
    				short rowY = cellState[6][i][3];
    				if (i == 5) {
    					if (rowY - slideOffset < 360) {
    						offset = 360 - (rowY - slideOffset);
    						// slideState becomes 0 inside the loop, on the frame cell 5 would pass
    						// 360; the same correction is added to cell 5 and every later cell, so
    						// all rows stop together with their spacing kept.
    						slideState = 0;
    					}
    				}
    				setCellValue(6, i, 3, rowY - slideOffset + offset);
    			}
    			if (slideOffset > 10) {
    				if ((slideOffset -= 8) < 10) {
    					slideOffset = 10;
    				}
    			}
    			break;
    	}
    	// Dragging is only handled while the rows are not sliding in or out.
    	laneInput:
    	if (slideState != 3 && slideState != 1) {
  	    	if (isPointerPressed(0)) {
    	    	dragStart = latestPointerX;
    	    } else if (isPointerDragged(0)) {
    	    	// A frame's drag is the pointer's movement since dragStart, capped at plus or
    	    	// minus 100, and its sign sets dragDirection.
    	    	int dragX = latestPointerX - dragStart;
    	    	if (Math.abs(dragX) > 100) {
    	    		if (dragX > 0) {
    	    			dragX = 100;
    	    		} else {
    	    			dragX = -100;
    	    		}
    	    	}
    	    	if (dragX < 0) {
    	    		dragDirection = 0;
    	    	} else if (dragX > 0) {
    	    		dragDirection = 1;
    	    	}
    	    	boolean blocked = false;
    	    	// shiftMapColumns pulls the columns back when an end column passed its limit,
    	    	// reporting -1 for the first item's column (frame 91, pulled left) and 1 for the
    	    	// last (frame 106, pulled right); dragging further past that end is then blocked
    	    	// for this frame.
    	    	int mapState = shiftMapColumns();
    	    	// blocked set means the drag is not applied this frame, at the end
    	    	// shiftMapColumns reports.
    	    	if ((mapState == -1 && dragX > 0) || (mapState == 1 && dragX < 0)) {
    	    	   blocked = true;
    	    	}
    	    	if (!blocked) {
    	    		for (int i = 5; i <= 28; i++) {
    	    			short cellX = cellState[6][i][2];
    	    			setCellValue(6, i, 2, cellX + dragX);
    	    			// a column leaving the screen wraps around to the other side
    	    			if ((i == 5 || i == 11 || i == 17 || i == 23) && (cellX + dragX < -240 || cellX + dragX > screenWidth)) {
    	    				// A column whose first cell goes more than 240 past the left edge, or
    	    				// past screenWidth on the right, jumps to the other side: all six of
    	    				// its cells move by screenWidth + 240 (1040 at width 800) and its item
    	    				// frame moves four places, since four columns are shown; e.g. frame 93
    	    				// leaving left becomes 97.
    	    				boolean isPrevious = false;
    	    				if (cellX + dragX < -240) {
    	    					isPrevious = true;
    	    				}
    	    				for (int j = i; j <= i + 5; j++) {
    	    					int mapMenu; boolean costMet;
    	    					switch (j - i) {
    	    						case 1:
    	    							mapMenu = getCellFrame(6, j);
    	    							if (isPrevious) {
    	    	    	    				mapMenu += 4;
    	    	    	    			} else {
    	    	    		    			mapMenu -= 4;
    	    	    		    		}
    	    	    		    		setCellFrame(6, j, mapMenu);
    	    	    		    		break;
    	    	    		    	case 2:
    	    	    		    		// Cells two to four of the wrapped column are refilled for
    	    	    		    		// its new item: the enabled flag, the cost text and the
    	    	    		    		// reward text, using the same clamped item index as
    	    	    		    		// updateAchievements.
    	    	    		    		mapMenu = getCellFrame(6, j-1) - 91;
    	    	    	    			if (mapMenu < 0) {
    	    	    	    				mapMenu = 0;
    	    	    	    			} else if (mapMenu >= 16) {
    	    	    	    				mapMenu = 15;
    	    	    	    			}
    	    	    		    		costMet = isAtLeast(stats[mapMenu + 17], levelCost(mapMenu));
    	    	    		    		setItemEnabled(6, j, costMet);
    	    	    		    		break;
    	    	    		    	case 3:
    	    	    		    		mapMenu = getCellFrame(6, j-2) - 91;
    	    	    		    		if (mapMenu < 0) {
    	    	    	    				mapMenu = 0;
    	    	    	    			} else if (mapMenu >= 16) {
    	    	    	    				mapMenu = 15;
    	    	    	    			}
    	    	    		    		setCellText(6, j, new StringBuffer().append(readBlockString(mapMenu + 63)).append(formatWithSeparators(levelCost(mapMenu), numberFormat)).toString());
    	    	    		    		break;
    	    	    		    	case 4:
    	    	    		    		mapMenu = getCellFrame(6, j-3) - 91;
    	    	    		    		if (mapMenu < 0) {
    	    	    	    				mapMenu = 0;
    	    	    	    			} else if (mapMenu >= 16) {
    	    	    	    				mapMenu = 15;
    	    	    	    			}
    	    	    		    		setCellText(6, j, new StringBuffer().append(readBlockString(79)).append(formatWithSeparators(costs[mapMenu], numberFormat)).toString());
    	    	    		    		break;
    	    	    		    	default:
    	    	    	    			break;
    	    	    			}
    	    	    			int value = cellState[6][j][2];
    	    	    			if (isPrevious) {
    	    	    				value += screenWidth - -240;
    	    	    			} else {
    	    	    				value -= screenWidth + 240;
    	    	    			}
    	    	    			setCellValue(6, j, 2, value);
    	    	    		}
        	    			boolean canInteract = false;
        	    			// Only frames 91 to 106 are items (16 of them); a column wrapped past
        	    			// either end is hidden and not touchable.
        	    			if (getCellFrame(6, i + 1) <= 106 && getCellFrame(6, i + 1) >= 91) {
        	    				canInteract = true;
        	    			}
    						for (int j = i; j <= i + 4; j++) {
        	    				switch (j - i) {
    	    						case 0:
    	    						case 1:
    	    							setCellEnabled(6, j, canInteract);
    	    							break;
    	    						case 2:
    	    							setCellEnabled(6, j, canInteract);
    	    							break;
    	    						default:
    	    							setCellVisible(6, j, canInteract);
    	    							break;
        	    				}
        	    			}
    	    			}
    	    		}
    	    	}
    	    	shiftMapColumns();
    	    	// dragStart moves to the current x so the next frame measures only the new
    	    	// movement.
    	    	dragStart = latestPointerX;
    	    }
    	    
    	    if(isPointerReleased(0)) {
    	    	int closest;
    			// On release shiftMapColumns reports whether an end column was pulled back; if so
    			// the snap is a further 100 pixels, leftward for -1 and rightward for 1.
    			closest = shiftMapColumns();
    			int snapDistance = screenWidth;
    			switch (closest) {
    	    		default:
    	    			break;
    				case -1:
    				case 1:
    					if (closest == -1) {
    	    	   			dragDirection = 0;
    	    	   		} else {
    	    	   			dragDirection = 1;
    	    	   		}
    					snapDistance = 100;
    					break;
    				case 0:
    					// When the first item's column sits right of cell 5's rest, or the last
    					// item's column sits left of cell 17's rest, the snap moves it exactly
    					// back onto that rest.
    					if (getCellFrame(6, 6) == 91 && cellState[6][5][2] > layoutDefaults[6][5][2]) {
    						dragDirection = 0;
    						snapDistance = cellState[6][5][2] - layoutDefaults[6][5][2];
    					} else if (getCellFrame(6, 24) == 106 && cellState[6][23][2] < layoutDefaults[6][17][2]) {
    						dragDirection = 1;
    						snapDistance = layoutDefaults[6][17][2] - cellState[6][23][2];
    					} else {
    						for (int i = 5; i <= 23; i += 6) {
    		    				short columnX = cellState[6][i][2];
    	        				if (columnX < layoutDefaults[6][5][2]) {
    	    						if (dragDirection == 0) {
    	    							// Otherwise the snap targets the column left of cell 5's
    	    							// rest: dragging left it moves on to the next rest, which
    	    							// is the column spacing minus how far it is already past
    	    							// (e.g. spacing 240 and 60 past gives 180); dragging right
    	    							// it moves back by those 60.
    	    							snapDistance = layoutDefaults[6][11][2] - layoutDefaults[6][5][2] + columnX - layoutDefaults[6][5][2];
    		    					} else {
    		    						snapDistance = layoutDefaults[6][5][2] - columnX;
    		    					}
    	    					}
    	    				}
    	    				// snapDistance still at screenWidth or 0 means no snap is needed. break
    	    				// laneInput then skips starting the snap animation.
    	    				if (snapDistance != screenWidth && snapDistance != 0) {
    	    					break;
    	    				}
    	    				// nothing to snap back
    	    				break laneInput;
    					}
    			}
    			// split the distance into a run of steps growing by 5, plus a leftover
    			slideOffset = 0;
    			// E.g. a snap of 100: the totals run 5, 15, 30, 50, 75, then 105 at i 30, so
    			// snapLeftover is 100 + 25 - 75 = 50 and slideOffset 20; the frames then move 50,
    			// 20, 15, 10 and 5. A snap of 15 is met exactly at i 10 and moves 10, then 5.
    			int runTotal = 0;
    			for (int i = 5; i < 100; i += 5) {
    				runTotal += i;
    				if (runTotal == snapDistance) {
    					snapLeftover = 0;
    					slideOffset = i;
    					break;
    				} else if (runTotal > snapDistance) {
    					// snapLeftover is the part the shorter run cannot reach and is moved in one go on
    					// the first frame. Distances over 950 (5 + 10 + … + 95) leave slideOffset
    					// at 0.
    					snapLeftover = snapDistance + (i - 5) - (runTotal - i);
    					slideOffset = i - 10;
    					break;
    				}
    			}
    	    	dragging = true;
    	    }
    	    // Every cell of the four columns moves together each frame, then shiftMapColumns keeps
    	    // the end columns inside their limits.
    	    if (dragging) {
				for (int i = 5; i <= 28; i++) {
    	    		short cellX = cellState[6][i][2];
    	    		
    	    		// snapLeftover goes on the first frame without taking a step off
    	    		// slideOffset. After that, slideOffset falls by 5 each frame until a column
    	    		// start lands on the rest position.
    	    		if (snapLeftover != 0) {
    	    			setCellValue(6, i, 2, dragDirection == 0 ? cellX - snapLeftover : cellX + snapLeftover);
    	    		} else {
    	    			setCellValue(6, i, 2, dragDirection == 0 ? cellX - slideOffset : cellX + slideOffset);
    	    		}
    	    	}
				int columnX;
				shiftMapColumns();
    	    	if (snapLeftover != 0) {
    	    		snapLeftover  = 0;
    	    	} else {
    	    		slideOffset -= 5;
    	    	}
				for (int i = 5; i <= 23; i += 6) {
    	    		columnX = cellState[6][i][2];
    	    		// The snap ends when any column's first cell stands exactly on cell 5's rest
    	    		// x.
    	    		if (columnX == layoutDefaults[6][5][2]) {
    	    			dragging = false;
    	    		}
    	    	}
    	    }
  	    }
		// Cell 32 is placed under the column resting at cell 6's default x: its x is its own
		// default plus 48 per item, e.g. frame 94 adds 144.
		for (int i = 6; i <= 24; i += 6) {
    		short cellX = cellState[6][i][2];
			if (cellX == layoutDefaults[6][6][2]) {
				setCellValue(6, 32, 2, layoutDefaults[6][32][2] + (getCellFrame(6, i) - 91) * 48);
				break;
			}
		}
    }

	private static void drawScoreDigits(int xOff) {
    	// The value is clamped to -1..9, then each column reads its own range of sprite 5 frames:
    	// value 0 gives frame 1 on column 1, 12 on column 0 and 23 on column 2, and -1 one less;
    	// e.g. 4 on column 2 gives 27.
    	int offset = -1;
    	if (xOff >= 9) {
    		offset = 9;
    	} else if (xOff > -1) {
    		offset = xOff;
    	}
		switch (activeColumn) {
			default:
				break;
			case 0:
				offset += 11;
				setCellTile(11, 83, 5, offset + 1);
				break;
			case 1:
				offset += 0;
				setCellTile(11, 82, 5, offset + 1);
				break;
			case 2:
				offset += 22;
				setCellTile(11, 81, 5, offset + 1);
				break;
		}
	}

	private static void initOptionsPanel() {
		// Init handler of layer 5 (group 8): the group goes back to its loaded layout with its
		// flag bit set.
		groupStates[8] = 0;
		resetCell(8);
		setFlagBit(8, true);
		for (int i = 1; i <= 4; i++) {
			// Cells 1..4 take their x from savedPositions[0..3].
			setCellValue(5, i, 2, savedPositions[i - 1]);
		}
	}

	private static void scrollShopRows(int deltaY) {
		// All row cells 7 to 42 move by deltaY; the four rows start at cells 7, 16, 25 and 34 and
		// hold nine cells each.
		for (int i = 7; i <= 42; i++) {
			setCellValue(11, i, 3, cellState[11][i][3] + deltaY);
			if (deltaY > 0) {
				if (i == 7 || i == 16 || i == 25 || i == 34) {
					// Moving down, a row whose top cell reaches y 383 is recycled to the top: its
					// nine cells move up 336 (four rows of 84) and it shows the item four places
					// earlier. pathIndex tracks how far the list has scrolled, and the recycled
					// row is turned off once that index falls below 0.
					if (cellState[11][i][3] >= 383) {
						if (pathIndex >= 0) {
			    			pathIndex--;
			    		}
			    		for (int j = i; j < i + 3; j++) {
			    			if (j == i) {
					    		setCellEnabled(11, j, pathIndex >= 0);
					    	} else {
					    		setCellEnabled(11, j, pathIndex >= 0);
					    	}
					    }
			    		for (int j = i + 4; j <= i + 5; j++) {
					    	boolean isVisible = false;
					    	// Cell i + 5 stays off on page 1, as layoutShopRows also leaves it.
					    	if ((j != i + 12 - 7 || menuPage != 1) && pathIndex >= 0) {
					    		isVisible = true;
					    	}
					    	setCellEnabled(11, j, isVisible);
					    }
						for (int j = i + 6; j <= i + 8; j++) {
					    	setCellVisible(11, j, pathIndex >= 0);
					    }
						for (int j = i; j <= i + 8; j++) {
							setCellValue(11, j, 3, cellState[11][j][3] - 336);
						}
						scrollMenu(i + 1, false);
					}
				}
	    	} else if (deltaY < 0) {
	    		if (i == 7 || i == 16 || i == 25 || i == 34) {
		    		// Moving up, a row above y 47 is recycled to the bottom the same way, and is
		    		// turned off once pathIndex has reached pathSpeeds[menuPage].
		    		if (cellState[11][i][3] < 47) {
		    			if (pathIndex < pathSpeeds[menuPage]) {
			    			pathIndex++;
			    		}
			    		for (int j = i; j < i + 3; j++) {
			    			if (j == i) {
					    		setCellEnabled(11, j, pathIndex < pathSpeeds[menuPage]);
					    	} else {
					    		setCellEnabled(11, j, pathIndex < pathSpeeds[menuPage]);
					    	}
					    }
			    		for (int j = i + 4; j <= i + 5; j++) {
					    	boolean isVisible = false;
					    	if ((j != i + 12 - 7 || menuPage != 1) && pathIndex < pathSpeeds[menuPage]) {
					    		isVisible = true;
					    	}
					    	setCellEnabled(11, j, isVisible);
					    }
						for (int j = i + 6; j <= i + 8; j++) {
					    	setCellVisible(11, j, pathIndex < pathSpeeds[menuPage]);
					    }
						for (int j = i; j <= i + 8; j++) {
							setCellValue(11, j, 3, cellState[11][j][3] + 336);
						}
						scrollMenu(i + 1, true);
		    		}
	    		}
	    	}
		}
	}

	// A recycled shop row shows the item four places after (down) or before the one it showed, with
	// that item's name, price and text.
	private static void scrollMenu(int cell, boolean down) {
		int item = getCellFrame(11, cell) - cellOffsets[menuPage][activeColumn] + (down ? 4 : -4);
		setCellFrame(11, cell, item + cellOffsets[menuPage][activeColumn]);
		// Name, price and text are only written for an index inside the column's item list; the
		// frame is set either way, and the rows are then refreshed in both modes.
		if (item >= 0 && item < choiceTable[menuPage][activeColumn].length) {
			setCellText(11, cell + 5, readBlockString(labelIndexA[menuPage][activeColumn] + item));
			setCellText(11, cell + 6, formatWithSeparators(choiceTable[menuPage][activeColumn][item], numberFormat));
			setCellText(11, cell + 7, readBlockString(labelIndexB[menuPage][activeColumn] + item));
		}
		refreshCells(0);
		refreshCells(1);
	}

	private static void handleSliderDrag() {
    	// The slider of layer 5 is two groups of three cells (5 to 7 and 8 to 10) moving together;
    	// the middle cell of each group shows its value frame and the third its text.
    	if (isPointerPressed(0)) {
	    	dragStart = latestPointerX;
	    	dragDirection = -1;
	    	dragging = false;
	    } else if (isPointerDragged(0)) {
	    	int dragX = latestPointerX - dragStart;
	    	// Each frame's movement is capped at plus or minus 150.
	    	if (Math.abs(dragX) > 150) {
	    		if (dragX > 0) {
	    			dragX = 150;
	    		} else {
	    			dragX = -150;
	    		}
	    	}
	    	if (dragX < 0) {
	    		dragDirection = 0;
	    	} else if (dragX > 0) {
	    		dragDirection = 1;
	    	}
			for (int i = 5; i <= 10; i++) {
				setCellValue(5, i, 2, cellState[5][i][2] + dragX);
			}
			// The ends are held: the first value (frame 151) may not pass x 500 and the last
			// (frame 156) may not go under x 300, any overshoot being moved back onto all six
			// cells.
			if (getCellFrame(5, 6) == 151 && cellState[5][5][2] >= 500) {
				int overshoot = cellState[5][5][2] - 500;
				for (int i = 5; i <= 10; i++) {
					setCellValue(5, i, 2, cellState[5][i][2] - overshoot);
				}
			} else if (getCellFrame(5, 9) == 156 && cellState[5][8][2] <= 300) {
				int overshoot = 300 - cellState[5][8][2];
				for (int i = 5; i <= 10; i++) {
					setCellValue(5, i, 2, cellState[5][i][2] + overshoot);
				}
			}
			for (int i = 5; i <= 10; i += 3) {
	    		short sliderX = cellState[5][i][2];
				// A group that leaves past x -400, or right of cell 8's rest, jumps two screen
				// widths the other way and shows the value two steps further on (dragging left) or
				// back; its text is 253 plus the value's offset from 151, capped at 5, and the
				// marker follows the other group.
				if (sliderX < -400 || sliderX > layoutDefaults[5][8][2]) {
					// jump over to the other side
					for (int j = i; j < i + 3; j++) {
						setCellValue(5, j, 2, cellState[5][j][2] + (sliderX < -400 ? screenWidth << 1 : -screenWidth << 1));
					}
	    			int groupFrame = getCellFrame(5, i + 1);
	    			if (dragDirection == 0) {
	    				groupFrame += 2;
	    			} else {
	    				groupFrame -= 2;
	    			}
	        		setCellFrame(5, i + 1, groupFrame);
	    			int textIndex = getCellFrame(5, i + 1) - 151;
	    			if (textIndex > 5) {
	    				textIndex = 5;
	    			}
	    			textIndex += 253;
	    			setCellText(5, i + 2, readBlockString(textIndex));
	        		setSliderValue(i == 5 ? 9 : 6);
				}
			}
	    	dragStart = latestPointerX;
	    }
	    
	    if(isPointerReleased(0)) {
			short sliderX = cellState[5][5][2];
			// A release away from the three rest positions starts a snap; a group held at an end
			// snaps back inwards, otherwise the snap follows the last drag direction.
			if (sliderX != layoutDefaults[5][5][2] && sliderX != layoutDefaults[5][8][2] && sliderX != -400) {
	    		dragging = true;
			}
			if (getCellFrame(5, 6) == 151 && cellState[5][5][2] >=  layoutDefaults[5][5][2]) {
				snapSliderToStep(0);
			} else if (getCellFrame(5, 9) == 156 && cellState[5][8][2] <=  layoutDefaults[5][5][2]) {
				snapSliderToStep(1);
			} else {
				if (dragDirection == 0) {
					snapSliderToStep(0);
	    		} else if (dragDirection == 1) {
	    			snapSliderToStep(1);
	    		}
			}
	    }
	    if (dragging) {
			for (int i = 5; i <= 10; i++) {
	    		short cellX = cellState[5][i][2];
	    		// Each snap frame moves by slideOffset plus snapLeftover, which is only non-zero
	    		// on the first frame; slideOffset then steps 5 towards 0, and on the frame it
	    		// reaches plus or minus 5 the group that will end on cell 5's rest sets the
	    		// marker.
	    		setCellValue(5, i, 2, cellX + slideOffset + snapLeftover);
	    	}
	    	if (slideOffset != 0) {
	    		slideOffset -= slideOffset > 0 ? 5 : -5;
	    		if (slideOffset == -5 || slideOffset == 5) {
	    			for (int i = 5; i <= 10; i += 3) {
	    				short sliderX = cellState[5][i][2];
	    				if (sliderX == layoutDefaults[5][5][2] - slideOffset) {
	    	    			setSliderValue(i + 1);
	    					break;
	    				}
	    			}
	    		}
	    	} else {
	    		dragging = false;
	    	}
	    	if (snapLeftover != 0) {
	    		snapLeftover  = 0;
	    	}
	    }
	}

	private static void setButtonLabels(int page) {
		switch (page) {
			case 0:
				for (int j = 0; j < 3; j++) {
					setCellText(11, j + 49, readBlockString(j + 89));
			    	setCellEnabled(11, j + 46, true);
			    	setCellVisible(11, j + 49, true);
				}
				break;
			case 1:
				for (int j = 0; j < 3; j++) {
					setCellText(11, j + 49, readBlockString(j + 92));
			    	setCellEnabled(11, j + 46, true);
			    	setCellVisible(11, j + 49, true);
				}
				break;
			case 2:
				setCellText(11, 49, readBlockString(87));
				for (int j = 0; j < 2; j++) {
			    	setCellEnabled(11, j + 47, false);
			    	setCellVisible(11, j + 50, false);
				}
				break;
			case 3:
				setCellText(11, 49, readBlockString(88));
				for (int j = 0; j < 2; j++) {
			    	setCellEnabled(11, j + 47, false);
			    	setCellVisible(11, j + 50, false);
				}
				break;
		}
	}

	private static void initVersionPanel() {
		int index = 0;
		groupStates[9] = 0;
		resetCell(9);
		String text = readBlockString(47);
		String attributes[] = {appManager.getAttribute("MIDlet-Version")};
		String result = "";
		// replace each "%s<digit>" with the matching attribute
		if (text.indexOf('%') >= 0) {
			int start = 0;
			do {
				index = text.indexOf('%', index);
				if (index >= 0 && index != text.length() - 1) {
					if (text.charAt(index + 1) == 's') {
						int paramIndex;
						if (index + 2 < text.length()) {
							paramIndex = text.charAt(index + 2) - '0';
						} else {
							paramIndex = -1;
						}
						if (paramIndex >= 0 && paramIndex <= 9) {
							String head = new StringBuffer().append(result).append(text.substring(start, index)).toString();
							result = new StringBuffer().append(head).append(attributes[paramIndex]).toString();
							start = index + 3;
							index = start;
						} else {
							index++;
						}
					} else {
						index++;
					}
				} else {
					// finish by adding the rest of the text
					result = new StringBuffer().append(result).append(text.substring(start)).toString();
					index = -1;
				}
			} while (index >= 0);
			text = result;
		}
		setCellText(4, 8, text);
		for (int i = 1; i <= 4; i++) {
			setCellValue(4, i, 2, savedPositions[i - 1]);
		}
	}

	private static void snapSliderToStep(int i) {
		// Case 0 snaps leftwards: to -400 when left of cell 5's rest, to that rest when between
		// the two rests, else nowhere. The distance is split as in the lane snap but negative;
		// e.g. 40 gives totals 5, 15, 30, then 50 at j 20, so slideOffset -15 and snapLeftover
		// -10, and handleSliderDrag moves -25, -10, then -5.
		switch (i) {
			case 0:
				short sliderX = cellState[5][5][2];
				if (sliderX < layoutDefaults[5][5][2]) {
					i = sliderX - -400;
			    } else if (sliderX < layoutDefaults[5][8][2]) {
			    	i = sliderX - layoutDefaults[5][5][2];
			    } else {
			    	i = 0;
			    }
				slideOffset = 0;
				snapLeftover = 0;
		    	int runTotal = 0;
		    	// split the distance into a run of steps growing by 5, plus a leftover
		    	for (int j = 5; j < 100; j += 5) {
					runTotal += j;
					if (runTotal == i) {
				    	slideOffset = -j;
						break;
					} else if (runTotal > i) {
						slideOffset = -(j - 5);
						snapLeftover = -(i - (runTotal - j));
						break;
					}
				}
				break;
			case 1:
				// Case 1 snaps rightwards: to cell 8's rest from right of cell 5's rest, to cell
				// 5's rest from between -400 and it, else nowhere, with the same split but
				// positive.
				sliderX = cellState[5][5][2];
				if (sliderX > layoutDefaults[5][5][2]) {
					i = layoutDefaults[5][8][2] - sliderX;
			    } else if (sliderX > -400) {
			    	i = layoutDefaults[5][5][2] - sliderX;
			    } else {
			    	i = 0;
			    }
				slideOffset = 0;
		    	runTotal = 0;
		    	for (int j = 5; j < 100; j += 5) {
					runTotal += j;
					if (runTotal == i) {
						slideOffset = j;
						break;
					} else if (runTotal > i) {
						slideOffset = j - 5;
						snapLeftover = i - (runTotal - j);
						break;
					}
				}
				break;
		}
	}

	private static void updateProgressBar() {
    	// Cell 3's width shrinks with offerTimer: its default width times offerTimer / 3000,
    	// worked in 8-bit fixed point; e.g. 200 wide at 1500 ms gives 100.
    	progressValue = ((layoutDefaults[10][3][5] << 8) * offerTimer / 3000) >> 8;
    	setCellValue(10, 3, 5, progressValue);
		switch (slideState) {
			default:
				break;
			case 1:
				// move the panel out, up to -120
				short panelY = cellState[10][0][3];
				// Slide-out moves a quarter of the remaining distance to -120 per frame, kept
				// between 4 and 30, and the last step lands exactly on -120; cell 5 is not moved.
				int stepY = (panelY - -120) >> 2;
				if (stepY > 30 || stepY < 4) {
					if (stepY > 30) {
						stepY = 30;
					} else {
						stepY = 4;
					}
				}
				if (panelY - stepY < -120) {
					stepY = panelY - -120;
				}
				for (int i = 0; i <= 8; i++) {
					if (i != 5) {
						setCellValue(10, i, 3, cellState[10][i][3] - stepY);
					}
				}
				if (cellState[10][0][3] == -120) {
					// panelChoice holds the dialog choice made in handleCommand (7 or 8). It
					// decides what happens once the panel has left.
					if (panelChoice == 7) {
						// Choice 7 remembers eventIndex 6 and calls ZhiFuMoneyAd(6); the answer
						// arrives later through onCommand or onKeyEvent.
						eventIndex = 6;
						instance.ZhiFuMoneyAd(6);
					} else {
						setButtonState(0, false, true);
						// Choice 8 closes the dialog, then resumes with cell 14 showing the
						// stats[41] offer frames when that stock remains, or goes to player state
						// 5 with bossActive for equipped items 13 and 17, or else hides group 6
						// and opens group 2 when spins remain, group 3 otherwise.
						if (stats[41] > 0) {
							gamePaused = false;
							setCellEnabled(2, 14, true);
							setCellValue(2, 14, 6, 14);
							setCellValue(2, 14, 8, 15);
							setCellEnabled(2, 15, true);
							player.timer = 4000;
							
						} else if (Actor.equippedItem == 13 || Actor.equippedItem == 17) {
							gamePaused = false;
							player.setState(5);
							Actor.bossActive = true;
						} else {
							setButtonState(6, false, false);
							setButtonState(spins == 0 ? 3 : 2, true, true);
						}
						panelChoice = 0;
					}
				}
				break;
			case 2:
				// wait until the timer runs out
				if (offerTimer > 0) {
					if ((offerTimer -= frameDelta) <= 0) {
						offerTimer = 0;
						slideState = 1;
					}
				}
				break;
			case 3:
				// move the panel in, down to 215
				panelY = cellState[10][0][3];
				// Slide-in towards y 215 by a quarter of the distance per frame, kept between 4
				// and 30; the last step lands exactly on 215 and starts the 3000 ms wait.
				stepY = (panelY - 215) >> 2;
				if (stepY > 30 || stepY < 4) {
					if (stepY > 30) {
						stepY = 30;
					} else {
						stepY = 4;
					}
				}
				if (panelY - stepY < 215) {
					stepY = panelY - 215;
					slideState = 2;
					offerTimer = 3000;
				}
				for (int i = 0; i <= 8; i++) {
					if (i != 5) {
						setCellValue(10, i, 3, cellState[10][i][3] -stepY);
					}
				}
				break;
		}
	}

	private static void setSliderValue(int row) {
		// The marker's x is its default plus 48 per value step above frame 151; e.g. frame 153
		// adds 96.
		int markerX = 151;
		markerX = getCellFrame(5, row) - markerX;
		markerX *= 48;
		markerX = layoutDefaults[5][13][2] + markerX;
		setCellValue(5, 13, 2, markerX);
	}

	private static void initHelpPanel() {
		// Init handler of layer 9 (group 1): each help page text joins a title and a body text
		// with a line break.
		groupStates[1] = 0;
		resetCell(1);
		setFlagBit(1, true);
		// set labels text
		for (int i = 0; i < 6; i++) {
			setCellText(9, i + 15, new StringBuffer().append(readBlockString(i + 260)).append("\n").append(readBlockString(i + 266)).toString());
		}
	}

	// Help page n is text cell 15 + n of layer 9 (texts 260 + n and 266 + n); only it is shown.
	private static void showHelpPage(int page) {
		for (int i = 0; i < 6; i++) {
			setCellVisible(9, i + 15, i == page);
		}
	}

	private static void handleCommand(int cell) {
		// Commands of the dialog layer 10; cursor, set by whoever opened the dialog, decides what
		// each cell does.
		switch (cursor) {
			default:
				break;
			case 0:
				// Cursor 0: any of cells 11 to 13 closes the dialog.
				switch (cell) {
					case 11:
					case 12:
					case 13:
						setButtonState(0, false, true);
						playSound(1, 17, false);
						break;
				}
			break;
			case 1:
				switch (cell) {
					default:
						break;
					// Cursor 1, cell 11: the same exit from the round as handleMenuCommand's cell
					// 8, also resetting group 1's cells.
					case 11:
						playSound(1, 17, false);
						for (int j = 0; j <= 6; j++){
							setButtonState(j, false, true);
						}
						hitTime = 1;
						Actor.equippedItem = -1;
						resetCell(1);
						stateAfterLoad = 6;
						loadSteps = roundUnloadSteps;
						changeState(4);
						break;
					// Cell 12 closes the dialog and, unless group 5 is shown, brings group 6 back
					// and resumes the round.
					case 12:
						playSound(1, 17, false);
						setButtonState(0, false, true);
						if (!groupEnabled[5]){
							setButtonState(6, true, true);
							gamePaused = false;
						}
						break;
				}
			break;
			case 2:
				// Cursor 2 is the timed offer panel: cells 7 and 8 only act while it waits
				// (slideState 2). They start the slide-out and record the choice, which
				// updateProgressBar acts on once the panel is gone.
				if (slideState == 2) {
					switch (cell) {
						default:
							break;
						case 7:
							slideState = 1;
							panelChoice = 7;
							playSound(1, 17, false);
							break;
						case 8:
							slideState = 1;
							panelChoice = 8;
							playSound(1, 17, false);
							break;
					}
				}
				break;
			case 3:
				switch (cell) {
					default:
						break;
					// Cursor 3 confirms a purchase prepared by handleClick: the kept price is paid
					// and handleMenuSelect(0, pendingItem) records the item.
					case 11:
						playSound(1, 17, false);
						setButtonState(0, false, false);
						spendCoins(pendingPrice);
						handleMenuSelect(0, pendingItem);
						updateAchievements();
						break;
					case 12:
						playSound(1, 17, false);
						setButtonState(0, false, false);
						break;
				}
				break;
			case 4:
			case 5:
				switch (cell) {
					case 11:
						playSound(1, 17, false);
						setButtonState(0, false, false);
						if (cursor == 4) {}
						break;
					case 12:
					case 13:
						playSound(1, 17, false);
						setButtonState(0, false, false);
						break;
				}
			break;
		}
	}

	private static void initGamePanel() {
		// Init handler of layer 12 (group 10): the group goes back to its loaded layout with its
		// flag bit set.
		groupStates[10] = 0;
		resetCell(10);
		setFlagBit(10, true);
		// Background cells 1 to 4 take the saved x positions only when the shop's slide opened
		// this group (targetGroup 10).
		if (targetGroup == 10) {
			for (int i = 1; i <= 4; i++) {
				setCellValue(12, i, 2, savedPositions[i - 1]);
			}
		}
		// slideState and slideOffset are shared with the lane and progress animations. This sets
		// the slide-in state for whichever one runs next.
		slideState = 3;
		slideOffset = 70;
		// A tutorial step other than 0 or -1 ends here and is saved; the music then starts as
		// track 4 on channel 0.
		if (stats[51] != -1 && stats[51] != 0) {
			stats[51] = -1;
			saveSettings();
		}
		playSound(0, 4, true);
	}

    private static void handleOptionsAction(int action) {
        // Layer 12 commands: 7, 10 and 11 collapse the entries and slide the layer out towards
        // group 4, 8 or 9; 8 and 9 flip music and sound and save; 14 starts the entries expanding
        // or collapsing. A slide already running (state 1) blocks another.
        switch (action) {
            case 7:
                if (slideState != 1) {
                    for (int item = 8; item <= 13; item++) {
                        if (item <= 11) {
                            setCellEnabled(12, item, false);
                        } else {
                            setCellEnabled(12, item, false);
                        }
                    }
                    slideState = 1;
                    slideOffset = 0;
                    targetGroup = 4;
                    playSound(1, 17, false);
                }
                break;
            case 8:
                // Turning music on starts track 4; turning it off stops channel 0 before the flag
                // is cleared, since stopSoundIfEnabled does nothing once the flag is off.
                if (!soundEnabled[0]) {
                    soundEnabled[0] = !soundEnabled[0];
                    playSound(0, 4, true);
                } else {
                    stopSoundIfEnabled(0);
                    soundEnabled[0] = !soundEnabled[0];
                }
                // Element 12 is shown exactly while soundEnabled[0] is false.
                setCellEnabled(12, 12, !soundEnabled[0]);
                saveSettings();
                break;
            case 9:
                soundEnabled[1] = !soundEnabled[1];
                setCellEnabled(12, 13, !soundEnabled[1]);
                saveSettings();
                break;
            case 10:
                if (slideState != 1) {
                    for (int item = 8; item <= 11; item++) {
                        setCellEnabled(12, item, false);
                    }
                    slideState = 1;
                    slideOffset = 0;
                    targetGroup = 8;
                    playSound(1, 17, false);
                }
                break;
            case 11:
                if (slideState != 1) {
                    for (int item = 8; item <= 11; item++) {
                        setCellEnabled(12, item, false);
                    }
                    slideState = 1;
                    slideOffset = 0;
                    targetGroup = 9;
                    playSound(1, 17, false);
                }
                break;
            case 14:
                // menuTimer -1 means no entry animation is running; a toggle is only accepted
                // then, and cell 6 is turned on before expanding.
                if (menuTimer == -1) {
                    menuTimer = 0;
                    boolean expanded;
                    if (!menuExpanded) {
                        expanded = true;
                    } else {
                        expanded = false;
                    }
                    menuExpanded = expanded;
                    if (expanded) {
                        setCellEnabled(12, 6, true);
                    }
                    playSound(1, 17, false);
                }
                break;
            default:
                break;
        }
    }

    protected static int Pointer_GetNumPointers() {
        // Matches the ten-entry pointer arrays made in init.
        return 10;
    }

    protected static void Pointer_SetCurrentPointer(int pointer) {
        // The platform sets this before each pointer callback, which use it as the index into the
        // per-pointer arrays.
        cGame.currentPointer = pointer;
    }

    private static void initOptionsScreen() {
        // Hidden handler of layer 12 (group 10): the group is disabled, the entries collapse and
        // the background x positions are saved for the next screen.
        groupStates[10] = 2;
        setButtonState(10, false, false);
        menuTimer = -1;
        menuExpanded = false;
        for (int i = 1; i <= 4; i++) {
            savedPositions[i - 1] = cellState[12][i][2];
        }
    }

    // Moves the background elements left, wrapping them around the screen.
    private static void scrollBackground(int screenId) {
        for (int item = 1; item <= 4; item++) {
            // Cells 1 and 2 move 1 pixel per frame and cells 3 and 4 move 2; once at -screenWidth
            // a cell jumps two widths right, e.g. -800 becomes 800 at width 800.
            int speed = item < 3 ? 1 : 2;
            int newX = cellState[screenId][item][2] - speed;
            if (newX <= -screenWidth) {
                newX += screenWidth << 1;
            }
            setCellValue(screenId, item, 2, newX);
        }
    }

    private static void updateOptionsScreen() {
        advanceAnimation(12);
        scrollBackground(12);
        // A release of key slot 19 sets pendingAction to -1, which ends the loop in run and so
        // exits the application.
        if (findReleasedKey() == 19) {
            pendingAction = -1;
        }
        switch (slideState) {
            case 1:
                // Slide-out: the speed grows by 10 to 70; at 70 this group hides and the target
                // group opens. Cell 5 moves up while cells 6 to 14 move down.
                if (slideOffset < 70) {
                    slideOffset += 10;
                } else {
                    setButtonState(10, false, true);
                    setButtonState(targetGroup, true, true);
                }
                setCellValue(12, 5, 3, cellState[12][5][3] - slideOffset);
                for (int item = 6; item <= 14; item++) {
                    setCellValue(12, item, 3, cellState[12][item][3] + slideOffset);
                }
                break;
            case 3:
                // Slide-in reverses the slide-out, with initGamePanel's speed 70 falling by 10
                // each frame (70 + 60 + ... + 10 = 280 in all) before state 0.
                setCellValue(12, 5, 3, cellState[12][5][3] + slideOffset);
                for (int item = 6; item <= 14; item++) {
                    setCellValue(12, item, 3, cellState[12][item][3] - slideOffset);
                }
                if (slideOffset > 0) {
                    slideOffset -= 10;
                    break;
                }
                slideState = 0;
                break;
            default:
                break;
        }
        // Every 80 ms one more menu entry is expanded or collapsed.
        if (menuTimer >= 0 && (menuTimer += frameDelta) >= 80) {
            menuTimer -= 80;
            if (menuExpanded) {
                // Expanding turns on one entry per 80 ms tick, from 11 down to 8; entries 9 and 8
                // also turn on their off markers (cells 13 and 12) from the sound flags, and entry
                // 8 ends the animation.
                for (int item = 11; item >= 8; item--) {
                    if (!isItemEnabled(12, item)) {
                        setCellEnabled(12, item, true);
                        if (item == 9) {
                            setCellEnabled(12, 13, !soundEnabled[1]);
                            return;
                        }
                        if (item == 8) {
                            setCellEnabled(12, 12, !soundEnabled[0]);
                            menuTimer = -1;
                        }
                        return;
                    }
                }
                return;
            }
            // Collapsing turns off one entry per tick, from 8 up to 11, with its marker; entry 11
            // ends the animation and turns off cell 6.
            for (int item = 8; item <= 11; item++) {
                if (isItemEnabled(12, item)) {
                    setCellEnabled(12, item, false);
                    if (item == 9) {
                        setCellEnabled(12, 13, false);
                    } else if (item == 8) {
                        setCellEnabled(12, 12, false);
                    }
                    if (item == 11) {
                        menuTimer = -1;
                        setCellEnabled(12, 6, false);
                    }
                    return;
                }
            }
            return;
        }
    }

    private static boolean spendCoins(int amount) {
        boolean paid;
        // Pays only when the balance covers the amount; e.g. 250 against 300 returns false and
        // leaves 250.
        if (stats[0] >= amount) {
            stats[0] -= amount;
            paid = true;
        } else {
            paid = false;
        }
        return paid;
    }

    private static void initSlotScreen() {
        // Init handler of layer 13 (group 2): a first wait of 1000 ms, all three reels
        // free-spinning at speed 22 with no result, and ten spin purchases allowed.
        groupStates[2] = 0;
        resetCell(2);
        setFlagBit(2, true);
        reelTimers[0] = 1000;
        slotState = 0;
        for (int i = 0; i <= 2; i++) {
            reelStopping[i] = false;
            reelSpeeds[i] = 22;
            reelResults[i] = 0;
        }
        betAmount = 10;
        setCellText(13, 26, readBlockString(214));
        slotMessage = readBlockString(214);
        // During the tutorial the purchase and cash-out cells are hidden; otherwise cell 31 shows
        // text 44 with 200.
        if (stats[51] != -1) {
            setCellVisible(13, 31, false);
            setCellEnabled(13, 3, false);
            setCellEnabled(13, 4, false);
            setCellEnabled(13, 37, false);
        } else {
            setCellText(13, 31, new StringBuffer().append(readBlockString(44)).append(formatWithSeparators(200, numberFormat)).toString());
        }
        stopSoundIfEnabled(8);
    }

    private static boolean playMediaClip(int index) {
        return instance.playMedia(false, false, mediaNames[index]);
    }

    private static void updateSlotScreen() {
        advanceAnimation(13);
        setCellText(13, 33, formatWithSeparators(spins, numberFormat));
        setCellText(13, 34, formatWithSeparators(stats[0], numberFormat));
        setCellText(13, 30, new StringBuffer().append(readBlockString(212)).append(formatWithSeparators(betAmount, numberFormat)).append(readBlockString(213)).toString());
        switch (slotState) {
            case 0:
                {
                    // The message alternates every 500 ms of the wait: the period number
                    // reelTimers[0] / 500 changes between frames, e.g. from 2 to 1 when the timer
                    // falls under 1000.
                    int period = reelTimers[0] / 500;
                    reelTimers[0] -= frameDelta;
                    if (reelTimers[0] / 500 != period) {
                        if (getMenuLabel(13, 26) == readBlockString(214)) {
                            setCellText(13, 26, slotMessage);
                        } else {
                            setCellText(13, 26, readBlockString(214));
                        }
                    }
                    if (reelTimers[0] <= 0) {
                        reelTimers[0] = 0;
                        // When the wait ends with no spins left the dialog and this group close
                        // and group 3 opens; otherwise the reels start spinning (state 1).
                        if (spins == 0) {
                            setButtonState(0, false, true);
                            setButtonState(2, false, true);
                            setButtonState(3, true, true);
                            break;
                        }
                        slotState = 1;
                    }
                    break;
                }
            case 1:
                spinReels();
                // While the reels spin the message blinks once a second.
                if ((blinkTimer += frameDelta) >= 1000) {
                    blinkTimer -= 1000;
                    if (getMenuLabel(13, 26) == readBlockString(214)) {
                        setCellText(13, 26, readBlockString(215));
                        break;
                    }
                    setCellText(13, 26, readBlockString(214));
                }
                break;
            case 2:
                // Results are judged once reel 2 has a symbol and has come to a stop.
                if (reelResults[2] != 0 && reelSpeeds[2] == 0) {
                    if (reelResults[0] == reelResults[1] && reelResults[0] == reelResults[2] && reelResults[1] == reelResults[2]) {
                        switch (reelResults[0]) {
                            case 29:
                            case 30:
                            case 31:
                                // Three of a kind: symbols 29 to 31 add coinPrizes[0..2] to the
                                // balance, 32 to 34 add one to stats[39..41], and 35 and 36 give 1
                                // or 3 spins; the message is text 216 + (symbol - 29).
                                stats[0] += coinPrizes[reelResults[0] - 29];
                                playSound(1, 10, false);
                                break;
                            case 32:
                            case 33:
                            case 34:
                                stats[reelResults[0] + 39 - 32]++;
                                break;
                            case 35:
                            case 36:
                                spins += reelResults[0] == 35 ? 1 : 3;
                                break;
                            default:
                                break;
                        }
                        saveSettings();
                        setCellText(13, 26, readBlockString(reelResults[0] + 216 - 29));
                        slotMessage = readBlockString(reelResults[0] + 216 - 29);
                        slotState = 0;
                        reelTimers[0] = 3000;
                        addStat(9, 1);
                        playSound(1, 20, false);
                    } else {
                        setCellText(13, 26, readBlockString(224));
                        slotMessage = readBlockString(224);
                        slotState = 0;
                        reelTimers[0] = 3000;
                    }
                    // All reels go back to free spinning for the next round; reel 0's timer keeps
                    // the 3000 ms wait.
                    for (int i = 0; i <= 2; i++) {
                        reelResults[i] = 0;
                        reelStopping[i] = false;
                        reelSpeeds[i] = 22;
                        if (i != 0) {
                            reelTimers[i] = 0;
                        }
                    }
                    break;
                }
                spinReels();
                break;
            default:
                break;
        }
    }

    private static void spinReels() {
        for (int reel = 0; reel <= 2; reel++) {
            // A stopped reel (speed 0) is left alone; a moving one advances once per 30 ms of
            // frameDelta, its three items moving up by its speed.
            if (reelSpeeds[reel] != 0) {
                reelTimers[reel] += frameDelta;
                if (reelTimers[reel] >= 30) {
                    reelTimers[reel] = 0;
                    int item = reelStartItems[reel];
                    int landing = 0;
                    for (; item <= reelStartItems[reel] + 2; item++) {
                        int itemY = cellState[13][item][3] - reelSpeeds[reel];
                        // Once a reel is slowing (speed not 22) its speed drops by one per tick,
                        // counted at its last item; when it reaches 8 the next reel starts
                        // stopping.
                        if (item == reelStartItems[reel] + 2 && reelSpeeds[reel] != 22 && reelSpeeds[reel] > 0) {
                            reelSpeeds[reel]--;
                            if (reelSpeeds[reel] == 8 && reel != 2) {
                                reelStopping[reel + 1] = true;
                            }
                        }
                        // An item above y 134 wraps down by 330 and gets a new random symbol from
                        // 29 to 36; a reel told to stop while still at full speed lands on this
                        // wrap.
                        if (itemY <= 134) {
                            itemY += 330;
                            if (reelStopping[reel] && reelSpeeds[reel] == 22) {
                                landing = 1;
                            }
                            int symbol;
                            // On landing, items from reelStartItems[1] on copy reel 0's result
                            // when winRoll is 1; other landings are random, and at tutorial step
                            // 10 reel 0 gets symbol 32.
                            if (item >= reelStartItems[1] && landing != 0) {
                                if (winRoll == 1) {
                                    setCellFrame(13, item, reelResults[0]);
                                } else {
                                    symbol = randomInRange(29, 37);
                                    setCellFrame(13, item, symbol);
                                }
                            } else {
                                symbol = randomInRange(29, 37);
                                if (stats[51] == 10 && landing != 0) {
                                    symbol = 32;
                                }
                                setCellFrame(13, item, symbol);
                            }
                        }
                        setCellValue(13, item, 3, itemY);
                    }
                    if (landing != 0) {
                        // The item standing at y 464 gives the reel's result; for reel 0 winRoll
                        // is rolled as 0 or 1 (always 1 at step 10). Every item is nudged up one
                        // pixel and the speed set to 17, from which it slows to 0.
                        for (int slot = reelStartItems[reel]; slot <= reelStartItems[reel] + 2; slot++) {
                            int slotY = cellState[13][slot][3];
                            if (slotY == 464) {
                                reelResults[reel] = getCellFrame(13, slot);
                                if (reel == 0) {
                                    winRoll = randomInRange(0, 2);
                                    if (stats[51] == 10) {
                                        winRoll = 1;
                                    }
                                }
                            }
                            slotY--;
                            setCellValue(13, slot, 3, slotY);
                        }
                        reelSpeeds[reel] = 17;
                    }
                }
            }
        }
    }

    private static byte mapKey(int keyCode) {
        Integer key = new Integer(keyCode);
        byte mapped;
        // A key code is looked up in customKeyMap, then in defaultKeyMap; no entry, or no maps
        // yet, gives slot 0. E.g. code 53 gives 5, and -5 also gives 5.
        if (customKeyMap == null) {
            mapped = 0;
        } else {
            Integer custom = (Integer) customKeyMap.get(key);
            if (custom != null) {
                mapped = custom.byteValue();
            } else {
                Integer fallback = (Integer) defaultKeyMap.get(key);
                mapped = fallback != null ? fallback.byteValue() : (byte) 0;
            }
        }
        return mapped;
    }

    private static void loadStats() {
        // Reads the layout saveSettings writes, as big-endian ints: stats 1 to 16 at 11 + 4i and
        // 17 to 32 at 75 + 4i, so stats[5] sits at 27; stats 33 to 37 are single unsigned bytes.
        stats[0] = readIntBE(saveData, 7);
        stats[48] = readIntBE(saveData, 188);
        stats[49] = readIntBE(saveData, 192);
        stats[50] = readIntBE(saveData, 196);
        stats[45] = readIntBE(saveData, 176);
        stats[46] = readIntBE(saveData, 180);
        stats[47] = readIntBE(saveData, 184);
        stats[38] = readIntBE(saveData, 144);
        stats[39] = readIntBE(saveData, 148);
        stats[40] = readIntBE(saveData, 152);
        stats[41] = readIntBE(saveData, 156);
        stats[42] = readIntBE(saveData, 160);
        stats[43] = readIntBE(saveData, 164);
        stats[44] = readIntBE(saveData, 168);
        stats[51] = readIntBE(saveData, 172);
        stats[33] = saveData[139] & 0xff;
        stats[34] = saveData[140] & 0xff;
        stats[35] = saveData[141] & 0xff;
        stats[36] = saveData[142] & 0xff;
        stats[37] = saveData[143] & 0xff;
        for (int i = 0; i < 16; i++) {
            stats[i + 1] = readIntBE(saveData, (i << 2) + 11);
            stats[i + 17] = readIntBE(saveData, (i << 2) + 75);
        }
    }

    /**
     * stats[51] is the tutorial step. Steps 0 to 4 point at screen 11; steps 5 to 9 point at
     * screen 2, and only while groupEnabled[6]. The pointer text is 226 + step.
     */
    private static void updateTutorial() {
        switch (stats[51]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Steps 1 to 3 wait until the shop slide has finished before anything is placed or
                // drawn.
                if (slideState != 0 && (stats[51] == 1 || stats[51] == 2 || stats[51] == 3)) {
                    break;
                }
                if (stats[51] == 1 && !tutorialShown) {
                    // Each shop step places pointer cell 98 with its own animation and label cell
                    // 99 at 11 right and 16 below it.
                    setCellEnabled(11, 100, false);
                    setCellAnim(11, 98, 6, 43, -1);
                    setCellValue(11, 98, 2, 270);
                    setCellValue(11, 98, 3, 205);
                    setCellValue(11, 99, 2, 281);
                    setCellValue(11, 99, 3, 221);
                    tutorialShown = true;
                } else if (stats[51] == 2 && !tutorialShown) {
                    setCellAnim(11, 98, 6, 42, -1);
                    setCellValue(11, 98, 2, 126);
                    setCellValue(11, 98, 3, 238);
                    setCellValue(11, 99, 2, 137);
                    setCellValue(11, 99, 3, 254);
                    tutorialShown = true;
                } else if (stats[51] == 3 && !tutorialShown) {
                    setCellAnim(11, 98, 6, 43, -1);
                    setCellValue(11, 98, 2, 294);
                    setCellValue(11, 98, 3, 207);
                    setCellValue(11, 99, 2, 305);
                    setCellValue(11, 99, 3, 223);
                    tutorialShown = true;
                } else if (stats[51] == 4 && !tutorialShown) {
                    setCellAnim(11, 98, 6, 44, -1);
                    setCellValue(11, 98, 2, 228);
                    setCellValue(11, 98, 3, 287);
                    setCellValue(11, 99, 2, 239);
                    setCellValue(11, 99, 3, 303);
                }
                // Steps 1 to 3 rewrite the label every frame; the others write it until
                // tutorialShown is set.
                if (!tutorialShown || stats[51] == 1 || stats[51] == 2 || stats[51] == 3) {
                    setCellText(11, 99, readBlockString(stats[51] + 226));
                }
                // tutorialElements[step] lists the cells drawn again, forced, over the dimmed
                // screen, so the pointed-at controls stand out.
                for (int i = 0; i < tutorialElements[stats[51]].length; i++) {
                    drawCellItem(11, tutorialElements[stats[51]][i], 0, 0, true);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (groupEnabled[6]) {
                    // In the round the pointer is placed relative to x and y; step 5 sets
                    // tutorialShown at once, the others leave it to the end of the method.
                    if (stats[51] == 5 && !tutorialShown) {
                        tutorialShown = true;
                        setCellAnim(2, 21, 6, 44, -1);
                        setCellValue(2, 21, 2, x - 220);
                        setCellValue(2, 21, 3, y - 200);
                        setCellValue(2, 22, 2, x - 207);
                        setCellValue(2, 22, 3, y - 183);
                        setCellText(2, 22, readBlockString(stats[51] + 226));
                    } else if (stats[51] == 6 && !tutorialShown) {
                        // Steps 6, 8 and 9 point from above or below depending on which half of
                        // the screen y is in.
                        setCellAnim(2, 21, 6, y <= screenHeight >> 1 ? 41 : 42, -1);
                        setCellValue(2, 21, 2, x + 80);
                        setCellValue(2, 21, 3, y <= screenHeight >> 1 ? y : y - 200);
                        setCellValue(2, 22, 2, x + 93);
                        setCellValue(2, 22, 3, y <= screenHeight >> 1 ? y + 17 : y - 183);
                    } else {
                        int labelY;
                        if (stats[51] == 7 && !tutorialShown) {
                            setCellAnim(2, 21, 6, 44, -1);
                            setCellValue(2, 21, 2, 261);
                            setCellValue(2, 21, 3, 240);
                            setCellValue(2, 22, 2, 274);
                            labelY = 257;
                            setCellValue(2, 22, 3, labelY);
                        } else if (stats[51] == 8 && !tutorialShown) {
                            setCellAnim(2, 21, 6, y <= screenHeight >> 1 ? 43 : 44, -1);
                            setCellValue(2, 21, 2, x - 430);
                            setCellValue(2, 21, 3, y <= screenHeight >> 1 ? y + 30 : y - 180);
                            setCellValue(2, 22, 2, x - 417);
                            setCellValue(2, 22, 3, y <= screenHeight >> 1 ? y + 47 : y - 163);
                        } else if (stats[51] == 9 && !tutorialShown) {
                            setCellAnim(2, 21, 6, y <= screenHeight >> 1 ? 43 : 44, -1);
                            setCellValue(2, 21, 2, x - 450);
                            setCellValue(2, 21, 3, y <= screenHeight >> 1 ? y + 10 : y - 180);
                            setCellValue(2, 22, 2, x - 437);
                            labelY = y <= screenHeight >> 1 ? y + 27 : y - 163;
                            setCellValue(2, 22, 3, labelY);
                        }
                    }
                    if (!tutorialShown) {
                        setCellText(2, 22, readBlockString(stats[51] + 226));
                    }
                    for (int i = 0; i < tutorialElements[stats[51]].length; i++) {
                        drawCellItem(2, tutorialElements[stats[51]][i], 0, 0, true);
                    }
                    if (stats[51] != 5 && stats[51] != 6 && stats[51] != 8 && stats[51] != 9) {
                        break;
                    }
                    // Steps 5, 6, 8 and 9 also call hintTarget.syncTile.
                    hintTarget.syncTile();
                }
                break;
            default:
                break;
        }
        if (stats[51] != 1 && stats[51] != 2 && stats[51] != 3 && stats[51] != 5) {
            tutorialShown = true;
        }
    }

    private static void clearKey(int key) {
        keyStates[19] = 0;
        keyEvents[19] = 0;
    }

    private static boolean isKeyDown(int key) {
        return keyStates[19] > 0;
    }

    // Reads the next resource; compressed resources are unpacked with an LZMA-style range decoder.
    private static byte[] readResource(int index) {
        // seekEntry leaves the stream at the entry's data and returns its length after the format
        // byte.
        int size = seekEntry(index);
        byte[] data;
        if (compressed) {
            data = null;
            // Any exception here is swallowed, so the method returns null and bytesLoaded is
            // not advanced.
            try {
                InputStream stream = cGame.currentStream;
                // One spare byte follows the data; it is set to 0xff so a read just past the end
                // finds a defined value.
                byte[] input = new byte[size + 1];
                readStreamBytes(stream, input, 0, size);
                int outSize = 0;
                // Header: byte 0 is the properties byte, bytes 5 to 8 the low 32 bits of the
                // unpacked size (little-endian), and the coded data starts at byte 13; bytes 1 to
                // 4 are not read.
                for (int k = 0; k < 4; k++) {
                    outSize += (input[k + 5] & 0xff) << (k << 3);
                }
                int props = input[0] & 0xff;
                // The properties byte is (pb * 5 + lp) * 9 + lc; e.g. 93 gives pb 2, lp 0 and lc
                // 3.
                int pb = props / 45;
                int rest = props % 45;
                int lp = rest / 9;
                int lc = rest % 9;
                // 1846 fixed probabilities plus 768 for each of the 1 << (lc + lp) literal
                // contexts; lc 3 and lp 0 give 768 * 8 + 1846 = 7990.
                int probCount = (768 << lc + lp) + 1846;
                cGame.decodeOutput = new byte[outSize];
                cGame.probabilities = new short[probCount];
                int initCount = (768 << lc + lp) + 1846;
                short[] probs = cGame.probabilities;
                int posMask = (1 << pb) - 1;
                int literalPosMask = (1 << lp) - 1;
                if (probCount << 1 >= initCount << 1) {
                    for (int p = 0; p < initCount; p++) {
                        // Every probability starts at 1024, an even chance on the 2048 scale
                        // decodeBit uses.
                        probs[p] = 1024;
                    }
                    int inputLength = input.length;
                    rangeInput = input;
                    rangeInputLength = inputLength;
                    rangeInputPos = 13;
                    cGame.rangeCode = 0L;
                    cGame.rangeSize = 4294967295L;
                    input[rangeInputLength - 1] = -1;
                    // The first five coded bytes fill the initial code value.
                    for (int p = 0; p < 5; p++) {
                        cGame.rangeCode = cGame.rangeCode << 8 | rangeInput[rangeInputPos++] & 0xff;
                    }
                    int outPos = 0;
                    int rep3 = 1;
                    int rep2 = 1;
                    int rep1 = 1;
                    int state = 0;
                    int rep0 = 1;
                    int prevByte = 0;
                    int afterMatch = 0;
                    while (outPos < outSize) {
                        int posState = outPos & posMask;
                        // Probability layout: 0 is-match (state * 16 + posState), 192 is-rep, 204,
                        // 216 and 228 the rep choices, 240 rep0-long, 432 distance slots, 688
                        // special distances, 802 alignment bits, 818 match lengths, 1332 rep
                        // lengths, 1846 literals.
                        if (decodeBit((state << 4) + 0 + posState) == 0) {
                            // The literal table is chosen by the top lc bits of the previous byte
                            // and the low lp bits of the output position.
                            int literalBase = (((prevByte & 0xff) >> 8 - lc) + ((outPos & literalPosMask) << lc)) * 768 + 1846;
                            // State after a literal: 0 to 3 become 0, 4 to 9 drop by 3, and 10 and
                            // 11 drop by 6.
                            if (state < 4) {
                                state = 0;
                            } else if (state < 10) {
                                state -= 3;
                            } else {
                                state -= 6;
                            }
                            if (afterMatch != 0) {
                                // Right after a match, the literal is decoded against the byte
                                // rep0 back, using the match-bit tables until the first bit that
                                // differs from it, then the plain tables.
                                byte matchByte = cGame.decodeOutput[outPos - rep0];
                                int symbol = 1;
                                do {
                                    int matchBit = matchByte >> 7 & 1;
                                    matchByte <<= 1;
                                    int bit = decodeBit((matchBit + 1 << 8) + literalBase + symbol);
                                    symbol = symbol << 1 | bit;
                                    if (matchBit != bit) {
                                        for (; symbol < 256; symbol = decodeBit(symbol + literalBase) | symbol << 1) {}
                                        break;
                                    }
                                } while (symbol < 256);
                                prevByte = symbol & 0xff;
                                afterMatch = 0;
                            } else {
                                int symbol = 1;
                                do {
                                    int shifted = symbol << 1;
                                    symbol = decodeBit(symbol + literalBase) | shifted;
                                } while (symbol < 256);
                                prevByte = symbol & 0xff;
                            }
                            cGame.decodeOutput[outPos] = (byte) prevByte;
                            outPos++;
                            continue;
                        }
                        int matchLength;
                        if (decodeBit(state + 192) == 1) {
                            if (decodeBit(state + 204) == 0) {
                                // Short rep: a single byte copied from rep0 back.
                                if (decodeBit((state << 4) + 240 + posState) == 0) {
                                    state = state < 7 ? 9 : 11;
                                    prevByte = cGame.decodeOutput[outPos - rep0] & 0xff;
                                    cGame.decodeOutput[outPos] = (byte) prevByte;
                                    outPos++;
                                    afterMatch = 1;
                                    continue;
                                }
                            } else {
                                // Rep 1, 2 or 3: that distance moves to the front and the ones
                                // before it shift down one place.
                                if (decodeBit(state + 216) != 0) {
                                    if (decodeBit(state + 228) != 0) {
                                        int tmp = rep2;
                                        rep2 = rep3;
                                        rep3 = tmp;
                                    }
                                    int tmp = rep1;
                                    rep1 = rep2;
                                    rep2 = tmp;
                                }
                                int tmp = rep0;
                                rep0 = rep1;
                                rep1 = tmp;
                            }
                            matchLength = decodeLength(1332, posState);
                            state = state < 7 ? 8 : 11;
                        } else {
                            // New match: the length comes first, then a 6-bit distance slot chosen
                            // by length bucket, min(length, 3).
                            state = state < 7 ? 7 : 10;
                            matchLength = decodeLength(818, posState);
                            int distance = decodeBitTree(((matchLength < 4 ? matchLength : 3) << 6) + 432, 6);
                            if (distance >= 4) {
                                // Slots 4 and up add direct bits over a base; e.g. slot 9 has 3
                                // direct bits over a base of 3 << 3 = 24.
                                int directBits = (distance >> 1) - 1;
                                int base = (distance & 1 | 2) << directBits;
                                if (distance < 14) {
                                    distance = decodeReverseBitTree(base + 688 - distance - 1, directBits) + base;
                                } else {
                                    long range = cGame.rangeSize;
                                    long code = cGame.rangeCode;
                                    int direct = 0;
                                    // Distances from slot 14 take directBits - 4 raw bits straight
                                    // from the range, then 4 reversed bits from the alignment
                                    // table.
                                    for (int bitsLeft = directBits - 4; bitsLeft > 0; bitsLeft--) {
                                        range >>= 1;
                                        direct <<= 1;
                                        if (code >= range) {
                                            code -= range;
                                            direct |= 1;
                                        }
                                        if (range < 16777216L) {
                                            range <<= 8;
                                            code = code << 8 | rangeInput[rangeInputPos++] & 0xff;
                                        }
                                    }
                                    cGame.rangeSize = range;
                                    cGame.rangeCode = code;
                                    distance = (direct << 4) + base + decodeReverseBitTree(802, 4);
                                }
                            }
                            distance++;
                            rep3 = rep2;
                            rep2 = rep1;
                            rep1 = rep0;
                            rep0 = distance;
                        }
                        // Lengths are stored minus 2; the copy also stops at outSize.
                        matchLength += 2;
                        int nextPos;
                        while (true) {
                            prevByte = cGame.decodeOutput[outPos - rep0] & 0xff;
                            byte[] out = cGame.decodeOutput;
                            nextPos = outPos + 1;
                            out[outPos] = (byte) prevByte;
                            matchLength--;
                            if (matchLength <= 0 || nextPos >= outSize) {
                                break;
                            }
                            outPos = nextPos;
                        }
                        outPos = nextPos;
                        afterMatch = 1;
                    }
                }
                cGame.probabilities = null;
                rangeInput = null;
                System.gc();
                // bytesLoaded advances by the entry's size so seekEntry's idea of the stream
                // position stays right.
                bytesLoaded = size + bytesLoaded;
                data = cGame.decodeOutput;
                cGame.decodeOutput = null;
            } catch (Exception e) {}
        } else {
            data = new byte[size];
            readResourceBytes(data, 0, data.length);
        }
        return data;
    }

    // Formats of 127 and above mark the resource set as compressed.
    private static void setResourceFormat(int format) {
        cGame.resourceFormat = format;
        if (format >= 127) {
            cGame.resourceFormat -= 127;
            compressed = true;
        }
    }

    public static int getTutorialState() {
        int state;
        // 0 while cell 14 of layer 2 is off, 2 while it shows frame 14 (the stats[41] offer), and
        // 1 for the other frames, 10 or 12, set from stats[39] or stats[40]. State 2 keeps Actor
        // input off in state 13.
        if (!isItemEnabled(2, 14)) {
            state = 0;
        } else {
            switch (cellState[2][14][6]) {
                case 14:
                    state = 2;
                    break;
                default:
                    state = 1;
                    break;
            }
        }
        return state;
    }

    private static void parseRecords(byte[] bytes) {
        int index = 0;
        // Records are little-endian shorts: the short at byte 8 is a count n and the record holds
        // n + 5 shorts, e.g. n 10 gives 15 shorts in 30 bytes. values[0] is the record type.
        while (index < bytes.length) {
            int len = readShort(bytes, index + 8) + 5;
            int[] values = new int[len];
            for (int i = 0; i < len; i++) {
                values[i] = readShort(bytes, index);
                index += 2;
            }
            switch (values[0]) {
                case 1001:
                    cGame.animCells[values[13]] = values;
                    break;

                case 1003:
                    // The layer table is keyed by values[11]. Only layer 0 also builds
                    // scrollAnchor.
                    layerIndex[values[11]] = values[7];
                    if (values[11] == 0) {
                        cGame.scrollAnchor = Actor.create(values);
                    }
                    break;

                case 1004:
                    Actor.spawnPatterns[values[12]] = values;
                    break;

                case 1005:
                    cGame.projectile = null;
                    cGame.projectile = Actor.create(values);
                    break;

                case 1006:
                    cGame.gameData = values;
                    break;

                case 1007:
                    Actor.itemTemplates[values[16]] = values;
                    break;

                case 1008:
                    Actor.extraTemplates[0] = values;
                    break;

                default:
                    // Unknown types are still passed to Actor.create, but the result is not
                    // kept here.
                    Actor.create(values);
                    break;
            }
        }
    }

    // Always fills the buffer from index 0; a read error ends the loop early.
    private static int readStreamBytes(InputStream is, byte[] buf, int offset, int count) {
        int pos = 0;
        int remaining = count;
        while (remaining > 0) {
            try {
                int n = is.read(buf, pos, remaining);
                remaining -= n;
                pos += n;
                continue;
            } catch (Exception e) {
            }
            break;
        }
        bytesRead += count;
        return count;
    }

    private static int readResourceBytes(byte[] buf, int offset, int count) {
        // Reads from the open stream and adds count to bytesLoaded, which seekEntry compares with
        // entry offsets.
        int pos = 0;
        int remaining = count;
        while (remaining > 0) {
            try {
                int n = currentStream.read(buf, pos, remaining);
                remaining -= n;
                pos += n;
                continue;
            } catch (Exception e) {
            }
            break;
        }
        bytesLoaded += count;
        return count;
    }

    private static void openScript(String scriptName) {
        // sourceMode is reset on every call, even when the same script stays open.
        sourceMode = 1;
        // The stream is only reopened when the name differs from the open one; seekEntry clears
        // currentSource to force a reopen of the same file.
        if (currentSource == null || scriptName == null || scriptName.compareTo(currentSource) != 0) {
            closeStream();
            currentSource = scriptName;
            cacheBytes = null;
            readEnd = 0;
            currentStream = openDataStream(currentSource);
            // Header order is fixed: one short, then the block count, then that many block start
            // shorts. All of them must be read before loadBlockOffsets.
            entryCount = (short) readStreamShort();
            blockStarts = new short[blockCount = (short) readStreamShort()];
            for (int i = 0; i < blockCount; i++) {
                blockStarts[i] = (short) readStreamShort();
            }
            currentBlock = 0;
            loadBlockOffsets();
        }
    }

    public static void updateSlots() {
        // Frame 0 marks each of the first activeCount slots and frame 1 the rest; e.g. activeCount
        // 3 gives 0, 0, 0, 1, 1.
        for (int i = 0; i < 5; i++)
            setCellFrame(2, i + 0, (activeCount > 0) && (i < activeCount) ? 0 : 1);
    }

    private static void drawCellAt(String text, int layerIdx, int cellIdx, int offsetX, int offsetY) {
        FrameSource graphics = currentGraphics;
        // Text cell properties: [2] and [3] position, [5] and [6] box size, [10] vertical and [9]
        // horizontal alignment, [7] font, [8] palette, [12] draw mode and [19] outline.
        if (text != null) {
            short[] state = cellState[layerIdx][cellIdx];
            int x = offsetX + state[2];
            int y = offsetY + state[3];
            int width = state[5];
            int height = state[6];
            int anchor = state[10];
            int alignment = state[9];
            int fontId = state[7];
            int layer = state[8];
            int effectCount = state[12];
            boolean convertToRaster = state[19] == 1;
            drawTextAligned(graphics, text, x, y, width, height, anchor, alignment, fontId, layer, effectCount, convertToRaster);
        }
    }

    public static void playEffect(int screenIndex) {
        playSound(1, screenIndex, false);
    }

    private static void disableAllGroups(boolean persistent) {
        for (int i = 0; i < groupCount; i++) {
            groupEnabled[i] = false;
        }
    }

    private static void setFlagBit(int idx, boolean on) {
        // Bit value 2 of a group's flags; setButtonState clears all the flags whenever it shows or
        // hides the group.
        if (on) {
            cGame.groupFlags[idx] |= 2;
        } else {
            cGame.groupFlags[idx] &= 0xfffffffd;
        }
    }

    static final int clipX(FrameSource graphics, boolean dummy) {
        return graphics.getClipX();
    }

    private static void putCache(boolean activeOnly, int key, int value) {
        Integer k = new Integer(key);
        if (customKeyMap.get(k)!= null) {
            customKeyMap.remove(k);
        }
        customKeyMap.put(k, new Integer(value));
    }

    /**
     * slideState is the slide phase for cells 5 to 51 of layer 11. Phase 1 slides them right and
     * ends in phase 2. Phase 3 slides them left and ends in phase 0. Cell 43 is not moved per
     * frame.
     */
    private static void slideShopList(int x1, int y1, int x2, int y2, int col, int pad, int rowHeight, int color1, int alt, int altPos, int cw, int cs) {
        switch (slideState) {
            case 1: {
                // slideOffset equal to screenWidth is the start marker set by handleClick; the
                // real speed then starts at 10.
                if (slideOffset == screenWidth) {
                    slideOffset = 10;
                }
                int extra = 0;
                for (int i = 5; i <= 51; i++) {
                    if (i != 43) {
                        short cellX = cellState[11][i][2];
                        // The slide-out ends on the frame cell 5 would pass screenWidth; state 2
                        // then lets the layer 11 update relabel the page and start the slide back
                        // in.
                        if (i == 5 && slideOffset + cellX > screenWidth) {
                            extra = slideOffset + cellX - screenWidth;
                        }
                        cellX += slideOffset;
                        setCellValue(11, i, 2, cellX);
                    }
                }
                if (slideOffset < 80) {
                    slideOffset += 8;
                    if (slideOffset > 80) {
                        slideOffset = 80;
                    }
                }
                if (extra != 0) {
                    slideState = 2;
                }
                break;
            }
            case 3:
                // When cell 5 stands at -434 every list cell first moves screenWidth + 434 to the
                // right.
                if (cellState[11][5][2] == -434) {
                    for (int i = 5; i <= 51; i++) {
                        int cellX = cellState[11][i][2];
                        cellX += screenWidth + 434;
                        setCellValue(11, i, 2, cellX);
                    }
                }
                if (slideOffset > 0) {
                    // In case 3 the speed is kept negative and eases towards -10 by 8 per frame.
                    slideOffset = -slideOffset;
                }
                int extra = 0;
                for (int i = 5; i <= 51; i++) {
                    if (i != 43) {
                        short cellX = cellState[11][i][2];
                        // extra is added to every cell, not just cell 5, so cell 5 stops exactly
                        // at listRestX and the spacing is kept.
                        if (i == 5 && slideOffset + cellX < listRestX) {
                            extra = listRestX - (slideOffset + cellX);
                        }
                        cellX += slideOffset + extra;
                        setCellValue(11, i, 2, cellX);
                    }
                }
                if (slideOffset < -10) {
                    slideOffset += 8;
                    if (slideOffset > -10) {
                        slideOffset = -10;
                    }
                }
                // Reaching listRestX ends the slide and clears lockOn.
                if (extra != 0) {
                    slideState = 0;
                    lockOn = false;
                }
        }
    }

    static final GameImage createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        return GameImage.createRGBImage(rgb, width, height, processAlpha);
    }

    private static SpriteData loadSprite(int resourceId, int palettes, int unusedA, int unusedB, boolean buildCache,
            boolean releaseData, boolean cacheMode) {
        SpriteData sprite = new SpriteData();
        // The sprite data is entry resourceId of the open script.
        sprite.load(readResource(resourceId), 0);
        if (cacheMode) {
            sprite.setCacheMode(true);
        }
        // One cache build per palette bit that is set.
        for (int pal = 0; palettes >> pal != 0; pal++) {
            if ((palettes >> pal & 1) != 0 && buildCache) {
                sprite.buildCacheImages(pal, 0, -1, -1);
            }
        }
        if (buildCache && releaseData) {
            sprite.releaseSourceData(true);
        }
        return sprite;
    }

    public static final InputStream getResourceAsStream(Class cls, String name) {
        return ResourceLoader.getResourceAsStream(name);
    }

    // Header byte: high nibble is element size (0 byte, 1 short, 2 int),
    // bit 3 selects a 16-bit count, low 3 bits select the array kind.
    private static Object readArray(InputStream stream) {
        Object result;
        try {
            // E.g. header 0x2A reads a 16-bit count and an int array of 32-bit values; 0x01 reads
            // a byte count and shorts widened from signed bytes.
            int header = readUnsignedByte(stream);
            int elementSize = header >> 4;
            int kind = header & 7;
            int count;
            if ((header & 8) != 0) {
                count = readUnsignedShort(stream);
            } else {
                count = readUnsignedByte(stream);
            }
            switch (kind) {
                case 0: {
                    byte[] bytes = new byte[count];
                    result = bytes;
                    for (int i = 0; i < count; i++) {
                        bytes[i] = (byte) readUnsignedByte(stream);
                    }
                    break;
                }
                case 1: {
                    short[] shorts = new short[count];
                    result = shorts;
                    if (elementSize == 0) {
                        for (int i = 0; i < count; i++) {
                            shorts[i] = (byte) readUnsignedByte(stream);
                        }
                        break;
                    }
                    for (int i = 0; i < count; i++) {
                        shorts[i] = (short) readUnsignedShort(stream);
                    }
                    break;
                }
                case 2: {
                    int[] ints = new int[count];
                    result = ints;
                    if (elementSize == 0) {
                        for (int i = 0; i < count; i++) {
                            ints[i] = (byte) readUnsignedByte(stream);
                        }
                        break;
                    }
                    if (elementSize == 1) {
                        for (int i = 0; i < count; i++) {
                            ints[i] = (short) readUnsignedShort(stream);
                        }
                        break;
                    }
                    for (int i = 0; i < count; i++) {
                        ints[i] = readInt32(stream);
                    }
                    break;
                }
                default: {
                    // Kinds 3 to 7 make an array of arrays: kind & 3 picks byte, short or int (3
                    // also gives int), elementSize 2 gives one level of nesting and any other
                    // value two, and each element is read by a recursive call.
                    Object[] items;
                    switch (kind & 3) {
                        case 0:
                            if (elementSize == 2) {
                                items = new byte[count][];
                                result = items;
                                break;
                            }
                            items = new byte[count][][];
                            result = items;
                            break;
                        case 1:
                            if (elementSize == 2) {
                                items = new short[count][];
                                result = items;
                                break;
                            }
                            items = new short[count][][];
                            result = items;
                            break;
                        default:
                            if (elementSize == 2) {
                                items = new int[count][];
                                result = items;
                                break;
                            }
                            items = new int[count][][];
                            result = items;
                            break;
                    }
                    for (int i = 0; i < count; i++) {
                        items[i] = readArray(stream);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any read error returns null for the whole array, nested parts included.
            result = null;
        }
        return result;
    }

    static void resetCellAnim(int layer, int cell) {
        // Restarts a cell's animation from its first step: a -3 or -2 in [6] becomes the matching
        // once bit, and time [12] and done [9] are zeroed.
        if (cellState[layer][cell][7] >= 0) {
            switch (cellState[layer][cell][6]) {
                case -3:
                    cellState[layer][cell][7] |= 0x400;
                    break;
                case -2:
                    cellState[layer][cell][7] |= 0x200;
                    break;
                default:
                    break;
            }
            cellState[layer][cell][6] = 0;
        }
        cellState[layer][cell][12] = 0;
        cellState[layer][cell][9] = 0;
    }

    // Group g shows layer groupIds[g]; its cells go back to the loaded layout.
    private static void resetCell(int group) {
        resetSection(groupIds[group]);
    }

    /**
     * Runs the animations of a layer's sprite cells, once a frame. A type 101 cell with [7] >= 0
     * plays animation [7] & 0x1ff of its sprite: [12] is the time into it and [6] the frame shown.
     * With 0x200 or 0x400 it plays once, stays on its last step and sets [9] to 1; else it loops.
     */
    private static void advanceAnimation(int layer) {
        // The frameCounter stamp keeps a layer from being advanced twice in one frame when it is
        // updated from more than one place.
        if (layerAnimStamp[layer] == frameCounter) {
            return;
        }
        layerAnimStamp[layer] = frameCounter;
        for (int cell = 0; cell < cellState[layer].length; cell++) {
            short[] state = cellState[layer][cell];
            if (state[0] != 101 || state[7] < 0 || state[9] != 0 || sprites[state[5]] == null) {
                continue;
            }
            SpriteData sprite = sprites[state[5]];
            int anim = state[7] & 0x1ff;
            int count = sprite.getFrameCount(anim);
            int total = 0;
            for (int i = 0; i < count; i++) {
                // Durations are in sprite units of 66 ms; e.g. three steps of 2 units last 396 ms.
                total += sprite.getFrameDuration(anim, i) * 66;
            }
            int time = state[12] + frameDelta;
            if (total > 0 && time >= total) {
                // Past the end a once animation holds at 1 ms before its end and sets done ([9]),
                // which stops later updates; a looping one wraps around.
                if ((state[7] & 0x600) != 0) {
                    time = total - 1;
                    state[9] = 1;
                } else {
                    time %= total;
                }
            }
            state[12] = (short) time;
            int step = 0;
            // A step of duration 0 holds the animation there.
            for (int d; step < count - 1 && (d = sprite.getFrameDuration(anim, step) * 66) > 0 && time >= d; step++) {
                time -= d;
            }
            state[6] = (short) sprite.getFrameImage(anim, step);
        }
    }

    private static void drawLayer(int layer, int offsetX, int offsetY) {
        // The clip is saved because type 107 cells change it; it is put back only if one of them
        // did.
        int savedX = currentGraphics.getClipX();
        int savedY = currentGraphics.getClipY();
        int savedWidth = currentGraphics.getClipWidth();
        int savedHeight = currentGraphics.getClipHeight();
        boolean clipChanged = false;
        for (int cell = 0; cell < cellState[layer].length; cell++) {
            clipChanged |= drawCellItem(layer, cell, offsetX, offsetY, false);
        }
        if (clipChanged) {
            setClip(currentGraphics, savedX, savedY, savedWidth, savedHeight);
        }
    }

    static void setCellValue(int layer, int cell, int index, int value) {
        // Values are stored as shorts, so anything outside -32768..32767 wraps.
        cellState[layer][cell][index] = (short) value;
    }

    static void setCellAnim(int layer, int cell, int spriteIndex, int anim, int flags) {
        // [5] is the sprite, [6] the animation and [7] the flags; negative flags mean the cell is
        // not animated.
        cellState[layer][cell][5] = (short) spriteIndex;
        cellState[layer][cell][6] = (short) anim;
        cellState[layer][cell][7] = (short) flags;
        if (cellState[layer][cell][7] >= 0) {
            switch (cellState[layer][cell][6]) {
                case -3:
                    cellState[layer][cell][7] |= 0x400;
                    break;
                case -2:
                    cellState[layer][cell][7] |= 0x200;
                    break;
                default:
                    break;
            }
            cellState[layer][cell][6] = 0;
        }
        cellState[layer][cell][12] = 0;
        cellState[layer][cell][9] = 0;
    }

    // The cell shows frame of its sprite; getCellFrame reads it back.
    static void setCellFrame(int layer, int cell, int frame) {
        cellState[layer][cell][6] = (short) frame;
        cellState[layer][cell][12] = 0;
        cellState[layer][cell][9] = 0;
    }

    static void setCellTile(int layer, int cell, int spriteIndex, int frame) {
        cellState[layer][cell][5] = (short) spriteIndex;
        setCellFrame(layer, cell, frame);
    }

    static void setCellText(int layer, int cell, String text) {
        cellTexts[layer][cell] = text;
    }

    static void setCellEnabled(int layer, int cell, boolean enabled) {
        cellState[layer][cell][10] = (short) (enabled ? 1 : 0);
    }

    static void setButtonState(int index, boolean enabled, boolean animate) {
        groupFlags[index] = 0;
        // This reduces to enabled || !animate. Disabling with animation leaves groupEnabled
        // unchanged while animation 7 starts.
        if (enabled || !enabled && !animate) {
            groupEnabled[index] = enabled;
        }
        if (enabled) {
            // Showing sends the layer's init event (0) first; with animation a shown (6) or hidden
            // (7) event follows. Hidden handlers finish by calling this again without animation,
            // which is what clears groupEnabled.
            dispatchEvent(groupIds[index], 0, 0);
        }
        if (animate) {
            int groupId = groupIds[index];
            if (enabled) {
                dispatchEvent(groupId, 6, 0);
            } else {
                dispatchEvent(groupId, 7, 0);
            }
        }
    }

    private static void writeInt(int value, byte[] data, int offset) {
        // Big-endian, the order readIntBE reads back.
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    private static void setColorRGB(FrameSource graphics, int red, int green, int blue) {
        graphics.setColor(red << 16 | green << 8 | blue);
    }

    // The top byte of color holds the alpha.
    static void drawAlphaRect(FrameSource graphics, int x, int y, int width, int height, int color) {
        int alpha = color >>> 24;
        int rgb = color & 0xffffff;
        // Four lines along the edges, with the right and bottom edges at x + width and y + height.
        drawAlphaLine(graphics, x + 1, y, x + width, y, rgb, alpha, alpha);
        drawAlphaLine(graphics, x, y, x, y + height, rgb, alpha, alpha);
        drawAlphaLine(graphics, x + width, y + height, x + width, y, rgb, alpha, alpha);
        drawAlphaLine(graphics, x + width + 1, y + height, x, y + height, rgb, alpha, alpha);
    }

    static final void drawLine(FrameSource graphics, int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    // The alpha runs from alphaStart at (x1, y1) to alphaEnd at (x2, y2), one pixel per step.
    static void drawAlphaLine(FrameSource graphics, int x1, int y1, int x2, int y2, int rgb, int alphaStart, int alphaEnd) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // d is at least 1, so a line of a single point does not divide by zero.
        int d = Math.max(1, steps);
        int[] pixel = new int[1];
        for (int i = 0; i <= steps; i++) {
            pixel[0] = (alphaStart + (alphaEnd - alphaStart) * i / d) << 24 | rgb & 0xffffff;
            graphics.drawRGB(pixel, 0, 1, x1 + (x2 - x1) * i / d, y1 + (y2 - y1) * i / d, 1, 1, true);
        }
    }

    static final void fillTriangle(FrameSource graphics, int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // Direction 4 runs right to left, 8 left to right, 16 bottom to top, 32 top to bottom.
    public static void fillGradient(FrameSource graphics, int x, int y, int width, int height, int startColor,
            int endColor, int direction) {
        int red = startColor >> 16 & 0xff;
        int green = startColor >> 8 & 0xff;
        int blue = startColor & 0xff;
        int redDelta = (endColor >> 16 & 0xff) - red;
        int greenDelta = (endColor >> 8 & 0xff) - green;
        int blueDelta = (endColor & 0xff) - blue;
        int right = width + x - 1;
        int bottom = height + y - 1;
        int redFixed = red << 16;
        int greenFixed = green << 16;
        int blueFixed = blue << 16;
        if (direction == 4) {
            // Colours step in 16.16 fixed point across span = width - 1 columns; e.g. red from 0
            // to 255 over 101 columns steps by (255 << 16) / 100 per column.
            int span = right - x;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; right >= x; right--) {
                setColorRGB(graphics, redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(graphics, right, y, right, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 8) {
            int span = right - x;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; x <= right; x++) {
                setColorRGB(graphics, redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(graphics, x, y, x, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 16) {
            int span = bottom - y;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; bottom >= y; bottom--) {
                setColorRGB(graphics, redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(graphics, x, bottom, right, bottom);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        } else if (direction == 32) {
            int span = bottom - y;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; y <= bottom; y++) {
                setColorRGB(graphics, redFixed >> 16, greenFixed >> 16, blueFixed >> 16);
                drawLine(graphics, x, y, right, y);
                redFixed += redStep;
                greenFixed += greenStep;
                blueFixed += blueStep;
            }
        }
    }

    // Text wider than the box is drawn clipped and tracked in one of ten scroll slots.
    private static void drawScrollingText(FrameSource graphics, String text, int x, int y, int width, int height,
            int verticalAlign, int horizontalAlign) {
        int anchor;
        switch (verticalAlign) {
            case 0:
                anchor = 16;
                break;
            case 1:
                y += height >> 1;
                anchor = 2;
                break;
            case 2:
                y += height;
                anchor = 32;
                break;
            default:
                y = 0;
                anchor = 0;
                break;
        }
        int textX;
        switch (horizontalAlign) {
            case 0:
                textX = x;
                break;
            case 1:
                textX = (width >> 1) + x;
                anchor |= 1;
                break;
            case 2:
                textX = x + width;
                anchor |= 1;
                break;
            default:
                textX = 0;
                break;
        }
        int topY = y - (currentFont.getFontHeight() >> 1);
        currentFont.updateStringSize(text, null);
        // A text that fits is drawn plainly at the anchor. A wider one is matched to a slot by its
        // text, or given a free slot, and drawn clipped to the box from the slot's offset; when
        // all ten slots are in use a new wide text is not drawn.
        if (SpriteData.stringWidth > width) {
            int slot = -1;
            for (int k = 0; k < 10; k++) {
                if (scrollSlotTexts[k] != null && text.equals(scrollSlotTexts[k])) {
                    slot = k;
                    break;
                }
            }
            if (slot == -1) {
                int freeSlot = -1;
                for (int k = 0; k < 10; k++) {
                    if (scrollSlotTexts[k] == null) {
                        freeSlot = k;
                        break;
                    }
                }
                if (freeSlot != -1) {
                    scrollSlotTimes[freeSlot] = 0;
                    slotAmmo[freeSlot] = 0;
                    scrollSlotTexts[freeSlot] = text;
                    scrollSlotOffsets[freeSlot] = 0;
                    scrollSlotWidths[freeSlot] = width;
                    slotZ[freeSlot] = 20;
                    scrollSlotTimes[freeSlot] += frameDelta;
                    setClip(currentGraphics, x, 0, width, screenHeight);
                    currentFont.drawString(graphics, text, x, topY, 0);
                    setClip(currentGraphics, 0, 0, screenWidth, screenHeight);
                }
                return;
            }
            scrollSlotTimes[slot] += frameDelta;
            setClip(currentGraphics, x, 0, width, screenHeight);
            currentFont.drawString(graphics, text, x - scrollSlotOffsets[slot], topY, 0);
            setClip(currentGraphics, 0, 0, screenWidth, screenHeight);
            return;
        }
        currentFont.drawString(graphics, label, textX, y, anchor);
    }

    // Mode 2 wraps the text, 3 scrolls it sideways, 4 scrolls it upwards, others draw one line.
    // Text is drawn with the font sprite fontId, or with the default font while that is not loaded.
    private static void selectFont(int fontId) {
        currentFont = sprites[fontId] != null ? sprites[fontId] : defaultFont;
    }

    private static void drawTextAligned(FrameSource graphics, String text, int x, int y, int width, int height,
            int verticalAlign, int horizontalAlign, int fontId, int palette, int mode, boolean outline) {
        if (text != null) {
            int anchor = 0;
            int textY;
            switch (verticalAlign) {
                case 0:
                    anchor = 16;
                    textY = y;
                    break;
                case 1:
                    anchor = 2;
                    textY = (height >> 1) + y;
                    break;
                case 2:
                    anchor = 32;
                    textY = y + height;
                    break;
                default:
                    textY = 0;
                    break;
            }
            int textX;
            switch (horizontalAlign) {
                case 0:
                    textX = x;
                    break;
                case 1:
                    textX = (width >> 1) + x;
                    anchor |= 1;
                    break;
                case 2:
                    textX = x + width;
                    anchor |= 1;
                    break;
                default:
                    textX = 0;
                    break;
            }
            // label holds the text because parseHotkeys rewrites it in place.
            label = text;
            selectFont(fontId);
            // The font's palette is saved and put back at the end; a palette of -1 keeps the
            // current one.
            int savedPalette = currentFont.getCurrentPalette();
            if (palette >= 0) {
                currentFont.setCurrentPalette(palette);
            } else {
                palette = savedPalette;
            }
            if (mode == 2) {
                int[] hotkeys = parseHotkeys(width, height);
                short[] lines = currentFont.wrapText(label, width, true);
                // An outline draws the text one pixel to the left in palette 1 before the text
                // itself.
                if (outline) {
                    currentFont.setCurrentPalette(1);
                    currentFont.drawPage(graphics, label, lines, textX - 1, textY, 0, -1, anchor, -1, false);
                    currentFont.setCurrentPalette(palette);
                }
                currentFont.drawPage(graphics, label, lines, textX, textY, 0, -1, anchor, -1, false);
                for (int k = 0; k < hotkeys.length; k += 3) {
                    if (hotkeys[k + 2] != -1) {
                        currentFont.useFrame(currentFont.mapChar(65));
                    }
                }
            } else if (mode == 3) {
                if (outline) {
                    currentFont.setCurrentPalette(1);
                    drawScrollingText(graphics, label, x - 1, y, width, height, verticalAlign, horizontalAlign);
                    currentFont.setCurrentPalette(palette);
                }
                drawScrollingText(graphics, label, x, y, width, height, verticalAlign, horizontalAlign);
            } else if (mode == 4) {
                short[] lines = currentFont.wrapText(label, width, true);
                // One pass of the text is its line count lines[0] times the line pitch, plus half
                // the box height as a gap before the copy.
                int textHeight = (currentFont.getLineSpacing() + currentFont.getFontHeight()) * lines[0] + (height >> 1);
                setClip(currentGraphics, x, y, width, height);
                if (outline) {
                    currentFont.setCurrentPalette(1);
                    currentFont.drawPage(graphics, label, lines, textX - 1, textY - scrollOffsetX, 0, -1, anchor, -1, false);
                    currentFont.setCurrentPalette(palette);
                }
                currentFont.drawPage(graphics, label, lines, textX, textY - scrollOffsetX, 0, -1, anchor, -1, false);
                // Second copy follows the first so the scroll wraps around.
                if (scrollOffsetX < textHeight && scrollOffsetX + height >= textHeight) {
                    if (outline) {
                        currentFont.setCurrentPalette(1);
                        currentFont.drawPage(graphics, label, lines, textX - 1, textY + textHeight - scrollOffsetX, 0, -1,
                                anchor, -1, false);
                        currentFont.setCurrentPalette(palette);
                    }
                    currentFont.drawPage(graphics, label, lines, textX, textY + textHeight - scrollOffsetX, 0, -1, anchor,
                            -1, false);
                }
                if (scrollOffsetX + 3 >= textHeight) {
                    scrollOffsetX = 0;
                    scrollTick = 0;
                }
                // The text holds still for 46 frames, then scrolls 3 pixels a frame, and starts
                // over once a full pass has gone by.
                if (scrollTick > 45) {
                    scrollOffsetX += 3;
                } else {
                    scrollTick++;
                }
                setClip(currentGraphics, 0, 0, screenWidth, screenHeight);
            } else {
                parseHotkeys(width, height);
                if (outline) {
                    currentFont.setCurrentPalette(1);
                    currentFont.drawString(graphics, label, textX - 1, textY, anchor);
                    currentFont.setCurrentPalette(palette);
                }
                currentFont.drawString(graphics, label, textX, textY, anchor);
            }
            currentFont.setCurrentPalette(savedPalette);
            // currentFont goes back to the default font after every draw.
            currentFont = defaultFont;
        }
    }

    // Transform bit 4 swaps width and height.
    static final void drawRGB(FrameSource graphics, int[] rgb, int offset, int scanLength, int x, int y, int width,
            int height, boolean processAlpha, boolean unusedFlag, int transform, int unusedValue, boolean unusedOption) {
        int drawHeight;
        int drawScan;
        int[] pixels;
        if (transform != 0) {
            if ((transform & 4) != 0) {
                drawScan = height;
                drawHeight = width;
            } else {
                drawScan = scanLength;
                drawHeight = 0;
                scanLength = height;
                height = width;
            }
            pixels = SpriteData.transformPixels(rgb, height, scanLength, transform, null);
            if ((transform & 4) == 0) {
                drawHeight = scanLength;
            }
        } else {
            drawHeight = height;
            height = width;
            drawScan = scanLength;
            pixels = rgb;
        }
        graphics.drawRGB(pixels, offset, drawScan, x, y, height, drawHeight, processAlpha);
    }

    public static final void getRGB(GameImage image, int[] rgb, int offset, int scanLength, int x, int y, int width,
            int height) {
        image.getRGB(rgb, offset, scanLength, x, y, width, height);
    }

    private static void saveRecord(String storeName, byte[] data, int unusedOffset, int length, byte[] unusedData) {
        // Record 1 is overwritten when the store has records, else added; store errors are dropped
        // and the store is closed either way.
        try {
            openRecord(storeName);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, length);
            } else {
                recordStore.addRecord(data, 0, length);
            }
        } catch (DataStoreException e) {}
        closeRecord();
    }

    private static void paintCellSprite(FrameSource target, int layer, int cell, int offsetX, int offsetY) {
        // Flag bit 1 is the pressed mark set by setCellActive, so a held cell shows frame [8]; bit
        // 2 uses [12] and bit 4 [13] when they are not -1, else [6].
        boolean hasAlt = hasFlag(cellFlags[layer][cell], 1);
        boolean hasOverride = hasFlag(cellFlags[layer][cell], 2);
        boolean hasPriority = hasFlag(cellFlags[layer][cell], 4);
        short[] state = cellState[layer][cell];
        short spriteIndex = state[5];
        SpriteData sprite = sprites[spriteIndex];
        if (sprite != null) {
            sprite.drawFrame(target, hasPriority ? state[13] != -1 ? (int) state[13] : (int) state[6]
                    : hasOverride && state[12] != -1 ? (int) state[12] : hasAlt ? (int) state[8] : (int) state[6],
                    state[2] + offsetX, state[3] + offsetY, 0, 0, 0);
        }
    }


    /**
     * The start-up load behind the splash (state 2, /6 open): the font sprite at once, then texts,
     * tables, layouts, sounds and the menu sprites. advanceState (finishLoading) then goes on to the
     * sound prompt.
     */
    private static void initResources() {
        resetEffect(9);
        resetEffect(12);
        resetEffect(14);
        // The font sprite (2) is loaded at once, in cache mode, outside the step list.
        defaultFont = sprites[2] = loadSprite(2, 0, 0, 0, false, false, true);
        // Steps 0 to 3 load texts, tables, layouts and sounds, then 101 and 103 to 116 load
        // sprites 1 and 3 to 16, and 125 to 131 sprites 25 to 31; state 3 follows.
        loadSteps = new int[] {0, 1, 2, 3, 101, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 125, 126,
                127, 128, 129, 130, 131};
        stateAfterLoad = 3;
        resourcesReady = false;
    }

    /**
     * One step of loadSteps a frame: 0 texts, 1 tables, 2 layouts, 3 sounds, 4 the level's records,
     * 100 + n loads sprite n and 200 + n releases it. A list handed over after the last one was used
     * up (resourcesReady false) starts again from its first step.
     */
    private static void updateLoading() {
        if (!resourcesReady) {
            resetProgress();
        }
        if (loadedCount < totalCount) {
            int step = loadSteps[loadedCount];
            switch (step) {
                case 0:
                    openScript("/text");
                    decodeTextBlock(readTextBlock(new ByteArrayInputStream(readResource(0))));
                    break;
                case 1:
                    openScript("/tables");
                    costs = (int[]) readObjectAt(0);
                    cellOffsets = (int[][]) readObjectAt(1);
                    choiceTable = (int[][][]) readObjectAt(2);
                    menuIconIds = (int[][]) readObjectAt(3);
                    labelIndexA = (int[][]) readObjectAt(4);
                    labelIndexB = (int[][]) readObjectAt(5);
                    scrollLimits = (int[][]) readObjectAt(6);
                    pathSpeeds = (int[]) readObjectAt(7);
                    scoreTable = (int[]) readObjectAt(8);
                    buttonCodesA = (int[]) readObjectAt(9);
                    buttonCodesB = (int[]) readObjectAt(10);
                    listArea = (int[]) readObjectAt(11);
                    coinPrizes = (int[]) readObjectAt(12);
                    reelStartItems = (int[]) readObjectAt(13);
                    eventStepTable = (int[]) readObjectAt(14);
                    tutorialElements = (int[][]) readObjectAt(15);
                    durations = (int[][]) readObjectAt(16);
                    rankTable = (int[][]) readObjectAt(17);
                    cosineTable = (int[]) readObjectAt(18);
                    break;
                case 2:
                    openScript("/layout");
                    // One layout section per layer of cellState.
                    for (int i = 0; i < cellState.length; i++) {
                        loadSection(i);
                    }
                    break;
                case 3:
                    openScript("/sound");
                    // Each sound gets its load bit set and is loaded in turn.
                    for (int i = 0; i < soundLoadFlags.length; i++) {
                        soundLoadFlags[i] |= 1;
                        loadSound(i);
                    }
                    break;
                case 4:
                    // The actors the records make get their sprites; the two layer records give the
                    // player's ceiling and floor.
                    openScript("/level");
                    parseRecords(readResource(0));
                    Actor.initAllSprites();
                    ceilingY = intToFixed(layerIndex[1]);
                    floorY = intToFixed(layerIndex[2]);
                    break;
                default:
                    // A load asks for cache mode (palette images made when first drawn); a release
                    // frees every palette, and only a loaded sprite.
                    openScript("/6");
                    spriteRequests[step % 100] = (byte) (step < 200 ? 0x21 : sprites[step % 100] != null ? 0x02 : 0);
                    spritePaletteMask[step % 100] = (short) (step < 200 ? 0 : 0xffff);
                    processSpriteRequest(step % 100);
                    break;
            }
            loadedCount++;
        }
        loadFinished = loadedCount == totalCount;
    }

    // The per-state clock, which onDraw also zeroes on a state change.
    private static void resetStateTimer() {
        stateFrame = 0;
        elapsedTime = 0;
    }

    // Blinking prompts: on for 500 ms, off for 500 ms, from the state's start.
    private static boolean isBlinkOn() {
        return (elapsedTime / 500 & 1) == 0;
    }

    private static boolean finishLoading() {
        // Runs only when both flags are set. stateAfterLoad -1 then marks that no stage is pending.
        if (resourcesReady && loadFinished) {
            changeState(stateAfterLoad);
            resourcesReady = false;
            stateAfterLoad = -1;
            return true;
        }
        return false;
    }

    static final boolean isFlagSet(int flag) {
        return (activeFlags & (1 << flag)) != 0;
    }

    private static boolean drawCellItem(int layer, int cell, int offsetX, int offsetY, boolean force) {
        short cellProps[] = cellState[layer][cell];
        switch (cellProps[0]) {
            case 101: {
                // Sprite cells draw while [10] is set, or when forced as updateTutorial does.
                if (cellProps[10] != 0 || force) {
                    paintCellSprite(currentGraphics, layer, cell, offsetX, offsetY);
                }
                return false;
            }

            case 106: {
                if (cellProps[10] != 0 || force) {
                    FrameSource g = currentGraphics;
                    boolean   hasAlt  = hasFlag(cellFlags[layer][cell], 1);
                    boolean   hasOverride  = hasFlag(cellFlags[layer][cell], 2);
                    boolean   hasPriority  = hasFlag(cellFlags[layer][cell], 4);
                    boolean   shaded  = hasFlag(cellFlags[layer][cell], 8);
                    boolean   dimmed  = hasFlag(cellFlags[layer][cell], 16);
                    boolean   fading  = hasFlag(cellFlags[layer][cell], 32);
                    short     spriteIndex  = cellProps[5];
                    // Pressed buttons (bit 1) switch to palette [9] and frame [8].
                    short     palette  = hasAlt ? cellProps[9] : cellProps[7];
                    short     spriteFrame   = hasPriority ? (cellProps[13] != -1 ? cellProps[13] : cellProps[6])
                                             : (hasOverride && cellProps[12] != -1 ? cellProps[12]
                                             : (hasAlt ? cellProps[8] : cellProps[6]));
                    SpriteData sprite = sprites[spriteIndex];
                    if (sprite != null) {
                        // The sprite's palette is saved and restored around the draw, so per-cell
                        // palettes don't leak into other users of the shared sprite.
                        int savedPalette = 0;
                        if (palette > 0) {
                            savedPalette = sprite.getCurrentPalette();
                            sprite.setCurrentPalette(palette);
                        }
                        // Flags 8, 16 and 32 turn on effect bits for this draw: 9 shades, 12 fades
                        // at alpha 64, and with 32 the fade alpha is progressValue, raised by 15
                        // on every draw.
                        if (shaded) setFlagMask(9, false);
                        if (dimmed) {
                            setFlagMask(12, false);
                            spriteOverrides[12][1] = 64;
                        }
                        if (fading) {
                            setFlagMask(12, false);
                            int savedProgress = progressValue;
                            spriteOverrides[12][1] = savedProgress;
                            progressValue = savedProgress + 15;
                        }
                        sprite.drawFrame(g, spriteFrame, cellProps[2] + offsetX, cellProps[3] + offsetY, 0, 0, 0);
                        if (dimmed) clearFlag(12, false);
                        if (shaded) clearFlag(9, false);
                        if (palette > 0) sprite.setCurrentPalette(savedPalette);
                        if (cellTexts[layer][cell] != null) {
                            String text = cellTexts[layer][cell];
                            short fontId = cellProps[14];
                            selectFont(fontId);
                            short textPalette = cellProps[17];
                            int savedFontPalette = 0;
                            if (textPalette > 0) {
                                savedFontPalette = cGame.currentFont.getCurrentPalette();
                                cGame.currentFont.setCurrentPalette(textPalette);
                            }
                            // Button text uses font [14], palette [17] and offset [15], [16] from
                            // the cell, drawn with anchor 3.
                            currentFont.drawString(g, text, offsetX + cellProps[2] + cellProps[15], offsetY + cellProps[3] + cellProps[16], 3);
                            if (textPalette > 0) cGame.currentFont.setCurrentPalette(savedFontPalette);
                        }
                        if (fading) {
                            clearFlag(12, false);
                            // The fade flag clears itself once progressValue has reached 255.
                            if (progressValue >= 255)
                                cellFlags[layer][cell] = (short) (cellFlags[layer][cell] & ~32);
                        }
                    }
                }
                return false;
            }

            case 102: {
                // Text cells draw while [18] is set or when forced.
                if (cellTexts[layer][cell] != null && (cellProps[18] != 0 || force)) {
                    drawCellAt(cellTexts[layer][cell], layer, cell, offsetX, offsetY);
                    return false;
                }
                return false;
            }

            case 109: {
                // Type 109 cells draw nothing.
                if (cellProps[8] != 0 || !force) return false;
                break;
            }

            case 107: {
                short clipLeft = cellState[layer][cell][2];
                short clipTop = cellState[layer][cell][3];
                short clipWidth = cellState[layer][cell][5];
                short clipHeight = cellState[layer][cell][6];
                // Type 107 sets the clip for the cells drawn after it; the true result tells
                // drawLayer to restore it.
                setClip(currentGraphics, clipLeft, clipTop, clipWidth, clipHeight);
                return true;
            }

            case 103: {
                drawCellState(currentGraphics, layer, cell, offsetX, offsetY);
                return false;
            }

            case 104: {
                // Fill cells: 103 always, 104 while [14] is set.
                if (cellProps[14] != 0 || force) {
                    drawCellState(currentGraphics, layer, cell, offsetX, offsetY);
                }
                return false;
            }

            case 105: {
                // Gradient cells: [7] enables, [9] to [12] and [13] to [16] give the two colours
                // as alpha, red, green, blue, and [8] picks the direction.
                if (cellProps[7] != 0 || force) {
                    int x = cellProps[2] + offsetX;
                    int y = cellProps[3] + offsetY;
                    short width = cellProps[5];
                    short height = cellProps[6];
                    int alphaA = cellProps[9] & 0xff;
                    int colorA = (cellProps[10] & 0xff) << 16 | alphaA << 24 | (cellProps[11] & 0xff) << 8 | cellProps[12] & 0xff;
                    int alphaB = cellProps[13] & 0xff;
                    int colorB = (cellProps[14] & 0xff) << 16 | alphaB << 24 | (cellProps[15] & 0xff) << 8 | cellProps[16] & 0xff;
                    int gradDir;
                    switch (cellProps[8]) {
                        case 0:
                            gradDir = 0x10;
                            break;

                        case 1:
                            gradDir = 0x20;
                            break;

                        case 2:
                            gradDir = 4;
                            break;

                        case 3:
                            gradDir = 8;
                            break;

                        default:
                            gradDir = 0x10;
                            break;
                    }
                    // Both ends opaque: the graphics layer draws the gradient directly
                    if (alphaA == 255 && alphaB == 255) {
                        fillGradient(currentGraphics, x, y, width, height, colorA, colorB, gradDir);
                        return false;
                    }
                    int span;
                    int steps;
                    // Left-right gradients (4 and 8) change per column, so steps is the width and
                    // each step fills span = height pixels; top-bottom ones the reverse.
                    if (gradDir != 0x10 && gradDir != 0x20) {
                        span = height;
                        steps = width;
                    } else {
                        span = width;
                        steps = height;
                    }
                    int color;
                    int endColor;
                    // Directions 4 and 16 run from the second colour to the first.
                    if (gradDir != 4 && gradDir != 0x10) {
                        endColor = colorB;
                        color = colorA;
                    } else {
                        endColor = colorA;
                        color = colorB;
                    }
                    int[] gradBuf = SpriteData.allocBuffer((int[]) null);
                    int band;
                    // band is how many pixels of each step fit in the shared buffer; the area is
                    // drawn in strips that wide or tall.
                    if (span < gradBuf.length / steps) {
                        band = span;
                    } else {
                        band = gradBuf.length / steps;
                    }
                    int alpha1 = color >>> 24;
                    int red1 = color >> 16 & 0xff;
                    int green1 = color >> 8 & 0xff;
                    int blue1 = color & 0xff;
                    int red2 = endColor >> 16 & 0xff;
                    int green2 = endColor >> 8 & 0xff;
                    int blue2 = endColor & 0xff;
                    steps--;
                    // 16.16 fixed-point channel increments per step
                    int da = ((endColor >>> 24) - alpha1 << 16) / steps;
                    int dr = (red2 - red1 << 16) / steps;
                    int dg = (green2 - green1 << 16) / steps;
                    int db = (blue2 - blue1 << 16) / steps;
                    int rowCount = steps + 1;
                    int ca = alpha1 << 16;
                    int cr = red1 << 16;
                    int cg = green1 << 16;
                    int cb = blue1 << 16;
                    int rowSkip;
                    int stride;
                    if (gradDir != 4 && gradDir != 8) {
                        stride = 1;
                        rowSkip = 0;
                    } else {
                        rowSkip = -(width * band) + 1;
                        stride = width;
                    }
                    int pos = 0;
                    int row = 0;
                    while (row < rowCount) {
                        int k = band;
                        while (--k >= 0) {
                            gradBuf[pos] = color;
                            pos += stride;
                        }
                        ca += da;
                        cr += dr;
                        cg += dg;
                        cb += db;
                        pos += rowSkip;
                        row++;
                        // The colour is rebuilt from the fixed-point channels after each step.
                        color = ca << 8 & ~0xffffff | 0xff0000 & cr | cg >> 8 & 0xff00 | cb >> 16 & 0xff;
                    }
                    if (gradDir != 4 && gradDir != 8) {
                        if (gradDir != 0x10 && gradDir != 0x20) {
                            break;
                        }
                        // Top-bottom strips are band columns wide, one buffer row per step, drawn
                        // left to right; left-right strips below are band rows tall, drawn top to
                        // bottom.
                        while (span > 0) {
                            drawRGB(currentGraphics, gradBuf, 0, band, x, y, band < span ? band : span, height, true, true, 0, -1, true);
                            span -= band;
                            x += band;
                        }
                        break;
                    }
                    while (span > 0) {
                        drawRGB(currentGraphics, gradBuf, 0, width, x, y, width, band < span ? band : span, true, true, 0, -1, true);
                        span -= band;
                        y += band;
                    }
                }
                return false;
            }
        }
        return false;
    }

    private static boolean hasFlag(short flags, int mask) {
        return (flags & mask) != 0;
    }

    private static final boolean resolveFlag(boolean flag, int mode) {
        // Override mode 1 forces false, 2 forces true, anything else keeps the flag.
        if (mode == 1) return false;
        return mode != 2 ? flag : true;
    }

    public static boolean intersects(int boxA[], int boxB[]) {
        // Boxes are left, top, right, bottom; boxes that only touch at an edge count as
        // overlapping.
        if (boxA[0] > boxB[2]) return false;
        if (boxA[2] < boxB[0]) return false;
        if (boxA[1] > boxB[3]) return false;
        return boxA[3] >= boxB[1];
    }

    private static byte[] loadScriptBytes(String name) {
        byte extra[] = null;
        if (!"".equals("") && "" != null) extra = "".getBytes();
        return loadRecordBytes(name, extra);
    }

    private static byte[] loadRecordBytes(String name, byte extra[]) {
        byte record[] = null;
        // Returns record 1, or null when the store has no record or cannot be read.
        try {
            openRecord(name);
            if (recordStore.getNumRecords() > 0) record = recordStore.readRecord(1);
        }
        catch (DataStoreException ex){}
        closeRecord();
        return record;
    }

    static final int[] renderSprite(FrameSource g, GameImage image, int x, int y, int w, int h, int fx, boolean grayscale, boolean skipShaders) {
        int pixels[] = SpriteData.allocBuffer(null);
        getRGB(image, pixels, 0, w, 0, 0, w, h);
        return renderLayer(g, pixels, x, y, w, h, fx, grayscale, skipShaders, true);
    }

    static final int[] renderLayer(FrameSource g, int pixels[], int x, int y, int w, int h, int fx, boolean grayscale, boolean skipShaders, boolean muteOnReturn) {
        // muted reports whether the output has partial alpha; the effect functions set it as well.
        muted = grayscale;
        renderWidth = w;
        renderHeight = h;
        sourceWidth = w;
        sourceHeight = h;
        int transformed[];
        // Any of the transform bits (0x5600) makes the pixels go through transformPixels first.
        if ((activeFlags & 0x5600) != 0) {
            if ((fx & 4) != 0) {
                // transform flag 4 swaps width and height
                renderWidth = h;
                renderHeight = w;
                w = renderWidth;
                h = renderHeight;
            }
            transformed = SpriteData.transformPixels(pixels, w, h, fx, null);
        } else {
            transformed = pixels;
        }
        int output[] = SpriteData.prepareOutput(transformed, w, h);
        // At most one effect applies, checked in order: fade (0x1000), shade (0x200), then tint
        // (0x4000) when no other effect bits are set; with none the result is null.
        if ((activeFlags & 0x2000) == 0 && (activeFlags & 0x10000) == 0) {
            if ((activeFlags & 0x1000) != 0) {
                boolean scaleAlpha = resolveFlag(skipShaders, spriteOverrides[12][0]);
                return fadePixels(transformed, output, w * h, spriteOverrides[12][1], grayscale, scaleAlpha);
            }
            if ((activeFlags & 0x200) != 0) {
                boolean scaleAlpha = resolveFlag(skipShaders, spriteOverrides[9][0]);
                return shadePixels(transformed, output, w * h, spriteOverrides[9][2], spriteOverrides[9][1], grayscale, scaleAlpha);
            }
            if ((activeFlags & 0x400) == 0 && (activeFlags & 0x20) == 0 && (activeFlags & 0x40) == 0
                    && (activeFlags & 0x80) == 0 && (activeFlags & 0x100) == 0
                    && (activeFlags & 0x4000) != 0) {
                return tintPixels(transformed, output, h * w, spriteOverrides[14][0]);
            }
        }
        return null;
    }

    private static final int[] tintPixels(final int[] sourceBuffer, final int[] outputBuffer, final int pixelCount, final int tintColor) {
        int p = pixelCount;
        // Every non-transparent pixel becomes the tint colour; transparent ones are copied.
        while (p > 0) {
            --p;
            if ((sourceBuffer[p] & 0xFF000000) != 0) {
                outputBuffer[p] = tintColor;
            } else {
                outputBuffer[p] = sourceBuffer[p];
            }
        }
        if ((tintColor & 0xFF000000) != 0xFF000000) {
            muted = true;
        }
        return outputBuffer;
    }

    private static final int[] shadePixels(final int[] sourceBuffer, final int[] outputBuffer, final int pixelCount, final int blendAmount,
                                           final int opacity, final boolean maskMagenta, final boolean scaleAlpha) {
        // With opacity below 0 the image is greyed from its red channel: blend 0 or less copies
        // red into green and blue, 255 or more returns the source, and values between move green
        // and blue towards red; e.g. blend 128, red 100 and green 200 give green 150.
        if (opacity < 0) {
            if (blendAmount <= 0) {
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int pixel = sourceBuffer[p];
                    int red = pixel >> 16 & 0xFF;
                    outputBuffer[p] = pixel & 0xFFFF0000 | red << 8 | red;
                }
            } else {
                if (blendAmount >= 255) {
                    return sourceBuffer;
                }
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int pixel = sourceBuffer[p];
                    int red = pixel >> 16 & 0xFF;
                    outputBuffer[p] = pixel & 0xFFFF0000;
                    outputBuffer[p] = ((((pixel >> 8 & 0xFF) - red) * blendAmount >> 8) + red & 0xFF) << 8 | outputBuffer[p];
                    outputBuffer[p] = (((pixel & 0xFF) - red) * blendAmount >> 8) + red & 0xFF | outputBuffer[p];
                }
            }
        } else {
            // With an opacity the grey pixels take that alpha, or the source alpha scaled by it;
            // with maskMagenta, pixels with full red and blue become transparent.
            muted = true;
            if (scaleAlpha) {
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int red = sourceBuffer[p] >> 16 & 0xFF;
                    outputBuffer[p] = red | (((sourceBuffer[p] >>> 24) * opacity >> 8 & 0xFF) << 24 | red << 16 | red << 8);
                }
            } else if (maskMagenta) {
                int alpha = opacity << 24;
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int pixel = sourceBuffer[p];
                    if ((pixel & 0xFF00FF) != 0xFF00FF) {
                        int red = pixel >> 16 & 0xFF;
                        outputBuffer[p] = red | (red << 16 | alpha | red << 8);
                        continue;
                    }
                    outputBuffer[p] = 0;
                }
            } else {
                int alpha = opacity << 24;
                int p = pixelCount;
                while (p != 0) {
                    --p;
                    int red = sourceBuffer[p] >> 16 & 0xFF;
                    outputBuffer[p] = red | (red << 16 | alpha | red << 8);
                }
            }
        }
        return outputBuffer;
    }

    private static final int[] fadePixels(final int[] sourceBuffer, final int[] outputBuffer, final int pixelCount, int fadeAmount,
                                          final boolean grayscale, final boolean scaleAlpha) {
        // The fade is clamped to 0..255. scaleAlpha multiplies each source alpha, e.g. 255 at 128
        // gives 127; the other modes give every pixel the same alpha, grayscale keeping
        // transparent pixels transparent.
        int fade = 255;
        if (fadeAmount < 0) {
            fade = 0;
        } else if (fadeAmount <= 255) {
            fade = fadeAmount;
        }

        int alpha = fade & 0xFF;
        if (scaleAlpha) {
            for (int p = pixelCount; p > 0; ) {
                --p;
                int srcAlpha = sourceBuffer[p] >>> 24;
                if (srcAlpha != 0) {
                    outputBuffer[p] = (srcAlpha * alpha >> 8 & 0xFF) << 24 | ((sourceBuffer[p]) & 0xFFFFFF);
                } else {
                    outputBuffer[p] = 0;
                }
            }
        } else if (grayscale) {
            int alphaBits = alpha << 24;
            for (int p = pixelCount; p > 0; ) {
                --p;
                if ((sourceBuffer[p] & 0xFF000000) != 0) {
                    outputBuffer[p] = (sourceBuffer[p]) & 0xFFFFFF | alphaBits;
                } else {
                    outputBuffer[p] = 0;
                }
            }
        } else {
            int alphaBits = alpha << 24;
            for (int p = pixelCount; p > 0; ) {
                --p;
                outputBuffer[p] = (sourceBuffer[p]) & 0xFFFFFF | alphaBits;
            }
        }
        muted = true;
        return outputBuffer;
    }

    private static void skipBytes(int count) {
        if (count == 0) return;
        // Mode 3 reads the stream directly, so skip() is used and repeated until the whole count
        // is consumed. Other modes go through readResourceBytes, which can't seek, so bytes are read and
        // discarded in 256-byte chunks.
        if (sourceMode == 3) {
            bytesLoaded += count;
            while (count > 0) {
                try {
                    count = (int) (count - currentStream.skip(count));
                }
                catch (Exception exception){
                    return;
                }
            }
            return;
        }
        if (skipBuffer == null) skipBuffer = new byte[256];
        for (; count > 256; count -= 256) readResourceBytes(skipBuffer, 0, 256);

        if (count > 0) readResourceBytes(skipBuffer, 0, count);
    }

    private static Object readObjectAt(int index) {
        // seekEntry positions the stream; bytesRead counts what readArray consumes so bytesLoaded
        // stays in step for the next seek. Compressed entries are unpacked whole and parsed from
        // memory.
        seekEntry(index);
        bytesRead = 0;
        Object result;
        if (compressed) {
            result = readArray(new ByteArrayInputStream(readResource(index)));
        } else {
            result = readArray(currentStream);
            bytesLoaded += bytesRead;
        }
        return result;
    }

    static String readArchiveString(int index) {
        // An index past the entries gives an empty string, as does a decoding error.
        if (index >= archiveEntries.length) return "";
        String str = "";
        try {
            str = new String(archiveEntries[index], "UTF-8");
        } catch (Exception ex) {}
        return str;
    }

    protected static void initLookupTables() {
        defaultKeyMap = new Hashtable();
        customKeyMap = new Hashtable();
        // key codes ('0'..'9', '#', '*', soft keys) to internal key indices
        customKeyMap.put(new Integer(48),  new Integer(6));
        customKeyMap.put(new Integer(49),  new Integer(7));
        customKeyMap.put(new Integer(50),  new Integer(1));
        customKeyMap.put(new Integer(51),  new Integer(9));
        customKeyMap.put(new Integer(52),  new Integer(3));
        customKeyMap.put(new Integer(53),  new Integer(5));
        customKeyMap.put(new Integer(54),  new Integer(4));
        customKeyMap.put(new Integer(55),  new Integer(13));
        customKeyMap.put(new Integer(56),  new Integer(2));
        customKeyMap.put(new Integer(57),  new Integer(15));
        customKeyMap.put(new Integer(35),  new Integer(17));
        customKeyMap.put(new Integer(42),  new Integer(16));
        customKeyMap.put(new Integer(-6),  new Integer(18));
        customKeyMap.put(new Integer(-7),  new Integer(19));
        customKeyMap.put(new Integer(-8),  new Integer(24));
        defaultKeyMap.put(new Integer(-5),  new Integer(5));
        defaultKeyMap.put(new Integer(-1),  new Integer(1));
        defaultKeyMap.put(new Integer(-2),  new Integer(2));
        defaultKeyMap.put(new Integer(-3),  new Integer(3));
        defaultKeyMap.put(new Integer(-4),  new Integer(4));
    }


    static String readBlockString(int index) {
        // The index holds a block number from bit 10 up and an entry below; e.g. 1027 is block 1,
        // entry 3. An empty entry gives null.
        int block = index >> 10, entry = index & 0x3ff;
        String result;
        // Once decodeTextBlock has run for this block, strings come from the decoded array and the
        // raw bytes are no longer used.
        if (textStrings != null && textStrings[block] != null) {
            result = textStrings[block][entry];
        } else {
            result = null;
            try {
                int strLen = textOffsets[block][entry + 1] - textOffsets[block][entry];
                if (strLen == 0) {
                    result = null;
                } else {
                    if (!charsetName.equals("UTF-8")) {
                        // custom charset: skip UTF-8 decoder
                        result = new String(textBytes[block], textOffsets[block][entry], strLen, charsetName);
                    } else {
                        result = decodeUtf8(textBytes[block], textOffsets[block][entry], strLen);
                    }
                }
            } catch (Exception ex) {}
        }
        return result;
    }

    private static void clearBuffers() {
        // Zeroes all key slots, dropping any held or released key.
        if (keyStates != null && keyEvents != null) {
            for (int i = 0; i < fallLimit; i++) {
                keyStates[i] = 0;
                keyEvents[i] = 0;
            }
        }
    }

    private static void loadBlockOffsets() {
        // Calculate number of blocks in current batch
        int blkCount;
        // Entries in the current block: up to the next block's start, or to entryCount for the
        // last block; e.g. starts 0 and 40 with 60 entries give 40 and 20. One more offset is read
        // so each entry's length is the difference of two.
        if (currentBlock == blockCount - 1)
            blkCount = entryCount - blockStarts[currentBlock];
        else
            blkCount = blockStarts[currentBlock + 1] - blockStarts[currentBlock];
        blockOffsets = new int[blkCount + 1];
        // Read 32-bit little-endian offsets
        for (int i = 0; i < blkCount + 1; i++) {
            blockOffsets[i] = readStreamByte() & 0xFF
                    | (readStreamByte() & 0xFF) << 8
                    | (readStreamByte() & 0xFF) << 16
                    | (readStreamByte() & 0xFF) << 24;
        }
    }

    private static void decodeTextBlock(int block) {
        // Turns every entry into a String once; the raw bytes and offsets are then dropped.
        if (textCounts[block] != 0) {
            String[] names = new String[textCounts[block]];
            for (int j = 0; j < textCounts[block]; j++)
                names[j] = readBlockString((block << 10) + j);
            textStrings[block] = names;
            textOffsets[block] = null;
            textBytes[block] = null;
            System.gc();
        }
    }

    private static void releaseAll() {
        closeStream();
        if (sourceMode == 3) cacheBytes = null;
        System.gc();
    }

    private static void releaseHandle(int handle) {
        if (loadedHandles == null) return;
        int block = loadedHandles[handle];
        if (block != -1) {
            if (textStrings[block] != null) {
                for (int k = 0; k < textCounts[block]; k++)
                    textStrings[block][k] = null;
                textStrings[block] = null;
            }
            textOffsets[block] = null;
            textBytes[block] = null;
            textCounts[block] = 0;
            loadedHandles[handle] = -1;
        }
    }

    private static final void closeStream() {
        if (currentStream != null) {
            try { currentStream.close(); } catch (Exception ex) {}
            currentStream = null;
        }
        // bytesLoaded is the position in the open stream, so it starts again at 0.
        bytesLoaded = 0;
    }

    private static void resetEffect(int effect) {
        // Default effect values: shade off (-1) with blend 0, fade fully opaque (255) with no
        // mode, tint opaque black.
        switch (effect) {
            case 9:
                spriteOverrides[9][1] = -1;
                spriteOverrides[9][0] = -1;
                spriteOverrides[9][2] = 0;
                break;

            case 12:
                spriteOverrides[12][1] = 255;
                spriteOverrides[12][0] = -1;
                break;

            case 14:
                spriteOverrides[14][0] = 0xFF000000;
                break;

            default:
                break;
        }
    }

    private static void closeRecord() {
        if (recordStore != null) {
            try {
                if (false) {
                    throw (DataStoreException) null;
                }
                recordStore.close();
            }
            catch (DataStoreException ex) {}
            recordStore = null;
        }
    }

    private static boolean isPointerReleased(int pointer) {
        return pointerStates[pointer] == 2;
    }

    private static boolean isPointerPressed(int pointer) {
        return pointerStates[pointer] == 1;
    }

    private static boolean isPointerDragged(int pointer) {
        return pointerStates[pointer] == 3;
    }

    private static int countLoadRequests() {
        int count = 0;
        // spriteRequests must hold at least 32 entries, and only bit 0 of each is counted.
        for (int j = 0; j < 32; j++)
            if ((spriteRequests[j] & 1) != 0) count++;

        return count;
    }

    static int randomInRange(int i, int j) {
        // Returns a value from i to j - 1, e.g. (29, 37) gives 29..36; equal bounds return j.
        if (j != i) {
            int b = random.nextInt();
            if (b < 0) b = -b;
            j = (b % (j - i)) + i;
        }
        return j;
    }

    private static int readUnsignedByte(InputStream is) throws IOException {
        // -1 at the end of the stream is passed on and not counted.
        int value = is.read();
        if (value >= 0) bytesRead++;
        return value;
    }

    // Little-endian, like the other stream reads.
    private static int readUnsignedShort(InputStream is) throws IOException {
        return readUnsignedByte(is) & 0xff | (readUnsignedByte(is) & 0xff) << 8;
    }

    private static int readIntBE(byte[] source, int offset) {
        return (source[offset] & 0xFF) << 24
                | (source[offset + 1] & 0xFF) << 16
                | (source[offset + 2] & 0xFF) << 8
                | source[offset + 3] & 0xFF;
    }

    // Decodes one- to three-byte UTF-8 sequences; malformed input yields ""
    private static String decodeUtf8(byte[] source, int start, int length) {
        // E.g. the bytes C3 A9 give U+00E9.
        char[] decoded = new char[length];
        int end = start + length;
        int outPos = 0;
        while (start < end) {
            if ((source[start] & 0x80) == 0) {
                decoded[outPos++] = (char) source[start++];
            } else if ((source[start] & 0xE0) == 224 && start + 2 < end
                    && (source[start + 1] & 0xC0) == 128
                    && (source[start + 2] & 0xC0) == 128) {
                decoded[outPos++] = (char) (((source[start] & 0x0F) << 12)
                        | ((source[start + 1] & 0x3F) << 6)
                        | (source[start + 2] & 0x3F));
                start += 3;
            } else {
                if ((source[start] & 0xC0) != 192 || start + 1 >= end
                        || (source[start + 1] & 0xC0) != 128)
                    return "";
                decoded[outPos++] = (char) (((source[start] & 0x1F) << 6)
                        | (source[start + 1] & 0x3F));
                start += 2;
            }
        }
        return new String(decoded, 0, outPos);
    }

    private static void resetProgress() {
        // Starts the current loadSteps from its first step; updateLoading calls this when
        // finishLoading has cleared resourcesReady.
        loadFinished = false;
        resourcesReady = true;
        loadedCount = 0;
        totalCount = loadSteps.length;
        smoothProgress = false;
    }

    public static void stopSoundIfEnabled(int channel) {
        if (soundEnabled[channel]) {
            SoundEngine.stopSound(channel);
        }
    }

  /**
   * Handles an event dispatched to a screen.
   *
   * @param screen The screen identifier that the event is sent to.
   * @param type   The event type (0 init, 1 update, 2/3 draw, 4 command, 6 shown, 7 hidden).
   * @param index  The command index for command events.
   */
  private static void dispatchEvent(int screen, int type, int index) {
    switch (screen) {
      // Layer 2 (group 6) is the in-round overlay.
      case 2:
        switch (type) {
          case 0:
            initHudScreen();
            break;
          case 1:
            advanceAnimation(2);
            if (Actor.charge < 30000) {
              // The charge bar rises with Actor.charge: its top is the default bottom minus height
              // * charge / 30000, worked in 8-bit fixed point; e.g. height 100 at 15000 gives 50
              // up. At 30000 cell 10 is shown instead.
              chargeBarY = layoutDefaults[2][7][3] + layoutDefaults[2][7][6] - ((layoutDefaults[2][7][6] << 8) * Actor.charge / 30000 >> 8);
              setCellValue(2, 7, 3, chargeBarY);
            } else {
              setCellEnabled(2, 10, true);
            }
            // A released key slot 19 pauses the round and opens the dialog with cursor 1.
            if (findReleasedKey() == 19 && !groupEnabled[0]) {
              cursor = 1;
              setButtonState(0, true, true);
              gamePaused = true;
            }
            // isMenuHidden is true once cell 20's one-shot animation has ended (done flag [9]).
            if (isMenuHidden(2, 20)) {
              setCellEnabled(2, 20, false);
            }
            if (initialized && !gamePaused) {
              // The timer panel runs while initialized is set and the round is not paused: phase 0
              // slides it in, 1 shows the seconds left of effectTimer or the player timer, 2
              // slides it out.
              switch (timerPanelPhase) {
                case 0: {
                  timerPanelStep++;
                  short base = cellState[2][16][2];
                  // Phase 0 moves the panel in by a step that grows by one each frame until its x
                  // passes 0. timerPanelStep keeps its value into later phases.
                  if (timerPanelStep + base > 0) {
                    timerPanelPhase = 1;
                    setCellValue(2, 16, 2, 0);
                    // Seconds shown are time / 1000 + 1, e.g. 3999 ms shows 4.
                    setCellText(2, 17, formatWithSeparators((Actor.effectTimer > 0 ? Actor.effectTimer : player.timer) / 1000 + 1, numberFormat) + " S");
                    setCellVisible(2, 17, true);
                    break;
                  }
                  setCellValue(2, 16, 2, base + timerPanelStep);
                  break;
                }
                case 1: {
                  setCellText(2, 17, formatWithSeparators((Actor.effectTimer > 0 ? Actor.effectTimer : player.timer) / 1000 + 1, numberFormat) + " S");

                  if (player.timer <= 0 && Actor.effectTimer <= 0) {
                    setCellVisible(2, 17, false);
                    timerPanelPhase = 2;
                  }
                  break;
                }
                case 2: {
                  short panelX = cellState[2][16][2];

                  // Phase 2 stops at the resting x from layoutDefaults instead of overshooting it. It then
                  // clears initialized, so the switch does not run again.
                  if (panelX - timerPanelStep <= layoutDefaults[2][16][2]) {
                    timerPanelStep = 0;
                    setCellValue(2, 16, 2, layoutDefaults[2][16][2]);
                    initialized = false;
                    timerPanelPhase = 3;
                    break;
                  }
                  setCellValue(2, 16, 2, panelX - timerPanelStep);
                  timerPanelStep--;
                  break;
                }
              }
            }
            if (bannerShown && !gamePaused) {
              updateMilestoneBanner();
            }
            // slide the item down; when it arrives, start the next phase
            if (isItemEnabled(2, 25) && !groupEnabled[5]) {
              // Moves 2 units per frame and ends once it reaches player.posY. The final block is the
              // only place in this screen that clears gamePaused after the slide.
              int dropY = cellState[2][26][3] + 2;
              setCellValue(2, 26, 3, dropY);

              if (dropY >= player.posY) {
                setCellEnabled(2, 25, false);
                setCellEnabled(2, 26, false);
                activeCount = maxMoves;
                Actor.shakeY = 0;
                updateSlots();
                player.setState(6);
                Actor.angry = true;
                Actor.cursorSprite.playSequence(8, 1);
                gamePaused = false;
              }
            }
            // checkHitBoxes keeps the pressed flag of cell 6 current every frame, which
            // checkAutoFire reads.
            checkHitBoxes(2, 6, 0, 0, true);
            break;
          case 3:
            // Draw-after event: with firstRun set, the screen is dimmed and the tutorial overlay
            // drawn on top.
            if (firstRun) {
              clearScreen();
              updateTutorial();
            }
            break;
          case 4:
            handleAction(index);
            break;
          case 6:
            // For each group, groupStates[] is 0 after init, 1 while shown and 2 once hidden.
            groupStates[6] = 1;
            break;
          case 7:
            groupStates[6] = 2;
            setButtonState(6, false, false);
            break;
        }
        break;
      case 4:
        // Layer 4 (group 9): command 7 returns to group 10.
        switch (type) {
          case 0:
            initVersionPanel();
            break;
          case 1:
            scrollBackground(4);
            break;
          case 4:
            switch (index) {
              case 7:
                setButtonState(9, false, true);
                setButtonState(10, true, true);
                playSound(1, 17, false);
                break;
            }
            break;
          case 6:
            groupStates[9] = 1;
            break;
          case 7:
            groupStates[9] = 2;
            setButtonState(9, false, false);
            setFlagBit(9, false);
            break;
        }
        break;
      case 5:
        // Layer 5 (group 8): command 11 returns to group 10.
        switch (type) {
          case 0:
            initOptionsPanel();
            break;
          case 1:
            scrollBackground(5);
            handleSliderDrag();
            break;
          case 4:
            switch (index) {
              case 11:
                setButtonState(8, false, true);
                setButtonState(10, true, true);
                playSound(1, 17, false);
                break;
            }
            break;
          case 6:
            groupStates[8] = 1;
            break;
          case 7:
            groupStates[8] = 2;
            setButtonState(8, false, false);
            setFlagBit(8, false);
            break;
        }
        break;
      case 6:
        switch (type) {
          case 0:
            enterStage();
            break;
          case 1:
            updateLanes();
            break;
          case 4:
            // Layer 6 commands: buy cells 7, 13, 19 and 25 and close cell 29.
            switch (index) {
              case 7:
              case 13:
              case 19:
              case 25: {
                // Buy buttons sit 6 cells apart; the cell before each holds the item id in its
                // frame field, offset by 91. animCell is that item's animated cell.
                int itemIndex = getCellFrame(6, index - 1) - 91;
                // The reward costs[k] is added to the balance and stats[k + 1] rises by one, so
                // levelCost(k) now gives the next level's cost; the progress value stays as it
                // was.
                stats[0] += costs[itemIndex];
                stats[itemIndex + 1]++;
                updateAchievements();
                saveSettings();
                // Cell index + 3 plays a one-shot animation.
                final int animCell = index + 3;
                setCellAnim(6, animCell, 4, -2, 0);
                setCellEnabled(6, animCell, true);
                resetCellAnim(6, animCell);
                playSound(1, 6, false);
                break;
              }
              case 29:
                if (slideState != 1) {
                  slideState = 1;
                  slideOffset = 10;
                  playSound(1, 17, false);
                }
                break;
            }
            break;
          case 6:
            groupStates[7] = 1;
            break;
          case 7:
            resetPanel();
            break;
        }
        break;
      case 7:
        switch (type) {
          case 0: {
            // Layer 7 (group 3) shows the round's result; the score is distance + achievementCount
            // + bonusScore, e.g. 1200 + 300 + 50 = 1550.
            gamePaused = true;
            groupStates[3] = 0;
            resetCell(3);
            setFlagBit(3, true);
            setCellText(7, 16, formatWithSeparators(stats[43], numberFormat));
            setCellText(7, 17, formatWithSeparators(distance, numberFormat) + readBlockString(62));
            setCellText(7, 18, formatWithSeparators(achievementCount, numberFormat));
            setCellText(7, 19, formatWithSeparators(bonusScore, numberFormat));
            int score = distance + achievementCount + bonusScore;
            setCellText(7, 20, formatWithSeparators(score, numberFormat));
            // Only outside the tutorial is the achievement count added to the balance and the
            // bests in stats[43] and stats[44] updated and saved.
            if (stats[51] == -1) {
              stats[0] += achievementCount;
              if (stats[43] < score) {
                stats[43] = score;
                saveSettings();
              }
              if (stats[44] < distance) {
                stats[44] = distance;
                saveSettings();
              }
              if (isAtLeast(score, levelCost(14))) {
                addStat(14, score);
              }
              addStat(0, 1);
            }
            if (stats[51] == 11) {
              stats[51] = -1;
            }
            stopSoundIfEnabled(8);
            playSound(1, 3, false);
            break;
          }
          case 1:
            advanceAnimation(7);
            scrollBackground(7);
            setCellText(7, 10, formatWithSeparators(stats[0], numberFormat));
            break;
          case 4:
            handleMenuCommand(index);
            break;
          case 6:
            groupStates[3] = 1;
            break;
          case 7:
            groupStates[3] = 2;
            setButtonState(3, false, false);
            gamePaused = false;
            break;
        }
        break;
      case 8:
        // Layer 8 (group 5): cells 6 and 7 show while sound or music is off.
        switch (type) {
          case 0:
            groupStates[5] = 0;
            resetCell(5);
            setFlagBit(5, true);
            setCellEnabled(8, 6, !soundEnabled[1]);
            setCellEnabled(8, 7, !soundEnabled[0]);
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
                setButtonState(5, false, true);
                playSound(1, 17, false);
                break;
              case 3:
                soundEnabled[1] = !soundEnabled[1];
                setCellEnabled(8, 6, !soundEnabled[1]);
                break;
              case 4:
                if (!soundEnabled[0]) {
                  soundEnabled[0] = !soundEnabled[0];
                  playSound(0, musicTrack, true);
                } else {
                  stopSoundIfEnabled(0);
                  soundEnabled[0] = !soundEnabled[0];
                }
                setCellEnabled(8, 7, !soundEnabled[0]);
                break;
              case 5:
                cursor = 1;
                setButtonState(0, true, true);
                playSound(1, 17, false);
                break;
            }
            break;
          case 6:
            gamePaused = true;
            groupStates[5] = 1;
            break;
          case 7:
            groupStates[5] = 2;
            setButtonState(5, false, false);
            // Hiding resumes the round unless the falling item (cell 25 of layer 2) is still on.
            if (!isItemEnabled(2, 25)) {
              gamePaused = false;
            }
            break;
        }
        break;
      case 9:
        switch (type) {
          case 0:
            initHelpPanel();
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
                setButtonState(1, false, true);
                break;
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
              case 14: {
                // Commands 9 to 14 show help pages 0 to 5.
                showHelpPage(helpPage = index - 9 + 0);
                break;
              }
            }
            break;
          case 6:
            groupStates[1] = 1;
            break;
          case 7:
            groupStates[1] = 2;
            setButtonState(1, false, false);
            break;
        }
        break;
      case 10:
        // Layer 10 (group 0) is the dialog.
        switch (type) {
          case 0:
            groupStates[0] = 0;
            resetCell(0);
            setFlagBit(0, true);
            // Cursor 2 hides cells 9 to 12 and keeps the panel cells 0 to 8; every other cursor
            // hides the panel cells instead.
            if (cursor == 2) {
              for (int i = 9; i <= 12; i++) {
                switch (cellState[10][i][0]) {
                  case 101:
                    setCellEnabled(10, i, false);
                    break;
                  case 102:
                    setCellVisible(10, i, false);
                    break;
                  case 106:
                    setCellEnabled(10, i, false);
                    break;
                }
              }
            } else {
              for (int i = 0; i <= 8; i++) {
                switch (cellState[10][i][0]) {
                  case 101:
                    setCellEnabled(10, i, false);
                    break;
                  case 102:
                    setCellVisible(10, i, false);
                    break;
                  case 106:
                    setCellEnabled(10, i, false);
                    break;
                }
              }
            }
            slideState = 0;
            // Cursors 0, 4 and 5 leave only cell 13 of cells 11 to 13 on; cursor 2 starts the
            // panel's slide-in.
            switch (cursor) {
              case 0:
                setCellText(10, 10, readBlockString(54) + readBlockString(209));
                for (int i = 11; i <= 13; i++) {
                  setCellEnabled(10, i, i == 13);
                }
                break;
              case 1:
                setCellText(10, 10, readBlockString(50));
                break;
              case 2:
                slideState = 3;
                setCellText(10, 6, readBlockString(259));
                break;
              case 3:
                setCellText(10, 10, readBlockString(211));
                break;
              case 4:
                setCellText(10, 10, readBlockString(54) + readBlockString(210));
                for (int i = 11; i <= 13; i++) {
                  setCellEnabled(10, i, i == 13);
                }
                break;
              case 5:
                setCellText(10, 10, readBlockString(225));
                for (int i = 11; i <= 13; i++) {
                  setCellEnabled(10, i, i == 13);
                }
                break;
            }
            break;
          case 1:
            advanceAnimation(10);
            if (slideState != 0) {
              updateProgressBar();
            }
            break;
          case 2:
            clearScreen();
            break;
          case 4:
            handleCommand(index);
            break;
          case 6:
            gamePaused = true;
            groupStates[0] = 1;
            break;
          case 7:
            groupStates[0] = 2;
            setButtonState(0, false, false);
            break;
        }
        break;
      case 11:
        switch (type) {
          // Layer 11 (group 4) is the shop.
          case 0:
            initShopScreen();
            break;
          case 1:
            advanceAnimation(11);
            scrollBackground(11);
            // clearKey keeps this popup from opening again on the next frame.
            if (isKeyDown(19) && !groupEnabled[0] && stats[51] == -1) {
              // Key slot 19 slides the buttons out towards group 10 when no dialog is shown and
              // the tutorial is over.
              buttonSlideActive = true;
              slideOffset = 10;
              slideState = 1;
              targetGroup = 10;
              clearKey(19);
            }
            // listArea holds x, y, width and height, turned here into inclusive edges. A drag inside
            // the list is handled only when stats[51] is -1.
            if (isInRect(pointerX, pointerY, listArea[0], listArea[1], listArea[0] + listArea[2], listArea[1] + listArea[3])) {
              if (stats[51] == -1) {
                dragShopList();
              }
            } else if (dragState != 2) {
              if (dragState == 1) {
                dragState = 3;
              }
              dragShopList();
            }
            // show the scroll arrows only where scrolling further is possible
            if (scrollPos <= 0) {
              if (isItemEnabled(11, 44)) {
                setCellEnabled(11, 44, false);
              }
              if (!isItemEnabled(11, 45)) {
                setCellEnabled(11, 45, true);
              }
            } else if (scrollPos >= scrollLimits[menuPage][1] + scrollLimits[menuPage][0]) {
              if (isItemEnabled(11, 45)) {
                setCellEnabled(11, 45, false);
              }
              if (!isItemEnabled(11, 44)) {
                setCellEnabled(11, 44, true);
              }
            } else {
              if (!isItemEnabled(11, 44)) {
                setCellEnabled(11, 44, true);
              }
              if (!isItemEnabled(11, 45)) {
                setCellEnabled(11, 45, true);
              }
            }

            if (lockOn) {
              slideShopList(11, 5, 51, 1, 0, 434, 43, 8, 8, 10, 80, 10);
              // State 2 means the list has slid out: the page's labels, tabs and rows are rebuilt
              // on column 0 and the list slides back in.
              if (slideState == 2) {
                setButtonLabels(menuPage);
                slideState = 3;
                activeColumn = 0;
                refreshMenuToggles();
                layoutShopRows();
                refreshLevelState();
              }
            }
            setCellText(11, 79, stats[0] < 0 ?
                "\\2" + formatWithSeparators(stats[0], numberFormat) :
                "\\0" + formatWithSeparators(stats[0], numberFormat));
            refreshHintButtons();

            // updateSlide runs only while the button slide is active.
            if (buttonSlideActive) {
              updateSlide();
            }
            // A selection waits until selectDelay reaches 0, then is consumed by setting
            // lockedTarget back to -1.
            if (lockedTarget != -1 && selectDelay == 0) {
              int itemId = getCellFrame(11, lockedTarget + 1) - cellOffsets[menuPage][activeColumn];
              // The item's bit in the mask stats[activeColumn + 45] decides whether handleMenuSelect
              // runs first. In that case a frame of 8 at the fourth cell after the selection
              // passes -1 to drawScoreDigits.
              if ((stats[activeColumn + 45] & 1 << itemId) != 0) {
                handleMenuSelect(1, itemId);
                drawScoreDigits((getCellFrame(11, lockedTarget + 4) == 8 ? 1 : 0) != 0 ? -1 : itemId);
              } else {
                drawScoreDigits(itemId);
              }
              lockedTarget = -1;
            }
            break;
          case 3:
            if (firstRun) {
              clearScreen();
              updateTutorial();
            }
            break;
          case 4:
            handleClick(index);
            break;
          case 6:
            groupStates[4] = 1;
            break;
          case 7:
            closeShopScreen();
            break;
        }
        break;
      case 12:
        // Layer 12 (group 10).
        switch (type) {
          case 0:
            initGamePanel();
            break;
          case 1:
            updateOptionsScreen();
            break;
          case 4:
            handleOptionsAction(index);
            break;
          case 6:
            groupStates[10] = 1;
            break;
          case 7:
            initOptionsScreen();
            break;
        }
        break;
      case 13:
        // Layer 13 (group 2) is the slot game.
        switch (type) {
          case 0:
            initSlotScreen();
            break;
          case 1:
            updateSlotScreen();
            break;
          case 4:
            switch (index) {
              case 29:
                // Cell 29 stops the reels: it only acts while they spin, uses one spin and sets
                // reel 0 stopping.
                if (slotState == 1) {
                  setCellAnim(13, 28, 9, -2, 1);
                  resetCellAnim(13, 28);
                  slotState = 2;
                  spins--;
                  reelStopping[0] = true;
                  playSound(1, 21, false);
                }
                break;
              case 35:
                // Cell 35 buys a spin for 300 while betAmount allows; with no purchases left the
                // dialog opens with cursor 5, without the balance with cursor 4.
                if (betAmount > 0 && spendCoins(300)) {
                  spins++;
                  betAmount--;
                  saveSettings();
                  break;
                }
                if (betAmount <= 0) {
                  cursor = 5;
                  setButtonState(0, true, true);
                  break;
                }
                if (!spendCoins(300)) {
                  cursor = 4;
                  setButtonState(0, true, true);
                }
                break;
              case 36:
                setButtonState(1, true, true);
                break;
              case 37:
                // Cell 37 turns every spin into 200 added to the balance, e.g. 3 spins give 600,
                // and restarts the wait.
                if (spins > 0) {
                  stats[0] += spins * 200;
                  slotState = 0;
                  reelTimers[0] = 3000;
                  spins = 0;
                  playSound(1, 7, false);
                }
                break;
            }
            break;
          case 6:
            gamePaused = true;
            groupStates[2] = 1;
            break;
          case 7:
            gamePaused = false;
            groupStates[2] = 2;
            setButtonState(2, false, false);
            break;
        }
        break;
    }
  }

  /**
   * Touches go to the topmost shown group (the lowest index, drawn last): a button pressed there
   * becomes a command event of its screen.
   */
  private static void updateInput() {
    for (int i = 0; i < groupCount; i++) {
      if (groupEnabled[i]) {
        // The group's origin is cellCounts[i][0] and [1]. Only the first shown group is tested,
        // whether or not it was hit.
        int cell = findTouchedCell(groupIds[i], cellCounts[i][0], cellCounts[i][1], -1);
        if (cell >= 0) {
          dispatchEvent(groupIds[i], 4, cell);
        }
        return;
      }
    }
  }

  // A group gets update events only while it is shown (groupStates 1).
  private static boolean isLocked(int group) {
    return groupStates[group] != 1;
  }

  // Touch events of the last frame: 1 pressed, 2 held or dragged, 4 released.
  private static boolean hasTouch(int mask) {
    return (touchEvents & mask) != 0;
  }

  // While the fire button is held the touch is its own, not the play field's.
  private static boolean checkAutoFire() {
    return isMenuEnabled(2, 6);
  }

  // A used key slot counts while the key is down, not once it is released.
  private static boolean isKeyHeld(int index) {
    return keyStates[index] > 0;
  }

  // A highlight changed or the pointer is in a scroll area: the next paint is not skipped.
  private static void requestRedraw() {
    forceRedraw = true;
  }

  /**
   * Left, top, right and bottom (inclusive) of the frame a cell shows, at its x, y plus the
   * origin.
   */
  static void getCellRect(int[] rect, int screen, int cell, int originX, int originY) {
    short[] state = cellState[screen][cell];
    sprites[state[5]].frameBounds(rect, state[6], state[2] + originX, state[3] + originY, 0);
    rect[2]--;
    rect[3]--;
  }

  /**
   * Keeps bit 0 (pressed, see isMenuEnabled) of the cell's flags set while any pointer holds the
   * cell, whatever the other fingers do. With visibleOnly a hidden cell is never held.
   */
  private static void checkHitBoxes(int screen, int cell, int originX, int originY, boolean visibleOnly) {
    boolean held = false;
    if (!visibleOnly || isItemVisible(screen, cell)) {
      getCellRect(cellRect, screen, cell, originX, originY);
      // Pointer states 1 pressed, 3 dragged and 4 held count; 2 released and 0 do not.
      for (int i = 0; i < pointerStates.length; i++) {
        held |= pointerStates[i] != 0 && pointerStates[i] != 2
            && isInRect(lastPointerXs[i], lastPointerYs[i], cellRect[0], cellRect[1], cellRect[2], cellRect[3]);
      }
    }
    setCellActive(screen, cell, held);
  }

  private static void setCellSize(int screen, int cell, int width, int height) {
    cellState[11][cell][5] = (short) width;
    cellState[11][cell][7] = (short) height;
  }

  /**
   * Bit 0 of the cellFlags word is the pressed highlight that findTouchedCell sets and clears.
   */
  private static void setCellActive(int screen, int cell, boolean active) {
    if (active) {
      cellFlags[screen][cell] |= 0x1;
    } else {
      cellFlags[screen][cell] &= ~0x1;
    }
  }

  /**
   * Sets bit index, then clears every bit in 2559 (bits 0-8 and 11), including the one just set.
   * For example, index 3 leaves activeFlags without bit 3 and adds 8 to lowFlags, while index 9
   * stays set. The on argument is never read.
   */
  static final void setFlagMask(int index, boolean on) {
    activeFlags |= (1 << index);
    if ((1 << index & 2559) != 0) {
      activeFlags &= ~2559;
    }
    if ((1 << index & 31) != 0) {
      lowFlags |= (1 << index);
    }
  }

  private static void drawCellState(FrameSource g, int screen, int cell, int anchorX, int anchorY) {
    short[] state = cellState[screen][cell];
    int offsetX = state[2] + anchorX;
    int offsetY = state[3] + anchorY;
    short w = state[5];
    short h = state[6];
    // [7] is the alpha and [8] to [10] the colour; opaque fills directly, partial alpha goes
    // through the blended pattern, and 0 draws nothing.
    int alpha = state[7] & 255;
    int red = state[8] & 255;
    int green = state[9] & 255;
    int blue = state[10] & 255;

    int color = (alpha << 24 | red << 16 | green << 8 | blue);

    if (alpha == 255) {
      g.setColor(color);
      fillRect(g, offsetX, offsetY, w, h);
    } else if (alpha > 0) {
      setBlendColor(color);
      fillPattern(g, offsetX, offsetY, w, h);
    }
  }

  static final void drawTriangle(FrameSource g, int xA, int yA, int xB, int yB, int xC, int yC) {
    drawLine(g, xA, yA, xB, yB);
    drawLine(g, xA, yA, xC, yC);
    drawLine(g, xC, yC, xB, yB);
    g.fillTriangle(xA, yA, xB, yB, xC, yC);
  }

  private static void openRecord(String name) {
    recordStore = DataStore.open(name, true);
  }

  /**
   * Walks the used slots in order and stops at the first that fails isKeyHeld. It returns true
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
      boolean valid = !empty && isKeyHeld(index);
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

  private static boolean isInRect(int x, int y, int rx, int ry, int rw, int rh) {
    // rw and rh are the right and bottom edges, both inclusive, not sizes.
    return x >= rx && x <= rw && y >= ry && y <= rh;
  }

  private static int getCellFrame(int screen, int cell) {
    return cellState[screen][cell][6];
  }

  private static int findBoundIndex(int startIndex, int endIndex, int zoneValue) {
    // Binary search between two angles by tangent; it returns the lower index while zoneValue is
    // below the upper one's tangent, else the upper.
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
    int spriteCount = cellState[screen].length;
    int result;
    if (hasTouch(7)) {
      boolean hasScrollArea = false;
      result = -1;
      boolean insideScrollArea = false;
      // Cells are tested from the last to the first, so the one drawn on top wins, and the loop
      // stops at the first hit.
      for (int cell = spriteCount - 1; cell >= 0 && result == -1; cell--) {
        switch (cellState[screen][cell][0]) {
          case 106: {
            boolean pressed;
            // Disabled buttons (flag 4) and buttons with [10] off are skipped.
            if (hasFlag(cellFlags[screen][cell], 4)) {
              pressed = false;
            } else if (!isItemVisible(screen, cell)) {
              pressed = false;
            } else {
              getCellRect(cellRect, screen, cell, originX, originY);
              if (isInRect(pointerX, pointerY, cellRect[0], cellRect[1], cellRect[2], cellRect[3])) {
                boolean changed = false;
                // A press or drag inside highlights the button; a release inside fires it, so a
                // button acts on release.
                if (hasTouch(3)) {
                  changed = true;
                  setCellActive(screen, cell, true);
                }
                if (hasTouch(4)) {
                  setCellActive(screen, cell, false);
                  changed = true;
                  pressed = true;
                } else {
                  pressed = false;
                }
                if (changed) {
                  requestRedraw();
                }
              } else {
                // A pointer outside the button clears its highlight.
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
            // Scroll areas (type 110) count when [7] is set and the frame has a press or a
            // release.
            if (cellState[screen][cell][7] != 0 && hasTouch(5)) {
              int left = cellState[screen][cell][2] + originX;
              int top = cellState[screen][cell][3] + originY;
              int right = cellState[screen][cell][5] + left - 1;
              int bottom = cellState[screen][cell][6] + top - 1;
              boolean inside;
              if (isInRect(pointerX, pointerY, left, top, right, bottom)) {
                // scrollAreaScreen holds the screen whose scroll area the pointer is in; the screen it
                // replaces moves to leftScrollScreen so that screen returns -2 once.
                if (screen != scrollAreaScreen) {
                  leftScrollScreen = scrollAreaScreen;
                  scrollAreaScreen = screen;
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
      if (hasScrollArea && !insideScrollArea && screen == scrollAreaScreen) {
        leftScrollScreen = scrollAreaScreen;
        scrollAreaScreen = -1;
      }
      if (screen == scrollAreaScreen) {
        requestRedraw();
      }
      if (hasScrollArea && insideScrollArea && result == -1) {
        return -3;
      }
    } else {
      result = -1;
    }
    // leftScrollScreen is cleared here, so -2 is returned only once per hand-over.
    if (leftScrollScreen == screen) {
      leftScrollScreen = -1;
      result = -2;
    }

    return result;
  }

  static final int getCanvasHeight(FrameSource g, boolean getHeight) {
    return g.getHeight();
  }

  private static int readInt32(InputStream in) throws IOException {
    // Little-endian, like readUnsignedShort.
    return (readUnsignedByte(in) & 255) | ((readUnsignedByte(in) & 255) << 8) |
        ((readUnsignedByte(in) & 255) << 16) | ((readUnsignedByte(in) & 255) << 24);
  }

  /**
   * Little-endian 16-bit value, signed by the high byte. Bytes FF 7F give 32767 and 00 80 give
   * -32768. The caller must ensure offset + 1 is inside b.
   */
  static short readShort(byte b[], int offset) {
    return (short) ((b[offset] & 255) | (b[offset + 1] & 255) << 8);
  }

  // Settings record layout: version byte, page, music and sound flags, volume, then the stats block.
  private static void saveSettings() {
    // Record layout: byte 0 is the version (24, checked on load), then page, music and sound
    // flags and volume. Offsets 7 to 199 hold the stats block, with int slots spaced 4 bytes apart.
    if (saveData == null) {
      saveData = new byte[200];
    }
    saveData[0] = 24;
    saveData[1] = (byte) numberFormat;
    saveData[2] = (byte) (soundEnabled[0] ? 1 : 0);
    saveData[3] = (byte) (soundEnabled[1] ? 1 : 0);
    saveData[4] = (byte) SoundEngine.volume;
    writeInt(stats[0], saveData, 7);
    writeInt(stats[48], saveData, 188);
    writeInt(stats[49], saveData, 192);
    writeInt(stats[50], saveData, 196);
    writeInt(stats[45], saveData, 176);
    writeInt(stats[46], saveData, 180);
    writeInt(stats[47], saveData, 184);
    writeInt(stats[38], saveData, 144);
    writeInt(stats[39], saveData, 148);
    writeInt(stats[40], saveData, 152);
    writeInt(stats[41], saveData, 156);
    writeInt(stats[42], saveData, 160);
    writeInt(stats[43], saveData, 164);
    writeInt(stats[44], saveData, 168);
    writeInt(stats[51], saveData, 172);
    saveData[139] = (byte) stats[33];
    saveData[140] = (byte) stats[34];
    saveData[141] = (byte) stats[35];
    saveData[142] = (byte) stats[36];
    saveData[143] = (byte) stats[37];
    for (int i = 0; i < 16; i++) {
      writeInt(stats[i + 1], saveData, (i << 2) + 11);
      writeInt(stats[i + 17], saveData, (i << 2) + 75);
    }
    byte[] extra = !"".equals("") && "" != null ? "".getBytes() : null;
    saveRecord(SETTINGS_RECORD_NAME, saveData, 0, saveData.length, extra);
  }

  private static void changeState(int nextState) {
    // A request for the current state is ignored; otherwise onDraw applies it at the start of its
    // next frame.
    if (nextState != mapId) {
      stateFrame = 0;
      nextMapId = nextState;
      mapChangePending = true;
    }
  }

  // Bit 4 of a cell's flags marks it as disabled.
  private static void setItemEnabled(int section, int item, boolean enabled) {
    if (enabled) {
      cellFlags[section][item] = (short) (cellFlags[section][item] & ~4);
    }
    else {
      cellFlags[section][item] = (short) (cellFlags[section][item] | 4);
    }
  }

  static final void clearFlag(int bit, boolean p) {
    activeFlags &= ~(1 << bit);
    if ((1 << bit & 0x1f) != 0) {
      lowFlags &= ~(1 << bit);
    }
  }

  static final void setClip(FrameSource gfx, int x, int y, int w, int h) {
    gfx.setClip(x, y, w, h);
  }

  private static int decodeBitTree(int base, int numBits) {
    // Reads numBits bits high first; e.g. 3 bits 1, 0, 1 take m through 3, 6 and 13 and return 13
    // - 8 = 5.
    int m = 1;
    for (int cnt = numBits; cnt > 0; cnt--) {
      m = decodeBit(m + base) + (m << 1);
    }
    return m - (1 << numBits);
  }

  private static int readTextBlock(InputStream in) {
    int index = 0;
    try {
      // Layout: a block index byte, an entry count (capped at 1024), that many end offsets with
      // offset 0 left at 0, then the text bytes; e.g. ends 5 and 9 give entries of 5 and 4 bytes.
      index = readUnsignedByte(in);
      textCounts[index] = readInt32(in);
      if (textCounts[index] > 1024) {
        textCounts[index] = 1024;
      }
      textOffsets[index] = new int[textCounts[index] + 1];
      for (int i = 1; i < textCounts[index] + 1; i++) {
        textOffsets[index][i] = readInt32(in);
      }
      textBytes[index] = new byte[textOffsets[index][textCounts[index]]];
      readStreamBytes(in, textBytes[index], 0, textBytes[index].length);
    }
    catch (Exception e) {
    }
    return index;
  }

  public static InputStream openResource(String fullPath) {
    return getResourceAsStream("".getClass(), fullPath);
  }

  private static void loadSettings() {
    // read in the header, checking the version number
    if (saveData == null) {
      saveData = loadScriptBytes(SETTINGS_RECORD_NAME);
    }

    // A valid record is at least 200 bytes long with version 24 in byte 0.
    if (saveData != null && saveData.length >= 200 && saveData[0] == 24) {
      numberFormat = saveData[1];
      soundEnabled[0] = saveData[2] == 1;
      soundEnabled[1] = saveData[3] == 1;

      try {
        SoundEngine.setVolume(saveData[4]);
      }
      catch (Exception e) {
      }

      loadStats();
    }
    else {
      if (saveData == null || saveData.length != 200) {
        saveData = new byte[200];
      }

      // Otherwise defaults apply: number format from keyMapF[0], every sound slot on, and a fresh
      // record saved.
      numberFormat = keyMapF[0];
      for (int i = 0; i < 9; i++) {
        soundEnabled[i] = true;
      }

      saveSettings();
    }
  }

  /**
   * Event codes: 0 enter, 1 update, 2 paint, 3 leave, 4 and 5 resume and pause. Any exception ends
   * handling of the event silently, leaving its later steps undone.
   */
  // The title picture: frame of sprite 1 at the screen centre, moved by x, y.
  private static void paintIntro(FrameSource g, int x, int y, int frame, int flags) {
    sprites[1].drawFrame(g, frame, (screenWidth >> 1) + x, (screenHeight >> 1) + y, flags, 0, 0);
  }

  private void handleState(int event) {
    try {
      switch (mapId) {
        // State 1 makes the 32-entry sprite tables and turns all sound off; its first update moves
        // to state 2.
        case 1:
          if (event == 0) {
            textEncoding = "UTF-8";
            sprites = new SpriteData[32];
            spriteUsed = new boolean[32];
            usedPalettes = new int[32];
            entityValues = new int[32];
            entityTypes = new byte[32];
            entityIds = new short[32];
            letterFlags = new byte[26];
            for (int i = 0; i < 9; i++) {
              soundEnabled[i] = false;
            }
            gamePaused = false;
            numberFormat = 0;
          }
          if (event == 1) {
            changeState(2);
          }
          if (event == 4) {
            gamePaused = false;
          }
          if (event == 5) {
            gamePaused = true;
          }
          break;
        case 2:
          if (event == 0) {
            // State 2: the splash sprite (0) is loaded from /6 and shown while initResources'
            // steps run; at least 2000 ms pass before finishLoading can move on.
            openScript("/6");
            sprites[0] = loadSprite(0, 1, 0, 0, true, true, false);
            initResources();
            splashDirty = true;
            activeKeyMap = splashKeyMap;
            resetStateTimer();
          }
          if (event == 1) {
            updateLoading();
            if (elapsedTime > 2000) {
              finishLoading();
            }
          }
          // The splash is only painted again when marked dirty or a redraw is requested.
          if (event == 2 && (splashDirty || forceRedraw)) {
            currentGraphics.setColor(-16777216);
            fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
            sprites[0].drawFrame(currentGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
            splashDirty = false;
          }
          if (event == 3) {
            sprites[0] = null;
          }
          break;
        case 3:
          if (event == 0) {
            // State 3 asks about sound: cell 1 turns every slot on, after which loadSettings puts
            // back the saved music and sound flags if a valid record exists; cell 2 turns all of
            // them off.
            promptMode = 1;
            resetMenuState();
            resetMenuState();
            resetSection(1);
          }
          if (event == 1) {
            int choice = findTouchedCell(1, 0, 0, -1);
            // Sound slots are enabled before playing, because playSound stays silent while
            // soundEnabled[1] is false.
            if (choice == 1) {
              for (int i = 0; i < 9; i++) {
                soundEnabled[i] = true;
              }
              loadSettings();
              playSound(1, 17, false);
              changeState(5);
            }
            else if (choice == 2) {
              for (int i = 0; i < 9; i++) {
                soundEnabled[i] = false;
              }
              changeState(5);
            }
          }
          if (event == 2) {
            currentGraphics.setColor(0);
            fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
            drawLayer(1, 0, 0);
          }
          break;
        case 4:
          if (event == 0) {
            resetStateTimer();
            // State 4 is the loading screen, showing a random tip from texts 236 to 252.
            loadingScreen = 1;
            setCellVisible(3, 5, false);
            setCellText(3, 6, readBlockString(randomInRange(236, 253)));
          }
          if (event == 3) {
            loadingScreen = -1;
            activeKeyMap = null;
          }
          if (event == 1) {
            // When loading is done a prompt blinks, and a key event 6 or a release continues.
            if (loadFinished && resourcesReady) {
              if (isBlinkOn()) {
                setCellVisible(3, 5, true);
              }
              else {
                setCellVisible(3, 5, false);
              }
              if (pendingKey == 6) {
                finishLoading();
              }
              else if (hasTouch(4)) {
                finishLoading();
              }
            }
            else {
              updateLoading();
            }
            // progress bar width, optionally interpolated towards the next step
            int barWidth = layoutDefaults[3][2][5];
            int fill;
            if (smoothProgress && subStepCount > 0) {
              int nextCount = loadedCount + 2 < totalCount ? loadedCount + 2 : totalCount;
              int start = (loadedCount + 1) * barWidth / totalCount;
              fill = nextCount * barWidth / totalCount;
              int stepSize = (fill - start << 8) / subStepCount;
              int interpolated = toPixels(stepSize * (subStep + 1)) + start;
              if (interpolated <= fill) {
                fill = interpolated;
              }
            }
            else {
              // The bar fills to (loadedCount + 1) of totalCount; e.g. 9 steps, a bar 270 wide and
              // 4 done give 150.
              fill = (loadedCount + 1) * barWidth / totalCount;
            }
            setCellValue(3, 2, 5, fill <= barWidth ? fill : barWidth);
          }
          if (event == 2) {
            drawLayer(3, 0, 0);
          }
          break;
        case 5:
          // State 5 is the title: a release moves to state 6, and leaving frees sprite 1.
          if (event == 0) {
            resetMenuState();
            playSound(0, 4, true);
            resetStateTimer();
          }
          if (event == 1 && hasTouch(4)) {
            stopSoundIfEnabled(0);
            changeState(6);
          }
          if (event == 2) {
            currentGraphics.setColor(0);
            fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
            paintIntro(currentGraphics, 0, 0, 0, 0);
            if (isBlinkOn()) {
              drawCellAt(cellTexts[0][1], 0, 1, 0, 0);
            }
          }
          if (event == 3) {
            logoActive = false;
            sprites[1].release();
            sprites[1] = null;
          }
          break;
        case 6:
          if (event == 0) {
            // State 6 is the menu: all groups start hidden, and its shown event opens group 10, or
            // group 4 after leaving a round (hitTime).
            activeKeyMap = menuKeyMap;
            resetMenuState();
            disableAllGroups(false);
          }
          if (event == 6) {
            setButtonState(hitTime == 0 ? 10 : 4, true, true);
          }
          if (event == 1) {
            updateInput();
            updateButtons();
          }
          if (event == 2) {
            currentGraphics.setColor(0);
            fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
            drawGroups();
          }
          if (event == 4) {
            playSound(0, 4, true);
          }
          break;
        case 13:
          // State 13 is a round: saved stats are loaded again and the music is a random track from
          // 0 to 2.
          if (event == 0) {
            activeKeyMap = null;
            disableAllGroups(false);
            gamePaused = false;
            loadStats();
            int lastFilled = -1;
            // The first stats[42]/8+1 entries get stats[42]*10+100. Later ones are multiples of
            // typeHealth[0]. Example stats[42]=10: 200, 200, 400, 600.
            for (int n = 0; n < Actor.typeHealth.length; n++) {
              if (n <= stats[42] / 8) {
                Actor.typeHealth[n] = stats[42] * 10 + 100;
                lastFilled = n;
              }
              else {
                Actor.typeHealth[n] = (n - lastFilled + 1) * Actor.typeHealth[0];
              }
            }
            if (Actor.equippedItem != -1) {
              handleStateEvent(12, 1);
            }
            // One unit of stats[38] is used up per round.
            if (stats[38] > 0) {
              stats[38]--;
              saveSettings();
            }
            playSound(0, musicTrack = randomInRange(0, 3), true);
          }
          if (event == 6) {
            resetMenuState();
            setButtonState(6, true, true);
            // Stock in stats[40] or stats[39] shows cell 14 with frames 12 and 13 or 10 and 11,
            // and gives the player 4000 ms.
            if (stats[40] > 0 || stats[39] > 0) {
              setCellEnabled(2, 14, true);
              setCellValue(2, 14, 6, stats[40] > 0 ? 12 : 10);
              setCellValue(2, 14, 8, stats[40] > 0 ? 13 : 11);
              setCellEnabled(2, 15, true);
              player.timer = 4000;
            }
          }
          if (event == 1) {
            updateInput();
            updateButtons();
            if (!gamePaused) {
              // Actor input is skipped in player state 5, in tutorial state 2 and while
              // inputLocked.
              if (player.state != 5 && getTutorialState() != 2 && !inputLocked) {
                Actor.handleInput();
              }
              Actor.animUpdate();
              Actor.updateTimers();
              Actor.tickWorld();
              Actor.sortActors();
            }
          }
          if (event == 3) {
            stopSoundIfEnabled(0);
          }
          if (event == 2) {
            setClip(currentGraphics, 0, 0, screenWidth, screenHeight);
            Actor.updateAllObjects();
            // floating texts: x, y, remaining frames, direction, color, flag
            for (int n = 0; n < 10; n++) {
              if (floatingTexts[n][2] != 0) {
                drawTextAligned(currentGraphics, floatingTextStrings[n], floatingTexts[n][0], floatingTexts[n][1], 12, 12, 0, 0, 0,
                    floatingTexts[n][4], 0, floatingTexts[n][5] != 0);
                // Each floating text lives [2] frames and moves a pixel a frame in direction [3]:
                // 0 up, 1 down, 2 left, 3 right.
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
            drawGroups();
          }
          if (event == 4) {
            playSound(0, musicTrack, true);
          }
          // A pause from the platform during a round opens group 5.
          if (event == 5 && !gamePaused) {
            gamePaused = true;
            setButtonState(5, true, true);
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
    // [18] is read by text cells; buttons and sprites use [10] instead.
    cellState[section][item][18] = (short) (visible ? 1 : 0);
  }

  static final void drawRect(FrameSource gfx, int x, int y, int w, int h) {
    gfx.drawRect(x, y, w, h);
  }

  private static int readStreamByte() {
    int ret = 0;
    try {
      // A read error gives 0 but still counts a byte.
      ret = currentStream.read();
    }
    catch (Exception e) {
    }
    bytesLoaded++;
    return ret;
  }

  private static int decodeLength(int sym, int state) {
    // Length coder: 0 to 7 from the low tree for the posState, 8 to 15 from the middle one, 16 to
    // 271 from the high one; readResource adds 2.
    if (decodeBit(sym) == 0) {
      return decodeBitTree(sym + 2 + (state << 3), 3);
    }
    if (decodeBit(sym + 1) == 0) {
      return decodeBitTree(sym + 130 + (state << 3), 3) + 8;
    }
    return decodeBitTree(sym + 258, 8) + 16;
  }

  private static InputStream openDataStream(String filepath) {
    InputStream stream = null;
    // sourceMode 3 reads cacheBytes from readEnd onwards, and sourceMode 1 opens the resource. Any other
    // value returns null.
    if (sourceMode == 3) {
      stream = new ByteArrayInputStream(cacheBytes, readEnd, cacheBytes.length - readEnd);
    }
    else if (sourceMode == 1) {
      stream = openResource(filepath);
    }
    return stream;
  }

  private static void initCells() {
    // Fourteen layers; each one's tables are filled later by loadSection.
    cellState = new short[14][][];
    layoutDefaults = new short[14][][];
    layerAnimStamp = new int[14];
    cellFlags = new short[14][];
    cellTexts = new String[14][];
    for (int i = 0; i < 14; i++) {
      cellState[i] = null;
      layoutDefaults[i] = null;
      // One behind frameCounter, so every section starts out stale.
      layerAnimStamp[i] = frameCounter - 1;
      cellFlags[i] = null;
      cellTexts[i] = null;
    }
  }

  private static void loadSection(int section) {

    byte[] grid = readResource(section);

    // each record: 8 bytes of header, then (length + 1) shorts
    int len = 0;
    // Counts the records first: each is 8 header bytes then (n + 1) shorts, n being the short at
    // byte 8, which matches the n + 5 shorts read below; e.g. n 15 gives 40 bytes.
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
      // Short 4 of each record is that count n; resetSection uses it to copy n + 5 properties.
      layoutDefaults[section][item] = new short[recordLen];
      cellState[section][item] = new short[recordLen];
      cellTexts[section][item] = null;
      short[] layout = layoutDefaults[section][item];
      for (int i = 0; i < recordLen; i++) {
        layout[i] = readShort(grid, offset);
        offset += 2;
      }
      // Type 101: a negative [6] of -3 or -2 becomes flag 0x400 or 0x200 and [6] is cleared. The
      // sprite index is marked active and its parameter bit set. Java shifts by the count mod
      // 32, so parameters above 31 wrap.
      if (layout[0] == 101) {
        int anim = layout[7];
        if (anim >= 0) {
          switch (layout[6]) {
            case -3:
              anim |= 0x400;
              break;
            case -2:
              anim |= 0x200;
              break;
            default:
              break;
          }
          layout[6] = 0;
          layout[7] = (short) anim;
        }
        short spriteIndex = layout[5];
        short n_event_param = layout[8];
        if (spriteIndex > -1) {
          spriteUsed[spriteIndex] = true;
          if (n_event_param > -1) {
            usedPalettes[spriteIndex] |= 1 << n_event_param;
          }
        }
      }
      else if (layout[0] == 106) {
        // Buttons mark both their normal palette [7] and pressed palette [9] as used.
        short spriteIndex = layout[5];
        short palette = layout[7];
        short pressedPalette = layout[9];
        if (spriteIndex > -1) {
          spriteUsed[spriteIndex] = true;
          if (palette > -1) {
            usedPalettes[spriteIndex] |= 1 << palette;
          }
          if (pressedPalette > -1) {
            usedPalettes[spriteIndex] |= 1 << pressedPalette;
          }
        }
      }
    }

    resetSection(section);
  }

  // Channel 0 is music, 6-8 are fixed channels, the rest share channels 1-5.
  public static void playSound(int channel, int type, boolean repeat) {
    // Nothing plays while soundEnabled[1] is off, and music (channel 0) also needs
    // soundEnabled[0]. A loop is asked for with count 0, a single play with 1.
    if ((channel != 0 || soundEnabled[0]) && soundEnabled[1]) {
      try {
        if (channel == 0) {
          stopSoundIfEnabled(0);
          SoundEngine.playSound(0, type, repeat ? 0 : 1, 100, 0);
        }
        else {
          switch (channel) {
            case 6:
            case 7:
            case 8:
              stopSoundIfEnabled(channel);
              SoundEngine.playSound(channel, type, repeat ? 0 : 1, 100, 0);
              break;

            default: {
              boolean allBusy = false;
              // Effects take the first idle channel from 1 to 5; when all five are busy channel 1
              // is cut off and reused.
              for (int i = 1; i < 6; i++) {
                if (!SoundEngine.isPlaying(i)) {
                  stopSoundIfEnabled(i);
                  SoundEngine.playSound(i, type, repeat ? 0 : 1, 100, 0);
                  break;
                }
                if (i == 5) {
                  allBusy = true;
                }
              }
              if (allBusy) {
                stopSoundIfEnabled(1);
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
    return (readStreamByte() & 0xff) | ((readStreamByte() & 0xff) << 8);
  }

  private static int decodeReverseBitTree(int sym, int numBits) {
    // Like decodeBitTree, but the first bit read is the lowest; e.g. bits 1, 1, 0 give 3.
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
    latestPointerY = -1;
  }

  private static void resetSection(int section) {
    // Copies [4] + 5 properties from the loaded layout back into each cell, clears its flags and
    // restores its default text: text cells from text [17], buttons from [11], -1 meaning none.
    for (int i = layoutDefaults[section].length - 1; i >= 0; i--) {
      for (int j = layoutDefaults[section][i][4] + 5 - 1; j >= 0; j--) {
        cellState[section][i][j] = layoutDefaults[section][i][j];
      }
      cellFlags[section][i] = 0;
      if (cellState[section][i][0] == 102 && cellState[section][i][17] != -1) {
        cellTexts[section][i] = readBlockString(cellState[section][i][17]);
      }
      else if (cellState[section][i][0] == 106 && cellState[section][i][11] != -1) {
        cellTexts[section][i] = readBlockString(cellState[section][i][11]);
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
    return toPixels(i);
  }

  private static void resetMenuScroll() {
    bulletCount = 0;
    flagBits = 0;
    dragDistance = 0;
  }

  // fillPattern's 16x16 tile takes the ARGB colour, so it blends where the alpha is below 255.
  private static void setBlendColor(int color) {
    for (int i = 0; i < 256; i++) {
      patternTiles[patternIndex][i] = color;
    }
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
      // Areas under 256 pixels are drawn from the 256-entry tile in one call with the area's width
      // as scan length; larger ones in 16 x 16 tiles, the clip trimming the edges.
      if (width * height < 256) {
        drawRGB(gfx, patternTiles[patternIndex], 0, width, left, top, width, height, true, true, 0, -1, true);
      }
      else {
        int right = width + left;
        int bottom = height + top;
        for (; left < right; left += 16) {
          for (int tileY = top; tileY < bottom; tileY += 16) {
            drawRGB(gfx, patternTiles[patternIndex], 0, 16, left, tileY, 16, 16, true, true, 0, -1, true);
          }
        }
      }
      setClip(gfx, clipX, clipY, clipW, clipH);
    }
  }

  public static int intToFixed(int i) {
    // 8 fractional bits: 3 becomes 768; toPixels rounds back, 384 to 2 and 383 to 1.
    return i << 8;
  }

  private static void initButtons() {
    // The arrays are made once and reused; every group starts hidden, unflagged, in state 0 and at
    // origin 0, 0.
    if (groupEnabled == null) {
      groupEnabled = new boolean[groupCount];
    }
    if (groupFlags == null) {
      groupFlags = new int[groupCount];
    }
    if (groupStates == null) {
      groupStates = new int[groupCount];
    }
    if (cellCounts == null) {
      cellCounts = new int[groupCount][3];
    }

    for (int i = 0; i < groupCount; i++) {
      groupEnabled[i] = false;
      groupFlags[i] = 0;
      groupStates[i] = 0;
      cellCounts[i][0] = 0;
      cellCounts[i][1] = 0;
    }
    disableAllGroups(false);
  }

  private void handleStateEvent(int stateId, int event) {
    // Runs another state's handler by swapping mapId for the call and putting it back after.
    int savedMapId = mapId;
    mapId = stateId;
    handleState(event);
    mapId = savedMapId;
  }

  private static void updateButtons() {
    // Update events go to every shown group in state 1, from group 0 upwards.
    for (int i = 0; i < groupCount; i++) {
      if (groupEnabled[i] && !isLocked(i)) {
        dispatchEvent(groupIds[i], 1, 0);
      }
    }
  }

  
  /**
   * Bit 0x01 asks for a load and 0x02 for an unload, load winning when both are set; 0x04 alone
   * only returns true. Bits 0x08, 0x10 and 0x20 are options for loadSprite. Returns true only
   * after an unload or for 0x04.
   */
  private static boolean processSpriteRequest(int request) {
      boolean buildCache;
      int index, mask;
      
      new StringBuffer().append("Executing request : ").append(request);
      
      if ((spriteRequests[request] & 0x01) != 0) 
      {
          new StringBuffer().append("Processing request to load sprite : ").append(request);
          
          if (sprites[request] == null) 
          {
              new StringBuffer().append("Loading sprite : ").append(request);
              
              buildCache = (spriteRequests[request] & 0x08) != 0;
              final boolean releaseData = (spriteRequests[request] & 0x10) != 0;
              final boolean cacheMode = (spriteRequests[request] & 0x20) != 0;
              
              // After a load, bits 0x01 to 0x04 are cleared and the option bits kept.
              sprites[request] = loadSprite(request, spritePaletteMask[request], 0, 0, buildCache, releaseData, cacheMode);
              spriteRequests[request] &= (0xFF & ~0x07);
              
              return false;
          }
      } 
      else if ((spriteRequests[request] & 0x02) != 0) 
      {
          new StringBuffer().append("Processing request to unload sprite : ").append(request);
          
          // Mask 0xffff frees the whole sprite; otherwise only palettes in both the mask and
          // getFlagMask are freed and the unload bit cleared.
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
    // Any non-zero key slot counts, held or released.
    for (int i = start; i < 26; ++i)
      if ((keyStates[i] != 0)) return i;
    return -1;
  }

  
  private static void drawGroups()
  {
    for (int i = groupCount - 1; i >= 0; i--)
      if (groupEnabled[i])
      {
        dispatchEvent(groupIds[i], 2, 0);
        drawLayer(groupIds[i], cellCounts[i][0], cellCounts[i][1]);
        dispatchEvent(groupIds[i], 3, 0);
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
    return (f + 128) >> 8;
  }

  
  // The colour of the fills that follow; clearScreen's 0x7f000000 is half-transparent black.
  private static void setColor(int color)
  {
    currentGraphics.setColor(color);
  }

  
  private static void clearScreen()
  {
	setColor(0x7f000000);
	fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
  }

  
  static boolean isMenuEnabled(int group, int item) {
      return hasFlag(cellFlags[2][6], 1);
  }

  private static int tangentFixed(int a) {
      int s = cosFixed(a);
      
      if (s == 0)
          return Integer.MAX_VALUE;
      
      // The cosine of angle90 - a divided by the cosine of a, scaled by 256; a zero divisor gives
      // Integer.MAX_VALUE instead of throwing.
      return (cosFixed(angle90 - a) << 8) / s;
  }

  
  /**
   * Heading of (dx, dy) in fixedOne units: cosFixed(a) and cosFixed(angle90 - a) are its x and y
   * parts. The angle within the quadrant comes from the tangent table.
   */
  static int angleOf(int dx, int dy) {
      int a = dx == 0 ? angle90 : findBoundIndex(0, angle90, (Math.abs(dy) << 8) / Math.abs(dx));
      if (dx < 0) a = angle180 - a;
      if (dy < 0) a = angle360 - a;
      return a % angle360;
  }

  
  //     Get the fixed point cosine of an angle
  static int cosFixed(int a)
  {
    int i = 0;
    int r = 0;
    
    if (a < 0) a = -a;
      // cosineTable needs angle90 + 1 entries, since angle90 itself is looked up.
      a = a % angle360;
      
    if (a <= angle90)
    {
      r = cosineTable[a];
    } else if ((a < angle180)) {
      i = angle180 - a;
      r = -cosineTable[i];
    } else if ((a <= angle270)) {
      i = a - angle180;
      r = -cosineTable[i];
    } else {
      i = angle360 - a;
      r = cosineTable[i];
    }
    return r;
  }

  
  private static String getMenuLabel(int group, int index)
  {
      return cellTexts[13][26];
  }

  
  private static void initHudScreen()
  {
    groupStates[6] = 0;
    resetCell(6);
    updateSlots();
    if (stats[51] != -1)
    {
      for (int i = 1; i <= 4; i++)
        setCellEnabled(2, i, false);
    }
    else if (maxMoves == 3)
    {
      setCellEnabled(2, 3, false);
      setCellEnabled(2, 4, false);
    }
    setCellText(2, 11, formatWithSeparators(achievementCount, numberFormat));
    setCellText(2, 12, formatWithSeparators(distance, numberFormat));
  }

  
  // The milestone banner (2,24) that Actor.tickWorld writes every 500 m shows while countdown runs
  // from 0 to 240, one a frame; then bannerShown is cleared.
  private static void updateMilestoneBanner()
  {
    setCellVisible(2, 24, ++countdown < 240);
    bannerShown = countdown < 240;
  }

  
  private static int seekEntry(int pos) {
    int block;
    int length;
    int entry;
    int offset;
    
    for(block = blockCount - 1; ((block >= 0) && (blockStarts[block] > pos)); block--);
    
    if (currentBlock != block) 
    {
      currentBlock = block;
      releaseAll();
      
      if (currentBlock == 0) 
      {
        String spath = currentSource;
        
        currentSource = null;
        openScript(spath);
      } 
      else 
      {
    	currentStream = openDataStream(currentSource + "." + currentBlock);
        loadBlockOffsets();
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
    
    entry = pos - blockStarts[currentBlock];
    offset = blockOffsets[entry];
    length = blockOffsets[entry+1] - blockOffsets[entry];
    
    if (bytesLoaded != offset) 
    {
      if (bytesLoaded > offset) 
      {
        closeStream();
        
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
        offset -= bytesLoaded;
      }
      
      skipBytes(offset);
    }
    
    compressed = false;
    
    if (length > 0) 
    {
      setResourceFormat(readStreamByte() & 0xff);
      length--;
    }

    return length;
  }

  static boolean isMenuHidden(int group, int item) {
      return cellState[2][20][9] == 1;
  }

  
  /**
   * Decodes one bit with an adaptive 11-bit probability, where 2048 would mean a certain zero;
   * rangeSize serves as the range and rangeCode as the code value. With range 16777216 and
   * probability 1024 the bound is 8388608. A zero leaves range 8388608, shifts in one byte and
   * raises the probability by 32 to 1056; a one lowers it by 32 to 992.
   */
  private static int decodeBit(int i) {
      int b;
      long bound = (rangeSize >> 11) * probabilities[i];
      
      if (rangeCode < bound) 
      {
          rangeSize = bound;
          probabilities[i] += ((2048 - probabilities[i]) >> 5);
          
          // Renormalise once the range drops under 2^24; at most one byte of rangeInput is taken
          // per call, so rangeInputPos must stay inside the cached data.
          if (rangeSize < 16777216) 
          {
              rangeCode = (rangeCode << 8) | (rangeInput[rangeInputPos++] & 0xff);
              rangeSize <<= 8;
          }
          
          b = 0;
      } 
      else 
      {
          rangeSize -= bound;
          rangeCode -= bound;
          probabilities[i] -= probabilities[i] >> 5;
          
          if (rangeSize < 16777216) 
          {
              rangeCode = (rangeCode << 8) | (rangeInput[rangeInputPos++] & 0xff);
              rangeSize <<= 8;
          }
          
          b = 1;
      }
      
      return b;
  }

  
  //     Open the shop screen
  private static void initShopScreen()
  {
    if ((stats[51] != -1) && (stats[51] != 0))
    {
      firstRun = false;
      stats[51] = -1;
      saveSettings();
    }
    groupStates[4] = 0;
    resetCell(4);
    setFlagBit(4, true);
    if (stats[51] != -1) {
      stats[0] = 1200;
    }
    lockOn = false;
    buttonSlideActive = true;
    slideState = 3;
    slideOffset = 80;
    buttonRect[0] = cellState[11][6][2];
    buttonRect[1] = cellState[11][6][3];
    buttonRect[2] = cellState[11][6][5];
    buttonRect[3] = cellState[11][6][6];
    // Row height used by layoutShopRows and the drag code, so it must be set before
    // layoutShopRows runs.
    rowSpacing = 84;
    listRestX = cellState[11][5][2];
    menuPage = 0;
    setButtonLabels(0);
    activeColumn = 0;
    refreshMenuToggles();
    pathIndex = 0;
    layoutShopRows();

    for (int i = 0; i <= 2; i++)
    {
      activeColumn = i;
      drawScoreDigits(stats[(i + 48)] - 1);
    }
    activeColumn = 0;
    
    setCellEnabled(11, 80, Actor.equippedItem != -1);
    if (Actor.equippedItem != -1)
    {
      int frame = 0;
      switch (Actor.equippedItem / 6)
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
        
      setCellFrame(11, 80, frame + Actor.equippedItem % 6);
    }
    
    for (int i = 58; i <= 61; i++)
    {
      boolean enabled = stats[(i + 38 - 58)] > 0;
      setCellEnabled(11, i, enabled);
      if (enabled) { setCellText(11, i + 89 - 58, formatWithSeparators(stats[(i + 38 - 58)], numberFormat));
      }
    }
    
    setCellText(11, 87, stats[42] < scoreTable.length ? readBlockString(45) + formatWithSeparators(stats[42] + 1, numberFormat) : readBlockString(45) + readBlockString(46));
    if (stats[42] < scoreTable.length)
    {
      setCellText(11, 88, formatWithSeparators(scoreTable[stats[42]], numberFormat));
    }
    else
    {
      setCellVisible(11, 88, false);
      setCellEnabled(11, 73, false);
      setCellEnabled(11, 86, false);
    }
    setCellFrame(11, 71, stats[42] + 4);
    updateAchievements();
    if (buttonSlideActive)
    {
      for (int i = 1; i <= 4; i++) setCellValue(11, i, 2, savedPositions[(i - 1)]);
      int offset = 0;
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
    playSound(0, 4, true);
  }

  
  //     Replaces each `^NN` code in the label with non-breaking spaces and records,
  //     per code, its number, the line it falls on and its horizontal offset
  private static int[] parseHotkeys(int width, int height)
  {
    int pos = 0;
    int index = 0;
    int[] result = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    
    while (pos < label.length())
    {
      if (label.charAt(pos) == '^')
      {
        int code = -1;
        try { code = Integer.parseInt(label.substring(pos + 1, pos + 3));
        }
        catch (NumberFormatException e) {}
        int chars = screenWidth / currentFont.charWidth() + 2 + (screenWidth % currentFont.charWidth() != 0 ? 1 : 0);
        int filler = chars * currentFont.charWidth();
        String paddedLabel = label.substring(0, pos);
        for (int i = 0; i < chars; i++) paddedLabel = paddedLabel + '\u00a0';
        short[] size = currentFont.wrapText(paddedLabel, width, false);
        result[index] = code;
        result[(index + 1)] = size[0];
        result[(index + 2)] = (size[(size[0] << 1)] - (filler >> 1));
        label = paddedLabel + label.substring(pos + 3);
        index += 3;
      }
      else {
        pos++;
      }
    }
    return result;
  }

  
  /**
   * Cost of the next level of a stat whose current level is in stats[stat + 1]; unknown stats
   * cost -1. Level 2 of stat 0 costs 3+10+4 = 17; level 3 of stat 14 costs 2500+500+3000 = 6000,
   * the halving rounding down first.
   */
  static int levelCost(int stat)
  {
    int cost = 0;
    switch (stat)
    {
    case 0: 
      cost = 3 + stats[(stat + 1)] * 5 + stats[(stat + 1)] * stats[(stat + 1)];
      break;
    case 1: 
      cost = 20 + stats[(stat + 1)] * stats[(stat + 1)] * 10;
      break;
    case 2: 
      cost = 500 + stats[(stat + 1)] * 700;
      break;
    case 3: 
      cost = 1000 + stats[(stat + 1)] * 1500;
      break;
    case 4: 
      cost = 150 + stats[(stat + 1)] * 80 + stats[(stat + 1)] * stats[(stat + 1)] * 10;
      break;
    case 5: 
      cost = 15 + stats[(stat + 1)] * stats[(stat + 1)] * 5;
      break;
    case 6: 
      cost = 10 + stats[(stat + 1)] * 20;
      break;
    case 7: 
      cost = 5 + (stats[(stat + 1)] * stats[(stat + 1)] << 2);
      break;
    case 8: 
      cost = 6 + stats[(stat + 1)] * 13;
      break;
    case 9: 
      cost = 12 + (stats[(stat + 1)] * stats[(stat + 1)] << 2) / 2;
      break;
    case 10: case 11: 
      cost = 5 + stats[(stat + 1)] * 5;
      break;
    case 12: 
      cost = 3 + (stats[(stat + 1)] << 2);
      break;
    case 13: 
      cost = 1 + (stats[(stat + 1)] << 1);
      break;
    case 14: 
      cost = 2500 + stats[(stat + 1)] / 2 * 500 + stats[(stat + 1)] * 1000;
      break;
    case 15: 
      cost = 3 + (stats[(stat + 1)] << 2) + stats[(stat + 1)] * stats[(stat + 1)] / 2;
      break;
    default: 
      cost = -1;
    }
    return cost;
  }

  
  private static void closeShopScreen()
  {
    groupStates[4] = 2;
    setButtonState(4, false, false);
    if (dragging)
    {
      dragging = false;
      snapStarted = false;
      dragState = 2;
    }
    
    // Stores the x positions of cells 1 to 4 so initShopScreen can restore them.
    for (int i = 1; i <= 4; i++) savedPositions[(i - 1)] = cellState[11][i][2];
    if (buttonSlideActive) buttonSlideActive = false;
    firstRun = false;
    saveSettings();
  }

  
  private static void refreshLevelState() {
      int savedColumn = activeColumn;
      
      for(int col = 0; col <= 2; col++) 
      {
          activeColumn = col;
          drawScoreDigits(stats[48 + col] - 1);
      }
      
      activeColumn = savedColumn;
  }

  
  static final int redToGrey(int color)  {
      int c = color >> 16 & 0xff;
      return c | (color & ~0xffff | (c << 8));
  }

  
  private static void dragShopList()
  {
    if (isPointerPressed(0))
    {
      dragStart = latestPointerY;
      dragState = 1;
      dragging = false;
      snapStarted = false;
      scrollStep = 0;
      selectDelay = 1;
    }
    else if ((isPointerDragged(0)) && (dragState == 1))
    {
      selectDelay = 3;
      int dragY = latestPointerY;
      int diff = dragY - dragStart;
      // Limits one frame's drag to half a row; with rowSpacing 84 the step is at most 42 pixels
      // either way.
      if ((diff > rowSpacing >> 1) || (diff < -(rowSpacing >> 1)))
      {
        if (diff > rowSpacing >> 1) diff = rowSpacing >> 1;
        else diff = -(rowSpacing >> 1);
      }
      scrollPos -= diff;
      if (scrollPos < scrollLimits[menuPage][0])
      {
        diff -= scrollLimits[menuPage][0] - scrollPos;
        scrollPos = scrollLimits[menuPage][0];
      }
      else if (scrollPos > scrollLimits[menuPage][1])
      {
        diff += scrollPos - scrollLimits[menuPage][1];
        scrollPos = scrollLimits[menuPage][1];
      }
      scrollStep = diff;
      dragStart = dragY;
      scrollShopRows(diff);
    }
    // Java binds && before ||, so this runs on a release while dragging, or whenever dragState is
    // 3, released or not.
    if ((isPointerReleased(0)) && (dragState == 1) || (dragState == 3))
    {
      selectDelay = (selectDelay == 1 ? 0 : 3);
      dragging = true;
      snapStarted = false;
      if (dragState == 3) dragState = 4;
      scrollStep <<= 3;
      if (Math.abs(scrollStep) > 30) { scrollStep = (scrollStep > 0 ? 30 : -30);
      }
    }
    if (dragging)
    {
      if (Math.abs(scrollStep) > 5)
      {
        scrollStep += (scrollStep > 0 ? -2 : 2);
        scrollPos -= scrollStep;
        if ((scrollPos < scrollLimits[menuPage][0]) || (scrollPos > scrollLimits[menuPage][1]))
        {
          scrollPos += scrollStep;
          scrollStep = 0;
        }
        else
        {
          scrollShopRows(scrollStep);
        }
      }
      else
      {
        if (!snapStarted)
        {
          snapStarted = true;
          // Rows rest at multiples of rowSpacing plus 47, measured on cell 7, and the nearer one
          // is chosen. With rowSpacing 84 and offset 130 the remainder 46 is at least 42, so the
          // target is 2*84+47 = 215, reached in steps of 5.
          int offset = cellState[11][7][3] - 47;
          if (offset % rowSpacing == 0)
          {
            dragging = false;
            snapStarted = false;
            dragState = 2;
            return;
          }
          if (offset - rowSpacing * (offset / rowSpacing) >= rowSpacing >> 1)
          {
            scrollBack = false;
            snapRow = (offset / rowSpacing + 1);
            scrollStep = 5;
          }
          else
          {
            scrollBack = true;
            snapRow = (offset / rowSpacing);
            scrollStep = -5;
          }
        }
        int correction = 0;
        for (int i = 7; i <= 42; i++)
        {
          int y = cellState[11][i][3] + scrollStep;
          if ((i == 7) && (scrollStep != 0))
          {
            // correction trims the final step so cell 7 lands exactly on the target; every row cell gets
            // the same correction.
            if (scrollBack) { if (y < rowSpacing * snapRow + 47) correction = rowSpacing * snapRow + 47 - y;
            } else if (y > rowSpacing * snapRow + 47) correction = rowSpacing * snapRow + 47 - y;
            scrollPos -= scrollStep + correction;
          }
          setCellValue(11, i, 3, y + correction);
          if ((i == 42) && (cellState[11][7][3] == rowSpacing * snapRow + 47))
          {
            dragging = false;
            snapStarted = false;
            dragState = 2;
          }
        }
      }
    }
  }

  
  private static int findNextActiveSprite(int start)
  {
    for (int i = start; i < 32; i++)
      if ((spriteRequests[i] & 0x3) != 0) return i;
    return -1;
  }

  
  //     Lays out the four rows of the shop list for the current page and resets the scroll position
  private static void layoutShopRows()
  {
    for (int i = 7; i <= 34; i += 9)
    {

      for (int cell = i; cell <= i + 3; cell++)
      {
        if (cell == i + 10 - 7) { setCellEnabled(11, cell, menuPage == 2);
        }
        else if (i == cell) { setCellEnabled(11, cell, true);
        } else {
          setCellEnabled(11, cell, true);
        }
      }
      for (int cell = i + 4; cell <= i + 5; cell++)
      {
        if (cell == i + 12 - 7) {
          setCellValue(11, cell, 6, menuPage == 2 ? 4 : 2);
          setCellValue(11, cell, 8, menuPage == 2 ? 5 : 3);
          setCellEnabled(11, cell, menuPage != 1);
        }
        else
        {
          setCellEnabled(11, cell, menuPage != 3);
        }
      }
      for (int cell = i + 6; cell <= i + 8; cell++) {
        setCellVisible(11, cell, true);
      }
    }
    for (int i = 0; i < 4; i++)
    {
      for (int cell = 7; cell < 16; cell++)
      {
        // Each row sits rowSpacing below the previous, counted from the default y of the first
        // row.
        setCellValue(11, i * 9 + cell, 3, layoutDefaults[11][cell][3] + rowSpacing * i);
        if (cell == 8)  {
          int iconCell = i * 9 + cell;
          int iconSprite = menuPage == 1 ? 12 : 4;
          int iconFrame = cellOffsets[menuPage][activeColumn] + i;
          cellState[11][iconCell][5] = ((short)iconSprite);
          cellState[11][iconCell][6] = ((short)iconFrame);
          cellState[11][iconCell][12] = 0;
          cellState[11][iconCell][9] = 0;
        }
        if (cell == 14)
        {

          if (menuPage == 2) {
            int rank = Actor.highestFlagBit(i + 33);
            if (rank >= 5) { setCellVisible(11, i * 9 + cell, false);
            } else {
              setCellVisible(11, i * 9 + cell, true);
              setCellText(11, i * 9 + cell, formatWithSeparators(menuIconIds[rank][i], numberFormat));
            }
          } else if (menuPage == 1) {
            setCellText(11, i * 9 + cell, formatWithSeparators(choiceTable[menuPage][activeColumn][i], numberFormat));
          } else {
            setCellVisible(11, i * 9 + cell, isItemVisible(11, i * 9 + 12));
            setCellText(11, i * 9 + cell, formatWithSeparators(choiceTable[menuPage][activeColumn][i], numberFormat));
          }
        }
        if (cell == 13) setCellText(11, i * 9 + cell, readBlockString(labelIndexA[menuPage][activeColumn] + i));
        if (cell == 15) { setCellText(11, i * 9 + cell, readBlockString(labelIndexB[menuPage][activeColumn] + i));
        }
      }
      for (int mode = 0; mode <= 1; mode++) {
        refreshCells(mode);
      }
    }
    pathIndex = 0;
    scrollPos = 0;
    if (cellState[11][7][3] != layoutDefaults[11][7][3]) {
      for (int i = 7; i <= 42; i++)
        setCellValue(11, i, 3, layoutDefaults[11][i][3]);
    }
    dragState = 4;
  }

  
  
  private static void handleMenuSelect(int id, int value)
  {
    int chosenAgain;
    switch (menuPage)
    {
    case 0: 
      if (id == 0)
      {
        stats[(activeColumn + 45)] |= 1 << value;
        refreshCells(id);
        chosenAgain = stats[(activeColumn + 48)] == value + 1 ? 1 : 0;
        stats[(activeColumn + 48)] = (chosenAgain != 0 ? 0 : value + 1);
        refreshCells(1);
        drawScoreDigits(stats[(activeColumn + 48)] - 1);
      }
      else
      {
        chosenAgain = stats[(activeColumn + 48)] == value + 1 ? 1 : 0;
        stats[(activeColumn + 48)] = (chosenAgain != 0 ? 0 : value + 1);
        refreshCells(id);
        drawScoreDigits(stats[(activeColumn + 48)] - 1);
      }
      break;
    case 1: 
      if (id == 1)
      {
        if (Actor.equippedItem != -1) {
          int col = Actor.equippedItem % 6;
          int row = Actor.equippedItem / 6;
          stats[0] += choiceTable[menuPage][row][col];
          if ((value == Actor.equippedItem % 6) && (activeColumn == Actor.equippedItem / 6)) Actor.equippedItem = -1; else
            Actor.equippedItem = (activeColumn * 6 + value);
        } else {
          Actor.equippedItem = (activeColumn * 6 + value);
        }
        refreshCells(id);
      }
      break;
    case 2: 
      if (id == 0)
      {
        // Sets the lowest clear bit of five; with all five set nothing changes, matching the rank
        // of 5 that layoutShopRows hides.
        for (int i = 0; i < 5; i++) {
          if ((stats[(value + 33)] & 1 << i) == 0) {
            stats[(value + 33)] |= 1 << i;
            break;
          }
        }
        refreshCells(id);
        setCellAnim(11, 85, 4, -2, 0);
        setCellEnabled(11, 85, true);
        resetCellAnim(11, 85);
        playSound(1, 6, false);
      }
      break;
    case 3: 
      if (id == 0)
      {
        stats[value + 38] += 1;
        if (value == 0) addStat(7, 1);
        saveSettings();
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
    if ((Actor.equippedItem == -1) && (isItemEnabled(11, 68))) { setCellEnabled(11, 68, false); } else if ((Actor.equippedItem != -1) && (!isItemEnabled(11, 68))) { setCellEnabled(11, 68, true);
    }
    boolean enabled = false;
    for (int i = 38; i <= 41; i++) {
      if (stats[i] > 0) { enabled = true;
        break;
      }
    }
    if ((enabled) && (!isItemEnabled(11, 70))) { setCellEnabled(11, 70, true); } else if ((!enabled) && (isItemEnabled(11, 70))) { setCellEnabled(11, 70, false);
    }
  }

  
  //     Add to a stat's progress, capped at the cost of its current level
  static void addStat(int stat, int exp)
  {
    if (!isAtLeast(stats[(stat + 17)], levelCost(stat)))
    {
      stats[(stat + 17)] += exp;
      if (isAtLeast(stats[(stat + 17)], levelCost(stat)))
      {
        stats[(stat + 17)] = levelCost(stat);
      }
    }
  }

    static String formatWithSeparators(int number, int style)
    {
        if (number < 1000) return "" + number;
        String separator = " ";

        switch (style)
        {
            case 1:
            case 3:
            case 5:
            case 16:
                separator = ".";
                break;

            case 2:
            case 4:
            case 6:
            case 10: // no separator below 10000, a space otherwise
                if (number < 10000) separator = "";
                break;

            case 11:
            case 14:
                if (number >= 10000) separator = "."; else separator = "";
                break;

            case 12:
            case 13:
                break; // keeps the space separator

            case 0:
            case 7:
            case 8:
            case 9:
            case 15:
            case 17:
                separator = ",";
                break;

            default:
                return "" + number;
        }

        int rem = number % 1000 < 0 ? -(number % 1000) : number % 1000;
        int quot = number / 1000;
        String out = "";

        while (rem != 0 || quot != 0)
        {
            if (rem < 10)
            {
                out = "00" + (rem < 0 ? -rem : rem) + out;
            }
            else if (rem < 100)
            {
                out = "0" + (rem < 0 ? -rem : rem) + out;
            }
            else
            {
                out = (rem < 0 ? -rem : rem) + out;
            }
            rem = quot % 1000;
            quot = quot / 1000;
            if (quot != 0)
            {
                out = separator + out;
            }
            else if (rem != 0)
            {
                out = rem + separator + out;
                rem = 0;
            }
        }
        return out;
    }

    private static int shiftMapColumns()
    {
        int direction;
        if ((getCellFrame(6, 6) == 91 && cellState[6][5][2] >= 120) || (getCellFrame(6, 24) == 106 && cellState[6][23][2] <= 440))
        {
            if (getCellFrame(6, 6) == 91 && cellState[6][5][2] >= 120)
            {
                int diff = cellState[6][5][2] - 120;
                for (int col = 5; col <= 28; col++)
                {
                    setCellValue(6, col, 2, cellState[6][col][2] - diff);
                }
                direction = -1;
            }
            else
            {
                int diff = 440 - cellState[6][23][2];
                for (int col = 5; col <= 28; col++)
                {
                    setCellValue(6, col, 2, cellState[6][col][2] + diff);
                }
                direction = 1;
            }
        }
        else
        {
            direction = 0;
        }

        return direction;
    }

    private static int getFlagMask(int idx)
    {
        int mask = 0;
        if (sprites[idx] == null) return 0;
        for (int i = 0; i < 16; i++)
            if (sprites[idx].isBitSet(i))
                mask |= 1 << i;
            else if ((spriteRequests[idx] & 32) != 0)
            {
            }
        return mask;
    }

    private static void setPointerState(int pointer, int state)
    {
        pointerStates[pointer] = state;
        if (pointer == 0) firstPointerState = state;
    }

    private static int findReleasedKey()
    {
        int i = fallLimit;
        while (--i >= 0)
        {
            if (keyStates[i] < 0) return i;
        }
        return -1;
    }

    // The MIME type of a sound's format code (the format byte of its pack entry).
    static String getContentType(int type)
    {
        return contentTypes[type];
    }

    private static boolean loadSound(int idx)
    {
        if (soundLoadFlags[idx] == 0) return true;

        if ((soundLoadFlags[idx] & 0x5) != 0)
        {
            // --- Load sound ---
            if (SoundEngine.hasData(idx))
            {
                // Already loaded, skip
                new StringBuffer().append(" Sound ").append(idx).append(" already loaded");
                return true;
            }
            new StringBuffer().append(" Loading Sound Resource: ").append(idx);

            try
            {
                SoundEngine.setData(readResource(idx), resourceFormat, idx, false, 1);
                soundLoadFlags[idx] &= ~1; // clear load bit
            } catch (Exception e)
            {
            }
            return false; // not complete
        }
        else if ((soundLoadFlags[idx] & 0xA) != 0)
        {
            // --- Unload sound ---
            if (!SoundEngine.hasData(idx))
            {
                // Already unloaded, skip
                new StringBuffer().append(" Sound ").append(idx).append(" already unloaded");
                return true;
            }
            new StringBuffer().append(" Unloading snd ").append(idx);

            try
            {
                SoundEngine.releaseData(idx);
            } catch (Exception e)
            {
            }

            return true; // done
        }
        return false; // nothing to do
    }

    @Override
    public final void onResume()
    {
        resumeGame();
        handleState(4);
    }

    @Override
    protected final boolean CM_isSoundOpen()
    {
        return super.CM_isSoundOpen();
    }

    @Override
    protected final boolean ExitGameTips()
    {
        return super.ExitGameTips();
    }

    @Override
    protected final int GetMoneyPointers()
    {
        return super.GetMoneyPointers();
    }

    @Override
    protected final int GetSensorValue()
    {
        return super.GetSensorValue();
    }

    @Override
    protected final boolean ScreenShot()
    {
        return super.ScreenShot();
    }

    @Override
    protected final boolean ShareGame()
    {
        return super.ShareGame();
    }

    @Override
    protected final boolean ShowMoneyAd()
    {
        return super.ShowMoneyAd();
    }

    @Override
    protected final boolean SpendMoneyPointers(int n)
    {
        return super.SpendMoneyPointers(n);
    }

    @Override
    protected final void markSlotUsed(int keyCode)
    {
        byte slot = mapKey(keyCode);
        if (keyEvents != null && keyEvents[slot] <= 0)
        {
            if (keyEvents[slot] < 0) keyEvents[slot] = 0;
            if (keyEvents[slot] < 126) keyEvents[slot]++;
        }
    }

    @Override
    protected final void clearSlotUsed(int keyCode)
    {
        byte slot = mapKey(keyCode);
        if (cGame.keyEvents != null && cGame.keyEvents[slot] > 0)
        {
            cGame.keyEvents[slot] = (byte) -cGame.keyEvents[slot];
        }
    }

    cGame(AppManager app, ScreenManager display)
    {
        instance = this;
        pendingAction = -1;
        appManager = app;
        platformCallback = display;
        SoundEngine.init(0);
        initLookupTables();
        initCells();
        initButtons();
        loadSettings();
        changeState(1);
    }

    protected final void init()
    {
        if (pendingAction < 0)
        {
            screenWidth = SCREEN_WIDTH;
            screenHeight = SCREEN_HEIGHT;

            keyStates = new byte[fallLimit];
            keyEvents = new byte[fallLimit];

            firstPointerState = 0;
            if (pointerPressed == null)
            {
                pointerXs = new int[10];
                pointerYs = new int[10];
                previousPointerXs = new int[10];
                previousPointerYs = new int[10];
                lastPointerXs = new int[10];
                lastPointerYs = new int[10];
                pointerStates = new int[10];
                pointerPressed = new boolean[10];
                pointerReleased = new boolean[10];
                pointerDragged = new boolean[10];
            }
            for (int i = 0; i < 10; i++)
            {
                pointerStates[i] = 0;
            }
            long seed = System.currentTimeMillis();
            if (random == null) random = new Random(seed);
            else random.setSeed(seed);

            pendingAction = 0;
            new Thread(this).start();
        }
    }

    protected final void releaseBuffers()
    {
        keyStates = null;
        keyEvents = null;
        archiveEntries = null;
        SoundEngine.thread = null;
        System.gc();
    }

    protected final void stopAudio()
    {
        if (!paused)
        {
            paused = true;
            SoundEngine.stopAll();
        }
    }

    @Override
    protected final boolean ZhiFuMoneyAd(int v)
    {
        return super.ZhiFuMoneyAd(v);
    }

    @Override
    public final void onDraw(FrameSource graphics)
    {
        drawGraphics = graphics;
        if (!paused && !running)
        {
            running = true;
            // Each frame, keyStates takes a snapshot of keyEvents before it is aged. A positive
            // count is in use and grows by one per frame up to 126, which keeps it inside a byte;
            // a negative value is released and drops to 0 on the next frame.
            for (int i = 0; i < fallLimit; i++)
            {
                keyStates[i] = keyEvents[i];
                if (keyEvents[i] != 0)
                {
                    if (keyEvents[i] < 0) keyEvents[i] = 0;
                    else if (keyEvents[i] < 126)
                    {
                        keyEvents[i]++;
                        if (i >= 18) keyEvents[i] = (byte) -keyEvents[i];
                    }
                }
            }

            if (backlightTimer > 0)
            {
                if (backlightTimer != Integer.MAX_VALUE) backlightTimer -= frameDelta;
                refreshState();
            }
            switch (firstPointerState)
            {
                case 1:
                    setPointerState(0, 4);
                    break;
                case 2:
                    setPointerState(0, 0);
                    break;
            }
            for (int i = 0; i < 10; i++)
            {
                switch (pointerStates[i])
                {
                    case 1:
                        setPointerState(i, 4);
                        break;
                    case 2:
                        setPointerState(i, 0);
                        break;
                }
                // Copied before lastPointerXs/Ys take the new hit positions, so previousPointerXs/Ys hold
                // the previous frame's pointer position.
                previousPointerXs[i] = lastPointerXs[i];
                previousPointerYs[i] = lastPointerYs[i];
            }
            if (firstPressed)
            {
                setPointerState(0, 1);
                firstPressed = false;
            }
            else if (firstReleased)
            {
                setPointerState(0, 2);
                firstReleased = false;
                firstDragged = false;
            }
            else if (firstDragged)
            {
                setPointerState(0, 3);
                firstDragged = false;
            }
            latestPointerX = firstPointerX;
            latestPointerY = firstPointerY;
            for (int i = 0; i < 10; i++)
            {
                if (pointerPressed[i])
                {
                    setPointerState(i, 1);
                    pointerPressed[i] = false;
                }
                else if (pointerReleased[i])
                {
                    setPointerState(i, 2);
                    pointerReleased[i] = false;
                    pointerDragged[i] = false;
                }
                else if (pointerDragged[i])
                {
                    setPointerState(i, 3);
                    pointerDragged[i] = false;
                }
                lastPointerXs[i] = pointerXs[i];
                lastPointerYs[i] = pointerYs[i];
            }

            frameDelta = (int) ((lastFrameTime = System.currentTimeMillis()) - lastTickTime);
            if (frameDelta < 0) frameDelta = 0;
            if (frameDelta > 1000) frameDelta = 1000;
            lastTickTime = lastFrameTime;
            idleTicks += frameDelta;
            frameCounter++;
            try
            {
                canvasRef = graphics;
                currentGraphics = graphics;
                if (mapChangePending)
                {
                    int newMapId = nextMapId;
                    if (mapId >= 0)
                    {
                        handleStateEvent(mapId, 7);
                        handleStateEvent(mapId, 3);
                    }

                    // wait until the active slot has been released
                    while (activeSlot > 0)
                    {
                    }
                    activeSlot = 0;
                    mapId = newMapId;
                    handleStateEvent(mapId, 0);
                    handleStateEvent(mapId, 6);
                    mapTimers[mapId][0] = 0;
                    mapChangePending = false;
                    stateFrame = elapsedTime = 0;
                }

                touchEvents = pendingTouchEvents;
                // only the held bit of the latest touch state carries over
                pendingTouchEvents = latestTouchBits & ~5;
                prevDownX = pointerX;
                prevDownY = pointerY;
                flipX = pointerDownX;
                flipY = pointerDownY;
                flipEndX = releaseX;
                flipEndY = releaseY;

                if (hasTouch(1) && !checkAutoFire() && !gamePaused) handleState(30);
                if (hasTouch(2) && !checkAutoFire() && !gamePaused) handleState(31);
                int time = (int) (System.currentTimeMillis() - frameTime);
                int flipDX = flipEndX - flipX;
                int flipDY = flipEndY - flipY;
                boolean flipTap = Math.abs(flipDX) < 10 && Math.abs(flipDY) < 10 && time <= 500;
                if (flipTap && hasTouch(4) && !checkAutoFire() && !gamePaused) handleState(33);
                if (hasTouch(4) && !checkAutoFire() && !gamePaused) handleState(32);

                handleState(1);
                stateFrame++;
                elapsedTime += frameDelta;
                SoundEngine.resume();
                if (debugDraw || fadeActive)
                {
                    currentGraphics.setColor(0);
                    fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
                }
                handleState(2);
                if (mapId >= 0) mapTimers[mapId][0]++;
            }
            catch (Exception e)
            {
                pendingAction = -1;
            }
            running = false;
            drawGraphics = null;
        }
    }

    @Override
    protected final boolean onKeyEvent(String KeyEvent, int code)
    {
        if (eventIndex == 6)
        {
            setButtonState(0, false, true);
            if (stats[41] > 0)
            {
                gamePaused = false;
                setCellEnabled(2, 14, true);
                setCellValue(2, 14, 6, 14);
                setCellValue(2, 14, 8, 15);
                setCellEnabled(2, 15, true);

                player.timer = 4000;
            }
            else if (Actor.equippedItem != 13 && Actor.equippedItem != 17)
            {
                setButtonState(6, false, false);
                setButtonState(spins == 0 ? 3 : 2, true, true);
            }
            else
            {
                gamePaused = false;
                player.setState(5);
                Actor.bossActive = true;
            }
            panelChoice = 0;
        }
        eventIndex = -1;
        return false;
    }

    @Override
    protected final boolean handleDialog(final boolean first, boolean second, final String text)
    {
        return super.handleDialog(first, second, text);
    }

    protected final void resumeGame()
    {
        if (paused)
        {
            long now = System.currentTimeMillis();
            lastFrameTime = lastTickTime = lastLoopTime = now;
            paused = false;
            startGame();
            fadeActive = true;
            if (!running) tickGame();
            refreshState();
        }
    }

    protected final void startGame()
    {
        clearBuffers();
        if (platformCallback != null &&
                platformCallback.getCurrent() != this)
        {
            platformCallback.setCurrent(this);
        }
    }

    @Override
    protected final boolean onCommand(String text)
    {
        switch (eventIndex)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                stats[0] += eventStepTable[eventIndex];
                addStat(13, 1);
                updateAchievements();
                break;
            case 6:
                setButtonState(0, false, false);
                setCellValue(2, 25, 2, player.posX);
                setCellValue(2, 25, 3, player.posY);
                setCellValue(2, 26, 2, player.posX);
                setCellValue(2, 26, 3, player.posY - 120);
                setCellEnabled(2, 25, true);
                setCellEnabled(2, 26, true);
                achievementCount += eventStepTable[eventIndex];
                panelChoice = 0;
                break;
        }
        resetMenuState();
        eventIndex = -1;
        return true;
    }

    @Override
    public final void onPointerPressed(int x, int y)
    {
        int id = currentPointer;
        if (id == 0)
        {
            firstPointerX = x;
            firstPointerY = y;
        }
        pointerXs[id] = x;
        pointerYs[id] = y;
        pointerPressed[id] = true;
        if (id == 0) firstPressed = true;
        frameTime = System.currentTimeMillis();
        pointerX = x;
        pointerY = y;
        pointerDownX = x;
        pointerDownY = y;
        touchX = x;
        touchY = y;
        latestTouchBits = 3;
        pendingTouchEvents |= latestTouchBits;
    }

    @Override
    public final void onPointerDragged(int x, int y)
    {
        int id = currentPointer;
        if (id == 0)
        {
            firstPointerX = x;
            firstPointerY = y;
        }
        pointerXs[id] = x;
        pointerYs[id] = y;
        pointerDragged[id] = true;
        if (id == 0) firstDragged = true;
        pointerDeltaX = x - pointerX;
        pointerDeltaY = y - pointerY;
        pointerX = x;
        pointerY = y;
        touchX = x;
        touchY = y;
        latestTouchBits = 2;
        pendingTouchEvents |= latestTouchBits;
    }

    @Override
    public final void onPointerReleased(int x, int y)
    {
        int id = currentPointer;
        if (id == 0)
        {
            firstPointerX = x;
            firstPointerY = y;
        }
        pointerXs[id] = x;
        pointerYs[id] = y;
        pointerReleased[id] = true;
        if (id == 0) firstReleased = true;
        pointerDeltaX = x - pointerX;
        pointerDeltaY = y - pointerY;
        pointerX = x;
        pointerY = y;
        releaseX = x;
        releaseY = y;
        latestTouchBits = 4;
        pendingTouchEvents |= latestTouchBits;
    }

    @Override
    public final void run()
    {
        try
        {
            startGame();
            running = false;
            while (pendingAction >= 0)
            {
                if (!paused)
                {
                    tickGame();
                    renderFrame();
                    fadeActive = false;
                    long now = System.currentTimeMillis();
                    lastLoopTime = Math.min(lastLoopTime, now);
                    if (menuMode >= 0)
                    {
                        if (menuMode == 0) Thread.yield();
                        else Thread.sleep(menuMode);
                    }
                    else
                    {
                        long elapsed = now - lastLoopTime;
                        Thread.sleep(Math.max(1, frameIntervalMs - elapsed));
                    }
                    lastLoopTime = System.currentTimeMillis();
                }
                else
                {
                    lastLoopTime = Math.min(lastLoopTime, System.currentTimeMillis());
                    Thread.sleep(1);
                }
            }
        }
        catch (Exception e)
        {
            pendingAction = -1;
        }
        releaseBuffers();
        appManager.exit();
    }

    @Override
    public final void setScreenSize(final int width, final int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public final void onStop()
    {
        stopAudio();
        handleState(5);
    }
}
