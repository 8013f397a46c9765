package com.drarario.daily.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarario.daily.AppContextHolder;

/**
 * Android version checks, device identifiers and the system screens the app opens.
 */
public class DeviceUtils {

	private static final String TAG = "DeviceUtils";

	public static boolean isJellyBeanMr1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/** A translucent status bar needs KitKat. */
	public static boolean isTranslucentStatusSupported() {
		return isKitKatOrLater();
	}

	/** AppOpsManager, which tells whether notifications are blocked, came with KitKat. */
	public static boolean isAppOpsSupported() {
		return isKitKatOrLater();
	}

	/** From Lollipop a WebView blocks http content on https pages unless mixed content is allowed. */
	public static boolean needsMixedContent() {
		return isLollipopOrLater();
	}

	/** Views take part in nested scrolling from Lollipop. */
	public static boolean supportsNestedScrolling() {
		return isLollipopOrLater();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The Android id of this device, "" when it cannot be read. */
	public static String getDeviceCode() {
		String id = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The IMEI where the system hands it out, else the device code. */
	@SuppressWarnings("deprecation")
	public static String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			if (!StringUtils.isEmpty(imei)) {
				return imei;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "no imei: " + e);
		}
		return getDeviceCode();
	}

	public static void openNotificationSettings(Context context) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.getContext().startActivity(intent);
	}
}
