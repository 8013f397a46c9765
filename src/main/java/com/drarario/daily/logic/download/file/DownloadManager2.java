package com.drarario.daily.logic.download.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.camera.CameraPaths;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.download.queue.DownloadQueueManager;
import com.drarario.daily.util.FileUtils;
import com.drarario.daily.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Saves a post's picture into the phone's pictures folder, where the gallery finds it, and says
 * by toast whether it worked.
 */
public class DownloadManager2 {

	private static final String TAG = DownloadManager2.class.getSimpleName();

	private static DownloadManager2 instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/**
	 * Saves the picture at url, or copies the local file at that path. index numbers the pictures
	 * of one post, so each gets its own file.
	 */
	public void downloadImage(final Post post, final String url, final int index) {
		DownloadQueueManager.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					File dir = CameraPaths.getPicturesDir();
					dir.mkdirs();
					String name = Uri.parse(url).getLastPathSegment();
					String suffix = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
					File file = new File(dir, "drarario_" + post.id + "_" + index + suffix);
					if (url.startsWith("http")) {
						DownloadManager.fetch(url, file, null);
					} else {
						try (InputStream in = new FileInputStream(url)) {
							FileUtils.copy(in, file);
						}
					}
					Context context = AppContextHolder.getContext();
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					saved = true;
				} catch (Exception e) {
					Logger.error(TAG, "save " + url, e);
				}
				final boolean ok = saved;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(ok ? R.string.s_image_saved : R.string.s_image_save_failed);
					}
				});
			}
		});
	}
}
