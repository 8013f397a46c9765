/*
 * Paster page of the material grid. It reads the package's pasters from PARAM_PASTERS, shows each
 * one in a PastersItemView and dispatches taps with a base frame.
 */
package com.drarario.daily.ui.material.paster;

import android.os.Bundle;
import android.view.View;

import com.drarario.daily.api.model.Paster;
import com.drarario.daily.api.model.Pasters;
import com.drarario.daily.ui.home.PastersItemView;
import com.drarario.daily.ui.material.MaterialGridFragment;

import java.util.List;

/**
 * The pasters (stickers) of a material package.
 */
public class PastersFragment extends MaterialGridFragment<Paster> {

	public static final String PARAM_PASTERS = "param_pasters";

	@Override
	protected List<Paster> materialsFrom(Bundle arguments) {
		// The Pasters object in the arguments is returned as the list; a missing key gives null,
		// which the base class skips.
		return (Pasters) arguments.getSerializable(PARAM_PASTERS);
	}

	@Override
	protected View createItemView() {
		// Built with the host activity as context; the grid adapter reuses these views when it
		// passes a convertView.
		return new PastersItemView(getActivity());
	}

	@Override
	protected void bindItemView(View view, Paster paster) {
		((PastersItemView) view).setData(paster);
	}

	/** A paster goes on top of the base frame. */
	@Override
	protected boolean withBaseFrame() {
		// true tells dispatchMaterial to add the base frame beneath the paster.
		return true;
	}
}
