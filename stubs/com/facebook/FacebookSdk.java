// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-android-sdk), which is not served here.
// Nothing signs in through it; initialising only writes to the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "sdkInitialize (stand-in)");
    }
}
