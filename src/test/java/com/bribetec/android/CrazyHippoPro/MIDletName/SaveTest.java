/*
 * Checks that a fresh cGame reads a version-24 save, and that it replaces any other version with
 * defaults that it writes back to the store.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveTest
{
    static byte[] start(byte[] save) throws Exception
    {
        DataStore.folder = RuntimeEnvironment.getApplication().getFilesDir();
        DataStore store = DataStore.open("SAMPLE_SYSTEM", true);
        // Record 1 is added on the first call and overwritten on later ones, so each call starts
        // from just this save.
        if (store.getNumRecords() == 0) store.addRecord(save, 0, save.length);
        else store.setRecord(1, save, 0, save.length);
        // saveData and stats are cleared so that the values checked come from this record alone.
        Play.field("saveData").set(null, null);
        Arrays.fill(cGame.stats, 0);
        new cGame(null, null);
        return DataStore.open("SAMPLE_SYSTEM", false).readRecord(1);
    }

    @Test
    public void aSaveOfThisVersionIsReadAndAnyOtherIsReplacedByDefaults() throws Exception
    {
        byte[] save = new byte[200];
        save[0] = 24;
        save[10] = 77;
        save[172] = save[173] = save[174] = save[175] = -1;
        start(save);
        // Bytes 7..10 hold stats[0] big-endian, so 77 in byte 10 reads as 77.
        assertEquals(77, cGame.stats[0]);
        assertEquals(-1, cGame.stats[51]);

        save[0] = 23;
        byte[] stored = start(save);
        assertEquals(0, cGame.stats[0]);
        assertEquals(0, cGame.stats[51]);
        // The rejected version-23 save is replaced in the store by a version-24 save of defaults.
        assertEquals(24, stored[0]);
        assertEquals(0, stored[10]);
    }
}
