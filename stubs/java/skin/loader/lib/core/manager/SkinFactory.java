// Stand-in for the app's Android-Skin-Loader style inflater factory (no artifact). A layout marks a
// view for the skin with skin:enable="true" (xmlns:skin="http://schemas.android.com/android/skin");
// the factory creates such views itself and remembers their background and textColor attributes
// that name a colour or drawable resource. It also remembers the skinnable attributes the app
// registers for its views in code (background, textColor, src), and sets all of them from
// ThemeColors now and on every applyTheme().
package skin.loader.lib.core.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.loader.lib.core.attr.AttributeEntry;

public class SkinFactory implements LayoutInflater.Factory {

	private final Map<View, List<AttributeEntry>> skinViews = new WeakHashMap<View, List<AttributeEntry>>();

	private static final String SKIN_NAMESPACE = "http://schemas.android.com/android/skin";
	private static final String[] VIEW_PACKAGES = {"android.widget.", "android.webkit.", "android.view."};

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (!attrs.getAttributeBooleanValue(SKIN_NAMESPACE, "enable", false)) {
			return null;
		}
		View view = createMarkedView(name, context, attrs);
		if (view == null) {
			return null;
		}
		List<AttributeEntry> skinAttrs = new ArrayList<AttributeEntry>();
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String attrName = attrs.getAttributeName(i);
			int resId = attrs.getAttributeResourceValue(i, 0);
			if (("background".equals(attrName) || "textColor".equals(attrName)) && resId != 0) {
				String type = context.getResources().getResourceTypeName(resId);
				if ("color".equals(type) || "drawable".equals(type)) {
					skinAttrs.add(new AttributeEntry(attrName, resId));
				}
			}
		}
		applyViews(context, view, skinAttrs);
		return view;
	}

	/** Creates the view as the inflater would (a bare tag names a framework class); null if none is found. */
	private static View createMarkedView(String name, Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (String prefix : name.indexOf('.') >= 0 ? new String[] {null} : VIEW_PACKAGES) {
			try {
				return inflater.createView(context, name, prefix, attrs);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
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
