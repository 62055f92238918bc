package com.ralrofen.sociality.lib.corepage;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Page names to activity classes, read from a JSON asset {"PageName": "fully.qualified.Class"}.
 */
public class CorePageManager {

    private static final String TAG = "CorePageManager";
    private static final CorePageManager INSTANCE = new CorePageManager();

    private final Map<String, String> mPages = new HashMap<String, String>();

    private CorePageManager() {
    }

    public static CorePageManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject json = JSON.parseObject(out.toString("UTF-8"));
            synchronized (mPages) {
                mPages.clear();
                for (String name : json.keySet()) {
                    mPages.put(name, json.getString(name));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read page config " + assetName, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The activity class of a page, or null when the page is unknown.
     */
    public Class<?> getPageClass(String name) {
        String className;
        synchronized (mPages) {
            className = mPages.get(name);
        }
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "No class for page " + name + ": " + className);
            return null;
        }
    }
}
