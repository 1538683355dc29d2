// Stand-in for the ad service's full-screen ad: an outside service, not rebuilt. No ad ever
// loads, so its listener is never called and nothing covers the screen.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show() {
    }
}
