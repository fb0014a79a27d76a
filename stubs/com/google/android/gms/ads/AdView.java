// Stand-in for the Google Mobile Ads SDK (not served here): serves blank ads at once, fetches nothing.
// The banner holds the ad it shows, a blank view; the layout gives the banner its size and colour.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A destroyed banner loads nothing more. */
    public void loadAd(AdRequest request) {
        if (!destroyed) {
            removeAllViews();
            // Shows at once; the real banner loads over the network.
            addView(new View(getContext()));
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
