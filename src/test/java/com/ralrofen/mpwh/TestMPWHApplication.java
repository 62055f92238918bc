package com.ralrofen.mpwh;

import com.facebook.soloader.SoLoader;
import com.ralrofen.mpwh.app.MPWHApplication;

/**
 * The host's part under Robolectric: Fresco's SoLoader needs its test mode before the app starts.
 */
public class TestMPWHApplication extends MPWHApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
