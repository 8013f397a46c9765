/*
 * Declares a post item view whose every override forwards unchanged to TransformItemAlbumBoxView,
 * so its layout, data binding, header creation and attach handling all come from that parent.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarario.daily.api.model.Transform;

public class TransformItemCRImagesNView extends TransformItemAlbumBoxView {
	private static final String TAG = TransformItemCRImagesNView.class.getSimpleName();

	public TransformItemCRImagesNView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TransformItemCRImagesNView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemCRImagesNView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setData(Transform item) {
		super.setData(item);
	}

	@Override
	public void applyItemTransformTo(Transform item) {
		super.applyItemTransformTo(item);
	}

	/**
	 * Any change to the header belongs on v before it is returned, since the parent builds it.
	 */
	@Override
	protected View onCreateItemHeaderView() {
		View v = super.onCreateItemHeaderView();

		return v;
	}

	@Override
	protected View initView() {
		return super.initView();

	}


}
