/*
 * Positive-button handler for the upgrade dialog. It opens the fragment's goProUrl with an
 * ACTION_VIEW intent, which the system routes to an app that can handle the link.
 */
package com.garbera.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateAppDialogListener implements DialogInterface.OnClickListener {

    final PageMenuItemClickListener clickListener;

    RateAppDialogListener(PageMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
        // The menu's item click listener reaches the PageMenuFragment that owns goProUrl.
        rateAppIntent.setData(Uri.parse(clickListener.fragment.goProUrl));
        // The activity is started from the fragment, since DialogInterface has no startActivity of
        // its own.
        clickListener.fragment.startActivity(rateAppIntent);
    }
}
