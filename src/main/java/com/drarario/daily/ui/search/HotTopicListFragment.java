/*
 * Shows one tab's list of topics for a tag category. reload() shows the loading state and calls
 * loadTopics, which fetches the category by termId and replaces the adapter's items with ranked
 * items. createContentView builds the list with refresh and load-more both turned off, reports
 * scroll states to ImageLoader2 under TAG, and routes item, avatar and follow clicks.
 * followListener, registered in onViewCreated and removed in onDestroyView, patches the adapter's
 * follow state when a tag is followed or unfollowed elsewhere. Network callbacks check
 * viewCreated, so a response that arrives after the view is gone does nothing.
 */
package com.drarario.daily.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.ui.topic.TopicTransformFragment;
import com.drarario.daily.ui.topic.adapter.TopicAdapterCallback;
import com.drarario.daily.ui.topic.adapter.TopicItemListener;
import com.drarario.daily.ui.topic.adapter.TopicTransformAdapter;
import com.drarario.daily.ui.topic.adapter.TopicTransformHelper;
import com.drarario.daily.ui.topic.adapter.TopicTransformTypeAdapter;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.PushRemindPopupWindow;

/**
 * topicTag, termId, homeUiType, subscribeFrom, transformParam, loadStatusContainer and viewCreated
 * are not declared here and so come from TopicTransformFragment.
 */
public class HotTopicListFragment extends TopicTransformFragment {

    private static final String TAG = HottestTopicsFragment.class.getSimpleName();

