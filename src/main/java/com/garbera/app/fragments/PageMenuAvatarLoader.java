package com.garbera.app.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.image.loader.BitmapCallback;

final class PageMenuAvatarLoader extends BitmapCallback {

    final PageMenuFragment fragment;

    PageMenuAvatarLoader(PageMenuFragment fragment) {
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
