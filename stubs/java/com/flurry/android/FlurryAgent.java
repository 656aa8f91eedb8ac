// Stand-in for the Flurry analytics library, which no registry serves: only the members this app
// calls. Sessions are reported to a remote service, so they do nothing here.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
