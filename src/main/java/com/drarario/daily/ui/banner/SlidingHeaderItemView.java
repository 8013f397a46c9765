/*
 * One banner card for the horizontal banner list, made of a rounded cover image and a title
 * inflated into this view. setData sizes the cover to the result's width and height, sets the
 * title, and loads the image through ImageLoader2 with a display config that is reused from call
 * to call. That config carries the current loader, the default cover as both loading and fail
 * image, and this class's name as its tag. setImageLoader must come before setData, because the
 * config takes the loader on each call.
 */
package com.drarario.daily.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.ImageLoader2.DisplayConfig;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.DisplayOptions.OptionsBuilder;
import com.drarario.daily.view.image.RoundedImageView;

import in.srain.cube.image.ImageLoader;

public class SlidingHeaderItemView extends RelativeLayout {

	@SuppressWarnings("unused")
	private static final String TAG = SlidingHeaderItemView.class.getSimpleName();

	private Context mContext;
	private ImageLoader mImageLoader;
	private RoundedImageView coverImageView;// 封面图
	private TextView titleTextView;

	private BannersResult.Size mSize = null;
	/**
	 * The default cover is used as both the loading and the fail placeholder in the display
	 * config.
	 */
	private int holder = R.drawable.cover_default_120;
	private final int mode = 1;
	/**
	 * There is one config per view, overwritten on every setData, so a recycled card reuses it for
	 * its new banner.
	 */
	protected DisplayConfig mDisplayConfig = new DisplayConfig(
			mode, holder, holder);
	protected DisplayOptions options = new OptionsBuilder()
			.setFailResId(R.drawable.cover_default_120)
			.setLoadingResId(R.drawable.cover_default_120).build();

	public SlidingHeaderItemView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public SlidingHeaderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public SlidingHeaderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public void setImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
		// The loader must be non-null, because its load handler is set right away; the adapter
		// repeats this call on every bind.
		this.mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}
	
	public void setData(final BannersResult.Banner banner, BannersResult.Size size) {
		// A null banner leaves the card showing whatever it held before, while a non-null banner
		// needs a non-null size, because the size's width and height are read directly.
		if (banner != null) {
			this.mSize = size;
			
			titleTextView.setText(banner.title);
			
			ViewGroup.LayoutParams params = coverImageView.getLayoutParams();
			params.width = this.mSize.width;
			params.height = this.mSize.height;
			coverImageView.setLayoutParams(params);
			
			// The class name serves as the display tag for every card of this type.
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = banner.image;
			mDisplayConfig.imageView = coverImageView;
			mDisplayConfig.imageLoader = this.mImageLoader;
			mDisplayConfig.options = this.options;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	protected void initView() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View view = mLayoutInflater.inflate(R.layout.view_item_header_sliding_focus, this, true);

		titleTextView = (TextView) view.findViewById(R.id.focus_title);
		coverImageView = (RoundedImageView) view.findViewById(R.id.focus_iv);
	}

}
