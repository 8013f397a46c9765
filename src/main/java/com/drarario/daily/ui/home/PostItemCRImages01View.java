/*
 * Renders one post as a feed row with at most one wide cover image. Each constructor inflates the
 * layout and sizes the image box and cover from the available width once, and setData then fills
 * the header, stats, avatar, title, excerpt and cover from a Post. setImageLoader belongs before
 * setData, because every image display hands over the stored loader. The bound post is kept in
 * mPost, which the tag and user click handlers read at click time, so a reused row acts on its
 * latest post.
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

import com.drarario.daily.FSMain;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

public class PostItemCRImages01View extends PostItemView {

    private static final String TAG = "PostItemCRImages3View";
    
    private TextView mStickTopView; // Now stick top temporary hides

    private ImageView mMarkStickTop;
    
    private TextView titleTextView;

    private TextView mExpireView;
    
    private ImageView mTipsImg;
    
    /**
     * The single cover image, laid out at edgeW by edgeH in initView and fed the post's first
     * image URL in setData.
     */
    private CubeImageView mTopicImg;
    
    private TextView userNameTextView;
    
    private TextView userLevelTv;
    
    private ImageView avatarImageView;
    
    private TextView mReadCountTextView;
    
    private TextView mCreateTime;
    
    TextView operateTagTextView;
    
    /**
     * Post bound by the latest setData; stays null until then, and the click handlers check it for
     * that reason.
     */
    Post mPost;
    
    private View mReadCountDividerCenter;
    
    private TextView mExcerptTextView;
    
    private OperateItemBar mOperateItemBar;
    
    private LinearLayout mOperateItemBarBox;
    
    private boolean mInit = false;
    
    /**
     * Ratio of cover height to container width; it keeps the -1 default when edgeH or containerW
     * is not positive.
     */
    private float mScale = -1;
    
    /**
     * Container of the cover; setData hides it when the post has no first image URL.
     */
    private ViewGroup mImageBox;
    
    /**
     * Cover width and height in pixels, fixed once in initView and passed to each cover display so
     * the loader gets the target size.
     */
    private int edgeW = 0;
    
    private int edgeH = 0;
    
    private View mUnInterestView;
    
    /**
     * Kept because initView inflates through it, and super() runs before this class's fields can
     * be set.
     */
    private Context mContext;
    
    /**
     * Loader handed to every display call in setData; it is null until setImageLoader runs.
     */
    private ImageLoader mImageLoader;
    
    /**
     * mContext must be assigned before initView, which reads it to get the LayoutInflater.
     */
    public PostItemCRImages01View(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PostItemCRImages01View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public PostItemCRImages01View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }
    
    /**
     * Stores the loader and installs the "createpostitemshape" load handler on it, so images shown
     * through this loader use that shape.
     */
    @Override
    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }
    
    /**
     * A null post leaves the row as it was. Otherwise every view is refilled from the post, since
     * a reused row still shows the previous post's values.
     */
    @Override
    public void setData(Post post, String tentacles) {
        if (post != null) {
            mPost = post;
            if(post.isStickTop()){
                mStickTopView.setVisibility(View.VISIBLE);
            }else {
                mStickTopView.setVisibility(View.GONE);
            }
            mStickTopView.setVisibility(post.isStickTop()?View.GONE:View.GONE);
            mMarkStickTop.setVisibility(post.isStickTop()?View.VISIBLE:View.GONE);
            Logger.d(TAG, "tootp " +post.isStickTop());
            // Cleared first so a row that once carried a topic tag does not keep it when the new
            // post has none.
            operateTagTextView.setTag(null);
            String tag = "";
            String tactics = post.tactics;
            // A tag shows only when tagName is non-empty and tagId is above 0: tagId 12 and
            // tagName "cats" give the text " #cats" and the view tag "12#cats". Otherwise tag
            // stays "" and the view is hidden.
            if (StringUtils.isEmpty(post.tagName)) {
            } else if (post.tagId > 0) {
                tag = " #" + post.tagName;
                operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
            }
            
            operateTagTextView.setText(tag);
            operateTagTextView.setVisibility(StringUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
            
            // The handler reads mPost when clicked, not the post passed here, so it checks again
            // that a post with a positive tagId is bound.
            operateTagTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPost == null || mPost.tagId <= 0) {
                        Logger.d(TAG, "no related topic or ture");
                        return;
                    }
                    onTopicClick(view, mPost);
                }
            });

            // The formatted expire time goes into the s_post_dismiss_expire_limit template; the
            // text is set even when that time is empty.
            String expireTime = DateUtils.formatExpireTime(post.getExpireTime());
            String expireString = String.format(getResources().getString(R.string.s_post_dismiss_expire_limit), expireTime);
            mExpireView.setText(expireString);
            mReadCountDividerCenter.setVisibility(!TextUtils.isEmpty(expireTime) ? VISIBLE : GONE);
            
            mReadCountTextView.setText(getReadCount(post.readCnt));
            // hasLeftSth is true only when both the tag and the expire time are empty, so the
            // divider shows if either one has text.
            boolean hasLeftSth = TextUtils.isEmpty(tag) && TextUtils.isEmpty(expireTime);
            mReadCountDividerCenter.setVisibility(!hasLeftSth ? VISIBLE : GONE);
            
            mCreateTime.setText(DateUtils.formatCreateTime(post.date));
            userNameTextView.setText(((Post) mPost).authorName);
            
            // The level is turned into a string and then placed into the s_user_level template.
            String userLevel = "" + ((Post) mPost).getUserLevel();
            userLevel = String.format(getResources().getString(R.string.s_user_level), userLevel);
            userLevelTv.setText(userLevel);
            
            // The avatar is shown at scale 1.0 through the shared display config, using the loader
            // from setImageLoader.
            mDisplayConfig.tag = this.getClass().getName();
            mDisplayConfig.url = post.authorAvatar;
            mDisplayConfig.imageView = avatarImageView;
            mDisplayConfig.imageLoader = mImageLoader;
            mDisplayConfig.options = options;
            mDisplayConfig.scale = 1.0f;
            ImageLoader2.display(getContext(), mDisplayConfig);

            titleTextView.setText(post.title);
            // The read flag comes from ReadHistoryManager by post id and is applied through
            // setBeenRead.
            setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));

            String excerpt = post.excerpt;
            mExcerptTextView.setText(excerpt);
            mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);
            
            mTipsImg.setVisibility(StringUtils.isEmpty(post.title) ? View.GONE : View.GONE);
            mOperateItemBar.setAuthorAvatar(post.authorAvatar);
            mOperateItemBar.setLikeCount(post.likeCnt);
            mOperateItemBar.setLike(post.isLiked());
            mOperateItemBar.setCommentCount(post.commentCnt);
            // No metaExtra, or no images in it, hides the whole image box.
            if (mPost != null && mPost.metaExtra != null && mPost.metaExtra.hasImages()) {
                String imgThumb = "";
                ArrayList<String> imgs = mPost.metaExtra.images;
                if (imgs != null) {
                    // An empty list makes get(0) throw; the exception is swallowed, imgThumb stays
                    // "", and the box is hidden below.
                    try {
                        imgThumb = imgs.get(0);
                    } catch (Exception e) {
                    }

                    // The same config object used for the avatar is rewritten here with the cover
                    // view and the edgeW by edgeH target.
                    mDisplayConfig.tag = this.getClass().getName();
                    mDisplayConfig.url = imgThumb;
                    mDisplayConfig.imageView = mTopicImg;
                    mDisplayConfig.width = edgeW;
                    mDisplayConfig.height = edgeH;
                    mDisplayConfig.imageLoader = mImageLoader;
                    mDisplayConfig.options = options;
                    ImageLoader2.display(getContext(), mDisplayConfig);
                }
                // Visible only when a non-empty first image URL was found. If images itself is
                // null, imgThumb stays "" and the box is hidden.
                mImageBox.setVisibility(TextUtils.isEmpty(imgThumb) ? View.GONE : View.VISIBLE);
            } else {
                mImageBox.setVisibility(View.GONE);
            }
            
            // The no-interest button follows mUnInterestReportEnable and is refreshed on each
            // bind.
            mUnInterestView.setVisibility(mUnInterestReportEnable ? VISIBLE : GONE);
        }
    }
    
    /**
     * The read state is carried by the title's selected flag.
     */
    @Override
    public void setBeenRead(boolean beenRead) {
        titleTextView.setSelected(beenRead);
    }
    
    /**
     * Runs from each constructor, before any post is bound, so mPost is still null here.
     */
    protected void initView() {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View mView = mInflater.inflate(R.layout.view_item_post_cr_images_01, this, true);
        mStickTopView = (TextView) mView.findViewById(R.id.stick_top);
        mMarkStickTop = (ImageView) mView.findViewById(R.id.post_mark_stick_top);
        titleTextView = (TextView) mView.findViewById(R.id.post_list_title);
        mExpireView = (TextView) mView.findViewById(R.id.expire_time);
        mTipsImg = (ImageView) mView.findViewById(R.id.tips);
        mTopicImg = (CubeImageView) mView.findViewById(R.id.image);
        mImageBox = (ViewGroup) mView.findViewById(R.id.image_box);
        
        int imagePadding = getResources().getDimensionPixelSize(R.dimen.dimen_post_cr_images_padding);
        int containerW = getUIAvailableMaxWidth();
        
        // The padding term is multiplied by 0 and divided by 1, so edgeW equals containerW: with
        // 1080 it is 1080, and edgeH is (int)(1080 * 200 / 460) = 469.
        edgeW = (containerW - (imagePadding * 0)) / 1;
        // single image at a 460:200 aspect ratio
        edgeH = (int) (edgeW * (200f / 460f));
        Logger.d("edge", "edgeW -> " + edgeW + "edgeH -> " + edgeH + ", " + imagePadding + ", " + containerW);
        
        // Both must be positive; 469 / 1080 gives a scale of about 0.434.
        if (edgeH > 0 && containerW > 0) {
            mScale = (float) edgeH / (float) containerW;
        }
        // Scaling back by containerW gives about edgeH, so the box is as tall as the cover; with
        // containerW 0 it comes out 0.
        int imageBoxHeight = (int) (containerW * mScale);
        
        ViewGroup.LayoutParams params = mImageBox.getLayoutParams();
        params.width = containerW;
        params.height = imageBoxHeight;
        mImageBox.setLayoutParams(params);
        
        // The cover gets the same edge size that setData later passes to the loader, so the
        // decoded image matches the view.
        ViewGroup.LayoutParams topicParams = mTopicImg.getLayoutParams();
        topicParams.width = edgeW;
        topicParams.height = edgeH;
        mTopicImg.setLayoutParams(topicParams);
        
        if (mPost != null) {
            Logger.d("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
        }
        Logger.d("scale", "params item: h*w = " + edgeH + "*" + containerW);
        
        operateTagTextView = (TextView) mView.findViewById(R.id.operateTag);
        mReadCountDividerCenter = mView.findViewById(R.id.tag_divider_center);
        mReadCountTextView = (TextView) mView.findViewById(R.id.post_read_count);
        mCreateTime = (TextView) mView.findViewById(R.id.createTime);
        mExcerptTextView = (TextView) mView.findViewById(R.id.excerpt);

        avatarImageView = (ImageView) mView.findViewById(R.id.avatar);
        // Both the avatar and the user name open the author's home through doUserClick.
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                doUserClick();
            }
        });

        userNameTextView = (TextView) mView.findViewById(R.id.user_name);
        userNameTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                doUserClick();
            }
        });

        userLevelTv = (TextView) mView.findViewById(R.id.user_level);
        
        mOperateItemBarBox = (LinearLayout) mView.findViewById(R.id.operateItemBarBox);
        mOperateItemBar = new OperateItemBar(mContext);
        mOperateItemBar.iconsize(2).enableAll(false);
        
        // A tap on the no-interest button calls notifyUnInterest; setData decides whether the
        // button is shown.
        mUnInterestView = mView.findViewById(R.id.post_list_item_no_interest);
        mUnInterestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyUnInterest();
            }
        });
        
        applyItemDivider(mView.findViewById(R.id.item_view_divider), true);
    }

    /**
     * Likes the bound post through PostActionManager with the application context; it does nothing
     * before a post is bound.
     */
    private void doLikeClick() {
        Logger.d(TAG, "doLikeClick");
        if (mPost != null) {
            PostActionManager.getInstance().like(FSMain.getContext(), mPost);
        }
    }

    /**
     * Opens the author's home page by authorId; taps before setData are ignored because mPost is
     * null.
     */
    final void doUserClick() {
        Logger.d(TAG, "doUserClick");
        if (mPost != null) {
            AppNavigator.showUserHomeById(mPost.authorId, true, false);
        }
    }
}
