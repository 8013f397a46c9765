/*
 * Shows the signed-in user's browsing history as a paged list and keeps it in step with likes,
 * deletions, tag follows and comments made elsewhere. Posts come from DailyApi.getHistoryPosts
 * with the UserManager token. loadPosts turns them into transforms and either replaces or appends
 * them in TransformAdapter2. Loads start from the delayed loadData2, the retry button, the
 * user-data callback, and the swipe layout's load-more, which reaching the bottom also starts. A
 * page counter is advanced for each request and stepped back on failure. Async callbacks check
 * viewCreated because onDestroyView nulls the views.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.home.optimize.TransformListener;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

/**
 * Registered with the swipe layout for refresh and load-more, and with UserInfoFragment as a
 * user-data listener so a fresh user record reloads the history.
 */
public class UserHistoryFragment extends SlidingBackFragment implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, UserInfoFragment.UserDataListener {

    private static final String TAG = UserHistoryFragment.class.getSimpleName();

    // UI References.
    private SwipeToLoadLayout   swipeLayout;    // 刷新/加载更多
    private ListView listView;                  // 历史列表

    private TransformAdapter2 adapter;

    /**
     * Created anew in each createContentView and attached to this fragment; the adapter receives
     * it so every row loads its images through the same shape handler.
     */
    private in.srain.cube.image.ImageLoader imageLoader;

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

