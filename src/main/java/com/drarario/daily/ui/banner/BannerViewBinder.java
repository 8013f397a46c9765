/*
 * Connects banner results to a cube SliderBanner through a private endless pager adapter. The
 * constructor attaches the adapter. bind replaces the adapter's data with the result's banner list
 * and size, refreshes it, sets one indicator dot per banner and starts auto-play. The adapter
 * reports a near-unbounded page count and folds each page position back onto the list with a
 * modulo, so paging wraps around. Each page inflates an item layout, gives it the result's size,
 * loads the image and title, and stores the banner as the view's tag.
 */
package com.drarario.daily.ui.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.BannersResult;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.DotView;
import in.srain.cube.views.banner.SliderBanner;

import java.util.ArrayList;

/**
 * 将 Banner 数据绑定到 SliderBanner
 */
public class BannerViewBinder {

	/**
	 * This is a 16:9.6 height for a full-width item; for example, a 1080-pixel screen gives 1080 /
	 * 16 * 9.6 = 648 pixels.
	 */
	public static final int ITEM_HEIGHT = (int) (LocalDisplay.SCREEN_WIDTH_PIXELS * 1.0f / 16.0f * 9.6f);
	
	private SliderBanner sliderBanner;
	private ImagePagerAdapter adapter = new ImagePagerAdapter();
	/**
	 * Pages get this no-op listener, which makes them clickable without acting on a tap; the
	 * banner can still be read from the view's tag.
	 */
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
		}
		
	};
	private DotView dotView;
	private ImageLoader imageLoader;

	public BannerViewBinder(SliderBanner sliderBanner, ImageLoader imageLoader) {
		dotView = (DotView) sliderBanner.findViewById(R.id.slider_banner_indicator);
		this.imageLoader = imageLoader;
		this.sliderBanner = sliderBanner;
		sliderBanner.setAdapter(adapter);
	}

	public void bind(BannersResult bannerResult) {
		// A result without data is ignored; when data is present, its banner list must be
		// non-null, because the list's size sets the dot count.
		if (bannerResult != null && bannerResult.data != null) {
			BannersResult.BannerData bannerData = bannerResult.data;
			adapter.setData(bannerData.banners, bannerData.size);
			adapter.notifyDataSetChanged();

			sliderBanner.setDotNum(bannerData.banners.size());
			sliderBanner.beginPlay();
		}
	}

	private class ImagePagerAdapter extends in.srain.cube.views.banner.BannerAdapter {

		private ArrayList<BannersResult.Banner> banners;
		private BannersResult.Size size;

		public void setData(ArrayList<BannersResult.Banner> banners, BannersResult.Size size) {
			this.banners = banners;
			this.size = size;
		}

		public BannersResult.Banner getItem(final int position) {
			// Pager positions are endless, so they are mapped back into the list before the
			// lookup.
			return banners == null ? null : banners.get(getPositionForIndicator(position));
		}

		@Override
		public int getPositionForIndicator(int endlessPosition) {
			// For example, endless position 7 with 3 banners maps to 7 % 3 = 1.
			return banners == null || banners.size() == 0 ? 0 : endlessPosition % banners.size();
		}

		@Override
		public int getCount() {
			// Reporting Integer.MAX_VALUE pages lets the pager keep advancing, while an empty or
			// absent list reports zero so that no page is built.
			return banners == null || banners.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public View getView(LayoutInflater inflater, int position) {
			View result = inflater.inflate(R.layout.view_slider_banner_item, null);
			if (result != null) {
				ViewGroup.LayoutParams params = result.getLayoutParams();
				if (params != null) {
					// Each page takes the result's width and height whenever the inflated root has
					// layout params.
					params.width = size.width;
					params.height = size.height;
				}
			}
			
			BannersResult.Banner banner = getItem(position);
			CubeImageView imgView = (CubeImageView) result.findViewById(R.id.slider_banner_item_image);
			imgView.setAdjustViewBounds(false);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.loadImage(imageLoader, banner.image);
			
			TextView title = (TextView) result.findViewById(R.id.slider_banner_item_title);
			title.setText(banner.title);
			
			// 监听事件存储值
			result.setTag(banner);
			result.setOnClickListener(emptyClickListener);
			return result;
		}

	}
	
}
