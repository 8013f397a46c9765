/*
 * Fragment base that forwards dynamic skin requests to its host activity. onAttach keeps the
 * activity as an IDynamicNewView when it implements one, onDetach drops it, and applyDynamicViews
 * throws when no such host is attached.
 */
package com.drarario.daily.skin;

import skin.loader.lib.core.attr.AttributeEntry;
import skin.loader.lib.core.listener.IDynamicNewView;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import in.srain.cube.app.CubeFragment;

import java.util.List;

public abstract class SkinBaseFragment extends CubeFragment implements IDynamicNewView {

	private IDynamicNewView skinCallback;
	private LayoutInflater inflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not an IDynamicNewView leaves the callback null instead of failing
		// attach; the error only surfaces if applyDynamicViews is called.
		try {
			// Added for dynamic skin feature.
			skinCallback = (IDynamicNewView) activity;
		} catch (ClassCastException e) {
			skinCallback = null;
		}
	}

	@Override
	public void applyDynamicViews(View rootView, List<AttributeEntry> views) {
		if (skinCallback != null) {
			skinCallback.applyDynamicViews(rootView, views);
		} else {
			throw new RuntimeException("IDynamicNewView should be implements !");
		}
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		// Uses the activity's inflater so fragment inflation goes through whatever factory the
		// host installed, such as a SkinFactory.
		return getActivity().getLayoutInflater();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (skinCallback != null) {
			skinCallback = null;
		}
	}
}
