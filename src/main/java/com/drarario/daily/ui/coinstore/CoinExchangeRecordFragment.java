/*
 * Shows the signed-in user's coin exchange history as a paged list. The first load from loadData2
 * replaces the list, and pull-up load-more appends the next page; pull-to-refresh is switched off.
 * Each request raises the base class page index first and lowers it again on failure, so a failed
 * page is requested again next time. Results pile up in one Golds list that is handed to the
 * adapter after every successful page.
 */
package com.drarario.daily.ui.coinstore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Golds;
import com.drarario.daily.api.model.GoldsResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

public class CoinExchangeRecordFragment extends SlidingBackFragment implements OnLoadMoreListener, OnRefreshListener {

	private static final String TAG = CoinExchangeRecordFragment.class.getSimpleName();

	protected SwipeToLoadLayout swipeToLoadLayout;
	private ListView listView;
	private CoinExchangeRecordAdapter adapter;

	private Golds golds = new Golds();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true); // 因为fragment包含在activity中，让fragment处理自己的菜单点击事件
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		View view = layoutInflater.inflate(R.layout.fragment_coin_store, null);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

			@Override
			public void onRetry() {

			}
		});
		swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// Only load-more is active; onRefresh does nothing, so the refresh gesture is turned off
		// to match.
		swipeToLoadLayout.setRefreshEnabled(false);

		listView = (ListView) view.findViewById(R.id.swipe_target);

		adapter = new CoinExchangeRecordAdapter(getAttachedActivity());
		listView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleBar.setButtonEnable(true, false);
		titleBar.setTitle(getResources().getString(R.string.s_coin_exp_record));
		titleBar.setRightButtonText(getResources().getString(R.string.s_coin_exp_record_customer));
		titleBar.setRightButtonTextColor(getResources().getColor(R.color.color_gray_no_3_all_textcolor));
		titleBar.setRightButtonTextSize(12);
		titleBar.setRightButtonTextPadding(0, 0, 10, 0);
		titleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (listView != null) {
			listView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// Requests the first page and clears any earlier records once it arrives.
		loadRecords(false, true);
	}

	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		loadRecords(true, false);
	}

	private void loadRecords(boolean isLoadMore, final boolean clearList) {

		// The index is raised before the call so getPageIndex sends the page being asked for;
		// onFailure lowers it again. Example: after page 1 loads, load-more requests 2, and if
		// that fails the index goes back to 1.
		increasePageIndex();
		DailyApi.getShopTransactions(UserManager.getInstance().getToken(), getPageIndex(), new ApiCallback<GoldsResult>() {

			@Override
			public void onSuccess(GoldsResult result) {
				// Nothing here runs while the base class's viewCreated flag is false, so replies
				// arriving then leave the views alone.
				if (viewCreated) {
					showSuccess();
					// Both spinners are stopped, whichever gesture started the request.
					if (swipeToLoadLayout != null) {
						swipeToLoadLayout.setRefreshing(false);
						swipeToLoadLayout.setLoadingMore(false);
					}

					// A reply that lacks a result, data or golds list leaves the shown records
					// unchanged.
					if (result != null && result.data != null && result.data.golds != null) {
						int size = result.data.golds.size();
						updateLoadState(size);
						// Only the first load clears; load-more pages are appended after the
						// existing records.
						if (clearList) {
							golds.clear();
						}
						golds.addAll(result.data.golds);
						adapter.setGolds(golds);
						adapter.notifyDataSetChanged();

						// A page with no records switches the container to the empty-record
						// message.
						if (size == 0) {
							showEmpty(getString(R.string.s_coin_exp_empty_record));
						}
					}
				}
			}

			@Override
			public void onFailure(VolleyError arg0) {
				if (viewCreated) {
					decreasePageIndex();
					Logger.log(TAG, "fail: " + arg0.toString());
					if (swipeToLoadLayout != null) {
						swipeToLoadLayout.setRefreshing(false);
						swipeToLoadLayout.setLoadingMore(false);
					}
				}
			}
		});
	}
}
