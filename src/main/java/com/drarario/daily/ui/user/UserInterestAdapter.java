/*
 * Shows a list of selectable topics, each row with a cover image, the topic name and a check mark.
 * Rows are drawn from the adapter's own Topics list, which callers fill through clearTopics and
 * addTopics. Tapping a row's icon flips that topic's selected flag and calls notifyDataSetChanged,
 * so every visible row redraws from the list. The same selected flags feed getCheckedTopicIds and
 * reportDraftAction, which makes the list the only record of the user's choices. One DisplayConfig
 * object is reused for every row's image request.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

import java.util.ArrayList;

public class UserInterestAdapter extends BaseAdapter {

    /**
     * Created once and then only cleared or appended to, so getTopics hands callers the live list
     * the adapter draws from. Changes made through it show after notifyDataSetChanged.
     */
    private Topics topics = new Topics();

    private int placeholderResId = R.drawable.ic_loading_post;

    protected ImageLoader2.DisplayConfig displayConfig;
    protected DisplayOptions displayOptions;
    // image display mode
    private final int mode = 1;

    private Context context;

    public UserInterestAdapter(Context context) {
        // The loading and fail images both use the loading drawable. getView changes this config
        // for each row instead of building a new one.
        displayConfig = new ImageLoader2.DisplayConfig(mode, placeholderResId,
                placeholderResId);
        displayOptions = new DisplayOptions.OptionsBuilder()
                .setFailResId(R.drawable.ic_loading_post).setLoadingResId(R.drawable.ic_loading_post)
                .build();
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
            // Does not notify the list, so callers must call notifyDataSetChanged themselves to
            // show the added rows.
            topics.addAll(newTopics);
        }
    }

    /**
     * 获取选中的话题id
     */
    public ArrayList<Long> getCheckedTopicIds() {
        // Ids come back in list order, and the list is empty when nothing is selected. For
        // example, topics A (selected), B and C (selected) give [A.id, C.id].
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
     * Action_Draft 统计
     */
    public void reportDraftAction(boolean unLike) {
        // The count event is sent first on every call. With unLike true, the call then adds one
        // null-reason event. Otherwise two selected topics give three Action_Draft events: the
        // count plus one for each selected name.
        UmengReporter.onEventWithParams("Action_Draft",
                AnalyticsParams.countOnceParamsAlt());

        if (unLike) {
            UmengReporter.onEventWithParams("Action_Draft",
                    AnalyticsParams.unlikeReasonParams(null));
        } else {
            // Stays true only if no topic is selected. In that case a single null-reason event
            // takes the place of the per-topic events.
            boolean allDeselected = true;
            if (null != this.topics) {
                for (Topic topic : this.topics) {
                    if (topic.isSelected()) {
                        allDeselected = false;
                        UmengReporter.onEventWithParams("Action_Draft",
                                AnalyticsParams.unlikeReasonParams(topic.name)); // 单个选择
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

    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView check;
        public View checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Newly inflated rows keep their child views in a ViewHolder set as the tag, so recycled
        // rows are rebound without findViewById.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_user_interest_item,
                    null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.topic_icon);
            holder.name = (TextView) convertView.findViewById(R.id.topic_name);
            holder.check = (ImageView) convertView.findViewById(R.id.check);
            holder.checkBox = convertView.findViewById(R.id.check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Topic topic = topics.get(position);
        // The shared config is overwritten field by field for this row just before display is
        // called, so the call has to come after all four assignments.
        displayConfig.tag = this.getClass().getName();
        displayConfig.url = topic.cover;
        displayConfig.imageView = holder.icon;
        displayConfig.options = displayOptions;
        ImageLoader2.display(context, displayConfig);

        holder.name.setText(topic.name);
        // The check image and the box both mirror the selected flag, so one redraw after a toggle
        // updates both.
        holder.check.setSelected(topic.isSelected());
        holder.checkBox.setSelected(topic.isSelected());
        // A new listener replaces the recycled row's old one on every bind, so the captured topic
        // always matches the row's current position.
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != topic) {
                    topic.toggleSelected();
                    UserInterestAdapter.this.notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

}
