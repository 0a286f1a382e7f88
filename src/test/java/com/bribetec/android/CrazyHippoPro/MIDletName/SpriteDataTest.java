/*
 * Builds a small sprite sheet in the byte layout SpriteData.load reads, then checks frame and
 * animation lookups, bounds under flips, pixel transforms, and drawing from a built palette cache
 * once the source data is released.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteDataTest {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    void u8(int v) { o.write(v); }
    /**
     * Little-endian, low byte first; u32 writes the low half and then the high half.
     */
    void u16(int v) { o.write(v & 255); o.write(v >> 8 & 255); }
    void u32(int v) { u16(v & 0xFFFF); u16(v >>> 16); }

    /**
     * Layout: module count and sizes, palette colours, frames as module lists (id, x, y),
     * animations as steps (frame, duration byte, offset x, y), and a trailing 0.
     */
    byte[] sheet() {
        o.reset();
        u16(2); u16(4); u16(2); u16(3); u16(5);          // modules 4x2, 3x5
        u8(2); u32(0xFFFF0000); u32(0xFF00FF00);         // red, green
        u16(3);
        u8(2); u16(0); u16(-5 & 0xFFFF); u16(-2 & 0xFFFF); u16(1); u16(1); u16(0);  // frame 0: m0 at -5,-2 ; m1 at 1,0
        u8(0);                                            // frame 1 empty
        u8(1); u16(1); u16(0); u16(0);                   // frame 2: m1 at 0,0 (3x5 glyph)
        u16(2);
        // Animation 0 shows frame 0 for 3 with offset 10, 20 and then frame 2 for 0; animation 1
        // shows frame 1 for 1.
        u8(2); u16(0); u8(3); u16(10); u16(20); u16(2); u8(0); u16(0); u16(0);
        u8(1); u16(1); u8(1); u16(0); u16(0);
        u8(0);
        return o.toByteArray();
    }

    @Test
    public void animationAndBoundsData() {
        SpriteData s = new SpriteData();
        s.load(sheet(), 0);
        assertEquals(2, s.getFrameCount(0));
        assertEquals(1, s.getFrameCount(1));
        assertEquals(3, s.getFrameDuration(0, 0));
        assertEquals(0, s.getFrameDuration(0, 1));
        assertEquals(2, s.getFrameImage(0, 1));
        assertEquals(10, s.frameOffsetX(0, 0));
        assertEquals(20, s.frameOffsetY(0, 0));
        assertEquals(2, s.getFrameModuleCount(0));
        assertEquals(-5, s.getFrameModuleX(0, 0));
        assertEquals(-2, s.getFrameModuleY(0, 0));
        int[] r = new int[4];
        s.frameRect(0, 0, 0, r, 0, false);
        // Union of module 0 (x -5..-2, y -2..-1) and module 1 (x 1..3, y 0..4): left -5, top -2,
        // width 9, height 7.
        assertArrayEquals(new int[] {-5, -2, 9, 7}, r);
        s.frameRect(0, 0, 0, r, 1, false);
        // Flag 1 mirrors x, so the left edge becomes -(-5 + 9) = -4.
        assertArrayEquals(new int[] {-4, -2, 9, 7}, r);
        s.frameBounds(r, 0, 100, 50, 2);
        // The result is left, top, right, bottom placed at 100, 50; flag 2 flips y, so top is 50 -
        // (-2 + 7) = 45.
        assertArrayEquals(new int[] {95, 45, 104, 52}, r);
        s.sequenceBounds(r, 0, 0, 100, 50, 1);
        // The step's offset 10, 20 is mirrored in x only, giving origin 90, 70; the mirrored
        // rectangle then gives 86, 68, 95, 75.
        assertArrayEquals(new int[] {86, 68, 95, 75}, r);
        s.frameBounds(r, 1, 7, 7, 0);
        // Empty frame 1 collapses to the point itself.
        assertArrayEquals(new int[] {7, 7, 7, 7}, r);
        s.fillBounds(1, 1, r, 0);
        assertArrayEquals(new int[] {-4, -1, 9, 7}, r);
    }

    @Test
    public void transformPixelsFlipsAndTurns() {
        int[] src = {1, 2, 3, 4, 5, 6};   // 3 wide, 2 tall
        // Transform 1 reverses each row and 2 swaps the rows; 4, given the result's size 2 x 3,
        // transposes, so column 1, 4 becomes the first row.
        assertArrayEquals(new int[] {3, 2, 1, 6, 5, 4}, SpriteData.transformPixels(src, 3, 2, 1, null));
        assertArrayEquals(new int[] {4, 5, 6, 1, 2, 3}, SpriteData.transformPixels(src, 3, 2, 2, null));
        assertArrayEquals(new int[] {1, 4, 2, 5, 3, 6}, SpriteData.transformPixels(src, 2, 3, 4, null));
    }

    @Test
    public void paletteCachesAndDrawing() {
        SpriteData s = new SpriteData();
        s.load(sheet(), 0);
        assertFalse(s.isBitSet(0));
        s.buildCacheImages(1, 0, -1, -1);
        assertTrue(s.isBitSet(1));
        assertFalse(s.isBitSet(0));
        s.releaseSourceData(true);
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        FrameSource g = new FrameSource(bmp);
        // With palette 0 never built and the source data released, nothing is left to draw from.
        s.drawFrame(g, 0, 10, 10, 0, 0, 0);      // palette 0 not built, no source: nothing
        assertEquals(0, bmp.getPixel(5, 8));
        s.setCurrentPalette(1);
        // From 10, 10, module 0 covers x 5..8, y 8..9 and module 1 covers x 11..13, y 10..14. Both
        // are drawn in green, the sheet's second colour, and x 9 lies in the gap between them.
        s.drawFrame(g, 0, 10, 10, 0, 0, 0);
        assertEquals(0xFF00FF00, bmp.getPixel(5, 8));
        assertEquals(0xFF00FF00, bmp.getPixel(13, 14));
        assertEquals(0, bmp.getPixel(9, 8));
        s.paintFrame(g, 0, 0, 10, 10, 1, 0, 0);  // mirrored, moved by -10,+20
        // Mirrored with the step offset, the origin is 0, 30, so module 0 lands at x 1..4, y
        // 28..29 and module 1 falls off the left edge.
        assertEquals(0xFF00FF00, bmp.getPixel(1, 28));
        assertEquals(0xFF00FF00, bmp.getPixel(4, 29));
        assertEquals(0, bmp.getPixel(0, 30));
        s.freePalette(1, -1);
        assertFalse(s.isBitSet(1));
    }
}
