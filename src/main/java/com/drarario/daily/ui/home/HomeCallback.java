package com.drarario.daily.ui.home;

import com.drarario.daily.ui.camera.Configuration;

/**
 * 首页各页面接收相机发布配置的回调
 */
public interface HomeCallback {

	/** 发布配置变化（开始发布） */
	void onConfigurationChanged(Configuration configuration);

	/** 发布配置已保存（发布完成），页面据此刷新 */
	void onConfigurationSaved(Configuration configuration);
}
