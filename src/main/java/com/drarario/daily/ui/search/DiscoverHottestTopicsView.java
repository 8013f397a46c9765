/*
 * Loads hot topics and shows them in a grid with a "more" link, inside a vertical layout that
 * stays hidden until topics arrive. The SearchTopicsAdapter is created once in initView and kept
 * across loads. setPosts refills it, and buildView inflates a fresh grid layout bound to it and
 * sets the click listeners. load fetches with the user token, rebuilds and then reports to the
 * listener. releaseView clears the adapter, and setPosts and buildView both use it, so they rely
 * on releaseView not having run.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.view.NoScrollGridView;

public class DiscoverHottestTopicsView extends LinearLayout {

	private static final String TAG = DiscoverHottestTopicsView.class.getSimpleName();

	private in.srain.cube.image.ImageLoader mImageLoader;

	private SearchTopicsAdapter mPostAdapter;
	private TopicsLoadListener onResultListener;

	public DiscoverHottestTopicsView(Context context) {
		this(context, null);
	}

	public DiscoverHottestTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	protected void initView() {
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		setVisibility(View.GONE);

		mPostAdapter = new SearchTopicsAdapter(getContext());
	}

	private void addChildViewTo(View view) {
		this.addView(view);
	}

	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void setPosts(Topics topics) {

		// Topics are replaced only while the adapter holds a non-null list; passing null just
		// clears it.
		if (mPostAdapter.getTopics() != null) {
			mPostAdapter.clear();

			if (topics != null) {
				mPostAdapter.setTopics(topics, false);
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
	}

	public void buildView() {
		// The view is hidden whenever there are no topics, including after a failed load has
		// cleared them.
		if (null == mPostAdapter.getTopics() || mPostAdapter.getTopics().isEmpty()) {
			removeAllViews();
			setVisibility(View.GONE);
		} else {
			removeAllViews();
			setVisibility(View.VISIBLE);

			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			// Each rebuild inflates a new grid layout without a parent, binds it to the same
			// adapter and adds it as the only child.
			View view = inflater.inflate(R.layout.view_discover_hottest, null);

			NoScrollGridView mGridView = (NoScrollGridView) view.findViewById(R.id.gridview);

			mGridView.setAdapter(mPostAdapter);

			View moreView = view.findViewById(R.id.topic_more);

			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "more" link opens the full hottest-topics screen.
					AppNavigator.showHottestTopics();
				}
			});

			addChildViewTo(view);

			// The listener is set again on each rebuild and replaces the previous one. Operating
			// on a topic opens its page by id, while a plain topic click does nothing.
			mPostAdapter.setOnTopicOperatorListener(new SearchTopicsAdapter.OnTopicOperatorListener() {

				@Override
				public void onTopicOperate(View view, Topic topic, int position) {
					AppNavigator.showTopicPage(topic.id, null);
				}

				@Override
				public void onTopicClick(View view, Topic topic) {

				}
			});
		}
	}

	public void load() {
		DailyApi.getHotTags2(UserManager.getInstance().getToken(), new ApiCallback<TopicsResult>() {

			@Override
			public void onSuccess(TopicsResult result) {
				// Clearing first means a response without topics empties the grid rather than
				// leaving stale ones.
				setPosts(null);
				if (null != result && null != result.topics) {
					setPosts(result.topics);
				}
				buildView();

				if (null != onResultListener) {
					onResultListener.onLoaded();
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				setPosts(null);
				buildView();

				if (null != onResultListener) {
					// As in the posts view, failures are reported with an empty message and the
					// Volley error is dropped.
					onResultListener.onLoadFailed("");
				}
			}
		});
	}

	public void setOnResultListener(TopicsLoadListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	public interface TopicsLoadListener {

		public void onLoaded();

		public void onLoadFailed(String errMsg);
	}

}
