/*
 * A list row that shows a post with a 16:9 video preview and switches between a static cover with
 * a play button and an inline video player. setData binds the post's fields, loads the cover image
 * into both the player's thumbnail and the standalone cover image, and puts the row back in its
 * non-playing state. Tapping play reaches requestParseVideoToPlayDispatch, which hands the post to
 * the shared VideoParser. The notifyOn methods then either open a web page for the post's direct
 * URL or set up and start inline playback. videoplayerVisibility keeps the player and the cover
 * widgets from showing at the same time.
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
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.videoplayer.VideoParser;
import com.drarario.daily.util.CommentLauncher;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import fm.jiecao.jcvideoplayer_lib.JCBuriedPointStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import in.srain.cube.image.CubeImageView;

// SUPPRESS CHECKSTYLE
public class PostItemVideoView extends PostItemView {

	private static final String TAG = "PostItemVideoView";

	private ViewGroup mImageBox;
	private CubeImageView mTopicImg;
	private OperateItemBar mOperateItemBar;
	private LinearLayout mOperateItemBarBox;
	private ImageView mVideoPlay;
	JCVideoPlayerStandard mVideoPlayer;
	TextView operateTagTextView;

	private TextView mCreateTime;
	private TextView mExcerptTextView;
	private TextView mDurationTextView;
	private TextView mStickTopView;
	private ImageView mTipsImg;

	private in.srain.cube.image.ImageLoader mImageLoader;

	Context mContext;
	Post mPost;

	private boolean mInit = false;
	/**
	 * Ratio of height to width, fixed to 9/16 in initView.
	 */
	private float mScale = -1;
	/**
	 * Computed once in initView and used both to size the image box and as the target size for
	 * every image load.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;

	/**
	 * Handed to the player's static callback setter only once native playback starts, so each row
	 * keeps a single instance.
	 */
	JCBuriedPointStandard mBuriedPointStandard = new BuriedPointCallback(this);

	public PostItemVideoView(Context context) {
		super(context);
		// mContext must be set before initView, which inflates the layout through it.
		this.mContext = context;
		initView();
	}

	public PostItemVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public PostItemVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
		// setData passes whatever loader is stored here into the display config, so this should be
		// called before binding.
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	@Override
	public void setData(Post post, String tabName) {
		// A null post leaves the row showing whatever it was last bound to.
		if (null != post) {
			this.mPost = post;
			if (post.isStickTop()) {
				// 置顶
				mStickTopView.setVisibility(View.VISIBLE);
			} else {
				mStickTopView.setVisibility(View.GONE);
			}

			mStickTopView.setVisibility(post.isStickTop() ? View.GONE : View.GONE);

			// Clears any tag left by an earlier post, so a reused row whose new post has no tag
			// carries none.
			operateTagTextView.setTag(null);
			String tactics = post.tactics;
			String tagStr = "";
			// A tag shows only with a non-empty name and a positive id. For example, tagId 12 and
			// tagName "News" give the text " #News" and the view tag "12#News".
			if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
				tagStr += (" #" + post.tagName);
				operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
			}
			operateTagTextView.setText(tagStr);
			operateTagTextView.setVisibility(StringUtils.isEmpty(tagStr) ? View.GONE : View.VISIBLE);
			// A new listener on each bind so it captures the current post.
			operateTagTextView.setOnClickListener(new TagClickListener(PostItemVideoView.this, mPost));
			mCreateTime.setText(DateUtils.formatDate(post.date));
			mExcerptTextView.setText(post.title);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(post.title) ? View.GONE : View.GONE);

			// Read state is expressed as the excerpt's selected state (see setBeenRead).
			setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));

			// True only when metaExtra exists and its duration is non-empty; otherwise the label
			// is blanked and hidden.
			boolean DurationUsable = durationUsable(post);
			mDurationTextView.setText(DurationUsable ? post.metaExtra.duration : "");
			mDurationTextView.setVisibility(DurationUsable ? View.VISIBLE : View.GONE);
			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
			mOperateItemBar.setCommentCount(post.commentCnt);

			// One config object serves two targets: first the player's thumbnail, then the
			// standalone cover, both with the same URL and size.
			mDisplayConfig.tag = this.getClass().getName();
			mDisplayConfig.url = post.image;
			mDisplayConfig.imageView = mVideoPlayer.thumbImageView;
			mDisplayConfig.width = imageWidth;
			mDisplayConfig.height = imageHeight;
			mDisplayConfig.imageLoader = mImageLoader;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
			mDisplayConfig.imageView = mTopicImg;
			ImageLoader2.display(getContext(), mDisplayConfig);

			// Drops the player's static event callback while rebinding only when this row's player
			// is showing, since only then did this row set it; it is set again once native
			// playback starts.
			if (mVideoPlayer.getVisibility() == View.VISIBLE) {
				JCVideoPlayerStandard.setJcBuriedPointStandard(null);
			}
			// The player gets an empty URL here, so it has no source until the native callback
			// supplies the real one.
			setUpVideoInfos("", post);
			// Any non-VISIBLE value makes videoplayerVisibility show the play button, cover and
			// excerpt again.
			videoplayerVisibility(View.INVISIBLE);
			mVideoPlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setBeenRead(boolean hasRead) {
		mExcerptTextView.setSelected(hasRead);
	}

	protected void initView() {
		// Attaching to this RelativeLayout makes the inflated layout its children.
		View rootView = (View) LayoutInflater.from(mContext).inflate(R.layout.view_item_post_video, this, true);
		mStickTopView = (TextView) rootView.findViewById(R.id.stick_top);
		mTipsImg = (ImageView) rootView.findViewById(R.id.tips);
		mTopicImg = (CubeImageView) rootView.findViewById(R.id.image);
		mTopicImg.setOnClickListener(new TopicImageClickListener(PostItemVideoView.this));
		mVideoPlay = (ImageView) rootView.findViewById(R.id.post_list_video_play);
		mVideoPlay.setOnClickListener(new PlayButtonClickListener(PostItemVideoView.this));
		mVideoPlayer = (JCVideoPlayerStandard) rootView.findViewById(R.id.videoplayer);
		mVideoPlayer.thumbImageView.setOnClickListener(new ThumbClickListener(PostItemVideoView.this));
		mImageBox = (ViewGroup) rootView.findViewById(R.id.image_box);

		// The 1.0f factor forces float division: 9/16 = 0.5625, so a width of 1000 gives a height
		// of 562 after truncation.
		mScale = 1.0f * (int) 9 / (int) 16;

		imageWidth = getUIAvailableMaxWidth();
		imageHeight = (int) (imageWidth * mScale);
		if (null != mPost) {
			Logger.debug("scale", "params image: h*w = " + mPost.imageHeight + "*" + mPost.imageWidth);
		}
		Logger.debug("scale", "params item: h*w = " + 9 + "*" + 16);
		// The box is sized up front so every row has a fixed height, whether or not its image has
		// loaded.
		ViewGroup.LayoutParams lp = mImageBox.getLayoutParams();
		lp.width = imageWidth;
		lp.height = imageHeight;
		mImageBox.setLayoutParams(lp);

		operateTagTextView = (TextView) rootView.findViewById(R.id.operateTag);
		mCreateTime = (TextView) rootView.findViewById(R.id.createTime);
		mExcerptTextView = (TextView) rootView.findViewById(R.id.excerpt);
		mDurationTextView = (TextView) rootView.findViewById(R.id.duration);
		mOperateItemBarBox = (LinearLayout) rootView.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = (OperateItemBar) rootView.findViewById(R.id.operateItemBar);
		// Everything is disabled first, then only share (without a title) and like (with a title)
		// are turned back on.
		mOperateItemBar.iconsize(2).enableAll(false);
		mOperateItemBar.enableShare(true).enableShareTitle(false, 4);
		mOperateItemBar.enableLike(true).enableLikeTitle(true, 4);
		mOperateItemBar.setOnOperateBarItemClickListener(new OperateBarItemClickListener(PostItemVideoView.this));
		applyItemDivider(rootView.findViewById(R.id.item_view_divider), true);
		// Hidden until setData or videoplayerVisibility shows them.
		mCreateTime.setVisibility(View.GONE);
		mTopicImg.setVisibility(View.GONE);
		mExcerptTextView.setVisibility(View.GONE);
	}

	/**
	 * False for a null post, a null metaExtra, or a null or empty duration.
	 */
	private boolean durationUsable(Post post) {
		boolean postHasMetaExtra = (null != post && null != post.metaExtra);
		String duration = postHasMetaExtra ? post.metaExtra.duration : "";
		return postHasMetaExtra && !TextUtils.isEmpty(duration);
	}

	final void videoplayerVisibility(int visibility) {
		// 设置view的显示和隐藏
		if (null != mVideoPlayer) {
			mVideoPlayer.setVisibility(visibility);
			// The player's visibility is read back, so INVISIBLE and GONE both count as not
			// playing and show the cover widgets.
			boolean playVisible = mVideoPlayer.getVisibility() == View.VISIBLE;
			mVideoPlay.setVisibility(!playVisible ? View.VISIBLE : View.INVISIBLE);
			mTopicImg.setVisibility(!playVisible ? View.VISIBLE : View.INVISIBLE);
			mExcerptTextView.setVisibility(!playVisible ? View.VISIBLE : View.INVISIBLE);
			// The duration label is only toggled when a duration exists; otherwise it stays GONE
			// as setData left it.
			if(durationUsable(mPost)){
				mDurationTextView.setVisibility(!playVisible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * Does nothing until a post is bound.
	 */
	final void doLikeClick() {
		Logger.debug("PostItemVideoView", "doLikeClick");
		if (null != mPost) {
			PostActionManager.getInstance().like(FSMain.getInstance(), mPost);
		}
	}

	/**
	 * Commenting needs a login; without a MainFragment instance nothing happens.
	 */
	final void doCommentRequest() {
		MainFragment mf = MainFragment.getInstance();
		if (null != mf) {
			if (mf.isLoggedIn()) {
				CommentLauncher.launch(FSMain.getInstance(), mPost);
			} else {
				mf.requestLogin(FSMain.getInstance());
			}
		}
	}

	final void requestParseVideoToPlayDispatch() {
		UmengReporter.onEvent("Action_VideoPlay");
		VideoParser videoPlayerManager = VideoParser.getInstance();
		// A callback wrapping this row is set on the shared parser before parsing, so the parse
		// result can be routed back to this row.
		videoPlayerManager.setCallback(new VideoTypeResultCallback(this));
		videoPlayerManager.parseVideo(mPost);
	}

	private void setUpVideoInfos(String url, Post post) {
		// A null post gets an empty title.
		mVideoPlayer.setUp(url, post == null ? "" : post.title);
	}

	final void notifyOnTypeResultCallback(String type, Post post) {
		Logger.debug("PostItemVideoView", "notifyOnTypeResultCallback, type = " + type);
		// A "webview" type (case-insensitive) keeps the player hidden; any other type shows it.
		videoplayerVisibility("webview".equalsIgnoreCase(type) ? View.INVISIBLE : View.VISIBLE);
	}

	final void notifyOnWebviewCallback(Post post) {
		Logger.debug("PostItemVideoView", "notifyOnWebviewCallback");
		// GONE brings back the cover. A web page opens only when the post has a direct URL;
		// otherwise only the cover is restored.
		videoplayerVisibility(View.GONE);
		if (null != mPost && null != mPost.metaExtra && mPost.metaExtra.hasDirectUrl()) {
			String videoUrl = mPost.metaExtra.directUrl;
			String title = mContext.getString(R.string.s_ui_title_post_detail);
			AppNavigator.showWebPostPage(mPost, videoUrl, title, true);
		}
	}

	final void notifyOnNativeCallback(Post post) {
		Logger.debug("PostItemVideoView", "notifyOnNativeCallback");
		// Shows the player, sets the real URL, starts playback and then registers the static event
		// callback, which setData clears on rebind.
		videoplayerVisibility(View.VISIBLE);
		if (null != post) {
			setUpVideoInfos(post.getVideoUrl(), post);
			mVideoPlayer.requestStartPlay();// 默认开启播放
			JCVideoPlayerStandard.setJcBuriedPointStandard(mBuriedPointStandard);
		}
	}

	final void notifyOnVideoCompleteCallback() {
		// Making the player visible hides the play button, so the next line must show it again
		// above the finished player.
		videoplayerVisibility(View.VISIBLE);
		mVideoPlay.setVisibility(View.VISIBLE);
	}
}
