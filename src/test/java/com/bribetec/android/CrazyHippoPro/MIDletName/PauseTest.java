/*
 * Plays a round from a fresh launch and checks the pause panel, group 5, shown over the playing
 * group 6. The panel freezes distance and the player's posY, its switches silence music and sound,
 * and its cell 8 5 adds group 0. Stopping the activity brings the panel up, and it stays until its
 * resume cell is tapped.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertArrayEquals;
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
public class PauseTest
{
    @Test
    public void pauseFreezesTheRoundUntilResumedAndQuitReturnsToTheShop() throws Exception
    {
        Play play = new Play();
        play.launch();
        play.run("wait 3500", "tap-cell 1 1", "wait 500", "tap 400 240", "wait 1000");
        cGame.stats[51] = -1;
        play.run("tap-cell 12 7", "wait 1500", "tap-cell 11 63", "wait 2500", "tap 400 240", "wait 300");
        assertEquals("state 13 groups [6] coins 0", play.status());

        play.run("tap-cell 2 13", "wait 200");
        assertEquals("state 13 groups [5,6] coins 0", play.status());
        int distance = cGame.distance, y = cGame.player.posY;
        // With the panel up, 400 ms pass without distance or posY moving.
        play.run("wait 400");
        assertEquals(distance, cGame.distance);
        assertEquals(y, cGame.player.posY);
        play.run("tap-cell 8 2", "wait 400");
        assertEquals("state 13 groups [6] coins 0", play.status());
        assertTrue(cGame.distance > distance);

        assertTrue(SoundEngine.isPlaying(0));
        play.run("tap-cell 2 13", "wait 200", "tap-cell 8 3", "tap-cell 8 4", "wait 200");
        boolean[] sound = (boolean[]) Play.field("soundEnabled").get(null);
        assertArrayEquals(new boolean[] {false, false}, new boolean[] {sound[0], sound[1]});
        assertFalse(SoundEngine.isPlaying(0));
        play.run("tap-cell 8 5", "wait 200");
        // Cell 8 5 adds group 0 on top; cell 10 12 removes it and cell 8 2 resumes.
        assertEquals("state 13 groups [0,5,6] coins 0", play.status());
        play.run("tap-cell 10 12", "wait 200", "tap-cell 8 2", "wait 200");
        assertEquals("state 13 groups [6] coins 0", play.status());

        play.run("stop");
        assertEquals("state 13 groups [5,6] coins 0", play.status());
        // After the activity restarts, paused is false, yet the panel stays and distance holds
        // until cell 8 2 is tapped.
        play.run("resume", "wait 300");
        assertFalse(cGame.paused);
        distance = cGame.distance;
        play.run("wait 300");
        assertEquals("state 13 groups [5,6] coins 0", play.status());
        assertEquals(distance, cGame.distance);
        play.run("tap-cell 8 2", "wait 400");
        assertTrue(cGame.distance > distance);

        // Back during play brings up group 0 over the round; cell 10 11 then leads to the shop
        // with coins unchanged.
        play.run("key 4", "wait 200");
        assertEquals("state 13 groups [0,6] coins 0", play.status());
        play.run("tap-cell 10 11", "wait 1500", "tap 400 240", "wait 1000");
        assertEquals("state 6 groups [4] coins 0", play.status());
        play.quit();
    }
}
