/*
 * login saves the Callback and sends a SendAuth request carrying LOGIN_STATE. WeChat's reply
 * reaches onResp, which takes the saved callback and passes the token only when the reply is OK
 * and echoes that state.
 */
package com.drarario.daily.logic.auth.wechat;

import android.content.Intent;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.logic.auth.AuthProvider;
import com.drarario.daily.util.Logger;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Holds the app's WeChat handle (also used for sharing) and runs WeChat sign-in; the token and
 * state go to onResultWithExtra.
 */
public class WeChatAuthManager extends AuthProvider implements IWXAPIEventHandler {
	private static final String TAG = WeChatAuthManager.class.getSimpleName();
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String LOGIN_STATE = "drarario_wechat_login";

	private static WeChatAuthManager instance;

	private IWXAPI api;
	/**
	 * Holds one login at a time: a second login before a reply replaces the first one's callback.
	 */
	private Callback pendingCallback;

	public static synchronized WeChatAuthManager getInstance() {
		if (instance == null) {
			instance = new WeChatAuthManager();
		}
		return instance;
	}

	public IWXAPI getApi() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), APP_ID);
		}
		return api;
	}

	/**
	 * Registers the app with WeChat; WeChat's answers come back to this manager.
	 */
	public void register() {
		getApi().registerApp(APP_ID);
		getApi().handleIntent(new Intent(), this);
	}

	@Override
	public void login(Callback callback) {
		pendingCallback = callback;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = LOGIN_STATE;
		getApi().sendReq(req);
	}

	@Override
	public void logout() {
		// Only forgets a pending login; nothing is sent to WeChat.
		pendingCallback = null;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other responses leave the pending callback in place.
		if (!(resp instanceof SendAuth.Resp)) {
			return;
		}
		Callback callback = pendingCallback;
		// Cleared before the checks, so a failed or mismatched reply also ends the login without
		// calling back.
		pendingCallback = null;
		SendAuth.Resp auth = (SendAuth.Resp) resp;
		if (resp.errCode != BaseResp.ERR_OK || !LOGIN_STATE.equals(auth.state)) {
			Logger.debug(TAG, "login failed: " + resp.errCode);
			return;
		}
		if (callback != null) {
			// The state passed on is always LOGIN_STATE, as checked above.
			callback.onResultWithExtra(auth.token, auth.state);
		}
	}
}
