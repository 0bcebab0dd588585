// Stand-in for the Facebook SDK's app events logger, which no registry here serves: it sends
// nothing and logs each call, so a run shows it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
