/*
 * Shows a bar of sub-tags for the major tag above a content child that is swapped whenever a
 * different sub-tag is chosen. onViewCreated fills the bar. loadData2 asks the bar to act on its
 * first sub-tag and then builds the sub-tags expand-more panel. Clicks in the bar and in the panel
 * both go through resetUIAtSubtabClicked. That method skips a tag whose id matches selectedTag,
 * writes the tag into transformParam and the arguments bundle, picks a list or recycler child, and
 * swaps it into replace_root. The return-top calls forward to that child with a key built from
 * selectedTag, so they depend on state that resetUIAtSubtabClicked sets.
 */
package com.drarario.daily.ui.home;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.home.expandmore.ExpandMoreController;
import com.drarario.daily.ui.home.expandmore.ExpandMoreData;
import com.drarario.daily.ui.home.expandmore.ExpandMoreSubTagsView;
import com.drarario.daily.ui.home.expandmore.ExpandMoreView;
import com.drarario.daily.util.Logger;

public class TransformReplaceFragment extends TransformUIFragment implements ExpandMoreController {

	private static final String TAG = TransformReplaceFragment.class.getSimpleName();

	// 被真实替换的fragment
	private TransformUIFragment replacedFragment;
	private View contentView;
	/**
	 * Set in onViewCreated and nulled in onDestroyView; every use checks for null.
	 */
	protected HomeNavigationUnderView navigationUnderView;
	/**
	 * Holds the sub-tag whose child is shown. Null means none is shown, so the next click always
	 * swaps the child, and return-top calls are not forwarded.
	 */
	private Tag selectedTag = null;

