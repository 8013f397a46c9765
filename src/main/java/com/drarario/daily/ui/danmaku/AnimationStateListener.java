/*
 * Animation listener that ignores start and repeat. When an animation ends, it sets the
 * LightDanmakuView GONE for a HIDE action and VISIBLE for any other action.
 */
package com.drarario.daily.ui.danmaku;

import android.view.View;
import android.view.animation.Animation;

/**
 * Leaves the LightDanmakuView shown or hidden once its fade in or out has finished.
 */
class AnimationStateListener implements Animation.AnimationListener {

	private final LightDanmakuView view;
	private final LightDanmakuView.Action action;

	AnimationStateListener(LightDanmakuView view, LightDanmakuView.Action action) {
		this.view = view;
		this.action = action;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Acting only at the end keeps the view visible while a fade-out plays, so the fade can be
		// seen.
		view.setVisibility(action == LightDanmakuView.Action.HIDE ? View.GONE : View.VISIBLE);
	}
}
