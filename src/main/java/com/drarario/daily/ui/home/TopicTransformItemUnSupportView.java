/*
 * Fallback row for items that have no dedicated view. Each constructor stores the context and
 * inflates one fixed layout, and every data, read-state and image-loader call is overridden to do
 * nothing, so the row always shows the same content whatever item it is given.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.ui.topic.TopicTransformItemView;

/**
 * 未知item view
 * 
 */
public class TopicTransformItemUnSupportView extends TopicTransformItemView {
	private static final String TAG = TopicTransformItemUnSupportView.class.getSimpleName();

	private boolean mInit = false;
	private Post mPost;
	private Context mContext;

	public TopicTransformItemUnSupportView(Context context) {
		super(context);

		// The context must be stored before initView, because the inflation reads mContext.
		mContext = context;
		initView();
	}

	public TopicTransformItemUnSupportView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initView();
	}

	public TopicTransformItemUnSupportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		initView();
	}

	/**
	 * Item data is ignored, so the view never changes after it is built.
	 */
	@Override
	public void setData(TopicTransform itemify) {
	}

	@Override
	public void applyItemTransformTo(TopicTransform itemify) {
	}

	@Override
	public void setBeenRead(boolean beenRead) {

	}

	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {

	}

	/**
	 * init view
	 */
	protected void initView() {
		// The layout is attached to this view.
		LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_type_exception, this, true);
	}

}
