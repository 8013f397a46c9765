/*
 * Renders one post from a Transform as a list item with a single image, an excerpt, a
 * remaining-time line, a read count and a compact like/comment/share bar. initView inflates the
 * layout once, caches the child views and fixes the image box size from the available width.
 * setData and applyItemTransformTo then copy the post's fields into those views and keep the post
 * in mPost. Click handlers in the bar and in the not-interested view read mPost at click time, so
 * they act on whatever post was bound last. setImageLoader must supply a loader before any image
 * is displayed.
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
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

/**
 * 文章 - 指定大小图片
 */
public class TransformItemCRImages01View extends TransformItemView {
    private static final String TAG = TransformItemCRImages01View.class.getSimpleName();

    private ImageView mMarkStickTop;

    private TextView titleTextView;
    private TextView mExcerptTextView;
    private OperateItemBar mOperateItemBar;
    private LinearLayout mOperateItemBarBox;

    private TextView mExpireView;

    private TextView mReadCountTextView;
    private View mReadCountDividerCenter;

    private ViewGroup mImageBox;
    private CubeImageView mTopicImg;

    private View mUnInterestView;

    /**
     * Post bound by the latest applyItemTransformTo; it stays null until a Transform carrying a
     * post arrives, which is why each click path checks it.
     */
    private Post mPost;

    /**
     * Loader passed to every displayItemImage call; it is set through setImageLoader, which also
     * installs the item image shape on it.
     */
    private in.srain.cube.image.ImageLoader mImageLoader;

    private void doLikeClick() {
        Logger.debug(TAG, "doLikeClick");
        // Passes the main instance, this view and the bound post to InteractionManager; nothing is
        // changed locally here.
        if (null != mPost) {
            InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
        }
    }

    private boolean mInit = false;
    /**
     * Ratio of image box height to available width; -1 means not computed, and initView keeps it
     * when the width or edgeH is not positive.
     */
    private float mScale = -1;
    /**
     * Pixel size of the image view, worked out once in initView.
     */
    private int edgeW = 0;
    private int edgeH = 0;

    public TransformItemCRImages01View(Context context) {
        super(context);
    }

