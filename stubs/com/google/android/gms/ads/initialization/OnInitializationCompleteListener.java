// Stand-in for the Google Mobile Ads SDK (not served here): serves blank ads at once, fetches nothing.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
