/*
 * Builds and shows a modal dialog with no title and two toggles: one mirrors and sets PGAgent
 * sensor 8, the other mirrors and changes the sign-in state kept by BackStabApplication. show must
 * look up both toggles before the init methods run, since those methods read the fields. Each init
 * method sets its toggle's state before attaching the listener.
 */
package com.velmetro.backstab;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.evtaria.api.PGAgent;
import com.evtaria.api.PGSensorState;

public class SettingDialogue {

	private Activity mActivity;
	ToggleButton mInstalledAppSwitch;
	ToggleButton facebookappSwitch;


	public SettingDialogue(Activity act) {
		mActivity = act;
	}

	public void show() {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.setting_view);
		// Back presses and outside touches do nothing, so only the cancel image or turning sign-in
		// on dismisses the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);


		mInstalledAppSwitch = (ToggleButton) dialog.findViewById(R.id.installedappSwitch);
		facebookappSwitch = (ToggleButton) dialog.findViewById(R.id.facebookappSwitch);

		initAppToggleButton();
		initFacebookToggleButton(dialog);

		// the cancel button closes the dialog
		ImageView cancelButton = (ImageView) dialog.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void initAppToggleButton()
	{
		// 8 is the installed apps sensor
		PGSensorState sensorStateInstalledApp = PGAgent.sensorState(mActivity, 8);
		// Any state other than SENSOR_STATE_ENABLED shows the toggle as off.
		if(sensorStateInstalledApp == PGSensorState.SENSOR_STATE_ENABLED) {
			mInstalledAppSwitch.setChecked(true);
		}
		else {
			mInstalledAppSwitch.setChecked(false);
		}

		// The listener is attached after setChecked, so showing the stored state does not call
		// PGAgent.sensor or log an event.
		mInstalledAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{	
				if(isChecked) {	
					PGAgent.sensor(8, true);
					PGAgent.logEvent("Setting Screen : Turned on");
				}
				else {
					PGAgent.sensor(8, false);
					PGAgent.logEvent("Setting Screen : Turned off");
				}

			}
		});
	}

	private void initFacebookToggleButton(final Dialog dialog)
	{
		// This is read once per show, so later sign-in changes appear only when the dialog is
		// opened again.
		boolean isAlreadyLogged = ((BackStabApplication)mActivity.getApplication()).hasSignedInFromFacebook();

		if(isAlreadyLogged) {
			facebookappSwitch.setChecked(true);
		}
		else {
			facebookappSwitch.setChecked(false);
		}

		facebookappSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{	
				// Turning on starts sign-in from the host activity and closes the dialog; turning
				// off signs out at once and leaves the dialog open.
				if(isChecked) {	
					PGAgent.logEvent("Setting Screen : Facebook Turned on");
					((BackStabApplication)mActivity.getApplication()).launchFacebookSignin(mActivity);

					//close this dialog when the user chooses to sign in from facebook.
					dialog.dismiss();
				}
				else {
					PGAgent.logEvent("Setting Screen : Facebook Turned off");
					((BackStabApplication)mActivity.getApplication()).signoutFromFacebook();
				}

			}
		});

	}
}
