/*
 * Positive-button handler for the contact screen's delete confirmation; the clicked dialog and
 * button index are ignored and the work is delegated to the screen's deleteContact.
 */
package com.garbera.app.activities;

import android.content.DialogInterface;

/**
 * The confirm dialog's yes: deletes the contact.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final ContactActivity activity;

    DeleteConfirmListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteContact();
    }
}
