// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
