/*
 * Shows a grid of hot links for the inherited termId inside a TopicTransformFragment.
 * createContentView builds the load-status view, the load-more container and a grid with a header
 * and footer backed by a HotPostAdapter. reload, which the retry button also triggers, and
 * loadData both go through requestLinks, which fetches from DailyApi and feeds the adapter from
 * the callback. Scroll states are forwarded to ImageLoader2. onDestroyView drops the views, so
 * callbacks that arrive afterwards are ignored.
 */
package com.drarario.daily.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.HotLinkBoxResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.ui.topic.TopicTransformFragment;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

public class HotLinkFragment extends TopicTransformFragment {

	/**
	 * The tag is taken from HottestTopicsFragment, so this fragment's log lines and ImageLoader2
	 * scroll notifications are filed under that class's name.
	 */
	private static final String TAG = HottestTopicsFragment.class.getSimpleName();
	
	private GridViewWithHeaderAndFooter gridView;

	private LoadMoreGridViewContainer loadMoreContainer;

	private HotPostAdapter adapter;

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
		// Retrying from the error state goes through reload, which restarts from the first page
		// and clears the grid.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

			@Override
			public void onRetry() {
				reload();
			}
		});
		
		loadMoreContainer = (LoadMoreGridViewContainer) contentView.findViewById(R.id.load_more_list_view_container);
		loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each scroll state is reported to ImageLoader2 under TAG. Any other state
				// is ignored.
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
		// The handler does nothing, so reaching the end of the grid requests no further page; data
		// comes only from reload and loadData.
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
			}
		});

		gridView = (GridViewWithHeaderAndFooter) contentView.findViewById(R.id.gridview);
		// Header and footer use the same layout but are inflated separately, because a single View
		// can have only one parent.
		headerView = layoutInflater.inflate(R.layout.view_header_footer, null);
		gridView.addHeaderView(headerView);
		footerView = layoutInflater.inflate(R.layout.view_header_footer, null);
		gridView.addFooterView(footerView);
		
		adapter = new HotPostAdapter(context);
		gridView.setAdapter(adapter);

		return contentView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
        if(isNotNull(gridView)) {
			// The header and footer are detached while headerView and footerView still hold them;
			// they are set to null only after this.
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
        if(isNotNull(adapter)) {
        	adapter = null;
        }
        // requestLinks' callbacks test loadMoreContainer for null, so clearing it here makes a
        // response that arrives after the view is gone return early.
        if(isNotNull(loadMoreContainer)) {
        	loadMoreContainer = null;
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Always restarts: it resets the page index and asks requestLinks to clear the adapter before
	 * adding the new results.
	 */
	@Override
	protected void reload() {
		// 重置初始值
		resetPageIndex();
		// 刷新当前资料
		requestLinks(false, true);
	}

	/**
	 * isRefresh is passed on as requestLinks' isClear, so true replaces the grid contents and
	 * false appends to them.
	 */
	public void loadData(boolean isRefresh) {
		requestLinks(isFirstPageIndex(), isRefresh);
	}

	@Override
	public void onReturnTop(String key, boolean animated) {
		// When animated is true, the grid jumps straight to the first item with setSelection; when
		// it is false, it scrolls there smoothly.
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
	 * 网络请求热门线索列表
	 */
	private void requestLinks(boolean refresh, final boolean isClear) {
		// showLoading runs before the request, and each callback below moves the status view on to
		// success or error.
		showLoading();
		DailyApi.getTagCategoriesHotLinks(UserManager.getInstance().getToken(), termId, new ApiCallback<HotLinkBoxResult>() {
		    @Override
			public void onSuccess(HotLinkBoxResult result) {
				// The fragment may have been detached, or its view destroyed, while the request
				// was in flight; in both cases the callback returns without touching the UI.
				if (!isAttached() || loadMoreContainer == null) {
					return;
				}
				showSuccess();
		        // A null result or null linkData still shows the success state but leaves the grid
		        // unchanged.
		        if(result != null && result.linkData != null) {
					updateLoadState(result.linkData.size());
					loadMoreContainer.loadMoreFinish(emptyResult, hasMore);
		        	
		        	loadMoreContainer.loadMoreFinish(false, false);
		        	// With isClear, the new items replace the old ones; otherwise they are
		        	// appended after the items already shown.
		        	if (isClear) {
						adapter.clear();
					}
					adapter.addPosts(result.linkData);
					adapter.notifyDataSetChanged();
		        }
			}

			@Override
			public void onError(VolleyError error) {
				if (!isAttached() || loadMoreContainer == null) {
					return;
				}
				// The status view switches to its error state, where the retry listener calls
				// reload.
				showError();
				loadMoreContainer.loadMoreFinish(false, false);
			}
		});
	}
}
