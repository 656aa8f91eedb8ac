/*
 * Dialog button handler that opens ContactSyncActivity from the phonebook fragment's activity.
 */
package com.garbera.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.garbera.app.activities.ContactSyncActivity;

final class PhonebookSyncDialogListener implements DialogInterface.OnClickListener {

    final PhonebookPageFragment fragment;

    PhonebookSyncDialogListener(PhonebookPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored, so any button this handler is attached to starts
        // the sync screen.
        Intent contactSyncIntent = new Intent(fragment.activity, ContactSyncActivity.class);
        fragment.activity.startActivity(contactSyncIntent);
    }
}
