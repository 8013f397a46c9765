/*
 * Supplies the publish tip to the guideview overlay: the shared view_guide_tip layout with its
 * text, anchored above the target and centred on it, with no horizontal offset.
 */
package com.drarario.daily.ui.guide.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.R;
import com.guideview.Component;

/**
 * Tip above the publish (video) entry.
 */
public class PublishGuideComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		TextView tip = (TextView) inflater.inflate(R.layout.view_guide_tip, null);
		tip.setText(R.string.s_guide_publish);
		return tip;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_TOP;
	}

	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return 0;
	}

	@Override
	public int getYOffset() {
		// Negative, unlike the other tips, because this one is anchored above its target.
		return -8;
	}
}
