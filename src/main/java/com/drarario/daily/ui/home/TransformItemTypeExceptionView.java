/*
 * Placeholder item for transforms that have no dedicated view: it inflates a fixed layout, shows
 * nothing from the data, and switches off the side stubs, bottom space and bottom line so it
 * carries no separator decoration.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Transform;

public class TransformItemTypeExceptionView extends TransformItemView {

	private final static String TAG = TransformItemTypeExceptionView.class.getSimpleName();

	private boolean mInit = false;

	public TransformItemTypeExceptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TransformItemTypeExceptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemTypeExceptionView(Context context) {
		super(context);
	}

	/**
	 * Ignores the loader, since this view loads no images.
	 */
	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader loader) {
	}

	@Override
	public void setData(Transform data) {
		// The bottom space and line are switched off again after every binding, once the base
		// setData has run, not only in initView.
		super.setData(data);
		applyItemTransformTo(data);
		// 隐藏分割线
		this.applyItemViewSpaceBottom(false).applyItemViewLineBottom(false);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {

	}

	@Override
	public void setBeenRead(boolean isRead) {

	}

	@Override
	protected View initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_type_exception, null, false);

		// 隐藏分割线
		this.enableItemViewStubLeft(false).enableItemViewStubRight(false);
		this.applyItemViewSpaceBottom(false).applyItemViewLineBottom(false);
		return view;
	}

}
