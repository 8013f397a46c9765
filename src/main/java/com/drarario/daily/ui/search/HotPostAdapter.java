/*
 * Shows hot posts as rows with a cover image and a title, inflating a row only when no recycled
 * view is given and keeping its widgets in a holder stored as the view's tag. Tapping a cover
 * builds a camera configuration and a temporary Post from that hot post, then passes the link to
 * the app-link handler. The rows come from one HotPosts list that addPosts fills and clear
 * empties. Neither method calls notifyDataSetChanged, so the caller must do that after changing
 * the list.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.HotPost;
import com.drarario.daily.api.model.HotPosts;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.util.math.RandomUtil;

public class HotPostAdapter extends BaseAdapter {

	private HotPosts hotPosts = new HotPosts();

	private int loadingImageRes = R.drawable.ic_loading_post;
	private Context context;
	private final int viewType = 1;

	/**
	 * Every row shares this one DisplayConfig. getView overwrites its tag, url, imageView and
	 * options just before each display call, so those four assignments must stay directly ahead of
	 * ImageLoader2.display.
	 */
	protected ImageLoader2.DisplayConfig loadRequest = new ImageLoader2.DisplayConfig(viewType, loadingImageRes,
			loadingImageRes);

	protected DisplayOptions displayOptions = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.ic_loading_post)
			.setLoadingResId(R.drawable.ic_loading_post).build();

	public HotPostAdapter(Context context) {
		super();
		this.context = context;
	}

	public HotPosts getHotPosts() {
		return hotPosts;
	}

	public void clear() {
		if (hotPosts != null) {
			hotPosts.clear();
		}
	}

	public void addPosts(HotPosts posts) {
		if (hotPosts != null) {
			hotPosts.addAll(posts);
		}
	}

	@Override
	public int getCount() {
		return hotPosts.size();
	}

	@Override
	public Object getItem(int position) {
		return hotPosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by their item id.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HotPostViewHolder hotPostViewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_discover_hottest_postbox_item, null);
			hotPostViewHolder = new HotPostViewHolder();
			hotPostViewHolder.icon = (ImageView) view.findViewById(R.id.topic_icon);
			hotPostViewHolder.title = (TextView) view.findViewById(R.id.topic_name);
			view.setTag(hotPostViewHolder);
		} else {
			hotPostViewHolder = (HotPostViewHolder) view.getTag();
		}

		final HotPost hotPost = hotPosts.get(position);

		loadRequest.tag = this.getClass().getName();
		loadRequest.url = hotPost.cover;
		loadRequest.imageView = hotPostViewHolder.icon;
		loadRequest.options = displayOptions;

		ImageLoader2.display(context, loadRequest);

		hotPostViewHolder.title.setText(hotPost.title);

		// The listener is set again on each bind, so a recycled row opens the post now at its
		// position rather than the one it showed before.
		hotPostViewHolder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hotPost != null) {
					Configuration.Builder llb = PublishDispatcher.getInstance().newConfigurationBuilder();
					// The topic id is fixed at 8 for every hot post, and is not taken from the
					// tapped item.
					llb.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL)
							.setTargetUIBack(Configuration.UIMainFragment);
					Configuration cf = llb.build();

					Post post = new Post();
					post.id = RandomUtil.nextInt(1, Integer.MAX_VALUE); // 随机生成临时 id
					post.title = hotPost.title;
					// The hot post's link is stored as the post URL and is also passed on its own
					// to handleCallApp.
					post.url = hotPost.link;
					post.imageSmall = hotPost.cover;
					AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), hotPost.link, post, cf);
				}
			}
		});
		return view;
	}

	/**
	 * Keeps the looked-up widgets so a recycled row skips findViewById.
	 */
	private static class HotPostViewHolder {
		public ImageView icon;
		public TextView title;
	}

}
