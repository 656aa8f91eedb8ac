package com.garbera.app.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Conversation picture callback; null bitmaps are ignored, others pass through formatBitmap.
 */
final class RecentPicCallback extends com.a.b.d {
	final RecentConversationAdapter owner;

	RecentPicCallback(RecentConversationAdapter owner) {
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
