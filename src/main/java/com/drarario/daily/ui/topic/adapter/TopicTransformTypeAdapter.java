/*
 * Wraps feed topics and inserted modules in TopicTransform holders for list display.
 * fromTopicsResult and fromTopics pass each non-null Topic through fromTopic, which overwrites the
 * topic's type with the caller's type or with a group-specific value. fromInsertTransform turns an
 * InsertTransform's loosely typed objects into a recommend-topic or ad subclass by writing them to
 * JSON with Gson and reading them back, chosen by the module's type string.
 */
package com.drarario.daily.ui.topic.adapter;

import android.text.TextUtils;

import com.drarario.daily.api.model.InsertAd;
import com.drarario.daily.api.model.InsertAdvertisements;
import com.drarario.daily.api.model.InsertRecommendTopic;
import com.drarario.daily.api.model.InsertTransform;
import com.drarario.daily.api.model.InsertTransforms;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.TopicTransforms;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.util.Logger;
import com.google.gson.Gson;

public class TopicTransformTypeAdapter {
	private static final String TAG = "TopicTransformTypeAdapter";

	/**
	 * result must not be null, because result.topics is read before any check.
	 * transformInsertEnable is only written to the debug log here.
	 */
	public static TopicTransforms fromTopicsResult(TopicsResult result, String type, boolean transformInsertEnable) {
		TopicTransforms transforms = fromTopics(result.topics, type, transformInsertEnable);
		Logger.debug(TAG, "是否允许显示插入类型的异形: " + transformInsertEnable);
		return transforms;
	}

	/**
	 * A null list yields an empty TopicTransforms, and null elements are skipped, so the output
	 * can be shorter than the input.
	 */
	public static TopicTransforms fromTopics(Topics topics, String type, boolean transformInsertEnable) {
		TopicTransforms transforms = new TopicTransforms();
		if (null != topics) {
			for (Topic t : topics) {
				if (null != t) {
					transforms.add(fromTopic(t, type));
				}
			}
		}
		return transforms;
	}

	/**
	 * The passed Topic is changed in place, and the holder then references it. With an empty type,
	 * an empty holder comes back and the topic is left untouched.
	 */
	private static TopicTransform fromTopic(Topic topic, String type) {
		TopicTransform transform = new TopicTransform();
		if (null == topic || TextUtils.isEmpty(type)) {
			return transform;
		}
		Logger.debug(TAG, "topic item type -> " + type);
		topic.type = type;
		if (topic.isGroupItem()) {
			topic.type = "item_with_group";
		}

		// This step runs after the group-item check, so a group item whose groupType is 1 ends as
		// "item_with_group_recommend". A groupType of 2 or more keeps the earlier value.
		if (topic.groupType > 0) {
			if (1 == topic.groupType) {
				topic.type = "item_with_group_recommend";
			}
		}
		transform.topic = topic;
		return transform;
	}

	private static TopicTransforms fromInsertTransforms(InsertTransforms insertTransforms) {
		TopicTransforms transforms = new TopicTransforms();
		if (null != insertTransforms) {
			for (InsertTransform t : insertTransforms) {
				if (null != t) {
					transforms.add(fromInsertTransform(t));
				}
			}
		}
		return transforms;
	}

	public static TopicTransform fromInsertTransform(InsertTransform insertTransform) {
		TopicTransform transform = new TopicTransform();
		if (null == insertTransform) {
			return transform;
		}
		// The type is compared ignoring case. A null type matches none of the three, so the input
		// transform is stored unchanged.
		boolean isModuleRecommendTag = ("module_recommend_tag".equalsIgnoreCase(insertTransform.type));
		boolean isModuleAdSmall = (("module_ad_small".equalsIgnoreCase(insertTransform.type)));
		boolean isModuleAdLarge = (("module_ad_large".equalsIgnoreCase(insertTransform.type)));
		Gson gson = new Gson();
		if (isModuleRecommendTag) { // 如果是推荐标签
			InsertRecommendTopic recommendTopic = new InsertRecommendTopic();
			recommendTopic.position = insertTransform.position;
			recommendTopic.type = insertTransform.type;
			// The JSON round trip converts the untyped objects into a Topics list.
			recommendTopic.topics = gson.fromJson(gson.toJson(insertTransform.objects), Topics.class);
			// Replacing the local variable lets the subclass, not the input, be stored in the
			// holder. Any other type is stored as received.
			insertTransform = recommendTopic;
		} else if (isModuleAdSmall || isModuleAdLarge) {
			InsertAd insertAd = new InsertAd();
			insertAd.position = insertTransform.position;
			insertAd.type = insertTransform.type;
			InsertAdvertisements insertAdvertisements = gson.fromJson(gson.toJson(insertTransform.objects), InsertAdvertisements.class);
			// Only the first advertisement is kept. A null or empty parsed list leaves
			// advertisement null.
			insertAd.advertisement = (null == insertAdvertisements || insertAdvertisements.isEmpty()) ? null : insertAdvertisements.get(0);
			insertTransform = insertAd;
		}
		transform.insertTransform = insertTransform;
		return transform;
	}
}
