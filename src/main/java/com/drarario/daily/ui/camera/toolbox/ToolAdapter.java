/*
 * Shows camera tools as icon-only rows: every bind hides the name label and draws the tool's icon
 * resource through ImageCacheManager. The row size comes from ImageProcessor once, at
 * construction, and is applied only when a row is inflated; recycled rows keep it through the
 * holder stored in the view tag.
 */
package com.drarario.daily.ui.camera.toolbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.model.CameraToolModel;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

import java.util.List;

public class ToolAdapter extends BaseAdapter {

	private Context context;
	private List<CameraToolModel> tools;

	/**
	 * Icons are kept in the memory cache but not written to disk, and the default cover shows
	 * while loading and on failure.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder() //
			.setFailResId(R.drawable.cover_default_120) //
			.setLoadingResId(R.drawable.cover_default_120) //
			.setCacheInMemory(true) //
			.setCacheOnDisk(false) //
			.build();

	private int itemSize;

	public ToolAdapter(Context context, List<CameraToolModel> tools) {
		this.tools = tools;
		this.context = context;

		itemSize = ImageProcessor.getInstance().getScaledExtraBottom();
	}

	@Override
	public int getCount() {
		return tools.size();
	}

	@Override
	public Object getItem(int position) {
		return tools.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ToolViewHolder viewHolder = null;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_bottom_tool, null);
			viewHolder = new ToolViewHolder();

			viewHolder.cover = (ImageView) contentView.findViewById(R.id.material_pkg_cover);
			viewHolder.name = (TextView) contentView.findViewById(R.id.material_pkg_name);

			viewHolder.itemBox = contentView.findViewById(R.id.item_box);

			// Both width writes below act on the same LayoutParams object, so the box ends
			// itemSize-10 wide and itemSize tall; with itemSize 100 the box and cover are 90×100
			// and the label is 90 wide.
			int itemIconSize = itemSize - 10;
			ViewGroup.LayoutParams params = viewHolder.itemBox.getLayoutParams();
			params.width = itemSize;
			params.height = itemSize;

			viewHolder.itemBox.getLayoutParams().width = itemIconSize;
			viewHolder.itemBox.getLayoutParams().height = itemSize;

			viewHolder.cover.getLayoutParams().width = itemIconSize;
			viewHolder.cover.getLayoutParams().height = itemSize;

			viewHolder.name.setWidth(itemIconSize);

			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ToolViewHolder) contentView.getTag();
		}

		return bindTool(position, contentView, viewHolder, (CameraToolModel) getItem(position));
	}

	/**
	 * Hides the label for every tool, so only the icon is visible; the icon's resource id is
	 * passed to ImageCacheManager as a string.
	 */
	private View bindTool(int position, View contentView, ToolViewHolder viewHolder, CameraToolModel tool) {
		viewHolder.name.setVisibility(View.GONE);
		ImageCacheManager.displayDrawable(tool.iconResId + "", viewHolder.cover, options);
		return contentView;
	}

	class ToolViewHolder {
		View itemBox;
		ImageView cover;
		TextView name;
	}
}
