/*
 * Grid cell that shows one frame's image, sized so that four square cells and their padding fill
 * the screen width. setData loads the frame's url into the cover through ImageCacheManager, with
 * one placeholder drawable for both loading and failure. onMeasure forces the cell to an exact
 * square whose side comes from the display width, not from the parent's spec.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Frame;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

public class FramesItemView extends RelativeLayout {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ImageView mCover;
	private Frame mFrame;
	private DisplayOptions options = new DisplayOptions.OptionsBuilder()
			.setLoadingResId(R.drawable.cover_default_120)
			.setFailResId(R.drawable.cover_default_120).build();
	
	private int spaceTotal;

	public FramesItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public FramesItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FramesItemView(Context context, AttributeSet attrs, int defStyle) {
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
		View itemView = mInflater.inflate(R.layout.view_item_frame, this, true);
		mCover = (ImageView) itemView.findViewById(R.id.topic_image);
		// Three horizontal grid gaps plus left and right fragment padding: the space between and
		// around four columns.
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

	public void setData(Frame frame) {
		if (null != frame) {
			// A null frame is ignored, so the cell keeps showing the previous image.
			mFrame = frame;
			ImageCacheManager.displayImage(mFrame.url, mCover, options);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Provisional size only; RelativeLayout's own onMeasure at the end sets the final size
		// from the specs built below.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		float w = mContext.getResources().getDisplayMetrics().widthPixels;
		float density = mContext.getResources().getDisplayMetrics().density;
		// Example: screen width 1080 px, gap 10 px and padding 16 px give spaceTotal 62 and a cell
		// of (1080 - 62) / 4 = 254.5, truncated to a 254 px square.
		float itemWidth = (w - spaceTotal) / 4;
		int childWidthSpec = MeasureSpec.makeMeasureSpec((int) itemWidth,
				MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec((int) (itemWidth * 1),
				MeasureSpec.EXACTLY);
		super.onMeasure(childWidthSpec, childHeightSpec);
	}
}
