// Stand-in for the ad service's listener: an outside service, not rebuilt. Since no ad ever
// loads, the stand-in never calls it.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
