// Stand-in that shadows supertooltips 3.0.0's ToolTip (com.nhaarman.supertooltips): the app was
// built against a fork whose ToolTip also has d(int) (the title bar height, kept as a top offset)
// and the nested flash-mode holder a_2 (icon, label, mode) that CameraActivity and ToolItemView
// use. It keeps every getter the served ToolTipView reads, so ToolTipView and
// ToolTipRelativeLayout of the served library still draw it.
package com.nhaarman.supertooltips;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ToolTip {

	public enum AnimationType {
		FROM_MASTER_VIEW, FROM_TOP, NONE
	}

	/** A flash mode entry of the camera's tooltip: icon a, label b, mode c. */
	public static class a_2 {
		public Drawable a;
		public String b;
		public String c;

		public void a(Drawable icon, String label) {
			this.a = icon;
			this.b = label;
		}
	}

	private int color;
	private View contentView;
	private boolean shouldShowShadow;
	private int topOffset;

	public ToolTip withColor(int color) {
		this.color = color;
		return this;
	}

	public ToolTip withContentView(View view) {
		this.contentView = view;
		return this;
	}

	public ToolTip withShadow() {
		this.shouldShowShadow = true;
		return this;
	}

	/** The height above the tooltip's area (the title bar), in pixels. */
	public ToolTip d(int offset) {
		this.topOffset = offset;
		return this;
	}

	public CharSequence getText() {
		return null;
	}

	public int getTextResId() {
		return 0;
	}

	public int getColor() {
		return color;
	}

	public int getTextColor() {
		return 0;
	}

	public View getContentView() {
		return contentView;
	}

	public AnimationType getAnimationType() {
		return AnimationType.FROM_MASTER_VIEW;
	}

	public boolean shouldShowShadow() {
		return shouldShowShadow;
	}

	public Typeface getTypeface() {
		return null;
	}
}
