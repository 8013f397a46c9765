/*
 * Draws one sticker over a zoomable picture and works out touches on it. The sticker's rectangle,
 * padding and rotation stay in picture coordinates. The overlay view pushes its current image
 * matrix in through setImageMatrix before each draw. draw, getHit and onMouseMove all go from
 * picture coordinates to the screen the same way: first the rotation about the rectangle's centre,
 * then the image matrix. The frame and handles are drawn in screen coordinates, so their size does
 * not change with zoom. onMouseMove changes the shared cropRect and rotation, and the next draw
 * shows the change.
 */
package com.drarario.daily.ui.camera.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.drarario.daily.ui.camera.custom.drawable.StickerDrawable;

/**
 * A sticker on a zoomable picture. Its rectangle (cropRect) and rotation are kept in picture
 * coordinates; the view's image matrix maps them to the screen. Handles: delete (top left),
 * mirror (top right) and scale/rotate (bottom right).
 */
public class MyHighlightView {

	public interface HighlightViewListener {
		void onDeleteTap();

		void onMirrorTap();
	}

	/**
	 * Hit codes returned by getHit and passed back into onMouseMove as the edge.
	 */
	public static final int NONE = 0;
	public static final int MOVE = 1;
	public static final int GROW = 2;
	public static final int DELETE = 3;
	public static final int MIRROR = 4;

	private final View context;
	private StickerDrawable drawable;
	private HighlightViewListener listener;
	private int padding;
	private boolean selected;

	private Matrix imageMatrix = new Matrix();
	private RectF cropRect = new RectF();
	private float rotation;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Used until setup replaces it with 12 density-independent pixels turned into screen pixels.
	 */
	private float handleRadius = 24;

	public MyHighlightView(View context, int styleId, StickerDrawable drawable) {
		this.context = context;
		this.drawable = drawable;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
	}

	/**
	 * The matrix and rectangle are copied, so later changes by the caller do not move the sticker.
	 */
	public void setup(Context ctx, Matrix imageMatrix, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
		this.imageMatrix = new Matrix(imageMatrix);
		this.cropRect = new RectF(cropRect);
		this.handleRadius = 12 * ctx.getResources().getDisplayMetrics().density;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setListener(HighlightViewListener listener) {
		this.listener = listener;
	}

	public HighlightViewListener getListener() {
		return listener;
	}

	public void setDrawable(StickerDrawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Returns the live rectangle, so changes to it move or resize the sticker itself.
	 */
	public RectF getCropRect() {
		return cropRect;
	}

	/** Rotation about the sticker's centre, in picture coordinates. */
	public Matrix getDisplayMatrix() {
		Matrix m = new Matrix();
		m.postRotate(rotation, cropRect.centerX(), cropRect.centerY());
		return m;
	}

	/** Follows a change of the view's image matrix (zoom, pan). */
	public void refresh() {
		context.invalidate();
	}

	public void setImageMatrix(Matrix matrix) {
		imageMatrix = new Matrix(matrix);
	}

	/**
	 * The padded rectangle's corners come out in this order: top-left, top-right, bottom-right,
	 * bottom-left. Each is given as an x,y pair in screen pixels. The handles use indices 0, 2 and
	 * 4.
	 */
	private float[] screenCorners() {
		float[] pts = { cropRect.left - padding, cropRect.top - padding, cropRect.right + padding, cropRect.top - padding,
				cropRect.right + padding, cropRect.bottom + padding, cropRect.left - padding, cropRect.bottom + padding };
		getDisplayMatrix().mapPoints(pts);
		imageMatrix.mapPoints(pts);
		return pts;
	}

	public void draw(Canvas canvas) {
		int sc = canvas.save();
		// Concatenating the image matrix first and the rotation second maps a point through the
		// rotation first, which matches screenCorners.
		canvas.concat(imageMatrix);
		canvas.concat(getDisplayMatrix());
		// Bounds are cut to whole pixels. A rectangle from 10.7 to 110.9 is drawn from 10 to 110.
		drawable.setBounds((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
		drawable.draw(canvas);
		canvas.restoreToCount(sc);
		// Drawn after restoring the canvas, so lines and circles are in screen pixels and not
		// scaled by zoom.
		if (selected) {
			float[] p = screenCorners();
			for (int i = 0; i < 4; i++) {
				int j = (i + 1) % 4;
				canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], paint);
			}
			canvas.drawCircle(p[0], p[1], handleRadius, paint);
			canvas.drawCircle(p[2], p[3], handleRadius, paint);
			canvas.drawCircle(p[4], p[5], handleRadius, paint);
		}
	}

	/** Which part of the sticker the screen point x,y hits. */
	public int getHit(float x, float y) {
		float[] p = screenCorners();
		// Handles are tested in the order delete, mirror, grow. Where they overlap on a small
		// sticker, delete wins. Each handle accepts touches up to 1.5 times its drawn radius.
		if (Math.hypot(x - p[0], y - p[1]) <= handleRadius * 1.5f) {
			return DELETE;
		}
		if (Math.hypot(x - p[2], y - p[3]) <= handleRadius * 1.5f) {
			return MIRROR;
		}
		if (Math.hypot(x - p[4], y - p[5]) <= handleRadius * 1.5f) {
			return GROW;
		}
		Matrix inverse = new Matrix();
		Matrix full = new Matrix(getDisplayMatrix());
		full.postConcat(imageMatrix);
		// The screen point is mapped back into picture space through both matrices and then tested
		// against the rectangle without padding. If the matrix cannot be inverted, as with a zero
		// zoom, the result is NONE.
		if (full.invert(inverse)) {
			float[] pt = { x, y };
			inverse.mapPoints(pt);
			if (cropRect.contains(pt[0], pt[1])) {
				return MOVE;
			}
		}
		return NONE;
	}

	/** Moves (MOVE) or scales and rotates (GROW) by a screen delta. */
	public void onMouseMove(int edge, float fromX, float fromY, float toX, float toY) {
		Matrix inverse = new Matrix();
		if (!imageMatrix.invert(inverse)) {
			return;
		}
		float[] pts = { fromX, fromY, toX, toY };
		// Only the image matrix is inverted. The deltas are in unrotated picture axes, so a MOVE
		// follows the finger whatever the sticker's angle.
		inverse.mapPoints(pts);
		if (edge == MOVE) {
			cropRect.offset(pts[2] - pts[0], pts[3] - pts[1]);
		} else if (edge == GROW) {
			// GROW scales by the ratio of the finger's distances from the centre. Going from 50 to
			// 75 gives 1.5, so a 100 by 60 rectangle becomes 150 by 90 around the same centre.
			float cx = cropRect.centerX();
			float cy = cropRect.centerY();
			float before = (float) Math.hypot(pts[0] - cx, pts[1] - cy);
			float after = (float) Math.hypot(pts[2] - cx, pts[3] - cy);
			if (before > 0 && after > 0) {
				float scale = after / before;
				float hw = cropRect.width() * scale / 2f;
				float hh = cropRect.height() * scale / 2f;
				cropRect.set(cx - hw, cy - hh, cx + hw, cy + hh);
			}
			// The rotation grows by the angle the finger swept around the centre. This is added
			// even when the scale step above was skipped.
			rotation += (float) Math.toDegrees(Math.atan2(pts[3] - cy, pts[2] - cx) - Math.atan2(pts[1] - cy, pts[0] - cx));
		}
	}
}
