// Stand-in for the ad service's AdListener: the ad service is not rebuilt here, so it is never called.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
