package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HelpTest
{
    @Test
    public void helpTurnsItsSixPagesAndClosesToTheShop() throws Exception
    {
        // A new process: no save read yet and all stats 0 (cGame's fields outlive a test in this JVM).
        Play.field("saveData").set(null, null);
        Arrays.fill(cGame.stats, 0);
        Play play = new Play();
        play.launch();
        // The tutorial's shop steps up to Play save step 5; the main menu of the next launch ends it.
        play.run("wait 3500", "tap-cell 1 1", "wait 500", "tap 400 240", "wait 1500", "tap-cell 12 7", "wait 2000",
                "tap-cell 11 100", "wait 500", "tap-cell 11 12", "wait 800", "tap-cell 10 11", "wait 800", "tap-cell 11 65", "wait 1500",
                "tap-cell 11 11", "wait 800", "tap-cell 11 63", "wait 1500", "relaunch",
                "wait 3500", "tap-cell 1 1", "wait 500", "tap 400 240", "wait 1500", "tap-cell 12 7", "wait 2000",
                "tap-cell 11 64", "wait 1500");
        String shop = "state 6 groups [4] coins " + cGame.stats[0];
        assertEquals(shop.replace("[4]", "[1,4]"), play.status());
        String[][] texts = (String[][]) Play.field("cellTexts").get(null);
        for (int page = 0; page < 6; page++)
        {
            play.run("tap-cell 9 " + (9 + page), "wait 300");
            for (int cell = 15; cell <= 20; cell++) assertEquals("page " + page + " cell " + cell, cell - 15 == page ? 1 : 0, cGame.cellState[9][cell][18]);
            assertNotNull(texts[9][15 + page]);
            if (page > 0) assertNotEquals(texts[9][14 + page], texts[9][15 + page]);
        }
        play.run("tap-cell 9 8", "wait 1500");
        assertEquals(shop, play.status());
        play.run("tap-cell 11 64", "wait 1500");
        assertEquals(shop.replace("[4]", "[1,4]"), play.status());
        for (int cell = 15; cell <= 20; cell++) assertEquals(cell == 15 ? 1 : 0, cGame.cellState[9][cell][18]);
        play.quit();
    }
}
