/*
 * Placeholder row for loading more posts: it inflates its layout and applies the item divider, and
 * it ignores the image loader, post data and read state.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;

public class PostItemLoadMoreView extends PostItemView {

	private static final String TAG = "PostItemLoadMoreView";

	private boolean mInit = false;
	private Post mPost;
	private Context mContext;

	public PostItemLoadMoreView(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public PostItemLoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView();
	}

	public PostItemLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView();
	}

	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
	}

	/**
	 * Binding does nothing, so the row looks the same for every post and position.
	 */
	@Override
	public void setData(Post post, String position) {
	}

	/**
	 * Called from each constructor after mContext is set; no widgets from this layout are bound.
	 */
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_item_post_loadmore, this, true);

		applyItemDivider(view.findViewById(R.id.item_view_divider), true);
	}

	@Override
	public void setBeenRead(boolean read) {

	}
}
