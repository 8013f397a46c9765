/*
 * Plays one-shot view animations on a tapped icon; each call starts a new animation that replaces
 * any running one on that view, and null views are ignored.
 */
package com.drarario.daily.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Short animations of the operate-bar icons after a tap.
 */
public class IconAnimationHelper {

	private static final long DURATION = 300L;

	/** The icon grows a little and springs back. */
	public static void playClickAnimation(View icon) {
		if (icon == null) {
			return;
		}
		ScaleAnimation scale = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Half the duration each way: 150 ms up to 1.3x around the centre, one reversed repeat
		// back, 300 ms in all.
		scale.setDuration(DURATION / 2);
		scale.setRepeatCount(1);
		scale.setRepeatMode(Animation.REVERSE);
		icon.startAnimation(scale);
	}

	public static void fadeIn(View icon) {
		if (icon == null) {
			return;
		}
		AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(DURATION);
		icon.startAnimation(alpha);
	}
}
