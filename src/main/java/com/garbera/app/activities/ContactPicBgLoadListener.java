/*
 * Bitmap callback for the contact screen's large picture; null bitmaps from failed loads are
 * ignored.
 */
package com.garbera.app.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * Shows the contact's picture as a square background filling its view.
 */
final class ContactPicBgLoadListener extends BitmapAjaxCallback {

    final ContactActivity activity;

    ContactPicBgLoadListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(String url, ImageView imageView, Bitmap loadedBitmap, AjaxStatus status) {
        if (loadedBitmap != null) {
            // CENTER_CROP covers the view: a 300x300 square in a 600x400 view scales to 600x600,
            // losing 100 pixels top and bottom.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(activity.appUtils.cropToSquare(loadedBitmap));
        }
    }
}
