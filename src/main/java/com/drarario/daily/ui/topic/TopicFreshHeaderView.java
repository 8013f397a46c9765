/*
 * Shows a short list of fresh topics as a list header, with follow and push-reminder controls.
 * load stores the UI type and subscribe source and requests the list; the callback stores the
 * topics, and buildView either hides the header or inflates a list backed by a new
 * TopicTransformAdapter. Taps on a row or its content open the topic through TopicTransformHelper.
 * The subscribe button toggles follow state through InteractionManager and, after a successful new
 * follow, notifies the click listener and shows the push-reminder popup. mOperateChangeListener is
 * registered in buildView, removed in releaseView, and updates follow and push state in the
 * adapter from tag and push events.
 */
package com.drarario.daily.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.topic.adapter.TopicItemListener;
import com.drarario.daily.ui.topic.adapter.TopicTransformAdapter;
import com.drarario.daily.ui.topic.adapter.TopicTransformHelper;
import com.drarario.daily.ui.topic.adapter.TopicTransformTypeAdapter;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.FixHeightListview;
import com.drarario.daily.view.PushRemindPopupWindow;

import in.srain.cube.image.ImageLoader;

public class TopicFreshHeaderView extends LinearLayout implements HeaderView {

    private static final String TAG = TopicFreshHeaderView.class.getSimpleName();

    /**
     * Recreated by each buildView that has topics; null before that and after releaseView, which
     * is why every listener callback checks it.
     */
    private TopicTransformAdapter mTransformAdapter;

    private Topics mPosts;

    private ImageLoader mImageLoader;

    /**
     * Created in buildView from the view's context cast to Activity, so this header must live in
     * an Activity context or the cast throws ClassCastException.
     */
    private PushRemindPopupWindow pushPopupWindow;

    private FreshHeaderClickListener onHeaderTopViewClickListener;

    public Tag tag;

    public String mUIType;

    public String mReadFrom;

    public String mSubsFrom;

    private InteractionManager.InteractionListenerAdapter mOperateChangeListener = new InteractionManager.InteractionListenerAdapter() {

        @Override
        public void onLikeChanged(TransformItemView itemNode, long postId, boolean liked) {
            if (mTransformAdapter != null) {
            }
        }

        @Override
        public void onPraiseChanged(TransformItemView itemNode, long postId, boolean Praised) {
            if (mTransformAdapter != null) {
            }
        }

        @Override
        public void onCommentAdded(long postId, long commentId) {
            if (mTransformAdapter != null) {
            }
        }

        @Override
        public void onPostPublished(long postId) {
        }

        @Override
        public void onPostDeleted(long postId) {
            if (mTransformAdapter != null) {
            }
        }

        @Override
        public void onPostMetasLoaded(PostMetas postMetas) {
            Logger.d(TAG, "onMetaInfoUpdate");
            if (mTransformAdapter != null && postMetas != null) {
            }
        }

        // Event names are matched ignoring case: tag events set the followed state and push events
        // set the push state for the id in arg.
        @Override
        public void onStringEvent(String event, long arg) {
            if (mTransformAdapter != null) {
                //关注
                if ("tag".equalsIgnoreCase(event)) {
                    mTransformAdapter.updateFollowState(null, arg, true);
                }

                //推送
                if ("push".equalsIgnoreCase(event)) {
                    mTransformAdapter.updatePushState(arg, true);
                }
            }
        }

        // Mirror of onStringEvent that clears the followed or push state instead of setting it.
        @Override
        public void onStringRemoved(String event, long arg) {
            if (mTransformAdapter != null) {
                //取消关注
                if ("tag".equalsIgnoreCase(event)) {
                    mTransformAdapter.updateFollowState(null, arg, false);
                }
                //取消推送
                if ("push".equalsIgnoreCase(event)) {
                    mTransformAdapter.updatePushState(arg, false);
                }
            }
        }

    };

    public TopicFreshHeaderView(Context context) {
        this(context, null);
    }

