package com.ralrofen.sociality.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports the soft keyboard from its own height: shrinking by more than
 * 100dp means shown, growing back by as much means hidden. The first layout is ignored.
 */
public class KeyboardListenerRelativeLayout extends RelativeLayout {

    public interface onSizeChangedListener {
        void keyboardShown();

        void keyboardHidden();
    }

    private onSizeChangedListener mListener;

    public KeyboardListenerRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(onSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || mListener == null) {
            return;
        }
        float threshold = 100 * getResources().getDisplayMetrics().density;
        final boolean shown;
        if (oldh - h > threshold) {
            shown = true;
        } else if (h - oldh > threshold) {
            shown = false;
        } else {
            return;
        }
        // Posted, so the listener may change views outside of this layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (shown) {
                    mListener.keyboardShown();
                } else {
                    mListener.keyboardHidden();
                }
            }
        });
    }
}
