// Stand-in for the ad service's banner view: an outside service, not rebuilt. It takes up no
// room and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever requested. */
    public void loadAd(AdRequest request) {
    }
}
