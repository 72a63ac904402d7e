/*
 * Caches strings, JSON objects and Java-serialized objects on disk under string keys. The put
 * methods reduce each value to bytes and pass them to write. write stores a header of deadline,
 * kind byte and the key itself, followed by those bytes. getAsString and getAsObject call read,
 * which checks the header and returns the remaining bytes. There is one ACache per folder path,
 * and write, read, remove and clear are synchronized on it, so callers sharing a folder don't
 * interleave file access. A JSON object is stored as its string form, so getAsString and
 * getAsJSONObject read the same entry.
 */
package com.brilemex.child.util;

import android.content.Context;

import com.brilemex.child.sdk.Log;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache: strings, JSON objects and serializable objects under a key, each with an
 * optional lifetime in seconds. An entry past its lifetime reads as null and is deleted.
 * Each entry is one file in the cache folder: the time it expires (ms, 0 for never), a kind
 * byte, then the value.
 */
public class ACache {

    private static final String TAG = "childedu.ACache";

    private static final String FOLDER = "ACache";
    private static final byte KIND_STRING = 1;
    private static final byte KIND_OBJECT = 2;

    /**
     * Keyed by absolute path, so get(Context) and get(File) on the same folder return one shared
     * instance.
     */
    private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        return get(new File(context.getCacheDir(), FOLDER));
    }

    /**
     * Synchronized on the class so two threads asking for the same new folder at once don't create
     * two instances.
     */
    public static synchronized ACache get(File cacheDir) {
        String key = cacheDir.getAbsolutePath();
        ACache cache = sInstances.get(key);
        if (cache == null) {
            cache = new ACache(cacheDir);
            sInstances.put(key, cache);
        }
        return cache;
    }

    public void put(String key, String value, int saveTimeSeconds) {
        // Storing null deletes the entry, so a later read returns null as for a missing key.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            write(key, KIND_STRING, value.getBytes("UTF-8"), saveTimeSeconds);
        } catch (IOException e) {
            Log.e(TAG, "put string %s failed: %s", key, e.getMessage());
        }
    }

    public void put(String key, JSONObject value) {
        // A lifetime of 0 seconds means the entry never expires.
        put(key, value, 0);
    }

    public void put(String key, JSONObject value, int saveTimeSeconds) {
        put(key, value == null ? null : value.toString(), saveTimeSeconds);
    }

    public void put(String key, Serializable value) {
        put(key, value, 0);
    }

    public void put(String key, Serializable value, int saveTimeSeconds) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing the object stream flushes its buffered data before toByteArray takes the
            // bytes.
            out.close();
            write(key, KIND_OBJECT, bytes.toByteArray(), saveTimeSeconds);
        } catch (IOException e) {
            Log.e(TAG, "put object %s failed: %s", key, e.getMessage());
        }
    }

    /** The string under key, or null when there is none or it has expired. */
    public String getAsString(String key) {
        // Asking for KIND_STRING means an entry saved with put(Serializable) reads as null here,
        // and the other way round in getAsObject.
        byte[] value = read(key, KIND_STRING);
        if (value == null) {
            return null;
        }
        try {
            return new String(value, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String value = getAsString(key);
        if (value == null) {
            return null;
        }
        try {
            // A cached string that is not a JSON object is logged and gives null; the entry stays
            // on disk.
            return new JSONObject(value);
        } catch (Exception e) {
            Log.e(TAG, "getAsJSONObject %s failed: %s", key, e.getMessage());
            return null;
        }
    }

    /** The object under key, or null when there is none, it has expired or can't be read. */
    public Object getAsObject(String key) {
        byte[] value = read(key, KIND_OBJECT);
        if (value == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(value));
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "getAsObject %s failed: %s", key, e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized boolean remove(String key) {
        // False when no file exists for the key or it could not be deleted.
        return file(key).delete();
    }

    public synchronized void clear() {
        // listFiles gives null when the folder doesn't exist yet, so clearing an unused cache does
        // nothing.
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        // Files are named by the key's hashCode, so two keys with the same hash share one file;
        // read tells them apart by the key stored in the header.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte kind, byte[] value, int saveTimeSeconds) throws IOException {
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        // The seconds are multiplied in long so large lifetimes don't overflow int: 3600 seconds
        // stored now gives now plus 3,600,000 ms, while 0 or a negative lifetime stores 0 and
        // never expires.
        long deadline = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
        try {
            out.writeLong(deadline);
            out.writeByte(kind);
            // The full key goes into the header because the file name holds only its hash.
            out.writeUTF(key);
            out.write(value);
        } finally {
            out.close();
        }
    }

    private synchronized byte[] read(String key, byte kind) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        DataInputStream in = null;
        boolean expired = false;
        try {
            in = new DataInputStream(new FileInputStream(f));
            long deadline = in.readLong();
            byte storedKind = in.readByte();
            String storedKey = in.readUTF();
            // An expired entry returns null here and is deleted in finally, after the stream is
            // closed.
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                expired = true;
                return null;
            }
            // A kind mismatch, or a different key under the same hash, reads as missing but leaves
            // the file in place.
            if (storedKind != kind || !storedKey.equals(key)) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Everything after the header is the value, read to the end of the file in 4 KB steps.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            // A file too short to hold a header, or otherwise unreadable, is logged and reads as
            // null.
            Log.e(TAG, "read %s failed: %s", key, e.getMessage());
            return null;
        } finally {
            close(in);
            if (expired) {
                f.delete();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
