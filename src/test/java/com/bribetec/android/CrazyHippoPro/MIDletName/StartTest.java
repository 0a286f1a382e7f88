/*
 * Launches the game, waits out the opening, chooses sound on with cell 1 1, taps the screen
 * centre, and checks that the main menu (state 6 groups [10]) shows with no coins.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest
{
    @Test
    public void launchReachesTheMainMenu() throws Exception
    {
        Play play = new Play();
        play.launch();
        play.run("wait 3500", "tap-cell 1 1", "wait 500", "tap 400 240", "wait 500");
        assertEquals("state 6 groups [10] coins 0", play.status());
        play.quit();
    }
}
