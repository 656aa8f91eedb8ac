package com.garbera.app.activities;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;

final class AdVisibilityListener extends a_2 {

	final MessageNewActivity activity;
	private final AdView adView;

	AdVisibilityListener(MessageNewActivity activity, AdView adView) {
		this.activity = activity;
		this.adView = adView;
	}

	/**
	 * The ad view starts hidden in MessageNewActivity, and this callback is what makes it visible.
	 */
	@Override
	public final void a() {
		this.adView.setVisibility(View.VISIBLE);
	}
}