    public TransformItemCRImages01View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemCRImages01View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Items inside a list view skip this reload; standalone items redisplay the image each
        // time they are attached.
        if (!isItemViewInnerListView()) {
            try {
                // If no post has been bound yet, reading mPost.image2X1 throws, and the catch
                // below only logs it.
                displayItemImage(mPost.image2X1, mTopicImg, 0, 0, mImageLoader);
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
        // Throws on a null loader, because the handler is set on it right away.
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    @Override
    public void setData(Transform data) {
        // super.setData runs first, before the header reads super.mItemTransform in
        // applyItemTransformTo.
        super.setData(data);
        applyItemTransformTo(data);
        applyUpdateItemHeaderViewLineBottom();
    }

    @Override
    public void applyItemTransformTo(Transform data) {
        // A null Transform, or one with no post, leaves every view as it was.
        final Post post = (data == null) ? null : data.post;
        if (post != null) {
            // 注意：引用类型参数务必重新赋值其最新实例引用
            this.mPost = post;

            mMarkStickTop.setVisibility(post.isStickTop() ? View.VISIBLE : View.GONE);
            Logger.debug(TAG, "isStickTop：" + post.isStickTop());

            // 更新头部View 数据
            String time = DateUtils.formatRemainingTime(post.getExpireTime());
            // The remaining time is placed into the expire-limit string resource; an empty time
            // still yields that string with an empty part.
            String expireTime = String.format(getResources().getString(R.string.s_post_dismiss_expire_limit), time);
            mExpireView.setText(expireTime);

            mReadCountDividerCenter.setVisibility(!TextUtils.isEmpty(time) ? View.VISIBLE : View.GONE);

            mReadCountTextView.setText(getReadCount(post.readCnt));

            // The above header gets the type and the Transform held by the base class, not only
            // the post.
            mItemViewAboveHeader.setItemAboveHeadType(mItemAboveHeadType);
            mItemViewAboveHeader.setData(super.mItemTransform);
            mReadCountDividerCenter.setVisibility(View.GONE);

            titleTextView.setText(post.title);

            // 更新文章已读样式
            boolean isBeenRead = ReadHistoryManager.getInstance().isRead(post.id);
            setBeenRead(isBeenRead);

            // The title stays hidden in this item, but its text and selected state are still
            // updated; the excerpt is the visible text.
            titleTextView.setVisibility(View.GONE);
            wrapTextViewTextAndVisible(mExcerptTextView, post.excerpt);

            updateOperateItemBar(mPost);
            // The image is requested at size 0 x 0 here, and the box is hidden when image2X1 is
            // empty.
            displayItemImage(post.image2X1, mTopicImg, 0, 0, mImageLoader);
            mImageBox.setVisibility(TextUtils.isEmpty(post.image2X1) ? View.GONE : View.VISIBLE);
            // Applied again on each bind, reading the current mUnInterestReportEnable and not only
            // the value seen in initView.
            mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBeenRead(boolean isBeenRead) {
        // Both text views get the read flag as their selected state.
        titleTextView.setSelected(isBeenRead);
        mExcerptTextView.setSelected(isBeenRead);
    }

    @Override
    public void updateOperateItemBar(Post data) {
        super.updateOperateItemBar(data);
        // Bar fields are filled only when both the bar and the post exist, after the base class
        // update.
        if (null != mOperateItemBar && null != data) {
            mOperateItemBar.setAuthorAvatar(data.authorAvatar);
            mOperateItemBar.setLikeCount(data.likeCnt);
            mOperateItemBar.setLike(data.isLiked());
        }
    }

    @Override
    protected View onCreateItemHeaderView() {
        // Inflated without a parent; the returned view holds the above header that
        // applyItemTransformTo fills.
        View innerView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_header, null, false);

        mItemViewAboveHeader = (TransformItemAboveHeader) innerView.findViewById(R.id.item_top_header_view);

        return innerView;
    }

    @Override
    protected View initView() {
        View innerView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_cr_images_01, null,
                false);

        mMarkStickTop = (ImageView) innerView.findViewById(R.id.post_mark_stick_top);

        titleTextView = (TextView) innerView.findViewById(R.id.post_list_title);
        mExpireView = (TextView) innerView.findViewById(R.id.expire_time);

        mTopicImg = (CubeImageView) innerView.findViewById(R.id.image);
        mImageBox = (ViewGroup) innerView.findViewById(R.id.image_box);
        int wPadding = getResources().getDimensionPixelSize(R.dimen.dimen_post_cr_images_padding);
        int mUIAvailableMaxWidth = getUIAvailableMaxWidth();
        // One image takes the full available width with no gap: for a width of 1080, edgeW is 1080
        // and edgeH is (int)(1080 * 0.53731346) = 580.
        edgeW = (mUIAvailableMaxWidth - wPadding * 0) / 1;
        edgeH = (int) (edgeW * 0.53731346f);
        Logger.debug("edge", "edgeW -> " + edgeW + "edgeH -> " + edgeH + ", " + wPadding + ", " + mUIAvailableMaxWidth);
        // 计算图片区域最终显示的尺寸
        if (edgeH > 0 && mUIAvailableMaxWidth > 0) {
            // mScale is edgeH over the width, so the box height below comes back to about edgeH
            // (580 in the example); with a width of 0, height is 0.
            mScale = edgeH / ((float) mUIAvailableMaxWidth);
        }
        int height = (int) (mUIAvailableMaxWidth * mScale);
        // The box spans the full width while the image view gets edgeW x edgeH; both sizes are
        // fixed once here and are not recomputed on bind.
        ViewGroup.LayoutParams _ViewLayoutParams = mImageBox.getLayoutParams();
        _ViewLayoutParams.width = mUIAvailableMaxWidth;
        _ViewLayoutParams.height = height;
        mImageBox.setLayoutParams(_ViewLayoutParams);

        _ViewLayoutParams = mTopicImg.getLayoutParams();
        _ViewLayoutParams.width = edgeW;
        _ViewLayoutParams.height = edgeH;
        mTopicImg.setLayoutParams(_ViewLayoutParams);

        if (null != mPost) {
            Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
        }
        Logger.debug("scale", "params item: h*w = " + edgeH + "*" + mUIAvailableMaxWidth);

        mReadCountDividerCenter = innerView.findViewById(R.id.tag_divider_center);
        mReadCountTextView = (TextView) innerView.findViewById(R.id.post_read_count);

        mExcerptTextView = (TextView) innerView.findViewById(R.id.excerpt);

        mOperateItemBarBox = (LinearLayout) innerView.findViewById(R.id.operateItemBarBox);
        mOperateItemBar = new OperateItemBar(mContext);
        // All bar actions are turned off first, then comment, share and like are turned back on,
        // each with its title flag false.
        mOperateItemBar.iconsize(2).enableAll(false);
        mOperateItemBar.enableComment(true).enableCommentTitle(false, 8);
        mOperateItemBar.enableShare(true).enableShareTitle(false, 8);
        mOperateItemBar.enableLike(true).enableLikeTitle(false, 8);

        // The bar is created in code and placed into the box from the layout.
        mOperateItemBarBox.addView(mOperateItemBar);

        mOperateItemBar.setOnOperateBarItemClickListener(new OperateItemBar.OperateBarItemClickAdapter() {

            @Override
            public void onLikeClick() {
                if (null != mPost) {
                    doLikeClick();
                }
            }

            @Override
            public void onCommentClick() {
                if (null != mPost) {
                    // Comment opens the post's web detail page with its url and the post-detail
                    // title string.
                    String title = mContext.getString(R.string.s_ui_title_post_detail);
                    AppNavigator.showWebPostPage(mPost, mPost.url, title, true);
                }
            }

            @Override
            public void onAvatarClick() {
                if (null != mPost) {
                    AppNavigator.showUserHomeById(mPost.authorId, true, false);
                }
            }

            @Override
            public void onShareClick() {
                // Share needs both the main instance and a bound post; if either is missing, the
                // tap does nothing.
                if (null != FSMain.getInstance() && null != mPost) {
                    ShareHelper.getInstance().showShareDialog(FSMain.getInstance(), mPost);
                }
            }

        });

        // 不感兴趣
        mUnInterestView = innerView.findViewById(R.id.post_list_item_no_interest);
        // This uses the flag as it stands during initView; applyItemTransformTo sets it again.
        mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        mUnInterestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemViewClickListener) {
                    // Forwards the tapped view, the bound post (which may be null) and this
                    // class's TAG as the source.
                    mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
                }
            }
        });


        return innerView;
    }

    private void doUserClick() {
        Logger.debug(TAG, "doUserClick");
        if (null != mPost) {
            AppNavigator.showUserHomeById(mPost.authorId, true, false);
        }
    }
}
