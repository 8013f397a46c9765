/*
 * Supplies rows for a list of camera filters: each row shows the filter's icon resource and name
 * in a square box sized from ImageProcessor, and the row at selectedPosition has its border view
 * marked selected. Callers move the highlight with setSelectedPosition, which triggers a redraw,
 * and turn a position into a GPUImageFilter with getFilter. Row views are recycled through a
 * holder kept in the view's tag, so sizing work happens only when a row is first inflated.
 */
package com.drarario.daily.ui.camera.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.filter.CameraFilterItem;
import com.drarario.daily.logic.camera.util.GPUImageFilterTools;
import com.drarario.daily.util.Logger;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterToolAdapter extends BaseAdapter {

	Context context;
	List<CameraFilterItem> filters;

	private int selectedPosition = 0;

	private Bitmap bitmap;

	/**
	 * Redraws the visible rows so the old highlight clears and the new one appears.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Looks up the item at this position and asks GPUImageFilterTools for a filter of its type; an
	 * out-of-range position fails in List.get.
	 */
	public GPUImageFilter getFilter(int position) {
		CameraFilterItem item = (CameraFilterItem) getItem(position);
		return GPUImageFilterTools.createFilterForType(context, item.getFilterType());
	}

	public FilterToolAdapter(Context context, List<CameraFilterItem> filters, Bitmap bitmap) {
		this.filters = filters;
		this.context = context;
		this.bitmap = bitmap;
	}

	@Override
	public int getCount() {
		return this.filters.size();
	}

	@Override
	public Object getItem(int position) {
		return this.filters.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		FilterViewHolder viewHolder = null;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_bottom_filter, null);
			viewHolder = new FilterViewHolder();
			viewHolder.cover = (ImageView) contentView.findViewById(R.id.material_pkg_cover);
			viewHolder.name = (TextView) contentView.findViewById(R.id.material_pkg_name);
			viewHolder.itemBox = contentView.findViewById(R.id.item_box);
			viewHolder.itemBoxBorder = contentView.findViewById(R.id.item_box_border);

			// The box is made square at this size, and the name is narrowed by twice the
			// left-right padding: with itemSize 120 and padding 8, the text is 104 pixels wide.
			int itemSize = ImageProcessor.getInstance().getScaledExtraBottom();
			int deltaWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_padding_tool_item_lr) * 2;
			int deltaHeight = context.getResources().getDimensionPixelOffset(R.dimen.dimen_padding_tool_item_tb);
			deltaHeight += context.getResources().getDimensionPixelOffset(R.dimen.dimen_padding_tool_item_tb);

			ViewGroup.LayoutParams params = viewHolder.itemBox.getLayoutParams();
			params.width = itemSize;
			params.height = itemSize;

			viewHolder.name.setWidth(itemSize - deltaWidth);

			// Storing the holder lets recycled rows skip findViewById and keep the sizes already
			// set here.
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (FilterViewHolder) contentView.getTag();
		}

		CameraFilterItem filterItem = (CameraFilterItem) getItem(position);
		viewHolder.cover.setImageResource(filterItem.getIconResId());
		Logger.log("image", "filter tool image is null -> " + (bitmap == null));
		viewHolder.name.setText(filterItem.getName());
		// Set on every bind, true only for selectedPosition, so a recycled view never keeps the
		// selected state of an earlier row.
		viewHolder.itemBoxBorder.setSelected(position == selectedPosition);

		return contentView;
	}

	class FilterViewHolder {
		View itemBox;
		View itemBoxBorder;
		ImageView cover;
		TextView name;
	}
}
