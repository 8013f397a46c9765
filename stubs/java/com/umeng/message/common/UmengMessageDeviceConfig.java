// Stand-in for Umeng push's UmengMessageDeviceConfig (com.umeng.message.common): the app's
// version code and name from the package manager ("" when unknown).
package com.umeng.message.common;

import android.content.Context;
import android.content.pm.PackageInfo;

public class UmengMessageDeviceConfig {

	private static PackageInfo info(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppVersionCode(Context context) {
		PackageInfo info = info(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = info(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}
}
