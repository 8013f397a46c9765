/*
 * Builds and launches share actions for posts and material packs to WeChat (chat and timeline),
 * Weibo, QQ and QZone, and can also copy a link to the clipboard. The object is a lazily created
 * singleton. A showShareDialog overload opens the chooser. Each listener checks that the target
 * app is installed, picks a method by post type, and that method packs title, summary, image and
 * link into Intent extras that start the matching platform share activity from the application
 * context. Some paths first write a bitmap into the share cache directory so the activity gets a
 * local file path. The post dialog keeps its post in sharedPost, and onShareResult later credits
 * experience for it at most once.
 */
package com.drarario.daily.logic.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.CameraPaths;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.share.qq.QQShareActivity;
import com.drarario.daily.logic.share.qzone.QZoneShareActivity;
import com.drarario.daily.logic.share.sina.WBShareActivity;
import com.drarario.daily.logic.share.wechat.WeChatShareActivity;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.logic.image.ImageLoader2;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShareHelper {

	/**
	 * Log tag used by every debug line in the dialog listeners and share paths.
	 */
	private static final String TAG = ShareHelper.class.getSimpleName();
	private static ShareHelper instance;

	/**
	 * Edge length in pixels of the square thumbnails built for QQ and QZone link shares; it is
	 * used both as the load bound and as the exact scaled size.
	 */
	public static final int THUMB_SIZE = 150;

	/**
	 * Passed to Tencent.createInstance once, when the singleton is built.
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID"; //申请查出来的APPID
	
	public static final String DEFAULT_SHARE_IMAGE_URL = "http://i5.topit.me/5/05/89/1128252024af689055o.jpg";
	/**
	 * onShareResult unlocks materials only when it receives exactly this value back.
	 */
	public static final String MATERIAL_UNLOCK = "material_unlock";
	
	/**
	 * Absolute path of the "cache_share" folder under the camera root; every saveBitmap call in
	 * this class writes here.
	 */
	private String shareCacheDir = "";
	/**
	 * Toast text shown whenever an image share cannot produce a bitmap or a saved file.
	 */
	private String shareImageFailedMessage = "获取分享图失败";

	/**
	 * Post offered by the most recent post dialog; it is set only when that post allows sharing,
	 * and it is cleared by both dialogs and by reportShareScore.
	 */
	private Post sharedPost = null;

	/**
	 * Double-checked lazy creation; all listeners call back through this instance, so they read
	 * and write the same sharedPost.
	 */
	public static ShareHelper getInstance() {
		if (instance == null) {
			synchronized (ShareHelper.class) {
				if (instance == null) {
					instance = new ShareHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs once per process for the singleton: it resolves the cache directory and creates the
	 * Tencent SDK instance that getTencent exposes.
	 */
	private ShareHelper() {
		this.shareCacheDir = CameraPaths.getFileInRoot(File.separator + "cache_share").getAbsolutePath();

		// The tencent field has no initializer, so it is null at this point and the instance is
		// always created here.
		if (tencent == null) {
			tencent = Tencent.createInstance(QQ_APP_ID, context);
		}
	}

	private Context context = AppContextHolder.getContext();

	/**
	 * Shows its own toast when the app is missing, so callers only need to return on false.
	 */
	public boolean isWeixinInstalled() {
		boolean isWeixinInstalled = AppInfo.isInstalled("com.tencent.mm");
		if (!isWeixinInstalled) {
			ToastUtil.show(context.getString(R.string.s_install_weixin_none));
		}
		return isWeixinInstalled;
	}

	public boolean isWeiboInstalled() {
		// Either of the two Weibo package names counts as installed.
		boolean isWeiboInstalled = AppInfo.isInstalled("com.sina.weibog3") ||
				AppInfo.isInstalled("com.sina.weibo");
		if (!isWeiboInstalled) {
			ToastUtil.show(context.getString(R.string.s_install_weibo_none));
		}
		return isWeiboInstalled;
	}

	public boolean isQQInstalled() {
		boolean isQQInstalled = AppInfo.isInstalled("com.tencent.mobileqq");
		if (!isQQInstalled) {
			ToastUtil.show(context.getString(R.string.s_install_qq_none));
		}
		return isQQInstalled;
	}

	/**
	 * QZone counts as available exactly when QQ is installed, so a missing app produces the QQ
	 * toast.
	 */
	public boolean isQzoneAvailable() {
		return isQQInstalled();
	}

	public String getShareCacheDir() {
		return shareCacheDir;
	}

	public void showShareDialog(final Activity activity, final Post post) {
		// Reset first, so an early return or a disabled post leaves nothing for reportShareScore
		// to credit from an earlier dialog.
		sharedPost = null;

		if (activity == null || post == null) {
			return;
		}
		// A post with sharing disabled gets a toast and no dialog, and sharedPost stays null.
		if (!post.isShareEnabled()) {
			ToastUtil.showShort(R.string.s_post_share_disable);
		} else {
			sharedPost = post;
			// The post's link-share flag is handed to the dialog builder; the material overload
			// passes false here.
			DialogUtils.showShareDialog(activity, post.isShareLinkEnabled(), new DialogUtils.ShareActionListener() {

				@Override
				public void onShareFriend() {
					Logger.debug(TAG, "onClickWeXinCirclr");
					if (!isWeixinInstalled()) {
						return;
					}
					if (post != null) { 
						// The analytics event fires before the share starts, so it counts attempts
						// rather than completed shares.
						UmengReporter.onEventWithParams("Action_Share", AnalyticsParams.shareParams("朋友圈"));

						// The timeline has no gif branch; a gif post falls through to the link
						// share.
						if(isImagePost(post)) {
							ShareHelper.getInstance().shareImagePostToWeChatTimeline(post);
						} else {
							ShareHelper.getInstance().sharePostToWeChatTimeline(post);
						}
					}
				}

				@Override
				public void onShareWeixin() {
					Logger.debug(TAG, "onClickWeXin");
					if (!isWeixinInstalled()) {
						return;
					}
					if (post != null) { 
						UmengReporter.onEventWithParams("Action_Share", AnalyticsParams.shareParams("微信"));
						
						// Only WeChat chat and QQ download gifs before sharing; the other targets
						// send gif posts as links.
						if(isImagePost(post)) {
							ShareHelper.getInstance().shareImagePostToWeChat(post);
						} else if(isGifPost(post)) {
							ShareHelper.getInstance().downloadGifAndShareToWeChat(activity, post);
						} else {
							ShareHelper.getInstance().sharePostToWeChat(post);
						}
					}
				}

				@Override
				public void onShareWeibo() {
					Logger.debug(TAG, "onClickSinaWeibo");
					if (!isWeiboInstalled()) {
						return;
					}
					if (post != null) { 
						UmengReporter.onEventWithParams("Action_Share", AnalyticsParams.shareParams("微博"));
						
						// Image posts go to Weibo as an image share; every other type, gifs
						// included, goes as a link.
						if(isImagePost(post)) {
							ShareHelper.getInstance().shareImagePostToWeibo(post);
						} else {
							ShareHelper.getInstance().sharePostToWeibo(post);
						}
					}
				}

				@Override
				public void onShareQzone() {
					Logger.debug(TAG, "onClickQzone");
					if (!isQzoneAvailable()) {
						return;
					}
					if (post != null) { 
						UmengReporter.onEventWithParams("Action_Share", AnalyticsParams.shareParams("QQ空间"));

						// QZone has no gif branch either; gif posts are shared as links.
						if(isImagePost(post)) {
							ShareHelper.getInstance().shareImagePostToQZone(post);
						} else {
							ShareHelper.getInstance().sharePostToQZone(post);
						}
					}
				}

				@Override
				public void onShareQq() {
					Logger.debug(TAG, "onClickQQ");
					if (!isQQInstalled()) {
						return;
					}
					if (post != null) { 
						UmengReporter.onEventWithParams("Action_Share", AnalyticsParams.shareParams("QQ"));
						
						// Same three-way choice as WeChat chat: image, downloaded gif, or link.
						if(isImagePost(post)) {
							ShareHelper.getInstance().shareImagePostToQQ(post);
						} else if(isGifPost(post)) {
							ShareHelper.getInstance().downloadGifAndShareToQQ(activity, post);
						} else {
							ShareHelper.getInstance().sharePostToQQ(post);
						}
					}
				}

				@Override
				public void onShareCopyLink() {
					Logger.debug(TAG, "onClickCopylink");
					if (post != null) {
						// Copies shareUrl as plain text; a toast duration of 0 is
						// Toast.LENGTH_SHORT.
						ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(post.shareUrl);
						Toast.makeText(context, "已经复制到剪贴板", 0).show();
					}
				}

			});
		}
	}

	/**
	 * Material-pack dialog. It clears sharedPost, so a later successful share credits no post
	 * stored by an earlier post dialog.
	 */
	public void showShareDialog(Activity activity, final String title, final String imageUrl, final String targetUrl, final String materialUnlock) {
		sharedPost = null;
		
		if (activity == null) {
			return;
		}
		
		// Every material target needs both targetUrl and imageUrl to be non-null; title may be
		// null and is passed through unchanged.
		DialogUtils.showShareDialog(activity, false, new DialogUtils.ShareActionListener() {

			@Override
			public void onShareFriend() {
				Logger.debug(TAG, "onClickWeXinCirclr");
				if (!isWeixinInstalled()) {
					return;
				}
				if (targetUrl != null && imageUrl != null) { 
					ShareHelper.getInstance().shareMaterialToWeChatTimeline(title, imageUrl, targetUrl, materialUnlock);
				}
			}

			@Override
			public void onShareWeixin() {
				Logger.debug(TAG, "onClickWeXin");
				if (!isWeixinInstalled()) {
					return;
				}
				if (targetUrl != null && imageUrl != null) { 
					ShareHelper.getInstance().shareMaterialToWeChat(title, imageUrl, targetUrl, materialUnlock);
				}
			}

			@Override
			public void onShareWeibo() {
				Logger.debug(TAG, "onClickSinaWeibo");
				if (!isWeiboInstalled()) {
					return;
				}
				if (targetUrl != null && imageUrl != null) { 
					ShareHelper.getInstance().shareMaterialToWeibo(title, imageUrl, targetUrl, materialUnlock);
				}
			}

			@Override
			public void onShareQzone() {
				Logger.debug(TAG, "onClickQzone");
				if (!isQzoneAvailable()) {
					return;
				}
				if (targetUrl != null && imageUrl != null) { 
					ShareHelper.getInstance().shareMaterialToQZone(title, imageUrl, targetUrl, materialUnlock);
				}
			}

			@Override
			public void onShareQq() {
				Logger.debug(TAG, "onClickQQ");
				if (!isQQInstalled()) {
					return;
				}
				if (targetUrl != null && imageUrl != null) { 
					ShareHelper.getInstance().shareMaterialToQQ(title, imageUrl, targetUrl, materialUnlock);
				}
			}

			@Override
			public void onShareCopyLink() {
				Logger.debug(TAG, "onClickCopylink");
				// Copying needs only targetUrl, so this option still works when imageUrl is null.
				if (targetUrl != null) {
					ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(targetUrl);
					Toast.makeText(context, "已经复制到剪贴板", 0).show();
				}
			}

		});
	}

	/* qq ----------------------------------------------------- */

	private Tencent tencent;

	public Tencent getTencent() {
		return tencent;
	}

	/**
	 * Loads the bitmap asynchronously through ImageLoader2 with the application context; the
	 * result arrives in the callback, not as a return value.
	 */
	private void loadBitmap(Uri uri, ImageLoader2.ImageLoadCallback callback) {
		ImageLoader2.loadBitmap(context, uri, callback, 100L);
	}
	
    /**
     * Matches case-insensitively, so "Photo" and "IMAGE" both count; a null type gives false
     * because the literal is the receiver.
     */
    private boolean isImagePost(Post post) {
		return "photo".equalsIgnoreCase(post.type) || "image".equalsIgnoreCase(post.type);
	}

    private boolean isGifPost(Post post) {
		return "gif".equalsIgnoreCase(post.type);
	}
	/**
	 * 分享一篇帖子给QQ好友
	 * @param post
	 */
	public void sharePostToQQ(Post post) {
		String title = post.title;
		String summary = post.shareExcerpt;
		String imageUrl = post.imageSmall;
		String targetUrl = post.shareUrl;

		try {
			// Builds a local thumbnail so the QQ activity receives a file path instead of the
			// remote small-image URL.
			final Bitmap bmp = ImageCacheManager.loadBitmap(imageUrl, ShareHelper.THUMB_SIZE, ShareHelper.THUMB_SIZE);
			// Forces exactly 150x150 with filtering, so a 300x200 source is stretched into a
			// square rather than cropped.
			Bitmap result = Bitmap.createScaledBitmap(bmp, ShareHelper.THUMB_SIZE, ShareHelper.THUMB_SIZE, true);
			bmp.recycle();
			// The saved file's path replaces the remote address in imageUrl.
			String file = ImageLoader2.saveBitmap(shareCacheDir, false, result);
			imageUrl = file;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setClass(context, QQShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Type 1 is used for link and material shares; the image-file paths below send 5.
		intent.putExtra("qq_share_type", 1);
		intent.putExtra("qq_share_title", title);
		intent.putExtra("qq_share_summary", summary);
		intent.putExtra("qq_share_image_url", imageUrl);
		intent.putExtra("qq_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	public void shareMaterialToQQ(String title, String imageUrl, String targetUrl, String materialUnlock) {

		try {
			// The caller's imageUrl is ignored on success: the launcher share icon is saved to the
			// cache and used instead, and the caller's URL is kept only if this step throws.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_share);
			String file = ImageLoader2.saveBitmap(shareCacheDir, false, bmp);
			imageUrl = file;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setClass(context, QQShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("qq_share_type", 1);
		intent.putExtra("qq_share_title", title);
		intent.putExtra("qq_share_summary", "");
		intent.putExtra("qq_share_image_url", imageUrl);
		intent.putExtra("qq_share_target_url", targetUrl);
		intent.putExtra("qq_share_material_unlock", materialUnlock);
		context.startActivity(intent);
	}
	
	/**
	 * 将已保存到本地的图片文件分享给QQ好友
	 * @param post
	 * @param filePath
	 */
	private void shareImageFileToQQ(final Post post, String filePath) {
		// Image-file shares use the fixed share-image title and post.excerpt, not shareExcerpt.
		String title = AppContextHolder.getContext().getResources().getString(R.string.s_share_image_title);
		String summary = post.excerpt;
		String targetUrl = post.shareUrl;

		// A null or empty path means the gif download produced nothing usable, so the user gets
		// the failure toast and no activity starts.
		if(StringUtils.isEmpty(filePath)) {
			ToastUtil.show(shareImageFailedMessage);
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(context, QQShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("qq_share_type", 5);
		intent.putExtra("qq_share_title", title);
		intent.putExtra("qq_share_summary", summary);
		intent.putExtra("qq_share_image_url", filePath);
		intent.putExtra("qq_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	/**
	 * 分享一篇图片帖子给QQ好友
	 * @param post
	 */
	public void shareImagePostToQQ(final Post post) {
		// Loads the full image asynchronously, writes it to the cache, and starts the QQ share
		// from the callback, because the activity needs a local file.
		final String title = AppContextHolder.getContext().getResources().getString(R.string.s_share_image_title);
		final String summary = post.excerpt;
		String imageUrl = post.image;
		final String targetUrl = post.shareUrl;

		loadBitmap(Uri.parse(imageUrl), new ImageLoader2.ImageLoadCallback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				// A failed load shows the toast and starts nothing.
				if(bitmap == null) {
					ToastUtil.show(shareImageFailedMessage);
				} else {
					String filename = "";
					try {
						// The first save picks a file in the cache directory; the second write
						// goes to that path at quality 100, and filename takes its return value.
						filename = ImageLoader2.saveBitmap(shareCacheDir, false, bitmap);
						if (bitmap != null) {
							filename = ImageLoader2.saveBitmap(filename, bitmap, 100);
							Logger.debug(TAG, "shareImagePostToQQ: filename = " + filename);
						}
						
						// The bitmap is recycled once written, because only the file is used from
						// here on.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// If the first save throws, filename stays "" and the toast appears; if only
					// the second write throws, filename still holds the first path and the share
					// proceeds.
					if(StringUtils.isEmpty(filename)) {
						ToastUtil.show(shareImageFailedMessage);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, QQShareActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("qq_share_type", 5);
						intent.putExtra("qq_share_title", title);
						intent.putExtra("qq_share_summary", summary);
						intent.putExtra("qq_share_image_url", filename);
						intent.putExtra("qq_share_target_url", targetUrl);
						context.startActivity(intent);
					}
				}
			}
		});
	}

	/* wechat ------------------------------------------------- */

	public void sharePostToWeChat(Post post) {
		// WeChat link shares pass the remote imageSmall URL directly, with no local thumbnail,
		// unlike the QQ and QZone link paths.
		String title = post.title;
		String summary = post.shareExcerpt;
		String imageUrl = post.imageSmall;
		String targetUrl = post.shareUrl;

		Intent intent = new Intent();
		intent.setClass(context, WeChatShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This flag is false for chat sends and true in the Timeline methods.
		intent.putExtra("wechat_share_type", false);
		intent.putExtra("wechat_share_content_type", 1);
		intent.putExtra("wechat_share_title", title);
		intent.putExtra("wechat_share_summary", summary);
		intent.putExtra("wechat_share_image_url", imageUrl);
		intent.putExtra("wechat_share_target_url", targetUrl);
		context.startActivity(intent);
	}
	
	/**
	 * Material shares to WeChat keep the caller's imageUrl unchanged and use content type 4.
	 */
	public void shareMaterialToWeChat(String title, String imageUrl, String targetUrl, String materialUnlock) {

		Intent intent = new Intent();
		intent.setClass(context, WeChatShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("wechat_share_type", false);
		intent.putExtra("wechat_share_content_type", 4);
		intent.putExtra("wechat_share_title", title);
		intent.putExtra("wechat_share_image_url", imageUrl);
		intent.putExtra("wechat_share_summary", "");
		intent.putExtra("wechat_share_target_url", targetUrl);
		intent.putExtra("wechat_share_material_unlock", materialUnlock);
		context.startActivity(intent);
	}

	public void shareImagePostToWeChat(Post post) {
		String title = post.title;
		// The title falls back in the order title, excerpt, author name: with an empty title and
		// excerpt "Nice view", the title becomes "Nice view".
		if (TextUtils.isEmpty(title)) {
			if (TextUtils.isEmpty(post.excerpt)) {
				title = post.authorName;
			} else {
				title = post.excerpt;
			}
		}
		// Chat image shares use the author name as the summary; the timeline variant sends ""
		// instead.
		String summary = post.authorName;
		String imageUrl = post.image;
		String targetUrl = post.shareUrl;

		Intent intent = new Intent();
		intent.setClass(context, WeChatShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("wechat_share_type", false);
		intent.putExtra("wechat_share_content_type", 2);
		intent.putExtra("wechat_share_title", title);
		intent.putExtra("wechat_share_summary", summary);
		intent.putExtra("wechat_share_image_url", imageUrl);
		intent.putExtra("wechat_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	public void sharePostToWeChatTimeline(Post post) {
		
		String title = post.title;
		String summary = post.shareExcerpt;
		String imageUrl = post.imageSmall;
		String targetUrl = post.shareUrl;

		Intent intent = new Intent();
		intent.setClass(context, WeChatShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("wechat_share_type", true);
		intent.putExtra("wechat_share_content_type", 1);
		intent.putExtra("wechat_share_title", title);
		intent.putExtra("wechat_share_summary", summary);
		intent.putExtra("wechat_share_image_url", imageUrl);
		intent.putExtra("wechat_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	public void shareMaterialToWeChatTimeline(String title, String imageUrl, String targetUrl, String materialUnlock) {
		
		Intent intent = new Intent();
		intent.setClass(context, WeChatShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("wechat_share_type", true);
		intent.putExtra("wechat_share_content_type", 4);
		intent.putExtra("wechat_share_title", title);
		intent.putExtra("wechat_share_image_url", imageUrl);
		intent.putExtra("wechat_share_summary", "");
		intent.putExtra("wechat_share_target_url", targetUrl);
		intent.putExtra("wechat_share_material_unlock", materialUnlock);
		context.startActivity(intent);
	}

	public void shareImagePostToWeChatTimeline(Post post) {
		String title = post.title;
		if (TextUtils.isEmpty(title)) {
			if (TextUtils.isEmpty(post.excerpt)) {
				title = post.authorName;
			} else {
				title = post.excerpt;
			}
		}
		String summary = "";
		String imageUrl = post.image;
		String targetUrl = post.shareUrl;

		Intent intent = new Intent();
		intent.setClass(context, WeChatShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("wechat_share_type", true);
		intent.putExtra("wechat_share_content_type", 2);
		intent.putExtra("wechat_share_title", title);
		intent.putExtra("wechat_share_summary", summary);
		intent.putExtra("wechat_share_image_url", imageUrl);
		intent.putExtra("wechat_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	/* qzone --------------------------------------------------- */

	public void sharePostToQZone(Post post) {
		String title = post.title;
		String summary = post.shareExcerpt;
		String imageUrl = post.imageSmall;
		String targetUrl = post.shareUrl;

		// Same 150x150 thumbnail step as sharePostToQQ; on any failure the remote imageSmall URL
		// is kept.
		try {
			final Bitmap bmp = ImageCacheManager.loadBitmap(imageUrl, ShareHelper.THUMB_SIZE, ShareHelper.THUMB_SIZE);
			Bitmap result = Bitmap.createScaledBitmap(bmp, ShareHelper.THUMB_SIZE, ShareHelper.THUMB_SIZE, true);
			bmp.recycle();
			String file = ImageLoader2.saveBitmap(shareCacheDir, false, result);
			imageUrl = file;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setClass(context, QZoneShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("qzone_share_type", 1);
		intent.putExtra("qzone_share_title", title);
		intent.putExtra("qzone_share_summary", summary);
		intent.putExtra("qzone_share_image_url", imageUrl);
		intent.putExtra("qzone_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	/**
	 * Image posts go to QZone with the remote full image URL and the same type 1 as link shares;
	 * no file is downloaded.
	 */
	public void shareImagePostToQZone(Post post) {
		String title = AppContextHolder.getContext().getResources().getString(R.string.s_share_image_title);
		String summary = post.excerpt;
		String imageUrl = post.image;
		String targetUrl = post.shareUrl;

		Intent intent = new Intent();
		intent.setClass(context, QZoneShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("qzone_share_type", 1);
		intent.putExtra("qzone_share_title", title);
		intent.putExtra("qzone_share_summary", summary);
		intent.putExtra("qzone_share_image_url", imageUrl);
		intent.putExtra("qzone_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	// 分享素材包到QZONE
	public void shareMaterialToQZone(String title, String imageUrl, String targetUrl, String materialUnlock) {

		try {
			// As with QQ, the launcher share icon replaces the caller's image unless saving it
			// throws.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_share);
			String file = ImageLoader2.saveBitmap(shareCacheDir, false, bmp);
			imageUrl = file;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setClass(context, QZoneShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("qzone_share_type", 1);
		intent.putExtra("qzone_share_title", title);
		// The QZone material summary is a single space, while the QQ material path sends "".
		intent.putExtra("qzone_share_summary", " ");
		intent.putExtra("qzone_share_image_url", imageUrl);
		intent.putExtra("qzone_share_target_url", targetUrl);
		intent.putExtra("qzone_share_material_unlock", materialUnlock);
		context.startActivity(intent);
	}

	/* sina weibo --------------------------------------------- */

	public void sharePostToWeibo(Post post) {
		// Weibo link shares carry no excerpt; the summary is always empty and the title holds the
		// text.
		String title = post.title;
		String imageUrl = post.imageSmall;
		String targetUrl = post.shareUrl;

		Intent intent = new Intent();
		intent.setClass(context, WBShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sina_share_content_type", 1);
		intent.putExtra("sina_share_title", title);
		intent.putExtra("sina_share_summary", "");
		intent.putExtra("sina_share_image_url", imageUrl);
		intent.putExtra("sina_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	// 分享素材包到Weibo
	public void shareMaterialToWeibo(String title, String imageUrl, String targetUrl, String materialUnlock) {

		Intent intent = new Intent();
		intent.setClass(context, WBShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sina_share_content_type", 1);
		intent.putExtra("sina_share_title", title);
		intent.putExtra("sina_share_summary", "");
		intent.putExtra("sina_share_image_url", imageUrl);
		intent.putExtra("sina_share_target_url", targetUrl);
		intent.putExtra("sina_share_material_unlock", materialUnlock);
		context.startActivity(intent);
	}

	public void shareImagePostToWeibo(Post post) {
		// The title becomes the excerpt when one exists, otherwise the share-image string: excerpt
		// "Sunset" gives the title "Sunset", while an empty excerpt gives the resource text.
		String summary = post.excerpt;
		String title = AppContextHolder.getContext().getResources().getString(R.string.s_share_image_title);
		if(!StringUtils.isEmpty(summary)) {
			title = summary;
		}
		String imageUrl = post.image;
		String targetUrl = post.shareUrl;

		Intent intent = new Intent();
		intent.setClass(context, WBShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sina_share_content_type", 2);
		intent.putExtra("sina_share_title", title);
		intent.putExtra("sina_share_summary", "");
		intent.putExtra("sina_share_image_url", imageUrl);
		intent.putExtra("sina_share_target_url", targetUrl);
		context.startActivity(intent);
	}

	/* gif ---------------------------------------------------- */

	private void shareGifToWeChat(Post post,String gifImgPath) {
		String title = post.title;
		if (TextUtils.isEmpty(title)) {
			if (TextUtils.isEmpty(post.excerpt)) {
				title = post.authorName;
			} else {
				title = post.excerpt;
			}
		}
		String summary = post.authorName;
		String imageUrl = post.image;
		String targetUrl = post.shareUrl;

		Intent intent = new Intent();
		intent.setClass(context, WeChatShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("wechat_share_type", false);
		intent.putExtra("wechat_share_content_type", 3);
		intent.putExtra("wechat_share_title", title);
		intent.putExtra("wechat_share_summary", summary);
		intent.putExtra("wechat_share_image_url", imageUrl);
		intent.putExtra("wechat_share_target_url", targetUrl);
		intent.putExtra("wechat_share_gif_image_path", gifImgPath);
		context.startActivity(intent);
	}

	public void downloadGifAndShareToWeChat(final Activity activity, Post post) {

		if (activity == null) {
			return;
		}
		
		// A loading dialog is shown before the download starts; both outcomes dismiss it.
		final Dialog dialog = DialogUtils.createLoadingDialog(activity, activity.getString(R.string.s_loading_post_gif_get), false, true);
		dialog.show();

		// onStart does nothing; only a failure or a success changes the UI.
		DownloadManager.getInstance().downloadGif(post, new DownloadManager.GifDownloadListener() {

			@Override
			public void onStart(Post post) {
			}

			@Override
			public void onFailed(Post post) {
				// The isShowing check covers a dialog that the user has already dismissed.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Failure shows a toast and shares nothing.
				ToastUtil.show(activity.getString(R.string.s_error_post_gif_get));
			}

			@Override
			public void onSuccess(Post post, String gifImgPath) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The downloaded file path is the only thing that differs from the image share.
				shareGifToWeChat(post,gifImgPath);
			}

		});
	}

	public void downloadGifAndShareToQQ(final Activity activity, Post post) {

		if (activity == null) {
			return;
		}
		
		// Same loading-dialog flow as the WeChat gif path.
		final Dialog dialog = DialogUtils.createLoadingDialog(activity, activity.getString(R.string.s_loading_post_gif_get), false, true);
		dialog.show();

		DownloadManager.getInstance().downloadGif(post, new DownloadManager.GifDownloadListener() {

			@Override
			public void onStart(Post post) {
			}

			@Override
			public void onFailed(Post post) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtil.show(activity.getString(R.string.s_error_post_gif_get));
			}

			@Override
			public void onSuccess(Post post, String gifImgPath) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// QQ receives the gif as an image file with type 5; shareImageFileToQQ rejects an
				// empty path with the failure toast.
				shareImageFileToQQ(post,gifImgPath);
			}

		});
	}
	 
	/**
	 * 若果分享有发送给素材解锁，则设置状态还是已经发过
	 * @param isSharedSuccess
	 * @param curShareType
	 * @param materialUnlock
	 */
	public void onShareResult(boolean isSharedSuccess, String curShareType, String materialUnlock) {
		// Failed or cancelled shares do nothing, so neither the unlock nor the experience credit
		// happens.
		if (isSharedSuccess) {
			// Unlock needs an exact match with MATERIAL_UNLOCK; null or "" skips it.
			if(materialUnlock != null && !materialUnlock.equals("") && materialUnlock.equals(MATERIAL_UNLOCK)){
				// Sets the material-unlocked flag through AppConfigManager.
				AppConfigManager.getInstance().setMaterialUnlocked(true);
			}
			Logger.debug(TAG, "notifyShareResult, from -> " + curShareType);
			// Runs on every successful share, material shares included, but credits only when
			// sharedPost still holds a post.
			reportShareScore();
		}
	}
	
	private void reportShareScore() {
		
		// sharedPost is cleared once reported, so each post dialog call credits its post at most
		// once.
		if (!UserManager.getInstance().isLoggedIn()
				|| null == sharedPost) {
			return;
		}
		// The post is taken and the field cleared before the network call, so a second success
		// callback arriving during the request finds null.
		Post post = sharedPost;
		sharedPost = null;
		
		// Sends the user token, the post id and the action name "share_post"; the result is only
		// toasted in debug builds, and errors are ignored, so a failed report is not retried.
		DailyApi.getExp(UserManager.getInstance().getToken(), post.id, "share_post", new ApiCallback<BooleanResult>() {
			
			@Override
			public void onResponse(BooleanResult result) {
				if (AppConfig.DEBUG && result != null) {
					ToastUtil.showShort("上报取得分享经验: " + (result.isSuccess() ? "成功" : "失败"));
				}
			}
			
			@Override
			public void onError(VolleyError error) {
			}
		});
	}
}
