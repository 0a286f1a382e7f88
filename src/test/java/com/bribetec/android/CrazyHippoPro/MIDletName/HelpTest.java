/*
 * Opens help from the shop and turns through its six pages by tapping cells 9 to 14 of layer 9. It
 * then checks that closing returns to the shop and that reopening starts again on the first page.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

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
        Play play = ShopTest.launchWithSave(0);
        play.run(ShopTest.TO_SHOP);
        play.run("tap-cell 11 64", "wait 1500");
        // The shop shows group 4 alone with the current coins; help adds group 1 in front of it.
        String shop = "state 6 groups [4] coins " + cGame.stats[0];
        assertEquals(shop.replace("[4]", "[1,4]"), play.status());
        String[][] texts = (String[][]) Play.field("cellTexts").get(null);
        for (int page = 0; page < 6; page++)
        {
            play.run("tap-cell 9 " + (9 + page), "wait 300");
            // Exactly one of cells 15 to 20 has value 1 in slot 18: the one for the page just
            // tapped, e.g. page 2 marks cell 17.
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
