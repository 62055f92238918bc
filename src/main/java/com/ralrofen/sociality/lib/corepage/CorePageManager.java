/*
 * Keeps one shared table that maps page names to activity class names. init fills it from a JSON
 * asset, and getPageClass reads it; ActivityUtils.openPage uses getPageClass to start pages by
 * name. Until an init call succeeds, every name resolves to null.
 */
package com.ralrofen.sociality.lib.corepage;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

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
        try {
            InputStream in = context.getAssets().open(assetName);
            Map<String, String> pages = JSON.parseObject(in, new TypeReference<Map<String, String>>() {
            }.getType());
            in.close();
            // The table is replaced under its own lock, and getPageClass takes the same lock, so a
            // lookup on another thread sees either the whole old table or the whole new one, never
            // a half-filled map.
            synchronized (mPages) {
                mPages.clear();
                mPages.putAll(pages);
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read page config " + assetName, e);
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
            // The class is loaded by name on every call rather than cached. A name whose class
            // cannot be found is logged and treated like an unknown page.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "No class for page " + name + ": " + className);
            return null;
        }
    }
}
