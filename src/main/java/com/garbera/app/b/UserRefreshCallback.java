/*
 * Saves the user object from a GET reply into the session of the UserRefreshTask that sent it,
 * only when the reply's status is "OK". Non-OK or unparseable replies leave the saved user as it
 * was.
 */
package com.garbera.app.b;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class UserRefreshCallback extends AsyncHttpResponseHandler {
    final UserRefreshTask task;

    UserRefreshCallback(UserRefreshTask task) {
        this.task = task;
    }
    @Override
    public final void onSuccess(String s) {
        try {
            JSONObject response = new JSONObject(s);
            String statusStr = response.get("status").toString();
            if (statusStr.equals("OK")) {
                task.session.saveUser(response.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
