/*
 * Owns the signed-in user for the app: it keeps the user in a static field, persists it through
 * AppConfigManager and fans changes out to user, followed-topic and refresh listener lists.
 * Third-party login runs provider authorization, then the server login call, then a user-info
 * fetch with the returned token, and only then marks the user logged in. Name and intro edits call
 * the server and, on success, refresh the user, which also reloads followed topics. The singleton
 * registers with InteractionManager when constructed so that string events trigger a refresh, and
 * destroy undoes that and clears the user.
 */
package com.drarario.daily.logic.account;

import android.app.Activity;
import android.app.Dialog;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.FSMain;
import com.drarario.daily.OptionManager;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.callback.UserApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.ErrorPopup;
import com.drarario.daily.api.model.LoginResult;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.UserResult;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.auth.AuthProvider;
import com.drarario.daily.logic.auth.qq.QQAuthManager;
import com.drarario.daily.logic.auth.sina.SinaAuthManager;
import com.drarario.daily.logic.auth.wechat.WeChatAuthManager;
import com.drarario.daily.logic.cache.PostCacheReader;
import com.drarario.daily.logic.push.PushHelper;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.LoginStateNotifier;

import java.util.ArrayList;

public class UserManager {

	private static final String TAG = UserManager.class.getSimpleName();
	private static final boolean DEBUG = AppConfig.DEBUG;

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully constructed manager.
	 */
	private static volatile UserManager instance;

	/**
	 * Static and null when logged out; every getter below falls back to a default value in that
	 * case.
	 */
	private static User currentUser;

	/**
	 * At most one loading dialog is tracked; showLoginDialog dismisses the previous one before
	 * creating another.
	 */
	private Dialog loginDialog;

	private ArrayList<UserStateListener> userListeners = new ArrayList<UserStateListener>();
	private ArrayList<TopicFollowListener> followListeners = new ArrayList<TopicFollowListener>();

	public interface TopicFollowListener {
		void onFollowedChanged(boolean hasTopics, int count);
	}

	/**
	 * Every user change also pushes the token to OptionManager as the channel; a null user passes
	 * the empty string.
	 */
	public void setUser(User user) {
		currentUser = user;
		OptionManager.getInstance().setChannel(getToken());
	}

	public User getUser() {
		return currentUser;
	}

	public String getDisplayName() {
		return currentUser == null ? "" : currentUser.displayName;
	}

	public String getAvatar() {
		return currentUser == null ? "" : currentUser.avatar;
	}

	public String getLoginType() {
		return currentUser == null ? "" : currentUser.loginType;
	}

	public int getUserLevel() {
		return currentUser == null ? 0 : currentUser.getLevelValue();
	}

	/**
	 * The user's own levelLimit is used only when OptionManager has no options, the user is logged
	 * in and has a level; otherwise the server-wide create-post level applies.
	 */
	public int getLevelLimit() {
		OptionManager oManager = OptionManager.getInstance();
		int limitLevel = (!oManager.hasOption() && isLoggedIn() && (currentUser.level != null)) ? currentUser.level.levelLimit : oManager
				.getCreatePostLevel();
		return limitLevel;
	}

	/**
	 * Example: user level 2 against a limit of 3 gives true; a logged-out user has level 0.
	 */
	public boolean isBelowLevelLimit() {
		return getUserLevel() < getLevelLimit();
	}

	public int getFollowCount() {
		return currentUser == null ? 0 : currentUser.getFollowCount();
	}

	public int getFansCount() {
		return currentUser == null ? 0 : currentUser.getFansCount();
	}

	public String getExperienceText() {
		return currentUser == null ? "0/0" : currentUser.getExperienceText();
	}

	public int getCurrentExp() {
		return currentUser == null ? 0 : currentUser.exp;
	}

	public int getNextLevelExp() {
		return (currentUser == null || currentUser.level == null) ? 0 : currentUser.level.nextExp;
	}

