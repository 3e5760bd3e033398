// Stand-in for AdMob's InterstitialAd: a load answers "no fill" on the main thread, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.postNoFill(listener);
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public void show() {
    }
}
