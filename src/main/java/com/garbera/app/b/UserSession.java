/*
 * Keeps the session in a private SharedPreferences file: the user JSON, a logged-in flag, the user
 * type, the access token and a sent-message counter. Writes go through one Editor created in the
 * constructor and are committed at once. clearSession wipes everything except the counter.
 */
package com.garbera.app.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbera.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSession {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    int mode = Context.MODE_PRIVATE;
    AppUtils helper = new AppUtils();

    public UserSession(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("GarbeRaPreference", mode);
        editor = prefs.edit();
    }

    public final void saveUser(JSONObject user) {
        editor.putString("USER", user.toString());
        editor.putBoolean("IS_LOGGED_IN", true);
        try {
            // If the user JSON lacks the type field, the catch skips USER_TYPE. The final commit
            // still stores the user and the logged-in flag, and getUserType then returns the
            // earlier type, or "basic" if none was stored.
            String type = user.getString(context.getResources().getString(R.string.field_type));
            editor.putString("USER_TYPE", type);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public final String getUserType() {
        return prefs.getString("USER_TYPE", "basic");
    }

    public final void saveAccessToken(String accessToken) {
        editor.putString("access_token", accessToken);
        editor.commit();
    }

    public final String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    public final JSONObject getUser() {
        // getUser returns null when no user is stored or the stored JSON fails to parse.
        String jsonString = prefs.getString("USER", null);
        JSONObject user = null;
        if (jsonString != null) {
            try {
                user = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    public final void clearSession() {
        // The count is read before clear so it survives logout. With 5 sent, clear empties the
        // file and 5 is written back in the same commit.
        int msgSentCount = this.getMessageCount();
        editor.clear();
        editor.putInt("MESSAGE_SENT_COUNT", msgSentCount);
        editor.commit();
    }

    public final boolean isLoggedIn() {
        return prefs.getBoolean("IS_LOGGED_IN", false);
    }


    public final void refreshUser(Context context) {
        new UserRefreshTask(context)
                .execute("");
    }


    public final void incrementMessageCount() {
        int msgCount = prefs.getInt("MESSAGE_SENT_COUNT",0) + 1;

        editor.putInt("MESSAGE_SENT_COUNT", msgCount);
        editor.commit();
    }

    public final int getMessageCount() {
        return prefs.getInt("MESSAGE_SENT_COUNT",0);
    }
}
