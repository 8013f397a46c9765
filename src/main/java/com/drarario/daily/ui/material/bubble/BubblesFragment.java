/*
 * Grid page that lists a Resources list passed in the arguments; this class itself does no
 * fetching. loadData2 copies that list into resourceList, which the adapter holds by reference.
 * Each cell is a BubbleItemView whose click opens its resource through AppNavigator. The load-more
 * container is set up but ends with no further pages, and the retry and load-more handlers are
 * empty.
 */
package com.drarario.daily.ui.material.bubble;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.logic.camera.model.Resource;
import com.drarario.daily.logic.camera.model.Resources;
import com.drarario.daily.ui.home.HomeImageOptions;
import com.drarario.daily.view.LoadStatusContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

public class BubblesFragment extends BaseFragment {

	private static final String TAG = BubblesFragment.class.getSimpleName();

	public static final String PARAM_PASTER_SET_ID = "param_paster_set_id";
	public static final String PARAM_RESOURCES = "param_resources";
	public static final String PARAM_IS_TEXT_PASTER = "param_is_text_paster";

	public static BubblesFragment getInstance() {
		return instance;
	}

	/**
	 * Overwritten in onViewCreated, so getInstance returns the latest instance that reached that
	 * point.
	 */
	private static BubblesFragment instance = null;

	private Resources resources;
	private boolean isTextPaster = false;
	private GridViewWithHeaderAndFooter gridView;
	private BubbleGridAdapter adapter;

	/**
	 * The adapter reads this list directly; updateView clears it when clear is true, and onDestroy
	 * clears it too.
	 */
	private Resources resourceList = new Resources();

	private long pendingSetId = -1l;

	private LoadMoreGridViewContainer loadMoreContainer;

	public BubblesFragment() {
	}

	/*************************** For Override Code ********************************/
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (null != arguments) {
			// An absent flag reads as false; absent resources stay null, and updateView treats
			// null as an empty list.
			isTextPaster = arguments.getBoolean(PARAM_IS_TEXT_PASTER);
			resources = (Resources) arguments.getSerializable(PARAM_RESOURCES);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_bubbles, null);
		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
			}
		});

		loadMoreContainer = (LoadMoreGridViewContainer) view.findViewById(R.id.load_more_list_view_container);
		// The arguments are (emptyResult, hasMore): before data arrives, the footer reports a
		// non-empty list with more to come.
		loadMoreContainer.loadMoreFinish(false, true);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
			}
		});

		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridview);
		adapter = new BubbleGridAdapter(context);
		// The adapter starts with no resources, so the grid stays empty until updateView runs.
		gridView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setTitle("贴纸");
		titleBar.hide();
		// Set only once the view exists.
		instance = this;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isNotNull(loadStatusContainer)) {
			// updateView uses loadStatusContainer without a null check, so it must only run while
			// the view exists.
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isNotNull(resourceList)) {
			resourceList.clear();
		}
	}

	@Override
	protected void loadData2() {
		updateView(true, resources);
	}

	private void updateView(final boolean clear, Resources pastersResult) {
		// A missing list is treated as empty, which gives zero items.
		if (null == pastersResult) {
			pastersResult = new Resources();
		}
		loadStatusContainer.onSuccess();
		// Passes the item count to the base class's load-state logic before its emptyResult and
		// hasMore fields are read.
		updateLoadState(pastersResult.size());
		loadMoreContainer.loadMoreFinish(emptyResult, hasMore);
		// This second call overrides the first, so the footer always ends with no more pages to
		// load.
		loadMoreContainer.loadMoreFinish(false, false);
		if (clear) {
			// With clear = true (the loadData2 path) the list is replaced; with false it would be
			// appended to.
			resourceList.clear();
		}
		resourceList.addAll(pastersResult);

		// Passes the same list object, so later changes to resourceList show after the next
		// notifyDataSetChanged.
		adapter.setResources(resourceList);
		adapter.notifyDataSetChanged();
	}

	private class BubbleGridAdapter extends BaseAdapter {

		private Resources resources;
		private LayoutInflater inflater = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions displayOptions;
		private Context context;

		public BubbleGridAdapter(Context ctx) {
			this.context = ctx;
			inflater = LayoutInflater.from(context);
			displayOptions = HomeImageOptions.defaultOptions();
		}

		@Override
		public int getCount() {
			return this.resources == null ? 0 : this.resources.size();
		}

		@Override
		public Object getItem(int position) {
			return getResource(position);
		}

		public Resource getResource(int position) {
			// A null or empty list yields null, which BubbleItemView.setData ignores.
			return (resources == null || resources.size() == 0) ? null : resources.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The position doubles as the row id.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View contentView;
			if (convertView == null) {
				// New cells are BubbleItemView instances and recycled ones are reused as they are,
				// which relies on every convertView here being a BubbleItemView.
				contentView = new BubbleItemView(context);
			} else {
				contentView = convertView;
			}
			final Resource resource = getResource(position);
			BubbleItemView pasterItemView = ((BubbleItemView) contentView);
			pasterItemView.setData(resource);
			
			// The listener is replaced on every bind, so a recycled cell opens the resource it
			// currently shows.
			pasterItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicks are dropped while the fragment has no activity reference.
					if(BubblesFragment.this.activity != null)
						AppNavigator.dispatchMaterial(BubblesFragment.this.activity, resource, false);
				}
			});

			return contentView;
		}

		public void setResources(Resources resources) {
			this.resources = resources;
		}
	}
}
