package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.util.Logger;

/**
 * 支持动态流的fragment基类
 */
public abstract class TransformFragment extends UserReleaseToFragment {

	private static final String TAG = TransformFragment.class.getSimpleName();

	public static final String KEY_TOPIC_OBJECT = "key_topic_object";

	private String mUKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// transformParam is dereferenced here without a null check, so it must be set before
		// onCreate. The getters below tolerate a null transformParam; this line does not.
		setTopic(transformParam.topic);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The key is rebuilt from homeUiType and both tags every time the view is created. Until the
	 * first onViewCreated, getUKey returns null.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 根据当前的配置参数更新UKey
		updateUKey(homeUiType, getMajorTag(), getSecondaryTag());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 关键信息提取，方便数据读取
	 */
	protected String getUKey() {
		Logger.log(getClass().getSimpleName(), "getUKey: mUKey = " + mUKey);
		return mUKey;
	}

	/**
	 * 关键信息更新，方便数据读取
	 * @param uKey
	 * @param majorTag
	 * @param tag
	 */
	private void updateUKey(String uKey,Tag majorTag,Tag tag) {
		mUKey = AppNavigator.buildTagKey(uKey, majorTag, tag);
		Logger.log(getClass().getSimpleName(), "setUKey: mUKey = " + mUKey);
	}

	@Override
	public long getObjectId() {
		// Returns 0 when no transformParam is set.
		return transformParam != null ? transformParam.getMajorTagId() : 0;
	}

	protected long getSecondaryId(){
		return transformParam != null ? transformParam.getTagId() : 0;
	}
	
	/**
	 * 获取major二级Tag标签数据
	 */
	public Tag getMajorTag() {
		return transformParam != null && transformParam.hasMajorTag() ? transformParam.majorTag : null;
	}

	/**
	 * 获取二级Tag信息
	 */
	public Tag getSecondaryTag() {
		return transformParam != null && transformParam.hasTag()  ? transformParam.tag : null;
	}

	protected boolean isSpecialKindA() {
		// getSecondaryTag() is non-null only when transformParam is non-null, so the short-circuit
		// guards the transformParam.getMajorTagId() call here and in the checks below.
		return (getSecondaryTag() != null && -100L == transformParam.getMajorTagId());
	}

	protected boolean isSpecialKindB() {
		return (getSecondaryTag() != null && (-1000L == transformParam.getMajorTagId() || -1001L == transformParam.getMajorTagId()));
	}
	
	protected boolean isKindEight() {
		return (getSecondaryTag() != null && 8L == transformParam.getMajorTagId());
	}
	
	protected boolean isKindMinusEight() {
		return (getSecondaryTag() != null && -8L == transformParam.getMajorTagId());
	}
	
	protected boolean isKindThirty() {
		return (getSecondaryTag() != null && 30L == transformParam.getMajorTagId());
	}
	
	protected boolean isRightLayout() {
		// Case-insensitive match; a null homeUiType gives false.
		return "RIGHT".equalsIgnoreCase(homeUiType);
	}

	/*----------------------------tools------------------------*/

	/**
	 * 打印UI参数
	 */
	protected void printUiParams(String tag) {
		StringBuilder sb = new StringBuilder();
		sb.append("===================PrintUIparams==========================\n");
		Logger.log(TAG, tag + "\n" + sb.toString());
	}
}
