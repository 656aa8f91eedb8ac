/*
 * Ad listener for the new-message screen. When an ad finishes loading, it makes the banner
 * visible; until then the view stays as the activity left it.
 */
package com.garbera.app.activities;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;

final class AdVisibilityListener extends AdListener {

	final MessageNewActivity activity;
	private final AdView adView;

	AdVisibilityListener(MessageNewActivity activity, AdView adView) {
		this.activity = activity;
		this.adView = adView;
	}

	@Override
	public final void onAdLoaded() {
		this.adView.setVisibility(View.VISIBLE);
	}
}
