/*
 * Adds one floating TextView through the WindowManager and removes it again. overlayView holds the
 * added view, so show() returns early while it is set. hide() clears the field even when removal
 * throws, so a later show() can add a fresh window.
 */
package com.drarario.daily.receiver;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.util.Logger;

/**
 * Debug overlay: a small window at the top of the screen showing where the last touch landed.
 * It watches touches outside itself, so the app below keeps receiving them. Showing it needs the
 * overlay permission; without it show() only logs.
 */
public class TouchOverlay {

	private static final String TAG = TouchOverlay.class.getSimpleName();

	private TextView overlayView;

	@SuppressWarnings("deprecation")
	public void show() {
		Context context = AppContextHolder.getContext();
		// Without this check, a second show() before hide() would add a second window. A null
		// context means the application has not set its context yet.
		if (overlayView != null || context == null) {
			return;
		}
		TextView view = new TextView(context);
		view.setBackgroundColor(0x80000000);
		view.setTextColor(Color.WHITE);
		view.setText("touch: -");
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE events carry the raw screen position of a touch outside this
				// window. Returning false leaves every event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					((TextView) v).setText("touch: " + (int) event.getRawX() + ", " + (int) event.getRawY());
				}
				return false;
			}
		});

		// Apps targeting Android O and later must use TYPE_APPLICATION_OVERLAY for such windows,
		// so TYPE_PHONE is kept only for older releases. FLAG_NOT_FOCUSABLE leaves key input with
		// the app below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		try {
			windowManager(context).addView(view, params);
			// overlayView is set only after addView succeeds, so a failed add, for example without
			// the overlay permission, leaves show() free to try again.
			overlayView = view;
		} catch (RuntimeException e) {
			Logger.error(TAG, "show", e);
		}
	}

	public void hide() {
		if (overlayView != null) {
			try {
				// Uses the view's own context to reach the WindowManager it was added through.
				windowManager(overlayView.getContext()).removeView(overlayView);
			} catch (RuntimeException e) {
				Logger.error(TAG, "hide", e);
			}
			overlayView = null;
		}
	}

	private static WindowManager windowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
