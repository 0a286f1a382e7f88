package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.InputStream;

/** Opens the game's data files, kept as Java resources; a name starts with '/'. */
public final class ResourceLoader
{
    /** Returns null when there is no such file. */
    public static InputStream getResourceAsStream(String name)
    {
        return ResourceLoader.class.getResourceAsStream(name);
    }
}
