/*
 * Shows a horizontal strip of filter choices and turns a tap into a GPUImage filter that it hands
 * to a listener. setFilters stores the list, builds an adapter over it and preselects the preview
 * offset held by ImageProcessor. The click handler ignores taps on the item that is already
 * selected. For any other item it moves the selection, builds the filter for that item's type and
 * forwards the filter with its index. A flag that scrolling sets lets the next scroll-state change
 * report one scroll end.
 */
package com.drarario.daily.ui.camera.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.filter.CameraFilterItem;
import com.drarario.daily.logic.camera.util.GPUImageFilterTools;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ProcessorFilterToolBar extends RelativeLayout implements ProcessorToolBox.ToolPanelVisibility {
	
	private static final String TAG = "ProcessorFilterToolBar";

	private Context mContext;
	
	private HListView bottomToolBar;
	
	private List<CameraFilterItem> mFilters;
	private FilterToolAdapter mFilterAdapter;
	private FilterToolListener mToolItemClickListener;
	
	/**
	 * Every onScroll callback sets this and the next scroll-state change clears it, so onScrollEnd
	 * fires only for a state change that follows at least one onScroll.
	 */
	private boolean isScrolling = false;
	
	public ProcessorFilterToolBar(Context context) {
		super(context);
		mContext = context;
		initViews();
	}
	
	public ProcessorFilterToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	public ProcessorFilterToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_camera_filter_tool_bar, this, true);
		bottomToolBar = (HListView) view.findViewById(R.id.list_tools);
		bottomToolBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// Before setFilters has run, both fields are null and a tap does nothing.
				List<CameraFilterItem> filters = mFilters;
				FilterToolAdapter adapter = mFilterAdapter;
				// A tap on the item already selected neither rebuilds nor reports a filter.
				if (adapter != null && filters != null && adapter.getSelectedPosition() != index) {
					adapter.setSelectedPosition(index);
					
					GPUImageFilter filter = GPUImageFilterTools.createFilterForType(mContext, filters.get(index).getFilterType());
					// The log line allows for a null filter, which is still passed to the listener
					// unchanged.
					Logger.debug(TAG, (null == filter) ? "Filter null" : filter.getClass().getName());
				
					if (mToolItemClickListener != null) {
						mToolItemClickListener.onFilterSelected(index, filter);
					}
				}
			}
		});
		bottomToolBar.setOnScrollListener(new AbsHListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				// A state change with no onScroll since the last one reports nothing.
				if (isScrolling) {
					if (mToolItemClickListener != null) {
						mToolItemClickListener.onScrollEnd();
					}
					isScrolling = false;
				}

			}
			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isScrolling = true;
			}
		});
	}
	
	public void setFilters(List<CameraFilterItem> filters, Bitmap bitmap) {
		mFilters = filters;
		Bitmap bm = bitmap;
		// With no bitmap given, as in ProcessorToolBox.installTools, the adapter gets the bundled
		// normal-filter drawable.
		if (null == bm) {
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_filter_normal);
		}
		mFilterAdapter = new FilterToolAdapter(mContext, filters, bm);
		// The initial selection is the preview offset, the same index that requestGPUImageFilter
		// reports.
		mFilterAdapter.setSelectedPosition(ImageProcessor.getInstance().getPreviewOffset());
		bottomToolBar.setAdapter(mFilterAdapter);
	}
	
	/**
	 * Reports the filter at the current preview offset without a tap. It needs setFilters to have
	 * run first, because mFilterAdapter is used without a null check.
	 */
	public void requestGPUImageFilter() {
		if (mToolItemClickListener != null) {
			int index = ImageProcessor.getInstance().getPreviewOffset();
			mToolItemClickListener.onFilterSelected(index, mFilterAdapter.getFilter(index));
		}
	}
	
	public void refresh() {
		// Needs setFilters to have run first, since the adapter is only created there.
		mFilterAdapter.notifyDataSetChanged();
	}

	@Override
	public void open() {
		setVisibility(VISIBLE);
	}

	@Override
	public void close() {
		// INVISIBLE keeps the bar's layout space, so the views around it do not move when the
		// panels are swapped.
		setVisibility(INVISIBLE);
	}
	
	public List<CameraFilterItem> getFilters() {
		return mFilters;
	}
	
	public FilterToolAdapter getFilterAdapter() {
		return mFilterAdapter;
	}

	public void setOnToolItemClickListener(FilterToolListener listener) {
		mToolItemClickListener = listener;
	}
	
	public interface FilterToolListener {
		public void onScrollEnd();
		public void onFilterSelected(int index, GPUImageFilter filter);
	}
}