	/**
	 * Returns -1 without a user; isLoggedIn and isCurrentUser both rely on this sentinel.
	 */
	public long getId() {
		return currentUser == null ? -1 : currentUser.id;
	}

	public String getToken() {
		// 实际上是AT
		return currentUser == null ? "" : currentUser.token;
	}

	public String getDeviceId() {
		return DeviceUtils.getDeviceCode();
	}

	/**
	 * A user object with id -1 still counts as logged out.
	 */
	public boolean isLoggedIn() {
		return (currentUser != null && -1 != getId());
	}

	/**
	 * Negative ids never match, so a logged-out state (id -1) is not treated as matching uid -1.
	 */
	public boolean isCurrentUser(long uid) {
		if (uid >= 0) {
			return (getId() == uid);
		}
		return false;
	}

	/**
	 * Restores the persisted user through setUser so the channel is updated too; no listener is
	 * notified.
	 */
	public void reloadUser() {
		User user = AppConfigManager.getInstance().loadUser();
		setUser(user);
	}

	/**
	 * Stamps the current create-post level onto the user before persisting it; null is passed
	 * through, which is how logout clears storage.
	 */
	public void saveUser(User user) {
		if (null != user && null != user.level) {
			user.level.levelLimit = OptionManager.getInstance().getCreatePostLevel();
		}
		AppConfigManager.getInstance().saveUser(user);
	}

