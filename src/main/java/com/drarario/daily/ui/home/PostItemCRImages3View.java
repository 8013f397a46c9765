/*
 * Shows one feed post as a row with title, excerpt, author avatar and level, read count, creation
 * time, expiry text, an optional topic tag and a strip of three equal squares of images. Each
 * constructor stores the context and calls initView, which inflates the layout, binds the widgets
 * and sizes the strip once from the available width. setData then fills the widgets from a Post,
 * reusing the shared mDisplayConfig for the avatar and for each square, and passes mImageLoader,
 * the loader last given to setImageLoader, to every load. The not-interested button removes this
 * row's item from DataController and notifies the list.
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
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;

public class PostItemCRImages3View extends PostItemView {

	private static final String TAG = "PostItemCRImages3View";

	private Context mContext;
	private in.srain.cube.image.ImageLoader mImageLoader;

	private TextView mStickTopView;
	private ImageView mMarkStickTop;
	private TextView titleTextView;
	private TextView mExpireView;
	private ImageView mTipsImg;

	private CubeImageView mTopicImg, mTopicImgCell1, mTopicImgCell2;
	private ViewGroup mImageBox;

	private View mReadCountDividerCenter;
	private TextView mReadCountTextView, mCreateTime;

	private TextView mExcerptTextView;

	private ImageView avatarImageView;
	private TextView userNameTextView, userLevelTv;

	private OperateItemBar mOperateItemBar;
	private View mUnInterestView;
	private LinearLayout mOperateItemBarBox;

	private boolean mInit = false;
	/**
	 * Height-to-width ratio of the image strip; it stays -1 unless initView finds both a positive
	 * edge and a positive width.
	 */
	private float mScale = -1;
	/** 公共的边长 */
	private int edge = 0;

	/**
	 * Post last bound by setData; the click handlers read it, so on a reused view they act on
	 * whichever post is bound at click time.
	 */
	Post mPost;
	TextView operateTagTextView;
	/**
	 * mContext is assigned before initView because initView inflates the layout with it; the same
	 * order holds in all three constructors.
	 */
	public PostItemCRImages3View(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public PostItemCRImages3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView();
	}

	public PostItemCRImages3View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView();
	}

	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
		this.mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	@Override
	public void setData(final Post post, String position) {
		if (post != null) {
			this.mPost = post;

			if(post.isStickTop()) {
				mStickTopView.setVisibility(VISIBLE);
			} else {
				mStickTopView.setVisibility(GONE);
			}
			mStickTopView.setVisibility((post.isStickTop()) ? GONE : GONE);
			mMarkStickTop.setVisibility(post.isStickTop() ? VISIBLE : GONE);
			Logger.debug(TAG, "tootp " + post.isStickTop());

			// The tag is cleared first because the view is reused. Tag text and the id#name tag
			// are set only when the name is non-empty and the id is positive: id 12 and name Cats
			// give text " #Cats" and tag "12#Cats", and the view is hidden when the text stays
			// empty.
			operateTagTextView.setTag(null);
			String tactics = post.tactics;
			String tag = "";
			if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
				tag = " #" + post.tagName;
				operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
			}
			operateTagTextView.setText(tag);
			operateTagTextView.setVisibility(StringUtils.isEmpty(tag) ? GONE : VISIBLE);
			// The listener keeps this call's post and calls Utils.showTopicStatusAsync with its
			// tag id and name only when the id is positive.
			operateTagTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (post.tagId > 0)
					{
						Utils.showTopicStatusAsync(FSMain.getInstance(), post.tagId, post.tagName);
					}	
				}
			});

			// The remaining time until expiry is placed into the expire-limit string resource.
			String expireTimeText = DateUtils.formatRemaining(post.getExpireTime());
			String expireText = String.format(getResources().getString(R.string.s_post_dismiss_expire_limit),expireTimeText);
			mExpireView.setText(expireText);
			mReadCountDividerCenter.setVisibility(!TextUtils.isEmpty(expireTimeText) ? VISIBLE : GONE);
			mReadCountTextView.setText(getReadCount(post.readCnt));
			// This overrides the divider visibility set two lines above: the divider shows when
			// either a tag or an expiry text exists.
			boolean showdiv = !TextUtils.isEmpty(tag) || !TextUtils.isEmpty(expireTimeText);
			mReadCountDividerCenter.setVisibility(showdiv? VISIBLE : GONE);
			mCreateTime.setText(DateUtils.formatDate(post.date));
	
			userNameTextView.setText(mPost.authorName);
			// The author level is turned into a string before being placed into the user-level
			// resource.
			userLevelTv.setText(String.format(getResources().getString(R.string.s_user_level), mPost.getAuthorLevel()+""));
			// mDisplayConfig is one object reused for every load in this method, so each load sets
			// the fields it needs just before ImageLoader2.display; fields a load leaves out, such
			// as width and height for the avatar, keep the values from the previous load.
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = mPost.authorAvatar;
			mDisplayConfig.imageView = avatarImageView;
			mDisplayConfig.imageLoader = mImageLoader;
			mDisplayConfig.options = options;
			mDisplayConfig.scale = 1.0f;
			ImageLoader2.display(getContext(), mDisplayConfig);

			titleTextView.setText(post.title);
			// Read state comes from ReadHistoryManager by post id and is shown through
			// setBeenRead.
			setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));
			String text = post.excerpt;
			mExcerptTextView.setText(text);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(text) ? GONE : VISIBLE);
			mTipsImg.setVisibility((StringUtils.isEmpty(post.title)) ? GONE : GONE);

			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
			mOperateItemBar.setCommentCount(post.commentCnt);

			// The three squares load only when metaExtra exists and reports images; each block
			// reads its own index in the url list.
			if(mPost != null && mPost.metaExtra != null && mPost.metaExtra.hasImages()) {
				ArrayList<String> imagesUrls = mPost.metaExtra.images;
				if(null != imagesUrls) {
					{
						// A list shorter than three makes get throw, and the empty catch leaves
						// the url as "" so the square still gets a display call and setData
						// carries on: with two urls, squares 0 and 1 get them and square 2 gets
						// "".
						String img_0 = "";
						try {
							img_0 = imagesUrls.get(0);
						} catch (Exception ex) {
						}
						// topic album images
						mDisplayConfig.tag = getClass().getName();
						mDisplayConfig.url = img_0;
						mDisplayConfig.imageView = mTopicImg;
						// Each square is requested at the edge size that initView computed,
						// matching its layout size.
						mDisplayConfig.width = edge;
						mDisplayConfig.height = edge;
						mDisplayConfig.imageLoader = mImageLoader;
						mDisplayConfig.options = options;
						ImageLoader2.display(getContext(), mDisplayConfig);
					}
					{
						String img_1 = "";
						try {
							img_1 = imagesUrls.get(1);
						} catch (Exception ex) {
						}
						// topic album images
						mDisplayConfig.tag = getClass().getName();
						mDisplayConfig.url = img_1;
						mDisplayConfig.imageView = mTopicImgCell1;
						mDisplayConfig.width = edge;
						mDisplayConfig.height = edge;
						mDisplayConfig.imageLoader = mImageLoader;
						mDisplayConfig.options = options;
						ImageLoader2.display(getContext(), mDisplayConfig);
					}
					{
						String img_2 = "";
						try {
							img_2 = imagesUrls.get(2);
						} catch (Exception ex) {
						}
						// topic album images
						mDisplayConfig.tag = getClass().getName();
						mDisplayConfig.url = img_2;
						mDisplayConfig.imageView = mTopicImgCell2;
						mDisplayConfig.width = edge;
						mDisplayConfig.height = edge;
						mDisplayConfig.imageLoader = mImageLoader;
						mDisplayConfig.options = options;
						ImageLoader2.display(getContext(), mDisplayConfig);
					}
				}
			}

			// The not-interested button follows mUnInterestReportEnable, a field of the base view.
			mUnInterestView.setVisibility(mUnInterestReportEnable ? VISIBLE : GONE);
		}
	}

	@Override
	public void setBeenRead(boolean read) {
		// Read state is kept as the title's selected flag.
		titleTextView.setSelected(read);
	}

	/**
	 * Runs once from each constructor, so the square size is fixed at construction and a later
	 * change in available width is not applied here.
	 */
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_item_post_cr_images_3, this, true);
		mStickTopView = (TextView) view.findViewById(R.id.stick_top);
		mMarkStickTop = (ImageView) view.findViewById(R.id.post_mark_stick_top);
		titleTextView = (TextView) view.findViewById(R.id.post_list_title);
		mExpireView = (TextView) view.findViewById(R.id.expire_time);
		mTipsImg = (ImageView) view.findViewById(R.id.tips);
		mTopicImg = (CubeImageView) view.findViewById(R.id.image);
		mTopicImgCell1 = (CubeImageView) view.findViewById(R.id.image_cell_1);
		mTopicImgCell2 = (CubeImageView) view.findViewById(R.id.image_cell_2);
		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);
		

		int mImageBoxMargin = getResources().getDimensionPixelSize(R.dimen.dimen_post_album_padding);
		int uiMaxWidth = getUIAvailableMaxWidth();
		// Each square's side is the available width minus two gaps, split in three: for 1080 px
		// and a 12 px margin, (1080 - 24) / 3 = 352.
		edge = (uiMaxWidth - 2 * mImageBoxMargin ) / 3;
		Logger.debug("edge", "edge -> " + edge + ", " + mImageBoxMargin + ", " + uiMaxWidth);

		if (edge > 0 && uiMaxWidth > 0) {
			// With 352 and 1080 the ratio is about 0.326, so the box height below comes out at
			// about one square side.
			mScale = 1f * edge / uiMaxWidth; // 控制宫字格宽高比
		}

		int albumHeight = (int) (uiMaxWidth * mScale);

		// 整体的约束大小
		ViewGroup.LayoutParams imagesBoxParams = mImageBox.getLayoutParams();
		imagesBoxParams.width = uiMaxWidth;
		imagesBoxParams.height = albumHeight;
		mImageBox.setLayoutParams(imagesBoxParams);

		// 宫格1
		ViewGroup.LayoutParams params = mTopicImg.getLayoutParams();
		params.width = edge;
		params.height = edge;
		mTopicImg.setLayoutParams(params);

		// 宫格2
		ViewGroup.LayoutParams params2 = mTopicImgCell1.getLayoutParams();
		params2.width = edge;
		params2.height = edge;
		mTopicImgCell1.setLayoutParams(params2);

		// 宫格3
		ViewGroup.LayoutParams params3 = mTopicImgCell2.getLayoutParams();
		params3.width = edge;
		params3.height = edge;
		mTopicImgCell2.setLayoutParams(params3);

		if (mPost != null) {
			Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
		}

		Logger.debug("scale", "params item: h*w = " + edge + "*" + uiMaxWidth);


		operateTagTextView =(TextView) view.findViewById(R.id.operateTag);
		mReadCountDividerCenter = view.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		mCreateTime = (TextView) view.findViewById(R.id.createTime);
		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);


		avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doUserClick();
			}
		});

		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		userNameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doUserClick();
			}
		});
		userLevelTv =  (TextView) view.findViewById(R.id.user_level);

		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		// The bar is built in code rather than looked up in the layout, with icon size 2 and all
		// items disabled.
		mOperateItemBar = new OperateItemBar(mContext);
		mOperateItemBar.iconsize(2).enableAll(false);
		mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);
		mUnInterestView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal happens only when a post is bound and mDataIndex lies inside
				// DataController's current size, so an index outside the list neither removes
				// another row nor goes out of range; notifyPostRemoved then tells the list.
				if (mPost == null || mDataIndex < 0 || mDataIndex >= DataController.getInstance().size()) {
					return;
				}
				
				DataController.getInstance().remove(mDataIndex);
				notifyPostRemoved();
			}
		});
			
		applyItemDivider(view.findViewById(R.id.item_view_divider), true);
	}

	/**
	 * Sends a like for the bound post through PostActionManager; nothing is sent before setData
	 * has bound a post.
	 */
	private void doLikeClick() {
		Logger.debug(TAG, "doLikeClick");
		if (mPost != null) {
			PostActionManager.getInstance().like(FSMain.getInstance(), mPost);
		}
	}

	/**
	 * Shared by the avatar and user name clicks; opens the author's home page by authorId when a
	 * post is bound.
	 */
	final void doUserClick() {
		Logger.debug(TAG, "doUserClick");
		if (mPost != null) {
			AppNavigator.showUserHomeById(mPost.authorId, true, false);
		}
	}
}
