/*
 * Adapter over a list it keeps by reference. Each row shows the entry's post title, and the post
 * id serves as the row id, so the list must not be null and every entry needs a post.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarario.daily.api.model.NewsEntity;

import java.util.List;

/**
 * Rows of NewsFragment's list: the title of each news post.
 */
public class NewsAdapter extends BaseAdapter {

	private Context context;
	private List<NewsEntity> news;

	public NewsAdapter(Context context, List<NewsEntity> news) {
		this.context = context;
		this.news = news;
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public NewsEntity getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return news.get(position).post.id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused. The cast holds because the root of simple_list_item_1
		// is a TextView.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(news.get(position).post.title);
		return view;
	}
}
