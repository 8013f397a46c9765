/*
 * Lists topics as tappable reason labels whose selected state the user toggles, then reports the
 * chosen reasons as analytics events. The adapter owns one Topics list, which clearTopics and
 * addTopics fill. getView draws each name with its selected flag, and a tap flips the flag and
 * redraws the whole list. getCheckedTopicIds and reportDislike read those same flags, so they
 * reflect whatever the user has toggled up to the moment of the call.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;

import java.util.ArrayList;

public class UserInterestReasonAdapter extends BaseAdapter {

    private Topics topics = new Topics();

    private Context context;

    public UserInterestReasonAdapter(Context context) {
        this.context = context;
    }

    public Topics getTopics() {
        return this.topics;
    }

    public void clearTopics() {
        if (null != topics) {
            topics.clear();
        }
    }

    public void addTopics(Topics newTopics) {
        if (null != topics) {
            topics.addAll(newTopics);
        }
    }

    /**
     * 获取选中的话题id
     */
    public ArrayList<Long> getCheckedTopicIds() {
        // Selected ids come back in list order. The result is empty, not null, when nothing is
        // selected or the list is empty.
        ArrayList<Long> topicIds = new ArrayList<Long>();
        if (null != topics) {
            for (Topic topic : topics) {
                if (topic.isSelected()) {
                    topicIds.add(topic.id);
                }
            }
        }
        return topicIds;
    }

    /**
     * Action_Dislike 统计
     */
    public void reportDislike() {
        // One count event comes before the reason events on every call. With topics X and Y
        // selected, the call sends three Action_Dislike events: the count, X's name and Y's name.
        UmengReporter.onEventWithParams("Action_Dislike",
                AnalyticsParams.countOnceParams());
        // Remains true only when no topic is selected. In that case one null-reason event is sent
        // instead of the per-name events.
        boolean allDeselected = true;
        if (null != this.topics) {
            for (Topic topic : this.topics) {
                if (topic.isSelected()) {
                    allDeselected = false;
                    UmengReporter.onEventWithParams("Action_Dislike",
                            AnalyticsParams.dislikeReasonParams(topic.name)); // 单个选择
                }
            }
        }
        if (allDeselected) {
            // 全不选
            UmengReporter.onEventWithParams("Action_Dislike",
                    AnalyticsParams.dislikeReasonParams(null));
        }
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the row's single text view in the row's tag, so recycled rows are rebound without
     * findViewById.
     */
    private static class ReasonViewHolder {
        public TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReasonViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_user_interest_reason_item, null);
            holder = new ReasonViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.topic_name);
            convertView.setTag(holder);
        } else {
            holder = (ReasonViewHolder) convertView.getTag();
        }

        final Topic topic = topics.get(position);
        holder.nameView.setText(topic.name);
        // The label's look follows the selected flag. A toggle followed by notifyDataSetChanged
        // redraws it from the flag rather than changing the view directly.
        holder.nameView.setSelected(topic.isSelected());
        // Replaced on each bind, so a recycled label toggles the topic now at this position and
        // not the one it showed before.
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != topic) {
                    topic.toggleSelected();
                    UserInterestReasonAdapter.this.notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

}
