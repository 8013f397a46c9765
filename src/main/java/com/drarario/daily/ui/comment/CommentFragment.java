/*
 * Comment screen for one post, built on the emoticon keyboard input fragment. It sets up a
 * swipe-to-load ListView, an operate bar and a CommentAdapter. Each load runs in two stages:
 * loadCommentsPage fetches hot comments, then applyComments hands them to the adapter and
 * finishLoad calls loadComments for the regular page. In message mode, opened from
 * MessageFragment, the first page is anchored at a given comment id. Pulling to the top then
 * prepends newer comments until an empty reply sets loadFinished. Every async callback checks
 * viewCreated first, because responses can arrive after onDestroyView has cleared the views. The
 * InteractionManager listener is added in onViewCreated and removed in onDestroyView.
 */
package com.drarario.daily.ui.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Comments;
import com.drarario.daily.api.model.CommentsResult;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.msg.MessageFragment;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.OperateItemBar;
import skin.loader.lib.core.manager.ThemeColors;

public class CommentFragment extends EmoticonKeyBoardInputFragment implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, OnRefreshListener {

    /**
     * Argument keys: the simple class name of the opening page, and the id of the comment to
     * anchor on.
     */
    public static final String FROM_KEY = "param_comment_from";
    public static final String ID_KEY = "param_comment_id";

    private final static String TAG = CommentFragment.class.getSimpleName();

    private SwipeToLoadLayout swipeLayout;
    private ListView commentList;
    private ImageView itemIcon;

    private CommentAdapter commentAdapter;
    private OperateItemBar commentOperateBar;

    private Animation rotateAnimation = null;

    private final static int ANIMATION_DURATION = 1200;
    private static final Interpolator linearInterpolator = new LinearInterpolator();

    private static final int PAGE_SIZE = 50;
    private int pendingPage = 0;