        // The shape handler is set before the adapter is built, so rows never bind with the
        // loader's default handler.
        this.imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getAttachedActivity()).tryToAttachToContainer(UserHistoryFragment.this);
        this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

        // Inflated without a parent because the root is returned to the caller rather than
        // attached here.
        View root = layoutInflater.inflate(R.layout.fragment_user_history, null);
        // 初始化状态，列表
        loadStatusContainer = (LoadStatusContainer) root.findViewById(R.id.loadstatus);
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() {
                // The retry button can outlive the view, so a late tap does nothing; otherwise the
                // status switches to loading and loadData2 requests again after its 800 ms delay.
                if (!viewCreated) return;
                showLoading();
                loadData2();
            }
        });
        swipeLayout = (SwipeToLoadLayout) root.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) root.findViewById(R.id.swipe_target);
        adapter = new TransformAdapter2(context, this.imageLoader);
        // The same label is given to UmengReporter on click, so reads and subscriptions from this
        // screen report one source.
        adapter.setReadFrom("收藏列表");
        adapter.setSubscribeFrom("收藏列表");
        adapter.setItemClickListener(new TransformListener() {
            @Override
            public void onTransformClick(View transView, Transform transform) {
                // A click only opens an item while the view exists and both the row and its
                // transform are present; the read source is set first so the opened item is
                // attributed to this list.
                if (!viewCreated || transView == null || transform == null) return;
                UmengReporter.setReadFrom("收藏列表");
                TransformDispatcher.dispatchItem(FSMain.getInstance(), transView, transform, homeUiType);
            }

            @Override
            public void onTransformBound(View transView, Transform transform) {
                if (viewCreated && transView != null && transform == null) {
                }
            }

            @Override
            public void onPostItemAction(View transView, View view, Post post, String extrasMsg) { }

            @Override
            public void onItemExposed(View transView, boolean fromScroll) { }

            @Override
            public void onPostUpdated(View transView, Post post) { }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!viewCreated) return;
                // Only at rest does the adapter bind on idle; dragging and flinging turn that off
                // and notify ImageLoader2, so image work pauses while the list moves and resumes
                // when it stops.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        Logger.debug(TAG, "SCROLL_STATE_IDLE");
                        com.drarario.daily.logic.image.ImageLoader2.onScrollIdle(context, TAG);
                        adapter.setBindOnScrollStateIdle(true, TAG);
                        if (adapter != null) {
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        Logger.debug(TAG, "SCROLL_STATE_DRAGGING");
                        com.drarario.daily.logic.image.ImageLoader2.onTouchScroll(context, TAG);
                        adapter.setBindOnScrollStateIdle(false, TAG);
                        break;
                    case SCROLL_STATE_FLING:
                        Logger.debug(TAG, "SCROLL_STATE_SETTLING");
                        com.drarario.daily.logic.image.ImageLoader2.onFling(context, TAG);
                        adapter.setBindOnScrollStateIdle(false, TAG);
                        break;
                    default:
                        break;
                }
                // 滑动到底部，等同于 onLoadMore
                if (scrollState == SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(view, 1) && swipeLayout != null) {
                    swipeLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!viewCreated) return;
                            swipeLayout.setLoadingMore(true);
                        }
                    }, 10);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!viewCreated) return;
                Logger.debug(TAG, "RecyclerView.onScrolled");
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The delete icon stays hidden until a load returns posts; loadPosts shows it and hides it
        // again for an empty first page.
        titleBar.setTitle(getString(R.string.s_user_item_history));
        titleBar.setRightImageViewVisibility(View.INVISIBLE);
        titleBar.setRightImageBackground(R.drawable.ic_history_delete);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity == null) return;
                // Only the positive button clears history; the neutral and negative handlers are
                // empty, so dismissing leaves everything as it was.
                DialogUtils.showAlertDialogWithButtons(activity, 2, getString(R.string.s_dialog_history_clean), getString(R.string.s_dialog_history_clean_sure), "", "", true, new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        clearHistory();
                    }

                    @Override
                    public void onNeutralClick(Dialog dialog) { }

                    @Override
                    public void onNegativeClick(Dialog dialog) { }
                });
            }
        });

        // Pull-to-refresh is off, so onRefresh() is not reached by pulling down. Fresh loads come
        // from loadData2 and the retry button.
        swipeLayout.setRefreshEnabled(false); // 不用下拉刷新

        // The listener field is built with the fragment, so this same instance can be removed in
        // onDestroyView. If UserInfoFragment has no instance, onUserLoaded is never called and
        // loads come only from loadData2 and retry.
        InteractionManager.getInstance().addListener(transformListener); // 交互监听回调
        if (UserInfoFragment.getInstance() != null) {
            UserInfoFragment.getInstance().addUserDataListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 交互监听回调
        InteractionManager.getInstance().removeListener(transformListener);

        if (UserInfoFragment.getInstance() != null) {
            UserInfoFragment.getInstance().removeUserDataListener(this);
        }

        if (isNotNull(loadStatusContainer)) {
            this.loadStatusContainer.onRelease();
            this.loadStatusContainer = null;
        }

        if (isNotNull(listView)) {
            // The list drops its scroll listener and adapter before the adapter is cleared, so it
            // cannot ask a cleared adapter for rows.
            this.listView.setOnScrollListener(null);
            this.listView.setAdapter(null);
            this.listView = null;
        }
        if (isNotNull(adapter)) {
            this.adapter.setItemClickListener(null);
            this.adapter.clearTransforms();
            this.adapter = null;
        }
        if (isNotNull(swipeLayout)) {
            this.swipeLayout.setOnRefreshListener(null);
            this.swipeLayout.setOnLoadMoreListener(null);
            this.swipeLayout = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData2() {
        // With no swipe layout, as after onDestroyView, nothing is scheduled; otherwise the first
        // page is requested 800 ms later and replaces the list.
        if (swipeLayout != null) {
            swipeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!viewCreated) return;
                    loadPosts(false, true);
                }
            }, 800);
        }
    }

    // 下拉刷新回调
    @Override
    public void onRefresh() {
        Logger.debug(TAG, "swipe callback: onRefresh");
        // Replaces the list the same way as loadData2, but with no delay.
        loadPosts(false, true);
    }

    // 加载更多回调
    @Override
    public void onLoadMore() {
        Logger.debug(TAG, "swipe callback: onLoadMore");
        // Appends the next page under the current rows instead of replacing them.
        loadPosts(true, false);
    }

    @Override
    public void onUserLoaded(User user) {
        Logger.debug(TAG, "UserCenterFragment.UserTabLikedFragment.onUserRefresh");
        // The counter is reset before reloading because loadPosts advances it before each request,
        // so the reload asks for the first page rather than continuing after the last one seen.
        resetPageIndex();
        this.loadData2();
    }

    /**
     * 清空浏览历史记录
     */
    private void clearHistory() {
        // On success the screen is left through onBackPressedHandle and a toast confirms; a null
        // or unsuccessful result and a network error both show the failure toast and leave the
        // list as it was.
        DailyApi.cleanHistory(UserManager.getInstance().getToken(), new ApiCallback<BooleanResult>() {
            @Override
            public void onResponse(BooleanResult result) {
                if (!viewCreated) return;
                if (result != null && result.isSuccess()) {
                    onBackPressedHandle();
                    ToastUtil.show(getString(R.string.s_post_history_clear_success));
                } else {
                    ToastUtil.show(getString(R.string.s_post_history_clear_fail));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!viewCreated) return;
                ToastUtil.show(getString(R.string.s_post_history_clear_fail));
            }
        });
    }

    private void loadPosts(final boolean loadMore, final boolean clearOldData) {
        // The counter is advanced before the request so getPageIndex names the page being asked
        // for. On error decreasePageIndex steps it back: after page 2 has loaded, a load-more asks
        // for 3; if that fails the counter returns to 2 and the next load-more asks for 3 again.
        increasePageIndex();
        DailyApi.getHistoryPosts(UserManager.getInstance().getToken(), getPageIndex(), new ApiCallback<PostsResult>() {
            @Override
            public void onResponse(PostsResult result) {
                if (!viewCreated) return;
                // Spinners stop and the success state shows for every response, even one without
                // data or posts, which otherwise changes nothing.
                stopLoading();
                showSuccess();
                if (result != null && result.data != null && result.data.posts != null) {
                    int size = result.data.posts.size();
                    updateLoadState(size);
                    // Load-more is switched on or off from hasMore after updateLoadState
                    // has seen this page's size.
                    swipeLayout.setLoadMoreEnabled(hasMore);
                    // clearOldData is true for loadData2 and onRefresh and false for onLoadMore.
                    if (clearOldData) {
                        adapter.replaceAllTransforms(TransformBuilder.postsToTransformsDefault(result.data.posts));
                    } else {
                        adapter.appendTransforms(TransformBuilder.postsToTransformsDefault(result.data.posts));
                    }
                    // Spacing is recomputed over the whole list after each replace or append,
                    // before the list is told to redraw.
                    adapter.updateHistoryDateSpacing();
                    adapter.notifyDataSetChanged();
                    if (null != titleBar) {
                        titleBar.setRightImageViewVisibility(View.VISIBLE);
                    }
                    // The empty state only appears when the first page returns no posts; an empty
                    // later page, say page 3, keeps the earlier rows and leaves the delete icon
                    // visible.
                    if (1 == getPageIndex() && size == 0) {
                        showEmpty(getString(R.string.s_status_tip_empty_history));
                        if (null != titleBar) {
                            titleBar.setRightImageViewVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!viewCreated) return;
                stopLoading();
                showError();
                // Only the error path steps the counter back; a successful response that carries
                // no post list keeps the advanced counter.
                decreasePageIndex();
                Logger.debug(TAG, "fail: " + error.toString());
            }
        });
    }

    /**
     * 停止刷新和加载
     */
    private void stopLoading() {
        // Both flags are cleared whichever action started the request, since loadPosts does not
        // track which one is running.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoadingMore(false);
        }
    }

    // 监听点赞、删除、关注、评论等交互事件，同步更新列表
    private InteractionManager.InteractionListenerAdapter transformListener = new InteractionManager.InteractionListenerAdapter() {

        @Override
        public void onLikeChanged(TransformItemView transView, long postId, boolean isLiked) {
            if (viewCreated && adapter != null) {
                adapter.updateLikeState(transView, postId, isLiked);
            }
        }

        @Override
        public void onPraiseChanged(TransformItemView transView, long postId, boolean isPraised) {
            if (viewCreated && adapter != null) {
                adapter.updateLikeState(transView, postId, isPraised);
            }
        }

        @Override
        public void onPostDeleted(final long postId) {
            if (viewCreated && adapter != null) {
                adapter.removePostById(postId);
            }
        }

        @Override
        public void onStringEvent(String action, long id) {
            // Only the tag action is handled, compared without case; a null row view is passed so
            // the adapter finds the matching rows by id alone. These handlers check the adapter
            // but not viewCreated.
            if ("tag".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    adapter.updateTagFollowView(null, id, true);
                    adapter.updateTopicFollowing(id, true);
                }
            }

        }

        @Override
        public void onStringRemoved(String action, long id) {
            if ("tag".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    adapter.updateTagFollowView(null, id, false);
                    adapter.updateTopicFollowing(id, false);
                }
            }
        }

        @Override
        public void onCommentAdded(long postId, long commentId) {
            if (viewCreated && adapter != null) {
                // true adds one to the post's comment count; onCommentDeleted below passes false
                // to take one away.
                adapter.updateCommentCount(postId, true);
            }
        }

        @Override
        public void onCommentDeleted(long postId, long commentId) {
            if (viewCreated && adapter != null) {
                adapter.updateCommentCount(postId, false);
            }
        }
    };
}
