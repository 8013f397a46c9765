// Stand-in that shadows supertooltips 3.0.0's ToolTip (com.nhaarman.supertooltips): the app was
// built against a fork whose ToolTip also has withTopOffset(int) (the title bar height) and the
// nested flash-mode holder ToolItem (icon, label, mode) that CameraActivity and ToolItemView use.
// It keeps every getter the served ToolTipView reads, so ToolTipView and ToolTipRelativeLayout of
// the served library still draw it.
package com.nhaarman.supertooltips;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ToolTip {

	public enum AnimationType {
		FROM_MASTER_VIEW, FROM_TOP, NONE
	}

	/** A flash mode entry of the camera's tooltip: its icon, label and mode. */
	public static class ToolItem {
		public Drawable icon;
		public String label;
		public String mode;

		public void setIconAndLabel(Drawable icon, String label) {
			this.icon = icon;
			this.label = label;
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
	public ToolTip withTopOffset(int offset) {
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
