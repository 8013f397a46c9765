/*
 * Runs the coin store screen: a list of shop items under a header that shows the current user,
 * with pull-to-refresh updating the user and load-more turned off. Items come from one
 * getShopItems call; the header is rebound from UserManager callbacks, which are registered when
 * the view is created and removed when it is destroyed. Tapping an item either explains why it
 * cannot be exchanged or asks for confirmation, and a confirmed exchange calls exchangeShopItem,
 * then refreshes the user and the item's exchange count. The title bar's right button opens the
 * exchange record screen.
 */
package com.drarario.daily.ui.coinstore;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Gold;
import com.drarario.daily.api.model.Golds;
import com.drarario.daily.api.model.GoldsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;

public class CoinStoreFragment extends SlidingBackFragment implements OnLoadMoreListener, OnRefreshListener {

	private static final String TAG = CoinStoreFragment.class.getSimpleName();

	protected SwipeToLoadLayout swipeToLoadLayout;
	private ListView listView;

	private View headerContainer;
	private CoinStoreHeaderView coinStoreHeaderView;

	private CoinStoreItemAdapter adapter;

	private Golds golds = new Golds();

	private User user;
	private String coinExpType = "";

	/**
	 * Keeps the header in step with sign-in, login and profile changes; logout leaves the header
	 * as it is.
	 */
	private UserManager.UserListenerAdapter userListener = new UserManager.UserListenerAdapter() {
		@Override
		public void onUserSignedIn(User user) {
			bindUser(user);
		}

		@Override
		public void onUserLoggedOut() {}

		@Override
		public void onUserLoggedIn(User user) {
			bindUser(user);
		}

		@Override
		public void onUserInfoChanged(User user) {
			// onRefresh only asks UserManager to refresh the user, so the refresh spinner is
			// stopped here when a profile change arrives, or in loadGolds on failure.
			if (null != swipeToLoadLayout) {
				swipeToLoadLayout.setRefreshing(false);
			}
			bindUser(user);
		}
	};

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
		// The cached user read here is bound to the header in loadData2.
		user = UserManager.getInstance().getUser();
		
		// Message shown when a tapped item's type is not Gold.TYPE.
		coinExpType = getResources().getString(R.string.s_coin_exp_type);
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
		// The item list arrives in a single call with no paging, so load-more stays off.
		swipeToLoadLayout.setLoadMoreEnabled(false);

		listView = (ListView) view.findViewById(R.id.swipe_target);

