/*
 * Central hub for user interactions with posts, comments, topics, users and games. Each public
 * action calls a DailyApi endpoint with the current UserManager token, shows a toast or dialog for
 * the outcome, and on success broadcasts an event to every registered InteractionListener.
 * getInstance returns one shared instance, and screens call addListener and removeListener so they
 * can update their views when an action started somewhere else. Toggle methods take the state
 * before the tap and request the opposite one. Following or unfollowing a topic reloads the
 * followed topic list, which reaches listeners through onTopicsLoaded, and playing a game reloads
 * the played games list the same way.
 */
package com.drarario.daily.logic.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.callback.ErrorMessages;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.ExpExchangeResult;
import com.drarario.daily.api.model.H5Game;
import com.drarario.daily.api.model.H5Games;
import com.drarario.daily.api.model.H5GamesResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostDeleteResult;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.PostMetasResult;
import com.drarario.daily.api.model.SubscribeTopicsResult;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.VideoCoinResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;

import java.util.ArrayList;

public class InteractionManager {

    private static final String TAG = InteractionManager.class.getSimpleName();
    /**
     * Registered observers, kept in registration order. addListener keeps nulls and duplicates
     * out, and every notify method walks the list in that order. Dispatch uses the list's
     * fail-fast iterator, so a listener must not call addListener or removeListener from inside a
     * callback.
     */
    private ArrayList<InteractionListener> listeners = new ArrayList<InteractionListener>();

