/*
 * Searches articles by keyword and pages through the results in a ListView inside a
 * SwipeToLoadLayout. setSearchKeyword resets the page index, bumps searchGeneration and loads a
 * fresh page. Reaching the bottom while idle or pulling up calls onLoadMore, which appends the
 * next page. Each request captures the generation in force when it is sent, and its response is
 * applied only if no newer search has started. When refreshing, titles have their <em> markers
 * converted, a "相关内容" label row is prepended and the list is replaced. InteractionManager events
 * update likes, comments, deletions and tag follows in the adapter in place.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.SearchPostsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.expandmore.ExpandMoreData;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.home.optimize.TransformListener;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

public class DiscoverSearchResultFragment extends SlidingBackFragment implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, UserInfoFragment.UserDataListener {

	private static final String TAG = DiscoverSearchResultFragment.class.getSimpleName();
	private RootHeaderView headerView;
	private ListView listView;
	/**
	 * Never null, because setSearchKeyword maps a null or empty keyword to "".
	 */
	private String searchKeyword = "";
	private in.srain.cube.image.ImageLoader imageLoader;
	private TransformAdapter2 resultAdapter;
	private SwipeToLoadLayout swipeToLoadLayout;
	
	// 搜索头view所需的param
	private HeaderParam headerParam;

	// incremented for each new keyword so responses from earlier searches are ignored
	private int searchGeneration = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {

		}
	}

	@Override
	public View createContentView(ViewGroup inflater, Bundle savedInstanceState) {
		super.createContentView(inflater, savedInstanceState);
		// The loader is tied to this fragment, and the shape handler set on it applies to every
		// image it loads, including the header's.
		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getAttachedActivity()).tryToAttachToContainer(this);
		imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
		View rootView = layoutInflater.inflate(R.layout.fragment_discover_search_result, null);
		// init LoadStatusContainer
		loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

			@Override
			public void onRetry() {
				if (viewCreated) {
					showLoading();
					loadData2();
				}
			}
		});
		// init SwipeToLoadLayout
		swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		listView = (ListView) rootView.findViewById(R.id.swipe_target);

		headerView = new RootHeaderView(getAttachedActivity());
		headerView.setRootHeaderInnerViewClickListener(new RootHeaderView.InnerViewClickListener() {

			@Override
			public void onExpandMoreClick(ExpandMoreData expandMoreData) {
			}
		});
		listView.addHeaderView(headerView);

		resultAdapter = new TransformAdapter2(context, imageLoader);
		resultAdapter.setReadFrom("收藏列表");
		resultAdapter.setSubscribeFrom("收藏列表");
		resultAdapter.setItemClickListener(new TransformListener() {

			@Override
			public void onTransformClick(View view, Transform item) {
				// The read source is set before dispatch, so the read that follows is attributed
				// to this label.
				if (viewCreated) {
					if (view != null && item != null) {
						UmengReporter.setReadFrom("收藏列表");
						TransformDispatcher.dispatchItem(FSMain.getInstance(), view, item, homeUiType);
					}
				}
			}

			@Override
			public void onTransformBound(View view, Transform item) {
				if (viewCreated) {
					if (view != null && item == null) {
					}
				}
			}

			@Override
			public void onPostUpdated(View view, Post post) {
			}

			@Override
			public void onPostItemAction(View view, View view2, Post data, String action) {
			}

			@Override
			public void onItemExposed(View view, boolean isExposed) {
			}
		});
		listView.setAdapter(resultAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (viewCreated) {
					Logger.debug(TAG, "RecyclerView.onScrolled");
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (viewCreated) {
					switch (scrollState) {
						// Only the idle state turns adapter binding back on and resumes image
						// loading. Touch scrolling and flinging both turn binding off.
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							Logger.debug(TAG, "SCROLL_STATE_IDLE");
							ImageLoader2.onScrollIdle(context, TAG);
							resultAdapter.setBindOnScrollStateIdle(true, TAG);
							if (resultAdapter != null) {
							}
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							Logger.debug(TAG, "SCROLL_STATE_DRAGGING");
							ImageLoader2.onTouchScroll(context, TAG);
							resultAdapter.setBindOnScrollStateIdle(false, TAG);
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							Logger.debug(TAG, "SCROLL_STATE_SETTLING");
							ImageLoader2.onFling(context, TAG);
							resultAdapter.setBindOnScrollStateIdle(false, TAG);
							break;
						default:
							break;
					}
					// reaching the bottom while idle triggers load-more
					if (scrollState == SCROLL_STATE_IDLE) {
						// canScrollVertically(view, 1) is false when the list cannot move further
						// down, meaning the last row is fully shown. The 10 ms post runs
						// setLoadingMore after this callback returns and rechecks viewCreated
						// first.
						if (!ViewCompat.canScrollVertically(view, 1)) {
							if (swipeToLoadLayout != null) {
								swipeToLoadLayout.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (viewCreated) {
											swipeToLoadLayout.setLoadingMore(true);
										}
									}
								}, 10);
							}
						}
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.titleBar.setTitle("");
		this.titleBar.setRightImageViewVisibility(View.INVISIBLE);
		// Pull-to-refresh is disabled, so a fresh page comes only from setSearchKeyword.
		this.swipeToLoadLayout.setRefreshEnabled(false);
		InteractionManager.getInstance().addListener(listener);
		if (UserInfoFragment.getInstance() != null) {
			UserInfoFragment.getInstance().addUserDataListener((UserInfoFragment.UserDataListener) this);
		}
		// headerParam is created only here and only when the header is enabled. A keyword set
		// before this point therefore skips the header load.
		if (headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
			headerView.setHeaderConfig(headerConfig);
			headerView.setImageLoader(imageLoader);
			headerView.buildView();
	
			headerParam = new HeaderParam();
			headerParam.tag = transformParam.tag;
			headerParam.mUIType = homeUiType;
			headerParam.mReadFrom = readFrom;
			headerParam.topic = transformParam.topic;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InteractionManager.getInstance().removeListener(listener);
		if (UserInfoFragment.getInstance() != null) {
			UserInfoFragment.getInstance().removeUserDataListener(this);
		}

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(listView)) {
			listView.setOnScrollListener(null);
			listView.setAdapter(null);
			// The header is removed while the list reference is still held, before the field is
			// cleared.
			listView.removeHeaderView(headerView);
			listView = null;
		}
		if (isNotNull(resultAdapter)) {
			resultAdapter.setItemClickListener((TransformListener) null);
			resultAdapter.clearTransforms();
			resultAdapter = null;
		}
		if (isNotNull(swipeToLoadLayout)) {
			swipeToLoadLayout.setOnRefreshListener(null);
			swipeToLoadLayout.setOnLoadMoreListener(null);
			swipeToLoadLayout = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		if (swipeToLoadLayout != null) {
			swipeToLoadLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!viewCreated) {
					}
				}
			}, 800);
		}
	}

	private InteractionManager.InteractionListenerAdapter listener = new InteractionManager.InteractionListenerAdapter() {

		@Override
		public void onLikeChanged(TransformItemView view, long postId, boolean manual) {
			if (viewCreated) {
				if (resultAdapter != null) {
					resultAdapter.updateLikeState(view, postId, manual);
				}
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView view, long postId, boolean manual) {
			if (viewCreated) {
				if (resultAdapter != null) {
					resultAdapter.updateLikeState(view, postId, manual);
				}
			}
		}

		@Override
		public void onPostDeleted(long postId) {
			if (viewCreated) {
				if (resultAdapter != null) {
					resultAdapter.removePostById(postId);
				}
			}
		}

		@Override
		public void onStringEvent(String tag, long tagId) {
			// Only events whose name is "tag", ignoring case, are handled. The follow flag is true
			// on an event and false on a removal. These two handlers rely on the null adapter
			// check rather than viewCreated.
			if ("tag".equalsIgnoreCase(tag)) {
				if (resultAdapter != null) {
					resultAdapter.updateTagFollowView(null, tagId, true);
					resultAdapter.updateTopicFollowing(tagId, true);
				}
			}
		}

		@Override
		public void onStringRemoved(String tag, long tagId) {
			if ("tag".equalsIgnoreCase(tag)) {
				if (resultAdapter != null) {
					resultAdapter.updateTagFollowView(null, tagId, false);
					resultAdapter.updateTopicFollowing(tagId, false);
				}
			}
		}

		@Override
		public void onCommentAdded(long postId, long commentId) {
			if (viewCreated) {
				if (resultAdapter != null) {
					resultAdapter.updateCommentCount(postId, true);
				}
			}
		}

		@Override
		public void onCommentDeleted(long postId, long commentId) {
			if (viewCreated) {
				if (resultAdapter != null) {
					resultAdapter.updateCommentCount(postId, false);
				}
			}
		}
	};

	/**
	 * A null or empty keyword becomes "". The page index is reset, so a new keyword asks for its
	 * first page.
	 */
	public void setSearchKeyword(String keyword) {
		searchKeyword = TextUtils.isEmpty(keyword) ? "" : keyword;
		
		// The header is reloaded with the new keyword only if it was built in onViewCreated.
		if (headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable() && headerParam != null) {
			headerParam.mSearchKeyWord = searchKeyword;
			headerView.load(headerParam);
		}
		
		this.showLoading();
		// Bumping the generation before loading makes older requests fail the equality check. For
		// example, search "a" is sent with generation 1, then search "b" with generation 2. When
		// the reply for "a" arrives, 1 is not 2, so it is dropped.
		searchGeneration++;
		// loadPosts increments the page index before sending, so the first request asks for the
		// reset value plus one.
		resetPageIndex();
		loadPosts(false, true);
	}

	// REFRESH
	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		// Passing isRefresh makes the reply replace the list instead of appending to it.
		this.loadPosts(false, true);
	}

	// LOADMORE
	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		this.loadPosts(true, false);
	}

	// USER
	@Override
    public void onUserLoaded(User user) {
        Logger.debug(TAG, "UserCenterFragment.UserTabLikedFragment.onUserRefresh");
        // The page index is reset so the next loadPosts starts again from the first page.
        resetPageIndex();
        loadData2();
    }

	private void loadPosts(final boolean isLoadMore, final boolean isRefresh) {
		// The generation is captured when the request is sent and compared when the reply arrives.
		final int generation = searchGeneration;
		// The index is advanced before the request, and onErrorResponse rolls it back. For
		// example, index 2 sends page 3; on failure the index returns to 2, so the next load asks
		// for page 3 again.
		increasePageIndex();
		DailyApi.searchArticles(UserManager.getInstance().getToken(), this.searchKeyword, this.getPageIndex(), new ApiCallback<SearchPostsResult>() {
			@Override
			public void onResponse(SearchPostsResult result) {
				if (viewCreated && generation == searchGeneration) {
					// Both the refresh and the load-more indicators are stopped, whichever one
					// started the request.
					stopRefreshing();
					showSuccess();
					if (null != result && null != result.data && null != result.data.posts) {
						int size = result.data.posts.size();
						// Load-more is enabled from hasMore, which is read after
						// updateLoadState receives this page's size. That size is taken before the
						// label row is inserted.
						updateLoadState(size);
						swipeToLoadLayout.setLoadMoreEnabled(hasMore);
						Posts posts = result.data.posts;
						if (null != posts && !posts.isEmpty()) {
							// highlightTitle changes each Post in place, so the list sees the
							// edits even though the loop variable's reassignment is discarded.
							for (Post last : posts) {
								if (null != last) {
									last = highlightTitle(last, searchKeyword);
								}
							}
						}
						if (isRefresh) {
							// The label row is added only when the page has posts. An empty
							// refresh therefore replaces the list with nothing and clears earlier
							// results.
							if (size > 0) {
								Post p1 = new Post();
								p1.type = "history_date";
								p1.dateTimeLabel = "相关内容";
								//插入数据
								result.data.posts.add(0, p1);
							}
							resultAdapter.replaceAllTransforms(TransformBuilder.postsToTransformsDefault(result.data.posts));
						} else {
							resultAdapter.appendTransforms(TransformBuilder.postsToTransformsDefault(result.data.posts));
						}
						// Spacing is recomputed after every replace or append, because the label
						// row and the appended rows change the layout.
						resultAdapter.updateHistoryDateSpacing();
						resultAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (viewCreated && generation == searchGeneration) {
					stopRefreshing();
					showError();
					// Rolls back the increment made before the request, so a retry asks for the
					// same page.
					decreasePageIndex();
					Logger.debug(TAG, "fail: " + error.toString());
				}
			}
		});
	}

	private void stopRefreshing() {
		if (swipeToLoadLayout != null) {
			swipeToLoadLayout.setRefreshing(false);
			swipeToLoadLayout.setLoadingMore(false);
		}
	}

	/**
	 * Nothing changes when the keyword or title is empty, or when the title has no "<em>". For
	 * example, title "Hello <em>Java</em>" gives htmlTitle "Hello <font
	 * color="#2ea9df">Java</font>" and title "Hello Java".
	 */
	private Post highlightTitle(Post post, String searchKeyword) {
		if (null != post && !TextUtils.isEmpty(post.title) && !TextUtils.isEmpty(searchKeyword)) {
			if (post.title.contains("<em>")) {
				post.htmlTitle = post.title.replaceAll("<em>", "<font color=\"#2ea9df\">").replaceAll("</em>", "</font>");
			}
			// This runs after htmlTitle is built from the still-marked title. Stripping the
			// markers first would leave nothing to colour.
			if (post.title.contains("<em>")) {
				post.title = post.title.replaceAll("<em>", "").replaceAll("</em>", "");
			}
		}
		return post;
	}
}
