/*
 * Remembers the current game and puts its view on screen from the UI thread. getCurrent changes at
 * once, while the view swap waits until the UI thread runs the posted task.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import android.app.Activity;
import android.view.View;

/** The display: shows the current game's view in the Activity. */
public final class ScreenManager
{
    private final Activity activity;
    private BaseGame current;

    public ScreenManager(Activity activity)
    {
        this.activity = activity;
    }

    public BaseGame getCurrent()
    {
        return current;
    }

    public void setCurrent(final BaseGame game)
    {
        current = game;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                View view = game.getView(activity);
                activity.setContentView(view);
                // Focus lets key presses reach the game view's onKeyDown and onKeyUp.
                view.requestFocus();
            }
        });
    }
}
