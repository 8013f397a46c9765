/*
 * A compact tile for a subscribed topic that shows a cover, a name and a follow label whose
 * selected state comes from isSubscribed. setData hands the inherited mTransform to
 * applyItemTransformTo. That method records the transform and, when it holds a topic, loads the
 * cover through ImageLoader2 under this class's name as tag and wires the label to onImageClick. A
 * separate operator listener can be stored through its setter.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.image.ImageLoader2;

import in.srain.cube.image.ImageLoader;

public class TopicTransformItemCheckView4 extends TopicTransformItemView {

	private static final String TAG = TopicTransformItemCheckView4.class.getSimpleName();
	private Context mContext;
	private ImageView icon;
	private TextView name;
	private TextView topicFocus;
	/**
	 * The last transform passed to applyItemTransformTo, kept even when it is null or has no
	 * topic.
	 */
	private TopicTransform topicTransform;
	private TopicOperatorListener mOnTopicOperatorListener;
	
	public TopicTransformItemCheckView4(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public TopicTransformItemCheckView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public TopicTransformItemCheckView4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	@Override
	public void setBeenRead(boolean beenRead) {
		
	}

	@Override
	public void setImageLoader(ImageLoader imageLoader) {
	}

	@Override
	public void setData(TopicTransform item) {
		super.setData(item);
		// mTransform, not the argument, is what gets bound, so what super.setData leaves there
		// decides the row's content.
		applyItemTransformTo(mTransform);
	}

	@Override
	public void applyItemTransformTo(TopicTransform item) {
		this.topicTransform = item;
		Topic topic = this.topicTransform == null ? null : this.topicTransform.topic;
		if (topic != null) {
			// The tag is the runtime class name, so a subclass would tag its loads with its own
			// name.
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = topic.cover;
			mDisplayConfig.imageView = icon;
			mDisplayConfig.options = options;
			ImageLoader2.display(mContext, mDisplayConfig);
			name.setText(topic.name);
			// Each bind installs a new listener that replaces the old one; it reads mTransform
			// when tapped, not the topic bound here.
			topicFocus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemViewClickListener != null) {
						mOnItemViewClickListener.onImageClick(v, null, mTransform, mUIType);
					}
				}
			});
			// Unlike the follow rows, the selected state here follows isSubscribed.
			topicFocus.setSelected(topic.isSubscribed());
		}
	}

	protected void initView() {
		LayoutInflater mInflater = LayoutInflater.from(this.mContext);
		View rootView = mInflater.inflate(R.layout.subscribe_topics_view_item, this, true);
		icon = (ImageView) rootView.findViewById(R.id.topic_icon);
		name = (TextView) rootView.findViewById(R.id.topic_name);
		topicFocus = (TextView) rootView.findViewById(R.id.topic_focus);
	}
	
	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void setOnTopicOperatorListener(TopicOperatorListener listener) {
		mOnTopicOperatorListener = listener;
	}

	/**
	 * A callback that receives the Topic an operation applies to.
	 */
	public interface  TopicOperatorListener {
		void onOperate(Topic topic);
	}
	
}
