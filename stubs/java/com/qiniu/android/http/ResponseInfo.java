// Stand-in for the Qiniu Android SDK's ResponseInfo (com.qiniu.android.http): the outcome of an
// upload request as the stand-in UploadManager saw it.
package com.qiniu.android.http;

public final class ResponseInfo {

	/** Status for a request that never got an HTTP answer. */
	public static final int NetworkError = -1;

	public final int statusCode;
	public final String reqId;
	public final String xlog;
	public final String xvia;
	public final String error;
	public final long duration;
	public final String path;

	public ResponseInfo(int statusCode, String reqId, String xlog, String xvia, String error, long duration, String path) {
		this.statusCode = statusCode;
		this.reqId = reqId;
		this.xlog = xlog;
		this.xvia = xvia;
		this.error = error;
		this.duration = duration;
		this.path = path;
	}
}
