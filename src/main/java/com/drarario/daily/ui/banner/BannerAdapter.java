/*
 * Feeds a RecyclerView with banner rows, where each row is a new SlidingHeaderItemView that gets
 * the shared image loader, one banner and the size from the last loaded result. setBanners empties
 * the list and then addBanners appends the result's banners and records its size, so the list
 * normally holds one result at a time. Neither setBanners nor addBanners notifies the
 * RecyclerView, so data must be set before the adapter is attached or followed by a notify call;
 * clearBanners and reset do notify. Taps on a row go to the listener given to
 * setOnItemClickListener, with the row position and its banner.
 */
package com.drarario.daily.ui.banner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.FSMain;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	@SuppressWarnings("unused")
	private static final String TAG = BannerAdapter.class.getSimpleName();

	private Context context;
	protected ImageLoader imageLoader;
	private LayoutInflater inflater = null;
	// 数据列表
	private ArrayList<BannersResult.Banner> banners = new ArrayList<BannersResult.Banner>();
	private BannerAdapter.BannerClickListener viewClickListener;
	// 广告尺寸
	private BannersResult.Size size = null;

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public SlidingHeaderItemView itemView = null;

		public ItemViewHolder(View itemView) {
			super(itemView);
			if (itemView != null) {
				this.itemView = (SlidingHeaderItemView) itemView;
			}
		}
	}

	/**
	 * This is the only view type, because getItemViewType returns it for every position, so all
	 * rows share one holder pool.
	 */
	private static final int VIEW_TYPE_ITEM = 2;
	private boolean cycle = false;

	public BannerAdapter(Context context, ImageLoader imageLoader, boolean cycle) {
		Logger.debug(TAG, "TransformAdapter: " + this.getClass().getName());
		this.context = context;
		this.imageLoader = imageLoader;
		// The loader is optional here; when present, its load handler is replaced with the shared
		// shape handler, which SlidingHeaderItemView.setImageLoader applies again on every bind.
		if (this.imageLoader != null) {
			this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
		}
		inflater = LayoutInflater.from(context);
		this.cycle = cycle;
		banners.clear();
	}

	@Override
	public int getItemCount() {
		return getBannerCount();
	}

	public int getBannerCount() {
		return banners == null ? 0 : banners.size();
	}

	public BannersResult.Banner getBanner(int position) {
		Logger.debug(TAG, "getItem pos " + position);
		// An empty list yields null instead of an exception, but a position past the end of a
		// non-empty list still throws from ArrayList.get.
		return banners == null || banners.size() == 0 ? null : banners.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so the ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		return createItemHolder(parent, type);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem(holder, position);
	}

	private RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int type) {
		return new ItemViewHolder(createItemView(type));
	}

	/**
	 * The loader, data and a fresh click listener are all set again on each bind, because a
	 * recycled holder's view may have shown another banner before.
	 */
	private void bindItem(RecyclerView.ViewHolder holder, final int position) {		
		getItemViewType(position);
		ItemViewHolder itemHolder = (ItemViewHolder) holder;
		final BannersResult.Banner banner = getBanner(position);
		if (itemHolder != null) {
			// Exceptions thrown while filling the row are printed and swallowed, so one bad banner
			// does not stop the binding of the others.
			try {
				if (itemHolder.itemView != null) {
					itemHolder.itemView.setImageLoader(this.imageLoader);
					itemHolder.itemView.setData(banner, size);
					itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The tap is forwarded only when the row had a banner and
							// FSMain.getInstance() returns an instance.
							if (banner != null && FSMain.getInstance() != null) {
								itemClickListener.onItemClick(position, banner);
							}
						}
					});
				}
			} catch (Exception e) {
        		e.printStackTrace();
        	}
		}
	}
	
	// ------------------------- 点击事件 ----------------------------
	
	private SliderBannerHeaderView.SliderItemClickListener itemClickListener;
	
	private View createItemView(int type) {
		return newItemView();
	}
	
	public void setOnItemClickListener(final SliderBannerHeaderView.SliderItemClickListener listener) {
		itemClickListener = listener;
	}

	private View newItemView() {
		return new SlidingHeaderItemView(context);
	}

	// ----------------------------------- 数据操作 --------------------------------------

	public void setBanners(BannersResult banners) {
		Logger.debug(TAG, "addToBeforeFlush");
		// A null result leaves the current list untouched; a non-null result replaces the list
		// even if it carries no banners, which leaves the list empty.
		if (banners != null) {
			this.banners.clear();
		}
		if (banners != null && banners.data != null && banners.data.banners != null) {
			addBanners(banners);
		}
	}

	public void addBanners(BannersResult banners) {
		Logger.debug(TAG, "addToTail");
		if (banners != null && banners.data != null) {
			// The size comes from the newest result even when that result has no banner list, and
			// every row is later laid out with this one size.
			this.size = banners.data.size;
			// Only the append holds the list's monitor; the other methods read and clear the list
			// without it.
			synchronized (this.banners) {
				if (banners.data.banners != null) {
					this.banners.addAll(banners.data.banners);
				}
			}
		}
	}

	/**
	 * Notifies only when something was actually removed, so clearing an already empty adapter
	 * triggers no redraw.
	 */
	public void clearBanners() {
		if (hasBanners()) {
			this.banners.clear();
			this.notifyDataSetChanged();
		}
	}

	public boolean hasBanners() {
		return banners != null && !banners.isEmpty();
	}
	
	/**
	 * Has the same effect as clearBanners: it empties the list and notifies only when banners were
	 * present.
	 */
	public void reset() {
		if (hasBanners()) {
			this.banners.clear();
			this.notifyDataSetChanged();
		}
	}

	public void setOnBannerClickListener(BannerAdapter.BannerClickListener listener) {
		this.viewClickListener = listener;
	}

	public interface BannerClickListener {
		public void onBannerClick(View v, BannersResult.Banner banner);
	}

	/**
	 * Row clicks are delivered through SliderBannerHeaderView.SliderItemClickListener, which has
	 * this same signature.
	 */
	public interface BannerItemClickListener {
		public abstract void onItemClick(final int position, final BannersResult.Banner banner);
	}

}
