package com.am.utility.cache;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small string cache: one file per key under the app's cache dir.
 */
public class ACache {

    private static final String TAG = "ACache";
    private static final Object LOCK = new Object();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    private File fileOf(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        synchronized (LOCK) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(fileOf(key));
                out.write((value == null ? "" : value).getBytes("UTF-8"));
            } catch (IOException e) {
                Log.e(TAG, "Cannot write " + key, e);
            } finally {
                close(out);
            }
        }
    }

    /**
     * The stored value, or null when the key was never put.
     */
    public String getAsString(String key) {
        synchronized (LOCK) {
            File file = fileOf(key);
            if (!file.exists()) {
                return null;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } catch (IOException e) {
                Log.e(TAG, "Cannot read " + key, e);
                return null;
            } finally {
                close(in);
            }
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
