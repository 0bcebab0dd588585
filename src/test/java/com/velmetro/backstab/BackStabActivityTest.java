/*
 * Drives BackStabActivity under Robolectric and checks its effects through shadows. These include
 * accelerometer events sent by jolt, the weapon image's resource id, the MediaPlayer in the
 * private field mp, the keyguard lock in lock, log lines from the ad, analytics and events
 * libraries, dialogs and started intents. The clip lengths and the accelerometer are registered
 * before the activity is built, so the activity can find them during setup. Timed effects such as
 * cooldowns, panel removal and player release are checked by moving main-looper time forward with
 * idle.
 */
package com.velmetro.backstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackStabActivityTest {
    static final float G = SensorManager.GRAVITY_EARTH;
    final Application app = RuntimeEnvironment.getApplication();
    final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer;
    ActivityController<BackStabActivity> controller;
    BackStabActivity activity;

    @Before
    public void startMainScreen() {
        // MediaInfo(400, 0) gives the short clips 400 ms of playback and no preparation delay; the
        // long clips get 1000 ms below.
        for (int clip : new int[] {R.raw.male_short1, R.raw.fem_small}) {
            ShadowMediaPlayer.addMediaInfo(clipSource(clip), new ShadowMediaPlayer.MediaInfo(400, 0));
        }
        for (int clip : new int[] {R.raw.male_long1, R.raw.fem_long}) {
            ShadowMediaPlayer.addMediaInfo(clipSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Robolectric's SensorManager starts with no sensors, so one is added for the activity to
        // register with.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // setup() takes the activity through create, start and resume, so each test starts on a
        // resumed screen.
        controller = Robolectric.buildActivity(BackStabActivity.class).setup();
        activity = controller.get();
    }

    DataSource clipSource(int clip) {
        // Builds the raw-resource URI form that ShadowMediaPlayer uses as the key for its
        // MediaInfo.
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A jolt of the given strength in g: 1.3 gives 1.69 g² (short), 1.6 gives 2.56 (long). */
    void jolt(float g) {
        // All the acceleration lies on the z axis, so its magnitude is g times standard gravity.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, g * G})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    int weaponImage() {
        // Reads which drawable resource the image view's background came from, so a change of
        // weapon or stab pose shows as a different id.
        return shadowOf(activity.findViewById(R.id.image).getBackground()).getCreatedFromResId();
    }

    DataSource playing() {
        // Reads the private field mp by reflection; the test fails when no clip is playing.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mp");
        assertTrue(player.isPlaying());
        return shadowOf(player).getDataSource();
    }

    boolean keyguardDisabled() {
        // The lock counts as disabled when its shadow reports isEnabled false.
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(activity, "lock");
        return !((ShadowKeyguardManager.ShadowKeyguardLock) org.robolectric.shadow.api.Shadow
                .extract(lock)).isEnabled();
    }

    @Test
    public void startLoadsBannerStartsAgentsAndListens() {
        // get(0) is the first line each tag logged during setup, so these assertions check each
        // tag's start only.
        assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.startsWith("loadAd"));
        assertEquals("init", ShadowLog.getLogsForTag("AppBrain").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("Apsalar").get(0).msg.startsWith("startSession"));
        assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
        assertTrue(keyguardDisabled());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The latest dialog is the consent notice that ConsentAndSettingsTest handles on first
        // start.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weaponPickSetsItsImageAndNextStab() {
        activity.findViewById(R.id.weaponButton).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] weapons = shadowOf(list).getItems();
        // Seven weapons, with index 1 "Knife 2" and index 6 "Needle"; item 3 is expected to map to
        // the scissors drawables.
        assertEquals(7, weapons.length);
        assertEquals("Knife 2", weapons[1].toString());
        assertEquals("Needle", weapons[6].toString());

        shadowOf(list).clickOnItem(3);
        // idle(0) runs the tasks the click posted without moving the clock.
        idle(0);
        assertEquals(R.drawable.scissors, weaponImage());
        // A 1.6 jolt falls in the long band, so the picked weapon's big image shows at once.
        jolt(1.6f);
        assertEquals(R.drawable.scissors_big, weaponImage());
    }

    @Test
    public void voiceToggleFlipsIconAndClip() {
        ImageButton voice = activity.findViewById(R.id.voiceButton);
        // One click switches to the female voice and plays its long clip at once.
        voice.performClick();
        assertEquals(R.drawable.toggle_gal, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertEquals(clipSource(R.raw.fem_long), playing());
        // Keeps the first player, because the next jolt puts a new player in mp.
        MediaPlayer shriek = ReflectionHelpers.getField(activity, "mp");
        jolt(1.3f);
        assertEquals(clipSource(R.raw.fem_small), playing());
        // 1000 ms covers the long clip's length set in startMainScreen, after which the first
        // player is expected to be released (END).
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(shriek).getState());

        voice.performClick();
        assertEquals(R.drawable.toggle_guy, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void joltStabsShortOrLongThenRests() throws InterruptedException {
        // A 1.3 jolt gives a short stab: the small image and the short male clip.
        jolt(1.3f);
        assertEquals(R.drawable.knife_small, weaponImage());
        assertEquals(clipSource(R.raw.male_short1), playing());
        jolt(1.6f);
        // A second jolt right away is ignored while the cooldown lasts.
        assertEquals("cooldown", R.drawable.knife_small, weaponImage());
        idle(500);
        // 500 ms of looper time bring back the resting knife image.
        assertEquals(R.drawable.knife, weaponImage());

        Thread.sleep(1500); // the cooldown runs on the wall clock
        jolt(1.6f);
        // Once the cooldown is over, a 1.6 jolt gives the long stab: the big image and the long
        // male clip.
        assertEquals(R.drawable.knife_big, weaponImage());
        assertEquals(clipSource(R.raw.male_long1), playing());
    }

    @Test
    public void joltsOutsideTheBandsDoNothing() {
        // 1.0 and 1.1 g square to 1.0 and 1.21, which fall in neither band, so the image stays the
        // same and mp is never set.
        jolt(1.0f);
        jolt(1.1f);
        assertEquals(R.drawable.knife, weaponImage());
        assertNull(ReflectionHelpers.getField(activity, "mp"));
    }

    @Test
    public void optionsMenuItemsDoTheirJobs() {
        shadowOf(activity).clickMenuItem(R.id.moreapps);
        // Index 1 because setup already logged "init" under AppBrain at index 0.
        assertEquals("showInterstitial", ShadowLog.getLogsForTag("AppBrain").get(1).msg);

        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals("Help Manual", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(activity).clickMenuItem(R.id.about);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("v2.1.0"));

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text travels inside the chooser's EXTRA_INTENT and contains the app's store
        // id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.velmetro.backstab"));

        shadowOf(activity).clickMenuItem(R.id.setting);
        // The settings dialog is recognised by its installed-apps switch.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.installedappSwitch));
    }

    @Test
    public void panelSlidesInWhileSignedOutAndTouchRemovesIt() {
        View panel = activity.findViewById(R.id.notificationPanel);
        // The panel's height is 30% of the display height, cut to an int; an 800 px display gives
        // 240.
        assertEquals((int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.3),
                panel.getLayoutParams().height);
        View overlay = (View) panel.getParent();
        // The touch goes to the panel's parent overlay, not to the panel itself.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The panel is still attached right after the touch and is gone after 600 ms of looper
        // time.
        assertNotNull(activity.findViewById(R.id.notificationPanel));
        idle(600);
        assertNull(activity.findViewById(R.id.notificationPanel));

        ((BackStabApplication) app).linkWithFacebookAccount();
        // linkWithFacebookAccount writes the shared default preferences, so the resumed activity
        // sees a linked user and adds no panel.
        controller.pause().resume();
        assertNull(activity.findViewById(R.id.notificationPanel));
    }

    void awaitLogged(String event) throws InterruptedException {
        // Uses the same 500 × 10 ms polling as the network test's await, for a PGAgent log line
        // matched exactly.
        for (int i = 0; i < 500 && !ConsentAndSettingsTest.logged(event); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(ConsentAndSettingsTest.logged(event));
    }

    @Test
    public void resumeLogsIdsAndActivatesAppEvents() throws Exception {
        // The expected log line is built from the id that AdvertisingIdClient returns for the app.
        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        awaitLogged("Adv ID " + advertisingId);
        assertTrue(ShadowLog.getLogsForTag("PGAgent").stream()
                .anyMatch(log -> log.msg.startsWith("Device ID ")));
        // The events logger is activated with the app_id string resource.
        assertEquals("activateApp " + activity.getString(R.string.app_id),
                ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }

    @Test
    public void limitedAdTrackingKeepsTheAdvertisingIdOut() throws Exception {
        // The flag is static, so it is reset in finally to keep it out of later tests even when
        // the wait fails.
        AdvertisingIdClient.limitAdTracking = true;
        try {
            controller.pause().resume();
            // With tracking limited, the logged line is "Adv ID " with nothing after it, because
            // logged() matches exactly.
            awaitLogged("Adv ID ");
        } finally {
            AdvertisingIdClient.limitAdTracking = false;
        }
    }

    @Test
    public void backCleansUpAndOpensStoreOnlyWhenOnline() {
        // Back removes the sensor listener, turns the speakerphone off, re-enables the keyguard,
        // finishes the activity and opens a store search.
        activity.onBackPressed();
        assertFalse(shadowOf(sensors).hasListener(activity));
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertFalse(keyguardDisabled());
        assertTrue(activity.isFinishing());
        assertEquals("market://search?q=pub:OpenApps",
                shadowOf(activity).getNextStartedActivity().getDataString());

        BackStabActivity offline = Robolectric.buildActivity(BackStabActivity.class).setup().get();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void pauseCleansUpAndResumeSetsUpAgain() {
        // Pause undoes what resume set up, logs the Apsalar unregister as that tag's second line,
        // and leaves the activity running.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
        assertFalse(keyguardDisabled());
        assertEquals("unregisterApsalarReceiver",
                ShadowLog.getLogsForTag("Apsalar").get(1).msg);
        assertFalse(activity.isFinishing());

        // Resume registers the listener and disables the keyguard again.
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
        assertTrue(keyguardDisabled());
    }
}
