/*
 * Dialog button handler that cancels its dialog; the upgrade prompt built in
 * PageMenuItemClickListener uses it as the negative button.
 */
package com.garbera.app.fragments;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final PageMenuItemClickListener clickListener;

    CancelDialogListener(PageMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
