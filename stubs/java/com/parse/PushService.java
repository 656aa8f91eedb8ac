// Stand-in for the Parse push library (its 1.x API is not served): only the members this app calls.
// Push is a remote service, so nothing is delivered here; the callback activity is only kept.
package com.parse;

import android.app.Activity;
import android.content.Context;

public final class PushService {
    static Class<? extends Activity> defaultPushCallback;

    private PushService() {
    }

    /** The activity a notification of a push opens. */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
        defaultPushCallback = activity;
    }
}
