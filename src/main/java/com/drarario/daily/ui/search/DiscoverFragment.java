/*
 * Builds the topic-category discovery screen. createContentView inflates the layout and wires the
 * load-status retry and the search box. onViewCreated then sets up the title bar, shows the
 * configured search guide text and embeds a HottestTopicsFragment in the box container. The child
 * fragment gets a TransformUIParam that turns off back, sliding back and its own title bar, plus
 * the home UI type, the read-from source, a fixed subscribe-from label and this fragment's tab
 * index. loadData2 only switches the status container to success because the child does the
 * content loading. onDestroyView releases the status container and drops its references.
 */
package com.drarario.daily.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.home.HomeImageOptions;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DiscoverFragment extends SlidingBackFragment {
	private static final String TAG = DiscoverFragment.class.getSimpleName();

	private Topics topics = new Topics();
	private TextView topicCountView;
	/**
	 * Stays -1 only when the fragment was created with no arguments at all; the value is passed on
	 * unchanged to the child fragment.
	 */
	private int tabIndex = -1;
	private FrameLayout boxLayout;
	private HottestTopicsFragment hottestFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle bundles = getArguments();
		if (bundles != null) {
			// Bundle.getInt returns 0 when the key is missing, so arguments without "tab_index"
			// give 0 rather than -1.
			tabIndex = bundles.getInt("tab_index");
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		View view = layoutInflater.inflate(R.layout.fragment_discover, null);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		// Retry fetches nothing itself; it calls loadData2, which just marks the container as
		// successful.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				loadData2();
			}
		});

		topicCountView = (TextView) view.findViewById(R.id.fragment_discover_topic_count_tv);
		boxLayout = (FrameLayout) view.findViewById(R.id.fragment_discover_box);

		View searchView = view.findViewById(R.id.search_box);
		// The search box and the title bar's right icon both open the same discover search screen.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppNavigator.showDiscoverSearch();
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
		titleBar.setTitle(getString(R.string.s_ui_title_topic_category));
		titleBar.setButtonEnable(transformUiParam.UIBack, false);
		titleBar.setRightImageRes(R.drawable.search_icon);
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppNavigator.showDiscoverSearch();
			}
		});
		// The guide text is set only once the app config has loaded; otherwise the count view
		// keeps whatever text the layout gave it.
		if (AppConfigManager.getInstance().getConfig() != null) {
			topicCountView.setText(AppConfigManager.getInstance().getConfig().searchGuide);
		}

		// These arguments configure the embedded child: it is shown without its own back handling
		// or title bar, because this fragment's title bar stands in for it.
		Bundle b = new Bundle();
		TransformUIParam param = new TransformUIParam();
		param.UIBack = false;
		param.UISlidingBack = false;
	    param.UIWithTitlebar = false;
	    b.putSerializable("key_transform_param_ui_object", param);
		b.putString("param_home_ui_type", this.homeUiType);
		b.putString("param_home_read_from", this.readFrom);
		b.putString("param_home_subscribe_from", "话题分类");
		b.putInt("tab_index", tabIndex);
		try {
			hottestFragment = new HottestTopicsFragment();
			hottestFragment.setArguments(b);
			// The child fragment manager ties the child's lifecycle to this fragment, and replace
			// swaps out any child already in the box instead of stacking a second one when the
			// view is recreated.
			FragmentManager fragmentManager = this.getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_discover_box, hottestFragment, hottestFragment.getClass().getSimpleName());
			// Allowing state loss lets the commit go through even after the host state has been
			// saved; any exception from the transaction is logged rather than thrown.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	@Override
	public void onReturnTop(String requestId, boolean onRefresh) {}

	@Override
	public void onReturnTopRefresh(String requestId, boolean onRefresh) {}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view is gone, so the status container is released and its reference dropped; the
		// topics list is emptied as well.
		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(hottestFragment)) {
			hottestFragment = null;
		}
		if(isNotNull(topics)) {
			topics.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		showSuccess();
	}

	/**
	 * Adapter over a Topics list that is assigned later through setTopics; until then it reports
	 * zero items.
	 */
	private class HotTopicAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Topics topics;
		private Context context;
		private DisplayImageOptions displayOptions;

		public HotTopicAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.displayOptions = HomeImageOptions.defaultOptions();
		}

		@Override
		public int getCount() {
			return topics == null ? 0 : topics.size();
		}

		@Override
		public Object getItem(int position) {
			return getTopic(position);
		}

		public Topic getTopic(int position) {
			// A null or empty list gives null for any position; otherwise Topics.get decides what
			// happens for positions out of range.
			if (topics == null || topics.size() == 0) {
				return null;
			}
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows are cast directly, so the list must only hand back HotTopicItemView
			// instances as convertView.
			HotTopicItemView view = convertView == null ? new HotTopicItemView(context) : (HotTopicItemView) convertView;
			view.setData(getTopic(position));
			return view;
		}

		public void setTopics(Topics topics) {
			this.topics = topics;
		}
	}

}
