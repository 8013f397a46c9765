/*
 * Shows one post as a row whose picture box holds a static preview, an overlaid animated GIF view
 * and a danmaku layer, with an operate bar for like, share and danmaku. initView inflates the
 * layout, adds a GifImageView to the image box and wires the bar. setData binds the texts, resets
 * the danmaku helper, sizes the box from the post's image ratio, loads the preview and puts the
 * GIF controls into their idle state. refresh later switches to the GIF or back to the preview,
 * depending on whether a drawable arrived. The danmaku methods keep the bar's toggle in step with
 * the DanmakuHelper and hand that helper to DanmakuManager before the comment screen opens.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.common.CommentLauncher;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.danmaku.OnDanmakuOperateCallback;
import com.drarario.daily.ui.danmaku.v2.DanmakuHelper;
import com.drarario.daily.ui.danmaku.v2.DanmakuLayout;
import com.drarario.daily.ui.danmaku.v2.DanmakuManager;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PostItemGifView extends PostItemView {

	private static final String TAG = "PostItemGifView";

	private in.srain.cube.image.ImageLoader mImageLoader;

	private TextView mStickTopView;

	private ImageView mTipsImg;

	/**
	 * Static preview image; it is hidden while the GIF view shows and visible again whenever the
	 * GIF area is reset.
	 */
	CubeImageView mTopicImg;
	private ViewGroup mImageBox;

	private TextView mCreateTime;

	private TextView mExcerptTextView;

	private OperateItemBar mOperateItemBar;
	private LinearLayout mOperateItemBarBox;

	private boolean mInit = false;
	private float mScale = -1;

	/**
	 * Post last bound by setData; like, danmaku and comment actions all read it.
	 */
	Post mPost;
	TextView operateTagTextView;
	/**
	 * mContext, declared further down, is assigned before initView because initView inflates with
	 * it; the same order holds in all three constructors.
	 */
	public PostItemGifView(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public PostItemGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView();
	}

	public PostItemGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView();
	}

	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		// Keeps the loader for the preview load and sets the named ImageShapes handler on that
		// loader object.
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

			// The tag is cleared first because the view is reused, then set to id#name only when
			// the name is non-empty and the id is positive, e.g. "12#Cats".
			operateTagTextView.setTag(null);
			String tactics = post.tactics;
			String tag = "";
			if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
				tag = " #" + post.tagName;
				operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
			}
			operateTagTextView.setText(tag);
			operateTagTextView.setVisibility(StringUtils.isEmpty(tag) ? GONE : GONE);
			operateTagTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (post.tagId > 0)
					{
						Utils.showTopicStatusAsync(FSMain.getInstance(), post.tagId, post.tagName);
					}	
				}
			});

			mCreateTime.setText(DateUtils.formatDate(post.date));
			// The post title, not its excerpt, fills the excerpt view, and setBeenRead marks that
			// same view.
			String excerpt = post.title;
			mExcerptTextView.setText(excerpt);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(excerpt) ? GONE : VISIBLE);
			mTipsImg.setVisibility((StringUtils.isEmpty(excerpt)) ? GONE : GONE);

			setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));

			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
			mOperateItemBar.setCommentCount(post.commentCnt);

			// The helper is reset on every bind because the view is reused; updateDanmaku then
			// syncs the bar's danmaku toggle with the helper's open state.
			mDanmakuHelper.reset();
			updateDanmaku();

			int imageHeight = post.imageHeight;
			int imageWidth = post.imageWidth;


			// mScale is height over width. For example, 500 x 300 gives 0.6, and an available
			// width of 1080 gives a box of 1080 x 648. If either dimension is not positive, mScale
			// is -1 and the box wraps its content.
			if (imageHeight > 0 && imageWidth > 0) {
				mScale = 1f * imageHeight / imageWidth;
			} else {
				mScale = -1;
			}

			// The preview is requested at the box size; without a ratio the height passed to the
			// loader is 0 while the box wraps its content.
			int realWidth = getUIAvailableMaxWidth();
			int realHeight = mScale > 0 ? (int) (realWidth * mScale) : 0;

			ViewGroup.LayoutParams params = mImageBox.getLayoutParams();
			params.width = realWidth;
			params.height = realHeight > 0 ? realHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
			mImageBox.setLayoutParams(params);

			Logger.debug("scale", "params image: h*w = " + post.imageHeight + "*" + post.imageWidth);
			Logger.debug("scale", "params item: h*w = " + imageHeight + "*" + imageWidth);

			// mDisplayConfig is a shared object, so every field this load needs is set just before
			// ImageLoader2.display.
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = post.image;
			mDisplayConfig.imageView = mTopicImg;
			mDisplayConfig.width = realWidth;
			mDisplayConfig.height = realHeight;
			mDisplayConfig.imageLoader = mImageLoader;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);

			// ----------------------- GIF Logic -----------------------
			try {
				// resetGif shows the play button and preview and hides the GIF view; applyGif
				// shows the given drawable and hides the others. Both clear DownloadManager's
				// downloading flag and stop the loading animation. Clicking play calls resetGif.
				GifClickListener gifClickHandle = new GifClickListener() {

					@Override
					public void resetGif() {
						mGifImageView.setImageDrawable(null);
						mGifPlay.setVisibility(View.VISIBLE);
						mGifLoading.setVisibility(View.GONE);
						mTopicImg.setVisibility(View.VISIBLE);
						mGifImageView.setVisibility(View.GONE);
						DownloadManager.getInstance().setDownloading(false);
						showLoadingAnimation(false);
					}

					@Override
					public void applyGif(pl.droidsonroids.gif.GifDrawable gifDrawable) {
						mGifImageView.setImageDrawable(gifDrawable);
						mGifPlay.setVisibility(View.GONE);
						mGifLoading.setVisibility(View.GONE);
						mTopicImg.setVisibility(View.GONE);
						mGifImageView.setVisibility(View.VISIBLE);
						DownloadManager.getInstance().setDownloading(false);
						showLoadingAnimation(false);
					}

					@Override
					public void onClick(View v) {
						resetGif();
					}
				};

				mGifPlay.setOnClickListener(gifClickHandle);
				// Every bind returns the GIF area to idle: no drawable, play button and preview
				// visible, GIF view hidden. Without this a reused row could keep showing the
				// previous post's GIF. The downloading flag belongs to the single DownloadManager
				// instance, so binding any row clears it.
				mGifImageView.setImageDrawable(null);
				mGifPlay.setVisibility(View.VISIBLE);
				mGifLoading.setVisibility(View.GONE);
				mTopicImg.setVisibility(View.VISIBLE);
				mGifImageView.setVisibility(View.GONE);
				DownloadManager.getInstance().setDownloading(false);
				showLoadingAnimation(false);

			} catch (Exception e) {
				e.printStackTrace();
			} // end gif

		}
	}

	@Override
	public void setBeenRead(boolean read) {
		// Read state is kept as the excerpt view's selected flag.
		mExcerptTextView.setSelected(read);
	}


	/**
	 * A click listener that also carries the two GIF state changes; its own onClick does nothing,
	 * so the anonymous subclass in setData supplies the click behavior.
	 */
	abstract class GifClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}

		public abstract void resetGif();

		public abstract void applyGif(pl.droidsonroids.gif.GifDrawable gifDrawable);
	}

	GifImageView mGifImageView;
	ImageView mGifPlay;
	ImageView mGifLoading;

	private Animation mGifAnimation;
	/**
	 * Starts or clears the loading icon's animation, in each case only when mGifAnimation is set.
	 */
	final void showLoadingAnimation(boolean show) {
		if (show) {
			if (mGifAnimation != null && mGifAnimation != null) {
				mGifLoading.startAnimation(mGifAnimation);
			}

		} else {
			if (mGifAnimation != null && mGifAnimation != null) {
				mGifLoading.clearAnimation();
			}
		}
	}

	private Context mContext;
	/**
	 * Posts the change to this view's message queue to run 10 ms later. A non-null drawable shows
	 * the GIF and hides the preview and play button; null returns to the idle state. Both paths
	 * clear the downloading flag and stop the animation.
	 */
	public void refresh(final pl.droidsonroids.gif.GifDrawable gifDrawable) {
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gifDrawable != null) {
					mGifImageView.setImageDrawable(gifDrawable);
					mGifPlay.setVisibility(View.GONE);
					mGifLoading.setVisibility(View.GONE);
					mTopicImg.setVisibility(View.GONE);
					mGifImageView.setVisibility(View.VISIBLE);
					DownloadManager.getInstance().setDownloading(false);
					showLoadingAnimation(false);
				} else {
					mGifImageView.setImageDrawable(null);
					mGifPlay.setVisibility(View.VISIBLE);
					mGifLoading.setVisibility(View.GONE);
					mTopicImg.setVisibility(View.VISIBLE);
					mGifImageView.setVisibility(View.GONE);
					DownloadManager.getInstance().setDownloading(false);
					showLoadingAnimation(false);
				} // end if
			}
		}, 10);
	}

	/**
	 * Called once from each constructor after mContext is set; the danmaku helper created here is
	 * used by setData and updateDanmaku.
	 */
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_item_post_gif, this, true);
		mStickTopView = (TextView) view.findViewById(R.id.stick_top);
		mDanmakuView = (DanmakuLayout) view.findViewById(R.id.danmakuView);
		mDanmakuHelper = new DanmakuHelper(mDanmakuView);
		mTipsImg = (ImageView) view.findViewById(R.id.tips);
		mTopicImg = (CubeImageView) view.findViewById(R.id.image);
		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);

		// The GIF view is created in code and inserted at child index 1 of the image box, filling
		// it; addView throws if the inflated box holds no child at that point.
		mGifImageView = new GifImageView(mContext);
		mGifImageView.setVisibility(View.GONE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		mImageBox.addView(mGifImageView, 1, params);

		try {
			// Raises the danmaku layer above the preview and the GIF view; any exception is only
			// printed.
			mDanmakuView.bringToFront();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mGifPlay = (ImageView) view.findViewById(R.id.post_list_gif_play);
		mGifLoading = (ImageView) view.findViewById(R.id.post_list_gif_loading);
		mGifAnimation = AnimationUtils.loadAnimation(mContext, R.anim.gif_loading_anim);

		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		mCreateTime = (TextView) view.findViewById(R.id.createTime);
		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);
		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = (OperateItemBar) view.findViewById(R.id.operateItemBar);
		mOperateItemBar.iconsize(2).enableAll(false);
		mOperateItemBar.enableDanmaku(true).enableDanmakuTitle(false, 4);
		mOperateItemBar.enableShare(true).enableShareTitle(false, 4);
		mOperateItemBar.enableLike(true).enableLikeTitle(true, 4);
		mOperateItemBar.enableCommentRequest(true);
		// A danmaku click asks for login when MainFragment reports none and otherwise calls
		// doCommentRequest; author and album clicks do nothing.
		mOperateItemBar.setOnOperateBarItemClickListener(new OnOperateBarItemClickListener() {
			@Override
			public void onLikeClick() {
				doLikeClick();
			}

			@Override
			public void onDanmakuClick() {
				if (MainFragment.getInstance().isLogin()) {
					doCommentRequest();

				} else {
					MainFragment.getInstance().showLogin(FSMain.getInstance());
				}
			}

			@Override
			public void onAuthorClick() {
			}

			@Override
			public void onAlbumClick() {
			}
		});

		applyItemDivider(view.findViewById(R.id.item_view_divider), true);
		// The creation time is hidden once here, so its text, which setData still sets, is not
		// shown.
		mCreateTime.setVisibility(View.GONE);
	}

	/**
	 * Toggles danmaku. When open, it closes the helper and refreshes the bar's toggle in the
	 * callback. When closed, it loads comments for mPost and adds them on success; on failure or
	 * null results it makes the layer visible and clears the helper.
	 */
	final void loadDanmakuComments() {
		if (mPost == null && mDanmakuHelper == null) {
			return;
		}

		if (mDanmakuHelper.isOpen()) {
			mDanmakuHelper.close(new OnDanmakuOperateCallback() {
				@Override
				public void onDanmakuOperate(List<DanmakuComment> data, boolean isSuccess) {
					updateDanmaku();
				}
			});
		} else {
			mDanmakuHelper.loadComments("PostItemGifView", mPost, new OnLoadDanmakuCommentsListener() {
				@Override
				public void onLoadDannmakuComments(String tag, Post post, boolean success, List<DanmakuComment> results, boolean hasmore) {
					if (success && results != null && mDanmakuHelper != null) {
						mDanmakuHelper.addComments(results);
					} else {
						mDanmakuView.setVisibility(VISIBLE);
						mDanmakuHelper.clear();
					}
				}
			});
		}
	}

	/**
	 * Does nothing when MainFragment has no instance and asks for login when the user is not
	 * logged in. Otherwise it makes this row's helper the active one in DanmakuManager before
	 * CommentLauncher opens for mPost, so the helper is already active when the comment screen
	 * opens.
	 */
	final void doCommentRequest() {
		MainFragment mainFragment = MainFragment.getInstance();
		if (mainFragment == null) {
			return;
		}

		if (!(mainFragment.isLogin())) {
			mainFragment.showLogin(FSMain.getInstance());
			return;
		}

		DanmakuManager.getInstance().setActiveHelper(mDanmakuHelper);
		CommentLauncher.open(FSMain.getInstance(), mPost);
	}

	final void doLikeClick() {
		Logger.debug(TAG, "doLikeClick");
		if (mPost != null) {
			PostActionManager.getInstance().like(FSMain.getInstance(), mPost);
		}
	}

	// ----------------------- DanmakuLayout Logic -----------------------
	DanmakuHelper mDanmakuHelper;
	private DanmakuLayout mDanmakuView;

	/**
	 * Copies the helper's open state onto the bar's danmaku toggle; it needs the helper that
	 * initView creates.
	 */
	final void updateDanmaku() {
		boolean danmuOpen = mDanmakuHelper.isOpen();
		mOperateItemBar.setDanmaku(danmuOpen);
	}

	/**
	 * Refreshes the bar's toggle after a danmaku operation, whatever the data or success flag.
	 */
	OnDanmakuOperateCallback mOnDanmakuOperateCallback = new OnDanmakuOperateCallback() {
		@Override
		public void onDanmakuOperate(List<DanmakuComment> data, boolean isSuccess) {
			updateDanmaku();
		}
	};
}
