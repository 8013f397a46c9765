// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): receives
// WeChat's requests and answers through IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
