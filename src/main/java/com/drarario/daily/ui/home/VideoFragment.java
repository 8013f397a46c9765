/*
 * Shows one video post as a detail screen: a 16:9 player on top, then a list whose header holds
 * the post's title, counts, topic row, action bars, recommended topics and more videos, followed
 * by hot and regular comments. Loading starts in loadData2 with the hot comments. Whether that
 * request succeeds or fails, bindComments calls reloadPage, which starts requests for the post
 * detail, more videos, recommended topics and the first comment page. The post-detail reply hands
 * the post to VideoParser, whose callback either starts native playback or falls back to a web
 * page. Like, praise, follow and comment changes arrive through the InteractionManager listener,
 * which edits the shared post field in place and redraws the action bars; the network callbacks
 * check viewCreated before touching views, since onDestroyView nulls them.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Comments;
import com.drarario.daily.api.model.CommentsResult;
import com.drarario.daily.api.model.InsertRecommendTopic;
import com.drarario.daily.api.model.MorePostsResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.PostResult;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.api.model.User;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.comment.CommentAdapter;
import com.drarario.daily.ui.comment.EmoticonKeyBoardInputFragment;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.videoplayer.SilentLogger;
import com.drarario.daily.ui.videoplayer.VideoParser;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.OperateItemBar;
import com.drarario.daily.view.OperateItemBar01;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Also acts as the swipe layout's refresh and load-more listener; almost every request and redraw
 * here is keyed on the post field, which loadPost and requestPostDetail can replace.
 */
public class VideoFragment extends EmoticonKeyBoardInputFragment implements OnRefreshListener, OnLoadMoreListener  {

	private static final String TAG = VideoFragment.class.getSimpleName();

	/**
	 * Player size in pixels, computed once in createInnerContentView and reused when the thumbnail
	 * is loaded.
	 */
	private int videoWidth;
	private int videoHeight;

	private JCVideoPlayerStandard videoPlayer;
	private TextView titleView;
	private TextView readCountView;
	private TextView videoFromView;
	private TransformItemStickyItemView topHeaderView;
	private ViewGroup operateBarBox;
	private ViewGroup recommendTopicBox;
	private TransformItemInsertRecommendTopicsView insertRecommendView;
	private TransformItemVideoMoreContainer viewMoreContainer;

	private View headerView;
	private ListView listView;
	private CommentAdapter commentAdapter;

	private SwipeToLoadLayout swipeLayout;
	private View ptrHeaderView;

	/**
	 * Size of the last non-null more-videos result; a null result leaves the old value, so the
	 * refresh tip then repeats the previous count.
	 */
	private int postsCount = 0;
	/**
	 * Set to true by the header bar before a praise or like, so the matching listener event
	 * reports one analytics click and then clears it; the bottom bar's like sets it to false, so
	 * those likes are not reported.
	 */
	private boolean shouldReportClick = false;

	/**
	 * Runs the delayed end of a refresh in showRefreshResult; pending runnables are dropped in
	 * onDestroyView and the handler itself in onDestroy.
	 */
	private MainThreadHandler handler;

	/**
	 * The handler is created here rather than with the view so it survives view recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.handler = new MainThreadHandler();
	}

	@Override 
	public void onAttach(Activity activity) { 
		super.onAttach(activity); 
	}

	/**
	 * Builds the content view in this order: bottom action bar, fixed-size player, retry handler,
	 * swipe layout, then the list with its header and comment adapter.
	 */
	@Override 
	public View createInnerContentView(ViewGroup container, Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getHostContext()).inflate(R.layout.fragment_video, null);

		// After enableAll(false), only comment request, comment, share and like are turned back
		// on, with their titles hidden.
		operateItemBar2 = new OperateItemBar(this.context);
		operateItemBar2.iconsize(2).enableAll(false);
		operateItemBar2.enableCommentRequest(true);
		operateItemBar2.enableComment(true).enableCommentTitle(false, View.GONE);
		operateItemBar2.enableShare(true).enableShareTitle(false, View.GONE);
		operateItemBar2.enableLike(true).enableLikeTitle(false, View.GONE);
		operateItemBar2.setOnOperateBarItemClickListener(operateBarListener);
		operateItemBar.addView(operateItemBar2);

		this.videoPlayer = (JCVideoPlayerStandard) rootView.findViewById(R.id.videoplayer);
		this.videoPlayer.bottomProgressBarEnable(true);
		this.videoWidth = ScreenUtils.getScreenWidth();
		// Height is 9/16 of the screen width, truncated by the int cast: a 1080 px width gives
		// 607.5, stored as 607.
		this.videoHeight = (int) ((float) 9 / 16 * this.videoWidth);
		ViewGroup.LayoutParams layoutParams = this.videoPlayer.getLayoutParams();
		layoutParams.width = this.videoWidth;
		layoutParams.height = this.videoHeight;
		this.videoPlayer.setLayoutParams(layoutParams);