    private ListView listView;
    private TopicTransformAdapter adapter;
    protected SwipeToLoadLayout swipeLayout;
    private PushRemindPopupWindow loadingView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field initializers have already run, so isHotTerm stays false unless topicTag is present
        // with a non-empty termId equal to "1211"; loadTopics later passes the flag to the
        // adapter.
        if (topicTag != null) {
            if (!StringUtils.isEmpty(topicTag.termId)) {
                isHotTerm = topicTag.termId.equals("1211");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);

        // The view is inflated without a parent and returned to the caller of createContentView.
        View v = layoutInflater.inflate(R.layout.fragment_hot_topic_list, null);

        loadingView = new PushRemindPopupWindow(getActivity());

        loadStatusContainer = (LoadStatusContainer) v.findViewById(R.id.loadstatus);
        // Retry goes through reload(), so it shows the loading state again before re-requesting.
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() {
                HotTopicListFragment.this.reload();
            }
        });

        swipeLayout = (SwipeToLoadLayout) v.findViewById(R.id.swipeToLoadLayout);
        // With refresh and load more both disabled, the list changes only through reload() or the
        // follow callbacks, never through swipe gestures.
        swipeLayout.setRefreshEnabled(false);

        swipeLayout.setLoadMoreEnabled(false);

        listView = (ListView) v.findViewById(R.id.swipe_target);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        Logger.debug(TAG, "SCROLL_STATE_FLING");
                        ImageLoader2.onFling(context, TAG);
                        break;
                    case SCROLL_STATE_IDLE:
                        Logger.debug(TAG, "SCROLL_STATE_IDLE");
                        ImageLoader2.onScrollIdle(context, TAG);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                        ImageLoader2.onTouchScroll(context, TAG);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The adapter starts with no items; loadTopics fills it with setItems once the request
        // succeeds.
        adapter = new TopicTransformAdapter(context, null);
        adapter.setUiType(homeUiType);
        listView.setAdapter(adapter);
        adapter.setItemListener(new TopicItemListener() {
            @Override
            public void onItemClick(View view, TopicTransform mTopic) {
                // Clicks are ignored once the view has been torn down, because the adapter and
                // list may already be null.
                if (!viewCreated) {
                    return;
                }

                if (view == null || mTopic == null) {
                    return;
                }

                // The read source is recorded before the topic opens, so the opened screen can
                // read it.
                UmengReporter.setReadFrom("FROM_TAB");
                String uiType = homeUiType;
                Activity activity = FSMain.getInstance();
                TopicTransformHelper.openTopic(activity, view, mTopic, uiType);
            }

            @Override
            public void onItemLongClick(View view, TopicTransform mTopic) {
                super.onItemLongClick(view, mTopic);
            }

            @Override
            public void onItemAction(View more, View actionContainer, TopicTransform mTopic, String transformType) {
                super.onItemAction(more, actionContainer, mTopic, transformType);
            }

            @Override
            public void onFollowClick(View follower, View followerTxt, final ImageView followerImg, final TopicTransform mTopic, String transformType) {

                if (mTopic == null) {
                    return;
                }

                // The follow state is captured at click time and kept final, so the callback flips
                // it from that value: following 1 becomes 0 on success, and 0 becomes 1.
                final boolean isFollowing = mTopic.topic.isFollowing();
                if (!isFollowing) {
                    // 之前是未订阅状态, 表示是订阅操作
                    UmengReporter.setSubscribeFrom(subscribeFrom);
                }
                InteractionManager.getInstance().setTopicFollowed(isFollowing, mTopic.topic.id, new ApiCallback<BooleanResult>() {
                    @Override
                    public void onSuccess(BooleanResult data) {
                        if (!viewCreated) {
                            return;
                        }
                        // The local model and list change only on a successful result; an error or
                        // a failed result leaves the button as it was.
                        if (data != null && data.isSuccess()) {
                            if (isFollowing) {
                                mTopic.topic.following = 0;
                            } else {
                                mTopic.topic.following = 1;
                            }
                            adapter.notifyDataSetChanged();
                            if (!isFollowing) {
                                // On a new follow, currentTopic shares the same topic object as
                                // the clicked item.
                                currentTopic.topic = mTopic.topic;
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (!viewCreated) {
                            return;
                        }
                    }
                });
            }

            @Override
            public void onAvatarClick(View avatar, View userView, TopicTransform mTopic, String transformType) {
                String uiType = homeUiType;
                Activity activity = FSMain.getInstance();
                TopicTransformHelper.openTopic(activity, avatar, mTopic, uiType);
            }

            @Override
            public void onCommentClick(View commentTv, View replyView, TopicTransform mTopic, String transformType) {
                super.onCommentClick(commentTv, replyView, mTopic, transformType);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with removeListener in onDestroyView, so the shared InteractionManager holds this
        // listener only while a view exists.
        InteractionManager.getInstance().addListener(followListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener is removed first, before the adapter it touches is released and set to
        // null.
        InteractionManager.getInstance().removeListener(followListener);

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
            listView = null;
        }

        if (isNotNull(adapter)) {
            // The item listener is cleared before release so no click reaches the fragment after
            // the adapter is gone.
            adapter.setItemListener((TopicAdapterCallback) null);
            adapter.release();
            adapter = null;
        }

        if (loadingView != null) {
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void reload() {
        showLoading();

        // Called with up false and init true; loadTopics replaces the whole list either way.
        loadTopics(false, true);
    }

    private TopicTransform currentTopic = new TopicTransform();
    private boolean isHotTerm = false;

    /**
     * Reacts only to entity type "tag", matched without case; the entity id is passed to
     * updateFollowState with true for a new follow and false for a removal.
     */
    private InteractionManager.InteractionListenerAdapter followListener = new InteractionManager.InteractionListenerAdapter() {
        @Override
        public void onStringEvent(String entityType, long entityId) {
            if ("tag".equalsIgnoreCase(entityType)) {
                // The adapter may already be null after onDestroyView, so the update is skipped
                // then.
                if (adapter != null) {
                    adapter.updateFollowState(null, entityId, true);
                }
            }
        }

        @Override
        public void onStringRemoved(String entityType, long entityId) {
            if ("tag".equalsIgnoreCase(entityType)) {
                if (adapter != null) {
                    adapter.updateFollowState(null, entityId, false);
                }
            }
        }
    };

    public void refresh(boolean forceReload) {
        // Builds the cache key from id 0 and only scrolls to the top; it does not fetch again.
        long id = 0L;
        String cacheKey = buildCacheKey(id);

        onReturnTop(cacheKey, forceReload);
    }

    @Override
    public void onReturnTop(String cacheKey, boolean force) {
        if (listView != null) {
            // A forced return jumps straight to the first row; otherwise the list scrolls there
            // smoothly.
            if (force) {
                listView.setSelection(0);
            } else {
                listView.smoothScrollToPositionFromTop(0, 0);
            }
        }
    }

    @Override
    public void onSelectedChanged(String cacheKey, boolean selected) {
    }

    private void loadTopics(final boolean up, final boolean init) {
        // The page index goes up before the request and back down in onError, so a failed load
        // leaves it where it was.
        increasePageIndex();

        DailyApi.getTagCategoriesList(UserManager.getInstance().getToken(), termId, new ApiCallback<TopicsResult>() {
            @Override
            public void onSuccess(TopicsResult data) {
                if (!viewCreated) {
                    return;
                }
                // The success state is shown even when the result carries no topics; the list then
                // keeps its previous items.
                showSuccess();

                if (data != null && data.topics != null) {
                    updateLoadState(data.topics.size());
                    // Items are replaced, not appended, and each topic is turned into the
                    // "item_with_ranking" form, with insertion allowed only when transformParam
                    // permits it.
                    adapter.setItems(TopicTransformTypeAdapter
                            .fromTopics(data.topics,
                                    "item_with_ranking",
                                    transformParam.transformInsertEnable));

                    adapter.setHotTerm(isHotTerm);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (!viewCreated) {
                    return;
                }
                // Undoing the page increment comes before the error view, which offers reload() as
                // the retry.
                decreasePageIndex();

                showError();
            }
        });
    }

}
