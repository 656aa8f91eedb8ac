package com.garbera.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateAppDialogListener implements DialogInterface.OnClickListener {

    final PageMenuItemClickListener fragment;

    RateAppDialogListener(PageMenuItemClickListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
        // The field holds the menu's item click listener; its own fragment field reaches the
        // PageMenuFragment that owns goProUrl.
        rateAppIntent.setData(Uri.parse(fragment.fragment.goProUrl));
        fragment.fragment.startActivity(rateAppIntent);
    }
}
