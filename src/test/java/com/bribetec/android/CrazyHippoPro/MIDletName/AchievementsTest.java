/*
 * Claims a goal through the Play driver. From the shop it opens group 7 with goal 0's counter
 * already at its target, then taps cells on layer 6 to collect. It checks that coins rise by the
 * first entry of costs, that the goal's counters and texts move on, and that a relaunch restores
 * the coins and counters from the store.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AchievementsTest
{
    @Test
    public void aReachedGoalPaysItsRewardAndMovesToItsNextLevel() throws Exception
    {
        Play play = ShopTest.launchWithSave(0);
        play.run(ShopTest.TO_SHOP);
        // Three games played reach goal 0's first target (levelCost(0) = 3); set here in place of three rounds.
        cGame.stats[17] = 3;
        int coins = cGame.stats[0], reward = ((int[]) Play.field("costs").get(null))[0];
        play.run("tap-cell 11 75", "wait 2000");
        assertEquals("state 6 groups [7] coins " + coins, play.status());
        short[][] flags = (short[][]) Play.field("cellFlags").get(null);
        // Before the claim, bit 4 is clear on cell 7 and set on cell 13; the taps that follow set
        // it on cell 7.
        assertEquals(0, flags[6][7] & 4);
        assertEquals(4, flags[6][13] & 4);
        play.run("tap-cell 6 13", "wait 300", "tap-cell 6 7", "wait 300", "tap-cell 6 7", "wait 300");
        assertEquals("state 6 groups [7] coins " + (coins + reward), play.status());
        assertEquals(1, cGame.stats[1]);
        assertEquals(0, cGame.stats[2]);
        assertEquals(4, flags[6][7] & 4);
        assertTrue(((String[][]) Play.field("cellTexts").get(null))[6][8].endsWith("9"));
        play.run("drag 700 200 200 200", "wait 1500");
        assertEquals(95, cGame.cellState[6][6][6]);
        assertEquals(540, cGame.cellState[6][5][2]);
        assertEquals(20, cGame.cellState[6][17][2]);
        // Key code 4 is Android's back key; it leaves group 7 for the shop's group 4 and leaves
        // the coins as they are.
        play.run("key 4", "wait 2000");
        assertEquals("state 6 groups [4] coins " + (coins + reward), play.status());
        // Clearing saveData and zeroing stats leaves the store as the only source for the values
        // checked after the relaunch.
        Play.field("saveData").set(null, null);
        Arrays.fill(cGame.stats, 0);
        play.run("relaunch", "wait 1000");
        assertEquals(coins + reward, cGame.stats[0]);
        assertEquals(1, cGame.stats[1]);
        assertEquals(3, cGame.stats[17]);
        play.quit();
    }
}
