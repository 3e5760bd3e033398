// Stand-in for StartApp's StartAppAd: there is never an ad to show ("no fill").
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    /** No fill: nothing is shown. */
    public boolean showAd() {
        return false;
    }

    public static void disableSplash() {
    }

    public static void onBackPressed(Context context) {
    }
}
