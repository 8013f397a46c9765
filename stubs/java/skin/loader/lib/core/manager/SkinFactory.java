// Stand-in for the app's Android-Skin-Loader style inflater factory (no artifact): leaves view
// creation to the inflater, remembers the skinnable attributes the app registers for its views
// (background, textColor, src) and sets them from ThemeColors now and on every applyTheme().
package skin.loader.lib.core.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import skin.loader.lib.core.attr.AttributeEntry;

public class SkinFactory implements LayoutInflater.Factory {

	private final Map<View, List<AttributeEntry>> skinViews = new LinkedHashMap<View, List<AttributeEntry>>();

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return null;
	}

	public void createView(Context context, View view, String attrName, int resId) {
		List<AttributeEntry> attrs = new ArrayList<AttributeEntry>();
		attrs.add(new AttributeEntry(attrName, resId));
		applyViews(context, view, attrs);
	}

	public void applyViews(Context context, View view, List<AttributeEntry> attrs) {
		if (view == null || attrs == null) {
			return;
		}
		List<AttributeEntry> known = skinViews.get(view);
		if (known == null) {
			known = new ArrayList<AttributeEntry>();
			skinViews.put(view, known);
		}
		known.addAll(attrs);
		for (AttributeEntry attr : attrs) {
			apply(view, attr);
		}
	}

	public void applyTheme() {
		for (Map.Entry<View, List<AttributeEntry>> e : skinViews.entrySet()) {
			for (AttributeEntry attr : e.getValue()) {
				apply(e.getKey(), attr);
			}
		}
	}

	public void release() {
		skinViews.clear();
	}

	private static void apply(View view, AttributeEntry attr) {
		ThemeColors colors = ThemeColors.getInstance();
		String type = view.getResources().getResourceTypeName(attr.resId);
		if ("background".equals(attr.attrName)) {
			if ("color".equals(type)) {
				view.setBackgroundColor(colors.getColor(attr.resId));
			} else {
				view.setBackground(colors.getDrawable(attr.resId));
			}
		} else if ("textColor".equals(attr.attrName) && view instanceof TextView) {
			((TextView) view).setTextColor(colors.getColor(attr.resId));
		} else if ("src".equals(attr.attrName) && view instanceof ImageView) {
			((ImageView) view).setImageDrawable(colors.getDrawable(attr.resId));
		}
	}
}
