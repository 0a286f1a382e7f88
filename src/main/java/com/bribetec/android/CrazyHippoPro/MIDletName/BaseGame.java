/*
 * Joins the game to Android through one 800x480 bitmap. tickGame only raises a flag, and
 * renderFrame, when the flag is up, lets onDraw paint the bitmap through FrameSource and asks the
 * view to repaint. The view stretches the bitmap to its own size, turns touches into frame
 * coordinates per pointer id, and turns keys into game codes that mark or clear slots. Payment and
 * ad calls go through PaySdk, and their outcome comes back through onCommand on success or
 * onKeyEvent on failure.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import paysdk.PaySdk;

/**
 * The game's canvas. It owns the 800x480 frame that onDraw paints when the game asks for a frame
 * (tickGame, then renderFrame), and the Android view that shows the frame scaled to its size and
 * feeds touches, per pointer id, and keys back in frame coordinates.
 */
public abstract class BaseGame
{
    final Bitmap frame = Bitmap.createBitmap(Updatable.SCREEN_WIDTH, Updatable.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
    private final FrameSource graphics = new FrameSource(frame);
    /**
     * Raised by tickGame and cleared by renderFrame; volatile, so a change made on one thread is
     * seen on another.
     */
    private volatile boolean repaintPending;
    private View view;
    /**
     * The PNG that ScreenShot last wrote, which ShareGame attaches.
     */
    private File shot;

    public abstract void onDraw(FrameSource graphics);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerDragged(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    public abstract void setScreenSize(int width, int height);

    public abstract void onResume();

    public abstract void onStop();

    protected abstract void markSlotUsed(int keyCode);

    protected abstract void clearSlotUsed(int keyCode);

    protected abstract boolean onKeyEvent(String keyEvent, int code);

    protected abstract boolean onCommand(String text);

    protected final void tickGame()
    {
        repaintPending = true;
    }

    protected final void renderFrame()
    {
        if (!repaintPending) return;
        // The flag is cleared before drawing, so a tickGame that arrives during onDraw asks for
        // one more frame instead of being lost.
        repaintPending = false;
        // The view's onDraw locks the same bitmap, so it never copies a frame that is half
        // painted.
        synchronized (frame)
        {
            onDraw(graphics);
        }
        // postInvalidate is used because it may be called off the UI thread; the repaint then runs
        // on the UI thread.
        if (view != null) view.postInvalidate();
    }

    protected boolean handleDialog(boolean first, boolean second, String text)
    {
        return false;
    }

    protected boolean CM_isSoundOpen()
    {
        return false;
    }

    protected boolean ExitGameTips()
    {
        return false;
    }

    protected int GetSensorValue()
    {
        return 0;
    }

    protected boolean ScreenShot()
    {
        shot = new File(view.getContext().getFilesDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot))
        {
            // PNG is lossless, so the quality argument has no effect here.
            return frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    protected boolean ShareGame()
    {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot));
        view.getContext().startActivity(Intent.createChooser(send, null));
        return true;
    }

    protected int GetMoneyPointers()
    {
        return PaySdk.getPoints();
    }

    protected boolean SpendMoneyPointers(int points)
    {
        return PaySdk.spendPoints(points);
    }

    protected boolean ShowMoneyAd()
    {
        // The call's result is the result of the handler it picks: onCommand("ad") when the ad
        // showed, otherwise onKeyEvent("ad", 0).
        return PaySdk.showAd() ? onCommand("ad") : onKeyEvent("ad", 0);
    }

    protected boolean ZhiFuMoneyAd(int item)
    {
        // The item number is passed as text, so item 3 reaches onCommand or onKeyEvent as "3".
        return PaySdk.pay(item) ? onCommand("" + item) : onKeyEvent("" + item, 0);
    }

    /** Keeps the screen lit while the game shows (the backlight refresh of the original). */
    protected final void refreshState()
    {
        if (view != null) view.post(new Runnable()
        {
            public void run()
            {
                view.setKeepScreenOn(true);
            }
        });
    }

    /** Plays the media file name (a PCM WAV resource), looping if loop, and returns when it ends if wait. */
    protected boolean playMedia(boolean loop, boolean wait, String name)
    {
        // Resource names are absolute, so "hit.wav" is looked up as "/hit.wav".
        InputStream stream = ResourceLoader.getResourceAsStream("/" + name);
        SoundPlayer player = stream == null ? null : SoundLoader.createPlayer(stream, "audio/x-wav");
        if (player == null) return false;
        // -1 means endless; SoundPlayer.start turns it into AudioTrack's endless loop.
        player.setLoopCount(loop ? -1 : 1);
        player.start();
        // Polls every 10 ms while the player reports 400. A looping sound never ends, so it is
        // never waited for. An interrupt only ends the wait, and the sound keeps playing.
        while (wait && !loop && player.getState() == 400)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        return true;
    }

    View getView(Context context)
    {
        // A game keeps a single view, which is reused each time it is set current again.
        if (view != null) return view;
        view = new View(context)
        {
            private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            private final Rect bounds = new Rect();

            @Override
            protected void onDraw(Canvas canvas)
            {
                bounds.set(0, 0, getWidth(), getHeight());
                synchronized (frame)
                {
                    // A null source rectangle stretches the whole frame to the view's bounds, so
                    // the aspect ratio follows the view.
                    canvas.drawBitmap(frame, null, bounds, paint);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                int action = event.getActionMasked();
                for (int i = 0; i < event.getPointerCount(); i++)
                {
                    // For down and up events only the pointer at the action index changed. For a
                    // move, any pointer may have moved, so every one is reported.
                    if (action != MotionEvent.ACTION_MOVE && i != event.getActionIndex()) continue;
                    int id = event.getPointerId(i);
                    // Pointer ids beyond the number the game tracks are dropped.
                    if (id >= cGame.Pointer_GetNumPointers()) continue;
                    // Multiplying before dividing keeps precision: on a 1600-wide view, a touch at
                    // x 400 gives 400 * 800 / 1600 = 200.
                    int x = (int) (event.getX(i) * Updatable.SCREEN_WIDTH / getWidth());
                    int y = (int) (event.getY(i) * Updatable.SCREEN_HEIGHT / getHeight());
                    // The current pointer is set before the handler runs, so the press, drag or
                    // release is recorded against that pointer.
                    cGame.Pointer_SetCurrentPointer(id);
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) onPointerPressed(x, y);
                    else if (action == MotionEvent.ACTION_MOVE) onPointerDragged(x, y);
                    else onPointerReleased(x, y);
                }
                return true;
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event)
            {
                int key = gameKey(keyCode, event);
                // Code 0 means no game key (a key with no mapping and no character), so Android's
                // own handling gets it.
                if (key == 0) return super.onKeyDown(keyCode, event);
                markSlotUsed(key);
                return true;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event)
            {
                int key = gameKey(keyCode, event);
                if (key == 0) return super.onKeyUp(keyCode, event);
                clearSlotUsed(key);
                return true;
            }
        };
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return view;
    }

    /** The key code the game knows: soft keys -6 (Menu) and -7 (Back), -8 clear, -1 to -5 the pad, else the key's character. */
    private static int gameKey(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return -7;
            case KeyEvent.KEYCODE_MENU:
                return -6;
            case KeyEvent.KEYCODE_DEL:
                return -8;
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return -5;
        }
        // A character key gives its Unicode value, so the '5' key gives 53.
        return event.getUnicodeChar();
    }
}
