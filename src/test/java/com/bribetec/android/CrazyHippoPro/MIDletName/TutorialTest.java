/*
 * Leads a new player through the tutorial, with stats[51] holding its step and -1 once it is done.
 * The shop steps take it to step 5 in a round, and the first loop answers each hint until step 10
 * and a spin. The round then runs out, the slot is spun, and the results lead back to the shop
 * with the tutorial finished and saved.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TutorialTest
{
    /**
     * From a fresh install, the tutorial grant shows 1200 coins in the shop.
     */
    static final String[] TO_SHOP = {"wait 3500", "tap-cell 1 1", "wait 500", "tap 400 240", "wait 1000", "tap-cell 12 7", "wait 1500"};
    /**
     * Each tap is the one cell the current step accepts: a purchase of 100 and an equip of 50
     * leave 1050 when the round starts.
     */
    static final String[] SHOP_STEPS = {"tap-cell 11 100", "wait 300", "tap-cell 11 12", "wait 500", "tap-cell 10 11", "wait 800",
        "tap-cell 11 65", "wait 2000", "tap-cell 11 11", "wait 500", "tap-cell 11 63", "wait 2500", "tap 400 240", "wait 500"};

    /** A new process reading the save from the files folder. */
    static void relaunch(Play play) throws Exception
    {
        // Runs the controller lifecycle down and clears saveData and stats, so everything after
        // the launch comes from the stored file.
        play.quit();
        play.controller.pause().stop().destroy();
        Play.field("saveData").set(null, null);
        java.util.Arrays.fill(cGame.stats, 0);
        play.launch();
        play.run("wait 3500", "tap-cell 1 1", "wait 500");
    }

    @Test
    public void aNewPlayerIsLedThroughShopRoundSlotAndResults() throws Exception
    {
        Play play = new Play();
        play.launch();
        play.run(TO_SHOP);
        assertEquals("state 6 groups [4] coins 1200", play.status());
        assertEquals(0, cGame.stats[51]);
        play.run("tap-cell 11 12", "wait 300");
        assertEquals("only the step's cell is taken", "state 6 groups [4] coins 1200", play.status());
        assertEquals(0, cGame.stats[51]);

        play.run(SHOP_STEPS);
        assertEquals("state 13 groups [6] coins 1050", play.status());
        assertEquals(5, cGame.stats[51]);

        // Each hint stops the round until a touch; the hippo flies over the first obstacle and up to the spin token.
        int[] fire = new int[4];
        cGame.getCellRect(fire, 2, 6, 0, 0);
        // Up to 300 passes of 250 ms until step 10 is reached and a spin is earned.
        for (int i = 0; i < 300 && (cGame.stats[51] < 10 || cGame.spins == 0); i++)
        {
            play.run("wait 250");
            // A pass only answers when firstRun is set.
            if (!cGame.firstRun) continue;
            int step = cGame.stats[51];
            // Step 7 wants the fire button at cell 2 6's centre; every other step wants a touch at
            // the screen centre.
            int x = step == 7 ? (fire[0] + fire[2]) / 2 : 400, y = step == 7 ? (fire[1] + fire[3]) / 2 : 240;
            play.run("wait 600");
            play.touch(MotionEvent.ACTION_DOWN, x, y);
            // Step 5 holds the touch for 1.5 s, and step 9 holds it until the hippo is within 20
            // of cGame.y, at most 1.5 s.
            for (int t = 0; step == 5 && t < 1500 || step == 9 && t < 1500 && cGame.player.posY > cGame.y + 20; t += 50) play.run("wait 50");
            play.touch(MotionEvent.ACTION_UP, x, y);
        }
        assertEquals(10, cGame.stats[51]);
        assertEquals(1, cGame.spins);

        // The hippo meets the last wave, the revive offer runs out and the slot lands symbol 32 (one of stats[39]).
        boolean down = false;
        for (int i = 0; i < 400 && play.status().startsWith("state 13 groups [6]"); i++)
        {
            // Presses when the hippo sinks below y 370 and releases once it is above, keeping it
            // near that height until the round leaves group [6].
            if (cGame.player.posY > 370 != down) play.touch((down = !down) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 400, 240);
            else play.run("wait 40");
        }
        if (down) play.touch(MotionEvent.ACTION_UP, 400, 240);
        // Long enough for the revive offer to run out and the slot to appear.
        play.run("wait 6000");
        assertEquals("state 13 groups [2] coins 1050", play.status());
        for (int i = 0; i < 20 && Play.field("slotState").getInt(null) != 1; i++) play.run("wait 250");
        // The spin lands symbol 32, which adds one stats[39] item.
        play.run("tap-cell 13 29", "wait 6000");
        assertEquals(1, cGame.stats[39]);
        assertEquals("state 13 groups [3] coins 1050", play.status());

        play.run("tap-cell 7 8", "wait 3000", "tap 400 240", "wait 1500");
        assertEquals("state 6 groups [4] coins 1050", play.status());
        assertEquals(-1, cGame.stats[51]);
        relaunch(play);
        assertEquals(-1, cGame.stats[51]);
        play.quit();
    }
}
