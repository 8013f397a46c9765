/*
 * Shows one large-image topic post row: initView inflates view_item_topic_post_image and adds an
 * OperateTopicItemBar whose clicks go to a PhotoBarClickListener for this view. setData fills the
 * tag, date and excerpt, plus the bar's avatar, like count and comment count, from a Post. It then
 * sizes the image box from the post's image dimensions before loading the image. The image is
 * fetched through the ImageLoader passed to setImageLoader, so that call should come before
 * setData.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateTopicItemBar;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

/**
 * 大图样式item的view封装
 */
public class TopicPostItemPhotoView extends RelativeLayout {
    private CubeImageView mTopicImg;
    private ViewGroup mImageBox;
    private TextView mExcerptTextView;
    private ImageView mTipsImg;
    private TextView mCreateTime;
    TextView operateTagTextView;
    Context mContext;
    private boolean mInit = false;
    Post mPost;
    private ImageLoader mImageLoader;
    private LinearLayout mOperateItemBarBox;
    private OperateTopicItemBar mOperateItemBar;

    public TopicPostItemPhotoView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TopicPostItemPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TopicPostItemPhotoView(Context context, AttributeSet attrs, int defStyle) {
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
            // The tag is cleared first so that a reused row does not keep the previous post's tag
            // id.
            operateTagTextView.setTag(null);
            String tacticsAndTag = item.tactics;
            // With a non-empty tag name and a positive tag id, the name replaces tactics as the
            // text and the tag holds "id#name": tagId 12 and tagName "food" give the text "food"
            // and the tag "12#food".
            if (!StringUtils.isEmpty(item.tagName) && item.tagId > 0) {
                tacticsAndTag = item.tagName;
                operateTagTextView.setTag(new String(item.tagId + "#" + item.tagName));
            }
            operateTagTextView.setText(tacticsAndTag);
            
            // A new listener bound to this item replaces the one set by any earlier call.
            operateTagTextView.setOnClickListener(new PhotoTagClickListener(this, item));
            
            mCreateTime.setText(DateUtils.formatDate(item.date));
            
            mExcerptTextView.setText(item.excerpt);
            // An empty excerpt hides the view entirely (GONE), so it takes no space in the row.
            mExcerptTextView.setVisibility(StringUtils.isEmpty(item.excerpt) ? GONE : VISIBLE);
            
            mOperateItemBar.setAuthorAvatar(item.authorAvatar);
            mOperateItemBar.setLikeCount(item.likeCnt);
            mOperateItemBar.setCommentCount(item.commentCnt);
            
            int currHeight = item.imageHeight;
            int currWidth = item.imageWidth;
            // A missing or zero dimension leaves mScale as it was: the earlier post's ratio on a
            // reused view, or -1 if no ratio was ever set.
            if (currHeight > 0 && currWidth > 0) {
                mScale = (float) currHeight / currWidth;
            }
            
            // An image 600 high and 800 wide gives mScale 0.75; on a 1080 px screen the box
            // becomes 1080 × 810 px.
            int viewWidth = ScreenUtils.getScreenWidth(mContext);
            // Until a ratio is known, the box wraps its content instead.
            int viewHeight = mScale > 0 ? (int) (mScale * viewWidth) : ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams layoutParams = mImageBox.getLayoutParams();
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
            mImageBox.setLayoutParams(layoutParams);
            Logger.debug("scale", "params image: h*w = " + item.imageHeight + "*" + item.imageWidth);
            Logger.debug("scale", "params item: h*w = " + currHeight + "*" + currWidth);
            
            mTopicImg.loadImage(mImageLoader, item.image);
        }
    }

    protected void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View topicView = layoutInflater.inflate(R.layout.view_item_topic_post_image, this, true);
        mTipsImg = (ImageView) topicView.findViewById(R.id.tips);
        mTopicImg = (CubeImageView) topicView.findViewById(R.id.image);
        mImageBox = (ViewGroup) topicView.findViewById(R.id.image_box);
        operateTagTextView = (TextView) topicView.findViewById(R.id.operateTag);
        mCreateTime = (TextView) topicView.findViewById(R.id.createTime);
        mExcerptTextView = (TextView) topicView.findViewById(R.id.excerpt);
        mOperateItemBarBox = (LinearLayout) topicView.findViewById(R.id.operateItemBarBox);
        mOperateItemBar = new OperateTopicItemBar(mContext);
        mOperateItemBarBox.addView(mOperateItemBar);
        
        mOperateItemBar.setOnOperateBarItemClickListener(new PhotoBarClickListener(this));
    }

    /**
     * Height-to-width ratio of the last post whose dimensions were both positive; it is -1 before
     * any such post.
     */
    private float mScale = -1;
}
