/*
 * Builds an alert dialog from the library's style and layout through a fluent chain. builder()
 * must be called first, because it creates the Dialog and finds the views that every other method
 * uses. Then come setMsg and the button setters, and finally show(). Both buttons start hidden,
 * and only a button that is given a text becomes visible.
 */
package com.ralrofen.sociality.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrofen.sociality.lib.R;

/**
 * A message with a positive and an optional negative button. Each button closes the dialog, then
 * runs its listener.
 */
public class CustomAlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView tvMsg;
    private Button btnPositive;
    private Button btnNegative;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling a setter or show before this hits null fields. Calling it again makes a fresh dialog
     * and drops the earlier message and buttons.
     */
    public CustomAlertDialog builder() {
        dialog = new Dialog(context, R.style.lib_AlertDialogStyle);
        dialog.setContentView(R.layout.lib_dialog_alert);
        tvMsg = (TextView) dialog.findViewById(R.id.lib_alert_msg);
        btnPositive = (Button) dialog.findViewById(R.id.lib_alert_positive);
        btnNegative = (Button) dialog.findViewById(R.id.lib_alert_negative);
        btnPositive.setVisibility(View.GONE);
        btnNegative.setVisibility(View.GONE);
        return this;
    }

    public CustomAlertDialog setMsg(int resId) {
        tvMsg.setText(resId);
        return this;
    }

    /**
     * Same as the three-argument form with warning set to false, so the text keeps the layout's
     * own colour.
     */
    public CustomAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(textId, false, listener);
    }

    /**
     * warning marks a destructive choice (e.g. leaving a draft): the button's text turns red.
     */
    public CustomAlertDialog setPositiveButton(int textId, boolean warning, View.OnClickListener listener) {
        setButton(btnPositive, textId, listener);
        if (warning) {
            btnPositive.setTextColor(context.getResources().getColor(R.color.lib_alert_warning));
        }
        return this;
    }

    public CustomAlertDialog setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(btnNegative, textId, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void setButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. A null listener leaves a
                // button that only closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
