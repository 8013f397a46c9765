/*
 * Shows how many topics the user subscribes to, with up to four cover images, and opens the user's
 * followed list when tapped. load stores the param and requests the followed tags; its callback
 * stores the topics and count, and buildView inflates the layout and fills it through setData.
 * buildView also registers a login listener that asks InteractionManager to reload subscribed
 * topics, and an InteractionManager listener whose onTopicsLoaded updates the topics and count and
 * rebuilds. mReleased, set by releaseView and cleared by load, decides whether buildView registers
 * them.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.SubscribeTopicsResult;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;

import in.srain.cube.image.ImageLoader;

public class TopicHaveSubscribeTopView extends LinearLayout implements HeaderView {
    private TextView topicCountTv;
    private RelativeLayout ivBox;
    /**
     * Total subscribed count shown in the text; it can exceed mTopics.size(), which caps how many
     * covers are drawn.
     */
    private int mCount = 0;
    private HeaderParam mHeadParam;
    private ImageLoader mImageLoader;
    private ImageView topicIv1;
    private ImageView topicIv2;
    private ImageView topicIv3;
    private ImageView topicIv4;
    private Topics mTopics;
    /**
     * One config object is shared by every setImage call and overwritten field by field each time.
     */
    private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
    private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120)
            .setLoadingResId(R.drawable.cover_default_120).build();
    private Context mContext;
    private boolean mReleased = false;

    private InteractionManager.InteractionListenerAdapter mOperateChangeListener = new InteractionManager.InteractionListenerAdapter() {
        @Override
        public void onTopicsLoaded(Topics topics, int totalCount) {
            // A null list leaves mTopics unchanged, so the visibility chosen below follows the
            // previously loaded topics.
            if (topics != null) {
                setTopicData(topics);
            }
            if (mTopics == null || mTopics.isEmpty()) {
                removeAllViews();
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
            // Only a non-null, non-empty list takes the server total and rebuilds; an empty list
            // has already zeroed mCount in setTopicData and been hidden above.
            if (topics != null && !mTopics.isEmpty()) {
                mCount = totalCount;
                Log.d("mCount=", "" + mCount);
                buildView();
            }
        }
    };


    private UserManager.UserListenerAdapter onUserSessionChangeListener = new UserManager.UserListenerAdapter() {
        @Override
        public void onUserLoggedIn(User user) {
            InteractionManager.getInstance().reloadSubscribeTopics();
        }
    };

    public TopicHaveSubscribeTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    public TopicHaveSubscribeTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public TopicHaveSubscribeTopView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void setTopicData(Topics topics) {
        mTopics = topics;
        // An absent or empty list also resets the count to 0, so the text reads zero and no cover
        // slot is filled.
        if (topics == null || topics.isEmpty()) {
            mCount = 0;
        }
    }

    @Override
    public void buildView() {
        if (mTopics == null || mTopics.isEmpty()) {
            removeAllViews();
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        // Runs in both cases, so a hidden header still holds a freshly inflated layout with the
        // current count.
        removeAllViews();
        // Inflated with the constructor's context and no parent, then added with LinearLayout's
        // default layout params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.have_subscribe_top_view, null, false);
        topicCountTv = (TextView) itemView.findViewById(R.id.subscribe_topic_count_tv);
        ivBox = (RelativeLayout) itemView.findViewById(R.id.iv_box);
        topicIv1 = (ImageView) ivBox.findViewById(R.id.topic_iv_1);
        topicIv2 = (ImageView) ivBox.findViewById(R.id.topic_iv_2);
        topicIv3 = (ImageView) ivBox.findViewById(R.id.topic_iv_3);
        topicIv4 = (ImageView) ivBox.findViewById(R.id.topic_iv_4);
        setData();
        addChildViewTo(itemView);
        // Listeners are registered on each build unless the view was released; releaseView
        // removes them.
        if (!mReleased) {
            UserManager.getInstance().addUserListener(onUserSessionChangeListener);
            InteractionManager.getInstance().addListener(mOperateChangeListener);
        }
        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(getUIType(), "话题列表入口")));
                // Opens the followed tab for whoever UserManager reports as the current user at
                // tap time.
                AppNavigator.showUserTabFollowed(UserManager.getInstance().getUser());
            }
        });
    }

    /**
     * Empty string until load has stored a param; used as the analytics source.
     */
    public String getUIType() {
        return mHeadParam == null ? "" : mHeadParam.mUIType;
    }

    /**
     * The count is formatted as a string. Up to four cover slots are filled in reverse list order:
     * mCount 2 puts topic 1 in slot 0 and topic 0 in slot 1; mCount 4 or more puts topics 3, 2, 1,
     * 0 in slots 0 to 3. If mTopics holds fewer entries, only that many slots are filled.
     */
    private void setData() {
        topicCountTv.setText(String.format(mContext.getResources().getString(R.string.s_subscribe_topic_num), "" + mCount));
        // mCount is tested first, so with a count of 0 the loop stops before mTopics is read.
        for (int i = 0; i < mCount && i < mTopics.size(); i++) {
            if (i < 4) {
                int index;
                // shown is the number of slots to fill, the smallest of 4, mCount and the list
                // size; for example mCount 6 with 3 topics gives 3, drawing topics 2, 1, 0.
                int shown = Math.min(Math.min(mCount, 4), mTopics.size());
                index = shown - i - 1;
                ivBox.getChildAt(i).setVisibility(View.VISIBLE);
                setImage((ImageView) ivBox.getChildAt(i), mTopics.get(index).cover);
            }
        }
    }

    private void addChildViewTo(View view) {
        addView(view);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }


    @Override
    public void releaseView() {
        // Set before unregistering so a rebuild from a late callback does not register the
        // listeners again.
        mReleased = true;
        removeAllViews();
        UserManager.getInstance().removeUserListener(onUserSessionChangeListener);
        InteractionManager.getInstance().removeListener(mOperateChangeListener);
        if (mImageLoader != null) {
            mImageLoader = null;
        }
    }


    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        setVisibility(View.GONE);
    }


    private void setImage(final ImageView imageView, final String cover) {
        mDisplayConfig.type = 1;
        mDisplayConfig.url = cover;
        mDisplayConfig.imageView = imageView;
        mDisplayConfig.options = options;
        ImageLoader2.display(getContext(), mDisplayConfig);
    }

    @Override
    public void load(final HeaderParam mHeadParam) {
        if (mHeadParam != null) {
            // Cleared so the buildView run by the callback registers the listeners again after an
            // earlier releaseView.
            mReleased = false;
            this.mHeadParam = mHeadParam;
            DailyApi.getNewFollowingTags(UserManager.getInstance().getToken(), new ApiCallback<SubscribeTopicsResult>() {
                @Override
                public void onErrorResponse(final VolleyError e) {
                    // Clearing the topics also zeroes mCount, so buildView leaves the header
                    // hidden with a zero count and no covers.
                    setTopicData(null);
                    buildView();
                }

                @Override
                public void onResponse(final SubscribeTopicsResult result) {
                    // setTopicData(null) first drops earlier topics and zeroes mCount; the server
                    // count is then written before the list is stored, and storing an empty list
                    // resets it to 0 again.
                    setTopicData(null);
                    if (result != null) {
                        if (result.subScribeTopics != null) {
                            mCount = result.subScribeTopics.count;
                            if (result.subScribeTopics.topics != null) {
                                setTopicData(result.subScribeTopics.topics);
                            }
                        }
                    }
                    buildView();
                }

            });
        }
    }
}
