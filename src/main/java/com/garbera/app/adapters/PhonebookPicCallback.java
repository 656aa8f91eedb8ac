package com.garbera.app.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Contact picture callback; null bitmaps are ignored, others go through formatBitmap.
 */
final class PhonebookPicCallback extends com.a.b.d {
	final PhonebookAdapter owner;

	PhonebookPicCallback(PhonebookAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void a(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(owner.helper.formatBitmap(bitmap));
		}
	}
}
