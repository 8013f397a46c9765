// Stand-in for binIoter's GuideBuilder (the app imports it as com.guideview; not served here):
// collects the target view, the mask's look and the components, then creates the Guide.
package com.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

	public interface OnVisibilityChangedListener {
		void onShown();

		void onDismiss();
	}

	View targetView;
	int alpha = 255;
	int corner;
	int padding;
	boolean overlayTarget;
	boolean outsideTouchable;
	OnVisibilityChangedListener listener;
	final List<Component> components = new ArrayList<Component>();

	public GuideBuilder setTargetView(View v) {
		this.targetView = v;
		return this;
	}

	/** Mask opacity, 0..255. */
	public GuideBuilder setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	/** Corner radius of the highlight, in dp. */
	public GuideBuilder setHighTargetCorner(int corner) {
		this.corner = corner;
		return this;
	}

	/** Space around the target inside the highlight, in dp. */
	public GuideBuilder setHighTargetPadding(int padding) {
		this.padding = padding;
		return this;
	}

	/** true: the mask covers the target too (no hole). */
	public GuideBuilder setOverlayTarget(boolean overlay) {
		this.overlayTarget = overlay;
		return this;
	}

	/** true: touches outside the highlight reach the views below and dismiss the guide. */
	public GuideBuilder setOutsideTouchable(boolean touchable) {
		this.outsideTouchable = touchable;
		return this;
	}

	public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
		this.listener = listener;
		return this;
	}

	public GuideBuilder addComponent(Component component) {
		components.add(component);
		return this;
	}

	public Guide createGuide() {
		return new Guide(this);
	}
}
