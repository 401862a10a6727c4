/* Stand-in for Google Mobile Ads (play-services-ads), which is not available here: no request
 * leaves the machine, no ad ever loads, and nothing is shown. Only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads: isLoaded() is always false and show() does nothing. */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /**
     * Ignored, even when repeated, whereas the library lets the id be set only once.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Sends nothing; the listener is never called. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is never an ad to show. */
    public void show() {
    }
}
