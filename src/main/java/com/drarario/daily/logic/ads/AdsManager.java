package com.drarario.daily.logic.ads;

import android.app.Activity;

import com.drarario.daily.util.Logger;

/**
 * Ad requests made from app links (the coin video task).
 */
public class AdsManager {

	private static AdsManager instance;

	public static synchronized AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	/**
	 * Shows the main screen's interstitial when one is ready; otherwise the request only starts a
	 * new load.
	 */
	public void requestInterstitial(Activity activity) {
		if (activity == null) {
			return;
		}
		if (!YumiAdsManager.getInstance().showInterstitial()) {
			Logger.info(NativeAdManager.TAG, "InterstitialAD: not ready");
		}
	}
}
