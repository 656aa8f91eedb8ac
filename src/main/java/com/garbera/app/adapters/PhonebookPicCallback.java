/*
 * Attached by PhonebookAdapter to each contact picture request, this callback uses the adapter's
 * AppUtils for the crop; a load with no bitmap leaves the ImageView as it was drawn.
 */
package com.garbera.app.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * Contact picture callback; null bitmaps are ignored, others go through cropToCircle.
 */
final class PhonebookPicCallback extends BitmapAjaxCallback {
	final PhonebookAdapter owner;

	PhonebookPicCallback(PhonebookAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
		if (bitmap != null) {
			imageView.setImageBitmap(owner.helper.cropToCircle(bitmap));
		}
	}
}
