/*
 * A history-list row that shows only a date/time heading. initView inflates the layout and keeps
 * the label, and setData hands the Transform to applyItemTransformTo, which shows the post's
 * dateTimeLabel or hides the label.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;

import in.srain.cube.image.ImageLoader;

public class TransformItemHistoryDateTimeView extends TransformItemView {

	private static final String TAG = TransformItemHistoryDateTimeView.class.getSimpleName();
	
	private Post mPost;
	
	private TextView mDateTimeLabel;
	
	private boolean mInit = false;
	
	public TransformItemHistoryDateTimeView(Context context) {
		super(context);
	}
	
	public TransformItemHistoryDateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TransformItemHistoryDateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This row shows no image, so the supplied loader is ignored.
	 */
	@Override
	public void setImageLoader(ImageLoader imageLoader) {
	}
	
	@Override
	public void setData(Transform data) {
		super.setData(data);
		applyItemTransformTo(data);
	}
	
	@Override
	public void applyItemTransformTo(Transform data) {
		Post post = data == null ? null : data.post;
		// The label is GONE when the data, its post or the label text is missing. The null check
		// on the label covers calls made before initView has run.
		if (null != mDateTimeLabel) {
			mDateTimeLabel.setVisibility(null == post || TextUtils.isEmpty(post.dateTimeLabel) ? View.GONE : View.VISIBLE);
		}
		// The text is set whenever a post exists, even when it is empty, in which case the label
		// is already hidden.
		if (null != mDateTimeLabel && null != post) {
			mDateTimeLabel.setText(post.dateTimeLabel);
		}
	}

	@Override
	public void setBeenRead(boolean isBeenRead) {
		
	}
	
	@Override
	protected View initView() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_date_time_history, null, false);
		
		mDateTimeLabel = (TextView) rootView.findViewById(R.id.post_date_time_label);
		
		wrapItemViewBottomLineMatchParent();
		applyItemViewSpaceBottom(false);
		
		return rootView;
	}
	
}
