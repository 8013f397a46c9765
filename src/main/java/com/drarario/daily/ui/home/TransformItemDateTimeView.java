/*
 * Shows a single date/time label row in a feed list. initView inflates the layout, keeps the label
 * and passes the divider with false to applyItemDivider, and setData routes to
 * applyItemTransformTo. That method shows the post's dateTimeLabel, or hides the label when the
 * item, its post or the label text is empty. setImageLoader and setBeenRead do nothing because
 * this row has no images or read state.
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

public class TransformItemDateTimeView extends TransformItemView {
	private static final String TAG = "TransformItemDateTimeView";

	private Post mPost;
	private boolean mInit = false;

	private TextView mDateTimeLabel;

	public TransformItemDateTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TransformItemDateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemDateTimeView(Context context) {
		super(context);
	}

	@Override
	public void setImageLoader(ImageLoader imageLoader) {
	}

	@Override
	public void setData(Transform item) {
		applyItemTransformTo(item);
	}

	@Override
	public void applyItemTransformTo(Transform item) {
		Post tagPost = item == null ? null : item.post;

		// Both steps check mDateTimeLabel because applyItemTransformTo can run before initView has
		// assigned it; the text is still set when the label is empty, but the view is then hidden.
		if (mDateTimeLabel != null) {
			mDateTimeLabel.setVisibility(tagPost != null && !TextUtils.isEmpty(tagPost.dateTimeLabel) ? View.VISIBLE : View.GONE);
		}
		if (mDateTimeLabel != null && tagPost != null) {
			mDateTimeLabel.setText(tagPost.dateTimeLabel);
		}

	}

	@Override
	public void setBeenRead(boolean beenread) {

	}

	@Override
	protected View initView() {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_date_time, null, false);
		mDateTimeLabel = (TextView) itemView.findViewById(R.id.post_date_time_label);
		applyItemDivider(itemView.findViewById(R.id.item_view_divider), false);
		return itemView;
	}

}
