/*
 * Forwards the delete, edit and top requests raised by the EditableOverlayView base to one
 * optional StickerOperationListener, passing itself along on edit and top. With no listener set,
 * each request is dropped.
 */
package com.drarario.daily.ui.camera.stickercenter.view;

import android.content.Context;

/**
 * A movable, scalable and rotatable picture sticker.
 */
public class StickerView extends EditableOverlayView {

	public interface StickerOperationListener {
		void onDeleteClick();

		void onEdit(StickerView view);

		void onTop(StickerView view);
	}

	/** The material the sticker was made from, -1 for none. */
	public long materialId = -1;

	/**
	 * Each setOperationListener call replaces this listener rather than adding another, and null
	 * turns all three callbacks off.
	 */
	private StickerOperationListener operationListener;

	public StickerView(Context context) {
		super(context);
	}

	public void setOperationListener(StickerOperationListener listener) {
		this.operationListener = listener;
	}

	@Override
	protected void onDeleteRequested() {
		// onDeleteClick gets no view, so one listener shared by several stickers cannot tell from
		// the call which sticker asked.
		if (operationListener != null) {
			operationListener.onDeleteClick();
		}
	}

	@Override
	protected void onEditRequested() {
		if (operationListener != null) {
			operationListener.onEdit(this);
		}
	}

	@Override
	protected void onTopRequested() {
		if (operationListener != null) {
			operationListener.onTop(this);
		}
	}
}
