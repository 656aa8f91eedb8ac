/*
 * Turns the server's reply to a create-contact request into local state and UI. Both the success
 * and the error callback run the same JSON check, so the reply's status field, not the HTTP
 * outcome, decides the result. The contact object is filled and saved only on OK, and the add
 * button stays disabled until a reply other than OK arrives.
 */
package com.garbera.app.activities;

import com.garbera.app.R;
import com.garbera.app.models.Contact;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a new contact: OK stores it with the server's id, date and picture and closes the
 * screen; INVALID_INPUT shows the first field error; anything else a generic message.
 */
final class AddContactResponseHandler extends AsyncHttpResponseHandler {

    final ContactAddActivity activity;
    private final Contact newContact;

    AddContactResponseHandler(ContactAddActivity activity, Contact newContact) {
        this.activity = activity;
        this.newContact = newContact;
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
            // Error responses with a body still carry the JSON status, so an INVALID_INPUT reply
            // sent with an error code reaches the field-error branch.
            handleReply(content);
        }
    }

    private void handleReply(String content) {
        try {
            JSONObject response = new JSONObject(content);
            String status = response.getString(activity.getString(R.string.field_status));
            if (status.equals(activity.getString(R.string.status_ok))) {
                JSONObject data = response.getJSONObject(activity.getString(R.string.field_data));
                newContact.contactId = data.getInt(activity.getString(R.string.field_id));
                newContact.userId = data.getInt(activity.getString(R.string.field_user_id));
                newContact.dateUpdated = data.getString(activity.getString(R.string.field_date_updated));
                newContact.contactPic = data.getString(activity.getString(R.string.field_contact_pic));
                // Save runs only after all four server fields were read; a missing key throws
                // before it, so no half-filled contact is stored.
                newContact.save();
                activity.finish();
                // Returning skips restoreButton, since the screen is closing.
                return;
            } else if (status.equals(activity.getString(R.string.status_invalid_input))) {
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
        activity.addButton.setText(activity.contactAddText);
        activity.addButton.setEnabled(true);
    }
}
