/*
 * Draws on the frame bitmap through an Android Canvas with two paints, fill and stroke, that
 * always share one opaque colour. Anchors follow J2ME: 1 centres horizontally, 8 right-aligns, 2
 * centres vertically and 32 bottom-aligns. The clip is also kept in fields for the getters:
 * setClip replaces it and clipRect intersects with it, and both update the canvas and the fields
 * together.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The drawing context of the game's frame: an Android Canvas over the frame bitmap with the
 * Graphics calls of the original (colour without alpha, J2ME anchors, a clip that setClip replaces).
 */
public final class FrameSource
{
    private final Canvas canvas;
    private final int height;
    private final Paint fill = new Paint();
    private final Paint stroke = new Paint();
    /**
     * A copy of the canvas clip, kept for getClipX and the other getters.
     */
    private int clipX, clipY, clipWidth, clipHeight;

    FrameSource(Bitmap frame)
    {
        canvas = new Canvas(frame);
        height = frame.getHeight();
        stroke.setStyle(Paint.Style.STROKE);
        setClip(0, 0, frame.getWidth(), height);
    }

    public void setColor(int rgb)
    {
        // Alpha is forced to full, so 0x00FF0000 paints opaque red.
        fill.setColor(0xFF000000 | rgb);
        stroke.setColor(0xFF000000 | rgb);
    }

    public void fillRect(int x, int y, int width, int height)
    {
        canvas.drawRect(x, y, x + width, y + height, fill);
    }

    public void drawRect(int x, int y, int width, int height)
    {
        // The half-pixel shift puts the one-pixel stroke on pixel centres, so the outline covers x
        // to x + width, a box width + 1 pixels wide.
        canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, stroke);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke);
        // Adds the end point, so the line covers both of its ends.
        canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, stroke);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, fill);
    }

    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
    {
        canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, null);
    }

    public void drawImage(GameImage img, int x, int y, int anchor)
    {
        // A 40-wide image anchored by its horizontal centre at x 100 is drawn from x 80.
        if ((anchor & 1) != 0) x -= img.bitmap.getWidth() / 2;
        else if ((anchor & 8) != 0) x -= img.bitmap.getWidth();
        if ((anchor & 2) != 0) y -= img.bitmap.getHeight() / 2;
        else if ((anchor & 32) != 0) y -= img.bitmap.getHeight();
        canvas.drawBitmap(img.bitmap, x, y, null);
    }

    public void setClip(int x, int y, int width, int height)
    {
        // Going back to the first save level drops every earlier clip, so the new clip replaces
        // the old one instead of narrowing it. The save then lets the next setClip undo this one.
        canvas.restoreToCount(1);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public void clipRect(int x, int y, int width, int height)
    {
        // With the clip at 0,0,800,480, clipRect(700,400,200,200) leaves 700,400,100,80.
        int right = Math.min(clipX + clipWidth, x + width);
        int bottom = Math.min(clipY + clipHeight, y + height);
        clipX = Math.max(clipX, x);
        clipY = Math.max(clipY, y);
        // Clamped at 0, so a rectangle that does not overlap gives an empty clip, not a negative
        // size.
        clipWidth = Math.max(0, right - clipX);
        clipHeight = Math.max(0, bottom - clipY);
        canvas.clipRect(x, y, x + width, y + height);
    }

    public int getClipX()
    {
        return clipX;
    }

    public int getClipY()
    {
        return clipY;
    }

    public int getClipWidth()
    {
        return clipWidth;
    }

    public int getClipHeight()
    {
        return clipHeight;
    }

    public int getHeight()
    {
        return height;
    }
}
