package com.bribetec.android.CrazyHippoPro.MIDletName;
import java.util.Random;

public final class cGame extends BaseGame implements Updatable, Runnable
{
    static int frameDelta;
    public static int[] intTable;
    public static int[] levelIds;
    private static short[] shortTable;
    private static short[] shortData;
    private static byte[] imageData;
    private static byte[] soundLoadFlags;
    private static byte[] byteTable;
    public static int mainState;
    static int pendingAction;
    private static byte[] slotFlags;
    private static byte[] musicData;
    private static byte[] byteData;
    static boolean paused;
    private static boolean debugDraw;
    private static short[] shortBuffer;
    public static int subState;
    public static Sprite[] sprites;
    private static int level;
    private static int comboCount;
    private static int comboTimer;
    private static boolean mapChangePending;
    private static int flipEndY;
    private static int ammo;
    private static int ammoMax;
    private static int pointerDownY;
    private static int touchX;
    private static int touchY;
    private static int releaseX;
    private static int releaseY;
    private static int pointerX;
    private static int pointerY;
    private static int pointerDeltaX;
    private static int pointerDeltaY;
    private static int keyMapA;
    private static int keyMapB;
    private static int prevDownX;
    private static int prevDownY;
    private static int flipX;
    private static int flipY;
    private static int flipEndX;
    private static Random random;
    private static int flagByte;
    private static long lastFrameTime;
    private static boolean fadeActive;
    private static ScreenManager platformCallback;
    private static boolean running;
    private static AppManager appManager;
    private static long lastTickTime;
    private static int idleTicks;
    private static int frameCounter2;
    private static int lastKey;
    private static int firstPointerState;
    private static int firstPointerX;
    private static int firstPointerY;
    private static int hudH;
    private static int hudPad;
    private static boolean firstPressed;
    private static boolean firstReleased;
    private static boolean firstDragged;
    private static int currentPointer;
    private static int[] hitBoxX;
    private static int[] hitBoxY;
    private static int[] menuItemW;
    private static int[] menuItemH;
    private static int[] lastPointerXs;
    private static int[] lastPointerYs;
    private static boolean[] menuItemEnabled;
    private static boolean[] menuItemVisible;
    private static boolean[] menuItemSelected;
    public static boolean paused2;
    public static int selectedIndex;
    private static byte[][] archiveEntries;
    public static int[] valueTable;
    public static FrameSource currentGraphics = null;
    private static FrameSource canvasRef = null;
    private static FrameSource drawGraphics = null;
    static int screenWidth = 800;
    static int screenHeight = 480;
    private static int frameIntervalMs = 40;
    private static int menuMode = -1;
    private static int fallLimit = 25;
    public static Actor hud;
    private static int currentMapIndex;
    private static int activeSlot;
    private static int[][] mapTimers;
    private static int[] workTable;
    static short[][][] cellState;
    static int stepValue;
    private static long frameTime;
    static boolean enabled;
    static boolean active;
    static int indexValue;
    private static int actionTimer;
    static int cooldown;
    public static int offsetX;
    public static int offsetY;
    static int[] stats;
    static int achievementCount;
    static int coordX;
    static int coordY;
    private static int[] eventStepTable;
    private static int eventIndex;
    private long lastLoopTime;

    static String formatWithSeparators(int number, int style)
    {
        if (number < 1000) return "" + number;
        String suffix = " ";

        // Unlisted styles return plain digits. Styles 2, 4, 6 and 10 use no separator below 10000
        // and a space above it, so 12000 becomes "12 000"; styles 11 and 14 use "." from 10000 up.
        switch (style)
        {
            case 1:
            case 3:
            case 5:
            case 16:
                suffix = ".";
                break;

            case 2:
            case 4:
            case 6:
            case 10: // no separator below 10000, a space otherwise
                if (number < 10000) suffix = "";
                break;

            case 11:
            case 14:
                if (number >= 10000) suffix = "."; else suffix = "";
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
                suffix = ",";
                break;

            default:
                return "" + number;
        }

        // Numbers below 1000 already returned as plain digits, so from here number is at least
        // 1000. Worked example for 1234567 with style 0: the groups come out as "567", then
        // "234,567", and the top group 1 is added without zero padding to give "1,234,567".
        int rem = number % 1000 < 0 ? -(number % 1000) : number % 1000;
        int quot = number / 1000;
        String out = "";

        while (rem != 0 || quot != 0)
        {
            // Lower groups are padded to three digits, so 1000005 becomes "1,000,005"; only the
            // leading group, added further down, keeps its natural width.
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
            // When quot reaches 0, the remaining rem is the leading group and is prefixed here
            // unpadded; setting rem to 0 ends the loop. With style 2, 5000 gives "5" + "" + "000"
            // = "5000".
            if (quot != 0)
            {
                out = suffix + out;
            }
            else if (rem != 0)
            {
                out = rem + suffix + out;
                rem = 0;
            }
        }
        return out;
    }

