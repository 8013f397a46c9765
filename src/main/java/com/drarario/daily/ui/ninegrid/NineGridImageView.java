/*
 * Lays out up to a maximum number of images as equal square cells in a grid. setImagesData caps
 * the count, picks rows and columns, then adds or removes child ImageViews to match, reusing
 * earlier views by index. onMeasure derives the cell size from the width, and onLayout places each
 * child and has the adapter bind its data item. The adapter must be set before setImagesData,
 * because new views come from it. The setters only store values: they do not request a new layout.
 */
package com.drarario.daily.ui.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarario.resource.StyleableRes;
import com.drarario.daily.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：可以展示九宫格、两宫格、四宫格，也可以自行组合。
 */
public class NineGridImageView<T> extends ViewGroup {

	/**
	 * With this style every row has three columns; the fill style narrows rows for one to four
	 * images.
	 */
	public static final int STYLE_GRID = 0;// 宫格样式
	public static final int STYLE_FILL = 1;// 全填充样式

	private int mGap;// 图片间空隙大小
	private int mShowStyle;// 展示样式
	private int mGridSize;// 宫格模式下图片宽高
	/**
	 * Views created so far, kept by index so later data sets reuse them instead of creating new
	 * ones.
	 */
	private List<ImageView> mImageViewList = new ArrayList<>();
	/**
	 * The second list, if set, is the list passed to item clicks instead of the displayed one.
	 */
	private List<T> mImgDataList, mImgDataListOrigist;
	/**
	 * -1 means unset, and then a single image is sized like a grid cell.
	 */
	private int mSingleImgSize;// 单张图片时的大小,px
	private NineGridAdapter<T> mAdapter;
	/**
	 * A value of zero or less means there is no cap.
	 */
	private int mMaxSize;// 最大的图片数量

	private int mRowCount; // 行数
	private int mColumnCount; // 列数

	public NineGridImageView(Context context) {
		this(context, null);
	}

