/*
 * Handles a session-check reply. On an OK status it stores the access token found inside the data
 * object. For a non-OK status or an HTTP failure it still opens the main screen; only a JSON parse
 * error keeps the user on the login screen.
 */
package com.garbera.app.activities;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class SessionResponseHandler extends AsyncHttpResponseHandler {
    final LoginActivity activity;

    SessionResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String s) {
        try {
            JSONObject json = new JSONObject(s);
            String statusStr = json.getString(this.activity.statusField);

            if (statusStr.equals(this.activity.statusOk)) {
                JSONObject user = json.getJSONObject(this.activity.dataField);
                // Unlike the login reply, the token here is read from inside the data object, not
                // from the top level.
                String accessToken = user.getString(this.activity.accessTokenField);
                this.activity.session.saveAccessToken(accessToken);
            }

            this.activity.goToMain();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Throwable error, String s) {
        this.activity.goToMain();
    }
}
