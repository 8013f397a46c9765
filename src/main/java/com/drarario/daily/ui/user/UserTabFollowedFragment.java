/*
 * Lists the topics a user follows, fetched from DailyApi.getFollowingTags in pages of 20 and shown
 * through a TopicTransformAdapter inside a SwipeToLoadLayout with pull-to-refresh turned off. The
 * user comes from the "param_object_user" argument or from UserInfoFragment through onUserLoaded,
 * which resets paging and reloads from the start. Later pages load when the list comes to rest at
 * its bottom and the layout calls onLoadMore. Subscription changes reported by InteractionManager
 * patch adapter rows in place. Listeners registered in onViewCreated are removed in onDestroyView,
 * which also drops the views, adapter, topics and user, and the network and delayed callbacks
 * check viewCreated before touching them.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.ui.topic.adapter.TopicAdapterCallback;
import com.drarario.daily.ui.topic.adapter.TopicItemListener;
import com.drarario.daily.ui.topic.adapter.TopicTransformAdapter;
import com.drarario.daily.ui.topic.adapter.TopicTransformHelper;
import com.drarario.daily.ui.topic.adapter.TopicTransformTypeAdapter;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.PushSubscribePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 他人/自己的－关注话题Fragment
 */
public class UserTabFollowedFragment extends SlidingBackFragment implements OnRefreshListener, OnLoadMoreListener, UserInfoFragment.UserDataListener {
	private static final String LOG_TAG = UserTabFollowedFragment.class.getSimpleName();

	private SwipeToLoadLayout mSwipeToLoadLayout;
	private ListView mListView;

	private TopicTransformAdapter mAdapter;
	/**
	 * Holds every topic loaded so far across pages; each response rebuilds all the adapter's rows
	 * from this whole list.
	 */
	private Topics mTopics = new Topics();
	private User mUser;
	private boolean mIsMe = false;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private PushSubscribePopupWindow mLoadingView;
	
	/**
	 * Both "tag" and "push" events mark the row at pos as subscribed or not, but only a removed
	 * "tag" subscription also takes the topic row out of the adapter before its state is updated.
	 */
	private InteractionManager.InteractionListenerAdapter mSubscribeListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onStringEvent(String id, long pos) {
			if ("tag".equalsIgnoreCase(id) && mAdapter != null) {
				mAdapter.updateSubscribeState(pos, true);
			}
			if ("push".equalsIgnoreCase(id) && mAdapter != null) {
				mAdapter.updateSubscribeState(pos, true);
			}
		}
		
