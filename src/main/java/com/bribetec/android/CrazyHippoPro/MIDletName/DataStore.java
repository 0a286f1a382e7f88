/*
 * Keeps numbered byte records in one file under the folder AppManager sets. The file is read
 * lazily on the first access and cached. Every add or set rewrites the whole file as an int count
 * followed by an int length and the bytes of each record. close drops the cache, so the next call
 * reads the file again. A store opened without create on a missing file fails at its first access,
 * not in open.
 */
package com.bribetec.android.CrazyHippoPro.MIDletName;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A record store kept as one file in the app's own files folder. Records are numbered from 1, and
 * every change is written at once, so records outlive a close and a new open.
 */
public final class DataStore
{
    static File folder;

    private final File file;
    private final boolean create;
    private Vector<byte[]> records;

    private DataStore(File file, boolean create)
    {
        this.file = file;
        this.create = create;
    }

    public static DataStore open(String name, boolean create)
    {
        return new DataStore(new File(folder, name), create);
    }

    public int getNumRecords() throws DataStoreException
    {
        return load().size();
    }

    public byte[] readRecord(int id) throws DataStoreException
    {
        // A copy is returned, so changing the result cannot change the cached record.
        return load().elementAt(index(id)).clone();
    }

    public void setRecord(int id, byte[] data, int offset, int length) throws DataStoreException
    {
        byte[] record = new byte[length];
        // The bytes are copied, so later changes to the caller's array do not reach the store.
        System.arraycopy(data, offset, record, 0, length);
        load().setElementAt(record, index(id));
        save();
    }

    public int addRecord(byte[] data, int offset, int length) throws DataStoreException
    {
        byte[] record = new byte[length];
        System.arraycopy(data, offset, record, 0, length);
        load().addElement(record);
        save();
        // The new id equals the new size, so a third record gets id 3.
        return records.size();
    }

    public void close()
    {
        records = null;
    }

    private int index(int id) throws DataStoreException
    {
        // Valid ids run from 1 to the record count, so id 0, or id 4 in a store of 3 records,
        // throws.
        if (id < 1 || id > load().size()) throw new DataStoreException("no record " + id + " in " + file);
        return id - 1;
    }

    private Vector<byte[]> load() throws DataStoreException
    {
        if (records != null) return records;
        if (!file.exists())
        {
            if (!create) throw new DataStoreException("no record store " + file);
            // With create, a missing file counts as an empty store; the file appears only at the
            // first save.
            return records = new Vector<byte[]>();
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
        {
            Vector<byte[]> read = new Vector<byte[]>();
            // A count of zero or less reads as no records.
            for (int n = in.readInt(); n > 0; n--)
            {
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                read.addElement(record);
            }
            return records = read;
        }
        catch (IOException e)
        {
            // Any read failure, including a file cut short (EOFException), becomes a
            // DataStoreException.
            throw new DataStoreException(e.toString());
        }
    }

    private void save() throws DataStoreException
    {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
        {
            out.writeInt(records.size());
            for (byte[] record : records)
            {
                out.writeInt(record.length);
                out.write(record);
            }
        }
        catch (IOException e)
        {
            throw new DataStoreException(e.toString());
        }
    }
}
