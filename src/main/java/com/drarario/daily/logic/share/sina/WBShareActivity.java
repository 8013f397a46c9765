/*
 * Shares to Weibo through the Weibo share SDK. onCreate reads the content type, texts, image URL,
 * target URL and unlock id, then creates the API object. On a fresh start it calls shareWebpage or
 * shareImage according to the content type. Each of these builds its media object on a background
 * task and sends a single-message request. When the activity is restored from saved state, or
 * receives a new intent, it instead passes the intent and itself, as the response handler, to the
 * API. The response handler a(BaseResponse) toasts by result code, credits success to ShareHelper
 * using the unlock id stored in AppConfigManager, and finishes. dispatchShare, shareMultiMessage
 * and shareSingleMessage form a second path that assembles text, image and webpage parts from
 * flags.
 */
package com.drarario.daily.logic.share.sina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.logic.auth.sina.SinaAuthStore;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.image.ImageLoader2;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WBShareActivity extends BaseFragmentActivity implements IWeiboHandler.Response {
	/**
	 * CONTENT_TYPE_* choose the path in onCreate. SHARE_TYPE_* are a separate intent value read
	 * under SHARE_TYPE_KEY; they steer dispatchShare and shareMultiMessage.
	 */
	public static final int CONTENT_TYPE_WEBPAGE = 0x01;
	public static final int CONTENT_TYPE_IMAGE = 0x02;
	public static final String EXTRA_CONTENT_TYPE = "sina_share_content_type";
	public static final String EXTRA_TITLE = "sina_share_title";
	public static final String EXTRA_SUMMARY = "sina_share_summary";
	public static final String EXTRA_IMAGE_URL = "sina_share_image_url";
	public static final String EXTRA_TARGET_URL = "sina_share_target_url";
	public static final String EXTRA_MATERIAL_UNLOCK = "sina_share_material_unlock";
	public static final String SHARE_TYPE_KEY = "key_share_type";
	public static final int SHARE_TYPE_WEBPAGE = 0x01;
	public static final int SHARE_TYPE_IMAGE = 0x02;
	/**
	 * Edge length in pixels of the square webpage thumbnail.
	 */
	private static final int THUMB_SIZE = 150;

	private static final String TAG = WBShareActivity.class.getSimpleName();

	/** 分享必要方法 **/
	private IWeiboShareAPI weiboApi = null;

	/** 分享方式 **/
	private int shareType = SHARE_TYPE_WEBPAGE;
	private String title = "";
	private String summary = "";
	private String targetUrl = "";
	private String shareImageUrl = "";
	private String materialUnlock = "";
	private int contentType = 0;

	private Button shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_empty);
		Bundle bundle = getIntent().getExtras();
		// Read from the intent directly with SHARE_TYPE_WEBPAGE as the fallback. The other extras
		// come from the bundle, where missing values read as 0 or null.
		shareType = getIntent().getIntExtra(SHARE_TYPE_KEY, SHARE_TYPE_WEBPAGE);

		contentType = bundle.getInt(EXTRA_CONTENT_TYPE);
		shareImageUrl = bundle.getString(EXTRA_IMAGE_URL);
		title = bundle.getString(EXTRA_TITLE);
		summary = bundle.getString(EXTRA_SUMMARY);
		targetUrl = bundle.getString(EXTRA_TARGET_URL);
		materialUnlock = bundle.getString(EXTRA_MATERIAL_UNLOCK);

		// Created on every onCreate, restores included, so the branch below and onNewIntent always
		// have an API object.
		weiboApi = WeiboShareSDK.a(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.d();
		if (savedInstanceState != null) {
			// A restored instance starts no second share; it only hands the intent and this
			// handler to the API.
			weiboApi.a(this.getIntent(), this);
			return;
		}

		// Any other value, including 0 from a missing extra, starts no share and does not finish
		// the activity.
		switch (contentType) {
		case CONTENT_TYPE_WEBPAGE:
			shareWebpage();
			break;
		case CONTENT_TYPE_IMAGE:
			shareImage();
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes the same call as the restore branch in onCreate, using the newly delivered intent.
		weiboApi.a(intent, this);
	}

	private void shareWebpage() {
		// The success handler reads the unlock id back from AppConfigManager rather than from this
		// field, so it must be stored before the request goes out.
		AppConfigManager.getInstance().setShareMaterialUnlock(materialUnlock);
		// Runs off the main thread because building the object loads and scales a bitmap. A null
		// result means buildWebpageObject has already toasted and finished.
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				WebpageObject webpageObject = buildWebpageObject();
				if (webpageObject == null) {
					return;
				}
				WeiboMessage weiboMessage = new WeiboMessage();
				weiboMessage.a = webpageObject;

				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				request.a = String.valueOf(System.currentTimeMillis());
				request.c = weiboMessage;
				weiboApi.a(WBShareActivity.this, request);
			}
		});
	}

	private void shareImage() {
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				// A null result means buildImageObject has already reported failure and finished
				// the activity.
				ImageObject imageObject = buildImageObject();
				if (imageObject == null) {
					return;
				}
				WeiboMessage weiboMessage = new WeiboMessage();
				weiboMessage.a = imageObject;

				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				request.a = String.valueOf(System.currentTimeMillis());
				request.c = weiboMessage;
				weiboApi.a(WBShareActivity.this, request);
			}
		});
	}

	@Override
	public void a(BaseResponse baseResponse) {
		// 0 成功，1 取消，2 失败
		switch (baseResponse.b) {
		case 0:
			// This id is the one shareWebpage stored, not the materialUnlock field.
			String materialIdArg = AppConfigManager.getInstance().getShareMaterialUnlock();
			ShareHelper.getInstance().onShareResult(true, TAG, materialIdArg);
			ToastUtil.show(getString(R.string.s_share_to_complete));
			break;
		case 1:
			ToastUtil.show(getString(R.string.s_share_to_cancel));
			break;
		case 2:
			ToastUtil.show(getString(R.string.s_share_to_fail));
			break;
		}
		// Every code, including values other than 0 to 2 that show no toast, ends by finishing the
		// activity.
		finishShare();
	}

	private void dispatchShare(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo, boolean hasVoice) {
		// Example: in webpage mode with b() true, c() at 10351 goes to shareMultiMessage and 10350
		// goes to shareSingleMessage. With b() false, only a toast appears. Image mode goes to
		// shareMultiMessage without either check.
		if (shareType == SHARE_TYPE_WEBPAGE) {
			if (weiboApi.b()) {
				int wbSdkVersion = weiboApi.c();
				if (wbSdkVersion >= 10351) {
					shareMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
				} else {
					shareSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVoice);
				}
			} else {
				Toast.makeText(this, "weibosdk_demo_not_support_api_hint", Toast.LENGTH_SHORT).show();
			}
		} else if (shareType == SHARE_TYPE_IMAGE) {
			shareMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
		}

	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当
	 * {@link IWeiboShareAPI#c()} 返回 10351 及以上时，使用本方法。
	 * 
	 * @see {@link #shareSingleMessage}
	 */
	private void shareMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo, boolean hasVoice) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Each part fills its own field of the message, so text, image and webpage can travel
		// together. A builder that returns null leaves its field null.
		if (hasText) {
			weiboMessage.a = buildTextObject();
		}
		if (hasImage) {
			weiboMessage.b = buildImageObject();
		}
		if (hasWebpage) {
			weiboMessage.c = buildWebpageObject();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.a = String.valueOf(System.currentTimeMillis());
		request.c = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (shareType == SHARE_TYPE_WEBPAGE) {
			// Webpage mode sends the request alone. Image mode sends it together with auth
			// settings and a token.
			weiboApi.a(this, request);
		} else if (shareType == SHARE_TYPE_IMAGE) {
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://share.example/api?f=callback",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// The token falls back to an empty string when SinaAuthStore has none saved.
			Oauth2AccessToken accessToken = SinaAuthStore.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.d();
			}
			weiboApi.a(WBShareActivity.this, request, authInfo, token, new WeiboAuthListener() {
				@Override
				public void a(Bundle values) {
					// A token returned here is saved with SinaAuthStore, so the next image-mode
					// share reads it above.
					Oauth2AccessToken newToken = Oauth2AccessToken.a(values);
					SinaAuthStore.writeAccessToken(getApplicationContext(), newToken);
					Toast.makeText(getApplicationContext(),
							"onAuthorizeComplete token = " + newToken.d(), Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void a() {
				}

				@Override
				public void a(WeiboException e) {
				}
			});
		}

	}

	/**
	 * 第三发应用发送请求消息到微博，唤起微博分享界面。 注意：当 {@link IWeiboShareAPI#c()}
	 * 返回 10351 以下时，使用本方法。
	 * 
	 * @see {@link #shareMultiMessage}
	 */
	private void shareSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVoice) {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// All three parts write the same field, so the last one set wins: webpage over image over
		// text. Example: with hasText and hasWebpage both true, only the webpage object is sent.
		if (hasText) {
			weiboMessage.a = buildTextObject();
		}
		if (hasImage) {
			weiboMessage.a = buildImageObject();
		}
		if (hasWebpage) {
			weiboMessage.a = buildWebpageObject();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.a = String.valueOf(System.currentTimeMillis());
		request.c = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboApi.a(WBShareActivity.this, request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		// A fixed literal, not the title or summary taken from the intent.
		textObject.n = "getTextObj-text";
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject buildImageObject() {
		ImageObject imageObject = new ImageObject();
		imageObject.l = summary;
		// Loaded at full size. It may be null, in which case nothing is saved and filepath keeps
		// the value buildFilePath returned.
		Bitmap bmp = ImageCacheManager.loadBitmap(shareImageUrl);

		String filepath = "";
		try {
			// The bitmap is written to the share cache directory at quality 100 and then decoded
			// again from that file. This lets the loaded bitmap be recycled before the object
			// receives its own copy.
			filepath = ImageLoader2.buildFilePath(ShareHelper.getInstance().getShareCacheDir(), false, bmp);
			if (bmp != null) {
				filepath = ImageLoader2.saveBitmap(filepath, bmp, 100);
				Logger.log(TAG, "shareImagePostToQQ: filename = " + filepath);
			}

			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			Bitmap thumpImage = BitmapFactory.decodeFile(filepath);

			imageObject.b(thumpImage);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("stwx", "shareArticlePostToWeChat e = " + e.toString());
			ToastUtil.show(R.string.s_share_to_fail);
			finishShare();
			return null;
		}

		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject buildWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.j = Utility.a();
		mediaObject.k = title;
		mediaObject.l = summary;

		// 设置缩略图
		Bitmap bmp = ImageCacheManager.loadBitmap(shareImageUrl, THUMB_SIZE, THUMB_SIZE);
		if (bmp == null) {
			ToastUtil.show(R.string.s_share_to_fail);
			finishShare();
			return null;
		}
		// Forces exactly 150 by 150 whatever size was loaded, so a 300 by 200 image is squeezed
		// into a square.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		mediaObject.a(thumbBmp);
		// 设置网页地址
		mediaObject.h = targetUrl;
		mediaObject.o = title;
		return mediaObject;
	}

	private void finishShare() {
		finishActivity();
	}

}
