/*
 * Fragment that shows only a RootHeaderView. When loadData2 runs with a header config that enables
 * the header, it builds the header from that config and loads it with the fragment's UI type, read
 * source and subscribe source. When the view is destroyed, it releases the header and drops it.
 */
package com.drarario.daily.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;

/**
 * 热门页中 banner 类型的分页：只显示头部配置里的竖向 banner 列表
 */
public class HotVerticalBannerFragment extends BaseFragment {

	private RootHeaderView headerView;

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View view = layoutInflater.inflate(R.layout.fragment_hot_vertical_banner, null);
		headerView = (RootHeaderView) view.findViewById(R.id.root_header);
		return view;
	}

	@Override
	protected void loadData2() {
		// With no config, or with the header disabled, the page stays empty.
		if (headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
			headerView.setHeaderConfig(headerConfig);
			headerView.buildView();

			HeaderParam param = new HeaderParam();
			param.mUIType = homeUiType;
			param.mReadFrom = readFrom;
			param.mSubsFrom = subscribeFrom;
			headerView.load(param);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isNotNull(headerView)) {
			headerView.releaseView();
			// Nulling the field makes a loadData2 call after destruction skip the header.
			headerView = null;
		}
	}
}
