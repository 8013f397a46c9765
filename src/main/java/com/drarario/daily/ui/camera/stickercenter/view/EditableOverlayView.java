/*
 * A view that overlays one bitmap on its parent and moves it with its own matrix. placeIfNeeded
 * sets the first position on the first draw after the view has a size. onDraw draws the bitmap,
 * then the subclass content through the same matrix, then the frame and handles in view pixels
 * while in edit. onTouchEvent picks a mode on ACTION_DOWN from the handles and the bitmap body.
 * MOVE events translate, or scale and rotate, the matrix. On lift, a touch that never moved
 * becomes a delete, a to-top or a tap. A subclass answers these through the abstract hooks.
 * Touches that miss everything return false so views below can take them.
 */
package com.drarario.daily.ui.camera.stickercenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Common part of StickerView and BubbleTextView: a bitmap laid over its parent with its own
 * matrix. While in edit it shows a frame with a delete handle (top left), a scale/rotate handle
 * (bottom right) and, when enabled, a to-top handle (top right). Dragging the bitmap moves it.
 */
public abstract class EditableOverlayView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_SCALE = 2;
	private static final int MODE_DELETE = 3;
	private static final int MODE_TOP = 4;

	protected Bitmap bitmap;
	/**
	 * The one matrix from bitmap space to view space. Drawing, hit tests and the handles all go
	 * through it.
	 */
	protected final Matrix matrix = new Matrix();
	/**
	 * false until the first placement. setBitmap clears it so a new bitmap is placed again.
	 */
	private boolean placed = false;
	private boolean inEdit = false;
	private boolean topEnabled = false;
	/**
	 * When on, a press on the body brings this view to the front and calls onTopRequested straight
	 * away, without the to-top handle.
	 */
	private boolean bringTopOnFocus = false;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float handleRadius;

	private int mode = MODE_NONE;
	private final PointF last = new PointF();
	private final PointF down = new PointF();
	/**
	 * Becomes true once the finger strays more than half a handle radius from where it went down.
	 * Taps are only reported when this stays false.
	 */
	private boolean moved = false;

	public EditableOverlayView(Context context) {
		super(context);
		handleRadius = 12 * context.getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
		framePaint.setColor(Color.WHITE);
		handlePaint.setColor(Color.WHITE);
		handlePaint.setStrokeWidth(3);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		placed = false;
		// Clears the old bitmap's pan, zoom and turn so the next draw places the new one from
		// scratch.
		matrix.reset();
		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		setBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}

	/**
	 * Only changes what is drawn and which handles react; a press on the body while not in edit
	 * asks the subclass through onEditRequested rather than setting this itself.
	 */
	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		invalidate();
	}

	public boolean isInEdit() {
		return inEdit;
	}

	public void enableTop(boolean enabled) {
		topEnabled = enabled;
	}

	public void bringTopOnFocus(boolean enabled) {
		bringTopOnFocus = enabled;
	}

	protected abstract void onDeleteRequested();

	protected abstract void onEditRequested();

	protected abstract void onTopRequested();

	/** A touch that went down and up on the bitmap without moving. */
	protected void onTapped() {
	}

	/** Draws what goes on the bitmap, in bitmap coordinates (the matrix is applied). */
	protected void onDrawContent(Canvas canvas) {
	}

	/** First placement: centred, the longer side at most half the view's width. */
	private void placeIfNeeded() {
		// Before layout the view has no size. Placement is left for a later draw instead of being
		// based on zero.
		if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Shrinks only, never enlarges. On a 1080-wide view an 800 by 600 bitmap gets min(1, 540 /
		// 800) = 0.675, about 540 by 405, centred.
		float scale = Math.min(1f, getWidth() / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
		placed = true;
	}

	/**
	 * Corners in view pixels, in the order top-left, top-right, bottom-right, bottom-left. Delete
	 * uses 0,1; scale uses 4,5; to-top uses 2,3.
	 */
	private float[] corners() {
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float[] pts = { 0, 0, w, 0, w, h, 0, h };
		matrix.mapPoints(pts);
		return pts;
	}

	private PointF center() {
		float[] pts = { bitmap.getWidth() / 2f, bitmap.getHeight() / 2f };
		matrix.mapPoints(pts);
		return new PointF(pts[0], pts[1]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		placeIfNeeded();
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		int sc = canvas.save();
		// Subclass content is drawn under the same matrix, so it is laid out in bitmap pixels and
		// follows every move, scale and turn.
		canvas.concat(matrix);
		onDrawContent(canvas);
		canvas.restoreToCount(sc);
		// The frame and handles are drawn after the restore, in view pixels, so their size stays
		// fixed while the bitmap is scaled.
		if (inEdit) {
			float[] p = corners();
			for (int i = 0; i < 4; i++) {
				int j = (i + 1) % 4;
				canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], framePaint);
			}
			drawHandle(canvas, p[0], p[1], "x");
			drawHandle(canvas, p[4], p[5], "o");
			if (topEnabled) {
				drawHandle(canvas, p[2], p[3], "^");
			}
		}
	}

	private void drawHandle(Canvas canvas, float x, float y, String mark) {
		handlePaint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, handleRadius, handlePaint);
		handlePaint.setColor(Color.BLACK);
		handlePaint.setTextSize(handleRadius * 1.4f);
		handlePaint.setTextAlign(Paint.Align.CENTER);
		// Moving the baseline down by half a radius puts the mark roughly in the middle of the
		// circle.
		canvas.drawText(mark, x, y + handleRadius / 2f, handlePaint);
	}

	private boolean near(float x, float y, float hx, float hy) {
		// Touches count up to 1.5 times the drawn radius from a handle's centre.
		return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
	}

	private boolean onBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		if (!matrix.invert(inverse)) {
			return false;
		}
		float[] pt = { x, y };
		inverse.mapPoints(pt);
		// The point is mapped back into bitmap pixels, so the test is exact for rotated or scaled
		// bitmaps.
		return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] p = corners();
			moved = false;
			// Handles work only in edit, in the order delete, scale, top. Where they overlap, the
			// earlier one wins.
			if (inEdit && near(x, y, p[0], p[1])) {
				mode = MODE_DELETE;
			} else if (inEdit && near(x, y, p[4], p[5])) {
				mode = MODE_SCALE;
			} else if (inEdit && topEnabled && near(x, y, p[2], p[3])) {
				mode = MODE_TOP;
			} else if (onBitmap(x, y)) {
				mode = MODE_MOVE;
				if (!inEdit) {
					onEditRequested();
				}
				if (bringTopOnFocus) {
					bringToFront();
					onTopRequested();
				}
			} else {
				mode = MODE_NONE;
				// Refusing the press lets it reach sibling views below, for example another
				// sticker.
				return false;
			}
			down.set(x, y);
			last.set(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once set, moved stays true for the rest of the gesture even if the finger comes
			// back.
			if (Math.hypot(x - down.x, y - down.y) > handleRadius / 2f) {
				moved = true;
			}
			if (mode == MODE_MOVE) {
				matrix.postTranslate(x - last.x, y - last.y);
			} else if (mode == MODE_SCALE) {
				// Scale and rotation pivot on the bitmap's centre as it now sits in the view.
				// Dragging from 50 to 75 pixels away scales by 1.5.
				PointF c = center();
				float before = (float) Math.hypot(last.x - c.x, last.y - c.y);
				float after = (float) Math.hypot(x - c.x, y - c.y);
				// The scale is held once the finger comes within a handle radius of the centre, so
				// the bitmap cannot collapse to nothing. Rotation below still applies.
				if (before > 0 && after > handleRadius) {
					matrix.postScale(after / before, after / before, c.x, c.y);
				}
				double a0 = Math.atan2(last.y - c.y, last.x - c.x);
				double a1 = Math.atan2(y - c.y, x - c.x);
				matrix.postRotate((float) Math.toDegrees(a1 - a0), c.x, c.y);
			}
			// Each MOVE applies only the change since the previous event, so last has to follow
			// the finger.
			last.set(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Only a touch that did not move triggers delete, to-top or a tap; a drag that started
			// on a handle does nothing on lift.
			if (mode == MODE_DELETE && !moved) {
				onDeleteRequested();
			} else if (mode == MODE_TOP && !moved) {
				bringToFront();
				onTopRequested();
			} else if (mode == MODE_MOVE && !moved) {
				onTapped();
			}
			mode = MODE_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			return true;
		default:
			// Other events, such as extra fingers going down, are kept while a gesture is active
			// and refused otherwise.
			return mode != MODE_NONE;
		}
	}
}
