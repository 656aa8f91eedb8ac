/*
 * Applies the server's reply for one outgoing message. On success it overwrites the Conversation's
 * id, text, status and date with the server's values and saves it. On a DAILY_LIMIT_REACHED
 * failure it deletes the local message.
 */
package com.garbera.app.b;

import org.json.JSONException;
import org.json.JSONObject;

import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpResponseHandler;

final class SmsSendCallback extends AsyncHttpResponseHandler {
    private final Conversation message;

    SmsSendCallback(Conversation message) {
        this.message = message;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            message.conversationId = data.getInt("id");
            message.text = data.getString("text");
            message.status = data.getString("status");
            message.dateAdded = data.getString("date_added");
            message.save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Throwable error, String response) {
        try {
            // A null body, any other status, or an unparseable reply leaves the local message
            // untouched.
            if (response != null) {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                if (status.equals("DAILY_LIMIT_REACHED")) {
                    message.delete();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
