package com.ralrofen.sociality.lib.app;

import android.app.Application;

/**
 * Application base: keeps the instance and runs init() on create.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        init();
    }

    protected void init() {
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
