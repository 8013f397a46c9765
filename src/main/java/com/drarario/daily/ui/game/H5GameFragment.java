/*
 * Shows a list of hot H5 games from DailyApi.getHotGames under a pull-to-zoom header, and opens a
 * tapped game's link in a web view. onCreate reads the TransformParam and its Topic from the
 * arguments. createContentView builds the list, the header and the scroll handling, and
 * onViewCreated makes the title bar transparent and loads the zoom header for that topic.
 * Scrolling drives both ImageLoader2's loading state and the title bar's opacity. Network
 * callbacks return early when viewCreated is false; onDestroyView releases the views, clears games
 * and drops the adapter, and onDestroy also nulls games.
 */
package com.drarario.daily.ui.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.H5Game;
import com.drarario.daily.api.model.H5Games;
import com.drarario.daily.api.model.H5GamesResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.account.ListScrollTracker;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.user.xueyuan.AcademyHeaderView;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.pullzoom.PullToZoomListViewEx;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreHandler;

public class H5GameFragment extends SlidingBackFragment {
	
	private static final String TAG = H5GameFragment.class.getSimpleName();

	public static H5GameFragment newInstance(Bundle params) {
		H5GameFragment fragment = new H5GameFragment();
		fragment.setArguments(params);
		return fragment;
	}

	private PullToZoomListViewEx listView;
	private H5GameAdapter adapter;
	private RootHeaderView headerView;
	private AcademyHeaderView zoomView;

	private TransformParam transformParam;

	/**
	 * Its pending callbacks and messages are removed in both onDestroyView and onDestroy.
	 */
	private MainThreadHandler imageCacheHelper;

	private ImageLoader imageLoader;

