/* Stand-in for Google Mobile Ads (play-services-ads), which is not available here: no request
 * leaves the machine, no ad ever loads, and nothing is shown. Only the members the app calls. */
package com.google.android.gms.ads;

/** Ad callbacks. The stand-in never calls them, since no ad ever loads. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
