/*
 * Shows one-time coach-mark overlays that highlight a given view. Each public entry point posts a
 * runnable to a main-looper handler with a 300 ms delay. When it runs, it logs the current
 * settings, reads a per-guide flag from the MarkSettingManager singleton and, if the flag is
 * unset, calls a private builder method. Each builder method configures a GuideBuilder around the
 * target view, adds one guide component and sets that same flag from onShown, so the flag is the
 * state that links the public check to the overlay. The deprecated entry points follow the same
 * pattern.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.drarario.daily.MarkSettingManager;
import com.drarario.daily.OptionManager;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.ui.guide.component.FollowGuideComponent;
import com.drarario.daily.ui.guide.component.LegacyGuideComponent;
import com.drarario.daily.ui.guide.component.MarkStepGuideComponent;
import com.drarario.daily.ui.guide.component.PublishGuideComponent;
import com.drarario.daily.ui.guide.component.SettingGuideComponent;
import com.guideview.Guide;
import com.guideview.GuideBuilder;

public class GuideHelper {

	/**
	 * Schedules the settings guide. The flag is read when the runnable fires 300 ms later, not at
	 * call time, so a change made in between is honoured.
	 */
	public static void showFirstGuide(final Activity activity, final View view) {
		MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
		handler.runDelayed(new Runnable() {

			@Override
			public void run() {
				MarkSettingManager.getInstance().logSetting();
				if (!MarkSettingManager.getInstance().isXueYuanV2Used()) {
					showSettingGuide(activity, view);
				}
			}
		}, 300);
	}

	/**
	 * Uses the same delayed check as showFirstGuide, but it is keyed on the video-used flag and
	 * leads to the publish guide.
	 */
	public static void showSecondGuide(final Activity activity, final View view) {
		MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
		handler.runDelayed(new Runnable() {

			@Override
			public void run() {
				MarkSettingManager.getInstance().logSetting();
				if (!MarkSettingManager.getInstance().isVideoUsed()) {
					showPublishGuide(activity, view);
				}
			}
		}, 300);
	}

	@Deprecated
	public static void showThirdGuide(final Activity activity, final View view) {
		MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
		handler.runDelayed(new Runnable() {

			@Override
			public void run() {
				MarkSettingManager.getInstance().logSetting();
				if (!MarkSettingManager.getInstance().isXueYuanUsed()) {
					showLegacyGuide(activity, view);
				}
			}
		}, 300);
	}

	/**
	 * Needs two conditions, both read at run time: the OptionManager switch must be on and the
	 * KaiChe flag must still be false. With the switch off, the guide is skipped without touching
	 * the flag, so it can still appear on a later call once the switch is on.
	 */
	public static void showMarkGuide(final Activity activity, final View view) {
		MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
		handler.runDelayed(new Runnable() {

			@Override
			public void run() {
				MarkSettingManager.getInstance().logSetting();
				OptionManager.getInstance().logSwitchOption();

				boolean kaicheState = OptionManager.getInstance().isSwitchOn();
				boolean kaicheUsed = MarkSettingManager.getInstance().isKaiCheUsed();
				if (kaicheState && !kaicheUsed) {
					showMarkStepGuide(activity, view);
				}
			}
		}, 300);
	}

	/**
	 * Highlights the view with corner 10, padding 0 and alpha 205, without overlaying the target
	 * and with outside touches blocked. The XueYuanV2 flag is written in onShown rather than
	 * before show(), so showFirstGuide stops repeating only once a display has been reported
	 * through the listener.
	 */
	private static void showSettingGuide(Activity activity, View view) {
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(view).setAlpha(205).setHighTargetCorner(10).setHighTargetPadding(0).setOverlayTarget(false).setOutsideTouchable(false);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

			@Override
			public void onShown() {
				MarkSettingManager.getInstance().setXueYuanV2Used(true);
			}

			@Override
			public void onDismiss() {
			}

		});

		builder.addComponent(new SettingGuideComponent());

		Guide guide = builder.createGuide();
		guide.setShouldCheckLocInWindow(false);
		guide.show(activity);
	}

	@Deprecated
	private static void showLegacyGuide(Activity activity, View view) {
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(view).setAlpha(205).setHighTargetCorner(10).setHighTargetPadding(0).setOverlayTarget(false).setOutsideTouchable(false);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

			@Override
			public void onShown() {
				MarkSettingManager.getInstance().setXueYuanUsed(true);
			}

			@Override
			public void onDismiss() {
			}

		});

		builder.addComponent(new LegacyGuideComponent());

		Guide guide = builder.createGuide();
		guide.setShouldCheckLocInWindow(false);
		guide.show(activity);
	}

	/**
	 * Configured like showSettingGuide; its onShown marks KaiChe as used, which is the flag
	 * showMarkGuide tests.
	 */
	private static void showMarkStepGuide(Activity activity, View view) {
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(view).setAlpha(205).setHighTargetCorner(10).setHighTargetPadding(0).setOverlayTarget(false).setOutsideTouchable(false);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

			@Override
			public void onShown() {
				MarkSettingManager.getInstance().setKaiCheUsed(true);
			}

			@Override
			public void onDismiss() {
			}

		});

		builder.addComponent(new MarkStepGuideComponent());

		Guide guide = builder.createGuide();
		guide.setShouldCheckLocInWindow(false);
		guide.show(activity);
	}

	/**
	 * Configured like showSettingGuide; its onShown sets the video flag that showSecondGuide
	 * checks.
	 */
	private static void showPublishGuide(Activity activity, View view) {
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(view).setAlpha(205).setHighTargetCorner(10).setHighTargetPadding(0).setOverlayTarget(false).setOutsideTouchable(false);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

			@Override
			public void onShown() {
				MarkSettingManager.getInstance().setVideoUsed(true);
			}

			@Override
			public void onDismiss() {
			}

		});

		builder.addComponent(new PublishGuideComponent());

		Guide guide = builder.createGuide();
		guide.setShouldCheckLocInWindow(false);
		guide.show(activity);
	}

	@Deprecated
	public static void showFollowGuideLegacy(final Activity activity, final View view) {
		MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
		handler.runDelayed(new Runnable() {

			@Override
			public void run() {
				MarkSettingManager.getInstance().logSetting();
				if (!MarkSettingManager.getInstance().isXueYuanInnerUsed()) {
					showFollowGuide(activity, view);
				}
			}
		}, 300);
	}

	private static void showFollowGuide(Activity activity, View view) {
		GuideBuilder builder = new GuideBuilder();
		// Differs from the other four builders: alpha 230, corner 42, padding 2 and overlayTarget
		// true. The remaining calls and the listener pattern match them.
		builder.setTargetView(view).setAlpha(230).setHighTargetCorner(42).setHighTargetPadding(2).setOverlayTarget(true).setOutsideTouchable(false);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

			@Override
			public void onShown() {
				MarkSettingManager.getInstance().setXueYuanInnerUsed(true);
			}

			@Override
			public void onDismiss() {
			}

		});

		builder.addComponent(new FollowGuideComponent());

		Guide guide = builder.createGuide();
		guide.setShouldCheckLocInWindow(false);
		guide.show(activity);
	}

}
