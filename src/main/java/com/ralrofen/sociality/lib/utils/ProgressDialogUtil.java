/*
 * Builds a new CustomProgressDialog for the given context on each call; the caller shows and
 * dismisses it.
 */
package com.ralrofen.sociality.lib.utils;

import android.content.Context;

import com.ralrofen.sociality.lib.dialog.CustomProgressDialog;

public class ProgressDialogUtil {

    public static CustomProgressDialog getCustomProgressDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
