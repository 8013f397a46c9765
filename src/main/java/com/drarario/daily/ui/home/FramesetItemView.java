/*
 * Row for one material package, with a cover, a title, a description, an optional section header
 * and either a download label or a progress bar. setImageLoader must be called before setData,
 * because setData hands that loader to the cover's loadImage. setData copies the package's text
 * fields and then calls refreshDownloadText. That method turns the progress value and offline
 * flags into the label text, its selected and enabled state and the choice of label or bar. Taps
 * on the label go to a DownloadClickListener, and the OnOperateClickListener passed in is kept in
 * a package-visible field next to mMaterialPackage.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

public class FramesetItemView extends RelativeLayout {

	private final static String TAG = FramesetItemView.class.getSimpleName();

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ImageLoader mImageLoader;
	private CubeImageView mCover;
	private TextView mTitle;
	private TextView mUseLimit;
	private TextView mTitleHeader;
	private TextView mDownloadText;
	private ProgressBar mProgressBar;
	private DisplayOptions options = new DisplayOptions.OptionsBuilder()
			.setLoadingResId(R.drawable.cover_default_140)
			.setFailResId(R.drawable.cover_default_140).build();

	/**
	 * Set true at the end of initView as well as in onFinishInflate, so it is already true once
	 * any constructor returns.
	 */
	private boolean isFinishInflate = false;

	MaterialPackage mMaterialPackage;
	OnOperateClickListener mOnOperateClickListener;

	public FramesetItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public FramesetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FramesetItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		isFinishInflate = true;
		Logger.d(TAG, "onFinishInflate isFinishInflate -> " + isFinishInflate);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.d(TAG, "onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.d(TAG, "onDetachedFromWindow");
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View vTemp = mInflater.inflate(R.layout.view_item_frame_set, this, true);
		mCover = (CubeImageView) vTemp.findViewById(R.id.frame_set_image);
		mTitle = (TextView) vTemp.findViewById(R.id.frame_set_title);
		mUseLimit = (TextView) vTemp.findViewById(R.id.frame_set_use_limit);
		mTitleHeader = (TextView) vTemp.findViewById(R.id.frame_set_title_header);
		mDownloadText = (TextView) vTemp.findViewById(R.id.material_pkg_download);
		mDownloadText.setOnClickListener(new DownloadClickListener(this));
		mProgressBar = (ProgressBar) vTemp.findViewById(R.id.progress_bar);
		// Progress is a 0 to 100 percentage; the bar starts hidden until refreshDownloadText
		// decides which control shows.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);

		isFinishInflate = true;
		Logger.d(TAG, "initView isFinishInflate -> " + isFinishInflate);
	}

	public void setImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	public void setData(MaterialPackage materialPackage) {
		if (null != materialPackage) {
			mMaterialPackage = materialPackage;

			// Uses whatever loader setImageLoader last supplied, or null if it was never called.
			mCover.loadImage(mImageLoader, mMaterialPackage.cover);
			mTitle.setText(mMaterialPackage.title);
			mUseLimit.setText(mMaterialPackage.desc);
			mTitleHeader.setText(mMaterialPackage.materialPackageTitle);
			mTitleHeader
					.setVisibility(mMaterialPackage.showMaterialPackageHeader ? View.VISIBLE
							: View.GONE);

			// 更新下载进度
			refreshDownloadText();
		}
	}

	private void refreshDownloadText() {
		// The float is truncated, so 99.9 becomes 99 and takes the progress-bar branch; only
		// values from 100 up to below 101 reach the finished case.
		int progress = (int) mMaterialPackage.progress;
		Logger.d(TAG, "refreshDownloadText progress = " + progress);
		boolean disabled = false;
		boolean downloading = false;
		// Codes -3, -2 and -1 each show their own label with the disabled flag set. 100 shows the
		// finished label, and any other value hides the label and shows the bar at that
		// percentage. Example: progress 42 on a package that is not offline leaves downloading
		// false, so the bar shows at 42.
		switch (progress) {
		case -3:
			downloading = true;
			disabled = true;
			setDownloadTitle(getResources().getString(
					R.string.s_material_download));
			break;
		case -2:
			downloading = true;
			disabled = true;
			setDownloadTitle(getResources().getString(
					R.string.s_material_failed));
			break;
		case -1:
			downloading = true;
			disabled = true;
			setDownloadTitle(getResources().getString(
					R.string.s_material_waiting));
			break;
		case 100:
			downloading = true;
			disabled = false;
			mDownloadText.setText(getResources().getString(
					R.string.s_material_downloaded));
			break;
		default:
			downloading = false;
			disabled = false;
			mProgressBar.setProgress((int) mMaterialPackage.progress);
			break;
		}

		// For offline packages the label stays visible and the bar hidden, whatever the switch
		// chose; an updated package also gets the updated label and the disabled flag.
		if (mMaterialPackage.isOfflinePackage) {
			if (mMaterialPackage.hasUpdated) {
				downloading = true;
				disabled = true;
				mDownloadText.setText(getResources().getString(
						R.string.s_material_updated));
			} else {
				downloading = true;
				disabled = false;
			}
		}

		mDownloadText.setSelected(!disabled);
		mDownloadText.setEnabled(disabled);
		// After these two lines exactly one of the download label and the progress bar is visible.
		mDownloadText.setVisibility(downloading ? View.VISIBLE : View.GONE);
		mProgressBar.setVisibility(downloading ? View.GONE : View.VISIBLE);
	}

	private void setDownloadTitle(String text) {
		mDownloadText.setText(text);
	}

	public void setOnOperateClickListener(
			OnOperateClickListener onOperateClickListener) {
		mOnOperateClickListener = onOperateClickListener;
	}

	public interface OnOperateClickListener {
		public void onOperateClick(MaterialPackage materialPackage);
	}
}
