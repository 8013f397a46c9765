/*
 * Renders one feed post as an external-link article item: a full-width cover image, an excerpt,
 * read count, an expiry notice and an operate bar with like, comment and share actions, all under
 * a header built by onCreateItemHeaderView. initView inflates the body and sizes the cover box
 * from the available width. setData binds the post through applyItemTransformTo, which feeds the
 * header, the texts and the operate bar and loads image2X1 through the loader from setImageLoader;
 * it then calls applyUpdateItemHeaderViewLineBottom. The stored post is reused by the operate-bar
 * handlers and by the image reload when the view is attached to a window.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.content.res.Resources;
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
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.post.read.ReadStatusProvider;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

/**
 * 外链文章：链接，带摘要
 */
public class TransformItemArticle01View extends TransformItemView {

	/**
	 * Besides logging, this value is passed to onItemClickFrom as the item identifier.
	 */
	private static final String TAG = TransformItemArticle01View.class.getSimpleName();
	
	/**
	 * Last post bound by applyItemTransformTo; the operate-bar handlers and the attach reload read
	 * it, and each handler checks it for null first.
	 */
	private Post mPost;
	private ImageView mMarkStickTop;
	private TextView titleTextView;
	private TextView mExpireView;
	private CubeImageView mTopicImg;
	
	private LinearLayout mOperateItemBarBox;
	private OperateItemBar mOperateItemBar;
	
	private View mReadCountDividerCenter;
	private TextView mReadCountTextView;
	private TextView mExcerptTextView;
	private ViewGroup mImageBox;
	private View mUnInterestView;	
	
	private in.srain.cube.image.ImageLoader mImageLoader;

	private boolean mInit = false;
	/**
	 * Cover-box height as a fraction of the width; it keeps -1 unless initView computes a positive
	 * height and a positive width.
	 */
	private float mScale = -1;
	/**
	 * Cover image size in pixels, computed in initView from the available width.
	 */
	private int edgeW = 0;
	private int edgeH = 0;	
	
	public TransformItemArticle01View(Context context) {
		super(context);
	}

	public TransformItemArticle01View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemArticle01View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// If no post has been bound yet, mPost.image2X1 throws a NullPointerException, which the
		// catch turns into a debug log.
		if (!isItemViewInnerListView()) {		
			try {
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
		// The loader is kept for displayItemImage, and the shared item shape becomes its load
		// handler, so it must be set before the cover is shown.
		mImageLoader = imageLoader;
		mImageLoader.setImageLoadHandler(ImageShapes
				.get("createpostitemshape"));
	}
		
	@Override
	public void setData(final Transform transform) {
		super.setData(transform);
		applyItemTransformTo(transform);
		// The header's bottom line is updated only after the post has been bound.
		applyUpdateItemHeaderViewLineBottom();
	}
	
	@Override
	public void applyItemTransformTo(Transform transform) {
		final Post tagPost = (transform == null) ? null : transform.post;
		if (tagPost != null) {
			mPost = tagPost;
			
			mMarkStickTop.setVisibility(tagPost.isStickTop() ? View.VISIBLE : View.GONE);
			Logger.debug(TAG, "tootp " + tagPost.isStickTop());
			
			// The header is fed the base-class fields rather than the transform argument, and it
			// dereferences mItemViewAboveHeader, so onCreateItemHeaderView must have run first.
			mItemViewAboveHeader.setItemAboveHeadType(mItemAboveHeadType);
			mItemViewAboveHeader.setData(mItemTransform);
            mItemViewAboveHeader.setSubscribeFrom(mSubsFrom);
            
            // The formatted expiry date is inserted into the expire-limit string resource, and
            // that text is set even when the date comes back empty.
            String expireDate = DateUtils.formatExpireDate(tagPost.getExpireTime());
            String info = String.format(getResources().getString(R.string.s_post_dismiss_expire_limit), expireDate);
            mExpireView.setText(info);
            
            mReadCountDividerCenter.setVisibility(!TextUtils.isEmpty(expireDate) ? View.VISIBLE : View.GONE);
			mReadCountTextView.setText(getReadCount(tagPost.readCnt));
			mReadCountDividerCenter.setVisibility(View.GONE);			
			titleTextView.setText(tagPost.title);
			// Read state is marked through the selected state of both the title and the excerpt.
			setBeenRead(ReadStatusProvider.getInstance().isRead(tagPost.id));
			
			// The title view is always hidden for this item, so the excerpt carries the post text
			// and is hidden itself when it is empty.
			titleTextView.setVisibility(View.GONE);
			String content = tagPost.excerpt;
			mExcerptTextView.setText(content);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
			updateOperateItemBar(mPost);

			// The cover is requested with 0 × 0 target sizes, and its box is hidden when image2X1
			// is empty, which removes the space initView reserved for it.
			displayItemImage(tagPost.image2X1, mTopicImg, 0, 0, mImageLoader);
			mImageBox.setVisibility(TextUtils.isEmpty(tagPost.image2X1) ? View.GONE : View.VISIBLE);
		
			mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void setBeenRead(boolean been) {
		titleTextView.setSelected(been);
		mExcerptTextView.setSelected(been);
	}

	@Override
	public void updateOperateItemBar(Post post) {
		super.updateOperateItemBar(post);// first update base

		if (mOperateItemBar != null && post != null) {
			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
		}
	}

	@Override
	protected View onCreateItemHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_item_transform_header, null, false);
		mItemViewAboveHeader = (TransformItemAboveHeader) view.findViewById(R.id.item_top_header_view);
		// Follow clicks in the header reach the item listener's onItemClick with the header's view
		// and post, but only when a listener is set.
		mItemViewAboveHeader.setOnFollowClickListener(new TransformItemAboveHeader.OnFollowClickListener() {
            @Override
            public void onFollowClick(View flashtagView, Post flashtag) {
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.onItemClick(flashtagView, flashtag);
                }
            }
        });
		return view;
	}

