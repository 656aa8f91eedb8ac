/*
 * Attached by RecentConversationAdapter to each conversation picture request, this callback uses
 * that adapter's AppUtils for the crop; when no bitmap arrives, the row's ImageView keeps its
 * earlier content.
 */
package com.garbera.app.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * Conversation picture callback; null bitmaps are ignored, others pass through cropToCircle.
 */
final class RecentPicCallback extends BitmapAjaxCallback {
	final RecentConversationAdapter owner;

	RecentPicCallback(RecentConversationAdapter owner) {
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
