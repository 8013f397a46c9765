/*
 * A full-width, auto-playing banner slider built on cube's SliderBanner, with its own endless
 * pager adapter and a click callback. Construction inflates the slider layout into this view and
 * sizes the slider to the screen width, with half that width as its height. play then resizes the
 * slider to the aspect ratio of the result's size, gives the adapter the same dimensions and the
 * banner list, refreshes it, sets one dot per banner and starts playing. Each page reads the outer
 * loader when it is built, so setImageLoader should be called before play.
 */
package com.drarario.daily.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.BannersResult.Banner;
import com.drarario.daily.logic.image.shape.ImageShapes;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.DotView;
import in.srain.cube.views.banner.SliderBanner;

import java.util.ArrayList;

public class SliderBannerHeaderView extends RelativeLayout {

	private Context mContext;
	private ImageLoader mImageLoader;

	private SliderBanner mSliderBanner;
	private SliderBannerAdapter mBannerAdapter = new SliderBannerAdapter();
	private DotView mDotView;

	public SliderBannerHeaderView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public SliderBannerHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public SliderBannerHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	protected void initView() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View mainView = mLayoutInflater.inflate(R.layout.view_slider_banner, this, true);
		mSliderBanner = (SliderBanner) mainView.findViewById(R.id.slider_banner);
		int screenWidth = LocalDisplay.SCREEN_WIDTH_PIXELS;
		ViewGroup.LayoutParams mParams = mSliderBanner.getLayoutParams();
		mParams.width = screenWidth;
		// The starting height is half the screen width, for example 540 on a 1080-pixel screen,
		// until play applies the result's ratio.
		mParams.height = screenWidth / 2;
		mSliderBanner.setLayoutParams(mParams);
		mDotView = (DotView) this.mSliderBanner.findViewById(R.id.slider_banner_indicator);
		mSliderBanner.setAdapter(mBannerAdapter);
	}

	/**
	 * Drops the held references and removes the children; play must not run afterwards, because it
	 * dereferences the slider and the adapter.
	 */
	public void releaseView() {
		if (mImageLoader != null) {
			mContext = null;
		}
		if (mImageLoader != null) {
			mImageLoader = null;
		}
		if (mSliderBanner != null) {
			mSliderBanner = null;
		}
		if (mBannerAdapter != null) {
			mBannerAdapter = null;
		}
		if (mDotView != null) {
			mDotView = null;
		}
		
		// An exception during removal is only printed.
		try {
			removeAllViews();
		} catch (Exception e) {
    		e.printStackTrace();
    	}		
	}

	// ----------------------------- DATA --------------------------------
	public void setImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	public void play(BannersResult bannerResult) {
		if (bannerResult != null && bannerResult.data != null) {
			BannersResult.BannerData bannerData = bannerResult.data;
			int screenWidth = LocalDisplay.SCREEN_WIDTH_PIXELS;
			// The height keeps the server's aspect ratio at full width: a 750x300 size on a
			// 1080-pixel screen gives 300 / 750 * 1080 = 432, and the float cast stops integer
			// division from collapsing the ratio to 0.
			int height = (int) ((((float) bannerData.size.height) / bannerData.size.width) * screenWidth);
			ViewGroup.LayoutParams mParams = this.mSliderBanner.getLayoutParams();
			if (mParams != null) {
				mParams.width = screenWidth;
				mParams.height = height;
				this.mSliderBanner.setLayoutParams(mParams);
			}
			// The adapter gets the same dimensions, so images are requested at the slider's size.
			this.mBannerAdapter.setImageSize(screenWidth, height);
			this.mBannerAdapter.setBanners(bannerData.banners);
			this.mBannerAdapter.notifyDataSetChanged();
			this.mSliderBanner.setDotNum(bannerData.banners.size());
			this.mSliderBanner.beginPlay();
		}
	}

	private class SliderBannerAdapter extends in.srain.cube.views.banner.BannerAdapter {

		private ArrayList<Banner> banners;
		private int imageWidth;
		private int imageHeight;

		public void setBanners(ArrayList<Banner> banners) {
			this.banners = banners;
		}

		public void setImageSize(int width, int height) {
			this.imageWidth = width;
			this.imageHeight = height;
		}

		public Banner getItem(final int position) {
			return banners == null ? null : banners.get(getPositionForIndicator(position));
		}

		@Override
		public int getPositionForIndicator(int endlessPosition) {
			// For example, endless position 7 with 3 banners maps to 7 % 3 = 1.
			return banners == null || banners.size() == 0 ? 0 : endlessPosition % banners.size();
		}

		@Override
		public int getCount() {
			// The count is effectively unbounded once a non-empty list is set so the pager can scroll
			// forever; b folds positions back into range.
			return banners == null || banners.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public View getView(LayoutInflater inflater, final int position) {
			View result = inflater.inflate(R.layout.view_slider_banner_item, null);
			final Banner banner = getItem(position);

			CubeImageView imgView = (CubeImageView) result.findViewById(R.id.slider_banner_item_image);
			imgView.setAdjustViewBounds(false);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The image loads at the size set by play, using whatever loader the outer view holds
			// when this page is built.
			ImageShapes.display(banner.image, imgView, 
					imageWidth, imageHeight, SliderBannerHeaderView.this.mImageLoader);
			
			TextView title = (TextView) result.findViewById(R.id.slider_banner_item_title);
			title.setText(banner.title);
			
			// 监听事件存储值
			result.setTag(banner);
			// The listener is read at tap time, so a listener set after the pages exist still
			// receives taps; the position passed on is the endless pager position, not the list
			// index.
			result.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(position, banner);
					}
				}
			});
			return result;
		}

	}
	
	// ----------------------- 点击事件 -------------------------
	public interface SliderItemClickListener {
		public abstract void onItemClick(final int position, final Banner banner);
	}
	
	private SliderItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(final SliderItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
}
