/*
 * Base Activity that sends layout inflation through a SkinFactory and repaints when the theme
 * changes. onCreate installs the factory on the window's LayoutInflater, onResume registers with
 * ThemeColors, and onSkinChanged reapplies the theme unless setSkinEnabled(false) was called.
 * onDestroy unregisters and releases the factory, after which the view helpers do nothing.
 */
package com.drarario.daily.skin;

import skin.loader.lib.core.attr.AttributeEntry;
import skin.loader.lib.core.listener.IDynamicNewView;
import skin.loader.lib.core.listener.SkinChangeListener;
import skin.loader.lib.core.manager.SkinFactory;
import skin.loader.lib.core.manager.ThemeColors;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.List;

public class SkinBaseActivity extends Activity implements IDynamicNewView, SkinChangeListener {

	private SkinFactory skinFactory;
	private boolean skinEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		skinFactory = new SkinFactory();
		// Installed right after super.onCreate so views inflated by a subclass's setContentView
		// pass through the factory.
		getLayoutInflater().setFactory(skinFactory);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThemeColors.getInstance().addListener((SkinChangeListener) this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThemeColors.getInstance().removeListener(this);

		// release layoutinflater factory and necessary resource
		if (skinFactory != null) {
			skinFactory.release();
			skinFactory = null;
		}
	}

	protected void createSkinView(View parentView, String name, int attributeSet) {
		// Guarded because skinFactory is null once onDestroy has run.
		if (skinFactory != null) {
			skinFactory.createView(this, parentView, name, attributeSet);
		}
	}

	protected void applySkinViews(View rootView, List<AttributeEntry> views) {
		if (skinFactory != null) {
			skinFactory.applyViews(this, rootView, views);
		}
	}

	/**
	 * Enable skin feature of current window
	 */
	final protected void setSkinEnabled(boolean enabled) {
		this.skinEnabled = enabled;
	}

	/**
	 * 接收皮肤改变事件
	 */
	@Override
	public void onSkinChanged() {
		// Skips repainting when disabled through setSkinEnabled or after onDestroy has cleared the
		// factory.
		if (skinEnabled && skinFactory != null) {
			skinFactory.applyTheme();
		}
	}

	/**
	 * Entry point for views created outside normal inflation, such as those a SkinBaseFragment
	 * forwards here; it applies them the same way as applySkinViews.
	 */
	@Override
	public void applyDynamicViews(View root, List<AttributeEntry> views) {
		if (skinFactory != null) {
			skinFactory.applyViews(this, root, views);
		}
	}
}
