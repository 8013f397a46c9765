/*
 * Renders one post as a list item with a photo, an author row, tag lines, an excerpt and an action
 * bar with like, danmaku and share entries. The constructors inflate the layout and wire click
 * listeners once through initView. setData then fills the views from a Post each time the item is
 * bound, clearing tags and the tool overlay so state from a previously bound post does not linger.
 * setImageLoader has to run before setData, because both image loads pass mImageLoader to
 * ImageLoader2. The package-private do* methods act on the post stored by setData.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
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
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.danmaku.v2.DanmakuHelper;
import com.drarario.daily.ui.danmaku.v2.DanmakuLayout;
import com.drarario.daily.ui.danmaku.v2.DanmakuManager;
import com.drarario.daily.util.CommentLauncher;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import in.srain.cube.image.CubeImageView;

public class PostItemPhotoView extends PostItemView {

	private final static String TAG = "PostItemPhotoView";
	Context mContext = null;

	private TextView mStickTopView;
	private ImageView mTipsImg;
	private View mExceptTopDivider;
	private View mActiveTagTopDivider;
	View mPhotoImgMore;
	private View mPhotoImgSave;
	private View mPhotoImgGet;
	private CubeImageView mTopicImg;
	private ViewGroup mImageBox;
	private TextView mCreateTime;
	private TextView mExcerptTextView;
	private ImageView avatarImageView;
	private TextView userNameTextView;
	private TextView userLevelTv;

	private LinearLayout mOperateItemBarBox;
	private OperateItemBar mOperateItemBar;

	private DanmakuLayout mDanmakuView;
	DanmakuHelper mDanmakuHelper;

	private boolean mInit = false;
	/**
	 * Set at the start of triggleTool, before any animation runs, so toolUsing reports the
	 * requested state at once rather than the animated one.
	 */
	private boolean mToolUsing = false;

	private in.srain.cube.image.ImageLoader mImageLoader;

	Post mPost;
	/**
	 * Image height divided by width; it stays -1 until a post with both dimensions positive is
	 * bound, and it is not reset between binds.
	 */
	private float mScale = -1;

	TextView activeTagTextView;
	TextView operateTagTextView;

	public PostItemPhotoView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PostItemPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PostItemPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public boolean toolUsing() {
		return mToolUsing;
	}

	/**
	 * With immediately true, only the more button's visibility changes. Otherwise its alpha
	 * animates over 500 ms through evenly spaced keyframes: 1,0,1 when showing, a dip and a return
	 * to opaque; 1,1,0 when hiding, opaque for 250 ms and then a fade. If building or starting the
	 * animation throws, the direct visibility change is used instead.
	 */
	public void triggleTool(boolean show, boolean immediately) {
		mToolUsing = show;
		if (immediately) {
			mPhotoImgMore.setVisibility(show ? View.VISIBLE : View.GONE);
			return;
		}
		try {
			AnimatorSet set = new AnimatorSet();
			if (show) {
				float[] fValues = new float[3];
				fValues[0] = 1.0f;
				fValues[1] = 0.0f;
				fValues[2] = 1.0f;
				set.playTogether(new Animator[] { ObjectAnimator.ofFloat(mPhotoImgMore, "alpha", fValues) });
			} else {
				float[] fValues = new float[3];
				fValues[0] = 1.0f;
				fValues[1] = 1.0f;
				fValues[2] = 0.0f;
				set.playTogether(new Animator[] { ObjectAnimator.ofFloat(mPhotoImgMore, "alpha", fValues) });
			}
			set.addListener(new ToolAnimationListener(this, show));
			set.setDuration(500L).start();
		} catch (Exception e) {
			mPhotoImgMore.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		// The shape handler looked up by this key is installed on the loader object itself, so it
		// applies to every image that loader draws.
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	/**
	 * 设置列表项数据
	 */
	@Override
	public void setData(Post post, String oriRequest) {
		// A null post changes nothing, so the item keeps showing whatever it was last bound to.
		if (post != null) {
			mPost = post;
			if (mPost.isStickTop()) {
				mStickTopView.setVisibility(VISIBLE);
			} else {
				mStickTopView.setVisibility(GONE);
			}
			mStickTopView.setVisibility(GONE);
			// The overlay is hidden without animation so a recycled item does not keep the tool
			// state of its previous post.
			triggleTool(false, true);
			activeTagTextView.setTag(null);
			activeTagTextView.setText("");
			activeTagTextView.setOnClickListener(null);
			activeTagTextView.setVisibility(post.hasActive() ? VISIBLE : GONE);
			// The tag needs both an active and a positive post id. For example, a post with an
			// active but id 0 hides the tag and its divider, overriding the visibility set two
			// lines above.
			boolean withActive = post.hasActive() && post.id > 0;
			if (withActive) {
				activeTagTextView.setTag(post.active);
				activeTagTextView.setText("#" + post.active.title);
				activeTagTextView.setOnClickListener(new ActiveTagClickListener(this));
			}
			activeTagTextView.setVisibility(withActive ? VISIBLE : GONE);
			mActiveTagTopDivider.setVisibility(withActive ? VISIBLE : GONE);
			operateTagTextView.setTag(null);
			String tactic = post.tactics;
			String tacticName = "";
			// With tagId 12 and tagName "food", the text becomes " #food" and the view's tag
			// becomes "12#food". The click listener is attached even when the view stays hidden.
			if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
				tacticName = " #" + post.tagName;
				operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
			}
			operateTagTextView.setText(tacticName);
			operateTagTextView.setVisibility(StringUtils.isEmpty(tacticName) ? GONE : VISIBLE);
			operateTagTextView.setOnClickListener(new OperateTagClickListener(this, post));
			mCreateTime.setText(DateUtils.formatTime(post.date));
			userNameTextView.setText(mPost.authorName);
			// The level is formatted as a string into the s_user_level resource pattern.
			String userLevel = getResources().getString(R.string.s_user_level);
			userLevel = String.format(userLevel, "" + mPost.getUserLevel());
			userLevelTv.setText(userLevel);

			// The avatar pass sets no width or height, so those keep whatever the shared config
			// held from its previous display call.
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = mPost.authorAvatar;
			mDisplayConfig.imageView = avatarImageView;
			mDisplayConfig.imageLoader = this.mImageLoader;
			mDisplayConfig.options = options;
			mDisplayConfig.scale = 1.0f;
			ImageLoader2.display(getContext(), mDisplayConfig);

			String excerpt = mPost.excerpt;
			mExcerptTextView.setText(excerpt);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);
			mExceptTopDivider.setVisibility(StringUtils.isEmpty(excerpt) ? View.GONE : View.VISIBLE);

			mTipsImg.setVisibility(View.GONE);

			mOperateItemBar.setAuthorAvatar(mPost.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(mPost.isLiked());
			mOperateItemBar.setCommentCount(post.commentCnt);
			// The helper is reset before updateDanmaku copies its status into the bar, so the bar
			// shows the new post's state.
			mDanmakuHelper.reset();
			updateDanmaku();
			
			// imgW receives the height and imgH the width, so mScale is height over width. For
			// example, 600 tall by 400 wide gives 1.5, and a 300 px box then gets a height of 450.
			int imgW = mPost.imageHeight;
			int imgH = mPost.imageWidth;
			if(imgW > 0 && imgH > 0){
				mScale = (float) imgW / (float) imgH;
			}
			
			int w = getUIAvailableMaxWidth();
			int h = mScale > 0 ? (int) (w * mScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
			
			ViewGroup.LayoutParams lp = mImageBox.getLayoutParams();
			lp.width = w;
			lp.height = h;
			mImageBox.setLayoutParams(lp);
			Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
			Logger.debug("scale", "params item: h*w = " + imgW + "*" + imgH);
			Logger.debug("scale", "params image = " + mPost.image);

			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = mPost.image;
			mDisplayConfig.imageView = mTopicImg;
			mDisplayConfig.imageLoader = this.mImageLoader;
			mDisplayConfig.options = options;
			// The load bounds equal the box size computed above, or the width on both sides when
			// the box height wraps its content.
			mDisplayConfig.width = w;
			mDisplayConfig.height = h > 0 ? h : w;
			mDisplayConfig.scale = 1.0f;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	@Override
	public void setBeenRead(boolean isRead) {
	}

	/**
	 * The layout is inflated with attach set to true, so every lookup below searches this view's
	 * own hierarchy.
	 */
	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_post_image, this, true);
		mStickTopView = (TextView) view.findViewById(R.id.stick_top);
		mDanmakuView = (DanmakuLayout) view.findViewById(R.id.danmakuView);
		mDanmakuHelper = new DanmakuHelper(mDanmakuView);
		mTipsImg = (ImageView) view.findViewById(R.id.tips);
		mExceptTopDivider = (View) view.findViewById(R.id.excerpt_top_divider);
		mActiveTagTopDivider = (View) view.findViewById(R.id.activetag_top_divider);
		mPhotoImgMore = (View) view.findViewById(R.id.image_more);
		mPhotoImgMore.setOnClickListener(new MoreClickListener(this));
		mPhotoImgSave = (View) view.findViewById(R.id.photo_save);
		mPhotoImgSave.setOnClickListener(new SaveClickListener(this));
		mPhotoImgGet = (View) view.findViewById(R.id.photo_get);
		mPhotoImgGet.setOnClickListener(new GetClickListener(this));
		mTopicImg = (CubeImageView) view.findViewById(R.id.image);
		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);
		activeTagTextView = (TextView) view.findViewById(R.id.activeTag);
		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		mCreateTime = (TextView) view.findViewById(R.id.createTime);
		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);
		avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		avatarImageView.setOnClickListener(new AvatarClickListener(this));
		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		userNameTextView.setOnClickListener(new UserNameClickListener(this));
		userLevelTv = (TextView) view.findViewById(R.id.user_level);

		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = (OperateItemBar) view.findViewById(R.id.operateItemBar);
		// Every bar entry is disabled first, and then only like (titled), danmaku, share and
		// comment request are switched back on.
		mOperateItemBar.iconsize(2).enableAll(false);
		mOperateItemBar.enableLike(true).enableLikeTitle(true, 4);
		mOperateItemBar.enableDanmaku(true).enableDanmakuTitle(false, 4);
		mOperateItemBar.enableShare(true).enableShareTitle(false, 4);
		mOperateItemBar.enableCommentRequest(true);
		mOperateItemBar.setOnOperateBarItemClickListener(new OperateBarItemClickListener(this));

		applyItemDivider(view.findViewById(R.id.item_view_divider), true);
		activeTagTextView.setVisibility(View.GONE);
		operateTagTextView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when no MainFragment instance exists. A logged-out user is sent to login.
	 * Otherwise this item's danmaku helper is attached to the shared manager before the comment
	 * screen opens for mPost.
	 */
	final void doCommentRequest() {
		MainFragment fragment = MainFragment.getInstance();
		if (fragment != null) {
			if (fragment.isLoggedIn() == false) {
				fragment.login(FSMain.getInstance());
			} else {
				DanmakuManager.getInstance().attach(mDanmakuHelper);
				CommentLauncher.launch(FSMain.getInstance(), mPost);
			}
		}
	}

	final void doUserClick() {
		Logger.debug(TAG, "doUserClick");
		if (mPost != null) {
			AppNavigator.showUserHomeById(mPost.authorId, true, false);
		}
	}

	final void doLikeClick() {
		Logger.debug(TAG, "doLikeClick");
		if (mPost != null) {
			PostActionManager.getInstance().like(FSMain.getInstance(), mPost);
		}
	}

	/**
	 * Copies the helper's current danmaku status into the action bar; setData calls it after
	 * resetting the helper.
	 */
	final void updateDanmaku() {
		mOperateItemBar.setDanmaku(mDanmakuHelper.getDanmakuStatus());
	}

}
