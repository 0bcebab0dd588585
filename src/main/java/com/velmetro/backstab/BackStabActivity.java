/*
 * Drives a motion-triggered sound toy: accelerometer readings become short or long stab events
 * that swap the weapon picture and play a male or female voice clip. The weapon index pos and
 * voice_Flag are set from the button dialogs, and backStab and its completion callback read them
 * to pick drawables and clips. onCreate and onResume turn on speakerphone, keep-screen-on,
 * keyguard disabling and the sensor listener. cleanUp turns these off and runs once per exit path,
 * from onPause or from onBackPressed, with onBackPressed_Flag choosing between the two. The
 * options menu opens help, about, share, settings and interstitial ads.
 */
package com.velmetro.backstab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.appbrain.AppBrain;
import com.apsalar.sdk.Apsalar;
import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evtaria.api.PGAgent;

public class BackStabActivity extends Activity implements View.OnClickListener,
		SensorEventListener, onDialogueClickListener {
	/**
	 * Index of the chosen weapon, 0 to 6 in the order of the switch cases; it is also the row
	 * preselected in the weapon dialog. A value outside 0 to 6 leaves the background unchanged.
	 */
	public int pos = 0;
	private AudioManager audioManager;
	/**
	 * Static, so the value lives beyond this instance; onCreate captures it, and cleanUp and
	 * onResume write it back.
	 */
	private static int originalVolume;
	private ImageButton weaponButton;
	private ImageButton voiceButton;
	private SensorManager sensorManager;
	/**
	 * Time in milliseconds of the last accepted stab; it starts at 0, so the first qualifying
	 * reading always passes the 1500 ms gate.
	 */
	private long lastUpdate;
	/**
	 * Player created most recently; cleanUp releases it when set, and completion listeners release
	 * the player they are handed.
	 */
	private MediaPlayer mp = null;
	private KeyguardManager.KeyguardLock lock;
	private LinearLayout imageview;

	/**
	 * Set only in onBackPressed; when true, cleanUp also calls finish() and onPause skips its own
	 * cleanUp call.
	 */
	boolean onBackPressed_Flag = false;
	/**
	 * false selects the male clips and true the female clips, both in the voice toggle and in
	 * backStab.
	 */
	boolean voice_Flag = false;
	Vibrator vibe;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		PGAgent.showAppSensorInformationDialog(this, null);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		AppBrain.init(this);
		Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");

		// An exception at any step skips the remaining setup steps and is only printed.
		try {
			// *************************Initialisations****************************//

			imageview = (LinearLayout) findViewById(R.id.image);
			weaponButton = (ImageButton) findViewById(R.id.weaponButton);
			voiceButton = (ImageButton) findViewById(R.id.voiceButton);

			weaponButton.setOnClickListener(this);
			voiceButton.setOnClickListener(this);

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(true);
			// The current music volume is read and set back unchanged, so this stored value is the
			// one cleanUp and onResume restore.
			originalVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					originalVolume, 0);

			// Keeps Screen ON
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Keeps the keyguard from locking
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// The lock is kept in a field so cleanUp can re-enable the keyguard and onResume can
			// disable it again.
			lock = km.newKeyguardLock("keyguard");
			lock.disableKeyguard();

			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// Readings arrive in onSensorChanged; cleanUp unregisters this listener and onResume
			// registers it again.
			sensorManager.registerListener(this,
					sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.weaponButton:
				// A 20 ms vibration on each button press.
				vibe.vibrate(20);

				AlertDialog.Builder optionsBox = new AlertDialog.Builder(this);
				optionsBox.setTitle(R.string.weaponName);
				optionsBox.setIcon(android.R.drawable.arrow_down_float);
				// Picking a row stores it in pos, sets that weapon's idle drawable and closes the
				// dialog; backStab then uses the new pos for the next stab.
				optionsBox.setSingleChoiceItems(R.array.weaponArray, pos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								pos = item;

								switch (pos) {
								case 0: // Knife
									imageview
											.setBackgroundResource(R.drawable.knife);
									break;
								case 1: // knife_2
									imageview
											.setBackgroundResource(R.drawable.knife_2);
									break;
								case 2: // Screw
									imageview
											.setBackgroundResource(R.drawable.screw);
									break;
								case 3: // Scissors
									imageview
											.setBackgroundResource(R.drawable.scissors);
									break;
								case 4: // Fork
									imageview
											.setBackgroundResource(R.drawable.fork);
									break;
								case 5: // Pen
									imageview
											.setBackgroundResource(R.drawable.pen);
									break;
								case 6: // Needle
									imageview
											.setBackgroundResource(R.drawable.needle);
									break;
								}
								dialog.cancel();
							}
						});

				AlertDialog alert_dialog = optionsBox.create();
				alert_dialog.show();
				alert_dialog.getListView().setItemChecked(pos, true);
				break;

			case R.id.voiceButton:
				vibe.vibrate(20);
				int voicePos = 0;

				// Flips voice_Flag; voicePos mirrors the new value, so male to female shows the
				// gal icon and plays fem_long, and female to male shows the guy icon and plays
				// male_long1.
				if (voice_Flag == false) {
					voice_Flag = true;
					voicePos = 1;
				} else if (voice_Flag == true) {
					voice_Flag = false;
					voicePos = 0;
				}
				switch (voicePos) {
				case 0:
					voiceButton.setImageResource(R.drawable.toggle_guy);
					mp = MediaPlayer.create(getBaseContext(),
							R.raw.male_long1);
					break;

				case 1:
					voiceButton.setImageResource(R.drawable.toggle_gal);
					mp = MediaPlayer.create(getBaseContext(),
							R.raw.fem_long);
					break;
				}
				// The new voice shrieks once, as Help describes, and its player is released at
				// the end.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ********************* User Defined Functions ************************//

	public void cleanUp() {
		try {
			sensorManager.unregisterListener(this);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					originalVolume, 0);
			audioManager.setSpeakerphoneOn(false);
			if (mp != null) {
				mp.release();
			}
			getWindow().clearFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			lock.reenableKeyguard();
			if (onBackPressed_Flag) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Set before cleanUp so that cleanUp finishes the activity and the onPause that follows
		// does not repeat cleanUp.
		onBackPressed_Flag = true;
		cleanUp();

		// The store search opens only while a network is active or connecting; super.onBackPressed
		// runs in either case.
		if (isAppOnline()) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:OpenApps")));
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!onBackPressed_Flag) {
			cleanUp();
		}
		// Runs on every pause, whatever the flag holds.
		Apsalar.unregisterApsalarReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Utils(this);
		// The Facebook panel appears on every resume until the application reports a Facebook
		// sign-in.
		if (!((BackStabApplication) getApplication()).hasSignedInFromFacebook()) {
			FaceBookNotificationPanel.showNotificationPanel(this);
		}
		AppEventsLogger.activateApp(this, getString(R.string.app_id));

		// Repeats the setup from onCreate so that whatever cleanUp tore down in onPause comes
		// back; the saved originalVolume is reapplied, not read again.
		try {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					originalVolume, 0);
			audioManager.setSpeakerphoneOn(true);
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			lock.disableKeyguard();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * A sign-in started from the settings dialog answers here. As in LoginActivity, only
	 * RESULT_OK links the account; this screen stays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			((BackStabApplication) getApplication()).linkWithFacebookAccount();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {

			case R.id.moreapps:
				AppBrain.getAds().showInterstitial(this);
				break;

			case R.id.help:
				this.help_Manual();
				break;

			case R.id.about:
				this.about_backstab();
				break;

			case R.id.share:
				// Plain-text share with a subject and body, sent through the system chooser.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Back Stab");
				i.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"Download this exciting Android App for FREE at "
								+ "https://play.google.com/store/apps/details?id=com.velmetro.backstab");
				startActivity(Intent.createChooser(i, "Share via"));
				break;
			// Opens the same settings dialog that the consent dialog's Settings link opens through
			// onSettingTextClicked.
			case R.id.setting:
				SettingDialogue settingDialogue = new SettingDialogue(this);
				settingDialogue.show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true for every item, whether its id matched a case or not.
		return true;
	}

	/**
	 * Shows version and support text; the Ok listener is empty because pressing a dialog button
	 * closes the dialog by itself.
	 */
	public void about_backstab() {
		try {
			new AlertDialog.Builder(this)
					.setTitle("About Back Stab")
					.setMessage(
							"Back Stab v2.1.0 " +

									"\nSupport: " + "\nsupport@publisher.example"
									+ "\nWebsite: www.publisher.example")
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as about_backstab, with usage steps for the weapon picker, the voice toggle and
	 * the motion gestures.
	 */
	public void help_Manual() {
		try {
			new AlertDialog.Builder(this)
					.setTitle("Help Manual")
					.setMessage(
							"Back Stab v2.1.0\n\n" +

									"SWISS KNIFE\n\n" +
									"1. Click open the Swiss Knife.\n\n" +
									"2. Select your choice of weapon to Stab with.\n\n\n"

									+ "VOICE TOGGLE BUTTON\n\n" +
									"1. Click on the toggle button to emulate your targets shrieking voice.\n\n" +
									"2. Set the Toggle button either to 'Guy' or 'Gal'.\n\n\n" +


									"WORKING\n\n" +
									"1. Use your Phone as you would use a real pointed weapon.\n\n" +
									"2. You could either JAB or SWING with force.")
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {


						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			// Only accelerometer events reach getAccelerometer; the accelerometer is also the only
			// sensor this activity registers.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				getAccelerometer(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * accelerationSquared is the squared magnitude divided by g squared, so no root is taken. At
	 * rest it is about 1.0. A 1.2g jolt gives 1.44, a short stab. A 1.5g jolt gives 2.25, a long
	 * stab. The short band 1.4 to 2.0 covers roughly 1.18g to 1.41g.
	 */
	private void getAccelerometer(SensorEvent event) {
		try {
			float[] values = event.values;
			// Acceleration along x, y and z in metres per second squared.
			float x = values[0];
			float y = values[1];
			float z = values[2];
			float accelerationSquared = (x * x + y * y + z * z)
					/ (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
			long actualTime = System.currentTimeMillis();
			int stabValue = 0;
			// 1.4 to 2.0 inclusive gives stabValue 0, above 2.0 gives 1, and below 1.4 nothing
			// happens. Both branches share lastUpdate, so a long stab at t=0 blocks a short one at
			// 1200 ms, and the next stab of either kind is allowed from 1500 ms.
			if ((accelerationSquared >= 1.4) && (accelerationSquared <= 2.0)) {
				if (actualTime - lastUpdate >= 1500) {
					lastUpdate = actualTime;
					stabValue = 0; // smallstab
					backStab(stabValue);
				}
			} else if ((accelerationSquared > 2.0)) {
				if (actualTime - lastUpdate >= 1500) {
					lastUpdate = actualTime;
					stabValue = 1; // longstab
					backStab(stabValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For weapon pos, stabValue 0 shows the _small drawable with male_short1 or fem_small, and 1
	 * shows the _big drawable with male_long1 or fem_long, depending on voice_Flag. A pos outside
	 * 0 to 6 creates no player, so mp keeps the previous one.
	 */
	public void backStab(int stabValue) {
		try {
			switch (pos) {
			case 0: // Knife
				switch (stabValue) {

				case 0:
					imageview.setBackgroundResource(R.drawable.knife_small);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_short1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_small);
					}
					break;

				case 1:
					imageview.setBackgroundResource(R.drawable.knife_big);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_long1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_long);
					}
					break;
				}
				break;

			case 1: // knife_2
				switch (stabValue) {

				case 0:
					imageview.setBackgroundResource(R.drawable.knife_2_small);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_short1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_small);
					}
					break;

				case 1:
					imageview.setBackgroundResource(R.drawable.knife_2_big);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_long1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_long);
					}
					break;
				}
				break;

			case 2: // screw
				switch (stabValue) {

				case 0:
					imageview.setBackgroundResource(R.drawable.screw_small);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_short1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_small);
					}
					break;

				case 1:
					imageview.setBackgroundResource(R.drawable.screw_big);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_long1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_long);
					}
					break;
				}
				break;

			case 3: // scissors
				switch (stabValue) {

				case 0:
					imageview.setBackgroundResource(R.drawable.scissors_small);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_short1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_small);
					}
					break;

				case 1:
					imageview.setBackgroundResource(R.drawable.scissors_big);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_long1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_long);
					}
					break;
				}
				break;

			case 4: // fork
				switch (stabValue) {

				case 0:
					imageview.setBackgroundResource(R.drawable.fork_small);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_short1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_small);
					}
					break;

				case 1:
					imageview.setBackgroundResource(R.drawable.fork_big);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_long1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_long);
					}
					break;
				}
				break;

			case 5: // pen
				switch (stabValue) {

				case 0:
					imageview.setBackgroundResource(R.drawable.pen_small);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_short1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_small);
					}
					break;

				case 1:
					imageview.setBackgroundResource(R.drawable.pen_big);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_long1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_long);
					}
					break;
				}
				break;

			case 6: // needle
				switch (stabValue) {

				case 0:
					imageview.setBackgroundResource(R.drawable.needle_small);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_short1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_small);
					}
					break;

				case 1:
					imageview.setBackgroundResource(R.drawable.needle_big);
					if (voice_Flag == false) {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.male_long1);
					} else {
						mp = MediaPlayer.create(getBaseContext(),
								R.raw.fem_long);
					}
					break;
				}
				break;
			}
			// MediaPlayer.create returns null when the clip cannot be prepared, so start is
			// skipped in that case.
			if (mp != null && !mp.isPlaying()) {
				mp.start();
			}
			// On completion the player releases itself, and the idle drawable is chosen by pos at
			// that moment, so a weapon picked during playback shows its own idle image.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();

					switch (pos) {
					case 0: // Knife
						imageview.setBackgroundResource(R.drawable.knife);
						break;

					case 1: // knife_2
						imageview.setBackgroundResource(R.drawable.knife_2);
						break;

					case 2: // screw
						imageview.setBackgroundResource(R.drawable.screw);
						break;

					case 3: // scissors
						imageview.setBackgroundResource(R.drawable.scissors);
						break;

					case 4: // fork
						imageview.setBackgroundResource(R.drawable.fork);
						break;

					case 5: // pen
						imageview.setBackgroundResource(R.drawable.pen);
						break;

					case 6: // needle
						imageview.setBackgroundResource(R.drawable.needle);
						break;
					}
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when there is an active network that is connected or connecting; false when no
	 * network is active.
	 */
	public boolean isAppOnline() {
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null
				&& netInfo.isConnectedOrConnecting();
	}

	/**
	 * Neither the OK nor the cancel action from the consent dialog needs any work here.
	 */
	@Override
	public void onOkButtonClicked() {
	}

	@Override
	public void onCancelButtonClicked() {

	}

	/**
	 * Called from the Settings link of the consent dialog; it opens the same dialog as the menu's
	 * setting item.
	 */
	@Override
	public void onSettingTextClicked() {
		SettingDialogue settingDialogue = new SettingDialogue(
				BackStabActivity.this);
		settingDialogue.show();

	}
}
