/*
 * Shows a full-window overlay with a panel that slides down into view over 500 ms. On the first
 * touch-down the panel slides back up and the overlay is removed. The same negative height drives
 * both animations.
 */
package com.velmetro.backstab;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

public class FaceBookNotificationPanel
{
	final static String TAG = FaceBookNotificationPanel.class.getName();

	public static void showNotificationPanel(final Activity parent) {
		// With a null root, the inflated layout's own size attributes are not applied, so
		// addContentView supplies fill-parent params instead.
		final View warning = parent.getLayoutInflater().inflate(R.layout.facebooknotification_panel, null);
		final View panel = warning.findViewById(R.id.notificationPanel);
		// Negative on purpose: 30% of the display height above the panel's resting place, e.g. a
		// 800 px display gives -240. Both slide animations use this as their off-screen offset,
		// and the panel is that tall, so it starts and ends just out of sight.
		final int height = (int) (parent.getWindowManager().getDefaultDisplay().getHeight() * -0.3);
		panel.getLayoutParams().height = -height;

		parent.getWindow().addContentView(warning, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Starts the panel one panel-height above its place and ends at its laid-out position.
		TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
		animation.setDuration(500);
		panel.startAnimation(animation);

		warning.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// This parent is the overlay's container, not the Activity, and it is null
					// once the overlay has been removed.
					final ViewParent parent = warning.getParent();
					if (parent != null) {
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, 0, height);
						animation.setDuration(500);
						panel.startAnimation(animation);
						animation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							// Removal waits for the slide-up to end so the exit animation can be
							// seen.
							@Override
							public void onAnimationEnd(Animation animation) {
								((ViewGroup) parent).removeView(warning);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					} else {
						Log.v(TAG, "Parent screen is null");
					}
				}
				// Every touch is consumed, so views under the overlay get none while it is shown.
				return true;
			}
		});
	}
}
