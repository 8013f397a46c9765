/*
 * Hosts a topic list screen inside a title bar whose left button opens discover tab 0 and whose
 * right button opens search, each first reporting a click event. onViewCreated builds the
 * arguments for a TopicTransformListFragment and puts it into fragment_discover_box. Return-to-top
 * calls are passed on to that child.
 */
package com.drarario.daily.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.topic.TopicTransformListFragment;
import com.drarario.daily.util.Logger;
import skin.loader.lib.core.attr.AttributeEntry;

import java.util.ArrayList;

public class DiscoverV2Fragment extends SlidingBackFragment {

	private static final String TAG = DiscoverV2Fragment.class.getSimpleName();

	private FrameLayout fragmentBox;

	private TopicTransformListFragment topicListFragment;

	public DiscoverV2Fragment() {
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
	}

	@Override
	public View createContentView(final ViewGroup container, final Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		View view = layoutInflater.inflate(R.layout.fragment_discover_v2, null);

		fragmentBox = (FrameLayout) view.findViewById(R.id.fragment_discover_box);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setTitle("");
		titleBar.setButtonEnable(transformUiParam.UIBack, true);
		titleBar.setButtonEnable(true, true);

		titleBar.setLeftImageRes(R.drawable.ic_article_list);
        ArrayList<AttributeEntry> arrayList = new ArrayList<AttributeEntry>();
        arrayList.add(new AttributeEntry("src", R.drawable.ic_article_list));
        // Hands the left image and its src attribute to applyDynamicViews, along with the icon
        // just set.
        applyDynamicViews(titleBar.leftImageView(), arrayList);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengReporter.onEventWithParams("Action_Click", AnalyticsParams
						.pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "话题分类")));
				AppNavigator.showDiscoverTab(0);
			}
		});
		titleBar.setRightImageRes(R.drawable.search_icon);
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengReporter.onEventWithParams("Action_Click",
						AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "搜索")));
				AppNavigator.showDiscoverSearch();
			}
		});

		// The caller's arguments go into args2 after the transform param. A caller value under
		// "key_transform_param_object" therefore overrides the one built here, while the UI param,
		// added last, always wins.
		Bundle args = new Bundle();
		if (getArguments() != null) {
			args.putAll(getArguments());
		}
		TransformParam param = new TransformParam();
		// Selects the request the child list makes and the topic row style it draws.
		param.interfaceCode = TransformUIFragment.REQUEST_TAGMORELIST_CODE;
		param.topicItemType = "item_with_subscribe_big";
		Bundle args2 = new Bundle();
		args2.putSerializable("key_transform_param_object", param);
		args2.putAll(args);
		TransformUIParam uiParam = new TransformUIParam();
		uiParam.UIBack = false;
		uiParam.UISlidingBack = false;
		uiParam.UIWithTitlebar = false;
		uiParam.UIListTitleEnable = true;
		uiParam.UIListTitle = getString(R.string.s_topic_more);
		args2.putSerializable("key_transform_param_ui_object", uiParam);
		try {
			topicListFragment = new TopicTransformListFragment();
			topicListFragment.setArguments(args2);

			// Replace puts a new child in the box each time the view is created, so an earlier
			// child from a previous view doesn't stay.
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_discover_box, topicListFragment, topicListFragment.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(topicListFragment)) {
			// Dropping the child makes later return-to-top calls do nothing.
			topicListFragment = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// This screen loads nothing itself; the child list does its own loading, so success is
		// shown at once.
		showSuccess();
	}

	@Override
	public void onReturnTop(String target, boolean viaDoubleClick) {
		// The call reaches the child only while one exists, that is between onViewCreated and
		// onDestroyView.
		if (topicListFragment != null) {
			topicListFragment.onReturnTop(target, viaDoubleClick);
		}
	}

	@Override
	public void onReturnTopRefresh(String target, boolean viaDoubleClick) {
		if (topicListFragment != null) {
			topicListFragment.onReturnTopRefresh(target, viaDoubleClick);
		}
	}
}
