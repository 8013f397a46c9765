/*
 * Hosts the discover "hottest" page: a hot-topics view and a hot-post-boxes view each load their
 * own data. Their results drive the shared load status container. loadData2 starts both requests.
 * Each view's listener calls showSuccess on success and showError on failure, so the status on
 * screen is set by whichever callback arrives last. While the view exists, the fragment also
 * listens for a download clear-notification broadcast and cancels the matching notification and
 * download. The receiver is registered in onViewCreated and unregistered in onDestroyView, where
 * the view listeners are also detached.
 */
package com.drarario.daily.ui.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.download.file.DownloadNotifications;
import com.drarario.daily.view.LoadStatusContainer;

public class DiscoverHottestFragment extends SlidingBackFragment {

	private static final String TAG = DiscoverHottestFragment.class.getSimpleName();

	private DiscoverHottestTopicsView topicsView;
	private DiscoverHottestPostsView postsView;

	private BroadcastReceiver clearReceiver;

	public DiscoverHottestFragment() {}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		View view = layoutInflater.inflate(R.layout.fragment_discover_hottest, null);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry puts the container back into the loading state before sending both
				// requests again.
				showLoading();
				loadData2();
			}
		});

		topicsView = (DiscoverHottestTopicsView) view.findViewById(R.id.discover_hottest);
		topicsView.setOnResultListener(new DiscoverHottestTopicsView.TopicsLoadListener() {

			@Override
			public void onLoaded() {
				// Either view's success marks the whole page as loaded, even if the other view
				// reports failure earlier.
				DiscoverHottestFragment.this.showSuccess();
			}

			@Override
			public void onLoadFailed(String errMsg) {
				DiscoverHottestFragment.this.showError();
			}
		});

		postsView = (DiscoverHottestPostsView) view.findViewById(R.id.discover_hottest_posts);
		postsView.setOnResultListener(new DiscoverHottestPostsView.PostsLoadListener() {

			@Override
			public void onLoaded() {
				DiscoverHottestFragment.this.showSuccess();
			}

			@Override
			public void onLoadFailed(String errMsg) {
				DiscoverHottestFragment.this.showError();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Registered here and paired with unregisterClearReceiver in onDestroyView, so each view
		// lifetime holds at most one registration.
		registerClearReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregistering before the views are cleared ensures no broadcast arrives for a fragment
		// whose view has been destroyed.
		unregisterClearReceiver();

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}

		if (isNotNull(topicsView)) {
			// Detaching the listeners means a request that completes after this point still
			// rebuilds its view but no longer calls showSuccess or showError here.
			topicsView.setOnResultListener(null);
			topicsView = null;
		}

		if (isNotNull(postsView)) {
			postsView.setOnResultListener(null);
			postsView = null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	// 加载数据
	@Override
	protected void loadData2() {
		// The null checks cover calls made after onDestroyView has cleared the views.
		if (null != topicsView) {
			topicsView.load();
		}
		if (null != postsView) {
			postsView.load();
		}
	}

	/**
	 * refresh
	 */
	public void refresh(boolean onStart) {
		// Forwards to onReturnTop with the cache key for page 0; this class implements onReturnTop
		// as an empty method.
		this.onReturnTop(this.buildCacheKey(0), onStart);
	}

	@Override
	public void onReturnTop(String requestId, boolean onRefresh) {}

	@Override
	public void onReturnTopRefresh(String requestId, boolean onRefresh) {}

	/**
	 * 注册广播clearReceiver
	 */
	private void registerClearReceiver() {
		// Only creates and registers a receiver when none is held, so calling this again while
		// registered does nothing.
		if (null == clearReceiver) {
			clearReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Null intents and empty actions are ignored, and the action is matched
					// case-insensitively.
					if (null != intent && !TextUtils.isEmpty(intent.getAction())) {
						if ("com.drarario.daily.download.action.CLEAR_NOTIFICATION".equalsIgnoreCase(intent.getAction())) {
							// A missing extra yields -1, which is still passed to both cancel
							// calls.
							int notifyId = intent.getIntExtra("key_notify_id", -1);

							DownloadNotifications.cancel(DiscoverHottestFragment.this.context, notifyId);
							DownloadManager.getInstance().cancel(notifyId);
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.drarario.daily.download.action.CLEAR_NOTIFICATION");
			context.registerReceiver(clearReceiver, intentFilter);
		}
	}

	/**
	 * 注销广播clearReceiver
	 */
	private void unregisterClearReceiver() {
		// The null check, together with clearing the field afterwards, lets repeated calls pass
		// without unregistering twice.
		if (null != clearReceiver) {
			context.unregisterReceiver(clearReceiver);
			clearReceiver = null;
		}
	}

}
