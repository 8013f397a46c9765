/*
 * Shows a panel listing topics in a ListView backed by a SearchTopicsAdapter, filled from the
 * topics of the ExpandMoreData given to setData. Operating on a topic reports a sub-item click
 * with the adapter's state, then an item click. Taps on the blank area, the cancel control or the
 * image area report an item click only. Every callback goes to the listener held by ExpandMoreView
 * and carries the stored mExpandData.
 */
package com.drarario.daily.ui.home.expandmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.ui.search.SearchTopicsAdapter;

/**
 * post more topic
 */
public class ExpandMoreFollowTopicsView extends ExpandMoreView {

    private Context mContext;
    private ListView mGridView;
    private SearchTopicsAdapter mPostAdapter;

    public ExpandMoreFollowTopicsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ExpandMoreFollowTopicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ExpandMoreFollowTopicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    @Override
    public void applyItemExpandDataTo(ExpandMoreData expandItemModel) {
        // Built here only if initView has not already created it; the view then keeps this one
        // adapter.
        if (null == mPostAdapter) {
            mPostAdapter = new SearchTopicsAdapter(mContext);
        }
        // Passes the topic list straight in, so a topic appended by the reverse setData shows as a
        // row.
        mPostAdapter.setTopics(expandItemModel.topics, true);
        mPostAdapter.notifyDataSetChanged();
    }

    protected void initView() {
        // Inflating with attach set to true returns this view as root, so the lookups below search
        // its inflated children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_expand_more_topics, this, true);
        mGridView = (ListView) root.findViewById(R.id.swipe_target);

        mPostAdapter = new SearchTopicsAdapter(mContext);
        mGridView.setAdapter(mPostAdapter);

        mPostAdapter.setOnTopicOperatorListener(new SearchTopicsAdapter.OnTopicOperatorListener() {
            @Override
            public void onTopicClick(View view, Topic topic) {

            }

            @Override
            public void onTopicOperate(View view, Topic topic, int state) {
                // The adapter's state goes in as the position argument, and the sub-item click
                // comes before the item click, matching ExpandMoreSubTagsView's order.
                if (null != mOnItemViewClickListener) {
                    mOnItemViewClickListener.onExpandSubItemClick(view, mExpandData, state);
                    mOnItemViewClickListener.onExpandItemClick(view, mExpandData);
                }
            }
        });

        root.findViewById(R.id.root_blank).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemViewClickListener) {
                    mOnItemViewClickListener.onExpandItemClick(view, mExpandData);
                }
            }
        });
        root.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemViewClickListener) {
                    mOnItemViewClickListener.onExpandItemClick(view, mExpandData);
                }
            }
        });
        root.findViewById(R.id.root_image).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (null != mOnItemViewClickListener) {
                    mOnItemViewClickListener.onExpandItemClick(view, mExpandData);
                }
                // Returning true consumes every touch event on this area, so each event of a
                // gesture, not only the tap, reports an item click.
                return true;
            }
        });
    }

    /**
     * Drops all inflated children, including the list, leaving the view empty.
     */
    public void onRelease() {
        removeAllViews();
    }

}
