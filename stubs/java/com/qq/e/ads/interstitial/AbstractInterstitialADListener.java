// Stand-in for Tencent GDT ads (com.qq.e.ads, not served here): the interstitial ad's callbacks.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
	public abstract void onADReceive();

	public abstract void onNoAD(int errorCode);

	public void onADClosed() {
	}
}
