package com.drarario.daily.logic.share;

import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.R;

class CameraShareTestAccess {
	static View first(View v) {
		if (!v.isShown()) return null;
		if (v.getId() == R.id.tab_share && v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = first(((ViewGroup) v).getChildAt(i)); if (f != null) return f; }
		return null;
	}
}
