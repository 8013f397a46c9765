/*
 * Lays out one article post in a list: title, a 4:3 cover image, a tag link, a read count, a
 * stick-top marker and an optional play icon. initView binds the views once. setData fills them
 * from a Post and from the type string the caller passes, and that type decides whether the play
 * icon shows. setImageLoader must run before setData, because the cover loads through mImageLoader
 * via the shared mDisplayConfig. The tag view carries an "id#name" string, which its click handler
 * parses to open TagPostDetailActivity.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

/**
 * 图文ItemView
 */
public class PostItemArticleView extends PostItemView {

	private static final String TAG = "PostItemArticleView";
	
	/**
	 * Starts as "article" and is overwritten with the caller's type on every setData call.
	 */
	private String postType = "article";
	
	Post mPost;
	
	Context mContext;

	private TextView titleTextView;

	TextView operateTagTextView;

	private View mReadCountDividerCenter;

	private TextView mReadCountTextView;

	private TextView createTimeTextView;

	private CubeImageView coverImageView;

	private LinearLayout mOperateItemBarBox;

	private OperateItemBar mOperateItemBar;

	private TextView mStickTopView;
	
	private ImageView mMarkStickTop;

	private View mUnInterestView;

	private ImageView mVideoPlay;

	private ImageLoader mImageLoader;

	public PostItemArticleView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PostItemArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PostItemArticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	@Override
	public void setImageLoader(ImageLoader imageloader) {
		mImageLoader = imageloader;
		// The shape handler is set on the loader object passed in, not on this view.
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	@Override
	public void setData(Post post, String postType) {
		if (null != post) {
			mPost = post;
			this.postType = postType;
			
			// 置顶只通过 mMarkStickTop 标记
			mStickTopView.setVisibility(post.isStickTop() ? View.GONE : View.GONE);
			mMarkStickTop.setVisibility(post.isStickTop() ? View.VISIBLE : View.GONE);
			titleTextView.setText(post.title);
			// Read history decides the title's selected state, which marks it as read.
			setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));
			mDisplayConfig.tag = this.getClass().getName();
			mDisplayConfig.url = post.image4X3;
			mDisplayConfig.imageView = coverImageView;
			mDisplayConfig.imageLoader = mImageLoader;
			mDisplayConfig.options = options;
			// The cover load runs even when image4X3 is empty; the next line then hides the view.
			ImageLoader2.display(this.getContext(), mDisplayConfig);
			coverImageView.setVisibility(TextUtils.isEmpty(post.image4X3) ? View.GONE : View.VISIBLE);

			operateTagTextView.setTag(null);
			String tactics = post.tactics;
			String tagText = "";
			if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
				tagText = " #" + post.tagName;
				// Stored as "id#name", e.g. 15 and "cats" give "15#cats". The click handler splits
				// at the first '#' and needs exactly two parts.
				operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
			}

			if (tagText != null) {
				operateTagTextView.setText(tagText);
			}

			// The handler reads referTagId from the post captured at bind time; a non-numeric or
			// non-positive id part opens nothing.
			operateTagTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getTag() instanceof String) {
						String tagString = (String) view.getTag();
						String[] paramArr = tagString.split("#", 2);
						if (paramArr != null && paramArr.length == 2) {
							int tag = 0;
							try {
								tag = Integer.valueOf(paramArr[0]);
							} catch (NumberFormatException exp) {
								tag = 0;
							}
							if (tag > 0) {
								TagPostDetailActivity.startActivity(mContext, post.referTagId, tag, paramArr[1], true, true, TAG + "|setData");
							}
						}
					}
				}
			});
			
			// The divider shows only when there is tag text.
			mReadCountDividerCenter.setVisibility(TextUtils.isEmpty(tagText) ? View.GONE : View.VISIBLE);
			
			mReadCountTextView.setText(getReadCount(post.readCnt));
			
			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
			mOperateItemBar.setCommentCount(post.commentCnt);

			boolean isArticle="article".equalsIgnoreCase(this.postType);
			
			// The type match ignores case, so "MUSIC" also shows the play icon.
			boolean isMusic="music".equalsIgnoreCase(this.postType);
			mVideoPlay.setVisibility(isMusic ? View.VISIBLE : View.GONE);
			if(isMusic)mVideoPlay.setImageResource(R.drawable.ic_post_play);
			mVideoPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			// The not-interested button follows the inherited mUnInterestReportEnable flag.
			if (mUnInterestReportEnable) {
				mUnInterestView.setVisibility(View.VISIBLE);
			} else {
				mUnInterestView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void setBeenRead(boolean isBeenRead) {
		titleTextView.setSelected(isBeenRead);
	}
	
	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_post_article, this, true);

		mStickTopView = (TextView) view.findViewById(R.id.stick_top);
		mMarkStickTop = (ImageView) view.findViewById(R.id.post_mark_stick_top);
		titleTextView = (TextView) view.findViewById(R.id.post_list_title);
		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		mReadCountDividerCenter = (View) view.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		createTimeTextView = (TextView) view.findViewById(R.id.create_time);
		coverImageView = (CubeImageView) view.findViewById(R.id.post_list_cover);
		mVideoPlay = (ImageView) view.findViewById(R.id.post_list_video_play);

		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = new OperateItemBar(mContext);
		// The bar is created in code with every action disabled.
		mOperateItemBar.iconsize(2).enableAll(false);

		mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);
		// Fills the post id and list position into the shared click object before firing it.
		mUnInterestView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastAlone.showUnInterest();
				if (mOnUnInterestClick != null) {
					mOnUnInterestClick.postId = mPost.id;
					mOnUnInterestClick.postIndex = mPos;
					mOnUnInterestClick.onClick();
				}
			}
		});

		applyItemDivider(view.findViewById(R.id.item_view_divider), true);
		
		// The creation time view is hidden in this layout.
		createTimeTextView.setVisibility(View.GONE);
	}

	/**
	 * Likes the bound post through PostActionManager, with the app instance as context; does
	 * nothing before setData.
	 */
	private void doLikeClick() {
		Logger.d(TAG, "doLikeClick");
		if (null != mPost) {
			PostActionManager.getInstance().like(FSMain.getInstance(), mPost);
		}
	}
	
}
