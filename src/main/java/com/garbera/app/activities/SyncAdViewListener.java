/*
 * Ad callback for the contact sync screen; no other ad event is overridden, so the held ad view
 * turns visible only after the library reports a loaded ad.
 */
package com.garbera.app.activities;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Shows the screen's ad view once its ad has loaded.
 */
final class SyncAdViewListener extends AdListener {

    final ContactSyncActivity activity;
    private final AdView adView;

    SyncAdViewListener(ContactSyncActivity activity, AdView adView) {
        this.activity = activity;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }
}
