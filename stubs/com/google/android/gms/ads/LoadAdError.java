// Stand-in for the Google Mobile Ads SDK (not served here): serves blank ads at once, fetches nothing.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }

    /** A load fails for an empty ad unit id; any other id gets a blank ad. */
    public static LoadAdError check(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError("No ad unit id") : null;
    }
}
