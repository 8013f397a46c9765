/*
 * Shows a feed item for a GIF post: a still cover sized from the post's aspect ratio, a play
 * button that downloads and plays the animated GIF in an overlay view, a danmaku layer, and an
 * action bar for like, comment, share, avatar and danmaku. setData calls applyItemTransformTo,
 * which stores the post in mPost, sizes the image box, resets the overlay to its idle state and
 * installs the play-button handler. That handler downloads through DownloadManager and passes the
 * decoded drawable through GifLoadCallback to refresh. refresh switches between cover, loading
 * spinner and playing GIF, and starts danmaku comments once playback runs. Views looked up in
 * initView are used without null checks, so initView must have run before data is applied.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Comments;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.danmaku.CommentsListener;
import com.drarario.daily.ui.danmaku.DanmakuListener;
import com.drarario.daily.ui.danmaku.v2.DanmakuHelper;
import com.drarario.daily.ui.danmaku.v2.DanmakuLayout;
import com.drarario.daily.ui.danmaku.v2.DanmakuManager;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class TransformItemGifView extends TransformItemView {

    private static final String TAG = TransformItemGifView.class.getSimpleName();

    private OperateItemBar mOperateItemBar;
    private LinearLayout mOperateItemBarBox;

    private DanmakuLayout mDanmakuView;
    private DanmakuHelper mDanmakuHelper;

    private TextView mStickTopView;

    private ViewGroup mImageBox;
    /**
     * The cover image, play button and loading spinner are package-visible because the anonymous
     * callbacks and refresh swap their visibility.
     */
    CubeImageView mTopicImg;
    ImageView mGifPlay;
    ImageView mGifLoading;
    /**
     * Rotating spinner animation loaded in initView; showLoadingAnimation does nothing if it
     * failed to load.
     */
    private Animation mGifAnimation;
    private TextView mExcerptTextView;
    private in.srain.cube.image.ImageLoader mImageLoader;
    private boolean mInit = false;
    Post mPost;
    /**
     * Height-to-width ratio of the post image, or -1 when the post has no valid size.
     */
    private float mScale = -1;
    /**
     * Target pixel size of the cover. It is computed in applyItemTransformTo and reused by
     * onAttachedToWindow to reload the image; a height of 0 means unknown.
     */
    private int imageWidth, imageHeight;
    GifImageView mGifImageView;

    public TransformItemGifView(Context context) {
        super(context);
    }

    public TransformItemGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Items shown inside a list view skip this reload. If no post is bound yet, mPost.image
        // throws, and the catch only logs it.
        if (!isItemViewInnerListView()) {
            try {
                displayItemImage(mPost.image, mTopicImg, imageWidth, imageHeight, mImageLoader);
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
        // Swaps the loader's load handler for the shape registered under this key, so the loader
        // passed in must not be null.
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    @Override
    public void setData(Transform item) {
        super.setData(item);
        applyItemTransformTo(item);
        applyUpdateItemHeaderViewLineBottom();
    }

    @Override
    public void applyItemTransformTo(Transform transform) {
        // A null transform or a null post leaves the view showing whatever was bound before.
        Post post = transform == null ? null : transform.post;
        if (post != null) {
            mPost = post;

            if (post.isStickTop()) {
                mStickTopView.setVisibility(View.VISIBLE);
            } else {
                mStickTopView.setVisibility(View.GONE);
            }
            mStickTopView.setVisibility(View.GONE);

            mItemViewAboveHeader.setItemAboveHeadType(mItemAboveHeadType);
            mItemViewAboveHeader.setData(mItemTransform);
            mItemViewAboveHeader.setSubscribeFrom(mSubsFrom);

            String excerpt = post.title;
            mExcerptTextView.setText(excerpt);
            mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);

            setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));

            updateOperateItemBar(post);

            // 清除弹幕
            mDanmakuHelper.clearDanmaku();
            // 更新弹幕
            updateDanmaku();

            // Only valid dimensions set mScale. Otherwise the box height wraps its content.
            if (post.imageHeight > 0 && post.imageWidth > 0) {
                // Example: a 600 wide by 400 high image gives mScale 0.6667.
                mScale = (float) post.imageHeight / (float) post.imageWidth;
            } else {
                mScale = -1;
            }
            // These copies are only used in the debug log below.
            int itemHeight = post.imageHeight;
            int itemWidth = post.imageWidth;
            imageWidth = getUIAvailableMaxWidth();
            // With an available width of 1080 and mScale 0.6667, the height is 720; an unknown
            // ratio gives 0.
            imageHeight = mScale > 0 ? (int) (imageWidth * mScale) : 0;

            ViewGroup.LayoutParams layoutParams = mImageBox.getLayoutParams();
            layoutParams.width = imageWidth;
            // A zero height falls back to WRAP_CONTENT, so the box takes the cover's own height.
            layoutParams.height = imageHeight > 0 ? imageHeight : ViewGroup.LayoutParams.WRAP_CONTENT;

            mImageBox.setLayoutParams(layoutParams);

            Logger.debug("scale", "params image: h*w = " + post.imageHeight + "*" + post.imageWidth);
            Logger.debug("scale", "params item: h*w = " + itemHeight + "*" + itemWidth);
            displayItemImage(post.image, mTopicImg, imageWidth, imageHeight, mImageLoader);

            try {
                // The anonymous GifLoadCallback is both the click handler and the receiver of load
                // results. The download listener reaches it through the callback variable captured
                // below.
                mGifPlay.setOnClickListener(new GifLoadCallback() {

                    @Override
                    public void onClick(View v) {
                        // Posts without a direct GIF URL ignore the click.
                        if (mPost == null || mPost.metaExtra == null || TextUtils.isEmpty(mPost.metaExtra.directUrl)) {
                            return;
                        }

                        // Records the read type and source for analytics, then reports the read
                        // stat through MainFragment when a source is known.
                        UmengReporter.setReadType(AnalyticsParams.resolvePostType(mPost));
                        UmengReporter.setReadFrom(mReadFrom);

                        if (!TextUtils.isEmpty(UmengReporter.getReadFrom()) && MainFragment.getInstance() != null) {
                            MainFragment.getInstance().reportReadStat(UmengReporter.getReadFrom());
                        }

                        // Despite the name, this only tests whether the overlay already holds a
                        // drawable. The first click downloads, and later clicks toggle playback of
                        // the loaded GIF.
                        boolean isPlaying = mGifImageView != null && mGifImageView.getDrawable() != null;
                        if (!isPlaying) {
                            // Shows the spinner and hides the play button while the download runs.
                            refresh(null);

                            final GifLoadCallback callback = this;
                            DownloadManager.getInstance().downloadGif(mPost, new DownloadManager.GifDownloadListener() {

                                // Each download callback compares the reported post id with mPost,
                                // because the view can be rebound to another post before the
                                // download ends; results for any other post are dropped.
                                @Override
                                public void onStart(Post post) {
                                    if (mPost != null && post != null && mPost.id == post.id) {
                                        DownloadManager.getInstance().setDownloading(false);
                                    }
                                }

                                @Override
                                public void onFailed(Post post) {
                                    if (mPost != null && post != null && mPost.id == post.id) {
                                        DownloadManager.getInstance().setDownloading(false);
                                        callback.onLoadFailed();
                                    }
                                }

                                @Override
                                public void onSuccess(Post post, String url) {
                                    try {
                                        if (mPost != null && post != null && mPost.id == post.id) {
                                            // Decodes the GIF from the returned file path string.
                                            // Any decode exception is caught and shown as a load
                                            // failure.
                                            GifDrawable gifDrawable = new GifDrawable(url);
                                            callback.onGifLoaded(gifDrawable);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onLoadFailed();
                                    }
                                }
                            });
                        } else {
                            // Toggles between stop and start, then refresh updates the play
                            // button, overlay and downloading flag to match.
                            if (mGifImageView.getDrawable() instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) mGifImageView.getDrawable();
                                if (gifDrawable.isPlaying()) {
                                    gifDrawable.stop();
                                } else {
                                    gifDrawable.start();
                                }
                                refresh(gifDrawable);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        // The 10 ms post runs the view changes on the UI thread, whatever thread
                        // reports the failure.
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showToast(getContext().getString(R.string.s_error_post_gif_get));

                                // Returns to the idle state: cover and play button visible,
                                // spinner and overlay hidden.
                                mGifPlay.setVisibility(View.VISIBLE);
                                mGifLoading.setVisibility(View.GONE);
                                showLoadingAnimation(false);
                                mTopicImg.setVisibility(View.VISIBLE);
                                mGifImageView.setVisibility(View.GONE);
                            }
                        }, 10L);
                    }

                    @Override
                    public void onGifLoaded(final GifDrawable gifDrawable) {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Starting the drawable before refresh makes refresh see it as
                                // playing, so it shows the overlay and hides the cover.
                                mGifImageView.setImageDrawable(gifDrawable);
                                gifDrawable.start();
                                refresh(gifDrawable);
                            }
                        }, 10L);
                    }
                });

                // Resets the overlay for the new post. A recycled view could still hold the
                // previous post's GIF, and clearing the drawable makes the next click download
                // again.
                mGifImageView.setImageDrawable(null);
                mGifPlay.setVisibility(View.VISIBLE);
                mGifLoading.setVisibility(View.GONE);
                mTopicImg.setVisibility(View.VISIBLE);
                mGifImageView.setVisibility(View.GONE);
                DownloadManager.getInstance().setDownloading(false);
                showLoadingAnimation(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBeenRead(boolean hasBeenRead) {
        // The selected state marks the excerpt of a post already in the read history.
        mExcerptTextView.setSelected(hasBeenRead);
    }

    @Override
    public void updateOperateItemBar(Post post) {
        super.updateOperateItemBar(post);
        // The base class updates first; this adds the avatar, like state and comment count for the
        // bar held here.
        if (mOperateItemBar != null && post != null) {
            mOperateItemBar.setAuthorAvatar(post.authorAvatar);
            mOperateItemBar.setLike(post.isLiked());
            mOperateItemBar.setCommentCount(post.commentCnt);
        }
    }

    /**
     * Starts or clears the spinner animation on mGifLoading.
     */
    final void showLoadingAnimation(boolean loading) {
        if (loading) {
            if (mGifAnimation != null && mGifAnimation != null) {
                mGifLoading.startAnimation(mGifAnimation);
            }
        } else {
            if (mGifAnimation != null && mGifAnimation != null) {
                mGifLoading.clearAnimation();
            }
        }
    }

    /**
     * Updates the views 10 ms later on the UI thread. A null drawable means loading; a live
     * drawable means playing or paused; a recycled drawable leaves the views as they are.
     */
    public void refresh(final GifDrawable gifDrawable) {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                // The downloading flag is cleared first and set again below only while a GIF is
                // actually playing.
                DownloadManager.getInstance().setDownloading(false);
                if (gifDrawable == null) {
                    mGifPlay.setVisibility(View.GONE);
                    mGifLoading.setVisibility(View.VISIBLE);
                    showLoadingAnimation(true);
                    mTopicImg.setVisibility(View.VISIBLE);
                    mGifImageView.setVisibility(View.GONE);
                    // While loading, the shared danmaku operate callback is detached from the
                    // helper.
                    mDanmakuHelper.removeUpdateListener(mOnDanmakuOperateCallback);
                } else if (gifDrawable != null && !gifDrawable.isRecycled()) {
                    // Counts as playing only if the drawable reports both running and playing.
                    boolean isPlaying = gifDrawable.isRunning() && gifDrawable.isPlaying();
                    DownloadManager.getInstance().setDownloading(isPlaying);
                    mGifPlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                    mGifLoading.setVisibility(View.GONE);
                    showLoadingAnimation(false);
                    mTopicImg.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                    mGifImageView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                    // Danmaku comments load automatically only when playback starts and the helper
                    // is not already enabled.
                    if (!mDanmakuHelper.isEnabled()) {
                        if (isPlaying) {
                            loadDanmakuComments();
                        }
                    }
                }
            }
        }, 10L);
    }

    @Override
    protected View onCreateItemHeaderView() {
        // Inflated without a parent, so this header is a standalone view; its follow button
        // forwards the click to the item click listener.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_header, null, false);
        mItemViewAboveHeader = (TransformItemAboveHeader) headerView.findViewById(R.id.item_top_header_view);
        mItemViewAboveHeader.setOnFollowClickListener(new TransformItemAboveHeader.OnFollowClickListener() {

            @Override
            public void onFollowClick(View followView, Post post) {
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.onItemClick(followView, post);
                }
            }
        });

        return headerView;
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_gif, null, false);

        mStickTopView = (TextView) view.findViewById(R.id.stick_top);

        mDanmakuView = (DanmakuLayout) view.findViewById(R.id.danmakuView);
        mDanmakuHelper = new DanmakuHelper(mDanmakuView);
        mTopicImg = (CubeImageView) view.findViewById(R.id.image);

        mImageBox = (ViewGroup) view.findViewById(R.id.image_box);
        // The GIF overlay is built in code and inserted at child index 1, drawing above the first
        // child of the image box. The layout must give the box at least one child, or addView
        // throws.
        mGifImageView = new GifImageView(mContext);
        mGifImageView.setVisibility(GONE);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageBox.addView(mGifImageView, 1, lp);

        try {
            // Moves the danmaku layer to the end of its parent's children so it draws above its
            // siblings. A failure here is only printed.
            mDanmakuView.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mGifPlay = (ImageView) view.findViewById(R.id.post_list_gif_play);
        mGifLoading = (ImageView) view.findViewById(R.id.post_list_gif_loading);
        mGifAnimation = AnimationUtils.loadAnimation(mContext, R.anim.gif_loading_anim);

        mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);

        mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
        mOperateItemBar = (OperateItemBar) view.findViewById(R.id.operateItemBar);
        // Turns every action off, then turns on the four used here with their titles hidden.
        mOperateItemBar.iconsize(2).enableAll(false);
        mOperateItemBar.enableDanmaku(true).enableDanmakuTitle(false, View.GONE);
        mOperateItemBar.enableComment(true).enableCommentTitle(false, View.GONE);
        mOperateItemBar.enableShare(true).enableShareTitle(false, View.GONE);
        mOperateItemBar.enableLike(true).enableLikeTitle(false, View.GONE);
        mOperateItemBar.enableCommentRequest(true);
        mOperateItemBar.setOnOperateBarItemClickListener(new OperateItemBar.OperateBarItemClickAdapter() {

            // Each action handler ignores clicks made before a post is bound.
            @Override
            public void onLikeClick() {
                if (mPost != null) {
                    doLikeClick();
                }
            }

            @Override
            public void onCommentHintClick() {
                if (mPost != null) {
                    doCommentRequest();
                }
            }

            @Override
            public void onCommentClick() {
                if (mPost != null) {
                    AppNavigator.showCommentPage(mPost);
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
                if (FSMain.getInstance() != null && mPost != null) {
                    ShareHelper.getInstance().showShareDialog(FSMain.getInstance(), mPost);
                }
            }

            @Override
            public void onDanmaClick() {
                // Has no post check of its own; loadDanmakuComments returns early when mPost is
                // null.
                loadDanmakuComments();
            }
        });

        applyItemDivider(view.findViewById(R.id.item_view_divider), true);

        return view;
    }

    /**
     * Works in two modes. If the helper is disabled, it fetches comments under TAG, adds them, and
     * attaches a listener that keeps the bar's danmaku icon in sync. If the helper is already
     * enabled, it only sets that listener.
     */
    private void loadDanmakuComments() {
        if (mPost == null || mDanmakuHelper == null) {
            return;
        }

        if (!mDanmakuHelper.isEnabled()) {
            mDanmakuHelper.loadComments(TAG, mPost, new CommentsListener() {

                @Override
                public void onComments(Comments comments) {
                    mDanmakuHelper.addComments(TAG, comments);
                    mDanmakuHelper.addUpdateListener(new DanmakuListener() {

                        @Override
                        public void onUpdate() {
                            updateDanmaku();
                        }
                    });
                }
            });
        } else {
            mDanmakuHelper.setUpdateListener(new DanmakuListener() {

                @Override
                public void onUpdate() {
                    updateDanmaku();
                }
            });
        }
    }

    /**
     * Without a MainFragment nothing happens. A user who is not logged in is sent to login;
     * otherwise this item's danmaku helper is registered with DanmakuManager before the comment
     * input dialog opens.
     */
    private void doCommentRequest() {
        MainFragment mainFragment = MainFragment.getInstance();
        if (mainFragment != null) {
            if (!mainFragment.isUserLogin()) {
                mainFragment.openLogin(FSMain.getInstance());
            } else {
                if (mPost != null) {
                    DanmakuManager.getInstance().register(mDanmakuHelper);
                    DialogUtils.showCommentInputDialog(FSMain.getInstance(), mPost);
                }
            }
        }
    }

    private void doLikeClick() {
        Logger.debug(TAG, "doLikeClick");

        if (mPost != null) {
            InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
        }
    }

    private void updateDanmaku() {
        // Mirrors the helper's enabled state onto the danmaku button of the action bar.
        mOperateItemBar.setDanmaku(mDanmakuHelper.isEnabled());
    }

    /**
     * Kept in a field so refresh can remove this exact listener instance from the helper.
     */
    private DanmakuListener mOnDanmakuOperateCallback = new DanmakuListener() {

        @Override
        public void onUpdate() {
            updateDanmaku();
        }
    };

    /**
     * A click listener with an empty default onClick plus two result hooks. It is an inner class
     * so the hooks can reach the view's fields and post to it.
     */
    abstract class GifLoadCallback implements OnClickListener {

        @Override
        public void onClick(View v) {
        }

        public abstract void onLoadFailed();

        public abstract void onGifLoaded(GifDrawable gifDrawable);
    }
}
