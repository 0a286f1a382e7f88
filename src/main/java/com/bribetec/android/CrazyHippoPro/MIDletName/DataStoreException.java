package com.bribetec.android.CrazyHippoPro.MIDletName;

/** A record store that cannot be read or written, or a record that is not there. */
public class DataStoreException extends Exception
{
    public DataStoreException(String message)
    {
        super(message);
    }
}
