/*
 * Assembles a vertical header from optional sub-header views and fills them with data. A
 * RootHeaderConfig supplies an ordered list of view-type ids and an enable flag per type.
 * buildView walks that list, creates each enabled sub-view once, and appends it, so the on-screen
 * order follows the list. load then stores the HeaderParam, starts an asynchronous banner request,
 * and passes the param to every built sub-view whose flag is on. Click listeners wired at build
 * time send taps to navigation, analytics, app links, or to the two listener interfaces that
 * callers register here. The expected call order is setHeaderConfig and setImageLoader, then
 * buildView, then load, with releaseView before building again.
 */
package com.drarario.daily.ui.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.H5Game;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.active.ActiveHeaderView;
import com.drarario.daily.ui.active.HottestActiveView;
import com.drarario.daily.ui.banner.HorizontalSlidingHeaderView;
import com.drarario.daily.ui.banner.SliderBannerHeaderView;
import com.drarario.daily.ui.bannervertical.BannerVerticalHeaderView;
import com.drarario.daily.ui.bannervertical.ListVerticalHeaderView;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.follow.FollowHeaderView;
import com.drarario.daily.ui.game.H5GameHeaderView;
import com.drarario.daily.ui.home.TransformItemGifView;
import com.drarario.daily.ui.home.TransformItemImagePhotoView;
import com.drarario.daily.ui.home.expandmore.ExpandMoreData;
import com.drarario.daily.ui.post.RecommendArticleEntranceHeaderView;
import com.drarario.daily.ui.search.SearchTopicResultHeaderView;
import com.drarario.daily.ui.topic.TopicCategoryHeaderView;
import com.drarario.daily.ui.topic.TopicEntranceHeaderView;
import com.drarario.daily.ui.topic.TopicFreshHeaderView;
import com.drarario.daily.ui.topic.TopicHaveSubscribeTopView;
import com.drarario.daily.ui.topic.TopicTitleMessageHeaderView;
import com.drarario.daily.ui.user.NewDynamicRollHeaderView;
import com.drarario.daily.ui.user.xueyuan.AcademyHeaderView;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Header container that owns one field per sub-header type. A non-null field means that sub-view
 * has been built, and it blocks building that type again until releaseView clears the field. The
 * container starts hidden and becomes visible only when buildView runs with a config.
 */
public class RootHeaderView extends LinearLayout implements HeaderView {

    private final static String TAG = RootHeaderView.class.getSimpleName();

    /**
     * Kept from the constructor and set to null by releaseView. The builders and click handlers
     * call getContext() instead, so they still have a context after a release.
     */
    private Context mContext;
    /**
     * Set by load and read by getUIType, getReadFrom and the banner request. It is null before the
     * first load, and in that case the getters return an empty string.
     */
    private HeaderParam mHeadParam;
    /**
     * Passed to each sub-view when it is built, so it must be set before buildView. A loader set
     * later does not reach views that are already built.
     */
    private in.srain.cube.image.ImageLoader mImageLoader;

    /**
     * Null means there is no header: buildView and load then clear the children and hide this
     * view.
     */
    private RootHeaderConfig mHeaderConfig;

    private SliderBannerHeaderView mSliderBannerHeader;
    private BannerVerticalHeaderView mBannerVerticalHeader;
    private ListVerticalHeaderView mListVerticalHeader;
    private TopicCategoryHeaderView mTopicCategoryHeaderView;
 	private NewDynamicRollHeaderView mNewDynamicRollHeaderView;
    private HottestActiveView mHottestActivesHeader;
    private ActiveHeaderView mActiveInfoHeader;
    private HeaderTopView mHeadTopHeader;
    private H5GameHeaderView mH5GameHeader;
    private FollowHeaderView mFollowHeader;
    private AcademyHeaderView mAcademyHeader;
    private TopicEntranceHeaderView mEntranceHeader;
    private TopicFreshHeaderView mFreshTopicHeader;
    private HorizontalSlidingHeaderView mHorizontalSlidingHeader;
    private RecommendArticleEntranceHeaderView mRecommendArticleEntranceHeader;
    private TopicTitleMessageHeaderView mTopicTitleMessageHeader;
    private TopicHaveSubscribeTopView mTopicHaveSubscribeTopView;
    private SearchTopicResultHeaderView mSearchTopicResultHeaderView;
    /**
     * When true, the academy header is neither built nor loaded, even if the config enables it.
     * The flag is read during buildView and load, so set it before those calls.
     */
    private boolean isAcademy = false;
    public RootHeaderView(Context context) {
        this(context, null);
    }