    public TopicFreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.removeAllViews();
        this.setVisibility(View.GONE);
    }


    private void addChildViewTo(View view) {
        addView(view);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Rebinds every item from position 0 to the current count; does nothing before buildView has
     * created the adapter or after releaseView.
     */
    public void refreshPosts() {
        if (mTransformAdapter != null) {
            mTransformAdapter.refreshRange(0, mTransformAdapter.getCount());
            mTransformAdapter.setBindOnScrollStateIdle(true, TAG);
        }
    }

    public void setPosts(Topics posts) {
        this.mPosts = posts;
    }

    @Override
    public void releaseView() {
        this.removeAllViews();
        if (mImageLoader != null) {
            mImageLoader = null;
        }
        // The listener is unregistered before its field is nulled; the reverse order would pass
        // null to removeListener and leave the old instance registered.
        InteractionManager.getInstance().removeListener(mOperateChangeListener);
        if (mOperateChangeListener != null) {
            mOperateChangeListener = null;
        }
        if (mTransformAdapter != null) {
            mTransformAdapter = null;
        }
        // A subscribe response that arrives after this point finds the popup null and skips
        // showing it.
        if (pushPopupWindow != null) {
            pushPopupWindow = null;
        }
    }

    @Override
    public void buildView() {
        // Both fetch callbacks end here, so an error or empty response leaves the header empty and
        // GONE.
        if (this.mPosts == null || this.mPosts.isEmpty()) {
            this.removeAllViews();
            this.setVisibility(View.GONE);
        } else {
            this.removeAllViews();
            this.setVisibility(View.VISIBLE);
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_header_fresh_topic, null);
            // A new popup is built on each rebuild; the subscribe callback reads this field when
            // the response arrives, not when the row was tapped.
            pushPopupWindow = new PushRemindPopupWindow((Activity) getContext());

            final View moreView = view.findViewById(R.id.topic_more);
            moreView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    //打开fresh主页
                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(mUIType, "新鲜话题-更多")));
                    AppNavigator.showDiscoverTab(350);
                }
            });

            FixHeightListview listView = (FixHeightListview) view.findViewById(R.id.listview);
            // Each build creates its own adapter, replacing the one mOperateChangeListener and
            // refreshPosts work on.
            mTransformAdapter = new TopicTransformAdapter(getContext(), mImageLoader);
            mTransformAdapter.setPullEnable(false);

            mTransformAdapter.setOnItemClickListener(new TopicItemListener() {
                @Override
                public void onItemClick(View view, TopicTransform topicTransform) {
                    // onItemClick ignores taps with a null view or item, while onContentClick
                    // below passes its arguments on without checks.
                    if (view != null && topicTransform != null) {
                        TopicTransformHelper.openTopic(FSMain.getInstance(), view, topicTransform, mUIType);
                    }
                }

                @Override
                public void onContentClick(View item, View contentView, TopicTransform topicTransform, String text) {
                    TopicTransformHelper.openTopic(FSMain.getInstance(), item, topicTransform, mUIType);
                }

                @Override
                public void onSubscribeClick(View view, final View contentView, final ImageView push, final TopicTransform topicTransform, String text) {
                    // hasTopic guards the topic.id and isFollowed reads that follow.
                    if (topicTransform != null && topicTransform.hasTopic()) {
                        // followed holds the state before the toggle; it is captured so the
                        // response callback can check the state the topic had when tapped.
                        final boolean followed = topicTransform.topic.isFollowed();
                        if (!followed) {
                            // The subscribe source is recorded only when the topic was not
                            // followed at tap time.
                            UmengReporter.setSubscribeFrom("发现页-新鲜话题");
                        }
                        InteractionManager.getInstance().setTopicFollowed(followed, topicTransform.topic.id, new ApiCallback<BooleanResult>() {
                            @Override
                            public void onErrorResponse(VolleyError e) {

                            }

                            @Override
                            public void onResponse(BooleanResult result) {
                                // The listener and popup act only on a successful result for a
                                // topic that was not followed when tapped; unfollowing shows
                                // nothing.
                                if (result != null && result.isSuccess() && !followed) {
                                    if (onHeaderTopViewClickListener != null) {
                                        onHeaderTopViewClickListener.onPushIconClick(push);
                                    }
                                    if (pushPopupWindow != null) {
                                        pushPopupWindow.setTopic(topicTransform);
                                        pushPopupWindow.toggleAt(contentView);
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // Topics are converted into adapter items with the given item type before the adapter
            // is attached to the list.
            mTransformAdapter.replaceData(TopicTransformTypeAdapter.fromTopics(mPosts, "item_with_subscribe_big", false));
            listView.setAdapter(mTransformAdapter);
            addChildViewTo(view);

            // Registered only after the adapter exists, so incoming tag and push events have rows
            // to update.
            InteractionManager.getInstance().addListener(mOperateChangeListener);
        }
    }

    @Override
    public void load(HeaderParam headParam) {
        // A null param is ignored; otherwise the header stays as it is until the fetch callback
        // calls buildView.
        if (headParam != null) {
            mUIType = headParam.mUIType;
            mSubsFrom = headParam.mSubsFrom;
            fetchFreshTopics();
        }
    }

    private void fetchFreshTopics() {
        DailyApi.getTagFreshList(UserManager.getInstance().getToken(), new ApiCallback<TopicsResult>() {

            @Override
            public void onErrorResponse(VolleyError e) {
                setPosts(null);
                buildView();
            }

            @Override
            public void onResponse(TopicsResult result) {
                // Cleared first so topics from an earlier load don't survive a response without a
                // topic list.
                setPosts(null);
                if (result != null) {
                    if (result.topics != null) {
                        setPosts(result.topics);
                    }
                }
                buildView();
            }
        });
    }

    //话题回调
    public interface FreshHeaderClickListener {
        void onTopicClick(View view, Topic topic);

        /**
         * Called with the row's push icon after a successful follow, before the popup is shown.
         */
        void onPushIconClick(ImageView push);
    }

    public void setHeaderTopViewClickListener(FreshHeaderClickListener listener) {
        this.onHeaderTopViewClickListener = listener;
    }
}
