/*
 * Shows recommended topics, drawing each row with UserRecommendTopicsItemView, and passes each
 * row's actions on to one outside listener. setTopics replaces the list contents, and
 * updateFollowing changes one topic's follow state and redraws. reportDraftAction sends analytics
 * built from the topics' selected flags. Each bind gives the row a new relay listener that reads
 * the outer listener at click time, so setOnTopicOperatorListener works whether it is called
 * before or after rows exist.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.home.HomeImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserRecommendTopicsAdapter extends BaseAdapter {

    private Topics topics = new Topics();
    private OnTopicOperatorListener listener;
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    private Context context;

    public UserRecommendTopicsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.displayOptions = HomeImageOptions.defaultOptions();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    public Topic getTopic(int position) {
        // Returns null for an empty list instead of indexing into it. With a non-empty list, an
        // out-of-range position still reaches topics.get.
        return (null == this.topics || 0 == this.topics.size()) ? null : topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift whenever the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserRecommendTopicsItemView itemView = null;
        if (null == convertView) {
            itemView = new UserRecommendTopicsItemView(context);
        } else {
            // Recycled views can be cast back to the item view because the adapter declares a
            // single view type, so every convertView it receives came from this method.
            itemView = (UserRecommendTopicsItemView) convertView;
        }

        itemView.setData(getTopic(position));
        if (null != itemView) {
            // onTopicActionAt passes on the adapter position captured at bind time instead of the
            // entryPosition the row supplies, so the outer listener receives the list position.
            itemView.setOnTopicOperatorListener(new OnTopicOperatorListener() {

                @Override
                public void onTopicActionAt(View v, Topic topic, int entryPosition) {
                    if (null != listener) {
                        listener.onTopicActionAt(v, topic, position);
                    }
                }

                @Override
                public void onTopicAction(View v, Topic topic) {
                    if (null != listener) {
                        listener.onTopicAction(v, topic);
                    }
                }

                @Override
                public void onTopicToggle(View v, Topic topic, boolean following) {
                    if (null != listener) {
                        listener.onTopicToggle(v, topic, following);
                    }
                }
            });
        }
        return itemView;
    }

    /**
     * Action_Draft 统计
     */
    public void reportDraftAction(boolean unLike) {
        // Sent first on every call. With unLike true, the call adds one null-reason event.
        // Otherwise each selected topic adds both a reason event and an Action_Subscribe event.
        UmengReporter.onEventWithParams("Action_Draft",
                AnalyticsParams.countOnceParamsAlt());

        if (unLike) {
            UmengReporter.onEventWithParams("Action_Draft",
                    AnalyticsParams.unlikeReasonParams(null));
        } else {
            // True until a selected topic is found. With none selected, the call ends with a
            // single null-reason event and sends no subscribe events.
            boolean allDeselected = true;
            if (null != this.topics) {
                for (Topic topic : this.topics) {
                    if (topic.isSelected()) {
                        allDeselected = false;
                        UmengReporter.onEventWithParams("Action_Draft",
                                AnalyticsParams.unlikeReasonParams(topic.name)); // 单个选择
                        UmengReporter.onEventWithParams("Action_Subscribe",
                                AnalyticsParams.sourceParamsAlt("冷启动"));
                    }
                }
            }
            if (allDeselected) {
                // 全不选
                UmengReporter.onEventWithParams("Action_Draft",
                        AnalyticsParams.unlikeReasonParams(null));
            }
        }
    }

    public void clearTopics() {
        if (null != topics) {
            topics.clear();
        }
    }

    /**
     * Clears and then copies, so the adapter keeps its own list object. It does not notify, so
     * callers must refresh the view.
     */
    public void setTopics(Topics newTopics) {
        if (null != topics) {
            topics.clear();
            topics.addAll(newTopics);
        }
    }

    public void updateFollowing(long topicId, boolean following) {
        boolean changed = false;
        if (null != topics) {
            // Holds the list's monitor while scanning and stops at the first matching id, so only
            // one entry changes even if the same id appears twice.
            synchronized (topics) {
                for (Topic topic : topics) {
                    if (null != topic && topic.id == topicId) {
                        // The follow state is stored as 1 or 0, not as a boolean.
                        topic.following = following ? 1 : 0;
                        changed = true;
                        break;
                    }
                }
            }

            // Redraws only when a matching id was found. An id that is not in the list leaves the
            // view untouched.
            if (changed) {
                notifyDataSetChanged();
            }
        }
    }

    public void clearTopicsIfAny() {
        if (null != topics && !topics.isEmpty()) {
            topics.clear();
        }
    }

    /**
     * Callbacks a host implements to receive row actions. While no listener is set, the relay
     * drops every action.
     */
    public static interface OnTopicOperatorListener {
        public void onTopicActionAt(View v, Topic topic, int listPosition);

        public void onTopicAction(View v, Topic topic);

        public void onTopicToggle(View v, Topic topic, boolean following);
    }

    public void setOnTopicOperatorListener(OnTopicOperatorListener listener) {
        this.listener = listener;
    }

}
