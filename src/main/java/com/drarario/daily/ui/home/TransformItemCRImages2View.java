/*
 * Renders one post from a Transform as a list item with two fixed-size image cells, plus author
 * avatar, name and level, a topic tag, creation and remaining time, read count and excerpt.
 * initView inflates the layout, caches the children and sizes the image box and both cells from
 * the available width. applyItemTransformTo fills these views from the post and keeps it in mPost.
 * innerImagesDisplay loads the cells from the first two entries of metaExtra.images, both on bind
 * and again on attach for items outside a list view. Click handlers read mPost when tapped, so
 * they follow the last bound post.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;

/**
 * 文章 - 指定大小图片V2，含有两个图片显示区域
 */
public class TransformItemCRImages2View extends TransformItemView {
    private static final String TAG = TransformItemCRImages2View.class.getSimpleName();

    private ImageView mMarkStickTop;

    private TextView titleTextView;
    private TextView mExcerptTextView;
    private OperateItemBar mOperateItemBar;
    private LinearLayout mOperateItemBarBox;

    private TextView mExpireView;

    private TextView mReadCountTextView;
    private View mReadCountDividerCenter;

    private TextView mCreateTime;

    private ImageView avatarImageView;
    private TextView userNameTextView;
    private TextView userLevelTv;
    private TextView operateTagTextView;

    private View mUnInterestView;

    private Post mPost;

    private in.srain.cube.image.ImageLoader mImageLoader;

    private ViewGroup mImageBox;
    private CubeImageView mTopicImg;
    /**
     * Second image cell, sized like mTopicImg and fed from the second image path.
     */
    private CubeImageView mTopicImgCell1;

    private boolean mInit = false;
    /**
     * Height-to-width ratio of the image box; it stays -1 unless initView sees a positive width
     * and edgeH.
     */
    private float mScale = -1;
    /**
     * Cell size in pixels, set once in initView and passed to displayItemImage for both cells.
     */
    private int edgeW = 0;
    private int edgeH = 0;

    private void doLikeClick() {
        Logger.debug(TAG, "doLikeClick");
        if (null != mPost) {
            InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
        }
    }

    public TransformItemCRImages2View(Context context) {
        super(context);
    }

