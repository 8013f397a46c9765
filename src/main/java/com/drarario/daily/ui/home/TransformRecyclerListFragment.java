/*
 * Shows a feed of transforms in a RecyclerView inside a SwipeToLoadLayout: the list is first
 * filled from PostCacheManager's copy for getUKey(), then pull-to-refresh, load-more and reaching
 * the bottom request more data through the superclass. Each PostsResult arrives in
 * handlePostsResult, is turned into Transforms and replaces, prepends to or appends to the
 * TransformAdapter3 contents, and the new list is stored back under getUKey() on a background
 * task. Spinner states are switched on through delayed posts on the swipe layout and switched off
 * by notifyRefreshComplete, which also shows a count message in the pull header. Listeners are
 * registered with app-wide managers in onViewCreated and removed in onDestroyView, which also
 * releases and nulls every view field, so callbacks check viewCreated or null before touching
 * them.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.ListScrollTracker;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.cache.PostCacheReader;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.expandmore.ExpandMoreData;
import com.drarario.daily.ui.home.optimize.EmptyTransformListener;
import com.drarario.daily.ui.home.optimize.TransformAdapter3;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.post.feedlist.ScrollSpeedLinearLayoutManger;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;

import skin.loader.lib.core.manager.ThemeColors;

import java.util.ArrayList;

public class TransformRecyclerListFragment extends TransformUIFragment {

	/**
	 * Created in onCreate and again in createContentView when a previous onDestroyView has nulled
	 * it; notifyRefreshComplete posts its delayed spinner reset here.
	 */
	protected MainThreadHandler uiHandler;

	protected RecyclerView recyclerView;

	protected TransformAdapter3 adapter;

	protected SwipeToLoadLayout swipeLayout;

	private TextView debugInfoView;

	private RootHeaderView rootHeaderView;

	/**
	 * One loader built per content view and shared by the adapter and the root header view;
	 * onDestroyView drops the reference.
	 */
	private in.srain.cube.image.ImageLoader imageLoader;

	/**
	 * Pull header that holds the recommend_result_tips TextView; it is null before
	 * createContentView and after onDestroyView, and showRecommendTips and notifyRefreshComplete
	 * return early in that case.
	 */
	private View ptrHeaderView;

	private static final String TAG = TransformRecyclerListFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler = new MainThreadHandler();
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
	public View createContentView(final ViewGroup container, final Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		// onDestroyView sets uiHandler to null while the fragment instance lives on, so a rebuilt
		// view needs a fresh handler here; onCreate does not run again for it.
		if (uiHandler == null) {
			uiHandler = new MainThreadHandler();
		}

		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);
		imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

		// The layout comes from getLayoutId() and is inflated without a parent.
		View rootV = LayoutInflater.from(getHostContext()).inflate(getLayoutId(), null);

		debugInfoView = (TextView) rootV.findViewById(R.id.debug_info);

		loadStatusContainer = (LoadStatusContainer) rootV.findViewById(R.id.loadstatus);
		// Retry shows the loading state, then reloadData(true) puts cached posts on screen and
		// schedules the refresh spinner after 10 ms.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				showLoading();
				reloadData(true);
			}
		});

		swipeLayout = (SwipeToLoadLayout) rootV.findViewById(R.id.swipeToLoadLayout);
		// Swipe gestures call onRefresh and onLoadMore below, which map to
		// requestTransformsData(false) and requestTransformsData(true).
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		ptrHeaderView = rootV.findViewById(R.id.ptr_header);
		// ptrHeaderView was just found, so this hides the result tips 10 ms later rather than
		// returning early.
		showRecommendTips(false, 10);

		// 添加可能存在的 Header 部分
		rootHeaderView = new RootHeaderView(getHostContext());
		// Expand-more clicks inside the header are forwarded only when a headerListener is set;
		// otherwise they are dropped.
		rootHeaderView.setRootHeaderInnerViewClickListener(new RootHeaderView.InnerViewClickListener() {
			@Override
			public void onExpandMoreClick(ExpandMoreData data) {
				if (headerListener != null) {
					headerListener.onExpandMoreClick(data);
				}
			}
		});

		// RecyclerView
		recyclerView = (RecyclerView) rootV.findViewById(R.id.swipe_target);
		// The slow scroll speed also paces smoothScrollToPosition(0) in onReturnTop.
		ScrollSpeedLinearLayoutManger llm = new ScrollSpeedLinearLayoutManger(getHostContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		llm.setSpeedSlow();
		recyclerView.setLayoutManager(llm);
		// The adapter takes its flags from transformParam and the fragment's UI fields before it
		// is attached, so the first bind already uses them.
		adapter = new TransformAdapter3(context, imageLoader);
		adapter.setUIType(homeUiType);
		adapter.setReadFrom(readFrom);
		adapter.setSubscribeFrom(subscribeFrom);
		adapter.setOfflineEnable(transformParam.offlineEnable);
		adapter.setUnInterestReportEnable(transformParam.unInterestReportEnable);
		adapter.setLoadMoreEnabled(transformParam.loadMoreEnable);
		adapter.setItemAboveHeadType(transformParam.itemAboveHeadType);
		adapter.setOnItemClickListener(new EmptyTransformListener() {

			@Override
			public void onTransformClick(final View view, final Transform transform) {
				// Clicks can arrive after the view is gone; viewCreated and the null checks stop
				// dispatch in that case.
				if (!viewCreated || view == null || transform == null) {
					return;
				}
				// readFrom is set on the reporter before dispatch so whatever the dispatcher opens
				// is reported with this list's source.
				UmengReporter.setReadFrom(readFrom);
				TransformDispatcher.dispatchItem(FSMain.getInstance(), view, transform, homeUiType);
			}

			@Override
			public void onTransformBound(View view, Transform transform) {
				if (!viewCreated || view == null || transform == null) {
					return;
				}
				UmengReporter.onEvent("Action_Recommend_More");
				// The key passed is this fragment's own cache key, so the equality check in
				// onReturnTopRefresh passes: the list scrolls to the top and the refresh spinner
				// is scheduled after 10 ms.
				onReturnTopRefresh(buildCacheKey(getObjectId()), true);
			}

			@Override
			public void onPostItemAction(View view, View clickView, Post post, String tag) {
				if (FSMain.getInstance() == null) {
					return;
				}
				// Only a confirmed reason (not cancelled) removes the post; the list is then
				// stored again under getUKey() so the cache no longer holds it.
				DialogUtils.showInterestReasonDialog(FSMain.getInstance(), post, new DialogUtils.ReasonResultListener() {
					@Override
					public void onReasonResult(Post post, boolean cancelled) {
						if (adapter != null && !cancelled) {
							adapter.removePost(post.id);
							if (!StringUtils.isEmpty(getUKey())) {
								adapter.storeTagPosts(getUKey());
							}
						}
					}
				});
			}

			@Override
			public void onPostUpdated(View view, Post post) {
			}
		});

		recyclerView.setAdapter(adapter);

		// onScrolled passes the first visible position, the child count and the adapter's item
		// count to the onScroll helper declared below.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (viewCreated) {
                    Logger.d(TAG, "RecyclerView.onScrolled");
                    onScroll(recyclerView, llm.findFirstVisibleItemPosition(), recyclerView.getChildCount(), adapter.getItemCount());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (viewCreated) {
                    // Only the idle state sets the adapter's bind-on-idle flag to true; dragging
                    // and settling set it to false, and ImageLoader2 is told which of the three
                    // states the list is in.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            Logger.d(TAG, "SCROLL_STATE_IDLE");
                            ImageLoader2.onScrollIdle(context, TAG);
                            adapter.setBindOnScrollStateIdle(true, TAG);
                            if (adapter != null) {
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            Logger.d(TAG, "SCROLL_STATE_DRAGGING");
                            ImageLoader2.onTouchScroll(context, TAG);
                            adapter.setBindOnScrollStateIdle(false, TAG);
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            Logger.d(TAG, "SCROLL_STATE_SETTLING");
                            ImageLoader2.onFling(context, TAG);
                            adapter.setBindOnScrollStateIdle(false, TAG);
                            break;
                        default:
                            break;
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // canScrollVertically(view, 1) is false when the list cannot move further
                        // down, which counts as the bottom; the load-more spinner is then
                        // scheduled after 10 ms.
                        boolean isBottom = !ViewCompat.canScrollVertically(recyclerView, 1);
                        if (isBottom) {
                            // 触及底部，触发加载更多
                            onLoadStateChanged(true);
                        }
                    }
                }
            }

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!viewCreated) {
					return;
				}
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Logger.d(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					adapter.setBindOnScrollStateIdle(true, TAG);
					if (!ViewCompat.canScrollVertically(view, 1)) {
						onLoadStateChanged(true);
					}
					if (adapter != null) {
						// In this idle branch, the header refreshes its top-posts view when the
						// adapter has top posts, and the posts now on screen are handed to
						// PostCacheReader unless the list is null or empty.
						final ArrayList<Post> items = adapter.getDisplayingPosts();
						if (adapter.hasTopPosts()) {
							rootHeaderView.notifyRefreshHeaderTopPostsView();
						}
						if (items != null && !items.isEmpty()) {
							PostCacheReader.getInstance().cachePosts(items, TAG);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					adapter.setBindOnScrollStateIdle(false, TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Logger.d(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					adapter.setBindOnScrollStateIdle(false, TAG);
					break;
				default:
					break;
				}
			}

			// Passes the visible window to the adapter and, when titleBarTextGradient is on, sets
			// the title alpha from ListScrollTracker's scroll progress.
			public void onScroll(RecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!viewCreated) {
					return;
				}
				if (AppConfig.DEBUG) {
				}
				if (adapter != null) {
					adapter.setDisplayRange(firstVisibleItem, visibleItemCount);
				}
				if (titleBarTextGradient && titleBar != null) {
					setTitleAlpha(ListScrollTracker.updateScrollProgress(view, firstVisibleItem));
				}
			}
		});
		return rootV;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any running refresh or load-more indicator is stopped on pause; a later request
		// schedules them again through onRefreshStateChanged or onLoadStateChanged.
		if (swipeLayout.isRefreshing()) {
			swipeLayout.setRefreshing(false);
		}
		if (swipeLayout.isLoadingMore()) {
			swipeLayout.setLoadingMore(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The title bar starts fully transparent and only onScroll raises its alpha; its right
		// button scrolls to the top and schedules a refresh, using this fragment's own key.
		if (titleBar != null) {
			titleBar.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReturnTopRefresh(buildCacheKey(getObjectId()), true);
				}
			});
			titleBar.setTitle(getSecondaryTag().tagName);
			titleBar.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background));
			titleBar.setAlpha(0);
		}

		// Each listener added here is removed in onDestroyView; the listeners also check
		// viewCreated because the managers can call them at any time.
		PostCacheManager.getInstance().addClearListener(cacheListener);
		InteractionManager.getInstance().addListener(itemListener);

		if (isKindThirty()) {
			FixRateMessageManager.getInstance().addListener(feedListener);
		}

		// The header is built and loaded only when headerConfig enables it; HeaderParam carries
		// the tag, topic, UI type and read source from this fragment.
		if (rootHeaderView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
			rootHeaderView.setHeaderConfig(headerConfig);
			rootHeaderView.setImageLoader(imageLoader);
			rootHeaderView.buildView();

			HeaderParam param = new HeaderParam();
			param.tag = transformParam.tag;
			param.mUIType = homeUiType;
			param.mReadFrom = readFrom;
			param.topic = transformParam.topic;
			rootHeaderView.load(param);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners are removed before the fields below are nulled, so manager callbacks stop
		// reaching this fragment before its views go away.
		PostCacheManager.getInstance().removeClearListener(cacheListener);
		FixRateMessageManager.getInstance().removeListener(feedListener);
		InteractionManager.getInstance().removeListener(itemListener);

		if (isNotNull(uiHandler)) {
			// The handler is dropped after cancelAll; createContentView makes a new one if the
			// view is built again.
			uiHandler.cancelAll(null);
			uiHandler = null;
		}
		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(recyclerView)) {
			// The adapter is detached from the RecyclerView before it is cleared and nulled.
			recyclerView.setAdapter(null);
			recyclerView = null;
		}
		if (isNotNull(adapter)) {
			adapter.setOnItemClickListener(null);
			adapter.clearAll();
			adapter = null;
		}
		if (isNotNull(rootHeaderView)) {
			rootHeaderView.setRootHeaderInnerViewClickListener(null);
			rootHeaderView.setImageLoader(null);
			rootHeaderView.releaseView();
			rootHeaderView = null;
		}
		if (isNotNull(imageLoader)) {
			imageLoader = null;
		}
		if (isNotNull(swipeLayout)) {
			swipeLayout.setOnRefreshListener(null);
			swipeLayout.setOnLoadMoreListener(null);
			swipeLayout = null;
		}
		if (isNotNull(ptrHeaderView)) {
			ptrHeaderView = null;
		}
		// For the special B kind this reloads topics and schedules the load-more spinner; in every
		// case the exception fragment reference is cleared.
		onExceptionHidden();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		printUiParams("onFirstTimeDataLoading");
		reloadData(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_post_recycler;
	}

	public void setSwipeEnabled(final boolean enable) {
		// Both swipe gestures are switched together; calls made before the view exists are
		// ignored.
		if (!viewCreated) {
			return;
		}
		if (swipeLayout != null) {
			swipeLayout.setRefreshEnabled(enable);
			swipeLayout.setLoadMoreEnabled(enable);
		}
	}

	@Override
	protected void onRefreshStateChanged(final boolean firstTimeLoading) {
		if (swipeLayout != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (!viewCreated) {
						return;
					}
					if (swipeLayout != null) {
						swipeLayout.setRefreshing(true);
					}
				}
			};
			swipeLayout.postDelayed(runnable, firstTimeLoading ? 0x0a : 0x320);
		}
	}

	@Override
	protected void onLoadStateChanged(boolean firstTimeLoading) {
		if (swipeLayout != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (!viewCreated) {
						return;
					}
					if (swipeLayout != null) {
						swipeLayout.setLoadingMore(true);
					}
				}
			};
			swipeLayout.postDelayed(runnable, firstTimeLoading ? 0x0a : 0x320);
		}
	}

	/**
	 * Cached posts are shown right away so the list is not empty while the network request is
	 * pending.
	 */
	protected void reloadData(final boolean firstTimeLoading) {
		// 刷新（网络）数据
		loadCachedPosts();
		requestInitialData(firstTimeLoading);
	}

	@Override
	public void onRefresh() {
		Logger.d(TAG, "swipe callback: onRefresh");
		requestTransformsData(false);
	}

	@Override
	public void onLoadMore() {
		Logger.d(TAG, "swipe callback: onLoadMore");
		requestTransformsData(true);
	}

	private void loadCachedPosts() {
		Logger.d(TAG, "invokeInitCache");
		// A null cache is logged as size 0 and is still passed on, so showSuccess runs either way.
		Transforms cached = PostCacheManager.getInstance().getCachedTransforms(getUKey());
		Logger.d(
				TAG,
				String.format("load posts: invokeInitCache, getUKey() = %s, cache size = %s", getUKey(),
						cached == null ? 0 : cached.size()));
		showCachedTransforms(cached);
	}

	protected void showCachedTransforms(final Transforms transforms) {
		// With no adapter or no cached transforms the list is left as it is, but showSuccess still
		// ends the loading state.
		if (adapter != null && transforms != null) {
			adapter.replaceTransforms(transforms);
			adapter.notifyDataSetChanged();
		}
		showSuccess();
	}

	private void requestInitialData(boolean showLoading) {
		Logger.d(TAG, String.format("load posts: invokeInitData, tagId = %s, is CR = %s", getObjectId(), isKindThirty()));
		// For kind thirty, kind eight or the right layout the short 10 ms spinner delay is forced
		// even when firstTimeLoading is false.
		if ((isKindThirty())
				|| (isKindEight())
				|| (isRightLayout())) {
			showLoading = true;
		}
		onRefreshStateChanged(showLoading);
	}

	@Override
	public void onReturnTop(String tag, boolean refresh) {
		super.onReturnTop(tag, refresh);
		if (!viewCreated) {
			return;
		}
		// The tag must equal this fragment's cache key, ignoring case, so return-top events meant
		// for other lists do nothing; both branches scroll smoothly to position 0.
		if (buildCacheKey(getObjectId()).equalsIgnoreCase(tag)) {
			if (refresh) {
				recyclerView.smoothScrollToPosition(0);
			} else {
				recyclerView.smoothScrollToPosition(0);
			}
		}
	}

	@Override
	public void onReturnTopRefresh(String tag, boolean refresh) {
		super.onReturnTopRefresh(tag, refresh);
		if (!viewCreated) {
			return;
		}
		// After the scroll to top the refresh spinner is scheduled after 10 ms; onReturnTop
		// repeats the same key check.
		if (buildCacheKey(getObjectId()).equalsIgnoreCase(tag)) {
			onReturnTop(tag, refresh);
			onRefreshStateChanged(true);
		}
	}

	@Override
	public void onConfigurationSaved(Configuration configuration) {
		super.onConfigurationSaved(configuration);
		// A saved camera configuration schedules a refresh spinner after 10 ms.
		onRefreshStateChanged(true);
	}

	public void refreshOrLoadMore(boolean forword) {
		// forword true calls requestTransformsData(false), the same as a pull refresh; false calls
		// requestTransformsData(true), the same as a load-more.
		if (forword) {
			requestTransformsData(false);
		} else {
			requestTransformsData(true);
		}
	}

	@Override
	protected void handlePostsResult(PostsResult result, boolean refresh) {
		super.handlePostsResult(result, refresh);
		int len = 0;
		// A result without posts only ends the loading state; len stays 0, so
		// notifyRefreshComplete shows the empty message.
		if (result == null || result.data == null || result.data.posts == null) {
			showSuccess();
		} else {
			len = result.data.posts.size();

			String message = len + "篇帖子";
			// The old load-more row is taken out before new items are added, so a prepend can
			// place a fresh one after the new items.
			adapter.removeLoadMorePost();

			if (refresh) {
				updateLoadState(result.data.posts.size());
			}

			updateLoadState(result.data.posts.size());

			if (swipeLayout != null) {
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoadingMore(false);
			}
			// The result is turned into Transforms using the insert flag and adapter UI type from
			// transformParam.
			final Transforms transforms = TransformBuilder.resultToTransforms(result, transformParam.transformInsertEnable, false, transformParam.transformAdapterUIType);
			if (result.isReplace()) {
				adapter.replaceTransforms(transforms);
			} else if (result.isPrepend()) {
				adapter.prependTransforms(transforms);
			} else if (result.isAppend()) {
				adapter.appendTransforms(transforms);
			}
			// Only a prepend marks new items: the load-more row goes in after them, so 8 posts
			// added on top put it at index 8. Replace and append leave it alone.
			if (result.isPrepend()) {
				adapter.addLoadMorePost(len);
			}
			adapter.notifyDataSetChanged();
			showSuccess();

			final String appendInfo = String.format("succ: %s, tagId = %s, append -> %s", message, getObjectId(), result.data.append);
			Logger.d(TAG, appendInfo);

			// Storing runs later on a background task, so it checks viewCreated, the adapter and
			// getUKey() again before writing.
			TaskManager.submit(new BackgroundTask() {
				@Override
				protected void execute() {
					if (viewCreated && adapter != null && !StringUtils.isEmpty(getUKey())) {
						adapter.storeTagPosts(getUKey());
					}
				}
			});
		}
		// Runs for both the empty and the filled result, so the header message and the delayed
		// spinner reset always follow a result.
		notifyRefreshComplete(len);
	}

	@Override
	protected void handleError(VolleyError error) {
		super.handleError(error);
		// A request error is reported as zero new posts, which shows the empty message and resets
		// the spinners.
		notifyRefreshComplete(0);
	}

	private void showRecommendTips(final boolean show, long delayMillis) {
		if (ptrHeaderView == null) {
			return;
		}
		// The runnable checks ptrHeaderView again because onDestroyView may null it during the
		// delay; INVISIBLE hides the tips while keeping their space.
		ptrHeaderView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ptrHeaderView != null) {
					View tips = ptrHeaderView.findViewById(R.id.recommend_result_tips);
					tips.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}, delayMillis);
	}

	protected void notifyRefreshComplete(int lenth) {
		if (ptrHeaderView == null) {
			return;
		}
		// Delay is 1000 ms for no posts and 2000 ms otherwise, and 0 when the recommend engine is
		// off. Example: 8 posts with the engine on format s_pull_refresh_complete with 8, show the
		// tips after 10 ms, then after 2000 ms stop both spinners and hide the tips 600 ms later.
		int delay = 1000;
		if (lenth > 0) {
			delay = 2000;
		}
		delay = transformParam.useRecommendEngine ? delay : 0;
		String message = String.format(getString((lenth > 0) ? R.string.s_pull_refresh_complete : R.string.s_pull_refresh_empty), lenth);

		final TextView tips = (TextView) ptrHeaderView.findViewById(R.id.recommend_result_tips);
		tips.setText(message);
		showRecommendTips(true, 10);
		uiHandler.postDelayedTask(new Runnable() {
			@Override
			public void run() {
				if (!viewCreated) {
					return;
				}
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
					swipeLayout.setLoadingMore(false);
				}
				showRecommendTips(false, 600);
			}
		}, delay);

		if (getSecondaryTag() != null) {
			String info = String.format("%s - %s", getSecondaryTag().tagName, getSecondaryTag().tagId);
			Logger.d(TAG, String.format("====== notifyRefreshComplete -> %s条帖子, %s ======", getPostCount(), info));
		}
		updateDebugInfo();
		Logger.d(TAG, String.format("notifyRefreshComplete: tagId = %s", getObjectId()));
	}

	@Override
	protected long getSinceId() {
		// The newest post in the adapter bounds a refresh; the superclass value is used only when
		// no adapter exists.
		if (adapter != null) {
			return adapter.getFirstPostId();
		}
		return super.getSinceId();
	}

	@Override
	protected long getMaxId() {
		// The oldest post in the adapter bounds a load-more; the superclass value is used only
		// when no adapter exists.
		if (adapter != null) {
			return adapter.getLastPostId();
		}
		return super.getMaxId();
	}

	@Override
	protected int getPostCount() {
		int ret = 0;
		if (adapter != null) {
			ret = adapter.getTransformCount();
			// The load-more row is a transform but not a post, so it is left out of the count: 9
			// transforms with that row give 8.
			if (adapter.hasLoadMorePost()) {
				ret--;
			}
		}
		return ret;
	}

	private void updateDebugInfo() {
		// Shows the post count in the debug view only when AppConfig.DEBUG_INFO is set.
		if (AppConfig.DEBUG_INFO) {
			final StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append("帖子总条数: " + getPostCount()).append("\n");
			debugInfoView.setText(sb.toString());
			debugInfoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Fragment createExceptionFragment() {
		// The list is emptied before the exception fragment is created, so old items do not stay
		// behind it.
		if (adapter != null) {
			adapter.clearTransforms();
		}
		return new com.drarario.daily.ui.home.TransformExceptionFragment();
	}

	@Override
	protected void onExceptionHidden() {
		if (isSpecialKindB()) {
			InteractionManager.getInstance().reloadTopics();
			onLoadStateChanged(true);
		}
		if (exceptionFragment != null) {
			exceptionFragment = null;
		}
	}

	private PostCacheManager.CacheClearListener cacheListener = new PostCacheManager.CacheClearListener() {
		@Override
		public void onClear(boolean clearImageCache) {
			if (!viewCreated) {
				return;
			}
			if (getSecondaryTag() != null) {
				String info = String.format("%s - %s", getSecondaryTag().tagName, getSecondaryTag().tagId);
				Logger.d(TAG, String.format("************ onClear -> %s ************", info));
			}
			if (adapter != null) {
				adapter.clearTransforms();
			}
			onRefreshStateChanged(false);
		}
	};

	private InteractionManager.InteractionListener itemListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onLikeChanged(TransformItemView transformView, long itemId, boolean like) {
			if (!viewCreated) {
				return;
			}
			if (adapter != null) {
				adapter.updateLikeState(transformView, itemId, like);
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView transformView, long itemId, boolean praise) {
			if (!viewCreated) {
				return;
			}
			if (adapter != null) {
				adapter.updateLikeState(transformView, itemId, praise);
			}
		}

		@Override
		public void onCommentAdded(long itemId, long testCommentId) {
			if (!viewCreated || adapter == null) {
			}
		}

		@Override
		public void onPostPublished(long postId) {
		}

		@Override
		public void onPostDeleted(long postId) {
			if (!viewCreated) {
				return;
			}
			if (adapter != null) {
				adapter.removePost(postId);
				if (!StringUtils.isEmpty(getUKey())) {
					adapter.storeTagPosts(getUKey());
				}
			}
		}

		@Override
		public void onPostMetasLoaded(PostMetas metas) {
			if (!viewCreated) {
				return;
			}
			Logger.d(TAG, "onMetaInfoUpdate");
			// Meta updates are applied only outside the exception state and only when metas is not
			// null.
			if (!isExceptionState()) {
				if (adapter != null) {
					if (metas != null) {
						adapter.updatePostMetas(metas);
					}
				}
			} else {
				Logger.d(TAG, String.format("onMetaInfoUpdate breaked. isItemRunning = %s", isExceptionState()));
			}
		}

		@Override
		public void onTopicsLoaded(Topics topics, int action) {
			// Topics matter only for the special B kind: a non-empty set hides the exception view,
			// and a null or empty one shows it.
			if (!isSpecialKindB()) {
				return;
			}
			if (topics != null && !topics.isEmpty()) {
				hideException();
			} else {
				showException();
			}
		}

		@Override
		public void onStringEvent(String type, long time) {
			// For "tag" events the value in time is passed to the three follow updates with true
			// here and with false in onStringRemoved.
			if ("tag".equalsIgnoreCase(type)) {
				if (adapter != null) {
					adapter.updateTagFollow(time, true);
					adapter.updateInsertTopicFollow(time, true);
					adapter.updateTopicFollowState(null, time, true);
				}
			}
		}

		@Override
		public void onStringRemoved(String type, long time) {
			if ("tag".equalsIgnoreCase(type)) {
				if (adapter != null) {
					adapter.updateTagFollow(time, false);
					adapter.updateInsertTopicFollow(time, false);
					adapter.updateTopicFollowState(null, time, false);
				}
			}
		}
	};

	/**
	 * Registered in onViewCreated only for kind thirty and removed in onDestroyView.
	 */
	private FixRateMessageManager.FixRateListener feedListener = new FixRateMessageManager.FixRateListener() {
		@Override
		public void onTick(long millisUntilFinished) {
			if (adapter != null) {
			}
		}

		@Override
		public void onStatUpdate(MessageStat stat, boolean hasProfit) {
		}

		@Override
		public void onExtraUpdate(boolean hasExtra) {
			if (!viewCreated) {
			}
		}
	};

    /**
     * The body is empty: a component passed here is not stored by this class.
     */
    @Override
    public void addComponent(in.srain.cube.app.lifecycle.LifeCycleComponent component) {
    }

}
