/*
 * Shows a pill-shaped count over another view. show() moves the target into a private FrameLayout
 * subclass that takes the target's old place and layout params, then adds the badge to that
 * container at the top right; later shows reuse the container. hide() only makes the badge gone,
 * so the badge stays attached and the next show() skips the wrapping.
 */
package com.ralrofen.sociality.lib.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrofen.sociality.lib.R;

/**
 * A small round count shown over a target view. The first show() wraps the target in a FrameLayout
 * at the target's place; a target carries one badge at a time.
 */
public class BadgeView extends TextView {

    private View target;
    private int marginH;
    private int marginV;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (5 * density);
        setPadding(pad, 0, pad, 0);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTextColor(getResources().getColor(R.color.lib_badge_text));
        GradientDrawable bg = new GradientDrawable();
        // Half the 18dp minimum height, so a one-digit badge is a circle and wider counts become a
        // pill.
        bg.setCornerRadius(9 * density);
        bg.setColor(getResources().getColor(R.color.lib_badge_background));
        setBackgroundDrawable(bg);
        setVisibility(GONE);
    }

    /** Only the top right (2) is used, where the badge always sits. */
    public void setBadgePosition(int position) {
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        marginH = horizontal;
        marginV = vertical;
    }

    public void show() {
        // Only the first show() of a badge attaches it; after that only its layout params and
        // visibility change.
        if (getParent() == null) {
            BadgeContainer container = wrapTarget();
            // Walks backwards so that removing a child does not shift the children still to check;
            // this drops any badge another BadgeView put on the same target.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof BadgeView) {
                    container.removeViewAt(i);
                }
            }
            container.addView(this);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Margins are reapplied on every show, so a setBadgeMargin call takes effect at the next
        // show.
        lp.setMargins(0, marginV, marginH, 0);
        setLayoutParams(lp);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private BadgeContainer wrapTarget() {
        ViewGroup parent = (ViewGroup) target.getParent();
        // The container type marks the wrappers made here, so a target that is already wrapped is
        // not wrapped again; the target must already have a ViewGroup parent.
        if (parent instanceof BadgeContainer) {
            return (BadgeContainer) parent;
        }
        ViewGroup.LayoutParams params = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        BadgeContainer container = new BadgeContainer(getContext());
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
