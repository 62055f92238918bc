package com.ralrofen.sociality.lib.dialog;

import android.app.Dialog;
import android.content.Context;

import com.ralrofen.sociality.lib.R;

/** A small modal spinner; not cancelable unless the caller says so. */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.lib_ProgressDialogStyle);
        setContentView(R.layout.lib_dialog_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
