// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): an answer from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public static final int ERR_OK = 0;

	public int errCode;
	public String transaction;
}