    /**
     * Code-created instances come through here with null attributes. Both paths run initView, so a
     * new header is empty and GONE until buildView finds a config.
     */
    public RootHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Runs from the constructor, and a subclass may override it to change the starting state.
     */
    protected void initView() {
        this.setOrientation(VERTICAL);
        this.removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Appends at the end, so children appear top to bottom in the order buildView meets their
     * types.
     */
    private void addChildViewTo(View view) {
        this.addView(view);
    }

    /**
     * Only stores the config; it takes effect on the next buildView and load. A null config makes
     * both of those hide the view.
     */
    public void setHeaderConfig(RootHeaderConfig headerConfig) {
        mHeaderConfig = headerConfig;
    }

    public void setImageLoader(in.srain.cube.image.ImageLoader loader) {
        mImageLoader = loader;
    }

    /**
     * Asks the header top view to refresh its posts. It does nothing if that view has not been
     * built or has been released.
     */
    public void notifyRefreshHeaderTopPostsView(){
        if(mHeadTopHeader!=null){
            mHeadTopHeader.refreshPosts();
        }
    }

    /**
     * Used as the analytics source for entrance and banner clicks, so those events report an empty
     * source if no param has been loaded yet.
     */
    public String getUIType() {
        return mHeadParam == null ? "" : mHeadParam.mUIType;
    }

    /**
     * Returns an empty string when no param has been loaded.
     */
    public String getReadFrom() {
        return mHeadParam == null ? "" : mHeadParam.mReadFrom;
    }
    
    /**
     * Takes effect only on the next buildView or load. An academy header built earlier stays in
     * the layout; load just stops feeding it.
     */
    public void setIsHideAcademy(boolean isAcademy){
     this.isAcademy=isAcademy;
    }

    /**
     * Drops the context, loader, config and every sub-view, so the next buildView() creates new
     * instances. itemListener is kept, so a banner built after this still gets the click
     * listener.
     */
    @Override
    public void releaseView() {
        if (mContext != null) {
            mContext = null;
        }

        if (mImageLoader != null) {
            mImageLoader = null;
        }

        if (mHeaderConfig != null) {
            mHeaderConfig = null;
        }

        // The slider is the only sub-view whose click listener is cleared before its own release,
        // which detaches the shared itemListener from it.
        if (mSliderBannerHeader != null) {
            mSliderBannerHeader.setOnItemClickListener(null);
            mSliderBannerHeader.releaseView();
            mSliderBannerHeader = null;
        }

        if (mBannerVerticalHeader != null) {
            mBannerVerticalHeader.releaseView();
            mBannerVerticalHeader = null;
        }

        if (mHottestActivesHeader != null) {
            mHottestActivesHeader.releaseView();
            mHottestActivesHeader = null;
        }

        if (mActiveInfoHeader != null) {
            mActiveInfoHeader.releaseView();
            mActiveInfoHeader = null;
        }

        if (mHeadTopHeader != null) {
            mHeadTopHeader.releaseView();
            mHeadTopHeader = null;
        }

        if (mH5GameHeader != null) {
            mH5GameHeader.releaseView();
            mH5GameHeader = null;
        }

        if (mFollowHeader != null) {
            mFollowHeader.releaseView();
            mFollowHeader = null;
        }

        if (mAcademyHeader != null) {
            mAcademyHeader.releaseView();
            mAcademyHeader = null;
        }

        if (mEntranceHeader != null) {
            mEntranceHeader.releaseView();
            mEntranceHeader = null;
        }

        if (mRecommendArticleEntranceHeader != null) {
            mRecommendArticleEntranceHeader.releaseView();
            mRecommendArticleEntranceHeader = null;
        }

        if (mFreshTopicHeader != null) {
            mFreshTopicHeader.releaseView();
            mFreshTopicHeader = null;
        }

        if (mHorizontalSlidingHeader != null) {
            mHorizontalSlidingHeader.releaseView();
            mHorizontalSlidingHeader = null;
        }

        if (mListVerticalHeader != null) {
            mListVerticalHeader.releaseView();
            mListVerticalHeader = null;
        }

        if(mTopicCategoryHeaderView!=null){
            mTopicCategoryHeaderView.releaseView();
            mTopicCategoryHeaderView=null;
        }
        
        if(mNewDynamicRollHeaderView!=null){
        	mNewDynamicRollHeaderView.releaseView();
        	mNewDynamicRollHeaderView=null;
        }

        if (mTopicHaveSubscribeTopView != null) {
            mTopicHaveSubscribeTopView.releaseView();
            mTopicHaveSubscribeTopView = null;
        }
        if (mSearchTopicResultHeaderView != null) {
            mSearchTopicResultHeaderView.releaseView();
            mSearchTopicResultHeaderView = null;
        }
        // This sub-view only loses its reference here; unlike the others it gets no releaseView
        // call.
        mTopicTitleMessageHeader = null;
        // Detaching children is wrapped so that any exception is printed and the release still
        // completes.
        try {
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void buildView() {
        Log.d(TAG, "buildTypeViews start, child view count " + getChildCount());

        // With no config there is nothing to build, so the view is cleared and hidden, the same
        // state initView leaves.
        if (mHeaderConfig == null) {
            this.removeAllViews();
            setVisibility(View.GONE);
            return;
        }

        // Children are detached but their fields stay set. Every case below skips a type whose
        // field is non-null, so a view from an earlier buildView is re-added only after
        // releaseView has cleared its field.
        this.removeAllViews();
        setVisibility(View.VISIBLE);

        // The list decides both which types appear and in what order. A null list leaves the
        // header visible but empty, and an id with no matching case is ignored. An id listed twice
        // is built once, because the field set on the first pass fails the null check on the
        // second.
        ArrayList<Integer> items = mHeaderConfig.getTypeViewOrders();
        if (items != null) {
            // For example, with the order TYPE_VIEW_BANNER then TYPE_VIEW_HEADER_TOP and both
            // flags on, the result is a hidden slider followed by the header top view.
            for (int viewType : items) {
                Log.d(TAG, "buildTypeViews, viewType -> " + viewType);
                switch (viewType) {
                case RootHeaderConfig.TYPE_VIEW_BANNER:
                    if (mHeaderConfig.isTypeViewBannerEnable() && mSliderBannerHeader == null) {
                        SliderBannerHeaderView bannerView = buildTypeViewBanner();
                        addChildViewTo(bannerView);
                    }
                    break;
                case RootHeaderConfig.TYPE_VIEW_HOTTEST_ACTIVES:
                    if (mHeaderConfig.isTypeViewHottestActivesEnable() && mHottestActivesHeader == null) {
                        HottestActiveView hottestActivesView = buildTypeViewHottestActives();
                        addChildViewTo(hottestActivesView);
                    }
                    break;
                case RootHeaderConfig.TYPE_VIEW_ACTIVE_INFOS:
                    if (mHeaderConfig.isTypeViewActiveInfoEnable() && mActiveInfoHeader == null) {
                        ActiveHeaderView activesInfoView = buildTypeViewActiveInfos();
                        addChildViewTo(activesInfoView);
                    }
                    // falls through: the active info type also builds the header top view
                case RootHeaderConfig.TYPE_VIEW_HEADER_TOP:
                    // Reached both for its own id and by falling through from the active info
                    // case. Whichever entry comes first builds the view, and the null check turns
                    // the other into a no-op.
                    if (mHeaderConfig.isTypeViewHeaderTopEnable() && mHeadTopHeader == null) {
                        HeaderTopView topView = buildTypeViewHeaderTopView();
                        addChildViewTo(topView);
                    }
                    break;
                case RootHeaderConfig.TYPE_VIEW_HEADER_H5_GAME:
                	if (mHeaderConfig.isTypeViewHeaderH5GameEnable() && mH5GameHeader == null) {
                		H5GameHeaderView h5GameView = buildTypeViewHeaderH5GameView();
                        addChildViewTo(h5GameView);
                    }
                	break;
                case RootHeaderConfig.TYPE_VIEW_HEADER_FOLLOW:
                	if (mHeaderConfig.isTypeViewHeaderFollowEnable() && mFollowHeader == null) {
                		FollowHeaderView followView = buildTypeViewHeaderFollowView();
                        addChildViewTo(followView);
                    }
                	break;
                case RootHeaderConfig.TYPE_VIEW_HEADER_ACADEMY:
                	if (mHeaderConfig.isTypeViewHeaderAcademyEnable() && mAcademyHeader == null) {
                        // The hide flag is checked inside the enable check. A hidden academy
                        // header therefore leaves mAcademyHeader null, and load skips it too.
                        if(!isAcademy){
                            AcademyHeaderView academyView = buildTypeViewHeaderAcademyView();
                            addChildViewTo(academyView);
                        }
                    }
                	break;
                case RootHeaderConfig.TYPE_VIEW_HEADER_ENTRANCE:
                	if (mHeaderConfig.isTypeViewHeaderEntranceEnable() && mEntranceHeader == null) {
                		TopicEntranceHeaderView entranceView = buildTypeViewHeaderEntranceView();
                        addChildViewTo(entranceView);
                    }
                	break;
                case RootHeaderConfig.TYPE_VIEW_HEADER_FRESH_TOPIC:
                	if (mHeaderConfig.isTypeViewHeaderFreshTopicEnable() && mFreshTopicHeader == null) {
                		TopicFreshHeaderView freshTopicView = buildTypeViewHeaderFreshTopicView();
                        addChildViewTo(freshTopicView);
                    }
                	break;
                case RootHeaderConfig.TYPE_VIEW_HEADER_FOCUS:
                    // The focus type id maps to the horizontal sliding header.
                    if (mHeaderConfig.isTypeViewHeaderFocusEnable() && mHorizontalSlidingHeader == null) {
                        HorizontalSlidingHeaderView horizontalslidingView = buildHorizontalSlidingHeaderView();
                        addChildViewTo(horizontalslidingView);
                    }
                    break;

                case RootHeaderConfig.TYPE_VIEW_BANNER_VERTICAL:
                    if (mHeaderConfig.isTypeViewBannerVerticalEnable() && mBannerVerticalHeader == null) {
                    	BannerVerticalHeaderView bannerVerticalView = buildTypeViewBannerVerticalView();
                        addChildViewTo(bannerVerticalView);
                    }
                    break;

                case RootHeaderConfig.TYPE_VIEW_LIST_VERTICAL:
                    if (mHeaderConfig.isTypeViewListVerticalEnable() && mListVerticalHeader == null) {
                        ListVerticalHeaderView listVerticalView = buildTypeViewListVerticalView();
                        addChildViewTo(listVerticalView);
                    }
                    break;


                case RootHeaderConfig.TYPE_VIEW_HEADER_RECOMMEND_ARTICLE_ENTRANCE:
                	if (mHeaderConfig.isTypeViewHeaderRecommendArticleEntranceEnable() && mRecommendArticleEntranceHeader == null) {
                		RecommendArticleEntranceHeaderView entranceView = buildTypeViewHeaderRecommendArticleEntranceView();
                        addChildViewTo(entranceView);
                    }
                	break;

                case RootHeaderConfig.TYPE_VIEW_HEADER_TOPIC_TITLE_MESSAGE:
                    if (mHeaderConfig.isTypeViewHeaderTopicTitleMessageEnable() && mTopicTitleMessageHeader == null) {
                    	TopicTitleMessageHeaderView topicTitleMessageView = buildTypeViewHeaderTopicTitleMessageView();
                        addChildViewTo(topicTitleMessageView);
                    }
                    break;

                case RootHeaderConfig.TYPE_VIEW_TOPIC_CATEGORY:
                    if(mHeaderConfig.isTypeViewTopicCategoryEnable()&&mTopicCategoryHeaderView==null){
                        TopicCategoryHeaderView categoryHeaderView=buildTypeViewTopicCategoryView();
                        addChildViewTo(categoryHeaderView);
                    }
                    break;
                case RootHeaderConfig.TYPE_VIEW_NEW_DYNAMIC_ROLL:
                    if(mHeaderConfig.isTypeViewNewDynamicRollEnable()&&mNewDynamicRollHeaderView==null){
                        NewDynamicRollHeaderView newdynamicrollHeaderView=buildTypeViewNewDynamicRollView();
                        addChildViewTo(newdynamicrollHeaderView);
                    }
                    break;
                case RootHeaderConfig.TYPE_VIEW_HAVE_SUBSCRIBE_TOPIC:
                    if (mHeaderConfig.isTypeViewHaveSubScribeTopicEnable() && mTopicHaveSubscribeTopView == null) {
                        TopicHaveSubscribeTopView topicHaveSubscribeTopView = buildTopicHaveSubscribeHeaderView();
                        addChildViewTo(topicHaveSubscribeTopView);
                    }
                    break;
                case RootHeaderConfig.TYPE_VIEW_SEARCH_TOPIC_RESULT:
                    if(mHeaderConfig.isTypeViewSearchTopicResultEnable()&&mSearchTopicResultHeaderView==null){
                        SearchTopicResultHeaderView searchTopicResultHeaderView=buildSearchTopicResultHeaderView();
                        addChildViewTo(searchTopicResultHeaderView);
                    }
                    break;
                }
            }
        }
        Log.d(TAG, "buildTypeViews end, child view count " + getChildCount());
    }

    @Override
    public void load(HeaderParam param) {
        // Same guard as buildView; the param is not stored when there is no config.
        if (mHeaderConfig == null) {
            this.removeAllViews();
            setVisibility(View.GONE);
            return;
        }

        // Must be stored before loadBanners, which reads the banner UI type from mHeadParam. This
        // means param must be non-null whenever banners are enabled.
        mHeadParam = param;
        // Banners are requested whenever the flag is on, even if no slider was built. In that case
        // the response is dropped in notifyAddOrRemoveSliderBannerHeader.
        if (mHeaderConfig.isTypeViewBannerEnable()) {
            loadBanners();
        }
        
        // Each of the following sub-views is loaded only if it has been built, so calling load
        // before buildView leaves them without data.
        if (mHeaderConfig.isTypeViewBannerVerticalEnable() && mBannerVerticalHeader != null) {
        	mBannerVerticalHeader.load(param);
        }
        
        if (mHeaderConfig.isTypeViewListVerticalEnable() && mListVerticalHeader != null) {
            mListVerticalHeader.load(param);
        }
        
        if(mHeaderConfig.isTypeViewTopicCategoryEnable() && mTopicCategoryHeaderView !=null){
            mTopicCategoryHeaderView.load(param);
        }
        // The new dynamic roll view is loaded under the same dynamic roll flag used when building it.
        if(mHeaderConfig.isTypeViewNewDynamicRollEnable() && mNewDynamicRollHeaderView !=null){
        	mNewDynamicRollHeaderView.load(param);
        }
        
        
        
        // The hottest actives view is always given null rather than the param.
        if (mHeaderConfig.isTypeViewHottestActivesEnable() && mHottestActivesHeader != null) {
            mHottestActivesHeader.load(null);
        }

        // The active info view and the header top view are loaded separately, each under its own
        // flag, even though buildView can create the header top view from the active info entry.
        if (mHeaderConfig.isTypeViewActiveInfoEnable() && mActiveInfoHeader != null) {
            mActiveInfoHeader.load(param);
        }

        if (mHeaderConfig.isTypeViewHeaderTopEnable() && mHeadTopHeader != null) {
            mHeadTopHeader.load(param);
        }

        if (mHeaderConfig.isTypeViewHeaderH5GameEnable() && mH5GameHeader != null) {
        	mH5GameHeader.load(param);
        }

        if (mHeaderConfig.isTypeViewHeaderFollowEnable() && mFollowHeader != null) {
        	mFollowHeader.load(param);
        }
        if (mHeaderConfig.isTypeViewHeaderAcademyEnable() && mAcademyHeader != null) {
            if(!isAcademy){
                mAcademyHeader.load(param);
            }
        }
        
        if (mHeaderConfig.isTypeViewHeaderEntranceEnable() && mEntranceHeader != null) {
        	mEntranceHeader.load(param);
        }
        
        if (mHeaderConfig.isTypeViewHeaderRecommendArticleEntranceEnable() && mRecommendArticleEntranceHeader != null) {
        	mRecommendArticleEntranceHeader.load(param);
        }

        if (mHeaderConfig.isTypeViewHeaderFreshTopicEnable() && mFreshTopicHeader != null) {
        	mFreshTopicHeader.load(param);
        }

        if (mHeaderConfig.isTypeViewHeaderFocusEnable() && mHorizontalSlidingHeader != null) {
            mHorizontalSlidingHeader.load(param);
        }

        if (mHeaderConfig.isTypeViewHeaderTopicTitleMessageEnable() && mTopicTitleMessageHeader != null) {
        	mTopicTitleMessageHeader.load(param);
        }
        if(mHeaderConfig.isTypeViewHaveSubScribeTopicEnable() && mTopicHaveSubscribeTopView != null){
            mTopicHaveSubscribeTopView.load(param);
        }
        if(mHeaderConfig.isTypeViewSearchTopicResultEnable() && mSearchTopicResultHeaderView != null){
            mSearchTopicResultHeaderView.load(param);
        }
    }

    /**
     * Requests banners with the current user token and the param's banner UI type. The callback
     * runs later, by which time the slider may have been released; the null checks in
     * notifyAddOrRemoveSliderBannerHeader absorb that case.
     */
    private void loadBanners() {
        Logger.debug(TAG, "loadBanners");
        DailyApi.getBanners(UserManager.getInstance().getToken(), mHeadParam.UITypeBanner,
                new ApiCallback<BannersResult>() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        // A failed request is handled like an empty result, so the slider is
                        // hidden.
                        notifyAddOrRemoveSliderBannerHeader(null);
                    }

                    @Override
                    public void onResponse(BannersResult result) {
                        notifyAddOrRemoveSliderBannerHeader(result);
                    }
                });
    }

    private void notifyAddOrRemoveSliderBannerHeader(BannersResult results) {
        // The slider is shown only for a result with at least one banner; a null result, null
        // data, null list or empty list all hide it. For example, a response with two banners
        // calls play and makes the slider visible, while an empty list leaves it GONE.
        if (results != null && results.data != null && results.data.banners != null && !results.data.banners.isEmpty()) {
            if (mSliderBannerHeader != null) {
                mSliderBannerHeader.play(results);
                mSliderBannerHeader.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSliderBannerHeader != null) {
                mSliderBannerHeader.setVisibility(View.GONE);
            }
        }
    }

    // Stays hidden until the banner request returns data
    private SliderBannerHeaderView buildTypeViewBanner() {
        Log.d(TAG, "buildTypeViewBanner");
        // Built from getContext() rather than mContext, so building after releaseView still has a
        // context.
        mSliderBannerHeader = new SliderBannerHeaderView(getContext());
        mSliderBannerHeader.setImageLoader(mImageLoader);
        mSliderBannerHeader.setOnItemClickListener(itemListener);
        mSliderBannerHeader.setVisibility(View.GONE);

        return mSliderBannerHeader;
    }


    /**
     * This view gets no image loader, unlike most of the other sub-views; its data arrives in
     * load.
     */
    private BannerVerticalHeaderView buildTypeViewBannerVerticalView() {
        Log.d(TAG, "buildTypeViewBanner");
        mBannerVerticalHeader = new BannerVerticalHeaderView(getContext());
        return mBannerVerticalHeader;
    }

    private ListVerticalHeaderView buildTypeViewListVerticalView() {
        Log.d(TAG, "buildTypeViewListVerticalView");
        mListVerticalHeader = new ListVerticalHeaderView(getContext());
        mListVerticalHeader.setImageLoader(mImageLoader);
        return mListVerticalHeader;
    }

    private TopicCategoryHeaderView buildTypeViewTopicCategoryView(){
        Log.d(TAG,"buildTypeViewTopicCategoryView");
        mTopicCategoryHeaderView=new TopicCategoryHeaderView(getContext());
        mTopicCategoryHeaderView.setImageLoader(mImageLoader);
        return mTopicCategoryHeaderView;
    }

    private NewDynamicRollHeaderView buildTypeViewNewDynamicRollView(){
        Log.d(TAG,"buildTypeViewNewDynamicRollView");
        mNewDynamicRollHeaderView=new NewDynamicRollHeaderView(getContext());
        mNewDynamicRollHeaderView.setImageLoader(mImageLoader);
        return mNewDynamicRollHeaderView;
    }

    /**
     * Created with only a context; load later passes it null rather than the param.
     */
    private HottestActiveView buildTypeViewHottestActives() {
        Log.d(TAG, "buildTypeViewHottestActives");
        mHottestActivesHeader = new HottestActiveView(getContext());
        return mHottestActivesHeader;
    }

    private ActiveHeaderView buildTypeViewActiveInfos() {
        Log.d(TAG, "buildTypeViewActiviteInfos");
        mActiveInfoHeader = new ActiveHeaderView(getContext());
        return mActiveInfoHeader;
    }

    private HeaderTopView buildTypeViewHeaderTopView() {
        Log.d(TAG, "buildTypeViewHeaderTopView");
        mHeadTopHeader = new HeaderTopView(getContext());
        mHeadTopHeader.setImageLoader(mImageLoader);
        mHeadTopHeader.setHeaderTopViewClickListener(new HeaderTopView.PostClickListener() {
            @Override
            public void onPostClick(View view, Post post) {
                // Taps that lack either the view or the post are ignored.
                if (view != null && post != null) {
                	// Uses the view's own context, which releaseView() does not clear.
                	String title = getContext().getString(R.string.s_ui_title_post_detail);
            		// Photo items toggle their tool state in place, and GIF items do nothing here.
            		// Any other item opens the post's URL as a web post page, titled with the post
            		// detail string.
            		if (view instanceof TransformItemImagePhotoView) {
            			TransformItemImagePhotoView curWallpaperItemView = (TransformItemImagePhotoView) view;
                    	curWallpaperItemView.triggleTool(!curWallpaperItemView.toolUsing(), false);
					} else if (!(view instanceof TransformItemGifView)) {
						AppNavigator.showWebPostPage(post, post.url, title, true);
					}
                    
                }
            }
        });
        return mHeadTopHeader;
    }

    private H5GameHeaderView buildTypeViewHeaderH5GameView() {
        Log.d(TAG, "buildTypeViewHeaderH5GameView");
        mH5GameHeader = new H5GameHeaderView(getContext());
        mH5GameHeader.setImageLoader(mImageLoader);
        mH5GameHeader.setHeaderTopViewClickListener(new H5GameHeaderView.OnHeaderTopViewClickListener() {
			@Override
			public void onTopViewClick(View view, H5Game h5Game) {
				// The FSMain instance serves as the context for the app link. When it is absent,
				// the tap is dropped and no play is recorded.
				if(view!=null && h5Game!=null && FSMain.getInstance()!=null){
					// Opens the game link first, then records the play through InteractionManager.
					AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), h5Game.link, null,null);
					InteractionManager.getInstance().playH5Game(h5Game,null);
				}
			}
		});
        return mH5GameHeader;
    }


    private FollowHeaderView buildTypeViewHeaderFollowView() {
        Log.d(TAG, "buildTypeViewHeaderFollowView");
        mFollowHeader = new FollowHeaderView(getContext());
        mFollowHeader.setImageLoader(mImageLoader);
        mFollowHeader.setHeaderTopViewClickListener(new FollowHeaderView.HeaderTopViewClickListener() {
			@Override
			public void onGameClicked(View view,H5Game h5Game) {
				// Same handling as the H5 game header: open the link through the FSMain instance,
				// then record the play.
				if(view!=null&& h5Game!=null && FSMain.getInstance()!=null){
					AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), h5Game.link, null,null);
					InteractionManager.getInstance().playH5Game(h5Game,null);
				}
				
			}

			@Override
			public void onTopicsClicked(Topics topic) {
				// Copies the tapped topics into a new Topics held by a new ExpandMoreData, so the
				// listener gets its own container. Nothing happens if no inner listener has been
				// set.
				if (mRootHeaderInnerViewClickListener != null) {
					ExpandMoreData expandMoreData = new ExpandMoreData();
					expandMoreData.topics = new Topics();
					expandMoreData.topics.addAll(topic);
					mRootHeaderInnerViewClickListener.onExpandMoreClick(expandMoreData);
				}
			}
		});
        return mFollowHeader;
    }

    private AcademyHeaderView buildTypeViewHeaderAcademyView() {
        Log.d(TAG, "buildTypeViewHeaderAcademyView");
        mAcademyHeader = new AcademyHeaderView(getContext());
        mAcademyHeader.setImageLoader(mImageLoader);
        mAcademyHeader.setHeaderAcademyViewClickListener(new AcademyHeaderView.OnHeaderAcademyViewClickListener() {
			@Override
			public void onHeaderClick(View view, Topic topic) {
			}
		});
        return mAcademyHeader;
    }

    private TopicEntranceHeaderView buildTypeViewHeaderEntranceView() {
        Log.d(TAG, "buildTypeViewHeaderEntranceView");
		mEntranceHeader = new TopicEntranceHeaderView(getContext());
		mEntranceHeader.setImageLoader(mImageLoader);
		mEntranceHeader.setEntranceViewClickListener(new TopicEntranceHeaderView.EntranceClickListener() {

			@Override
			public void onRankClick(View view) {
				// Reports an Action_Click event keyed by the current UI type and a fixed title
				// before it opens the topic ranking page.
				UmengReporter.onEventWithParams("Action_Click",
                        AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(getUIType(), "话题排行")));
				AppNavigator.showTopicRanking();
			}

			@Override
			public void onCategoryClick(View view) {
				// Opens the discover tab at index 0.
				AppNavigator.showDiscoverTab(0);
			}
		});
		return mEntranceHeader;
	}

    private RecommendArticleEntranceHeaderView buildTypeViewHeaderRecommendArticleEntranceView() {
        Log.d(TAG, "buildTypeViewHeaderEntranceView");
        mRecommendArticleEntranceHeader = new RecommendArticleEntranceHeaderView(getContext());
        mRecommendArticleEntranceHeader.setImageLoader(mImageLoader);
        mRecommendArticleEntranceHeader.setEntranceViewClickListener(new RecommendArticleEntranceHeaderView.EntranceClickListener() {
            @Override
            public void onEntranceClick(View view) {
                // Same reporting pattern as the rank entrance, with its own fixed title, followed
                // by opening the hot recommend page.
                UmengReporter.onEventWithParams("Action_Click",
                        AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(getUIType(), "热门推荐")));
                AppNavigator.showHotRecommend();
            }
        });
        return mRecommendArticleEntranceHeader;
    }

    private TopicFreshHeaderView buildTypeViewHeaderFreshTopicView() {
        Log.d(TAG, "buildTypeViewHeaderFreshTopicView");
        mFreshTopicHeader = new TopicFreshHeaderView(getContext());
        mFreshTopicHeader.setImageLoader(mImageLoader);
        mFreshTopicHeader.setHeaderTopViewClickListener(new TopicFreshHeaderView.FreshHeaderClickListener() {
			@Override
			public void onTopicClick(View view, Topic topic) {
			}

			@Override
			public void onPushIconClick(ImageView imageView) {
				// Forwards the tapped icon to the follow click listener, if one is registered. The
				// field is read at tap time, so the listener may be set after buildView.
				if(onFollowClickListener!=null){
					onFollowClickListener.onFollowClick(imageView);
				}
			}
			
		});
        return mFreshTopicHeader;
    }

    private HorizontalSlidingHeaderView buildHorizontalSlidingHeaderView(){
        Log.d(TAG, "buildTypeViewHeaderHorizontalSlidingView");
        mHorizontalSlidingHeader = new HorizontalSlidingHeaderView(getContext());
        mHorizontalSlidingHeader.setImageLoader(mImageLoader);
        return mHorizontalSlidingHeader;
    }

    private TopicTitleMessageHeaderView buildTypeViewHeaderTopicTitleMessageView() {
        Log.d(TAG, "buildTypeViewHeaderTopicTitleMessageView");
        mTopicTitleMessageHeader = new TopicTitleMessageHeaderView(getContext());
        mTopicTitleMessageHeader.setImageLoader(mImageLoader);

        mTopicTitleMessageHeader.setEntranceViewClickListener(null);
        
        return mTopicTitleMessageHeader;
    }

    private TopicHaveSubscribeTopView buildTopicHaveSubscribeHeaderView() {
        Log.d(TAG,"buildTopicHaveSubscribeHeaderView");
        // Set up with only a context and the image loader, like the search result header below;
        // data arrives in load.
        mTopicHaveSubscribeTopView = new TopicHaveSubscribeTopView(getContext());
        mTopicHaveSubscribeTopView.setImageLoader(mImageLoader);
        return mTopicHaveSubscribeTopView;
    }

    private SearchTopicResultHeaderView buildSearchTopicResultHeaderView(){
        Log.d(TAG,"buildTopicHaveSubscribeHeaderView");
        mSearchTopicResultHeaderView = new SearchTopicResultHeaderView(getContext());
        mSearchTopicResultHeaderView.setImageLoader(mImageLoader);
        return mSearchTopicResultHeaderView;
    }


    /**
     * Read when a follow header topic tap happens, not at build time, so it may be set after
     * buildView. While it is null those taps are ignored.
     */
    private InnerViewClickListener mRootHeaderInnerViewClickListener;

	public void setRootHeaderInnerViewClickListener(
			InnerViewClickListener rootHeaderInnerViewClickListener) {
		this.mRootHeaderInnerViewClickListener = rootHeaderInnerViewClickListener;
	}

	public interface InnerViewClickListener {
		void onExpandMoreClick(ExpandMoreData expandMoreData);
	}

	/**
	 * No-op implementation for callers that must supply a listener but do not act on expand-more
	 * taps.
	 */
	public static class EmptyInnerViewClickListener implements InnerViewClickListener {
		@Override
		public void onExpandMoreClick(ExpandMoreData expandMoreData) {
		}
	}
	
	/**
	 * Receives push icon taps from the fresh topic header; while it is null those taps are
	 * ignored.
	 */
	private FollowClickListener onFollowClickListener;

	public void setFollowClickListener(FollowClickListener onFollowClickListener) {
		this.onFollowClickListener = onFollowClickListener;
	}

	public interface FollowClickListener {
		void onFollowClick(ImageView imageView);
	}

    /**
     * Created along with this view and attached to every slider built here. releaseView does not
     * clear this field.
     */
    SliderBannerHeaderView.SliderItemClickListener itemListener = new SliderBannerHeaderView.SliderItemClickListener() {
        @Override
        public void onItemClick(int position, BannersResult.Banner banner) {
            // Banners without a URL are ignored and nothing is reported for them.
            if (banner == null || StringUtils.isEmpty(banner.url)) {
                return;
            }
            // Analytics come first: the read-from source is set, then an Action_Banner event is
            // sent with the banner title and the page name resolved from the current UI type.
            UmengReporter.setReadFrom("FROM_HOT_RECOMMEND");
            HashMap<String, String> params = new HashMap<String, String>();
            params.putAll(AnalyticsParams.titleParams(banner.title));
            params.putAll(AnalyticsParams.sourceParams(AnalyticsParams.resolvePageName(getUIType())));
            UmengReporter.onEventWithParams("Action_Banner", params);
            
            // The banner URL is turned into an open-url link. It is then dispatched with a publish
            // configuration from PublishDispatcher that sets a fixed topic id, the normal camera
            // source, and the main fragment as the screen to return to.
            String url = AppLinkHandler.toOpenUrlLink(banner.url);
			Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
			builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL).setTargetUIBack(Configuration.UIMainFragment);
			Configuration config = builder.build();
			AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), url,null,config);
    }
    };


}
