/*
 * Sends one share to Qzone. onCreate reads the type, title, summary, image URL, target URL and
 * unlock id from the intent extras and calls prepareShare immediately. prepareShare builds the SDK
 * Bundle, wrapping the single image URL in a list, and shareOnMainThread posts shareToQzone to the
 * SDK main handler. Results come back to listener, either directly or via onActivityResult. Each
 * outcome toasts and finishes the activity, and only completion notifies ShareHelper with the
 * unlock id.
 */
package com.drarario.daily.logic.share.qzone;

import android.content.Intent;
import android.os.Bundle;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.logic.share.ShareHelper;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QZoneShareActivity extends BaseFragmentActivity {
	public static final String EXTRA_SHARE_TYPE = "qzone_share_type";
	public static final String EXTRA_SHARE_TITLE = "qzone_share_title";
	public static final String EXTRA_SHARE_SUMMARY = "qzone_share_summary";
	public static final String EXTRA_IMAGE_URL = "qzone_share_image_url";
	public static final String EXTRA_TARGET_URL = "qzone_share_target_url";
	public static final String EXTRA_MATERIAL_UNLOCK = "qzone_share_material_unlock";
	private static final String TAG = QZoneShareActivity.class.getSimpleName();

	private Tencent tencent;

	private int shareType = 1;
	private String title = "";
	private String targetUrl = "";
	private String summary = "";
	private String imageUrl = "";
	private String materialUnlock = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_empty);
		tencent = ShareHelper.getInstance().getTencent();
		Bundle bundle = getIntent().getExtras();
		// A missing type extra gives 0, overriding the default of 1. Missing string extras become
		// null.
		shareType = bundle.getInt(EXTRA_SHARE_TYPE);
		title = bundle.getString(EXTRA_SHARE_TITLE);
		summary = bundle.getString(EXTRA_SHARE_SUMMARY);
		imageUrl = bundle.getString(EXTRA_IMAGE_URL);
		targetUrl = bundle.getString(EXTRA_TARGET_URL);
		materialUnlock = bundle.getString(EXTRA_MATERIAL_UNLOCK);
		prepareShare();
	}

	public void prepareShare() {
		final Bundle params = new Bundle();
		
		// The type is passed through unchanged; only type 6 changes which keys follow.
		params.putInt("req_type", shareType);
		params.putString("title", title);
		params.putString("summary", summary);
		
		// 类型 6 不带跳转链接
		if(shareType != 6){
			// Example: type 6 sends req_type, title, summary and imageUrl. Any other type, 1
			// included, also sends targetUrl.
			params.putString("targetUrl", targetUrl);
		}

		// The list always holds exactly one entry. If the extra was absent, that entry is null.
		ArrayList<String> imageUrlList = new ArrayList<String>();
		imageUrlList.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrlList);
		shareOnMainThread(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tencent != null) {
			// Runs after super.onDestroy. It acts on the instance shared through ShareHelper, not
			// on a copy owned by this screen.
			tencent.releaseResource();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Routes the result of the screen the SDK opened to listener. A thrown exception is
			// only printed and skips the finishing toast.
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareOnMainThread(final Bundle params) {
		// The main-handler post keeps the SDK call on the UI thread. With a null tencent nothing
		// is sent and listener is never called.
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (tencent != null) {
					tencent.shareToQzone(QZoneShareActivity.this, params, listener);
				}
			}
		});
	}

	/**
	 * The listener is package-visible and used by both shareToQzone and onActivityResult. Every
	 * callback ends in finishShare.
	 */
	IUiListener listener = new IUiListener() {
		@Override
		public void onCancel() {
			ToastUtil.show(R.string.s_share_to_cancel);
			finishShare();
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.show(R.string.s_share_to_fail);
			finishShare();
		}

		@Override
		public void onComplete(Object response) {
			// Only completion credits the share, passing the class simple name and the unlock id
			// read in onCreate.
			ShareHelper.getInstance().onShareResult(true, TAG, materialUnlock);
			ToastUtil.show(R.string.s_share_to_complete);
			finishShare();
		}
	};

	private void finishShare() {
		finishActivity();
	}
}
