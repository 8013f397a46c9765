// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): makes the IWXAPI. WeChat is never reached: every
// request handed to sendReq is recorded in sentRequests and reported sent, and the reported
// WeChat version supports sharing to the timeline. A sign-in request (SendAuth.Req) is answered
// as if the user agreed: WeChat answers through the app's entry point, which hands its intent to
// handleIntent; here the answer, a token built from the app id, scope and state, goes on the main
// thread to the handler last given to handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** WeChat 4.2, the first with timeline sharing. */
	public static final int SUPPORTED_API = 0x21020001;

	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
				handler = eventHandler;
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORTED_API;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				if (req instanceof SendAuth.Req) {
					final SendAuth.Req auth = (SendAuth.Req) req;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							SendAuth.Resp resp = new SendAuth.Resp();
							resp.errCode = BaseResp.ERR_OK;
							resp.transaction = auth.transaction;
							resp.state = auth.state;
							resp.token = "wx-" + appId + "-" + Integer.toHexString((auth.scope + "|" + auth.state).hashCode());
							if (handler != null) {
								handler.onResp(resp);
							}
						}
					});
				}
				return true;
			}
		};
	}
}
