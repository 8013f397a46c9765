/*
 * Header view showing a material package's cover, title, description and a button whose text
 * follows download state. setData fills the text, loads the cover through ImageLoader2 and sets
 * the button from DownloadManager state. While attached to a window the view listens to
 * DownloadManager; each callback is kept only for the package currently shown, matched by idUK
 * ignoring case, and then updates the button text. Clicks on the button pass the current package
 * to the registered OnMaterialOperatorListener.
 */
package com.drarario.daily.ui.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.Logger;

public class MaterialHeaderView extends RelativeLayout {

	private static final String TAG = MaterialHeaderView.class.getSimpleName();

	private Context mContext;

	/**
	 * Gates download callbacks; it is set true at the end of initView as well as in
	 * onFinishInflate, so views created in code also accept callbacks.
	 */
	private boolean isFinishInflate = false;
	private MaterialPackage mMaterialDetail;

	private ImageView coverImageView;
	private TextView userNameTextView;
	private TextView fansTextView;
	private TextView mDownloadText;

	private OnMaterialOperatorListener mOnMaterialOperatorListener;

	/**
	 * One DisplayConfig is reused by every setData call, so each call overwrites the previous url
	 * and target.
	 */
	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();

	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120).setLoadingResId(R.drawable.cover_default_120).build();

	/**
	 * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so a detached header
	 * gets no updates.
	 */
	private DownloadManager.DownloadListener mMaterialDownloadListener = new DownloadManager.DownloadListener() {
		@Override
		public void onDownloadWaiting(MaterialPackage materialPackage) {
			if (isFinishInflate && isCurrentMaterialPackageCallback(materialPackage)) {
				String waiting = getResources().getString(R.string.s_material_waiting);
				setDownloadTitle(waiting);
				Logger.debug(TAG, "onDownloadWaiting");
			}
		};

		@Override
		public void onDownloadSuccessed(MaterialPackage materialPackage) {
			// On success the label is recomputed from DownloadManager rather than set directly, so
			// it shows the downloaded or update wording.
			if (isFinishInflate && isCurrentMaterialPackageCallback(materialPackage)) {
				refreshDownloadText();
				Logger.debug(TAG, "onDownloadSuccessed");
			}
		};

		@Override
		public void onDownloadUpdated(MaterialPackage materialPackage, double progress) {
			if (isFinishInflate && isCurrentMaterialPackageCallback(materialPackage)) {
				// The progress double is inserted as its text, so 42.5 appears as "42.5" in the
				// formatted string.
				String downloadingInfo = String.format(getResources().getString(R.string.s_material_progress_with_text), "" + progress);
				setDownloadTitle(downloadingInfo);
				Logger.debug(TAG, "onDownloadUpdated -> " + progress);
			}
		};

		@Override
		public void onDownloadFailed(MaterialPackage materialPackage) {
			// A failure only logs; the button keeps its last progress text.
			if (isFinishInflate && isCurrentMaterialPackageCallback(materialPackage)) {
				Logger.debug(TAG, "onDownloadFailed");
			}
		};
	};

	public MaterialHeaderView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public MaterialHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public MaterialHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		isFinishInflate = true;
		Logger.debug(TAG, "onFinishInflate isFinishInflate -> " + isFinishInflate);
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.debug(TAG, "onAttachedToWindow");
		DownloadManager.getInstance().addDownloadListener(mMaterialDownloadListener);
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.debug(TAG, "onDetachedFromWindow");
		DownloadManager.getInstance().removeDownloadListener(mMaterialDownloadListener);
	};

	/**
	 * Null input leaves the view unchanged. refreshShareText runs after refreshDownloadText, so
	 * for a non-free package the share label replaces the download label, while enabled state and
	 * visibility still come from the download check.
	 */
	public void setData(MaterialPackage materialPackage) {
		if (materialPackage != null) {
			mMaterialDetail = materialPackage;

			userNameTextView.setText(mMaterialDetail.title);
			fansTextView.setText(mMaterialDetail.desc);
			// 封面
			mDisplayConfig.type = 1;
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = mMaterialDetail.cover;
			mDisplayConfig.imageView = coverImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);

			refreshDownloadText();
			refreshShareText();
		}
	}

	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_material_header, this, true);

		coverImageView = (ImageView) view.findViewById(R.id.cover);
		userNameTextView = (TextView) view.findViewById(R.id.name);
		fansTextView = (TextView) view.findViewById(R.id.desc);
		mDownloadText = (TextView) view.findViewById(R.id.download);
		mDownloadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMaterialOperatorListener != null && mMaterialDetail != null) {
					mOnMaterialOperatorListener.onOperate(mMaterialDetail);
				}
			}
		});
		
		isFinishInflate = true;
		Logger.debug(TAG, "initView isFinishInflate -> " + isFinishInflate);
	}

	private void refreshShareText() {
		if (!mMaterialDetail.isFreePackage) {
			// share
			mDownloadText.setText(getResources().getString(R.string.s_material_share));
		}
	}

	private void refreshDownloadText() {
		DownloadManager downloadManager = DownloadManager.getInstance();
		boolean enabled = false;
		// Three outcomes: not downloaded gives the free-download label, enabled; downloaded with
		// an update gives the update label, enabled; downloaded without an update gives the
		// downloaded label, disabled, selected and hidden.
		if (downloadManager.isDownloaded(mMaterialDetail)) {
			// downloaded
			mDownloadText.setText(getResources().getString(R.string.s_material_downloaded));
			if (downloadManager.hasUpdate(mMaterialDetail)) {
				// has update
				mDownloadText.setText(getResources().getString(R.string.s_material_updated));
				enabled = true;
			}
		} else {
			// can download
			mDownloadText.setText(getResources().getString(R.string.s_material_download_free));
			enabled = true;
		}
		mDownloadText.setSelected(!enabled);
		mDownloadText.setEnabled(enabled);
		mDownloadText.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	private void setDownloadTitle(String text) {
		mDownloadText.setText(text);
	}

	private boolean isCurrentMaterialPackageCallback(MaterialPackage materialPackage) {
		// Callbacks arriving before setData never match because mMaterialDetail is still null.
		return mMaterialDetail != null && mMaterialDetail.idUK.equalsIgnoreCase(materialPackage.idUK);
	}

	public void setOnMaterialOperatorListener(OnMaterialOperatorListener onMaterialOperatorListener) {
		this.mOnMaterialOperatorListener = onMaterialOperatorListener;
	}

	public interface OnMaterialOperatorListener {
		void onOperate(MaterialPackage materialPackage);
	}
}
