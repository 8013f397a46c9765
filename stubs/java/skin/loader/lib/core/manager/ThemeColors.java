// Stand-in for the app's Android-Skin-Loader style skin manager (no artifact; the app names it
// ThemeColors, SkinManager, SkinResources, ColorResources and a.a.a.a.d.b under many packages).
// It is a skin loader with no external skin loaded: colours and drawables come from the app's own
// resources. Loading an external skin file is not supported here, so load() reports onFail and
// the default theme stays; listeners are told when the theme is restored.
package skin.loader.lib.core.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import skin.loader.lib.core.listener.SkinChangeListener;
import skin.loader.lib.core.listener.SkinLoadCallback;

public class ThemeColors {

	private static final ThemeColors INSTANCE = new ThemeColors();

	private Context context;
	private boolean externalSkin;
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

	/** Loads the skin saved earlier; none is ever saved here, so the default theme stays. */
	public void loadSkin() {
		externalSkin = false;
	}

	public void load(String skinPath, SkinLoadCallback callback) {
		if (callback != null) {
			callback.onStart();
			callback.onFail();
		}
	}

	public void restoreDefaultTheme() {
		externalSkin = false;
		notifySkinChanged();
	}

	public boolean isExternalSkin() {
		return externalSkin;
	}

	public int getColor(int resId) {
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
