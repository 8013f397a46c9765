/*
 * Grid cell that shows one paster's image in a four-column layout. setData loads the paster's url
 * through ImageCacheManager, with the same drawable shown while loading and after a failure.
 * onMeasure ignores the parent's width and derives an exact square side from the display width
 * minus the gaps and padding held in spaceTotal.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Paster;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

public class PastersItemView extends RelativeLayout {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ImageView mCover;
	private Paster mPaster;
	private DisplayOptions options = new DisplayOptions.OptionsBuilder()
			.setLoadingResId(R.drawable.cover_default_120)
			.setFailResId(R.drawable.cover_default_120).build();
	
	private int spaceTotal;

	public PastersItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PastersItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PastersItemView(Context context, AttributeSet attrs, int defStyle) {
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
		View itemView = mInflater.inflate(R.layout.view_item_paster, this, true);
		mCover = (ImageView) itemView.findViewById(R.id.topic_image);
		// Three gaps between four columns plus the fragment's left and right padding, read once
		// when the view is built.
		spaceTotal = mContext
				.getResources()
				.getDimensionPixelSize(
						R.dimen.material_gridview_padding_horizontal)
				* 3
				+ mContext
						.getResources()
						.getDimensionPixelSize(
								R.dimen.material_fragment_padding_LR) * 2;
	}

	public void setData(Paster paster) {
		// A null paster is ignored and the cell keeps its previous image.
		if (null != paster) {
			mPaster = paster;
			ImageCacheManager.displayImage(mPaster.url, mCover, options);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Provisional size only; RelativeLayout's onMeasure at the end replaces it.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		float w = mContext.getResources().getDisplayMetrics().widthPixels;
		float density = mContext.getResources().getDisplayMetrics().density;
		// Example: screen width 720 px, gap 8 px and padding 12 px give spaceTotal 24 + 24 = 48,
		// so each cell is (720 - 48) / 4 = 168 px square.
		float itemWidth = (w - spaceTotal) / 4;
		int childWidthSpec = MeasureSpec.makeMeasureSpec((int) itemWidth,
				MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec((int) (itemWidth * 1),
				MeasureSpec.EXACTLY);
		super.onMeasure(childWidthSpec, childHeightSpec);
	}
}
