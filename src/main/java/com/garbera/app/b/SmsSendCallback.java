package com.garbera.app.b;

import org.json.JSONException;
import org.json.JSONObject;

import com.garbera.app.c.Conversation;

final class SmsSendCallback extends com.b.a.a.f {
    final SmsSendTask outer;
    private final Conversation message;

    SmsSendCallback(SmsSendTask outer, Conversation message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public final void a(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            message.id = data.getInt("id");
            message.text = data.getString("text");
            message.status = data.getString("status");
            message.dateAdded = data.getString("date_added");
            message.save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void b(String response) {
        try {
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
