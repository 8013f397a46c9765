// Stand-in for the app's Android-Skin-Loader style skin library (no artifact; the app names this
// class under several packages): one skinnable attribute of a view, e.g. ("src", R.drawable.x).
package skin.loader.lib.core.attr;

public class AttributeEntry {

	public final String attrName;
	public final int resId;

	public AttributeEntry(String attrName, int resId) {
		this.attrName = attrName;
		this.resId = resId;
	}
}
