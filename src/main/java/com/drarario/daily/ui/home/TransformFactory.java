/*
 * Builds list entries made on the device rather than fetched: a load-more entry marked only by its
 * post type, and a topic entry that holds just the topic.
 */
package com.drarario.daily.ui.home;

import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Transform;

/**
 * 构建列表中的本地条目
 */
public class TransformFactory {

	/** 加载更多条目，帖子类型为 pull_down_more */
	public static Transform createLoadMoreTransform() {
		Transform transform = new Transform();
		transform.post = new Post();
		// Only the type is set; every other field of this Post keeps its default value.
		transform.post.type = "pull_down_more";
		return transform;
	}

	/** 话题条目；topic 为空时条目无效 */
	public static Transform createTopicTransform(Topic topic) {
		Transform transform = new Transform();
		transform.topic = topic;
		return transform;
	}
}
