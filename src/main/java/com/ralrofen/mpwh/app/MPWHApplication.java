/*
 * Application subclass that sets up shared libraries and settings when the process starts.
 * onCreate runs the base setup, then initializes the Facebook SDK and Fresco image loading, then
 * writes the server endpoints and bundle id into the static fields of HttpConstant. The init hook
 * adds page configuration from the asset name page_config.json to the base init.
 */
package com.ralrofen.mpwh.app;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralrofen.sociality.lib.app.BaseApplication;
import com.ralrofen.sociality.lib.constant.HttpConstant;
import com.ralrofen.sociality.lib.corepage.CorePageManager;

public class MPWHApplication extends BaseApplication {

    public static final boolean IS_TEST = false;
    public static final boolean LOG_FIR = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both SDKs are set up here, in Application.onCreate, which runs before any activity, so
        // screens that use Fresco views or Facebook calls find them ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Fresco.initialize(this);
        initConfig();
    }

    @Override
    protected void init() {
        super.init();
        // CorePageManager gets the base context and the page_config.json name.
        CorePageManager.getInstance().init(getBaseContext(), "page_config.json");
    }

    private void initConfig() {
        // These static fields are shared by request code; assigning them in Application.onCreate
        // sets them before any activity starts.
        HttpConstant.BASE_URL = "https://service.app.example/";
        HttpConstant.BASE_PAY_URL = "https://pay.app.example";
        HttpConstant.APP_BUNDLEID = "com.ralrofen.mpwh";
    }
}