	public NineGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are: gap 0, single size -1 (unset), grid style, and at most 9 images.
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.NineGridStyleable.ATTRS);
		mGap = (int) array.getDimension(StyleableRes.NineGridStyleable.GAP, 0);
		mSingleImgSize = array.getDimensionPixelSize(StyleableRes.NineGridStyleable.SINGLE_IMG_SIZE, -1);
		mShowStyle = array.getInt(StyleableRes.NineGridStyleable.SHOW_STYLE, STYLE_GRID);
		mMaxSize = array.getInt(StyleableRes.NineGridStyleable.MAX_SIZE, 9);
		array.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentWidth = width - getPaddingLeft() - getPaddingRight();

		// With no data yet, the view reserves a square of the full width.
		if (mImgDataList == null || mImgDataList.size() <= 0) {
			setMeasuredDimension(width, width);
			return;
		}
		if (mImgDataList.size() == 1 && mSingleImgSize != -1) {// 单张图片并且设置了单张图片的大小
			mGridSize = mSingleImgSize > contentWidth ? contentWidth : mSingleImgSize;// 当设置不大于最大值
		} else {// 多张图片
			// The first child exists here, because data is only stored after its views were added.
			ImageView imageView = mImageViewList.get(0);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// For example, a content width of 300 with a gap of 10 and 3 columns gives (300 - 20)
			// / 3 = 93 px cells.
			mGridSize = (contentWidth - mGap * (mColumnCount - 1)) / mColumnCount;// -Gap是因为gap数量比列数小1
			if(4 == mImgDataList.size()){
				// Four images are sized as if there were one column more: with 3 columns, (300 -
				// 30) / 4 = 67 px.
				mGridSize = (contentWidth - mGap * ((mColumnCount - 1 + 1))) / (mColumnCount + 1);
			}
		}
		// 这里设置自己的宽高
		setMeasuredDimension(width, mGridSize * mRowCount + mGap * (mRowCount - 1) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildrenView();
	}

	/**
	 * Binds data again on every layout pass, then places child i at column i % columns and row i /
	 * columns; with 3 columns, i = 4 lands in row 1, column 1.
	 */
	private void layoutChildrenView() {
		if (mImgDataList == null)
			return;
		int left, top, right, bottom;
		int column;// 列
		int row;// 行
		int needShowImageCount = getNeedShowCount(mImgDataList.size());// 获取实际需要展示的图片数量
		if(4 == needShowImageCount){
			Logger.d("", "");
		}
		for (int i = 0; i < needShowImageCount; i++) {
			ImageView iv = (ImageView) getChildAt(i);
			if (mAdapter != null)
				mAdapter.bindImage(getContext(), iv, mImgDataList.get(i));

			column = i % mColumnCount;
			row = i / mColumnCount;

			left = (mGridSize + mGap) * column + getPaddingLeft();
			top = (mGridSize + mGap) * row + getPaddingTop();
			right = left + mGridSize;
			bottom = top + mGridSize;
			
			if (iv != null)
				iv.layout(left, top, right, bottom);
		}
	}

	/**
	 * 设置图片数据的方法
	 */
	public void setImagesData(List imgDatas) {
		// Empty input hides the view but keeps the previous data and children.
		if (imgDatas == null || imgDatas.isEmpty()) {
			setVisibility(GONE);
			return;
		} else {
			setVisibility(VISIBLE);
		}

		int needShowCount = getNeedShowCount(imgDatas.size());
		int[] rc = calculateGridParam(needShowCount, mShowStyle);
		mRowCount = rc[0];
		mColumnCount = rc[1];

		// On the first call, one view is created per shown image; later calls only add or remove
		// the difference against the old count.
		if (mImgDataList == null) {// 首次添加
			for (int i = 0; i < needShowCount; i++) {
				ImageView iv = getImageView(i);
				// Without an adapter no view is created; the method stops before storing the data.
				if (iv == null)
					return;
				addView(iv, generateDefaultLayoutParams());// 添加ImageView到 这个宫格布局
			}
		} else {
			int oldViewCount = getNeedShowCount(mImgDataList.size());
			if (oldViewCount > needShowCount) {
				removeViews(needShowCount, oldViewCount - needShowCount);
			} else if (oldViewCount < needShowCount) {
				for (int i = oldViewCount; i < needShowCount; i++) {
					ImageView iv = getImageView(i);
					if (iv == null)
						return;
					addView(iv, generateDefaultLayoutParams());
				}
			}
		}
		this.mImgDataList = imgDatas;
		requestLayout();
	}
	
	/**
	 * Only affects which list item clicks receive; layout always uses the list from setImagesData.
	 */
	public void setImagesDataOrigist(List imgDatas) {
		this.mImgDataListOrigist = imgDatas;
	}
	

	/**
	 * 获取实际需要展示的图片数量
	 */
	private int getNeedShowCount(int size) {
		// For example, 12 images with a maximum of 9 show 9.
		if (mMaxSize > 0 && size > mMaxSize) {// 如果图片数量大于最大展示数量，则进行特殊处理
			size = mMaxSize;
		}
		return size;
	}

	/**
	 * 获取一个imageview，重复利用
	 */
	private ImageView getImageView(final int position) {
		ImageView iv;
		if (position < mImageViewList.size()) {
			iv = mImageViewList.get(position);
		} else {
			if (mAdapter != null)
				iv = mAdapter.createImageView(getContext());
			else {
				Log.e("NineGirdImageView", "Your must set a NineGridImageViewAdapter for NineGirdImageView");
				return null;
			}
			mImageViewList.add(iv);
			// The listener captures this index, so a reused view always reports the same position.
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					List urlList = mImgDataListOrigist != null ? mImgDataListOrigist : mImgDataList;
					mAdapter.onItemClick(getContext(), position, urlList);
				}

			});
		}
		return iv;
	}

	/**
	 * 根据图片个数确定行列数量
	 * 
	 * @param showStyle
	 *            {@link #STYLE_FILL}{@link #STYLE_GRID}
	 */
	protected static int[] calculateGridParam(int length, int showStyle) {
		int[] result = new int[2];
		final int MAX_PER_ROW_COUNT = 3;
		switch (showStyle) {
		case STYLE_FILL: {
			if (length <= 3) {// 只有一行或者1列或者2列的情况
				result[0] = 1;
				result[1] = length;
			} else if (length <= 3 * 2) {// 可分为两行
				result[0] = 2;
				result[1] = MAX_PER_ROW_COUNT;
				if (length == 4) {
					result[0] = 2;
					result[1] = 2;
				}
			} else {// 可分为三行
				// Rows round up: 7 images give 7 / 3 + 1 = 3 rows.
				result[0] = length / MAX_PER_ROW_COUNT + (length % MAX_PER_ROW_COUNT == 0 ? 0 : 1);
				result[1] = 3;

			}
			break;
		}
		case STYLE_GRID:// 采用宫格样式
		default: {
			// The grid style always has three columns, so 4 images give 2 rows of 3 cells.
			result[0] = length / MAX_PER_ROW_COUNT + (length % MAX_PER_ROW_COUNT == 0 ? 0 : 1);
			result[1] = MAX_PER_ROW_COUNT;
			break;
		}
		}
		return result;
	}

	/**------------------------- 对外方法  --------------------------*/

	public void setAdapter(NineGridAdapter adapter) {
		this.mAdapter = adapter;
	}

	public void setGap(int gap) {
		this.mGap = gap;
	}

	public void setShowStyle(int showStyle) {
		this.mShowStyle = showStyle;
	}

	public void setSingleImgSize(int singleImgSize) {
		this.mSingleImgSize = singleImgSize;
	}

	public void setMaxSize(int maxSize) {
		this.mMaxSize = maxSize;
	}

}
