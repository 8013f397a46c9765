/*
 * A subscribed-topic row with name, description, update time, two remind icons, a pin toggle and a
 * more-operations button. setData binds the inherited mTransform, and isMe decides whether the pin
 * and more controls show and which background the row gets. isMeFollow must therefore be called
 * before setData to affect that bind. A tap on the pin goes to onExtraClick, and a tap on the more
 * area goes to onMoreClick after a toast for xueyuan topics. Both pass the stored topicTransform.
 * showResult and setMainBackground return this so calls can be chained.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.util.DateUtils;

import skin.loader.lib.core.manager.ThemeColors;

import in.srain.cube.image.ImageLoader;

public class TopicTransformItemSubscibeZhiDingView extends TopicTransformItemView {

	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private View mMainLayout;
	private ImageView avatarImageView;
	private TextView mMainLabel;
	private TextView mSubLabel;
	private TextView itemTime;
	private TopicTransform topicTransform;
	private LinearLayout moreOperationLl;
	private ImageView moreOperationIv;
	private ImageView closeRemindIv;
	/**
	 * Stays false until isMeFollow sets it; while false, the pin and more controls are hidden and
	 * the plain background is used.
	 */
	private boolean isMe = false;
	public TextView topicFocus;
	
	private ImageView mZhidingImageView ;
	private ImageView xueyuanTopicRemindIv;
	private View  mItemView ;
	public static class OperateType {
		public static final int MODE_DEFAULT = 0;
		public static final int MODE_SELECTED = 1;
		public static final int MODE_TOP = 2;
		public static final int MODE_HIDDEN = 3;
	}

	/**
	 * A holder whose four public fields are set only through the constructor, with no checks on
	 * their values.
	 */
	public static class DisplayParams {
		public DisplayParams(int style, String name, String url, int placeholderId) {
			this.style = style;
			this.name = name;
			this.url = url;
			this.placeholderId = placeholderId;
		}

		public int placeholderId;
		public int style;
		public String name;
		public String url;
	}

	public TopicTransformItemSubscibeZhiDingView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TopicTransformItemSubscibeZhiDingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public TopicTransformItemSubscibeZhiDingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void setImageLoader(ImageLoader imageLoader) {
	}


	@Override
	public void setBeenRead(boolean beenRead) {
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View rootView = mInflater.inflate(R.layout.view_item_transform_topic_subscribe_zhiding, this, true);
		mMainLayout = rootView.findViewById(R.id.itemLayout);
		mZhidingImageView = (ImageView) rootView.findViewById(R.id.operate_zhiding);
		mZhidingImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemViewClickListener != null){
					// Passes the pin view and reads topicTransform when tapped, so it always
					// reports the latest bind.
					mOnItemViewClickListener.onExtraClick(mZhidingImageView, topicTransform, mUIType);
				}
			}
		});
		avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);
		mMainLabel = (TextView) rootView.findViewById(R.id.itemFunction);
		mSubLabel = (TextView) rootView.findViewById(R.id.itemResult);
		itemTime = (TextView) rootView.findViewById(R.id.item_time);
		moreOperationLl = (LinearLayout) rootView.findViewById(R.id.more_operation_ll);
		moreOperationIv = (ImageView) rootView.findViewById(R.id.more_operation_iv);
		closeRemindIv = (ImageView) rootView.findViewById(R.id.close_remind_iv);
		xueyuanTopicRemindIv = (ImageView) rootView.findViewById(R.id.xueyuan_topic_remind_iv);
		topicFocus = (TextView) rootView.findViewById(R.id.topic_focus);
		// rootView is this view because of attachToRoot, so backgrounds set on mItemView apply to
		// the whole row, not to mMainLayout.
		mItemView = rootView;
		
	}
	
	@Override
	public void setData(TopicTransform item) {
		super.setData(item);
		applyItemTransformTo(mTransform);
	}

	@Override
	public void applyItemTransformTo(TopicTransform item) {
		// Stored before the null check, so a bind with no topic still changes what the pin and
		// more listeners report.
		this.topicTransform = item;
		final Topic topic = this.topicTransform == null ? null : this.topicTransform.topic;
		if (topic != null) {
			mMainLabel.setText(topic.name);
			mSubLabel.setText(topic.desc);
			topicFocus.setSelected(topic.isFollowed());
			String time = DateUtils.formatTime(topic.updateTime);
			itemTime.setText(time);
			// A closed reminder keeps its space when hidden (INVISIBLE), while the xueyuan icon
			// collapses (GONE).
			closeRemindIv.setVisibility(topic.isRemindClosed() ? View.VISIBLE : View.INVISIBLE);
			xueyuanTopicRemindIv.setVisibility(topic.isXueyuanTopic() ? View.VISIBLE : View.GONE);
			mItemView.setBackgroundDrawable(null);
			// The pin's selected state is set even when the pin is hidden.
			mZhidingImageView.setSelected(topic.isZhiDing());
			mZhidingImageView.setVisibility(isMe ? View.VISIBLE : View.GONE);
			// The pinned background needs both conditions: with isMe true and isZhiDing false the
			// row gets the normal background, and the same happens with isMe false.
			if(isMe && topic.isZhiDing()){
				// The drawables come from ThemeColors.resources() rather than the context's
				// resources.
				Drawable topicTransformItemZhiDingDrawable = ThemeColors.resources().getDrawable(R.drawable.theme_drawable_transform_topic_zhiding_item_background);
				mItemView.setBackgroundDrawable(topicTransformItemZhiDingDrawable);
			}else{
				Drawable topicTransformItemDrawable = ThemeColors.resources().getDrawable(R.drawable.theme_drawable_transform_topic_item_background);
				mItemView.setBackgroundDrawable(topicTransformItemDrawable);
			}
			// The cover reloads unless bigCover is non-null and equals the tag; the tag is then
			// set to the URL that was requested.
			if (topic.bigCover == null || !topic.bigCover.equals(avatarImageView.getTag())) {
				mDisplayConfig.type = 1;
				mDisplayConfig.url = topic.bigCover != null ? topic.bigCover : topic.cover;
				mDisplayConfig.imageView = avatarImageView;
				mDisplayConfig.options = options;
				ImageLoader2.display(getContext(), mDisplayConfig);
				avatarImageView.setTag(topic.bigCover != null ? topic.bigCover : topic.cover);
			}
			// The more button shows only when isMe is true, but its listener is replaced on every
			// bind either way.
			moreOperationLl.setVisibility(isMe ? View.VISIBLE : View.GONE);
			// A new listener is created per bind and captures this bind's final topic. A tap on a
			// xueyuan topic first shows a toast; every tap then notifies the listener.
			moreOperationLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (topic.isXueyuanTopic()) {
						ToastUtil.show(R.string.s_xueyuan_topic_remind_text);
					}
					if (mOnItemViewClickListener != null) {
						mOnItemViewClickListener.onMoreClick(moreOperationIv, topicTransform, mUIType);
					}
				}
			});
		}
	}

	public TopicTransformItemSubscibeZhiDingView showResult(boolean show) {
        // INVISIBLE hides the description but keeps its space, so the row height does not change.
        mSubLabel.setVisibility(show ? VISIBLE : INVISIBLE);
        return this;
    }

	public TopicTransformItemSubscibeZhiDingView setMainBackground(int resId) {
		// A resId of 0 or less leaves the current background in place.
		if (resId > 0) {
			mMainLayout.setBackgroundResource(resId);
		}
		return this;
	}

	@Override
	public void isMeFollow(boolean isMeFollow) {
    	isMe = isMeFollow;
	}
	
}
