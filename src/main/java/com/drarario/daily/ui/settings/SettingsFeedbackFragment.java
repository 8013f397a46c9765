package com.drarario.daily.ui.settings;

import android.os.Bundle;

import com.drarario.daily.ui.topic.TopicFragment;

/**
 * 意见反馈: the feedback topic, the page the Me tab's feedback row opens.
 */
public class SettingsFeedbackFragment extends TopicFragment {
	private static final long FEEDBACK_TOPIC_ID = 7214L;

	public SettingsFeedbackFragment() {
		Bundle args = new Bundle();
		args.putLong(TopicFragment.PARAM_TOPIC_ID, FEEDBACK_TOPIC_ID);
		setArguments(args);
	}
}
