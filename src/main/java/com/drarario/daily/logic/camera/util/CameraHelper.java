package com.drarario.daily.logic.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Thin helper over android.hardware.Camera: features, camera info and preview orientation.
 */
public class CameraHelper {

	private final Context context;

	public CameraHelper(Context context) {
		this.context = context;
	}

	public boolean hasCamera() {
		return Camera.getNumberOfCameras() > 0;
	}

	public boolean hasFlashLight() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public Camera openCamera(int cameraId) {
		return Camera.open(cameraId);
	}

	public void getCameraInfo(int cameraId, CameraInfo info) {
		Camera.CameraInfo ci = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, ci);
		info.facing = ci.facing;
		info.orientation = ci.orientation;
	}

	/**
	 * The rotation the preview needs so that it stands upright for the current display rotation;
	 * the front camera is compensated for its mirror.
	 */
	public int getCameraDisplayOrientation(Activity activity, int cameraId) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		CameraInfo info = new CameraInfo();
		getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	public static class CameraInfo {
		public int facing;
		public int orientation;
	}
}
