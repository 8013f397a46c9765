/*
 * Shows one topic: a header with its cover, name and follow count, then the topic's posts in a
 * list that loads more on scroll. The topic id comes from the arguments. reload requests the topic
 * and the first page of posts, and a load-more asks for posts after the last id already held.
 * Posts are appended to both the adapter and the local posts list, which the shown code uses only
 * for the next offset and the end state. Following flows from the header button through
 * toggleFollow to FollowManager, and the reply redraws the header.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.ApiClient;
import com.drarario.daily.api.CallBack;
import com.drarario.daily.api.Failure;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.user.FollowManager;
import com.drarario.daily.logic.user.UserSession;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.IStatus;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class TopicFragment extends SlidingBackFragment {

	public static final String ARG_TOPIC_ID = "param_topic_id";
	
	static final String TAG = TopicFragment.class.getSimpleName();

	private ListView listView;
	TopicPostsAdapter adapter;
	
	private TopicHeaderView headerView;
	/**
	 * Stays -1 without arguments; when arguments exist but lack the key, Bundle.getLong gives 0.
	 */
	private long topicId = -1;
	Topic topic;
	Posts posts = new Posts();
	LoadMoreListViewContainer loadMoreContainer;

	private in.srain.cube.image.ImageLoader imageLoader;

	public TopicFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			topicId = getArguments().getLong(ARG_TOPIC_ID);
		}
	}

	@Override
	public View onCreateView(final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(container, savedInstanceState);
		
		// Created before the adapter, which takes the loader in its constructor.
		imageLoader = ImageShapes.createImageLoader(getHostContext(), this);
		View mainView = inflater.inflate(R.layout.fragment_topic, null);

		loadStatusContainer = (LoadStatusContainer) mainView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				reload();
			}
		});
		
		loadMoreContainer = (LoadMoreListViewContainer) mainView.findViewById(R.id.load_more_list_view_container);
		loadMoreContainer.loadMoreFinish(false, true);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadPosts(true, false);
			}
		});

		listView = (ListView) mainView.findViewById(R.id.listview);
		
		View headerViewLayout = inflater.inflate(R.layout.fragment_topic_header, null);
		headerView = (TopicHeaderView) headerViewLayout.findViewById(R.id.topic_header);
		headerView.setOnTopicOperatorListener(new TopicHeaderView.OnTopicOperatorListener() {
			@Override
			public void onOperate(long topicId) {
				toggleFollow(topicId);
			}
		});
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		listView.addHeaderView(headerViewLayout);
		
		adapter = new TopicPostsAdapter(context, imageLoader);
		listView.setAdapter(adapter);
		
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleBar.setButtonEnable(true, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// 释放资源
		if (notNull(loadStatusContainer)) {
			// Setting the container to null lets late API callbacks, which check
			// notNull(loadStatusContainer), skip it once the view is gone.
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean matchesTopic(String tag) {
		// An empty tag matches any topic; otherwise the tag must equal the id in decimal, ignoring
		// case. Example: topicId 42 matches "42" but not "042".
		if (StringUtils.isEmpty(tag)) {
			return true;
		} else {
			if (tag.equalsIgnoreCase(topicId + "")) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void reload() {
		// Sends both requests; the header fills in when the topic arrives, independent of the
		// posts.
		loadTopic();
		loadPosts(false, true);
	}
	
	private void updateHeader(Topic topic) {
		headerView.setData(topic);
	}
	
	private void updateTitle(String title) {
		titleBar.setTitle("#" + title);
	}
	
	private void loadTopic() {
		ApiClient.getTopic(UserSession.getInstance().getToken(), topicId, new CallBack<Topic>(getHostContext()) {

			@Override
			protected void failure(Failure failure) {
			}

			@Override
			protected void callback(Topic t) {
				if (t != null) {
					topic = t;
					updateHeader(topic);
					updateTitle(topic.name);
				}
			}
		});
	}

	private void loadPosts(boolean loadMore, final boolean first) {
		long topicId = this.topicId;
		long offset = 0;
		// Paging is by post id. A load-more sends the id of the last post held; a first load or an
		// empty list sends 0. Example: posts with ids 90, 85 and 80 give offset 80.
		if (loadMore && (posts != null) && (posts.size() > 0)) {
			offset = posts.get(posts.size() - 1).id;
		}
		
		onStartLoading();
		ApiClient.getTopicPosts(UserSession.getInstance().getToken(), topicId, 0, offset, new CallBack<Posts>(getHostContext()) {

			@Override
			protected void failure(Failure failure) {
				// The error state shows only for a first load; a failed load-more only resets the
				// footer to having more to load.
				if (first && notNull(loadStatusContainer)) {
					loadStatusContainer.updateState(IStatus.STATE_ERROR);
				}
				loadMoreContainer.loadMoreFinish(false, true);
			}

			@Override
			protected void callback(Posts p) {
				if (p != null && p.size() > 0) {
					adapter.updateData(p);
					// Kept in step with the adapter, so the next offset comes from the last post
					// added.
					posts.addAll(p);
				}
				
				// A first load moves the status container to STATE_EMPTY after any reply.
				if (first && notNull(loadStatusContainer)) {
					loadStatusContainer.updateState(IStatus.STATE_EMPTY);
				}
				// The first flag says whether nothing has been loaded at all, the second whether
				// this page brought posts; an empty page therefore marks the end.
				loadMoreContainer.loadMoreFinish(posts.size() == 0, p != null && p.size() > 0);
			}
		});
	}
	
	private void toggleFollow(long topicId) {
		// Does nothing until loadTopic has stored a topic.
		if (topic != null) {
			if (!isLoggedIn()) {
				startPage(FSMain.loginPage());
				return;
			}
			// Passes the current followed state; the follow value given back in the callback
			// decides the new state.
			boolean follow = topic.isFollowed();
			FollowManager.getInstance().followTopic(follow, topicId, new FollowManager.OnFollowListener() {
				@Override
				public void onFollow(boolean result, boolean follow) {
					// On success the local topic is updated and the header redrawn; on failure
					// nothing changes.
					if (result) {
						if (follow) {
							topic.following = 1;
							headerView.setData(topic);
						} else {
							topic.following = 0;
							headerView.setData(topic);
						}
					}
				}
			});
		}
	}

}
