/*
 * Draws an ImageViewTouch picture with stickers on top and routes each touch to one of three
 * things. While a label is being placed, every event moves that label by raw screen deltas until
 * the finger lifts. Otherwise ACTION_DOWN looks for the top-most sticker under the finger, selects
 * it and remembers which part was hit. MOVE events for a move or grow hit go to that sticker's
 * onMouseMove. An UP on its delete or mirror handle calls its listener. Touches that hit no
 * sticker go to the superclass, which zooms and pans the picture.
 */
package com.drarario.daily.ui.camera.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A zoomable picture with stickers (MyHighlightView) drawn over it and labels placed on it.
 * Touches on a sticker move, scale, mirror or delete it; other touches zoom the picture.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

	private final List<MyHighlightView> highlightViews = new ArrayList<MyHighlightView>();
	private final List<LabelView> labels = new ArrayList<LabelView>();
	private MyHighlightView selected;
	/**
	 * Set on each ACTION_DOWN and held for the rest of that gesture; any value other than NONE
	 * makes this view consume the gesture.
	 */
	private int motionEdge = MyHighlightView.NONE;
	private float lastX;
	private float lastY;

	private LabelView currentLabel;
	private float labelX;
	private float labelY;

	public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The same sticker is never added twice, so it cannot be drawn or hit-tested twice.
	 */
	public void addHighlightView(MyHighlightView view) {
		if (!highlightViews.contains(view)) {
			highlightViews.add(view);
			invalidate();
		}
	}

	public void removeHightlightView(MyHighlightView view) {
		highlightViews.remove(view);
		if (selected == view) {
			selected = null;
		}
		invalidate();
	}

	/**
	 * Only one sticker is selected at a time: the previous one is deselected first. null just
	 * clears the selection.
	 */
	public void setSelectedHighlightView(MyHighlightView view) {
		if (selected != null) {
			selected.setSelected(false);
		}
		selected = view;
		if (selected != null) {
			selected.setSelected(true);
		}
		invalidate();
	}

	public void addLabel(LabelView label) {
		labels.add(label);
	}

	public void removeLabel(LabelView label) {
		labels.remove(label);
		if (currentLabel == label) {
			currentLabel = null;
		}
	}

	/** The label that follows the finger until it is lifted, starting at rawX,rawY. */
	public void setCurrentLabel(LabelView label, float rawX, float rawY) {
		// labelX and labelY must be raw screen coordinates, since they are compared with getRawX
		// and getRawY in onTouchEvent.
		currentLabel = label;
		labelX = rawX;
		labelY = rawY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (MyHighlightView view : highlightViews) {
			// Every sticker is given the current zoom and pan before it draws, so stickers follow
			// the picture.
			view.setImageMatrix(getImageViewMatrix());
			view.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentLabel != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// Deltas are cut to whole pixels for the label's margins. The stored position
				// advances by that same whole amount, so the fraction carries over. A move of 10.7
				// shifts the label 10 and keeps 0.7 for the next event.
				int dx = (int) (event.getRawX() - labelX);
				int dy = (int) (event.getRawY() - labelY);
				currentLabel.moveBy(dx, dy);
				labelX += dx;
				labelY += dy;
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				currentLabel = null;
			}
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			motionEdge = MyHighlightView.NONE;
			// Searched from the end, the last-added sticker drawn on top, so the one the user sees
			// gets the touch.
			for (int i = highlightViews.size() - 1; i >= 0; i--) {
				MyHighlightView view = highlightViews.get(i);
				int edge = view.getHit(x, y);
				if (edge != MyHighlightView.NONE) {
					setSelectedHighlightView(view);
					motionEdge = edge;
					break;
				}
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Delete and mirror hits ignore movement; only move and grow hits change the sticker.
			if (selected != null && (motionEdge == MyHighlightView.MOVE || motionEdge == MyHighlightView.GROW)) {
				selected.onMouseMove(motionEdge, lastX, lastY, x, y);
				lastX = x;
				lastY = y;
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Delete and mirror fire on lift, not on press, and only when the pressed sticker has
			// a listener.
			if (selected != null && selected.getListener() != null) {
				if (motionEdge == MyHighlightView.DELETE) {
					selected.getListener().onDeleteTap();
				} else if (motionEdge == MyHighlightView.MIRROR) {
					selected.getListener().onMirrorTap();
				}
			}
			break;
		default:
			break;
		}
		if (motionEdge != MyHighlightView.NONE) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
