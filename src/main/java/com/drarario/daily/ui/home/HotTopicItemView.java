/*
 * Two-column grid cell showing a topic's cover image, with taps on the image sent to a
 * HotTopicClickListener built around this view. setData loads the cover without any
 * DisplayOptions. onMeasure sizes the cell from the screen width so that two cells and their
 * padding span it, with the height a fixed fraction of the width.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

public class HotTopicItemView extends RelativeLayout {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ImageView mCover;

	Topic mTopic;
	private int spaceTotal;

	public HotTopicItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public HotTopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public HotTopicItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View itemView = mInflater.inflate(R.layout.view_item_hot_topic, this, true);
		mCover = (ImageView) itemView.findViewById(R.id.topic_image);
		mCover.setOnClickListener(new HotTopicClickListener(this));
		// One gap between the two columns plus left and right fragment padding.
		spaceTotal = mContext.getResources().getDimensionPixelSize(R.dimen.discovery_gridview_padding_horizontal)
		        + mContext.getResources().getDimensionPixelSize(R.dimen.discovery_fragment_padding_LR) * 2;
	}

	public void setData(Topic topic) {
		if (null != topic) {
			mTopic = topic;
			// Unlike the other item views, no DisplayOptions are passed here, so no placeholder
			// drawable is named.
			ImageCacheManager.displayImage(mTopic.cover, mCover, (DisplayOptions) null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Provisional size only; the super.onMeasure call at the end sets the final size.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		float w = mContext.getResources().getDisplayMetrics().widthPixels;
		float density = mContext.getResources().getDisplayMetrics().density;
		// Example: screen width 1080 px, gap 20 px and padding 16 px give spaceTotal 52, a width
		// of 514 px and a height of (int) (514 * 0.5117845f) = 263 px.
		float itemWidth = (w - spaceTotal) / 2;
		int childWidthSpec = MeasureSpec.makeMeasureSpec((int) itemWidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec((int) (itemWidth * 0.5117845f), MeasureSpec.EXACTLY);
		super.onMeasure(childWidthSpec, childHeightSpec);
	}
}
