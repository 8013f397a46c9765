/*
 * Shows a grid of hot topics under a header view, fetched in one request through
 * ApiClient.getHotTopics and handed to TopicAdapter as a whole list. A DiscoverSearchFragment is
 * placed in a child container that stays hidden until the search box is tapped, and
 * setSearchBoxVisible lets other code show or hide it. The most recent fragment whose view was
 * created can be reached through the static getInstance.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.ApiClient;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.ui.search.DiscoverSearchFragment;
import com.drarario.daily.util.JsonUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

public class DiscoverFragment extends SlidingBackFragment {
	static final String TAG = DiscoverFragment.class.getSimpleName();

	LoadMoreGridViewContainer mLoadMoreContainer;
	TopicAdapter mAdapter;
	Topics mTopics = new Topics();
	private GridViewWithHeaderAndFooter mGridView;

	// search
	private FrameLayout mSearchBox;

	/**
	 * Assigned in onViewCreated, so getInstance returns null until the first view has been created
	 * and then returns the latest one.
	 */
	private static DiscoverFragment sInstance;

	public static DiscoverFragment getInstance() {
		return sInstance;
	}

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
	public View onCreateView(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(container, savedInstanceState);
		View layoutView = mInflater.inflate(R.layout.fragment_discover, null);
		mLoadStatusContainer = (LoadStatusContainer) layoutView.findViewById(R.id.loadstatus);
		mLoadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				loadTopics(false, true);
			}
		});
		mLoadMoreContainer = (LoadMoreGridViewContainer) layoutView.findViewById(R.id.load_more_list_view_container);
		// Starts the container with no more pages; scrolling to the end calls loadTopics through
		// the handler below.
		mLoadMoreContainer.loadMoreFinish(false, true);
		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The request takes no paging arguments, so load-more, retry and refresh all
				// replace the adapter's list with the full response.
				loadTopics(true, false);
			}
		});

		mGridView = (GridViewWithHeaderAndFooter) layoutView.findViewById(R.id.gridview);

		View header = mInflater.inflate(R.layout.view_hot_topic_header, null);
		mGridView.addHeaderView(header);

		mAdapter = new TopicAdapter(mContext);
		mGridView.setAdapter(mAdapter);

		mSearchBox = (FrameLayout) layoutView.findViewById(R.id.fragment_discover_search_box);

		// Hidden before the child fragment is committed; the tap handler on search_box shows it
		// again.
		setSearchBoxVisible(false);

		DiscoverSearchFragment fragment = new DiscoverSearchFragment();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// replace, rather than add, means a newly created view holds only one search fragment in
		// the container, even when this runs again.
		transaction.replace(R.id.fragment_discover_search_box, fragment, fragment.getClass().getSimpleName());
		try {
			// Committed with state loss allowed and wrapped in a try, so the transaction does not
			// fail when state has already been saved; any exception is only logged.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.e(TAG, e);
		}

		View searchBox = layoutView.findViewById(R.id.search_box);
		searchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchBoxVisible(true);
			}
		});

		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String title = "发现";
		mTitleBar.setTitle(title);

		sInstance = this;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isNotNull(mLoadStatusContainer)) {
			// Released and nulled here; the catch block in loadTopics checks for null because a
			// response can arrive after this.
			mLoadStatusContainer.onRelease();
			mLoadStatusContainer = null;
		}

		if (isNotNull(mGridView)) {
			mGridView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRefresh() {
		loadTopics(false, true);
	}

	public void setSearchBoxVisible(boolean show) {
		mSearchBox.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/***
	 * 加载热门话题
	 */
	private void loadTopics(boolean isRefresh, boolean loadMore) {
		showLoading();
		ApiClient.getHotTopics(new ApiClient.Callback() {
			@Override
			public void onResponse(boolean removed, String what, String data) {
				// Loading is hidden first, whatever the outcome.
				hideLoading();
				// A parse error or other exception is logged and shows the default error tip. On
				// success the adapter takes the topics and the status container is hidden.
				try {
					if (removed) {
						// A failing parse, or a null mLoadStatusContainer after the view is gone,
						// throws into the catch below, which logs it and shows the error tip
						// without a message only if the container still exists.
						Topics topics = JsonUtils.fromJson(data, Topics.class);
						mAdapter.setTopics(topics);
						mAdapter.notifyDataSetChanged();
						mLoadStatusContainer.onSuccess();
					} else {
						mLoadStatusContainer.onError(what);
					}
				} catch (Exception e) {
					Logger.e(TAG, e);
					if (isNotNull(mLoadStatusContainer)) {
						mLoadStatusContainer.onError();
					}
				}
			}
		});
	}

	class TopicAdapter extends BaseAdapter {
		/**
		 * Has its own context and inflater fields, which shadow the fragment's fields of the same
		 * names inside this class.
		 */
		private Context mContext;
		private LayoutInflater mInflater = null;
		private Topics mTopics;
		protected ImageLoader mImageLoader = ImageLoader.getInstance();

		private DisplayImageOptions mOptions;

		@Override
		public Object getItem(int position) {
			return getTopic(position);
		}

		public TopicAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mOptions = ImageOptionsFactory.create();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can be bound before the first response.
			return mTopics == null ? 0 : mTopics.size();
		}

		public Topic getTopic(int position) {
			// Returns null for an empty list, and HotTopicItemView.setData then receives that
			// null.
			if (mTopics == null || mTopics.size() == 0) {
				return null;
			}
			return mTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				// A new HotTopicItemView is built only when there is no view to recycle; a
				// recycled view is cast back and given the topic for this position.
				view = new HotTopicItemView(mContext);
			}

			Topic topic = getTopic(position);
			HotTopicItemView itemView = (HotTopicItemView) view;
			itemView.setData(topic);

			return view;
		}

		public void setTopics(Topics topics) {
			// Replaces the reference without copying; the caller must call notifyDataSetChanged
			// afterwards, as loadTopics does.
			mTopics = topics;
		}
	}
}
