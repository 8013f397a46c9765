/*
 * Wraps the push agent held by PushManager for the rest of the app. It keeps a Bundle of pending
 * push extras and replays a stored link into the main screen, enables or disables push through SDK
 * callbacks, manages aliases and tags on the push server, and reports the device token and login
 * action to the app's own API. It is a lazily created singleton whose context and PushManager are
 * fixed at construction. bindUserAlias and unbindUserAlias order the two backends: on login the
 * push alias is added first, and on logout the app server is told first and the alias is removed
 * after.
 */
package com.drarario.daily.logic.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.ESSHelper;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.Logger;
import com.umeng.message.IUmengCallback;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.UTrack;
import com.umeng.message.common.UmLog;
import com.umeng.message.common.UmengMessageDeviceConfig;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.util.List;

public class PushHelper {

	public static final String TAG_UMENG = "UmengPush";

	public static final String KEY_LINK = "link"; // 存储智能跳转的链接。

	public static final String ALIAS_APP = "drarario";
	public static final String ALIAS_PLATFORM = "android";

	public static final String ACTION_OPEN = "open";
	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_LOGOUT = "logout";

	/**
	 * Filled by addPushExtras and read by doPushActionFromExtras; entries persist until removed or
	 * cleared, so a link stays pending across calls until the main screen consumes it.
	 */
	public Bundle pushExtras = new Bundle();// 存储推送相关的附加数据

	/**
	 * Passed to enable; on success it records the enabled flag in the SDK's shared preferences,
	 * which isPushEnabled later reads, and starts the ES service under the push tag.
	 */
	public IUmengCallback enableCallback = new IUmengCallback() {

		@Override
		public void onSuccess() {
			MessageSharedPrefs.getInstance(context).setIsEnabled(true);
			if (context != null) {
				ESSHelper.startESService(context, TAG_UMENG);
			}
		}

		@Override
		public void onFailure(String s, String s1) {
			PushHelper.getInstance().logPushInfo("IUmengCallback." + "Register.onFailure");
		}
	};

	/**
	 * Passed to disable; unlike enableCallback it writes no preference flag, and on success only
	 * starts the ES service.
	 */
	public IUmengCallback disableCallback = new IUmengCallback() {

		@Override
		public void onSuccess() {
			if (context != null) {
				ESSHelper.startESService(context, TAG_UMENG);
			}
		}

		@Override
		public void onFailure(String s, String s1) {
			UmLog.i(TAG_UMENG, "disable-->onFailure:s" + s + ",s1:" + s1);
		}
	};

	/**
	 * Application context from AppContextHolder, captured once in the constructor; isPushEnabled
	 * treats a null context as disabled.
	 */
	private Context context;
	private PushManager pushManager;

	private PushHelper() {
		context = AppContextHolder.getContext();
		pushManager = PushManager.getInstance();
	}

	/**
	 * 添加推送的extra信息
	 */
	public void addPushExtras(Bundle extras) {
		// putAll overwrites existing keys, so a newer link replaces an older pending one.
		pushExtras.putAll(extras);
		Logger.debug(TAG_UMENG, "addPushExtra after: link = " + pushExtras.getString(KEY_LINK));
	}

	public void removePushExtra(String key) {
		pushExtras.remove(key);
		Logger.debug(TAG_UMENG, "removePushExtra after: key = " + key);
	}

	public void clearPushExtras() {
		pushExtras.clear();
		Logger.debug(TAG_UMENG, "clearPushExtra after.");
	}

