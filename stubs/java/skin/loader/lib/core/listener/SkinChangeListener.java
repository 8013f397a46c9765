// Stand-in for the app's Android-Skin-Loader style skin library (no artifact): told when the
// skin changes.
package skin.loader.lib.core.listener;

public interface SkinChangeListener {
	void onSkinChanged();
}
