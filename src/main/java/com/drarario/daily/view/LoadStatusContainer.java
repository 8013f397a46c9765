package com.drarario.daily.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarario.daily.R;

/**
 * Covers a page while its data loads: a spinner while loading, a tip when the result is empty,
 * a tip that retries on tap after an error, and nothing once the content is there.
 */
public class LoadStatusContainer extends FrameLayout implements IStatus {

	public interface OnRetryListener {
		void onRetry();
	}

	private ProgressBar mLoadingView;
	private ImageView mTipImage;
	private TextView mTipText;
	private OnRetryListener mOnRetryListener;
	private int mState = STATE_LOADING;

	public LoadStatusContainer(Context context) {
		super(context);
		initView();
	}

	public LoadStatusContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoadStatusContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_load_status, this, true);
		mLoadingView = (ProgressBar) findViewById(R.id.load_status_progress);
		mTipImage = (ImageView) findViewById(R.id.load_status_image);
		mTipText = (TextView) findViewById(R.id.load_status_tip);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the error state retries; the retry shows the spinner again.
				if (mState == STATE_ERROR && mOnRetryListener != null) {
					onLoadding();
					mOnRetryListener.onRetry();
				}
			}
		});
		onLoadding();
	}

	public void setOnRetryListener(OnRetryListener listener) {
		mOnRetryListener = listener;
	}

	public int getState() {
		return mState;
	}

	@Override
	public void updateState(int state) {
		switch (state) {
		case STATE_LOADING:
			onLoadding();
			break;
		case STATE_SUCCESS:
			onSuccess();
			break;
		case STATE_ERROR:
			onError();
			break;
		case STATE_EMPTY:
			onEmpty(null);
			break;
		default:
			break;
		}
	}

	public void onLoadding() {
		show(STATE_LOADING, getContext().getString(R.string.s_status_tip_loading), 0);
	}

	public void onSuccess() {
		mState = STATE_SUCCESS;
		setVisibility(GONE);
	}

	public void onError() {
		onError(null);
	}

	/** An empty content shows the default error tip. */
	public void onError(String content) {
		show(STATE_ERROR, TextUtils.isEmpty(content) ? getContext().getString(R.string.s_status_tip_error) : content,
				R.drawable.ic_load_status_error);
	}

	/** An empty content shows the default empty tip. */
	public void onEmpty(String content) {
		show(STATE_EMPTY, TextUtils.isEmpty(content) ? getContext().getString(R.string.s_status_tip_empty) : content,
				R.drawable.ic_load_status_empty);
	}

	private void show(int state, String tip, int imageResId) {
		mState = state;
		setVisibility(VISIBLE);
		mLoadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		mTipImage.setVisibility(imageResId != 0 ? VISIBLE : GONE);
		if (imageResId != 0) {
			mTipImage.setImageResource(imageResId);
		}
		mTipText.setText(tip);
	}

	/** The page is going away: no more retries reach it. */
	public void onRelease() {
		mOnRetryListener = null;
	}
}
