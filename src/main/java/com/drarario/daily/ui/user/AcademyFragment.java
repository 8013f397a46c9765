/*
 * Shows the academy topics in a grid inside a scroll view, loaded from DailyApi.getXueyuanTags
 * with the current user token. loadData2 shows the loading state and calls loadTags, which goes
 * through requestTopics. Both callback layers drop responses once viewCreated is false, so the
 * adapter is touched only while the view exists. A user listener, registered in onViewCreated and
 * removed in onDestroyView, reloads the tags on login, logout, sign-in and profile changes.
 * Clicked items are stored in selectedTopic, which reportReadStat later uses to name the read
 * source.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.ViewUtils;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.home.HomeCallback;
import com.drarario.daily.ui.home.UserReleaseToFragment;
import com.drarario.daily.ui.user.xueyuan.XueYuanItemClickDispatcher;
import com.drarario.daily.util.Logger;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AcademyFragment extends UserReleaseToFragment implements HomeCallback {

	private static final String TAG = AcademyFragment.class.getSimpleName();

	/**
	 * Set in onAttach and cleared in onDetach. getInstance returns null when no fragment is
	 * attached or the soft referent has been collected.
	 */
	private static SoftReference<AcademyFragment> sInstance = null;

	public static AcademyFragment getInstance() {
		return (null == sInstance) ? null : sInstance.get();
	}

	private ScrollView scrollView;
	private GridView gridView;
	private AcademyAdapter topicAdapter;
	private ImageView xueyuanBgView;

	private MainThreadHandler pageHelper;

	/**
	 * Holds the last grid item clicked. It is read only by reportReadStat.
	 */
	private Topic selectedTopic = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		sInstance = new SoftReference<AcademyFragment>(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (isNotNull(sInstance)) {
			sInstance.clear();
			sInstance = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageHelper = new MainThreadHandler();
	}

	@Override
	public View createContentView(ViewGroup inflater, Bundle savedInstanceState) {
		super.createContentView(inflater, savedInstanceState);
		View rootView = layoutInflater.inflate(R.layout.fragment_academy, null);

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		gridView = (GridView) rootView.findViewById(R.id.grid_view);
		gridView.setFocusable(false);
		xueyuanBgView = (ImageView) rootView.findViewById(R.id.xueyuan_bg);

		topicAdapter = new AcademyAdapter(context);
		gridView.setAdapter(topicAdapter);
		topicAdapter.setOnItemClickListener(new AcademyAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, Topic item, int position) {
				selectedTopic = item;
				// The item's update count is cleared only when the dispatcher reports it handled
				// the click and the item had a positive updatedNums.
				boolean ret = XueYuanItemClickDispatcher.dispatch(getActivity(), item, homeUiType);
				if (ret) {
					if (null != item && item.updatedNums > 0) {
						if (null != topicAdapter) {
							topicAdapter.clearUpdatedNums(item);
						}
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.titleBar.setTitle(getString(R.string.s_academy_title));
		this.titleBar.setTitleColor(R.color.white);

		this.titleBar.background(R.color.transparent);
		this.titleBar.bottomLineEnable(false);

		// Paired with the removal in onDestroyView, so user events stop triggering reloads once
		// the view is gone.
		UserManager.getInstance().addUserListener(userChangeListener);
	}

	protected int getBackgroundColor() {
		return getResources().getColor(R.color.transparent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The views and adapter are dropped here. Pending responses are guarded by viewCreated, so
		// they do not reach the null topicAdapter.
		UserManager.getInstance().removeUserListener(userChangeListener);
		if (isNotNull(scrollView)) {
			scrollView = null;
		}
		if (isNotNull(gridView)) {
			gridView = null;
		}
		if (isNotNull(topicAdapter)) {
			topicAdapter = null;
		}
		if (isNotNull(xueyuanBgView)) {
			ViewUtils.unbindDrawables(xueyuanBgView);
			xueyuanBgView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		this.showLoading();
		this.loadTags();
	}

	/**
	 * Every user event calls reload, which refetches the tags without showing the loading state
	 * that loadData2 shows.
	 */
	private UserManager.UserListenerAdapter userChangeListener = new UserManager.UserListenerAdapter() {

		@Override
		public void onUserInfoChanged(User user) {
			AcademyFragment.this.reload();
		}

		@Override
		public void onUserLoggedOut() {
			AcademyFragment.this.reload();
		}

		@Override
		public void onUserLoggedIn(User user) {
			AcademyFragment.this.reload();
		}

		@Override
		public void onUserSignedIn(User user) {
			AcademyFragment.this.reload();
		}

	};

	public void onPageShown() {
	}

	@Override
	public void onReturnTop(String tag, boolean isAniamtion) {
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	public void onTabDeselected(String tag, boolean isAniamtion) {

	}

	/**
	 * Builds a Topic that carries only the configured topic id and dispatches it as if it were
	 * clicked. selectedTopic is not updated.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		if (null != configuration) {
			Logger.debug(TAG, "dispatch -> " + configuration.toString());
			Topic topic = new Topic();
			topic.id = configuration.getReleaseToTopicId();
			XueYuanItemClickDispatcher.dispatch(getActivity(), topic, homeUiType);
		}
	}

	@Override
	public void onConfigurationSaved(Configuration configuration) {

	}

	public void reload() {
		loadTags();
	}

	/**
	 * Nothing is reported when from is empty or no topic has been clicked. For example, from
	 * "学园-%1$s" with a selected topic named "Art" becomes "学园-Art".
	 */
	public void reportReadStat(String from) {
		if (!TextUtils.isEmpty(from)) {
			if (selectedTopic != null) {
				Tag tag = new Tag();
				tag.tagId = selectedTopic.id;
				tag.tagName = selectedTopic.name;
				if ("学园-%1$s".equalsIgnoreCase(from)) {
					if (null != tag) {
						from = String.format(from, tag.tagName);
					}
				}
				// Any from value that still contains the placeholder after formatting is not
				// reported.
				if (!TextUtils.isEmpty(from) && !from.contains("%1$s")) {
					Logger.debug(TAG, "reportUmengReadFromStat");
					HashMap<String, String> params = new HashMap<String, String>();
					params.putAll(AnalyticsParams.readSourceParams(from));
					params.putAll(AnalyticsParams.readTypeParams(UmengReporter.getReadType()));
					UmengReporter.onEventWithParams("Action_AllRead", params);
					// Clearing the read source and type after the event keeps them from carrying
					// over to the next read.
					UmengReporter.setReadFrom(null);
					UmengReporter.setReadType(null);
				}
			}
		}
	}

	private void loadTags() {
		Logger.debug(TAG, "loadXueYuanTags");
		requestTopics(new ApiCallback<TopicsResult>() {
			@Override
			public void onResponse(TopicsResult topicsResult) {
				if (viewCreated) {
					AcademyFragment.this.showSuccess();
					// A null result still switches to the success state but leaves the grid as it
					// was. Otherwise setTopics is called with true and the grid is redrawn.
					if (null != topicsResult && null != topicsResult.topics) {
						topicAdapter.setTopics(topicsResult.topics, true);
						topicAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (viewCreated) {
					AcademyFragment.this.showError();
				}
			}
		});
	}

	/**
	 * The wrapper forwards a response only while the view exists and a callback was given, so late
	 * replies after onDestroyView are dropped.
	 */
	private void requestTopics(final ApiCallback<TopicsResult> callback) {
		String token = UserManager.getInstance().getToken();

		ApiCallback<TopicsResult> apiCallback = new ApiCallback<TopicsResult>() {

			@Override
			public void onResponse(TopicsResult result) {
				if (viewCreated && callback != null) {
					callback.onResponse(result);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (viewCreated && callback != null) {
					callback.onErrorResponse(error);
				}
			}

		};

		DailyApi.getXueyuanTags(token, apiCallback);
	}

}
