// Stand-in for Tencent GDT ads (com.qq.e.ads, not served here): the splash ad's callbacks.
package com.qq.e.ads.splash;

public interface SplashADListener {
	void onADDismissed();

	void onNoAD(int errorCode);

	void onADPresent();

	void onADClicked();

	void onADTick(long millisUntilFinished);
}
