/*
 * Renders one material package row: cover, title, usage description, an optional section header,
 * and a download area that shows either a status text or a progress bar. The owner supplies data
 * through setData, and setData re-runs refreshDownloadText on every bind. refreshDownloadText
 * turns the package's progress value and offline flags into the text, enabled state and
 * visibility. Taps on the download text go to the OnOperateClickListener with the currently bound
 * package.
 */
package com.drarario.daily.ui.material.set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import skin.loader.lib.core.manager.ThemeColors;

import com.drarario.daily.R;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

public class FramesetItemView extends RelativeLayout {

	private static final String TAG = FramesetItemView.class.getSimpleName();
	
	private Context mContext = null;
	private LinearLayout viewItemSet = null;
	private LayoutInflater mInflater = null;
	private boolean isFinishInflate = false;
	
	private MaterialPackage mMaterialPackage;
	private CubeImageView mCover;
	private TextView mTitle;
	private TextView mUseLimit;
	private TextView mTitleHeader;
	private TextView mDownloadText;
	private ProgressBar mProgressBar;
	private ImageLoader mImageLoader;
	private OnOperateClickListener mOnOperateClickListener;
	
	public FramesetItemView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public FramesetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public FramesetItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		isFinishInflate = true;
		Logger.debug(TAG, "onFinishInflate isFinishInflate -> " + isFinishInflate);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.debug(TAG, "onAttachedToWindow");
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.debug(TAG, "onDetachedFromWindow");
	}
	
	private void initView() {
		mInflater = LayoutInflater.from(this.mContext);
		// With attachToRoot true, inflate returns this view itself, so every lookup below searches
		// the children just added under it.
		View viewRoot = mInflater.inflate(R.layout.view_item_frame_set, this, true);
		viewItemSet = (LinearLayout) viewRoot.findViewById(R.id.view_item_frame_set);
		mCover = (CubeImageView) viewRoot.findViewById(R.id.frame_set_image);
		mTitle = (TextView) viewRoot.findViewById(R.id.frame_set_title);
		mUseLimit = (TextView) viewRoot.findViewById(R.id.frame_set_use_limit);
		mTitleHeader = (TextView) viewRoot.findViewById(R.id.frame_set_title_header);
		mDownloadText = (TextView) viewRoot.findViewById(R.id.material_pkg_download);
		// A tap is dropped unless a package has been bound and a listener set, so clicks before
		// setData do nothing.
		mDownloadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mMaterialPackage != null && mOnOperateClickListener != null) {
					mOnOperateClickListener.onOperateClick(mMaterialPackage);
				}
			}
		});
		mProgressBar = (ProgressBar) viewRoot.findViewById(R.id.progress_bar);
		// The progress bar runs from 0 to 100 and starts hidden; refreshDownloadText decides
		// whether it is shown.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		isFinishInflate = true;
		Logger.debug(TAG, "initView isFinishInflate -> " + isFinishInflate);
	}
	
	public void setImageLoader(ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
	}

	public void setData(MaterialPackage mp) {
		// A null package is ignored, so the row keeps whatever it showed before.
		if (mp != null) {
			mMaterialPackage = mp;
			mTitle.setText(mp.title);
			mUseLimit.setText(mp.desc);
			mTitleHeader.setText(mp.materialPackageTitle);
			// The section header is shown only for rows flagged to start a package group.
			mTitleHeader.setVisibility(mp.showMaterialPackageHeader ? View.VISIBLE : View.GONE);
			// A checked package gets the light background and the main colour for its title; an
			// unchecked one gets gray for both.
			if(mp.isChecked) {
				viewItemSet.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background));
				mTitle.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
			} else {
				viewItemSet.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_5_all_background));
				mTitle.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_2_all_textcolor));
			}
			this.refreshDownloadText();
		}
	}

	/**
	 * Progress is cast to int and the sentinels 100, -1, -2 and -3 are read as states. For
	 * example, 42.7 becomes 42, goes to the default branch, hides the text and shows the bar at
	 * 42. For 100 the text is shown but disabled. For -1, -2 and -3 the text is shown and
	 * tappable.
	 */
	private void refreshDownloadText() {
		boolean useTextView = false;
        boolean setEnable   = false;
        int progress = (int)mMaterialPackage.progress;
        Logger.debug(TAG, "refreshDownloadText progress = " + progress);
        switch (progress) {
			case 100: // 下载完成
				mDownloadText.setText(this.getResources().getString(R.string.s_material_downloaded));
				useTextView = true;
				setEnable = false;
				break;
			case -1: // 等待下载
				this.setDownloadTitle(this.getResources().getString(R.string.s_material_waiting));
				useTextView = true;
				setEnable = true;
				break;
			case -2: // 下载失败
				this.setDownloadTitle(this.getResources().getString(R.string.s_material_failed));
				useTextView = true;
				setEnable = true;
				break;
			case -3: // 未下载
				this.setDownloadTitle(this.getResources().getString(R.string.s_material_download));
				useTextView = true;
				setEnable = true;
				break;
			default:
				useTextView = false;
				setEnable = false;
				mProgressBar.setProgress((int)mMaterialPackage.progress);
				break;
		}
		// Offline packages override the result of the switch and always show the text. If the
		// package has been updated, the text reads "updated" and is tappable. Otherwise the text
		// is disabled and keeps whatever it last held.
		if(mMaterialPackage.isOfflinePackage) {
			if(mMaterialPackage.hasUpdated) {
				mDownloadText.setText(this.getResources().getString(R.string.s_material_updated));
				useTextView = true;
				setEnable = true;
			} else {
				useTextView = true;
				setEnable = false;
			}
		}
		// The selected state is always the inverse of the enabled state, so styles that depend on
		// selection match a non-tappable button.
		mDownloadText.setSelected(!setEnable);
		mDownloadText.setEnabled(setEnable);
		mDownloadText.setVisibility(useTextView ? View.VISIBLE : View.GONE);
		// Exactly one of the text and the progress bar is visible after each refresh.
		mProgressBar.setVisibility(useTextView ? View.GONE : View.VISIBLE);
	}
	
	private void setDownloadTitle(String title) {
		mDownloadText.setText(title);
	}
	
	/**
	 * Callback for taps on the download text; it receives the package bound at the time of the
	 * tap.
	 */
	public interface OnOperateClickListener {
		public void onOperateClick(MaterialPackage mp);
	}
	
	public void setOnOperateClickListener(OnOperateClickListener listener) {
		this.mOnOperateClickListener = listener;
	}
}
