/*
 * Group variant of the recycler list, using the group layout. handlePostGroupsResult turns a
 * groups result into transforms, with extra inserts when transformParam.transformInsertEnable is
 * set. It merges them by the result's replace, newer or older mode, clears the swipe indicators,
 * caches the list off the main thread and reports the count through notifyRefreshComplete.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.R;
import com.drarario.daily.api.model.PostGroupsResult;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

public class TransformRecyclerGroupListFragment extends TransformRecyclerListFragment {

	private static final String TAG = TransformRecyclerGroupListFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		View view = super.createContentView(container, savedInstanceState);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The status container is released after super, and the null check lets this run when it
		// is already cleared.
		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		// The group layout is returned for inflation in place of the default list layout.
		return R.layout.fragment_post_group_recycler;
	}

	@Override
	protected void handlePostGroupsResult(PostGroupsResult result, boolean append) {
		super.handlePostGroupsResult(result, append);

		int sizeServer = 0;

		String succInfo = "";
		// Only a result with a groups list changes the adapter; otherwise the count reported is 0.
		if (result != null && result.data != null && result.data.groups != null) {
			sizeServer = result.data.groups.size();

			succInfo = sizeServer + "篇帖子";
			// The load-more footer is removed before merging so it does not stay among the groups.
			adapter.removeLoadMorePost();

			// 设置更多数据
			if (append) {
				updateLoadState(result.data.groups.size());
			}

			updateLoadState(result.data.groups.size());

			// 取消fresh与refresh
			if (swipeLayout != null) {
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoadingMore(false);
			}

			Transforms postData = TransformBuilder.groupsToTransforms(result, transformParam.transformInsertEnable);

			// Replace swaps in the new transforms, newer ones are put in front and older ones go
			// to the end. Only newer results get a footer with the server count.
			if (result.isReplace()) {
				adapter.replaceTransforms(postData);
			} else if (result.isLoadNewer()) {
				adapter.prependTransforms(postData);
			} else if (result.isLoadOlder()) {
				adapter.appendTransforms(postData);
			}
			
			if (result.isLoadNewer()) {
				adapter.addLoadMorePost(sizeServer);
			}

			// 更新数据
			adapter.notifyDataSetChanged();

			showSuccess();

			String msg = "succ: " + succInfo + ", tagId = " + getObjectId() + ", append -> " + result.data.append;
			Logger.d(TAG, msg);

			// 添加到缓存
			TaskManager.submit(new BackgroundTask() {
				@Override
				protected void execute() {
					if (!viewCreated || adapter == null) {
						return;
					}

					if (StringUtils.isEmpty(getUKey())) {
						return;
					}

					adapter.storeTagPosts(getUKey());
				}
			});

		} else {
			showSuccess();
		}

		notifyRefreshComplete(sizeServer);
	}

	@Override
	protected long getSinceId() {
		if (adapter != null) {
			return adapter.getFirstPostId();
		}
		return super.getSinceId();
	}

	@Override
	protected long getMaxId() {
		if (adapter != null) {
			return adapter.getLastPostId();
		}
		return super.getMaxId();
	}

	@Override
	protected int getPostCount() {
		int size = 0;
		if (adapter != null) {
			size = adapter.getTransformCount();

			if (adapter.hasLoadMorePost()) {
				size--;
			}
		}
		return size;
	}

}
