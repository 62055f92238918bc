/*
 * Switches a FrameLayout between its content and three built-in state views. The constructor
 * inflates and adds the loading, empty and error views and marks loading as current; children
 * declared in XML are added after that, and onFinishInflate then hides them. Each show method sets
 * current and calls update, which tells built-in children from content children by identity.
 */
package com.ralrofen.sociality.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrofen.sociality.lib.R;

/**
 * Shows either its XML children (the content) or one of its own loading, empty and network-error
 * views. It starts on loading.
 */
public class ProgressCombineView extends FrameLayout {

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View current;

    public ProgressCombineView(Context context) {
        this(context, null);
    }

    public ProgressCombineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCombineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so each view gets layout params from this FrameLayout,
        // then added explicitly below.
        loadingView = inflater.inflate(R.layout.lib_progress_loading, this, false);
        emptyView = inflater.inflate(R.layout.lib_progress_empty, this, false);
        errorView = inflater.inflate(R.layout.lib_progress_error, this, false);
        addView(loadingView);
        addView(emptyView);
        addView(errorView);
        current = loadingView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the XML children exist, so they start hidden behind the loading view.
        update();
    }

    public void showContent() {
        current = null;
        update();
    }

    public void showLoading() {
        current = loadingView;
        update();
    }

    public void showEmpty(Drawable icon, String title, String message) {
        setText((TextView) emptyView.findViewById(R.id.lib_pcv_empty_title), title);
        setText((TextView) emptyView.findViewById(R.id.lib_pcv_empty_message), message);
        current = emptyView;
        update();
    }

    public void showNetworkError(OnClickListener retry) {
        errorView.findViewById(R.id.lib_pcv_error_retry).setOnClickListener(retry);
        current = errorView;
        update();
    }

    private static void setText(TextView tv, String text) {
        tv.setText(text);
        // A null or empty text also hides its TextView, so the empty view shows only the lines
        // that were given.
        tv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Content children show only when no own view is current. */
    private void update() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean own = child == loadingView || child == emptyView || child == errorView;
            // With current null, as after showContent, all three built-in views are gone and every
            // other child is visible; otherwise only the current built-in view shows.
            boolean visible = own ? child == current : current == null;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