	public void doPushActionFromExtras() {
		Logger.debug(TAG_UMENG, "doPushActionFromExtraBundle before.");
		// Only a pending link triggers work; other extras are left untouched.
		if (pushExtras.containsKey(KEY_LINK)) {
			// Runs on the main thread after 600 ms, and the link is read from pushExtras at that
			// point rather than now.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					boolean isDestroyed = false;
					try {
						// isDestroyed exists only from API 17 (Jelly Bean MR1), hence the version
						// check and the NewApi suppression; on older devices isDestroyed stays
						// false.
						if (FSMain.getInstance() != null && DeviceUtils.isJellyBeanMr1OrLater()) {
							isDestroyed = FSMain.getInstance().isDestroyed();
						}

						// The link is handled only if the main activity exists and is neither
						// finishing nor destroyed; otherwise it stays in pushExtras for a later
						// call.
						if (FSMain.getInstance() != null && !FSMain.getInstance().isFinishing() && !isDestroyed) {
							String link = pushExtras.getString(KEY_LINK);
							Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
							builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL).setTargetUIBack(Configuration.UIMainFragment);
							Configuration topicConfig = builder.build();
							AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), link, null, topicConfig);
							
							// Removing the link after dispatch keeps it from being handled again
							// on the next call; if anything above throws, the link is left in
							// place.
							PushHelper.getInstance().removePushExtra(KEY_LINK);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 600);
		}
		Logger.debug(TAG_UMENG, "doPushActionFromExtraBundle after.");
	}

	public String getDeviceToken() {
		// Empty string when no agent exists; otherwise the SDK's registration id, which
		// sendPushInformation reports to the server.
		return pushManager.getPushAgent() == null ? "" : pushManager.getPushAgent().getRegistrationId();
	}

	public boolean isPushEnabled() {
		if (context == null) {
			return false;
		} else {
			return MessageSharedPrefs.getInstance(context).isEnabled();
		}
	}

	/**
	 * Enabling always calls the SDK, while disabling is skipped when the stored flag already says
	 * push is off.
	 */
	private void setPushEnabled(boolean enable) {
		if (pushManager.getPushAgent() != null) {
			Logger.debug(TAG_UMENG, "=======================================");
			String enabled = "isEnabled = " + isPushEnabled();
			String registered = "isRegistered = " + isPushEnabled();
			Logger.debug(TAG_UMENG, "pushEnable -> " + enabled + ", " + registered);
			
			if (enable) {
				pushManager.getPushAgent().enable(enableCallback);
				Logger.debug(TAG_UMENG, "invoke.pushEnable.enable");
			} else {
				if (isPushEnabled()) {
					pushManager.getPushAgent().disable(disableCallback);
					Logger.debug(TAG_UMENG, "invoke.pushEnable.disable");
				}
			}
			
			Logger.debug(TAG_UMENG, "=============================");
		}
	}

	/**
	 * 向推送服务器发送应用状态信息。
	 */
	public void notifyAppStart() {
		if (pushManager.getPushAgent() != null) {
			pushManager.getPushAgent().onAppStart();
		}
	}

	private Toast toast;

	private static PushHelper instance;

	/**
	 * Lazy creation; the first call also creates PushManager and its agent through the
	 * constructor.
	 */
	public static PushHelper getInstance() {
		if (instance == null) {
			synchronized (PushHelper.class) {
				if (instance == null) {
					instance = new PushHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Disables when the stored flag is on, otherwise enables.
	 */
	private void togglePush() {
		Logger.info(TAG_UMENG, "switch Push:" + String.format("enabled:%s  isRegistered:%s", isPushEnabled(), isPushEnabled()));
		if (pushManager.getPushAgent() != null) {
			if (isPushEnabled() || isPushEnabled()) {
				pushManager.getPushAgent().disable(disableCallback);
			} else {
				pushManager.getPushAgent().enable(enableCallback);
			}
		}
	}

	public void logPushInfo(String title) {
		// Builds a multi-line snapshot of package name, push state, device token and app version,
		// and writes it to both the app logger and the SDK log.
		String PackageName = context.getApplicationContext().getPackageName();
		StringBuilder sb = new StringBuilder();
		sb.append("应用包名: " + PackageName).append("\n");
		sb.append("isRegistered: " + isPushEnabled()).append("\n");
		sb.append("enabled: " + isPushEnabled()).append("\n");
		sb.append("DeviceToken: " + getDeviceToken()).append("\n");
		sb.append("SdkVersion: 3.0.6").append("\n");
		sb.append("AppVersionCode: " + UmengMessageDeviceConfig.getAppVersionCode(context)).append("\n");
		sb.append("AppVersionName: " + UmengMessageDeviceConfig.getAppVersionName(context)).append("\n");
		Logger.debug(TAG_UMENG, sb.toString());
		UmLog.d(TAG_UMENG, sb.toString());
	}

	@SuppressWarnings("unused")
	private void addExclusiveAlias(String type, String alias) {
		if (pushManager.getPushAgent() != null) {
			if (TextUtils.isEmpty(alias)) {
				showToast("请先输入Exclusive Alias");
				return;
			} else if (TextUtils.isEmpty(type)) {
				showToast("请先输入Alias Type");
				return;
			} else if (!isPushEnabled()) {
				showToast("抱歉，还未注册");
				return;
			}
			pushManager.getPushAgent().addExclusiveAlias(alias, type, new UTrack.ICallBack() {
				@Override
				public void onMessage(boolean isSuccess, String message) {
					Log.i(TAG_UMENG, "isSuccess:" + isSuccess + "," + message);
					if (Boolean.TRUE.equals(isSuccess)) {
						Logger.info(TAG_UMENG, "exclusive alias was set successfully.");
					}
					Logger.info(TAG_UMENG, "Add Exclusive Alias:" + (isSuccess ? "Success" : "Fail"));
				}
			});
		}
	}

	/**
	 * Guards run in order: empty alias, then empty type, then push not enabled; the first failure
	 * shows a toast and returns without calling the SDK. The SDK call takes alias before type, the
	 * reverse of this method's parameters.
	 */
	public void addAlias(String type, String alias) {
		if (pushManager.getPushAgent() != null) {
			if (TextUtils.isEmpty(alias)) {
				showToast("请先输入Alias");
				return;
			} else if (TextUtils.isEmpty(type)) {
				showToast("请先输入Alias Type");
				return;
			} else if (!isPushEnabled()) {
				showToast("抱歉，还未注册");
				return;
			}
			// The callback only logs, so callers get no result and a failed binding shows up only
			// in the log.
			pushManager.getPushAgent().addAlias(alias, type, new UTrack.ICallBack() {
				@Override
				public void onMessage(boolean isSuccess, String message) {
					Log.i(TAG_UMENG, "isSuccess:" + isSuccess + "," + message);
					if (Boolean.TRUE.equals(isSuccess)) {
						Logger.info(TAG_UMENG, "alias was set successfully.");
					}
					Logger.info(TAG_UMENG, "Add Alias:" + (isSuccess ? "Success" : "Fail"));
				}
			});
		}
	}

	/**
	 * Same guards as addAlias, so if push is disabled at logout the alias is not removed on the
	 * push server.
	 */
	public void removeAlias(String type, String alias) {
		if (pushManager.getPushAgent() != null) {
			if (TextUtils.isEmpty(alias)) {
				showToast("请先输入Alias");
				return;
			} else if (TextUtils.isEmpty(type)) {
				showToast("请先输入Alias Type");
				return;
			} else if (!isPushEnabled()) {
				showToast("抱歉，还未注册");
				return;
			}
			pushManager.getPushAgent().removeAlias(alias, type, new UTrack.ICallBack() {
				@Override
				public void onMessage(boolean isSuccess, String message) {
					Log.i(TAG_UMENG, "isSuccess:" + isSuccess + "," + message);
					if (Boolean.TRUE.equals(isSuccess)) {
						Logger.info(TAG_UMENG, "removeAlias was set successfully.");
					}
					Logger.info(TAG_UMENG, "removeAlias Alias:" + (isSuccess ? "Success" : "Fail"));
				}
			});
		}
	}

	/**
	 * Requires a non-empty tag and enabled push; the SDK's answer is only logged.
	 */
	private void addTag(String tag) {
		if (pushManager.getPushAgent() != null) {
			if (TextUtils.isEmpty(tag)) {
				showToast("请先输入Tag");
				return;
			} else if (!isPushEnabled()) {
				showToast("抱歉，还未注册");
				return;
			}
			pushManager.getPushAgent().getTagManager().add(new TagManager.TCallBack() {
				@Override
				public void onMessage(boolean isSuccess, ITagManager.Result result) {
					Logger.debug(TAG_UMENG, "addTag.onMessage, successed = " + isSuccess + ", result = " + (result == null ? "" : result.toString()));
				}
			}, tag);
		}
	}

	private void listTags() {
		if (pushManager.getPushAgent() != null) {
			if (!isPushEnabled()) {
				showToast("抱歉，还未注册");
				return;
			}
			pushManager.getPushAgent().getTagManager().list(new TagManager.TagListCallBack() {

				@Override
				public void onMessage(boolean isSuccess, List<String> result) {
					if (isSuccess) {
						if (result != null) {
							StringBuilder sb = new StringBuilder();
							sb.append("Tags:" + "\n");
							for (int i = 0; i != result.size(); ++i) {
								sb.append(result.get(i) + "\n");
							}
							sb.append("\n");
							Logger.info(TAG_UMENG, sb.toString());
						} else {
							Logger.info(TAG_UMENG, "");
						}
					} else {
						Logger.info(TAG_UMENG, "Tags获取失败");
					}
				}
			});
		}
	}

	/**
	 * Reuses one Toast, created lazily with the application context, so a new message replaces the
	 * text of one still showing instead of stacking.
	 */
	public void showToast(final String content) {
		if (toast == null) {
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		toast.setText(content);
		toast.show();
	}

	public void sendPushInformation(String action) {
		// Sends the current registration id with the user token, platform alias and action (login
		// or logout) to the app server; an error or a null or unsuccessful result shows a toast
		// only in debug builds.
		final String deviceToken = getDeviceToken();
		DailyApi.registerDevice(UserManager.getInstance().getToken(), deviceToken, ALIAS_PLATFORM, action, new ApiCallback<BooleanResult>() {

			@Override
			public void onError(VolleyError error) {
				if (AppConfig.DEBUG) {
					ToastUtil.showToast(R.string.s_push_information_fail);
				}
			}

			@Override
			public void onSuccess(BooleanResult response) {
				if (response == null || !response.isSuccess()) {
					if (AppConfig.DEBUG) {
						ToastUtil.showToast(R.string.s_push_information_fail);
					}
				}
			}
		});
	}

	public String getUserAlias() {
		// Example: user id 42 gives the alias "uid_42".
		return "uid_" + UserManager.getInstance().getId();
	}

	/**
	 * Adding the alias needs push enabled and returns early otherwise, but the server registration
	 * is sent either way.
	 */
	public void bindUserAlias() {
		// 1.login to umeng.
		PushHelper.getInstance().addAlias(PushHelper.ALIAS_APP, PushHelper.getInstance().getUserAlias());
		// 2.login to drarario.
		PushHelper.getInstance().sendPushInformation(PushHelper.ACTION_LOGIN);
	}

	/**
	 * Both steps read the user's token and id from UserManager, so this must run before those are
	 * cleared.
	 */
	public void unbindUserAlias() {
		// 1.logout from drarario.
		PushHelper.getInstance().sendPushInformation(PushHelper.ACTION_LOGOUT);
		// 2.logout from umeng.
		PushHelper.getInstance().removeAlias(PushHelper.ALIAS_APP, PushHelper.getInstance().getUserAlias());
	}
}
