/*
 * Plays one round while holding fire, ends it through group 0, and checks the results screen in
 * group 3. The coins earned are added to the 100 saved, the texts show distance, coins and score,
 * and stats 43 takes the score. Sharing sends an 800-pixel-wide shot from the app's files
 * directory, and a relaunch that must read the store keeps the coins and score.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ResultsTest
{
    @Test
    public void theResultsBankTheCoinsKeepTheBestShareAndReturnToTheShop() throws Exception
    {
        Play play = ShopTest.launchWithSave(100);
        play.run(ShopTest.TO_SHOP);
        play.run("tap-cell 11 63", "wait 2500", "tap 400 240", "wait 500");
        assertEquals("state 13 groups [6] coins 100", play.status());

        int[] fire = new int[4];
        cGame.getCellRect(fire, 2, 6, 0, 0);
        // Only ACTION_DOWN is sent, so fire stays held through the waits that follow.
        play.touch(MotionEvent.ACTION_DOWN, (fire[0] + fire[2]) / 2, (fire[1] + fire[3]) / 2);
        // Each wait loop is bounded, here at 40 × 500 ms; a state that never arrives shows up in
        // the assertions below.
        for (int i = 0; i < 40 && cGame.achievementCount == 0; i++) play.run("wait 500");
        cGame.activeCount = 1;
        for (int i = 0; i < 60 && !play.status().startsWith("state 13 groups [0,6]"); i++) play.run("wait 500");
        play.run("tap-cell 10 8");
        for (int i = 0; i < 20 && !play.status().startsWith("state 13 groups [3]"); i++) play.run("wait 250");
        // Score is distance plus coins plus bonusScore; e.g. 300, 12 and 50 give 362 in cell 20
        // and in stats 43.
        int coins = cGame.achievementCount, score = cGame.distance + coins + cGame.bonusScore;
        assertTrue(coins > 0);
        assertEquals("state 13 groups [3] coins " + (100 + coins), play.status());
        String[][] texts = (String[][]) Play.field("cellTexts").get(null);
        assertEquals("0", texts[7][16]);
        assertEquals(cGame.distance + cGame.readBlockString(62), texts[7][17]);
        assertEquals("" + coins, texts[7][18]);
        assertEquals("" + score, texts[7][20]);
        assertEquals(score, cGame.stats[43]);
        // stats 17 counts games played and is now 1.
        assertEquals(1, cGame.stats[17]);

        play.run("tap-cell 7 9", "wait 300");
        // The share opens a chooser wrapping an ACTION_SEND whose stream URI points at the saved
        // image.
        Intent chooser = shadowOf(play.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(play.controller.get().getFilesDir(), shot.getParentFile());
        assertEquals(800, javax.imageio.ImageIO.read(shot).getWidth());

        play.run("tap-cell 7 8", "wait 2500", "tap 400 240", "wait 1500");
        assertEquals("state 6 groups [4] coins " + (100 + coins), play.status());
        play.quit();
        play.controller.pause().stop().destroy();
        Play.field("saveData").set(null, null);
        // Zeroing coins and stats 43 after clearing saveData makes the relaunched values come only
        // from the store.
        cGame.stats[0] = cGame.stats[43] = 0;
        play.launch();
        play.run(ShopTest.TO_SHOP);
        assertEquals("state 6 groups [4] coins " + (100 + coins), play.status());
        assertEquals(score, cGame.stats[43]);
        play.quit();
    }
}
