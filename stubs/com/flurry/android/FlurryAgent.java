// Stand-in for the Flurry analytics SDK (com.flurry.android), which is not served here.
// It only writes the event to the log.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {

    public static void logEvent(String eventId) {
        Log.d("FlurryAgent", "event " + eventId);
    }
}
