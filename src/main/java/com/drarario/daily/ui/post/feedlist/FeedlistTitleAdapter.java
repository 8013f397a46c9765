/*
 * Shows a list of strings as RecyclerView rows, one TextView per row from the item_recycler
 * layout. Creating a row inflates it and makes the adapter its click listener. Binding sets the
 * text and stores the position in the row's tag. A click reads that tag and passes the view and
 * position to the optional listener. The list is kept by reference, so the count and text follow
 * the caller's list at bind time.
 */
package com.drarario.daily.ui.post.feedlist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarario.daily.R;

import java.util.List;

public class FeedlistTitleAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<String> titles;

    /**
     * Keeps the TextView found once at creation, so binding does not search the view tree again.
     */
    protected static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.item_tv_title);
        }
    }

    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a TitleViewHolder.
        final TitleViewHolder viewHolder = (TitleViewHolder) holder;
        bindItemView(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public FeedlistTitleAdapter(List<String> titles) {
        super();
        this.titles = titles;
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public FeedlistTitleAdapter setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public TitleViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, parent, false);
        // One listener serves every row; it tells rows apart by the tag set in bindItemView.
        itemView.setOnClickListener(this);
        return new TitleViewHolder(itemView);
    }

    public void bindItemView(TitleViewHolder viewHolder, int position) {
        String title = titles.get(position);
        viewHolder.titleView.setText(title);

        // The tag is rewritten on every bind, so a recycled row reports its current position; a
        // row reused for position 7 reports 7.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // titles must not be null here, or this throws a NullPointerException.
        return titles.size();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The cast unboxes the Integer tag stored during binding.
            itemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    //item点击回调
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