    /**
     * Double-checked locking. The first, unlocked check keeps later calls free of locking. The
     * second check, made while holding the class lock, stops two threads that both saw null from
     * each creating an instance and ending up with separate listener lists.
     */
    public static InteractionManager getInstance() {
        if (sInstance == null) {
            synchronized (InteractionManager.class) {
                if (sInstance == null) {
                    sInstance = new InteractionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager and every caller shares the
     * same listener list.
     */
    private InteractionManager() {

    }

    /**
     * Must stay volatile for the double-checked locking in getInstance. Without it, another thread
     * could see a non-null reference before the constructor has finished.
     */
    private static volatile InteractionManager sInstance;

    /**
     * Broadcasts a confirmed follow for a refer type and id. A refer type of "tag", matched
     * ignoring case, also reloads the followed topics, which reach listeners later through
     * onTopicsLoaded. It then asks the main fragment to report a subscribe statistic, using the
     * source UmengReporter recorded. "push", "user" and "zhiding" only reach the listeners.
     */
    private void notifyStringEvent(final String referType, final long referId) {
        for (InteractionListener l : listeners) {
            l.onStringEvent(referType, referId);
        }
        if ("tag".equalsIgnoreCase(referType)) {
            reloadTopics();
        }
        if ("tag".equalsIgnoreCase(referType)) {
            notifyMainFragment(UmengReporter.getSubscribeFrom());
        }
    }

    /**
     * When MainFragment.getInstance returns null, the report is dropped with no error. Callers
     * outside this class can pass their own source label.
     */
    public void notifyMainFragment(String from) {
        if (MainFragment.getInstance() != null) {
            MainFragment.getInstance().reportSubscribeStat(from);
        }
    }

    /**
     * Unfollow counterpart of notifyStringEvent: listeners get onStringRemoved, and only "tag"
     * also reloads the topic list. Unlike the follow path, no subscribe statistic goes to the main
     * fragment.
     */
    private void notifyStringRemoved(final String referType, final long referId) {
        for (InteractionListener l : listeners) {
            l.onStringRemoved(referType, referId);
        }
        if ("tag".equalsIgnoreCase(referType)) {
            reloadTopics();
        }
    }

    /**
     * Public, unlike the other notifiers, so code outside this class can broadcast a like change.
     * Inside this class it is reached only after a successful likePost, always with isLiked true.
     */
    public void notifyLikeChanged(final TransformItemView view, final long postId, final boolean isLiked) {
        for (InteractionListener l : listeners) {
            l.onLikeChanged(view, postId, isLiked);
        }
    }

    /**
     * Reached only after a successful unlikePost in setPostCollected, always with false. Cancelled
     * collects therefore arrive through onPraiseChanged, not onLikeChanged.
     */
    private void notifyPraiseChanged(final TransformItemView view, final long postId, final boolean isPraised) {
        for (InteractionListener l : listeners) {
            l.onPraiseChanged(view, postId, isPraised);
        }
    }

    /**
     * Reached only after a successful upvotePost in setPostPraised, always with isLike true.
     */
    private void notifyItemUpdated(final TransformItemView view, final long itemId, final boolean isLike) {
        for (InteractionListener l : listeners) {
            l.onItemUpdated(view, itemId, isLike);
        }
    }

    /**
     * Reached only after a successful cancelPostUpvote in setPostPraised, always with isCollected
     * false.
     */
    private void notifyItemStateChanged(final TransformItemView view, final long postId, final boolean isCollected) {
        for (InteractionListener l : listeners) {
            l.onItemStateChanged(view, postId, isCollected);
        }
    }

    /**
     * Reached only after a successful upvoteComment in setCommentLiked, always with true. The view
     * is a TransformItemView passed to a listener parameter declared as View.
     */
    private void notifyCommentLikeChanged(final TransformItemView view, final long postId, final long commentId,
            final boolean isLiked) {
        for (InteractionListener l : listeners) {
            l.onCommentLikeChanged(view, postId, commentId, isLiked);
        }
    }

    /**
     * Reached only after a successful cancelCommentUpvote in setCommentLiked, always with
     * isPraised false.
     */
    private void notifyCommentPraiseChanged(final TransformItemView view, final long postId, final long commentId,
            final boolean isPraised) {
        for (InteractionListener l : listeners) {
            l.onCommentPraiseChanged(view, postId, commentId, isPraised);
        }
    }

    /**
     * Both publish methods call this with -1 rather than a real id, so listeners get a signal that
     * something was published, not a post they can look up.
     */
    private void notifyPostPublished(long postId) {
        for (InteractionListener l : listeners) {
            l.onPostPublished(postId);
        }
    }

    /**
     * Called by deletePost with the id of the post it was given, after the server confirms the
     * deletion.
     */
    private void notifyPostDeleted(long postId) {
        for (InteractionListener l : listeners) {
            l.onPostDeleted(postId);
        }
    }

    /**
     * Reached only through the public changeCount, which passes its arguments through unchanged.
     */
    private void notifyCountChanged(long postId, int count, boolean isIncreased) {
        for (InteractionListener l : listeners) {
            l.onCountChanged(postId, count, isIncreased);
        }
    }

    /**
     * submitComment passes -1 as commentId, so listeners learn which post gained a comment but not
     * which comment it was.
     */
    private void notifyCommentAdded(long postId, long commentId) {
        for (InteractionListener l : listeners) {
            l.onCommentAdded(postId, commentId);
        }
    }

    /**
     * deleteComment passes 0 for the post or comment id when the object it received was null.
     */
    private void notifyCommentDeleted(long postId, long commentId) {
        for (InteractionListener l : listeners) {
            l.onCommentDeleted(postId, commentId);
        }
    }

    /**
     * Reached only through the public updateCount. The count is an absolute value, unlike the
     * delta-and-direction form of notifyCountChanged.
     */
    private void notifyCountUpdated(long postId, int count) {
        for (InteractionListener l : listeners) {
            l.onCountUpdated(postId, count);
        }
    }

    /**
     * Reached from loadPostMetas only when the response carries a non-null PostMetas.
     */
    private void notifyPostMetasLoaded(PostMetas postMetas) {
        for (InteractionListener l : listeners) {
            l.onPostMetasLoaded(postMetas);
        }
    }

    /**
     * Reached from reloadH5Games only when the response carries a non-null game list.
     */
    private void notifyH5GamesLoaded(H5Games h5Games) {
        for (InteractionListener l : listeners) {
            l.onH5GamesLoaded(h5Games);
        }
    }

    /**
     * The meaning of zhiDingSize depends on the caller. reloadTopics passes the length of the list
     * it received, so 5 topics give 5. reloadSubscribeTopics passes the count field reported by
     * the server, which need not equal the list length.
     */
    private void notifyTopicsLoaded(Topics topics, int zhiDingSize) {
        for (InteractionListener l : listeners) {
            l.onTopicsLoaded(topics, zhiDingSize);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // extern inner call back //
    // /////////////////////////////////////////////////////////////////////////////////////////
    public static class InteractionListenerAdapter implements InteractionListener {

        /**
         * Every callback in this adapter is empty, so a listener can extend it and override only
         * the events it cares about.
         */
        @Override
        public void onStringEvent(String referType, long referId) {

        }

        @Override
        public void onStringRemoved(String referType, long referId) {

        }

        @Override
        public void onLikeChanged(TransformItemView view, long postId, boolean isLiked) {

        }

        @Override
        public void onPraiseChanged(TransformItemView view, long postId, boolean isPraised) {

        }

        @Override
        public void onCommentLikeChanged(View view, long postId, long commentId, boolean isLiked) {

        }

        @Override
        public void onCommentPraiseChanged(View view, long postId, long commentId, boolean isPraised) {

        }

        @Override
        public void onPostPublished(long mid) {

        }

        @Override
        public void onPostDeleted(long mid) {

        }

        @Override
        public void onCountChanged(long mid, int count, boolean isIncreased) {

        }

        @Override
        public void onCommentAdded(long mid, long cid) {

        }

        @Override
        public void onCommentDeleted(long mid, long cid) {

        }

        @Override
        public void onCountUpdated(long postId, int count) {

        }

        @Override
        public void onPostMetasLoaded(PostMetas postMetas) {

        }

        @Override
        public void onH5GamesLoaded(H5Games h5Games) {

        }

        @Override
        public void onTopicsLoaded(Topics topics, int zhiDingSize) {

        }

        @Override
        public void onItemUpdated(TransformItemView view, long postId, boolean isLike) {

        }

        @Override
        public void onItemStateChanged(TransformItemView view, long postId, boolean isCollected) {

        }
    }

    /**
     * Callbacks fired by the notify methods in registration order. The network actions map to
     * these methods as follows: like to onLikeChanged, unlike to onPraiseChanged, post upvote to
     * onItemUpdated, cancelled post upvote to onItemStateChanged, comment upvote to
     * onCommentLikeChanged, cancelled comment upvote to onCommentPraiseChanged.
     */
    public interface InteractionListener {
        /**
         * Within this class referType is one of "push", "user", "tag" or "zhiding", and referId is
         * the id that was followed.
         */
        public void onStringEvent(final String referType, final long referId);

        public void onStringRemoved(final String referType, final long referId);

        public void onLikeChanged(TransformItemView view, final long postId, final boolean isLiked);

        public void onPraiseChanged(TransformItemView view, final long postId, final boolean isPraised);

        public void onCommentLikeChanged(View view, final long postId, final long commentId, final boolean isLiked);

        public void onCommentPraiseChanged(View view, final long postId, final long commentId, final boolean isPraised);

        public void onPostPublished(long postId);

        public void onPostDeleted(long postId);

        /**
         * count and isIncreased come unchanged from whoever called changeCount; no network request
         * stands behind this event.
         */
        public void onCountChanged(long postId, int count, boolean isIncreased);

        public void onCommentAdded(long postId, long commentId);

        public void onCommentDeleted(long postId, long commentId);

        public void onCountUpdated(long postId, int count);

        public void onPostMetasLoaded(PostMetas postMetas);

        public void onH5GamesLoaded(H5Games h5Games);

        /**
         * zhiDingSize is the list length after a reloadTopics, and the server-reported count after
         * a reloadSubscribeTopics.
         */
        public void onTopicsLoaded(Topics topics, int zhiDingSize);

        public void onItemUpdated(TransformItemView view, final long itemId, final boolean isLike);

        public void onItemStateChanged(TransformItemView view, final long itemId, final boolean isCollected);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // global //
    // /////////////////////////////////////////////////////////////////////////////////////////
    public void changeCount(long postId, int count, boolean isIncreased) {
        // Pure relay with no network call. Code that changed a count locally calls this so every
        // listener sees the new value.
        notifyCountChanged(postId, count, isIncreased);
    }

    /**
     * Same relay as changeCount, but with an absolute count instead of a change and direction.
     */
    public void updateCount(long postId, int count) {
        notifyCountUpdated(postId, count);
    }

    /**
     * Entry point for the collect button. A null post is ignored. Without a live MainFragment
     * nothing happens, not even a login prompt. A logged-out user is sent to login and no request
     * is made. Otherwise post.isLiked() is passed as the current state, so setPostCollected
     * requests the opposite.
     */
    public void onPostLikeClicked(Activity activity, TransformItemView view, Post post) {
        Logger.d(TAG, "invokeOnPostLikeClickedWithVerify");

        if (post == null) {
            return;
        }

        MainFragment mainFragment = MainFragment.getInstance();
        if (mainFragment != null) {
            if (!mainFragment.isUserLogin()) {
                mainFragment.openLogin(activity);
            } else {
                setPostCollected(view, post.isLiked(), post.id);
            }
        }
    }

    /**
     * isCollected is the state before the tap: true sends unlikePost and false sends likePost,
     * both with the current token. The view is not changed here; it is only handed to listeners,
     * which update it after the server confirms. A null or unsuccessful response shows only a
     * failure toast, and a network error shows the text from ErrorMessages. Neither case notifies
     * listeners or sends analytics.
     */
    public void setPostCollected(final TransformItemView view, final boolean isCollected, final long postId) {
        final Context context = AppContextHolder.getContext();
        if (isCollected) {
            DailyApi.unlikePost(UserManager.getInstance().getToken(), postId, new ApiCallback<BooleanResult>() {
                @Override
                public void onSuccess(BooleanResult result) {
                    if (result != null && result.isSuccess()) {
                        ToastUtil.showToast(R.string.s_cancel_collect);
                        notifyPraiseChanged(view, postId, false);
                        // The analytics event is sent only after listeners have been told, and
                        // only for confirmed cancellations.
                        UmengReporter.onEvent("Action_UNLike");
                    } else {
                        ToastUtil.showToast(R.string.s_cancel_collect_fail);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                }
            });
        } else {
            DailyApi.likePost(UserManager.getInstance().getToken(), postId, new ApiCallback<BooleanResult>() {
                @Override
                public void onSuccess(BooleanResult result) {
                    if (result != null && result.isSuccess()) {
                        ToastUtil.showToast(R.string.s_add_collect_success);
                        notifyLikeChanged(view, postId, true);
                        UmengReporter.onEvent("Action_Like");
                    } else {
                        ToastUtil.showToast(R.string.s_add_collect_fail);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                }
            });
        }
    }

    /**
     * Uses the same gating as onPostLikeClicked: null post, missing MainFragment, then a login
     * check. It passes post.isPraised() as the current state to setPostPraised.
     */
    public void onPostPraiseClicked(Activity activity, TransformItemView view, Post post) {
        Logger.d(TAG, "invokeOnPostPraiseClickedWithVerify");

        if (post == null) {
            return;
        }

        MainFragment mainFragment = MainFragment.getInstance();
        if (mainFragment != null) {
            if (!mainFragment.isUserLogin()) {
                mainFragment.openLogin(activity);
            } else {
                setPostPraised(view, post.isPraised(), post.id);
            }
        }
    }

    /**
     * true sends cancelPostUpvote, answered with a BooleanResult. false sends upvotePost, whose
     * VideoCoinResult may carry a tip. Unlike setPostCollected, no analytics event is sent on
     * either path. Failures produce toasts only and leave listeners untouched.
     */
    public void setPostPraised(final TransformItemView view, final boolean isPraised, final long postId) {
        final Context context = AppContextHolder.getContext();
        if (isPraised) {
            DailyApi.cancelPostUpvote(UserManager.getInstance().getToken(), postId, new ApiCallback<BooleanResult>() {
                @Override
                public void onSuccess(BooleanResult result) {
                    if (result != null && result.isSuccess()) {
                        ToastUtil.showToast(R.string.s_cancel_praise);
                        notifyItemStateChanged(view, postId, false);
                    } else {
                        ToastUtil.showToast(R.string.s_cancel_praise_fail);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                }
            });
        } else {
            DailyApi.upvotePost(UserManager.getInstance().getToken(), postId, new ApiCallback<VideoCoinResult>() {
                @Override
                public void onSuccess(VideoCoinResult result) {
                    if (result != null && result.isSuccess()) {
                        ToastUtil.showToast(R.string.s_add_praise_success);
                        // Listeners are updated before the reward tip, so a tip overlay appears on
                        // top of the already refreshed item.
                        notifyItemUpdated(view, postId, true);
                        showPraiseResult(result);
                    } else {
                        ToastUtil.showToast(R.string.s_add_praise_fail);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                }
            });
        }
    }

    /**
     * Only commentId goes to the server. postId and view are forwarded to listeners so they can
     * find the comment inside its post. Success and rejection toasts appear only when
     * AppConfig.SHOW_ACTION_TOAST is set, but network errors always show a toast.
     */
    public void setCommentLiked(final TransformItemView view, final long postId, final long commentId,
            final boolean isLiked) {
        final Context context = AppContextHolder.getContext();
        if (isLiked) {
            DailyApi.cancelCommentUpvote(UserManager.getInstance().getToken(), commentId, new ApiCallback<BooleanResult>() {
                @Override
                public void onSuccess(BooleanResult result) {
                    if (result != null && result.isSuccess()) {
                        if (AppConfig.SHOW_ACTION_TOAST) {
                            ToastUtil.showToast(R.string.s_comment_unup_succ);
                        }
                        notifyCommentPraiseChanged(view, postId, commentId, false);
                    } else {
                        if (AppConfig.SHOW_ACTION_TOAST) {
                            ToastUtil.showToast(R.string.s_comment_unup_fail);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                }
            });
        } else {
            DailyApi.upvoteComment(UserManager.getInstance().getToken(), commentId, new ApiCallback<VideoCoinResult>() {
                @Override
                public void onSuccess(VideoCoinResult result) {
                    if (result != null && result.isSuccess()) {
                        if (AppConfig.SHOW_ACTION_TOAST) {
                            ToastUtil.showToast(R.string.s_comment_up_succ);
                        }
                        notifyCommentLikeChanged(view, postId, commentId, true);
                        // Comment upvotes return a VideoCoinResult like post upvotes, so the same
                        // optional tip is shown after the broadcast.
                        showPraiseResult(result);
                    } else {
                        if (AppConfig.SHOW_ACTION_TOAST) {
                            ToastUtil.showToast(R.string.s_comment_up_fail);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                }
            });
        }
    }

    /**
     * Toggles the "push" subscription for a user through the shared follow and unfollow endpoints.
     * The optional callback gets onSuccess for any server response, including a null or
     * unsuccessful one, so callers must check the result themselves. Network errors reach
     * callback.onError after the error toast.
     */
    public void setUserPushed(final boolean isPusted, final long userId,
            final ApiCallback<BooleanResult> callback) {
        final Context context = AppContextHolder.getContext();
        if (isPusted) {
            DailyApi.unfollow(UserManager.getInstance().getToken(), "push", userId,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_unpush_user_succ));
                                }
                                notifyStringRemoved("push", userId);
                            } else {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_unpush_user_fail));
                                }
                            }
                            // Runs after the listener broadcast, so listeners already show the new
                            // state when the caller's callback runs.
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
        } else {
            DailyApi.follow(UserManager.getInstance().getToken(), "push", userId,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_push_user_succ));
                                }
                                notifyStringEvent("push", userId);
                            } else {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_push_user_fail));
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as setUserPushed with refer type "tag". Through notifyStringEvent and
     * notifyStringRemoved, a confirmed change also reloads the followed topics, and a follow
     * additionally reports the subscribe statistic to the main fragment.
     */
    public void setTopicFollowed(final boolean isTopiced, final long topicId,
            final ApiCallback<BooleanResult> callback) {
        final Context context = AppContextHolder.getContext();
        if (isTopiced) {
            DailyApi.unfollow(UserManager.getInstance().getToken(), "tag", topicId,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_unfollow_topic_succ));
                                }
                                notifyStringRemoved("tag", topicId);
                            } else {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_unfollow_topic_fail));
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
        } else {
            DailyApi.follow(UserManager.getInstance().getToken(), "tag", topicId,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_follow_topic_succ));
                                }
                                notifyStringEvent("tag", topicId);
                            } else {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_follow_topic_fail));
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as setUserPushed with refer type "user". Beyond the listener broadcast and the
     * optional callback there are no extra side effects.
     */
    public void setUserFollowed(final boolean isFollowed, final long userId,
            final ApiCallback<BooleanResult> callback) {
        final Context context = AppContextHolder.getContext();
        if (isFollowed) {
            DailyApi.unfollow(UserManager.getInstance().getToken(), "user", userId,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_unfollow_user_succ));
                                }
                                notifyStringRemoved("user", userId);
                            } else {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_unfollow_user_fail));
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
        } else {
            DailyApi.follow(UserManager.getInstance().getToken(), "user", userId,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_follow_user_succ));
                                }
                                notifyStringEvent("user", userId);
                            } else {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(context.getString(R.string.s_follow_user_fail));
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
        }
    }

    /**
     * Pins or unpins a topic by following or unfollowing with refer type "zhiding". Because that
     * is not "tag", neither path reloads the topic list here. Toasts pass resource ids directly
     * instead of resolving strings through the context, and each confirmed change logs an
     * Action_Click analytics event.
     */
    public void setTopicPinned(final boolean isTopped, final long topicId,
            final ApiCallback<BooleanResult> callback) {
        final Context context = AppContextHolder.getContext();
        if (isTopped) {
            DailyApi.unfollow(UserManager.getInstance().getToken(), "zhiding", topicId,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(R.string.s_unfollow_zhiding_topic_succ);
                                }
                                notifyStringRemoved("zhiding", topicId);
                                // Logged only for a confirmed unpin, after listeners have been
                                // notified, so a rejected request leaves no analytics trace.
                                UmengReporter.onEventWithParams("Action_Click",
                                        AnalyticsParams.pvParams("话题列表-取消置顶"));
                            } else {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(R.string.s_unfollow_zhiding_topic_fail);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
        } else {
            DailyApi.follow(UserManager.getInstance().getToken(), "zhiding", topicId,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(R.string.s_follow_zhiding_topic_succ);
                                }
                                notifyStringEvent("zhiding", topicId);
                                UmengReporter.onEventWithParams("Action_Click",
                                        AnalyticsParams.pvParams("话题列表-置顶按钮"));
                            } else {
                                if (AppConfig.SHOW_ACTION_TOAST) {
                                    ToastUtil.showToast(R.string.s_follow_zhiding_topic_fail);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
        }
    }

    /**
     * Single boolean outcome used by the comment, post, metadata, experience and game methods.
     * false is delivered on network errors and, except in loadPostMetas, on rejected responses
     * too.
     */
    public interface ActionCallback {
        public void onResult(boolean result);
    }

    /**
     * Posts a comment, or a reply when replyCommentId is set; content, images and replyCommentId
     * go to postComment unchanged. On success the order is: toast, onCommentAdded with commentId
     * -1, callback true, then the Action_Comment analytics event.
     */
    public void submitComment(final Activity activity, final long postId, String content,
            ArrayList<String> imgs, long replyCommentId, final ActionCallback callback) {
        final Context context = AppContextHolder.getContext();
        DailyApi.postComment(UserManager.getInstance().getToken(), postId, content, imgs,
                replyCommentId, new ApiCallback<BooleanResult>() {
                    @Override
                    public void onSuccess(BooleanResult result) {
                        if (result != null && result.isSuccess()) {
                            ToastUtil.showToast(context.getString(R.string.s_comment_succ));
                            notifyCommentAdded(postId, -1);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                            UmengReporter.onEvent("Action_Comment");
                        } else {
                            // On rejection, the server's message replaces the default text when
                            // present. It is shown in a one-button dialog when an activity was
                            // given, otherwise as a toast, and the callback then gets false.
                            String message = context.getString(R.string.s_comment_fail);
                            if (result != null && result.hasMessage()) {
                                message = result.message;
                            }
                            if (activity != null) {
                                String btnText = activity.getString(R.string.s_dialog_button_text_sure);
                                DialogUtils.showAlertDialogWithButtons(activity, 1,
                                        message, "", btnText, "", true, null);
                            } else {
                                ToastUtil.showToast(message);
                            }
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * A null comment sends id 0 to the server. A null post makes the broadcast carry postId 0.
     * Rejections and network errors both toast and call back false without notifying listeners.
     */
    public void deleteComment(final Post post, final Comment comment, final ActionCallback callback) {
        final Context context = AppContextHolder.getContext();
        DailyApi.deleteComment(UserManager.getInstance().getToken(),
                comment != null ? comment.id : 0, new ApiCallback<BooleanResult>() {
                    @Override
                    public void onSuccess(BooleanResult result) {
                        if (result != null && result.isSuccess()) {
                            ToastUtil.showToast(context.getString(R.string.s_comment_delete_succ));
                            notifyCommentDeleted(post != null ? post.id : 0, comment != null ? comment.id
                                    : 0);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            ToastUtil.showToast(context.getString(R.string.s_comment_delete_fail));
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Creates a post through createActivityPost with video, duration and thumbnail width. A null
     * text is sent as an empty string, while pretext and video are passed unchanged. Success
     * broadcasts onPostPublished(-1), calls back true and logs Action_Post with shootParams.
     * Rejections behave like submitComment.
     */
    public void publishPost(final Activity activity, long topicId, String pretext, String text,
            String video, int duration, int videoThumbnailWidth, ActionCallback callback) {
        final Context context = AppContextHolder.getContext();
        DailyApi.createActivityPost(UserManager.getInstance().getToken(), topicId, pretext,
                text == null ? "" : text, video, duration, videoThumbnailWidth,
                new ApiCallback<BooleanResult>() {
                    @Override
                    public void onSuccess(BooleanResult result) {
                        if (result != null && result.isSuccess()) {
                            ToastUtil.showToast(context.getString(R.string.s_post_publish_succ));
                            notifyPostPublished(-1);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                            UmengReporter.onEventWithParams("Action_Post",
                                    AnalyticsParams.shootParams("发布成功"));
                        } else {
                            String message = context.getString(R.string.s_post_publish_fail);
                            if (result != null && result.hasMessage()) {
                                message = result.message;
                            }
                            if (activity != null) {
                                String btnText = activity.getString(R.string.s_dialog_button_text_sure);
                                DialogUtils.showAlertDialogWithButtons(activity, 1,
                                        message, "", btnText, "", true, null);
                            } else {
                                ToastUtil.showToast(message);
                            }
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Creates an image post through createPost, sending a null content as an empty string. Success
     * mirrors publishPost but logs Action_Post with postParams.
     */
    public void publishPostWithImages(final Activity activity, ArrayList<String> imgs, String title,
            String content, long topicId, int width, int height, final ActionCallback callback) {
        final Context context = AppContextHolder.getContext();

        DailyApi.createPost(UserManager.getInstance().getToken(), imgs, title, content == null ? ""
                : content, topicId, width, height, new ApiCallback<BooleanResult>() {
            @Override
            public void onSuccess(BooleanResult result) {
                if (result != null && result.isSuccess()) {
                    ToastUtil.showToast(context.getString(R.string.s_post_publish_succ));
                    notifyPostPublished(-1);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    UmengReporter.onEventWithParams("Action_Post",
                            AnalyticsParams.postParams("发布成功"));
                } else {
                    String message = context.getString(R.string.s_post_publish_fail);
                    if (result != null && result.hasMessage()) {
                        message = result.message;
                    }
                    // Unlike publishPost and submitComment, there is no toast fallback here. With
                    // a null activity the rejection message is not shown at all, and only the
                    // callback learns of the failure.
                    if (activity != null) {
                        String btnText = activity.getString(R.string.s_dialog_button_text_sure);
                        DialogUtils.showAlertDialogWithButtons(activity, 1,
                                message, "", btnText, "", true, null);
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * post must not be null: its id is read before the request is sent. After a confirmed
     * deletion, listeners get the id, the callback gets true, and then the analytics label is
     * chosen by post.isVideo().
     */
    public void deletePost(final Post post, final ActionCallback callback) {
        final Context context = AppContextHolder.getContext();
        DailyApi.deletePost(UserManager.getInstance().getToken(), post.id,
                new ApiCallback<PostDeleteResult>() {
                    @Override
                    public void onSuccess(PostDeleteResult result) {
                        if (result != null && result.isSuccess()) {
                            ToastUtil.showToast(context.getString(R.string.s_post_delete_succ));
                            notifyPostDeleted(post.id);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                            if (post.isVideo()) {
                                UmengReporter.onEventWithParams("Action_Post",
                                        AnalyticsParams.shootParams("删除"));
                            } else {
                                UmengReporter.onEventWithParams("Action_Post",
                                        AnalyticsParams.postParams("删除"));
                            }
                        } else {
                            ToastUtil.showToast(context.getString(R.string.s_post_delete_fail));
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.showToast(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * A null or empty id list sends no request and never invokes the callback. A response calls
     * back true even when it carries no metadata. The metadata itself reaches screens only through
     * onPostMetasLoaded, never through the callback. Network errors call back false without a
     * toast.
     */
    public void loadPostMetas(ArrayList<Long> mids, final ActionCallback callback) {
        if (mids != null && !mids.isEmpty()) {
            DailyApi.getPostMetas(UserManager.getInstance().getToken(), mids,
                    new ApiCallback<PostMetasResult>() {
                        @Override
                        public void onSuccess(PostMetasResult result) {
                            if (result != null && result.postMetas != null) {
                                notifyPostMetasLoaded(result.postMetas);
                            }
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });
        }
    }

    /**
     * A response counts as success only when a cached user exists and the result holds an
     * expExchange. In that case exp and rexp are overwritten and the modified user is passed to
     * UserManager.updateUserInfo before the callback gets true. Every other outcome shows the
     * failure toast and calls back false.
     */
    public void exchangeExp(final ActionCallback callback) {
        DailyApi.exchangeExp(UserManager.getInstance().getToken(), new ApiCallback<ExpExchangeResult>() {
            @Override
            public void onError(VolleyError error) {
                ToastUtil.showToast(AppContextHolder.getContext().getString(R.string.s_user_exp_exchange_fail));
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onSuccess(ExpExchangeResult result) {
                // 刷新界面
                Context context = AppContextHolder.getContext();
                User user = UserManager.getInstance().getUser();
                if (user != null && result != null && result.expExchange != null) {
                    ToastUtil.showToast(context.getString(R.string.s_user_exp_exchange_succ));
                    // The level is replaced only when the cached user already has one, so a user
                    // whose level is null keeps a null level after the exchange.
                    if (user.level != null) {
                        user.level = result.expExchange.level;
                    }
                    user.exp = result.expExchange.exp;
                    user.rexp = result.expExchange.rexp;
                    UserManager.getInstance().updateUserInfo(user);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    ToastUtil.showToast(context.getString(R.string.s_user_exp_exchange_fail));
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * A null game sends no request and never invokes the callback. Errors and rejections are only
     * logged, with no toast. On success the played games list is reloaded and the callback gets
     * true immediately, without waiting for that reload.
     */
    public void playH5Game(H5Game h5Game, final ActionCallback callback) {
        if (h5Game != null) {
            DailyApi.playGame(UserManager.getInstance().getToken(), h5Game.id,
                    new ApiCallback<BooleanResult>() {
                        @Override
                        public void onError(VolleyError error) {
                            Logger.d(TAG, "invokeOnH5GamePlay NOT OK, error = " + error.toString());
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void onSuccess(BooleanResult result) {
                            if (result != null && result.isSuccess()) {
                                reloadH5Games();
                                Logger.d(TAG, "invokeOnH5GamePlay OK");
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            } else {
                                Logger.d(TAG, "invokeOnH5GamePlay NOT OK");
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Forwards a response only when both the result and its game list are non-null. Null responses
     * and network errors never reach the callback, so callers cannot detect a failed load.
     */
    public void loadH5Games(final ApiCallback<H5GamesResult> callback) {
        DailyApi.getPlayedGames(UserManager.getInstance().getToken(),
                new ApiCallback<H5GamesResult>() {

                    @Override
                    public void onSuccess(H5GamesResult result) {
                        if (result != null && result.h5Games != null) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }

                });
    }

    /**
     * Chains loadH5Games and broadcasts the list to listeners. Its onError never runs, because
     * loadH5Games does not forward errors.
     */
    public void reloadH5Games() {
        loadH5Games(new ApiCallback<H5GamesResult>() {

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(H5GamesResult result) {
                if (result != null && result.h5Games != null) {
                    notifyH5GamesLoaded(result.h5Games);
                }
            }
        });
    };

    /**
     * Fetches the followed topics and broadcasts them with the list length as zhiDingSize. Every
     * "tag" follow or unfollow runs this through notifyStringEvent or notifyStringRemoved.
     * Failures are silent.
     */
    public void reloadTopics() {
        loadTopics(new ApiCallback<TopicsResult>() {

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(TopicsResult result) {
                if (result != null && result.topics != null) {
                    notifyTopicsLoaded(result.topics, result.topics.size());
                }
            }
        });
    };

    /**
     * Same pattern as reloadTopics, but with the newer subscription endpoint. The count is taken
     * from the server response instead of from the list length.
     */
    public void reloadSubscribeTopics() {
        loadSubscribeTopics(new ApiCallback<SubscribeTopicsResult>() {

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(SubscribeTopicsResult result) {
                if (result != null && result.subScribeTopics != null
                        && result.subScribeTopics.topics != null) {
                    notifyTopicsLoaded(result.subScribeTopics.topics, result.subScribeTopics.count);
                }
            }
        });
    };

    /**
     * Requests the current user's followed tags with the fixed arguments 1 and 20. The callback
     * receives only responses with a non-null topic list. Errors are swallowed, and a null
     * callback simply drops the result.
     */
    public void loadTopics(final ApiCallback<TopicsResult> callback) {
        UserManager userManager = UserManager.getInstance();
        DailyApi.getFollowingTags(userManager.getToken(), userManager.getId(),
                1, 20,
                new ApiCallback<TopicsResult>() {

                    @Override
                    public void onSuccess(TopicsResult result) {
                        if (result != null && result.topics != null && callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
    }

    /**
     * The response must carry both the subScribeTopics wrapper and its topics list to be
     * forwarded. Anything else, including a network error, leaves the callback uncalled.
     */
    public void loadSubscribeTopics(final ApiCallback<SubscribeTopicsResult> callback) {
        UserManager userManager = UserManager.getInstance();
        DailyApi.getNewFollowingTags(userManager.getToken(), new ApiCallback<SubscribeTopicsResult>() {

                    @Override
                    public void onSuccess(SubscribeTopicsResult result) {
                        if (result != null && result.subScribeTopics != null
                                && result.subScribeTopics.topics != null && callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
    }

    /**
     * Null is ignored, and so is a listener already present by equals. Registering the same screen
     * twice therefore still delivers each event to it only once.
     */
    public void addListener(InteractionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Null or unknown listeners are ignored. Because addListener prevents duplicates, removing
     * once is enough to stop all further events to that listener.
     */
    public void removeListener(InteractionListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Shows the reward tip's message and detail through AppNavigator only when the result, its
     * data and its tip are all present. Otherwise nothing beyond the earlier success toast is
     * shown.
     */
    private void showPraiseResult(VideoCoinResult result) {
        if (result != null && result.data != null && result.data.tip != null) {
            AppNavigator.showResultToast(result.data.tip.message, result.data.tip.detail);
        }
    }
}
