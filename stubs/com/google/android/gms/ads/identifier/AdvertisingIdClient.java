// Stand-in for Google Play services' advertising id client, which no registry here serves: the id
// is a random UUID made once per process, and ad tracking is limited only while limitAdTracking is
// set (false unless a test sets it).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String TAG = "AdvertisingIdClient";
    private static final Info INFO = new Info(UUID.randomUUID().toString());
    public static boolean limitAdTracking;

    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Play services throws IllegalStateException when this is called on the main thread, while
        // this stub answers on any thread.
        Log.i(TAG, "getAdvertisingIdInfo");
        return INFO;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            Log.i(TAG, "getId " + id);
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            Log.i(TAG, "isLimitAdTrackingEnabled " + limitAdTracking);
            return limitAdTracking;
        }
    }
}
