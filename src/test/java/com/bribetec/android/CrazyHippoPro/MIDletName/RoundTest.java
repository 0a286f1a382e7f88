/*
 * Plays one round from a fresh launch to the revive offer, firing at the centre of cell 2 6 and
 * checking distance, kills, coins and the boss trigger along the way.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RoundTest
{
    @Test
    public void aRoundPlaysToTheReviveOffer() throws Exception
    {
        Play play = new Play();
        play.launch();
        play.run("wait 3500", "tap-cell 1 1", "wait 500");
        // A player who has finished the tutorial.
        cGame.stats[51] = -1;
        play.run("tap 400 240", "wait 1500", "tap-cell 12 7", "wait 1500", "tap-cell 11 63", "wait 2500",
            "tap 400 240", "wait 500");
        assertEquals("state 13 groups [6] coins 0", play.status());

        int[] fire = new int[4];
        cGame.getCellRect(fire, 2, 6, 0, 0);
        // The touch goes to the midpoint of the two corners getCellRect writes for cell 2 6.
        play.touch(MotionEvent.ACTION_DOWN, (fire[0] + fire[2]) / 2, (fire[1] + fire[3]) / 2);
        // Polls up to 20 s until an enemy is shot, a coin is taken and a life is lost (activeCount
        // leaves 3).
        for (int i = 0; i < 40 && (cGame.bonusScore == 0 || cGame.achievementCount == 0 || cGame.activeCount == 3); i++) play.run("wait 500");
        assertTrue(cGame.distance > 0);
        assertTrue(cGame.player.posY < 240);
        assertTrue("an enemy shot down", cGame.bonusScore > 0);
        // Cell 2 11's text shows the coin count.
        assertEquals(String.valueOf(cGame.achievementCount), ((String[][]) Play.field("cellTexts").get(null))[2][11]);
        assertTrue(cGame.achievementCount > 0);
        assertEquals(1, cGame.cellState[2][2][6]);

        Field allowSpawn = Actor.class.getDeclaredField("allowSpawn");
        allowSpawn.setAccessible(true);
        assertTrue(allowSpawn.getBoolean(null));
        // One short of 500, so within half a second the distance passes it and spawning stops for
        // the boss.
        cGame.distance = 499;
        play.run("wait 500");
        assertFalse("the boss came at 500", allowSpawn.getBoolean(null));

        // Up to 30 s for the revive offer, which comes with no lives left and cursor 2.
        for (int i = 0; i < 60 && !play.status().startsWith("state 13 groups [0,6]"); i++) play.run("wait 500");
        assertEquals("state 13 groups [0,6] coins 0", play.status());
        assertEquals(0, cGame.activeCount);
        assertEquals(2, cGame.cursor);
        play.quit();
    }
}