		@Override
		public void onStringRemoved(String id, long pos) {
			if ("tag".equalsIgnoreCase(id) && mAdapter != null) {
				Log.d("notifyRemoveData", "notifyRemoveDataChanged");
				mAdapter.removeTopic(pos);
				mAdapter.updateSubscribeState(pos, false);
			}
			if ("push".equalsIgnoreCase(id) && mAdapter != null) {
				mAdapter.updateSubscribeState(pos, false);
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The user may be absent here; loadTopics then asks for user id 0.
			mUser = (User) bundle.getSerializable("param_object_user");
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View view = layoutInflater.inflate(R.layout.fragment_user_tab_followed, null);
		mLoadingView = new PushSubscribePopupWindow(getActivity());

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		// Retry shows the loading state and reloads with isFirstLoad true, which replaces any
		// topics already in the list.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				showLoading();
				loadData2();
			}
		});

		mListView = (ListView) view.findViewById(R.id.swipe_target);
		mSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		mSwipeToLoadLayout.setOnRefreshListener(this);
		mSwipeToLoadLayout.setOnLoadMoreListener(this);
		// Only load-more is used, which is why onRefresh below is left empty.
		mSwipeToLoadLayout.setRefreshEnabled(false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Logger.debug(LOG_TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, LOG_TAG);
					// canScrollVertically(view, 1) is false once the list cannot move further
					// down, so coming to rest at the bottom starts the next page after the short
					// forced delay.
					if (!ViewCompat.canScrollVertically(view, 1)) {
						loadMoreDelayed(true);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.debug(LOG_TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, LOG_TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Logger.debug(LOG_TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, LOG_TAG);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mAdapter = new TopicTransformAdapter(context, null);
		mAdapter.setHomeUiType(homeUiType);
		mAdapter.setReadFrom(readFrom);
		mAdapter.setSubscribeFrom(subscribeFrom);
		mListView.setAdapter(mAdapter);
		mAdapter.setTopicItemListener(new TopicItemListener() {
			@Override
			public void onItemClick(final View anchorView, final TopicTransform topicTransform) {
				// The click is ignored after the view is destroyed or when either argument is
				// null. Otherwise an analytics event and the "FROM_TAB" read source are recorded
				// before the detail page opens.
				if (viewCreated && anchorView != null && topicTransform != null) {
					// 友盟
					UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams("\u8bdd\u9898\u5217\u8868-\u8bdd\u9898\u8be6\u60c5\u9875\u70b9\u51fb"));
					UmengReporter.setReadFrom("FROM_TAB");
					TopicTransformHelper.openTopicDetail(FSMain.getInstance(), anchorView, topicTransform, homeUiType);
				}
			}

			@Override
			public void onSubscribeClick(final View anchorView, final TopicTransform topicTransform) {
				if (mLoadingView != null) {
					// The single popup is rebound to whichever topic was tapped before toggleAt is
					// called with the pressed view.
					mLoadingView.bindTopic(topicTransform, true);
					mLoadingView.toggleAt(anchorView);
				}
			}

			@Override
			public void onZhidingClick(final View firstImageView, final View secondImageView, final TopicTransform topicTransform,
					final String zhidingToken) {
			}

			@Override
			public void onTopClick(final View firstImageView, final View secondImageView, final TopicTransform topicTransform,
					final String ontopToken) {
				if (topicTransform != null && topicTransform.hasTopic()) {
					// The pinned value comes from topic.isZhiDing() as it stands and is sent with a
					// null callback. The adapter row is updated at once, without waiting for a
					// server reply.
					final boolean toTop = topicTransform.topic.isZhiDing();
					InteractionManager.getInstance().setTopicPinned(toTop, topicTransform.topic.id, null);
					UserTabFollowedFragment.this.mAdapter.updateTopState(topicTransform.topic.id, toTop);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mUser == null && getArguments() != null) {
			mUser = (User) getArguments().getSerializable("param_object_user");
		}
		// mIsMe is false when no user is known. The title below then uses the own-page string,
		// while the adapter is told the list is not the viewer's own.
		mIsMe = mUser != null && UserManager.getInstance().isCurrentUser(mUser.id);
        // For another user's page, the title format gets the literal "TA". The empty argument is
        // only used when mUser is null, and that result is replaced by the own-page title on the
        // next line.
        String titleHint = String.format(getString(R.string.s_order_user_page_title), mUser == null ? "" : "TA");
        if (mUser == null || mIsMe) {
        	titleHint = getString(R.string.s_order_user_page_title_me);
        }
        titleBar.setTitle(titleHint);
        
		// When UserInfoFragment.getInstance() is null, no onUserLoaded calls reach this fragment,
		// and only the user from the arguments is used.
		if (UserInfoFragment.getInstance() != null) {
			UserInfoFragment.getInstance().addUserDataListener(this);
		}
		InteractionManager.getInstance().addListener(mSubscribeListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (UserInfoFragment.getInstance() != null) {
			UserInfoFragment.getInstance().removeUserDataListener(this);
		}
		InteractionManager.getInstance().removeListener(mSubscribeListener);
		
        // Each reference is released and nulled so the fragment keeps no views while only its view
        // is gone. The adapter's item listener is cleared before the adapter is released.
        if (isNotNull(loadStatusContainer)) {
            loadStatusContainer.onRelease();
            loadStatusContainer = null;
        }
        
        if (isNotNull(mSwipeToLoadLayout)) {
        	mSwipeToLoadLayout.setOnRefreshListener(null);
        	mSwipeToLoadLayout.setOnLoadMoreListener(null);
			mSwipeToLoadLayout = null;
        }
        
        if (isNotNull(mListView)) {
        	mListView.setAdapter(null);
			mListView = null;
        }
        
		if (isNotNull(mAdapter)) {
			mAdapter.setTopicItemListener((TopicAdapterCallback) null);
			mAdapter.release();
			mAdapter = null;
		}
		
		// mTopics itself is kept and only emptied, so a recreated view starts with no rows.
		if (isNotNull(mTopics)) {
			mTopics.clear();
		}
		
		// onCreate does not run again when only the view is recreated. After that, mUser comes
		// back from the arguments in onViewCreated, or through onUserLoaded.
		if (isNotNull(mUser)) {
			mUser = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		loadTopics(false, true);
	}

	@Override
	public void onUserLoaded(final User user) {
		Logger.debug(LOG_TAG, "UserCenterFragment.UserTabFollowedFragment.onUserRefresh");
		mUser = user;
		// Resetting the page index before loadData2 means its increasePageIndex restarts paging
		// from the reset value, and isFirstLoad then replaces the previous user's topics.
		resetPageIndex();
		loadData2();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// A load-more request keeps the current topics and appends the next page to them.
		loadTopics(true, false);
	}

	/**
	 * force picks a 10 ms delay, otherwise 800 ms. The Runnable checks viewCreated and the layout
	 * again because the view can be destroyed while the delay runs; nothing is posted when the
	 * layout is already gone.
	 */
	protected void loadMoreDelayed(final boolean force) {
		if (mSwipeToLoadLayout != null) {
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (viewCreated && mSwipeToLoadLayout != null) {
						mSwipeToLoadLayout.setLoadingMore(true);
					}
				}
			};
			
			long delayMillis = force ? 10 : 800;
			mSwipeToLoadLayout.postDelayed(r, delayMillis);
		}
	}

	/**
	 * userId 0 is sent when no user is known. The page index is raised before the request and
	 * lowered again in onError, so a retry or the next load-more asks for the same page instead of
	 * skipping one.
	 */
	private void loadTopics(final boolean loadMore, final boolean isFirstLoad) {
		long userId = mUser != null ? mUser.id : 0;
		increasePageIndex();
		DailyApi.getFollowingTags(UserManager.getInstance().getToken(), userId, getPageIndex(), 20, new ApiCallback<TopicsResult>() {
			@Override
			public void onResponse(final TopicsResult result) {
				if (viewCreated) {
					showSuccess();
					// A null result or null topic list leaves the swipe layout's refresh and
					// load-more states untouched after showSuccess.
					if (result != null && result.topics != null) {
						int cnt = result.topics.size();
						updateLoadState(cnt);
						if (mSwipeToLoadLayout != null) {
							mSwipeToLoadLayout.setRefreshing(false);
							mSwipeToLoadLayout.setLoadingMore(false);
						}
						// A first load clears the list before appending, so a reload after
						// onUserLoaded or a retry replaces rows instead of adding to them.
						if (isFirstLoad) {
							mTopics.clear();
						}
						mTopics.addAll(result.topics);
						// 数据转换为UI数据
						mAdapter.setTransforms(TopicTransformTypeAdapter.fromTopics(mTopics,
								"item_with_subscribe_zhiding", transformParam.transformInsertEnable));
						mAdapter.setIsMe(mIsMe);
						mAdapter.notifyDataSetChanged();
						
						// cnt is the size of this response alone; it also went to updateLoadState
						// above, and 0 switches to the empty-state tip.
						if (cnt == 0) {
							showEmpty(getString(R.string.s_status_tip_empty_subscribe));
						}
					}
				}
			}

			@Override
			public void onError(final VolleyError error) {
				// Errors that arrive after the view is gone are dropped, including the page index
				// undo.
				if (viewCreated) {
					decreasePageIndex();
					Logger.debug(LOG_TAG, "fail: " + error.toString());
					showError();
				}
			}
		});
	}
}
