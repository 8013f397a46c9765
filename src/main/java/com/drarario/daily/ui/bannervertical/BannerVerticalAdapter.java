/*
 * Backs a list of vertical banners. The owner passes banner data in through setBanners. getView
 * reuses or builds one BannerVerticalItemView per row, found again through a ViewHolder tag, and
 * binds it to that row's banner. A click on a row sends an analytics event and opens the banner's
 * link through AppLinkHandler. A flip flag, set before a refresh, makes rows bound afterwards turn
 * in on their horizontal axis.
 */
package com.drarario.daily.ui.bannervertical;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarario.daily.FSMain;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.BannersResult.BannerData;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.HeaderParam;

import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

public class BannerVerticalAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Null until setBanners is called, so getCount reports zero rows until then.
     */
    private ArrayList<BannersResult.Banner> banners;
    private BannerData bannerData;
    private HeaderParam headerParam;
    
    /**
     * When true, every row bound by getView plays the flip; it stays set until setFlipAnimation is
     * called again.
     */
    private boolean flipAnimation = false; 

    public BannerVerticalAdapter(Context context, ImageLoader loader, HeaderParam headerParam) {
        this.context = context;
        this.imageLoader = loader;
        this.headerParam = headerParam;
    }

    /**
     * Stores both references as given; the owner must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setBanners(BannerData bannerData, ArrayList<BannersResult.Banner> banners) {
        this.bannerData = bannerData;
        this.banners = banners;
    }
    public void setFlipAnimation(boolean flipAnimation) {
		this.flipAnimation = flipAnimation;
	}
    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Object getItem(int index) {
        return getBanner(index);
    }

    /**
     * Returns null for a missing or empty list; any other index goes straight to ArrayList.get.
     */
    public BannersResult.Banner getBanner(int index) {
        if (banners == null || banners.size() == 0) {
            return null;
        } else {
            return banners.get(index);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final int itemViewType = 1;
    @Override
    public int getViewTypeCount() {
        return itemViewType;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BannersResult.Banner banner = getBanner(position);

        ViewHolder holder;
        // A new row view keeps its holder as the tag, so a recycled convertView gives back the
        // same item view without another lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView();
            holder.itemView = (BannerVerticalItemView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemView.setImageLoader(imageLoader);
        holder.itemView.setData(bannerData, banner);
        // A fresh listener is set on each bind so a recycled view reports the banner it now shows.
        // The click opens the link with a configuration built from a fixed topic id, normal camera
        // source and the main fragment as return target.
        holder.itemView.setOnItemClickListener(new BannerVerticalItemView.OnItemClickListener() {
            
            @Override
            public void onItemClick(BannersResult.Banner active) {
                UmengReporter.onEventWithParams("Action_Click",
                        AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(getUIType(), "精选专题")));
                String link = AppLinkHandler.toOpenUrlLink(active.url);
                Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
                builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL).setTargetUIBack(Configuration.UIMainFragment);
                Configuration config = builder.build();
                AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), link, null, config);
            }
        });
		if(flipAnimation){
			// Turns the row from 180 degrees back to flat over 700 ms around its X axis.
			ObjectAnimator animatorLeft = ObjectAnimator.ofFloat(holder.itemView, "rotationX", 180,0);
			animatorLeft.setDuration(700);
			animatorLeft.start();
		}
        return convertView;
    }
    
    private View createItemView() {
        View view = new BannerVerticalItemView(context);
        return view;
    }
    /**
     * Gives an empty string when no header parameters were passed, so the analytics key still gets
     * a non-null source.
     */
    public String getUIType() {
        return headerParam == null ? "" : headerParam.mUIType;
    }
    
    public static class ViewHolder {
        public BannerVerticalItemView itemView;
    }
}
