/*
 * Keeps its own copy of the category list, which setTopicTags fills, and binds grid cells from it
 * by position. Cells are recycled, so each bind rewrites both the name and the tap handler. The
 * header parameters and the image loader are stored at construction.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.TopicTag;
import com.drarario.daily.api.model.TopicTags;
import com.drarario.daily.ui.header.HeaderParam;

import in.srain.cube.image.ImageLoader;

/**
 * Grid cells of the topic category header, one per category with its name. A tap goes to the
 * item listener with the category.
 */
public class TopicCategoryAdapter extends BaseAdapter {

	private Context context;
	private HeaderParam headerParam;
	private ImageLoader imageLoader;
	/**
	 * The adapter's own list: setTopicTags copies entries into it, so later changes to the
	 * caller's list do not reach the grid.
	 */
	private TopicTags topicTags = new TopicTags();
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, TopicTag tag);
	}

	public TopicCategoryAdapter(Context context, HeaderParam headerParam, ImageLoader imageLoader) {
		this.context = context;
		this.headerParam = headerParam;
		this.imageLoader = imageLoader;
	}

	/** Replaces the categories; the caller refreshes. */
	public void setTopicTags(TopicTags tags) {
		// Cleared before copying, so a null argument leaves the grid with no cells after the
		// refresh.
		topicTags.clear();
		if (tags != null) {
			topicTags.addAll(tags);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return topicTags.size();
	}

	@Override
	public TopicTag getItem(int position) {
		// ArrayList.get throws for a position outside the list; the grid only asks for positions
		// below getCount.
		return topicTags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow a category when setTopicTags reorders
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled cell is reused as it is; everything it shows is set again below.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_item_topic_category, parent, false);
		}
		final TopicTag tag = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.topic_name);
		// A null entry shows a blank name rather than failing.
		name.setText(tag != null ? tag.name : "");
		// A new handler on every bind captures this position's category; otherwise a recycled cell
		// would report the category it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after the cells were bound still
				// receives taps.
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, tag);
				}
			}
		});
		return view;
	}
}