    public TransformItemCRImages2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemCRImages2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isItemViewInnerListView()) {
            try {
                // Avatar and both image cells are reloaded on attach; a null mPost throws here,
                // and the catch only logs.
                displayItemImage(mPost.authorAvatar, avatarImageView, 0, 0, mImageLoader);
                innerImagesDisplay();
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
    public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
        // Throws on a null loader, because the item shape handler is installed on it at once.
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    @Override
    public void setData(Transform data) {
        // Binds straight through applyItemTransformTo, without calling super.setData or updating a
        // header line.
        applyItemTransformTo(data);
    }

    @Override
    public void applyItemTransformTo(Transform data) {
        // A null Transform or a missing post leaves all views unchanged.
        final Post post = (data == null) ? null : data.post;
        if (post != null) {
            mPost = post;

            mMarkStickTop.setVisibility(post.isStickTop() ? View.VISIBLE : View.GONE);
            Logger.debug(TAG, "tootp "+post.isStickTop());

            // The view's tag is cleared first, so a stale tag from an earlier post cannot match in
            // the click handler.
            operateTagTextView.setTag(null);
            String tagShow = post.tactics;
            // A tag is shown only with a non-empty name and a positive id: id 12 with name news
            // shows #news and stores 12#news as the view's tag; otherwise the text is empty and
            // the view is hidden.
            if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
                tagShow = "#" + post.tagName;
                operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
            } else {
                tagShow = "";
            }
            operateTagTextView.setText(tagShow);
            operateTagTextView.setVisibility(StringUtils.isEmpty(tagShow) ? View.GONE : View.VISIBLE);
            final Post tempPost = post;
            operateTagTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object objectTag = operateTagTextView.getTag();
                    String paramTag = new String(tempPost.tagId + "#" + tempPost.tagName);
                    // Navigation needs the stored tag to equal this post's id#name, ignoring case,
                    // so a post bound without a valid tag leaves the tap inert.
                    if (objectTag != null && paramTag.equalsIgnoreCase((String) objectTag)) {
                        AppNavigator.showTopicPage(tempPost.tagId, null);
                    }
                }
            });

            // 更新时间+阅读数布局
            String time = DateUtils.formatRemainingTime(post.getExpireTime());

            // 更新头部View 数据
            String expireTime = String.format(getResources().getString(R.string.s_post_dismiss_expire_limit), time);
            // The remaining time fills the expire-limit string resource; an empty time gives that
            // string with an empty part.
            mExpireView.setText(expireTime);

            mReadCountDividerCenter.setVisibility(!TextUtils.isEmpty(time) ? View.VISIBLE : View.GONE);

            mReadCountTextView.setText(getReadCount(post.readCnt));

            int topInfoDisplays = (TextUtils.isEmpty(tagShow) && TextUtils.isEmpty(time)) ? 0 : 1;
            mReadCountDividerCenter.setVisibility(View.GONE);

            // Creation time is formatted separately from the remaining time shown in the expire
            // view.
            mCreateTime.setText(DateUtils.formatCreateTime(post.date));

            // 更新用户信息
            userNameTextView.setText(mPost.authorName);
            // Author level is turned into text and placed in the level string resource.
            String levelTxt = String.format(getResources().getString(R.string.s_user_level), ("" + mPost.getAuthorLevel()));
            userLevelTv.setText(levelTxt);
            displayItemImage(post.authorAvatar, avatarImageView, 0, 0, mImageLoader);

            titleTextView.setText(post.title);

            // 更新文章已读样式
            boolean isBeenRead = ReadHistoryManager.getInstance().isRead(post.id);
            // Only the title gets the read state in this item; the excerpt is not marked.
            setBeenRead(isBeenRead);

            String mExcerptTxt = post.excerpt;
            mExcerptTextView.setText(mExcerptTxt);
            // The excerpt is hidden when empty rather than showing a blank line.
            mExcerptTextView.setVisibility(StringUtils.isEmpty(mExcerptTxt) ? View.GONE : View.VISIBLE);

            updateOperateItemBar(mPost);
            // Both cells load at edgeW x edgeH; posts without metaExtra images leave the cells as
            // they were.
            innerImagesDisplay();
            mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        }
    }

    private void innerImagesDisplay() {
        // Runs only when the post has metaExtra reporting images and a non-null list.
        if (null != mPost && null != mPost.metaExtra && mPost.metaExtra.hasImages()) {
            ArrayList<String> imgList = mPost.metaExtra.images;
            if (null != imgList) {
                String imagePath = "";
                try {
                    // A failed get leaves the path empty, so a list of one image sends its path to
                    // the first cell and an empty path to the second.
                    imagePath = imgList.get(0);
                } catch (Exception e) {
                }
                displayItemImage(imagePath, mTopicImg, edgeW, edgeH, mImageLoader);
                String cell1Path = "";
                try {
                    cell1Path = imgList.get(1);
                } catch (Exception e) {
                }
                displayItemImage(cell1Path, mTopicImgCell1, edgeW, edgeH, mImageLoader);
            }
        }
    }

    @Override
    public void setBeenRead(boolean isBeenRead) {
        // Only the title gets the read flag as its selected state.
        titleTextView.setSelected(isBeenRead);
    }

    @Override
    public void updateOperateItemBar(Post data) {
        super.updateOperateItemBar(data);
        if (null != mOperateItemBar && null != data) {
            mOperateItemBar.setAuthorAvatar(data.authorAvatar);
            mOperateItemBar.setLikeCount(data.likeCnt);
            mOperateItemBar.setLike(data.isLiked());
            // Unlike the single-image item, the comment count is also set on the bar.
            mOperateItemBar.setCommentCount(data.commentCnt);
        }
    }

    @Override
    protected View initView() {
        View innerView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_cr_images_2, null, false);

        mMarkStickTop = (ImageView) innerView.findViewById(R.id.post_mark_stick_top);

        titleTextView = (TextView) innerView.findViewById(R.id.post_list_title);
        mExpireView = (TextView) innerView.findViewById(R.id.expire_time);

        mTopicImg = (CubeImageView) innerView.findViewById(R.id.image);
        mTopicImgCell1 = (CubeImageView) innerView.findViewById(R.id.image_cell_1);
        mImageBox = (ViewGroup) innerView.findViewById(R.id.image_box);
        int wPadding = getResources().getDimensionPixelSize(R.dimen.dimen_post_cr_images_padding);
        int mUIAvailableMaxWidth = getUIAvailableMaxWidth();
        // Two cells share the width with one padding gap: for a width of 1080 and padding of 20,
        // edgeW is (1080 - 20) / 2 = 530 and edgeH is (int)(530 * 0.71428573) = 378.
        edgeW = (mUIAvailableMaxWidth - wPadding * 1) / 2;
        edgeH = (int) (edgeW * 0.714285730f);
        Logger.debug("edge", "edgeW -> " + edgeW + "edgeH -> " + edgeH + ", " + wPadding + ", " + mUIAvailableMaxWidth);
        // 计算最终显示出来的尺寸，同时作为加载图片的尺寸
        if (edgeH > 0 && mUIAvailableMaxWidth > 0) {
            // mScale is edgeH over the width, so the box height below comes out near edgeH (378 in
            // the example) while the box spans the full width.
            mScale = edgeH / ((float) mUIAvailableMaxWidth);
        }
        int height = (int) (mUIAvailableMaxWidth * mScale);
        // The box and both cells are sized once here and are not recomputed on later binds; both
        // cells get the same edgeW x edgeH.
        ViewGroup.LayoutParams _ViewLayoutParams = mImageBox.getLayoutParams();
        _ViewLayoutParams.width = mUIAvailableMaxWidth;
        _ViewLayoutParams.height = height;
        mImageBox.setLayoutParams(_ViewLayoutParams);

        _ViewLayoutParams = mTopicImg.getLayoutParams();
        _ViewLayoutParams.width = edgeW;
        _ViewLayoutParams.height = edgeH;
        mTopicImg.setLayoutParams(_ViewLayoutParams);

        _ViewLayoutParams = mTopicImgCell1.getLayoutParams();
        _ViewLayoutParams.width = edgeW;
        _ViewLayoutParams.height = edgeH;
        mTopicImgCell1.setLayoutParams(_ViewLayoutParams);

        if (null != mPost) {
            Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
        }
        Logger.debug("scale", "params item: h*w = " + edgeH + "*" + mUIAvailableMaxWidth);

        // The tag view is looked up here; its text, tag and click handler are set on every bind.
        operateTagTextView = (TextView) innerView.findViewById(R.id.operateTag);

        mReadCountDividerCenter = innerView.findViewById(R.id.tag_divider_center);
        mReadCountTextView = (TextView) innerView.findViewById(R.id.post_read_count);
        mCreateTime = (TextView) innerView.findViewById(R.id.createTime);

        mExcerptTextView = (TextView) innerView.findViewById(R.id.excerpt);

        avatarImageView = (ImageView) innerView.findViewById(R.id.avatar);
        // Avatar and user name both open the author's home page through doUserClick when a post is
        // bound.
        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPost) {
                    doUserClick();
                }
            }
        });
        userNameTextView = (TextView) innerView.findViewById(R.id.user_name);
        userNameTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPost) {
                    doUserClick();
                }
            }
        });
        userLevelTv = (TextView) innerView.findViewById(R.id.user_level);

        mOperateItemBarBox = (LinearLayout) innerView.findViewById(R.id.operateItemBarBox);
        // The bar is built with every action disabled and only receives data in
        // updateOperateItemBar.
        mOperateItemBar = new OperateItemBar(mContext);
        mOperateItemBar.iconsize(2).enableAll(false);

        // 不感兴趣
        mUnInterestView = innerView.findViewById(R.id.post_list_item_no_interest);
        mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        // Forwards the tapped view, the bound post (which may be null) and this class's TAG as the
        // source.
        mUnInterestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemViewClickListener) {
                    mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
                }
            }
        });

        return innerView;
    }

    private void doUserClick() {
        Logger.debug(TAG, "doUserClick");
        // Opens the author's home by id; the null check repeats the one made by both callers.
        if (null != mPost) {
            AppNavigator.showUserHomeById(mPost.authorId, true, false);
        }
    }
}
