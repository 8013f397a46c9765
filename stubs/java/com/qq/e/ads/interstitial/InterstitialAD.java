// Stand-in for Tencent GDT ads' InterstitialAD (com.qq.e.ads, not served here): loadAD() always
// reports that there is no ad, so show() never has anything to show.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {

	/** The code GDT reports when it has no ad to show. */
	public static final int NO_AD = 5004;

	private AbstractInterstitialADListener listener;

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onNoAD(NO_AD);
				}
			}
		});
	}

	public void show() {
	}

	public void destroy() {
		listener = null;
	}
}
