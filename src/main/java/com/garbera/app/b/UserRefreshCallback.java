package com.garbera.app.b;

import org.json.JSONException;
import org.json.JSONObject;

final class UserRefreshCallback extends com.b.a.a.f {
    final UserRefreshTask task;

    UserRefreshCallback(UserRefreshTask task) {
        this.task = task;
    }
    @Override
    public final void a(String s) {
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
