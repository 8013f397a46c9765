/*
 * Holds a stack of pictures, draws them in order, and applies touch gestures to the top picture
 * only, which is the last one added. Each gesture edits that item's own matrix in place. lastX,
 * lastY and lastSpan carry the previous midpoint and finger distance from one event to the next.
 * Each MOVE applies just the change since the last event. Every down or up of a finger resets
 * these values, so the picture does not jump when the finger count changes.
 */
package com.drarario.daily.ui.camera.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its pictures with their matrices. One finger pans the top picture, two fingers zoom it
 * about their midpoint.
 */
public class DrawingView extends View {

	private final List<CropImageItem> items = new ArrayList<CropImageItem>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private float lastX;
	private float lastY;
	private float lastSpan;

	public DrawingView(Context context) {
		super(context);
	}

	public void addBitmap(CropImageItem item) {
		items.add(item);
		invalidate();
	}

	/**
	 * Returns the live list, so callers see later additions and can read each item's current
	 * matrix.
	 */
	public List<CropImageItem> getViews() {
		return items;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (CropImageItem item : items) {
			// Recycled or missing bitmaps are skipped instead of drawn.
			if (item.bitmap != null && !item.bitmap.isRecycled()) {
				canvas.drawBitmap(item.bitmap, item.getMatrix(), paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With nothing to move the gesture is left unclaimed, so the parent view can handle it.
		if (items.isEmpty()) {
			return false;
		}
		CropImageItem item = items.get(items.size() - 1);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan = span(event);
			lastX = midX(event);
			lastY = midY(event);
			return true;
		// The lifted finger still reports a position in this event. The resets below take their
		// baselines from the fingers that remain, so the next MOVE measures from where they are.
		case MotionEvent.ACTION_POINTER_UP:
			// keep panning with the finger that stays down
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			if (event.getPointerCount() > 2) {
				// two or more fingers stay down: keep zooming about the first two of them
				int other = event.getActionIndex() <= 1 ? 2 : 1;
				lastX = (event.getX(remaining) + event.getX(other)) / 2f;
				lastY = (event.getY(remaining) + event.getY(other)) / 2f;
				lastSpan = (float) Math.hypot(event.getX(remaining) - event.getX(other),
						event.getY(remaining) - event.getY(other));
				return true;
			}
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			return true;
		case MotionEvent.ACTION_MOVE:
			float x = event.getPointerCount() > 1 ? midX(event) : event.getX();
			float y = event.getPointerCount() > 1 ? midY(event) : event.getY();
			// Pans by how far the midpoint, or the single finger, moved since the last event.
			item.getMatrix().postTranslate(x - lastX, y - lastY);
			if (event.getPointerCount() > 1) {
				float span = span(event);
				// Zooms about the current midpoint by the ratio of finger distances; a span going
				// from 100 to 150 scales by 1.5. A zero span is skipped so the ratio never divides
				// by zero or collapses the picture.
				if (lastSpan > 0 && span > 0) {
					item.getMatrix().postScale(span / lastSpan, span / lastSpan, x, y);
				}
				lastSpan = span;
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	/**
	 * These helpers only read pointers 0 and 1, so callers must make sure at least two fingers are
	 * down.
	 */
	private static float span(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private static float midX(MotionEvent e) {
		return (e.getX(0) + e.getX(1)) / 2f;
	}

	private static float midY(MotionEvent e) {
		return (e.getY(0) + e.getY(1)) / 2f;
	}
}
