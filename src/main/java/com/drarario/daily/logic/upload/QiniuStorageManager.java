/*
 * Uploads a batch of local image files to Qiniu cloud storage one at a time, then publishes the
 * result as a post, a comment, a single-image post or a profile intro image. Callers configure the
 * shared singleton with the setters, queue RequestTasks and call startUpload. Each task is popped
 * and scheduled 600 ms later on the main thread. It gets an upload token, fetched once per batch,
 * is put to Qiniu, and then has its image info looked up before handleTaskResult records it. For
 * post and comment batches the next task starts only after the previous one succeeds, and the
 * publish call fires once every task has succeeded.
 */
package com.drarario.daily.logic.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.FSMain;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.callback.ApiRequest;
import com.drarario.daily.api.callback.RequestQueueHolder;
import com.drarario.daily.api.model.QiniuTokenResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 七牛存储管理类
 *
 */
public class QiniuStorageManager {

	/**
	 * Values for uploadType. 0 means none is set, and startUpload refuses to run until one of
	 * these is chosen.
	 */
	public final static int	TYPE_AVATAR 		= 1;
	public final static int	TYPE_POST_IMAGES 	= 2;	// 上传一条新鲜事的图片
	public final static int	TYPE_SINGLE_IMAGE 	= 3;	// 上传用户介绍的图片
	public final static int	TYPE_COMMENT_IMAGES = 4;	// 上传评论图片
	
	private static final String KEY_PARAM = "key";
	/**
	 * The literal text key in this template is swapped for the upload key to query that image's
	 * info.
	 */
	private static final String IMAGE_INFO_URL_TEMPLATE = "http://images.example/key?imageInfo";
	private static final String TAG = QiniuStorageManager.class.getSimpleName();
	
	/**
	 * volatile so the double-checked creation in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile QiniuStorageManager sInstance;

	/**
	 * A stack, so tasks upload in the reverse of the order they were added: add A, B, C and C goes
	 * first.
	 */
	private Stack<RequestTask> pendingTasks 				= new Stack<RequestTask>();
	/**
	 * Keys of successful uploads in the order they finished. Together with successTasks it decides
	 * when a batch is complete, and it gives the image order sent to the server.
	 */
	private List<String> uploadedKeys 					= new ArrayList<String>();
	private Map<String, RequestTask> 	successTasks 	= new HashMap<String, RequestTask>();
	private Map<String, RequestTask> 	failedTasks 	= new HashMap<String, RequestTask>();
	
	private int uploadType		= 0;
	private String content		= "";
	private String ownerId		= "";
	private long replyId		= 0;
	private long postId		= 0;
	private long sourceId = 0;
	private String pathPrefix	= "";
	/**
	 * Number of tasks queued when startUpload ran. The batch counts as complete once this many
	 * have succeeded.
	 */
	private int totalTaskCount	= 0;
	/**
	 * Empty means no token yet, and uploadFileWithToken fetches one on first use.
	 */
	private String uploadToken  = "";
	
	private UploadManager qiniuUploader;
	private Context context;

	/**
	 * Double-checked locking: only a caller that finds no instance takes the lock and creates one,
	 * and later calls return without locking. After release, the next call creates a new instance.
	 */
	public static QiniuStorageManager getInstance() {
		if (sInstance == null) {
			synchronized (QiniuStorageManager.class) {
				if (sInstance == null) {
					sInstance = new QiniuStorageManager();
				}
			}
		}

		return sInstance;
	}
	
	private QiniuStorageManager() {
		qiniuUploader = new UploadManager();
		context = AppContextHolder.getContext();
	}

	/**
	 * Clears the batch state and drops both the uploader and the shared instance. Any upload still
	 * running on this object then fails in uploadToQiniu.
	 */
	public void release() {
		reset();
		
		if (qiniuUploader != null) {
			qiniuUploader = null;
		}
		
		if (sInstance != null) {
			sInstance = null;
		}
	}

