/*
 * Shares content to WeChat. The caller passes the content in Intent extras, and onCreate picks one
 * share routine from the content type. Each routine runs on a background task, builds a
 * WXMediaMessage and, for most types, a thumbnail shrunk to fit 150 pixels. It then sends a
 * SendMessageToWX.Req to the chat session or the timeline, usually from a post to the main
 * handler. Every path, whether the send succeeds or fails, ends in scheduleFinish, which closes
 * the activity 100 ms later. The fields filled in onCreate are read later by these tasks, and the
 * remaining private helpers downscale or JPEG-compress bitmaps.
 */
package com.drarario.daily.logic.share.wechat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.logic.auth.wechat.WeChatAuthManager;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.image.ImageLoader2;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;

public class WeChatShareActivity extends BaseFragmentActivity {

	/**
	 * 网页
	 */
	public static final int TYPE_WEBPAGE = 1;

	/**
	 * 图片
	 */
	public static final int TYPE_IMAGE = 2;

    /**
     * 表情
     */
    public static final int TYPE_EMOJI = 3;

    /**
     * 素材链接
     */
    public static final int TYPE_MATERIAL = 4;

	/**
	 * Boolean extra: true sends to the timeline, false or absent sends to the chat session.
	 */
	public static final String EXTRA_SHARE_TYPE = "wechat_share_type";

	/**
	 * Int extra holding one of the TYPE_ constants; an absent or unknown value falls to the
	 * default branch in onCreate.
	 */
	public static final String EXTRA_CONTENT_TYPE = "wechat_share_content_type";

	public static final String EXTRA_TITLE = "wechat_share_title";

	public static final String EXTRA_SUMMARY = "wechat_share_summary";

	public static final String EXTRA_IMAGE_URL = "wechat_share_image_url";

    /**
     * File path of the GIF used as the emoji's content in shareEmoji.
     */
    public static final String EXTRA_GIF_IMAGE_PATH = "wechat_share_gif_image_path";

	public static final String EXTRA_TARGET_URL = "wechat_share_target_url";

    /**
     * Value stored through AppConfigManager when a material link is shared.
     */
    public static final String EXTRA_MATERIAL_UNLOCK = "wechat_share_material_unlock";

	/**
	 * Pixel bound for thumbnails: square links are 150x150, and image thumbnails keep their aspect
	 * ratio within a 150 box.
	 */
	private static final int THUMB_SIZE = 150;

	// 当前微信客户端版本支持朋友圈API 553779201
	private static final int MIN_TIMELINE_API = 0x21020001;

	// 返回  0：消息  1：朋友圈   2：收藏   好友列表默认是0表示消息
	private int scene = SendMessageToWX.Req.WXSceneSession;

	// 分享到哪  0：消息  1：朋友圈
	private boolean toTimeline = false;

	/**
	 * These defaults are replaced in onCreate by getString, so an extra that is missing leaves
	 * null here, not the empty string.
	 */
	private String title = "";

	private String targetUrl = "";

	private String summary = " ";

	private String imageUrl = "";

    private String gifImagePath = "";

    private String materialUnlock = "";

	private int contentType;

