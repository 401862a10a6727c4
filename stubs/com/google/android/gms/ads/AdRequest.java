/* Stand-in for Google Mobile Ads (play-services-ads), which is not available here: no request
 * leaves the machine, no ad ever loads, and nothing is shown. Only the members the app calls. */
package com.google.android.gms.ads;

/** An empty ad request. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
