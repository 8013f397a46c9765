/*
 * Same skin wiring as SkinBaseActivity, but for a CubeFragmentActivity whose LayoutInflater may
 * already have a factory set. onCreate uses reflection to clear the inflater's private mFactorySet
 * flag before installing a SkinFactory; if that fails the exception is printed, and if it fails
 * before the factory is created, skinFactory stays null and every skin method does nothing.
 * Listener registration in onResume and release in onDestroy follow the same order as the plain
 * Activity version.
 */
package com.drarario.daily.skin;

import skin.loader.lib.core.attr.AttributeEntry;
import skin.loader.lib.core.listener.IDynamicNewView;
import skin.loader.lib.core.listener.SkinChangeListener;
import skin.loader.lib.core.manager.SkinFactory;
import skin.loader.lib.core.manager.ThemeColors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import in.srain.cube.app.CubeFragmentActivity;

import java.lang.reflect.Field;
import java.util.List;

public class SkinBaseFragmentActivity extends CubeFragmentActivity implements IDynamicNewView, SkinChangeListener {

	private SkinFactory skinFactory;
	private boolean skinEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// LayoutInflater.setFactory throws once a factory has been set, and clearing
			// mFactorySet lets this second setFactory call go through.
			Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
			field.setAccessible(true);
			field.setBoolean(getLayoutInflater(), false);
			// 可以设置mFactory
			skinFactory = new SkinFactory();
			// skinFactory is assigned before this call, so if setFactory throws, the field is
			// non-null even though the inflater never got it.
			getLayoutInflater().setFactory(skinFactory);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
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

		if (skinFactory != null) {
			skinFactory.release();
			skinFactory = null;
		}
	}

	protected void createSkinView(View parentView, String name, int attributeSet) {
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

	@Override
	public void onSkinChanged() {
		if (skinEnabled && skinFactory != null) {
			skinFactory.applyTheme();
		}
	}

	@Override
	public void applyDynamicViews(View root, List<AttributeEntry> views) {
		if (skinFactory != null) {
			skinFactory.applyViews(this, root, views);
		}
	}

	@Override
	protected String getCloseWarning() {
		return null;
	}

	@Override
	protected int getFragmentContainerId() {
		return 0;
	}
}
