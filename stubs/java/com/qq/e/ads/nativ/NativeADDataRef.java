// Stand-in for Tencent GDT ads (com.qq.e.ads, not served here): one native ad. The stand-in SDK
// never delivers one.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
	String getTitle();

	String getDesc();

	String getIconUrl();

	String getImgUrl();

	int getAPPScore();

	void onExposured(View view);

	void onClicked(View view);
}