	/**
	 * Shared API instance from WeChatAuthManager; the share routines use it to send each request.
	 */
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_empty);

		wxApi = WeChatAuthManager.getInstance().getApi();

		// 接受Intent 获取分享内容
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when no extras were attached, so starting this activity without
		// extras throws on this line.
		toTimeline = bundle.getBoolean(EXTRA_SHARE_TYPE);
		contentType = bundle.getInt(EXTRA_CONTENT_TYPE);
		imageUrl = bundle.getString(EXTRA_IMAGE_URL);
        gifImagePath = bundle.getString(EXTRA_GIF_IMAGE_PATH);
		title = bundle.getString(EXTRA_TITLE);
		summary = bundle.getString(EXTRA_SUMMARY);
		targetUrl = bundle.getString(EXTRA_TARGET_URL);
        materialUnlock = bundle.getString(EXTRA_MATERIAL_UNLOCK);

		// Content type 0, the value when the extra is missing, matches no case and finishes at
		// once without sharing.
		switch (contentType) {
		case TYPE_WEBPAGE:
			shareArticleThumb();
			break;
		case TYPE_IMAGE:
			shareImageBinary();
			break;
            case TYPE_EMOJI:
                shareEmoji();
                break;
        case TYPE_MATERIAL: {
            shareMaterialLink();
            break;
        }
		default:
			scheduleFinish();
			break;
		}
	}

	/**
	 * 分享网页（缩略图）
	 */
	private void shareArticleThumb() {
		// The thumbnail and message are built off the main thread, and only the send runs on the
		// main handler.
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				try {
					// 初始化一个WXWebpageObject，填写url
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = targetUrl;
					// 用WXWebpageObject对象初始化一个WXMediaMessage对象
					final WXMediaMessage msg = new WXMediaMessage(webpage);
					// The app name is appended, so a title "Tips" becomes "Tips-" followed by the
					// app name.
					msg.title = title + "-" + AppInfo.getAppName();
					msg.description = summary;

					// If no bitmap is produced here, createScaledBitmap throws, and the catch
					// block shows the failure toast and finishes.
					Bitmap bitmap = ImageCacheManager.loadBitmap(imageUrl, THUMB_SIZE, THUMB_SIZE);
					Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
					// The source bitmap is recycled only after the scaled copy exists, and the
					// thumb only after setThumbImage has taken it.
					bitmap.recycle();
					msg.setThumbImage(thumb);
					thumb.recycle();

					// The message is final so the main-thread runnable can send it after this task
					// returns.
					ThreadManager.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							// 构造一个req
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
							// 调用api接口发送数据到微信
							wxApi.sendReq(req);
							scheduleFinish();
							Logger.log("stwx", "shareArticlePostToWeChat");
						}
					});
				} catch (Exception e) {
					// Any failure while building the message leaves nothing to send, so the user
					// sees the failure toast and the activity still closes.
					e.printStackTrace();
					Logger.log("stwx", "shareArticlePostToWeChat e = " + e.toString());
					ToastUtil.show(R.string.s_share_to_fail);
					scheduleFinish();
				}
			}
		});
	}

	/**
	 * 分享网页（二进制）
	 */
	private void shareArticleBinary() {
		// Unlike shareArticleThumb, the title gets no app-name suffix, and the thumbnail bytes
		// come from ThumbnailCompressor, not setThumbImage.
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				try {
					// 初始化一个WXWebpageObject，填写url
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = targetUrl;
					// 用WXWebpageObject对象初始化一个WXMediaMessage对象
					final WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = summary;

					Bitmap bitmap = ImageCacheManager.loadBitmap(imageUrl, THUMB_SIZE, THUMB_SIZE);
					Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
					bitmap.recycle();

					msg.thumbData = ThumbnailCompressor.compressThumbnail(thumb, true);

					ThreadManager.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							// 构造一个req
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
							// 调用api接口发送数据到微信
							wxApi.sendReq(req);
							scheduleFinish();
							Logger.log("stwx", "shareArticlePostToWeChat");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("stwx", "shareArticlePostToWeChat e = " + e.toString());
					ToastUtil.show(R.string.s_share_to_fail);
					scheduleFinish();
				}
			}
		});
	}

	/**
	 * Shares an image by URL: WeChat receives the address, and the image is also downloaded here
	 * to build the thumbnail bytes.
	 */
	private void shareOnlineImage() {
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				try {
					Logger.log("stwx", "image - " + imageUrl);
					String imagePath = imageUrl;// URL
					WXImageObject imgObj = new WXImageObject();
					imgObj.imageUrl = imagePath;// 设置图片的路径

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					// Downloads and decodes the whole image from the network; a stream that does
					// not decode leaves bmp null and the scale below throws.
					Bitmap bmp = BitmapFactory.decodeStream(new URL(imagePath).openStream());
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();

					msg.thumbData = ThumbnailCompressor.compressThumbnail(thumbBmp, true);

					ThreadManager.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("img");
							req.message = msg;
							req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
							wxApi.sendReq(req);
							scheduleFinish();
							Logger.log("stwx", "shareImagePostToWeChatByOnlineImagePaht");
						}
					});
				} catch (Exception e) {
					// This failure path finishes without a toast.
					e.printStackTrace();
					Logger.log("stwx", "shareImagePostToWeChatByOnlineImagePaht e = " + e.toString());
					scheduleFinish();
				}
			}
		});
	}

	/**
	 * Shares an image file by path. The request is built and sent on the background task itself,
	 * with no post to the main handler.
	 */
	private void shareLocalImage() {
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				try {
					Logger.log("stwx", "image - " + imageUrl);
					String imagePath = imageUrl;// SD 卡路径
					File file = new File(imagePath);

					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(imagePath);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					Bitmap bmp = BitmapFactory.decodeFile(imagePath);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();

					msg.thumbData = ThumbnailCompressor.compressThumbnail(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					wxApi.sendReq(req);
					scheduleFinish();
					Logger.log("stwx", "shareImagePostToWeChatByLocalImagePaht");
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("stwx", "shareImagePostToWeChatByLocalImagePaht e = " + e.toString());
					scheduleFinish();
				}
			}
		});
	}

	/**
	 * Loads the image, saves it as a file in the share cache, and decodes that file back as the
	 * image to send.
	 */
	private void shareImageBinary() {
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				try {
					Bitmap bitmap = ImageCacheManager.loadBitmap(imageUrl);

                    // The first call chooses an output path in the share cache directory, and the
                    // second writes the bitmap to it at quality 100 when one was loaded.
                    String outPath = ImageLoader2.saveBitmap(ShareHelper.getInstance().getShareCacheDir(), false, bitmap);
                    if (bitmap != null) {
                        outPath = ImageLoader2.saveBitmap(outPath, bitmap, 100);
                        Logger.log("Task", "shareImagePostToQQ: filename = " + outPath);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    // The file written above is decoded again, so the image sent is the saved copy
                    // rather than the bitmap loaded from the cache.
                    Bitmap picBitmap = BitmapFactory.decodeFile(outPath);
                    WXImageObject imgObj = new WXImageObject(picBitmap);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    float maxThumbKb = 20.0F;
                    int thumbWidth = THUMB_SIZE;
                    int thumbHeight = THUMB_SIZE;
                    // First shrink to a third of the size. For a 1200x900 image this gives 400x300
                    // and a ratio of 1.33.
                    int bitmapWidth = (int)(picBitmap.getWidth() / 3f);
                    int bitmapHeight = (int)(picBitmap.getHeight() / 3f);
                    float aspectRatio = (float)bitmapWidth / (float)bitmapHeight;
                    // A wide image keeps the 150 width: 150 / 1.33 gives a height of 112, so the
                    // thumb is 150x112. A tall or square one keeps the 150 height, so 600x1200
                    // gives 75x150 and a square gives 150x150.
                    if (aspectRatio > 1) {
                        thumbHeight = (int)((float)thumbWidth / aspectRatio);
                    } else {
                        thumbWidth = (int)((float)thumbHeight * aspectRatio);
                    }
                    // A cheap unfiltered shrink to a third comes first, then a filtered scale to
                    // the final thumb size.
                    Bitmap thumbTempBmp = Bitmap.createScaledBitmap(picBitmap, bitmapWidth, bitmapHeight, false);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbTempBmp, thumbWidth, thumbHeight, true);
                    thumbTempBmp.recycle();
                    // The thumbnail bytes are capped at maxThumbKb, which is 20 KB.
                    msg.thumbData = ThumbnailCompressor.compressThumbnailScaled(thumbBmp, maxThumbKb, true);
                    picBitmap.recycle();

					ThreadManager.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("img");
							req.message = msg;
							req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
							wxApi.sendReq(req);
							scheduleFinish();
							Logger.log("stwx", "shareImagePostToWeChatByBinary");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("stwx", "shareArticlePostToWeChat e = " + e.toString());
					ToastUtil.show(R.string.s_share_to_fail);
					scheduleFinish();
				}
				// Runs after the try block whether or not the send succeeded; the try already
				// reports a failed image, so a null bitmap is only logged.
				ImageLoader2.loadBitmap(appContext, Uri.parse(imageUrl), new ImageLoader2.ImageLoadCallback() {
					@Override
					public void onLoaded(Bitmap bitmap) {
						if (bitmap == null) {
							Logger.log("stwx", "shareImageBinary image not loaded: " + imageUrl);
						}
					}
				}, 100L);
			}
		});
	}

    private void shareMaterialLink() {
        // Stored on the calling thread before the task starts, so the value is saved even if the
        // share later fails.
        AppConfigManager.getInstance().setMaterialUnlock(materialUnlock);
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
                try {
                    // 初始化一个WXWebpageObject，填写url
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = targetUrl;
                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    final WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title + "-" + AppInfo.getAppName();
                    // The thumbnail is the app's share icon from resources, not the image at
                    // imageUrl, and no description is set.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_share);
                    msg.setThumbImage(bitmap);
                    bitmap.recycle();

                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("img");
                            req.message = msg;
                            req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                            wxApi.sendReq(req);
                            scheduleFinish();
                            Logger.log("stwx", "shareImagePostToWeChatByBinary");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("stwx", "shareArticlePostToWeChat e = " + e.toString());
                    ToastUtil.show(R.string.s_share_to_fail);
                    scheduleFinish();
                }
                // Runs after the try block whatever its outcome when an image URL was given. The
                // share does not depend on this image, so a null bitmap is only logged.
                if (imageUrl != null) {
                    ImageLoader2.loadBitmap(appContext, Uri.parse(imageUrl), new ImageLoader2.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap == null) {
                                Logger.log("stwx", "shareMaterialLink image not loaded: " + imageUrl);
                            }
                        }
                    }, 100L);
                }
            }
        });
    }

	/**
	 * Sends the GIF at gifImagePath as an emoji, with a thumbnail made from the image at imageUrl.
	 */
	private void shareEmoji() {
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				try {
					WXEmojiObject emoji = new WXEmojiObject();
					emoji.emojiPath = gifImagePath;

					WXMediaMessage msg = new WXMediaMessage(emoji);

                    // The still image is first recompressed at quality 60, then scaled with the
                    // same third-then-fit steps as shareImageBinary.
                    Bitmap bitmap = ThumbnailCompressor.compressThumbnailQuality(ImageCacheManager.loadBitmap(imageUrl), 60);
                    WXImageObject obj = new WXImageObject(bitmap);
                    float maxThumbKb = 20.0F;
                    int thumbWidth = THUMB_SIZE;
                    int thumbHeight = THUMB_SIZE;
                    int bitmapWidth = (int)(bitmap.getWidth() / 3f);
                    int bitmapHeight = (int)(bitmap.getHeight() / 3f);
                    float aspectRatio = (float)bitmapWidth / (float)bitmapHeight;
                    if (aspectRatio > 1) {
                        thumbHeight = (int)((float)thumbWidth / aspectRatio);
                    } else {
                        thumbWidth = (int)((float)thumbHeight * aspectRatio);
                    }
                    Bitmap thumbTempBmp = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbTempBmp, thumbWidth, thumbHeight, true);
                    thumbTempBmp.recycle();
                    msg.thumbData = ThumbnailCompressor.compressThumbnailScaled(thumbBmp, maxThumbKb, true);
                    bitmap.recycle();

                    ThreadManager.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("emoji");
							req.message = msg;
							req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
							wxApi.sendReq(req);
							scheduleFinish();
							Logger.log("stwx", "shareImagePostToWeChatByBinary");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("stwx", "shareArticlePostToWeChat e = " + e.toString());
					ToastUtil.show(R.string.s_share_to_fail);
					scheduleFinish();
				}
			}
		});
	}

	/**
	 * Stretches any bitmap to exactly 99x99 without keeping its shape: a 300x150 input gets scale
	 * factors 0.33 and 0.66.
	 */
	public Bitmap scaleForThumb(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scalewidth = (float) 99 / w;
		float scaleheight = (float) 99 / h;
		matrix.postScale(scalewidth, scaleheight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	/**
	 * Re-encodes as JPEG, subsamples to fit roughly 480 wide or 800 tall, then hands the result to
	 * compressToLimit for a 30 KB cap.
	 */
	private Bitmap compressAndDownsample(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// An encoding over 1024 KB at quality 100 is redone at quality 50 before sizing.
		if (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		// Decode image size
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only decode: this fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeStream(isBm, null, options);
		// Find a sample size that fits the image into 480x800.
		final int REQUIRED_WIDTH = 480;
		final int REQUIRED_HEIGHT = 800;
		options.inJustDecodeBounds = false;
		int scale = 1;
		// Example: 2000x1000 gives 2000 / 480, truncated to 4. A portrait 1200x2400 gives 2400 /
		// 800 = 3. Square images and those within bounds keep 1.
		if (options.outWidth > options.outHeight && options.outWidth > REQUIRED_WIDTH) {
			scale = (int) (options.outWidth / (float) REQUIRED_WIDTH);
		} else if (options.outWidth < options.outHeight && options.outHeight > REQUIRED_HEIGHT) {
			scale = (int) (options.outHeight / (float) REQUIRED_HEIGHT);
		}

		// The decoder treats inSampleSize as a power of two, so a scale of 3 decodes at half size.
		options.inSampleSize = scale > 0 ? scale : 1;
		Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, options);
		return compressToLimit(bm);
	}

	/**
	 * Lowers JPEG quality in steps of 10 until the encoding is at most 30 KB, then decodes that
	 * encoding back into a bitmap.
	 */
	private Bitmap compressToLimit(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		// 表示 30KB of memory.
		while (baos.toByteArray().length / 1024 > 30) {
			baos.reset();
			// Each pass encodes at the current quality before lowering it, so successive tries run
			// 100, 100, 90, 80 and so on. Bitmap.compress throws once quality goes below 0.
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gives each request a distinct transaction id: the type followed by the current millisecond
	 * count, or only the count when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * Safe to call from a background task, because the handler is bound to the main looper and
     * finishActivity runs there.
     */
    private void scheduleFinish() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        };
        // The 100 ms delay lets a request posted just before finish ahead of the activity closing.
        handler.postDelayed(runner, 100L);
    }

	/**
	 * Compares the API level that the installed WeChat client reports with the minimum needed for
	 * timeline sharing.
	 */
	private boolean isTimelineSupported() {
		return wxApi.getWXAppSupportAPI() >= MIN_TIMELINE_API;
	}
}