	/**
	 * Clears the queue and the collected results for a new batch. Here content, ownerId and
	 * pathPrefix become null, while their setters turn null into an empty string, so set them
	 * again before starting.
	 */
	public QiniuStorageManager reset() {
		pendingTasks.clear(); pendingTasks.clear();
		successTasks.clear();
		uploadedKeys.clear(); failedTasks.clear();
		content = null;
		ownerId = null;
		pathPrefix = null;
		replyId = 0;
		totalTaskCount = 0;
		uploadType = 0;
		uploadToken = "";
		return this;
	}
	
	public QiniuStorageManager setUploadType(final int type) {
		this.uploadType = type;
		return this;
	}

	public QiniuStorageManager setContent(final String content) {
		this.content = (content == null ? "" : content);
		return this;
	}

	public QiniuStorageManager setOwnerId(final String ownerId) {
		this.ownerId = (ownerId == null ? "" : ownerId);
		return this;
	}

	/**
	 * Ids of zero or less are stored as 0, as in setPostId and setSourceId.
	 */
	public QiniuStorageManager setReplyId(final long replyId) {
		this.replyId = (replyId <= 0 ? 0 : replyId);
		return this;
	}
	
	public QiniuStorageManager setPostId(final long postId) {
		this.postId = (postId <= 0 ? 0 : postId);
		return this;
	}
	
	public QiniuStorageManager setSourceId(final long sourceId) {
		this.sourceId = (sourceId <= 0 ? 0 : sourceId);
		return this;
	}

	public QiniuStorageManager setPathPrefix(final String pathPrefix) {
		this.pathPrefix = (pathPrefix == null ? "" : pathPrefix);
		return this;
	}

	public QiniuStorageManager addTask(final RequestTask task) {
		if (task != null) {
			pendingTasks.push(task);
		}
		
		return this;
	}

	/**
	 * Same effect as addTask: a null task is ignored, and any other task goes on top of the stack.
	 */
	public QiniuStorageManager addPendingTask(final RequestTask task) {
		if (task != null) {
			pendingTasks.push(task);
		}
		
		return this;
	}

	/**
	 * With isEmptyUpload true nothing is uploaded: post and comment types publish at once with an
	 * empty key list, and avatar and single-image types do nothing. Otherwise the queue size is
	 * fixed as the batch total before the first pop. If the queue is empty, no task starts and
	 * nothing is reported.
	 */
	public void startUpload(boolean isEmptyUpload) {
		if (this.uploadType == 0) {
			if (AppConfig.DEBUG) {
				ToastUtil.show("上传任务参数错误!!! " + this.uploadType);
			}
			return;
		}
		
		if (isEmptyUpload) {
			if (TYPE_POST_IMAGES == this.uploadType) {
				notifyImagesUploaded(content, ownerId, postId, new ArrayList<String>(), null);
			} else if (TYPE_COMMENT_IMAGES == this.uploadType) {
				notifyCommentImagesUploaded(ownerId, sourceId, new ArrayList<String>(), this.replyId, null);
			}
		} else {
			this.totalTaskCount = pendingTasks.size();
			uploadNextTask();	
		}		
	}

