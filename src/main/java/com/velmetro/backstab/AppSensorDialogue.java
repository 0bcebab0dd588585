/*
 * Shows a consent dialog once per app version code and remembers acceptance in the default
 * SharedPreferences. show() reads the stored flag and builds the dialog only when the flag is
 * unset. onClick handles two clicks: the OK button stores the flag, while the optional Settings
 * link stores nothing, so the dialog returns at the next show(). Both clicks notify the callback
 * and dismiss the dialog.
 */
package com.velmetro.backstab;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtaria.api.PGAgent;

public class AppSensorDialogue implements View.OnClickListener {
	private Activity mActivity;
	/**
	 * Joined with versionCode to form the preference key; version code 21, for example, gives
	 * "sensor_21", so each new version code starts unset and asks again.
	 */
	private String SENSOR_PREFIX = "sensor_";
	Dialog dialog;
	onDialogueClickListener callback;
	private boolean isSettingTextClickable;

	public AppSensorDialogue(Activity context,
			onDialogueClickListener callback, boolean isSettingText) {
		this.mActivity = context;
		this.isSettingTextClickable = isSettingText;
		this.callback = callback;
	}

	/**
	 * When the package manager cannot find this app's own package, only the stack trace is printed
	 * and null is returned.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	public void show() {

		PackageInfo versionInfo = getPackageInfo();
		// Both show and persistUntilNextUpdate build the key the same way, so the flag written on
		// OK is the one read here.
		final String eulaKey = SENSOR_PREFIX + versionInfo.versionCode;
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
		if (!hasBeenShown) {
			dialog = new Dialog(mActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.sensor_alert_dialogue);
			dialog.setCanceledOnTouchOutside(false);
			// With outside touches and back both disabled, the dialog closes only through the two
			// click handlers below.
			dialog.setCancelable(false);
			if (isSettingTextClickable) {
				TextView settingText = (TextView) dialog
						.findViewById(R.id.setting_text);
				String text = "<a href=''> Settings </a>";
				settingText.setText(Html.fromHtml(text));
				settingText.setOnClickListener(this);
			}
			Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			okButton.setOnClickListener(this);
			dialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogButtonOK:
			persistUntilNextUpdate();
			callback.onOkButtonClicked();
			dialog.dismiss();
			PGAgent.logEvent("App install user consensus : OK");
			break;
		// No preference is written on this path, so the dialog is shown again the next time show()
		// runs for the same version.
		case R.id.setting_text:
			callback.onSettingTextClicked();
			PGAgent.logEvent("App install user consensus : Setting screen");
			dialog.dismiss();
		}

	}

	private void persistUntilNextUpdate() {
		PackageInfo versionInfo = getPackageInfo();
		final String eulaKey = SENSOR_PREFIX + versionInfo.versionCode;
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(eulaKey, true);
		editor.commit();
	}
}
