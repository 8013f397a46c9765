/*
 * Runs three kinds of download through DownloadQueueManager and reports results on the main
 * thread. For a material package, DailyApi is first asked for the package detail; then each frame
 * and paster is fetched into a folder derived from idUK, and the list and the package are written
 * as serialized files that isDownloaded, hasUpdate, loadMaterials and getDownloadedPackages read
 * later. GIFs go to the gif cache, and other files go to the apk cache under a notice keyed by the
 * post id. Each worker job counts itself in runningJobs, and every body is written by fetch.
 */
package com.drarario.daily.logic.download.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.MaterialPackageDetailResult;
import com.drarario.daily.api.model.MaterialPackages;
import com.drarario.daily.api.model.Materials;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.camera.CameraPaths;
import com.drarario.daily.logic.download.file.DownloadNotifications;
import com.drarario.daily.logic.download.queue.DownloadQueueManager;
import com.drarario.daily.util.HashUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's downloads, run one after another in DownloadQueueManager's queue:
 * <ul>
 * <li>material packages: the package's frames and pasters into offline/&lt;idUK&gt;, with their
 * list, so the camera finds them without the network; listeners hear waiting, progress, success
 * and failure;</li>
 * <li>GIF posts: the post's GIF into the gif cache, answered with the local path;</li>
 * <li>files such as app updates: into the apk cache with a progress notice, an APK then goes to
 * the installer.</li>
 * </ul>
 * It also holds the "downloading" flag the feed's GIF items set while one loads or plays.
 */
public class DownloadManager {

	private static final String TAG = DownloadManager.class.getSimpleName();
	/**
	 * These are the names of the two serialized files in each package folder.
	 */
	private static final String PACKAGE_FILE = "package.ser";
	private static final String MATERIALS_FILE = "materials.ser";

	public interface DownloadListener {
		void onDownloadWaiting(MaterialPackage pkg);

		/** progress from 0 to 100. */
		void onDownloadUpdated(MaterialPackage pkg, double progress);

		void onDownloadSuccessed(MaterialPackage pkg);

		void onDownloadFailed(MaterialPackage pkg);
	}

	public interface GifDownloadListener {
		void onStart(Post post);

		void onFailed(Post post);

		void onSuccess(Post post, String gifPath);
	}

	private static DownloadManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	/**
	 * Holds the idUKs waiting for their detail or being saved. It stops the same package from
	 * being queued twice and is cleared on success or failure.
	 */
	private final Set<String> packagesInQueue = new HashSet<String>();
	/**
	 * Maps notice ids to queued file jobs, so cancel can reach the Future; each job removes its
	 * own entry when it ends.
	 */
	private final Map<Integer, Future<?>> fileJobs = new HashMap<Integer, Future<?>>();
	/**
	 * Counts the worker jobs that are running; jobs still waiting in the queue are not counted.
	 */
	private final AtomicInteger runningJobs = new AtomicInteger();
	private volatile boolean downloading;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	// ---- material packages -------------------------------------------------------------------

