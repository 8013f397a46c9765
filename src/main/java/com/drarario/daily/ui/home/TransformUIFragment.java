/*
 * Base fragment for single-list feed screens that fetches one backend list and shows or hides an
 * overlay fragment over it. requestTransformsData picks a request method from
 * transformParam.interfaceCode. Each request method moves the page index, calls a DailyApi
 * endpoint with the user's token and passes the reply to handlePostsResult, handleTopicsResult or
 * handlePostGroupsResult; on failure it steps the index back and calls handleError. The overlay is
 * created lazily by the subclass and placed in the transform_exception_box container, driven by
 * UserManager login and follow events and by empty first pages. Listeners are registered in
 * onViewCreated and unregistered in onDestroyView, and callbacks do nothing once viewCreated is
 * false.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.PostGroupsResult;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.account.UserManager.TopicFollowListener;
import com.drarario.daily.logic.account.UserManager.UserListenerAdapter;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.post.feedlist.TransformFeedlistAppBarFragment;
import com.drarario.daily.util.Logger;

/**
 * 单列表状态基类
 */
public abstract class TransformUIFragment extends TransformFragment implements com.aspsine.swipetoloadlayout.OnLoadMoreListener,
		com.aspsine.swipetoloadlayout.OnRefreshListener, HomeCallback {

	private static final String TAG = TransformUIFragment.class.getSimpleName();

	/** 获取首页帖子数据流 */
	public static final int REQUEST_HOMEPOSTS_CODE = 1;

	/** 获取tag下帖子数据流 */
	public static final int REQUEST_TAGPOSTS_CODE = 2;

	/** 获取活动帖子数据流 */
	public static final int REQUEST_ACTIVITYPOSTS_CODE = 3;

	/** 获取推荐数据流 */
	public static final int REQUEST_RECOMMEND_CODE = 4;

	/** 获取推荐首页数据列表 */
	public static final int REQUEST_RECOMMENDINDEX_CODE = 5;

	/** 获取推荐关注数据 */
	public static final int REQUEST_RECOMMENDFOLLOW_CODE = 6;

	/** 获取原创帖子 */
	public static final int REQUEST_ORIGINALPOSTS_CODE = 7;

	/** 获取话题tag下的帖子数据流 */
	public static final int REQUEST_TAGPOSTS_TOPIC_CODE = 8;

	/** 获取精选帖子 */
	public static final int REQUEST_JINGXUANPOSTS_CODE = 9;

	/** 获取标签分类列表 */
	public static final int REQUEST_TAGCATEGORYSLIST_CODE = 10;

	/** 获取新鲜列表 */
	public static final int REQUEST_TAGFRESHLIST_CODE = 11;

	/** 获取更多列表 */
	public static final int REQUEST_TAGMORELIST_CODE = 12;

	/** 获取分组标签列表 */
	public static final int REQUEST_TAGGROUPTAGS_CODE = 13;

	/** 获取TAGLINE列表 */
	public static final int REQUEST_TAGLINE_CODE = 14;

	/** 获取TIMELINE */
	public static final int REQUEST_TIMELINE_CODE = 15;

	/** 获取未读帖子 */
	public static final int REQUEST_UNREADPOSTS_CODE = 16;

	/** 获取推荐标签 */
	public static final int RECOMMENDTAG_CODE = 17;

	/** 获取历史记录 */
	public static final int REQUEST_HISTORY_CODE = 18;

	/**
	 * Pull-action values sent to the recommend endpoints by getPullAction: a refresh sends 1 and a
	 * load more sends 0.
	 */
	protected static final int PULL_DOWN_VALUE = 1;
	protected static final int PULL_UP_VALUE = 0;

	/**
	 * Created by createExceptionFragment the first time it is needed, then kept, so the same
	 * instance is swapped in and out of the container.
	 */
	protected Fragment exceptionFragment = null;

	/** 头部view监听 */
	protected RootHeaderView.InnerViewClickListener headerListener;

	/**
	 * onDestroyView sets this back to null.
	 */
	public void setHeaderListener(RootHeaderView.InnerViewClickListener headerListener) {
		this.headerListener = headerListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected abstract int getLayoutId();

	/**
	 * Only called while exceptionFragment is null. If it returns null, showExceptionFragment and
	 * hideExceptionFragment do nothing.
	 */
	protected abstract Fragment createExceptionFragment();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Only fragments where isSpecialKindB() or isSubscribeType() holds watch login and follow
		// state. If UserManager's flag is unset when the view is built, the overlay shows at once,
		// before any event arrives.
		if (TransformUIFragment.this.isSpecialKindB() || TransformUIFragment.this.isSubscribeType()) {
			if (!UserManager.getInstance().isFlagSet()) {
				if (exceptionFragment == null) {
					exceptionFragment = createExceptionFragment();
				}
				showExceptionFragment(exceptionFragment);
			}
			UserManager.getInstance().addFollowListener(loginStateListener);
			UserManager.getInstance().addUserListener(userChangeListener);
		}

		// The app bar fragment is reached through its static getInstance and may be absent. The
		// cast needs the runtime object to be a FeedStateListener.
		TransformFeedlistAppBarFragment detailFragment = TransformFeedlistAppBarFragment.getInstance();
		if (detailFragment != null) {
			detailFragment.addListener((FeedStateListener) this);
		}
	}

	/**
	 * hideException calls this every time, even when no overlay was ever created.
	 */
	protected abstract void onExceptionHidden();

	/**
	 * Sign-in and login hide the overlay and logout shows it. Profile changes are ignored.
	 */
	private UserListenerAdapter userChangeListener = new UserListenerAdapter() {

		@Override
		public void onUserInfoChanged(User user) {
		}

		@Override
		public void onUserSignedIn(User user) {
			hideException();
		}

		@Override
		public void onUserLoggedOut() {
			showException();
		}

		@Override
		public void onUserLoggedIn(User user) {
			hideException();
		}
	};

	/**
	 * Reacts to follow changes rather than login. Followed hides the overlay and unfollowed shows
	 * it; followCount is not used.
	 */
	private TopicFollowListener loginStateListener = new TopicFollowListener() {

		@Override
		public void onFollowedChanged(boolean isFollowed, int followCount) {
			if (isFollowed) {
				hideException();
			} else {
				showException();
			}
		}
	};

	protected abstract void onRefreshStateChanged(boolean isRefresh);

	protected abstract void onLoadStateChanged(boolean isLoading);

	/**
	 * Undoes the registrations made in onViewCreated. The UserManager removals run for every
	 * fragment, although only some of them registered.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		TransformFeedlistAppBarFragment detailFragment = TransformFeedlistAppBarFragment.getInstance();
		if (detailFragment != null) {
			detailFragment.removeListener(this);
		}

		setHeaderListener(null);
		UserManager.getInstance().removeFollowListener(loginStateListener);

		UserManager.getInstance().removeUserListener(userChangeListener);
	}

	/**
	 * Drops the listener references after onDestroyView has already taken them out of UserManager.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (isNotNull(loginStateListener)) {
			loginStateListener = null;
		}

		if (isNotNull(userChangeListener)) {
			userChangeListener = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
	}

	@Override
	public void onConfigurationSaved(Configuration configuration) {
	}

	/**
	 * loadData2, onRefresh and onLoadMore are no-ops here, so swipe gestures fetch nothing unless
	 * a subclass overrides them.
	 */
	@Override
	protected void loadData2() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * loadMore true means load more and false means pull-down refresh. The analytics click event
	 * is sent before dispatch, so it fires even when the code matches no case.
	 * requestInterfaceCode only feeds the debug log and stays "UnKnow" for unmatched codes.
	 */
	protected void requestTransformsData(boolean loadMore) {
		if (AppConfig.DEBUG) {
			printUiParams(this.getClass().getSimpleName());
		}

		// The alias tells analytics which gesture caused the request: load more or pull-down
		// refresh.
		String pageAlias = loadMore ? "加载更多" : "下拉刷新";
		UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, pageAlias)));

		String requestInterfaceCode = "UnKnow";
		// Dispatch uses transformParam.interfaceCode, whose values match the REQUEST_*_CODE
		// constants above. Any other value only logs and sends nothing.
		switch (transformParam.interfaceCode) {
		case REQUEST_HOMEPOSTS_CODE: {
			requestInterfaceCode = "REQUEST_HOMEPOSTS";
			requestHomePosts(loadMore);
			break;
		}
		case REQUEST_TAGPOSTS_CODE: {
			requestInterfaceCode = "REQUEST_TAGPOSTS";
			requestTagPosts(loadMore);
			break;
		}
		case REQUEST_ACTIVITYPOSTS_CODE: {
			requestInterfaceCode = "REQUEST_ACTIVITYPOSTS";
			requestActivityPosts(loadMore);
			break;
		}
		case REQUEST_RECOMMEND_CODE: {
			requestInterfaceCode = "REQUEST_RECOMMEND";
			requestRecommend(loadMore);
			break;
		}
		case REQUEST_RECOMMENDINDEX_CODE: {
			requestInterfaceCode = "REQUEST_RECOMMENDINDEX";
			requestRecommendIndex(loadMore);
			break;
		}
		case REQUEST_RECOMMENDFOLLOW_CODE: {
			requestInterfaceCode = "REQUEST_RECOMMENDFOLLOW";
			requestRecommendFollow(loadMore);
			break;
		}
		case REQUEST_ORIGINALPOSTS_CODE: {
			requestInterfaceCode = "REQUEST_ORIGINALPOSTS";
			requestOriginalPosts(loadMore);
			break;
		}
		case REQUEST_TAGPOSTS_TOPIC_CODE: {
			requestInterfaceCode = "REQUEST_TAGPOSTS_TOPIC";
			requestTagPostsTopic(loadMore);
			break;
		}
		case REQUEST_JINGXUANPOSTS_CODE: {
			requestInterfaceCode = "REQUEST_JINGXUANPOSTS";
			requestJingxuanPosts(loadMore);
			break;
		}
		case REQUEST_TAGCATEGORYSLIST_CODE: {
			requestInterfaceCode = "REQUEST_TAGCATEGORYSLIST";
			requestTagCategoryList(loadMore);
			break;
		}
		case REQUEST_TAGFRESHLIST_CODE: {
			requestInterfaceCode = "REQUEST_TAGFRESHLIST";
			requestTagFreshList(loadMore);
			break;
		}
		case REQUEST_TAGMORELIST_CODE: {
			requestInterfaceCode = "REQUEST_TAGMORELIST";
			requestTagMoreList(loadMore);
			break;
		}
		case REQUEST_TAGGROUPTAGS_CODE: {
			requestInterfaceCode = "REQUEST_TAGGROUPTAGS";
			requestTagGroupTags(loadMore);
			break;
		}
		case REQUEST_TAGLINE_CODE: {
			requestInterfaceCode = "REQUEST_TAGLINE";
			requestTagLine(loadMore);
			break;
		}
		case REQUEST_TIMELINE_CODE: {
			requestInterfaceCode = "REQUEST_TIMELINE";
			requestTimeline(loadMore);
			break;
		}
		case REQUEST_UNREADPOSTS_CODE: {
			requestInterfaceCode = "REQUEST_UNREADPOSTS";
			requestUnreadPosts(loadMore);
			break;
		}
		case RECOMMENDTAG_CODE: {
			requestInterfaceCode = "RECOMMENDTAG";
			requestRecommendTag(loadMore);
			break;
		}
		case REQUEST_HISTORY_CODE: {
			requestInterfaceCode = "REQUEST_HISTORY";
			requestHistory(loadMore);
			break;
		}
		default: {
			Log.d(TAG, "please set RequestInterfaceCode");
			break;
		}
		}
		Logger.d(TAG, "requestTransformsData: " + requestInterfaceCode);
	}

	/**
	 * Shared cursor pattern. Refresh sends sinceId from getSinceId with maxId 0, and load more
	 * sends sinceId 0 with maxId from getMaxId. For example, a subclass returning 500 and 320
	 * sends (500, 0) on refresh and (0, 320) on load more; the defaults here give (0, 0) either
	 * way. The page index rises before the call and falls in onError, so a failed request does not
	 * count as a loaded page.
	 */
	protected void requestUnreadPosts(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getUnreadPosts(UserManager.getInstance().getToken(), sinceId, maxId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Same cursor pattern as requestUnreadPosts, scoped by getSecondaryId().
	 */
	protected void requestJingxuanPosts(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getJingxuanPosts(UserManager.getInstance().getToken(), getSecondaryId(), sinceId, maxId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * On failure decreasePageIndex undoes the increment, so retrying load more asks for the same
	 * page number again.
	 */
	protected void requestHistory(final boolean loadMore) {
		if (!loadMore) {
			resetPageIndex();
		}
		increasePageIndex();
		// History is page-based. It sends the index after the increment; a refresh resets it
		// first, so it requests the first page again.
		DailyApi.getHistoryPosts(UserManager.getInstance().getToken(), getPageIndex(), new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Hits the same endpoint as requestTagPosts but passes getSecondaryId() instead of
	 * getObjectId().
	 */
	protected void requestTagPostsTopic(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getTagPosts(UserManager.getInstance().getToken(), getSecondaryId(), sinceId, maxId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Tag stream keyed by getObjectId(), with the since/max cursor pattern.
	 */
	protected void requestTagPosts(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getTagPosts(UserManager.getInstance().getToken(), getObjectId(), sinceId, maxId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Timeline stream keyed by getObjectId(), with the since/max cursor pattern.
	 */
	protected void requestTimeline(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getTimelinePosts(UserManager.getInstance().getToken(), getObjectId(), sinceId, maxId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Original-posts stream keyed by getObjectId(), with the since/max cursor pattern.
	 */
	protected void requestOriginalPosts(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getOriginalPosts(UserManager.getInstance().getToken(), getObjectId(), sinceId, maxId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Passes a fixed 0L as the id argument, so this stream does not depend on the fragment's
	 * object id.
	 */
	protected void requestActivityPosts(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getActivityPosts(UserManager.getInstance().getToken(), 0L, sinceId, maxId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Home stream sends only the token and the since/max cursors.
	 */
	protected void requestHomePosts(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getHomePosts(UserManager.getInstance().getToken(), sinceId, maxId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Recommend endpoints send no cursor ids. They send getObjectId(), the pull action (1 for
	 * refresh, 0 for load more), getPostCount() (0 unless overridden) and getUKey(). getPullAction
	 * also reports an analytics event, so each call logs one pull event.
	 */
	protected void requestRecommendIndex(final boolean loadMore) {
		increasePageIndex();
		DailyApi.getRecommendIndexPosts(UserManager.getInstance().getToken(), getObjectId(), getPullAction(loadMore), getPostCount(), getUKey(), new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Same arguments as requestRecommendIndex, sent to the follow-recommend endpoint.
	 */
	protected void requestRecommendFollow(final boolean loadMore) {
		increasePageIndex();
		DailyApi.getRecommendFollowPosts(UserManager.getInstance().getToken(), getObjectId(), getPullAction(loadMore), getPostCount(), getUKey(), new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Same arguments as requestRecommendIndex, sent to the general recommend endpoint.
	 */
	protected void requestRecommend(final boolean loadMore) {
		increasePageIndex();
		DailyApi.getRecommendPosts(UserManager.getInstance().getToken(), getObjectId(), getPullAction(loadMore), getPostCount(), getUKey(), new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Returns grouped posts, so the reply goes to handlePostGroupsResult rather than
	 * handlePostsResult.
	 */
	protected void requestRecommendTag(final boolean loadMore) {
		increasePageIndex();
		DailyApi.getRecommendTagGroups(UserManager.getInstance().getToken(), getObjectId(), getPullAction(loadMore), getPostCount(), getUKey(), new ApiCallback<PostGroupsResult>() {

			@Override
			public void onResponse(PostGroupsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handlePostGroupsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * The API call takes only the token and a fixed string argument, so refresh and load more send
	 * identical requests; only the page index differs.
	 */
	protected void requestTagCategoryList(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getTagCategoriesList(UserManager.getInstance().getToken(), "13", new ApiCallback<TopicsResult>() {

			@Override
			public void onResponse(TopicsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handleTopicsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Sends only the token, so every call sends the same arguments; the page index still rises and
	 * falls with each call.
	 */
	protected void requestTagFreshList(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getTagFreshList(UserManager.getInstance().getToken(), new ApiCallback<TopicsResult>() {

			@Override
			public void onResponse(TopicsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handleTopicsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Page-based like requestHistory. A refresh resets the index, and the current index is passed
	 * along with the constant 20.
	 */
	protected void requestTagMoreList(final boolean loadMore) {
		if (!loadMore) {
			resetPageIndex();
		}
		increasePageIndex();

		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;
		DailyApi.getTagMoreList(UserManager.getInstance().getToken(), getPageIndex(), 20, new ApiCallback<TopicsResult>() {

			@Override
			public void onResponse(TopicsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handleTopicsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Sends the token and a fixed numeric argument, with no paging input.
	 */
	protected void requestTagGroupTags(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getTagGroupTags(UserManager.getInstance().getToken(), 513, new ApiCallback<TopicsResult>() {

			@Override
			public void onResponse(TopicsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handleTopicsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	/**
	 * Sends only the token. The reply goes through handleTopicsResult like the other topic lists.
	 */
	protected void requestTagLine(final boolean loadMore) {
		increasePageIndex();
		long sinceId = loadMore ? 0 : getSinceId();
		long maxId = loadMore ? getMaxId() : 0;

		DailyApi.getTagLine(UserManager.getInstance().getToken(), new ApiCallback<TopicsResult>() {

			@Override
			public void onResponse(TopicsResult result) {
				if (viewCreated) {
					TransformUIFragment.this.handleTopicsResult(result, loadMore);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					TransformUIFragment.this.decreasePageIndex();
					TransformUIFragment.this.handleError(error);
				}
			}
		});
	}

	protected void onBeforeRequest() {
	}

	protected void onAfterRequest() {
	}

	/**
	 * When isSpecialKindB() holds and the reply has data, an empty or null post list at page index
	 * 1 shows the overlay; any other reply with data hides it. A null result or null data leaves
	 * the overlay as it was. Separately, a load more past page 1 that returns a non-null empty
	 * list shows the "nothing more" toast. For example, index 3 with loadMore true and no posts
	 * toasts, but a refresh at index 3 does not. This base method does not bind posts to a list.
	 */
	protected void handlePostsResult(PostsResult result, boolean loadMore) {
		if (TransformUIFragment.this.isSpecialKindB()) {
			if (result != null && result.data != null) {
				if (1 == getPageIndex() && (result.data.posts == null || result.data.posts.isEmpty())) {
					showException();
				} else {
					hideException();
				}
			}
		}

		if (getPageIndex() > 1) {
			if (result != null && result.data != null && result.data.posts != null) {
				if (loadMore && result.data.posts.isEmpty()) {
					ToastUtil.showToast(getString(R.string.s_load_more_empty));
				}
			}
		}
	}

	/**
	 * Same "nothing more" toast rule as handlePostsResult, applied to topics, with no overlay
	 * handling.
	 */
	protected void handleTopicsResult(TopicsResult result, boolean loadMore) {
		if (getPageIndex() > 1) {
			if (result != null && result.topics != null && result.topics != null) {
				if (loadMore && result.topics.isEmpty()) {
					ToastUtil.showToast(getString(R.string.s_load_more_empty));
				}
			}
		}
	}

	/**
	 * Same toast rule, applied to post groups.
	 */
	protected void handlePostGroupsResult(PostGroupsResult result, boolean loadMore) {
		if (getPageIndex() > 1) {
			if (result != null && result.data != null && result.data != null && result.data.groups != null) {
				if (loadMore && result.data.groups.isEmpty()) {
					ToastUtil.showToast(getString(R.string.s_load_more_empty));
				}
			}
		}
	}

	/**
	 * The request methods call decreasePageIndex just before this, so the index checked is the one
	 * left after that step-back. The overlay only appears when that index is 0 and
	 * isSpecialKindB() holds.
	 */
	protected void handleError(VolleyError error) {
		if (TransformUIFragment.this.isSpecialKindB()) {
			if (getPageIndex() == 0) {
				showException();
			}
		}
	}

	/**
	 * Cursor and count defaults are 0. Subclasses override them to supply real since/max ids and a
	 * count; with the defaults, the cursor requests send 0 for both ids.
	 */
	protected long getSinceId() {
		return 0;
	}

	protected long getMaxId() {
		return 0;
	}

	protected int getPostCount() {
		return 0;
	}

	/**
	 * Maps the gesture to PULL_UP_VALUE or PULL_DOWN_VALUE, and logs and reports it before
	 * returning. A call with loadMore false returns 1 and sends the pull-down event.
	 */
	private final int getPullAction(boolean loadMore) {
		int pullAction = loadMore ? PULL_UP_VALUE : PULL_DOWN_VALUE;
		UmengReporter.onEvent(pullAction == PULL_DOWN_VALUE ? "Action_Recommend_Pull_Down" : "Action_Recommend_Pull_Up");
		Logger.d(TAG, pullAction == PULL_DOWN_VALUE ? pullAction + " - PULL_DOWN" : pullAction + " - PULL_UP");
		return pullAction;
	}

	protected boolean isExceptionState() {
		return isDownloading() || isVideoPlaying();
	}

	/**
	 * commitAllowingStateLoss lets this run from a late network callback after state is saved
	 * without throwing; the commit is not immediate. If the transaction throws, the error is only
	 * logged and the container is still made visible. The layout must contain
	 * transform_exception_box, since the lookup result is used without a null check.
	 */
	protected void showExceptionFragment(Fragment childFragment) {
		if (childFragment != null) {
			try {
				FragmentTransaction fts = getChildFragmentManager().beginTransaction();
				fts.replace(R.id.transform_exception_box, childFragment, childFragment.getClass().getSimpleName());
				fts.commitAllowingStateLoss();
			} catch (Exception e) {
				Logger.e(TAG, e);
			}

			if (rootView != null) {
				View exceptionView = rootView.findViewById(R.id.transform_exception_box);
				exceptionView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Removes the overlay and hides the container, but keeps the instance in exceptionFragment so
	 * showException can reuse it.
	 */
	protected void hideExceptionFragment(Fragment childFragment) {
		if (childFragment != null) {
			try {
				FragmentTransaction fts = getChildFragmentManager().beginTransaction();
				fts.remove(childFragment);
				fts.commitAllowingStateLoss();
			} catch (Exception e) {
				Logger.e(TAG, e);
			}

			if (rootView != null) {
				View exceptionView = rootView.findViewById(R.id.transform_exception_box);
				exceptionView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Creates the overlay on first use, then reuses the stored instance.
	 */
	protected void showException() {
		if (exceptionFragment == null) {
			exceptionFragment = createExceptionFragment();
		}
		showExceptionFragment(exceptionFragment);
	}

	/**
	 * onExceptionHidden runs whether or not an overlay exists. For example, a login before any
	 * overlay was shown still triggers it.
	 */
	protected void hideException() {
		if (exceptionFragment != null) {
			hideExceptionFragment(exceptionFragment);
		}

		onExceptionHidden();
	}
}
