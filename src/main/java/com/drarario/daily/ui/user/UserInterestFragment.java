/*
 * Shows a grid of topics fetched from the server so the user can pick interests, then reports the
 * outcome to a registered ResultListener. createContentView builds the grid, the retry hook and
 * the done button. loadData2 shows the loading state and calls loadTopics, whose callback fills
 * the shared adapter only while viewCreated is still true. The done button calls finishWith(false)
 * and then submitSelection, which sends the checked topic ids; the title bar's right button calls
 * finishWith(true) and submits nothing. onDestroyView nulls the grid and adapter, so callbacks and
 * helpers check viewCreated or null first.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.view.LoadStatusContainer;

import java.util.ArrayList;

public class UserInterestFragment extends SlidingBackFragment {

	private static final String TAG = UserInterestFragment.class.getSimpleName();

	private GridView gridView;

	private UserInterestAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstances) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstances);
		Bundle bundle = getArguments();
		if (bundle != null) {

		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View rootView = layoutInflater.inflate(R.layout.fragment_user_interest, null);

		loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		// Retry goes through loadData2, which shows loading again and reloads with reload set, so
		// the adapter is cleared before the fresh topics are added.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				UserInterestFragment.this.loadData2();
			}
		});

		gridView = (GridView) rootView.findViewById(R.id.gridview);
		adapter = new UserInterestAdapter(context);
		gridView.setAdapter(adapter);

		rootView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finishWith(false) runs before the request, so the adapter's draft action and the
				// listener's onResult happen even if the save later fails; submitSelection checks
				// the adapter for null itself.
				if (UserInterestFragment.this.viewCreated) {
					finishWith(false);
					UserInterestFragment.this.submitSelection();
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
		titleBar.setButtonEnable(false, true);
		titleBar.setTitle("大家都在看");
		titleBar.setRightButtonRes(-1, "跳过 >>");
		titleBar.setRightButtonTextColor(getResources().getColor(R.color.color_main));
		// The right button is the skip path: it reports skip=true and never calls submitSelection,
		// so nothing is saved to the server.
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWith(true);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Releases the status container and drops the view references; later network callbacks
		// rely on viewCreated rather than on these fields.
		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(gridView)) {
			gridView = null;
		}
		if (isNotNull(adapter)) {
			adapter = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		showLoading();

		loadTopics(false, true);
	}

	/**
	 * A true byScroll jumps straight to the first item, and false animates there. buildCacheKey(0)
	 * is only passed along as the name, which onReturnTop does not read.
	 */
	public void refresh(boolean byScroll) {
		onReturnTop(buildCacheKey(0), byScroll);
	}

	@Override
	public void onReturnTop(String name, boolean immediately) {
		if (immediately) {
			gridView.setSelection(0);
		} else {
			gridView.smoothScrollToPositionFromTop(0, 0);
		}
	}

	@Override
	public void onReturnTopRefresh(String name, boolean byScroll) {
	}

	/**
	 * load topics
	 */
	private void loadTopics(boolean showRefresh, final boolean reload) {
		increasePageIndex();

		String token = UserManager.getInstance().getToken();
		DailyApi.getAppStartTopics(token, new ApiCallback<TopicsResult>() {
			@Override
			public void onSuccess(TopicsResult response) {
				if (UserInterestFragment.this.viewCreated) {
					showSuccess();
					// A null response or null topic list still switches to the success state but
					// leaves the grid unchanged.
					if (response != null && response.topics != null) {
						// With reload set, old topics are cleared first so that a retry does not
						// show duplicates.
						if (reload) {
							UserInterestFragment.this.adapter.clearTopics();
						}
						UserInterestFragment.this.adapter.addTopics(response.topics);
						UserInterestFragment.this.adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (UserInterestFragment.this.viewCreated) {
					// show error status
					decreasePageIndex();

					showError();
				}
			}
		});
	}

	/**
	 * Sends the ids the adapter reports as checked. The outcome is shown only as a toast in debug
	 * builds, so release builds give the user no feedback on success or failure.
	 */
	private void submitSelection() {
		if (adapter != null) {
			ArrayList ids = adapter.getCheckedTopicIds();
			if (AppConfig.DEBUG) {
				ToastUtil.show("选择: " + ids.size() + " 个");
			}
			String token = UserManager.getInstance().getToken();
			DailyApi.saveAppStartTags(token, ids, new ApiCallback<BooleanResult>() {
				@Override
				public void onSuccess(BooleanResult response) {
					if (UserInterestFragment.this.viewCreated) {
						if (AppConfig.DEBUG) {
							if (response != null && response.isSuccess()) {
								ToastUtil.show(context.getString(R.string.s_user_interest_submit_success));
							} else {
								ToastUtil.show(context.getString(R.string.s_user_interest_submit_fail));
							}
						}
					}
				}

				@Override
				public void onError(VolleyError error) {
					if (UserInterestFragment.this.viewCreated) {
						if (AppConfig.DEBUG) {
							ToastUtil.show(context.getString(R.string.s_user_interest_submit_fail));
						}
					}
				}
			});
		}
	}

	/**
	 * The same skip flag goes to the adapter first and then to the listener, if one is set.
	 */
	private void finishWith(boolean skip) {
		applyToAdapter(skip);
		if (resultListener != null) {
			resultListener.onResult(skip);
		}
	}

	private void applyToAdapter(boolean skip) {
		if (adapter != null) {
			adapter.reportDraftAction(skip);
		}
	}

	/**
	 * Holds a single listener; setResultListener replaces it, and while it is null finishWith only
	 * updates the adapter.
	 */
	private ResultListener resultListener;

	public interface ResultListener {
		public void onResult(boolean skip);
	}

	public void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}

}
