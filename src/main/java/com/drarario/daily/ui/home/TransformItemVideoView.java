/*
 * A list item view for video posts. It shows a 16:9 cover with title, read count, duration and a
 * like, comment and share bar, and can swap in an inline JCVideoPlayerStandard. setData binds a
 * Transform's Post into the views. Taps on the cover, play icon or player thumbnail go through
 * TransformDispatcher; a debug-only long click runs VideoParser instead, and its callbacks choose
 * between the inline player and a web page. Player versus cover visibility is switched in
 * videoplayerVisibility. A static buried-point listener links player events back to the item that
 * last started native playback.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.os.Bundle;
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
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.videoplayer.SilentLogger;
import com.drarario.daily.ui.videoplayer.VideoParser;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import in.srain.cube.image.CubeImageView;

public class TransformItemVideoView extends TransformItemView {

	/**
	 * Tag for the log calls in the private click and callback methods.
	 */
	private static final String TAG = TransformItemVideoView.class.getSimpleName();

	public TransformItemVideoView(Context context) {
		super(context);
	}

	public TransformItemVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// =======================================================================
	// X. Override | Public I. Lifecycle
	// =======================================================================

	private boolean mInit = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Items inside an inner list view skip this. Otherwise re-attaching reloads the post image
		// into the player thumbnail and the cover at the sizes set by initUILayoutParams. Any
		// exception, such as mPost still being null before the first bind, is only logged.
		if (!isItemViewInnerListView()) {
			try {
				displayItemImage(mPost.image, mVideoPlayer.thumbImageView, imageWidth, imageHeight, mImageLoader);
				displayItemImage(mPost.image, mTopicImg, imageWidth, imageHeight, mImageLoader);
				Logger.debug(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
			} catch (Exception e) {
				Logger.debug(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// releaseAllVideos is static, so detaching any single item stops every JC player, not just
		// this one. The item then falls back to its cover state.
		JCVideoPlayer.releaseAllVideos();
		notifyOnVideoCompleteCallback();
	}

	// =======================================================================
	// X. Override | Public II. DataBind
	// =======================================================================

	private Post mPost;

	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader loader) {
		mImageLoader = loader;
		// Image requests made through this loader by displayItemImage get the shape handler
		// registered under this name.
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	@Override
	public void setData(Transform transform) {
		super.setData(transform);

		applyItemTransformTo(transform);

		// update decoration
		boolean draw = mItemViewAboveHeader != null && mItemViewAboveHeader.attachUndleLine();
		applyItemHeaderViewLineBottom(draw);
		Logger.debug(getClass().getSimpleName(), "UnderHeaderBottomLine: " + draw);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {
		// A null transform, or one without a post, leaves every view and the previous mPost
		// untouched.
		final Post post = transform == null ? null : transform.post;
		if (post != null) {
			mPost = post;

			if (post.isStickTop()) {
				mStickTopView.setVisibility(View.VISIBLE);
			} else {
				mStickTopView.setVisibility(View.GONE);
			}

			 mStickTopView.setVisibility(post.isStickTop() ? View.GONE : View.GONE);

			 mExcerptTextView.setText(post.title);
			 mExcerptTextView.setVisibility(StringUtils.isEmpty(post.title) ? View.GONE : View.GONE);

			 // Read state is looked up by post id and applied through setBeenRead, which sets the
			 // selected state of the title and excerpt views.
			 setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));

			titleTextView.setText(post.title);

			// read count
			mReadCountTextView.setText(getPlayCount(post.readCnt));

			// The header is given mItemTransform held by the base class, not the transform
			// argument.
			mItemViewAboveHeader.setItemAboveHeadType(mItemAboveHeadType);
			mItemViewAboveHeader.setData(mItemTransform);

			// Video View Duration
			final boolean durationUseable = durationUsable(post);
			mDurationTextView.setText(durationUseable ? post.metaExtra.duration : "");
			mDurationTextView.setVisibility(durationUseable ? View.VISIBLE : View.GONE);

			// operate item bar
			updateOperateItemBar(post);

            displayItemImage(post.image, mVideoPlayer.thumbImageView, imageWidth, imageHeight, mImageLoader);
            displayItemImage(post.image, mTopicImg, imageWidth, imageHeight, mImageLoader);

			// The listener is a static, shared setting. It is cleared only when this item was
			// showing its player, so another item's playing video keeps its events; it is
			// installed again once native playback starts here.
			if (mVideoPlayer.getVisibility() == View.VISIBLE) {
				JCVideoPlayerStandard.setJcBuriedPointStandard(null);
			}
			// Each bind resets the player to an empty URL and hides it, leaving cover and play
			// icon showing. A real URL is only set in notifyOnNativeCallback.
			setUpVideoInfos("", post);
			videoplayerVisibility(View.INVISIBLE);
			mVideoPlay.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void setBeenRead(boolean beenRead) {
		mExcerptTextView.setSelected(beenRead);
		titleTextView.setSelected(beenRead);
	}

	@Override
	public void updateOperateItemBar(Post post) {
		super.updateOperateItemBar(post);

		// After the base update, this fills avatar, like count and like state. It is skipped when
		// the bar is absent or the post is null.
		if (mOperateItemBar != null && post != null) {
			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
		}
	}

	// =======================================================================
	// X. Override | Public III. UI Operation
	// =======================================================================

	private float mScale = -1;

	private int imageWidth = 0;
	private int imageHeight = 0;

	@Override
	public void initUILayoutParams() {
		super.initUILayoutParams();

		// 16:9 image box
		mScale = (float) 9 / 16;
		
		// Width comes from the available item width and height from the 16:9 ratio. Example: width
		// 1080 gives 1080 * 0.5625 = 607.5, truncated to 607.
		imageWidth = getUIAvailableMaxWidth();
		imageHeight = (int) (imageWidth * mScale);
		
		if (mPost != null) {
			Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
		}
		Logger.debug("scale", "params item: h*w = " + 9 + "*" + 16);

		ViewGroup.LayoutParams vlp = mImageBox.getLayoutParams();
		vlp.width = imageWidth;
		vlp.height = imageHeight;
		mImageBox.setLayoutParams(vlp);

		// The two bottom overlays appear only for the video UI type.
		findViewById(R.id.in_bottom_left).setVisibility(isUITypeVideo() ? View.VISIBLE : View.GONE);
		findViewById(R.id.in_bottom_right).setVisibility(isUITypeVideo() ? View.VISIBLE : View.GONE);
	}

	// =======================================================================
	// X. Override | Protected
	// =======================================================================

	@Override
	protected View onCreateItemHeaderView() {
		// The header is inflated without a parent. Its follow clicks are forwarded to
		// mOnItemViewClickListener along with the header's post.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_header, null, false);
		mItemViewAboveHeader = (TransformItemAboveHeader) headerView.findViewById(R.id.item_top_header_view);
		mItemViewAboveHeader.setOnFollowClickListener(new TransformItemAboveHeader.OnFollowClickListener() {

			@Override
			public void onFollowClick(View view, Post post) {
				if (mOnItemViewClickListener != null) {
					mOnItemViewClickListener.onItemClick(view, post);
				}
			}
		});
		return headerView;
	}

	@Override
	protected View initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_video, null, false);

		// top
		mStickTopView = (TextView) view.findViewById(R.id.stick_top);

		mTopicImg = (CubeImageView) view.findViewById(R.id.image);
		// The cover, play icon and player thumbnail all use the same dispatch path. The mPost
		// guard makes taps before the first bind do nothing.
		mTopicImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPost != null) {
					requestParseVideoToVideoFragment();
				}
			}
		});

		titleTextView = (TextView) view.findViewById(R.id.post_list_title);

		mVideoPlay = (ImageView) view.findViewById(R.id.post_list_video_play);
		mVideoPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPost != null) {
					requestParseVideoToVideoFragment();
				}
			}
		});
		
		// video
		mVideoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
		mVideoPlayer.thumbImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPost != null) {
					requestParseVideoToVideoFragment();
				}
			}
		});

		// Debug only: long click dispatches the video parser
		if (AppConfig.isDebug) {
			OnLongClickListener longClick = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The read source is recorded before parsing. Returning true consumes the long
					// click so no normal click follows it.
					if (mPost != null) {
						UmengReporter.setReadFrom(mReadFrom);
						requestParseVideoToPlayDispatch();
					}
					return true;
				}
			};
			mTopicImg.setOnLongClickListener(longClick);
			mVideoPlayer.thumbImageView.setOnLongClickListener(longClick);
		}

		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);

		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);
		mDurationTextView = (TextView) view.findViewById(R.id.duration);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);

		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = (OperateItemBar) view.findViewById(R.id.operateItemBar);
		// The bar starts fully disabled at icon size 2. Only comment, share and like are
		// re-enabled, each with its title hidden.
		mOperateItemBar.iconsize(2).enableAll(false);
		mOperateItemBar.enableComment(true).enableCommentTitle(false, View.GONE);
		mOperateItemBar.enableShare(true).enableShareTitle(false, View.GONE);
		mOperateItemBar.enableLike(true).enableLikeTitle(false, View.GONE);

		mOperateItemBar.setOnOperateBarItemClickListener(new OperateItemBar.OperateBarItemClickAdapter() {
			@Override
			public void onLikeClick() {
				if (mPost != null) {
					doLikeClick();
				}
			}

			@Override
			public void onCommentHintClick() {
				if (mPost != null) {
					doCommentRequest();
				}
			}

			@Override
			public void onCommentClick() {
				if (mPost != null) {
					// Opens the video post page with an empty extras bundle.
					Bundle extras = new Bundle();
					AppNavigator.showVideoPost(mPost, false, extras);
				}
			}

			@Override
			public void onAvatarClick() {
				if (mPost != null) {
					AppNavigator.showUserHomeById(mPost.authorId, true, false);
				}
			}

			@Override
			public void onShareClick() {
				// Sharing needs both the FSMain instance and a bound post; otherwise the tap is
				// ignored.
				if (FSMain.getInstance() != null && mPost != null) {
					ShareHelper.getInstance().showShareDialog(FSMain.getInstance(), mPost);
				}
			}
		});

		applyItemDivider(view.findViewById(R.id.item_view_divider), true);

		// hide some sub views
		mTopicImg.setVisibility(View.GONE);
		mExcerptTextView.setVisibility(View.GONE);

		return view;
	}

	// =======================================================================
	// X. Private I. Methods
	// =======================================================================

	private boolean durationUsable(Post post) {
		// Returns false for a null post, a null metaExtra or an empty duration string.
		boolean hasMeta = post != null && post.metaExtra != null;

		String duration = hasMeta ? post.metaExtra.duration : "";

		return hasMeta && !TextUtils.isEmpty(duration);
	}

	private void videoplayerVisibility(int visibility) {
		if(mVideoPlayer != null) {
			mVideoPlayer.setVisibility(visibility);

			// The flag is read back from the player's actual visibility, so INVISIBLE and GONE
			// both bring back the cover. Example: passing GONE gives shouldShow true, and the play
			// icon becomes VISIBLE.
			boolean shouldShow = mVideoPlayer.getVisibility() != View.VISIBLE;
			
			// Hidden cover controls become INVISIBLE rather than GONE, so the image box keeps its
			// layout while the player is up.
			mVideoPlay.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
			mTopicImg.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);

			 mExcerptTextView.setVisibility(View.GONE);

			// When no usable duration exists, the duration view is left as the bind set it, GONE.
			if (durationUsable(mPost)) {
				mDurationTextView.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	private void doLikeClick() {
		Logger.debug(TAG, "doLikeClick");
		if (mPost != null) {
			// The like toggle is delegated to InteractionManager, which receives this view along
			// with the post.
			InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
		}
	}

	private void doCommentRequest() {
		MainFragment mainFragment = MainFragment.getInstance();
		if (mainFragment != null) {
			// Users who are not logged in are sent to login instead of the comment dialog. Nothing
			// happens when no MainFragment instance exists.
			if (!mainFragment.isUserLogin()) {
				mainFragment.openLogin(FSMain.getInstance());
			} else if (mPost != null) {
				DialogUtils.showCommentInputDialog(FSMain.getInstance(), mPost);
			}
		}
	}

	private void requestParseVideoToVideoFragment() {
		if (isUITypeVideo() || !isUITypeVideo()) {
			// The read source is recorded before the transform and UI type are handed to
			// TransformDispatcher.
			UmengReporter.setReadFrom(mReadFrom);
			TransformDispatcher.dispatchItem(FSMain.getInstance(), this, mItemTransform, mUIType);
		}
	}

	private void requestParseVideoToPlayDispatch() {
		VideoParser videoParser = VideoParser.getInstance();
		// Both onWebviewFallback and onParseError route to notifyOnWebviewCallback, so a failed
		// parse is handled the same way as a web fallback.
		videoParser.setCallback(new VideoParser.Callback() {
			@Override
			public void onPlayerSelected(String playerType, Post post) {
				notifyOnTypeResultCallback(playerType, post);
			}

			@Override
			public void onWebviewFallback(Post post) {
				notifyOnWebviewCallback(post);
			}

			@Override
			public void onPlayerReady(Post post) {
				notifyOnNativeCallback(post);
			}

			@Override
			public void onParseError(Post post) {
				notifyOnWebviewCallback(post);
			}
		});
		videoParser.parseVideo(mPost);
	}

	private void setUpVideoInfos(String videoUrl, Post post) {
		// The player is given the URL and an empty title.
		mVideoPlayer.setUp(videoUrl, "");
	}

	// =======================================================================
	// X. Private II. Callbacks
	// =======================================================================

	private void notifyOnTypeResultCallback(String playerType, Post post) {
		Logger.debug(TAG, "notifyOnTypeResultCallback, type = " + playerType);
		// A type of "webview" (case-insensitive) keeps the player hidden; any other type shows it.
		videoplayerVisibility("webview".equalsIgnoreCase(playerType) ? View.INVISIBLE : View.VISIBLE);
	}

	private void notifyOnWebviewCallback(Post post) {
		Logger.debug(TAG, "notifyOnWebviewCallback");
		// GONE still brings back the cover, since videoplayerVisibility treats anything but
		// VISIBLE that way.
		videoplayerVisibility(View.GONE);
		 
		// 直接进入网页！
		if (mPost != null && mPost.metaExtra != null && mPost.metaExtra.hasDirectUrl()) {
			UmengReporter.setReadFrom(mReadFrom);
			String url = mPost.metaExtra.directUrl;
			String title = mContext.getString(R.string.s_ui_title_post_detail);
			AppNavigator.showWebPostPage(mPost, url, title, true);
		}
	}

	private void notifyOnNativeCallback(Post post) {
		Logger.debug(TAG, "notifyOnNativeCallback");
		videoplayerVisibility(View.VISIBLE);
		
		if(post != null) {
			// The read type comes from mPost, while the video URL comes from the callback's post.
			UmengReporter.setReadType(AnalyticsParams.resolvePostType(mPost));
			UmengReporter.setReadFrom("FROM_TAB");
			if (!TextUtils.isEmpty(UmengReporter.getReadFrom())) {
				if (MainFragment.getInstance() != null) {
					MainFragment.getInstance().reportReadStat(UmengReporter.getReadFrom());
				}
			}
			// Order matters here: the URL is set, playback is requested, and only then is the
			// static listener installed. From that point player events reach this item.
			setUpVideoInfos(post.getVideoUrl(), post);
			
			mVideoPlayer.requestStartPlay();
			
			JCVideoPlayerStandard.setJcBuriedPointStandard(mBuriedPointStandard);
		}
	}

	private void notifyOnVideoCompleteCallback() {
		// Stops showing the player and restores cover, play icon and, when usable, duration.
		videoplayerVisibility(View.INVISIBLE);
	}

	private in.srain.cube.image.ImageLoader mImageLoader;
	private OperateItemBar mOperateItemBar;
	private LinearLayout mOperateItemBarBox;

	private TextView mStickTopView;

	private CubeImageView mTopicImg;
	private ImageView mVideoPlay;

	private ViewGroup mImageBox;
	private TextView mExcerptTextView;
	private TextView mDurationTextView;
	private TextView titleTextView;
	
	private TextView mReadCountTextView;

	private JCVideoPlayerStandard mVideoPlayer;
	
	/**
	 * When installed, the overrides e and d return this item to its cover state, a and b show the
	 * player, and c does nothing. The listener is static, so events reach only the item that
	 * installed it last.
	 */
	fm.jiecao.jcvideoplayer_lib.JCBuriedPointStandard mBuriedPointStandard = new SilentLogger() {
		@Override
		public void e(String alias, Object... objects) {
			notifyOnVideoCompleteCallback();
		}
		@Override
		public void d(String alias, Object... objects) {
			notifyOnVideoCompleteCallback();
		}

		@Override
		public void c(String alias, Object... objects) {
		}
		
		@Override
		public void b(String alias, Object... objects) {
			if (mVideoPlayer != null) {
				videoplayerVisibility(View.VISIBLE);
			}
		}

		@Override
		public void a(String alias, Object... objects) {
			if (mVideoPlayer != null) {
				videoplayerVisibility(View.VISIBLE);
			}
		}
	};
}