    private String fromPage = "";
    private boolean isFromMessage = false;
    /**
     * In message mode loadComments parses this with Long.valueOf, so a numeric id must be passed
     * when opening from messages.
     */
    private String commentId = "";
    /**
     * Set true once a newer-comments request in message mode returns an empty page; after that,
     * reaching the top no longer triggers a refresh and the title uses getCommentCount.
     */
    private boolean loadFinished = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromPage = getArguments().getString(FROM_KEY);
            commentId = getArguments().getString(ID_KEY);
            // Message mode is set only when a from-page name was passed and it equals
            // MessageFragment's simple class name.
            if (!StringUtils.isEmpty(fromPage)) {
                isFromMessage = fromPage.equals(MessageFragment.class.getSimpleName());
            }
        }
    }

    @Override
    public View createInnerContentView(ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_comment, null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() {
            }
        });
        itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
        itemIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (post != null) {
                    AppNavigator.showPostFollowUsers(post);
                }
            }
        });
        commentList = (ListView) view.findViewById(R.id.swipe_target);
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!viewCreated) return;
                switch (scrollState) {
                    // A drag tells ImageLoader2 that scrolling has started, hides the operate bar
                    // and resets the input area.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Logger.debug(TAG, "SCROLL_STATE_DRAGGING");
                        ImageLoader2.onTouchScroll(context, TAG);
                        setLoadingState(false);
                        resetInput(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        Logger.debug(TAG, "SCROLL_STATE_SETTLING");
                        ImageLoader2.onFling(context, TAG);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Logger.debug(TAG, "SCROLL_STATE_IDLE");
                        ImageLoader2.onScrollIdle(context, TAG);
                        break;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // canScrollVertically(view, 1) being false means nothing more lies below. The
                    // 10 ms post starts load-more, and the layout then calls onLoadMore.
                    final boolean isBottom = !ViewCompat.canScrollVertically(commentList, 1);
                    if (isBottom && swipeLayout != null) {
                        swipeLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!viewCreated) return;
                                swipeLayout.setLoadingMore(true);
                            }
                        }, 10);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!viewCreated) return;
                // In message mode, before loadFinished, having the first row fully at the top
                // starts a refresh. onRefresh then loads newer comments and prepends them.
                if (isFromMessage && !loadFinished && firstVisibleItem == 0) {
                    View firstVisibleItemView = commentList.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0 && swipeLayout != null) {
                        swipeLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!viewCreated) return;
                                swipeLayout.setRefreshing(true);
                            }
                        }, 10);
                    }
                }
            }
        });

        commentOperateBar = new OperateItemBar(context);
        // The bar starts with every item disabled; only the comment-request item is switched back
        // on.
        commentOperateBar.iconsize(2).enableAll(false);
        commentOperateBar.enableCommentRequest(true);
        commentOperateBar.setOnOperateBarItemClickListener(operateBarListener);
        operateItemBar.addView(commentOperateBar);

        commentAdapter = new CommentAdapter(context);
        commentAdapter.setOnCommentClickListener(itemClickListener);
        commentAdapter.setPost(this.post);
        commentList.setAdapter(commentAdapter);

        // Two full turns from 0 to 720 degrees about the view's centre, every 1200 ms at constant
        // speed, repeating without end.
        rotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(ANIMATION_DURATION);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In message mode the right button opens the full post; it reads post.id at tap time, so
        // post must be set by then.
        titleBar.setButtonEnable(true, false);
        if (isFromMessage) {
            titleBar.setButtonEnable(true, true);
            titleBar.setRightButtonText("查看原帖");
            titleBar.setRightButtonTextPadding(5, 5, 20, 5);
            titleBar.setRightButtonTextSize(12);
            titleBar.setRightButtonTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_3_all_textcolor));
            titleBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openPostById(getAttachedActivity(), post.id);
                }
            });
        }
        updateTitle();

        // Added here and removed in onDestroyView, so the long-lived manager never keeps calling a
        // destroyed view.
        InteractionManager.getInstance().addListener(commentChangeListener);

        setLoadingState(false);
    }

    private void setLoadingState(boolean needReScroll) {
        // Always hides the operate bar. Passing true also toggles the input keyboard and shows the
        // images again.
        setOperateBarVisible(false);
        if (needReScroll) {
            toggleInputKeyboard(true);
            updateImagesVisibility(true);
        }
    }

    @Override
    protected void notifyCommitCommentCallback(boolean scussess) {
        super.notifyCommitCommentCallback(scussess);
        if (scussess) {
            setLoadingState(false);
        }
    }

    private void updateTitle() {
        int commentCount = 0;
        // Before loadFinished in message mode the title shows the adapter's total size; otherwise
        // it shows getCommentCount.
        if (isFromMessage && !loadFinished) {
            commentCount = commentAdapter.getTotalSize();
        } else {
            commentCount = commentAdapter.getCommentCount();
        }
        final String title = String.format(getString(R.string.s_comment_page_title), commentCount + "");
        titleBar.setTitle(title);
    }

    public void onDestroyView() {
        super.onDestroyView();

        // The manager outlives this fragment, so the listener must be removed when the view goes.
        InteractionManager.getInstance().removeListener(commentChangeListener);
        // Listeners are cleared and fields set to null. Pending delayed runnables and API
        // callbacks stop early on the viewCreated check before they touch these fields.
        if (isNotNull(commentList)) {
            commentList.setOnScrollListener(null);
            commentList.setAdapter(null);
            commentList = null;
        }
        if (isNotNull(commentAdapter)) {
            commentAdapter.setOnCommentClickListener(null);
            commentAdapter.clearAllComments();
            commentAdapter = null;
        }
        if (isNotNull(swipeLayout)) {
            swipeLayout.setOnRefreshListener(null);
            swipeLayout.setOnLoadMoreListener(null);
            swipeLayout = null;
        }
        if (isNotNull(itemIcon)) {
            itemIcon.setOnClickListener(null);
            itemIcon = null;
        }
        if (isNotNull(commentOperateBar)) {
            commentOperateBar.setOnOperateBarItemClickListener(null);
            commentOperateBar = null;
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData2() {
        // After 800 ms this starts the first load. In normal mode the flags give
        // loadComments(false, false, true, true, false), which replaces the list with 20 comments.
        // In message mode they give loadComments(false, false, false, true, false), which sets
        // maxCommentId to the anchor id and setVisibility to 1.
        if (swipeLayout != null) {
            swipeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!viewCreated) return;
                    loadCommentsPage(false, !isFromMessage, true);
                }
            }, 800);
        }
    }

    /**************************************************************
     * swipe
     **************************************************************/
    @Override
    public void onLoadMore() {
        Logger.debug(TAG, "swipe callback: onLoadMore");
        // Appends older comments starting below the last shown id. With isRefresh true, a
        // non-empty list of 35 comments requests 36; an empty list requests 20.
        loadComments(true, false, false, false, true);
    }

    @Override
    public void onRefresh() {
        Logger.debug(TAG, "swipe callback: onRefresh");
        // Goes through the hot-comment stage and then loadComments(false, true, true, false,
        // false). In message mode before loadFinished, this prepends comments newer than the first
        // one shown.
        loadCommentsPage(false, true, false);
    }

    private void notifyLoadDone() {
        if (post != null) {
        }
    }

    /**
     * maxCommentId is the last comment's id when loading more, and the anchor id in message mode
     * when scoll is true. minCommentId is set only for a newer-comments load before loadFinished.
     * count is 20 unless isRefresh is true on a non-empty list, where it is the current count plus
     * one.
     */
    private void loadComments(boolean loadMore, boolean loadNew, final boolean truncDuplicate, boolean scoll, boolean isRefresh) {
        int commentSize = commentAdapter.getCommentCount();
        long maxCommentId = (loadMore && commentSize > 0) ? commentAdapter.getLastCommentId() : 0;
        maxCommentId = (isFromMessage && scoll) ? Long.valueOf(commentId) : maxCommentId;
        long minCommentId = (loadNew && !loadFinished) ? commentAdapter.getFirstCommentId() : 0;
        int count = (commentAdapter.isEmpty() || !isRefresh) ? 20 : (commentAdapter.getCommentCount() + 1);
        int setVisibility = (isFromMessage && !loadMore && !loadNew) ? 1 : 0;
        // Remembers the comment that was first before a prepend, so the list can be re-selected
        // there afterwards and the reading point stays put.
        final long tempCommentId = minCommentId;
        // The page index is raised before the request and lowered again in onError, so a failed
        // call leaves it unchanged.
        increasePageIndex();
        // post must be non-null here; loadCommentsPage checks this, but onLoadMore and the
        // interaction callbacks rely on post already being set.
        DailyApi.getComments(UserManager.getInstance().getToken(), post.id, count, maxCommentId, minCommentId, setVisibility, new ApiCallback<CommentsResult>() {
            @Override
            public void onResponse(CommentsResult result) {
                if (!viewCreated) return;
                stopRefreshing();
                showSuccess();
                if (result != null && result.comments != null) {
                    if (!isFromMessage) {
                        if (truncDuplicate) {
                            commentAdapter.setComments(result.comments);
                        } else {
                            commentAdapter.appendComments(result.comments);
                        }
                    } else {
                        if (loadNew) {
                            if (!loadFinished) {
                                commentAdapter.prependComments(result.comments);
                                // An empty newer-comments page means the top has been reached, so
                                // hot comments are put at the head and top refreshes stop.
                                if (result.comments.size() == 0) {
                                    commentAdapter.addHotCommentToHead();
                                    loadFinished = true;
                                }
                            }
                        } else if (truncDuplicate) {
                            commentAdapter.setComments(result.comments);
                        } else {
                            commentAdapter.appendComments(result.comments);
                        }
                    }
                    // On any load other than load-more, an empty list switches the adapter to its
                    // empty state and turns off load-more.
                    if ((!loadMore) && (getCommentCount() <= 0 || result == null || result.comments == null)) {
                        commentAdapter.setEmptyState();
                        swipeLayout.setLoadMoreEnabled(false);
                    }
                    commentAdapter.notifyDataSetChanged();

                    if (isFromMessage && !loadFinished && !commentAdapter.isEmpty()) {
                        // Finds the remembered first comment and selects its row. The loop does
                        // not break, so if ids repeat, the last match wins.
                        for (int i = 0; i < commentAdapter.getItems().size(); i++) {
                            final Comment tmpComment = (Comment) commentAdapter.getItems().get(i);
                            if (tmpComment.id == tempCommentId) {
                                commentList.setSelection(i);
                            }
                        }
                    }
                    updateTitle();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!viewCreated) return;
                stopRefreshing();
                // A failed request only stops the spinners and undoes the page index; the comments
                // already shown stay.
                decreasePageIndex();
            }
        });
    }

    private int getCommentCount() {
        // Uses the same rule as the title: total size in message mode, comment count otherwise.
        return isFromMessage ? commentAdapter.getTotalSize() : commentAdapter.getCommentCount();
    }

    private void stopRefreshing() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoadingMore(false);
        }
    }

    private void loadCommentsPage(final boolean startAtHead, final boolean truncDuplicate, final boolean loadMore) {
        if (!viewCreated || post == null) return;
        // Hot comments are fetched first. A null result or a network error passes null on, so the
        // regular page still loads.
        DailyApi.getHotComments(UserManager.getInstance().getToken(), post.id, new ApiCallback<CommentsResult>() {
            @Override
            public void onResponse(CommentsResult result) {
                if (!viewCreated) return;
                if (result != null && result.comments != null) {
                    applyComments(result.comments, truncDuplicate, loadMore);
                } else {
                    applyComments(null, truncDuplicate, loadMore);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!viewCreated) return;
                applyComments(null, truncDuplicate, loadMore);
            }
        });

    }

    private void applyComments(Comments hotComments, boolean truncDuplicate, boolean loadMore) {
        if (commentAdapter != null) {
            commentAdapter.setHotComments(hotComments);
        }
        finishLoad(loadMore, truncDuplicate);
    }

    private void finishLoad(boolean loadMore, boolean truncDuplicate) {
        // loadMore becomes scoll, and its inverse becomes loadNew. isRefresh is false, so these
        // calls always request 20 comments.
        loadComments(false, !loadMore, truncDuplicate, loadMore, false);
        notifyLoadDone();
    }

    @Override
    protected void onCommentCommitted() {
        super.onCommentCommitted();
        // reset list view to bottom
        final MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
        // Waits 800 ms, then asks for a new layout and posts the selection so it runs after that
        // layout pass has counted the new rows.
        handler.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!viewCreated || commentList == null) return;
                commentList.requestLayout();
                commentList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!viewCreated) return;
                        commentList.setSelection(commentList.getBottom());
                    }
                });
            }
        }, 800);
    }

    @Override
    public void OnFuncClose() {
        // Closing the emoticon panel hides the operate bar, shows images again and clears the
        // reply target.
        Logger.debug(TAG, "OnFuncClose");
        setOperateBarVisible(false);
        updateImagesVisibility(true);
        setReplyTarget((Comment) null);
    }

    @Override
    public boolean isInputBarHidden() {
        // The input bar stays visible on this screen.
        return false;
    }

    /**************************************************************
     * operate listener
     **************************************************************/
    private OperateItemBar.OperateBarItemClickAdapter operateBarListener = new OperateItemBar.OperateBarItemClickAdapter() {
        @Override
        public void onCommentClick() {
            // Every handler in this bar ignores taps once viewCreated is false.
            if (viewCreated) {
                Logger.debug(TAG, "onCommentClick");
                if (post != null) {
                    AppNavigator.showCommentPage(post);
                }
            }
        }

        @Override
        public void onShareClick() {
            if (viewCreated) {
                Logger.debug(TAG, "onShareClick");
                if (activity != null) {
                    ShareHelper.getInstance().showShareDialog(activity, post);
                }
            }
        }

        @Override
        public void onCommentHintClick() {
            if (viewCreated) {
                Logger.debug(TAG, "onCommentRequestClick");
                MainFragment mf = MainFragment.getInstance();
                if (mf != null) {
                    // A user who is not logged in is sent to the login screen instead of opening
                    // comment input.
                    if (!mf.isUserLogin()) {
                        mf.openLogin(FSMain.getInstance());
                    } else {
                        if (post != null) {
                            notifyOnCommentRequestClick();
                        }
                    }
                }
            }
        }
    };

    /**************************************************************
     * comment listener
     **************************************************************/
    private InteractionManager.InteractionListenerAdapter commentChangeListener = new InteractionManager.InteractionListenerAdapter() {
        @Override
        public void onCommentPraiseChanged(View view, long postId, long commentId, boolean isPraised) {
            if (viewCreated && commentAdapter != null) {
                // Praise and like changes both go to the same adapter update, with no view,
                // matched by comment id.
                commentAdapter.updateUpStatusInList(null, commentId, isPraised);
            }
        }

        @Override
        public void onCommentLikeChanged(View view, long postId, long commentId, boolean isLiked) {
            if (viewCreated && commentAdapter != null) {
                commentAdapter.updateUpStatusInList(null, commentId, isLiked);
            }
        }

        @Override
        public void onCommentAdded(long id, long commentId) {
            if (viewCreated) {
                if (post != null && id == post.id) {
                    // Only changes to this post count. The page index is reset and commentCnt
                    // adjusted, then the first page is reloaded with truncDuplicate so it replaces
                    // the list. For example, 12 shown comments request 13, so the new comment
                    // fits.
                    resetPageIndex();
                    post.commentCnt++;
                    loadComments(false, false, true, false, true);
                    notifyCommitCommentCallback(true);
                }
            }
        }

        @Override
        public void onCommentDeleted(long id, long commentId) {
            if (viewCreated) {
                if (post != null && id == post.id) {
                    // Same reload as an addition, but commentCnt goes down; the request still asks
                    // for the current count plus one.
                    resetPageIndex();
                    post.commentCnt--;
                    loadComments(false, false, true, false, true);
                    notifyCommitCommentCallback(true);
                }
            }
        }
    };
}
