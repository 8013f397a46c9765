/*
 * Renders one feed entry as a card whose image box is sized from the post's own aspect ratio.
 * applyItemTransformTo stores the post and fills the title or excerpt, the read and like counts
 * and the type badge. It then sets the box width to half the screen width minus padding, derives
 * the height from the post's height/width ratio, and loads the medium image at that size. The
 * computed imageWidth and imageHeight are kept so onAttachedToWindow can redraw the image at the
 * same size. typeEnable and typeLable together decide whether a video, gif or album badge appears
 * and what it says.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;

public class TransformItemRecyclerView extends TransformItemView {

	private final static String TAG = "PostItemVideoView";

	private in.srain.cube.image.ImageLoader mImageLoader;
	private Post mPost;
	/**
	 * Pixel size from the last binding, reused on attach; both are 0 before the first binding.
	 */
	private int imageWidth, imageHeight;
	private TextView mStickTopView;
	private ImageView mTopicImg;
	private ImageView mVideoPlay;
	private ViewGroup mImageBox;
	private TextView mExcerptTextView;
	private TextView mReadCountTextView;
	private TextView mTypeTextView;
	private TextView mLikedCountTextView;
	private boolean mInit = false;
	/**
	 * Height-to-width ratio of the last bound image; -1 before any binding.
	 */
	private float mScale = -1;

	public TransformItemRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TransformItemRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemRecyclerView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Outside a list view the image is redrawn on attach; before any binding mPost is null,
		// and the exception is caught and logged.
		if (!isItemViewInnerListView()) {
			try {
				displayItemImage(mPost.imageMedium, mTopicImg, imageWidth, imageHeight, mImageLoader);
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
	public void setImageLoader(in.srain.cube.image.ImageLoader loader) {
		mImageLoader = loader;
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	@Override
	public void setData(Transform data) {
		applyItemTransformTo(data);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {
		Post post = (transform == null) ? null : transform.post;
		if (post != null) {
			mPost = post;
			if (post.isStickTop()) {
				mStickTopView.setVisibility(View.GONE);
			} else {
				mStickTopView.setVisibility(View.GONE);
			}
			// The title is preferred, with the excerpt as fallback; the text view is hidden when
			// both are empty.
			String excerpt = post.title;
			if (StringUtils.isEmpty(excerpt)) {
				excerpt = post.excerpt;
			}
			mExcerptTextView.setText(excerpt);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);
			mReadCountTextView.setText(getReadCount(post.readCnt));
			// The count becomes text and is the single argument to the s_post_liked_count format
			// string.
			String likeCountArg = "" + post.likeCnt;
			String likeCount = String.format(getContext().getString(R.string.s_post_liked_count), likeCountArg);
			mLikedCountTextView.setText(likeCount);
			mTypeTextView.setText(typeLable(post));
			mTypeTextView.setVisibility(typeEnable(post) ? View.VISIBLE : View.GONE);
			int imageHeightParams = post.imageHeight;
			int imageWidthParams = post.imageWidth;
			// A missing or non-positive dimension is replaced by 1x1, which gives a square box and
			// avoids dividing by zero.
			boolean legal = imageHeightParams > 0 && imageWidthParams > 0;
			if (!legal) {
				imageWidthParams = 1;
				imageHeightParams = 1;
			}
			// Example: an image 600 wide and 900 high gives a scale of 1.5.
			mScale = (float) imageHeightParams / (float) imageWidthParams;
			int padding = (int) getResources().getDimension(R.dimen.dimen_recycler_padding);
			// Example: a screen 1080 wide with padding 40 gives imageWidth 520 by integer
			// division, and a scale of 1.5 then gives imageHeight 780.
			imageWidth = (ScreenUtils.getScreenWidth(mContext) - padding) / 2;
			imageHeight = (int) ((float) imageWidth * mScale);
			// The image box, not the image view, takes the computed size.
			ViewGroup.LayoutParams params = mImageBox.getLayoutParams();
			params.width = imageWidth;
			params.height = imageHeight;
			mImageBox.setLayoutParams(params);
			Logger.debug("scale", "params image: h*w = " + imageHeightParams + "*" + imageWidthParams);

			// The loader is asked for exactly the box size computed above.
			displayItemImage(mPost.imageMedium, mTopicImg, imageWidth, imageHeight, mImageLoader);

			boolean isVideo = false;
			mVideoPlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
			// The click opens the web post page only when metaExtra holds a direct URL it reports
			// as valid.
			mVideoPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPost != null && mPost != null && mPost.metaExtra != null && mPost.metaExtra.isDirectUrlValid()) {
						String directUrl = mPost.metaExtra.directUrl;
						String postTitle = mContext.getString(R.string.s_ui_title_post_detail);
						AppNavigator.showWebPostPage(mPost, directUrl, postTitle, true);
					}
				}
			});
		}
	}

	@Override
	public void setBeenRead(boolean isRead) {
	}

	/**
	 * Returns true only for "video", "gif" or "album", ignoring case; a null or any other type
	 * returns false.
	 */
	public boolean typeEnable(Post post) {
		boolean isVideo = "video".equalsIgnoreCase(post.type);
		boolean isGif = "gif".equalsIgnoreCase(post.type);
		boolean isAlbum = "album".equalsIgnoreCase(post.type);
		boolean enable = false;
		if (!TextUtils.isEmpty(post.type) && (isVideo || isGif || isAlbum)) {
			enable = true;
		}
		return enable;
	}

	/**
	 * Any other type, including null, gets the article label; typeEnable then hides the badge
	 * anyway.
	 */
	public String typeLable(Post post) {
		String label = getContext().getString(R.string.s_post_type_article);
		if ("video".equalsIgnoreCase(post.type)) {
			label = getContext().getString(R.string.s_post_type_video);
		} else if ("gif".equalsIgnoreCase(post.type)) {
			label = getContext().getString(R.string.s_post_type_gif);
		} else if ("album".equalsIgnoreCase(post.type)) {
			label = getContext().getString(R.string.s_post_type_album);
		}
		return label;
	}

	@Override
	protected View initView() {
		// Only caches the children; click listeners are attached later, during binding.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_recycler, null, false);
		mStickTopView = (TextView) view.findViewById(R.id.stick_top);
		mTopicImg = (ImageView) view.findViewById(R.id.image);
		mVideoPlay = (ImageView) view.findViewById(R.id.post_list_video_play);
		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);
		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		mLikedCountTextView = (TextView) view.findViewById(R.id.post_liked_count);
		mTypeTextView = (TextView) view.findViewById(R.id.post_type);
		return view;
	}

}
