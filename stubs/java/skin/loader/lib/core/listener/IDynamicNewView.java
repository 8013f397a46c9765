// Stand-in for the app's Android-Skin-Loader style skin library (no artifact): a host that skins
// views created in code.
package skin.loader.lib.core.listener;

import android.view.View;

import java.util.List;

import skin.loader.lib.core.attr.AttributeEntry;

public interface IDynamicNewView {
	void applyDynamicViews(View view, List<AttributeEntry> attrs);
}