	private ExpandMoreView expandMoreView;
	private ViewGroup expandMoreContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		contentView = View.inflate(getActivity(), getLayoutId(), null);
		// Looked up here so that instanceExpandMoreView, called from loadData2, has a container to
		// fill.
		expandMoreContainer = (ViewGroup) contentView.findViewById(R.id.replace_expand_more);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		navigationUnderView = (HomeNavigationUnderView) view.findViewById(R.id.navigation_under);
		// Provisional visibility from transformParam; it is replaced by the sub-tag count check at
		// the end of this method.
		navigationUnderView.setVisibility(transformParam.subTagEnable ? View.VISIBLE : View.GONE);
		navigationUnderView.setHomeNavigationTagClickedListener(new HomeNavigationUnderView.OnUnderTagClickedListener() {
			@Override
			public void onTagClicked(int position, Tag tag) {
				resetUIAtSubtabClicked(position, tag, "onSubTagClicked");
			}

			@Override
			public void onAllTagsClicked(View view, Tags tags) {
				// The bar's tags are wrapped in fresh ExpandMoreData and shown in the panel; if
				// the panel does not exist yet, the click is ignored.
				if (tags != null) {
					ExpandMoreData data = new ExpandMoreData();
					data.tags = tags;
					if (expandMoreView != null && data != null) {
						expandMoreView.setData(data);
						openExpandMoreView();
					}
				}
			}
		});
		if (getMajorTag() != null && getMajorTag().tags != null) {
			navigationUnderView.setTags(getMajorTag().tags);
		}
		// This overrides the subTagEnable visibility set above. The bar shows only when the
		// major tag has more than one sub-tag, for example 1 sub-tag gives GONE.
		int visible = (getMajorTag() != null && getMajorTag().tags != null && getMajorTag().tags.size() > 1) ? View.VISIBLE : View.GONE;
		navigationUnderView.setVisibility(visible);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isNotNull(navigationUnderView)) {
			// The listener is detached before the reference is dropped, so a late tag click cannot
			// call back into this fragment after its view is destroyed.
			navigationUnderView.setHomeNavigationTagClickedListener(null);
			navigationUnderView = null;
		}
		if (isNotNull(replacedFragment)) {
			replacedFragment = null;
		}
		// Clearing the selection lets the first sub-tag click on a recreated view build a new
		// child, instead of being skipped as a repeat.
		selectedTag = null;
	}

	// 切换子tag时替换内容fragment
	protected void resetUIAtSubtabClicked(int position, Tag tag, String prefix) {
		String logHead = "clicked: " + position + " - " + String.valueOf(tag) + " - " + prefix;
		Logger.log(TAG, "notifyResetUIAtSubtabClicked: " + logHead);
		if (tag != null) {
			// Tags are compared by tagId only. With selected id 5, clicking id 5 again does
			// nothing, while clicking id 7 swaps the child.
			if (selectedTag == null || selectedTag.tagId != tag.tagId) {
				String before = "MajorTag: " + (getMajorTag() == null ? "NULL" : getMajorTag().toString()) + "\n";
				before += "ReplacedTag: " + (getSecondaryTag() == null ? "NULL" : getSecondaryTag().toString()) + "\n";
				Logger.log(TAG, "notifyResetUIAtSubtabClicked: Reset Before -> " + before);
				selectedTag = tag;
				// This updates the fragment's own transformParam; the block below updates the one
				// stored in the arguments bundle.
				transformParam.tag = tag;
				TransformUIFragment uiFragment;
				Bundle bundle = getArguments();
				if (null != bundle) {
					// This local shadows the field. The param read from the arguments gets the
					// current major tag and the clicked tag, then is stored back under the same
					// key. A missing param is stored back as null.
					TransformParam transformParam = (TransformParam) bundle.getSerializable("key_transform_param_object");
					if (null != transformParam) {
						// 更新MajorTag
						transformParam.majorTag = getMajorTag();
						// 更新Tag
						transformParam.tag = tag;
					}
					bundle.putSerializable("key_transform_param_object", transformParam);
				}
				// Child choice: a tag with a major tag gets a list, one with only a tag gets a
				// recycler, and any other gets a list.
				if (tag.hasMajorTag()) {
					uiFragment = createListFragment(bundle);
				} else if (tag.hasTag()) {
					uiFragment = createRecyclerFragment(bundle);
				} else {
					uiFragment = createListFragment(bundle);
				}
				// Kept so that onReturnTop and onReturnTopRefresh reach the current child.
				replacedFragment = uiFragment;
				replaceRealFragment(uiFragment);
				// Logged after the swap, so comparing it with the earlier log shows how the major
				// and secondary tags changed.
				String after = "MajorTag: " + (getMajorTag() == null ? "NULL" : getMajorTag().toString()) + "\n";
				after += "ReplacedTag: " + (getSecondaryTag() == null ? "NULL" : getSecondaryTag().toString()) + "\n";
				Logger.log(TAG, "notifyResetUIAtSubtabClicked: Reset After -> " + after);
			}
		}
	}

	private void replaceRealFragment(Fragment f) {
		if (f != null) {
			try {
				Logger.log(TAG, "enter replaceRealFragment");
				FragmentManager fragmentManager = getChildFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.replace_root, f);
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception e) {
				Logger.log(TAG, e.getMessage());
			}
		}
	}

	public TransformListFragment createListFragment(Bundle bundle) {
		TransformListFragment uiFragment = new TransformListFragment();
		// Null arguments become an empty Bundle, which the list child receives as is.
		if (null == bundle) {
			bundle = new Bundle();
		}
		uiFragment.setArguments(bundle);
		return uiFragment;
	}

	public TransformRecyclerFragment createRecyclerFragment(Bundle bundle) {
		TransformRecyclerFragment uiFragment = new TransformRecyclerFragment();
		if (null == bundle) {
			bundle = new Bundle();
		}

		// 关闭loadMore, on copies of the bundle and the param, so this fragment's own arguments
		// keep loadMore for the children created later
		bundle = new Bundle(bundle);
		TransformParam transformParam = (TransformParam) bundle.getSerializable("key_transform_param_object");
		if (null != transformParam) {
			Parcel parcel = Parcel.obtain();
			parcel.writeSerializable(transformParam);
			// The read must start from the beginning of the data just written; recycle then
			// returns the Parcel to the pool.
			parcel.setDataPosition(0);
			transformParam = (TransformParam) parcel.readSerializable();
			parcel.recycle();
			transformParam.loadMoreEnable = false;
		}
		// A missing param stays null under the key, and nothing is disabled.
		bundle.putSerializable("key_transform_param_object", transformParam);

		uiFragment.setArguments(bundle);
		return uiFragment;
	}

	@Override
	protected void loadData2() {
		if (navigationUnderView != null) {
			// The panel is built after this call; with no bar, no first sub-tag is acted on here.
			navigationUnderView.invokeOnFirstSubTagClicked();
		}
		instanceExpandMoreView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_transform_replace;
	}

	@Override
	protected void onRefreshStateChanged(boolean isRefresh) {
	}

	@Override
	protected void onLoadStateChanged(boolean isLoad) {
	}

	@Override
	protected Fragment createExceptionFragment() {
		return null;
	}

	@Override
	protected void onExceptionHidden() {
	}

	@Override
	public void onReturnTop(String key, boolean leadByScroll) {
		super.onReturnTop(key, leadByScroll);
		if (null != selectedTag) {
			// The incoming key is replaced by one built from the selected tag id. With no
			// selection, only the superclass handles the call.
			key = buildCacheKey(selectedTag.tagId);
			if (null != replacedFragment) {
				replacedFragment.onReturnTop(key, leadByScroll);
			}
		}
	}

	@Override
	public void onReturnTopRefresh(String key, boolean leadByScroll) {
		super.onReturnTopRefresh(key, leadByScroll);
		if (null != selectedTag) {
			// This follows the same key rule as onReturnTop: without a selected tag, nothing
			// reaches the child.
			key = buildCacheKey(selectedTag.tagId);
			if (null != replacedFragment) {
				replacedFragment.onReturnTopRefresh(key, leadByScroll);
			}
		}
	}

	// ----------------------------------- 回调部分 -----------------------------------------
	@Override
	public View instanceExpandMoreView() {
		Logger.log(TAG, "instanceExpandMoreView");
		// Clearing first keeps repeated calls from stacking several panels in the container.
		expandMoreContainer.removeAllViews();
		expandMoreView = new ExpandMoreSubTagsView(context);
		expandMoreView.setOnItemViewClickListener(new ExpandMoreView.OnExpandItemClickListener() {
			@Override
			public void onExpandSubItemClick(View view, ExpandMoreData expandMoreData, int position) {
				// position indexes the panel's tags. The child is swapped, then the bar scrolls to
				// the same position so both show the chosen tag.
				if (expandMoreData != null && expandMoreData.tags != null) {
					Tag tag = expandMoreData.tags.get(position);
					// 界面回调处理
					resetUIAtSubtabClicked(position, tag, "ExpandMoreSubTagsView.onItemClick");
					// 上层Navigation界面变化
					if (navigationUnderView != null) {
						navigationUnderView.smoothScrollToNavigationPosition(position);
					}
				}
			}

			@Override
			public void onExpandItemClick(View view, ExpandMoreData expandMoreData) {
				// Tapping the panel item itself closes it by hiding the container and closing the
				// panel.
				closeExpandMoreView();
			}
		});

		expandMoreContainer.addView(expandMoreView);
		return expandMoreView;
	}

	@Override
	public void openExpandMoreView() {
		Logger.log(TAG, "openExpandMoreView");
		// The container is shown before the panel opens; closeExpandMoreView hides it with GONE,
		// so it takes no space while closed.
		if (expandMoreContainer != null) {
			expandMoreContainer.setVisibility(View.VISIBLE);
		}
		if (expandMoreView != null) {
			expandMoreView.openExpandMoreView();
		}
	}

	@Override
	public void closeExpandMoreView() {
		Logger.log(TAG, "closeExpandMoreView");
		if (expandMoreContainer != null) {
			expandMoreContainer.setVisibility(View.GONE);
		}
		if (expandMoreView != null) {
			expandMoreView.closeExpandMoreView();
		}
	}
}
