/*
 * Header view for a topic group that shows the name, description, follower count and a cover
 * image, and sizes a white panel under the text to fit the description. setData fills the views
 * and starts the cover load. It then waits for the next layout pass to measure the description,
 * resize the panel and report the description height to an optional listener. All three
 * constructors do the same setup, building display options with a default cover for loading and
 * failure before inflating the layout.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.image.ZoomView;

public class SpecialTopicHeaderView extends RelativeLayout {

	private Context mContext;
	private ImageLoader2.DisplayConfig mDisplayConfig;
	private DisplayOptions options;
	private Topic mTopic;
	private ImageView coverImageView;
	public TextView titleTextView;
	private TextView followCntTextView;
	public ZoomView topicPicView;
	private TextView specialTopicDesc;
	private RelativeLayout bottomWhiteBg;
	/**
	 * Field initializers run after the super constructor, so resources are available here. This
	 * spacing is added to the reported height and used four times in the panel height.
	 */
	private int margin = getResources().getDimensionPixelOffset(R.dimen.height_40px);
	private int mTopicDescHeight = 0;
	private OnSpecialTopicDescHeightListener onSpecialTopicDescHeightListener; 

	public SpecialTopicHeaderView(Context context) {
		super(context);
		mDisplayConfig = new ImageLoader2.DisplayConfig();
		options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_170).setLoadingResId(R.drawable.cover_default_170).build();
		mContext = context;
		initView();
	}

	public SpecialTopicHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDisplayConfig = new ImageLoader2.DisplayConfig();
		options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_170).setLoadingResId(R.drawable.cover_default_170).build();
		mContext = context;
		initView();
	}

	public SpecialTopicHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDisplayConfig = new ImageLoader2.DisplayConfig();
		options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_170).setLoadingResId(R.drawable.cover_default_170).build();
		mContext = context;
		initView();
	}

	public void setData(final Topic topic) {
		if (topic != null) {
			mTopic = topic;
			titleTextView.setText(mTopic.name);
			specialTopicDesc.setText(mTopic.desc);
			// The follower count is formatted into the string resource as text.
			String followCntDesc = String.format(getResources().getString(R.string.s_special_topic_follow_cnt), "" + mTopic.count);
			followCntTextView.setText(followCntDesc);

			mDisplayConfig.type = 1;
			// bigCover is preferred; cover is used only when bigCover is null.
			mDisplayConfig.url = topic.bigCover != null ? topic.bigCover : topic.cover;
			mDisplayConfig.imageView = coverImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
			// The description height is known only after layout, so measuring waits for the next
			// global layout pass.
			specialTopicDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removed on its first call, so each setData measures once even though every
					// setData adds a new listener.
					specialTopicDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mTopicDescHeight = specialTopicDesc.getMeasuredHeight();
					setHeight();
					if (onSpecialTopicDescHeightListener != null) {
						// An empty description reports 0 so the caller reserves no space.
						// Otherwise the measured height plus one margin is reported, for example
						// 120 + 40 = 160.
						if (!StringUtils.isEmpty(topic.desc)) {
							onSpecialTopicDescHeightListener.onDescHeightChanged(mTopicDescHeight + margin);
						} else {
							onSpecialTopicDescHeightListener.onDescHeightChanged(0);
						}
					}
				}
			});
		}
	}

	protected void initView() {
		// 下拉放大ZoomView
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating with this as root and attachToRoot true adds the layout's children to this
		// view, so lookups on this and on the returned view find the same children.
		View view = inflater.inflate(R.layout.view_special_topic_header, this, true);
		topicPicView = (ZoomView) findViewById(R.id.topic_pic_view);
		coverImageView = (ImageView) view.findViewById(R.id.special_topic_pic);
		titleTextView = (TextView) view.findViewById(R.id.special_topic_name);
		followCntTextView = (TextView) view.findViewById(R.id.topic_follow_cnt);
		specialTopicDesc = (TextView) view.findViewById(R.id.special_topic_desc);
		bottomWhiteBg = (RelativeLayout) view.findViewById(R.id.bottom_white_bg);
	}

	private void setHeight() {
		int half = ScreenUtils.getViewHeight(titleTextView);
		// The panel height covers the description, the title view's height and four margins: with
		// description 120, title 60 and margin 40 it is 120 + 60 + 160 = 340 px.
		int height = mTopicDescHeight + half + margin * 4;
		ViewGroup.LayoutParams layoutParams = bottomWhiteBg.getLayoutParams();
		layoutParams.height = height;
		// The width is set to the full screen width.
		layoutParams.width = ScreenUtils.getScreenWidth();
		bottomWhiteBg.setLayoutParams(layoutParams);
	}
	
	/**
	 * Only one listener is held; a new call replaces it.
	 */
	public void setOnSpecialTopicDescHeightListener(OnSpecialTopicDescHeightListener listener){
		this.onSpecialTopicDescHeightListener = listener;
	}
	
	public interface OnSpecialTopicDescHeightListener{
		void onDescHeightChanged(int descHeight);
	}

}
