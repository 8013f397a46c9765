/*
 * Base row view for the comment list. setData keeps the post and hands the comment to
 * applyItemTransformTo, which does nothing here; a subclass draws the comment by overriding it.
 * Subclasses load images through displayItemImage, which fills the view's single DisplayConfig and
 * passes it to ImageLoader2 together with loading and failure placeholders.
 */
package com.drarario.daily.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.ImageLoader2.DisplayConfig;
import com.drarario.daily.logic.image.DisplayOptions;

import in.srain.cube.image.ImageLoader;

public class TransformExItemView extends RelativeLayout {

	private static final String TAG = TransformExItemView.class.getSimpleName();

	/**
	 * Set from placeholderImage while the object is being built, before any subclass fields are
	 * initialized, so an override must not depend on subclass state. This value becomes the
	 * loading and failure image in both mDisplayConfig and options.
	 */
	private int holder = placeholderImage();
	private final int mode = 1;
	protected Post mPost;

	protected DisplayConfig mDisplayConfig = new DisplayConfig(mode, holder, holder);

	protected DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(holder).setLoadingResId(holder).build();

	public TransformExItemView(Context context) {
		super(context);

	}

	public TransformExItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformExItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setData(Post post, Comment comment) {
		this.mPost = post;
		applyItemTransformTo(comment);
	}

	public void applyItemTransformTo(Comment data) {

	}

	/**
	 * Each call rewrites every field of the one mDisplayConfig, including re-reading
	 * placeholderImage, before handing it to ImageLoader2; nothing happens when imageView is null.
	 */
	protected void displayItemImage(String url, ImageView imageView, int width, int height, ImageLoader callback) {
		if (imageView != null) {
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = url;
			mDisplayConfig.imageView = imageView;
			mDisplayConfig.width = width;
			mDisplayConfig.height = height;
			mDisplayConfig.imageLoader = callback;
			mDisplayConfig.options = options;
			mDisplayConfig.placeholderResId = placeholderImage();
			
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	protected int placeholderImage() {
		return R.drawable.ic_loading_post;
	}

}
