/*
 * Renders a feed row that shows a titled, horizontally scrolling list of recommended topics, plus
 * a more link that opens the hottest-topics screen. initView builds the RecyclerView and its
 * TransformAdapter and registers a listener with the InteractionManager singleton.
 * applyItemTransformTo later hands the Transform's topics to that adapter, together with the page
 * source and a statistics tag built from mSubsFrom. Follow and unfollow events of type "tag" are
 * forwarded through the listener to the adapter's updateFollowState without a rebind.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.InsertRecommendTopic;
import com.drarario.daily.api.model.InsertTransform;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.image.shape.ImageShapes;

public class TransformItemInsertRecommendTopicsView extends TransformItemView {

    private static final String TAG = TransformItemInsertRecommendTopicsView.class.getSimpleName();

    /**
     * Read only when initView builds the adapter; the adapter keeps the reference it received
     * then, so a loader set afterwards never reaches it.
     */
    private in.srain.cube.image.ImageLoader mImageLoader;

    private TextView mTitleTextView;
    private TransformAdapter mPostAdapter; //  帖子的adapter信息

    private OnHeaderTopViewClickListener onHeaderTopViewClickListener;

    public TransformItemInsertRecommendTopicsView(Context context) {
        super(context);
    }

    public TransformItemInsertRecommendTopicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemInsertRecommendTopicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    /**
     * Read state is not tracked for this row.
     */
    @Override
    public void setBeenRead(boolean beenRead) {
    }

    @Override
    public void setData(Transform o) {
        super.setData(o);
        applyItemTransformTo(o);
    }

    @Override
    public void applyItemTransformTo(Transform o) {
        InsertTransform insert = (o == null) ? null : o.insertTransform;
        if (insert != null && insert.isRecommendTopics()) {
            mTitleTextView.setText(insert.title);
            // Stays empty when mSubsFrom is empty or when formatting fails.
            String stat_name = "";
            try {
                if (!TextUtils.isEmpty(mSubsFrom)) {
                    // With mSubsFrom "home_%1$s" and title "Hot", the tag becomes "home_Hot"; a
                    // pattern without that placeholder is used unchanged.
                    if (mSubsFrom.contains("%1$s")) {
                        stat_name = String.format(mSubsFrom, insert.title);
                    } else {
                        stat_name = mSubsFrom;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Topics topic = ((InsertRecommendTopic) insert).topics;
            if (topic != null) {
                if (mPostAdapter != null) {
                    // The page source is set again with the current mUIType, not only the value
                    // passed in initView; notifyDataSetChanged then redraws every card for the new
                    // topics.
                    mPostAdapter.setPageSource(mUIType);
                    mPostAdapter.setPageTag(stat_name);
                    mPostAdapter.setTopics(topic);
                    mPostAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected View initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_item_transform_insert_recommend_topics, null, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler);

        mTitleTextView = (TextView) v.findViewById(R.id.transform_title);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        mPostAdapter = new TransformAdapter(getContext(), mImageLoader);
        mPostAdapter.setPageSource(mUIType);
        recyclerView.setAdapter(mPostAdapter);

        v.findViewById(R.id.topic_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.showHottestTopics();
            }
        });

        // The singleton holds this listener, so follow changes made elsewhere in the app reach
        // this row's adapter.
        InteractionManager.getInstance().addListener(mOperateChangeListener);

        // set item view divider
        applyItemDivider(v.findViewById(R.id.item_view_divider), true);
        // Both side stubs are turned off; the first call returns an object that accepts the
        // second, so the two calls chain.
        enableItemViewStubLeft(false).enableItemViewStubRight(false);
        return v;
    }

    /**
     * Only events whose type equals "tag", ignoring case, are forwarded: an add marks the id as
     * followed, a removal as not followed, and the Post argument is passed as null.
     */
    private InteractionManager.InteractionListenerAdapter mOperateChangeListener = new InteractionManager.InteractionListenerAdapter() {
        @Override
        public void onStringEvent(String type, long id) {
            if ("tag".equalsIgnoreCase(type) && mPostAdapter != null) {
                mPostAdapter.updateFollowState(null, id, true);
            }
        }

        @Override
        public void onStringRemoved(String type, long id) {
            if ("tag".equalsIgnoreCase(type) && mPostAdapter != null) {
                mPostAdapter.updateFollowState(null, id, false);
            }
        }
    };

    public void setHeaderTopViewClickListener(OnHeaderTopViewClickListener listener) {
        onHeaderTopViewClickListener = listener;
    }

    /**
     * Callback that receives the clicked view and the Post it belongs to.
     */
    public static interface OnHeaderTopViewClickListener {
        public void onHeaderTopViewClick(View clickView, Post transform);
    }

}