		headerContainer = layoutInflater.inflate(R.layout.coin_store_header_view_box, null);
		coinStoreHeaderView = (CoinStoreHeaderView) headerContainer.findViewById(R.id.coin_store_header);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerContainer);
		coinStoreHeaderView.setOnMakeCoinListener(new CoinStoreHeaderView.OnMakeCoinListener() {

			@Override
			public void onMakeCoin() {
				AppNavigator.showCoinHelp();
			}
		});

		adapter = new CoinStoreItemAdapter(getAttachedActivity());
		listView.setAdapter(adapter);
		adapter.setOnGoldClickListener(new CoinStoreItemAdapter.OnGoldClickListener() {

			@Override
			public void onGoldClick(Gold gold) {
				
				// A matching type that is available and has an id asks for confirmation; available
				// with an empty id does nothing; unavailable shows the item's own message; any
				// other type shows coinExpType.
				if (gold != null) {
					if (gold.type.equals(Gold.TYPE)) {
						if (gold.isAvailable()) {
							if (!StringUtils.isEmpty(gold.id)) {
								showExchangeDialog(gold);
							}
						} else {
							DialogUtils.showAlertDialogWithButtons(getAttachedActivity(), 1, gold.message, "",
									"", "", true, null);
						}
					} else {
						DialogUtils.showAlertDialogWithButtons(getAttachedActivity(), 1, coinExpType, "",
								"", "", true, null);
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleBar.setButtonEnable(true, true);
		titleBar.setTitle(getResources().getString(R.string.s_coin_store));
		titleBar.setRightButtonText(getResources().getString(R.string.s_coin_exp_record));
		titleBar.setRightButtonTextColor(getResources().getColor(R.color.color_gray_no_3_all_textcolor));
		titleBar.setRightButtonTextSize(12);
		titleBar.setRightButtonTextPadding(0, 0, 10, 0);
		titleBar.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppNavigator.showCoinExchangeRecord();
			}
		});
		// Registered here and removed in onDestroyView, so header updates only reach a view that
		// still exists.
		UserManager.getInstance().addUserListener(userListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removed before the header reference is cleared below, since bindUser would otherwise
		// call setData on null.
		UserManager.getInstance().removeUserListener(userListener);

		if (listView != null) {
			listView = null;
		}
		if (coinStoreHeaderView != null) {
			coinStoreHeaderView = null;
		}
		if (headerContainer != null) {
			headerContainer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		loadGolds(false, true);
		// Binds the user read in onCreate straight away while the item request is still in flight.
		bindUser(user);
	}

	@Override
	public void onRefresh() {
		// Refresh only reloads the user; the item list is not requested again.
		if (viewCreated) {
			UserManager.getInstance().refreshUser();
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * A null user leaves the header unchanged.
	 */
	private void bindUser(User u) {
		if (null != u) {
			coinStoreHeaderView.setData(u);
		}
	}

	private void loadGolds(boolean isLoadMore, final boolean clearList) {

		DailyApi.getShopItems(UserManager.getInstance().getToken(), new ApiCallback<GoldsResult>() {

			@Override
			public void onSuccess(GoldsResult result) {
				if (viewCreated) {
					showSuccess();

					// updateLoadState gets the item count; with clearList true, as from loadData2,
					// the new items replace the old ones.
					if (result != null && result.data != null && result.data.golds != null) {
						int size = result.data.golds.size();
						updateLoadState(size);
						if (clearList) {
							golds.clear();
						}
						golds.addAll(result.data.golds);
						adapter.setGolds(golds);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(VolleyError arg0) {
				if (viewCreated) {
					if (null != swipeToLoadLayout) {
						swipeToLoadLayout.setRefreshing(false);
					}
					decreasePageIndex();
					Logger.log(TAG, "fail: " + arg0.toString());
				}
			}
		});
	}

	private void exchangeGold(final String goldId) {

		DailyApi.exchangeShopItem(UserManager.getInstance().getToken(), goldId, new ApiCallback<BooleanResult>() {

			@Override
			public void onFailure(VolleyError error) {
				ToastUtil.show(R.string.s_exp_coin_failure);
				Log.e(TAG, error.toString());
			}

			@Override
			public void onSuccess(BooleanResult result) {
				// A null result shows nothing; otherwise the server's message is shown whether the
				// exchange succeeded or not.
				if (result != null) {
					if (result.isSuccess()) {
						// On success the user is refreshed so the header can show the new user
						// data, and the adapter updates the exchanged item's count by its id.
						UserManager.getInstance().refreshUser();
						adapter.updateExchangeNum(goldId);

						DialogUtils.showAlertDialogWithButtons(getAttachedActivity(), 1, result.message, "",
								"", "", true, null);
					} else {
						DialogUtils.showAlertDialogWithButtons(getAttachedActivity(), 1, result.message, "",
								"", "", true, null);
					}
				}
			}
		});
	}

	private void showExchangeDialog(final Gold gold) {
		String msg = "";
		String positiveText = getResources().getString(R.string.s_dialog_button_text_sure);

		// The reminder text takes the item's coin cost first and its title second.
		msg = String.format(getResources().getString(R.string.s_coin_exp_remind), gold.coin, gold.title);
		DialogUtils.showAlertDialogWithButtons(getAttachedActivity(), 2, msg, positiveText,
				"", "", true, new DialogUtils.DialogButtonListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						// Only the positive button starts the exchange; the other buttons do
						// nothing.
						exchangeGold(gold.id);
					}

					@Override
					public void onNeutralClick(Dialog dialog) {}

					@Override
					public void onNegativeClick(Dialog dialog) {}
				});
	}
}
