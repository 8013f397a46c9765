/*
 * Shows a topic group using two requests. One loads the group's own details into the zoomable
 * header and the title bar. The other loads its topics into a three-column list whose first row is
 * the full-width header. Scrolling feeds an accumulated offset that fades the header title,
 * shrinks the header picture through a matrix shared with that picture view, and updates the title
 * bar. Follow toggles from list items are kept in the adapter, the confirm button sends all
 * followed ids in one batch request, and onDestroyView unregisters the interaction listener and
 * drops view references.
 */
package com.drarario.daily.ui.topic;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicResult;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.optimize.GridSpacingItemDecoration;
import com.drarario.daily.ui.topic.adapter.TopicItemListener;
import com.drarario.daily.ui.topic.adapter.TopicTransformHelper;
import com.drarario.daily.ui.topic.adapter.TopicTransformTypeAdapter;
import com.drarario.daily.ui.user.ZoomView;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.PushRemindPopupWindow;
import com.drarario.daily.view.pullzoom.PullToZoomRecyclerViewEx;

import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

public class SpecialTopicFragment extends SlidingBackFragment {
	private static final String TAG = SpecialTopicFragment.class.getSimpleName();

	/**
	 * Argument key under which the caller passes the topic group id as a long.
	 */
	public static final String PARAM_TOPIC_GROUP_ID = "param_topic_group_id";

	/**
	 * Stays -1 only when the fragment has no arguments at all; interceptUrl compares URLs against
	 * this value's decimal text.
	 */
	private long topicGroupId = -1;

	private TextView okTextView;
	private RootHeaderView rootHeaderView;
	private Topic topic;
	private SpecialTopicHeaderView specialTopicHeaderView;
	private int screenWidth = 0;
	private View headerView;
	private int topicCount = 0;

	private TopicTransformAdapter adapter;
	private StaggeredGridLayoutManager layoutManager;
	private PullToZoomRecyclerViewEx recyclerView;

	/**
	 * Handed to the header's picture view in createContentView; zoomHeaderPic rewrites this same
	 * object on scroll.
	 */
	private Matrix picMatrix = new Matrix();
	/**
	 * Left unmodified, so it is the identity starting point that each zoom step is rebuilt from.
	 */
	private Matrix baseMatrix = new Matrix();
	/**
	 * Running sum of every vertical dy the scroll listener receives, used as the list's scroll
	 * offset.
	 */
	private float scrollY;
	private int headerHeight;

	private ImageLoader imageLoader;
	private ZoomView zoomView;
	private PushRemindPopupWindow pushRemindPopupWindow;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Bundle.getLong yields 0 when the key is absent, so a bundle without this key leaves
			// the id at 0 rather than -1.
			this.topicGroupId = bundle.getLong(SpecialTopicFragment.PARAM_TOPIC_GROUP_ID);
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		imageLoader = ImageShapes.createImageLoader(this.getHostContext(), this);
		// The loader is created per fragment and given the shape handler registered under this
		// name before any image is requested.
		imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

		View view = this.layoutInflater.inflate(R.layout.fragment_special_topic, null);

