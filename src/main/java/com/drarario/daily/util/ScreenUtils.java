package com.drarario.daily.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.drarario.daily.AppContextHolder;

/**
 * Screen sizes, density conversions and view measurements. The calls without a context use the
 * metrics last read through getDisplayMetrics, or the application's when none were read.
 */
public class ScreenUtils {

	private static DisplayMetrics metrics;

	/** Reads the metrics of this context and keeps them for the calls without a context. */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		metrics = context.getResources().getDisplayMetrics();
		return metrics;
	}

	private static DisplayMetrics metrics() {
		return metrics != null ? metrics : AppContextHolder.getContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int dp2px(float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/** Whether the window hides the status bar. */
	public static boolean isFullScreen(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/** Large and extra-large screens count as tablets. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The laid-out width, or the width the view asks for when it has not been laid out yet. */
	public static int getViewWidth(View view) {
		if (view.getWidth() > 0) {
			return view.getWidth();
		}
		measure(view);
		return view.getMeasuredWidth();
	}

	public static int getViewHeight(View view) {
		if (view.getHeight() > 0) {
			return view.getHeight();
		}
		measure(view);
		return view.getMeasuredHeight();
	}

	private static void measure(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
