/*
 * Hides the soft keyboard that a dialog's window may have open.
 */
package com.ralrofen.sociality.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ScreenUtils {

    public static void hideSoftKeyboardIfShow(Dialog dialog) {
        View view = dialog.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs; with neither a view nor the input service, nothing is
        // done.
        if (view == null && dialog.getWindow() != null) {
            view = dialog.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) dialog.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
