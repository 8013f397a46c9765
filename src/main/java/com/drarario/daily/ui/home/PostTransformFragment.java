/*
 * Base for tag post lists: onCreate reads the tag id, the tag object and three switches from the
 * arguments. Its helpers let subclasses test for the special tag ids, check for a running download
 * or video and log their settings.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public abstract class PostTransformFragment extends BaseFragment implements FeedStateListener {

	private static final String TAG = PostTransformFragment.class.getSimpleName();

	/**
	 * Read as a long argument and cast to int, which keeps only the low 32 bits; it stays 0
	 * without arguments.
	 */
	protected int tagId;
	protected Tag tag;
	
	// On/Off
	protected static final int MODE_OFF = 0;
	protected static final int MODE_ON = 1;
	
	// Key
	public static final String KEY_TAG_ID = "key_tag_id";
	public static final String KEY_TAG_OBJECT = "key_tag_object";
	public static final String KEY_TAG_USE_RECOMMEND_ENGINE = "key_tag_use_recommend_engine";
	public static final String KEY_TAG_OFFLINE_ENABLE = "key_tag_offline_enable";
	public static final String KEY_TAG_LOAD_MORE_ENABLE = "key_tag_load_more_enable";
	
	// On/Off
	protected boolean useRecommendEngine = false;	// Use Recommend Engine
	/**
	 * The three switches keep these field values only when no argument bundle is given.
	 */
	protected boolean offlineEnable = true;
	protected boolean loadMoreEnable = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle param = getArguments();
		if (param != null) {
			tagId = (int) param.getLong(KEY_TAG_ID);
			tag = (Tag) param.getSerializable(KEY_TAG_OBJECT);
			// Once arguments exist, a missing key means true, so useRecommendEngine is false only
			// when there are no arguments at all.
			useRecommendEngine = param.getBoolean(KEY_TAG_USE_RECOMMEND_ENGINE, true);
			offlineEnable = param.getBoolean(KEY_TAG_OFFLINE_ENABLE, true);
			loadMoreEnable = param.getBoolean(KEY_TAG_LOAD_MORE_ENABLE, true);
			if (headerConfig != null) {
				Logger.debug(TAG, "list header config from -> " + headerConfig.getConfigFrom());
			}
			Log.d(TAG, "mUseRecommendEngine = " + useRecommendEngine);
			Log.d(TAG, "mOfflineEnable = " + offlineEnable);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**************** Other Tags *******************/
	protected boolean isRecommendTag() {
		// Special tag ids are -100 for recommend, 8 for hot, -8 for follow and 30 for subscribed;
		// the int tagId is widened for the long comparisons.
		return -100L == tagId;
	}
	
	protected boolean isHotTag() {
		return 8L == tagId;
	}
	
	protected boolean isFollowTag() {
		return -8L == tagId;
	}

	protected boolean isSubscribedTag() {
		return 30 == tagId;
	}

	/**
	 * True while the download manager reports a download or the video player is running.
	 */
	protected boolean hasActiveDownload() {
		boolean downloadSwitch = DownloadManager.getInstance().isDownloading();
		boolean playSwitch = JCVideoPlayer.isRunning();
		return downloadSwitch || playSwitch;
	}
	
	/**
	 * Writes the engine, offline and load-more switches, the tag id and the tag object one per
	 * line, with "Tag is NULL" when no tag was passed.
	 */
	protected void logFragmentState(String fromTag) {
		StringBuilder sb = new StringBuilder();

		String engineState = "mUseRecommendEngine: " + useRecommendEngine;
		sb.append(engineState).append("\n");
		
		String offlineState = "mOfflineEnable: " + offlineEnable;
		sb.append(offlineState).append("\n");
		
		String loadMoreState = "mLoadMoreEnable: " + loadMoreEnable;
		sb.append(loadMoreState).append("\n");

		String tag = "mTagId: " + tagId;
		sb.append(tag).append("\n");

		String realTag = "mTag: ";
		realTag += (this.tag == null ? "Tag is NULL" : this.tag);
		sb.append(realTag).append("\n");
		
		Logger.debug(TAG, fromTag + "\n" + sb.toString());
	}
}
