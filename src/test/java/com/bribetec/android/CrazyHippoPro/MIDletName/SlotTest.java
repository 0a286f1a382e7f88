/*
 * Earns one slot spin in a round, then dies and declines the revive to reach the slot. It then
 * checks that buying spins is refused when coins are short, that purchases stop at ten, that a
 * spin pays out by the symbol shown, and that cashing out pays 200 for each spin left.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SlotTest
{
    static int slotState() throws Exception
    {
        // Play.field reads the static slotState by name.
        return Play.field("slotState").getInt(null);
    }

    @Test
    public void buyingStoppingAndCashingOutSpinsThenTheResults() throws Exception
    {
        Play play = ReviveTest.launchWithSave(200);
        play.run(ReviveTest.TO_ROUND);
        // The round's bonus power-up (kind 5), met by the hippo, is a spin of the slot.
        Method spawnAt = Actor.class.getDeclaredMethod("spawnAt", int[].class, int.class, int.class, int.class);
        spawnAt.setAccessible(true);
        synchronized (play.controller.get().game.frame)
        {
            // Positions are passed in the fixed-point form that intToFixed returns.
            spawnAt.invoke(null, cGame.gameData, cGame.intToFixed(cGame.player.posX), cGame.intToFixed(cGame.player.posY), 0);
        }
        play.run("wait 300");
        assertEquals(1, cGame.spins);
        ReviveTest.die(play, false);
        play.run("tap-cell 10 8");
        // Up to 3 s for the slot to come up, at slotState 1.
        for (int i = 0; i < 30 && slotState() != 1; i++) play.run("wait 100");
        assertEquals("state 13 groups [2] coins 200", play.status());

        // 200 coins are short of the 300 a spin costs, so group 0 opens with message cursor 4 and
        // spins stay at 1.
        play.run("tap-cell 13 35", "wait 200");
        assertEquals("state 13 groups [0,2] coins 200", play.status());
        assertEquals(4, Play.field("cursor").getInt(null));
        assertEquals(1, cGame.spins);
        play.run("tap-cell 10 13", "wait 200");
        // With enough coins for them, the ten spins on offer are bought, and no more.
        cGame.stats[0] = 3300;
        // Each purchase costs 300: 3300 - 10 * 300 leaves 300, and spins go from 1 to 11.
        for (int i = 0; i < 10; i++) play.run("tap-cell 13 35");
        assertEquals("state 13 groups [2] coins 300", play.status());
        assertEquals(11, cGame.spins);
        // The eleventh purchase is refused with cursor 5 even though 300 coins remain.
        play.run("tap-cell 13 35", "wait 200");
        assertEquals("state 13 groups [0,2] coins 300", play.status());
        assertEquals(5, Play.field("cursor").getInt(null));
        assertEquals(11, cGame.spins);
        play.run("tap-cell 10 13", "wait 200");

        int[] items = {cGame.stats[39], cGame.stats[40], cGame.stats[41]};
        play.run("tap-cell 13 29");
        assertEquals(10, cGame.spins);
        for (int i = 0; i < 60 && slotState() != 0; i++) play.run("wait 100");
        String message = (String) Play.field("slotMessage").get(null);
        // slotMessage is a text whose number follows the first character; index 216 maps to symbol
        // 29, 217 to 30, and so on.
        int symbol = Integer.parseInt(message.substring(1)) - 216 + 29;
        // Symbols 29..31 pay 100, 300 or 1000 coins, and any other symbol pays none.
        assertEquals(300 + (symbol >= 29 && symbol <= 31 ? new int[] {100, 300, 1000}[symbol - 29] : 0), cGame.stats[0]);
        for (int k = 0; k < 3; k++) assertEquals(items[k] + (symbol == 32 + k ? 1 : 0), cGame.stats[39 + k]);
        // Symbol 35 gives one more spin and 36 gives three.
        int spins = 10 + (symbol == 35 ? 1 : symbol == 36 ? 3 : 0);
        assertEquals(spins, cGame.spins);

        int coins = cGame.stats[0];
        play.run("tap-cell 13 37", "wait 200");
        assertEquals(0, cGame.spins);
        // Cashing out pays 200 per remaining spin, so 10 spins add 2000.
        assertEquals(coins + 200 * spins, cGame.stats[0]);
        play.run("wait 3500");
        assertTrue(play.status().startsWith("state 13 groups [3] "));
        play.quit();
    }
}
