/*
 * Renders the header of a topic page: cover image, title, optional description, follower count and
 * a follow button, and sizes the white panel behind the text after layout. setData fills the views
 * from a Topic, reloads the cover only when its URL differs from the one tagged on the ImageView,
 * and queues a one-shot layout listener. That listener measures the description, resizes the panel
 * through setHeight and reports the height. Every constructor runs initView, so the views and the
 * follow click handler exist before setData is called.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.AutoVerticalTextView;
import com.drarario.daily.view.image.ZoomView;

public class TopicHeaderView extends RelativeLayout {

    private Context mContext;

    private Topic mTopic;

    private LinearLayout mOperateItemBarBox;

    public TextView titleTextView;

    private AutoVerticalTextView followCntTextView;

    // 创建时间
    private TextView createTimeTextView;

    private TextView followTextView;

    private View itemViewDivider;

    private ImageView coverImageView;

    public TextView topicDesc;

    private RelativeLayout bottomWhiteBg;

    private OnTopicOperatorListener mOnTopicOperatorListener;

    public ZoomView topicPicView;
    
    /**
     * Spacing unit used in both panel heights and the reported description height; a field
     * initializer runs after the RelativeLayout constructor, so resources are already available
     * here.
     */
    private int margin = getResources().getDimensionPixelOffset(R.dimen.height_40px);

    private OnTopicDescHeightListener onTopicDescHeightListener;
    
    /**
     * Stays 0 until the first layout pass after setData measures the description.
     */
    private int mTopicDescHeight = 0;
    
    /**
     * One config object is reused for every cover load; each load overwrites its type, url, view
     * and options before calling ImageLoader2.
     */
    private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();

    private DisplayOptions options = new DisplayOptions.OptionsBuilder()
        .setFailResId(R.drawable.cover_default_170)
        .setLoadingResId(R.drawable.cover_default_170)
        .build();

    public TopicHeaderView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TopicHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * A null topic is ignored and leaves the views as they were. hasFollowAni only decides whether
     * the count view steps with next or previous; either way the count ends on topic.followCnt.
     */
    public void setData(final Topic topic, boolean hasFollowAni) {
        if (null != topic) {
            mTopic = topic;

            // An empty description uses GONE so it takes no space, and the layout listener below
            // then reports 0.
            if (!StringUtils.isEmpty(topic.desc)) {
                topicDesc.setText(topic.desc);
                topicDesc.setVisibility(View.VISIBLE);
            } else {
                topicDesc.setVisibility(View.GONE);
            }

            titleTextView.setText(topic.name);
            if (hasFollowAni) {
                if (topic.isFollowed()) {
                    followCntTextView.next();
                } else {
                    followCntTextView.previous();
                }
            }
            // Both setText and setCurrentText receive the count, so the shown value matches
            // followCnt whichever branch ran above.
            followCntTextView.setText(String.valueOf(topic.followCnt));
            followCntTextView.setCurrentText(String.valueOf(topic.followCnt));
            followTextView.setSelected(topic.isFollowed());

            // The tag holds the last URL displayed. If bigCover equals it, the reload is skipped.
            // If bigCover is null the check cannot match, so the small cover is displayed on every
            // call.
            if (topic.bigCover == null || !topic.bigCover.equals(coverImageView.getTag())) {
                mDisplayConfig.type = 1;
                mDisplayConfig.url = (topic.bigCover != null ? topic.bigCover : topic.cover);
                mDisplayConfig.imageView = coverImageView;
                mDisplayConfig.options = options;
                ImageLoader2.display(getContext(), mDisplayConfig);
                coverImageView.setTag(topic.bigCover != null ? topic.bigCover : topic.cover);
            }

            // 测出topicDesc的高度
            topicDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself first makes each listener fire once; every setData call adds
                    // a new one.
                    topicDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mTopicDescHeight = topicDesc.getMeasuredHeight();
                    setHeight();
                    if (onTopicDescHeightListener != null) {
                        if (!StringUtils.isEmpty(topic.desc)) {
                            // If margin is 40px, a 120px description reports 160. An empty
                            // description reports 0, whatever was measured.
                            onTopicDescHeightListener.onDescHeightChanged(mTopicDescHeight + margin);
                        } else {
                            onTopicDescHeightListener.onDescHeightChanged(0);
                        }
                    }
                }
            });
            
        }
    }

    protected void initView() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // Attaching to this view makes inflate return this view, so lookups on rootView and on
        // this search the same tree.
        View rootView = mLayoutInflater.inflate(R.layout.view_topic_header, this, true);

        topicPicView = (ZoomView) findViewById(R.id.topic_pic_view);
        coverImageView = (ImageView) rootView.findViewById(R.id.topic_pic);
        
        topicDesc = (TextView) rootView.findViewById(R.id.topic_desc);
        
        itemViewDivider = rootView.findViewById(R.id.item_view_divider);
        
        titleTextView = (TextView) rootView.findViewById(R.id.topic_name);
        followCntTextView = (AutoVerticalTextView) rootView.findViewById(R.id.topic_follow_cnt);
        followTextView = (TextView) rootView.findViewById(R.id.topic_follow);
        followTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setData, or with no registered listener, are dropped; the listener
                // gets only the topic id.
                if (null != mOnTopicOperatorListener && null != mTopic) {
                    mOnTopicOperatorListener.onFollowClick(mTopic.id);
                }
            }
        });
        bottomWhiteBg = (RelativeLayout)rootView.findViewById(R.id.bottom_white_bg);
    }

    /**
     * Needs mTopic, which is set because only the listener added by setData calls this. Height =
     * description + title + follow button + margins. With title 60, follow 40, description 120 and
     * margin 40 it is 120+60+40+160 = 380; without a description it is 60+40+120 = 220.
     */
    private void setHeight() {
        int bottomBgHeight = 0;
        if (!StringUtils.isEmpty(mTopic.desc)) {
            bottomBgHeight = mTopicDescHeight + ScreenUtils.getViewHeight(titleTextView) + ScreenUtils.getViewHeight(followTextView) 
                    + margin * 4;
        } else {
            bottomBgHeight = ScreenUtils.getViewHeight(titleTextView) + ScreenUtils.getViewHeight(followTextView) + margin * 3;
        }
        
        ViewGroup.LayoutParams layoutParams = bottomWhiteBg.getLayoutParams();
        layoutParams.height = bottomBgHeight;
        // Width is forced to the full screen width, not the parent's.
        layoutParams.width = ScreenUtils.getScreenWidth();
        bottomWhiteBg.setLayoutParams(layoutParams);
    }

    public interface OnTopicOperatorListener {
        public void onFollowClick(long topicId);
    }

    public void setOnTopicOperatorListener(OnTopicOperatorListener mOnTopicOperatorListener) {
        this.mOnTopicOperatorListener = mOnTopicOperatorListener;
    }
    
    /**
     * Receives the measured description height plus one margin, or 0 when the topic has no
     * description.
     */
    public interface OnTopicDescHeightListener {
        public void onDescHeightChanged(int height);
    }

    public void setOnTopicDescHeightListener(OnTopicDescHeightListener onTopicDescHeightListener) {
        this.onTopicDescHeightListener = onTopicDescHeightListener;
    }

}
