// Stand-in for the ad service's InterstitialAd: the ad service is not rebuilt here. It shows no ad and
// calls nobody.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing and never calls the listener, unlike the real ads library, which fires
     * onAdLoaded once an ad arrives.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void show() {
    }
}
