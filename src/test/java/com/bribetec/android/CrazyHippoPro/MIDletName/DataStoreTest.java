/*
 * Writes one record to a DataStore, closes it, reopens the same name and reads the record back
 * from disk.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest
{
    @Test
    public void recordIsReadBackAfterCloseAndReopen() throws Exception
    {
        DataStore.folder = RuntimeEnvironment.getApplication().getFilesDir();
        DataStore store = DataStore.open("SAMPLE_SYSTEM", true);
        assertEquals(0, store.getNumRecords());
        // Offset 1 and length 3 store {1, 2, 3} without the leading 9; setRecord then replaces
        // record 1 with exactly {4, 5}, which is what the reopened store must return.
        store.addRecord(new byte[] {9, 1, 2, 3}, 1, 3);
        store.setRecord(1, new byte[] {4, 5}, 0, 2);
        store.close();

        store = DataStore.open("SAMPLE_SYSTEM", true);
        assertEquals(1, store.getNumRecords());
        assertArrayEquals(new byte[] {4, 5}, store.readRecord(1));
        store.close();
    }
}
