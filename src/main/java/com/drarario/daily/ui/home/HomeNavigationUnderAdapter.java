/*
 * Backs the RecyclerView strip of sub-tags: each row is a NavigationUnderItemView bound to one
 * Tag, and a click reports the tag and its adapter position to one optional listener. The
 * selection lives in the Tag objects themselves, so setSelectedPosition rewrites every tag's
 * selectEnable flag and redraws the whole list.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;

/**
 * Sub-tag strip of HomeNavigationUnderView: one NavigationUnderItemView per tag, the selected
 * position marked through Tag.selectEnable.
 */
public class HomeNavigationUnderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private Tags tags = new Tags();
	private OnItemClickListener onItemClickListener;

	public HomeNavigationUnderAdapter(Context context) {
		this.context = context;
	}

	public void setTags(Tags tags) {
		// Null becomes an empty Tags so counts and lookups never meet null. This method does not
		// notify the adapter, so the caller must refresh the list itself.
		this.tags = tags != null ? tags : new Tags();
	}

	public Tags getTags() {
		return tags;
	}

	public Tag getItem(int position) {
		// Returns null for positions outside the list instead of throwing.
		return position >= 0 && position < tags.size() ? tags.get(position) : null;
	}

	public void setSelectedPosition(int position) {
		for (int i = 0; i < tags.size(); i++) {
			// A position outside the list leaves every tag unselected.
			tags.get(i).selectEnable = i == position;
		}
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return tags.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerView.ViewHolder(new NavigationUnderItemView(context)) {
		};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final Tag tag = tags.get(position);
		((NavigationUnderItemView) holder.itemView).setData(tag);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The position is read when the click happens, not at bind time, so it follows
					// later moves; RecyclerView gives NO_POSITION (-1) while the holder's position
					// is pending.
					onItemClickListener.onItemClick(v, tag, holder.getAdapterPosition());
				}
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(View view, Tag tag, int position);
	}
}
