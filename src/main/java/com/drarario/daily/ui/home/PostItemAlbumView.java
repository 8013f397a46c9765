/*
 * Lays out one album post in a list: one large square thumbnail, two smaller squares, a tag link,
 * a read count, the title and an author, like and comment bar. initView computes the thumbnail
 * sizes once from the available width and fixes them into the layout params. setData then fills
 * the views from a Post and loads up to three image URLs through ImageLoader2, reusing the shared
 * mDisplayConfig. setImageLoader must be called before setData, because each image display uses
 * mImageLoader. The tag text view carries an "id#name" tag, which its click handler parses to open
 * TagPostDetailActivity.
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
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

/**
 * 图组ItemView
 */
public class PostItemAlbumView extends PostItemView {

	private static final String TAG = "PostItemAlbumView";

	/**
	 * Post last bound by setData; read by the not-interested click handler and by doLikeClick.
	 */
	Post mPost;

	private CubeImageView mTopicImg;
	
	private CubeImageView mTopicImgCell1;
	
	private CubeImageView mTopicImgCell2;
	
	private ViewGroup mImageBox;

	private ImageView mTipsImg;

	TextView operateTagTextView;

	private View mReadCountDividerCenter;

	private TextView mReadCountTextView;
	
	private TextView mCreateTime;

	private TextView mExcerptTextView;

	private LinearLayout mOperateItemBarBox;

	private OperateItemBar mOperateItemBar;

	private TextView mStickTopView;

	private View mUnInterestView;

	private ImageLoader mImageLoader;

	private boolean mInit = false;

	// 图片宽高比例
	private float mScale = -1;

	private Context mContext;