		this.loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		// Retry shows the loading state and reruns reloadPage only; the hot comments request is
		// not repeated.
		this.loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				VideoFragment.this.showLoading();
				reloadPage();
			}
		});

		// --- swipe ---
		this.swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
		this.swipeLayout.setOnRefreshListener(this);
		this.swipeLayout.setOnLoadMoreListener(this);
		// Refresh is off, so the swipe gesture does not reach onRefresh; pulling up calls
		// onLoadMore for the next comment page.
		this.swipeLayout.setRefreshEnabled(false);
		this.swipeLayout.setLoadMoreEnabled(true);

		// --- ptr ---
		this.ptrHeaderView = (View) rootView.findViewById(R.id.ptr_header);
		// Hides the result tip after 10 ms; showRecommendTips posts nothing unless viewCreated is
		// already true.
		this.showRecommendTips(false, 10);

		this.listView = (ListView) rootView.findViewById(R.id.swipe_target);
		this.headerView = this.createHeaderView();
		// The header is added before setAdapter, as older ListView versions require, and scrolls
		// with the comments as the first row.
		this.listView.addHeaderView(headerView);
		this.commentAdapter = new CommentAdapter(getHostContext());
		this.commentAdapter.setOnCommentClickListener(itemClickListener);
		this.commentAdapter.setPost(this.post);
		this.listView.setAdapter(this.commentAdapter);
		// Reports scroll state changes to ImageLoader2 under TAG and resets the comment input as
		// soon as the user drags the list.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (viewCreated) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						Logger.debug(TAG, "SCROLL_STATE_IDLE");
						ImageLoader2.onScrollIdle(VideoFragment.this.context, TAG);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						Logger.debug(TAG, "SCROLL_STATE_DRAGGING");
                        ImageLoader2.onTouchScroll(context, TAG);
                        resetInput(false);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						Logger.debug(TAG, "SCROLL_STATE_SETTLING");
						ImageLoader2.onFling(VideoFragment.this.context, TAG);
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (viewCreated) {
					Logger.debug(TAG, "RecyclerView.onScrolled");
				}
			}
		});

		return rootView;
	}

	/**
	 * Inflates the list header and stores its views in fields for bindPostInfo, bindTopics and
	 * bindMorePosts.
	 */
	private View createHeaderView() {
		View headerView = LayoutInflater.from(getHostContext()).inflate(R.layout.fragment_video_inner_view_header, null);

		this.titleView = (TextView) headerView.findViewById(R.id.post_list_title);
		this.readCountView = (TextView) headerView.findViewById(R.id.post_read_count);
		this.videoFromView = (TextView) headerView.findViewById(R.id.video_from);
		this.topHeaderView = (TransformItemStickyItemView) headerView.findViewById(R.id.item_top_header_view);
		this.topHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops all playing videos before leaving for the topic; the read source is set
				// only when the header has data, but the dispatch runs either way.
				if (VideoFragment.this.viewCreated) {
					VideoParser.getInstance().releaseAllVideos();
					if (VideoFragment.this.topHeaderView != null 
							&& VideoFragment.this.topHeaderView.getData() != null) {
						UmengReporter.setReadFrom(VideoFragment.this.readFrom);
					}
					TransformDispatcher.dispatchItem(FSMain.getInstance(), VideoFragment.this.topHeaderView, VideoFragment.this.topHeaderView.getData(), VideoFragment.this.homeUiType);
				}
			}
		});

		this.operateBarBox = (ViewGroup) headerView.findViewById(R.id.operateItemBarBox);
		// Header action bar with praise, like and share, titles visible; its clicks go to
		// operateBar01Listener, which turns on click reporting.
		this.operateItemBar01 = new OperateItemBar01(this.context);
		this.operateItemBar01.iconsize(2).enableAll(false);
		this.operateItemBar01.enablePraise(true).enablePraiseTitle(true, View.VISIBLE);
		this.operateItemBar01.enableLike(true).enableLikeTitle(true, View.VISIBLE);
		this.operateItemBar01.enableShare(true).enableShareTitle(true, View.VISIBLE);
		this.operateItemBar01.setOnOperateBarItem01ClickListener(operateBar01Listener);
		this.operateBarBox.addView(operateItemBar01);

		this.recommendTopicBox = (ViewGroup) headerView.findViewById(R.id.recommend_topic_box);
		this.insertRecommendView = (TransformItemInsertRecommendTopicsView) headerView.findViewById(R.id.item_recommend_insert_view);
		// Source labels passed to the recommended-topic view for subscriptions and reads made from
		// this screen.
		this.insertRecommendView.setSubscribeFrom("视频详情页");
		this.insertRecommendView.setReadFrom("视频详情页");

		this.viewMoreContainer = (TransformItemVideoMoreContainer) headerView.findViewById(R.id.transform_item_view_more_video_container);
		// Tapping a recommended video reports a click and switches this screen to that post
		// through loadPost, without opening a new page.
		this.viewMoreContainer.setAdapterItemViewClickListener(new TransformAdapter2.OnPostClickListener() {
			@Override
			public void onPostClick(View view, Post post) {
				UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams("视频详情页-推荐视频"));
				loadPost(post);
			}
		});
		return headerView;
	}

	@Override 
	public void onPause() {
		super.onPause(); 
	} 

	@Override 
	public void onStop() {
		super.onStop(); 
	} 

	/**
	 * Hides the title bar, since playVideo gives the player its own back and more buttons, and
	 * registers for interaction events until onDestroyView.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.titleBar.background(R.color.transparent);
		this.titleBar.bottomLineEnable(false);
		this.titleBar.setVisibility(View.GONE);

		InteractionManager.getInstance().addListener(this.postActionListener);
	}

	/**
	 * Tear-down order: stop click reporting and all videos, unregister events, drop delayed
	 * runnables, then unhook listeners from each view and null the fields; later async callbacks
	 * rely on viewCreated and these null checks to skip work.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		this.setShouldReportClick(false);
		JCVideoPlayer.releaseAllVideos();
		
		// The listener is unregistered with the same instance that was added; the field is kept
		// for the next view and cleared in onDestroy.
		InteractionManager.getInstance().removeListener(this.postActionListener);
		
		if (this.isNotNull(this.rootView)) {
			this.rootView = null;
		}
		if (this.isNotNull(this.handler)) {
			// Drops pending delayed runnables, such as the ones posted by showRefreshResult; the
			// handler itself is kept until onDestroy for the next view.
			this.handler.removeCallbacksAndMessages(null);
		}

		if (this.isNotNull(this.loadStatusContainer)) {
			this.loadStatusContainer.onRelease();
			this.loadStatusContainer = null;
		}
		if (this.isNotNull(this.viewMoreContainer)) {
			this.viewMoreContainer.setAdapterItemViewClickListener(null);
			this.viewMoreContainer.releaseView();
			this.viewMoreContainer = null;
		}
		if (this.isNotNull(this.swipeLayout)) {
			this.swipeLayout.setOnRefreshListener(null);
			this.swipeLayout.setOnLoadMoreListener(null);
			this.swipeLayout = null;
		}
		if (this.isNotNull(this.ptrHeaderView)) {
			this.ptrHeaderView = null;
		}
		if (this.isNotNull(this.listView)) {
            // The adapter is detached before the header is removed and before the adapter's
            // comments are cleared below.
            this.listView.setAdapter(null);
            this.listView.setOnScrollListener(null);
            if (this.isNotNull(this.headerView)) {
            	this.listView.removeHeaderView(this.headerView);
			}
            this.listView = null;
		}
		if (this.isNotNull(this.commentAdapter)) {
			this.commentAdapter.setOnCommentClickListener(null);
			this.commentAdapter.clearAllComments();
			this.commentAdapter = null;
		}
		if (this.videoPlayer != null) {
			// Hides the player's back button and drops its click listener, which refers back to
			// this fragment.
			this.videoPlayer.overrideBackButton(View.GONE, null);
			this.videoPlayer = null;
		}
		if (this.isNotNull(this.headerView)) {
			this.headerView = null;
		}
		
		// Only the listener is removed here; the operateItemBar2 field keeps its reference.
		if (this.operateItemBar2 != null) {
			this.operateItemBar2.setOnOperateBarItemClickListener(null);
		}
		if (this.isNotNull(this.operateItemBar01)) {
			this.operateItemBar01.setOnOperateBarItem01ClickListener(null);
			this.operateItemBar01 = null;
		}
	} 

	/**
	 * Releases videos again and clears the player class's static event callback, so playerCallback
	 * does not stay reachable after this fragment is gone; the listener fields and the handler are
	 * nulled last.
	 */
	@Override 
	public void onDestroy() {
		super.onDestroy(); 
		JCVideoPlayer.releaseAllVideos();
		JCVideoPlayerStandard.setJcBuriedPointStandard(null);
		if (this.isNotNull(this.postActionListener)) {
			this.postActionListener = null;
		}
		if (this.isNotNull(this.operateBar01Listener)) {
			this.operateBar01Listener = null;
		}
		this.handler = null;
	} 

	/**
	 * Entry point for loading: hot comments are fetched first, and bindComments then calls
	 * reloadPage for the rest of the page.
	 */
	@Override
	protected void loadData2() {
		this.loadHotComments(false, true);
	}

	public void setShouldReportClick(boolean shouldReportClick) {
		this.shouldReportClick = shouldReportClick;
	}

	/**
	 * Does nothing without a post. Otherwise it stops playback, redraws the bars from the current
	 * post and starts four requests whose replies may arrive in any order: post detail, which
	 * leads to playback, then more videos, recommended topics and the first comment page. The
	 * thumbnail is loaded last.
	 */
	private void reloadPage() {
		if (this.post != null) {
			JCVideoPlayer.releaseAllVideos();
			this.refreshOperateBars();
			this.requestPostDetail();
			this.requestMorePosts();
			this.requestTopics();
			// loadInit replaces the comment list, and shouldRefresh false keeps the page size at
			// 20.
			this.loadComments(false, true, false);
			this.reportVideoEnter();
		}
	}

	/**
	 * Order: like state and counts, then header texts and topic row, then praise state.
	 */
	private void refreshOperateBars() {
		this.refreshLikeInfo();
		this.bindPostInfo();
		this.refreshPraiseInfo();
	}

	/**
	 * Installed as the player's event callback only once native playback starts in
	 * notifyOnNativeCallback; its overrides only write debug logs or do nothing.
	 */
	fm.jiecao.jcvideoplayer_lib.JCBuriedPointStandard playerCallback = new SilentLogger() {
		@Override
		public void a(String url, Object... objects) {
			if (videoPlayer != null) {
				
			}
		}

		@Override
		public void b(String url, Object... objects) {
			if (videoPlayer != null) {
				
			}
		}
		
		@Override
		public void c(String url, Object... objects) {
			
		}
		
		@Override
		public void d(String url, Object... objects) {
			
		}
		@Override
		public void e(String url, Object... objects) {
			
		}
		@Override
		public void f(String url, Object... objects) {
			Logger.debug(TAG, "onTouchCallback.onTouchScreenSeekPosition");
		}
		@Override
		public void g(String url, Object... objects) {
			Logger.debug(TAG, "onTouchCallback.onTouchScreenSeekVolume");
		}
		@Override
		public void h(String url, Object... objects) {
			Logger.debug(TAG, "onTouchCallback.onTouchScreenSeekLLight");
		}
	};

	/**
	 * Called whether the post-detail request succeeds or fails, so parsing starts with the
	 * refreshed post, or with the current one on error.
	 */
	private void notifyVideoParserDispatch() {
		Logger.debug(TAG, "notifyTransformVideoPaserDispatch");
		this.bindVideoPlayerCallback();
	}

	/**
	 * Switches the screen to another post in place; the adapter is pointed at it first, and
	 * loadHotComments ends in reloadPage, which refetches everything for the new post.
	 */
	private void loadPost(Post post) {
		this.post = post;
		this.commentAdapter.setPost(post);
		UmengReporter.setReadFrom("详情页-视频推荐");
		this.loadHotComments(false, true);
	}

	/**
	 * On success the post field is replaced by TransformBuilder's wrapped copy of the server post,
	 * so later listener events edit that new object.
	 */
	private void requestPostDetail() {
		if (this.post == null) {
			return;
		}
		Logger.debug(TAG, "requestPostDetail");
		DailyApi.getPostDetail(UserManager.getInstance().getToken(), 
				this.post.id, new ApiCallback<PostResult>() {
					@Override
					public void onResponse(PostResult result) {
						if (VideoFragment.this.viewCreated) {
							if (result != null && result.post != null) {
								VideoFragment.this.post = TransformBuilder.wrapPost(result.post, TransformBuilder.MODE_WRAP).post;
								VideoFragment.this.refreshOperateBars();
							}
							VideoFragment.this.notifyVideoParserDispatch();
						}
					}
					@Override
					public void onErrorResponse(VolleyError error) {
						if (VideoFragment.this.viewCreated) {
							VideoFragment.this.notifyVideoParserDispatch();
						}
						
					}
				});
	}

	/**
	 * Called only from reloadPage, which has already checked post for null. Failures are ignored,
	 * and the topic box keeps its previous state.
	 */
	private void requestTopics() {
		DailyApi.getRecommendTags(UserManager.getInstance().getToken(), 
				this.post.id, 
						new ApiCallback<TopicsResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
					@Override
					public void onResponse(TopicsResult result) {
						if (VideoFragment.this.viewCreated && result != null) {
							bindTopics(result);
						}
					}
				});
	}

	/**
	 * Raises the shared page index before the request and lowers it again on failure, so a failed
	 * request leaves the index where it was; loadComments raises the same index.
	 */
	private void requestMorePosts() {
		if (this.post == null) {
			return;
		}
		this.increasePageIndex();
		DailyApi.getMoreVideoPosts(UserManager.getInstance().getToken(), 
				this.post.id,
				new ApiCallback<MorePostsResult>() {
					@Override
					public void onResponse(MorePostsResult result) {
						if (VideoFragment.this.viewCreated) {
							bindMorePosts(result, false);
						}
					}
					@Override
					public void onErrorResponse(VolleyError error) {
						if (VideoFragment.this.viewCreated) {
							VideoFragment.this.decreasePageIndex();
							VideoFragment.this.onLoadError(error);
						}
					}
				});
	}

	/**
	 * Gives the VideoParser singleton a callback and then asks it to parse the current post.
	 * onPlayerReady leads to native playback, onWebviewFallback and onParseError both go to
	 * notifyOnWebviewCallback, and onPlayerSelected only logs.
	 */
	private void bindVideoPlayerCallback() {
		VideoParser parser = VideoParser.getInstance();
		parser.setCallback(new VideoParser.Callback() {
			@Override
			public void onPlayerSelected(String type, Post post) {
				if (VideoFragment.this.viewCreated) {
					VideoFragment.this.notifyOnTypeResultCallback(type, post);
				}
			}
			@Override
			public void onWebviewFallback(Post post) {
				if (VideoFragment.this.viewCreated) {
					VideoFragment.this.notifyOnWebviewCallback(post);
				}
			}
			@Override
			public void onPlayerReady(Post post) {
				if (VideoFragment.this.viewCreated) {
					VideoFragment.this.notifyOnNativeCallback(post);
				}
			}
			@Override
			public void onParseError(Post post) {
				if (VideoFragment.this.viewCreated) {
					VideoFragment.this.notifyOnWebviewCallback(post);
				}
			}
		});
		parser.parseVideo(post);
	}

	/**
	 * Sets up the player with the URL and the post title, or an empty title when post is null. The
	 * back and more buttons and the title styling run inside try/catch, so a failure there is only
	 * printed.
	 */
	private void playVideo(String sourceUrl, Post post) {
		this.videoPlayer.setUp(sourceUrl, post == null ? "" : post.title);
		try {
			this.videoPlayer.overrideBackButton(View.VISIBLE, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressedHandle();
				}
			});
			TextView title = ((TextView) this.videoPlayer.findViewById(R.id.title));
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);
			this.videoPlayer.overrideMoreButton(View.VISIBLE, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMoreMenu();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the post image into the player's thumbnail view at the player's size; with no post the
	 * URL is an empty string.
	 */
	private void reportVideoEnter() {
		ImageLoader2.DisplayConfig dc = new ImageLoader2.DisplayConfig();
		dc.type = 1;
		dc.tag = getClass().getName();
		dc.url = this.post != null ? this.post.image : "";
		dc.imageView = this.videoPlayer.thumbImageView;
		dc.width = this.videoWidth;
		dc.height = this.videoHeight;
		ImageLoader2.display(getHostContext(), dc);
	}

	/**
	 * Skipped before the view exists. Copies like state, comment badge and like count to the
	 * bottom bar, and like state and title to the header bar; each bar is null-checked because
	 * onDestroyView clears the header one.
	 */
	private void refreshLikeInfo() {
		if(!this.viewCreated) {
			return;
		} 

		if (this.post != null && this.operateItemBar2 != null) {
			this.operateItemBar2.setLike(this.post.isLiked());
			this.operateItemBar2.setCommentBadge(this.post.commentCnt);
			this.operateItemBar2.setLikeCount(this.post.likeCnt);
		}

		if (this.post != null && this.operateItemBar01 != null) {
			this.operateItemBar01.setLike(true, this.post.isLiked());
			this.operateItemBar01.setLikeTitle(this.post.isLiked());
		}
	}

	/**
	 * Updates only the header bar, because praise is not enabled on the bottom bar.
	 */
	private void refreshPraiseInfo() {
		if(!this.viewCreated) {
			return;
		} 
		if (this.post != null && this.operateItemBar01 != null) {
			this.operateItemBar01.setPraise(true, this.post.isPraised());
			this.operateItemBar01.setPraiseCount(this.post.upCnt);
		}
	}

	/**
	 * Fills the header texts, formatting the read count into a string resource. The topic row gets
	 * a transform built from topicAttach, and resetComment then fits the divider below it to
	 * whether that row ended up visible.
	 */
	private void bindPostInfo() {
		if (this.post == null) {
			return;
		}
		this.titleView.setText(this.post.title);
		this.readCountView.setText(String.format(getString(R.string.s_post_video_play_count), "" + this.post.readCnt));
		this.videoFromView.setText(this.post.videofrom);
		
		Transform output = TransformFactory.createTopicTransform(this.post.topicAttach);
		this.topHeaderView.setData(output);
		this.topHeaderView.applyVisibleAutoWrap();
		this.topHeaderView.setSubscribeFrom("视频详情页");
		this.resetComment();
	}
	
	/**
	 * When the topic row is visible, the divider under it is inset by the main side padding on
	 * both sides; when it is hidden, the margin is 0 and the divider spans the full width. Does
	 * nothing once rootView is null.
	 */
	public void resetComment() {
		boolean topicVisible = this.topHeaderView.getVisibility() == View.VISIBLE;
		int margin = 0;
		if (this.rootView != null) {
			if (topicVisible) {
				margin = this.getResources().getDimensionPixelOffset(R.dimen.dimen_ui_main_padding_LR);
			}
	    	View bottomLine = this.rootView.findViewById(R.id.item_top_header_view_line_divider);
	    	LinearLayout.LayoutParams bottomLineLayoutParams = (LinearLayout.LayoutParams) bottomLine.getLayoutParams();
	    	bottomLineLayoutParams.leftMargin  = margin;
	    	bottomLineLayoutParams.rightMargin = margin;
	    	bottomLine.setLayoutParams(bottomLineLayoutParams);
	    	Logger.debug(TAG, "wrapItemViewBottomLine: topicVisible = " + topicVisible + ", margin = " + margin);
		}
	}

	/**
	 * The box is shown only when the result has at least one topic; those topics are wrapped as a
	 * recommend-topic insert at position 0. When there are none, the box and its divider are
	 * hidden and the view keeps any earlier data.
	 */
	private void bindTopics(TopicsResult result) {
		boolean valid = false;
		if (result != null) {
			if (result.topics != null && result.topics.size() > 0) {
				valid = true;
			}
		}

		if (valid) {
			Transform output = new Transform();
			InsertRecommendTopic recommend = new InsertRecommendTopic();
			recommend.position = 0;
			recommend.title = "推荐话题";
			recommend.type = "module_recommend_tag";
			recommend.topics = result.topics;
			output.insertTransform = recommend;
			this.insertRecommendView.setData(output);
		}
		this.recommendTopicBox.setVisibility(valid ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.item_recommend_insert_divider_view).setVisibility(valid ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only forwards the click; the local state and counts change when postActionListener receives
	 * the matching event.
	 */
	private void doLike() {
		Logger.debug(TAG, "doLikeClick");
		if (this.post == null) {
			return;
		}
		InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), null, this.post);
	}

	/**
	 * Forwards to the manager's praise handler; the header bar's praise click calls this.
	 */
	private void cancelLike() {
		if (this.post == null) {
			return;
		}
		InteractionManager.getInstance().onPostPraiseClicked(FSMain.getInstance(), null, this.post);
	}

	/**
	 * The result is acted on only if the loading dialog is still showing, so a dialog that was
	 * already dismissed also skips the navigation that follows a successful delete.
	 */
	private void deletePost(Post post) {
		final Dialog dialog = DialogUtils.createLoadingDialog(activity, "", false, true);
		dialog.show();
		InteractionManager.getInstance().deletePost(post, new InteractionManager.ActionCallback() {
			@Override
			public void onResult(boolean yes) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					if (yes) {
						AppNavigator.postMainTaskDelayed();
					}
				}
			}
		});
	}

	/**
	 * Chooses the dialog by role: a master viewing their own post, any other master, the author,
	 * or anyone else. In the listener, position 0 shares, 1 reports after a login check, 2 deletes
	 * after confirmation and 3 opens the master actions.
	 */
	private void showMoreMenu() {
		Logger.debug(TAG, "doMoreClick");
		if (this.post == null) {
			return;
		}
		
		DialogUtils.OperateListener listener = new DialogUtils.OperateListener() {
			@Override
			public void onOperate(int position, String title) {
				Logger.debug(TAG, "operate onItemClick position = " + position + ", title = " + title);
				switch (position) {
				case 0:
					if (activity != null && post != null) {
						ShareHelper.getInstance().showShareDialog(activity, post);
					}
					break;
				case 1:
					if (!isUserLogin()) {
						openLogin(FSMain.getInstance());
					} else {
						if (post != null) {
							AppNavigator.showReport(post.id);
						}
					}
					break;
				case 2:
					if (viewCreated && activity != null) {
						String msg = getString(R.string.s_msg_delete_post);
						DialogUtils.showSimpleAlertDialog(activity, 2, msg, true, new DialogUtils.DialogButtonListener() {
							@Override
							public void onNeutralClick(Dialog dialog) {
							}
							@Override
							public void onPositiveClick(Dialog dialog) {
								if (post != null) {
									deletePost(post);
								}
							}
							@Override
							public void onNegativeClick(Dialog dialog) {
							}
						});
					}
					break;
				case 3:
					if (post != null) {
						AppNavigator.showPostMaster(post);
					}
					break;
				default:
					break;
				}
			}
		};
		// post is not checked again here; the early return above covers it.
		User user = UserManager.getInstance().getUser();
		if (user != null && user.isMaster() 
				&& UserManager.getInstance().isCurrentUser(post.authorId)) {
			DialogUtils.showMasterMeDialog(activity, listener);
		} else if (user != null && user.isMaster()) {
			DialogUtils.showMasterDialog(activity, listener);
		} else if (UserManager.getInstance().isCurrentUser(post.authorId)) {
			DialogUtils.showDeleteDialog(FSMain.getInstance(), listener);
		} else {
			DialogUtils.showReportDialog(activity, listener);
		}
	}

	/**
	 * No type leads to any action beyond the log.
	 */
	private void notifyOnTypeResultCallback(String type, Post post) {
		Logger.debug(TAG, "notifyOnTypeResultCallback, type = " + type + ", videolink = " + post.getVideoUrl());
		if ("webview".equalsIgnoreCase(type)) {
			// do nothing
		}
	}

	/**
	 * Used when native playback is not possible. It first leaves this screen through the back
	 * handler, then opens the direct URL in a web page if the post's meta marks it as a direct
	 * link; otherwise nothing else opens.
	 */
	private void notifyOnWebviewCallback(Post post) {
		Logger.debug(TAG, "notifyOnWebviewCallback");
		this.onBackPressedHandle();
		if (post != null && post.metaExtra != null) {
			if (post.metaExtra.isDirectLink()) {
				UmengReporter.setReadFrom(this.readFrom);
				String url = post.metaExtra.directUrl;
				AppNavigator.showWebPostPage(post, url, "", true);
				Logger.debug(TAG, "notifyOnWebviewCallback: url = " + url);
			}
		}
	}
	
	/**
	 * Records the read type, reports the read source through MainFragment when one is set, then
	 * sets up and starts the player and installs playerCallback.
	 */
	private void notifyOnNativeCallback(Post post) {
		Logger.debug(TAG, "notifyOnNativeCallback.setUp");
		if (post != null) {
			UmengReporter.setReadType(AnalyticsParams.resolvePostType(post));
			if (!TextUtils.isEmpty(UmengReporter.getReadFrom()) 
					&& MainFragment.getInstance() != null) {
				MainFragment.getInstance().reportReadStat(UmengReporter.getReadFrom());
			}
			Logger.debug(TAG, "notifyOnNativeCallback.setUp : url = " + post.getVideoUrl());
			this.playVideo(post.getVideoUrl(), post);
			this.videoPlayer.requestStartPlay();
			JCVideoPlayerStandard.setJcBuriedPointStandard(playerCallback);
		}
	}

	/**
	 * Fetches another batch of more videos, although the swipe layout has refresh disabled.
	 */
	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		this.requestMorePosts();
	}

	/**
	 * Loads comments after the last loaded one. With shouldRefresh true and a non-empty adapter,
	 * the page size is the current count plus one: 20 loaded gives a request for 21, which are
	 * appended.
	 */
	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		this.loadComments(true, false, true);
	}

	/**
	 * Only switches the status container to success.
	 */
	protected void onTransformsLoaded(Transforms results) {
		this.showSuccess();
	}

	public void onFragmentVisible(boolean isVisible) {

	}

	/**
	 * With posts present, adds them to the container and redraws it; otherwise only the status
	 * changes. Either way showRefreshResult shows the tip using postsCount.
	 */
	protected void bindMorePosts(MorePostsResult result, boolean isSearch) {
		if (this.viewMoreContainer != null) {
			if (result != null && result.posts != null) {
				this.postsCount = result.posts.size();
				this.viewMoreContainer.addToBeforeFlush(TransformBuilder.postsToTransformsDefault(result.posts));
				this.viewMoreContainer.notifyDataSetChanged();
				this.showSuccess();
				Logger.debug(TAG, "");
			} else {
				this.showSuccess();
			}
			this.showRefreshResult(this.postsCount);
		}
	}

	/**
	 * A failed more-videos request shows the empty-result tip with a count of 0.
	 */
	protected void onLoadError(VolleyError error) {
		this.showRefreshResult(0);
	}

	/**
	 * The tip runnable is posted on the header view's own queue, which the handler cleanup in
	 * onDestroyView does not reach, so it checks the field for null again. Hiding uses INVISIBLE,
	 * so the header keeps its height.
	 */
	private void showRecommendTips(final boolean show, long delayMs) {
		if (this.viewCreated && this.ptrHeaderView != null) {
			this.ptrHeaderView.postDelayed(new Runnable() {
				@Override 
				public void run() {
					if(VideoFragment.this.ptrHeaderView != null) {
						VideoFragment.this.ptrHeaderView.findViewById(R.id.recommend_result_tips)
						.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
					}
				}
			}, delayMs);
		}
	}

	/**
	 * Fills the tip with the count and shows it. After 2000 ms when there are posts, or 1000 ms
	 * when there are none, it ends the refresh and load-more states and hides the tip 600 ms
	 * later. Example: 5 posts gives the complete message with 5, the stop at 2000 ms and the tip
	 * hidden at about 2600 ms.
	 */
	private void showRefreshResult(int newPostsCount) {
		if (!this.viewCreated) {
			return;
		}
		this.showSuccess();
		if (this.ptrHeaderView != null) {
			int delayMs = newPostsCount > 0 ? 2000 : 1000;
			String msg = String.format(getString(newPostsCount > 0 
					? R.string.s_pull_refresh_complete
							: R.string.s_pull_refresh_empty), newPostsCount);
			((TextView)this.ptrHeaderView.findViewById(R.id.recommend_result_tips)).setText(msg);
			this.showRecommendTips(true, 10);
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!VideoFragment.this.viewCreated) {
						return;
					}
					if (VideoFragment.this.swipeLayout != null) {
						VideoFragment.this.swipeLayout.setRefreshing(false);
						VideoFragment.this.swipeLayout.setLoadingMore(false);
					}
					VideoFragment.this.showRecommendTips(false, 600);
				}
			}, delayMs);
		}
	}

	/**
	 * Immediate version of the stop in showRefreshResult; comment requests call it on success and
	 * on failure.
	 */
	private void stopRefreshing() {
		if (this.swipeLayout != null) {
			this.swipeLayout.setRefreshing(false);
			this.swipeLayout.setLoadingMore(false);
		}
	}

	@Override
	protected void onCommentCommitted() {
		super.onCommentCommitted();
	}

	/**
	 * Applies app-wide interaction events to the post in place when their id matches the current
	 * post, avoiding a refetch; events for other posts are ignored.
	 */
	private InteractionManager.InteractionListenerAdapter postActionListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onStringEvent(String topicType, long topicId) {
			// A tag follow matching the post's tagId marks both the post and its topic attachment
			// as followed, then redraws the bars, which rebuilds the topic row.
			if ("tag".equalsIgnoreCase(topicType) 
					&& post != null 
					&& post.tagId == topicId) {
				post.tagFollow = 1;
				post.topicAttach.following = 1;
				refreshOperateBars();
			}
		}
		@Override
		public void onStringRemoved(String topicType, long topicId) {
			if ("tag".equalsIgnoreCase(topicType) 
					&& post != null 
					&& post.tagId == topicId) {
				post.tagFollow = 0;
				post.topicAttach.following = 0;
				refreshOperateBars();
			}
		}
		// --- 收藏帖子回调 ---
		@Override
		public void onLikeChanged(TransformItemView itemView, long postId, boolean isPostInfoItem) {
			// Sets the like state and raises the count locally. If the header bar started the
			// like, it reports one analytics click and clears the flag.
			if (VideoFragment.this.viewCreated && VideoFragment.this.post != null 
					&& postId == VideoFragment.this.post.id) {
				VideoFragment.this.post.liked = 1;
				VideoFragment.this.post.likeCnt ++;
				refreshLikeInfo();
				if (shouldReportClick) {
					UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams("视频详情-收藏"));
					setShouldReportClick(false);
				}
			}
		}
		// --- 取消收藏帖子回调 ---
		@Override
		public void onPraiseChanged(TransformItemView itemView, long postId, boolean isPostInfoItem) {
			// Reverse of onLikeChanged: clears the like and lowers the count, without an analytics
			// report.
			if (VideoFragment.this.viewCreated && VideoFragment.this.post != null 
					&& postId == VideoFragment.this.post.id) {
				VideoFragment.this.post.liked = 0;
				VideoFragment.this.post.likeCnt --;
				refreshLikeInfo();
			}
		}
		// --- 帖子点赞回调 ---
		@Override
		public void onItemUpdated(TransformItemView itemView, long postId, boolean isPostInfoItem) {
			// Praise counterpart of onLikeChanged, using isUp and upCnt and the same one-time
			// report.
			if(!VideoFragment.this.viewCreated) {
				return;
			}
			if (VideoFragment.this.post != null 
					&& postId == VideoFragment.this.post.id) {
				VideoFragment.this.post.isUp = 1;
				VideoFragment.this.post.upCnt ++;
				refreshPraiseInfo();
				
				if (shouldReportClick) {
					UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams("视频详情-点赞"));
					setShouldReportClick(false);
				}
			}
		}
		// --- 取消帖子点赞回调 ---
		@Override
		public void onItemStateChanged(TransformItemView itemView, long postId, boolean isPostInfoItem) {
			// Clears praise and lowers upCnt, with no report.
			if (!VideoFragment.this.viewCreated) {
				return;
			}
			if (VideoFragment.this.post != null 
					&& postId == VideoFragment.this.post.id) {
				VideoFragment.this.post.isUp = 0;
				VideoFragment.this.post.upCnt --;
				refreshPraiseInfo();
			}
		}
		// --- 帖子评论点赞回调 ---
		@Override
		public void onCommentLikeChanged(View itemView, long postId, long commentId, boolean isUp) {
			// Updates the matching comment in the adapter by comment id; postId is not compared.
			if (VideoFragment.this.viewCreated 
					&& VideoFragment.this.commentAdapter != null) {
				commentAdapter.updateUpStatusInList(null, commentId, isUp);
			}
		}
		// --- 取消帖子评论点赞回调 ---
		@Override
		public void onCommentPraiseChanged(View itemView, long postId, long commentId, boolean isUp) {
			if (VideoFragment.this.viewCreated 
					&& VideoFragment.this.commentAdapter != null) {
				commentAdapter.updateUpStatusInList(null, commentId, isUp);
			}
		}
		// --- 评论帖子成功回调 ---
		@Override
		public void onCommentAdded(long postId, long commentId) {
			// Resets the page index and reloads from the start with shouldRefresh, so the page
			// covers every loaded comment plus one and replaces the list. Example: 40 loaded gives
			// a request for 41.
			if(!VideoFragment.this.viewCreated) {
				return;
			}
			if (VideoFragment.this.post != null 
					&& postId == VideoFragment.this.post.id) {
				VideoFragment.this.resetPageIndex();
				VideoFragment.this.post.commentCnt ++;
				refreshLikeInfo();
				VideoFragment.this.loadComments(false, true, true);
				notifyCommitCommentCallback(true);
			}
		}
		// --- 取消评论帖子成功回调 ---
		@Override
		public void onCommentDeleted(long postId, long commentId) {
			// Same reload as onCommentAdded after the comment count is lowered.
			if (!VideoFragment.this.viewCreated) {
				return;
			}
			if (VideoFragment.this.post != null 
					&& postId == VideoFragment.this.post.id) {
				VideoFragment.this.resetPageIndex();
				VideoFragment.this.post.commentCnt --;
				refreshLikeInfo();
				VideoFragment.this.loadComments(false, true, true);
				notifyCommitCommentCallback(true);
			}
		}
		// --- 删除帖子成功回调 ---
		@Override
		public void onPostDeleted(long postId) {
		}
		// --- 删除帖子评论成功回调 ---
		public void onCommentDeleted(long commentId) {
			if (!VideoFragment.this.viewCreated) {
			}
		}
		// --- 帖子修改元数据成功回调 ---
		@Override
		public void onPostMetasLoaded(PostMetas postMetas) {
			if (VideoFragment.this.viewCreated) {
				Logger.debug(TAG, "onMetaInfoUpdate");
			}
		}
		// --- 关注拉取到最新的Topic数据---
		@Override
		public void onTopicsLoaded(Topics topics, int scene) {
		}
	};

	/**
	 * When loadMore is true, the cursor is the last comment's id if there are comments, otherwise
	 * 0, which starts from the beginning. shouldRefresh with a non-empty adapter asks for count+1
	 * instead of 20. loadInit replaces the list; otherwise the results are appended.
	 */
	private void loadComments(final boolean loadMore, final boolean loadInit, final boolean shouldRefresh) {
		long lastPostId = 0;
		int commentsCount = this.commentAdapter.getCommentCount();
		if (loadMore) {
			if (commentsCount > 0) {
				lastPostId = this.commentAdapter.getLastCommentId();
			}
		}
		int pageSize = 20;
		if (!this.commentAdapter.isEmpty() && shouldRefresh) {
			pageSize = this.commentAdapter.getCommentCount() + 1;
		}
		// The page index rises on every call and is reset only by the comment added or deleted
		// events.
		this.increasePageIndex();
		DailyApi.getComments(UserManager.getInstance().getToken(), this.post.id, pageSize, lastPostId, 0, 0, 
				new ApiCallback<CommentsResult>() {
			@Override
			public void onResponse(CommentsResult result) {
				if (!VideoFragment.this.viewCreated) {
					return;
				}
				if (result != null && result.comments != null) {
					if (result.comments.isEmpty() 
							&& VideoFragment.this.getPageIndex() == 1) {
					}
					if (loadInit) {
						VideoFragment.this.commentAdapter.setComments(result.comments);
					} else {
						VideoFragment.this.commentAdapter.appendComments(result.comments);
					}
				}
				// On a first-page load, an empty list or a missing result shows the empty state
				// and turns off load-more, which is turned on again only when the view is
				// recreated.
				if (!loadMore) {
					if (VideoFragment.this.commentAdapter.getCommentCount() <= 0 
							|| (result == null || result.comments == null)) {
						VideoFragment.this.commentAdapter.setEmptyState();
						VideoFragment.this.swipeLayout.setLoadMoreEnabled(false);
					}
				}
				VideoFragment.this.commentAdapter.notifyDataSetChanged();
				VideoFragment.this.stopRefreshing();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!VideoFragment.this.viewCreated) {
					return;
				}
				VideoFragment.this.stopRefreshing();
			}
		});
	}

	/**
	 * Success and failure both call bindComments, so reloadPage runs once this request ends,
	 * unless the view is gone by then.
	 */
	private void loadHotComments(boolean isLoad, final boolean isRefresh) {
		if (!this.viewCreated || this.post == null) {
			return;
		}
		DailyApi.getHotComments(UserManager.getInstance().getToken(), this.post.id, 
				new ApiCallback<CommentsResult>() {
			@Override
			public void onResponse(CommentsResult result) {
				if (!VideoFragment.this.viewCreated) {
					return;
				}
				if (result != null && result.comments != null) {
					VideoFragment.this.bindComments(result.comments);
				} else {
					VideoFragment.this.bindComments((Comments) null);
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!VideoFragment.this.viewCreated) {
					return;
				}
				VideoFragment.this.bindComments((Comments) null);
			}
		});
	}

	/**
	 * Hands the hot comments to the adapter, or null on failure, then reloads the rest of the
	 * page.
	 */
	private void bindComments(Comments aComments) {
		if (this.commentAdapter != null) {
			this.commentAdapter.setHotComments(aComments);
		}
		this.reloadPage();
	}

	@Override
	public void addComponent(in.srain.cube.app.lifecycle.LifeCycleComponent e) {

	}

	// ---listeners and callbacks---
	private OperateItemBar.OperateBarItemClickAdapter operateBarListener = new OperateItemBar.OperateBarItemClickAdapter() {
		// The click does nothing without a MainFragment instance; a logged-out user is sent to
		// login instead of the comment input.
		@Override
		public void onCommentHintClick() { // 评论请求
			if (VideoFragment.this.viewCreated) {
				Logger.debug(TAG, "onCommentRequestClick");
				MainFragment mainFrag = MainFragment.getInstance();
				if (mainFrag != null) {
					if (!mainFrag.isUserLogin()) {
						mainFrag.openLogin(FSMain.getInstance());
					} else {
						if (VideoFragment.this.post != null) {
							notifyOnCommentRequestClick();
						}
					}
				}
			}
		}
		
		// Stops playback before opening the full comment page.
		@Override
		public void onCommentClick() { // 进入评论列表
			if (VideoFragment.this.viewCreated) {
				VideoParser.getInstance().releaseAllVideos();
				Logger.debug(TAG, "onCommentClick");
				if (VideoFragment.this.post != null) {
					AppNavigator.showCommentPage(VideoFragment.this.post);
				}
			}
		}
		
		@Override
		public void onShareClick() { // 分享
			if (VideoFragment.this.viewCreated) {
				Logger.debug(TAG, "onShareClick");
				if (VideoFragment.this.activity != null) {
					ShareHelper.getInstance().showShareDialog(VideoFragment.this.activity, VideoFragment.this.post);
				}
			}
		}
		
		// Bottom-bar likes clear the report flag, so the onLikeChanged event that follows sends no
		// analytics event.
		@Override
		public void onLikeClick() { // 收藏
			if (VideoFragment.this.viewCreated) {
				VideoFragment.this.setShouldReportClick(false);
				VideoFragment.this.doLike();
			}
		}
		
		public void onPraiseClick() {
			if (!VideoFragment.this.viewCreated) {
				
			}
		}
	};

	/**
	 * Header bar clicks set the report flag before the action, so the matching listener event
	 * reports once; share reports at once instead.
	 */
	private OperateItemBar01.OperateTabItem01ClickListener operateBar01Listener = new OperateItemBar01.OperateTabItem01ClickListener() {
		@Override
		public void onPraiseClick() { // 点赞
			if (VideoFragment.this.viewCreated) {
				VideoFragment.this.setShouldReportClick(true);
				cancelLike();
			}
		}
		@Override
		public void onLikeClick() { // 收藏
			if (VideoFragment.this.viewCreated) {
				VideoFragment.this.setShouldReportClick(true);
				doLike();
			}
		}
		@Override
		public void onShareClick() { // 分享
			if (VideoFragment.this.viewCreated) {
				if (VideoFragment.this.activity != null) {
					UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams("视频详情-分享"));
					ShareHelper.getInstance().showShareDialog(VideoFragment.this.activity, VideoFragment.this.post);
				}
			}
		}
	};
	// ---operate bar---
	private OperateItemBar operateItemBar2;

	// ---operate bar ---
	private OperateItemBar01 operateItemBar01;
}
