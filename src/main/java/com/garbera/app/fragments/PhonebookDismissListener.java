/*
 * Dialog button handler that closes its dialog with dismiss() and does nothing else.
 */
package com.garbera.app.fragments;

import android.content.DialogInterface;

final class PhonebookDismissListener implements DialogInterface.OnClickListener {

    final PhonebookPageFragment fragment;

    PhonebookDismissListener(PhonebookPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