	/**
	 * Thin wrapper around DailyApi.login; the result, including null, reaches the caller
	 * unchanged, and the debug log fires only when a token came back.
	 */
	public void login(String loginFlag, String accessToken, String secretToken, ApiCallback<LoginResult> callback) {
		DailyApi.login(loginFlag, accessToken, secretToken, new ApiCallback<LoginResult>() {

			@Override
			public void onResponse(LoginResult result) {
				if (result != null && result.data != null && result.data.token != null) {
					Logger.debug(TAG, "login.onResponse");
				}

				if (callback != null) {
					callback.onResponse(result);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.debug(TAG, "login.onErrorResponse");
				if (callback != null) {
					callback.onErrorResponse(error);
				}
			}
		});
	}

	/**
	 * debugAuthorize runs first and returns the DEBUG flag, so debug builds log in the fixed debug
	 * account and never reach the providers. Sina and QQ report through onResult with no secret,
	 * while WeChat reports through onResultWithExtra with one. An unknown flag does nothing, and
	 * exceptions are only printed.
	 */
	public void authorizeThirdParty(final Activity activity, final String loginFlag) {
		if (debugAuthorize(true)) {
			Logger.debug(TAG, "onekeyAuthorization for debug user only.");
			return;
		}

		try {
			if ("sina".equalsIgnoreCase(loginFlag)) {
				SinaAuthManager.getInstance().login(new AuthProvider.Callback() {

					@Override
					public void onResult(String accessToken) {
						loginThirdParty(activity, "sina", accessToken, "");
					}

					@Override
					public void onResultWithExtra(String accessToken, String secretToken) {
					}
				});
			} else if ("wechat".equalsIgnoreCase(loginFlag)) {
				WeChatAuthManager.getInstance().login(new AuthProvider.Callback() {

					@Override
					public void onResult(String accessToken) {
					}

					@Override
					public void onResultWithExtra(String accessToken, String secretToken) {
						loginThirdParty(activity, "wechat", accessToken, secretToken);
					}
				});
			} else if ("qq".equalsIgnoreCase(loginFlag)) {
				QQAuthManager.getInstance().login(new AuthProvider.Callback() {

					@Override
					public void onResult(String accessToken) {
						loginThirdParty(activity, "qq", accessToken, "");
					}

					@Override
					public void onResultWithExtra(String accessToken, String secretToken) {
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loginThirdParty(Activity activity, String loginFlag, String accessToken, String secretToken) {
		// The loading dialog is shown before the request and is dismissed when the login fails
		// or in loadUserByToken's callbacks.
		showLoginDialog(activity);
		// The success toast appears as soon as the login response carries data, before the user
		// fetch that actually logs the user in.
		login(loginFlag, accessToken, secretToken, new ApiCallback<LoginResult>() {

			@Override
			public void onResponse(LoginResult result) {
				if (result != null && result.data != null) {
					ToastUtil.show(AppContextHolder.getContext().getString(R.string.s_login_succ));
					loadUserByToken(result.data.token);
				} else {
					dismissLoginDialog();
					ToastUtil.show(AppContextHolder.getContext().getString(R.string.s_login_fail));
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoginDialog();
				ToastUtil.show(AppContextHolder.getContext().getString(R.string.s_login_fail));
			}
		});
	}

	/**
	 * Fetches with uid 0 and the fresh token. The returned user has the token stamped on before
	 * notification. A response without a user only closes the dialog: there is no toast and no
	 * login.
	 */
	private void loadUserByToken(final String token) {
		getInstance().requestUser(token, 0, new ApiCallback<UserResult>() {

			@Override
			public void onResponse(UserResult result) {
				dismissLoginDialog();
				if (result != null && result.user != null) {
					User user = result.user;
					user.token = token;
					getInstance().notifyUserLoggedIn(user);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoginDialog();
			}
		});
	}

	private void showLoginDialog(final Activity activity) {
		final String loadingMessage = activity.getString(R.string.s_dialog_login_ing);
		// Any earlier dialog is dropped, so each login creates one for its own activity.
		dismissLoginDialog();
		loginDialog = DialogUtils.createLoadingDialog(activity, loadingMessage, true, true);
		if (loginDialog != null) {
			loginDialog.show();
		}
	}

	/**
	 * Nulling the field keeps later calls from dismissing a dialog that belongs to an earlier
	 * login.
	 */
	private void dismissLoginDialog() {
		if (loginDialog != null) {
			if (loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			loginDialog = null;
		}
	}

	/**
	 * A response with no user reaches the callback as null, so callers only need to null-check the
	 * result. A server popup is shown only when FSMain has an instance to host it and the model
	 * asks to be shown.
	 */
	public void requestUser(String token, long uid, final ApiCallback<UserResult> callback) {
		DailyApi.getUserInfo(token, uid, new UserApiCallback<UserResult>() {

			@Override
			public void onResponse(UserResult result) {
				if (result != null && result.user != null) {
					if (callback != null) {
						callback.onResponse(result);
					}
				} else {
					if (callback != null) {
						callback.onResponse(null);
					}

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.onErrorResponse(error);
				}
			}

			@Override
			public void onErrorPopup(ErrorPopup model) {
				if (FSMain.getInstance() != null) {
					if (null != model && model.shouldShow()) {
						DialogUtils.showFsPopupDialog(FSMain.getInstance(), model.message);
					}
				}
			}
		});
	}

	/**
	 * Followed topics are reloaded even when logged out; user data is fetched only for a logged-in
	 * user, and fetch errors are ignored.
	 */
	public void refreshUser() {
		refreshFollowedTopics();

		if (isLoggedIn()) {
			// 仅当用户处于登陆状态才需要拉取用户数据
			long uid = getInstance().getId();
			String token = getInstance().getToken();
			getInstance().requestUser(token, uid, new ApiCallback<UserResult>() {

				@Override
				public void onResponse(UserResult result) {
					if (result != null && result.user != null) {
						// The fetched user gets the current token copied onto it before it
						// replaces the stored user, so the session token carries over.
						result.user.token = getInstance().getToken();
						getInstance().updateUserInfo(result.user);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

	public boolean isFlagSet() {
		return AppConfigManager.getInstance().isFlagSet();
	}

	/**
	 * A response without a topics list is ignored. An empty list stores false and notifies with
	 * count 0.
	 */
	public void refreshFollowedTopics() {
		InteractionManager.getInstance().loadTopics(new ApiCallback<TopicsResult>() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(TopicsResult result) {
				if (result != null && result.topics != null) {
					int count = result.topics.size();
					boolean hasFollowed = true;
					if (result.topics.isEmpty()) {
						hasFollowed = false;
					}
					// 保存用户是否关注过topics
					AppConfigManager.getInstance().setHasFollowedTopics(Boolean.valueOf(hasFollowed));
					Logger.debug(TAG, "updateUserORDeviceFollowedTopics: HasFollowed = " + hasFollowed);
					notifyFollowedChanged(hasFollowed, count);
				}
			}
		});
	}

	/**
	 * Three outcomes: success notifies true, refreshes the user and shows the success toast; a
	 * failure with a server message shows that message; any other failure shows the generic
	 * failure toast.
	 */
	public void updateProfile(final String name, final String gender, final InteractionManager.ActionCallback callback) {
		DailyApi.changeName(getInstance().getToken(), name, gender, new ApiCallback<BooleanResult>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.debug(TAG, error.toString());
				notifyUserResult(callback, false);
				ToastUtil.show(R.string.s_user_info_modify_fail);
			}

			@Override
			public void onResponse(BooleanResult result) {
				if (result != null && result.isSuccess()) {
					notifyUserResult(callback, true);
					getInstance().refreshUser(); // 刷新用户信息
					ToastUtil.show(R.string.s_user_info_modify_success);
				} else if (result != null && result.hasMessage()) {
					notifyUserResult(callback, false);
					ToastUtil.show(result.message);
				} else {
					notifyUserResult(callback, false);
					ToastUtil.show(R.string.s_user_info_modify_fail);
				}
			}
		});
	}

	/**
	 * Same flow as updateProfile, but the intro goes through changeAvatar and a failure always
	 * shows the generic toast.
	 */
	public void updateIntro(final String intro, final InteractionManager.ActionCallback callback) {
		DailyApi.changeAvatar(getToken(), intro, new ApiCallback<BooleanResult>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.debug(TAG, error.toString());
				notifyUserResult(callback, false);
				ToastUtil.show(R.string.s_user_info_modify_fail);
			}

			@Override
			public void onResponse(BooleanResult result) {
				if (result != null && result.isSuccess()) {
					notifyUserResult(callback, true);
					getInstance().refreshUser();
					ToastUtil.show(R.string.s_user_info_modify_success);
				} else {
					notifyUserResult(callback, false);
					ToastUtil.show(R.string.s_user_info_modify_fail);
				}
			}
		});
	}

	/**
	 * Sent through recordDevice. The user is not refreshed afterwards. The success toast shows
	 * only when showToast is set, while failures always show one.
	 */
	public void updateGender(final boolean showToast, String genderStr, final InteractionManager.ActionCallback callback) {
		Logger.debug(TAG, "gender = " + genderStr);
		DailyApi.recordDevice(getToken(), genderStr, new ApiCallback<BooleanResult>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				notifyUserResult(callback, false);
				ToastUtil.show(R.string.s_user_info_modify_fail);
			}

			@Override
			public void onResponse(BooleanResult result) {
				if (result != null && result.isSuccess()) {
					notifyUserResult(callback, true);
					if (showToast) {
						ToastUtil.show(R.string.s_user_info_modify_success);
					}
				} else {
					notifyUserResult(callback, false);
					ToastUtil.show(R.string.s_user_info_modify_fail);
				}
			}
		});
	}

	/**
	 * Acts only when DEBUG is set: it fetches the fixed debug account, stamps its token, then sets
	 * and saves it. Listeners and the toast are reached only when showNotification is set.
	 */
	private void debugLogin(String accessToken, long uid, final boolean showNotification) {
		if (DEBUG) {
			final String debugToken = "DEBUG_ACCESS_TOKEN_PLACEHOLDER";
			final long debugUid = 2000;
			DailyApi.getUserInfo(debugToken, debugUid, new ApiCallback<UserResult>() {

				@Override
				public void onResponse(UserResult result) {
					if (result != null && result.user != null) {
						result.user.token = debugToken;
						setUser(result.user);
						saveUser(result.user);
						if (showNotification) {
							getInstance().notifyUserLoggedIn(result.user);
							ToastUtil.show(R.string.s_dialog_login_result_success_debug);
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

	/**
	 * Always attempts the debug login, which does nothing outside debug builds, and returns DEBUG;
	 * a false result lets authorizeThirdParty go on to the real providers.
	 */
	public boolean debugAuthorize(boolean showToast) {
		String accessToken = getInstance().getToken();
		long uid = getInstance().getId();

		getInstance().debugLogin(accessToken, uid, showToast);

		return DEBUG;
	}

	public void logState(String from) {
		String state = from + "\n" + ((currentUser != null) ? currentUser.toString() : "NULL");
		Logger.debug(TAG, "from: " + state);
	}

	private void checkUser(User user) {
	}

	/**
	 * Any string event or removal reported by InteractionManager triggers a full refreshUser.
	 */
	private InteractionManager.InteractionListenerAdapter refreshListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onStringEvent(String dataType, long trackTime) {
			UserManager.this.refreshUser();
		}

		@Override
		public void onStringRemoved(String dataType, long trackTime) {
			UserManager.this.refreshUser();
		}
	};

	/**
	 * Private, so the only route in is getInstance; construction registers with
	 * InteractionManager, and destroy removes that registration.
	 */
	private UserManager() {
		InteractionManager.getInstance().addListener(refreshListener);
	}

	/**
	 * Null and duplicate listeners are ignored; the same rule applies to the follow and refresh
	 * lists below.
	 */
	public void addUserListener(UserStateListener listener) {
		if (listener != null && !userListeners.contains(listener)) {
			userListeners.add(listener);
		}
	}

	public void removeUserListener(UserStateListener listener) {
		if (listener != null && userListeners.contains(listener)) {
			userListeners.remove(listener);
		}
	}

	@Deprecated
	public void notifyUserSignedIn(User user) {
		clearCachedData();
		setUser(user);
		LoginStateNotifier.onLogin();
		logState(TAG + ".notifyUserSignIn");
		if (null != userListeners) {
			for (UserStateListener li : userListeners) {
				li.onUserSignedIn(user);
			}
		}
	}

	/**
	 * Caches are cleared first, then the user is set and persisted and the login is broadcast. The
	 * push alias is bound only after that, and listeners come last. Listeners run inside a
	 * for-each over the list, so they must not add or remove user listeners from the callback.
	 */
	public void notifyUserLoggedIn(User user) {
		UmengReporter.onEvent("User_State_Login");

		clearCachedData();
		setUser(user);
		saveUser(user);
		LoginStateNotifier.onLogin();

		PushHelper.getInstance().bindUserAlias();

		logState(TAG + ".notifyUserLoginIn");
		if (null != userListeners) {
			for (UserStateListener li : userListeners) {
				li.onUserLoggedIn(user);
			}
		}
	}

	/**
	 * The push alias is unbound while the user is still set. The provider logout follows the
	 * stored login type; DRARARIO has none. The final refreshUser only reloads topics, because the
	 * user is null by then.
	 */
	public void logout() {
		UmengReporter.onEvent("User_State_Notlogin");

		PushHelper.getInstance().unbindUserAlias();

		// Read before setUser(null) below, after which the login type would be the empty string.
		String loginType = getLoginType();
		if ("qq".equalsIgnoreCase(loginType)) {
			QQAuthManager.getInstance().logout();
		} else if ("sina".equalsIgnoreCase(loginType)) {
			SinaAuthManager.getInstance().logout();
		} else if ("wechat".equalsIgnoreCase(loginType)) {
			WeChatAuthManager.getInstance().logout();
		} else if ("DRARARIO".equalsIgnoreCase(loginType)) {
		}

		// Storage is cleared to match memory before LoginStateNotifier and the listeners run, so
		// anything they read sees the logged-out state.
		clearCachedData();
		AppConfigManager.getInstance().setLoginState(false);
		setUser(null);
		saveUser(null);
		LoginStateNotifier.onLogout();

		if (null != userListeners) {
			for (UserStateListener li : userListeners) {
				li.onUserLoggedOut();
			}
		}
		refreshUser();
	}

	/**
	 * A null user is ignored; otherwise the cache is cleared and the user is set and saved before
	 * onUserInfoChanged fires.
	 */
	public void updateUserInfo(User user) {
		if (user != null) {
			clearCachedData();
			setUser(user);
			saveUser(user);

			logState(TAG + ".notifyUserInfoChanged");
			if (null != userListeners) {
				for (UserStateListener li : userListeners) {
					li.onUserInfoChanged(user);
				}
			}
		}
	}

	/**
	 * Run on every login, sign-in, info change and logout, so posts cached for one user state are
	 * not shown under another.
	 */
	private void clearCachedData() {
		PostCacheReader.getInstance().clear();
	}

	/**
	 * Allows callers to pass a null callback to every profile-update method.
	 */
	private void notifyUserResult(final InteractionManager.ActionCallback callback, final boolean result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	/**
	 * Empty implementations, so a listener can override only the events it needs.
	 */
	public static class UserListenerAdapter implements UserStateListener {

		@Override
		public void onUserLoggedIn(User user) {

		}

		@Override
		public void onUserSignedIn(User user) {

		}

		@Override
		public void onUserLoggedOut() {

		}

		@Override
		public void onUserInfoChanged(User user) {

		}

	}

	/**
	 * onUserLoggedIn comes from notifyUserLoggedIn, onUserSignedIn from the deprecated
	 * notifyUserSignedIn, onUserLoggedOut from logout and onUserInfoChanged from updateUserInfo.
	 */
	public static interface UserStateListener {

		void onUserLoggedIn(User user);

		void onUserSignedIn(User user);

		void onUserLoggedOut();

		void onUserInfoChanged(User user);
	}

	public void addFollowListener(TopicFollowListener listener) {
		if (listener != null && !followListeners.contains(listener)) {
			followListeners.add(listener);
		}
	}

	public void removeFollowListener(TopicFollowListener listener) {
		if (listener != null && followListeners.contains(listener)) {
			followListeners.remove(listener);
		}
	}

	/**
	 * Called by refreshFollowedTopics after each successful topics load; hasFollowed is false
	 * exactly when count is 0.
	 */
	public void notifyFollowedChanged(boolean hasFollowed, int count) {
		if (null != followListeners) {
			for (TopicFollowListener li : followListeners) {
				li.onFollowedChanged(hasFollowed, count);
			}
		}
	}

	private ArrayList<RefreshListener> refreshListeners = new ArrayList<UserManager.RefreshListener>();

	public void addRefreshListener(RefreshListener listener) {
		if (listener != null && !refreshListeners.contains(listener)) {
			refreshListeners.add(listener);
		}
	}

	public void removeRefreshListener(RefreshListener listener) {
		if (listener != null && refreshListeners.contains(listener)) {
			refreshListeners.remove(listener);
		}
	}

	/**
	 * Calls onRefresh on each registered listener in registration order.
	 */
	public void notifyRefresh() {
		if (null != refreshListeners) {
			for (RefreshListener li : refreshListeners) {
				li.onRefresh();
			}
		}
	}

	public static interface RefreshListener {

		void onRefresh();
	}

	/** A logged-in user pressed publish; counted as a button-click event like the shoot buttons. */
	public static void onPublishClick() {
		UmengReporter.onEvent("Action_ButtonClick_Publish");
	}

	/**
	 * The first call has a side effect, because the constructor registers the refresh listener
	 * with InteractionManager.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new UserManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Clears the static user only in memory, since nothing is saved here. The listener lists go
	 * away with the old instance, and the next getInstance builds a new manager that registers
	 * again.
	 */
	public void destroy() {
		InteractionManager.getInstance().removeListener(refreshListener);
		if (refreshListener != null) {
			refreshListener = null;
		}
		if (currentUser != null) {
			currentUser = null;
		}
		if (instance != null) {
			instance = null;
		}
	}
}
