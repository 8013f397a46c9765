/*
 * Shows one standard topic post row with a title, a small cover and a tag line: initView inflates
 * view_item_post_topic, adds an OperateItemBar, and sends its clicks to a TopicBarClickListener
 * for this view. setData copies the Post into the title, the cover, the tag text, and the bar's
 * avatar, like count and comment count. It also keeps the Post for the listeners. The cover is
 * loaded through the ImageLoader set by setImageLoader, so that setter should run first.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

public class TopicPostItemView extends RelativeLayout {
    private CubeImageView coverImageView;
    private TextView createTimeTextView;
    private TextView titleTextView;
    Context mContext;
    TextView operateTagTextView;
    Post mPost;
    private ImageLoader mImageLoader;
    private LinearLayout mOperateItemBarBox;
    private OperateItemBar mOperateItemBar;

    /***************************************** 配置 *****************************************/
    private DisplayOptions options = new DisplayOptions.OptionsBuilder()
            .setLoadingResId(R.drawable.cover_default_140)
            .setFailResId(R.drawable.cover_default_140)
            .build();

    public TopicPostItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TopicPostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TopicPostItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public void setImageLoader(ImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }

    public void setData(Post item) {
        if (item != null) {
            mPost = item;
            titleTextView.setText(item.title);
            // Uses the post's imageSmall, not its full image.
            coverImageView.loadImage(mImageLoader, item.imageSmall);
            // Cleared so that a reused row drops the previous post's tag.
            operateTagTextView.setTag(null);
            String tacticsAndTag = item.tactics;
            // A named tag with a positive id is appended to the tactics text: tactics "Hot", tagId
            // 5 and tagName "food" give the text "Hot #food" and the tag "5#food". Otherwise only
            // tactics is shown and the tag stays null.
            if (!StringUtils.isEmpty(item.tagName) && item.tagId > 0) {
                tacticsAndTag = tacticsAndTag + " " + "#" + item.tagName;
                operateTagTextView.setTag(new String(item.tagId + "#" + item.tagName));
            }
            operateTagTextView.setText(tacticsAndTag);
            // Replaced on each call so that a click acts on the current item.
            operateTagTextView.setOnClickListener(new TopicTagClickListener(this, item));
            
            mOperateItemBar.setAuthorAvatar(item.authorAvatar);
            mOperateItemBar.setLikeCount(item.likeCnt);
            mOperateItemBar.setCommentCount(item.commentCnt);
        }
    }

    protected void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot true, so the views found below are children of this layout.
        View topicView = layoutInflater.inflate(R.layout.view_item_post_topic, this, true);
        titleTextView = (TextView) topicView.findViewById(R.id.post_list_title);
        operateTagTextView = (TextView) topicView.findViewById(R.id.operateTag);
        createTimeTextView = (TextView) topicView.findViewById(R.id.create_time);
        coverImageView = (CubeImageView) topicView.findViewById(R.id.post_list_cover);
        mOperateItemBarBox = (LinearLayout) topicView.findViewById(R.id.operateItemBarBox);
        mOperateItemBar = new OperateItemBar(mContext);
        mOperateItemBarBox.addView(mOperateItemBar);
        
        mOperateItemBar.setOnOperateBarItemClickListener(new TopicBarClickListener(this));
    }

}
