/*
 * Hosts one list fragment as a child and lays an expand-more topics panel over it. On first data
 * load, loadData2 builds the child from this fragment's own arguments and swaps it into the child
 * container. It gives the child a header listener that fills and opens the panel, then rebuilds
 * the panel in its own container. createContentView must run before loadData2, because the panel
 * container is looked up there. Return-top calls are passed on to the child held in
 * replacedFragment.
 */
package com.drarario.daily.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.expandmore.ExpandMoreController;
import com.drarario.daily.ui.home.expandmore.ExpandMoreData;
import com.drarario.daily.ui.home.expandmore.ExpandMoreFollowTopicsView;
import com.drarario.daily.ui.home.expandmore.ExpandMoreView;
import com.drarario.daily.util.Logger;

public class TransformReplaceExpandMoreFragment extends TransformUIFragment implements ExpandMoreController {

	private static final String TAG = TransformReplaceExpandMoreFragment.class.getSimpleName();

	// 被真实替换的fragment
	private TransformUIFragment replacedFragment;
	private View contentView;
	private Tag selectedTag = null;

	/**
	 * Null until instanceExpandMoreView runs; the header listener checks it at click time, so
	 * clicks made before then are ignored.
	 */
	private ExpandMoreView expandMoreView;
	private ViewGroup replaceContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the panel container is looked up here, so
		// instanceExpandMoreView depends on this having run.
		contentView = View.inflate(getActivity(), getLayoutId(), null);
		replaceContainer = (ViewGroup) contentView.findViewById(R.id.replace_expand_more);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the child reference stops onReturnTop and onReturnTopRefresh from reaching a
		// child whose view is gone.
		if (isNotNull(replacedFragment)) {
			replacedFragment = null;
		}
	}

	@Override
	protected void onRefreshStateChanged(boolean isRefresh) {
	}

	@Override
	protected void onLoadStateChanged(boolean isLoad) {
	}

	protected void loadFragment(String tag) {
		Bundle bundle = getArguments();
		TransformUIFragment uiFragment;
		// Both branches build a TransformListFragment from this fragment's arguments, so every
		// object id gets the same kind of child.
		if (-1000 == getObjectId() || -1001 == getObjectId()) {
			uiFragment = createListFragment(bundle);
		} else {
			uiFragment = createListFragment(bundle);
		}
		// Only the expand-more click is overridden; it fills the panel with the header's data and
		// opens it, and a null data or panel does nothing.
		uiFragment.setHeaderListener(new RootHeaderView.EmptyInnerViewClickListener() {
			@Override
			public void onExpandMoreClick(ExpandMoreData expandMoreData) {
				super.onExpandMoreClick(expandMoreData);
				if (expandMoreView != null && expandMoreData != null) {
					expandMoreView.setData(expandMoreData, true);
					openExpandMoreView();
				}
			}
		});
		replacedFragment = uiFragment;
		replaceRealFragment(uiFragment);
	}

	private void replaceRealFragment(Fragment f) {
		if (f != null) {
			try {
				Logger.log(TAG, "enter replaceRealFragment");
				FragmentManager fragmentManager = getChildFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// The child replaces whatever occupies replace_root. commitAllowingStateLoss lets
				// the commit go through even after state is saved, at the cost of losing it on
				// restore. Any exception is logged and swallowed, leaving the previous content in
				// place.
				fragmentTransaction.replace(R.id.replace_root, f);
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception e) {
				Logger.log(TAG, e.getMessage());
			}
		}
	}

	public TransformListFragment createListFragment(Bundle bundle) {
		TransformListFragment uiFragment = new TransformListFragment();
		// Null arguments become an empty Bundle; otherwise the same Bundle instance this fragment
		// holds is handed to the child.
		if (null == bundle) {
			bundle = new Bundle();
		}
		uiFragment.setArguments(bundle);
		return uiFragment;
	}

	@Override
	protected void loadData2() {
		Bundle bundle = getArguments();
		if (null != bundle) {
		}
		// Order matters: the child is created first, then the panel that its header listener will
		// open.
		loadFragment(TAG + ".onFirstTimeDataLoading");
		instanceExpandMoreView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_transform_replace_expand_more;
	}

	@Override
	protected Fragment createExceptionFragment() {
		return null;
	}

	@Override
	protected void onExceptionHidden() {
	}

	@Override
	public void onReturnTop(String result, boolean leadByScroll) {
		super.onReturnTop(result, leadByScroll);
		if (null != replacedFragment) {
			replacedFragment.onReturnTop(result, leadByScroll);
		}
	}

	@Override
	public void onReturnTopRefresh(String result, boolean leadByScroll) {
		super.onReturnTopRefresh(result, leadByScroll);
		if (null != replacedFragment) {
			replacedFragment.onReturnTopRefresh(result, leadByScroll);
		}
	}

	// ----------------------------------- 回调部分 -----------------------------------------
	@Override
	public View instanceExpandMoreView() {
		Logger.log(TAG, "instanceExpandMoreView");
		// Clearing first keeps repeated calls from stacking several panels in the container.
		replaceContainer.removeAllViews();

		expandMoreView = new ExpandMoreFollowTopicsView(context);
		expandMoreView.setOnItemViewClickListener(new ExpandMoreView.OnExpandItemClickListener() {
			@Override
			public void onExpandSubItemClick(View view, ExpandMoreData expandMoreData, int position) {
				// position indexes expandMoreData.topics; a topic with id -12135 goes to the
				// hottest-topics screen, any other id to that topic's page.
				if (expandMoreData.topics != null) {
					Topic topic = expandMoreData.topics.get(position);
					if (-12135L == topic.id) {
						AppNavigator.showHottestTopics();
					} else {
						AppNavigator.showTopicPage(topic.id, null);
					}
				}
			}

			@Override
			public void onExpandItemClick(View view, ExpandMoreData expandMoreData) {
				closeExpandMoreView();
			}
		});

		replaceContainer.addView(expandMoreView);
		return expandMoreView;
	}

	@Override
	public void openExpandMoreView() {
		Logger.log(TAG, "openExpandMoreView");
		if (replaceContainer != null) {
			replaceContainer.setVisibility(View.VISIBLE);
		}
		if (expandMoreView != null) {
			expandMoreView.openExpandMoreView();
		}
	}

	@Override
	public void closeExpandMoreView() {
		Logger.log(TAG, "closeExpandMoreView");
		if (replaceContainer != null) {
			replaceContainer.setVisibility(View.GONE);
		}
		if (expandMoreView != null) {
			expandMoreView.closeExpandMoreView();
		}
	}
}
