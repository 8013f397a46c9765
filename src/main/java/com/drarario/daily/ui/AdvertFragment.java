/*
 * Full-screen splash screen that shows either an Advert passed in its arguments or, failing that,
 * a Tencent SplashAD. onCreate reads the Advert, onCreateView binds the views, and loadData2
 * chooses the path: a valid Advert is drawn with ImageLoader2 and timed by a CountDownTimer, while
 * anything else makes SplashAD fill splashContainer. Both paths report through the StateCallback
 * given to setCallback. canJump, cleared in onPause and set in onResume, decides whether coming
 * back to the fragment moves on.
 */
package com.drarario.daily.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.StateCallback;
import com.drarario.daily.api.model.Advert;
import com.drarario.daily.logic.ads.NativeAdManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.util.Logger;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

public class AdvertFragment extends BaseFragment {

	private static final String TAG = AdvertFragment.class.getSimpleName();

	/**
	 * Argument key under which the launcher stores a Serializable Advert.
	 */
	public static final String ADVERT_DATA_KEY = "advert_data";
	private StateCallback callback;

	private ImageView splashImage;
	public TextView skipText;
	private ViewGroup bottomAdvert;
	private ViewGroup tencentSplashAd;

	// To save the data sent by THIS Fragment launcher
	private Advert advert = null;
	/**
	 * False until the first onResume and cleared by onPause, so only a resume that follows a pause
	 * calls notifyNext; the first resume just sets it.
	 */
	public boolean canJump = false;
	private ViewGroup splashContainer;
	private TextView skipView;
	private ImageView splashHolder;
	private CountDownTimer countDownTimer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Missing arguments leave advert null, which sends loadSplashAd down the SplashAD
			// path.
			advert = (Advert) args.getSerializable(ADVERT_DATA_KEY);
		}
	}

	private final int loadType = 1;

	private int placeholderRes = R.drawable.ic_loading_post;
	/**
	 * One config reused per load: loadSplashAd sets its url and imageView before each display, and
	 * placeholderRes is passed for both drawable slots.
	 */
	protected ImageLoader2.DisplayConfig loadOptions = new ImageLoader2.DisplayConfig(loadType, placeholderRes, placeholderRes);

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(layoutInflater, container, savedInstanceState);
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// container.
		View v = layoutInflater.inflate(R.layout.fragment_advert, null);

		splashImage = (ImageView) v.findViewById(R.id.splash_advert);
		skipText = (TextView) v.findViewById(R.id.splash_advert_tv);
		bottomAdvert = (ViewGroup) v.findViewById(R.id.bottom_advert);
		tencentSplashAd = (ViewGroup) v.findViewById(R.id.tencent_splash_ad);

		splashContainer = (ViewGroup) v.findViewById(R.id.splash_container);
		skipView = (TextView) v.findViewById(R.id.skip_view);
		
		splashHolder = (ImageView) v.findViewById(R.id.splash_holder);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Checked before canJump is set, so the first resume after creation does not call
		// notifyNext.
		if (canJump) {
			notifyNext(false);
		}
		canJump = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private SplashADListener splashListener = new SplashADListener() {

		@Override
		public void onADDismissed() {
			Logger.info(NativeAdManager.TAG, "SplashAD: onADDismissed");
			// Dismissal is not a click, so setReset receives false.
			notifyNext(false);
		}

		@Override
		public void onNoAD(int errCode) {
			Logger.info(NativeAdManager.TAG, "SplashAD: onNoAD " + errCode);
			// With no ad returned only callback.onFinish runs; notifyNext is not called.
			if (null != callback) {
				callback.onFinish();
			}
		}

		@Override
		public void onADPresent() {
			Logger.info(NativeAdManager.TAG, "SplashAD: onADPresent");

			// After onReset, toggleAdViews(false) shows bottomAdvert and the Tencent container,
			// and the holder image becomes invisible while keeping its layout space.
			if (null != callback) {
				callback.onReset();
			}

			toggleAdViews(false);
			if (isNotNull(splashHolder)) {
				splashHolder.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onADClicked() {
			Logger.info(NativeAdManager.TAG, "SplashAD: onADClicked");
			notifyNext(true);
		}

		@Override
		public void onADTick(long millisUntilFinished) {
			Logger.info(NativeAdManager.TAG, "SplashAD: onADTick " + millisUntilFinished);

			if (isNotNull(skipView)) {
				// Rounds remaining time to whole seconds: 2600 ms shows 3 and 2400 ms shows 2.
				skipView.setText(String.format(getResources().getString(R.string.s_advert_click_to_skip), "" + Math.round(millisUntilFinished / 1000f)));
			}
		}
	};

	private void showTencentSplash(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
		// No reference to the SplashAD is kept; every result arrives through adListener, here
		// splashListener.
		new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
	}

	/**
	 * Only forwards fromClick to callback.setReset; canJump is logged but not checked.
	 */
	private void notifyNext(boolean fromClick) {
		Logger.info(NativeAdManager.TAG, "SplashAD: next, canJump = " + canJump + ", fromUser = " + fromClick);
		if (null != callback) {
			callback.setReset(fromClick);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		canJump = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Listeners are removed before nulling because the anonymous listeners hold a reference to
		// this fragment.
		if (isNotNull(skipText)) {
			skipText.setOnClickListener(null);
			skipText = null;
		}

		if (isNotNull(skipView)) {
			skipView = null;
		}

		if (isNotNull(splashHolder)) {
			splashHolder = null;
		}

		if (isNotNull(splashContainer)) {
			splashContainer = null;
		}

		if (isNotNull(splashImage)) {
			splashImage.setOnClickListener(null);
			splashImage.clearAnimation();
			// Both setImageBitmap(null) and setImageDrawable(null) are called so no image stays
			// attached to the view.
			splashImage.setImageBitmap(null);
			splashImage.setImageDrawable(null);
			splashImage = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer outlives onDestroyView, and cancelling it here stops a later onFinish from
		// calling setReleased after the fragment is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (advert != null) {
			advert = null;
		}
	}

	@Override
	protected void loadData2() {
		loadSplashAd();
	}

	private void loadSplashAd() {
		// Only a non-null Advert that passes isValid takes the in-house path.
		if (advert != null && advert.isValid()) {
			Logger.info(NativeAdManager.TAG, "SplashAD: fetchDrararioSplashAD");
			if (null != callback) {
				callback.onPrepare();
			}
			toggleAdViews(true);

			// Records an exposure event keyed by advert.statisticsKey before the image has loaded.
			UmengReporter.onEventWithParams("Action_AD", AnalyticsParams.exposureParams(advert.statisticsKey));

			loadOptions.url = advert.img;
			loadOptions.imageView = splashImage;
			ImageLoader2.display(getActivity(), loadOptions);

			if (null != skipText) {
				// Shows the full duration in seconds, e.g. time 5 gives "5跳过".
				skipText.setText(advert.time + "跳过");
			}

			splashImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap counts a click, stops the countdown and releases with true; the skip
					// text and the timer's end both release with false, so true marks a tap on the
					// advert.
					UmengReporter.onEventWithParams("Action_AD", AnalyticsParams.clickCountParams(advert.statisticsKey));
					if (null != countDownTimer) {
						countDownTimer.cancel();
					}
					if (null != callback) {
						callback.setReleased(true);
					}
				}
			});

			skipText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != countDownTimer) {
						countDownTimer.cancel();
					}
					if (null != callback) {
						callback.setReleased(false);
					}
				}
			});

			// advert.time is in seconds: time 3 gives a 3000 ms timer ticking every 1000 ms. The
			// timer may outlive the view, so ticks null-check skipText, which onDestroyView may
			// clear.
			countDownTimer = new CountDownTimer((advert.time * 1000), 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					Logger.debug(TAG, "onTick: " + millisUntilFinished);

					if (null != skipText) {
						// Integer division: 2999 ms left shows 2.
						skipText.setText((millisUntilFinished / 1000) + "跳过");
					}
				}

				@Override
				public void onFinish() {
					if (null != callback) {
						callback.setReleased(false);
					}
				}
			}.start();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			}

			Logger.info(NativeAdManager.TAG, "SplashAD: fetchTencentSplashAD");
			showTencentSplash(getActivity(), splashContainer, skipView, "YOUR_SPLASH_APP_ID", "YOUR_SPLASH_POS_ID", splashListener, 5000);
		}
	}

	/**
	 * true hides both bottomAdvert and tencentSplashAd for the in-house advert, and false shows
	 * both for SplashAD.
	 */
	private void toggleAdViews(boolean isDrararioAD) {
		if (bottomAdvert != null) {
			bottomAdvert.setVisibility(isDrararioAD ? View.GONE : View.VISIBLE);
		}

		if (tencentSplashAd != null) {
			tencentSplashAd.setVisibility(isDrararioAD ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Until this is called every callback report in the fragment is skipped, so it must be set
	 * before loading starts.
	 */
	public void setCallback(StateCallback callback) {
		this.callback = callback;
	}
}
