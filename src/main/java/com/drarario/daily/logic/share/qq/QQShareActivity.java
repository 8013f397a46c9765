/*
 * Relays one share to QQ: onCreate copies the type, title, summary, image URL, target URL and an
 * unlock id from the launching intent and calls prepareShare at once. prepareShare turns these
 * into the parameter Bundle for the Tencent SDK, and shareOnMainThread posts the shareToQQ call to
 * the SDK's main handler. Results reach listener either straight from the SDK or through
 * onActivityResult forwarding to Tencent.onActivityResultData. Each listener outcome shows a toast
 * and finishes the activity, and only completion also reports to ShareHelper. The Tencent instance
 * is shared through ShareHelper, and its release call runs in onDestroy.
 */
package com.drarario.daily.logic.share.qq;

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

public class QQShareActivity extends BaseFragmentActivity {
	public static final String EXTRA_SHARE_TYPE = "qq_share_type";
	public static final String EXTRA_SHARE_TITLE = "qq_share_title";
	public static final String EXTRA_SHARE_SUMMARY = "qq_share_summary";
	public static final String EXTRA_IMAGE_URL = "qq_share_image_url";
	public static final String EXTRA_TARGET_URL = "qq_share_target_url";
	public static final String EXTRA_MATERIAL_UNLOCK = "qq_share_material_unlock";
	private static final String TAG = QQShareActivity.class.getSimpleName();

	private Tencent tencent;

	/**
	 * prepareShare reads this as bit flags. Bit 1 and bit 2 each select a toast, and bit 1 is
	 * tested first.
	 */
	private int cflag = 0;// 0 未设置 1 不选择列表打开分享到qzone 2 隐藏qzone开关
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
		// Can be null; shareOnMainThread checks for this before sharing.
		tencent = ShareHelper.getInstance().getTencent();
		Bundle bundle = getIntent().getExtras();
		// getInt yields 0 for a missing extra, replacing the default of 1. The string getters
		// yield null for missing keys, so the "" defaults do not survive.
		shareType = bundle.getInt(EXTRA_SHARE_TYPE);
		title = bundle.getString(EXTRA_SHARE_TITLE);
		summary = bundle.getString(EXTRA_SHARE_SUMMARY);
		imageUrl = bundle.getString(EXTRA_IMAGE_URL);
		targetUrl = bundle.getString(EXTRA_TARGET_URL);
		materialUnlock = bundle.getString(EXTRA_MATERIAL_UNLOCK);
		prepareShare();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Lets the SDK hand the result of the screen it opened to the same listener. An
			// exception is only printed, so no toast is shown and the activity stays open.
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareOnMainThread(final Bundle params) {
		// The post keeps shareToQQ on the main thread even if prepareShare runs elsewhere. params
		// is final so the Runnable can capture it.
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (tencent != null) {
					tencent.shareToQQ(QQShareActivity.this, params, listener);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tencent != null) {
			tencent.releaseResource();
		}
	}

	public void prepareShare() {
		final Bundle params = new Bundle();
		// 类型 5 为本地图片分享
		if (shareType != 5) {
			params.putString("title", title);// 标题
			params.putString("targetUrl", targetUrl);// 链接
			params.putString("summary", summary); // 描述
		}
		if (shareType == 5) {
			params.putString("imageLocalUrl", imageUrl);// 本地图片链接
		} else {
			params.putString("imageUrl", imageUrl); // 网络上的图片链接
		}
		params.putString(shareType == 5 ? "imageLocalUrl"
				: "imageUrl", imageUrl);
		params.putString("appName", getString(R.string.app_name));
		params.putInt("req_type", shareType); // 分享类型
		params.putInt("cflag", cflag);// 设置额外标志

		if (shareType == 2) {
			params.putString("audio_url", "");
		}

		// If cflag is 3, only the first toast appears because the else-if stops at bit 1.
		if ((cflag & 1) != 0) {
			showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
		} else if ((cflag & 2) != 0) {
			showToast("在好友选择列表隐藏了qzone分享选项~~~");
		}
		shareOnMainThread(params);
	}

	/**
	 * The listener is shared by shareToQQ and onActivityResult, so the outcome is handled here
	 * whichever path reports it.
	 */
	private IUiListener listener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
			}
			ToastUtil.show(R.string.s_share_to_cancel);
			finishShare();
		}

		@Override
		public void onComplete(Object response) {
			// Credits the share with this class's simple name as the tag and the unlock id read in
			// onCreate, then toasts and closes.
			ShareHelper.getInstance().onShareResult(true, TAG, materialUnlock);
			ToastUtil.show(R.string.s_share_to_complete);
			finishShare();
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.show(R.string.s_share_to_fail);
			finishShare();
		}
	};

	private void finishShare() {
		finishActivity();
	}
}
