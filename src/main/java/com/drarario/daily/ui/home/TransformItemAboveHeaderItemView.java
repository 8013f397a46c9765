/*
 * Abstract base for the headers shown above a feed item. Each constructor inflates a shared
 * container into this RelativeLayout and places the subclass's initView result inside it.
 * Subclasses keep the item in mItemTransform via setData and render it in applyItemTransformTo.
 * The base supplies read and play count text, image loading through one reused DisplayConfig,
 * border and background colour names, and setters for the UI type, source strings, header type and
 * click callback. Because initView runs from the constructor, subclass fields it assigns must have
 * no initializer, and values given only through the setters are not yet available there.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;

import in.srain.cube.image.ImageLoader;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/** 动态条目上方头部view的基类
 * 将对应数据格式化成view
 */
public abstract class TransformItemAboveHeaderItemView extends RelativeLayout {

	protected Context mContext;

	/** 条目数据
	 * 
	 */
	protected Transform mItemTransform;

	/** 点击事件回调
	 * 
	 */
	protected OnItemViewClickListener mOnItemViewClickListener;

	/** 条目view的外层容器
	 * 
	 */
	protected View mItemViewContainer;

	private final int mode = 1;

	/**
	 * Computed during field initialization, before any subclass field is set, so an override of
	 * placeholderImage must not depend on subclass state.
	 */
	private int holder = placeholderImage();

