/*
 * Reads the whole stream into memory, checks the RIFF/WAVE header, then walks the chunks. A PCM
 * "fmt " chunk supplies channels, rate and bits, and a later "data" chunk becomes the player's
 * samples. Data that comes before a usable format, or has an unsupported layout, gives null.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Makes players for the game's sounds: PCM WAV data, played through Android's AudioTrack. */
public final class SoundLoader
{
    /** Returns null for data that is not PCM WAV, so the sound stays silent. */
    public static SoundPlayer createPlayer(InputStream stream, String contentType)
    {
        byte[] data;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reading stops when read returns 0 or -1.
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            data = out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
        // Bytes 0 to 3 must read "RIFF" and bytes 8 to 11 "WAVE".
        if (data.length < 12 || !new String(data, 0, 4).equals("RIFF") || !new String(data, 8, 4).equals("WAVE")) return null;
        int channels = 0, rate = 0, bits = 0;
        for (int pos = 12; pos + 8 <= data.length; )
        {
            String id = new String(data, pos, 4);
            int size = readLE(data, pos + 4, 4);
            pos += 8;
            // Format tag 1 is PCM. In the chunk, channels are at offset 2, sample rate at 4 and
            // bits per sample at 14.
            if (id.equals("fmt ") && readLE(data, pos, 2) == 1)
            {
                channels = readLE(data, pos + 2, 2);
                rate = readLE(data, pos + 4, 4);
                bits = readLE(data, pos + 14, 2);
            }
            else if (id.equals("data") && (bits == 8 || bits == 16) && (channels == 1 || channels == 2))
            {
                // The length is cut to the bytes present, so a chunk that claims 1000 bytes with
                // 600 left plays 600.
                return new SoundPlayer(data, pos, Math.min(size, data.length - pos), rate, channels, bits);
            }
            // Chunks are padded to an even size, so a 7-byte chunk moves the position past 8
            // bytes.
            pos += size + (size & 1);
        }
        return null;
    }

    private static int readLE(byte[] data, int pos, int count)
    {
        int value = 0;
        // Little-endian: the bytes 0x44 0xAC 0x00 0x00 give 0xAC44 = 44100.
        for (int i = count - 1; i >= 0; i--) value = value << 8 | data[pos + i] & 0xFF;
        return value;
    }
}
