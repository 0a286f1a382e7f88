/*
 * Starts from a save with the given coins and walks the shop: buying, refusing, leaving and
 * restarting, and then a run of equip, upgrade and level purchases, checking coins and stats after
 * each step.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopTest
{
    /**
     * From the title into the shop, state 6 groups [4].
     */
    static final String[] TO_SHOP = {"wait 3500", "tap-cell 1 1", "wait 500", "tap 400 240", "wait 1000", "tap-cell 12 7", "wait 1500"};

    /** A player's earlier save (the tutorial done, stats[51] -1, and the coins given), read by a fresh start. */
    static Play launchWithSave(int coins) throws Exception
    {
        byte[] save = new byte[200];
        save[0] = 24;
        for (int i = 0; i < 4; i++)
        {
            save[7 + i] = (byte) (coins >> 24 - 8 * i);
            save[172 + i] = -1;
        }
        DataStore.folder = RuntimeEnvironment.getApplication().getFilesDir();
        DataStore.open("SAMPLE_SYSTEM", true).addRecord(save, 0, save.length);
        // saveData and equippedItem are static and are cleared so this launch reads the record
        // just added, not values left by an earlier test.
        Play.field("saveData").set(null, null);
        Actor.equippedItem = -1;
        Play play = new Play();
        play.launch();
        return play;
    }

    @Test
    public void buyingTakesThePriceAndKeepsItRefusalChangesNothing() throws Exception
    {
        Play play = launchWithSave(500);
        play.run(TO_SHOP);
        // Cell 11 12 opens confirm group 0 over the shop, and cell 10 11 accepts it.
        play.run("tap-cell 11 12", "wait 500");
        assertEquals("state 6 groups [0,4] coins 500", play.status());
        play.run("tap-cell 10 11", "wait 500");
        // 500 - 400: the price of 100 is taken and stats[45] records the purchase.
        assertEquals("state 6 groups [4] coins 400", play.status());
        assertEquals(1, cGame.stats[45]);
        assertEquals(0, Play.field("scrollPos").getInt(null));

        // Row 3's buy button (cell 39) opens the confirm with message cursor 0.
        play.run("tap-cell 11 39", "wait 500");
        assertEquals(0, Play.field("cursor").getInt(null));
        // Cell 10 13 refuses, and coins and stats[45] stay as they were.
        play.run("tap-cell 10 13", "wait 500");
        assertEquals("state 6 groups [4] coins 400", play.status());
        assertEquals(1, cGame.stats[45]);

        play.run("tap-cell 11 74", "wait 1500");
        assertEquals("state 6 groups [10] coins 400", play.status());
        play.quit();
        // The controller lifecycle is run down and saveData cleared, so the relaunch reads the
        // purchase back from the store.
        play.controller.pause().stop().destroy();
        Play.field("saveData").set(null, null);
        play.launch();
        play.run(TO_SHOP);
        assertEquals("state 6 groups [4] coins 400", play.status());
        assertEquals(1, cGame.stats[45]);
        play.quit();
    }

    @Test
    public void equipUpgradeLevelUpAndPlay() throws Exception
    {
        Play play = launchWithSave(3000);
        play.run(TO_SHOP);
        play.run("tap-cell 11 65", "wait 2000", "tap-cell 11 11", "wait 500");
        assertEquals(0, Actor.equippedItem);
        // 3000 - 2950: equipping item 0 costs 50, the first equip price in MakeData's tables.
        assertEquals(2950, cGame.stats[0]);

        // The drag scrolls the shop list up before the next two purchases.
        play.run("tap-cell 11 66", "wait 2000", "drag 300 300 300 100", "wait 1000");
        play.run("tap-cell 11 12", "wait 500", "tap-cell 10 11", "wait 500");
        assertEquals(1, Actor.highestFlagBit(37));
        play.run("tap-cell 11 21", "wait 500", "tap-cell 10 11", "wait 500");
        assertEquals(1, Actor.highestFlagBit(34));
        // The two upgrades together take 1500: 2950 - 1450.
        assertEquals(1450, cGame.stats[0]);

        play.run("tap-cell 11 73", "wait 500");
        assertEquals(1, cGame.stats[42]);
        // Cell 11 73 spends another 1000 and sets stats[42] to 1.
        assertEquals(450, cGame.stats[0]);

        play.run("tap-cell 11 63", "wait 2500");
        // Cell 11 63 starts the round, loading map 4, and the tap then loads map 13.
        assertEquals(4, Play.field("mapId").getInt(null));
        play.run("tap 400 240", "wait 500");
        assertEquals(13, Play.field("mapId").getInt(null));
        play.quit();
    }
}
