/*
 * Shows one activity's page. onCreate reads the Active and the auto-refresh flag from the
 * arguments. createContentView builds the swipe list with a header view and a TransformAdapter,
 * both using one cube ImageLoader. onViewCreated sets the title, loads the header and registers
 * for publish events. Every load goes through loadPosts: loadData2, retry, pull-to-refresh,
 * load-more, and a publish while auto-refresh is on. Its callbacks check viewCreated and the
 * adapter, because a response can arrive after onDestroyView has released the views and nulled the
 * fields.
 */
package com.drarario.daily.ui.active;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.optimize.EmptyTransformListener;
import com.drarario.daily.ui.home.optimize.TransformAdapter;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

/**
 * One activity's page: the activity info as list header (from the header config the navigator
 * passes) and the posts published to the activity, 20 a page. With
 * "param_active_auto_refresh_result_enable" the list reloads when a post is published.
 */
public class ActiveDetailFragment extends SlidingBackFragment implements OnRefreshListener, OnLoadMoreListener {
	private static final String TAG = ActiveDetailFragment.class.getSimpleName();

	private Active active;
	private boolean autoRefreshEnable = false;

	private SwipeToLoadLayout swipeLayout;
	private ListView listView;
	private RootHeaderView headerView;
	private TransformAdapter adapter;
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing "param_active_object" leaves active null, so the title is empty and
			// loadPosts shows the error state.
			active = (Active) args.getSerializable("param_active_object");
			autoRefreshEnable = args.getBoolean("param_active_auto_refresh_result_enable", false);
		}
	}

	/** Whether this page shows the activity with the given id (as text). */
	public boolean isSameId(String aid) {
		// Compares as text, so an id of 42 matches "42" but not "042". Returns false when no
		// activity was passed.
		return active != null && String.valueOf(active.id).equals(aid);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		// The same loader is handed to the adapter and to the header, so all images on this page
		// follow this fragment's lifecycle.
		imageLoader = ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);

		View view = layoutInflater.inflate(R.layout.fragment_active_detail, null);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				showLoading();
				loadPosts(false);
			}
		});

		swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);

		listView = (ListView) view.findViewById(R.id.swipe_target);
		headerView = new RootHeaderView(getHostContext());
		// Headers go in before the adapter.
		listView.addHeaderView(headerView);

		adapter = new TransformAdapter(context, imageLoader);
		adapter.setUIType(homeUiType);
		adapter.setListener(new EmptyTransformListener() {
			@Override
			public void onTransformClick(View itemView, Transform transform) {
				// Clicks are ignored once the view is gone, and for rows without a transform.
				if (viewCreated && itemView != null && transform != null) {
					TransformDispatcher.dispatchItemOpenDetail(FSMain.getInstance(), itemView, transform, homeUiType);
				}
			}
		});
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (titleBar != null) {
			titleBar.setButtonEnable(true, false);
			titleBar.setTitle(active != null ? active.title : "");
		}

		// The header is built and loaded only when a header config was supplied and enables it.
		// Otherwise the list starts with an empty RootHeaderView.
		if (headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
			headerView.setHeaderConfig(headerConfig);
			headerView.setImageLoader(imageLoader);
			headerView.buildView();

			HeaderParam param = new HeaderParam();
			param.active = active;
			param.mUIType = homeUiType;
			param.mReadFrom = readFrom;
			headerView.load(param);
		}
		// Added here and removed in onDestroyView, so publish events reach loadPosts only while
		// the views exist.
		InteractionManager.getInstance().addListener(publishListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InteractionManager.getInstance().removeListener(publishListener);

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(swipeLayout)) {
			swipeLayout.setOnRefreshListener(null);
			swipeLayout.setOnLoadMoreListener(null);
			swipeLayout = null;
		}
		if (isNotNull(listView)) {
			listView.setAdapter(null);
			// The adapter is detached before the header is removed and released. Each field is
			// then nulled, so a response arriving later finds adapter null and returns.
			listView.removeHeaderView(headerView);
			listView = null;
		}
		if (isNotNull(headerView)) {
			headerView.setImageLoader(null);
			headerView.releaseView();
			headerView = null;
		}
		adapter = null;
		imageLoader = null;
	}

	@Override
	protected void loadData2() {
		loadPosts(false);
	}

	@Override
	public void onRefresh() {
		loadPosts(false);
	}

	@Override
	public void onLoadMore() {
		loadPosts(true);
	}

	private InteractionManager.InteractionListenerAdapter publishListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onPostPublished(long postId) {
			// The event's postId is not used: any publish reloads the first page of this activity.
			if (viewCreated && autoRefreshEnable) {
				loadPosts(false);
			}
		}
	};

	/**
	 * A refresh asks for the newest page and replaces the list; load-more asks for the posts
	 * older than the last one shown and appends them. The page index goes up before the request
	 * and back on error.
	 */
	private void loadPosts(final boolean loadMore) {
		// With no activity or adapter nothing can be requested, so the error view is shown
		// instead.
		if (active == null || adapter == null) {
			showError();
			return;
		}
		if (!loadMore) {
			resetPageIndex();
		}
		// A refresh resets the index and then raises it to the first page. Load-more only raises
		// it by one.
		increasePageIndex();
		// maxId is 0 for a refresh. For load-more it is the id of the last post shown: with rows
		// down to id 9001, the request passes 9001.
		long maxId = loadMore ? adapter.getLastPostId() : 0;
		DailyApi.getActivityPosts(UserManager.getInstance().getToken(), active.id, 0, maxId, new ApiCallback<PostsResult>() {
			@Override
			public void onResponse(PostsResult result) {
				// The view may have been destroyed while the request was out, leaving its fields
				// null.
				if (!viewCreated || adapter == null) {
					return;
				}
				showSuccess();
				// Both spinners are stopped, whichever gesture started the load.
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
					swipeLayout.setLoadingMore(false);
				}
				// A result without a posts list keeps the current rows; only the spinners and the
				// load status change.
				if (result != null && result.data != null && result.data.posts != null) {
					updateLoadState(result.data.posts.size());
					Transforms transforms = TransformBuilder.resultToTransforms(result, transformParam.transformInsertEnable, false,
							transformParam.transformAdapterUIType);
					// Load-more adds after the existing rows; a refresh replaces them.
					if (loadMore) {
						adapter.appendTransforms(transforms);
					} else {
						adapter.resetTransforms(transforms);
					}
					adapter.notifyDataSetChanged();
					// An empty page shows the empty state, whether it came from a refresh or from
					// load-more.
					if (result.data.posts.isEmpty()) {
						showEmpty(null);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (!viewCreated) {
					return;
				}
				// Undoes the increase made before the request, so the next attempt asks for the
				// same page. When the index is back at the first page, the error view is shown;
				// otherwise the rows already shown stay.
				decreasePageIndex();
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
					swipeLayout.setLoadingMore(false);
				}
				if (isFirstPageIndex()) {
					showError();
				}
			}
		});
	}
}
