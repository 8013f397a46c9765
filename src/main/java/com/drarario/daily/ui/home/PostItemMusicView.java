/*
 * Binds one Post into a list-item layout. initView inflates the layout into this view and adds an
 * OperateItemBar, and setImageLoader prepares the loader with a named image shape. setData then
 * fills the title, cover, tag line, author avatar and counts, and shows the play icon only when
 * the post type is "music". setImageLoader must be called before setData, because setData hands
 * mImageLoader to ImageShapes.display.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

/**
 * 音频
 */
public class PostItemMusicView extends RelativeLayout {

	Context mContext;
	private String postType = "article";

	private TextView titleTextView;
	TextView operateTagTextView;
	private TextView createTimeTextView;
	private CubeImageView coverImageView;
	private ImageView mVideoPlay;

	Post mPost;
	private ImageLoader mImageLoader;
	private OperateItemBar mOperateItemBar;
	private LinearLayout mOperateItemBarBox;

	public PostItemMusicView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PostItemMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PostItemMusicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		// The handler is set on the loader object itself, so it applies to every view that uses
		// the same loader.
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	public void setData(Post post, String postType) {
		// A null post leaves the view showing whatever it showed before.
		if (post != null) {
			mPost = post;
			this.postType = postType;
			titleTextView.setText(post.title);
			ImageShapes.display(post.imageSmall, coverImageView,
					mImageLoader);

			// Reset first, so a reused view does not keep the previous post's tag when this post
			// has none.
			operateTagTextView.setTag(null);
			String operateTagStr = post.tactics;
			if (!StringUtils.isEmpty(post.tagName)
					&& post.tagId > 0) {
				operateTagStr += " #" + post.tagName;
				operateTagTextView.setTag(new String(post.tagId + "#"
						+ post.tagName));
			}
			operateTagTextView.setText(operateTagStr);
			operateTagTextView.setOnClickListener(new TagClickListener(this, post));

			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setCommentCount(post.commentCnt);
			// 文章
			if ("article".equalsIgnoreCase(this.postType)) {
			}
			// equalsIgnoreCase returns false for a null postType, so a null type hides the play
			// icon.
			boolean isMusic = "music".equalsIgnoreCase(this.postType);
			mVideoPlay.setVisibility(isMusic ? View.VISIBLE : View.GONE);
			if (isMusic) {
				mVideoPlay.setImageResource(R.drawable.ic_post_play);
			}

			// The listener is attached whether or not the icon is visible.
			mVideoPlay.setOnClickListener(new VideoPlayClickListener(this));

		}
	}

	protected void initView() {
		// With attachToRoot set to true, inflate returns this layout itself, so the lookups below
		// search the inflated children.
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_item_post_music, this, true);

		titleTextView = (TextView) rootView.findViewById(R.id.post_list_title);
		operateTagTextView = (TextView) rootView.findViewById(R.id.operateTag);
		createTimeTextView = (TextView) rootView.findViewById(R.id.create_time);

		coverImageView = (CubeImageView) rootView.findViewById(R.id.post_list_cover);
		mVideoPlay = (ImageView) rootView.findViewById(R.id.post_list_video_play);

		mOperateItemBarBox = (LinearLayout) rootView.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = new OperateItemBar(mContext);
		mOperateItemBarBox.addView(mOperateItemBar);
		mOperateItemBar.setOnOperateBarItemClickListener(new OperateBarItemClickListener(this));
	}

}
