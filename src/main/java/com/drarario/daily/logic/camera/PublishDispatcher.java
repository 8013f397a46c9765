/*
 * Relays publishing events to registered listeners and holds the Configuration for the current
 * publish flow. Callers set a configuration, register PublishListener objects, then fire the
 * notify methods. Each notify method posts to the main looper, so listeners run on the UI thread
 * after the call returns, in registration order, and each receives its own class name as the tag.
 * release clears the listeners and configuration and drops the singleton, so the next getInstance
 * builds a new dispatcher.
 */
package com.drarario.daily.logic.camera;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.util.Logger;

import java.util.ArrayList;

public class PublishDispatcher {
	public static final String TAG = PublishDispatcher.class.getSimpleName();

	private static PublishDispatcher instance = null;

	private Configuration configuration;
	/**
	 * Registration order is the order in which listeners are notified; addListener rejects entries
	 * already present by equals.
	 */
	private ArrayList<PublishListener> listeners = new ArrayList<PublishListener>();

	public static PublishDispatcher getInstance() {
		if (instance == null) {
			synchronized (PublishDispatcher.class) {
				if (instance == null) {
					instance = new PublishDispatcher();
				}
			}
		}
		return instance;
	}

	private PublishDispatcher() {

	}

	/**
	 * After this runs, the listener list is null, so notify runnables that run afterwards skip all
	 * listener calls.
	 */
	public void release() {
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		setConfiguration(null);
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Every change is logged, including setting it to null.
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
		logConfiguration(this.configuration);
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public Configuration.Builder newConfigurationBuilder() {
		return new Configuration.Builder();
	}

	/**
	 * True only when the key and the configuration's target UI back value are both non-empty and
	 * equal ignoring case; for example, "Main" matches "main", while an empty key or a null
	 * configuration never matches.
	 */
	public boolean isMatchingKey(Configuration configuration, String key) {
		return (configuration != null)
				&& !TextUtils.isEmpty(key)
				&& !TextUtils.isEmpty(configuration.getTargetUIBack())
				&& key.equalsIgnoreCase(configuration.getTargetUIBack());
	}

	public void addListener(PublishListener listener) {
		if ((listener != null)
				&& (!listeners.contains(listener))) {
			Logger.debug(TAG, "registerOnAlbumChooserFinishListener -> " + listener.getClass().getName());
			listeners.add(listener);
		}
	}

	public void removeListener(PublishListener listener) {
		if ((listener != null)
				&& (listeners.contains(listener))) {
			Logger.debug(TAG, "unRegisterOnAlbumChooserFinishListener -> " + listener.getClass().getName());
			listeners.remove(listener);
		}
	}

	/**
	 * Listeners are read when the posted runnable runs, not when this method is called, so
	 * registrations made in between are included.
	 */
	public void notifyImageChooseFinished() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listeners != null) {
					for (PublishListener listener : listeners) {
						Logger.debug(TAG, "listener.onImageChooseFinished -> " + listener.getClass().getName());
						listener.onImageChooseFinished(listener.getClass().getName());
					}
				}
			}
		});
	}

	/**
	 * The configuration is also read at run time of the runnable, so a setConfiguration between
	 * this call and the post running changes what listeners receive.
	 */
	public void notifyPublishRequest() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listeners != null) {
					Logger.debug(TAG, "notifyOnPublishRequest -> " + listeners.size());
					for (PublishListener listener : listeners) {
						Logger.debug(TAG, "listener.onPublishRequest -> " + listener.getClass().getName());
						listener.onPublishRequest(listener.getClass().getName(), configuration);
					}
				}
				logConfiguration(configuration);
			}
		});
	}

	public void notifyPublishFailed() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listeners != null) {
					Logger.debug(TAG, "notifyOnPublishFaild -> " + listeners.size());
					for (PublishListener listener : listeners) {
						Logger.debug(TAG, "listener.notifyOnPublishFaild -> " + listener.getClass().getName());
						listener.onPublishFailed(listener.getClass().getName(), configuration);
					}
				}
				logConfiguration(configuration);
			}
		});
	}

	public void notifyPublishFinished() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listeners != null) {
					Logger.debug(TAG, "notifyOnPublishFinished -> " + listeners.size());
					for (PublishListener listener : listeners) {
						Logger.debug(TAG, "listener.onPublishFinished -> " + listener.getClass().getName());
						listener.onPublishFinished(listener.getClass().getName(), configuration);
					}
				}
				logConfiguration(configuration);
			}
		});
	}

	private void logConfiguration(Configuration configuration) {
		if (configuration != null) {
			Logger.error(TAG, "notifyOnPublishFinished -> " + configuration.toString());
		} else {
			Logger.error(TAG, "notifyOnPublishFinished -> mConfiguration is NULL");
		}
	}

	/**
	 * Callbacks arrive on the main thread through the notify methods, with the tag set to the
	 * receiving listener's own class name.
	 */
	public static interface PublishListener {
		/**
		 * 选择完图片的回调监听
		 *
		 * @param tag ：监听器标签
		 */
		public void onImageChooseFinished(String tag);

		/**
		 * 发布请求的回调监听
		 *
		 * @param tag           ：监听器标签
		 * @param configuration 发送请求配置类
		 */
		public void onPublishRequest(String tag, Configuration configuration);

		public void onPublishStarted(String tag, Configuration configuration);

		/**
		 * 发布某件后回调用监听
		 *
		 * @param configuration ：配置类
		 */
		public void onPublishFinished(String tag, Configuration configuration);

		/**
		 * 发布失败的回调监听
		 *
		 * @param configuration ：配置类
		 */
		public void onPublishFailed(String tag, Configuration configuration);
	}
}
