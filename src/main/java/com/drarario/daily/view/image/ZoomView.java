package com.drarario.daily.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A header picture drawn through a matrix the page owns: the page changes that matrix in place
 * while the list is pulled, and the picture follows on its next draw.
 */
public class ZoomView extends ImageView {
	private Matrix mMatrix;

	public ZoomView(Context context) {
		super(context);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMatrix(Matrix matrix) {
		mMatrix = matrix;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMatrix != null) {
			canvas.save();
			canvas.concat(mMatrix);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
