package com.drarario.daily.ui.camera.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A picture placed in a DrawingView: the bitmap and the matrix that pans and zooms it.
 */
public class CropImageItem {

	public Bitmap bitmap;
	public int extraBottomHeight;
	private Matrix matrix = new Matrix();

	public CropImageItem(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	/** Copies the matrix, so later changes here do not reach the caller's object. */
	public void setMatrix(Matrix matrix) {
		this.matrix = new Matrix(matrix);
	}
}
