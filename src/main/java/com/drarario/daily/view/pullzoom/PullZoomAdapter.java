package com.drarario.daily.view.pullzoom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.image.ImageLoader;

/**
 * Adapter of PullToZoomRecyclerViewEx: row 0 is the zoom header (view type 0), an optional last
 * row the footer (view type 1), and the data rows in between (view type 2). Subclasses see data
 * positions, counted from 0 after the header.
 */
public abstract class PullZoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_FOOTER = 1;
	public static final int TYPE_ITEM = 2;

	private View mHeaderView;
	private View mFooterView;

	public PullZoomAdapter(Context context, ImageLoader imageLoader) {
	}

	public abstract int getDataCount();

	/** For view types 0 and 1, view is the header or footer view to wrap; else null. */
	public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType, View view);

	public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

	void setHeaderView(View headerView) {
		mHeaderView = headerView;
		notifyDataSetChanged();
	}

	void setFooterView(View footerView) {
		mFooterView = footerView;
		notifyDataSetChanged();
	}

	private int headerCount() {
		return mHeaderView != null ? 1 : 0;
	}

	@Override
	public int getItemCount() {
		return headerCount() + getDataCount() + (mFooterView != null ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < headerCount()) {
			return TYPE_HEADER;
		}
		if (position >= headerCount() + getDataCount()) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = viewType == TYPE_HEADER ? mHeaderView : (viewType == TYPE_FOOTER ? mFooterView : null);
		return onCreateItemViewHolder(parent, viewType, view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_ITEM) {
			onBindItemViewHolder(holder, position - headerCount());
		}
	}
}
