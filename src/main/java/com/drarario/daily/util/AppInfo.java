/*
 * Static lookups on the app's own package through the context held by AppContextHolder: name,
 * label, version, channel meta-data, and whether another package is installed. Version name and
 * code share getPackageInfo, which logs a missing package and returns null so callers fall back to
 * "" and 0.
 */
package com.drarario.daily.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarario.daily.AppContextHolder;

/**
 * Facts about this app and other installed apps, read from the PackageManager.
 */
public class AppInfo {

	private static final String CHANNEL_KEY = "UMENG_CHANNEL";
	private static final String DEFAULT_CHANNEL = "default";

	public static String getPackageName() {
		return AppContextHolder.getContext().getPackageName();
	}

	public static String getAppName() {
		Context context = AppContextHolder.getContext();
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** The channel named in the manifest meta-data, "default" when there is none. */
	public static String getChannel() {
		try {
			Context context = AppContextHolder.getContext();
			// GET_META_DATA is required; without it metaData is null and the channel would always
			// be the default.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.get(CHANNEL_KEY) != null) {
				// String.valueOf turns a meta-data value that is not a string, such as a number,
				// into text.
				return String.valueOf(appInfo.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("AppInfo", e);
		}
		return DEFAULT_CHANNEL;
	}

	public static boolean isInstalled(String packageName) {
		try {
			// Flags 0 asks for no extra details; only whether the lookup throws matters.
			AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static PackageInfo getPackageInfo() {
		try {
			Context context = AppContextHolder.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("AppInfo", e);
			return null;
		}
	}
}
