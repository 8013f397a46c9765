/*
 * Shows a paged, scrollable list of actives fetched from DailyApi.getActivityList, with load-more
 * paging, a load status that offers retry, and image loading paused while the list scrolls.
 * loadData2 fetches a fresh page and replaces the list contents, while the load-more handler
 * fetches further pages and appends them. Both go through requestActives, which advances the page
 * index before each request and steps it back on failure. The shared actives list backs
 * ActiveAdapter, which binds each row into a recycled ActiveItemView that opens the detail screen
 * on tap. onReturnTop scrolls to the first row, and onReturnTopRefresh also reloads.
 */
package com.drarario.daily.ui.active;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.Actives;
import com.drarario.daily.api.model.ActivesResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.LoadStatusContainer.OnRetryListener;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class ActiveFragment extends SlidingBackFragment {

	private static final String TAG = ActiveFragment.class.getSimpleName();

	private ImageLoader imageLoader;

	/**
	 * Backing list for the adapter. It is cleared in onDestroyView and set to null in onDestroy,
	 * so ActiveAdapter checks it for null before use.
	 */
	private Actives actives = new Actives();

	private ListView listView;

	private LoadMoreListViewContainer loadMoreContainer;

	private ActiveAdapter adapter;

	/**
	 * Arguments go through setArguments rather than a constructor because the framework recreates
	 * fragments through the no-argument constructor and reapplies the stored bundle.
	 */
	public static ActiveFragment newInstance(Bundle bundle) {
		ActiveFragment f = new ActiveFragment();
		f.setArguments(bundle);
		return f;
	}

	public ActiveFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        this.setHasOptionsMenu(true); // 必须添加代码以启用菜单选项
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		// The loader is attached to this fragment as its container and handed to each new
		// ActiveItemView in bindView.
		imageLoader = ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);
		imageLoader.setImageLoadHandler(ImageShapes.get("create120cover"));

		View view = layoutInflater.inflate(R.layout.fragment_activity, null);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		// Retry shows the loading state and requests again with clean set, so the response
		// replaces whatever rows are present.
		loadStatusContainer.setOnRetryListener(new OnRetryListener() {
			@Override
			public void onRetry() {
				showLoading();
				loadData2();
			}
		});
		loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
		// pause image loading while the list is moving, resume once it rests
		loadMoreContainer.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					Logger.log(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.log(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					Logger.log(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// Starts the container as not empty with more data available, so reaching the end of the
		// list can trigger onLoadMore.
		loadMoreContainer.loadMoreFinish(false, true);
		// Load-more requests pass clean as false, so their rows are appended to the current list
		// rather than replacing it.
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				requestActives(true, false);
			}
		});

		listView = (ListView) view.findViewById(R.id.listview);

		adapter = new ActiveAdapter(context);
		listView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (isNotNull(listView)) {
			listView = null;
		}

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}

		if (isNotNull(loadMoreContainer)) {
			loadMoreContainer.setLoadMoreHandler(null);
			loadMoreContainer = null;
		}

		// The list is emptied but kept, so a recreated view starts with no rows until the next
		// load completes.
		if (isNotNull(actives)) {
			actives.clear();
		}

		adapter = null;

		imageLoader = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (isNotNull(actives)) {
			actives.clear();
			actives = null;
		}
	}

	@Override
	protected void loadData2() {
		this.requestActives(false, true);
	}

	private void requestActives(boolean loadMore, final boolean clean) {
		// The page index is advanced before the request is sent, and onFailure steps it back, so a
		// failed page is asked for again on the next request.
		increasePageIndex();
		DailyApi.getActivityList(UserManager.getInstance().getToken(), new ApiCallback<ActivesResult>() {
			@Override
			public void onSuccess(final ActivesResult result) {
				// A response can arrive after detach. It is dropped here, and the load state is not
				// updated for it.
				if (!isAttached()) {
					return;
				}
				showSuccess();

				// A null result or null list still shows the success state, but it leaves the rows
				// and the load-more state untouched, and the page index stays advanced.
				if (result != null && result.actives != null) {
					// emptyResult and hasMore are read on the next line, after
					// updateLoadState has set them from this page's size.
					ActiveFragment.this.updateLoadState(result.actives.size());
					ActiveFragment.this.loadMoreContainer.loadMoreFinish(ActiveFragment.this.emptyResult, ActiveFragment.this.hasMore);
					ActiveFragment.this.loadMoreContainer.loadMoreFinish(false, false);

					// Clearing happens only when the response arrives, so the old rows stay
					// visible while a refresh is loading.
					if (clean) {
						ActiveFragment.this.actives.clear();
					}

					ActiveFragment.this.actives.addAll(result.actives);
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(VolleyError error) {
				if (!isAttached()) {
					return;
				}
				showError();

				// Undoes the increasePageIndex done in requestActives, so the next load-more or
				// retry requests the same page again.
				decreasePageIndex();
			}
		});
	}

	public void refresh() {
		// Scrolls smoothly to the top without reloading, because immediate is false.
		// onReturnTopRefresh is the variant that also fetches data.
		this.onReturnTop(buildCacheKey(0L), false);
	}

	@Override
	public void onReturnTop(String key, boolean immediate) {
		super.onReturnTop(key, immediate);

		if (!isAttached()) {
			return;
		}

		if (listView != null) {
			// When immediate is set, setSelection jumps straight to row 0. Otherwise the list
			// animates to row 0 with a zero top offset.
			if (immediate) {
				listView.setSelection(0);
			} else {
				listView.smoothScrollToPositionFromTop(0, 0);
			}
		}
	}

	@Override
	public void onReturnTopRefresh(String key, boolean immediate) {
		super.onReturnTopRefresh(key, immediate);

		if (!isAttached()) {
			return;
		}

		// Scrolls first, then switches to the loading state and fetches with clean set, so the new
		// rows replace the old ones once they arrive.
		onReturnTop(key, immediate);
		showLoading();
		loadData2();
	}

	private class ActiveAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context context;

		public Object getItem(int position) {
			return getActive(position);
		}

		public ActiveAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Returns 0 when actives has been set to null in onDestroy.
			return actives == null ? 0 : actives.size();
		}

		public Active getActive(int pos) {
			// Returns null for an empty list. ActiveItemView.setData ignores null, so the row
			// keeps whatever it showed before.
			return ((actives == null) || (actives.size() == 0)) ? null : (Active) actives.get(pos);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no id of their own, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return bindView(position, convertView, parent);
		}

		private View bindView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A row is created only when no recycled view is supplied. The image loader is handed
			// over only at creation, so a recycled row keeps the loader it was given then.
			if (view == null) {
				view = new ActiveItemView(this.context);
				((ActiveItemView) view).setImageLoader(imageLoader);
			}
			ActiveItemView itemView = (ActiveItemView) view;
			itemView.setData(getActive(position));
			// A new listener is set on every bind. It receives the row's current active, so a
			// recycled row opens the item it shows now, and a null active is ignored.
			itemView.setOnItemClickListener(new ActiveItemView.OnItemClickListener() {
				@Override
				public void onItemClick(Active active) {
					if (active != null) {
						AppNavigator.showActiveDetail(active, true, true);
					}
				}
			});
			return view;
		}
	}
}
