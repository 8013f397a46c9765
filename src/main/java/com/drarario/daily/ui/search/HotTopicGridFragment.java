/*
 * Shows a grid of hot topics for the inherited termId and lets the user follow or unfollow them.
 * createContentView wires up the load-status retry, the image-loader scroll hooks and a grid with
 * a header and footer backed by a SearchTopicsAdapter. The adapter's listener either opens a topic
 * page or toggles the topic's follow state. reload and loadData both run requestTopics, which
 * fetches from DailyApi and fills the adapter. Between onViewCreated and onDestroyView the
 * fragment also listens to InteractionManager, so follow changes reported there update the
 * matching grid items.
 */
package com.drarario.daily.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.ui.topic.TopicTransformFragment;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

public class HotTopicGridFragment extends TopicTransformFragment {

	/**
	 * The tag is taken from HottestTopicsFragment, so log lines and ImageLoader2 scroll
	 * notifications from this grid are filed under that class's name.
	 */
	private static final String TAG = HottestTopicsFragment.class.getSimpleName();
	
	private GridViewWithHeaderAndFooter gridView;

	private LoadMoreGridViewContainer loadMoreContainer;

	private SearchTopicsAdapter adapter;

	private View headerView;

	private View footerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		View contentView = layoutInflater.inflate(R.layout.fragment_hot_topic_grid, null);
		
		loadStatusContainer = (LoadStatusContainer) contentView.findViewById(R.id.loadstatus);
		// Retrying from the error state calls reload, which resets paging and clears the grid.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

