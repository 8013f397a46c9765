// Stand-in for the app's Android-Skin-Loader style skin manager (no artifact; the app names it
// ThemeColors, SkinManager, SkinResources, ColorResources and a.a.a.a.d.b under many packages).
// Colours and drawables come from the app's own resources. A skin file is read in a plain format
// of this stand-in, not the library's skin APK: a Java properties file mapping colour resource
// names to colours (color_main=#FF8C3A32). While a skin is loaded, getColor answers from it for
// the names it holds; its path is kept in preferences so loadSkin() brings it back at start.
// Listeners are told when a skin is loaded and when the default theme is restored.
package skin.loader.lib.core.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import skin.loader.lib.core.listener.SkinChangeListener;
import skin.loader.lib.core.listener.SkinLoadCallback;

public class ThemeColors {

	private static final ThemeColors INSTANCE = new ThemeColors();
	private static final String PREFS = "skin_loader";
	private static final String KEY_SKIN_PATH = "skin_path";

	private Context context;
	private boolean externalSkin;
	private Map<String, Integer> skinColors;
	private final List<SkinChangeListener> listeners = new ArrayList<SkinChangeListener>();

	public static ThemeColors getInstance() {
		return INSTANCE;
	}

	public static Resources resources() {
		return INSTANCE.context.getResources();
	}

	public void init(Application application) {
		this.context = application.getApplicationContext();
	}

	/** Loads the skin saved by the last successful load() if its file is still there, else the default theme. */
	public void loadSkin() {
		skinColors = null;
		externalSkin = false;
		String path = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SKIN_PATH, null);
		if (path != null && new File(path).exists()) {
			load(path, null);
		}
	}

	public void load(String skinPath, SkinLoadCallback callback) {
		if (callback != null) {
			callback.onStart();
		}
		Map<String, Integer> colors = new HashMap<String, Integer>();
		try {
			Properties skin = new Properties();
			InputStream in = new FileInputStream(skinPath);
			try {
				skin.load(in);
			} finally {
				in.close();
			}
			for (String name : skin.stringPropertyNames()) {
				colors.put(name, Color.parseColor(skin.getProperty(name).trim()));
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onFail();
			}
			return;
		}
		skinColors = colors;
		externalSkin = true;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SKIN_PATH, skinPath).apply();
		notifySkinChanged();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void restoreDefaultTheme() {
		skinColors = null;
		externalSkin = false;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_SKIN_PATH).apply();
		notifySkinChanged();
	}

	public boolean isExternalSkin() {
		return externalSkin;
	}

	public int getColor(int resId) {
		if (skinColors != null) {
			Integer color = skinColors.get(context.getResources().getResourceEntryName(resId));
			if (color != null) {
				return color;
			}
		}
		return context.getResources().getColor(resId);
	}

	public Drawable getDrawable(int resId) {
		return context.getResources().getDrawable(resId);
	}

	public void addListener(SkinChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SkinChangeListener listener) {
		listeners.remove(listener);
	}

	private void notifySkinChanged() {
		for (SkinChangeListener l : new ArrayList<SkinChangeListener>(listeners)) {
			l.onSkinChanged();
		}
	}
}
