/*
 * Runs a search screen. An empty edit box lists the stored search history, and typed text asks the
 * API for keyword suggestions. Pressing the IME search action, or picking a suggestion, passes the
 * keyword to a child result fragment; the IME action also saves it to history. History is read
 * through a MainThreadHandler into searchRecords and copied into SearchRecordAdapter. Suggestions
 * and results go into resultItems behind SearchResultAdapter, and the two adapters take turns on
 * one ListView through setAdapter. Network and task callbacks check viewCreated, because they can
 * arrive after the view is gone.
 */
package com.drarario.daily.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Objects;
import com.drarario.daily.api.model.SearchKeyWord;
import com.drarario.daily.api.model.SearchKeyWords;
import com.drarario.daily.api.model.SearchKeywordsResult;
import com.drarario.daily.api.model.SearchResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.database.Callback;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.DebugUrlHandler;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.home.HomeImageOptions;
import com.drarario.daily.ui.home.SearchResultItemTopicView;
import com.drarario.daily.ui.home.SearchResultItemUserView;
import com.drarario.daily.ui.search.history.SearchHistoryManager;
import com.drarario.daily.ui.search.history.SearchHistory;
import com.drarario.daily.ui.search.history.SearchRecordItemView;
import com.drarario.daily.ui.search.history.SearchRecords;
import com.drarario.daily.ui.user.DiscoverSearchResultFragment;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.List;

public class DiscoverSearchFragment extends SlidingBackFragment {

	private static final String TAG = DiscoverSearchFragment.class.getSimpleName();

	private TextView cancelText;
	private EditText searchEditText;
	private String searchKeyword = "";

	private LoadMoreListViewContainer loadMoreContainer;
	private ListView resultListView;
	private View historyHeaderView;

	private SearchRecordAdapter recordAdapter;
	private SearchResultAdapter resultAdapter;

	/**
	 * Queues history work onto the handler. It is cancelled and set to null when the view or
	 * fragment is destroyed, so refreshRecords and loadSearchRecords post nothing until a new one
	 * is made.
	 */
	private MainThreadHandler taskManager;

	/**
	 * Backs SearchResultAdapter. Each search clears it before the request, and the response fills
	 * it again.
	 */
	private Objects resultItems = new Objects();
	/**
	 * Holds the history most recently read from SearchHistoryManager. refreshRecords gives the
	 * adapter a copy, never this list itself.
	 */
	private SearchRecords searchRecords = new SearchRecords();

	private DiscoverSearchResultFragment resultFragment = null;

