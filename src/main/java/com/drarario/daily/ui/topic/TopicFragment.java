/*
 * Shows one topic's detail page: a header with the topic's cover, title, description and follow
 * button, above a pull-to-zoom list of the topic's posts. loadData2 starts two requests at once.
 * getTagInfo fills the topic field and binds the header and title bar. getZhidingPosts collects
 * rows into pendingTransforms and then starts the getTagPosts page request. That request's bind
 * resets the adapter, puts a push-remind placeholder first and the pending rows at index 1. Scroll
 * progress drives the title fade, the cover scale and whether the title bar's right button follows
 * or shares. Follow changes and publish events arrive through listeners on singletons, registered
 * in onViewCreated and removed in onDestroyView.
 */
package com.drarario.daily.ui.topic;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.ListScrollTracker;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.cache.PostCacheReader;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.push.PushReminder;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.TransformExceptionFragment;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.home.optimize.EmptyTransformListener;
import com.drarario.daily.ui.home.optimize.TransformAdapter;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.user.ZoomView;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.pullzoom.PullToZoomBase;
import com.drarario.daily.view.pullzoom.PullToZoomListViewEx;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;

/**
 * The fragment is itself the refresh and load-more listener of swipeLayout. Its onLoadMore reloads
 * the whole page, while paging goes through the list's own LoadMoreHandler.
 */
public class TopicFragment extends TransformUIFragment {

	private static final String TAG = TopicFragment.class.getSimpleName();

	/**
	 * Argument key read as a long in onCreate; without arguments topicId keeps its default of -1.
	 */
	public static final String PARAM_TOPIC_ID = "param_topic_id";

	protected SwipeToLoadLayout swipeLayout;

	private PullToZoomListViewEx listView;

	private TransformAdapter postAdapter;

	private Topic topic;

	private View headerView, footerView;

	private TopicHeaderView topicHeaderView;

	private RootHeaderView rootHeaderView;

	private MainThreadHandler uiHandler;
	private ImageLoader imageManager;

	/**
	 * Tag id sent to every topic API call and compared by interceptUrl.
	 */
	private long topicId = -1;

	/**
	 * Rows from getZhidingPosts, held until the tag-post list arrives. They are inserted into the
	 * adapter only on non-load-more binds, and cleared at the start of each loadData2.
	 */
	private Transforms pendingTransforms = new Transforms();

	private int headerHeight = 0;
	private int topicDescHeight = 0;
	private ZoomView zoomView;
	private int loadedPostCount = 0;
	/**
	 * Set true after a successful follow toggle. The next getTagInfo response reads it to pick the
	 * default push state and to flag a follow change, then resets it to false.
	 */
	private boolean forceReload = false;	
	/**
	 * Progress from ListScrollTracker, updated in onScroll. The code compares it with the range 0
	 * to 0.3 for cover scaling, and against 1, where the right title button switches from share to
	 * follow.
	 */
	private float scrollFraction = 0;
	private Matrix picMatrix = new Matrix();
	private Matrix baseMatrix = new Matrix();
	/**
	 * Set when the right button follows the topic at full scroll, so the next full-scroll tap
	 * toggles follow again instead of sharing; cleared whenever progress drops below 1.
	 */
	private boolean shareArmed = false;
	/**
	 * Ensures the toolbar takes the cover drawable as its background only once, the first time
	 * bindTopic finds one.
	 */
	private boolean toolbarBackgroundSet = false;

	private boolean pullZoomTriggered = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set in onAttach because createContentView later copies these labels into the adapter,
		// and onAttach runs before view creation.
		homeUiType = "话题详情页";
		readFrom = "话题详情页";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		uiHandler = new MainThreadHandler();

