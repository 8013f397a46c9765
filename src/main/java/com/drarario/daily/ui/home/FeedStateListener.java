package com.drarario.daily.ui.home;

/**
 * 列表状态回调：由首页、发现页等宿主分发给各个列表页面
 */
public interface FeedStateListener {

	/** 返回顶部 */
	void onReturnTop(String tagIdUk, boolean immediately);

	/** 返回顶部并刷新 */
	void onReturnTopRefresh(String tagIdUk, boolean immediately);
}
