// Stand-in for the Qiniu Android SDK's UploadOptions (com.qiniu.android.storage): extra upload
// options; the app passes none.
package com.qiniu.android.storage;

public final class UploadOptions {
}
