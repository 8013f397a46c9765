package com.drarario.daily.ui.camera.custom.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * A sticker picture. It is never smaller than the size given to setSize, and draws a thin
 * border around itself while the border is visible.
 */
public class StickerDrawable extends BitmapDrawable {

	private float minWidth;
	private float minHeight;
	private boolean borderVisible = true;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StickerDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.WHITE);
	}

	public void setSize(float minWidth, float minHeight) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	public float getWidth() {
		return Math.max(getBitmap().getWidth(), minWidth);
	}

	public float getHeight() {
		return Math.max(getBitmap().getHeight(), minHeight);
	}

	public void setBorderVisible(boolean visible) {
		borderVisible = visible;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (borderVisible) {
			canvas.drawRect(getBounds(), borderPaint);
		}
	}
}
