/*
 * Sends a tapped topic row to its page through AppNavigator. openTopic does the work, and the four
 * other static methods make the same call. The page is chosen from the class of the passed view,
 * not from the topic's type, so callers must pass the row view itself, as TopicTransformAdapter
 * does with its first callback argument.
 */
package com.drarario.daily.ui.topic.adapter;

import android.app.Activity;
import android.view.View;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.ui.topic.TopicTransformItemGroupRecommendView;
import com.drarario.daily.ui.topic.TopicTransformItemGroupView;
import com.drarario.daily.ui.topic.TopicTransformItemView;
import com.drarario.daily.util.Logger;

/**
 * Opens the page of a tapped topic row: group rows open the special-topic page, every other row
 * the topic page. The row is marked read first. The list pages call this under several names.
 */
public class TopicTransformHelper {
	private static final String TAG = TopicTransformHelper.class.getSimpleName();

	public static void openTopic(Activity activity, View view, TopicTransform transform, String uiType) {
		// Does nothing for a null activity or transform, or for a row without a topic.
		if (activity == null || transform == null || !transform.hasTopic()) {
			return;
		}
		Logger.debug(TAG, "openTopic, UIType = " + uiType);
		// A view that is not a TopicTransformItemView, including null, is not marked read, and it
		// also fails the group check below, so it opens the topic page.
		if (view instanceof TopicTransformItemView) {
			((TopicTransformItemView) view).setBeenRead(true);
		}
		// Both group row classes open the special-topic page with the same topic id.
		if (view instanceof TopicTransformItemGroupView || view instanceof TopicTransformItemGroupRecommendView) {
			AppNavigator.showSpecialTopic(transform.topic.id);
		} else {
			AppNavigator.showTopicPage(transform.topic.id, null);
		}
	}

	public static void openTopicDetail(Activity activity, View view, TopicTransform transform, String uiType) {
		// Same as openTopic.
		openTopic(activity, view, transform, uiType);
	}

	public static void openTopicTransform(Activity activity, View view, TopicTransform transform, String uiType) {
		// Same as openTopic.
		openTopic(activity, view, transform, uiType);
	}

	public static void handleTopicClick(Activity activity, View view, TopicTransform transform, String uiType) {
		// Same as openTopic.
		openTopic(activity, view, transform, uiType);
	}

	public static void startTransform(Activity activity, View view, TopicTransform transform, String uiType) {
		// Same as openTopic.
		openTopic(activity, view, transform, uiType);
	}
}
