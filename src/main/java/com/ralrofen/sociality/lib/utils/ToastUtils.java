/*
 * Shows a short toast from either a string resource id or a plain string, using the given context.
 */
package com.ralrofen.sociality.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void textToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void textToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
