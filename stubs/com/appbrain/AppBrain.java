// Stand-in for the AppBrain ad SDK, which no registry here serves: it shows no ads and logs each
// call, so a run shows it.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {
    private static final String TAG = "AppBrain";
    private static final Ads ADS = new Ads();

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {
        public boolean showInterstitial(Context context) {
            Log.i(TAG, "showInterstitial");
            // Always false here. The AppBrain SDK returns true when it does show an interstitial.
            return false;
        }
    }
}
