/*
 * Shows a horizontally scrolling header of the topics the current user follows, and hides it while
 * that list is empty. load asks DailyApi for the first 20 followed tags, stores them with setGames
 * and calls buildView. buildView rebuilds the single child from a layout, wires the "more" button
 * to the click listener and fills a FollowTopicAdapter. After buildView the view listens to
 * UserManager and InteractionManager: a login asks for a topic reload, and topic updates replace
 * the adapter's list in place. releaseView unregisters those listeners and drops the loader and
 * adapter.
 */
package com.drarario.daily.ui.follow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.H5Game;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.ImageLoader;

public class FollowHeaderView extends LinearLayout implements HeaderView {

	private static final String TAG = FollowHeaderView.class.getSimpleName();

	private ImageLoader mImageLoader;

	private Topics mGames;
	private FollowTopicAdapter mPostAdapter;

	private HeaderTopViewClickListener onHeaderTopViewClickListener;

	public FollowHeaderView(Context context) {
		this(context, null);
	}

	public FollowHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		// Starts empty and hidden until buildView runs with a non-empty topic list.
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		setVisibility(GONE);
	}

	private void addChildViewTo(View childView) {
		addView(childView);
	}

	/**
	 * Must be set before buildView, because the adapter is created with whatever loader is stored
	 * at that moment.
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void setHeaderTopViewClickListener(HeaderTopViewClickListener l) {
		onHeaderTopViewClickListener = l;
	}

	public void setGames(Topics topics) {
		mGames = topics;
	}

	@Override
	public void releaseView() {
		removeAllViews();

		if (mImageLoader != null) {
			mImageLoader = null;
		}

		// Listeners are unregistered before their fields are nulled; doing it afterwards would
		// pass null and leave the real listeners registered with the managers.
		UserManager.getInstance().removeUserListener(onUserSessionChangeListener);
		InteractionManager.getInstance().removeListener(mOperateChangeListener);

		if (mOperateChangeListener != null) {
			mOperateChangeListener = null;
		}
		if (onUserSessionChangeListener != null) {
			onUserSessionChangeListener = null;
		}
		if (mPostAdapter != null) {
			mPostAdapter = null;
		}
	}

	@Override
	public void buildView() {
		// Visibility is decided first, but the header is rebuilt either way, so an empty list
		// still gets a hidden child with an empty adapter.
		if (mGames == null || mGames.isEmpty()) {
			removeAllViews();
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}

		removeAllViews();

		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_header_follow_topics, null);

		View moreTv = rootView.findViewById(R.id.topic_more);
		moreTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onHeaderTopViewClickListener != null) {
					// Passes the list held at click time, which topic updates may have replaced
					// since the build.
					onHeaderTopViewClickListener.onTopicsClicked(mGames);
				}
			}
		});

		RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		// A fresh adapter replaces any previous one on each build and is created with the loader
		// stored at this point.
		mPostAdapter = new FollowTopicAdapter(getContext(), mImageLoader, true);
		mPostAdapter.replaceTopics(mGames);
		mRecyclerView.setAdapter(mPostAdapter);

		addChildViewTo(rootView);

		// Registered only after mPostAdapter exists, since the topic callback does nothing while
		// the adapter is null.
		UserManager.getInstance().addUserListener(onUserSessionChangeListener);
		InteractionManager.getInstance().addListener(mOperateChangeListener);
	}

	@Override
	public void load(HeaderParam param) {
		UserManager um = UserManager.getInstance();
		// Requests page 1 with 20 items, using the current user's session token and id.
		DailyApi.getFollowingTags(um.getToken(), um.getId(), 1, 20, new ApiCallback<TopicsResult>() {
			@Override
			public void onResponse(TopicsResult result) {
				// Cleared first, so a response without topics hides the header instead of keeping
				// stale topics.
				setGames(null);
				if (result != null && result.topics != null) {
					setGames(result.topics);
				}
				buildView();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the list is cleared and the header is rebuilt hidden.
				setGames(null);
				buildView();
			}
		});
	}

	public interface HeaderTopViewClickListener {
		public void onTopicsClicked(Topics topics);

		public void onGameClicked(View view, H5Game game);
	}

	private InteractionManager.InteractionListenerAdapter mOperateChangeListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onTopicsLoaded(final Topics result, final int offset) {
			if (mPostAdapter != null) {
				// A null or empty result hides the header; a null result leaves the adapter's old
				// list untouched, while an empty one replaces it.
				setVisibility(result != null && !result.isEmpty() ? VISIBLE : GONE);

				String resultStr = (result == null) ? "NULL" : result.toString();
				Logger.log(TAG, "onFollowingTopicsUpdate, topiclist = " + resultStr);

				if (result != null) {
					setGames(result);
					mPostAdapter.replaceTopics(mGames);
					mPostAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private UserManager.UserListenerAdapter onUserSessionChangeListener = new UserManager.UserListenerAdapter() {
		@Override
		public void onUserLoggedIn(User user) {
			// A new login only asks the manager to reload topics; this listener does not touch the
			// header directly.
			InteractionManager.getInstance().reloadTopics();
		}
	};

}
