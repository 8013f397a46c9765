package com.drarario.daily.ui.topic.adapter;

import android.view.View;
import android.widget.ImageView;

import com.drarario.daily.api.model.TopicTransform;

/**
 * Row events a topic list adapter reports, each with the row view first.
 */
public interface TopicAdapterCallback {

	public void onItemClick(View itemView, TopicTransform transform);

	public void onImageClick(View itemView, View target, ImageView imageView, TopicTransform transform, String type);

	public void onActionClick(View itemView, View target, TopicTransform transform, String type);

	public void onMoreClick(View itemView, View target, TopicTransform transform, String type);
}
