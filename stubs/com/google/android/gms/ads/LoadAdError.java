// Stand-in for the Google Mobile Ads SDK (not served here): serves blank ads at once, fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LoadAdError extends AdError {

    /**
     * Message only; the SDK's errors also carry a code.
     */
    public LoadAdError(String message) {
        super(message);
    }

    /** A load fails for an empty ad unit id, or with no network; otherwise it gets a blank ad. */
    public static LoadAdError check(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError("No ad unit id");
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network == null || !network.isConnected() ? new LoadAdError("Network error") : null;
    }
}