	public PostItemAlbumView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PostItemAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PostItemAlbumView(Context context, AttributeSet attrs, int defStyle) {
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
		// A null post leaves every view showing whatever it held before.
		if (null != post) {
			mPost = post;
			if(post.isStickTop()) {
				mStickTopView.setVisibility(View.VISIBLE);
			} else {
				mStickTopView.setVisibility(View.GONE);
			}
			// 置顶文字标记始终隐藏
			mStickTopView.setVisibility(post.isStickTop() ? View.GONE : View.GONE);
			Logger.d(TAG, "tootp " + post.isStickTop());
			operateTagTextView.setTag(null);
			String tactics = post.tactics;
			String tagText = "";
			// The tag shows only with a non-empty name and a positive id; otherwise the text is
			// empty, the view is hidden and its tag stays null, so clicks do nothing.
			if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
				tagText = " #" + post.tagName;
				operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
			}

			if (tagText != null) {
				operateTagTextView.setText(tagText);
			}
			operateTagTextView.setVisibility(StringUtils.isEmpty(tagText) ? View.GONE : View.VISIBLE);
			operateTagTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getTag() instanceof String) {
						String tagString = (String) view.getTag();
						// Limit 2 splits only at the first '#', so a name containing '#' survives:
						// "7#a#b" gives "7" and "a#b".
						String[] paramArr = tagString.split("#", 2);
						if (paramArr != null && paramArr.length == 2) {
							int tag = 0;
							// A non-numeric id part becomes 0, which the check below treats as no
							// tag.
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
			// The divider before the read count shows only when a tag is shown.
			mReadCountDividerCenter.setVisibility(TextUtils.isEmpty(tagText) ? View.GONE : View.VISIBLE);

			mReadCountTextView.setText(getReadCount(post.readCnt));
			
			// 展示创建时间
			mCreateTime.setText(DateUtils.formatDate(post.date));

			mExcerptTextView.setText(post.title);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(post.title) ? View.GONE : View.VISIBLE);
			
			// 标记已读与未读
			setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));

			mTipsImg.setVisibility(StringUtils.isEmpty(post.title) ? View.GONE : View.GONE);

			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
			mOperateItemBar.setCommentCount(post.commentCnt);

			// Thumbnails load only when metaExtra reports images; otherwise the three image views
			// keep whatever they last showed.
			if (mPost != null && mPost.metaExtra != null && mPost.metaExtra.hasImages()) {
				ArrayList<String> thumbUrls = mPost.metaExtra.images;
				if(thumbUrls != null) {
					String url = "";
					// A list shorter than three makes get throw, and the catch turns that into an
					// empty URL; a two-image list, for example, loads "" into the second small
					// cell.
					try{
						url = thumbUrls.get(0);
					} catch(Exception exp) {
						url = "";
					}
					// mDisplayConfig is one shared object, rewritten for each cell; each display
					// call runs before the next overwrite.
					mDisplayConfig.tag = this.getClass().getName();
					mDisplayConfig.url = url;
					mDisplayConfig.imageView = mTopicImg;
					mDisplayConfig.width = bigEdge;
					mDisplayConfig.height = bigEdge;
					mDisplayConfig.imageLoader = mImageLoader;
					mDisplayConfig.options = options;
					ImageLoader2.display(this.getContext(), mDisplayConfig);
					
					try{
						url = thumbUrls.get(1);
					} catch(Exception exp) {
						url = "";
					}
					mDisplayConfig.tag = this.getClass().getName();
					mDisplayConfig.url = url;
					mDisplayConfig.imageView = mTopicImgCell1;
					mDisplayConfig.width = smallEdge;
					mDisplayConfig.height = smallEdge;
					mDisplayConfig.imageLoader = mImageLoader;
					mDisplayConfig.options = options;
					ImageLoader2.display(this.getContext(), mDisplayConfig);
					
					try{
						url = thumbUrls.get(2);
					} catch(Exception exp) {
						url = "";
					}
					mDisplayConfig.tag = this.getClass().getName();
					mDisplayConfig.url = url;
					mDisplayConfig.imageView = mTopicImgCell2;
					mDisplayConfig.width = smallEdge;
					mDisplayConfig.height = smallEdge;
					mDisplayConfig.imageLoader = mImageLoader;
					mDisplayConfig.options = options;
					ImageLoader2.display(this.getContext(), mDisplayConfig);
				}
			}
			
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
		// Read state is shown through the selected state of the title view.
		mExcerptTextView.setSelected(isBeenRead);
	}

	/**
	 * Pixel sides of the large and small thumbnails, set once in initView.
	 */
	private int bigEdge = 0;
	private int smallEdge = 0;

	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_post_album, this, true);

		mStickTopView = (TextView) view.findViewById(R.id.stick_top);
		mTipsImg = (ImageView) view.findViewById(R.id.tips);
		mTopicImg = (CubeImageView) view.findViewById(R.id.image);
		mTopicImgCell1 = (CubeImageView) view.findViewById(R.id.image_cell_1);
		mTopicImgCell2 = (CubeImageView) view.findViewById(R.id.image_cell_2);
		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);

		int padding = getResources().getDimensionPixelSize(R.dimen.dimen_post_album_padding);
		int availableMaxWidth = getUIAvailableMaxWidth();
		// With availableMaxWidth 720 and padding 30, integer division gives bigEdge = (1440 - 30)
		// / 3 = 470 and smallEdge = (720 - 20) / 3 = 233.
		bigEdge = (availableMaxWidth * 2 - padding) / 3;
		smallEdge = (availableMaxWidth - 20) / 3;
		Logger.d("edge", "edges -> " + bigEdge + ", " + smallEdge + ", " + padding + ", " + availableMaxWidth);
		// mScale stays -1 when either width is not positive.
		if (bigEdge > 0 && availableMaxWidth > 0) {
			mScale = (float) bigEdge / (float) availableMaxWidth;
		}

		// The box height is the width times bigEdge/width, so it comes back to about bigEdge (470
		// in the example); the float cast may drop one pixel.
		int heightx = (int) ((float) availableMaxWidth * mScale);

		// The box spans the full available width, and each image cell gets square sides.
		ViewGroup.LayoutParams pb = mImageBox.getLayoutParams();
		pb.width = availableMaxWidth;
		pb.height = heightx;
		mImageBox.setLayoutParams(pb);

		pb = mTopicImg.getLayoutParams();
		pb.width = bigEdge;
		pb.height = bigEdge;
		mTopicImg.setLayoutParams(pb);

		pb = mTopicImgCell1.getLayoutParams();
		pb.width = smallEdge;
		pb.height = smallEdge;
		mTopicImgCell1.setLayoutParams(pb);
		
		pb = mTopicImgCell2.getLayoutParams();
		pb.width = smallEdge;
		pb.height = smallEdge;
		mTopicImgCell2.setLayoutParams(pb);

		if (mPost != null) {
			Logger.d("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
		}
		Logger.d("scale", "params item: h*w = " + bigEdge + "*" + availableMaxWidth);

		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		mReadCountDividerCenter = (View) view.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		mCreateTime = (TextView) view.findViewById(R.id.createTime);
		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);

		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = new OperateItemBar(mContext);
		// The bar is built in code here, with every action disabled.
		mOperateItemBar.iconsize(2).enableAll(false);

		mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);		
		// Writes the post id and list position into the shared click object before calling it, so
		// the receiver knows which item was dismissed.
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
		
		// Creation time is hidden here, although setData still fills in its text.
		mCreateTime.setVisibility(View.GONE);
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
