/*
 * Handles the server's answer to a contact delete request. Only a success reply whose status
 * equals the OK text removes the stored contact and closes the screen; any other outcome leaves
 * both in place and shows a toast.
 */
package com.garbera.app.activities;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a contact delete: OK removes the local row and closes the screen.
 */
final class DeleteContactResponseHandler extends AsyncHttpResponseHandler {

    final ContactActivity activity;

    DeleteContactResponseHandler(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String content) {
        try {
            JSONObject response = new JSONObject(content);
            if (response.getString(activity.statusKey).equals(activity.statusOkText)) {
                activity.contact.delete();
                activity.finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for a non-OK status and for unparseable JSON alike, so both show the generic
        // message.
        activity.appUtils.showMessage(activity, activity.somethingWrongText);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // No body means no connection.
        if (content == null) {
            activity.appUtils.showMessage(activity, activity.noConnectionText);
        } else {
            activity.appUtils.showMessage(activity, activity.somethingWrongText);
        }
    }
}
