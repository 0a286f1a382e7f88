/*
 * Plays one sound's PCM bytes through a static AudioTrack. prefetch creates the track and writes
 * the samples once. start sets the loop points and plays, stop pauses, and deallocate releases the
 * track so that the next start builds a new one. getState reads 400 while started and still
 * playing, otherwise 300.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * A player of one sound's PCM samples on a static AudioTrack. stop pauses where it is, and start
 * goes on from there; getState is 400 while the sound is started and has not played out.
 */
public final class SoundPlayer
{
    private final byte[] data;
    private final int offset, length, rate, channels, bits;
    private final int frames;
    private AudioTrack track;
    private int loopCount = 1;
    private boolean started;

    SoundPlayer(byte[] data, int offset, int length, int rate, int channels, int bits)
    {
        this.data = data;
        this.offset = offset;
        this.rate = rate;
        this.channels = channels;
        this.bits = bits;
        // Bytes per frame are channels * bits / 8. For stereo 16-bit that is 4, so 1001 bytes give
        // 250 frames and a length trimmed to 1000.
        frames = length / (channels * bits / 8);
        this.length = frames * (channels * bits / 8);
    }

    public void realize()
    {
    }

    public void prefetch()
    {
        if (track != null) return;
        track = new AudioTrack(AudioManager.STREAM_MUSIC, rate,
                channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
                Math.max(length, 4), AudioTrack.MODE_STATIC);
        track.write(data, offset, length);
    }

    public void setLoopCount(int count)
    {
        loopCount = count;
    }

    public void setMediaTime(long time)
    {
        prefetch();
        track.pause();
        // The time is in microseconds: 500000 at 22050 Hz gives 11025 frames, capped at the
        // sound's end.
        track.setPlaybackHeadPosition((int) Math.min(frames, time * rate / 1000000L));
        started = false;
    }

    public void start()
    {
        prefetch();
        // AudioTrack counts extra plays: a count of 1 gives 0 repeats, 3 gives 2, and a negative
        // count gives -1, endless.
        track.setLoopPoints(0, frames, loopCount < 0 ? -1 : loopCount - 1);
        track.play();
        started = true;
    }

    public void stop()
    {
        if (track != null) track.pause();
        started = false;
    }

    public void deallocate()
    {
        if (track != null) track.release();
        track = null;
        started = false;
    }

    public void close()
    {
        deallocate();
    }

    public int getState()
    {
        // With a loop count of 1, play ends when the head reaches the last frame. Any other count
        // reads 400 until stop or deallocate.
        return started && (loopCount != 1 || track.getPlaybackHeadPosition() < frames) ? 400 : 300;
    }
}
