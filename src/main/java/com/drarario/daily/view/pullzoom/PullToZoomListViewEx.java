/*
 * Joins a ZoomHeader, added as the first list header at construction, with the LoadMoreContainer
 * protocol. Each touch goes first to the header, together with whether the list is at its top; the
 * list handles the touch only if the header does not. An internal scroll listener watches for the
 * end of the list and first forwards each event to the listener callers set through
 * setOnScrollListener. tryLoadMore marks a load as running and only loadMoreFinish clears it, so
 * the caller must call loadMoreFinish after each load or no further load starts.
 */
package com.drarario.daily.view.pullzoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

/**
 * A list with a pull-to-zoom header and a load-more footer: reaching the last row asks the
 * LoadMoreHandler for more while loadMoreFinish last said there is more (or, with
 * setShowLoadingForFirstPage, the list is still empty) and no load is running.
 */
public class PullToZoomListViewEx extends ListView implements PullToZoomBase, LoadMoreContainer {
	private final ZoomHeader mZoomHeader;
	private View mFooterView;
	private OnScrollListener mOnScrollListener;
	private LoadMoreHandler mLoadMoreHandler;
	private LoadMoreUIHandler mLoadMoreUIHandler;
	private boolean mAutoLoadMore = true;
	private boolean mShowLoadingForFirstPage = false;
	/**
	 * mLoading keeps loads to one at a time. mHasMore starts false and mEmpty true, so before the
	 * first loadMoreFinish a load can start only with setShowLoadingForFirstPage.
	 */
	private boolean mLoading = false;
	private boolean mHasMore = false;
	private boolean mEmpty = true;

	public PullToZoomListViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomHeader = new ZoomHeader(context);
		mZoomHeader.container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addHeaderView(mZoomHeader.container);
		// super is called because this class overrides setOnScrollListener to store the caller's
		// listener; that listener sees each event before the load-more check.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// The last row is visible when first plus visible reaches total, a count that
				// includes the header and any footer. For example, first 5, visible 6 and total 11
				// trigger a try.
				if (mAutoLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					tryLoadMore();
				}
			}
		});
	}

	private void tryLoadMore() {
		// Returns while a load runs, when there is neither more data nor an empty first page to
		// show, or when no handler is set. For example, after loadMoreFinish(false, false) both
		// mHasMore and mEmpty are false, so nothing loads again.
		if (mLoading || (!mHasMore && !(mEmpty && mShowLoadingForFirstPage)) || mLoadMoreHandler == null) {
			return;
		}
		// The flag is set before the callbacks run, so a scroll event fired while they run does
		// not start a second load.
		mLoading = true;
		if (mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onLoading(this);
		}
		mLoadMoreHandler.onLoadMore(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// At the top means the first position, the zoom header, is visible and its top edge is not
		// scrolled above the list's top.
		boolean atTop = getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
		// If the header consumes the event, the list does not scroll for it.
		return mZoomHeader.onTouchEvent(ev, atTop) || super.onTouchEvent(ev);
	}

	@Override
	public void setZoomView(View zoomView) {
		mZoomHeader.setZoomView(zoomView);
	}

	@Override
	public void setHeaderView(View headerView) {
		mZoomHeader.setHeaderView(headerView);
	}

	@Override
	public void setHideHeader(boolean hide) {
		mZoomHeader.container.setVisibility(hide ? GONE : VISIBLE);
	}

	@Override
	public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
		// sizes the header's own params: new ones would lose the list's header mark, and the
		// header would then be recycled as a row
		ViewGroup.LayoutParams current = mZoomHeader.container.getLayoutParams();
		current.width = params.width;
		current.height = params.height;
		mZoomHeader.container.setLayoutParams(current);
		mZoomHeader.setHeaderHeight(params.height);
	}

	@Override
	public void setZoomEnabled(boolean enabled) {
		mZoomHeader.setZoomEnabled(enabled);
	}

	@Override
	public void setHideFooter(boolean hide) {
		if (mFooterView != null) {
			mFooterView.setVisibility(hide ? GONE : VISIBLE);
		}
	}

	@Override
	public void setOnPullZoomListener(PullZoomListener listener) {
		mZoomHeader.setListener(listener);
	}

	@Override
	public void setShowLoadingForFirstPage(boolean showLoading) {
		mShowLoadingForFirstPage = showLoading;
	}

	@Override
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** The footer row; a footer that is a LoadMoreUIHandler also shows the load state. */
	@Override
	public void setLoadMoreView(View view) {
		// An earlier footer is removed first so only one is attached. A footer that is a
		// LoadMoreUIHandler replaces any UI handler set earlier; one that is not leaves the old
		// handler in place.
		if (mFooterView != null) {
			removeFooterView(mFooterView);
		}
		mFooterView = view;
		if (view != null) {
			addFooterView(view);
			if (view instanceof LoadMoreUIHandler) {
				mLoadMoreUIHandler = (LoadMoreUIHandler) view;
			}
		}
	}

	@Override
	public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
		mLoadMoreUIHandler = handler;
	}

	@Override
	public void setLoadMoreHandler(LoadMoreHandler handler) {
		mLoadMoreHandler = handler;
	}

	@Override
	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		// The running flag is cleared before the UI handler is told, so the next scroll to the end
		// can start another load.
		mLoading = false;
		mEmpty = emptyResult;
		mHasMore = hasMore;
		if (mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
		}
	}
}
