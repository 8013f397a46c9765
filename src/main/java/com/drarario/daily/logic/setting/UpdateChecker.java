/*
 * Asks the server whether a newer app version exists and reports the answer to an optional
 * callback, then to the user. checkUpdate posts requestUpdate after a delay; the API result goes
 * to notifyCallback first and then to showUpdateDialog or showToast. The auto flag marks automatic
 * checks: these are skipped when offline, never toast, and show the dialog at most once a week
 * using a last-check time kept in AppConfigManager. The dismiss flag suppresses both the dialog
 * and the toast, but the callback is still told the result.
 */
package com.drarario.daily.logic.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.AppResult;
import com.drarario.daily.api.model.AppVersion;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.NetworkUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.util.math.RandomUtil;

public class UpdateChecker {
	private static final String TAG = UpdateChecker.class.getSimpleName();

	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms; the L suffix keeps the product in long arithmetic.
	 */
	private static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000L;
	private final String messageText = "未检测到新版本";

	private static UpdateChecker instance;

	public static UpdateChecker getInstance() {
		if (instance == null) {
			synchronized (UpdateChecker.class) {
				if (instance == null) {
					instance = new UpdateChecker();
				}
			}
		}
		return instance;
	}

	private UpdateChecker() {
	}

	public interface UpdateCallback {
		void onResult(boolean available);
	}

	/**
	 * delay is in milliseconds; new Handler() binds to the calling thread's Looper, so this must
	 * be called from a thread that has one.
	 */
	public void checkUpdate(final Activity activity, final boolean auto, final boolean dismiss, long delay, final UpdateCallback callback) {
		// Only automatic checks give up when offline; a manual check goes on and ends in the error
		// path's toast.
		if (auto && !NetworkUtils.isNetworkAvailable(activity)) {
			return;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestUpdate(activity, auto, dismiss, callback);
			}
		}, delay);
	}

	private void requestUpdate(final Activity activity, final boolean auto, final boolean dismiss, final UpdateCallback callback) {
		DailyApi.checkUpdate(UserManager.getInstance().getToken(), new ApiCallback<AppResult>() {
			@Override
			public void onSuccess(AppResult result) {
				// An update counts as available only when the result and its app are both
				// non-null; an empty result and a network error both report false.
				if (result != null && result.app != null) {
					notifyCallback(true, callback);
					showUpdateDialog(activity, result.app, auto, dismiss);
				} else {
					notifyCallback(false, callback);
					showToast(messageText, auto, dismiss);
				}
			}

			@Override
			public void onError(VolleyError error) {
				notifyCallback(false, callback);
				showToast(messageText, auto, dismiss);
			}
		});
	}

	private void notifyCallback(boolean result, UpdateCallback callback) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	/**
	 * Builds "新版本" + versionName + a blank line + changeLog, in a local that shadows the
	 * messageText field.
	 */
	private void showUpdateDialog(final Activity activity, final AppVersion appVersion, boolean auto, boolean dismiss) {
		StringBuilder version = new StringBuilder();
		String messageText = version.append("新版本").append(appVersion.versionName).append("\n\n").toString();
		messageText += appVersion.changeLog;
		// 自动检查时一周内最多提示一次
		final AppConfigManager appConfigManager = AppConfigManager.getInstance();
		// Example: a last check 3 days ago gives intv of about 259,200,000, below 604,800,000, so
		// an automatic check returns silently after the callback already got true.
		long intv = System.currentTimeMillis() - appConfigManager.getLastCheckTime();
		Logger.d(TAG, "intv = " + intv);
		if (auto && intv < ONE_WEEK_MILLIS) {
			return;
		}
		// 仅自动检查时记录检查时间
		if (auto) {
			// This is recorded before the dismiss check, so an automatic check with dismiss set
			// still starts a new one-week window.
			appConfigManager.setLastCheckTime(System.currentTimeMillis());
		}
		Logger.d(TAG, "check Update, notifyResponseTrue, dismiss -> " + dismiss);
		if (!dismiss) {
			DialogUtils.showSimpleAlertDialog(activity, 2, messageText, true, new DialogUtils.DialogButtonListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					// With an empty download URL the positive button just closes the dialog.
					if (!StringUtils.isEmpty(appVersion.downloadUrl)) {
						Post post = new Post();
						// The download manager takes a Post, so one is built with a random id and
						// the app name as its title.
						post.id = RandomUtil.nextInt(1, Integer.MAX_VALUE);
						post.title = activity.getString(R.string.app_name);
						DownloadManager.getInstance().download(post, appVersion.downloadUrl, 0);
					}
				}

				@Override
				public void onNeutralClick(Dialog dialog) {
				}

				@Override
				public void onNegativeClick(Dialog dialog) {
				}
			});
		}
	}

	private void showToast(String message, boolean auto, boolean dismiss) {
		// Only manual checks without dismiss show a toast.
		if (!dismiss && !auto) {
			ToastUtil.show(message);
		}
	}

}
