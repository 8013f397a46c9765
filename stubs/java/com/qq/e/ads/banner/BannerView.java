// Stand-in for Tencent GDT ads' BannerView (com.qq.e.ads, not served here): an empty view whose
// loadAD() always reports that there is no ad.
package com.qq.e.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

	/** The code GDT reports when it has no ad to show. */
	public static final int NO_AD = 5004;

	private AbstractBannerADListener listener;
	private int refreshSeconds;
	private boolean showClose;

	public BannerView(Context context, ADSize size, String appId, String posId) {
		super(context);
	}

	public void setRefresh(int seconds) {
		this.refreshSeconds = seconds;
	}

	public void setShowClose(boolean show) {
		this.showClose = show;
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onNoAD(NO_AD);
				}
			}
		});
	}
}
