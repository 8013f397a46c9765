/*
 * Runs a full-screen onboarding screen where the user picks topics to follow. onCreate reloads the
 * user, wires the views, restores the saved scroll position and fetches the start topics into the
 * topics list, which is handed to SubscribeTopicAdapter. Toggling a topic or "select all" flips
 * Topic.selected, then updateOkButton recounts the ids the adapter reports and sets the OK button
 * and select-all state. With at least five topics chosen, OK calls reportDraft(false) and sends
 * every chosen id in one batch-follow request. On success it marks the subscribe step as used and
 * opens the main activity. Scrolling changes the header's alpha and the divider's visibility.
 */
package com.drarario.daily.ui.user;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.MarkSettingManager;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.view.NoScrollGridView;

import java.util.ArrayList;

import ru.noties.scrollable.ObservableScrollView;

public class StartToSubscribeTopicActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = StartToSubscribeTopicActivity.class.getSimpleName();	
	private View headerView;
	private TextView selectAllTv;
	private View headerDividerView;
	private TextView okButton;
	private NoScrollGridView gridView;
	private SubscribeTopicAdapter adapter;
	/**
	 * Shared with the adapter through addTopics; selectAllTopics mutates its items directly.
	 */
	private Topics topics;
	// Scrollable View
	private ObservableScrollView scrollableLayout;
	// 临时记录代理中滚动监听中的param: y
	private int scrollY;
	// 保存状态的key
	private static final String SCROLL_Y_KEY = "arg.LastScrollY";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the scroll offset that onCreate restores under the same key.
		outState.putInt(SCROLL_Y_KEY, scrollableLayout.getScrollY());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		// The persistable overload saves the same key, so either save path can be restored.
		outState.putInt(SCROLL_Y_KEY, scrollableLayout.getScrollY());
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag is set before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start_to_subscribe_topic);

		UserManager.getInstance().reloadUser();
		// init views
		initViews();
		// 状态恢复
		if (savedInstanceState != null) {
			final int savedScrollY = savedInstanceState.getInt(SCROLL_Y_KEY);
			// The restore is posted so it runs after layout; scrolling before the content is
			// measured would have no effect.
			scrollableLayout.post(new Runnable() {
				public void run() {
					scrollableLayout.scrollTo(0, savedScrollY);
				}
			});
		}
		// load data
		loadTopics();
		
	}

	private void initViews() {
		// Created before updateOkButton runs at the end of initViews, so that first call sees an
		// empty list.
		topics = new Topics();
		headerView = findViewById(R.id.topic_header_view);
		selectAllTv = (TextView) findViewById(R.id.topic_select_all_tv);
		headerDividerView = findViewById(R.id.topic_header_divider_view);
		headerDividerView.setVisibility(View.INVISIBLE);
		selectAllTv.setOnClickListener(this);
		// buttons
		okButton = (TextView) findViewById(R.id.topic_ok);
		okButton.setSelected(false);
		okButton.setOnClickListener(this);
		// grid view
		gridView = (NoScrollGridView) findViewById(R.id.grid_view);
		adapter = new SubscribeTopicAdapter(this);
		gridView.setAdapter(adapter);
		adapter.setOnTopicFocusListener(new SubscribeTopicAdapter.OnTopicFocusListener() {
			@Override
			public void onFocusClick(Topic topic) {
				// Flips the topic, redraws the grid and recounts the selection for the OK button.
				topic.toggleSelected();
				adapter.notifyDataSetChanged();
				updateOkButton();
			}
		});

		// 滚动时标题栏透明度变化
		scrollableLayout = (ObservableScrollView) findViewById(R.id.scrollable_layout);
		scrollableLayout.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				scrollY = y;
				// The fade zone is one title-bar height.
				int height = getResources().getDimensionPixelSize(R.dimen.dimen_title_bar_navigation_height);
				// Within the first title-bar height the header sits at alpha 0.9 with the divider
				// shown. At y of 0 or less it returns to alpha 1 with the divider hidden. Past
				// that height nothing changes, so the last state stays.
				if (scrollY <= height) {
					if (headerView != null) {
						headerView.setAlpha(0.9f);
						headerDividerView.setVisibility(View.VISIBLE);
						if (scrollY <= 0) {
							headerDividerView.setVisibility(View.INVISIBLE);
							headerView.setAlpha(1f);
							scrollY = 0;
						}
					}

				}
			}
		});
		// OK stays off until five topics are picked, also while none are loaded.
		updateOkButton();
	}

	private void loadTopics() {
		// refresh true makes fetchTopics clear the list before adding results.
		boolean refresh = true;
		fetchTopics(refresh);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topic_select_all_tv:
				// The button's own selected state decides whether this tap selects or clears all
				// topics.
				if (selectAllTv.isSelected()) {
					selectAllTopics(false);
				} else {
					selectAllTopics(true);
				}
				break;
			case R.id.topic_ok:
				if (isActive) {
					// reportDraft(false) runs on the adapter before the chosen ids are read for
					// submission.
					refreshAdapter(false);
					submitTopics();
				}
				break;
			default:
				break;
		}
	}

	// 刷新adapter
	private void refreshAdapter(boolean showSelected) {
		setAdapterChecked(showSelected);
	}

	private void setAdapterChecked(boolean showSelected) {
		if (adapter != null) {
			adapter.reportDraft(showSelected);
		}
	}

	// 提交话题
	private void submitTopics() {
		
		if (adapter != null) {
			// The ids come from the adapter, not from the topics list.
			ArrayList<Long> followedTopicIds = adapter.getFollowedTopicIds();
			if(AppConfig.debugMode) {
				ToastUtil.show("选择: " + followedTopicIds.size() + " 个" );
			}
			DailyApi.batchFollowTags(UserManager.getInstance().getToken(),followedTopicIds,new ApiCallback<BooleanResult>(){
				
				@Override
				public void onFailure(VolleyError error) {
					// On failure the screen stays open with OK still enabled, so the user can tap
					// again; outside debug mode nothing is shown.
					if (isActive) {
						if(AppConfig.debugMode) {
							ToastUtil.show(appContext.getString(R.string.s_user_interest_submit_fail));
						}
					}
				}

				@Override
				public void onSuccess(BooleanResult result) {
					if (isActive) {
						if(AppConfig.debugMode) {
							if (result != null && result.isSuccess()) {
								ToastUtil.show(appContext.getString(R.string.s_user_interest_submit_success));
							} else {
								ToastUtil.show(appContext.getString(R.string.s_user_interest_submit_fail));
							}
						}

						// Any success callback finishes onboarding, even when the result reports
						// failure; only the debug toast differs.
						finishSubscribe();
					}
				}
			});
		}
	}

	private void updateOkButton() {
		
		// OK becomes active at five selected topics.
		int defaultChooseNumber = 5;
		
		ArrayList<Long> followedTopicIds = adapter.getFollowedTopicIds();

		if (followedTopicIds.size() >= defaultChooseNumber) {
			okButton.setSelected(true);
			okButton.setClickable(true);
			okButton.setEnabled(true);
			okButton.setText(R.string.s_sex_selection_ok);
		} else {
			okButton.setSelected(false);
			okButton.setClickable(false);
			okButton.setEnabled(false);
			String okNeedString = getResources().getString(R.string.s_selection_two_topic);
			// Example: 3 selected puts "2" into s_selection_two_topic and 4 selected puts "1";
			// fewer than 3 shows the plain prompt.
			if (followedTopicIds.size() >= 3) {
				okButton.setText(String.format(okNeedString, String.valueOf(defaultChooseNumber - followedTopicIds.size())));
			} else {
				okButton.setText(R.string.s_selection_topic);
			}
		}
		
		// Select-all shows as selected once the count reaches the list size. With no topics
		// loaded, 0 < 0 is false, so it also shows as selected.
		if (topics != null && followedTopicIds.size() < topics.size()) {
			selectAllTv.setSelected(false);
		} else {
			selectAllTv.setSelected(true);
		}
		
	}

	private void selectAllTopics(boolean isSeleced) {

		if (isSeleced) {
			selectAllTv.setSelected(true);
		} else {
			selectAllTv.setSelected(false);
		}

		// Sets every topic's selected value to 1 or 0; the adapter is then redrawn and the count
		// redone.
		for (Topic topic : topics) {
			if (isSeleced) {
				topic.selected = 1;
			} else {
				topic.selected = 0;
			}
		}
		adapter.notifyDataSetChanged();
		updateOkButton();

	}

	private void fetchTopics(final boolean refresh) {
		DailyApi.getAppStartTopics(UserManager.getInstance().getToken(), new ApiCallback<TopicsResult>() {
			@Override
			public void onFailure(VolleyError error) {
				// A failed load says so and is not retried.
				if (isActive) {
					ToastUtil.show(R.string.network_error);
				}
			}

			@Override
			public void onSuccess(final TopicsResult result) {
				if (isActive) {
					if (result != null && result.topics != null) {
						// Clearing first keeps a repeated fetch from duplicating topics.
						if (refresh) {
							topics.clear();
						}
						topics.addAll(result.topics);
						// The adapter is handed the whole accumulated list each time.
						adapter.addTopics(topics);
						adapter.notifyDataSetChanged();

						updateOkButton();
					}
				}
			}
		});
	}



	private void finishSubscribe() {
		// If activity is null, nothing happens: the flag is not saved and the screen stays open.
		if (activity != null) {
			
			MarkSettingManager.getInstance().setSubscribeTopicUsed(true);
			
			AppNavigator.startMainActivity(activity, 1);
			this.finish();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected void finishActivity() {
		this.finish();
	}

}
