// Stand-in for Tencent GDT ads' NativeAD (com.qq.e.ads, not served here): loads a batch of native
// ads for an app and position id. The stand-in has no ad network, so every load ends in onNoAD on
// the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeAD {

	/** The code GDT reports when it has no ad to show. */
	public static final int NO_AD = 5004;

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> ads);

		void onNoAD(int errorCode);

		void onADStatusChanged(NativeADDataRef ad);

		void onADError(NativeADDataRef ad, int errorCode);
	}

	private final NativeAdListener listener;

	public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
		this.listener = listener;
	}

	public void loadAD(int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(NO_AD);
			}
		});
	}
}
