/*
 * Image-loading callback that shows a downloaded avatar cropped to a circle by the menu fragment's
 * garberaUtils.
 */
package com.garbera.app.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

final class PageMenuAvatarLoader extends BitmapAjaxCallback {

    final PageMenuFragment fragment;

    PageMenuAvatarLoader(PageMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(String url, ImageView imageView, Bitmap loadedBitmap, AjaxStatus status) {
        // A null bitmap, as from a failed load, leaves the ImageView's current image in place.
        if (loadedBitmap != null) {
            imageView.setImageBitmap(fragment.garberaUtils.cropToCircle(loadedBitmap));
        }
    }
}
