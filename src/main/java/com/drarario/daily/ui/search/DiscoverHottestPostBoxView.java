/*
 * Shows one hot post box: a title above a non-scrolling grid of posts backed by HotPostAdapter.
 * Both are inflated into this layout at construction, with the "more" link hidden. setHotPostBox
 * replaces the title and the grid contents. releaseView removes the children and drops the
 * references, after which setHotPostBox does nothing because the adapter is null.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.HotPostBox;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.view.NoScrollGridView;

public class DiscoverHottestPostBoxView extends LinearLayout {

	private static final String TAG = DiscoverHottestPostBoxView.class.getSimpleName();

	private PostClickListener onHeaderTopViewClickListener;

	private in.srain.cube.image.ImageLoader mImageLoader;
	private HotPostAdapter mPostAdapter;
	private TextView mPostBoxTitle;

	public DiscoverHottestPostBoxView(Context context) {
		this(context, null);
	}

	public DiscoverHottestPostBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		// attachToRoot is true, so the layout's views become direct children of this LinearLayout.
		View view = inflater.inflate(R.layout.view_discover_hottest_postbox, this, true);

		NoScrollGridView mGridView = (NoScrollGridView) view.findViewById(R.id.gridview);
		mPostAdapter = new HotPostAdapter(getContext());
		mGridView.setAdapter(mPostAdapter);
		mPostBoxTitle = (TextView) view.findViewById(R.id.post_box_name);

		view.findViewById(R.id.topic_more).setVisibility(View.GONE);
	}

	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void setHotPostBox(HotPostBox active) {
		// A null box, or an adapter already cleared by releaseView, leaves the view unchanged.
		if (null != mPostAdapter && null != active) {

			mPostBoxTitle.setText(active.title);

			// Posts are replaced only while the adapter holds a non-null list; if it returns null,
			// the title still changes but the grid keeps its old contents.
			if (mPostAdapter.getHotPosts() != null) {
				mPostAdapter.clear();
				if (active != null) {
					mPostAdapter.addPosts(active.posts);
					mPostAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void releaseView() {
		removeAllViews();
		if (mImageLoader != null) {
			mImageLoader = null;
		}
		if (mPostAdapter != null) {
			mPostAdapter = null;
		}
		if (mPostBoxTitle != null) {
			mPostBoxTitle = null;
		}
	}

	public void setHeaderTopViewClickListener(PostClickListener listener) {
		onHeaderTopViewClickListener = listener;
	}

	/**
	 * Callback for post clicks, carrying both the clicked view and its Post.
	 */
	public interface PostClickListener {
		public void onClick(View view, Post post);
	}
}
