// Stand-in for Tiny's FileBatchCallback (com.zxy.tiny, not served here), in the two-argument form
// of older Tiny: the result of compressing a batch of files.
package com.zxy.tiny.callback;

public interface FileBatchCallback {
	void callback(boolean isSuccess, String[] outfile);
}
