/*
 * Inflates the topic-item layout into itself and binds one Topic at a time through setData, which
 * fills the name, shows the check mark for a selected topic and loads the cover through the shared
 * display config. A tap flips the selected flag on the bound Topic object itself, syncs the check
 * mark and only then notifies the listener, so the listener reads the state the view already
 * shows.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.ImageLoader2;

/**
 * One recommended topic: cover, name and a check mark. A tap toggles the topic's selection and
 * reports it through onTopicToggle.
 */
public class UserRecommendTopicsItemView extends LinearLayout {

	private ImageView icon;
	private TextView name;
	private View checkBox;
	private Topic topic;
	private UserRecommendTopicsAdapter.OnTopicOperatorListener listener;
	/**
	 * Reused for every bind: setData overwrites its url and imageView before each display call.
	 */
	private ImageLoader2.DisplayConfig displayConfig = new ImageLoader2.DisplayConfig(0, R.drawable.avatar_default_170, R.drawable.avatar_default_170);

	public UserRecommendTopicsItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_user_interest_item, this, true);
		icon = (ImageView) findViewById(R.id.topic_icon);
		name = (TextView) findViewById(R.id.topic_name);
		checkBox = findViewById(R.id.check_box);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before any setData, or after binding null, do nothing.
				if (topic == null) {
					return;
				}
				topic.toggleSelected();
				checkBox.setVisibility(topic.isSelected() ? VISIBLE : GONE);
				if (listener != null) {
					listener.onTopicToggle(v, topic, topic.isSelected());
				}
			}
		});
	}

	public void setData(Topic topic) {
		this.topic = topic;
		// A null topic clears the binding but leaves the previous name, mark and cover on screen.
		if (topic == null) {
			return;
		}
		name.setText(topic.name);
		checkBox.setVisibility(topic.isSelected() ? VISIBLE : GONE);
		displayConfig.url = topic.cover;
		displayConfig.imageView = icon;
		ImageLoader2.display(getContext(), displayConfig);
	}

	public void setOnTopicOperatorListener(UserRecommendTopicsAdapter.OnTopicOperatorListener listener) {
		this.listener = listener;
	}
}
