/* Stand-in for Google Mobile Ads (play-services-ads), which is not available here: no request
 * leaves the machine, no ad ever loads, and nothing is shown. Only the members the app calls. */
package com.google.android.gms.ads;

/** A requested ad size; width may be ViewGroup.LayoutParams.MATCH_PARENT (-1). */
public final class AdSize {
    /**
     * Ignores both values, which the library keeps.
     */
    public AdSize(int width, int height) {
    }
}
