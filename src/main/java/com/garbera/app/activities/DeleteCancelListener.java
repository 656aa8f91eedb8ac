package com.garbera.app.activities;

import android.content.DialogInterface;

/**
 * The confirm dialog's no: closes the dialog and keeps the contact.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {

    final ContactActivity activity;

    DeleteCancelListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
