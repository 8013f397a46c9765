package com.drarario.daily.logic.ads;

import android.app.Activity;

import com.drarario.daily.util.Logger;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

/**
 * The interstitial (video reward) ad of the main screen, served through GDT: preloaded when the
 * main screen starts, shown on request, reloaded after it closes, released with the screen.
 */
public class YumiAdsManager {

	private static final String APP_ID = "YOUR_GDT_APP_ID";
	private static final String POS_ID = "YOUR_INTERSTITIAL_POS_ID";

	private static YumiAdsManager instance;

	private InterstitialAD interstitial;
	private boolean ready = false;

	public static synchronized YumiAdsManager getInstance() {
		if (instance == null) {
			instance = new YumiAdsManager();
		}
		return instance;
	}

	public void init(Activity activity) {
		destroy();
		interstitial = new InterstitialAD(activity, APP_ID, POS_ID);
		interstitial.setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onADReceive() {
				Logger.info(NativeAdManager.TAG, "InterstitialAD: onADReceive");
				ready = true;
			}

			@Override
			public void onNoAD(int errorCode) {
				Logger.info(NativeAdManager.TAG, "InterstitialAD: onNoAD " + errorCode);
				ready = false;
			}

			@Override
			public void onADClosed() {
				ready = false;
				if (interstitial != null) {
					interstitial.loadAD();
				}
			}
		});
		interstitial.loadAD();
	}

	/**
	 * Shows the preloaded ad; without one a new load starts and false is returned.
	 */
	public boolean showInterstitial() {
		if (interstitial == null) {
			return false;
		}
		if (!ready) {
			interstitial.loadAD();
			return false;
		}
		ready = false;
		interstitial.show();
		return true;
	}

	public void destroy() {
		ready = false;
		if (interstitial != null) {
			interstitial.destroy();
			interstitial = null;
		}
	}
}
