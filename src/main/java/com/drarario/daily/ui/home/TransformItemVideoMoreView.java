/*
 * Shows one post from a Transform as a list item: title, 4:3 cover, like and play counts,
 * duration, a play button for music posts and a not-interested button. initView inflates the
 * layout and looks up every child view, so applyItemTransformTo (reached through setData) only
 * works after it has run. The bound post is kept in mPost, which the click listeners and
 * onAttachedToWindow read later, so they always act on the most recent post. Binding a null
 * Transform or one with no post leaves the views and mPost as they were.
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

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

public class TransformItemVideoMoreView extends TransformItemView {

	private static final String TAG = TransformItemVideoMoreView.class.getSimpleName();

	private OperateItemBar mOperateItemBar;
	private LinearLayout mOperateItemBarBox;
	private TextView mReadCountTextView;
	private TextView mLikeCountTextView;
	private TextView mDurationTextView;
	private TextView operateTagTextView;
	private View mReadCountDividerCenter;
	private ImageView mMarkStickTop;
	private TextView createTimeTextView;
	private TextView titleTextView;
	private CubeImageView coverImageView;
	private ImageView mVideoPlay;
	private in.srain.cube.image.ImageLoader mImageLoader;

	private View mUnInterestView;

	/**
	 * Stays "article" until a post is bound, then takes the post's type, which decides whether the
	 * play button is shown.
	 */
	private String postType = "article";
	private Post mPost;

	public TransformItemVideoMoreView(final Context context) {
		super(context);
	}

	public TransformItemVideoMoreView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemVideoMoreView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setData(Transform t) {
		applyItemTransformTo(t);
		// Runs after binding and repeats the call at the end of initView, so each bind sets no
		// bottom spacing and a visible bottom line.
		applyItemViewSpaceBottom(false).applyItemViewLineBottom(true);
	}

	@Override
	public void applyItemTransformTo(Transform t) {
		Post p = null;
		if (null == t) {
		} else {
			p = t.post;
		}
		// A missing post returns before any view is touched, so the item keeps the previous post's
		// content.
		if (p == null) {
			return;
		}
		mPost = p;
		postType = mPost.type;

		mMarkStickTop.setVisibility(mPost.isStickTop() ? VISIBLE : GONE);
		titleTextView.setText(mPost.title);
		// The read state becomes the title's selected state, through setBeenRead below.
		setBeenRead(ReadHistoryManager.getInstance().isRead(mPost.id));
		displayItemImage(mPost.image4X3, coverImageView, 0, 0, mImageLoader);
		// The cover is hidden when the 4:3 image is empty, after the display call has already been
		// made with that value.
		coverImageView.setVisibility(TextUtils.isEmpty(p.image4X3) ? View.GONE : View.VISIBLE);

		operateTagTextView.setTag(null);
		String tacticsStr = p.tactics;
		operateTagTextView.setText("");
		final Post tagPost = p;
		operateTagTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj = operateTagTextView.getTag();
				String curTag = new String(tagPost.tagId + "#" + tagPost.tagName);
				if (obj != null) {
					String tag = (String) obj;
					boolean topicNext = curTag.equalsIgnoreCase(tag);
					if (topicNext) {
						AppNavigator.showTopicPage(tagPost.tagId, null);
					} else {
					}
				}
			}
		});
		operateTagTextView.setOnClickListener(null);

		String likeTempFormat = getResources().getString(R.string.s_post_liked_count);
		// The like count is turned into a string and placed into the resource format, so a likeCnt
		// of 12 fills the format's placeholder with "12".
		mLikeCountTextView.setText(String.format(likeTempFormat, "" + p.likeCnt));

		mReadCountTextView.setText(getPlayCount(p.readCnt));
		boolean pDurationUsable = durationUsable(p);
		// The duration text is shown only when durationUsable passes; otherwise it is cleared and
		// the view is hidden.
		mDurationTextView.setText(pDurationUsable ? p.metaExtra.duration : "");
		mDurationTextView.setVisibility(pDurationUsable ? VISIBLE : GONE);

		mOperateItemBar.setAuthorAvatar(p.authorAvatar);
		mOperateItemBar.setLikeCount(p.likeCnt);
		mOperateItemBar.setLike(p.isLiked());

		boolean articleType = "article".equalsIgnoreCase(postType);
		boolean musicType = "music".equalsIgnoreCase(postType);
		// The type check ignores case, so "Music" shows the play button and "video" or "article"
		// hides it.
		mVideoPlay.setVisibility(musicType ? View.VISIBLE : View.GONE);
		if (musicType) {
			mVideoPlay.setImageResource(R.drawable.ic_post_play);
		}
		mVideoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPost != null) {
					// The jump URL stays empty unless metaExtra exists and reports a direct URL.
					String jumpUrl = (mPost == null || mPost.metaExtra == null || !mPost.metaExtra.hasDirectUrl()) ? "" : mPost.metaExtra.directUrl;
					String title = mContext.getString(R.string.s_ui_title_post_detail);
					AppNavigator.showWebPostPage(mPost, jumpUrl, title, true);
				}
			}
		});

		// Checked again on each bind because initView set it only once, from the flag's value at
		// that time.
		mUnInterestView.setVisibility(mUnInterestReportEnable ? VISIBLE : GONE);
	}

	@Override
	public void setBeenRead(boolean beenRead) {
		titleTextView.setSelected(beenRead);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// If no post has been bound yet, reading mPost throws, and the catch only logs it.
		if (!isItemViewInnerListView()) {
			try {
				displayItemImage(mPost.image4X3, coverImageView, 0, 0, mImageLoader);
				Logger.d(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
			} catch (Exception e) {
				Logger.d(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected View initView() {
		// Inflated with no parent and without attaching, so this method only returns the view and
		// the caller must place it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_video_more, null, false);

		mMarkStickTop = (ImageView) view.findViewById(R.id.post_mark_stick_top);
		titleTextView = (TextView) view.findViewById(R.id.post_list_title);
		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		mReadCountDividerCenter = view.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		mLikeCountTextView = (TextView) view.findViewById(R.id.post_like_count);
		mDurationTextView = (TextView) view.findViewById(R.id.duration);
		createTimeTextView = (TextView) view.findViewById(R.id.create_time);
		coverImageView = (CubeImageView) view.findViewById(R.id.post_list_cover);
		mVideoPlay = (ImageView) view.findViewById(R.id.post_list_video_play);
		
		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = new OperateItemBar(mContext);
		// The bar is created in code with icon size 2 and all actions disabled, rather than looked
		// up in the layout.
		mOperateItemBar.iconsize(2).enableAll(false);
		mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);
		mUnInterestView.setVisibility(mUnInterestReportEnable ? VISIBLE : GONE);
		mUnInterestView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemViewClickListener != null) {
					// The listener gets the clicked view, the currently bound post and this
					// class's simple name as the source.
					mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
				}
			}
		});
		applyItemDivider(view.findViewById(R.id.item_view_divider), true);
		// The creation time is never shown by this item.
		createTimeTextView.setVisibility(GONE);
		applyItemViewSpaceBottom(false).applyItemViewLineBottom(true);
		
		return view;
	}

	private void doLikeClick() {
		Logger.d(TAG, "doLikeClick");
		if (mPost != null) {
			InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
		}
	}

	/**
	 * True only when the post, its metaExtra and a non-empty duration all exist; a duration of
	 * "03:12" passes, while a null metaExtra or "" fails.
	 */
	private boolean durationUsable(Post p) {
		String pDuration = p == null ? "" : (p.metaExtra == null ? "" : p.metaExtra.duration);
		return p == null ? false : (p.metaExtra == null ? false : (pDuration == null || TextUtils.isEmpty(pDuration) ? false : true));
	}

}
