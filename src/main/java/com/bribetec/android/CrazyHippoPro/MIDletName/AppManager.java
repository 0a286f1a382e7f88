/*
 * Starts the game when Android creates the Activity: it points DataStore at the app's files
 * folder, builds cGame over a ScreenManager for this Activity, sizes it to the frame and calls
 * init, then passes each resume and stop on to the game.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The Activity that Android launches; the game's MIDlet. */
public class AppManager extends Activity
{
    cGame game;

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        // Must be set before init, since DataStore.open resolves every record store name against
        // this folder.
        DataStore.folder = getFilesDir();
        game = new cGame(this, new ScreenManager(this));
        game.setScreenSize(Updatable.SCREEN_WIDTH, Updatable.SCREEN_HEIGHT);
        game.init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        game.onResume();
    }

    @Override
    protected void onStop()
    {
        game.onStop();
        super.onStop();
    }

    String getAttribute(String key)
    {
        try
        {
            // Only "MIDlet-Version" is answered, with the package's versionName; any other key
            // gives null.
            return key.equals("MIDlet-Version") ? getPackageManager().getPackageInfo(getPackageName(), 0).versionName : null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    void exit()
    {
        finish();
    }
}
