package com.garbera.app.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Avatar load callback; a null bitmap leaves the image view unchanged.
 */
final class MessagePicCallback extends com.a.b.d {
	final MessageAdapter owner;

	MessagePicCallback(MessageAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void a(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(owner.helper.formatBitmap(bitmap));
		}
	}
}
