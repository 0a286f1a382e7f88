/*
 * Builds a small pack file with one raw entry and one LZMA entry and puts it beside the classpath
 * resource /6. It then opens the pack through cGame's private openScript and checks that
 * readResource returns each entry's bytes in any order and on repeat reads.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PackTest
{
    @Test
    public void rawAndLzmaEntriesReadBackInAnyOrder() throws Exception
    {
        byte[] raw = "a raw entry".getBytes("UTF-8");
        byte[] text = new byte[3000];
        // The text repeats short runs, so LZMA has something to compress.
        for (int i = 0; i < text.length; i++) text[i] = (byte) ("packed entry " + i / 7).charAt(i % 13);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Each entry starts with a type byte: 127 before the LZMA stream here, and 0 before the
        // raw bytes below.
        packed.write(127);
        try (LZMAOutputStream lzma = new LZMAOutputStream(packed, new LZMA2Options(), text.length))
        {
            lzma.write(text);
        }
        byte[] entry = packed.toByteArray();
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        int[] header = {2, 1, 0};
        for (int v : header) pack.write(new byte[] {(byte) v, (byte) (v >> 8)});
        // Offsets are 32-bit little-endian and count from the file start, past six header bytes
        // and three offsets: entry 0 sits at 18, entry 1 at 18 + 1 + 11 = 30, and the third offset
        // marks the end.
        int start = 6 + 4 * 3;
        for (int off : new int[] {start, start + 1 + raw.length, start + 1 + raw.length + entry.length})
            pack.write(new byte[] {(byte) off, (byte) (off >> 8), (byte) (off >> 16), (byte) (off >> 24)});
        pack.write(0);
        pack.write(raw);
        pack.write(entry);
        Files.write(new File(ResourceLoader.class.getResource("/6").toURI()).toPath().resolveSibling("packtest"), pack.toByteArray());

        Method open = cGame.class.getDeclaredMethod("openScript", String.class);
        Method read = cGame.class.getDeclaredMethod("readResource", int.class);
        open.setAccessible(true);
        read.setAccessible(true);
        open.invoke(null, "/packtest");
        assertArrayEquals(text, (byte[]) read.invoke(null, 1));
        assertArrayEquals(raw, (byte[]) read.invoke(null, 0));
        assertArrayEquals(text, (byte[]) read.invoke(null, 1));
    }
}
