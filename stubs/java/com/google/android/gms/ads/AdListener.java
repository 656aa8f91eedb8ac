// Stand-in for the Google Mobile Ads library, which no registry serves: only the members this app
// calls.
package com.google.android.gms.ads;

/** Told by an AdView about its ad. */
public abstract class AdListener {
    /** An ad has loaded. */
    public void onAdLoaded() {
    }
}
