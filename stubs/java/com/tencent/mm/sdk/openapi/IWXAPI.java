// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): the app's handle to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
