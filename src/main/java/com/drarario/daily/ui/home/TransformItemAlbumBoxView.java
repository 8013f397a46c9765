/*
 * Renders an album-style feed card: a nine-grid of post images, an excerpt, an expiry notice, a
 * read count, a stick-top mark, a header view above it and an operate bar for like, comment, share
 * and avatar. setData calls applyItemTransformTo, which fills the views from the Post, passes the
 * same Transform to the header, refreshes the operate bar and loads the grid through
 * innerImagesDisplay. The grid's adapter draws each image with the loader given to setImageLoader.
 * Tapping an image records read analytics and opens a picture-browser link at the tapped index.
 * mPost is shared by binding, attach and every click callback.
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
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.ninegrid.NineGridAdapter;
import com.drarario.daily.ui.ninegrid.NineGridImageView;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import java.util.ArrayList;
import java.util.List;

public class TransformItemAlbumBoxView extends TransformItemView {

    /**
     * Used as the log tag and as the source name passed to onItemClickFrom.
     */
    private static final String TAG = TransformItemAlbumBoxView.class.getSimpleName();

    private ViewGroup mImageBox;
    private NineGridImageView mNglContent;
    private TextView mExcerptTextView;
    private TextView mReadCountTextView;
    private TextView mExpireView;

    private OperateItemBar mOperateItemBar;
    private LinearLayout mOperateItemBarBox;

    private boolean mInit = false;
    private float mScale = -1;
    /**
     * Computed once in initView from the available width.
     */
    private int edgeW = 0; // layout width
    private int edgeH = 0; // layout height

    private Post mPost;
    private TextView titleTextView;

    private View mUnInterestView;
    private View mReadCountDividerCenter;
    /**
     * Null until setImageLoader is called; it is passed to displayItemImage for each grid image.
     */
    private in.srain.cube.image.ImageLoader mImageLoader;
    private ImageView mMarkStickTop;

    public TransformItemAlbumBoxView(Context context) {
        super(context);
    }

    public TransformItemAlbumBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemAlbumBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads the grid images on attach when the item is not inside a list view; any failure
        // is logged, not rethrown.
        if (!isItemViewInnerListView()) {
            try {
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
        mImageLoader = imageLoader;
        // The shape handler is set on the loader instance that is passed in, so any other user of
        // that same loader sees it too.
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    @Override
    public void setData(Transform data) {
        super.setData(data);
        applyItemTransformTo(data);
        applyUpdateItemHeaderViewLineBottom();
    }

    @Override
    public void applyItemTransformTo(Transform transform) {
        Post post = null == transform ? null : transform.post;
        // A transform without a post leaves the whole card as it was.
        if (null != post) {
            this.mPost = post;
            mMarkStickTop.setVisibility(post.isStickTop() ? View.VISIBLE : View.GONE);

            Logger.debug(TAG, "tootp " + post.isStickTop());

            // The duration is put into the s_post_dismiss_expire_limit format string, and the
            // result is always set as text.
            String expireTime = DateUtils.formatDuration(post.expireTime());
            String expire = String.format(getResources().getString(R.string.s_post_dismiss_expire_limit),
                    expireTime);
            mExpireView.setText(expire);

            mReadCountDividerCenter.setVisibility(TextUtils.isEmpty(expireTime) ? View.GONE : View.VISIBLE);

            int readCnt = post.readCnt;
            String readCount = getReadCount(readCnt);
            mReadCountTextView.setText(readCount);

                        boolean switchEnabled = false;
                        if(!TextUtils.isEmpty(expireTime)){
                            switchEnabled = true;
                        }
            // Leaves the divider hidden for every post, replacing the expireTime-based choice made
            // above.
            mReadCountDividerCenter.setVisibility(View.GONE);

            // header
            mItemViewAboveHeader.setItemAboveHeadType(mItemAboveHeadType);
            // The header gets the same Transform, so it shows the same post as the card.
            mItemViewAboveHeader.setData(transform);
            mItemViewAboveHeader.setSubscribeFrom(mSubsFrom);

            // title
            String title = post.title;
            titleTextView.setText(title);
            // The title text is still set, because setBeenRead toggles its selected state, but the
            // view is hidden on this card.
            titleTextView.setVisibility(View.GONE);

            // excerpt
            String excerpt = post.excerpt;
            mExcerptTextView.setText(excerpt);
            mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);

            // history
            boolean readIt = ReadHistoryManager.getInstance().isRead(post.id);
            // A post that is already in read history marks both the title and the excerpt as
            // selected.
            setBeenRead(readIt);

            // operate item-bar
            updateOperateItemBar(post);

            innerImagesDisplay();

            // Checked again on each bind, since the flag may differ from its value when initView
            // ran.
            mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        }
    }

    private void innerImagesDisplay() {
        // A post without images leaves the grid untouched.
        if (mPost != null && mPost.metaExtra != null && mPost.metaExtra.hasImages()) {
            ArrayList<String> images = mPost.metaExtra.images;
            if (mNglContent != null && images != null) {
                // The adapter is set again before the data, so the grid binds the new list with
                // this card's adapter.
                mNglContent.setAdapter(mImageAdapter);
                mNglContent.setImagesData(images);
            }
            Logger.debug(TAG, "mImageBox -> visible: " + (mImageBox.getVisibility() == View.VISIBLE));
        }
    }

    @Override
    public void setBeenRead(boolean read) {
        titleTextView.setSelected(read);
        mExcerptTextView.setSelected(read);
    }

    @Override
    public void updateOperateItemBar(Post post) {
        // The superclass update runs first, and then this bar's avatar, like count and like state
        // are set.
        super.updateOperateItemBar(post);
        if (null != mOperateItemBar) {
            if (null != post) {
                mOperateItemBar.setAuthorAvatar(post.authorAvatar);
                mOperateItemBar.setLikeCount(post.likeCnt);
                mOperateItemBar.setLike(post.isLiked());
            }
        }
    }

    /**
     * Bridges NineGridImageView to this view: it loads each URL with mImageLoader and turns taps
     * into picture-browser navigation.
     */
    private NineGridAdapter<String> mImageAdapter = new NineGridAdapter<String>() {

        @Override
        protected void bindImage(Context context, ImageView imageView, String url) {
            Logger.debug(TAG, "callback onDisplayImage.");
            try {
                // A failed load is printed and swallowed, so the exception never reaches the grid.
                displayItemImage(url, imageView, 0, 0, mImageLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        @Override
        protected android.widget.ImageView createImageView(Context context) {
            Logger.debug(TAG, "callback generateImageView.");
            return super.createImageView(context);
        };

        @Override
        protected void onItemClick(Context context, int index, List<String> list) {
            Logger.debug(TAG, "callback onItemImageClick.");
            if (mPost != null) {
                // Records read source and post type before navigating; the read stat is reported
                // only when the read source is non-empty and MainFragment exists.
                UmengReporter.setReadFrom(mReadFrom);
                String postType = AnalyticsParams.resolvePostType(mPost);
                UmengReporter.setReadType(postType);
                if (!TextUtils.isEmpty(UmengReporter.getReadFrom()) && MainFragment.getInstance() != null) {
                    MainFragment.getInstance().reportReadStat(UmengReporter.getReadFrom());
                }

                // The link carries the tapped image index, so the browser opens at that picture of
                // mPost.
                String appUri = AppLinkHandler.buildPicBrowserLink(index);
                AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), appUri, mPost, null);
            }
        };

    };

    @Override
    protected View onCreateItemHeaderView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_header, null,
                false);
        mItemViewAboveHeader = (TransformItemAboveHeader) view.findViewById(R.id.item_top_header_view);
        // A follow tap in the header is forwarded to the item click listener with the header's
        // post.
        mItemViewAboveHeader.setOnFollowClickListener(new TransformItemAboveHeader.OnFollowClickListener() {

            @Override
            public void onFollowClick(View view, Post post) {
                if (null != mOnItemViewClickListener) {
                    mOnItemViewClickListener.onItemClick(view, post);
                }
            }
        });
        return view;
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_album_box, null,
                false);
        mMarkStickTop = (ImageView)view.findViewById(R.id.post_mark_stick_top);
        titleTextView = (TextView) view.findViewById(R.id.post_list_title);

        mExpireView = (TextView) view.findViewById(R.id.expire_time);

        mImageBox = (ViewGroup) view.findViewById(R.id.image_box);
        mNglContent = (NineGridImageView) view.findViewById(R.id.ngl_images);

        mNglContent.setAdapter(mImageAdapter);
        // With 1080 px available, edgeW is 1080 because edgeLength is multiplied by 0, edgeH is
        // (int)(1080*0.4347826) = 469, and mScale is 469/1080, about 0.434.
        int edgeLength = getResources().getDimensionPixelSize(R.dimen.dimen_post_cr_images_padding);
        int maxAvailableWidth = getUIAvailableMaxWidth();
        int edgeW_tmp = (int)((maxAvailableWidth - edgeLength*0)/1);
        edgeW = edgeW_tmp;
        edgeH = (int) (edgeW*0.4347826f);

        Logger.debug("edge", "edgeW -> " + edgeW + "edgeH -> " + edgeH + ", " + edgeLength + ", " + maxAvailableWidth);
        // When the width or height is 0, mScale stays -1.
        if (edgeH > 0 && maxAvailableWidth > 0) {
            mScale = (float) edgeH / maxAvailableWidth;
        }
        int maxHeight = (int) (maxAvailableWidth * mScale);
        if (null != mPost) {
            Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
        }
        Logger.debug("scale", "params item: h*w = " + edgeH + "*" + maxAvailableWidth);

        mReadCountDividerCenter = view.findViewById(R.id.tag_divider_center);
        mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);

        mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);

        mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
        mOperateItemBar = new OperateItemBar(mContext);
        // Every action is disabled first, then only comment, share and like are enabled, each with
        // its title hidden.
        mOperateItemBar.iconsize(2).enableAll(false);
        mOperateItemBar.enableComment(true).enableCommentTitle(false, View.GONE);
        mOperateItemBar.enableShare(true).enableShareTitle(false, View.GONE);
        mOperateItemBar.enableLike(true).enableLikeTitle(false, View.GONE);
        mOperateItemBarBox.addView(mOperateItemBar);
        mOperateItemBar.setOnOperateBarItemClickListener(new OperateItemBar.OperateBarItemClickAdapter() {

            @Override
            public void onLikeClick() {
                // Each callback checks mPost, because the bar can be tapped before any post is
                // bound.
                if (mPost != null) {
                    doLikeClick();
                }
            }

            @Override
            public void onCommentClick() {
                if (mPost != null) {
                    // Opens the post's URL in the web post page with the detail title.
                    AppNavigator.showWebPostPage(mPost, mPost.url, mContext.getString(R.string.s_ui_title_post_detail),
                            true);
                }
            }

            @Override
            public void onAvatarClick() {
                if (mPost != null) {
                    AppNavigator.showUserHomeById(mPost.authorId, true, false);
                }
            }

            @Override
            public void onShareClick() {
                // Sharing also needs the FSMain instance to host the dialog.
                if (FSMain.getInstance() != null && mPost != null) {
                    ShareHelper.getInstance().showShareDialog(FSMain.getInstance(), mPost);
                }
            }

        });

        mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);
        mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        mUnInterestView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnItemViewClickListener) {
                    // Passes TAG so the listener can tell which card type sent the request.
                    mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
                }
            }
        });

        return view;
    }

    private void doLikeClick() {
        Logger.debug(TAG, "doLikeClick");
        if (mPost != null) {
            // Passes this view together with the post to InteractionManager.
            InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
        }
    }

    /**
     * Opens the author's home page, the same target as the avatar callback.
     */
    private void doUserClick() {
        Logger.debug(TAG, "doUserClick");
        if (mPost != null) {
            AppNavigator.showUserHomeById(mPost.authorId, true, false);
        }
    }

}
