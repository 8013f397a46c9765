/*
 * Abstract base for topic rows. It holds the bound transform, the UI type and source strings, the
 * click listener that subclasses report to, and one DisplayConfig with DisplayOptions for loading
 * images through ImageLoader2. Subclasses implement applyItemTransformTo and call it from setData
 * after the base setData has stored mTransform. Helpers format counts into s_post_read_count,
 * compute the usable row width and detect a ListView parent, while most setters are empty hooks
 * for subclasses.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.ImageLoader2.DisplayConfig;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;

import in.srain.cube.image.ImageLoader;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public abstract class TopicTransformItemView extends RelativeLayout {
	protected TopicTransform mTransform;
	protected String mUIType;
	protected String mReadFrom;
	protected String mSubsFrom;

	/** 点击事件监听 */
	protected OnItemViewClickListener mOnItemViewClickListener;

	/** image display mode */
	private final int mode = 1;

	/**
	 * Field initializers run in order, so holder is set before mDisplayConfig and options use it.
	 * placeholderImage runs during base construction, before any subclass fields are initialized.
	 */
	private int holder = placeholderImage();
	/**
	 * One mutable config per view. Fields set by one display call (tag, shape, imageLoader)
	 * stay in place for later calls that do not set them.
	 */
	protected DisplayConfig mDisplayConfig = new DisplayConfig(mode, holder, holder);
	/**
	 * Loading and failure both show the placeholder drawable.
	 */
	protected DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(holder).setLoadingResId(holder).build();

	/**
	 * Events a row sends to its owner; the adapter forwards only onImageClick, onActionClick and
	 * onMoreClick.
	 */
	public static interface OnItemViewClickListener {
		/**
		 * 按item项的点击图片回调
		 */
		public void onImageClick(View target, ImageView imgView, TopicTransform transform, String type);

		public void onActionClick(View target, TopicTransform transform, String type);

		/**
		 * 按item项的点击更多回调
		 */
		public void onMoreClick(View target, TopicTransform transform, String type);

		public void onExtraClick(View target, TopicTransform transform, String type);
		
		public void onItemClick(View target, TopicTransform transform, String type);

		public void onItemToggle(View toggle, TopicTransform transform, boolean checked);
	}

	public TopicTransformItemView(Context context) {
		super(context);
	}

	public TopicTransformItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicTransformItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public abstract void applyItemTransformTo(TopicTransform entity);

	protected String getUIType() {
		return this.mUIType;
	}

	/**
	 * Subtracts the main padding on both sides unless the UI type is VIDEO, e.g. a 1080 px screen
	 * with 32 px padding gives 1016, or 1080 for video.
	 */
	protected int getUIAvailableMaxWidth() {
		int marginLR = getResources().getDimensionPixelSize(R.dimen.dimen_ui_main_padding_LR) * 2;
		int screenWidth = ScreenUtils.getScreenWidth(getContext());
		int mainAvailableMaxWidth = isUITypeVideo() ? screenWidth : (screenWidth - marginLR);
		return mainAvailableMaxWidth;
	}

	protected boolean isUITypeVideo() {
		// The match ignores case, so "video" also counts.
		return (!TextUtils.isEmpty(mUIType) && "VIDEO".equalsIgnoreCase(mUIType));
	}

	/**
	 * 阅读量数字的转化
	 */
	protected String getReadCount(int readCount) {
		// Buckets: 0 or less gives "0"; 1 to 9999 shows as is; 10000 to 99999 shows in thousands
		// with "K", rounded half up (12345 gives "12K", 12500 gives "13K"); 100000 and up gives
		// "99K+". The result fills s_post_read_count.
		String readCountStr = "0";
		if (readCount > 0) {
			if (readCount < 10000) {
				readCountStr = "" + readCount;
			} else if (readCount >= 10000 && readCount < 100000) {
				mReadFormat.setRoundingMode(RoundingMode.HALF_UP);
				readCountStr = mReadFormat.format(readCount / 1000.0f) + "K";
			} else {
				readCountStr = "99K+";
			}
		}
		String format = getContext().getString(R.string.s_post_read_count);
		readCountStr = String.format(format, readCountStr);

		return readCountStr;
	}
	
	/**
	 * Applies getReadCount's buckets and format string to a long, e.g. 25000 gives "25K" and
	 * 150000 gives "99K+".
	 */
	protected String getExpireTime(long expTime) {
		String readCountStr = "0";
		if (expTime > 0) {
			if (expTime < 10000) {
				readCountStr = "" + expTime;
			} else if (expTime >= 10000 && expTime < 100000) {
				mReadFormat.setRoundingMode(RoundingMode.HALF_UP);
				readCountStr = mReadFormat.format(expTime / 1000.0f) + "K";
			} else {
				readCountStr = "99K+";
			}
		}
		String format = getContext().getString(R.string.s_post_read_count);
		readCountStr = String.format(format, readCountStr);

		return readCountStr;
	}

	/**
	 * A null view is ignored; hiding uses GONE, so the divider takes no space.
	 */
	public void applyItemDivider(View dividerView, boolean visibile) {
		if (dividerView != null) {
			dividerView.setVisibility(visibile ? View.VISIBLE : View.GONE);
		}
	}

	public void setImageLoader(ImageLoader imageLoader) {
	}

	public void setData(TopicTransform entity) {
		mTransform = entity;
	}

	public void setBeenRead(boolean beenRead) {
	}

	public void updateOperateItemBar(Post post) {
	}

	public void isMeFollow(boolean isMe) {
	}

	public void setRankNumIsVisible(boolean isVis) {
	}

	public void setFollowVisible(boolean isVis) {
	}

	public void setUIType(String UIType) {
		mUIType = UIType;
	}

	public void setReadFrom(String readFrom) {
		mReadFrom = readFrom;
	}

	public void setSubscribeFrom(String subFrom) {
		mSubsFrom = subFrom;
	}

	public void initUILayoutParams() {
	}

	protected int placeholderImage() {
		return R.drawable.ic_loading_post;
	}

	/**
	 * The pattern "#" keeps no decimals, so with HALF_UP the thousands come out as whole numbers.
	 */
	private DecimalFormat mReadFormat = new DecimalFormat("#");

	/** 是否开启不感兴趣的上报 */
	protected boolean mUnInterestReportEnable = false;

	public void setUnInterestReportEnable(boolean enable) {
		this.mUnInterestReportEnable = enable;
	}

	private String mItemParentViewName = "";

	/**
	 * The parent is checked only until a ListView is found, and then the name is cached. A view
	 * that is not yet attached or has another parent returns false and is checked again on the
	 * next call.
	 */
	protected boolean isItemViewInnerListView() {
		if (TextUtils.isEmpty(mItemParentViewName)) {
			boolean flag = getParent() != null && (getParent() instanceof ListView);
			if (flag) {
				Logger.debug(TopicTransformItemView.this.getClass().getSimpleName(), "onAttachedToWindow.isItemViewInnerListView set to listview.");
				mItemParentViewName = "ListView";
			}
		}
		return "ListView".equalsIgnoreCase(mItemParentViewName);
	}

	/**
	 * The holder argument only sets loadingResId; placeholderResId always comes from
	 * placeholderImage. A null destView skips the call and leaves the config unchanged.
	 */
	public void displayItemImage(String imagePath, ImageView destView, int imageShapeId, int holder, ImageLoader loader) {
		if (destView != null) {
			mDisplayConfig.tag = this.getClass().getName();
			mDisplayConfig.url = imagePath;
			mDisplayConfig.imageView = destView;
			mDisplayConfig.shape = imageShapeId;
			mDisplayConfig.loadingResId = holder;
			mDisplayConfig.imageLoader = loader;

			mDisplayConfig.options = options;
			mDisplayConfig.placeholderResId = placeholderImage();
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	public void setOnItemViewClickListener(OnItemViewClickListener l) {
		mOnItemViewClickListener = l;
	}

}
