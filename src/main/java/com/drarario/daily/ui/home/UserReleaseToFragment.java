package com.drarario.daily.ui.home;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.ui.camera.Configuration;

/**
 * 可作为相机发布去向的页面基类（发布到某话题/标签后，由该页面刷新）
 */
public abstract class UserReleaseToFragment extends BaseFragment {

	/** 页面展示的对象（话题/标签）id，无则为 0 */
	public long getObjectId() {
		return 0;
	}

	/** 发布配置选中本页 */
	public void onConfigurationSelected(Configuration configuration) {
	}

	/** 发布完成后延迟刷新本页 */
	public void refreshDelayed(Configuration configuration) {
	}
}
