/*
 * Frame page of the material grid. It reads the package's frames from PARAM_FRAMES, shows each one
 * in a FramesItemView and dispatches taps without a base frame.
 */
package com.drarario.daily.ui.material.frame;

import android.os.Bundle;
import android.view.View;

import com.drarario.daily.api.model.Frame;
import com.drarario.daily.api.model.Frames;
import com.drarario.daily.ui.home.FramesItemView;
import com.drarario.daily.ui.material.MaterialGridFragment;

import java.util.List;

/**
 * The frames of a material package.
 */
public class FramesFragment extends MaterialGridFragment<Frame> {

	public static final String PARAM_FRAMES = "param_frames";

	@Override
	protected List<Frame> materialsFrom(Bundle arguments) {
		// The Frames object in the arguments is returned as the list; a missing key gives null,
		// which the base class skips.
		return (Frames) arguments.getSerializable(PARAM_FRAMES);
	}

	@Override
	protected View createItemView() {
		// Built with the host activity as context; the grid adapter reuses these views when it
		// passes a convertView.
		return new FramesItemView(getActivity());
	}

	@Override
	protected void bindItemView(View view, Frame frame) {
		((FramesItemView) view).setData(frame);
	}

	/** A frame is the base itself. */
	@Override
	protected boolean withBaseFrame() {
		// false tells dispatchMaterial to add no base frame under the chosen frame.
		return false;
	}
}
