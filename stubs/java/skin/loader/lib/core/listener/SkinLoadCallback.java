// Stand-in for the app's Android-Skin-Loader style skin library (no artifact): progress of
// loading a skin file.
package skin.loader.lib.core.listener;

public interface SkinLoadCallback {
	void onStart();

	void onSuccess();

	void onFail();
}