	/**
	 * Pops one task and schedules its upload 600 ms later on the main looper, returning false when
	 * the queue is empty. The callback stores the fetched image info on the task before
	 * handleTaskResult reads it.
	 */
	private boolean uploadNextTask() {
		final RequestTask task = popTask();

		boolean result = (task != null);
		if (result) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.log(TAG, "do request task normal.");
					uploadFileWithToken(task.key, new File(
							task.path), new UploadCallback() {
						@Override
						public void onResult(
								boolean isSuccess,
								ImageInfo imageInfo) {
							task.imageInfo = imageInfo;
							handleTaskResult(isSuccess, task);
						}
					});
				}

			}, 600);
		}
		return result;
	}

	/**
	 * 处理任务结果
	 */
	private void handleTaskResult(final boolean isSuccess, final RequestTask task) {
		final boolean isAvatar = TYPE_AVATAR == uploadType;
		final boolean isPostImages = TYPE_POST_IMAGES == uploadType;
		final boolean isSingleImage = TYPE_SINGLE_IMAGE == uploadType;
		final boolean isCommentImages = TYPE_COMMENT_IMAGES == uploadType;
		
		// 上传成功的任务放入队列中 , 全部成功再发起修改新鲜事的请求 
		if (isSuccess) {
			// On this path fetchImageInfo has already filled imageInfo, since dispatchResult(true,
			// ...) is only reached with a non-null result.
			uploadedKeys.add(task.key); 
			successTasks.put(task.key, task);
			
			// Avatar and single-image batches start no further task after a success, so only the
			// task on top of the stack is uploaded.
			if (isAvatar) {
				if (task.hasImageInfo()) {
					ImageInfo imageInfo = task.imageInfo;
					// ownerId and pathPrefix go in as the content and objectId arguments of
					// notifyPostImageUploaded.
					notifyPostImageUploaded(ownerId, pathPrefix, imageInfo.key, imageInfo);
				}
			} else if (isPostImages || isCommentImages) {
				// Example with 3 tasks: after the first and second successes both sizes are 1 and
				// then 2, so the next task starts. After the third both reach 3 and the publish
				// request is sent.
				final boolean isSuccessTasksFilled = (successTasks.size() == this.totalTaskCount);
				final boolean isUploadedKeysFilled = (uploadedKeys.size() == this.totalTaskCount);
				// True when at least one failure has been recorded; the publish below needs it to
				// be false.
				final boolean isFailedTasksEmpty = (failedTasks != null && failedTasks.size() > 0);
				
				if (isSuccessTasksFilled && isUploadedKeysFilled && !isFailedTasksEmpty) {
					ArrayList<String> imageKeys = new ArrayList<String>();
					// Keys are read back in finish order. Tasks without image info are skipped, so
					// the list can be shorter than the batch.
					for (String key : uploadedKeys) {
						RequestTask rt = successTasks.get(key);
						if (rt == null) {
							continue;
						}
						
						if (rt.hasImageInfo()) {
							imageKeys.add(rt.imageInfo.key);
						}
					}
					
					if (isPostImages) {
						notifyImagesUploaded(content, ownerId, postId, imageKeys, null);
					} else if (isCommentImages) {
						notifyCommentImagesUploaded(ownerId, sourceId, imageKeys, replyId, null);
					}
				} else {
					// Uploads run strictly one after another, and this is the only place the next
					// one starts after a success.
					uploadNextTask();
				}
			} else if (isSingleImage) {
						if (task.hasImageInfo()) {
							ImageInfo imageInfo = task.imageInfo;
							notifySingleImageUploaded(imageInfo.key, imageInfo);
						}
			}
		} else {
			// A failed task starts no further upload, so the rest of the batch stays pending until
			// reset. The publish is reported failed, so the screens waiting on it stop waiting.
			failedTasks.put(task.key, task);
			PublishDispatcher.getInstance().notifyPublishFailed();
		}
	}

	/**
	 * Null for an empty stack, which callers treat as the end of the batch.
	 */
	private RequestTask popTask() {
		return (pendingTasks.isEmpty()) ? null : pendingTasks.pop();
	}
	
	/**
	 * Builds a key from the fixed prefix a-, a random int in [0, Integer.MAX_VALUE), the device
	 * code and the current time in milliseconds, with no separators after the dash. For example,
	 * rand 42, device code D and time 1000 give a-42D1000.
	 */
	public String generateKey() {
		StringBuilder keySB = new StringBuilder();
		String uuid = DeviceUtils.getDeviceCode();
		long rand = new Random().nextInt(Integer.MAX_VALUE);
		long now = System.currentTimeMillis();
		keySB.append("a").append("-").append(rand).append(uuid).append(now);
		return keySB.toString();
	}
	
	
	/**
	 * Looks up the uploaded image's format, size and color model by its key. key is not one of the
	 * serialized names, so the upload key is written onto the result before it is passed on.
	 * Errors and null bodies report failure.
	 */
	private void fetchImageInfo(final String key, final UploadCallback callback) {
		String requestUrl = IMAGE_INFO_URL_TEMPLATE.replace(KEY_PARAM, key);
		ApiRequest<ImageInfo> imageInfoRequest = new ApiRequest<ImageInfo>(requestUrl, new ImageInfo(), new ApiCallback<ImageInfo>() {
			@Override
			public void onError(VolleyError error) {
				dispatchResult(false, null, callback);
			}

			@Override
			public void onResponse(ImageInfo retData) {
				if (retData != null) {
					retData.key = key;
					dispatchResult(true, retData, callback);
				} else {
					dispatchResult(false, null, callback);
				}
			}
		});
		
		RequestQueueHolder.getInstance(AppContextHolder.getContext()).addRequest(imageInfoRequest);
	}

	private void uploadFileWithToken(final String key, final File file, final UploadCallback callback) {
		// The token is fetched once and cached for the rest of the batch. reset clears it, so each
		// batch uploads with a fresh token; reset leaves postId and sourceId unchanged.
		if (StringUtils.isEmpty(uploadToken)) {
			DailyApi.getQiniuToken(UserManager.getInstance().getToken(), new ApiCallback<QiniuTokenResult>() {
				@Override
				public void onResponse(QiniuTokenResult retData) {
					// A null result, a missing token object or a network error all count as a
					// failed upload for this task.
					if (retData == null || retData.token == null) {
						dispatchResult(false, null, callback);
						return;
					}
					
					uploadToken = retData.token.value;
					uploadToQiniu(uploadToken, key, file, callback);
				}

				@Override
				public void onError(VolleyError error) {
					dispatchResult(false, null, callback);
				}
			});
		} else {
			uploadToQiniu(uploadToken, key, file, callback);
		}
	}
	
	/**
	 * Sends the post with its image keys. The callers here pass no ImageInfo, so width and height
	 * go out as 0. The server's answer becomes publish finished or failed.
	 */
	private void notifyImagesUploaded(final String content, final String ownerId, 
			long postId, final ArrayList<String> imageKeys, final ImageInfo imageInfo) {
		final int width = (imageInfo == null) ? 0 : imageInfo.w;
		final int height = (imageInfo == null) ? 0 : imageInfo.h;
		
		Logger.log(TAG, "notifyOnImagesUploadRequestResultOk: " + (imageKeys == null ? "NULL" : imageKeys));
		
		InteractionManager.getInstance().publishPostWithImages(FSMain.getInstance(), imageKeys, 
			content, ownerId, postId, width, height, new InteractionManager.ActionCallback() {
				@Override
				public void onResult(boolean isSuccess) {
					if (isSuccess) {
						PublishDispatcher.getInstance().notifyPublishFinished();
					} else {
						PublishDispatcher.getInstance().notifyPublishFailed();
					}
				}
			});
	}
	
	/**
	 * Publishes a single-image post with the image's width and height, under the active id of the
	 * current camera configuration, or 0 when there is none.
	 */
	private void notifyPostImageUploaded(String content, String objectId, String imageKey, ImageInfo image) {
		int width = (image == null) ? 0 : image.w;
		int height = (image == null) ? 0 : image.h;
		Configuration configuration = PublishDispatcher.getInstance().getConfiguration();
		long parentId = (configuration == null ? 0 : configuration.getActiveId());
		InteractionManager.getInstance().publishPost(FSMain.getInstance(), parentId, imageKey, content, objectId, width, height, new InteractionManager.ActionCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				if (isSuccess) {
					PublishDispatcher.getInstance().notifyPublishFinished();
				} else {
					PublishDispatcher.getInstance().notifyPublishFailed();
				}
			}
		});
	}

	/**
	 * content receives ownerId from the callers and is passed on as the comment text. Width and
	 * height are computed but not sent.
	 */
	private void notifyCommentImagesUploaded(final String content, 
			long sourceId, final ArrayList<String> imageKeys, long replyId, final ImageInfo imageInfo) {
		@SuppressWarnings("unused")
		final int width = (imageInfo == null) ? 0 : imageInfo.w;
		@SuppressWarnings("unused")
		final int height = (imageInfo == null) ? 0 : imageInfo.h;
		
		Logger.log(TAG, "notifyOnCommentImagesUploadRequestResultOk: " + (imageKeys == null ? "NULL" : imageKeys));

		InteractionManager.getInstance().submitComment(FSMain.getInstance(),  sourceId,  content, 
				imageKeys, replyId, new InteractionManager.ActionCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				if (isSuccess) {
					PublishDispatcher.getInstance().notifyPublishFinished();
				} else {
					PublishDispatcher.getInstance().notifyPublishFailed();
				}
			}
		});
	}
	
	/**
	 * Sends the uploaded key as the user's intro image and reports the outcome to
	 * PublishDispatcher.
	 */
	private void notifySingleImageUploaded(final String key, final ImageInfo imageInfo) {
		@SuppressWarnings("unused")
		final int width = (imageInfo == null) ? 0 : imageInfo.w;
		@SuppressWarnings("unused")
		final int height = (imageInfo == null) ? 0 : imageInfo.h;

		UserManager.getInstance().updateIntro(key, new InteractionManager.ActionCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				if (isSuccess) {
					PublishDispatcher.getInstance().notifyPublishFinished();
				} else {
					PublishDispatcher.getInstance().notifyPublishFailed();
				}
			}
		});
	}

	private void uploadToQiniu(final String uploadToken, final String key, final File file, final UploadCallback callback) {
		// After release the uploader is gone, so work that was still pending fails.
		if (qiniuUploader == null) {
			dispatchResult(false, null, callback);
			return;
		}
		// The last argument passes no upload options. The response details are logged in full
		// whatever the outcome.
		qiniuUploader.put(file, key, uploadToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				StringBuilder sb = new StringBuilder();
				sb.append("key = ").append(key).append("\n");
				if (response != null) {
					sb.append("JSONObject = ").append(response.toString()).append("\n");
				}
				if (info != null) {
					sb.append("statusCode = ").append(info.statusCode).append("\n");
					sb.append("error = ").append(info.error).append("\n");
					sb.append("reqId = ").append(info.reqId).append("\n");
					sb.append("path = ").append(info.path).append("\n");
					sb.append("duration = ").append(info.duration).append("\n");
					sb.append("xvia = ").append(info.xvia).append("\n");
					sb.append("xlog = ").append(info.xlog).append("\n");
				}
				Logger.log(TAG, sb.toString());

				// Only status 200 counts as uploaded. The image info lookup then decides the final
				// result, so a task succeeds only when both steps do.
				if (info != null && info.statusCode == 200) {
					fetchImageInfo(key, callback);
				} else {
					dispatchResult(false, null, callback);
				}
			}
		}, null);
	}

	/**
	 * Single exit point for an upload attempt's outcome; with a null callback the result is only
	 * logged.
	 */
	private void dispatchResult(final boolean isSuccess, final ImageInfo retData, final UploadCallback callback) {
		Logger.log(TAG, isSuccess ? "图片上传成功" : "图片上传失败");
		if (callback != null) {
			callback.onResult(isSuccess, retData);
		}
	}

	public interface UploadCallback {
		/**
		 * 上传完成
		 */
		void onResult(final boolean isSuccess, final ImageInfo imageInfo);
	}

	/**
	 * 上传任务
	 */
	public static class RequestTask implements Serializable {
		/**
		 * Storage key of the file, also used as the map key in successTasks and failedTasks. Two
		 * tasks with the same key collapse into one entry there while uploadedKeys holds both, so
		 * the completion counts no longer match.
		 */
		public String key;
		public String path;
		/**
		 * Set once the upload and the info lookup have both succeeded; null before that or after a
		 * failure.
		 */
		public ImageInfo imageInfo;
		public boolean hasImageInfo() {
			return imageInfo != null;
		}
	}

	/**
	 * 图片的宽高信息
	 */
	public class ImageInfo implements Serializable {
		private static final long serialVersionUID = 645413645420636747L;
		@SerializedName("format") public String format;
		/**
		 * Gson maps the JSON width and height fields onto w and h.
		 */
		@SerializedName("width") public int w;
		@SerializedName("height") public int h;
		@SerializedName("colorModel") public String colorModel;
		public String key;
	}

}
