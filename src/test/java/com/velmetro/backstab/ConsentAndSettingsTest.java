/*
 * Checks BackStabActivity's first-start consent notice and its settings dialog through their
 * effects: PGAgent log lines, preference values, PGAgent sensor states and started activities.
 * Each test builds fresh activities with startMainScreen. Preferences written during one start are
 * seen by the next within the same test, which is how the tests check that a choice persists.
 * BackStabActivityTest shares the static helpers.
 */
package com.velmetro.backstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import com.evtaria.api.PGAgent;
import com.evtaria.api.PGSensorState;
import com.facebook.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndSettingsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity to resumed, so the consent notice, when it is due, is already
     * showing on return.
     */
    static BackStabActivity startMainScreen() {
        return Robolectric.buildActivity(BackStabActivity.class).setup().get();
    }

    static Dialog openSettings(Activity activity) {
        // Opens settings through the options menu and takes the dialog as the latest one shown.
        shadowOf(activity).clickMenuItem(R.id.setting);
        return ShadowDialog.getLatestDialog();
    }

    static boolean logged(String event) {
        // Matches the whole message logged under the PGAgent tag; a prefix is not enough.
        return ShadowLog.getLogsForTag("PGAgent").stream().anyMatch(log -> log.msg.equals(event));
    }

    @Test
    public void consentShowsOncePerVersionUntilOk() {
        startMainScreen();
        Dialog notice = ShadowDialog.getLatestDialog();
        // OK closes the notice, logs the consent and stores sensor_21 as true in the default
        // preferences; because getBoolean defaults to false, only a written value passes.
        notice.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(notice.isShowing());
        assertTrue(logged("App install user consensus : OK"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sensor_21", false));

        // The second start shows no new dialog: the latest one is still the first notice.
        startMainScreen();
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentSettingsLinkOpensSettingsAndAsksAgain() {
        startMainScreen();
        Dialog notice = ShadowDialog.getLatestDialog();
        // The settings link closes the notice, logs the choice and opens the settings dialog in
        // its place.
        notice.findViewById(R.id.setting_text).performClick();
        assertFalse(notice.isShowing());
        assertTrue(logged("App install user consensus : Setting screen"));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertTrue(settings.findViewById(R.id.installedappSwitch) != null);

        // Consent was not given, so the next start shows the notice with its OK button again.
        startMainScreen();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK) != null);
    }

    @Test
    public void installedAppsToggleStoresSensorEight() {
        BackStabActivity activity = startMainScreen();
        Dialog settings = openSettings(activity);
        ToggleButton installedApps = settings.findViewById(R.id.installedappSwitch);
        // The switch starts on because sensor 8 has never been turned off.
        assertTrue(installedApps.isChecked());

        installedApps.performClick();
        assertTrue(logged("Setting Screen : Turned off"));
        // Only sensor 8 changes; sensor 7 was never written and stays enabled.
        assertEquals(PGSensorState.SENSOR_STATE_DISABLED, PGAgent.sensorState(app, 8));
        assertEquals(PGSensorState.SENSOR_STATE_ENABLED, PGAgent.sensorState(app, 7));
        settings.findViewById(R.id.cancelButton).performClick();
        assertFalse(settings.isShowing());

        // A fresh activity reads the stored state, so the switch now starts off.
        installedApps = openSettings(startMainScreen()).findViewById(R.id.installedappSwitch);
        assertFalse(installedApps.isChecked());
        installedApps.performClick();
        assertTrue(logged("Setting Screen : Turned on"));
        assertEquals(PGSensorState.SENSOR_STATE_ENABLED, PGAgent.sensorState(app, 8));
    }

    @Test
    public void facebookToggleSignsInThroughMainScreenOrSignsOut() {
        BackStabActivity activity = startMainScreen();
        Dialog settings = openSettings(activity);
        ToggleButton facebook = settings.findViewById(R.id.facebookappSwitch);
        assertFalse(facebook.isChecked());
        // Turning the switch on closes settings and starts SignInActivity from the main activity.
        facebook.performClick();
        assertFalse(settings.isShowing());
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // Delivering RESULT_OK to the activity links the account, and the activity stays open.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());

        facebook = openSettings(activity).findViewById(R.id.facebookappSwitch);
        // Reopened settings show the switch on because the link flag was stored; turning it off
        // signs out.
        assertTrue(facebook.isChecked());
        facebook.performClick();
        assertFalse(((BackStabApplication) app).hasSignedInFromFacebook());
    }
}
