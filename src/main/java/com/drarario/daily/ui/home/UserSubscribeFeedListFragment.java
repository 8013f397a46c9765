/*
 * Sets up the inherited feed machinery for the home subscription feed by filling transformParam in
 * onCreate. It then exposes three entry points for the host: refresh, reload from the top, and
 * pruning expired posts.
 */
package com.drarario.daily.ui.home;

import android.os.Bundle;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;

/**
 * 首页“订阅”页（主界面默认页）：已订阅话题的帖子流（首页帖子接口），可缓存、上拉加载；
 * 用户未订阅任何话题时由父类显示异常页。
 */
public class UserSubscribeFeedListFragment extends TransformRecyclerListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tag with id 0 stands for the home feed rather than a real tag, and it is used as both
		// the major and the current tag.
		Tag tag = new Tag();
		tag.tagId = 0L;
		tag.tagName = getString(R.string.s_tab_main_home);
		transformParam.majorTag = tag;
		transformParam.tag = tag;
		transformParam.interfaceCode = REQUEST_HOMEPOSTS_CODE;
		transformParam.offlineEnable = true;
		transformParam.loadMoreEnable = true;
		transformParam.transformInsertEnable = true;
	}

	/** 切换到本页时刷新 */
	public void startRefresh() {
		// Before the view exists the call is dropped, not queued.
		if (viewCreated) {
			onRefreshStateChanged(false);
		}
	}

	/** 回到顶部并重新拉取 */
	public void reloadFeed() {
		// The cache key comes from getObjectId(), so the reload uses this page's cache entry.
		onReturnTopRefresh(buildCacheKey(getObjectId()), true);
	}

	/** 更新已显示的列表：去掉已过期的帖子 */
	public void updateFeed() {
		if (viewCreated && adapter != null) {
			adapter.removeExpiredPosts();
		}
	}
}
