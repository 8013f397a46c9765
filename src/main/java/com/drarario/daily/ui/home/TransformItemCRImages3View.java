/*
 * Renders one feed post as a card with a title, excerpt, author row, optional topic tag, expiry
 * notice, read count and a row of three equal square images. initView inflates the layout, sizes
 * the image box and the three cells from the available width, and wires the click handlers.
 * setData forwards to applyItemTransformTo, which stores the post in mPost and fills the views
 * from it. The click handlers and onAttachedToWindow read mPost later, so they act on whichever
 * post was bound last, and image display uses whatever loader setImageLoader stored.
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
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

public class TransformItemCRImages3View extends TransformItemView {
	private static final String TAG = TransformItemCRImages3View.class.getSimpleName();

	private Post mPost;
	private ImageLoader mImageLoader;
	private boolean mInit = false;

	private TextView titleTextView;
	private TextView mExpireView;
	private ViewGroup mImageBox;
	private CubeImageView mTopicImg;
	private CubeImageView mTopicImgCell1;
	private CubeImageView mTopicImgCell2;
	private float mScale = -1; // ratio of image box height to available width
	/**
	 * Side length in pixels of each square image cell, computed once in initView; the avatar is
	 * also requested at this size.
	 */
	private int edge = 0;

	private TextView mReadCountTextView;
	private View mReadCountDividerCenter;
	private TextView mCreateTime;
	private ImageView avatarImageView;
	private TextView userNameTextView;
	private TextView userLevelTv;
	private TextView mExcerptTextView;
	private TextView operateTagTextView;

	private LinearLayout mOperateItemBarBox;
	private OperateItemBar mOperateItemBar;
    private View mUnInterestView;
	private ImageView mMarkStickTop;

	public TransformItemCRImages3View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TransformItemCRImages3View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemCRImages3View(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebinds the avatar and images when the view is attached outside an inner list; if no
		// post has been bound yet, mPost is null and the resulting exception is only logged.
		if (!isItemViewInnerListView()) {
			try {
				displayItemImage(mPost.authorAvatar, avatarImageView, edge, edge, mImageLoader);
				innerImagesDisplay();
				Logger.log(this.getClass().getSimpleName(), "onAttachedToWindow set image completed.");
			} catch (Exception e) {
				Logger.log(this.getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		// The shape handler is set on the passed loader object itself, so it applies to every
		// image this loader displays, not only this item's.
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	@Override
	public void setData(Transform item) {
		applyItemTransformTo(item);
	}

	@Override
	public void applyItemTransformTo(Transform item) {

		// A null item or an item without a post returns early, leaving every view showing the
		// previously bound post.
		final Post tagPost = item == null ? null : item.post;
		if (tagPost != null) {
			mPost = tagPost;

			mMarkStickTop.setVisibility(tagPost.isStickTop() ? View.VISIBLE : View.GONE);
			Logger.log(TAG, "tootp " + tagPost.isStickTop());
		} else {
			return;
		}

		// The tag is cleared first so a reused view never keeps the previous post's tag info,
		// which the click handler below checks.
		operateTagTextView.setTag(null);
		String tactics = tagPost.tactics;

		String showTag = "";
		// A topic tag shows only with a non-empty name and a positive id; e.g. id 42 and name Cats
		// display "#Cats" and store "42#Cats" as the view tag.
		if (!StringUtils.isEmpty(tagPost.tagName) && tagPost.tagId > 0) {
			showTag = "#" + tagPost.tagName;
			operateTagTextView.setTag(new String(tagPost.tagId + "#" + tagPost.tagName));
		}
		operateTagTextView.setText(showTag);
		operateTagTextView.setVisibility(StringUtils.isEmpty(showTag) ? View.GONE : View.VISIBLE);
		operateTagTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Object tagViewHolder = operateTagTextView.getTag();
				String thisTagInfo = new String(tagPost.tagId + "#" + tagPost.tagName);
				// Navigation happens only when the stored tag matches this post's id#name
				// case-insensitively; with no tag set, getTag returns null and the click does
				// nothing.
				if (tagViewHolder != null && thisTagInfo.equalsIgnoreCase((String) tagViewHolder)) {
					AppNavigator.showTopicPage(tagPost.tagId, null);
				}
			}
		});

		// The formatted expiry is inserted into the s_post_dismiss_expire_limit format string, and
		// the result is set even when the formatted expiry is empty.
		String dismissExpire = DateUtils.formatExpire(tagPost.getDismissExpire());
		String expireNoticeFormat = getResources().getString(R.string.s_post_dismiss_expire_limit);
		String expireNoticeFinal = String.format(expireNoticeFormat, dismissExpire);
		mExpireView.setText(expireNoticeFinal);

		mReadCountDividerCenter.setVisibility(TextUtils.isEmpty(dismissExpire) ? View.GONE : View.VISIBLE);

		mReadCountTextView.setText(getReadCount(tagPost.readCnt));

		boolean hasTagExpireNotice = TextUtils.isEmpty(showTag) && TextUtils.isEmpty(dismissExpire) ? false : true;
		boolean hasRealTag = false;
		if (hasTagExpireNotice) {
			if (hasRealTag) {
				mReadCountDividerCenter.setVisibility(View.VISIBLE);
			} else {
				mReadCountDividerCenter.setVisibility(View.GONE);
			}
		} else {
			mReadCountDividerCenter.setVisibility(View.GONE);
		}

		mCreateTime.setText(DateUtils.formatDate(tagPost.date));

		userNameTextView.setText(mPost.authorName);

		// The author level is concatenated into a String before formatting, so the resource's
		// placeholder must accept a string, such as %s.
		String userLevel = String.format(getResources().getString(R.string.s_user_level), "" + mPost.authorLevel());
		userLevelTv.setText(userLevel);

		displayItemImage(tagPost.authorAvatar, avatarImageView, edge, edge, mImageLoader);

		titleTextView.setText(tagPost.title);

		// Read state is looked up in the read history by post id and shown through the title's
		// selected state.
		boolean isRead = ReadHistoryManager.getInstance().isRead(tagPost.id);
		setBeenRead(isRead);

		String excerpt = tagPost.excerpt;
		mExcerptTextView.setText(excerpt);
		mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);
		updateOperateItemBar(mPost);

		// Images are bound after mPost has been updated above, because innerImagesDisplay reads
		// the field rather than taking the post as an argument.
		innerImagesDisplay();

        // Visibility is reapplied on every bind so it follows the current value of the inherited
        // flag, not only its value at inflation.
        mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
    }

	private void innerImagesDisplay() {
		// Fills the three cells from the first three image URLs of mPost and ignores any beyond
		// that; a missing index leaves an empty string, so a post with one image passes its URL
		// and two empty strings.
		if (mPost != null && mPost.metaExtra != null && mPost.metaExtra.hasImages()) {
			ArrayList<String> images = mPost.metaExtra.images;
			if (images != null) {
				String imageUrl = "";
				try {
					imageUrl = images.get(0);
				} catch (Exception e) {

				}
				displayItemImage(imageUrl, mTopicImg, edge, edge, mImageLoader);

				imageUrl = "";
				try {
					imageUrl = images.get(1);
				} catch (Exception e) {

				}
				displayItemImage(imageUrl, mTopicImgCell1, edge, edge, mImageLoader);

				imageUrl = "";
				try {
					imageUrl = images.get(2);
				} catch (Exception e) {

				}
				displayItemImage(imageUrl, mTopicImgCell2, edge, edge, mImageLoader);
			}
		}
	}

	@Override
	public void setBeenRead(boolean beenread) {
		titleTextView.setSelected(beenread);
	}

	@Override
	public void updateOperateItemBar(Post post) {
		super.updateOperateItemBar(post);

		// The super call runs even for a null post; only the bar's avatar, like and comment values
		// are skipped when there is no bar or no post.
		if (mOperateItemBar == null || post == null) {
			return;
		}

		mOperateItemBar.setAuthorAvatar(post.authorAvatar);

		mOperateItemBar.setLikeCount(post.likeCnt);
		mOperateItemBar.setLike(post.isLiked());
		mOperateItemBar.setCommentCount(post.commentCnt);
	}

	@Override
	protected View initView() {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_cr_images_3, null, false);

		mMarkStickTop = (ImageView) itemView.findViewById(R.id.post_mark_stick_top);

		titleTextView = (TextView) itemView.findViewById(R.id.post_list_title);
		mExpireView = (TextView) itemView.findViewById(R.id.expire_time);
		mTopicImg = (CubeImageView) itemView.findViewById(R.id.image);
		mTopicImgCell1 = (CubeImageView) itemView.findViewById(R.id.image_cell_1);
		mTopicImgCell2 = (CubeImageView) itemView.findViewById(R.id.image_cell_2);
		mImageBox = (ViewGroup) itemView.findViewById(R.id.image_box);
		{
			int padding = getResources().getDimensionPixelSize(R.dimen.dimen_post_album_padding);

			int uiAvailableMaxWidth = getUIAvailableMaxWidth();

			// The usable width minus two paddings is split into three equal cells; e.g. width 1080
			// and padding 12 give edge (1080 - 24) / 3 = 352.
			edge = (uiAvailableMaxWidth - padding * 2) / 3;
			Logger.log("edge", "edge -> " + edge + ", " + padding + ", " + uiAvailableMaxWidth);

			// mScale keeps -1 unless both values are positive; with positive values the box height
			// width * edge / width comes out close to edge, about 352 in the example above, so the
			// box is one cell tall.
			if (edge > 0 && uiAvailableMaxWidth > 0) {
				mScale = (float) edge / (float) uiAvailableMaxWidth;
			}
			int ivHeight = (int) (uiAvailableMaxWidth * mScale);

			ViewGroup.LayoutParams lp = mImageBox.getLayoutParams();
			lp.width = uiAvailableMaxWidth;
			lp.height = ivHeight;
			mImageBox.setLayoutParams(lp);

			ViewGroup.LayoutParams lpTopic = mTopicImg.getLayoutParams();
			lpTopic.width = edge;
			lpTopic.height = edge;
			mTopicImg.setLayoutParams(lpTopic);

			ViewGroup.LayoutParams lpTopicCell1 = mTopicImgCell1.getLayoutParams();
			lpTopicCell1.width = edge;
			lpTopicCell1.height = edge;
			mTopicImgCell1.setLayoutParams(lpTopicCell1);

			ViewGroup.LayoutParams lpTopicCell2 = mTopicImgCell2.getLayoutParams();
			lpTopicCell2.width = edge;
			lpTopicCell2.height = edge;
			mTopicImgCell2.setLayoutParams(lpTopicCell2);

			if (mPost != null) {
				Logger.log("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
			}
			Logger.log("scale", "params item: h*w = " + edge + "*" + uiAvailableMaxWidth);

		}

		operateTagTextView = (TextView) itemView.findViewById(R.id.operateTag);
		mReadCountDividerCenter = itemView.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) itemView.findViewById(R.id.post_read_count);
		mCreateTime = (TextView) itemView.findViewById(R.id.createTime);
		mExcerptTextView = (TextView) itemView.findViewById(R.id.excerpt);

		avatarImageView = (ImageView) itemView.findViewById(R.id.avatar);
		// Avatar and user name both open the author's home page; the guard makes clicks before the
		// first bind do nothing.
		avatarImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mPost != null) {
					doUserClick();
				}
			}
		});

		userNameTextView = (TextView) itemView.findViewById(R.id.user_name);
		userNameTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mPost != null) {
					doUserClick();
				}
			}
		});

		userLevelTv = (TextView) itemView.findViewById(R.id.user_level);
		mOperateItemBarBox = (LinearLayout) itemView.findViewById(R.id.operateItemBarBox);
		// The bar is created with icon size 2 and all actions disabled; updateOperateItemBar fills
		// its avatar, like and comment values on each bind.
		mOperateItemBar = new OperateItemBar(mContext);
		mOperateItemBar.iconsize(2).enableAll(false);

        mUnInterestView = itemView.findViewById(R.id.post_list_item_no_interest);
        mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        mUnInterestView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemViewClickListener != null) {
                    // Passes the clicked view, the current post and this class's simple name as
                    // the source to the listener.
                    mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
                }
            }
        });

		return itemView;
	}

	private void doLikeClick() {
		Logger.log(TAG, "doLikeClick");
		if (mPost != null) {
			InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
		}
	}

	private void doUserClick() {
		Logger.log(TAG, "doUserClick");
		if (mPost != null) {
			AppNavigator.showUserHomeById(mPost.authorId, true, false);
		}
	}

}
