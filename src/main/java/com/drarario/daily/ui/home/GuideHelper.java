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
import com.guideview.c;
import com.guideview.d;

public class GuideHelper {

	/**
	 * Each show method waits 300 ms on the main looper and checks its used flag only then. A flag
	 * set during the delay suppresses the guide.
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
	 * Shown only when the switch option is on and this guide has not been marked used.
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
	 * The used flag is set only from this callback. Until it runs, each later call shows the guide
	 * again.
	 */
	private static void showSettingGuide(Activity activity, View view) {
		d builder = new d();
		builder.a(view).a(205).d(10).i(0).b(false).c(false);
		builder.a(new d.a_2() {

			@Override
			public void a() {
				MarkSettingManager.getInstance().setXueYuanV2Used(true);
			}

			@Override
			public void b() {
			}

		});

		builder.a(new SettingGuideComponent());

		c guide = builder.a();
		guide.a(false);
		guide.a(activity);
	}

	@Deprecated
	private static void showLegacyGuide(Activity activity, View view) {
		d builder = new d();
		builder.a(view).a(205).d(10).i(0).b(false).c(false);
		builder.a(new d.a_2() {

			@Override
			public void a() {
				MarkSettingManager.getInstance().setXueYuanUsed(true);
			}

			@Override
			public void b() {
			}

		});

		builder.a(new LegacyGuideComponent());

		c guide = builder.a();
		guide.a(false);
		guide.a(activity);
	}

	/**
	 * The kaiche flag set here is the only thing that stops showMarkGuide from repeating while the
	 * switch stays on.
	 */
	private static void showMarkStepGuide(Activity activity, View view) {
		d builder = new d();
		builder.a(view).a(205).d(10).i(0).b(false).c(false);
		builder.a(new d.a_2() {

			@Override
			public void a() {
				MarkSettingManager.getInstance().setKaiCheUsed(true);
			}

			@Override
			public void b() {
			}

		});

		builder.a(new MarkStepGuideComponent());

		c guide = builder.a();
		guide.a(false);
		guide.a(activity);
	}

	/**
	 * Marks the video flag that showSecondGuide checks. Until it is set, that guide repeats.
	 */
	private static void showPublishGuide(Activity activity, View view) {
		d builder = new d();
		builder.a(view).a(205).d(10).i(0).b(false).c(false);
		builder.a(new d.a_2() {

			@Override
			public void a() {
				MarkSettingManager.getInstance().setVideoUsed(true);
			}

			@Override
			public void b() {
			}

		});

		builder.a(new PublishGuideComponent());

		c guide = builder.a();
		guide.a(false);
		guide.a(activity);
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

	/**
	 * Marks the inner flag that showFollowGuideLegacy checks before showing this guide.
	 */
	private static void showFollowGuide(Activity activity, View view) {
		d builder = new d();
		builder.a(view).a(230).d(42).i(2).b(true).c(false);
		builder.a(new d.a_2() {

			@Override
			public void a() {
				MarkSettingManager.getInstance().setXueYuanInnerUsed(true);
			}

			@Override
			public void b() {
			}

		});

		builder.a(new FollowGuideComponent());

		c guide = builder.a();
		guide.a(false);
		guide.a(activity);
	}

}
