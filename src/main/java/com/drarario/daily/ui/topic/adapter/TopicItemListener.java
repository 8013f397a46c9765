package com.drarario.daily.ui.topic.adapter;

import android.view.View;
import android.widget.ImageView;

import com.drarario.daily.api.model.TopicTransform;

/**
 * Receives the events of topic rows; override the ones a page needs. One event carries several
 * names across the list pages, so a default forwards to the next name of its chain and a call
 * under any name reaches the one overridden: item click to topic click; image click (a tap on the
 * follow control) to follow click, subscribe click and follow-state change; more click to action
 * click and the anchored subscribe click; top click to zhiding click.
 */
public class TopicItemListener implements TopicAdapterCallback {

	@Override
	public void onItemClick(View itemView, TopicTransform transform) {
		onTopicClick(itemView, transform);
	}

	public void onTopicClick(View itemView, TopicTransform transform) {
	}

	public void onItemLongClick(View itemView, TopicTransform transform) {
	}

	@Override
	public void onImageClick(View itemView, View target, ImageView imageView, TopicTransform transform, String type) {
		onFollowClick(itemView, target, imageView, transform, type);
	}

	public void onFollowClick(View itemView, View target, ImageView imageView, TopicTransform transform, String type) {
		onSubscribeClick(itemView, target, imageView, transform, type);
	}

	public void onSubscribeClick(View itemView, View target, ImageView imageView, TopicTransform transform, String type) {
		onFollowStateChanged(itemView, target, imageView, transform, type);
	}

	public void onFollowStateChanged(View itemView, View target, ImageView imageView, TopicTransform transform, String type) {
	}

	public void onFollowClick(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onUnfollowClick(View itemView, View target, TopicTransform transform, String type) {
	}

	@Override
	public void onMoreClick(View itemView, View target, TopicTransform transform, String type) {
		onActionClick(itemView, target, transform, type);
	}

	@Override
	public void onActionClick(View itemView, View target, TopicTransform transform, String type) {
		onSubscribeClick(target, transform);
	}

	public void onSubscribeClick(View anchorView, TopicTransform transform) {
	}

	public void onMoreClick(View itemView, TopicTransform transform) {
	}

	public void onTopClick(View itemView, View target, TopicTransform transform, String type) {
		onZhidingClick(itemView, target, transform, type);
	}

	public void onZhidingClick(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onItemAction(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onAvatarClick(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onCommentClick(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onTopicOperate(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onContentClick(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onItemExposure(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onItemDetailClick(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onItemSubClick(View itemView, View target, TopicTransform transform, String type) {
	}

	public void onItemViewClick(View itemView, View target, TopicTransform transform, String type) {
	}
}
