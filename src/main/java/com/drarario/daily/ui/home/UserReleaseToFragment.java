/*
 * Base for pages that a camera publish can target. It holds the page's topic and the posting
 * level, community mode and UGC values through plain setters, and gives subclasses hooks to
 * override: an object id of 0, empty handlers for a selected configuration and a delayed refresh,
 * and an addComponent that keeps nothing.
 */
package com.drarario.daily.ui.home;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.ui.camera.Configuration;

import in.srain.cube.app.lifecycle.IComponentContainer;
import in.srain.cube.app.lifecycle.LifeCycleComponent;

/**
 * 可作为相机发布去向的页面基类（发布到某话题/标签后，由该页面刷新）
 */
public abstract class UserReleaseToFragment extends BaseFragment implements IComponentContainer {

	/** 页面所属话题 */
	private Topic topic;

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/** 在本页话题发帖所需的等级、社区模式与UGC标记（来自话题） */
	private int createPostLevel;
	/**
	 * These fields are written only by the setters below; nothing in this base class reads them.
	 */
	private boolean communityMode;
	private int ugc;

	public void setCreatePostLevel(int createPostLevel) {
		this.createPostLevel = createPostLevel;
	}

	public void setCommunityMode(boolean communityMode) {
		this.communityMode = communityMode;
	}

	public void setUgc(int ugc) {
		this.ugc = ugc;
	}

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

	/** 图片加载器挂接到页面生命周期 */
	@Override
	public void addComponent(LifeCycleComponent component) {
	}
}
