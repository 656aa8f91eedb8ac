package com.garbera.app.activities;

import android.view.View;

/**
 * Starts the sync; the button shows the pressed label and stays disabled meanwhile.
 */
final class SyncClickListener implements View.OnClickListener {

    final ContactSyncActivity activity;

    SyncClickListener(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.syncButton.setText(activity.syncBtnPressText);
        activity.syncButton.setEnabled(false);
        activity.startSync();
    }
}
