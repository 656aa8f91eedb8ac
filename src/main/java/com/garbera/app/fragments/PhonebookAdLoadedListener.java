package com.garbera.app.fragments;

import android.view.View;

import com.google.android.gms.ads.AdListener;

final class PhonebookAdLoadedListener extends AdListener {

    final PhonebookPageFragment fragment;

    PhonebookAdLoadedListener(PhonebookPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        // Reveals the fragment's adView when the ad has loaded.
        fragment.adView.setVisibility(View.VISIBLE);
    }
}
