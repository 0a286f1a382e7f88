/*
 * Drives the main menu's settings on layer 12 through Play. It covers the music and sound switches
 * and how they hold across a relaunch, quitting with back, paging the slides by dragging, and the
 * version text on the about screen.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest
{
    /**
     * Steps from a fresh launch to the settings panel; each test runs them, and the first test
     * runs them again after its relaunch.
     */
    static final String[] TO_SETTINGS = {"wait 3500", "tap-cell 1 1", "wait 500", "tap 400 240", "wait 800", "tap-cell 12 14", "wait 600"};

    @Test
    public void mainMenuKeepsMusicAndSoundOffAcrossLaunchesAndQuitsWithBack() throws Exception
    {
        Play play = new Play();
        play.launch();
        play.run(TO_SETTINGS);
        assertTrue(SoundEngine.isPlaying(0));
        // Cells 8 and 9 flip the two switches, which then read 1 in slot 10 of cells 12 and 13;
        // turning them off stops the music that started at launch.
        play.run("tap-cell 12 8", "tap-cell 12 9", "wait 200");
        assertEquals(1, cGame.cellState[12][12][10]);
        assertEquals(1, cGame.cellState[12][13][10]);
        assertFalse(SoundEngine.isPlaying(0));
        play.run("tap-cell 12 14", "wait 600");
        assertEquals(0, cGame.cellState[12][8][10]);
        // A new process reads the record back from the store.
        Play.field("saveData").set(null, null);
        play.run("relaunch");
        play.run(TO_SETTINGS);
        assertEquals(1, cGame.cellState[12][12][10]);
        assertEquals(1, cGame.cellState[12][13][10]);
        assertFalse(SoundEngine.isPlaying(0));
        play.run("tap-cell 12 14", "wait 600", "key 4", "wait 200");
        // Back on the main menu leaves pendingAction at -1 and finishes the activity.
        assertEquals(-1, Play.field("pendingAction").getInt(null));
        assertTrue(play.controller.get().isFinishing());
        play.quit();
    }

    @Test
    public void slidesPageByDraggingAndReturn() throws Exception
    {
        Play play = new Play();
        play.launch();
        play.run(TO_SETTINGS);
        play.run("tap-cell 12 10", "wait 800");
        assertEquals("state 6 groups [8] coins 0", play.status());
        for (int slide = 1; slide <= 6; slide++)
        {
            play.run("drag 600 240 200 240", "wait 600");
            // Page 5 is the last, so the sixth drag stays there; e.g. page 3 puts slot 2 of cell
            // 13 at 280 + 48 × 3 = 424.
            int shown = Math.min(slide, 5);
            // Odd pages use cells 8 and 9 and even pages cells 5 and 6, with slot 6 holding 151
            // plus the page number.
            assertEquals(400, cGame.cellState[5][shown % 2 == 1 ? 8 : 5][2]);
            assertEquals(151 + shown, cGame.cellState[5][shown % 2 == 1 ? 9 : 6][6]);
            assertEquals(280 + 48 * shown, cGame.cellState[5][13][2]);
        }
        play.run("tap-cell 5 11", "wait 800");
        assertEquals("state 6 groups [10] coins 0", play.status());
        play.quit();
    }

    @Test
    public void aboutShowsTheDeclaredVersion() throws Exception
    {
        Play play = new Play();
        play.launch();
        play.run(TO_SETTINGS);
        play.run("tap-cell 12 11", "wait 800");
        assertEquals("state 6 groups [9] coins 0", play.status());
        assertEquals("T47 1.0.0", ((String[][]) Play.field("cellTexts").get(null))[4][8]);
        play.run("tap-cell 4 7", "wait 800");
        assertEquals("state 6 groups [10] coins 0", play.status());
        play.quit();
    }
}
