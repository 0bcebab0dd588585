package com.velmetro.backstab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class LoginActivity extends Activity {

	private String LOGIN_PREFIX = "login_";
	private BackStabApplication APPLICATION;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_login);
		
		APPLICATION = (BackStabApplication) getApplication();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// getPackageInfo returns null when the package lookup fails.
		PackageInfo versionInfo = getPackageInfo();
		// One flag per versionCode, so a new app version shows this screen again once. For
		// example, versionCode 7 uses key "login_7".
		String loginKey = LOGIN_PREFIX + versionInfo.versionCode;

		// Get the preference
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Check if the login is done for this version. if so skip otherwise login
		boolean hasBeenShown = sp.getBoolean(loginKey, false);
		if (hasBeenShown == true) {
			// go to other activity.
			Intent newAct = new Intent(this, BackStabActivity.class);
			// CLEAR_TOP reuses an existing main activity instead of stacking another copy.
			newAct.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP
					);
			startActivity(newAct);
			//call finish so that login is not back in stack and after clicking back button does not throw in to login screen.
			LoginActivity.this.finish();
		} else {
			// The flag is written the first time the screen is shown, not after sign-in. The next
			// resume of the same version skips straight to the main screen, whichever button was
			// used.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(loginKey, true);
			editor.commit();
		}
	}
	//called from the button and then application will do its work
	public void launchFacebookSignin(View v)
	{
		APPLICATION.launchFacebookSignin(this);
	}

	//called from button without login and then show main activity
	public void withoutSignin(View v)
	{
		Intent newAct = new Intent(this, BackStabActivity.class);
		newAct.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP
				);
		startActivity(newAct);
		//call finish so that login page doesn't show up during back button pressing
		LoginActivity.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful result links the account. A cancelled or failed sign-in leaves the
		// user on this screen.
		if (resultCode == Activity.RESULT_OK)
		{
			APPLICATION.linkWithFacebookAccount();
			Intent newAct = new Intent(this, BackStabActivity.class);
			newAct.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP
					);
			startActivity(newAct);
			//call finish so that login is not back in stack and after clicking back button does not throw in to login screen.
			LoginActivity.this.finish();

		}
	}


	/*
	 * Get the current package info.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}
	
}
