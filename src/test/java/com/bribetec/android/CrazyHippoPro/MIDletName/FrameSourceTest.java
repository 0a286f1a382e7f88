/*
 * Draws into a BaseGame's frame through its FrameSource and reads the pixels back. It checks fill
 * extents, clipping, opaque alpha on colors given without it, and where RGB arrays and images
 * land.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameSourceTest
{
    @Test
    public void drawingLandsInTheFrame()
    {
        BaseGame game = new BaseGame()
        {
            public void onDraw(FrameSource g)
            {
                g.setColor(0xFF0000);
                g.fillRect(10, 20, 30, 40);
                g.drawRGB(new int[] {0xFF00FF00, 0xFF0000FF}, 0, 2, 300, 200, 2, 1, false);
                g.drawImage(GameImage.createRGBImage(new int[] {0x123456}, 1, 1, false), 200, 100, 0);
                g.setClip(100, 100, 10, 10);
                g.fillRect(90, 90, 30, 30);
            }

            // Input and lifecycle hooks are left empty because only onDraw matters here.
            public void onPointerPressed(int x, int y) {}
            public void onPointerDragged(int x, int y) {}
            public void onPointerReleased(int x, int y) {}
            public void setScreenSize(int width, int height) {}
            public void onResume() {}
            public void onStop() {}
            protected void markSlotUsed(int keyCode) {}
            protected void clearSlotUsed(int keyCode) {}
            protected boolean onKeyEvent(String keyEvent, int code) { return false; }
            protected boolean onCommand(String text) { return true; }
        };
        game.tickGame();
        game.renderFrame();

        assertEquals(0xFFFF0000, game.frame.getPixel(10, 20));
        // fillRect(10, 20, 30, 40) covers x 10 to 39 and y 20 to 59, so (39, 59) is red and (40,
        // 60) stays 0; the clip limits the second fill to 100..109, leaving (95, 95) at 0.
        assertEquals(0xFFFF0000, game.frame.getPixel(39, 59));
        assertEquals(0, game.frame.getPixel(40, 60));
        assertEquals(0, game.frame.getPixel(95, 95));
        assertEquals(0xFFFF0000, game.frame.getPixel(109, 109));
        // Colors given without alpha, and images made with processAlpha false, come out opaque,
        // e.g. 0x123456 reads as 0xFF123456.
        assertEquals(0xFF123456, game.frame.getPixel(200, 100));
        assertEquals(0xFF00FF00, game.frame.getPixel(300, 200));
        assertEquals(0xFF0000FF, game.frame.getPixel(301, 200));
    }
}
