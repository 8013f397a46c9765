// Stand-in for the app's Android-Skin-Loader style skin library (no artifact): its debug log.
package skin.loader.lib.core.util;

import android.util.Log;

public class Trace {

	private static final String TAG = "SkinLoader";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
