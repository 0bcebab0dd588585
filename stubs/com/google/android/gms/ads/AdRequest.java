// Stand-in for the Google Mobile Ads request, which no registry here serves.
package com.google.android.gms.ads;

import android.util.Log;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            Log.i("AdRequest", "build");
            return new AdRequest();
        }
    }
}
