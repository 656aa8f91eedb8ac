// Stand-in for the Crashlytics library, which no registry serves: only the members this app calls.
// Crash reports go to a remote service, so starting it does nothing here.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
