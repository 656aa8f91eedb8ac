package com.garbera.app.activities;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

final class AdLoadListener extends AdListener {

	final ConversationActivity activity;
	private final AdView adView;

	AdLoadListener(ConversationActivity activity, AdView adView) {
		this.activity = activity;
		this.adView = adView;
	}

	/**
	 * The ad view starts hidden in ConversationActivity and is shown once an ad has loaded.
	 */
	@Override
	public final void onAdLoaded() {
		this.adView.setVisibility(View.VISIBLE);
	}
}
