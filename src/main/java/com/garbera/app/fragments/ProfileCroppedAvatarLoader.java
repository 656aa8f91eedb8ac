/*
 * Image-loading callback that shows a profile picture cut to a square by apiHelper, with
 * CENTER_CROP so that it fills the view.
 */
package com.garbera.app.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

final class ProfileCroppedAvatarLoader extends BitmapAjaxCallback {

    final ProfileFragment fragment;

    ProfileCroppedAvatarLoader(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(String url, ImageView imageView, Bitmap loadedBitmap, AjaxStatus status) {
        // A null bitmap leaves both the scale type and the image as they were.
        if (loadedBitmap != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(fragment.apiHelper.cropToSquare(loadedBitmap));
        }
    }
}
