/*
 * Turns the camera's focus callbacks into start and end events for one listener: continuous
 * autofocus moves arrive with focusStart false, and runs begun by triggerFocus arrive with
 * focusStart true.
 */
package com.drarario.daily.logic.camera.util;

import android.hardware.Camera;

import com.drarario.daily.ui.camera.CameraActivity;

/**
 * Reports when the camera starts and finishes focusing: continuous autofocus moves and focus runs
 * started with triggerFocus.
 */
public class FocusMonitor {

	public interface FocusListener {
		void onFocusStart(boolean focusStart);

		void onFocusReturns(boolean focusStart, boolean success);
	}

	private final CameraActivity.CameraController controller;
	private FocusListener listener;

	public FocusMonitor(CameraActivity.CameraController controller) {
		this.controller = controller;
		// The callback is registered at construction, so moves that happen before setFocusListener
		// are dropped.
		controller.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
			@Override
			public void onAutoFocusMoving(boolean start, Camera camera) {
				if (listener == null) {
					return;
				}
				if (start) {
					listener.onFocusStart(false);
				} else {
					listener.onFocusReturns(false, true);
				}
			}
		});
	}

	public void setFocusListener(FocusListener listener) {
		this.listener = listener;
	}

	public void triggerFocus() {
		boolean started = controller.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (listener != null) {
					listener.onFocusReturns(true, success);
				}
			}
		});
		// onFocusStart is sent only when the controller reports that the focus run actually began.
		if (started && listener != null) {
			listener.onFocusStart(true);
		}
	}
}
