/*
 * Logs two device identifiers through PGAgent.logEvent when constructed. The advertising ID is
 * fetched by an AsyncTask, stored in mAdvId in the background and logged from onPostExecute. The
 * telephony device ID is read and logged on the constructing thread without waiting for that task.
 */
package com.velmetro.backstab;

import android.app.Activity;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evtaria.api.PGAgent;

import java.io.IOException;

public class Utils
{
	/**
	 * Written on the background thread and read in onPostExecute, which the AsyncTask runs after
	 * doInBackground returns.
	 */
	String mAdvId = "";
	Activity context = null;

	public Utils(Activity context)
	{
		this.context = context;
		new GetAdvertismentId().execute("");
		
		getDeviceId();
	}
	
	private class GetAdvertismentId extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// getAdvertisingIdInfo blocks and must not run on the main thread, so it runs here in
			// the task; the null result is ignored.
			getAdvertismentId();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... unused) {

		}

		@Override
		protected void onPostExecute(String result) {
			// If the lookup failed or ad tracking is limited, mAdvId is empty.
			PGAgent.logEvent("Adv ID " + mAdvId);
			
		}
	}

	public void getAdvertismentId()
	{
		try {

			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			mAdvId = adInfo.getId();

			// The user opted out of ad tracking, so the id is neither kept nor sent.
			if (adInfo.isLimitAdTrackingEnabled()) {
				mAdvId = "";
			}

		}catch (IOException e) {

			// Each failure only logs its message and leaves mAdvId as it was.
			PGAgent.logEvent("Error to get Adv id " + e.getMessage());
		} catch (GooglePlayServicesNotAvailableException e) {

			PGAgent.logEvent("Error to get Adv id " + e.getMessage());
		}
		catch (IllegalStateException e) {

			PGAgent.logEvent("Error to get Adv id " + e.getMessage());
		} catch (GooglePlayServicesRepairableException e) {
			PGAgent.logEvent("Error to get Adv id " + e.getMessage());
		}
	}

	private void getDeviceId()
	{
		final TelephonyManager tManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		String uid = tManager.getDeviceId();
		
		PGAgent.logEvent("Device ID " + uid);
	}
}
