/* Stand-in for Google Mobile Ads (play-services-ads), which is not available here: no request
 * leaves the machine, no ad ever loads, and nothing is shown. Only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that stays empty: loadAd does nothing and the listener is never called. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored, even when repeated, whereas the library lets the id be set only once.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Sends nothing; no ad loads, so onAdLoaded is never called. */
    public void loadAd(AdRequest request) {
    }
}
