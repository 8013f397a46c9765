/*
 * Draws one row of the topic ranking list: rank number, name, follow marker and cover image.
 * setData hands the transform to the base class and then applies its topic. A missing transform or
 * topic leaves the row as it was. A tap on the follow marker is reported through the base class's
 * item-view listener as an image click.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.ui.ViewUtils;

import in.srain.cube.image.ImageLoader;
import skin.loader.lib.core.manager.ThemeColors;

public class TopicRankingItemView extends TopicTransformItemView {
	private Context mContext;

	private Topic mTopic;

	private LinearLayout topicRankView;

	private TextView topicRankNumTv;

	private TextView topicRankNameTv;

	private TextView topicRankFollowTv;

	private ImageView topicRankIv;

	public TopicRankingItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TopicRankingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public TopicRankingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	@Override
	public void setImageLoader(ImageLoader imageLoader) {
	}
	
	@Override
	protected int placeholderImage() {
		return R.drawable.avatar_default_170;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

    @Override
    public void applyItemTransformTo(TopicTransform transform) {
        Topic topic = null == transform ? null : transform.topic;

        if (null != topic) {
            mTopic = topic;
            topicRankNumTv.setText("" + mTopic.ranking);
            // Any rank at or below 3 gets the red theme colour and fake bold. For example, rank 3
            // is red and bold while rank 4 is gray and normal. Both branches set colour and
            // weight, so a recycled row never keeps the previous styling.
            if (mTopic.ranking <= 3) {
                topicRankNumTv.setTextColor(ThemeColors.getInstance().getColor(R.color.color_red_no_2_all_background));
                ViewUtils.setFakeBold(topicRankNumTv, true);
            } else {
                topicRankNumTv.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
                ViewUtils.setFakeBold(topicRankNumTv, false);
            }
            topicRankNameTv.setText(mTopic.name);
            topicRankFollowTv.setSelected(mTopic.isFollowed());
            // cover must be non-null here, since equals is called on it. The tag records the URL
            // last shown, so rebinding a row to the same topic skips the reload.
            if (!topic.cover.equals(topicRankIv.getTag())) {
                // mDisplayConfig and options come from the base class and are overwritten on each
                // load.
                mDisplayConfig.type = 1;
                mDisplayConfig.url = mTopic.cover;
                mDisplayConfig.imageView = topicRankIv;
                mDisplayConfig.options = options;
                ImageLoader2.display(mContext, mDisplayConfig);
                topicRankIv.setTag(mTopic.cover);
            }
        }
    }

    @Override
    public void setBeenRead(boolean beenRead) {
    }

    @Override
    public void setRankNumIsVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the number column takes no space when hidden.
        topicRankNumTv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setData(TopicTransform t) {
        super.setData(t);
        applyItemTransformTo(mTransform);
    }

    protected void initView() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View rootView = mLayoutInflater.inflate(R.layout.topic_ranking_item, this, true);

        topicRankView = (LinearLayout) rootView.findViewById(R.id.topic_rank_view);

        topicRankNumTv = (TextView) rootView.findViewById(R.id.topic_rank_num_tv);

        topicRankNameTv = (TextView) rootView.findViewById(R.id.topic_rank_name_tv);

        topicRankFollowTv = (TextView) rootView.findViewById(R.id.topic_rank_follow_tv);

        topicRankIv = (ImageView) rootView.findViewById(R.id.topic_rank_iv);

        topicRankFollowTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a transform is bound, or with no listener, are dropped; the sub view
                // is passed as null.
                if (null != mOnItemViewClickListener && null != mTransform) {
                    mOnItemViewClickListener.onImageClick(v, null, mTransform, mUIType);
                }
            }
        });
    }
    
}