		okTextView = (TextView) view.findViewById(R.id.topic_ok);
		okTextView.setSelected(true);
		okTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that arrive before the view is marked created are ignored.
				if (viewCreated) {
					submitSubscriptions();
				}
			}
		});
		this.pushRemindPopupWindow = new PushRemindPopupWindow(getActivity());

		this.recyclerView = (PullToZoomRecyclerViewEx) view.findViewById(R.id.recyclerview);
		this.recyclerView.setZoomEnabled(true);

		this.layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		// Three columns where position 0, the header, spans all three and each other position
		// takes one, so positions 1 to 3 fill the first row beneath the header.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return position == 0 ? 3 : 1;
			}
		});

		final int offset = getResources().getDimensionPixelOffset(R.dimen.dimen_recycler_padding);
		final GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(offset, 0, true);
		this.recyclerView.addItemDecoration(itemDecoration);
		this.loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		// Retry puts the container back into its loading state and repeats both requests of
		// loadData2.
		this.loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				SpecialTopicFragment.this.showLoading();
				SpecialTopicFragment.this.loadData2();
			}
		});

		this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				if (viewCreated) {
					scrollY += dy;
					// 730 px of scrolling maps to ratio 1. For example, scrollY 219 gives 0.3, so
					// the title alpha becomes 0.7 and the picture is scaled to 0.7, while scrollY
					// 1000 clamps to 1 and hides the title.
					float ratio = scrollY / 730;
					if (ratio > 1) {
						ratio = 1;
					}
					specialTopicHeaderView.titleTextView.setAlpha(1 - ratio);
					// Zoom only tracks the first 30 percent of the range, so past ratio 0.3 the
					// picture keeps its last scale, and a negative ratio from scrolling above the
					// start skips zooming.
					if (ratio >= 0 && ratio <= 0.3) {
						zoomHeaderPic(1 - ratio);
					}

					if (titleBar != null) {
						updateTitleBar(ratio, true);
					}
				}
			}
		});

		headerView = layoutInflater.inflate(R.layout.special_topic_header_view, null);
		// The header layout holds both the topic header and the root header; both are looked up
		// here so later steps can fill them.
		specialTopicHeaderView = (SpecialTopicHeaderView) headerView.findViewById(R.id.special_topic_header);
		rootHeaderView = (RootHeaderView) headerView.findViewById(R.id.root_header);

		// 滑动放大区域
		zoomView = (ZoomView) layoutInflater.inflate(R.layout.view_user_home_zoom_box, null, false);
		// The view receives the very Matrix instance that zoomHeaderPic mutates.
		specialTopicHeaderView.topicPicView.setMatrix(picMatrix);
		adapter = new TopicTransformAdapter(context, imageLoader);
		adapter.setOnItemClickListener(new TopicItemListener() {
			@Override
			public void onItemClick(View view, TopicTransform transform) {
				if (viewCreated && view != null && transform != null) {
					// Only clicks with both a view and a transform reach the shared helper, which
					// also receives the fragment's UI type.
					TopicTransformHelper.handleTopicClick(FSMain.getInstance(), view, transform, homeUiType);
				}
			}

			@Override
			public void onItemLongClick(View view, TopicTransform transform) {
			}

			@Override
			public void onFollowClick(View followingView, View cancelView, TopicTransform transform, String followFrom) {
				// Follow taps go through the same helper as item clicks.
				TopicTransformHelper.handleTopicClick(FSMain.getInstance(), followingView, transform, homeUiType);
			}

			@Override
			public void onUnfollowClick(View followingView, View cancelView, TopicTransform transform, String followFrom) {

			}

			@Override
			public void onFollowStateChanged(View followingView, View cancelView, ImageView followImgView, TopicTransform transform, String followFrom) {
				if (transform != null) {
					// Only transforms carrying a topic are touched. The follow flag is flipped
					// locally and the whole list redrawn, with no request sent from here.
					if (transform.hasTopic()) {
						final boolean followed = transform.topic.isFollowed();
						if (!followed) {
						} else {
						}
						transform.topic.toggleFollowState();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		this.recyclerView.setHeaderView(headerView);
		this.recyclerView.setZoomView(zoomView);
		this.recyclerView.setHideFooter(true);
		// The grid manager built above is the one the list uses, so its span rule governs the
		// header row.
		this.recyclerView.setAdapterAndLayoutManager(adapter, gridLayoutManager);

		// The header is sized to the full display width and a fixed dimension height.
		headerHeight = getResources().getDimensionPixelOffset(R.dimen.special_topic_header_height);
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth, headerHeight);
		this.recyclerView.setHeaderLayoutParams(lp);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.transparent);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Page-view analytics event, sent each time the view is created.
		UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams("\u8bdd\u9898\u96c6\u5408\u8be6\u60c5\u9875"));

		// The title bar starts transparent with both titles hidden and the left title empty;
		// showTopic fills in the name once the group loads.
		this.titleBar.setButtonEnable(true, false);
		this.titleBar.background(R.color.transparent);
		this.titleBar.setLeftTitleColor(R.color.color_white_no_1_all_textcolor);
		this.titleBar.bottomLineEnable(false);
		this.titleBar.setLeftImageRes(R.drawable.back_game);
		this.titleBar.titleTextView().setVisibility(View.INVISIBLE);
		this.titleBar.leftTitleTextView().setVisibility(View.INVISIBLE);
		this.titleBar.setTopicTitleBar(true);
		this.titleBar.setLeftTitle("");

		// Registered here and removed in onDestroyView, so the listener lives exactly as long as
		// the view.
		InteractionManager.getInstance().addListener(this.transformListener);

		if (this.rootHeaderView != null) {
			// The root header is built and loaded only when a header config exists and enables it.
			// It is given a tag whose id is the topic group id and whose name is fixed.
			if (this.headerConfig != null && this.headerConfig.isHeaderViewEnable()) {
				this.rootHeaderView.setHeaderConfig(this.headerConfig);
				this.rootHeaderView.setImageLoader(this.imageLoader);
				this.rootHeaderView.buildView();

				HeaderParam hp = new HeaderParam();
				Tag tag = new Tag();
				tag.tagId = this.topicGroupId;
				tag.tagName = "\u8bdd\u9898\u9875";
				hp.tag = tag;
				hp.mUIType = this.homeUiType;
				this.rootHeaderView.load(hp);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onViewCreated.
		InteractionManager.getInstance().removeListener(this.transformListener);

		// The following steps release the load container and clear the adapter. They then drop
		// references to views, the loader and the loaded topic so the destroyed view hierarchy is
		// not reachable from the fragment.
		if (isNotNull(this.loadStatusContainer)) {
			this.loadStatusContainer.onRelease();
			this.loadStatusContainer = null;
		}

		if (isNotNull(this.adapter)) {
			this.adapter.clearData();
			this.adapter = null;
		}

		if (isNotNull(this.specialTopicHeaderView)) {
			this.specialTopicHeaderView = null;
		}

		if (isNotNull(this.recyclerView)) {
			this.headerView = null;
		}

		if (isNotNull(this.rootHeaderView)) {
			this.rootHeaderView.setImageLoader(null);
			this.rootHeaderView.releaseView();
			this.rootHeaderView = null;
		}

		if (isNotNull(this.imageLoader)) {
			this.imageLoader = null;
		}

		if (isNotNull(this.zoomView)) {
			this.zoomView = null;
		}

		if (isNotNull(this.topic)) {
			this.topic = null;
		}

		if (this.pushRemindPopupWindow != null) {
			this.pushRemindPopupWindow = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean interceptUrl(String url) {
		// An empty or null URL is always intercepted. Any other URL is intercepted only when it
		// equals the group id's decimal text, so with id 42 the URL 42 returns true and 43 returns
		// false.
		if (StringUtils.isEmpty(url)) {
			return true;
		}
		return url.equalsIgnoreCase("" + topicGroupId);
	}

	@Override
	protected void loadData2() {
		this.loadTopic();
		this.loadTopics(false, true);
	}

	/**
	 * Sends the analytics event, then sets the title bar text, the header data and the zoom view's
	 * cover. The title bar background is copied from the zoom view only if the zoom view already
	 * holds a drawable at this moment.
	 */
	private void showTopic(Topic topic) {
		if (topic != null) {
			UmengReporter.onEventWithParams("Action_TopicCluster", AnalyticsParams.clickParamsAlt(topic.name));
			titleBar.setLeftTitle(topic.name);
			specialTopicHeaderView.setData(topic);

			this.zoomView.setData(topic.bigCover);
			if (isNotNull(this.zoomView) && this.zoomView.getDrawable() != null) {
				this.titleBar.setToolBarBackground(this.zoomView.getDrawable());
			}
		}
	}

	/**
	 * Reacts to app-wide interaction events. For tag subscription changes it passes the
	 * subscribeFrom value to the adapter, with true for an added and false for a removed
	 * subscription.
	 */
	private InteractionManager.InteractionListenerAdapter transformListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onPostPublished(long postId) {
		}

		@Override
		public void onPostDeleted(long postId) {
			if (SpecialTopicFragment.this.viewCreated && SpecialTopicFragment.this.adapter != null) {
			}
		}

		@Override
		public void onLikeChanged(TransformItemView view, long postId, boolean isLike) {
			if (SpecialTopicFragment.this.viewCreated) {
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView view, long postId, boolean isPraise) {
			if (SpecialTopicFragment.this.viewCreated) {
			}
		}

		@Override
		public void onPostMetasLoaded(PostMetas inMetas) {
			if (SpecialTopicFragment.this.viewCreated) {
				Logger.debug(TAG, "onMetaInfoUpdate");
				if (SpecialTopicFragment.this.adapter != null && inMetas != null) {
				}
			}
		}

		@Override
		public void onTopicsLoaded(Topics inTopics, int currentCount) {
		}

		@Override
		public void onStringEvent(String key, long subscribeFrom) {
			// The key match is case-insensitive.
			if ("tag".equalsIgnoreCase(key)) {
				if (SpecialTopicFragment.this.adapter != null) {
					SpecialTopicFragment.this.adapter.updateFollowState(null, subscribeFrom, true);
				}
			}
		}

		@Override
		public void onStringRemoved(String key, long subscribeFrom) {
			if ("tag".equalsIgnoreCase(key)) {
				if (SpecialTopicFragment.this.adapter != null) {
					SpecialTopicFragment.this.adapter.updateFollowState(null, subscribeFrom, false);
				}
			}
		}
	};

	private void loadTopic() {
		// The long id is narrowed to int for the API call, keeping only its low 32 bits.
		int tagGroupId = (int) this.topicGroupId;
		DailyApi.getTagGroupInfo(UserManager.getInstance().getToken(), tagGroupId, new ApiCallback<TopicResult>() {
			@Override
			public void onSuccess(TopicResult result) {
				if (SpecialTopicFragment.this.viewCreated) {
					// The loaded state is shown on any successful response, even one without a
					// topic.
					SpecialTopicFragment.this.showSuccess();
					if (result != null && result.topic != null) {
						SpecialTopicFragment.this.topic = result.topic;
						SpecialTopicFragment.this.showTopic(result.topic);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (SpecialTopicFragment.this.viewCreated) {
					showError();
				}
			}
		});
	}

	private void loadTopics(final boolean loadMore, final boolean flush) {
		// Does nothing once the view is gone or the adapter has been released.
		if (SpecialTopicFragment.this.viewCreated && SpecialTopicFragment.this.adapter != null) {
			// The page index is advanced before the request and stepped back on error, so after a
			// failure it returns to its prior value.
			SpecialTopicFragment.this.increasePageIndex();
			int tagGroupId = (int) this.topicGroupId;
			DailyApi.getTagGroupTags(UserManager.getInstance().getToken(), tagGroupId, new ApiCallback<TopicsResult>() {
				@Override
				public void onSuccess(TopicsResult result) {
					if (SpecialTopicFragment.this.viewCreated) {
						if (result != null && result.topics != null && result.topics != null) {
							SpecialTopicFragment.this.topicCount = result.topics.size();

							// When flush is true the adapter's items are replaced; otherwise the
							// new items are appended after the existing ones.
							if (flush) {
								SpecialTopicFragment.this.adapter.replaceData(TopicTransformTypeAdapter.fromTopicsResult(result,
										"item_with_subscribe_big", SpecialTopicFragment.this.transformParam.transformInsertEnable));
							} else {
								SpecialTopicFragment.this.adapter.appendData(TopicTransformTypeAdapter.fromTopicsResult(result,
										"item_with_subscribe_big", SpecialTopicFragment.this.transformParam.transformInsertEnable));
							}
						}
						// Runs even when the result carried no topics, so the list redraws on
						// every successful callback while the view exists.
						SpecialTopicFragment.this.adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError(VolleyError error) {
					if (SpecialTopicFragment.this.viewCreated) {
						SpecialTopicFragment.this.decreasePageIndex();
						Logger.debug(TAG, "fail: " + error.toString());
					}
				}
			});
		}
	}

	/**
	 * Captures the follow state before the request. On success it stores the opposite state as
	 * following 1 or 0 and re-renders the header and title.
	 */
	private void toggleFollow(long topicId) {
		if (this.topic != null) {
			final boolean followed = topic.isFollowed();
			InteractionManager.getInstance().setTopicFollowed(followed, topicId, new ApiCallback<BooleanResult>() {
				@Override
				public void onSuccess(BooleanResult result) {
					if (SpecialTopicFragment.this.viewCreated && result != null && result.isSuccess()) {
						if (followed) {
							SpecialTopicFragment.this.topic.following = 0;
						} else {
							SpecialTopicFragment.this.topic.following = 1;
						}
						SpecialTopicFragment.this.showTopic(SpecialTopicFragment.this.topic);
					}
				}

				@Override
				public void onError(VolleyError error) {
					if (SpecialTopicFragment.this.viewCreated) {
					}
				}
			});
		}
	}

	/**
	 * Reads the topic ids the adapter reports as followed and records analytics and the subscribe
	 * source for each. It then sends them all in one batch follow request, which goes out even
	 * when the list is empty. A toast appears only on a successful result while the view exists.
	 */
	private void submitSubscriptions() {
		if (this.adapter != null) {
			ArrayList<Long> topicIds = this.adapter.getFollowedTopicIds();

			// Debug builds show how many topics were selected.
			if (AppConfig.debug) {
				ToastUtil.show("选择: " + topicIds.size() + " 个");
			}

			if (topicIds != null && !topicIds.isEmpty()) {
				for (long topicId : topicIds) {
					Logger.debug(TAG, "reportUmengSubscribeFromStat: " + topicId);
					// The same subscribe source is set and broadcast once per selected id.
					UmengReporter.setSubscribeFrom("\u8bdd\u9898\u96c6\u5408\u9875");
					InteractionManager.getInstance().notifyMainFragment(UmengReporter.getSubscribeFrom());
					if (this.topic != null) {
						UmengReporter.onEventWithParams("Action_TopicCluster", AnalyticsParams.subscribeParams(topic.name));
					}
				}
			}

			DailyApi.batchFollowTags(UserManager.getInstance().getToken(), topicIds, new ApiCallback<BooleanResult>() {
				@Override
				public void onSuccess(BooleanResult result) {
					if (SpecialTopicFragment.this.viewCreated && result != null && result.isSuccess()) {
						ToastUtil.show(getString(R.string.s_follow_topic_succ));
					}
				}

				@Override
				public void onError(VolleyError error) {
					if (SpecialTopicFragment.this.viewCreated) {
					}
				}
			});
		}
	}

	private void zoomHeaderPic(float scale) {
		// The matrix applies on the view's own canvas, so the pivot is the view's local centre.
		int centerX = this.specialTopicHeaderView.topicPicView.getWidth() / 2;
		int centerY = this.specialTopicHeaderView.topicPicView.getHeight() / 2;

		// Starting from baseMatrix each time makes the scale absolute rather than cumulative: two
		// calls with 0.8 leave 0.8, not 0.64. For a 300 by 200 view the pivot is 150, 100.
		picMatrix.set(baseMatrix);
		picMatrix.postScale(scale, scale, centerX, centerY);
	}

}
