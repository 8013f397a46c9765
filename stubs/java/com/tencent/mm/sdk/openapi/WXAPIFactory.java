// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): makes the IWXAPI. WeChat is never reached: every
// request handed to sendReq is recorded in sentRequests and reported sent, and the reported
// WeChat version supports sharing to the timeline.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** WeChat 4.2, the first with timeline sharing. */
	public static final int SUPPORTED_API = 0x21020001;

	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public int getWXAppSupportAPI() {
				return SUPPORTED_API;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				return true;
			}
		};
	}
}
