/*
 * Stores per-sensor on/off flags in a private preferences file, opens the app's sensor-information
 * dialog, and writes events to the log under the PGAgent tag. prefs() reads appContext, so
 * sensorState or showAppSensorInformationDialog must run once before sensor() is called.
 */
package com.evtaria.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velmetro.backstab.AppSensorDialogue;
import com.velmetro.backstab.onDialogueClickListener;

/**
 * The analytics agent's static entry points. Sensor states live in the agent's own preferences
 * file; sensor() has no Context, so the agent keeps the application context of its other calls.
 */
public final class PGAgent {
	private static final String TAG = "PGAgent";
	private static final String PREFS_NAME = "pgagent";
	private static final String SENSOR_PREFIX = "sensor_";
	private static Context appContext;

	private PGAgent() {
	}

	public static void logEvent(String event) {
		Log.i(TAG, event);
	}

	/**
	 * A sensor is enabled until sensor(id, false) turns it off.
	 */
	public static PGSensorState sensorState(Context context, int id) {
		// Keeps the application context rather than the one passed in, so the static field never
		// holds an Activity.
		appContext = context.getApplicationContext();
		// Keys are "sensor_" plus the id, so id 8 reads "sensor_8".
		return prefs().getBoolean(SENSOR_PREFIX + id, true) ? PGSensorState.SENSOR_STATE_ENABLED
				: PGSensorState.SENSOR_STATE_DISABLED;
	}

	public static void sensor(int id, boolean on) {
		// commit() writes synchronously, so a sensorState call right after reads the new value.
		prefs().edit().putBoolean(SENSOR_PREFIX + id, on).commit();
	}

	/**
	 * A null callback makes the activity itself the listener.
	 */
	public static void showAppSensorInformationDialog(Activity activity,
			onDialogueClickListener callback) {
		appContext = activity.getApplicationContext();
		// With a null callback, the cast throws ClassCastException if the activity does not
		// implement onDialogueClickListener.
		new AppSensorDialogue(activity,
				callback != null ? callback : (onDialogueClickListener) activity, true).show();
	}

	private static SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
