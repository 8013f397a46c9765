/*
 * Main-looper handler that runs the danmaku loop of a LightDanmakuView, where each message's what
 * is a child index. That child slides across the screen at a randomly picked speed; when it ends,
 * it is replaced by a view for a random data item and the same index is sent again after the
 * view's delay. The loop stops once the view is no longer running, has been released, has no data,
 * or has no child at that index.
 */
package com.drarario.daily.ui.danmaku;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Moves the LightDanmakuView child whose index is the message's what across the screen, then puts
 * a fresh item in its slot and schedules it again.
 */
class DanmakuHandler extends Handler {

	private final LightDanmakuView view;

	DanmakuHandler(LightDanmakuView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		final int index = msg.what;
		if (!view.isRunning() || view.mIsReleased || index >= view.mChildList.size()) {
			return;
		}
		final View child = view.mChildList.get(index);
		int width = child.getMeasuredWidth();
		boolean rightToLeft = view.mDirection == LightDanmakuView.XCDirection.FROM_RIGHT_TO_LEFT;
		// Moving by screen width plus child width carries the child fully past the far edge. For
		// example, a screen of 1080 and a child of 300 give -1380 right to left and 1380
		// otherwise.
		float to = rightToLeft ? -(view.mScreenWidth + width) : view.mScreenWidth + width;
		TranslateAnimation animation = new TranslateAnimation(0, to, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		// The duration is drawn afresh from mSpeeds for every pass, so the same slot can move at a
		// different speed each time.
		animation.setDuration(view.mSpeeds[view.mRandom.nextInt(view.mSpeeds.length)]);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view may have stopped or lost its data while the animation ran, so the guard
				// is checked again before the slot is refilled.
				if (!view.isRunning() || view.mIsReleased || view.mDanmukuDatas.isEmpty() || index >= view.mChildList.size()) {
					return;
				}
				view.removeView(child);
				int dataIndex = view.mRandom.nextInt(view.mDanmukuDatas.size());
				view.createDanmuItemView(index, view.mDanmukuDatas.get(dataIndex), true);
				sendEmptyMessageDelayed(index, view.mDelayDuration);
			}
		});
		child.startAnimation(animation);
	}
}
