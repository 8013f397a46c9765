/*
 * A header block that shows banners in a horizontal RecyclerView and opens a banner's link when it
 * is tapped. load requests banners for the parameter's banner key: on success it keeps the result
 * only if the result carries a banner list, on error it clears the result, and in both cases it
 * then runs buildView. buildView hides the block when there are no banners, then rebuilds its
 * single child from a layout holding a horizontal list with left spacing and a new BannerAdapter
 * filled from the stored result. The image loader is passed to the adapter when the adapter is
 * created, so setImageLoader has to come before buildView.
 */
package com.drarario.daily.ui.banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.BannersResult.Banner;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;
import com.drarario.daily.ui.home.optimize.LeftSpaceItemDecoration;
import com.drarario.daily.util.StringUtils;

import in.srain.cube.image.ImageLoader;

import java.util.HashMap;

public class HorizontalSlidingHeaderView extends LinearLayout implements HeaderView {

	private static final String TAG = HorizontalSlidingHeaderView.class.getSimpleName();
	
	private ImageLoader mImageLoader;
	private BannerAdapter mHeaderAdapter;
	private BannersResult mBanners;
	/**
	 * This page identifier feeds the analytics source parameter on each tap, and it stays null
	 * until setmUIType is called.
	 */
	public String mUIType;

	public HorizontalSlidingHeaderView(Context context) {
		// The two-argument constructor already runs initView, so initView runs twice here; it only
		// resets orientation, children and visibility, so running it again changes nothing.
		this(context, null);
		initView();
	}

	public HorizontalSlidingHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The block starts hidden and empty, and buildView decides its visibility once data arrives.
	 */
	protected void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.removeAllViews();
		this.setVisibility(View.GONE);
	}

	public void setmUIType(String uiType) {
		this.mUIType = uiType;
	}
	
	private void addChildViewTo(View view) {
		this.addView(view);
	}

	// ---------------------- data ----------------------

	public void setImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	public void setmBanners(BannersResult mBanners) {
		this.mBanners = mBanners;
	}

	// ---------------------- 实现 HeaderView 接口方法 ----------------------

	@Override
	public void releaseView() {
		// After this the loader is null until setImageLoader is called again, and a later
		// buildView would pass that null loader to the new adapter.
		removeAllViews();
		if (mImageLoader != null) {
			mImageLoader = null;
		}
		if (mHeaderAdapter != null) {
			mHeaderAdapter = null;
		}
	}

	@Override
	public void buildView() {
		// Visibility depends on whether the stored result holds at least one banner.
		if (mBanners != null && mBanners.data != null 
				&& mBanners.data.banners != null && !mBanners.data.banners.isEmpty()) {
			setVisibility(View.VISIBLE);
		} else {
			removeAllViews();
			setVisibility(View.GONE);
		}

		// The list is rebuilt on every call, even while the block is hidden, and the previous
		// child is removed first so the block holds only one list.
		removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_header_horizontal_sliding, null);
		RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
		int padding = getResources().getDimensionPixelSize(R.dimen.dimen_center_recycler_padding);
		mRecyclerView.addItemDecoration(new LeftSpaceItemDecoration(padding));
		LinearLayoutManager mLinearLayout = new LinearLayoutManager(getContext());
		mLinearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(mLinearLayout);
		// Each build creates a new adapter, so the previous adapter is dropped together with the
		// old child.
		mHeaderAdapter = new BannerAdapter(getContext(), mImageLoader, true);
		// A null stored result leaves the new adapter empty, because setBanners ignores a null
		// result.
		mHeaderAdapter.setBanners(mBanners);
		mRecyclerView.setAdapter(mHeaderAdapter);
		mHeaderAdapter.setOnItemClickListener(new SliderBannerHeaderView.SliderItemClickListener() {
			@Override
			public void onItemClick(int position, Banner banner) {
				// Taps on banners that have no URL are ignored.
				if (banner != null && !StringUtils.isEmpty(banner.url)) {
					// Before the link opens, the tap is reported as an Action_Banner event
					// carrying the banner title and the page name resolved from mUIType.
					UmengReporter.setReadFrom("FROM_TAB");
					// 数据相应
					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.putAll(AnalyticsParams.titleParams(banner.title));
					params1.putAll(AnalyticsParams.sourceParams(AnalyticsParams.resolvePageName(mUIType)));
					UmengReporter.onEventWithParams("Action_Banner", params1);
					// 链接
					String mhost = AppLinkHandler.toOpenUrlLink(banner.url);
					// The link is opened with a publish configuration that sets a fixed topic id,
					// the normal camera entry and the main fragment as the return target.
					Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
					builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL).setTargetUIBack(Configuration.UIMainFragment);
					Configuration mpostConfiguration = builder.build();
					// The FSMain singleton is passed as the starting point for handling the link.
					AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), mhost, null, mpostConfiguration);
				}
			}
		});
		this.addChildViewTo(view);
	}

	@Override
	public void load(final HeaderParam param) {
		DailyApi.getBanners(UserManager.getInstance().getToken(), 
				param.UITypeBanner, new ApiCallback<BannersResult>() {
					@Override
					public void onError(VolleyError error) {
						ToastUtil.show(error.toString());
						HorizontalSlidingHeaderView.this.setmBanners(null);
						HorizontalSlidingHeaderView.this.buildView();
					}

					@Override
					public void onSuccess(BannersResult result) {
						// The old result is cleared first, so a response without a banner list
						// hides the block instead of showing stale banners.
						HorizontalSlidingHeaderView.this.setmBanners(null);
						if (result != null && result.data != null && result.data.banners != null) {
							HorizontalSlidingHeaderView.this.setmBanners(result);
						}
						HorizontalSlidingHeaderView.this.buildView();
					}
				});
	}

}
