/*
 * Avatar callback for message rows: when AQuery delivers a bitmap, it is cropped to a circle with
 * the adapter's AppUtils; with no bitmap the view is left unchanged.
 */
package com.garbera.app.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

final class MessagePicCallback extends BitmapAjaxCallback {
	final MessageAdapter owner;

	MessagePicCallback(MessageAdapter owner) {
		this.owner = owner;
	}

	@Override
	protected final void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
		if (bitmap != null) {
			imageView.setImageBitmap(owner.helper.cropToCircle(bitmap));
		}
	}
}
