// Stand-in for Tencent GDT ads' SplashAD (com.qq.e.ads, not served here): fetching starts on
// construction, as in the real SDK, and always ends in onNoAD on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {

	/** The code GDT reports when it has no ad to show. */
	public static final int NO_AD = 5004;

	public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId, String posId,
			final SplashADListener listener, int fetchDelay) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(NO_AD);
			}
		});
	}
}
