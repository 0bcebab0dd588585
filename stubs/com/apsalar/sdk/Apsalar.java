// Stand-in for the Apsalar analytics SDK, which no registry here serves: it sends nothing and logs
// each call, so a run shows it.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public class Apsalar {
    private static final String TAG = "Apsalar";

    public static void startSession(Context context, String apiKey, String secret) {
        Log.i(TAG, "startSession " + apiKey);
    }

    public static void unregisterApsalarReceiver() {
        Log.i(TAG, "unregisterApsalarReceiver");
    }
}
