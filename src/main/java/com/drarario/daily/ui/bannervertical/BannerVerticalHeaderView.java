/*
 * Shows a header that stacks one BannerVerticalItemView per banner returned for the page, and
 * hides itself when there are none. load records the header parameters and requests banners. Both
 * the success and error callbacks reset the stored data and then call buildView. buildView
 * inflates the header layout, toggles its title box and bottom spacer from the header parameters,
 * and adds the items. A click on an item records analytics and opens the banner link; the more
 * button opens the topic screen.
 */
package com.drarario.daily.ui.bannervertical;

import skin.loader.lib.core.manager.ThemeColors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.BannersResult.Banner;
import com.drarario.daily.api.model.BannersResult.BannerData;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerVerticalHeaderView extends LinearLayout implements HeaderView {

    /** TAG */
    private static final String TAG = BannerVerticalHeaderView.class.getSimpleName();

    /**
     * Size information shared by the whole set, passed to each item so it can derive its height.
     */
    private BannerData bannerData;
    private ArrayList<Banner> mActives;

    private HeaderParam mHeadParam;

    public String mUIType;
    
    public BannerVerticalHeaderView(Context context) {
        this(context, null);
    }

    public BannerVerticalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Starts hidden and empty; buildView makes it visible only once banners arrive.
     */
    protected void initView() {
        setOrientation(VERTICAL);
        removeAllViews();
        this.setVisibility(View.GONE);
        this.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_main_ui));
    }

    private void addChildViewTo(View childview) {
        this.addView(childview);
    }
    /**
     * Replaces both references together; passing nulls marks the header as having nothing to show.
     */
    public void setBanners(BannerData bannerData, ArrayList<Banner> actives) {
        this.bannerData = bannerData;
        this.mActives = actives;
    }

    @Override
    public void releaseView() {
        removeAllViews();
    }

    /**
     * Rebuilds from scratch each time, so old children are removed in both branches. mHeadParam
     * must already be set by load, because it is read to choose visibility.
     */
    @Override
    public void buildView() {
        if (mActives == null || mActives.isEmpty()) {
            removeAllViews();
            this.setVisibility(View.GONE);
        } else {
            removeAllViews();
            this.setVisibility(View.VISIBLE);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_header_banner_vertical, null);
            v.findViewById(R.id.topic_more).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.showSpecialTopic(5000);
                }
            });
            // The title box and bottom spacer share one visibility, both driven by
            // UITypeBannerInnerAbove.
            int visibility = mHeadParam.UITypeBannerInnerAbove ? View.VISIBLE : View.GONE;
            v.findViewById(R.id.refresh_title_box).setVisibility(visibility);
            v.findViewById(R.id.banner_bottom_space).setVisibility(visibility);

            // Each banner gets its own item view and listener, appended in list order to the
            // banner_vertical_box container.
            for (Banner active : mActives) {
                BannerVerticalItemView item = new BannerVerticalItemView(getContext());
                item.setData(bannerData, active);
                item.setOnItemClickListener(new BannerVerticalItemView.OnItemClickListener() {
                    
                    @Override
                    public void onItemClick(Banner active) {
                        // An item passes whatever banner it last received, which stays null if it
                        // never got a non-null one.
                        if (active != null) {
                            // The read-from marker is set before the banner event is sent with the
                            // merged title and source parameters.
                            UmengReporter.setReadFrom("FROM_HOT_RECOMMEND");
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.putAll(AnalyticsParams.titleParams(active.title));
                            params.putAll(AnalyticsParams.sourceParams(AnalyticsParams.resolvePageName(getUIType())));
                            UmengReporter.onEventWithParams("Action_Banner", params);
                            
                            String link = AppLinkHandler.toOpenUrlLink(active.url);
                            Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
                            builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL).setTargetUIBack(Configuration.UIMainFragment);
                            Configuration config = builder.build();
                            AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), link, null, config);
                        }
                    }
                });
                ViewGroup tab = (ViewGroup) v.findViewById(R.id.banner_vertical_box);
                tab.addView(item);
            }
            addChildViewTo(v);
        }
    }

    @Override
    public void load(HeaderParam headerParam) {
        // Stored before the request so buildView and getUIType can read them when the callback
        // arrives.
        mUIType = headerParam.mUIType;
        mHeadParam = headerParam;
        
        // 广告位
        String userToken = UserManager.getInstance().getToken();
        DailyApi.getBanners(userToken, headerParam.UITypeBanner, new ApiCallback<BannersResult>() {

            @Override
            public void onSuccess(BannersResult t) {
                // Clearing first means a missing response, data or banner list leaves the header
                // hidden rather than showing the previous set.
                setBanners(null, null);
                if (t != null && t.data != null && t.data.banners != null) {
                    setBanners(t.data, t.data.banners);
                }
                buildView();
            }

            @Override
            public void onError(VolleyError error) {
                // An error is handled like an empty result, so buildView hides the header.
                setBanners(null, null);
                buildView();
            }
        });
    }

    public String getUIType() {
        return mHeadParam == null ? "" : mHeadParam.mUIType;
    }

}
