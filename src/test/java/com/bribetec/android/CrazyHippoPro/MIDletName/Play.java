/*
 * Lets tests drive the real activity under Robolectric: launch builds AppManager, and each script
 * step becomes touch, key or lifecycle calls. idle runs the main looper in 10 ms slices so the
 * game advances between steps. Touches are given in the 800 by 480 game space and scaled to the
 * view. status and field read cGame's private static state by reflection, which the other tests
 * reuse to assert on and to reset.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the game from its start, AppManager, and follows a script of steps, one a line:
 * wait MS, tap X Y, tap-cell LAYER CELL, drag X1 Y1 X2 Y2, key CODE, stop, resume, shot NAME, relaunch.
 * After each step it prints the game's state, its visible groups and the coins.
 * Start: mvn -q test -Dtest=Play -Dplay=src/test/resources/start.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play
{
    ActivityController<AppManager> controller;
    /**
     * Filled by the watch thread and drained by idle on the test thread, hence a concurrent queue.
     */
    final Queue<String> changes = new ConcurrentLinkedQueue<String>();

    @Test
    public void play() throws Exception
    {
        Thread watch = new Thread()
        {
            public void run()
            {
                // Polls every millisecond and queues each status that differs from the last, so
                // states passed through between steps still get printed; the daemon flag keeps it
                // from holding the JVM open.
                for (String last = ""; ; LockSupport.parkNanos(1000000)) if (!status().equals(last)) changes.add(last = status());
            }
        };
        watch.setDaemon(true);
        watch.start();
        launch();
        run(Files.readAllLines(Paths.get(System.getProperty("play", "src/test/resources/start.txt"))).toArray(new String[0]));
        quit();
    }

    void run(String... lines) throws Exception
    {
        for (String line : lines)
        {
            if (line.trim().isEmpty()) continue;
            step(line.trim().split(" +"));
            System.out.println(line + " -> " + status());
        }
    }

    void launch()
    {
        controller = Robolectric.buildActivity(AppManager.class).setup();
        idle(100);
    }

    void quit() throws Exception
    {
        field("pendingAction").setInt(null, -1);
        idle(200);
    }

    void step(String[] s) throws Exception
    {
        // Only integer tokens are parsed and the rest stay 0, so "tap 400 240" gives n = {0, 400,
        // 240}; shot reads its name from s instead.
        int[] n = new int[s.length];
        for (int i = 1; i < s.length; i++) if (s[i].matches("-?\\d+")) n[i] = Integer.parseInt(s[i]);
        switch (s[0])
        {
            case "wait": idle(n[1]); break;
            case "tap": tap(n[1], n[2]); break;
            case "tap-cell":
                int[] rect = new int[4];
                cGame.getCellRect(rect, n[1], n[2], 0, 0);
                // Taps the middle of the cell's rectangle, averaging entries 0 and 2 for x and
                // entries 1 and 3 for y.
                tap((rect[0] + rect[2]) / 2, (rect[1] + rect[3]) / 2);
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
                // Eight evenly spaced moves, e.g. 700 to 200 gives 638, 575 and so on down to 200;
                // at 120 ms of idle per touch, a drag takes about 1.2 s.
                for (int i = 1; i <= 8; i++) touch(MotionEvent.ACTION_MOVE, n[1] + (n[3] - n[1]) * i / 8, n[2] + (n[4] - n[2]) * i / 8);
                touch(MotionEvent.ACTION_UP, n[3], n[4]);
                break;
            case "key":
                view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, n[1]));
                idle(100);
                view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, n[1]));
                idle(100);
                break;
            case "stop": controller.pause().stop(); idle(100); break;
            case "resume": controller.restart().start().resume(); idle(100); break;
            case "shot":
                new File("target/play").mkdirs();
                try (FileOutputStream out = new FileOutputStream("target/play/" + s[1] + ".png"))
                {
                    controller.get().game.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            case "relaunch":
                quit();
                // cGame's static fields outlive the activity, so tests that need a read from the
                // store clear saveData before this.
                controller.pause().stop().destroy();
                launch();
                break;
            default: throw new IllegalArgumentException(s[0]);
        }
    }

    View view()
    {
        return controller.get().findViewById(android.R.id.content);
    }

    void tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void touch(int action, int x, int y)
    {
        View v = ((android.view.ViewGroup) view()).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Scales game units to view pixels, e.g. x 400 on a 1600-pixel-wide view lands at 800.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * v.getWidth() / 800f, y * v.getHeight() / 480f, 0));
        idle(120);
    }

    void idle(int ms)
    {
        // Each 10 ms slice runs due main-looper tasks, prints queued status changes and sleeps;
        // idle(1500) is 150 slices, and any ms from 1 to 10 gives one slice.
        for (int i = 0; i < ms; i += 10)
        {
            shadowOf(Looper.getMainLooper()).idle();
            while (!changes.isEmpty()) System.out.println("  " + changes.poll());
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    String status()
    {
        StringBuilder groups = new StringBuilder();
        boolean[] visible;
        int state;
        try
        {
            visible = (boolean[]) field("groupEnabled").get(null);
            state = field("mapId").getInt(null);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
        // Lists the indices of enabled groups, e.g. "state 6 groups [1,4] coins 0"; a null array
        // gives [].
        for (int i = 0; visible != null && i < visible.length; i++) if (visible[i]) groups.append(groups.length() > 0 ? "," : "").append(i);
        return "state " + state + " groups [" + groups + "] coins " + cGame.stats[0];
    }

    /**
     * Returns an accessible handle to a declared field of cGame; callers pass null to get and set
     * because the fields they use are static, and an unknown name throws IllegalStateException.
     */
    static Field field(String name)
    {
        try
        {
            Field f = cGame.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
        catch (NoSuchFieldException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
