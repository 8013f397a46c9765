/*
 * Shows an author header above a feed item: the author name, a formatted level string, a master
 * badge, the post date and the avatar. initView inflates the layout and binds the views. setData
 * and applyItemTransformTo pull the Post out of a Transform and fill them through applyItemTo.
 * onAttachedToWindow reloads the avatar when the view is not inside a list view. The views from
 * initView must exist before applyItemTo runs.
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
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

public class TransformItemAboveHeaderUserView extends TransformItemAboveHeaderItemView {

    private ImageView avatarImageView;

    private TextView userNameTextView;
    
    /**
     * Master badge, shown only for posts whose user reports isMaster.
     */
    private TextView userMaster;
    
    private TextView userLevelTv;

    private TextView mCreateTime;

    /**
     * Only read by headerWithTopicViewVisible; nothing here changes its visibility.
     */
    private View itemHeaderWithTopic;

    private Post mPost;

    public TransformItemAboveHeaderUserView(Context context) {
        super(context);
    }

    public TransformItemAboveHeaderUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public TransformItemAboveHeaderUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isItemViewInnerListView()) {
            try {
                // mPost is null until data is applied, so an early attach throws; the exception is
                // caught and logged.
                displayItemImage(mPost.authorAvatar, avatarImageView, 0, 0, null);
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

    @Override
    public void setData(Transform data) {
        super.setData(data);
        applyItemTransformTo(data);
    }

    @Override
    public void applyItemTransformTo(Transform transform) {
        // A null transform or a null post keeps the previous post and views.
        Post post = null == transform ? null : transform.post;
        if (null != post) {
            this.mPost = post;
            applyItemTo(post);
        }
    }

    private void applyItemTo(Post post) {
        if (null != post) {
            this.mPost = post;

            String recommType = post.tactics;
            String userName = "";
            // The name shows only when it is non-empty and authorId is positive; otherwise the
            // text is cleared.
            if (!StringUtils.isEmpty(post.authorName) && post.authorId > 0) {
                userName = post.authorName;
            }

            userNameTextView.setText(userName);
            
            // s_user_level is a format string; the level is turned into text by concatenation, so
            // level 5 becomes "5" and is put into its placeholder.
            String level = getResources().getString(R.string.s_user_level);
            level = String.format(level, mPost.userLevel() + "");
            
            userLevelTv.setText(level);
            
            boolean isMaster = false;
            // A post with no user object gets no badge.
            if(mPost.user != null){
                isMaster = mPost.user.isMaster();
            }
            
            // GONE, unlike INVISIBLE, frees the badge's space when it is hidden.
            userMaster.setVisibility(isMaster ? View.VISIBLE : View.GONE);
            
            
            
            mCreateTime.setText(DateUtils.formatDate(post.date));
            displayItemImage(post.authorAvatar, avatarImageView, 0, 0, null);
        }
    }

    public boolean headerWithTopicViewVisible() {
        // False when the view is missing or is hidden in any way.
        return (null != itemHeaderWithTopic && itemHeaderWithTopic.getVisibility() == View.VISIBLE);
    }

    @Override
    protected int placeholderImage() {
        // Default avatar drawable for this header.
        return R.drawable.avatar_default_76;
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.view_item_transform_above_header_user, null, false);
        avatarImageView = (ImageView) view.findViewById(R.id.avatar);
        userNameTextView = (TextView) view.findViewById(R.id.user_name);
        userLevelTv = (TextView) view.findViewById(R.id.user_level);
        mCreateTime = (TextView) view.findViewById(R.id.createTime);
        userMaster = (TextView)view.findViewById(R.id.user_master);
        itemHeaderWithTopic = view.findViewById(R.id.item_header_with_topic);
        return view;
    }

}
