/*
 * Lazily loads lookup tables from JSON assets and serves them through one shared instance.
 * getGender reads the gender table on first use and keeps it for every later call. Each table is
 * wrapped in a MustacheData, which only answers lookups by code.
 */
package com.ralrofen.sociality.lib.mustache.manager;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralrofen.sociality.lib.app.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Code-to-word tables shipped as JSON assets under mustache/ (gender.json: {"1": "Woman", ...}).
 */
public class MustacheManager {

    private static final MustacheManager INSTANCE = new MustacheManager();

    private MustacheData mGender;

    private MustacheManager() {
    }

    public static MustacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two first callers do not both read the asset. A failed read still
     * caches an empty table, so later calls do not retry.
     */
    public synchronized MustacheData getGender() {
        if (mGender == null) {
            mGender = new MustacheData(readAsset("mustache/gender.json"));
        }
        return mGender;
    }

    private static Map<String, String> readAsset(String name) {
        // Starts as an empty map, so a missing asset gives a table whose lookups all return null
        // rather than a null table.
        Map<String, String> map = new HashMap<String, String>();
        try {
            InputStream in = BaseApplication.getInstance().getAssets().open(name);
            map = JSON.parseObject(in, new TypeReference<Map<String, String>>() {
            }.getType());
            in.close();
        } catch (IOException e) {
            Log.e("MustacheManager", "Cannot read " + name, e);
        }
        return map;
    }

    /**
     * One table: getData(code) gives the word, or null for an unknown code.
     */
    public static class MustacheData {

        private final Map<String, String> mData;

        MustacheData(Map<String, String> data) {
            mData = data;
        }

        public String getData(String code) {
            return mData.get(code);
        }
    }
}
