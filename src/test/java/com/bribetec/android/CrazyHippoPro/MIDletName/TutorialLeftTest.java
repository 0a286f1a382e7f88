/*
 * Leaves the tutorial midway after the shop steps (stats[51] at 5) and checks that the step
 * survives a relaunch. It then checks that reaching the main menu ends the tutorial (-1) and that
 * this also survives a relaunch.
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
public class TutorialLeftTest
{
    @Test
    public void theMainMenuEndsATutorialLeftMidway() throws Exception
    {
        Play play = new Play();
        play.launch();
        play.run(TutorialTest.TO_SHOP);
        play.run(TutorialTest.SHOP_STEPS);
        assertEquals(5, cGame.stats[51]);
        TutorialTest.relaunch(play);
        assertEquals(5, cGame.stats[51]);
        play.run("tap 400 240", "wait 1000");
        // 1050 is the tutorial's 1200 less the 150 spent in the shop steps.
        assertEquals("state 6 groups [10] coins 1050", play.status());
        assertEquals(-1, cGame.stats[51]);
        TutorialTest.relaunch(play);
        assertEquals(-1, cGame.stats[51]);
        play.quit();
    }
}
