/*
 * Drives the game under Robolectric through Play, whose run method takes scripted steps (waits,
 * screen taps, layout-cell taps), and then checks static game state. launchWithSave writes a save
 * record before the launch reads it. TO_ROUND scripts the way into a round, and die takes the
 * hippo's last life and polls until the revive offer settles. The test then takes three deaths in
 * order: a paid revive, an unpaid accept that falls back to the revive item, and a decline that
 * leads to the results.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import paysdk.PaySdk;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ReviveTest
{
    /**
     * Ends in a running round; the test asserts state 13 groups [6] right after it.
     */
    static final String[] TO_ROUND = {"wait 3500", "tap-cell 1 1", "wait 500", "tap 400 240", "wait 1000", "tap-cell 12 7", "wait 1500",
        "tap-cell 11 63", "wait 2500", "tap 400 240", "wait 300"};

    /** A fresh start from a save with the tutorial done, the coins given and stats[39..41] items in stock. */
    static Play launchWithSave(int coins, int... items) throws Exception
    {
        byte[] save = new byte[200];
        // Byte 0 is the save's version; SaveTest shows that 24 is read and any other value is
        // replaced by defaults.
        save[0] = 24;
        // Big-endian int slots: coins at 7, then the items at 148, 152 and 156, so at most three
        // items fit. An empty items list writes the coins only.
        int[] at = {7, 148, 152, 156};
        for (int k = 0; k <= items.length; k++)
        {
            // The shift binds as >> (24 - 8 * i), so i = 0 writes the top byte; coins 200 gives
            // bytes 0, 0, 0, -56.
            for (int i = 0; i < 4; i++) save[at[k] + i] = (byte) ((k == 0 ? coins : items[k - 1]) >> 24 - 8 * i);
        }
        // With all four bytes -1, stats[51] reads -1, as SaveTest asserts.
        for (int i = 0; i < 4; i++) save[172 + i] = -1;
        DataStore.folder = RuntimeEnvironment.getApplication().getFilesDir();
        DataStore.open("SAMPLE_SYSTEM", true).addRecord(save, 0, save.length);
        Play play = new Play();
        play.launch();
        return play;
    }

    /** The hippo loses its last life (as takeHit does), falls, and the revive offer slides in and waits. */
    static void die(Play play, boolean enemy) throws Exception
    {
        // The changes are made under the frame's monitor, as SlotTest's spawn also is, so code
        // synchronized on that frame sees them together.
        synchronized (play.controller.get().game.frame)
        {
            if (enemy)
            {
                Method spawn = Actor.class.getDeclaredMethod("spawn", int.class, int.class, int.class, int.class);
                spawn.setAccessible(true);
                spawn.invoke(null, 0, cGame.player.posX, cGame.player.posY, 0);
            }
            // activeCount counts lives: 3 after a revive, 0 here.
            cGame.activeCount = 0;
            cGame.player.setState(5);
        }
        // Polls at most 30 times 100 ms for slideState 2; if the slide never settles, the
        // assertions below fail.
        for (int i = 0; i < 30 && Play.field("slideState").getInt(null) != 2; i++) play.run("wait 100");
        assertTrue(play.status().startsWith("state 13 groups [0,6] "));
        assertEquals(7, cGame.player.state);
    }

    @Test
    public void acceptingRevivesOnlyWhenPaidElseTheReviveItemOrTheResults() throws Exception
    {
        // Coins 0, and stats[39..41] set to 0, 1, 1.
        Play play = launchWithSave(0, 0, 1, 1);
        play.run(TO_ROUND);
        assertEquals("state 13 groups [6] coins 0", play.status());
        // Using the item in cell 2 14 takes stats[40] from 1 to 0 and sets powerMode 3, while
        // stats[41] is kept for a revive later.
        play.run("tap-cell 2 14", "wait 200");
        assertEquals(0, cGame.stats[40]);
        assertEquals(1, cGame.stats[41]);
        assertEquals(3, Actor.powerMode);

        PaySdk.setPaid(true);
        die(play, false);
        int coins = cGame.achievementCount;
        play.run("tap-cell 10 7", "wait 800");
        assertEquals(coins + 200, cGame.achievementCount);
        // Waits up to 4 s for the hippo to leave state 7 before the lives are checked.
        for (int i = 0; i < 40 && cGame.player.state == 7; i++) play.run("wait 100");
        assertEquals(3, cGame.activeCount);
        assertEquals("state 13 groups [6] coins 0", play.status());

        PaySdk.setPaid(false);
        // The boost of the item ends, and an enemy waits where the hippo lands.
        for (int i = 0; i < 80 && Actor.powerMode == 3; i++) play.run("wait 100");
        die(play, true);
        coins = cGame.achievementCount;
        // Unpaid, the same tap adds nothing and leaves the hippo in state 7 with no lives.
        play.run("tap-cell 10 7", "wait 800");
        assertEquals(coins, cGame.achievementCount);
        assertEquals(0, cGame.activeCount);
        assertEquals(7, cGame.player.state);
        assertEquals(14, cGame.cellState[2][14][6]);
        // Cell 2 14 now spends the single stats[41] item, which revives into state 6.
        play.run("tap-cell 2 14", "wait 200");
        assertEquals(0, cGame.stats[41]);
        assertEquals(6, cGame.player.state);

        die(play, false);
        // Declining with cell 10 8 leads to the results, groups [3].
        play.run("tap-cell 10 8", "wait 1000");
        assertTrue(play.status().startsWith("state 13 groups [3] "));
        play.quit();
    }
}
