/*
 * Shows the topic ranking list in a sliding-back page. loadData2 fetches the ranking with the
 * user's token and replaces the adapter's rows with ranking-style transforms. Row taps open the
 * topic through TopicTransformHelper, and follow taps go to InteractionManager. followListener is
 * added at the end of onViewCreated and removed in onDestroyView. While registered, it updates the
 * follow state of matching rows when "tag" events arrive.
 */
package com.drarario.daily.ui.topic;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.fans.FansUsersFragment;
import com.drarario.daily.ui.topic.adapter.TopicItemListener;
import com.drarario.daily.ui.topic.adapter.TopicTransformAdapter;
import com.drarario.daily.ui.topic.adapter.TopicTransformHelper;
import com.drarario.daily.ui.topic.adapter.TopicTransformTypeAdapter;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.PushRemindPopupWindow;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

/**
 * 话题、标签--排行
 * 
 */
public class TopicRankingFragment extends SlidingBackFragment  {

    private static final String TAG = FansUsersFragment.class.getSimpleName();

	private LoadMoreListViewContainer loadMoreContainer;

	private ListView listView;

	private TopicTransformAdapter adapter;

	private PushRemindPopupWindow progressView;

	/**
	 * Accumulates every topic received; it is cleared only when a load passes clearData.
	 */
	private Topics topics = new Topics();
	/**
	 * Only events whose type equals "tag", ignoring case, touch the adapter. An added event marks
	 * the row with dataId as followed, and a removed event marks it unfollowed. The adapter check
	 * guards against events that arrive before createContentView has assigned it.
	 */
	private InteractionManager.InteractionListenerAdapter followListener = new InteractionManager.InteractionListenerAdapter() {
        public void onEvent(long dataId) {
        }

        @Override
        public void onStringEvent(String type, long dataId) {
            if ("tag".equalsIgnoreCase(type)) {
                if (null != adapter) {
                    adapter.updateFollowState(null, dataId, true);
                }
            }
        }

        @Override
        public void onStringRemoved(String type, long dataId) {
            if ("tag".equalsIgnoreCase(type)) {
                if (null != adapter) {
                    adapter.updateFollowState(null, dataId, false);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Options-menu participation is declared before super.onCreate runs.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		// Reuses the fans list layout, which provides the load-more container, status view and
		// list ids looked up below.
		View fragmentView = layoutInflater.inflate(R.layout.fragment_fans_user, null);
		progressView = new PushRemindPopupWindow(getActivity());

		loadMoreContainer = (LoadMoreListViewContainer) fragmentView.findViewById(R.id.load_more_list_view_container);
		// Starts as not empty with no more pages, so the list does not ask for a next page before
		// the first result arrives.
		loadMoreContainer.loadMoreFinish(false, false);

		loadStatusContainer = (LoadStatusContainer) fragmentView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
			}
		});

		listView = (ListView) fragmentView.findViewById(R.id.pro_comment_list);

		// Created with no data; rows arrive through replaceData when the ranking loads.
		adapter = new TopicTransformAdapter(context, null);
		listView.setAdapter(adapter);

		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setButtonEnable(true, false);
		titleBar.setTitle(getString(R.string.s_topic_rank));

		// Row taps and sub-view taps both open the topic with this fragment's homeUiType; long
		// taps and item-view taps do nothing.
		adapter.setOnItemClickListener(new TopicItemListener() {
			@Override
			public void onItemClick(View v, TopicTransform transform) {
				Log.d(TAG, "TopicTransform.id = " + transform.topic.id);
				if (null != v && null != transform) {
					FSMain fs = FSMain.getInstance();
					TopicTransformHelper.startTransform(fs, v, transform, TopicRankingFragment.this.homeUiType);
				}
			}
			@Override
			public void onItemLongClick(View v, TopicTransform transform) {
			}
			@Override
			public void onItemSubClick(View groupView, View subView, TopicTransform transform, String UIType) {
				FSMain fs = FSMain.getInstance();
				TopicTransformHelper.startTransform(fs, groupView, transform, TopicRankingFragment.this.homeUiType);
			}
			@Override
			public void onItemViewClick(View groupView, View subView, TopicTransform transform, String UIType) {
			}
            @Override
            public void onFollowClick(View containerView, View subView, ImageView followView, TopicTransform transform, String UIType) {
                if (null != transform && transform.hasTopic()) {
                    // The follow state is read before the request and passed as it is. The source
                    // label is recorded only when the topic is not yet followed, so only a
                    // subscribe sets it.
                    final boolean followed = transform.topic.isFollowed();
                    if (!followed) {
                        UmengReporter.setSubscribeFrom("话题排行");
                    }
                    InteractionManager.getInstance().setTopicFollowed(followed, transform.topic.id,
                            new ApiCallback<com.drarario.daily.api.model.BooleanResult>() {
                                @Override
                                public void onSuccess(BooleanResult booleanResult) {
                                    if (null != booleanResult && booleanResult.isSuccess() && !followed) {

                                    }
                                }
                                @Override
                                public void onError(VolleyError error) {
                                }
                            });
                }
            }
		});
		
		// Register data changed receiver
		InteractionManager.getInstance().addListener(followListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Undoes the addListener from onViewCreated, so tag events stop reaching this fragment
		// once its view is gone.
		InteractionManager.getInstance().removeListener(followListener);
		if (null != progressView) {
		    progressView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if (null != followListener) {
            followListener = null;
        }
	}

	@Override
	protected void loadData2() {
		// A full load: clearData empties the accumulated list before the new ranking is added.
		loadTopicRanking(false, true);
	}

	private void loadTopicRanking(final boolean isLoadMore, final boolean clearData) {
		// The callbacks act only while viewCreated is true, so a response that arrives after the
		// view is gone changes nothing.
		DailyApi.getTagRankList(UserManager.getInstance().getToken(), new ApiCallback<TopicsResult>() {
			@Override
			public void onSuccess(final TopicsResult newTopics) {
				if (viewCreated) {
					// Success is shown before the null checks, so a null body leaves the status on
					// success with the previous rows still in place.
					showSuccess();
					if (null == newTopics || newTopics.topics == null) {
						return;
					}
					int size = newTopics.topics.size();
					// The size feeds the inherited load state, and its emptyResult and hasMore are
					// then passed on to the container.
					updateLoadState(size);
					loadMoreContainer.loadMoreFinish(emptyResult, hasMore);

					if (clearData) {
						if (topics != null && topics.size() > 0) {
							topics.clear();
						}
					}

					topics.addAll(newTopics.topics);
					// The adapter is given only this response's topics, converted with the
					// item_with_ranking type and the page's insert flag, not the accumulated
					// topics list.
					adapter.replaceData(TopicTransformTypeAdapter.fromTopicsResult(newTopics, "item_with_ranking",transformParam.transformInsertEnable));
					adapter.notifyDataSetChanged();

					// An empty ranking still replaces the rows with nothing, then switches the
					// status view to the empty-topic tip.
					if (size == 0) {
						showEmpty(getString(R.string.s_status_tip_empty_topic));
					}
				}
			}
			@Override
			public void onError(VolleyError error) {
				if (viewCreated) {
					showError();
					Logger.debug(TAG, "fail: " + error.toString());
				}
			}
		});
	}
	
}
