/*
 * Runs app start-up: it shows a splash fragment in the main container, asks the server for a
 * load-page advert while that is on screen, and then moves on to the advert, the video show or the
 * main screen. onCreate shows the splash before it starts loadAdvert. The splash listener's
 * setPrepared calls enterAfterAdvert(false), which either puts an AdvertFragment in the advert
 * container or leaves the activity. The advert's callbacks then call enterAfterAdvert(true) or
 * skipSplash. The advert field is the state shared between the API response and showAdvert. Each
 * move away from this activity ends with finish().
 */
package com.drarario.daily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Advert;
import com.drarario.daily.api.model.AdvertResult;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.logic.ads.NativeAdManager;
import com.drarario.daily.ui.AdvertFragment;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.SplashFragment;
import com.drarario.daily.util.Logger;

import java.util.Collections;

public class FSplashActivity extends BaseFragmentActivity {
	private static final String TAG = FSplashActivity.class.getSimpleName();
	private ViewGroup mainContainer;
	private ViewGroup advertContainer;
	/**
	 * Set only by loadAdvert's response, and only when that response carries an advert that passes
	 * isValid. It is null until then and is cleared again in onDestroy.
	 */
	private Advert advert = null;

	/**
	 * Made in onCreate and emptied of every pending message in onDestroy. Nothing in this class
	 * posts to it.
	 */
	private MainThreadHandler dispatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A launcher start into a task that already has activities below this one finishes the
		// splash, so the running task comes forward instead of a second start-up.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				Log.d(TAG, "finished at onCreate.isTaskRoot");
				finish();
				return;
			}
		}

		// When the intent only brought an existing instance to the front, the activity finishes
		// without inflating a layout or starting the advert request.
		if (getIntent() != null && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
			Log.d(TAG, "finished at onCreate.FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			advertContainer = (ViewGroup) this.findViewById(R.id.advert_container);
			mainContainer = (ViewGroup) this.findViewById(R.id.main_container);
			advertContainer.setVisibility(View.VISIBLE);
			mainContainer.setVisibility(View.VISIBLE);

			dispatcher = new MainThreadHandler();

			// The splash goes in first, so the advert request below runs while the splash is on
			// screen.
			showSplash();

			loadAdvert();
		}
	}

	private void loadAdvert() {
		// An error leaves advert null. showAdvert then hands the fragment a null advert.
		DailyApi.getLoadPageAdvert("", new ApiCallback<AdvertResult>() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(AdvertResult result) {
				if (result != null && result.advert != null && result.advert.isValid()) {
					advert = result.advert;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back is swallowed, so the splash and the advert can't be left with the back key.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.debug(TAG, "onDestroy");

		if (dispatcher != null) {
			// Passing null removes every callback and message queued on the handler, so none of
			// them runs after destroy.
			dispatcher.removeCallbacksAndMessages(null);
			dispatcher = null;
		}

		if (advert != null) {
			advert = null;
		}
	}

	/**
	 * Of the five flags read here, only isSubscribeTopicUsed picks the path. If the flag is false,
	 * for example on a first run, the video show starts and this activity finishes whatever close
	 * is. If it is true, close false shows the advert and close true opens the main screen.
	 */
	private void enterAfterAdvert(boolean close) {
		boolean isSexSetUsed = MarkSettingManager.getInstance().isSexSetUsed();
		boolean isStartTipViewShow = AppConfigManager.getInstance().isStartTipViewShow();
		boolean isSexAndInterestSetUsed = MarkSettingManager.getInstance().isSexAndInterestSetUsed();
		boolean isSubscribeTopicUsed = MarkSettingManager.getInstance().isSubscribeTopicUsed();
		boolean isVideoShow = MarkSettingManager.getInstance().isVideoShow();

		if (isSubscribeTopicUsed) { // 订阅话题已经使用过
			if(!close){
				showAdvert();
			}else {
				AppNavigator.startMainActivity(activity, -1);
				this.finish();
			}
		} else {
			AppNavigator.startVideoShow(activity);
			this.finish();
		}
	}

	/**
	 * Used when the advert ends or is reset: it goes straight to the main screen, with -1 passed
	 * on to the navigator, and finishes.
	 */
	private void skipSplash() {
		AppNavigator.startMainActivity(activity, -1);
		this.finish();

	}

	/** 启动页面 */

	public void showSplash() {

		final SplashFragment splashFragment = new SplashFragment();
		splashFragment.setListener(new StateCallback() {
			@Override
			public void setPrepared(boolean isStartView) {
				// The listener is dropped on the first setPrepared, so the splash can start
				// enterAfterAdvert only once.
				splashFragment.setListener(null);
				if (activity != null) {
					enterAfterAdvert(false);
				}
			}

			@Override
			public void onReset() {

			}

			@Override
			public void onRelease() {

			}

			@Override
			public void onPrepare() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void setReleased(boolean close) {

			}

			@Override
			public void setReset(boolean b) {

			}
		});

		// Splash is not added to the back stack.
		replaceMainFragment(splashFragment, false, false, null);
	}

	/** 广告页面 */
	private void showAdvertContainer() {
		// Hides the splash container so the advert container behind it shows.
		if (mainContainer != null) {
			mainContainer.setVisibility(View.GONE);
		}

		if (advertContainer != null) {
			advertContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * withTransition true adds the swap to the back stack under backStateName.
	 * commitAllowingStateLoss lets the commit go through after the state is saved, and any
	 * exception is logged rather than thrown.
	 */
	private void replaceMainFragment(Fragment fragment, boolean withTransition, boolean withAnim, String backStateName) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.main_container, fragment);
		if (withTransition) {
			transaction.addToBackStack(backStateName);
		}
		try {
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * Same steps as replaceMainFragment, aimed at the advert container.
	 */
	private void replaceAdvertFragment(Fragment fragment, boolean withTransition, boolean withAnim, String backStateName) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.advert_container, fragment);
		if (withTransition) {
			transaction.addToBackStack(backStateName);
		}
		try {
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	public void showAdvert() {
		final Bundle arguments = new Bundle();
		// Holds whatever advert is at this moment. If the response hasn't arrived yet, this is
		// null.
		arguments.putSerializable("advert_data", advert);

		final AdvertFragment advertFragment = new AdvertFragment();
		advertFragment.setArguments(arguments);
		advertFragment.setCallback(new StateCallback() {
			@Override
			public void setPrepared(boolean show) {
			}

			@Override
			public void onReset() {
				// onReset and onPrepare both bring the advert container forward over the splash.
				showAdvertContainer();
			}

			@Override
			public void setReleased(boolean close) {
				advertFragment.setCallback(null);
				if (activity != null) {
					// Starts the main screen and finishes first. With close true, the advert's web
					// link waits, as a push's link does, for the main screen to be up to open.
					enterAfterAdvert(true);
					if (close) {
						AppNavigator.dispatchPush(FSplashActivity.this, Collections.singletonMap("link",
								AppLinkHandler.SCHEME_PREFIX + AppLinkHandler.OPEN_URL + "#" + advert.shulink));
					}
				}
			}

			@Override
			public void onRelease() {

			}

			@Override
			public void onPrepare() {
				Logger.info(NativeAdManager.TAG, "SplashAD: onAdvertValid ");
				showAdvertContainer();
			}

			@Override
			public void onFinish() {
				Logger.info(NativeAdManager.TAG, "SplashAD: onAdvertInValid ");
				advertFragment.setCallback(null);
				// onFinish and setReset both clear the callback and go straight to the main
				// screen.
				if (activity != null) {
					skipSplash();
				}
			}

			@Override
			public void setReset(boolean close) {
				advertFragment.setCallback(null);
				if (activity != null) {
					skipSplash();
				}
			}
		});

		replaceAdvertFragment(advertFragment, false, false, null);

	}
}