	public void addDownloadListener(DownloadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeDownloadListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/** Queues the package; a package already waiting or loading is not queued twice. */
	public void download(final MaterialPackage pkg) {
		synchronized (packagesInQueue) {
			// add returns false for an idUK already present, so the check and the insert are one
			// step under the lock. A null package returns before the set is touched.
			if (pkg == null || !packagesInQueue.add(pkg.idUK)) {
				return;
			}
		}
		for (DownloadListener l : copyListeners()) {
			l.onDownloadWaiting(pkg);
		}
		DailyApi.getMaterialPackageDetail(UserManager.getInstance().getToken(), pkg.idUK, new ApiCallback<MaterialPackageDetailResult>() {
			@Override
			public void onSuccess(final MaterialPackageDetailResult result) {
				// A detail without materials counts as a failure, which also frees the idUK.
				if (result == null || result.data == null || result.data.materials == null) {
					packageFailed(pkg);
					return;
				}
				DownloadQueueManager.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The count rises inside the job, so saving counts toward isDownloading
						// only once it starts.
						runningJobs.incrementAndGet();
						try {
							savePackage(pkg, result.data);
						} catch (Exception e) {
							Logger.error(TAG, "package " + pkg.idUK, e);
							// Any exception, including a failed fetch of one material, fails the
							// whole package; files already fetched are left in the folder.
							packageFailed(pkg);
						} finally {
							runningJobs.decrementAndGet();
						}
					}
				});
			}

			@Override
			public void onError(VolleyError error) {
				packageFailed(pkg);
			}
		});
	}

	/**
	 * Frames come before pasters in one list. Progress is the index over the full list size, and
	 * entries without a url are skipped without a progress call. For example, with 4 entries and
	 * the last one skipped, the updates are 25, 50 and 75, then success.
	 */
	private void savePackage(final MaterialPackage pkg, MaterialPackageDetailResult.Data data) throws IOException {
		List<Material> all = new ArrayList<Material>();
		if (data.materials.frames != null) {
			all.addAll(data.materials.frames);
		}
		if (data.materials.pasters != null) {
			all.addAll(data.materials.pasters);
		}
		File dir = packageDir(pkg);
		dir.mkdirs();
		Materials saved = new Materials();
		for (int i = 0; i < all.size(); i++) {
			Material material = all.get(i);
			if (material == null || StringUtils.isEmpty(material.url)) {
				continue;
			}
			File file = new File(dir, fileNameOf(material.url));
			fetch(material.url, file, null);
			// Each material is repointed at its local copy before it is listed, so loadMaterials
			// returns offline entries.
			material.isOffline = true;
			material.offlineUri = "file://" + file.getAbsolutePath();
			saved.add(material);
			final double progress = 100d * (i + 1) / all.size();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (DownloadListener l : copyListeners()) {
						l.onDownloadUpdated(pkg, progress);
					}
				}
			});
		}
		// The package keeps its previous md5 when the detail has none; hasUpdate later compares
		// against this stored value.
		if (!StringUtils.isEmpty(data.md5)) {
			pkg.md5 = data.md5;
		}
		// materials.ser is written before package.ser, so a package.ser that isDownloaded finds
		// implies the list was written too.
		write(new File(dir, MATERIALS_FILE), saved);
		write(new File(dir, PACKAGE_FILE), pkg);
		// The idUK is freed before listeners hear of success, so a listener may queue the package
		// again.
		synchronized (packagesInQueue) {
			packagesInQueue.remove(pkg.idUK);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener l : copyListeners()) {
					l.onDownloadSuccessed(pkg);
				}
			}
		});
	}

	private void packageFailed(final MaterialPackage pkg) {
		synchronized (packagesInQueue) {
			packagesInQueue.remove(pkg.idUK);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener l : copyListeners()) {
					l.onDownloadFailed(pkg);
				}
			}
		});
	}

	public boolean isDownloaded(MaterialPackage pkg) {
		return pkg != null && new File(packageDir(pkg), PACKAGE_FILE).exists();
	}

	/** Whether the server's package differs from the downloaded one, by their checksums. */
	public boolean hasUpdate(MaterialPackage pkg) {
		MaterialPackage local = pkg == null ? null : (MaterialPackage) read(new File(packageDir(pkg), PACKAGE_FILE));
		// The result is false when nothing is downloaded or the server gives no md5. For example,
		// a stored null md5 with a server md5 of abc gives true.
		return local != null && !StringUtils.isEmpty(pkg.md5) && !pkg.md5.equals(local.md5);
	}

	/** The downloaded frames and pasters of the package; empty when it is not downloaded. */
	public Materials loadMaterials(MaterialPackage pkg) {
		Materials materials = pkg == null ? null : (Materials) read(new File(packageDir(pkg), MATERIALS_FILE));
		// A missing or unreadable file yields an empty list, never null.
		return materials == null ? new Materials() : materials;
	}

	public MaterialPackages getDownloadedPackages() {
		MaterialPackages packages = new MaterialPackages();
		// Each entry with a readable package.ser counts; listFiles gives null when the folder is
		// missing or unreadable.
		File[] dirs = CameraPaths.getOfflineDir().listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				MaterialPackage pkg = (MaterialPackage) read(new File(dir, PACKAGE_FILE));
				if (pkg != null) {
					pkg.isOfflinePackage = true;
					packages.add(pkg);
				}
			}
		}
		return packages;
	}

	private File packageDir(MaterialPackage pkg) {
		// The folder name depends only on idUK: its hash with each '-' turned into 'mm'.
		return new File(CameraPaths.getOfflineDir(), HashUtils.hash(pkg.idUK).replace("-", "mm"));
	}

	// ---- GIF posts ----------------------------------------------------------------------------

	/** Fetches the GIF of the post (metaExtra.directUrl); a GIF fetched before is answered at once. */
	public void downloadGif(final Post post, final GifDownloadListener listener) {
		// onStart and the early answers run on the caller's thread; only a fetched result is
		// posted to the main thread.
		listener.onStart(post);
		final String url = post.metaExtra == null ? null : post.metaExtra.directUrl;
		if (StringUtils.isEmpty(url)) {
			listener.onFailed(post);
			return;
		}
		final File file = new File(CameraPaths.getGifCacheDir(), fileNameOf(url));
		// A file's presence alone counts as cached, because fetch writes through a .part file and
		// renames it only when the body is complete.
		if (file.exists()) {
			listener.onSuccess(post, file.getAbsolutePath());
			return;
		}
		DownloadQueueManager.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				runningJobs.incrementAndGet();
				boolean ok = false;
				try {
					file.getParentFile().mkdirs();
					fetch(url, file, null);
					ok = true;
				} catch (IOException e) {
					Logger.error(TAG, "gif " + url, e);
				} finally {
					runningJobs.decrementAndGet();
				}
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onSuccess(post, file.getAbsolutePath());
						} else {
							listener.onFailed(post);
						}
					}
				});
			}
		});
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/** True while a feed GIF loads or plays, or any download runs. */
	public boolean isDownloading() {
		// The result is true while the feed flag is set, or while any worker job is between its
		// increment and decrement.
		return downloading || runningJobs.get() > 0;
	}

	// ---- files --------------------------------------------------------------------------------

	/**
	 * Fetches url into the apk cache under the notice id of the post, showing progress; an APK then
	 * goes to the installer. index tells apart several files of one post.
	 */
	public void download(final Post post, final String url, final int index) {
		final Context context = AppContextHolder.getContext();
		// The post id, cast to int, is both the notice id and the fileJobs key, so two downloads
		// of one post share them.
		final int notifyId = (int) post.id;
		final String title = post.title;
		String name = fileNameOf(url);
		// A positive index prefixes the name: index 2 with app.apk gives 2_app.apk, while index 0
		// keeps app.apk.
		final File file = new File(CameraPaths.getApkCacheDir(), index > 0 ? index + "_" + name : name);
		DownloadNotifications.showProgress(context, notifyId, title, 0);
		Future<?> job = DownloadQueueManager.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				runningJobs.incrementAndGet();
				try {
					fetch(url, file, new Progress() {
						@Override
						public void onProgress(int percent) {
							DownloadNotifications.showProgress(context, notifyId, title, percent);
						}
					});
					Intent open = openIntent(context, file);
					DownloadNotifications.showDone(context, notifyId, title, open);
					// Only a name ending in .apk launches the installer; other files wait in the
					// done notice.
					if (file.getName().endsWith(".apk")) {
						context.startActivity(open);
					}
				} catch (InterruptedIOException e) {
					DownloadNotifications.cancel(context, notifyId);
				} catch (Exception e) {
					Logger.error(TAG, "file " + url, e);
					DownloadNotifications.showFailed(context, notifyId, title);
				} finally {
					runningJobs.decrementAndGet();
					synchronized (fileJobs) {
						fileJobs.remove(notifyId);
					}
				}
			}
		});
		synchronized (fileJobs) {
			fileJobs.put(notifyId, job);
		}
	}

	/** Stops the file download of that notice id, waiting or running. */
	public void cancel(int notifyId) {
		Future<?> job;
		synchronized (fileJobs) {
			job = fileJobs.remove(notifyId);
		}
		if (job != null) {
			// cancel(true) drops a job that is still waiting and interrupts a running one.
			job.cancel(true);
		}
	}

	private Intent openIntent(Context context, File file) {
		// From Android 7 on, file uris may not be handed to other apps, so the file goes through
		// the FileProvider at the package name plus .fileprovider.
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
				: Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "*/*");
		// NEW_TASK is needed because the intent may be started from the application context; the
		// grant lets the viewer read the provider uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/** Stops every download and forgets the listeners; used when the app exits. */
	public void release() {
		DownloadQueueManager.getInstance().release();
		listeners.clear();
		synchronized (packagesInQueue) {
			packagesInQueue.clear();
		}
		synchronized (fileJobs) {
			fileJobs.clear();
		}
		downloading = false;
	}

	// ---- shared -------------------------------------------------------------------------------

	public interface Progress {
		void onProgress(int percent);
	}

	private List<DownloadListener> copyListeners() {
		// Listeners are called from a snapshot, so one may remove itself while being notified.
		return new ArrayList<DownloadListener>(listeners);
	}

	/** The url's last path segment, or a hash of it when that is not a usable name. */
	private static String fileNameOf(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// Names without a dot, with a slash or backslash, or equal to . or .. are replaced by the
		// hashed url, so the result is one plain entry in the target folder. For example, /a/b.png
		// gives b.png, while /download?id=7 has the segment download and gets the hash.
		return StringUtils.isEmpty(name) || !name.contains(".") || name.contains("/") || name.contains("\\")
				|| name.equals(".") || name.equals("..") ? HashUtils.hash(url).replace("-", "mm") : name;
	}

	/** Writes the url's body to file through a partial file; progress, when given, in percent. */
	public static void fetch(String url, File file, Progress progress) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		File part = new File(file.getPath() + ".part");
		try {
			// Dividing the status by 100 rejects anything outside 200..299, such as 304 or 404,
			// before the .part file is opened.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// The length is -1 when the server sends none; progress is then reported once, as 0.
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = -1;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					// The interrupt is checked only after a read returns, so a cancel takes effect
					// at the next chunk.
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedIOException("cancelled: " + url);
					}
					out.write(buffer, 0, read);
					done += read;
					// For example, 4096 of 8192 bytes gives 4096 * 100 / 8192 = 50; a percent is
					// reported only when it changes.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress != null && percent != lastPercent) {
						lastPercent = percent;
						progress.onProgress(percent);
					}
				}
			}
			if (!part.renameTo(file)) {
				throw new IOException("cannot move to " + file);
			}
		} finally {
			// Deleting in finally removes a partial body after any failure; after a successful
			// rename the .part file no longer exists.
			part.delete();
			conn.disconnect();
		}
	}

	private static void write(File file, Serializable value) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
		}
	}

	private static Object read(File file) {
		// A missing file and any read or class error both give null, which callers treat as
		// nothing downloaded.
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			Logger.error(TAG, "read " + file, e);
			return null;
		}
	}
}
