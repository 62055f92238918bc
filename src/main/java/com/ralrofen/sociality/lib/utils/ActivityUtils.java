/*
 * Starts activities either by class or by a page name that CorePageManager resolves. Every
 * overload ends in the four-argument switchActivity, which builds the Intent.
 */
package com.ralrofen.sociality.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralrofen.sociality.lib.corepage.CorePageManager;

/**
 * Starts activities directly or by page name (see CorePageManager).
 */
public class ActivityUtils {

    public static void openPage(Context context, String name, Bundle bundle) {
        Class<?> cls = CorePageManager.getInstance().getPageClass(name);
        // An unknown page name, or a name whose class is missing, is logged and ignored, so
        // nothing starts.
        if (cls == null) {
            Log.e("ActivityUtils", "Unknown page " + name);
            return;
        }
        switchActivity(context, cls, bundle);
    }

    /**
     * Opens the "Main" page. The pattern lock flag is accepted for the callers; this app has no
     * pattern lock.
     */
    public static void openPageMain(Context context, boolean isAppSupportPatternLock) {
        openPage(context, "Main", null);
    }

    public static void switchActivity(Context context, Class<?> cls) {
        switchActivity(context, cls, null, 0);
    }

    public static void switchActivity(Context context, Class<?> cls, Bundle bundle) {
        switchActivity(context, cls, bundle, 0);
    }

    public static void switchActivity(Context context, Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A flags value of 0 adds nothing, so the shorter overloads start the activity with
        // default flags.
        if (flags != 0) {
            intent.addFlags(flags);
        }
        // Starting from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK because there is no current task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