			@Override
			public void onRetry() {
				reload();
			}
		});
		
		loadMoreContainer = (LoadMoreGridViewContainer) contentView.findViewById(R.id.load_more_list_view_container);
		// Each scroll state is reported to ImageLoader2 under TAG. Any other state is
		// ignored.
		loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动
					Logger.debug(TAG,"SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 手指滚动
					Logger.debug(TAG,"SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
					Logger.debug(TAG,"SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		// Before any data arrives, the container is marked as not empty and as having more to
		// load.
		loadMoreContainer.loadMoreFinish(false, true);
		// The handler does nothing, so scrolling to the end fetches no further page; content comes
		// only from reload and loadData.
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
			}
		});

		gridView = (GridViewWithHeaderAndFooter) contentView.findViewById(R.id.gridview);
		// Header and footer are inflated separately from the same layout, because a single View
		// can have only one parent.
		headerView = layoutInflater.inflate(R.layout.view_header_footer, null);
		gridView.addHeaderView(headerView);
		footerView = layoutInflater.inflate(R.layout.view_header_footer, null);
		gridView.addFooterView(footerView);
		
		adapter = new SearchTopicsAdapter(context);
		gridView.setAdapter(adapter);
		
		// onTopicOperate opens the page for topic.id, while onTopicClick toggles whether the topic
		// is followed.
		adapter.setOnTopicOperatorListener(new SearchTopicsAdapter.OnTopicOperatorListener() {
			
			@Override
			public void onTopicOperate(View v, Topic topic, int position) {
				AppNavigator.showTopicPage(topic.id, null);
			}
			
			@Override
			public void onTopicClick(View v, final Topic topic) {
				// A null topic is ignored. The current state is captured before the call and sent
				// to setTopicFollowed, and the local flag changes only after the server reports
				// success.
				if(topic != null) {
					// 切换关注状态
					final boolean following = topic.isFollowing();
					InteractionManager.getInstance().setTopicFollowed(following, topic.id,
							new ApiCallback<BooleanResult>() {
								@Override
								public void onSuccess(BooleanResult result) {
									// If the fragment has detached in the meantime, the reply is
									// dropped. Otherwise a successful result flips following
									// between 1 and 0: a topic that was followed (following true)
									// becomes 0, and the grid is redrawn.
									if(!isAttached()) {
										return;
									}
									if (result != null && result.isSuccess()) {
										if (following) {
											topic.following = 0;
										} else {
											topic.following = 1;
										}
										adapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onError(VolleyError error) {
									// A failure changes nothing, so the topic keeps its old
									// following value and the grid still shows the state from
									// before the tap.
									if(!isAttached()) {
										return;
									}
								}
							});
				}
			}
		});

		return contentView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and removing in onDestroyView ties followListener to the lifetime of
        // the view.
        InteractionManager.getInstance().addListener(followListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InteractionManager.getInstance().removeListener(followListener);
        
        if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
        if(isNotNull(gridView)) {
			gridView.removeHeaderView(headerView);
			gridView.removeFooterView(footerView);
			gridView = null;
		}
        if(isNotNull(headerView)) {
        	headerView = null;
        }
        if(isNotNull(footerView)) {
        	footerView = null;
        }
        // adapter is set to null here, and followListener checks for that before updating any
        // item.
        if(isNotNull(adapter)) {
        	adapter = null;
        }
        if(isNotNull(loadMoreContainer)) {
        	loadMoreContainer = null;
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Always starts over: it resets the page index and asks requestTopics to clear the adapter
	 * before adding the results.
	 */
	@Override
	protected void reload() {
		// 重置初始值
		resetPageIndex();
		// 刷新当前资料
		requestTopics(false, true);
	}

	/**
	 * isRefresh is passed on as requestTopics' isClear, so true replaces the grid contents and
	 * false appends to them.
	 */
	public void loadData(boolean isRefresh) {
		requestTopics(isFirstPageIndex(), isRefresh);
	}

	@Override
	public void onReturnTop(String key, boolean animated) {
		// When animated is true, the grid jumps to the first item with setSelection; when it is
		// false, it scrolls there smoothly.
		if (animated) {
			gridView.setSelection(0);
		} else {
			gridView.smoothScrollToPositionFromTop(0, 0);
		}
	}

	@Override
	public void onSelectedChanged(String key, boolean isSelect) {
		
	}
	
	/**
	 * Only events whose type equals "tag", ignoring case, are applied: onStringEvent marks the
	 * item with that id as followed and onStringRemoved marks it as unfollowed. Events that arrive
	 * while adapter is null are skipped.
	 */
	private InteractionManager.InteractionListenerAdapter followListener = new InteractionManager.InteractionListenerAdapter() {
		
		@Override
		public void onStringEvent(String type, long id) {
			if("tag".equalsIgnoreCase(type) && adapter != null) {
				adapter.setFollowing(id, true);
			}
		}
		
		@Override
		public void onStringRemoved(String type, long id) {
			if("tag".equalsIgnoreCase(type) && adapter != null) {
				adapter.setFollowing(id, false);
			}
		}
	};

	/**
	 * 网络请求热门话题列表
	 */
	private void requestTopics(boolean refresh, final boolean isClear) {
		// showLoading runs first, and each callback then moves the status view on to success or
		// error.
		showLoading();
		DailyApi.getTagCategoriesList(UserManager.getInstance().getToken(), termId, new ApiCallback<TopicsResult>() {
		    @Override
			public void onSuccess(TopicsResult result) {
				// A response that arrives after the fragment is detached is dropped without
				// touching the UI.
				if (!isAttached()) {
					return;
				}
				showSuccess();
		        // A null result or null topic list still shows the success state but leaves the
		        // grid unchanged.
		        if(result != null && result.topics != null) {
					updateLoadState(result.topics.size());
					loadMoreContainer.loadMoreFinish(emptyResult, hasMore);
		        	
		        	loadMoreContainer.loadMoreFinish(false, false);
		        	// With isClear, the new topics replace the old ones; otherwise the adapter
		        	// keeps what it already has.
		        	if (isClear) {
						adapter.clear();
					}
					adapter.setTopics(result.topics, true);
					adapter.notifyDataSetChanged();
		        }
			}

			@Override
			public void onError(VolleyError error) {
				if (!isAttached()) {
					return;
				}
				// The error state shows the retry control, whose listener calls reload.
				showError();
				loadMoreContainer.loadMoreFinish(false, false);
			}
		});
	}
}
