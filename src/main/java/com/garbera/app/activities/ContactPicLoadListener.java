package com.garbera.app.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * Shows the contact's picture cropped to a circle; a failed load leaves the view as it is.
 */
final class ContactPicLoadListener extends BitmapAjaxCallback {

    final ContactActivity activity;

    ContactPicLoadListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(String url, ImageView imageView, Bitmap loadedBitmap, AjaxStatus status) {
        if (loadedBitmap != null) {
            imageView.setImageBitmap(activity.appUtils.cropToCircle(loadedBitmap));
        }
    }
}
