/*
 * Shows a topic header above a feed item: the tag name, the formatted post date, the tag cover
 * image and a follow toggle. initView inflates the layout, binds the views and wires the follow
 * click. setData and applyItemTransformTo take the Post out of a Transform and fill those views
 * through applyItemTo. onAttachedToWindow reloads the cover when the view is not inside a list
 * view. mPost is shared by binding, attach and the click handler, and the views from initView must
 * exist before applyItemTo runs.
 */
package com.drarario.daily.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

public class TransformItemAboveHeaderTopicView extends TransformItemAboveHeaderItemView {

    /**
     * Shows the tag cover, not a user avatar, and uses the drawable from placeholderImage.
     */
    private ImageView avatarImageView;

    /**
     * Holds the tag name and is exposed to callers through headerTitleTextView.
     */
    private TextView userNameTextView;

    private TextView mCreateTime;

    private View itemHeaderWithTopic;

    private TextView mFeedHeaderFollow;

    /**
     * Read only in applyItemTo, so a change takes effect at the next bind.
     */
    private boolean withSubscribeView = true;

    /**
     * Stays null until a Transform carrying a post is applied, which is why the follow click
     * checks it first.
     */
    private Post mPost;
    /**
     * Set through setSubscribeFrom and passed to UmengReporter just before a follow.
     */
    protected String mSubsFrom;

    public TransformItemAboveHeaderTopicView(Context context) {
        super(context);
    }

    public TransformItemAboveHeaderTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public TransformItemAboveHeaderTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If attach happens before any data is set, mPost is null and the resulting exception is
        // caught and only logged.
        if (!isItemViewInnerListView()) {
            try {
                displayItemImage(mPost.tagCover, avatarImageView, 0, 0, null);
                Logger.debug(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
            } catch (Exception e) {
                Logger.debug(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setWithSubscribeView(boolean withSubscribeView) {
        this.withSubscribeView = withSubscribeView;
    }

    @Override
    public void setData(Transform data) {
        super.setData(data);
        applyItemTransformTo(data);
    }

    @Override
    public void applyItemTransformTo(Transform transform) {
        // A null transform or a null post leaves the previous post and the views unchanged.
        Post post = null == transform ? null : transform.post;
        if (null != post) {
            this.mPost = post;
            applyItemTo(post);
        }
    }
    
    @Override
    public void setSubscribeFrom(String from) {
        this.mSubsFrom = from;
    }

    private void applyItemTo(Post post) {
        if (null != post) {
            this.mPost = post;

            String recommType = post.tactics;
            String userName = "";
            // The name is shown only when it is non-empty and tagId is positive; a post with tagId
            // 0 clears the text to an empty string.
            if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
                userName = post.tagName;
            }

            userNameTextView.setText(userName);
            mCreateTime.setText(DateUtils.formatDate(post.date));
            mFeedHeaderFollow.setSelected(mPost.isTagFollowed());
            // INVISIBLE hides the follow button but keeps its space, so the header layout does not
            // shift between items.
            mFeedHeaderFollow.setVisibility(withSubscribeView ? View.VISIBLE : View.INVISIBLE);
            displayItemImage(post.tagCover, avatarImageView, 0, 0, null);
        }
    }

    public TextView headerTitleTextView() {
        return userNameTextView;
    }

    @Override
    protected int placeholderImage() {
        return R.drawable.cover_default_120;
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.view_item_transform_above_header_topic, null, false);
        avatarImageView = (ImageView) view.findViewById(R.id.avatar);
        userNameTextView = (TextView) view.findViewById(R.id.user_name);
        mCreateTime = (TextView) view.findViewById(R.id.createTime);
        itemHeaderWithTopic = view.findViewById(R.id.item_header_with_topic);
        mFeedHeaderFollow = (TextView) view.findViewById(R.id.feed_header_follow_tv);
        mFeedHeaderFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPost) {
                    // The subscribe source is reported only when the tag is not followed yet, that
                    // is, when the tap is a follow.
                    if (!mPost.isTagFollowed()) {
                        UmengReporter.setSubscribeFrom(TransformItemAboveHeaderTopicView.this.mSubsFrom);
                    }
                    // Passes the post's current followed flag and its tagId with null as the last
                    // argument; the new state is decided inside InteractionManager.
                    InteractionManager.getInstance().setTopicFollowed(mPost.isTagFollowed(), mPost.tagId, null);
                }
            }
        });
        return view;
    }

}
