/*
 * Ad listener that makes ConversationRecentFragment's ad view visible once an ad loads; it changes
 * nothing at any other time.
 */
package com.garbera.app.fragments;

import android.view.View;

import com.google.android.gms.ads.AdListener;

final class ConversationRecentAdCallback extends AdListener{
	final ConversationRecentFragment recentFragment;

	ConversationRecentAdCallback( ConversationRecentFragment activity ) {
		recentFragment = activity;
	}
	
	/**
     * Called when an ad is loaded.
     */
    @Override
    public final void onAdLoaded() {
    	recentFragment.adView.setVisibility(View.VISIBLE);
    }
}
