// Stand-in for Tencent GDT ads (com.qq.e.ads, not served here): the banner ad's callbacks.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
	public abstract void onNoAD(int errorCode);

	public abstract void onADReceiv();
}
