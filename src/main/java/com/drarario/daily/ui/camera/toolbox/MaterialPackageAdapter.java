/*
 * Feeds a list of material packages to a list view, each row showing a cover image, a title and a
 * corner badge for recommended packages. The row size comes from ImageProcessor once, at
 * construction, and is applied only when a row is inflated. Covers for offline packages bundled as
 * drawables are drawn from a resource id through ImageCacheManager; all others are fetched from
 * the package's cover URL through ImageLoader2, using one DisplayConfig shared across rows.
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
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.MaterialPackages;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

public class MaterialPackageAdapter extends BaseAdapter {

	private Context context;
	private MaterialPackages packages;

	/**
	 * Reused for every row: getView overwrites all of its fields before each display call, so it
	 * only ever holds the values of the last row bound.
	 */
	private ImageLoader2.DisplayConfig displayConfig = new ImageLoader2.DisplayConfig();
	private DisplayOptions options = new DisplayOptions.OptionsBuilder() //
			.setFailResId(R.drawable.cover_default_120) //
			.setLoadingResId(R.drawable.cover_default_120) //
			.build();

	private int selectedPosition = 0;
	private int itemSize;

	/**
	 * Only stores the index; no redraw is triggered here.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public MaterialPackageAdapter(Context context, MaterialPackages packages) {
		this.packages = packages;
		this.context = context;

		itemSize = ImageProcessor.getInstance().getScaledExtraBottom();
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	public MaterialPackage getPackage(int position) {
		return packages.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPackage(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		MaterialPackageViewHolder viewHolder = null;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_bottom_material_packages, null);
			viewHolder = new MaterialPackageViewHolder();

			viewHolder.cover = (ImageView) contentView.findViewById(R.id.material_pkg_cover);
			viewHolder.corner = (ImageView) contentView.findViewById(R.id.material_pkg_corner);

			viewHolder.name = (TextView) contentView.findViewById(R.id.material_pkg_name);

			viewHolder.itemBox = contentView.findViewById(R.id.item_box);

			// Box and cover are 8 pixels narrower than they are tall, while the corner badge stays
			// square at full size: itemSize 120 gives a 112×120 cover and a 120×120 corner.
			int boxSize = itemSize - 8;
			ViewGroup.LayoutParams params = viewHolder.itemBox.getLayoutParams();
			params.width = boxSize;
			params.height = itemSize;

			viewHolder.itemBox.getLayoutParams().width = boxSize;
			viewHolder.itemBox.getLayoutParams().height = itemSize;
			viewHolder.cover.getLayoutParams().width = boxSize;
			viewHolder.cover.getLayoutParams().height = itemSize;
			viewHolder.corner.getLayoutParams().width = itemSize;
			viewHolder.corner.getLayoutParams().height = itemSize;

			viewHolder.name.setWidth(boxSize);

			contentView.setTag(viewHolder);
		} else {
			viewHolder = (MaterialPackageViewHolder) contentView.getTag();
		}

		MaterialPackage pkg = getPackage(position);
		// Both flags must be set for the bundled-drawable path; the resource id is passed to
		// ImageCacheManager as a string.
		if (pkg.isOfflinePackage && pkg.isDrawablePackage) {
			ImageCacheManager.displayDrawable(pkg.drawablePackageResId + "", viewHolder.cover, options);
		} else {
			// The tag is the adapter's class name for every row.
			displayConfig.tag = getClass().getName();
			displayConfig.type = 1;
			displayConfig.url = pkg.cover;
			displayConfig.imageView = viewHolder.cover;
			displayConfig.options = options;
			ImageLoader2.display(context, displayConfig);
		}

		viewHolder.name.setText(pkg.title);

		// Set on every bind so a recycled row never keeps a badge from another package.
		viewHolder.corner.setVisibility(pkg.isRecommendPackage ? View.VISIBLE : View.GONE);

		return contentView;
	}

	class MaterialPackageViewHolder {
		View itemBox;
		ImageView corner;
		ImageView cover;
		TextView name;
	}
}
