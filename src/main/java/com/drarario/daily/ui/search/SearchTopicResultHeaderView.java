/*
 * Shows the topics that match a search keyword as a header above the search results. load keeps
 * the header parameters and asks searchTags for topics. On both success and error it clears the
 * topics, stores any returned ones through setPosts, and calls buildView. buildView either
 * inflates a list and a divider and shows the header, or removes its children and hides it.
 * setPosts rewrites each topic's em-tagged name into a coloured htmlName and a plain name.
 * setImageLoader should be called before a load, because buildView passes the current loader to a
 * newly created adapter.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.SearchTopicsResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;
import com.drarario.daily.ui.topic.adapter.TopicItemListener;
import com.drarario.daily.ui.topic.adapter.TopicTransformAdapter;
import com.drarario.daily.ui.topic.adapter.TopicTransformHelper;
import com.drarario.daily.ui.topic.adapter.TopicTransformTypeAdapter;
import com.drarario.daily.view.FixHeightListview;

public class SearchTopicResultHeaderView extends LinearLayout implements HeaderView {
	private static final String TAG = SearchTopicResultHeaderView.class.getSimpleName();

	protected String mReadFrom;
	protected String mUIType;
	protected String mSubsFrom;

	private in.srain.cube.image.ImageLoader mImageLoader;
	private Topics mPosts;
	
	private TopicTransformAdapter mTransformAdapter;

	/**
	 * Set only by load. It supplies the search keyword and the UI type.
	 */
	private HeaderParam mHeadParam;

	public interface OnHeaderTopViewClickListener {
		public void onHeaderTopViewClick(View view, Post post);
	}

	private OnHeaderTopViewClickListener onHeaderTopViewClickListener;

	public SearchTopicResultHeaderView(Context context) {
		this(context, null);
	}

	public SearchTopicResultHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The header starts out hidden and empty, and only becomes visible when buildView finds
	 * topics.
	 */
	protected void initView() {
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		setVisibility(View.GONE);
	}

	private void addChildViewTo(final View v) {
		addView(v);
	}

	public void setImageLoader(final in.srain.cube.image.ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	/**
	 * The topics are changed in place. Without a header parameter the keyword is an empty string,
	 * so formatHtmlText leaves every name as it is.
	 */
	public void setPosts(Topics posts) {
		String title = "";
		if (posts != null && !posts.isEmpty()) {
			for (Topic topic : posts) {
				if (topic != null) {
					title = mHeadParam != null ? mHeadParam.mSearchKeyWord : "";
					formatHtmlText(topic, title);
				}
			}
		}
		mPosts = posts;
	}

	/**
	 * 获得着色的搜索内容
	 */
	private Topic formatHtmlText(Topic topic, String keyword) {
		// The keyword only has to be non-empty and is never matched against the name. For example,
		// "a<em>b</em>" gives htmlName "a<font color=\"#2ea9df\">b</font>" and name "ab". htmlName
		// has to be built first, because the second step removes the markers it needs.
		if (topic != null && !TextUtils.isEmpty(topic.name) && !TextUtils.isEmpty(keyword)) {
			if (topic.name.contains("<em>")) {
				topic.htmlName = topic.name.replaceAll("<em>", "<font color=\"#2ea9df\">").replaceAll("</em>",
						"</font>");
			}
			if (topic.name.contains("<em>")) {
				topic.name = topic.name.replaceAll("<em>", "").replaceAll("</em>", "");
			}
		}
		return topic;
	}

	@Override
	public void releaseView() {
		removeAllViews();
		if (mImageLoader != null) {
			mImageLoader = null;
		}
		if (mTransformAdapter != null) {
			mTransformAdapter = null;
		}
	}

	@Override
	public void buildView() {
		if (mPosts != null && !mPosts.isEmpty()) {
			// Old children are removed first, so repeated loads do not stack more than one list
			// and divider.
			removeAllViews();
			setVisibility(View.VISIBLE);
			View postView = LayoutInflater.from(getContext()).inflate(R.layout.view_header_search_topic_result,
					null);
			FixHeightListview listview = (FixHeightListview) postView.findViewById(R.id.listview);
			mTransformAdapter = new TopicTransformAdapter(getContext(), mImageLoader);
			mTransformAdapter.setUIType(getUIType());
			mTransformAdapter.setSubscribeFrom(mSubsFrom);
			mTransformAdapter.setShowDivider(true);
			mTransformAdapter.setTopicItemListener(new TopicItemListener() {
				@Override
				public void onTopicClick(View v, TopicTransform topicTransform) {
					if (v != null && topicTransform != null) {
						TopicTransformHelper.openTopicTransform(FSMain.getInstance(), v, topicTransform, getUIType());
					}
				}

				@Override
				public void onTopicOperate(View v, View opv, TopicTransform topicTransform, String itemUIType) {
					// Behaves like onTopicClick but without its null checks.
					TopicTransformHelper.openTopicTransform(FSMain.getInstance(), v, topicTransform, getUIType());
				}

				@Override
				public void onFollowClick(View v, View opv, ImageView iconView, TopicTransform topicTransform, String ut) {
					// Passes the topic's current follow state, not the opposite state. The
					// subscribe source is reported only when the topic is not yet followed.
					if (topicTransform != null && topicTransform.hasTopic()) {
						boolean follow = topicTransform.topic.isFollowing();
						if (!follow) {
							UmengReporter.setSubscribeFrom(mSubsFrom);
						}
						InteractionManager.getInstance().setTopicFollowed(follow, topicTransform.topic.id, null);
					}
				}

				@Override
				public void onAvatarClick(View v, View opv, TopicTransform topicTransform, String itemUIType) {
				}
			});
			mTransformAdapter.setItems(TopicTransformTypeAdapter.fromTopics(mPosts, "topic_sticky_head", false));
			listview.setAdapter(mTransformAdapter);
			addChildViewTo(postView);
			View divider = LayoutInflater.from(getContext()).inflate( R.layout.view_item_transform_divider_line_space,null);
			divider.setVisibility(View.VISIBLE);
			addChildViewTo(divider);
		} else {
			removeAllViews();
			setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a post type to a view-type number, for example "gif" to 5 and "pull_down_more" to 6.
	 * Unknown types get 1. The post itself must not be null.
	 */
	public int getItemViewType(Post post) {
		if ("pull_down_more".equals(post.type)) {
			return 6;
		} else if ("photo".equals(post.type)) {
			return 0;
		} else if ("album".equals(post.type)) {
			return 2;
		} else if ("video".equals(post.type)) {
			return 3;
		} else if ("music".equals(post.type)) {
			return 4;
		} else if ("gif".equals(post.type)) {
			return 5;
		}
		return 1;
	}

	@Override
	public void load(HeaderParam headerParam) {
		// A null parameter is ignored, so the previous parameter and topics stay in place and no
		// request is made.
		if (headerParam != null) {
			mHeadParam = headerParam;
			DailyApi.searchTags(UserManager.getInstance().getToken(), mHeadParam.mSearchKeyWord,
					new ApiCallback<SearchTopicsResult>() {
						@Override
						public void onSuccess(SearchTopicsResult responseData) {
							// Clearing first means that a response with no topics leaves the
							// header hidden after buildView.
							setPosts(null);
							if (responseData != null && responseData.data != null && responseData.data.topics != null) {
								setPosts(responseData.data.topics);
							}
							buildView();
						}

						@Override
						public void onError(VolleyError error) {
							setPosts(null);
							buildView();
						}
					});
		}
	}

	/**
	 * Returns an empty string until load has stored a parameter.
	 */
	public String getUIType() {
		return mHeadParam == null ? "" : mHeadParam.mUIType;
	}

	public void setHeaderTopViewClickListener(OnHeaderTopViewClickListener onHeaderTopViewClickListener) {
		this.onHeaderTopViewClickListener = onHeaderTopViewClickListener;
	}

}
