/*
 * Applies the server's verdict on a contact edit. Success and error callbacks share handleReply,
 * so the JSON status decides the outcome; only a missing body is treated as lost connection. On OK
 * the local contact takes its new text from the screen's inputs, not from the reply.
 */
package com.garbera.app.activities;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a contact update: OK stores the changes locally, INVALID_INPUT shows the first field
 * error, anything else a generic message. The save button is restored in every case.
 */
final class UpdateContactResponseHandler extends AsyncHttpResponseHandler {

    final ContactActivity activity;

    UpdateContactResponseHandler(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String content) {
        handleReply(content);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // No body means no connection.
        if (content == null) {
            activity.appUtils.showMessage(activity, activity.noConnectionText);
            restoreButton();
        } else {
            handleReply(content);
        }
    }

    private void handleReply(String content) {
        try {
            JSONObject response = new JSONObject(content);
            String status = response.getString(activity.statusKey);
            if (status.equals(activity.statusOkText)) {
                // optJSONObject gives null when data is absent, and optString keeps the old value
                // when a key is missing, so an OK reply without data still saves the edited text.
                JSONObject data = response.optJSONObject(activity.dataKey);
                // The inputs are read when the reply arrives, so edits made after pressing save
                // are stored too.
                activity.contact.name = activity.nameInput.getText().toString();
                activity.contact.mobileNo = activity.mobileInput.getText().toString();
                activity.contact.notes = activity.notesInput.getText().toString();
                if (data != null) {
                    activity.contact.dateUpdated = data.optString(activity.dateUpdatedKey, activity.contact.dateUpdated);
                    activity.contact.contactPic = data.optString(activity.contactPicKey, activity.contact.contactPic);
                }
                // Nothing local changes for other statuses, so a rejected edit leaves the stored
                // contact as it was.
                activity.contact.save();
                activity.appUtils.showMessage(activity, activity.contactUpdatedText);
            } else if (status.equals(activity.statusInvalidInputText)) {
                activity.showErrors(response);
            } else {
                activity.appUtils.showMessage(activity, activity.somethingWrongText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.appUtils.showMessage(activity, activity.somethingWrongText);
        }
        restoreButton();
    }

    private void restoreButton() {
        activity.updateButton.setText(activity.saveChangesText);
        activity.updateButton.setEnabled(true);
    }
}