	@Override
	protected View initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_item_transform_article_01, null, false);
		
		mMarkStickTop = (ImageView) view.findViewById(R.id.post_mark_stick_top);
		titleTextView = (TextView) view.findViewById(R.id.post_list_title);
		mExpireView = (TextView) view.findViewById(R.id.expire_time);
        mTopicImg = (CubeImageView) view.findViewById(R.id.image);
		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);
		Resources res = getResources();
		int margin = res.getDimensionPixelSize(R.dimen.dimen_post_cr_images_padding);
		int screenW = getUIAvailableMaxWidth();
		// No margin is subtracted, so edgeW is the full width. For example, 1080 px gives edgeH =
		// (int)(1080 × 0.53731346) = 580.
		edgeW = (screenW - (margin * 0)) / 1;
		edgeH = (int) (edgeW * 0.53731346f);// height to width ratio of the cover image
		Logger.debug("edge", "edgeW -> " + edgeW + "edgeH -> " + edgeH + ", " + margin + ", " + screenW);
		// In that example mScale = 580 / 1080 ≈ 0.537, so the box height comes out at about edgeH
		// and the box matches the cover image.
		if (edgeH > 0 && screenW > 0) {
			mScale = (float) edgeH / screenW;
		}
		int imgHolderH = (int) (screenW * mScale);
		ViewGroup.LayoutParams layoutp = mImageBox.getLayoutParams();
		layoutp.width = screenW;
		layoutp.height = imgHolderH;
		mImageBox.setLayoutParams(layoutp);
		ViewGroup.LayoutParams layoutpB = mTopicImg.getLayoutParams();
		layoutpB.width = edgeW;
		layoutpB.height = edgeH;
		mTopicImg.setLayoutParams(layoutpB);
		
		if (mPost != null) {
			Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
		}
		Logger.debug("scale", "params item: h*w = " + edgeH + "*" + screenW);
		
		mReadCountDividerCenter = view.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);
		
		// operatebar
		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = new OperateItemBar(mContext);
		// All actions are disabled first, then comment, share and like are re-enabled with their
		// titles hidden, so only those three icons show before the bar is added to
		// operateItemBarBox.
		mOperateItemBar.iconsize(2).enableAll(false);
		mOperateItemBar.enableComment(true).enableCommentTitle(false, View.GONE);
		mOperateItemBar.enableShare(true).enableShareTitle(false, View.GONE);
		mOperateItemBar.enableLike(true).enableLikeTitle(false, View.GONE);
		mOperateItemBarBox.addView(mOperateItemBar);
		// Each handler ignores the click while no post is bound. Comment opens the web post page
		// at the post url with the detail title, avatar opens the author's home page, and share
		// also needs the main app instance.
		mOperateItemBar.setOnOperateBarItemClickListener(new OperateItemBar.OperateBarItemClickAdapter() {
			@Override
			public void onLikeClick() {
				if (mPost != null) {
					doLikeClick();
				}
			}
			@Override
			public void onCommentClick() {
				if (mPost != null) {
					AppNavigator.showWebPostPage(mPost, mPost.url, mContext.getString(R.string.s_ui_title_post_detail), true);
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
		});
		
		mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);
		mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
		mUnInterestView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemViewClickListener != null) {
					// The uninterest click hands the clicked view, the bound post and TAG to the
					// item listener.
					mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Passes the like toggle for the bound post to InteractionManager, with the main app instance
	 * and this view so the manager can act on this item.
	 */
	private void doLikeClick() {
		Logger.debug(TAG, "doLikeClick");
		if (mPost != null) {
			InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
		}
	}
	
	@SuppressWarnings("unused")
	private void doUserClick() {
		Logger.debug(TAG, "doUserClick");
		if (mPost != null) {
			AppNavigator.showUserHomeById(mPost.authorId, true, false);
		}
	}
}
