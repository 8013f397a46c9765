package com.drarario.daily.logic.camera.util;

import android.graphics.Matrix;

public class MatrixUtils {

	/** Maps the x,y pairs of pts through the matrix, in place. */
	public static void mapPoints(Matrix matrix, float[] pts) {
		matrix.mapPoints(pts);
	}
}
