package com.garbera.app.fragments;

import android.view.View;

import com.google.android.gms.ads.a_2;

final class PhonebookAdLoadedListener extends a_2 {

    final PhonebookPageFragment fragment;

    PhonebookAdLoadedListener(PhonebookPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {
        // Reveals the fragment's adView when a() is invoked on this listener.
        fragment.adView.setVisibility(View.VISIBLE);
    }
}
