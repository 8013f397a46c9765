// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): the sign-in
// request and its answer (token and state).
package com.tencent.mm.sdk.openapi;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String token;
		public String state;
	}
}