	/**
	 * A single config shared by every displayItemImage call on this view; each call overwrites its
	 * fields before displaying.
	 */
	protected ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);

	/** display image option
	 * 
	 */
	protected DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(holder).setLoadingResId(holder)
			.build();

	/**
	 * The pattern keeps no decimals; getReadText and getExpireTime set HALF_UP rounding before
	 * each use.
	 */
	private DecimalFormat mReadFormat = new DecimalFormat("#");

	/** 不感兴趣上报开关
	 * 
	 */
	protected boolean mUnInterestReportEnable = false;

	/**
	 * Defaults to the time header until setItemAboveHeadType is called.
	 */
	protected int mItemAboveHeadType = TransformItemAboveHeader.TYPE_TIME;

	/** 当前view的父view是否是
	 * class android.widget.ListView
	 */
	private String mItemParentViewName = "";

	protected String mUIType;

	protected String mReadFrom;

	protected String mSubsFrom;

	public TransformItemAboveHeaderItemView(Context context) {
		super(context);
		mContext = context;

		onCreateItemViewContainer();
	}

	public TransformItemAboveHeaderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		onCreateItemViewContainer();
	}

	public TransformItemAboveHeaderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		onCreateItemViewContainer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.log(getClass().getSimpleName(), "onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.log(getClass().getSimpleName(), "onDetachedFromWindow");
	}

	protected boolean isItemViewInnerListView() {
		// Only a positive result is cached. If the parent is not a ListView, the name stays empty
		// and the parent is checked again on the next call.
		if (TextUtils.isEmpty(mItemParentViewName)) {
			boolean set = (getParent() != null && getParent() instanceof ListView);
			if (set) {
				Logger.log(getClass().getSimpleName(), "onAttachedToWindow.isItemViewInnerListView set to listview.");
				mItemParentViewName = ListView.class.getSimpleName();
			}
		}
		return "ListView".equalsIgnoreCase(mItemParentViewName);
	}

	/**
	 * inflate with attachToRoot true returns the root, so mItemViewContainer is this view itself.
	 * initView is called from here, inside the constructor, before any setter or subclass field
	 * initializer has run.
	 */
	private void onCreateItemViewContainer() {
		mItemViewContainer = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_above_header_container,
				this, true);
		ViewGroup childContainer = ((ViewGroup) mItemViewContainer.findViewById(R.id.transform_item_container));
		View child = initView();
		childContainer.addView(child);
	}

	protected int getUIAvailableMaxWidth() {
		int maxWidth = 0;
		int startMargin = getResources().getDimensionPixelSize(R.dimen.dimen_ui_main_padding_LR);
		// Screen width minus the main left and right padding, counted on both sides. For example,
		// a 1080 px screen with 32 px padding gives 1016.
		maxWidth = ScreenUtils.getScreenWidth(getContext()) - startMargin * 2;
		return maxWidth;
	}

	protected boolean isUITypeVideo() {
		return !TextUtils.isEmpty(mUIType) && "VIDEO".equalsIgnoreCase(mUIType);
	}

	/**
	 * Zero or negative gives "0", and values below 10000 give the plain number. From 10000 to
	 * 99999 the count becomes thousands rounded half-up plus "K" (15500 becomes 15.5, then "16K").
	 * 100000 or more gives "99K+".
	 */
	private String getReadText(int number) {
		String readText = "0";
		if (number > 0) {
			if (number < 10000) {
				readText = "" + number;
			} else if (number >= 10000 && number < 100000) {
				mReadFormat.setRoundingMode(RoundingMode.HALF_UP);
				readText = mReadFormat.format(((float) number) / 1000) + "K";
			} else {
				readText = "99K+";
			}
		}
		return readText;
	}

	protected String getReadCount(int number) {
		String readcount = getContext().getString(R.string.s_post_read_count);
		return String.format(readcount, getReadText(number));
	}

	protected String getPlayCount(int number) {
		String readcount = getContext().getString(R.string.s_post_play_count);
		return String.format(readcount, getReadText(number));
	}

	/**
	 * Formats the long with the same thresholds and rounding as getReadText, then fills the
	 * read-count string resource with the result.
	 */
	protected String getExpireTime(long number) {
		String readText = "0";
		if (number > 0) {
			if (number < 10000) {
				readText = "" + number;
			} else if (number >= 10000 && number < 100000) {
				mReadFormat.setRoundingMode(RoundingMode.HALF_UP);
				readText = mReadFormat.format(((float) number) / 1000) + "K";
			} else {
				readText = "99K+";
			}
		}
		String readcount = getContext().getString(R.string.s_post_read_count);
		return String.format(readcount, readText);
	}

	/**
	 * 子类可重写
	 * 
	 * @return
	 */
	protected int placeholderImage() {
		return R.drawable.ic_loading_post;
	}

	public void applyVisibleAutoWrap() {
		// Hides the whole header whenever no item has been set.
		int visible = mItemTransform == null ? GONE : VISIBLE;
		setVisibility(visible);
	}

	public void wrapTextViewTextAndVisible(TextView textView, String text) {
		if (textView != null) {
			textView.setText(text);
			// Text that StringUtils.isEmpty reports as empty hides the TextView; anything else
			// shows it.
			textView.setVisibility(StringUtils.isEmpty(text) ? GONE : VISIBLE);
		}
	}

	protected void applyItemDivider(View divider, boolean visible) {
		if (divider != null) {
			divider.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	protected String itemLeftBorderColorName() {
		// Falls back to "transparent" only when no item is set; a set item with no colour name
		// returns null.
		return mItemTransform != null ? mItemTransform.itemBorderColorName : "transparent";
	}

	protected String itemRightBorderColorName() {
		return mItemTransform != null ? mItemTransform.itemBorderColorName : "transparent";
	}

	protected String itemViewBackgroundColorName() {
		return mItemTransform != null ? mItemTransform.itemBackgroundColorName : "";
	}

	public void setImageLoader(ImageLoader loader) {

	}

	/**
	 * Only stores the item. Subclasses that override this call applyItemTransformTo themselves to
	 * render it.
	 */
	public void setData(Transform transform) {
		mItemTransform = transform;
	}

	public Transform getData() {
		return mItemTransform;
	}

	/** 已读未读的展示和隐藏
	 * 
	 * @param isBeenRead
	 */
	public void setBeenRead(boolean isBeenRead) {

	}

	/** 写在基类，让子类自行处理
	 * 
	 * @param post
	 */
	public void updateOperateItemBar(Post post) {

	}

	public void setUIType(String type) {
		mUIType = type;
	}

	public void setReadFrom(String readFrom) {
		mReadFrom = readFrom;
	}

	public void setSubscribeFrom(String subscribeFrom) {
		mSubsFrom = subscribeFrom;
	}

	public void initUILayoutParams() {
		
	}

	public void setUnInterestReportEnable(boolean unInterestReportEnable) {
		mUnInterestReportEnable = unInterestReportEnable;
	}

	public void setItemAboveHeadType(int headType) {
		mItemAboveHeadType = headType;
	}

	public void displayItemImage(String url, ImageView imageView, int width, int height, ImageLoader imageLoader) {
		if (imageView != null) {
			// The tag is the concrete class name, and the placeholder is read from
			// placeholderImage again on every call.
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = url;
			mDisplayConfig.imageView = imageView;
			mDisplayConfig.width = width;
			mDisplayConfig.height = height;
			mDisplayConfig.imageLoader = imageLoader;
			mDisplayConfig.options = options;
			mDisplayConfig.placeholderResId = placeholderImage();
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	/**
	 * Called once from the constructor; the returned view is added to the
	 * transform_item_container.
	 */
	protected abstract View initView();

	public abstract void applyItemTransformTo(Transform transform);

	/*-----------------------点击动作的回调处理---------------------*/

	public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
		mOnItemViewClickListener = onItemViewClickListener;
	}

	public interface OnItemViewClickListener {
		void onItemClick(View v, Post p);

		void onItemClickWithTag(View v, Post p, String menu);

		void onItemToggle(View v, boolean selected);
	}
}
