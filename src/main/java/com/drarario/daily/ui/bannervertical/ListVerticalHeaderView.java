/*
 * Shows a header with a list of banners backed by BannerVerticalAdapter, plus a more button and a
 * refresh control. load builds the empty layout first and then requests banners for the page. When
 * the response arrives, setData hands the banners to the adapter, or removes the whole header if
 * there are none. The refresh control spins its icon, sends an analytics event and requests the
 * random type, and the adapter shows that result with a flip. The image loader must be set before
 * load, because buildView passes its current value to the new adapter.
 */
package com.drarario.daily.ui.bannervertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.BannersResult.Banner;
import com.drarario.daily.api.model.BannersResult.BannerData;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;
import com.drarario.daily.view.FixHeightListview;

import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

public class ListVerticalHeaderView extends LinearLayout implements HeaderView {

    /** TAG */
    private static final String TAG = ListVerticalHeaderView.class.getSimpleName();

    /**
     * Captured by the adapter in buildView; releaseView clears only this field, not the reference
     * the adapter holds.
     */
    private ImageLoader mImageLoader;
    private BannerData bannerData;
    /**
     * Latest response, reset to null at the start of each callback before its result is applied.
     */
    private ArrayList<Banner> mActives;

    private HeaderParam mHeadParam;

    public String mUIType;
    
    private FixHeightListview listview;
    /**
     * Created anew by each buildView, so rows stay empty after a rebuild until the next setData.
     */
    private BannerVerticalAdapter mAdapter;
    private LinearLayout refreshDataView;
    private ImageView refreshTopicIv;
    private RotateAnimation rotateAnimation;
    
    private OnHeaderTopViewClickListener onHeaderTopViewClickListener;
    public ListVerticalHeaderView(Context context) {
        this(context, null);
    }

    public ListVerticalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        setOrientation(VERTICAL);
        removeAllViews();
        this.setVisibility(View.GONE);
    }

    private void addChildViewTo(View childview) {
        this.addView(childview);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setBanners(BannerData bannerData, ArrayList<Banner> actives) {
        this.bannerData = bannerData;
        this.mActives = actives;
    }

    /**
     * Removes the children and drops the image loader reference; a later buildView would hand null
     * to its new adapter.
     */
    @Override
    public void releaseView() {
        removeAllViews();
        if (mImageLoader != null) {
            mImageLoader = null;
        }
    }

    @Override
    public void buildView() {
        // Unlike the banner header, this builds without data and becomes visible at once; rows
        // appear when setData fills the adapter.
        removeAllViews();
        this.setVisibility(View.VISIBLE);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.list_view_header_top, null);
        v.findViewById(R.id.topic_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				UmengReporter.onEventWithParams("Action_Click",
						AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(mUIType, "精选专题-更多")));
                AppNavigator.showSpecialTopic(5000);
            }
        });
        listview = (FixHeightListview) v.findViewById(R.id.listview);
        
        refreshDataView = (LinearLayout) v.findViewById(R.id.refresh_data_view);
        mAdapter = new BannerVerticalAdapter(getContext(),mImageLoader, mHeadParam);        
        listview.setAdapter(mAdapter);  
        refreshTopicIv = (ImageView)v.findViewById(R.id.refresh_topic_iv);

        // A full turn around the icon's centre, taking one second.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);

        refreshDataView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The spin starts on the tap and is not tied to when the response comes back.
            	refreshTopicIv.startAnimation(rotateAnimation);
                UmengReporter.onEventWithParams("Action_Click",
                        AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(mUIType, "精选专题-换一换")));
				refreshData();
            }
        });
        addChildViewTo(v);
    }

    @Override
    public void load(HeaderParam headerParam) {
        // A null parameter does nothing, leaving the header as it was.
        if (headerParam != null) {
            
            mUIType = headerParam.mUIType;
            mHeadParam = headerParam;
            
            // 先把UI build出来，数据返回后再填充数据
            buildView();
            
            getData();
        }
    }

    private void getData() {
        String userToken = UserManager.getInstance().getToken();
        // Uses the page's banner type; refreshData asks for the fixed type random instead.
        DailyApi.getBanners(userToken, mHeadParam.UITypeBanner, new ApiCallback<BannersResult>() {
            @Override
            public void onSuccess(BannersResult t) {
                // Cleared first so an incomplete response hides the header rather than keeping old
                // banners.
                setBanners(null, null);
                if (t != null && t.data != null && t.data.banners != null) {
                    setBanners(t.data, t.data.banners);
                }
                // false means the first fill of rows does not flip.
                setData(false);
            }
            @Override
            public void onError(VolleyError error) {
                setBanners(null, null);
                setData(false);
            }
        });
    }
    
    private void refreshData(){
    	String userToken = UserManager.getInstance().getToken();
    	// Same request and reset as getData, but the type is fixed to random and the result is
    	// shown with the flip.
    	DailyApi.getBanners(userToken, "random", new ApiCallback<BannersResult>() {
			
			@Override
			public void onSuccess(BannersResult t) {
                setBanners(null, null);
                if (t != null && t.data != null && t.data.banners != null) {
                    setBanners(t.data, t.data.banners);
                }
				//更新数据
				setData(true);
			}
			
			@Override
			public void onError(VolleyError error) {
                setBanners(null, null);
                //更新数据
                setData(true);
			}
		});
    }
    
    /**
     * 更新数据
     * @param aniFlag：是否需要翻转动画
     */
    private void setData(boolean aniFlag){
        // An empty result removes the list, the refresh control and the more button together and
        // hides the header, so no refresh tap can follow until load runs again.
        if (mActives == null || mActives.isEmpty()) {
            removeAllViews();
            this.setVisibility(View.GONE);
        } else {
            // mAdapter exists here because load always runs buildView before getData.
            mAdapter.setBanners(bannerData, mActives);
            mAdapter.setFlipAnimation(aniFlag);
            // The flip flag is set before notifying, so the rows rebound by this change use it.
            mAdapter.notifyDataSetChanged();
        }        
    }
    
    public String getUIType() {
        return mHeadParam == null ? "" : mHeadParam.mUIType;
    }
    
    public void setHeaderTopViewClickListener(OnHeaderTopViewClickListener listener) {
        onHeaderTopViewClickListener = listener;
    }
    
    public interface OnHeaderTopViewClickListener {
        
        public void onHeaderTopViewClick(View view, Post post);
        
    }
}