	private H5Games games = new H5Games();
	protected Topic topic;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Arguments, when present, are expected to carry a TransformParam under this key; its
			// topic is the one later passed to the zoom header.
			transformParam = (TransformParam) args.getSerializable("key_transform_param_object");
			topic = transformParam.topic;
		}

		imageCacheHelper = new MainThreadHandler();
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		
		// The loader is created per content view and dropped again in onDestroyView. Its shape
		// handler is set before it is handed to the zoom header and the rows.
		imageLoader = ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(H5GameFragment.this);
		imageLoader.setImageLoadHandler(ImageShapes.get("create120cover"));

		View contentView = layoutInflater.inflate(getLayoutId(), null);
		
		this.loadStatusContainer = (LoadStatusContainer) contentView.findViewById(R.id.loadstatus);
		this.loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry shows the loading state and reloads the first page, which replaces
				// whatever the list held.
				showLoading();
				loadData2();
			}
		});
		
		this.listView = (PullToZoomListViewEx) contentView.findViewById(R.id.listview);
		// Scroll states are forwarded to ImageLoader2 so image loading follows idle,
		// touch-scroll and fling.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Logger.debug(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Logger.debug(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// ListScrollTracker turns the first visible position into a progress value that
				// becomes the title bar's alpha. The bar starts at alpha 0, so it fades in as the
				// list scrolls.
				if (titleBar != null) {
					float process = ListScrollTracker.updateScrollProgress(view, firstVisibleItem);
					H5GameFragment.this.setTitleAlpha(process);
				}
			}
		});
		
		// Arms the footer as non-empty with more data, so the first scroll to the end triggers
		// onLoadMore.
		this.listView.loadMoreFinish(false, true);
		this.listView.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer loadMoreContainer) {
				// getHotGames has one page: a load-more replaces the list rather than appending it
				loadGames(true, true);
			}
		});
		
		this.headerView = (RootHeaderView) contentView.findViewById(R.id.root_header);
		
		// head zoom view
		zoomView = (AcademyHeaderView) layoutInflater.inflate(R.layout.academy_zoom_view, listView, false);
		adapter = new H5GameAdapter(context);
		listView.setAdapter(adapter);
		zoomView.setImageLoader(imageLoader);
		// The zoom view is inflated with the list as parent only to get layout params and is not
		// attached; setZoomView then places it as the list's zoomable header.
		listView.setZoomView(zoomView);
		
		// The header height follows a 16:9 ratio of the screen width: a 1080-pixel-wide screen
		// gives (int)(9 × 67.5) = 607 pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth,(int)(9.0f * (screenWidth / 16.0f))) ;
		listView.setHeaderLayoutParams(lp);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title starts empty and fully transparent; onScroll raises its alpha from the scroll
		// progress.
		this.titleBar.setButtonEnable(transformUiParam.UIBack, false);
		this.titleBar.setTitle("");
		this.titleBar.setRightButtonRes(-1, "");
		this.titleBar.setBackgroundColor(skin.loader.lib.core.manager.ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background));
		this.titleBar.setAlpha(0f);

		// The zoom header loads only when the inherited header config enables it, using the UI
		// type and the topic read in onCreate.
		if (this.zoomView != null && this.headerConfig != null) {
			if (this.headerConfig.isHeaderViewEnable()) {
				HeaderParam params = new HeaderParam();
				params.tag = null;
				params.mUIType = homeUiType;
				params.topic = topic;
				this.zoomView.load(params);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Posted work is dropped first, so nothing queued on the handler runs against the views
		// released below.
		if (imageCacheHelper != null) {
			imageCacheHelper.removeCallbacksAndMessages(null);
		}

		if (isNotNull(listView)) {
			this.listView = null;
		}

		if (isNotNull(loadStatusContainer)) {
			this.loadStatusContainer.onRelease();
			this.loadStatusContainer = null;
		}

		if (isNotNull(headerView)) {
			headerView.setImageLoader(null);
			headerView.releaseView();
			headerView = null;
		}

		// games is cleared but kept here, because a fragment can create its view again; onDestroy
		// also drops the list itself.
		if (isNotNull(games)) {
			games.clear();
		}
		
		if(null != adapter){
			adapter = null;
		}
		
		imageLoader = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (imageCacheHelper != null) {
			imageCacheHelper.removeCallbacksAndMessages(null);
			imageCacheHelper = null;
		}

		if (isNotNull(games)) {
			games.clear();
			games = null;
		}
	}

	@Override
	protected void loadData2() {
		loadGames(false, true);
	}
	
	protected int getLayoutId() {
		return R.layout.fragment_h5_game;
	}
	
	private void loadGames(boolean showError, boolean changePage) {
		// getHotGames takes no page arguments, so the page index is bookkeeping only: it is raised
		// before the request and lowered again on error.
		increasePageIndex();

		DailyApi.getHotGames(UserManager.getInstance().getToken(), new ApiCallback<H5GamesResult>() {
			@Override
			public void onResponse(H5GamesResult result) {
				if (!viewCreated) {
					return;
				}
				
				// Success is shown before the null check, so a null result still ends the loading
				// display.
				showSuccess();
				
				if (result == null || result.h5Games == null) {
					return;
				}
				
				updateLoadState(result.h5Games.size());
				// The second loadMoreFinish call overrides the first with no-more-data, so after
				// any successful response the footer stops asking for further loads.
				listView.loadMoreFinish(emptyResult, hasMore);
				listView.loadMoreFinish(false, false);

				// changePage replaces the list; otherwise the page is appended.
				if (changePage) {
					// Both callers in this class pass changePage true, so each successful response
					// replaces the whole list.
					games.clear();
				}
				
				games.addAll(result.h5Games);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!viewCreated) {
					return;
				}
				
				// The error state offers Retry, which runs loadData2 again; the page index is
				// restored first so the counts stay in step.
				showError();
				
				decreasePageIndex();

				Logger.debug(TAG, "fail: " + error.toString());
			}
		});
	}
  
	public void reloadFromTop() {
		// Builds the cache key for position 0 and scrolls back to the top with animation; nothing
		// is reloaded.
		String cacheKey = buildCacheKey(0l);
		onReturnTop(cacheKey, false);
	}
  
	@Override
	public void onReturnTop(String tagStr, boolean highLevelCall) {
		super.onReturnTop(tagStr, highLevelCall);

		if (!viewCreated) {
			return;
		}

		if (listView != null) {
			// A high-level call jumps to the first row at once; otherwise the list scrolls
			// smoothly back to it.
			if (highLevelCall) {
				listView.setSelection(0);
			} else {
				listView.smoothScrollToPositionFromTop(0, 0);
			}
		}
	}

	@Override
	public void onReturnTopRefresh(String tagStr, boolean highLevelCall) {
		super.onReturnTopRefresh(tagStr, highLevelCall);

		if (!viewCreated) {
			return;
		}

		onReturnTop(tagStr, highLevelCall);
	}
	
	private class H5GameAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater layoutInflater = null;

		public H5GameAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int position) {
			return getGame(position);
		}

		@Override
		public int getCount() {
			return games == null ? 0 : games.size();
		}

		/**
		 * Returns null when there are no games; otherwise pos goes straight to games.get.
		 */
		public H5Game getGame(int pos) {
			if (games == null || games.size() == 0) {
				return null;
			}
			return games.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (null == v) {
				// The image loader is set only when a row view is created, since recycled rows
				// keep the loader they were given.
				H5GameItemView itemCard = new H5GameItemView(context);
				itemCard.setImageLoader(imageLoader);
				v = itemCard;
			}
			
			final H5Game game = getGame(position);
			H5GameItemView itemView = (H5GameItemView) v;
			// setData gets true only for the first row.
			itemView.setData(game, (position == 0));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// activity is the host field inherited from the base fragment; taps do nothing
					// while it or the game is null.
					if (activity != null && game != null) {
						openGame(activity, game);
					}
				}
			});

			return v;
		}
		
		/**
		 * The tap is reported to analytics with the game's name before the link opens in a web
		 * view. The play is then recorded through InteractionManager with no callback.
		 */
		private void openGame(Activity host, H5Game game) {
			if (host == null) {
				return;
			}
			
			UmengReporter.onEventWithParams("Action_H5Game", AnalyticsParams.clickParams(game.name));
			
			AppLinkHandler.getInstance().openWebView(host, game.link, null, null);
			InteractionManager.getInstance().playH5Game(game, null);
		}
	}
}
