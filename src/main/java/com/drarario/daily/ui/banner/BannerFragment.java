/*
 * Shows a banner slider inside a sliding-back fragment. createContentView inflates the layout,
 * finds the SliderBannerHeaderView and gives it an image loader that uses the shared shape
 * handler. loadData2 then requests banners with the user token and a fixed position key, and when
 * the response carries a banner list it passes the list to the header's play method, which sizes
 * the slider and starts auto-scrolling. A failed request shows the error text as a toast and
 * leaves the header unchanged.
 */
package com.drarario.daily.ui.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.shape.ImageShapes;

import in.srain.cube.image.ImageLoader;

public class BannerFragment extends SlidingBackFragment {

	private static final String TAG = BannerFragment.class.getSimpleName();
	
	private ImageLoader imageLoader;
	// 图片
	private SliderBannerHeaderView headerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View view = layoutInflater.inflate(R.layout.fragment_slider_banner, null);
		headerView = (SliderBannerHeaderView) view.findViewById(R.id.slider_banner_box);
		// The loader is created from the attached activity and this fragment, and it gets the same
		// shape handler as the rows of the horizontal banner list.
		imageLoader = ImageShapes.createImageLoader(getAttachedActivity(), this);
		imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
		headerView.setImageLoader(imageLoader);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setButtonEnable(true, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// The base class's load hook; here it only fetches the banners.
		this.loadBanners();
	}

	// -------------------------- 加载后台数据 ----------------------------
	private void loadBanners() {
		DailyApi.getBanners(UserManager.getInstance().getToken(), 
				"shouye", new ApiCallback<BannersResult>() {
					@Override
					public void onError(VolleyError error) {
						// Failures show up only as a toast, and no retry is scheduled.
						ToastUtil.show(error.toString());
					}

					@Override
					public void onSuccess(BannersResult result) {
						// A response without a banner list is ignored, because play reads the size
						// of that list.
						if (result != null && result.data != null && result.data.banners != null) {
							headerView.play(result);
						}
					}
				});
	}

}
