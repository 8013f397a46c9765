package com.drarario.daily.logic.ads;

import android.content.Context;

import com.drarario.daily.util.Logger;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.LinkedList;
import java.util.List;

/**
 * GDT native ads for the feed: a batch is loaded once the main screen starts, and the feed builder
 * takes them one at a time; with none left its ad slot stays empty.
 */
public class NativeAdManager {

	public static final String TAG = "GDTAds";

	private static final String APP_ID = "YOUR_GDT_APP_ID";
	private static final String POS_ID = "YOUR_NATIVE_POS_ID";
	private static final int AD_COUNT = 10;

	private static NativeAdManager instance;

	private final LinkedList<NativeADDataRef> ads = new LinkedList<NativeADDataRef>();
	private NativeAD nativeAD;

	public static synchronized NativeAdManager getInstance() {
		if (instance == null) {
			instance = new NativeAdManager();
		}
		return instance;
	}

	/** Only the first call binds the SDK, to the application context. */
	public void init(Context context) {
		if (nativeAD == null && context != null) {
			nativeAD = new NativeAD(context.getApplicationContext(), APP_ID, POS_ID, listener);
		}
	}

	/** Does nothing before init. */
	public void loadAd() {
		if (nativeAD != null) {
			Logger.info(TAG, "NativeAD: loadAD " + AD_COUNT);
			nativeAD.loadAD(AD_COUNT);
		}
	}

	/** The next loaded ad not handed out yet, or null. */
	public NativeADDataRef obtainAd() {
		synchronized (ads) {
			return ads.poll();
		}
	}

	private final NativeAD.NativeAdListener listener = new NativeAD.NativeAdListener() {
		@Override
		public void onADLoaded(List<NativeADDataRef> loaded) {
			Logger.info(TAG, "NativeAD: onADLoaded " + (loaded == null ? 0 : loaded.size()));
			if (loaded != null) {
				synchronized (ads) {
					ads.addAll(loaded);
				}
			}
		}

		@Override
		public void onNoAD(int errorCode) {
			Logger.info(TAG, "NativeAD: onNoAD " + errorCode);
		}

		@Override
		public void onADStatusChanged(NativeADDataRef ad) {
		}

		@Override
		public void onADError(NativeADDataRef ad, int errorCode) {
			Logger.info(TAG, "NativeAD: onADError " + errorCode);
		}
	};
}
