package com.drarario.daily.logic.cache;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.TagRedots;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feeds' offline copy: the transforms last shown for each list key, the tab tags and their red
 * dots. Lists put their items here and save them to files/post_cache; a list opened later reads
 * them back before the network answers.
 */
public class PostCacheManager {

	private static final String TAG = PostCacheManager.class.getSimpleName();
	private static final String DIR = "post_cache";

	public interface CacheClearListener {
		void onClear(boolean success);
	}

	private static PostCacheManager instance;

	private final Map<String, Transforms> transforms = new HashMap<String, Transforms>();
	private final List<CacheClearListener> clearListeners = new ArrayList<CacheClearListener>();

	public static synchronized PostCacheManager getInstance() {
		if (instance == null) {
			instance = new PostCacheManager();
		}
		return instance;
	}

	/** Keeps the list in memory under the key; save(key) then writes it out. */
	public PostCacheManager put(String key, Transforms list) {
		synchronized (transforms) {
			transforms.put(key, list);
		}
		return this;
	}

	/** Writes the key's list, as put, to its file on a background task. */
	public void save(final String key) {
		final Transforms list;
		synchronized (transforms) {
			list = transforms.get(key);
		}
		if (list != null) {
			TaskManager.submit(new BackgroundTask() {
				@Override
				protected void execute() {
					write(fileOf("transforms_", key), list);
				}
			});
		}
	}

	/** The key's list from memory, else from its file; null when none was saved. */
	public Transforms getCachedTransforms(String key) {
		synchronized (transforms) {
			Transforms list = transforms.get(key);
			if (list == null) {
				list = read(fileOf("transforms_", key));
				if (list != null) {
					transforms.put(key, list);
				}
			}
			return list;
		}
	}

	public void saveTags(String key, Tags tags) {
		write(fileOf("tags_", key), tags);
	}

	public Tags readTags(String key) {
		return read(fileOf("tags_", key));
	}

	public void saveRedots(TagRedots redots) {
		write(fileOf("redots", ""), redots);
	}

	public TagRedots readRedots() {
		return read(fileOf("redots", ""));
	}

	/** The posts of a tag as versions before the keyed cache stored them (files/posts_<id>.ser). */
	public Posts getPosts(long tagId) {
		return read(new File(AppContextHolder.getContext().getFilesDir(), "posts_" + tagId + ".ser"));
	}

	public void addClearListener(CacheClearListener listener) {
		if (listener != null && !clearListeners.contains(listener)) {
			clearListeners.add(listener);
		}
	}

	public void removeClearListener(CacheClearListener listener) {
		clearListeners.remove(listener);
	}

	/** Drops the lists held in memory; the saved files stay. */
	public void clear() {
		synchronized (transforms) {
			transforms.clear();
		}
	}

	/**
	 * Deletes the saved lists on a background task, then tells the lists and the caller on the main
	 * thread. Tags and red dots stay.
	 */
	public void clearCache(final CacheClearListener listener) {
		TaskManager.submit(new BackgroundTask() {
			private boolean success = true;

			@Override
			protected void execute() {
				clear();
				File[] files = getDir().listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.getName().startsWith("transforms_") && !file.delete()) {
							success = false;
						}
					}
				}
			}

			@Override
			protected void onComplete() {
				for (CacheClearListener l : new ArrayList<CacheClearListener>(clearListeners)) {
					l.onClear(success);
				}
				if (listener != null) {
					listener.onClear(success);
				}
			}
		});
	}

	private File getDir() {
		File dir = new File(AppContextHolder.getContext().getFilesDir(), DIR);
		dir.mkdirs();
		return dir;
	}

	private File fileOf(String prefix, String key) {
		try {
			return new File(getDir(), prefix + URLEncoder.encode(key, "UTF-8") + ".ser");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized void write(File file, Serializable value) {
		if (value == null) {
			file.delete();
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
		} catch (Exception e) {
			Logger.error(TAG, "write " + file.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> T read(File file) {
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (T) in.readObject();
		} catch (Exception e) {
			Logger.error(TAG, "read " + file.getName(), e);
			return null;
		}
	}
}
