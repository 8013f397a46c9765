/*
 * Fixed-size square grid cell that shows one bubble resource's drawable through ImageCacheManager.
 * It ignores its parent's width and sizes itself to a quarter of the screen width, after
 * subtracting padding read once in initView, so four cells fill one row.
 */
package com.drarario.daily.ui.material.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.model.Resource;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

public class BubbleItemView extends RelativeLayout {

	private ImageView mCover;
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private Resource mPaster;

	/**
	 * Loading and failure share one placeholder; images are cached in memory only.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120).setLoadingResId(R.drawable.cover_default_120).setCacheInMemory(true).setCacheOnDisk(false).build();

	private int spaceTotal = 0;

	public BubbleItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public BubbleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		initView();
	}

	public BubbleItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initView() {

		mInflater = LayoutInflater.from(mContext);

		View rootView = mInflater.inflate(R.layout.view_item_bubble, BubbleItemView.this, true);
		mCover = (ImageView) rootView.findViewById(R.id.topic_image);

		int paddingV = mContext.getResources().getDimensionPixelSize(R.dimen.material_gridview_padding_horizontal);
		int paddingH = mContext.getResources().getDimensionPixelSize(R.dimen.material_fragment_padding_LR);

		// Gaps across one row of four cells: three of one padding and two of the other. Example:
		// paddingV 10 px and paddingH 20 px give 3·10 + 2·20 = 70 px.
		spaceTotal = paddingV * 3 + paddingH * 2;
	}

	public void setData(Resource paster) {
		// Null is ignored, so a recycled cell keeps showing its previous image.
		if (paster != null) {
			this.mPaster = paster;
			// The drawable resource id is turned into a string to serve as the image key.
			ImageCacheManager.displayDrawable("" + mPaster.drawableResId, mCover, options);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		float width = mContext.getResources().getDisplayMetrics().widthPixels;
		float density = mContext.getResources().getDisplayMetrics().density;
		// Example: a 1080 px wide screen with spaceTotal 70 gives (1080 − 70) / 4 = 252.5, which
		// the int cast below cuts to 252 px.
		width = ((float) width - (float) spaceTotal) / 4;
		float height = (width * 1.0f);

		// These exact specs override the default size set above; height equals width, so every
		// cell is square.
		super.onMeasure(MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
	}
}