    private static int shiftMapColumns()
    {
        int direction;
        // The left check runs first, so when both conditions hold, only the left shift is applied.
        // Returns -1 after a left shift, 1 after a right shift, 0 when nothing moved.
        if ((getCellValue(6, 6) == 91 && cellState[6][5][2] >= 120) || (getCellValue(6, 24) == 106 && cellState[6][23][2] <= 440))
        {
            if (getCellValue(6, 6) == 91 && cellState[6][5][2] >= 120)
            {
                // Shifts columns 5 to 28 of row 6 by the same amount, so their spacing is kept and
                // column 5 lands exactly on 120. For example, column 5 at 150 gives diff 30 and
                // every column moves 30 left.
                int diff = cellState[6][5][2] - 120;
                for (int col = 5; col <= 28; col++)
                {
                    setCellValue(6, col, 2, cellState[6][col][2] - diff);
                }
                direction = -1;
            }
            else
            {
                // Mirror case: column 23 is pulled up to exactly 440, and the rest of the row
                // moves by the same amount.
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
        // Bits 0 to 15 mirror isBitSet; an empty sprite slot gives 0.
        if (sprites[idx] == null) return 0;
        for (int i = 0; i < 16; i++)
            if (sprites[idx].isBitSet(i))
                mask |= 1 << i;
            else if ((imageData[idx] & 32) != 0)
            {
            }
        return mask;
    }

    private static void setPointerState(int pointer, int state)
    {
        // Pointer 0's state is mirrored in firstPointerState, so the two always agree.
        levelIds[pointer] = state;
        if (pointer == 0) firstPointerState = state;
    }

    private static int findFreeSlot()
    {
        // Scans downward from fallLimit - 1, so the highest released slot in the last snapshot
        // wins; returns -1 when none is negative.
        int i = fallLimit;
        while (--i >= 0)
        {
            if (slotFlags[i] < 0) return i;
        }
        return -1;
    }

    private static boolean loadSound(int idx)
    {
        // Returning true means nothing is left to do for this sound. The load bits (0x5) are
        // tested before the unload bits (0xA), so load wins if both are set.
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
                SoundEngine.setData(readCompressedChunk(idx), flagByte, idx, false, 1);
                // The bit is cleared only after setData returns. If setData throws, the bit stays
                // set and the load is tried again on a later call.
                soundLoadFlags[idx] &= ~1; // clear load bit
            } catch (Exception e)
            {
            }
            // Even a successful load reports false; the next call then finds hasData true and
            // returns true.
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
        // Reached when flags are set but none of the low four bits are.
        return false; // nothing to do
    }

    @Override
    public final void onResume()
    {
        resumeGame();
        queueEvent(4);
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
    protected final void markSlotUsed(int idx)
    {
        byte slot = lookupByte(idx);
        if (musicData != null && musicData[slot] <= 0)
        {
            // Only idle (0) or released (negative) slots restart here, so a slot already in use
            // keeps its count. A released slot goes to 0 and then to 1.
            if (musicData[slot] < 0) musicData[slot] = 0;
            if (musicData[slot] < 126) musicData[slot]++;
        }
    }

    @Override
    protected final void clearSlotUsed(int idx)
    {
        byte slot = lookupByte(idx);
        if (cGame.musicData != null && cGame.musicData[slot] > 0)
        {
            // Negating keeps the magnitude while marking the slot released, and onDraw then turns
            // it into 0.
            cGame.musicData[slot] = (byte) -cGame.musicData[slot];
        }
    }

    protected final void init()
    {
        // A negative pendingAction means the loop thread is not running. Setting it to 0 before
        // starting the thread lets run enter its while loop.
        if (pendingAction < 0)
        {
            screenWidth = 800;
            screenHeight = 480;

            slotFlags = new byte[fallLimit];
            musicData = new byte[fallLimit];

            firstPointerState = 0;
            // Ten entries per pointer id. They are allocated once and reused on later inits; only
            // the states are reset.
            if (menuItemEnabled == null)
            {
                hitBoxX = new int[10];
                hitBoxY = new int[10];
                menuItemW = new int[10];
                menuItemH = new int[10];
                lastPointerXs = new int[10];
                lastPointerYs = new int[10];
                levelIds = new int[10];
                menuItemEnabled = new boolean[10];
                menuItemVisible = new boolean[10];
                menuItemSelected = new boolean[10];
            }
            for (int i = 0; i < 10; i++)
            {
                levelIds[i] = 0;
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
        slotFlags = null;
        musicData = null;
        archiveEntries = null;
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
            // Each frame, slotFlags takes a snapshot of musicData before it is aged. A positive
            // count is in use and grows by one per frame up to 126, which keeps it inside a byte;
            // a negative value is released and drops to 0 on the next frame.
            for (int i = 0; i < fallLimit; i++)
            {
                slotFlags[i] = musicData[i];
                if (musicData[i] != 0)
                {
                    if (musicData[i] < 0) musicData[i] = 0;
                    else if (musicData[i] < 126)
                    {
                        musicData[i]++;
                        // For slots 18 and above, the incremented count is negated at once, so
                        // they read as released on the following frame unless marked again.
                        if (i >= 18) musicData[i] = (byte) -musicData[i];
                    }
                }
            }

            if (lastKey > 0)
            {
                // Integer.MAX_VALUE marks a value that never counts down.
                if (lastKey != Integer.MAX_VALUE) lastKey -= frameDelta;
                refreshState();
            }
            // Pointer states step forward one frame: 1 (pressed) becomes 4 (held) and 2 (released)
            // becomes 0. New events from the callbacks are applied below and override this, so a
            // press reads 1 for exactly one frame.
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
                switch (levelIds[i])
                {
                    case 1:
                        setPointerState(i, 4);
                        break;
                    case 2:
                        setPointerState(i, 0);
                        break;
                }
                // Copied before lastPointerXs/Ys take the new hit positions, so menuItemW/H hold
                // the previous frame's pointer position.
                menuItemW[i] = lastPointerXs[i];
                menuItemH[i] = lastPointerYs[i];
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
            hudH = firstPointerX;
            hudPad = firstPointerY;
            for (int i = 0; i < 10; i++)
            {
                if (menuItemEnabled[i])
                {
                    setPointerState(i, 1);
                    menuItemEnabled[i] = false;
                }
                else if (menuItemVisible[i])
                {
                    setPointerState(i, 2);
                    menuItemVisible[i] = false;
                    menuItemSelected[i] = false;
                }
                else if (menuItemSelected[i])
                {
                    setPointerState(i, 3);
                    menuItemSelected[i] = false;
                }
                lastPointerXs[i] = hitBoxX[i];
                lastPointerYs[i] = hitBoxY[i];
            }

            // Clamped to 0..1000 ms so a clock step backwards or a long stall cannot make one
            // frame's time delta negative or huge.
            frameDelta = (int) ((lastFrameTime = System.currentTimeMillis()) - lastTickTime);
            if (frameDelta < 0) frameDelta = 0;
            if (frameDelta > 1000) frameDelta = 1000;
            lastTickTime = lastFrameTime;
            idleTicks += frameDelta;
            frameCounter2++;
            try
            {
                canvasRef = graphics;
                currentGraphics = graphics;
                if (mapChangePending)
                {
                    int nm = level;
                    if (currentMapIndex >= 0)
                    {
                        setMapFlag(currentMapIndex, 7);
                        setMapFlag(currentMapIndex, 3);
                    }

                    // wait until the active slot has been released
                    while (activeSlot > 0)
                    {
                    }
                    activeSlot = 0;
                    currentMapIndex = nm;
                    setMapFlag(currentMapIndex, 0);
                    setMapFlag(currentMapIndex, 6);
                    mapTimers[currentMapIndex][0] = 0;
                    mapChangePending = false;
                    comboCount = comboTimer = 0;
                }

                keyMapB = keyMapA;
                // only the held bit of the latest touch state carries over
                keyMapA = ammo & ~5;
                prevDownX = pointerX;
                prevDownY = pointerY;
                flipX = ammoMax;
                flipY = pointerDownY;
                flipEndX = releaseX;
                flipEndY = releaseY;

                if (hasFlag(1) && !checkAutoFire() && !paused2) queueEvent(30);
                if (hasFlag(2) && !checkAutoFire() && !paused2) queueEvent(31);
                int time = (int) (System.currentTimeMillis() - frameTime);
                int flipDX = flipEndX - flipX;
                int flipDY = flipEndY - flipY;
                // A tap is movement under 10 px on both axes and release within 500 ms of the
                // press; the tap event 33 is queued before the release event 32.
                boolean flipTap = Math.abs(flipDX) < 10 && Math.abs(flipDY) < 10 && time <= 500;
                if (flipTap && hasFlag(4) && !checkAutoFire() && !paused2) queueEvent(33);
                if (hasFlag(4) && !checkAutoFire() && !paused2) queueEvent(32);

                queueEvent(1);
                comboCount++;
                comboTimer += frameDelta;
                SoundEngine.resume();
                if (debugDraw || fadeActive)
                {
                    currentGraphics.setColor(0);
                    int w = screenWidth, h = screenHeight;
                    fillBackground(currentGraphics, 0, 0, w, h);
                }
                queueEvent(2);
                if (currentMapIndex >= 0) mapTimers[currentMapIndex][0]++;
            }
            catch (Exception e)
            {
                // Any exception during the frame sets pendingAction to -1, which ends the run loop
                // and leads to releaseBuffers and exit.
                pendingAction = -1;
            }
            // Cleared on both paths so the next onDraw can enter again.
            running = false;
            drawGraphics = null;
        }
    }

    @Override
    protected final boolean onKeyEvent(String KeyEvent, int code)
    {
        if (eventIndex == 6)
        {
            setGroupVisible(0, false, true);
            if (stats[41] > 0)
            {
                paused2 = false;
                setSpriteMirrored(2, 14, true);
                setCellValue(2, 14, 6, 14);
                setCellValue(2, 14, 8, 15);
                setCellFlag(2, 15, true);

                hud.currentAnim = 4000;
            }
            else if (Actor.kind != 13 && Actor.kind != 17)
            {
                setGroupVisible(6, false, false);
                setGroupVisible(cooldown == 0 ? 3 : 2, true, true);
            }
            else
            {
                paused2 = false;
                hud.setState(5);
                Actor.bossActive = true;
            }
            actionTimer = 0;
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
            // Resetting every timestamp makes the first frameDelta after resume close to 0 instead
            // of the length of the pause.
            lastFrameTime = lastTickTime = lastLoopTime = now;
            paused = false;
            startGame();
            // The next frame clears the screen to black, and the loop clears this flag after
            // rendering.
            fadeActive = true;
            if (!running) tickGame();
            refreshState();
        }
    }

    protected final void startGame()
    {
        clearFlags(true);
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
                // For indices 0 to 5, stats[0] grows by the matching eventStepTable amount.
                stats[0] += eventStepTable[eventIndex];
                addStat(13, 1);
                updateAchievements();
                break;
            case 6:
                setGroupVisible(0, false, false);
                setCellValue(2, 25, 2, hud.posX);
                setCellValue(2, 25, 3, hud.posY);
                setCellValue(2, 26, 2, hud.posX);
                setCellValue(2, 26, 3, hud.posY - 120);
                setCellFlag(2, 25, true);
                setCellFlag(2, 26, true);
                achievementCount += eventStepTable[eventIndex];
                actionTimer = 0;
                break;
        }
        resetTransient();
        // Reset so that a later callback does not replay this event.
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
        // Callbacks only record the event and its position. onDraw turns the flags into pointer
        // states on the next frame.
        hitBoxX[id] = x;
        hitBoxY[id] = y;
        menuItemEnabled[id] = true;
        if (id == 0) firstPressed = true;
        // Press time used by the tap test in onDraw.
        frameTime = System.currentTimeMillis();
        pointerX = x;
        pointerY = y;
        ammoMax = x;
        pointerDownY = y;
        touchX = x;
        touchY = y;
        ammo = 3;
        keyMapA |= ammo;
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
        hitBoxX[id] = x;
        hitBoxY[id] = y;
        menuItemSelected[id] = true;
        if (id == 0) firstDragged = true;
        // The delta is measured from the last pressed or dragged position, which is why pointerX/Y
        // are updated after it.
        pointerDeltaX = x - pointerX;
        pointerDeltaY = y - pointerY;
        pointerX = x;
        pointerY = y;
        touchX = x;
        touchY = y;
        ammo = 2;
        keyMapA |= ammo;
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
        hitBoxX[id] = x;
        hitBoxY[id] = y;
        menuItemVisible[id] = true;
        if (id == 0) firstReleased = true;
        pointerDeltaX = x - pointerX;
        pointerDeltaY = y - pointerY;
        pointerX = x;
        pointerY = y;
        releaseX = x;
        releaseY = y;
        ammo = 4;
        keyMapA |= ammo;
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
                    // Taking the minimum keeps elapsed from going negative if the clock moves
                    // backwards.
                    lastLoopTime = Math.min(lastLoopTime, now);
                    if (menuMode >= 0)
                    {
                        // A menuMode of 0 or more is a fixed wait, where 0 only yields. Otherwise
                        // the frame is padded to frameIntervalMs: with 40 ms and 15 ms of work, it
                        // sleeps 25 ms, and never less than 1 ms.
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
        // Runs after normal exit and after an exception, because the catch above does not return.
        releaseBuffers();
        appManager.exit();
    }

    @Override
    public final void setScreenSize(final int i, final int j)
    {
        screenWidth = i;
        screenHeight = j;
    }

    @Override
    public final void onStop()
    {
        stopAudio();
        queueEvent(5);
    }
}
