/*
 * Records every buffer that Robolectric's shadow AudioTrack receives. It then checks that choosing
 * sound off writes nothing and that sound on plays the silent 400-byte clip on channel 0. Finally
 * it checks that stop pauses the tracks and that quit ends the sound worker.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SoundTest
{
    @Test
    public void clickAndMenuMusicReachTheAudioOutputOnlyWithSoundOn() throws Exception
    {
        // Concurrent lists are used because the listener may run on the sound worker thread while
        // the test reads them.
        final List<AudioTrack> tracks = new CopyOnWriteArrayList<AudioTrack>();
        final List<byte[]> written = new CopyOnWriteArrayList<byte[]>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            tracks.add(track);
            written.add(data);
        });
        Play play = new Play();
        play.launch();
        // Cell 1 2 on the first screen chooses sound off; after the relaunch, cell 1 1 chooses it
        // on.
        play.run("wait 3500", "tap-cell 1 2", "wait 300", "tap 400 240", "wait 500");
        assertEquals(0, written.size());

        play.run("relaunch", "wait 3500", "tap-cell 1 1", "wait 500");
        // MakeData's clips are 400 samples of 0x80, the midpoint of unsigned 8-bit PCM.
        byte[] silence = new byte[400];
        Arrays.fill(silence, (byte) 0x80);
        assertEquals(2, written.size());
        for (byte[] data : written) assertArrayEquals(silence, data);
        assertTrue(SoundEngine.isPlaying(0));
        assertFalse(SoundEngine.isPlaying(1));

        // The worker is taken before stop so the test can still join it after quit.
        Thread worker = SoundEngine.thread;
        play.run("stop");
        for (AudioTrack track : tracks) assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        play.quit();
        // Up to 1 s for the worker to finish.
        worker.join(1000);
        assertFalse(worker.isAlive());
    }
}