	/**
	 * Each user edit goes through onPickSearchText. fillSearchText removes this watcher and
	 * reattachTextWatcher adds it back, so text set by picking a suggestion doesn't start a new
	 * suggestion request.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onPickSearchText(searchEditText.getText().toString());
        }
	};

	public DiscoverSearchFragment() {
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
		}
		// createContentView makes a new handler if this one is null, because onDestroyView drops
		// it while the fragment instance can live on.
		taskManager = new MainThreadHandler();
	}

	@Override
	public View createContentView(final ViewGroup container, final Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		if (taskManager == null) {
			taskManager = new MainThreadHandler();
		}

		View view = layoutInflater.inflate(R.layout.fragment_discover_search, null);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
			}
		});
		// History comes from local storage, so the screen starts in the success state and never
		// shows loading or retry.
		loadStatusContainer.onSuccess();

		loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
		// Reports the list as having no more pages, so paging is never started here.
		loadMoreContainer.loadMoreFinish(false, false);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
			}
		});

		cancelText = (TextView) view.findViewById(R.id.search_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                if (MainFragment.getInstance() != null) {
                    MainFragment.getInstance().hideKeyboard();
                }
                if (searchEditText != null) {
                    // Clearing the text goes through the watcher, which hides the result box and
                    // reloads history before the screen goes back.
                    searchEditText.setText("");
                }
				onBackPressedHandle();
			}
		});

		view.findViewById(R.id.search_keyword_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Goes through the watcher like any edit, so the result box is hidden and the
                // history list returns.
                searchEditText.setText("");
			}
		});

		searchEditText = (EditText) view.findViewById(R.id.search_edittext);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				boolean b = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = textView.getText().toString();
					// A keyword that DebugUrlHandler handles only drops focus and is neither
					// searched nor saved. The listener then returns false, so the IME's default
					// handling still runs.
					if (DebugUrlHandler.handleUrl(keyword)) {
						requestEditFocus(false);
					} else {
						// Dropping focus fires the focus listener below, which shows the result
						// box. showSearchResult then passes the keyword to the child fragment.
						requestEditFocus(false);
						showSearchResult(keyword);
						saveSearchHistory(keyword);
	        	    	// Returning true consumes the search action.
	        	    	b = true;
					}
	        	}
	        	return b;
			}
		});
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                // When focus is lost the result box is shown, and when it is gained the box is
                // hidden so history or suggestions are visible while typing. Changes before the
                // view is created are ignored.
                if (viewCreated) {
                    showResultFragment(!hasFocus);
                }
			}
		});

		resultListView = (ListView) view.findViewById(R.id.listview);

		historyHeaderView = layoutInflater.inflate(R.layout.view_discover_search_header, null);
		historyHeaderView.findViewById(R.id.search_history_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<SearchHistory>  datas = recordAdapter.getRecords();
				// Only a non-empty history list goes to SearchHistoryManager.replaceAll. Otherwise
				// a toast reports that there is nothing to clear.
				if (datas != null && !datas.isEmpty()) {
					ToastUtil.show(R.string.s_search_history_clean);
					SearchHistoryManager.getInstance().replaceAll(datas, new Callback() {
						@Override
						public void prepare() {
							// The list is refreshed from the callback's prepare step only while
							// the view still exists.
							if (viewCreated) {
								refreshRecords();
							}
						}
						@Override
						public void release() {
							if (!viewCreated) {
							}
						}
					});
				} else {
					ToastUtil.show(R.string.s_search_no_history);
				}
			}
		});
		// The header starts hidden and becomes visible once refreshRecords finds records. It is
		// added before any adapter is set on the ListView, which older ListView versions require.
		setHistoryVisible(false);
		resultListView.addHeaderView(historyHeaderView);

		recordAdapter = new SearchRecordAdapter(context);
		resultAdapter = new SearchResultAdapter(context);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (titleBar != null) {
			titleBar.setTitle("搜索");
			titleBar.bottomLineEnable(false);
		}
		// Creates the child result fragment on first layout, keeping its box hidden until a search
		// is shown.
		showResultFragment(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(taskManager)) {
			taskManager.cancel(null);
			taskManager = null;
		}
		if (isNotNull(resultListView)) {
			resultListView = null;
		}
		if (isNotNull(historyHeaderView)) {
			historyHeaderView = null;
		}
		if (isNotNull(cancelText)) {
			searchEditText.removeTextChangedListener(textWatcher);
			cancelText = null;
		}
		if (isNotNull(textWatcher)) {
			searchEditText.removeTextChangedListener(textWatcher);
		}
		
		if (isNotNull(loadMoreContainer)) {
			loadMoreContainer = null;
		}
		
		resultAdapter = null;
		recordAdapter = null;
		if (isNotNull(searchRecords)) {
			searchRecords.clear();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the handler again, in case the fragment is destroyed without onDestroyView
		// having run first.
		super.onDestroy();
		if (isNotNull(taskManager)) {
			taskManager.cancel(null);
			taskManager = null;
		}
	}

	@Override
	protected void loadData2() {
		refreshRecords();
	}

	/**
	 * Changing focus also fires the edit box's focus listener, so true hides the result box and
	 * false shows it. The keyboard is shown through FSMain and hidden through MainFragment, each
	 * only when its instance exists.
	 */
	public void requestEditFocus(boolean focus) {
		if (focus) {
			searchEditText.requestFocus();
		} else {
			searchEditText.clearFocus();
		}
		Logger.d(TAG, "requestFocusToEdit, focus -> " + focus);

		if (focus) {
			if (FSMain.getInstance() != null) {
				FSMain.getInstance().showKeyboardAtView(searchEditText);
			}
		} else {
			if (MainFragment.getInstance() != null) {
                MainFragment.getInstance().hideKeyboard();
			}
		}
	}