		if (getArguments() != null) {
			// getLong returns 0 if the key is absent from non-null arguments.
			topicId = getArguments().getLong(PARAM_TOPIC_ID);
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		// The shaped image loader is shared with the adapter created below.
		imageManager = ImageShapes.createImageLoader(getHostContext(), this);
		imageManager.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

		View rootView = layoutInflater.inflate(getLayoutId(), null);

		listView = (PullToZoomListViewEx) rootView.findViewById(R.id.swipe_target);
		loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry reloads both topic info and posts, not only the request that failed.
				showLoading();
				TopicFragment.this.loadData2();
			}

		});

		swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		// Pull-to-refresh is off; releasing a pull-zoom on the header triggers the reload instead.
		swipeLayout.setRefreshEnabled(false);

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll callbacks can arrive while the view is torn down, when the adapter and
				// header fields are null.
				if (!viewCreated) {
					return;
				}

				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					Logger.debug(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					// When scrolling stops, image loading resumes and the adapter binds again. The
					// root header's top posts refresh only if the list is back at its first row.
					// The posts now on screen are handed to the post cache.
					postAdapter.setBindOnScrollStateIdle(true, TAG);

					// resume image
					if (null != postAdapter) {
						ArrayList<Post> posts = postAdapter.getDisplayingPosts();
						if (postAdapter.isAtFirstPosition()) {
							rootHeaderView.notifyRefreshHeaderTopPostsView();
						}

						if (null != posts && !posts.isEmpty()) {
							// 列表滚动结束，缓存显示过的Post对象
							PostCacheReader.getInstance().cachePosts(posts, TAG);
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// pause image
					Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					// Touch scrolling and fling pause image work and stop the adapter from binding
					// at full cost until the list is idle again.
					ImageLoader2.onTouchScroll(context, TAG);
					postAdapter.setBindOnScrollStateIdle(false, TAG);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					Logger.debug(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					postAdapter.setBindOnScrollStateIdle(false, TAG);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The topic is null until the first getTagInfo response, and everything below
				// reads it.
				if (!viewCreated || null == topic) {
					return;
				}

				scrollFraction = ListScrollTracker.updateScrollProgress(view, firstVisibleItem);
				Logger.debug(TAG, "" + firstVisibleItem + " - " + visibleItemCount + " - " + totalItemCount);

				if (null != postAdapter) {
					postAdapter.setDisplayRange(firstVisibleItem, visibleItemCount);
				}
				
				// Title fades as the list scrolls, e.g. progress 0.25 gives alpha 0.75.
				topicHeaderView.titleTextView.setAlpha(1 - scrollFraction);

				// The cover shrinks only across the first 30% of progress, so the scale bottoms
				// out at 0.7; past 0.3 the last applied scale stays. E.g. progress 0.2 scales it
				// to 0.8.
				if (scrollFraction >= 0 && scrollFraction <= 0.3){
					scaleTopicPic(1 - scrollFraction);
				}
				if (null != titleBar) {
					updateTitleBar(scrollFraction, topic.isFollowed());	
				}
				
				// In all three branches the button's second flag ends up equal to
				// topic.isShareable().
				if (scrollFraction < 1 && topic != null && !topic.isShareable()) {
					titleBar.setButtonEnable(true, false);	
				} else {					
					if (topic.isShareable()) {
						titleBar.setButtonEnable(true, true);	
					} else {
						titleBar.setButtonEnable(true, false);	
					}
				}
				
				// Leaving full scroll disarms the follow-again behaviour of the right button.
				if (scrollFraction < 1){
					shareArmed = false;
				}

			}
		});

		listView.setOnPullZoomListener(new PullToZoomBase.PullZoomListener() {

			@Override
			public void onPullZooming(int state) {
			}

			@Override
			public void onPullZoomEnd() {
				if (!pullZoomTriggered) {
					pullZoomTriggered = true;
				}
				// A pull-zoom release reloads the whole page through loadData2, acting as the
				// refresh.
				onLoadMore();
			}
		});

		// Starts the list as not empty with more to load, so the footer can trigger the first
		// load-more.
		listView.loadMoreFinish(false, true);
		listView.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				boolean loadMore = true;
				// Appends the next page; loadPosts uses the adapter's last post id as the cursor.
				loadPosts(loadMore, false);
			}
		});

		headerView = layoutInflater.inflate(R.layout.fragment_topic_header, null);

		topicHeaderView = (TopicHeaderView) headerView.findViewById(R.id.topic_header);
		topicHeaderView.setOnTopicOperatorListener(new TopicHeaderView.OnTopicOperatorListener() {
			@Override
			public void onFollowClick(long tagId) {
				// Push settings are checked before the follow request goes out.
				PushReminder.getInstance().checkPushEnabled();
				toggleFollow(tagId);
			}
		});
		topicHeaderView.setOnTopicDescHeightListener(new TopicHeaderView.OnTopicDescHeightListener() {
			@Override
			public void onDescHeightChanged(int height) {
				// The description height changes the header height, which needs the activity for
				// screen metrics, so it is applied only while the view exists and the fragment is
				// added.
				if (viewCreated && isAdded()) {
					topicDescHeight = height;
					updateHeaderLayoutParams();
				}
			}
		});

		rootHeaderView = (RootHeaderView) headerView.findViewById(R.id.root_header);

		// Inflated against listView for its layout params but not attached; setZoomView attaches
		// it.
		zoomView = (ZoomView) layoutInflater.inflate(R.layout.view_user_home_zoom_box, listView, false);
		
		// The header's picture view shares picMatrix, so scaleTopicPic changes show through it
		// without setting it again.
		topicHeaderView.topicPicView.setMatrix(picMatrix);

		footerView = layoutInflater.inflate(R.layout.layout_footer_view, null, false);

		postAdapter = new TransformAdapter(context, imageManager);
		postAdapter.setUIType(homeUiType);
		postAdapter.setReadFrom(readFrom);
		postAdapter.setSubscribeFrom(subscribeFrom);
		postAdapter.setSubscribeFrom("话题详情页-%1$s");
		postAdapter.setUnInterestReportEnable(transformParam.unInterestReportEnable);
		postAdapter.setAboveHeaderTopicWithSubscribeView(transformParam.aboveHeaderSubscribeEnable);
		postAdapter.setItemAboveHeadType(1);
		postAdapter.setListener(new EmptyTransformListener() {

			@Override
			public void onTransformClick(View view, Transform transform) {
				if (!viewCreated || null == view || null == transform) {
					return;
				}
				// the push-remind placeholder post (id -10000) is not clickable
				boolean highGroup = !transform.isPost() || null == transform.post || -10000 != transform.post.id;
				if (!highGroup) {
					return;
				}
				// The read source is reported as community or topic page; before the topic loads
				// it falls back to false.
				UmengReporter.setReadFrom(AnalyticsParams.communityOrTopicPage(null != topic ? topic.isCommunity() : false));
				TransformDispatcher.dispatchItem(FSMain.getInstance(), view, transform, homeUiType);
			}

			@Override
			public void onTransformBound(View view, Transform transform) {
			}
			
			@Override
			public void onPostItemAction(View parent, View child, Post post, String authorId) {
				if (null != FSMain.getInstance()) {
					DialogUtils.showInterestReasonDialog(FSMain.getInstance(), post, new DialogUtils.ReasonResultListener() {
						@Override
						public void onReasonResult(Post post, boolean result) {
							// A false result from the reason dialog removes that post from the
							// list at once.
							if (null != postAdapter && !result) {
								postAdapter.removePost(post.id);
							}
						}
					});
				}
			}
			
			@Override
			public void onItemExposed(View view, final boolean result) {
				// The request sends the inverse of result. Only a successful response sets the
				// adapter's push state to result, and an error leaves it as it was.
				boolean setPush = !result;
				InteractionManager.getInstance().setUserPushed(setPush, topic.id, new ApiCallback<BooleanResult>() {
					@Override
					public void onResponse(BooleanResult booleanResult) {
						if (null != postAdapter) {
							postAdapter.setPushState(result, false);
						}
					}
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
			}
			
		});

		listView.setAdapter(postAdapter);
		// Header, zoom box and footer are attached after the adapter so the pull-zoom list wraps
		// the adapter's rows.
		listView.setHeaderView(headerView);
		listView.setHideHeader(false);
		listView.setZoomView(zoomView);
		listView.setLoadMoreView(footerView);

		return rootView;
	}

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.transparent);
	}

	private void updateHeaderLayoutParams() {
		if (!viewCreated || !isAdded()) {
			return;
		}
		// E.g. a base header dimension of 200px plus a 60px description gives a 260px header.
		headerHeight = (int) this.getResources().getDimension(R.dimen.user_topic_header_height) + topicDescHeight;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		// The header always spans the full screen width in pixels.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, headerHeight);
		listView.setHeaderLayoutParams(params);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A page-view event fires every time the view is created, including after returning from
		// the back stack.
		UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams("话题详情页"));
		
		// Sharing stays disabled until bindTopic or onScroll knows whether the topic is shareable.
		titleBar.setButtonEnable(true, false);	
		
		// A transparent title bar overlays the cover. The titles stay hidden and empty until
		// bindTopic sets the topic name.
		titleBar.background(R.color.transparent);
		titleBar.setLeftTitleColor(R.color.color_white_no_1_all_textcolor);
		titleBar.bottomLineEnable(false);
		titleBar.setLeftImageRes(R.drawable.back_game);

		titleBar.setRightButtonRes(R.drawable.topic_share_icon, "");

		titleBar.setTopicTitleBar(true);
		titleBar.titleTextView().setVisibility(View.INVISIBLE);
		titleBar.leftTitleTextView().setVisibility(View.INVISIBLE);
		titleBar.setLeftTitle("");

		titleBar.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!viewCreated || null == topic) {
					return;
				}

				// At full scroll an unfollowed topic is followed and shareArmed is set. A second
				// tap while armed toggles follow again and disarms. Otherwise, including any tap
				// below full scroll, the button shares.
				if (scrollFraction >= 1 && !topic.isFollowed()) {
					PushReminder.getInstance().checkPushEnabled();
					toggleFollow(topic.id);
					shareArmed = true;
				} else if (scrollFraction >= 1 && shareArmed) {
					PushReminder.getInstance().checkPushEnabled();
					toggleFollow(topic.id);
					shareArmed = false;
				} else {
					if (topic.isShareable()){
						// The share dialog takes a Post, so one is built from topic fields;
						// shareUrl becomes an empty string when the topic has none.
						Post post = new Post();
						post.shareUrl = StringUtils.isEmpty(topic.topicShareUrl) ? "" : topic.topicShareUrl;
						post.imageSmall = topic.cover;
						post.title = topic.name;
						post.shareExcerpt = topic.desc;
						post.excerpt = topic.desc;
						post.authorName = topic.desc;
						post.canShare = topic.canShare;
						ShareHelper.getInstance().showShareDialog(getActivity(), post);
					}
				}
			}
		});

		// Paired with the removals in onDestroyView, so each created view holds exactly one
		// registration per singleton.
		InteractionManager.getInstance().addListener(followListener);
		PublishDispatcher.getInstance().addListener(publishListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Listeners are unregistered from the singletons here and registered again in
		// onViewCreated.
		InteractionManager.getInstance().removeListener(followListener);
		PublishDispatcher.getInstance().removeListener(publishListener);

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}

		if (isNotNull(listView)) {
			// Detaching listeners and the adapter first stops callbacks into fields that are about
			// to become null.
			listView.setOnScrollListener(null);
			listView.setOnPullZoomListener(null);
			listView.setLoadMoreHandler(null);
			listView.setLoadMoreUIHandler(null);
			listView.setAdapter(null);
			listView = null;
		}

		if (isNotNull(postAdapter)) {
			postAdapter.setListener(null);
			postAdapter.releaseAdapter();
			postAdapter = null;
		}

		if (isNotNull(uiHandler)) {
			// Cancels any pending finishRefreshing runnable before the handler is dropped.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}

		if (isNotNull(topicHeaderView)) {
			topicHeaderView.setOnTopicDescHeightListener(null);
			topicHeaderView.setOnTopicOperatorListener(null);
			topicHeaderView = null;
		}

		if (isNotNull(rootHeaderView)) {
			rootHeaderView.setImageLoader(null);
			rootHeaderView.releaseView();
			rootHeaderView = null;
		}

		if (isNotNull(imageManager)) {
			imageManager = null;
		}
		
		if (isNotNull(zoomView)) {
			zoomView = null;
		}

		if (isNotNull(swipeLayout)) {
			swipeLayout.setOnRefreshListener(null);
			swipeLayout.setOnLoadMoreListener(null);
			swipeLayout = null;
		}

		if (isNotNull(topic)) {
			// Clearing the topic makes onScroll and the right-button handler return early until a
			// new getTagInfo response arrives.
			topic = null;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean interceptUrl(String clickUrl) {
		// True for an empty url or one equal to the topic id as text, e.g. topicId 42 matches
		// "42".
		return StringUtils.isEmpty(clickUrl) ? true : clickUrl.equalsIgnoreCase(topicId + "");
	}

	@Override
	protected void loadData2() {
		if (null != pendingTransforms) {
			// Cleared first so pinned rows from an earlier load are not inserted twice.
			pendingTransforms.clear();
		}
		// The two requests run in parallel and may finish in either order; posts can bind before
		// the topic is known.
		loadTopicInfo();
		loadTopicPosts();
	}

	private void bindTopic(Topic topic, boolean followChanged) {
		// Callers always pass the topic field itself, so this.topic and the parameter are the same
		// object. Any exception stops the rest of the binding and is only printed.
		if (topic != null) {

			try {
				titleBar.setLeftTitle(topic.name);

				topicHeaderView.setData(topic, followChanged);
				zoomView.setData(topic.bigCover);

				if (!toolbarBackgroundSet && isNotNull(zoomView) && zoomView.getDrawable() != null) {
					titleBar.setToolBarBackground(zoomView.getDrawable());
					toolbarBackgroundSet = true;
				}

				titleBar.rightTextView().setSelected(this.topic.isFollowed());
				// At full scroll onScroll manages the button instead.
				if (scrollFraction < 1) {					
					titleBar.setButtonEnable(true, topic.isShareable());	
				} 
				setCreatePostLevel(topic.createPostLevel);
				setCommunityMode(topic.isCommunity());
				setUgc(topic.ugc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadTopicPosts() {
		DailyApi.getZhidingPosts(UserManager.getInstance().getToken(), topicId, new ApiCallback<PostsResult>() {
			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {

					// Success or failure, refreshPostList still runs, so the main list loads even
					// when this request fails.
					if (result != null && result.data != null && result.data.posts != null) {
						Transforms transforms = TransformBuilder.postsToTransforms(result.data.posts, true);
						if (transforms != null) {
							pendingTransforms.addAll(transforms);
						}
					}
					refreshPostList();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (viewCreated) {
					refreshPostList();
				}
			}
		});
	}

	private void refreshPostList() {
		boolean loadMore = false;
		loadPosts(loadMore, true);
	}

	private void loadTopicInfo() {
		DailyApi.getTagInfo(UserManager.getInstance().getToken(), topicId, new ApiCallback<TopicResult>() {
			@Override
			public void onResponse(TopicResult result) {
				if (viewCreated) {
					// Success is shown before the body is checked, so an empty body leaves the old
					// topic in place.
					showSuccess();

					if (result != null && result.topic != null) {
						topic = result.topic;
						bindTopic(topic, forceReload);				
						
						// Right after a follow change the topic's default push setting is used;
						// otherwise its current one is.
						boolean pushState = forceReload ? topic.isDefaultPushOn() : topic.isPushOn();		
						postAdapter.setPushState(pushState, false);
						postAdapter.setFollowState(topic.isFollowed(), forceReload);
						
						forceReload = false;
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (viewCreated) {
					showError();
				}
			}
		});
	}

	private void loadPosts(final boolean loadMore, final boolean isRefresh) {
		if (!viewCreated || null == postAdapter) {
			return;
		}

		long tagId = topicId;
		// maxId is always 0; pid stays 0 for the first page and otherwise is the last post id
		// shown.
		long maxId = 0;
		long pid = 0;
		if (loadMore && postAdapter.hasTransforms()) {
			pid = postAdapter.getLastPostId();
		}
		// The page index is raised before the request and lowered again in onErrorResponse, so a
		// failed page does not skip one.
		increasePageIndex();
		DailyApi.getTagPosts(UserManager.getInstance().getToken(), tagId, maxId, pid, new ApiCallback<PostsResult>() {
			@Override
			public void onResponse(PostsResult result) {
				if (!viewCreated) {
					return;
				}
				if (null != result && null != result.data && null != result.data.posts) {
					loadedPostCount = result.data.posts.size();
					// updateLoadState runs before loadMoreFinish reads emptyResult and hasMore.
					updateLoadState(loadedPostCount);
					listView.loadMoreFinish(emptyResult, hasMore);
					
					// A page under 20 posts is taken as the last one, e.g. 12 posts hide the
					// footer.
					if (loadedPostCount < 20) {
						if (null != footerView) {
							listView.setHideFooter(true);
						}
					}

					// Reports not followed when the topic has not loaded yet.
					bindPostsResult(result, isRefresh, loadMore, topic != null && topic.isFollowed());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!viewCreated) {
					return;
				}
				decreasePageIndex();
				listView.loadMoreFinish(false, true);
				Logger.debug(TAG, "fail: " + error.toString());
			}
		});
	}

	public void bindPostsResult(PostsResult result, boolean isRefresh, boolean isLoadMore, boolean topicFollowd) {

		if (isRefresh) {
			// On a refresh the placeholder goes into the raw list first, so it becomes the first
			// row of the reset adapter.
			addPushRemindPost(result);
		}

		if (result != null && result.data != null && result.data.posts != null) {
			postAdapter.removeLoadMorePost();

			if (isLoadMore) {
				updateLoadState(result.data.posts.size());
			}
			
			if (loadedPostCount < 20) {
				if (null != footerView) {
					listView.setHideFooter(true);
				}
			}

			// Uses the same result list that addPushRemindPost may have grown by one placeholder.
			Transforms transforms = TransformBuilder.resultToTransforms(result, transformParam.transformInsertEnable, true, transformParam.transformAdapterUIType);
			if (isRefresh) {
				postAdapter.resetTransforms(transforms);
			} else {
				postAdapter.appendTransforms(transforms);
			}

			if (headerConfig != null && headerConfig.isHeaderViewEnable()) {
				postAdapter.setRootHeaderConfig(headerConfig, transformParam);
			}

			// Pending rows go at index 1, just after the first row, which on a refresh is the
			// placeholder; pages appended by load-more never get them.
			if (!isLoadMore) {
				if (null != pendingTransforms && !pendingTransforms.isEmpty()) {
					postAdapter.insertTransforms(1, pendingTransforms);
				}
			}

			postAdapter.notifyDataSetChanged();
			showSuccess();

		} else {

			showSuccess();
		}
		
		// Runs even when the result had no posts, so the refresh and load-more spinners always
		// stop.
		finishRefreshing(loadedPostCount, isLoadMore);
	}
	
	private void finishRefreshing(final int count, final boolean isLoadMore) {
		if (null == headerView) {
			return;
		}
		// The spinner lingers 2000ms after a page with posts and 1000ms after an empty one. The
		// delay is 0 when the recommend engine is off, e.g. 15 posts with the engine on wait 2s.
		int delay = (count > 0) ? 2000 : 1000;
		if (!transformParam.useRecommendEngine) {
			delay = 0;
		}
		if (null != uiHandler) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delayed run can fall after teardown; onDestroyView removes pending
					// callbacks, and this check covers the remaining window.
					if (!viewCreated) {
						return;
					}
					if (null != swipeLayout) {
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoadingMore(false);
					}
				}
			}, delay);
		}
	}
 
	/**
	 * Inserts the push-remind placeholder at index 0 of the server list before it becomes
	 * transforms, so it is the first row after a refresh. Its id -10000 is what onTransformClick
	 * filters out. result.data.posts must be non-null here.
	 */
	private void addPushRemindPost(PostsResult result) {
		Post post = new Post();
		post.id = -10000;
		post.type = "push_remind";
		result.data.posts.add(0, post);
	}

	private void toggleFollow(long topicId) {
		if (null == topic) {
			return;
		}

		// The current state goes to setTopicFollowed. Subscribe-source analytics are recorded only
		// when the topic is about to be followed.
		final boolean oldValue = topic.isFollowed();
		if (!oldValue) {
			UmengReporter.setSubscribeFrom("话题详情页");
		}
		InteractionManager.getInstance().setTopicFollowed(oldValue, topicId, new ApiCallback<BooleanResult>() {
			@Override
			public void onResponse(BooleanResult result) {
				if (!viewCreated || null == result) {
					return;
				}
				if (result.isSuccess()) {
					// On success the topic is fetched again so follow and push states come from
					// the server; forceReload changes how that response is bound. Errors change
					// nothing.
					forceReload = true;
					loadTopicInfo();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!viewCreated) {
					return;
				}
			}
		});
	}

	/**
	 * Reacts only to "tag" events for this topic, setting following to 1 or 0 locally and
	 * rebinding without a request. Like and praise changes both go to updateLikeState, and deleted
	 * posts leave the list.
	 */
	private InteractionManager.InteractionListenerAdapter followListener = new InteractionManager.InteractionListenerAdapter() {

		@Override
		public void onStringEvent(String type, long id) {
			if ("tag".equalsIgnoreCase(type)) {
				if (null != topic && topic.id == id) {
					topic.following = 1;
					// An added follow passes on forceReload; a removal always binds with
					// followChanged false.
					bindTopic(topic, forceReload);
				}
			}
		}

		@Override
		public void onStringRemoved(String type, long id) {
			if ("tag".equalsIgnoreCase(type)) {
				if (null != topic && topic.id == id) {
					topic.following = 0;
					bindTopic(topic, false);
				}
			}
		}

		@Override
		public void onLikeChanged(TransformItemView view, long postId, boolean result) {
			if (viewCreated && null != postAdapter) {
				postAdapter.updateLikeState(view, postId, result);
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView view, long postId, boolean result) {
			if (viewCreated && null != postAdapter) {
				postAdapter.updateLikeState(view, postId, result);
			}
		}

		@Override
		public void onPostPublished(long postId) {
		}

		@Override
		public void onPostDeleted(long postId) {
			if (viewCreated && null != postAdapter) {
				postAdapter.removePost(postId);
			}
		}

	};

	/**
	 * Each callback that acts checks isMatchingKey against this fragment's TAG, so only publishes
	 * started from this page are handled.
	 */
	private PublishDispatcher.PublishListener publishListener = new PublishDispatcher.PublishListener() {

		@Override
		public void onImageChooseFinished(String tag) {

		}

		@Override
		public void onPublishRequest(String key, Configuration config) {
			if (viewCreated && PublishDispatcher.getInstance().isMatchingKey(config, TAG)) {
				Logger.debug(PublishDispatcher.TAG, "callback.onPublishRequest：" + TAG);
				MainFragment mainFragment = MainFragment.getInstance();
				if (null != mainFragment) {
					mainFragment.restartCountdown();
				}
			}
		}

		@Override
		public void onPublishStarted(String tag, Configuration config) {
			if (!viewCreated) {
				return;
			}
		}

		@Override
		public void onPublishFinished(String tag, Configuration config) {
			if (viewCreated && PublishDispatcher.getInstance().isMatchingKey(config, TAG)) {
				Logger.debug(PublishDispatcher.TAG, "callback.onPublishFinished：" + TAG);
				MainFragment mainFragment = MainFragment.getInstance();
				if (null != mainFragment) {
					mainFragment.hideLoadToast();
					// A matching finished publish scrolls this page to the top and reloads it
					// through onConfigurationSaved, but only when the main fragment exists.
					onConfigurationSaved(config);
				}
			}
		}

		@Override
		public void onPublishFailed(String tag, Configuration config) {
			if (viewCreated && PublishDispatcher.getInstance().isMatchingKey(config, TAG)) {
				Logger.debug(PublishDispatcher.TAG, "callback.onPublishFaild：" + TAG);
				MainFragment mainFragment = MainFragment.getInstance();
				if (null != mainFragment) {
					mainFragment.hideLoadToast();
				}
			}
		}

	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onConfigurationSaved(Configuration config) {
		super.onConfigurationSaved(config);
		long releaseToTopicId = config.getReleaseToTopicId();
		// The key is built from the topic the post was released to; onReturnTop acts only if it
		// matches this page's key.
		String key = buildCacheKey(releaseToTopicId);
		onReturnTopRefresh(key, true);
	}

	@Override
	public void onReturnTop(String key, boolean fromHomeAction) {
		super.onReturnTop(key, fromHomeAction);
		if (viewCreated && buildCacheKey(getTransformValue()).equalsIgnoreCase(key)) {
			if (fromHomeAction) {
				// A home action jumps straight to the top; any other source scrolls smoothly.
				listView.setSelection(0);
			} else {
				listView.smoothScrollToPositionFromTop(0, 0);
			}
		}
	}

	@Override
	public void onReturnTopRefresh(String key, boolean fromHomeAction) {
		super.onReturnTopRefresh(key, fromHomeAction);
		onReturnTop(key, fromHomeAction);
		// Scrolls first, then reloads through onLoadMore and loadData2.
		onRefreshStateChanged(fromHomeAction);
	}

	@Override
	protected void onRefreshStateChanged(boolean fromHomeAction) {
		onLoadMore();
	}

	@Override
	protected void onLoadStateChanged(boolean loadMore) {

	}

	@Override
	public void onLoadMore() {
		// A full reload of topic info, pinned rows and the first page, not the next page.
		loadData2();
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_topic;
	}
	
	@Override
	protected Fragment createExceptionFragment() {
		if (null != postAdapter) {
			// Rows are cleared before the exception fragment is shown.
			postAdapter.clearTransforms();
		}		
		return new TransformExceptionFragment();
	}
	
	@Override
	protected void onExceptionHidden() {
		if (exceptionFragment != null) {
			exceptionFragment = null;
		}
		// Only subscribe-type pages reload topics; onLoadStateChanged does nothing here.
		if (isSubscribeType()) {
			InteractionManager.getInstance().reloadTopics();
			onLoadStateChanged(true);
		}
	}
	
	@Override
	protected void hideException() {
		super.hideException();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Reports no scrolling once the list has been released in onDestroyView.
		return null != listView && listView.canScrollVertically(direction);
	}

	@Override
	public void onFlingOver(int y, long deleyed) {
		if (null != listView) {
			listView.smoothScrollBy(0, y);
		}
	}
	
	/**
	 * Scales about the picture's center, e.g. a 120x120 view pivots at (60, 60). picMatrix is
	 * reset from baseMatrix each time, so scales replace each other: 0.8 then 0.9 gives 0.9, not
	 * 0.72.
	 */
	private void scaleTopicPic(float scaleRatio) {
		int[] values = new int[2];
		topicHeaderView.topicPicView.getLocationOnScreen(values);
		int centerX = topicHeaderView.topicPicView.getWidth() / 2;
        int centerY = topicHeaderView.topicPicView.getHeight() / 2;
        picMatrix.set(baseMatrix);
        picMatrix.postScale(scaleRatio, scaleRatio, centerX, centerY);
	}
}
