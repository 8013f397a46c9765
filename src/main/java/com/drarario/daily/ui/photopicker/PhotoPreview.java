/*
 * One preview page: it inflates a layout with a loading bar and a gesture image view, loads a
 * photo from a URL or a local file path, and passes taps on the image to the listener set through
 * setOnClickListener.
 */
package com.drarario.daily.ui.photopicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.drarario.daily.R;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.ui.photopicker.model.PhotoModel;
import com.drarario.daily.ui.photopicker.polites.GestureImageView;

public class PhotoPreview extends LinearLayout implements View.OnClickListener {

	private View.OnClickListener externalClickListener;

	private GestureImageView ivContent;
	private ProgressBar pbLoading;
	
	/**
	 * Uses the same placeholder while loading and after a failure; only local files use these
	 * options.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder()
	.setLoadingResId(R.drawable.ic_picture_loading).setFailResId(R.drawable.ic_picture_loading).build();

	public PhotoPreview(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading_vpp);
		pbLoading.setVisibility(View.VISIBLE);
		ivContent = (GestureImageView) findViewById(R.id.iv_content_vpp);
		ivContent.setOnClickListener(this);
	}

	/**
	 * The attribute arguments are ignored; every constructor builds the same layout.
	 */
	public PhotoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context);
	}

	public PhotoPreview(Context context, AttributeSet attrs) {
		this(context);
	}

	public void loadImage(PhotoModel photoModel) {
		String path = photoModel.getPath();
		
		if(path.startsWith("http://") || path.startsWith("https://")){
			ImageCacheManager.displayImage(path, ivContent);
		}else{
			loadImage("file://" + path);
		}
	}

	private void loadImage(String path) {
		ImageCacheManager.displayFile(path, ivContent, options);
	}

	/**
	 * Stores the listener instead of attaching it to the layout, so only taps on the inner image
	 * reach it.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.externalClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_content_vpp) {
			if (externalClickListener != null) {
				// The image view, not this layout, is passed as the clicked view.
				externalClickListener.onClick(ivContent);
			}
		}
	}
}
