package com.drarario.daily.logic.auth;

/**
 * A third-party sign-in (QQ, Weibo, WeChat). The result is the provider's access token, which
 * UserManager hands to the server's login.
 */
public abstract class AuthProvider {

	public interface Callback {
		void onResult(String accessToken);

		void onResultWithExtra(String accessToken, String secretToken);
	}

	public abstract void login(Callback callback);

	public abstract void logout();

	/**
	 * Text for a stored login type ("qq", "sina", "wechat"); other types show as given.
	 */
	public static String getLabel(String loginType) {
		if ("qq".equalsIgnoreCase(loginType)) {
			return "QQ登录";
		} else if ("sina".equalsIgnoreCase(loginType)) {
			return "微博登录";
		} else if ("wechat".equalsIgnoreCase(loginType)) {
			return "微信登录";
		}
		return loginType == null ? "" : loginType;
	}
}
