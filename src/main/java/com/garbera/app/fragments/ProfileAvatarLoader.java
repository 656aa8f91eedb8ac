package com.garbera.app.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.image.loader.BitmapCallback;

final class ProfileAvatarLoader extends BitmapCallback {

    final ProfileFragment fragment;

    ProfileAvatarLoader(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(ImageView imageView, Bitmap loadedBitmap) {
        // A failed load (null bitmap) leaves whatever the image view already shows.
        if (loadedBitmap != null) {
            imageView.setImageBitmap(fragment.appUtils.cropToCircle(loadedBitmap));
        }
    }
}
