/*
 * A grid page of the first-run setup. It fetches both app-start interest lists in one request,
 * keeps them in interests and copies the chosen sex's list into shownTopics for display. The host
 * sets the cache key, calls loadTopicsBySex for each sex switch and reads getSelectedTopics at the
 * end. Every toggle and every list shown reports the selected count through the listener.
 */
package com.drarario.daily.ui.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.InterestResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.view.LoadStatusContainer;

import java.util.ArrayList;

/**
 * The recommended topics of the first-run sex and interest screen: the male or female list of
 * the app-start interests, each topic selectable. The loaded lists are kept under the cache key
 * until a new key or a reset drops them.
 */
public class UserRecommendTopicsFragment extends BaseFragment {

	/**
	 * Called with the sex shown and the number of selected topics, after each toggle and each list
	 * shown.
	 */
	public interface OnSelectCountChangedListener {
		void onSelectCountChanged(int sexIndex, int selectCount);
	}

	private GridView gridView;
	private UserRecommendTopicsAdapter adapter;
	private OnSelectCountChangedListener listener;
	private String cacheKey;
	private InterestResult.Data interests;
	/**
	 * Filled by showTopics with the same Topic objects the kept lists hold, and handed to the
	 * adapter as the same Topics instance each time.
	 */
	private Topics shownTopics = new Topics();
	private int sexIndex;

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View view = layoutInflater.inflate(R.layout.fragment_user_recommend_topics, null);
		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		gridView = (GridView) view.findViewById(R.id.gridview);
		adapter = new UserRecommendTopicsAdapter(getActivity());
		// Bound at creation, so a list shown before the view existed appears right away.
		adapter.setTopics(shownTopics);
		adapter.setOnTopicOperatorListener(new UserRecommendTopicsAdapter.OnTopicOperatorListener() {
			// Only toggles matter here; both action callbacks do nothing.
			@Override
			public void onTopicActionAt(View v, Topic topic, int listPosition) {
			}

			@Override
			public void onTopicAction(View v, Topic topic) {
			}

			@Override
			public void onTopicToggle(View v, Topic topic, boolean following) {
				notifySelectCount();
			}
		});
		gridView.setAdapter(adapter);
		return view;
	}

	@Override
	protected void loadData2() {
	}

	public void setOnSelectCountChangedListener(OnSelectCountChangedListener listener) {
		this.listener = listener;
	}

	public void setCacheKey(String key, boolean reset) {
		// For example, key a then a keeps the lists. Key a then b, a null key, or reset true drops
		// them, so the next loadTopicsBySex asks the server.
		if (reset || key == null || !key.equals(cacheKey)) {
			interests = null;
		}
		cacheKey = key;
	}

	/**
	 * Shows the list for sex (UserSexAndInterestSelectFragment.SEX_MAN or SEX_WOMAN), asking the
	 * server when refresh is set or nothing is kept yet.
	 */
	public void loadTopicsBySex(final int sex, boolean refresh) {
		sexIndex = sex;
		// With lists kept, a sex switch only swaps the shown list and sends no request.
		if (!refresh && interests != null) {
			showTopics();
			return;
		}
		showLoading();
		DailyApi.getAppStartInterest(UserManager.getInstance().getToken(), new ApiCallback<InterestResult>() {
			@Override
			public void onResponse(InterestResult result) {
				// The answer may arrive after the view is gone; it is then dropped and interests
				// stays as it was.
				if (!viewCreated) {
					return;
				}
				// A success with no data ends the loading state but leaves both the shown list and
				// the kept lists unchanged.
				showSuccess();
				if (result != null && result.data != null) {
					interests = result.data;
					// Uses sexIndex as it is when the answer arrives, that is, the sex of the
					// latest call.
					showTopics();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (viewCreated) {
					showError();
				}
			}
		});
	}

	public void setLoading(boolean loading) {
		if (loading) {
			showLoading();
		} else {
			showSuccess();
		}
	}

	/** Ids of the selected topics shown now. */
	public ArrayList<Long> getSelectedTopics() {
		ArrayList<Long> ids = new ArrayList<Long>();
		// Only the current sex's list counts, so selections in the other list are not included.
		for (Topic topic : shownTopics) {
			if (topic.isSelected()) {
				ids.add(topic.id);
			}
		}
		return ids;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// False until the view is created.
		return gridView != null && gridView.canScrollVertically(direction);
	}

	@Override
	public void onFlingOver(int dy, long duration) {
		if (gridView != null) {
			// The duration is cast to int for smoothScrollBy.
			gridView.smoothScrollBy(dy, (int) duration);
		}
	}

	private void showTopics() {
		// Any sexIndex other than SEX_WOMAN picks the male list. This runs only after interests
		// has been set, so interests is not null here.
		Topics topics = sexIndex == UserSexAndInterestSelectFragment.SEX_WOMAN ? interests.females : interests.males;
		shownTopics.clear();
		if (topics != null) {
			shownTopics.addAll(topics);
		}
		// Before the view exists the adapter is null; the grid then picks up shownTopics when it
		// is created.
		if (adapter != null) {
			adapter.setTopics(shownTopics);
			adapter.notifyDataSetChanged();
		}
		// Reports even when the count has not changed, for example 0 for a freshly shown list.
		notifySelectCount();
	}

	private void notifySelectCount() {
		if (listener != null) {
			listener.onSelectCountChanged(sexIndex, getSelectedTopics().size());
		}
	}
}
