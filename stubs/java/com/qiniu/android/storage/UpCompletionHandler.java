// Stand-in for the Qiniu Android SDK's UpCompletionHandler (com.qiniu.android.storage): told
// when an upload ends.
package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
