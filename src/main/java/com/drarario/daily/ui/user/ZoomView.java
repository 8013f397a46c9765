/*
 * Shows a blurred band cut from an image loaded by path, and falls back to a default avatar
 * drawable when no bitmap is returned.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.util.image.DrawableUtils;
import com.drarario.daily.util.image.ImageBlur;

public class ZoomView extends RelativeLayout {

	private ImageView mUserAvatarBlur;

	public ZoomView(Context context) {
		super(context);
		initView();
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setData(String imagePath) {
		// A null path leaves the current image unchanged.
		if (null != imagePath) {
			Bitmap bitmap = ImageCacheManager.loadBitmap(imagePath);
			setImage(bitmap);
		}
	}

	private void setImage(Bitmap bitmap) {
		if (null == bitmap) {
			BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.avatar_default_zoom_170);
			bitmap = drawable.getBitmap();
		}
		// The blurred bitmap is cropped to its middle half: for a height of 200 the band starts at
		// row 50 and is 100 rows tall.
		bitmap = ImageBlur.blur(bitmap, 5, 1);
		Bitmap displayBitmap = null;
		// If blurring yields null, the image view is given null and shows nothing.
		if (null != bitmap) {
			Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 4, bitmap.getWidth(), bitmap.getHeight() / 2);
			displayBitmap = cropBitmap;
		}
		this.mUserAvatarBlur.setImageBitmap(displayBitmap);
	}

	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View root = inflater.inflate(R.layout.list_head_zoom_view, this, true);
		this.mUserAvatarBlur = (ImageView) root.findViewById(R.id.user_avatar_blur);
	}

	public Drawable getDrawable() {
		// Returns null when nothing is shown. Otherwise it cuts the second quarter of the current
		// image into a new drawable, e.g. rows 25 to 49 of a 100-row bitmap.
		Drawable result = null;
		if (null != this.mUserAvatarBlur.getDrawable()) {
			Bitmap bitmap = DrawableUtils.toBitmap(this.mUserAvatarBlur.getDrawable());
			Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 4, bitmap.getWidth(), bitmap.getHeight() / 4);
			result = new BitmapDrawable(cropBitmap);
			if (bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			if (cropBitmap.isRecycled()) {
				cropBitmap.recycle();
				cropBitmap = null;
			}
		}
		return result;
	}
}
