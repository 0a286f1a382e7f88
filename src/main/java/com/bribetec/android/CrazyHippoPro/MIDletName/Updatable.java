package com.bribetec.android.CrazyHippoPro.MIDletName;

/** Constants of the game: the frame size, and fixedOne, the angle units of a full turn (degrees). */
interface Updatable
{
    int SCREEN_WIDTH = 800;
    int SCREEN_HEIGHT = 480;
    int VIEW_WIDTH = 800;
    int VIEW_HEIGHT = 480;
    int fixedOne = 360;
}
