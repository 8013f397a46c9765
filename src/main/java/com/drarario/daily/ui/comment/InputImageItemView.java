/*
 * One thumbnail in the comment image row: it decodes a local file path into a square bitmap sized
 * from a dimension resource and shows it. Its delete button reports the bound model to a listener,
 * which the row adapter is expected to set.
 */
package com.drarario.daily.ui.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.ui.post.ImageURLModel;
import com.drarario.daily.logic.image.ImageLoader2;

/**
 * 输入图片视图
 */
public class InputImageItemView extends RelativeLayout {
	
	private static final String TAG = InputImageItemView.class.getSimpleName();
	/** 图片属性  */
	private ImageURLModel mImageURLModel;
	/**
	 * Thumbnail edge in pixels, read in initView before any setData call.
	 */
	private int width;
	
	public ImageView imageView, deleteView;
	
	private ImageOperatorListener mOnImageOperatorListener;
	
	private Context mContext;
	
	public InputImageItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public InputImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public InputImageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	private int holder = R.drawable.cover_default_120;
	private final int mode = 1;
	protected ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);
	protected DisplayOptions options = new DisplayOptions.OptionsBuilder()//
			.setFailResId(R.drawable.cover_default_120)// 下载失败资源图
			.setLoadingResId(R.drawable.cover_default_120)//
			.build();

	public void setData(ImageURLModel imageURLModel) {
		mImageURLModel = imageURLModel;
		if (null == mImageURLModel || mImageURLModel.getImgUrl() == null) {
			return;
		}
		// Keeps the model this load was started for, so a late bitmap for an earlier model is
		// dropped if the view has since been given another one.
		final ImageURLModel boundModel = mImageURLModel;
		ImageLoader2.loadBitmap(mContext, Uri.parse("file://" + mImageURLModel.getImgUrl()),
				width, width, new ImageLoader2.ImageLoadCallback() {

					@Override
					public void onLoaded(Bitmap bitmap) {
						// A null bitmap leaves the current image in place.
						if (bitmap != null && boundModel == mImageURLModel) {
							imageView.setImageBitmap(bitmap);
						}
					}

				});
	}

	protected void initView() {
		// Inflates into this view with attachToRoot true, so the inflated children live inside
		// this RelativeLayout.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_input_image_view, this, true);
		imageView = (ImageView) view.findViewById(R.id.input_image);
		deleteView = (ImageView) view.findViewById(R.id.delete_image);
		width = getResources().getDimensionPixelOffset(R.dimen.height_100px);
		
		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mOnImageOperatorListener) {
					// Reports the model bound when the click happens; before any setData that is
					// null.
					mOnImageOperatorListener.onImageDelete(mImageURLModel);
				}
			}
		});
	}
	
	public void setOnImageOperatorListener(ImageOperatorListener listener) {
		mOnImageOperatorListener = listener;
	}
	
	public interface ImageOperatorListener {
		void onImageDelete(final ImageURLModel model);
		void onImageClick(final ImageURLModel model);
	}

}