	private void setHistoryVisible(boolean visible) {
		if (historyHeaderView != null) {
			historyHeaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Reloads history and then puts it into the ListView with the history adapter. The header is
	 * visible only when at least one record exists.
	 */
	private void refreshRecords() {
		if (taskManager != null) {
			loadSearchRecords();
			// Runs after the load posted just before it, and lists a copy of the history under its
			// header, so later loads don't change the list behind the ListView.
			taskManager.post(new Runnable() {
				@Override
				public void run() {
					if (viewCreated && resultListView != null) {
						SearchRecords records = new SearchRecords();
						records.addAll(searchRecords);
						recordAdapter.setRecords(records);
						resultListView.setAdapter(recordAdapter);
						setHistoryVisible(!records.isEmpty());
					}
				}
			});
		}
	}

	/**
	 * Replaces the contents of searchRecords with SearchHistoryManager.getAll() on the handler,
	 * skipping the step once the view is gone. It doesn't touch the ListView, which changes only
	 * when refreshRecords copies the list later.
	 */
	private void loadSearchRecords() {
		if (taskManager != null) {
			try {
				taskManager.post(new Runnable() {
					@Override
					public void run() {
                        if (viewCreated) {
                            List<SearchHistory>  datas = SearchHistoryManager.getInstance().getAll();
                            searchRecords.clear();
                            searchRecords.addAll(datas);
                        }
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Every user edit hides the result box first. Empty text brings back history, and any other
     * text asks for suggestions with clearData set, so each response replaces the previous list.
     */
    private void onPickSearchText(String text) {
        // reset search result
        showResultFragment(false);

        if (StringUtils.isEmpty(text)) {
            refreshRecords();
        } else {
            searchKeywords(text, false, true);
		}
    }

	/**
	 * Does nothing for empty text or before showResultFragment has created the child. Otherwise it
	 * shows the box and then passes the keyword on.
	 */
	private void showSearchResult(String text) {
		if (!StringUtils.isEmpty(text)) {
            if (resultFragment != null) {
                showResultFragment(true);
                resultFragment.setSearchKeyword(text);
            }
		}
	}

	/**
	 * Takes the watcher off before setText, so filling in a picked keyword doesn't hide the result
	 * box or request suggestions. reattachTextWatcher with the same text must follow. Both skip
	 * empty text, so for "" the watcher is never removed.
	 */
	private void fillSearchText(String text) {
		if (!StringUtils.isEmpty(text)) {
			if (searchEditText != null) {
				searchEditText.removeTextChangedListener(textWatcher);
				searchEditText.setText(text);
			}
		}
	}
	
	private void reattachTextWatcher(String text) {
		if (!StringUtils.isEmpty(text)) {
			if (searchEditText != null) {
				searchEditText.addTextChangedListener(textWatcher);
			}
		}
	}

	/**
	 * Clears the list and switches the ListView to the result adapter before the request, so old
	 * rows vanish at once. With clearData set, the response replaces anything that arrived in
	 * between; without it, the response appends.
	 */
	private void searchAll(final String keyword, boolean autoSave, final boolean clearData) {
        setHistoryVisible(false);
        resultItems.clear();
        resultListView.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();

		// Paired with decreasePageIndex on error, so a failed request leaves the page index as it
		// was.
		increasePageIndex();

		DailyApi.search(UserManager.getInstance().getToken(), keyword, new ApiCallback<SearchResult>() {
			@Override
			public void onResponse(SearchResult obj) {
				if (viewCreated) {
					if (obj != null && obj.search != null) {
						if (clearData) {
							resultItems.clear();
						}

						resultItems.addAll(obj.getItems());

						resultAdapter.setItems(resultItems);
						resultAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(VolleyError err) {
				decreasePageIndex();
			}
		});
	}

	private void searchKeywords(final String keyword, boolean autoSave, final boolean clearData) {
		setHistoryVisible(false);
		resultItems.clear();
		resultListView.setAdapter(resultAdapter);
		resultAdapter.notifyDataSetChanged();

        increasePageIndex();
        // Same flow as searchAll but for suggestions: the list is cleared up front, and the index
        // goes up before the request and down on error.
        DailyApi.getSearchSuggestions(UserManager.getInstance().getToken(), keyword, new ApiCallback<SearchKeywordsResult>() {
            @Override
            public void onResponse(SearchKeywordsResult obj) {
                if (viewCreated) {
                    // A response is used only when it has both data and data.list. Otherwise the
                    // list stays as cleared above.
                    if (obj != null && obj.data != null) {
                        if (obj.data.list != null) {
                            if (clearData) {
                                resultItems.clear();
                            }
                            SearchKeyWords keyWords = obj.getKeyWords();
                            if (keyWords != null && !keyWords.isEmpty()) {
                                for (SearchKeyWord searchKeyWord : keyWords) {
                                    if (searchKeyWord != null) {
                                        // Each suggestion is changed in place, gaining highlighted
                                        // html and a keyword without markers, before it is added
                                        // to the list.
                                        highlightKeyword(searchKeyWord, keyword);
                                    }
                                }
                            }

                            resultItems.addAll(keyWords);

                            resultAdapter.setItems(resultItems);
                            resultAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError err) {
                decreasePageIndex();
            }
        });
	}

	/**
	 * Saves a non-empty keyword on a background task and then queues a history reload. Only
	 * searchRecords is reloaded, so the shown list changes at the next refreshRecords.
	 */
	private void saveSearchHistory(final String keyword) {
		if (!StringUtils.isEmpty(keyword)) {
			// The background task reads a copy taken on the calling thread, not searchRecords,
			// which the handler may be refilling at the same time.
			final SearchRecords snapshot = new SearchRecords();
			snapshot.addAll(searchRecords);
			try {
				TaskManager.submit(new BackgroundTask() {
					@Override
					protected void execute() {
						if (viewCreated) {
							SearchHistory record = new SearchHistory();
							record.keyword = keyword;
							record.timestamp = System.currentTimeMillis();

							// reuse an existing record with the same keyword, refreshing its time
							for (SearchHistory info : snapshot) {
								// The match ignores case. If "java" is stored and "Java" is saved,
								// the stored record with its old spelling is reused with a new
								// timestamp.
								if (info.keyword.equalsIgnoreCase(keyword)) {
									info.timestamp = System.currentTimeMillis();
									record = info;
									break;
								}
							}

							SearchHistoryManager.getInstance().add(record);

							loadSearchRecords();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Example: "<em>ja</em>va" gives htmlKeyword "<font color=\"#2ea9df\">ja</font>va" and keyword
	 * "java". The html must be built before the markers are stripped, because the second step
	 * overwrites keyword. A keyword without "<em>" leaves htmlKeyword unset. The same object is
	 * returned.
	 */
	private SearchKeyWord highlightKeyword(SearchKeyWord record, String keyword) {
		if (record != null) {
			if (!TextUtils.isEmpty(record.keyword) && !TextUtils.isEmpty(keyword)) {
				// turn the <em> markers into highlighted html
				if (record.keyword.contains("<em>")) {
					record.htmlKeyword = record.keyword.replaceAll("<em>", "<font color=\"#2ea9df\">").replaceAll("</em>", "</font>");
				}
				// strip the markers from the plain keyword
				if (record.keyword.contains("<em>")) {
					record.keyword = record.keyword.replaceAll("<em>", "").replaceAll("</em>", "");
				}
			}
		}
		return record;
	}

	/**
	 * Shows the history rows. refreshRecords sets records to a copy of searchRecords, and an empty
	 * or null list shows no rows.
	 */
	private class SearchRecordAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;

		private DisplayImageOptions imageOptions;

		private SearchRecords records;

		public SearchRecordAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);

			imageOptions = HomeImageOptions.defaultOptions();
		}

		@Override
		public int getCount() {
			return (records == null) ? 0 : records.size();
		}

		@Override
		public Object getItem(int position) {
			return getRecordAt(position);
		}

		public SearchHistory getRecordAt(int position) {
			// Gives null for an empty list instead of reading position 0.
			return (records == null || records.size() == 0) ? null : records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			checkView: {
				if (v == null) {
					v = new SearchRecordItemView(this.context);
				}
			}

			final SearchHistory record = getRecordAt(position);

			checkState: {
				SearchRecordItemView itemView = (SearchRecordItemView) v;
				itemView.showIcon(false);
				itemView.setData(record);

				if (itemView != null) {
					itemView.setOnItemViewClickListener(new SearchRecordItemView.OnItemViewClickListener() {
						@Override
						public void onItemViewClick(View view) {
							if (record != null && searchEditText != null) {
								// The watcher stays attached here, so picking a history row
								// requests suggestions for that keyword rather than searching it.
								searchEditText.setText(record.keyword);
								if (!StringUtils.isEmpty(record.keyword)) {
									int len = record.keyword.length();
									// Puts the caret after the last character, so "java" gives 4.
									searchEditText.setSelection(len);
								}
							}
						}
					});
				}
			}
			return v;
		}

		public void setRecords(SearchRecords records) {
			this.records = records;
		}

		public SearchRecords getRecords() {
			return records;
		}
	}

	/**
	 * Shows suggestions and search results from one shared list. Each row's view is chosen by the
	 * item's class.
	 */
	@SuppressWarnings("rawtypes")
	private class SearchResultAdapter extends BaseAdapter {

		private final int VIEW_TYPE_TOPIC = 0;
		private final int VIEW_TYPE_USER = 1;
		private final int VIEW_TYPE_KEYWORD = 2;
		private final int VIEW_TYPE_OTHER = 3;

		private LayoutInflater inflater = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;

		private DisplayImageOptions imageOptions;

		private Objects items;

		public SearchResultAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);

			imageOptions = HomeImageOptions.defaultOptions();
		}

		@Override
		public int getCount() {
			return (items == null) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return (items == null || items.size() == 0) ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Object obj = getItem(position);
			// A Topic gives a topic row and a User gives a user row. Anything else, including
			// null, is drawn as a keyword row.
			return (obj instanceof Topic) ? VIEW_TYPE_TOPIC : ((obj instanceof User) ? VIEW_TYPE_USER : VIEW_TYPE_KEYWORD);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			int type = getItemViewType(position);

			switch (type) {
				case VIEW_TYPE_TOPIC:
					v = getTopicView(position, convertView, parent);
					break;

				case VIEW_TYPE_USER:
					v = getUserView(position, convertView, parent);
					break;

				case VIEW_TYPE_KEYWORD:
					v = getKeywordView(position, convertView, parent);
					break;

				default:
				break;
			}

			return v;
		}

		private View getTopicView(int position, View v, ViewGroup parent) {
			checkView: {
				if (v == null) {
					v = new SearchResultItemTopicView(this.context);
				}
			}

			final Topic topic = (Topic) getItem(position);

			checkState: {
				SearchResultItemTopicView itemView = (SearchResultItemTopicView) v;
				itemView.setData(topic);
				itemView.showIcon(false);
				if (itemView != null) {
					itemView.setOnItemViewClickListener(new SearchResultItemTopicView.OnItemViewClickListener() {
						@Override
						public void onItemClick(View arg0) {
							if (topic != null) {
								AppNavigator.showTopicPage(topic.id, null);
								// After moving to the topic page, focus is dropped so the keyboard
								// hides.
								requestEditFocus(false);
							}
						}
					});
				}
			}
			return v;
		}

		private View getUserView(int position, View v, ViewGroup parent) {
			checkView: {
				if (v == null) {
					v = new SearchResultItemUserView(this.context);
				}
			}

			final User user = (User) getItem(position);

			checkState: {
				SearchResultItemUserView itemView = (SearchResultItemUserView) v;
				itemView.setData(user);
				itemView.showIcon(false);
				if (itemView != null) {
					itemView.setOnItemViewClickListener(new SearchResultItemUserView.OnItemViewClickListener() {
						@Override
						public void onItemClick(View arg0) {
							if (user != null) {
								AppNavigator.showUserHomeById(user.id, true, false);
								// After moving to the user page, focus is dropped so the keyboard
								// hides.
								requestEditFocus(false);
							}
						}
					});
				}
			}
			return v;
		}

		private View getKeywordView(int position, View v, ViewGroup parent) {
			checkView: {
				if (v == null) {
					v = new SearchResultItemKeywordView(this.context);
				}
			}

			final SearchKeyWord record = (SearchKeyWord) getItem(position);

			checkState: {
				SearchResultItemKeywordView itemView = (SearchResultItemKeywordView) v;
				itemView.setData(record);
				itemView.showIcon(false);
				if (itemView != null) {
					itemView.setOnItemViewClickListener(new SearchResultItemKeywordView.OnItemViewClickListener() {
                        @Override
                        public void onItemViewClick(View arg0) {
                            if (viewCreated && record != null) {
                                String keyword = record.keyword;
                                // The fill happens without the watcher, so the box that
                                // showSearchResult makes visible isn't hidden again by
                                // onPickSearchText. The watcher is then reattached and the caret
                                // moved to the end.
                                fillSearchText(keyword);
                                showSearchResult(keyword);
                                reattachTextWatcher(keyword);
                                moveCursorToEnd(keyword);
                            }
                        }
					});
				}
			}
			return v;
		}

		public void setItems(Objects items) {
			this.items = items;
		}
	}

	/**
	 * Creates the child result fragment the first time no fragment sits in the box. It gets this
	 * fragment's arguments plus a UI param with no back, sliding back or title bar, and a header
	 * config with the topic search result view at order 0. The box is then shown or hidden.
	 */
	private void showResultFragment(boolean showOrHide) {
        if (getChildFragmentManager().findFragmentById(R.id.fragment_search_result_box) == null) {
            Bundle args = new Bundle();
            if (getArguments() != null) {
                args.putAll(getArguments());
            }
            TransformUIParam uiParam = new TransformUIParam();
            uiParam.UIBack = false;
            uiParam.UISlidingBack = false;
            uiParam.UIWithTitlebar = false;
            args.putSerializable("key_transform_param_ui_object", uiParam);

            RootHeaderConfig headerConfig = new RootHeaderConfig();
            headerConfig.reset();
            headerConfig.setHeaderViewEnable(true);
            headerConfig.setTypeViewSearchTopicResultEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_SEARCH_TOPIC_RESULT);
            args.putSerializable("param_list_header_config", headerConfig);

            try {
                resultFragment = new DiscoverSearchResultFragment();
                resultFragment.setArguments(args);

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_search_result_box, resultFragment, resultFragment.getClass().getSimpleName());
                // Committing while allowing state loss keeps the commit from throwing after the
                // activity has saved its state.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }

        // Before the root view exists, only the creation above takes place.
        if (rootView != null) {
            rootView.findViewById(R.id.fragment_search_result_box).setVisibility(showOrHide ? View.VISIBLE : View.GONE);
        }
	}

	private void moveCursorToEnd(String keyword) {
		// Empty keywords are skipped; "java" moves the caret to 4.
		if (!StringUtils.isEmpty(keyword)) {
			int len = keyword.length();
			searchEditText.setSelection(len);
		}
	}
}
