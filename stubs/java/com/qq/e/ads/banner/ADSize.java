// Stand-in for Tencent GDT ads (com.qq.e.ads, not served here): the banner size.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
