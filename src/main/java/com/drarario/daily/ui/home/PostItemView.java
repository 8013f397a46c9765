/*
 * Base for post rows: holds a shared image display config and options that use the loading
 * drawable as placeholder and failure image, and provides a width helper, count formatting and a
 * divider toggle. Subclasses fill in setData, setImageLoader and setBeenRead, and may report
 * clicks through OnItemViewClickListener.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.ScreenUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public abstract class PostItemView extends RelativeLayout {

	private final int mode = 1;

	private int holder = R.drawable.ic_loading_post;

	/**
	 * Field initializers run in declaration order, so mode and holder are already set here.
	 * Subclasses overwrite this one object's fields on each bind.
	 */
	protected ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);

	protected DisplayOptions options = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.ic_loading_post).setFailResId(R.drawable.ic_loading_post).build();

	public PostItemView(Context context) {
		super(context);
	}

	public PostItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PostItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 获取ui可用的最大宽度
	 */
	protected int getUIAvailableMaxWidth() {
		int margins = getResources().getDimensionPixelSize(R.dimen.dimen_ui_main_padding_LR);
		// Screen width minus the main padding on both sides.
		return ScreenUtils.getScreenWidth(getContext()) - margins * 2;
	}

	/**
	 * The "#" pattern formats with no decimal places.
	 */
	private DecimalFormat mReadFormat = new DecimalFormat("#");

	/**
	 * Counts of 0 or less give "0", and counts below 10000 are shown as they are. Counts from
	 * 10000 to 99999 are divided by 1000 and rounded half up, so 12500 gives 12.5 and then "13K".
	 * Counts of 100000 and more give "99K+". The result fills the read-count string template.
	 */
	protected String getReadCount(int count) {
		String c = "0";
		if (count > 0) {
			if ((count / 10000) < 1) {
				c = count + "";
			} else if ((count / 10000) >= 1 && (count / 10000) < 10) {
				mReadFormat.setRoundingMode(RoundingMode.HALF_UP);
				c = mReadFormat.format(count / (float) 1000) + "K";
			} else {
				c = "99K+";
			}
		}
		return String.format(getContext().getString(R.string.s_post_read_count), c);
	}

	/**
	 * Uses the same buckets and the same read-count template as getReadCount, applied to a long.
	 */
	protected String getExpireTime(long time) {
		String c = "0";
		if (time > 0) {
			if ((time / 10000) < 1) {
				c = time + "";
			} else if ((time / 10000) >= 1 && (time / 10000) < 10) {
				mReadFormat.setRoundingMode(RoundingMode.HALF_UP);
				c = mReadFormat.format(time / (float) 1000) + "K";
			} else {
				c = "99K+";
			}
		}
		return String.format(getContext().getString(R.string.s_post_read_count), c);
	}

	protected void applyItemDivider(View view, boolean show) {
		// A null view is ignored.
		if (null != view) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 是否允许不感兴趣反馈
	 */
	protected boolean mUnInterestReportEnable = true;

	public abstract void setData(Post post, String tabName);

	public abstract void setImageLoader(in.srain.cube.image.ImageLoader imageLoader);

	public abstract void setBeenRead(boolean hasRead);

	public void setUnInterestReportEnable(boolean enable) {
		this.mUnInterestReportEnable = enable;
	}

	protected OnItemViewClickListener mOnItemViewClickListener;

	public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
		this.mOnItemViewClickListener = onItemViewClickListener;
	}

	public interface OnItemViewClickListener {

		/**
		 * action is a caller-defined string passed through with the clicked view and post.
		 */
		void onItemViewClick(View view, Post post, String action);

	}
}
