package com.drarario.daily.ui.danmaku;

import android.view.View;

/**
 * A tapped danmaku item is raised above the others.
 */
class DanmuClickListener implements View.OnClickListener {

	private final LightDanmakuView view;

	DanmuClickListener(LightDanmakuView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		v.bringToFront();
		view.invalidate();
	}
}
