package com.ralrofen.sociality.lib.event;

import android.graphics.Bitmap;

/**
 * The picture chosen in the image selector.
 */
public class CropedServiceEvent implements BaseEvent {

    public Bitmap cropedBitmap;

    public CropedServiceEvent(Bitmap cropedBitmap) {
        this.cropedBitmap = cropedBitmap;
    }
}
