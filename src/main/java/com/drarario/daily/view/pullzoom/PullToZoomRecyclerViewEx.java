/*
 * Unlike the list version, this view does not add the header container itself.
 * setAdapterAndLayoutManager hands it to the PullZoomAdapter, along with a footer chosen by the
 * hide flag. Each touch reaches the ZoomHeader first, with the top test taken from
 * canScrollVertically(-1).
 */
package com.drarario.daily.view.pullzoom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

/**
 * A recycler view with a pull-to-zoom header row, filled through a PullZoomAdapter.
 */
public class PullToZoomRecyclerViewEx extends RecyclerView implements PullToZoomBase {
	private final ZoomHeader mZoomHeader;
	private PullZoomAdapter mAdapter;
	private boolean mHideFooter = false;

	public PullToZoomRecyclerViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomHeader = new ZoomHeader(context);
		mZoomHeader.container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Use this instead of setAdapter: the header and footer go to the adapter before it is
	 * attached. A setHideFooter call made before this only stores the flag.
	 */
	public void setAdapterAndLayoutManager(PullZoomAdapter adapter, LayoutManager layoutManager) {
		setLayoutManager(layoutManager);
		mAdapter = adapter;
		adapter.setHeaderView(mZoomHeader.container);
		applyFooter();
		setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// True when the view cannot scroll up any further.
		boolean atTop = !canScrollVertically(-1);
		return mZoomHeader.onTouchEvent(e, atTop) || super.onTouchEvent(e);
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
		// The header's params are replaced with RecyclerView.LayoutParams of the given size, and
		// the height is also passed to the ZoomHeader.
		mZoomHeader.container.setLayoutParams(new RecyclerView.LayoutParams(params.width, params.height));
		mZoomHeader.setHeaderHeight(params.height);
	}

	@Override
	public void setZoomEnabled(boolean enabled) {
		mZoomHeader.setZoomEnabled(enabled);
	}

	/** Unless hidden, the last row is a loading indicator. */
	@Override
	public void setHideFooter(boolean hide) {
		mHideFooter = hide;
		applyFooter();
	}

	private void applyFooter() {
		if (mAdapter != null) {
			// Each call hands the adapter a new ProgressBar, or null to drop the footer row.
			mAdapter.setFooterView(mHideFooter ? null : new ProgressBar(getContext()));
		}
	}

	@Override
	public void setOnPullZoomListener(PullZoomListener listener) {
		mZoomHeader.setListener(listener);
	}
}
