// Stand-in for the ad service's NativeExpressAdView: the ad service is not rebuilt here. An empty view
// that a layout can hold; it shows no ad and calls nobody.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads and shows nothing, unlike the real view, which fetches an ad and displays it.
     */
    public void loadAd(AdRequest request) {
    }
}
