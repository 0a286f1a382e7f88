/*
 * Holds one Android bitmap that createRGBImage builds from rows of ARGB ints. FrameSource draws
 * the bitmap, and getRGB reads its pixels back out.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import android.graphics.Bitmap;

/** An image of the game: an Android bitmap made from ARGB pixels. */
public final class GameImage
{
    final Bitmap bitmap;

    private GameImage(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public static GameImage createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
    {
        // Without processAlpha, an opaque copy is made and the caller's array is left as it was:
        // 0x00123456 becomes 0xFF123456.
        if (!processAlpha)
        {
            int[] opaque = new int[width * height];
            for (int i = 0; i < opaque.length; i++) opaque[i] = rgb[i] | 0xFF000000;
            rgb = opaque;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The pixels are read as rows of width ints, starting at index 0.
        bitmap.setPixels(rgb, 0, width, 0, 0, width, height);
        return new GameImage(bitmap);
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
    {
        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }
}
