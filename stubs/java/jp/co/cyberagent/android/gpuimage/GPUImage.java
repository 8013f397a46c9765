// Stand-in that shadows gpuimage-library 1.4.0's GPUImage (jp.co.cyberagent.android.gpuimage):
// the served one renders the camera preview through OpenGL ES, which Robolectric lacks. This one
// keeps the filter and the camera set-up it is given and starts the camera's preview without GL,
// so the preview is not filtered. The served filters (GPUImageFilter and its subclasses) stay.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

public class GPUImage {

	public enum ScaleType {
		CENTER_INSIDE, CENTER_CROP
	}

	private final Context context;
	private GLSurfaceView glSurfaceView;
	private GPUImageFilter filter = new GPUImageFilter();
	private int rotation;
	private boolean flipHorizontal;
	private boolean flipVertical;

	public GPUImage(Context context) {
		this.context = context;
	}

	public void setGLSurfaceView(GLSurfaceView view) {
		this.glSurfaceView = view;
	}

	public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
		this.rotation = degrees;
		this.flipHorizontal = flipHorizontal;
		this.flipVertical = flipVertical;
		camera.startPreview();
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}
}
