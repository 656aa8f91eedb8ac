// Stand-in for the Parse push library (its 1.x API is not served): only the members this app calls.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** This install of the app: its id is a random UUID made once and kept in the app's preferences. */
public final class ParseInstallation {
    private static final String PREFERENCES = "com.parse.installation";
    private static final String KEY_INSTALLATION_ID = "installationId";

    private final String installationId;

    private ParseInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static ParseInstallation getCurrentInstallation() {
        SharedPreferences preferences = Parse.getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        synchronized (ParseInstallation.class) {
            String id = preferences.getString(KEY_INSTALLATION_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_INSTALLATION_ID, id).commit();
            }
            return new ParseInstallation(id);
        }
    }

    public String getInstallationId() {
        return installationId;
    }
}
