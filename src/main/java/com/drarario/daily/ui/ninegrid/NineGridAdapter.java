/*
 * Supplies what the grid view delegates for each image: it creates the view (a center-cropped
 * GridImageView by default), loads one data item into it, and reacts to taps (nothing by default);
 * only bindImage must be implemented.
 */
package com.drarario.daily.ui.ninegrid;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * 功能：宫格数据、动作接口
 */
public abstract class NineGridAdapter< T > {

	/**
	 * 图片点击事件
	 */
	protected void onItemClick(Context context, int index, List< T > list){
	}

	/**
	 * 生成图片事件
	 */
	protected ImageView createImageView(Context context) {
		GridImageView imageView = new GridImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	/**
	 * 加载图片事件
	 */
	protected abstract void bindImage(Context context, ImageView imageView, T t);

}
