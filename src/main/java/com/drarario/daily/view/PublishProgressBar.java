/*
 * Shows a progress bar that advances on a countdown timer rather than from reported work, then
 * completes and hides it. start makes the bar visible and steps it up once per interval. finish
 * fills it to 100 and hides it, either when a caller invokes it early or when the 30-second
 * countdown ends. start is ignored while a timer is running, so overlapping calls cannot stack
 * timers.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.util.Logger;

public class PublishProgressBar extends RelativeLayout {
	// Debugging
	private static final String TAG = PublishProgressBar.class.getSimpleName();

	/** 每次前进的空间 */
	private static final int STEP_PROGRESS = 3;

	/** 打点间隔 */
	public static final int INTERVAL = 1000;

	/** 总长度 */
	public static final int TOTAL = 30 * 1000;

	private Context mContext = null;

	private LayoutInflater mInflater = null;

	private CountDownTimer mTimer = null;

	private ProgressBar mProgressBar = null;

	public PublishProgressBar(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PublishProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PublishProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.debug(TAG, "onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.debug(TAG, "onDetachedFromWindow");
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.view_custom_publish_progress_bar, this, true);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		// Progress runs on a 0 to 100 scale, which the fixed step and the final value of 100 in
		// finish rely on.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
	}

	/**
	 * Each tick adds STEP_PROGRESS, so one tick per second over 30 seconds brings the bar to
	 * roughly 90, short of 100 until finish runs.
	 */
	public void start() {
		if (null == mTimer) {
			mProgressBar.setProgress(0);
			mTimer = new CountDownTimer(PublishProgressBar.TOTAL, PublishProgressBar.INTERVAL) {
				@Override
				public void onTick(long millisUntilFinished) {
					int stepv = STEP_PROGRESS + mProgressBar.getProgress();
					mProgressBar.setProgress(stepv);
				}

				@Override
				public void onFinish() {
					// Ending the countdown completes the bar through the same path as an early
					// finish.
					finish();
				}
			};
			mTimer.start();
			setVisibility(VISIBLE);
		}
	}

	/**
	 * Cancels and clears the timer so start can run again, then fills the bar in jumps of half the
	 * remaining gap, computed once: from 60 the remainder is 20, giving 80 and then 100; from 61
	 * it is 19, giving 80, 99 and finally 100.
	 */
	public void finish() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		int remainder = (mProgressBar.getMax() - mProgressBar.getProgress()) / 2;
		mProgressBar.setProgress(remainder + mProgressBar.getProgress());
		mProgressBar.setProgress(remainder + mProgressBar.getProgress());
		mProgressBar.setProgress(100);
		// Hiding comes last, so the bar is gone after every finish, whether early or from
		// onFinish.
		setVisibility(GONE);
	}

}
