/*
 * Stores a Facebook-linked flag in the default SharedPreferences and starts SignInActivity for a
 * result. Linking and sign-out only flip the flag, and hasSignedInFromFacebook reads it,
 * defaulting to false.
 */
package com.velmetro.backstab;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.SignInActivity;

/**
 * Keeps whether the user has linked a Facebook account, as a flag in the default preferences.
 */
public class BackStabApplication extends Application {

	private static final String FACEBOOK_LINKED = "facebook_linked";
	/**
	 * The calling activity's onActivityResult must match this request code to recognise the
	 * sign-in answer.
	 */
	private static final int FACEBOOK_SIGNIN_REQUEST = 1;

	/**
	 * The answer comes back to the activity's onActivityResult, which links on RESULT_OK.
	 */
	public void launchFacebookSignin(Activity activity) {
		activity.startActivityForResult(new Intent(activity, SignInActivity.class),
				FACEBOOK_SIGNIN_REQUEST);
	}

	public void linkWithFacebookAccount() {
		setFacebookLinked(true);
	}

	public boolean hasSignedInFromFacebook() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(FACEBOOK_LINKED,
				false);
	}

	public void signoutFromFacebook() {
		setFacebookLinked(false);
	}

	private void setFacebookLinked(boolean linked) {
		// commit() stores the value synchronously, so a read right after, or a new activity's
		// start, sees it.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(FACEBOOK_LINKED, linked).commit();
	}
}
