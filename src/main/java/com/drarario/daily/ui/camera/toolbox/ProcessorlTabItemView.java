package com.drarario.daily.ui.camera.toolbox;

import android.content.Context;
import android.util.AttributeSet;

import com.drarario.daily.ui.material.MaterialTabItemView;

/**
 * A tab of the processor tool box; it looks and behaves like a material tab.
 */
public class ProcessorlTabItemView extends MaterialTabItemView {

	public ProcessorlTabItemView(Context context) {
		super(context);
	}

	public ProcessorlTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
