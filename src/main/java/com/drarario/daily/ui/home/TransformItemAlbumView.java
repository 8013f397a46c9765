/*
 * Renders one feed post as an album item: a large square image next to two smaller square cells,
 * plus an optional hashtag link, read count, date and title. initView inflates the layout and
 * sizes the image box and the cells from the available width. setData then passes the post to
 * applyItemTransformTo, which fills the text views, updates the operate bar and calls
 * innerImagesDisplay to load up to three images through the loader given to setImageLoader.
 * innerImagesDisplay runs again when the view is attached to a window and is not inside a list
 * view, reusing the stored post and the edges computed in initView.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;

public class TransformItemAlbumView extends TransformItemView {

	/**
	 * Besides logging, this value is passed to onItemClickFrom as the item identifier, so
	 * changing it changes what the listener receives.
	 */
	private static final String TAG = "PostItemAlbumView";
	
	/**
	 * Last post bound by applyItemTransformTo, kept so innerImagesDisplay, the attach reload and
	 * the click handlers can use it after binding; it stays null until a transform carrying a post
	 * arrives.
	 */
	private Post mPost;
	private TextView mStickTopView;
	private CubeImageView mTopicImg;
	private CubeImageView mTopicImgCell1;
	private CubeImageView mTopicImgCell2;
	
	private LinearLayout mOperateItemBarBox;
	private OperateItemBar mOperateItemBar;
	
	private View mReadCountDividerCenter;
	private TextView operateTagTextView;
	private TextView mReadCountTextView;
	private TextView mCreateTime;
	private TextView mExcerptTextView;	
	private ViewGroup mImageBox;
	private View mUnInterestView;
	
	private in.srain.cube.image.ImageLoader mImageLoader;

	private boolean mInit = false;
	/**
	 * Box height as a fraction of the width; it keeps the -1 start value unless initView computes
	 * a positive large edge and a positive width.
	 */
	private float mScale = -1;
	/**
	 * Pixel edges of the large image and of each small cell; initView sets them and
	 * innerImagesDisplay passes them as target sizes, so they are 0 until initView has run.
	 */
	private int bigEdge = 0;
	private int smallEdge = 0;
	
	public TransformItemAlbumView(Context context) {
		super(context);
	}

	public TransformItemAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemAlbumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only items not hosted in a list view reload their images on attach; any exception from
		// the reload is caught and logged at debug level instead of propagating.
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
		// The loader is kept and later passed to every displayItemImage call, so it must be set
		// before images are shown; the shared item shape becomes its load handler.
		mImageLoader = imageLoader;
		mImageLoader.setImageLoadHandler(ImageShapes
				.get("createpostitemshape"));
	}
	
	@Override
	public void setData(final Transform transform) {
		super.setData(transform);
		applyItemTransformTo(transform);
	}
	
	@Override
	public void applyItemTransformTo(Transform transform) {
		// A null transform, or one without a post, leaves every view as it was last bound.
		final Post tagPost = (transform == null) ? null : transform.post;
		if (tagPost != null) {
			mPost = tagPost;
			if (tagPost.isStickTop()) {
				mStickTopView.setVisibility(View.VISIBLE);
			} else {
				mStickTopView.setVisibility(View.GONE);
			}

			mStickTopView.setVisibility(View.GONE);
			Logger.debug(TAG, "tootp " + tagPost.isStickTop());

			String tactics = tagPost.tactics;
			operateTagTextView.setTag(null);
			// The hashtag shows only with a non-empty tag name and a positive tag id. For example,
			// tagId 12 and tagName Food display "#Food" and store "12#Food" as the view tag, while
			// tagId 0 shows nothing and leaves the tag null.
			tactics = StringUtils.isEmpty(tagPost.tagName) || tagPost.tagId <= 0 ? "" : "#" + tagPost.tagName;
			if (tactics.length() > 0) {
				operateTagTextView.setTag(new String(tagPost.tagId + "#" + tagPost.tagName));
			}
			operateTagTextView.setText(tactics);
			operateTagTextView.setVisibility(StringUtils.isEmpty(tactics) ? View.GONE : View.VISIBLE);
			operateTagTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tagIdName = operateTagTextView.getTag();
					String newTagIdName = new String(tagPost.tagId + "#" + tagPost.tagName);
					// Navigates only when the stored tag matches, ignoring case, the id#name
					// rebuilt from the post this listener captured; a null tag from a post without
					// a topic makes the click do nothing.
					if (tagIdName != null && newTagIdName.equalsIgnoreCase((String) tagIdName)) {
						AppNavigator.showTopicPage(tagPost.tagId, null);
					}
				}
			});
			// The divider follows the hashtag, so it is shown only when there is a tag to separate
			// from the read count.
			mReadCountDividerCenter.setVisibility(TextUtils.isEmpty(tactics) ? View.GONE : View.VISIBLE);
			mReadCountTextView.setText(getReadCount(tagPost.readCnt));
			mCreateTime.setText(DateUtils.formatPostDate(tagPost.date));
			mExcerptTextView.setText(tagPost.title);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(tagPost.title) ? View.GONE : View.VISIBLE);
			// Read state comes from the shared provider, keyed by post id.
			setBeenRead(ReadStatusProvider.getInstance().isRead(tagPost.id));
			
			updateOperateItemBar(tagPost);

			innerImagesDisplay();
			
			// Re-applied on every bind, so a change to mUnInterestReportEnable made after
			// inflation still takes effect.
			mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
		}
	}
	
	private void innerImagesDisplay() {
		if (mPost != null) {
			if (mPost.metaExtra != null
					&& mPost.metaExtra.hasImages()) {
				ArrayList<String> images = mPost.metaExtra.images;
				if (images != null) {
					// Each slot starts as an empty string: get on a missing index throws, the
					// catch swallows it, and the default is used. For example, a one-image list
					// fills the large image and passes "" to both small cells.
					String image_1 = "";
					try {
						image_1 = images.get(0);
					} catch (Exception e) {
					}
					displayItemImage(image_1, mTopicImg, bigEdge, bigEdge, mImageLoader);
					String image_2 = "";
					try {
						image_2 = images.get(1);
					} catch (Exception e) {
					}
					displayItemImage(image_2, mTopicImgCell1, smallEdge, smallEdge, mImageLoader);
					String image_3 = "";
					try {
						image_3 = images.get(2);
					} catch (Exception e) {
					}
					displayItemImage(image_3, mTopicImgCell2, smallEdge, smallEdge, mImageLoader);
				}
			}
		}
	}
	
	@Override
	public void setBeenRead(boolean been) {
		// Read state is shown only through the selected state of the title view.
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
	protected View initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_item_transform_album, null, false);
		mStickTopView = (TextView) view.findViewById(R.id.stick_top);
		mTopicImg = (CubeImageView) view.findViewById(R.id.image);
		mTopicImgCell1 = (CubeImageView) view.findViewById(R.id.image_cell_1);
		mTopicImgCell2 = (CubeImageView) view.findViewById(R.id.image_cell_2);
		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);
		Resources res = getResources();
		int margin = res.getDimensionPixelSize(R.dimen.dimen_post_album_padding);
		int screenW = getUIAvailableMaxWidth();
		// Worked example with 1080 px available and a 30 px padding: bigEdge = (2160 − 30) / 3 =
		// 710 and smallEdge = (1080 − 20) / 3 = 353 after integer division, so the large image
		// takes about two thirds of the width and each cell about one third.
		bigEdge = (screenW * 2 - margin) / 3;
		smallEdge = (screenW - 20) / 3;
		Logger.debug("edge", "edges -> " + bigEdge + ", " + smallEdge + ", " + margin + ", " + screenW);
		// In that example mScale = 710 / 1080 ≈ 0.657, so the box height below comes out at about
		// bigEdge, 709 or 710 px after float truncation.
		if (bigEdge > 0 && screenW > 0) {
			mScale = (float) bigEdge / screenW;
		}
		int imgHolderH = (int) (screenW * mScale);
		ViewGroup.LayoutParams layoutp = mImageBox.getLayoutParams();
		layoutp.width = screenW;
		layoutp.height = imgHolderH;
		mImageBox.setLayoutParams(layoutp);
		ViewGroup.LayoutParams layoutpBig = mTopicImg.getLayoutParams();
		layoutpBig.width = bigEdge;
		layoutpBig.height = bigEdge;
		mTopicImg.setLayoutParams(layoutpBig);
		ViewGroup.LayoutParams layoutpSmall1 = mTopicImgCell1.getLayoutParams();
		layoutpSmall1.width = smallEdge;
		layoutpSmall1.height = smallEdge;
		mTopicImgCell1.setLayoutParams(layoutpSmall1);
		ViewGroup.LayoutParams layoutpSmall2 = mTopicImgCell2.getLayoutParams();
		layoutpSmall2.width = smallEdge;
		layoutpSmall2.height = smallEdge;
		mTopicImgCell2.setLayoutParams(layoutpSmall2);
		if (mPost != null) {
			Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
		}
		Logger.debug("scale", "params item: h*w = " + bigEdge + "*" + screenW);
		
		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		mReadCountDividerCenter = view.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		mCreateTime = (TextView) view.findViewById(R.id.createTime);
		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);
		
		// operatebar
		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = new OperateItemBar(mContext);
		// Every action on this bar starts disabled; updateOperateItemBar still pushes the avatar,
		// like count and like state into it.
		mOperateItemBar.iconsize(2).enableAll(false);
		mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);
		mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
		mUnInterestView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemViewClickListener != null) {
					// The uninterest click hands the clicked view, the bound post (null if none
					// yet) and TAG to the item listener.
					mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
				}
			}
		});
		
		applyItemDivider(view.findViewById(R.id.item_view_divider), true);
		
		return view;
	}
	
	/**
	 * Passes the like toggle for the bound post to InteractionManager, together with the main app
	 * instance and this view; it does nothing before a post is bound.
	 */
	private void doLikeClick() {
		Logger.debug(TAG, "doLikeClick");
		if (mPost != null) {
			InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
		}
	}
	
}
