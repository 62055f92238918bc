/*
 * Sizes a picture view to the full screen width, with a height that keeps the picture's aspect
 * ratio.
 */
package com.ralrofen.sociality.lib.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

public class ViewUtils {

    /**
     * Sizes the view to the screen width, with the height keeping the picture's ratio.
     */
    public static void adjustMomentImageView(Context context, int width, int height, SimpleDraweeView view) {
        // A zero or negative size would make the division below meaningless or divide by zero, so
        // the view keeps its current size.
        if (width <= 0 || height <= 0) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(screenWidth, 0);
        }
        params.width = screenWidth;
        // Widened to long so the product cannot overflow an int: screen width 1080 for an 800x600
        // picture gives 1080*600/800 = 810.
        params.height = (int) ((long) screenWidth * height / width);
        view.setLayoutParams(params);
    }
}
