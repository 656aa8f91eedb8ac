package com.garbera.app.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.image.loader.BitmapCallback;

final class ProfileCroppedAvatarLoader extends BitmapCallback {

    final ProfileFragment fragment;

    ProfileCroppedAvatarLoader(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(ImageView imageView, Bitmap loadedBitmap) {
        if (loadedBitmap != null) {
            // Scale type is set together with the square bitmap so it fills the view; a null
            // bitmap changes neither.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(fragment.appUtils.cropToSquare(loadedBitmap));
        }
    }
}
