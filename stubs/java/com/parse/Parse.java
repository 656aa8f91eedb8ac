// Stand-in for the Parse push library (its 1.x API is not served): only the members this app calls.
package com.parse;

import android.content.Context;

/** Keeps the application context and keys that the other Parse classes work with. */
public final class Parse {
    static Context applicationContext;
    static String applicationId;
    static String clientKey;

    private Parse() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationContext = context.getApplicationContext();
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }

    static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("Parse.initialize(Context, String, String) has not been called");
        }
        return applicationContext;
    }
}
