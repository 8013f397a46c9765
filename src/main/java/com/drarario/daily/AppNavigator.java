/*
 * Central navigation for the app: static methods turn a request into either a fragment pushed into
 * the running MainFragment or a new activity started from the caller's Activity. Fragment requests
 * build a Bundle from the PARAM_ keys and other literal keys, then go through showFragment. Three
 * of them (active detail, topic, user home) first inspect the top of MainFragment's child back
 * stack so the same page is not stacked twice. Activity requests go through checkActivity, an
 * Intent carrying the Bundle, and an overridePendingTransition pair chosen by
 * applyForwardTransition or applyBackTransition. Photo and camera flows load a bitmap
 * asynchronously, store it in a shared singleton (ImageProcessor or ImageProcessorConfig), notify
 * PublishDispatcher and only then open the next screen; camera and publish entries store a
 * Configuration on PublishDispatcher before starting their activity.
 */
package com.drarario.daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.ApiConfig;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.Materials;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostResult;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.User;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.ads.AdsManager;
import com.drarario.daily.logic.account.ImageProcessorConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.camera.StickerImageManager;
import com.drarario.daily.logic.camera.model.PhotoItem;
import com.drarario.daily.logic.push.PushHelper;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.FSLinkConfig;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.MaterialLoader;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.active.ActiveDetailFragment;
import com.drarario.daily.ui.banner.BannerFragment;
import com.drarario.daily.ui.camera.CameraActivity;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.camera.PhotoCropStickerEditorActivity;
import com.drarario.daily.ui.camera.PhotoProcessStickerEditorActivity;
import com.drarario.daily.ui.camera.PublishActivity;
import com.drarario.daily.ui.camera.gallery.AlbumContentActivity;
import com.drarario.daily.ui.camera.gallery.AlbumListActivity;
import com.drarario.daily.ui.camera.stickercenter.MainActivity;
import com.drarario.daily.ui.coinstore.CoinExchangeRecordFragment;
import com.drarario.daily.ui.coinstore.CoinStoreFragment;
import com.drarario.daily.ui.comment.CommentFragment;
import com.drarario.daily.ui.danmaku.DanmakuFragment;
import com.drarario.daily.ui.download.ListActivity;
import com.drarario.daily.ui.fans.FansUsersFragment;
import com.drarario.daily.ui.follow.FollowUsersFragment;
import com.drarario.daily.ui.follow.PostFollowUsersFragment;
import com.drarario.daily.ui.game.H5GameFragment;
import com.drarario.daily.ui.game.H5GameXueYuanFragment;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.home.ReportFragment;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.TransformListFragment;
import com.drarario.daily.ui.home.TransformListJingXuanFragment;
import com.drarario.daily.ui.home.TransformListUnReadFragment;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.home.VideoFragment;
import com.drarario.daily.ui.material.MaterialInfoFragment;
import com.drarario.daily.ui.material.MaterialInfoInnerFragmentActivity;
import com.drarario.daily.ui.material.MaterialInfoInnerFragmentPartActivity;
import com.drarario.daily.ui.material.MaterialTextInfoInnerFragmentPartActivity;
import com.drarario.daily.ui.material.bubble.MaterialBubbleTextBoxInnerFragmentPartActivity;
import com.drarario.daily.ui.material.frame.FramesFragment;
import com.drarario.daily.ui.material.paster.PastersFragment;
import com.drarario.daily.ui.material.set.FramesetFragment;
import com.drarario.daily.ui.material.set.FramesetInnerFragmentActivity;
import com.drarario.daily.ui.msg.MessageFragment;
import com.drarario.daily.ui.photopicker.PhotoPreviewActivity;
import com.drarario.daily.ui.photopicker.PhotoSelectorActivity;
import com.drarario.daily.ui.photopicker.model.PhotoModel;
import com.drarario.daily.ui.post.HotRecommendFragment;
import com.drarario.daily.ui.search.DiscoverFragment;
import com.drarario.daily.ui.search.DiscoverSearchFragment;
import com.drarario.daily.ui.search.HottestTopicsFragment;
import com.drarario.daily.ui.settings.SettingsFeedbackFragment;
import com.drarario.daily.ui.settings.SettingsFragment;
import com.drarario.daily.ui.settings.SettingsHelpFragment;
import com.drarario.daily.ui.skin.SkinTestActivity;
import com.drarario.daily.ui.test.ScrollHideLayoutActivity;
import com.drarario.daily.ui.topic.SpecialTopicFragment;
import com.drarario.daily.ui.topic.TopicFragment;
import com.drarario.daily.ui.topic.TopicRankingFragment;
import com.drarario.daily.ui.topic.TopicTransformListFragment;
import com.drarario.daily.ui.user.AcademyFragment;
import com.drarario.daily.ui.user.StartToSubscribeTopicActivity;
import com.drarario.daily.ui.user.UserAccountFragment;
import com.drarario.daily.ui.user.UserCutHeadPhotoActivity;
import com.drarario.daily.ui.user.UserFollowsFragment;
import com.drarario.daily.ui.user.UserHistoryFragment;
import com.drarario.daily.ui.user.UserHomeFragment;
import com.drarario.daily.ui.user.UserInterestActivity;
import com.drarario.daily.ui.user.UserInterestFragment;
import com.drarario.daily.ui.user.UserLikesFragment;
import com.drarario.daily.ui.user.UserModifyNameFragment;
import com.drarario.daily.ui.user.UserSexAndInterestSelectActivity;
import com.drarario.daily.ui.user.UserSexAndInterestSelectInnerFragmentActivity;
import com.drarario.daily.ui.user.UserSexSelectionActivity;
import com.drarario.daily.ui.user.UserTabFollowedFragment;
import com.drarario.daily.ui.web.H5GameActivity;
import com.drarario.daily.ui.web.WebInnerFragmentActivity;
import com.drarario.daily.ui.web.WebViewBrowserFragment;
import com.drarario.daily.ui.web.WebViewFragment;
import com.drarario.daily.ui.web.WebviewAppCacheDemo;

import java.util.ArrayList;
import java.util.Map;

/**
 * 页面跳转管理
 * 根据不同的参数和配置进行不同类型的页面跳转管理
 */
public class AppNavigator {

    /**
     * Tab identifiers are plain strings compared by value; showAcademy, for one, passes TAB_RIGHT
     * under PARAM_HOME_UI_TYPE. The stored text of TAB_SUBSCRIBE and TAB_HOT_RECOMMEND differs
     * from the constant names, so anything persisted or matched elsewhere must use the string
     * values, not the Java names.
     */
    public static final String TAB_NONE = "NONE";
    public static final String TAB_HOME = "HOME";
    public static final String TAB_VIDEO = "VIDEO";
    public static final String TAB_RIGHT = "RIGHT";
    public static final String TAB_ME = "ME";
    public static final String TAB_SUBSCRIBE = "SUBSCIBE";
    public static final String TAB_DISCOVERY = "DISCOVERY";

    public static final String TAB_HOT_RECOMMEND = "HOT_RECMMD";

    /** 相机素材需要使用 */
    public static final String EXTRA_FROM_CAMERA_MATERIAL = "from_camera_material";

    private final static String KEY_MAJOR_TAG_OBJECT = "key_tag_major_object";
    private final static String KEY_TAG_OBJECT = "key_tag_object";

    /** 自定义的  延迟时间间隔*/
    private static final int DELAY_MILLIS = 160;

    /** 用户ID */
    public static final String PARAM_USER_ID = "param_user_id";
    /** 否私密 */
    public static final String PARAM_USER_PRIVATE = "param_user_private";

    /**
     * Four consecutive request codes, 10000 through 10003. They are distinct, so one activity's
     * onActivityResult can tell which started screen is returning.
     */
    public static final int REQUEST_CODE_FIRST = 10000;
    public static final int REQUEST_CODE_SECOND = 10001;
    public static final int REQUEST_CODE_THIRD = 10002;
    public static final int REQUEST_CODE_FOURTH = 10003;

    /** 选择图片张数 **/
    public static final String PARAM_SELECT_PIC_COUNT = "select_pic_count";
    /** 传递参数 TransformParam */
    public static final String PARAM_TRANSFORM_PARAM = "key_transform_param_object";
    /** 传递参数 TransformUIParam */
    public static final String PARAM_TRANSFORM_UI_PARAM = "key_transform_param_ui_object";
    /** 瞬间跳转 */
    public static final String PARAM_UI_AT_ONCE = "param_ui_at_once";
    /** 细节内容是否边距 */
    public static final String PARAM_INNER_WITH_MARGIN = "param_inner_with_margin";

    /** UI标题条是否启用主题 */
    public static final String PARAM_UI_TITLE_BAR_THEME_ENABLE = "param_ui_title_bar_theme_enable";
    /** UI标题条背景 */
    public static final String PARAM_UI_TITLE_BAR_BACKGROUND_RESID = "param_ui_title_bar_background_resid";
    /** UI标题条返回图标 */
    public static final String PARAM_UI_TITLE_BAR_BACK_RESID = "param_ui_title_bar_back_resid";
    /** UI标题条右侧图标 */
    public static final String PARAM_UI_TITLE_BAR_RIGHT_RESID = "param_ui_title_bar_right_resid";
    /** UI标题条字体颜色 */
    public static final String PARAM_UI_TITLE_BAR_TEXT_COLOR_RESID = "param_ui_title_bar_text_color_resid";
    /** UI标题条是否是渐变 */
    public static final String PARAM_UI_TITLE_BAR_TEXT_GRADIENT = "param_ui_title_bar_text_gradient";

    /** UI界面显示模式 */
    public static final String PARAM_UI_SCREEN_MODE = "param_ui_screen_mode";


    /** 头部视图配置 */
    public static final String PARAM_LIST_HEADER_CONFIG = "param_list_header_config";

    /** 用户对象 */
    public static final String PARAM_OBJECT_USER = "param_object_user";
    /** 帖子对象 */
    public static final String PARAM_OBJECT_POST = "param_object_post";

    /** 首页的类型 */
    public static final String PARAM_HOME_UI_TYPE = "param_home_ui_type";
    /** 首页阅读的起始 */
    public static final String PARAM_HOME_READ_FROM = "param_home_read_from";
    /** 首页订阅的起始 */
    public static final String PARAM_HOME_SUBSCRIBE_FROM = "param_home_subscribe_from";
    /** 首页订阅锚点的起始 */
    public static final String PARAM_HOME_SUBSCRIBE_ANCHOR_FROM = "param_home_subscribe_anchor_from";

    /**
     * Resolves to "AppNavigator". It serves as the log tag and also prefixes the config-source
     * label given to RootHeaderConfig in showActiveDetail.
     */
    public static final String TAG = AppNavigator.class.getSimpleName();

    /**
     * Builds a dotted key "keyType.majorTagId.tagId". For example, keyType "feed" with major tag
     * id 3 and tag id 7 gives "feed.3.7". A null tag falls back to the major tag, so the same call
     * with tag null gives "feed.3.3".
     */
    public static final String buildTagKey(String keyType, Tag majorTag, Tag tag) {
        String tagKey = "";
        // An empty or null keyType, or a null major tag, returns the empty string instead of a
        // partial key, so callers get no key rather than one with a missing segment.
        if (!TextUtils.isEmpty(keyType) && majorTag != null) {
            if (tag == null) {
                tag = majorTag;
            }
            tagKey = keyType + "." + majorTag.tagId + "." + tag.tagId;
        }
        return tagKey;
    }

    /**
     * Every fragment page in this class funnels through here. The fragment and its Bundle are
     * handed to the MainFragment singleton's showFragmentWithOptions with true as the second
     * argument.
     */
    private final static void showFragment(Fragment fragment, boolean isMainFragment, Bundle savedState) {
        MainFragment mainFragment = MainFragment.getInstance();
        // If no MainFragment instance exists yet, or it has been cleared, the request is dropped
        // silently: no fragment is created on screen and no error is reported.
        if (mainFragment != null) {
            mainFragment.showFragmentWithOptions(fragment, true, savedState);
        }
    }

    /** 测试页面 */
    public final static void showTestPage() {
        Fragment fragment = new TestFragment();
        showFragment(fragment, true, new Bundle());
    }

    public final static void showUserInterest() {
        Fragment fragment = new UserInterestFragment();
        showFragment(fragment, true, new Bundle());
    }

    /**
     * Only the interface code is set on the TransformParam. TopicTransformListFragment reads it
     * under PARAM_TRANSFORM_PARAM to choose the tag-group-tags request.
     */
    public final static void showTopicTransformList() {
        Fragment fragment = new TopicTransformListFragment();
        Bundle args = new Bundle();
        TransformParam transformParam = new TransformParam();
        transformParam.interfaceCode = TransformUIFragment.REQUEST_TAGGROUPTAGS_CODE;
        args.putSerializable(AppNavigator.PARAM_TRANSFORM_PARAM, transformParam);
        showFragment(fragment, true, args);
    }

    /**
     * Starts an implicit intent matched by action string alone, so whichever component declares
     * that action in the manifest handles it. A null context makes the call a no-op.
     */
    public static void launchFseuStart(Context context) {
        if (context != null) {
            Intent intentBro = new Intent();
            intentBro.setAction("com.drarario.daily.receiver.extra.fseu.START");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is an application
            // or service context rather than an Activity.
            intentBro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentBro);
        }
    }

    public final static void showBanner() {
        Fragment fragment = new BannerFragment();
        showFragment(fragment, true, new Bundle());
    }

    public final static void showDanmaku() {
        Fragment fragment = new DanmakuFragment();
        showFragment(fragment, true, new Bundle());
    }

    public final static void showSettingsHelp() {
        Fragment fragment = new SettingsHelpFragment();
        showFragment(fragment, true, null);
    }

    public final static void showSettingsFeedback() {
        Fragment fragment = new SettingsFeedbackFragment();
        showFragment(fragment, true, null);
    }

    public final static void showConfiguration() {
        Fragment fragment = new ConfigurationFragment();
        showFragment(fragment, true, null);
    }

    public static void showDiscover() {
        Fragment fragment = new DiscoverFragment();
        showFragment(fragment, true, null);
    }

    /**
     * Same page as showDiscover, but the Bundle carries the starting tab under "tab_index" for
     * DiscoverFragment to select.
     */
    public static void showDiscoverTab(int tabIndex) {
        Fragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        args.putInt("tab_index", tabIndex);
        showFragment(fragment, true, args);
    }

    public static void showDiscoverSearch() {
        Fragment fragment = new DiscoverSearchFragment();
        showFragment(fragment, true, new Bundle());
    }

    public final static void showHottestTopics() {
        Fragment fragment = new HottestTopicsFragment();
        showFragment(fragment, true, new Bundle());
    }

    public final static void showHotRecommend() {
        Fragment fragment = new HotRecommendFragment();
        showFragment(fragment, true, new Bundle());
    }

    /**
     * Opens the detail page for an activity event. When the top of MainFragment's child back stack
     * is already an ActiveDetailFragment showing the same id, it shows a toast and returns instead
     * of pushing a copy. Otherwise it builds a new fragment with a header config that has the
     * active-info view in the first slot.
     */
    public static void showActiveDetail(final Active active, boolean clearHistory, boolean autoDetailRefresh) {
        MainFragment mainFragment = MainFragment.getInstance();
        if (mainFragment != null) {
            // The id is compared as a string; a null active gives "" and active.id 42 gives "42".
            // The null active is still stored in the Bundle further down.
            String aid = "";
            if (active != null) {
                aid = active.id + "";
            }

            FragmentManager fragmentManager = mainFragment.getChildFragmentManager();
            // Only the topmost entry (index count - 1) is inspected; an identical page deeper in
            // the stack does not block a new one. With an empty stack the check is skipped
            // entirely.
            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                FragmentManager manager = mainFragment.getChildFragmentManager();
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(count - 1);
                String tag = ActiveDetailFragment.class.getSimpleName();
                // The back-stack entry name is compared with the class's simple name, and the
                // fragment is then looked up under that same string as its tag. The null check
                // guards entries pushed without a name.
                if (backEntry.getName() != null && backEntry.getName().equals(tag)) {
                    ActiveDetailFragment fragment = (ActiveDetailFragment) fragmentManager.findFragmentByTag(tag);
                    // 栈顶已是同一活动时不再重复打开
                    if (fragment.isSameId(aid)) {
                        ToastUtil.show(mainFragment.getString(R.string.s_fragement_same_on_top));
                        return;
                    }
                }
            }

            Fragment fragment = new ActiveDetailFragment();

            Bundle args = new Bundle();
            // clearHistory is stored under "param_active_enable" and autoDetailRefresh under
            // "param_active_auto_refresh_result_enable"; ActiveDetailFragment reads them by these
            // literal keys.
            args.putBoolean("param_active_enable", clearHistory);
            args.putBoolean("param_active_auto_refresh_result_enable", autoDetailRefresh);
            args.putSerializable("param_active_object", active);
            RootHeaderConfig listHeaderConfig = new RootHeaderConfig();
            // reset() runs first so that only the options enabled below are active in this fresh
            // header config.
            listHeaderConfig.reset();
            listHeaderConfig.setHeaderViewEnable(true);
            // The config-source label is "AppNavigator.showActiveDetailFragment", built from TAG,
            // which lets the receiving list tell where its header config came from.
            listHeaderConfig.setConfigFrom(TAG + ".showActiveDetailFragment");
            // 活动的信息信息
            listHeaderConfig.setTypeViewActiveInfoEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_ACTIVE_INFOS);
            args.putSerializable(AppNavigator.PARAM_LIST_HEADER_CONFIG, listHeaderConfig);

            showFragment(fragment, true, args);
        }
    }

    /**
     * Opens the task page only for a signed-in user; with no current user the call does nothing.
     */
    public static void showTaskWebPage() {
        if (UserManager.getInstance().getUser() != null) {
            // The query gets page=task, then s= the session token, then v=a followed by the
            // version name. With version name "3.1" the last part is "v=a3.1".
            String url = "https://" + ApiConfig.getHost() + "/api/webview/?page=task";
            String u = "s=" + UserManager.getInstance().getToken();
            String v = "v=a" + AppInfo.getVersionName();
            // The task page is shown with no post, an empty title and no operate bar through the
            // same WebViewFragment path as post pages.
            showWebPostPage(null, url + "&" + u + "&" + v, "", false);
        }
    }

    /**
     * Despite the name, this only asks AdsManager to request an interstitial ad for the given
     * activity; nothing is released here.
     */
    public static void releaseActivityResources(Activity activity) {
        AdsManager.getInstance().requestInterstitial(activity);
    }

    /**
     * Opens a post in VideoFragment. The caller's optional Bundle is copied into a fresh one, so
     * the caller's Bundle is not modified. The post is written last, so it replaces any
     * PARAM_OBJECT_POST value in the supplied args.
     */
    public static void showVideoPost(Post post, boolean clearHistory, Bundle args) {
        Fragment tfg = new VideoFragment();
        Bundle tfgArgs = new Bundle();
        if (args != null) {
            tfgArgs.putAll(args);
        }
        tfgArgs.putSerializable(PARAM_OBJECT_POST, post);
        showFragment(tfg, true, tfgArgs);
    }

    /**
     * Opens a URL in WebViewBrowserFragment with the outer title bar on. The inner title bar
     * appears only for a non-empty title; showCoinHelp, for example, passes "" and so gets none.
     */
    public static void showOnlineWebPage(String url, String title) {
        Fragment fragment = new WebViewBrowserFragment();
        Bundle args = new Bundle();
        TransformUIParam transformParam = new TransformUIParam();
        // UIBack is explicitly false for this page.
        transformParam.UIBack = false;
        // 外部UI是否显示标题栏UI显示
        transformParam.UIWithTitlebar = true;
        // 内部标题是否显示，根据title的值决定
        transformParam.UIWithInnerTitlebar = !TextUtils.isEmpty(title);
        args.putSerializable(AppNavigator.PARAM_TRANSFORM_UI_PARAM, transformParam);
        args.putString("web_online_url", url);
        args.putString("web_online_title", title);
        showFragment(fragment, true, args);
    }

    /* webview 无内部标题栏样式 */
    public static void showOnlineWebPageNoBar(String url, String title) {
        // Same browser fragment and keys as showOnlineWebPage, but the inner title bar is forced
        // off even when a title is given, and UIBack is left at TransformUIParam's default.
        Fragment fragment = new WebViewBrowserFragment();
        Bundle args = new Bundle();
        TransformUIParam transformParam = new TransformUIParam();
        // 外部UI是否显示标题栏UI显示
        transformParam.UIWithTitlebar = true;
        // 内部标题不显示
        transformParam.UIWithInnerTitlebar = false;
        args.putSerializable(AppNavigator.PARAM_TRANSFORM_UI_PARAM, transformParam);
        args.putString("web_online_url", url);
        args.putString("web_online_title", title);
        showFragment(fragment, true, args);
    }

    /**
     * Builds the moderator page URL from the API host. A post with id 55 gives
     * "...?page=post_master&post_id=55&v=a<version>", while a null post sends post_id=0.
     */
    public static final void showPostMaster(Post post) {
        String p = "post_id=" + (post != null ? post.id : 0L); // 主贴的pid
        String url = "http://" + ApiConfig.getHost() + "/api/webview/?page=post_master";
        String u = url + "&" + p;
        String v = "v=a" + AppInfo.getVersionName();
        url = u + "&" + v;
        showOnlineWebPage(url, "版主管理");
    }

    /**
     * Opens any URL in WebViewFragment with an optional post attached. showTaskWebPage passes a
     * null post, and openPostById passes the post's own url with the operate bar on.
     */
    public static void showWebPostPage(Post post, String url, String title, boolean showOperateBar) {
        Fragment tfg = new WebViewFragment();
        Bundle tfgArgs = new Bundle();
        tfgArgs.putString("web_online_url", url);
        tfgArgs.putString("web_online_title", title);
        tfgArgs.putBoolean("web_show_operate_bar", showOperateBar);
        tfgArgs.putSerializable(PARAM_OBJECT_POST, post);
        showFragment(tfg, true, tfgArgs);
    }

    /**
     * Fetches a post by id with the current token, then routes it: a wrapped post that reports
     * isVideo goes to VideoFragment, and anything else opens its url in WebViewFragment titled
     * with the post-detail string. The activity is used only for the null check and that string
     * resource.
     */
    public static void openPostById(final Activity activity, long pid) {
        DailyApi.getPostDetail(UserManager.getInstance().getToken(), pid, new ApiCallback<PostResult>() {
            @Override
            public void onSuccess(PostResult result) {
                // A finished activity reference, a null result or a result without a post all end
                // in the same failure toast, so the user never gets a blank page.
                if (activity != null && result != null && result.post != null) {
                    // TransformBuilder.wrapPost in MODE_WRAP normalizes the raw post; only the
                    // wrapped post object is used from its return value.
                    Post post = TransformBuilder.wrapPost(result.post, TransformBuilder.MODE_WRAP).post;
                    if (post != null && post.isVideo()) {
                        showVideoPost(post, false, new Bundle());
                    } else {
                        String title = activity.getString(R.string.s_ui_title_post_detail);
                        showWebPostPage(post, post.url, title, true);
                    }
                } else {
                    ToastUtil.show("获取帖子信息失败, 不能跳转");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network or server errors from the API call show the same failure message as an
                // empty result.
                ToastUtil.show("获取帖子信息失败, 不能跳转");
            }
        });
    }

    /**
     * 启动网页系统
     *
     * @param activity
     * @param url
     * @param title
     * @param showOperateBar
     */
    public final static void startInnerWebActivity(Activity activity, String url, String title, boolean showOperateBar) {
        // Web page hosted in its own activity: UIInner marks the fragment as living inside
        // WebInnerFragmentActivity, and the web keys match those read by the fragment variant in
        // showWebPostPage.
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIInner = true;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);
        // Biz 业务参数
        args.putString("web_online_url", url);
        args.putString("web_online_title", title);
        args.putBoolean("web_show_operate_bar", showOperateBar);
        // Passing false for firstPage gives the sideways slide (new from right, old out to left).
        startActivityInternal(activity, WebInnerFragmentActivity.class, args, false);
    }

    /**
     * Starts the demo activity with an empty Bundle and the sideways transition.
     */
    public final static void startWebviewAppCacheDemo(Activity activity) {
        Bundle args = new Bundle();
        startActivityInternal(activity, WebviewAppCacheDemo.class, args, false);
    }

    /**
     * Runs an H5 game inside WebInnerFragmentActivity. screenMode is passed through under
     * PARAM_UI_SCREEN_MODE, and confirm sets UIConfirmBack on the UI param.
     */
    public final static void startH5GameInner(Activity activity, String url, String title, int screenMode, boolean confirm) {
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIInner = true;
        transformUIParam.UIConfirmBack = confirm;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);
        args.putInt(AppNavigator.PARAM_UI_SCREEN_MODE, screenMode);
        // Biz 业务参数
        args.putString("web_online_url", url);
        args.putString("web_online_title", title);
        args.putBoolean("web_show_operate_bar", false);

        // The title bar takes theme overrides as resource ids: back icon, background color and
        // text color. The theme flag must be true for the receiving page to apply these three
        // values.
        args.putBoolean(AppNavigator.PARAM_UI_TITLE_BAR_THEME_ENABLE, true);
        args.putInt(AppNavigator.PARAM_UI_TITLE_BAR_BACK_RESID, R.drawable.back_game);
        args.putInt(AppNavigator.PARAM_UI_TITLE_BAR_BACKGROUND_RESID, R.color.color_gray_no_1_all_background);
        args.putInt(AppNavigator.PARAM_UI_TITLE_BAR_TEXT_COLOR_RESID, R.color.color_white_no_1_all_textcolor);
        startActivityInternal(activity, WebInnerFragmentActivity.class, args, false);
    }

    /**
     * Variant of startH5GameInner that targets H5GameActivity directly, with no UIInner flag and
     * no title-bar theme ids. The Intent is built here instead of through startActivityInternal.
     */
    public final static void startH5GameActivity(Activity activity, String url, String title, int screenMode, boolean confirm) {
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIConfirmBack = confirm;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);
        args.putInt(AppNavigator.PARAM_UI_SCREEN_MODE, screenMode);
        // Biz 业务参数
        args.putString("web_online_url", url);
        args.putString("web_online_title", title);
        args.putBoolean("web_show_operate_bar", false);

        Intent intent = new Intent(activity, H5GameActivity.class);
        putBundleExtras(intent, args);
        activity.startActivity(intent);
        // Replaces the default animation with slide_empty for both sides, so the game screen
        // appears without a visible slide.
        AppNavigator.applyNoTransition(activity);
    }

    /**
     * 话题页面， 注意, 这里的参数是传递TOPIC的信息
     *
     * @param tagId
     */
    public static void showTopicPage(final long tagId, Bundle savedState) {
        // Opens a topic page for tagId. If the top back-stack entry is already a TopicFragment
        // whose interceptUrl accepts the id, that page is refreshed in place and no new page is
        // pushed. A caller-supplied Bundle is filled in and becomes the new fragment's arguments,
        // so it must not be reused for another fragment.
        MainFragment mainFragment = MainFragment.getInstance();
        if (mainFragment != null) {
            String aid = tagId + "";
            FragmentManager fragmentManager = mainFragment.getChildFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                FragmentManager manager = mainFragment.getChildFragmentManager();
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(count - 1);
                String tag = TopicFragment.class.getSimpleName();
                // As in showActiveDetail, only the topmost entry is examined, and its name doubles
                // as the fragment tag for the lookup.
                if (backEntry.getName() != null && backEntry.getName().equals(tag)) {
                    TopicFragment fragment = (TopicFragment) fragmentManager.findFragmentByTag(tag);

                    // 栈顶已是同一话题时只刷新
                    if (fragment.interceptUrl(aid)) {
                        ToastUtil.show(mainFragment.getString(R.string.s_fragement_same_on_top_refresh));
                        // onLoadMore is used as the refresh trigger for the page already on top.
                        fragment.onLoadMore();
                        return;
                    }
                }
            }

            Fragment fragment = new TopicFragment();
            // A null Bundle is replaced so the puts below always have a target.
            if (savedState == null) {
                savedState = new Bundle();
            }

            // A single Tag object serves as both majorTag and tag, and the Topic reuses the same
            // id. With tagId 15 both tag ids and topic.id are 15, and "param_topic_id" is 15 too.
            Tag tag = new Tag();
            tag.tagId = tagId;
            tag.tagName = "话题详情页";
            Topic topic = new Topic();
            topic.id = tagId;
            TransformParam transformParam = new TransformParam();
            transformParam.interfaceCode = TransformUIFragment.REQUEST_TAGPOSTS_TOPIC_CODE;
            transformParam.majorTag = tag;
            transformParam.tag = tag;
            transformParam.topic = topic;
            // Insert mode is on and itemAboveHeadType is 0 for topic lists; showSpecialTopic also
            // turns insert mode on.
            transformParam.transformInsertEnable = true;
            transformParam.itemAboveHeadType = 0;
            savedState.putSerializable(AppNavigator.PARAM_TRANSFORM_PARAM, transformParam);

            RootHeaderConfig listHeaderConfig = new RootHeaderConfig();
            listHeaderConfig.reset();
            listHeaderConfig.setHeaderViewEnable(true);
            // 顶部  标题视图
            listHeaderConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
            savedState.putSerializable(AppNavigator.PARAM_LIST_HEADER_CONFIG, listHeaderConfig);

            savedState.putLong("param_topic_id", tagId);

            showFragment(fragment, true, savedState);
        }
    }

    /**
     * Opens a topic group page. Unlike showTopicPage there is no duplicate-on-top check, and the
     * TransformParam sets only the insert flag, with no interface code or tags.
     */
    public final static void showSpecialTopic(long topicGroupId) {
        Fragment fragment = new SpecialTopicFragment();
        Bundle args = new Bundle();

        RootHeaderConfig listHeaderConfig = new RootHeaderConfig();
        listHeaderConfig.reset();
        listHeaderConfig.setHeaderViewEnable(true);
        // 顶部  标题视图
        listHeaderConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
        args.putSerializable(AppNavigator.PARAM_LIST_HEADER_CONFIG, listHeaderConfig);

        // The group id travels under "param_topic_group_id", separately from the header config and
        // transform param.
        args.putLong("param_topic_group_id", topicGroupId);
        TransformParam transformParam = new TransformParam();
        transformParam.transformInsertEnable = true;
        args.putSerializable(AppNavigator.PARAM_TRANSFORM_PARAM, transformParam);
        showFragment(fragment, true, args);
    }

    public static void showCommentPage(Post post) {
        Fragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        // A copy: the calling page and the comment page each count the comment events on their own post.
        args.putSerializable(PARAM_OBJECT_POST, new Gson().fromJson(new Gson().toJson(post), Post.class));
        showFragment(fragment, true, args);
    }

    /**
     * @param post
     * @param fromPush
     * @param topCommentIds
     */
    public static void showCommentPageFrom(Post post, String fromPush, String topCommentIds) {
        // Unlike showCommentPage, the post is stored without copying. fromPush goes under
        // "param_comment_from" and topCommentIds under "param_comment_id", both as plain strings.
        Fragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_OBJECT_POST, post);
        args.putString("param_comment_from", fromPush);
        args.putString("param_comment_id", topCommentIds);
        showFragment(fragment, true, args);
    }

    /**
     * A null Bundle is replaced with an empty one; otherwise the caller's Bundle becomes the
     * fragment's arguments as passed. The same pattern holds for the other Bundle-taking show
     * methods below.
     */
    public final static void showH5Game(Bundle savedState) {
        Fragment fragment = new H5GameFragment();
        if (savedState == null) {
            savedState = new Bundle();
        }
        showFragment(fragment, true, savedState);
    }

    public final static void showH5GameXueYuan(Bundle savedState) {
        Fragment fragment = new H5GameXueYuanFragment();
        if (savedState == null) {
            savedState = new Bundle();
        }
        showFragment(fragment, true, savedState);
    }

    /**
     * Returns the fragment it pushed, so the caller can keep a reference to the new list page.
     */
    public final static Fragment showTransformList(Bundle savedState) {
        Fragment fragment = new TransformListFragment();
        if (savedState == null) {
            savedState = new Bundle();
        }
        showFragment(fragment, true, savedState);
        return fragment;
    }

    public final static void showTransformListJingXuan(Bundle savedState) {
        Fragment fragment = new TransformListJingXuanFragment();
        if (savedState == null) {
            savedState = new Bundle();
        }
        showFragment(fragment, true, savedState);
    }


    /**
     * The user history, coin store and coin exchange pages take no parameters; each gets an empty
     * Bundle.
     */
    public static void showUserHistory() {
        Bundle savedState = new Bundle();
        Fragment fragment = new UserHistoryFragment();
        showFragment(fragment, true, savedState);
    }

    public static void showCoinStore() {
        Bundle savedState = new Bundle();
        Fragment fragment = new CoinStoreFragment();
        showFragment(fragment, true, savedState);
    }

    /**
     * The empty title means showOnlineWebPage shows no inner title bar for this help page.
     */
    public static void showCoinHelp() {
        showOnlineWebPage("http://www.app.example/api/webview?page=coin_help", "");
    }

    /**
     * Shows a long, centered toast with a custom layout, built from the application context held
     * by AppContextHolder. Nothing is shown when s is null or empty; s1 is not checked.
     */
    public static void showResultToast(String s, String s1) {
        if (!TextUtils.isEmpty(s)) {
            Logger.debug(TAG, "showResultToast");
            Toast toast = new Toast(AppContextHolder.getContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Inflated with a null parent because a Toast view has no container to attach to.
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.view_toast_coin, null);
            // s and s1 fill the first and second format placeholders of the watch-video message
            // string, in that order.
            String toastStr = String.format(AppContextHolder.getContext().getString(R.string.s_dialog_watch_video_msg), s, s1);
            TextView toastTextView = (TextView) view.findViewById(R.id.toast_message);
            toastTextView.setText(toastStr);
            toast.setView(view);
            toast.show();
        }
    }

    public static void showCoinExchangeRecord() {
        Bundle savedState = new Bundle();
        Fragment fragment = new CoinExchangeRecordFragment();
        showFragment(fragment, true, savedState);
    }

    public final static void showTransformListUnRead() {
        // The unread list uses a placeholder tag with id 0 and an empty name; the interface code,
        // not the tag, selects the unread-posts request.
        Fragment fragment = new TransformListUnReadFragment();
        // 构建标签信息
        Tag majorTag = new Tag();
        majorTag.tagId = 0L;
        majorTag.tagName = "";
        // tag and majorTag are the same object, following the tag-equals-major-tag convention that
        // buildTagKey applies when no tag is given.
        Tag tagObject = majorTag;

        Bundle args = new Bundle();
        TransformParam transformParam = new TransformParam();
        transformParam.interfaceCode = TransformUIFragment.REQUEST_UNREADPOSTS_CODE;
        transformParam.majorTag = majorTag;
        transformParam.tag = tagObject;
        args.putSerializable(AppNavigator.PARAM_TRANSFORM_PARAM, transformParam);
        showFragment(fragment, true, args);
    }

    /**
     * Like showTransformList, this returns the pushed TopicFragment, but without the duplicate
     * check or the transform param that showTopicPage builds.
     */
    public final static Fragment showTopicFragment(Bundle savedState) {
        Fragment fragment = new TopicFragment();
        if (savedState == null) {
            savedState = new Bundle();
        }
        showFragment(fragment, true, savedState);
        return fragment;
    }

    /**
     * Starts the inner-activity version of the sex-and-interest selection, with UIInner set so the
     * hosted fragment knows it lives inside an activity.
     */
    public final static void showUserSexAndInterest(Activity activity) {
        checkActivity(activity);
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIInner = true;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);
        startActivityInternal(activity, UserSexAndInterestSelectInnerFragmentActivity.class, args, false);
        applyForwardTransition(activity, false);
    }

    /**
     * The user pages below all follow one pattern: the User is stored under PARAM_OBJECT_USER and
     * the fragment is pushed through showFragment. A null user is stored as null and left to the
     * fragment.
     */
    public final static void showUserFollows(User user) {
        Fragment fragment = new UserFollowsFragment();
        Bundle savedState = new Bundle();
        savedState.putSerializable(PARAM_OBJECT_USER, user);
        showFragment(fragment, true, savedState);
    }

    public final static void showUserTabFollowed(User user) {
        Fragment fragment = new UserTabFollowedFragment();
        Bundle savedState = new Bundle();
        savedState.putSerializable(PARAM_OBJECT_USER, user);
        showFragment(fragment, true, savedState);
    }

    public final static void showUserAccount(User user) {
        Fragment fragment = new UserAccountFragment();
        Bundle savedState = new Bundle();
        savedState.putSerializable(PARAM_OBJECT_USER, user);
        showFragment(fragment, true, savedState);
    }

    public final static void showUserModifyName(User user) {
        Fragment fragment = new UserModifyNameFragment();
        Bundle savedState = new Bundle();
        savedState.putSerializable(PARAM_OBJECT_USER, user);
        showFragment(fragment, true, savedState);
    }

    /** 用户赞记录 **/
    public final static void showUserLikes(User user) {
        Fragment fragment = new UserLikesFragment();
        Bundle savedState = new Bundle();
        savedState.putSerializable(PARAM_OBJECT_USER, user);
        showFragment(fragment, true, savedState);
    }

    public final static void showFollowUsers(User user) {
        Fragment fragment = new FollowUsersFragment();
        Bundle savedState = new Bundle();
        savedState.putSerializable(PARAM_OBJECT_USER, user);
        showFragment(fragment, true, savedState);
    }

    /**
     * Same pattern as the user pages, but keyed by the post under PARAM_OBJECT_POST.
     */
    public final static void showPostFollowUsers(Post post) {
        Fragment fragment = new PostFollowUsersFragment();
        Bundle savedState = new Bundle();
        savedState.putSerializable(PARAM_OBJECT_POST, post);
        showFragment(fragment, true, savedState);
    }

    public final static void showFansUsers(User user) {
        Fragment fragment = new FansUsersFragment();
        Bundle savedState = new Bundle();
        savedState.putSerializable(PARAM_OBJECT_USER, user);
        showFragment(fragment, true, savedState);
    }

    public final static void showTopicRanking() {
        Fragment fragment = new TopicRankingFragment();
        Bundle savedState = new Bundle();
        showFragment(fragment, true, savedState);
    }

    /**
     * Convenience entry from a User object. A null user does nothing, because only its id is
     * forwarded.
     */
    public final static void showUserHome(User user, boolean clearHistory, boolean isPrivate) {
        if (user != null) {
            showUserHomeById(user.id, clearHistory, isPrivate);
        }
    }

    /**
     * Opens a user's home page. If the top back-stack entry is already a UserHomeFragment for the
     * same id, it shows a toast and returns. Otherwise the id, the private flag and clearHistory
     * (as UIBack) go into the new page's Bundle.
     */
    public final static void showUserHomeById(long userId, boolean clearHistory, boolean isPrivate) {
        MainFragment mainFragment = MainFragment.getInstance();
        if (mainFragment != null) {
            String aid = userId + "";
            FragmentManager fragmentManager = mainFragment.getChildFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                FragmentManager manager = mainFragment.getChildFragmentManager();
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(count - 1);
                String tag = UserHomeFragment.class.getSimpleName();
                if (backEntry.getName() != null && backEntry.getName().equals(tag)) {
                    UserHomeFragment userHomeFragment = (UserHomeFragment) fragmentManager.findFragmentByTag(tag);

                    // 栈顶已是同一用户主页时不再重复打开
                    if (userHomeFragment.matchesUserId(aid)) {
                        // The toast reuses the same "already on top" string as showActiveDetail.
                        ToastUtil.show(mainFragment.getString(R.string.s_fragement_same_on_top));
                        return;
                    }
                }
            }

            Fragment fragment = new UserHomeFragment();
            Bundle savedState = new Bundle();

            TransformUIParam transformUIParam = new TransformUIParam();
            // clearHistory is stored as the UI param's UIBack flag rather than under a key of its
            // own.
            transformUIParam.UIBack = clearHistory;
            savedState.putSerializable(AppNavigator.PARAM_TRANSFORM_UI_PARAM, transformUIParam);

            savedState.putLong(AppNavigator.PARAM_USER_ID, userId);
            savedState.putBoolean(AppNavigator.PARAM_USER_PRIVATE, isPrivate);
            showFragment(fragment, true, savedState);
        }
    }

    /**
     * AcademyFragment is told it is on the right-hand tab through PARAM_HOME_UI_TYPE set to
     * TAB_RIGHT.
     */
    public final static void showAcademy() {
        Fragment fragment = new AcademyFragment();
        Bundle args = new Bundle();
        args.putString(AppNavigator.PARAM_HOME_UI_TYPE, AppNavigator.TAB_RIGHT);
        showFragment(fragment, true, args);
    }

    /**
     * 举报
     *
     * @param postId 帖子Id
     */
    public final static void showReport(final long postId) {
        // The post id goes under "param_report_post_id"; ReportFragment gets no post object.
        Fragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putLong("param_report_post_id", postId);
        showFragment(fragment, true, args);
    }

    public final static void showSettings() {
        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        showFragment(fragment, true, args);
    }

    public final static void showMessages() {
        Fragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        showFragment(fragment, true, args);
    }

    /**
     * The frame set id is the only argument and is read under "param_frame_set_id".
     */
    public final static void showFrames(long frameSetId) {
        Fragment fragment = new FramesFragment();
        Bundle args = new Bundle();
        args.putLong("param_frame_set_id", frameSetId);
        showFragment(fragment, true, args);
    }

    public final static void showPasters() {
        Fragment fragment = new PastersFragment();
        Bundle args = new Bundle();
        showFragment(fragment, true, args);
    }

    public final static void showFrameset() {
        Fragment fragment = new FramesetFragment();
        Bundle args = new Bundle();
        showFragment(fragment, true, args);
    }

    /**
     * Always opens on the first tab (index 0). fromCameraMaterial is carried under
     * EXTRA_FROM_CAMERA_MATERIAL so the page can tell whether it was reached from the camera's
     * material picker.
     */
    public final static void showMaterialInfo(MaterialPackage pkg, boolean fromCameraMaterial) {
        Fragment fragment = new MaterialInfoFragment();
        Bundle args = new Bundle();
        args.putInt("param_material_def_tab", 0);
        args.putBoolean(AppNavigator.EXTRA_FROM_CAMERA_MATERIAL, fromCameraMaterial);
        args.putSerializable("param_material_package_object", pkg);
        showFragment(fragment, true, args);
    }

    /**
     * Starts FSMain with the requested tab index under "index_tab", then applies the sideways
     * transition.
     */
    public static void startMainActivity(Activity activity, int tabIndex) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, FSMain.class);
        intent.putExtra("index_tab", tabIndex);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    /**
     * This and the next few starters share one shape: validate the activity, start an explicit
     * Intent with no extras, then apply the sideways transition.
     */
    public static void startUserSexSelection(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, UserSexSelectionActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    public static void startUserInterest(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, UserInterestActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    public static void startSubscribeTopic(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, StartToSubscribeTopicActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }


    public static void startUserSexAndInterest(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, UserSexAndInterestSelectActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }


    public final static void startVideoShow(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, FSVideoShowActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    public static void startAlbumList(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, AlbumListActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    /**
     * The Configuration does not travel in the Intent; it is stored on the PublishDispatcher
     * singleton before the album screen starts, and only the source label rides along as
     * "from_source".
     */
    public static void startAlbumListFrom(Activity activity, Configuration configuration, String from) {
        checkActivity(activity);
        PublishDispatcher.getInstance().setConfiguration(configuration);

        Intent intent = new Intent();
        intent.putExtra("from_source", from);
        intent.setClass(activity, AlbumListActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }


    /**
     * As with startAlbumListFrom, the Configuration goes through PublishDispatcher and is stored
     * before the publish screen is started.
     */
    public static void startReleasePost(Activity activity, Configuration configuration) {
        checkActivity(activity);
        PublishDispatcher.getInstance().setConfiguration(configuration);

        Intent intent = new Intent();
        intent.setClass(activity, PublishActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    /**
     * Same album screen, but started for a result: picSize goes under "pic_size" and the caller
     * receives the selection in onActivityResult with its own requestCode.
     */
    public static void startAlbumListForResult(Activity activity, int picSize, String from, int requestCode) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.putExtra("pic_size", picSize);
        intent.putExtra("from_source", from);
        intent.setClass(activity, AlbumListActivity.class);
        activity.startActivityForResult(intent, requestCode);
        applyForwardTransition(activity, false);
    }

    /**
     * Counterpart to the ForResult starters: it returns the chosen paths under "select_pic" with
     * RESULT_OK, closes this activity and plays the reverse slide.
     */
    public static void returnSelectedPics(Activity activity, ArrayList<String> selectedPics) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_pic", selectedPics);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        // overridePendingTransition is called right after finish(), which is when Android applies
        // a custom exit animation.
        applyBackTransition(activity, false);
    }

    /**
     * albumId is sent under "param_album_title", not under an id key; the receiver reads it by
     * that name.
     */
    public static void startAlbumContent(Activity activity, String albumId, ArrayList<PhotoItem> photos) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, AlbumContentActivity.class);
        // The list goes through putExtra's Serializable overload, so every PhotoItem in it must be
        // serializable when the Intent is delivered.
        intent.putExtra("param_album_photos", photos);
        intent.putExtra("param_album_title", albumId);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    /**
     * @param activity
     * @param albumId
     * @param photos
     * @param size
     * @param from
     * @param requestCode
     */
    public static void startAlbumContentForResult(Activity activity, String albumId, ArrayList<PhotoItem> photos,
                                                  int size, String from, int requestCode) {
        // ForResult version that also passes the selection limit under "param_album_size" and the
        // source label under "from_source".
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, AlbumContentActivity.class);
        intent.putExtra("param_album_size", size);
        intent.putExtra("param_album_photos", photos);
        intent.putExtra("param_album_title", albumId);
        intent.putExtra("from_source", from);
        activity.startActivityForResult(intent, requestCode);
        applyForwardTransition(activity, false);
    }

    /**
     * @param activity
     * @param albumId
     * @param photos
     * @param from
     */
    public static void startAlbumContentFrom(Activity activity, String albumId, ArrayList<PhotoItem> photos, String from) {
        // Same extras as startAlbumContent plus "from_source", started without expecting a result.
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, AlbumContentActivity.class);
        intent.putExtra("param_album_photos", photos);
        intent.putExtra("param_album_title", albumId);
        intent.putExtra("from_source", from);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }


    /**
     * Opens the material package page in its own activity, with no outer title bar and inner
     * margins on. fromCamera is carried like showMaterialInfo's flag.
     */
    public static void startMaterialInfoPart(Activity activity, MaterialPackage pkg, boolean clearHistory, boolean fromCamera) {
        checkActivity(activity);
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIInner = true;
        // UIWithTitlebar false hides the outer title bar, leaving the hosted fragment to draw its
        // own header.
        transformUIParam.UIWithTitlebar = false;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);

        // Biz 业务参数
        args.putSerializable("param_material_package_object", pkg);
        args.putInt("param_material_def_tab", 0);
        args.putBoolean(AppNavigator.PARAM_INNER_WITH_MARGIN, true);
        args.putBoolean(AppNavigator.EXTRA_FROM_CAMERA_MATERIAL, fromCamera);
        startActivityInternal(activity, MaterialInfoInnerFragmentPartActivity.class, args, false);
        // After startActivityInternal's sideways pair, this call requests the bottom-up pair used
        // for first pages.
        applyForwardTransition(activity, true);
    }

    /**
     * Text-material variant: it takes a material id string under "param_material_id" instead of a
     * package object and uses the text-info activity.
     */
    public static void startMaterialTextInfoPart(Activity activity, String materialId, boolean clearHistory) {
        checkActivity(activity);
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIInner = true;
        transformUIParam.UIWithTitlebar = false;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);

        // Biz 业务参数
        args.putString("param_material_id", materialId);
        args.putInt("param_material_def_tab", 0);
        args.putBoolean(AppNavigator.PARAM_INNER_WITH_MARGIN, true);
        startActivityInternal(activity, MaterialTextInfoInnerFragmentPartActivity.class, args, false);
        applyForwardTransition(activity, true);
    }

    /**
     * Same arguments as startMaterialTextInfoPart, routed to the bubble text box activity.
     */
    public static void startMaterialBubbleTextPart(Activity activity, String materialId, boolean clearHistory) {
        checkActivity(activity);
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIInner = true;
        transformUIParam.UIWithTitlebar = false;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);

        // Biz 业务参数
        args.putString("param_material_id", materialId);
        args.putInt("param_material_def_tab", 0);
        args.putBoolean(AppNavigator.PARAM_INNER_WITH_MARGIN, true);
        startActivityInternal(activity, MaterialBubbleTextBoxInnerFragmentPartActivity.class, args, false);
        applyForwardTransition(activity, true);
    }

    /**
     * Opens the album content screen with no album, photos or title extras.
     */
    public static void startAlbumContentPlain(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, AlbumContentActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    /**
     * The download list starts as a first page, so it slides up from the bottom.
     */
    public static void startDownloadList(Activity activity) {
        checkActivity(activity);
        Bundle args = new Bundle();
        startActivityInternal(activity, ListActivity.class, args, true);
    }

    public static void startPhotoSelector(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, PhotoSelectorActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    /**
     * Opens a full-screen photo viewer at currentPosition in imgItems. The post is passed along
     * under "post", and PARAM_UI_AT_ONCE asks the screen to show its content immediately.
     */
    public static void startPhotoPreview(Activity activity, ArrayList<PhotoModel> imgItems, Post post, int currentPosition) {
        checkActivity(activity);

        Bundle args = new Bundle();
        args.putBoolean(PARAM_UI_AT_ONCE, true);
        args.putSerializable("photos", imgItems);
        args.putSerializable("post", post);
        args.putInt("position", currentPosition);

        // firstPage true gives the slide-up-from-bottom animation.
        startActivityInternal(activity, PhotoPreviewActivity.class, args, true);
    }

    /**
     * Frameset page hosted in its own activity, with only the UIInner flag set.
     */
    public final static void startFramesetInner(Activity activity) {
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIInner = true;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);
        startActivityInternal(activity, FramesetInnerFragmentActivity.class, args, false);
    }

    /**
     * Material package page hosted in an activity; unlike startMaterialInfoPart it sets neither
     * tab nor margin options.
     */
    public final static void startMaterialInfoInner(Activity activity, MaterialPackage pkg) {
        Bundle args = new Bundle();
        // UI 相关参数
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIInner = true;
        args.putSerializable(PARAM_TRANSFORM_UI_PARAM, transformUIParam);
        args.putSerializable("param_material_package_object", pkg);
        startActivityInternal(activity, MaterialInfoInnerFragmentActivity.class, args, false);
    }

    /**
     * Opens the sticker center's MainActivity, not the app's FSMain, with an empty Bundle.
     */
    public final static void startStickerCenter(Activity activity) {
        Bundle args = new Bundle();
        startActivityInternal(activity, MainActivity.class, args, false);
    }

    /**
     * 带Bundle参数跳转，不使用切换动画
     */
    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        // Accepts any Context, not only an Activity, so no overridePendingTransition is possible
        // here; FLAG_ACTIVITY_NO_ANIMATION suppresses the default animation instead.
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * 带Int参数跳转,方便使用
     */
    public static void startActivityWithInt(Context context, Class<?> cls, String key, int value) {
        // Wraps a single int extra in a Bundle and defers to startActivityWithBundle, so the
        // no-animation rule applies.
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        startActivityWithBundle(context, cls, bundle);
    }

    /**
     * 跳转到某一个Activity，然后带String参数,方便使用
     */
    public static void startActivityWithString(Context context, Class<?> cls, String key, String value) {
        // String version of startActivityWithInt with the same no-animation behavior.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        startActivityWithBundle(context, cls, bundle);
    }

    /**
     * Opens the processing editor. A null imgUri is allowed (startCameraCapture passes one) and
     * then the Intent carries no data URI.
     */
    public static void startStickerEditorProcess(Activity activity, Uri imgUri, boolean withBaseFrame) {
        checkActivity(activity);
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_extra_with_base_frame", withBaseFrame);
        // The base-frame flag travels under "param_extra_with_base_frame", the same key
        // startCameraWithMaterials uses for its own flag.
        startActivityWithUri(activity, PhotoProcessStickerEditorActivity.class, bundle, imgUri, false);
    }

    /**
     * Opens the crop editor for a result with request code 6709; the calling activity's
     * onActivityResult must match that code to receive the cropped output.
     */
    public static void startStickerEditorCrop(Activity activity, Uri imgUri) {
        checkActivity(activity);
        startActivityForResultWithUri(activity, PhotoCropStickerEditorActivity.class,
                6709, new Bundle(), imgUri);
        applyForwardTransition(activity, false);
    }

    /**
     * Loads the chosen photo scaled to ImageProcessorConfig's processor width and height, then
     * stores it, notifies PublishDispatcher and opens the head-photo cutter. Those steps run only
     * after the bitmap has arrived, so the cutter finds the bitmap already set.
     */
    public static void processPhotoItemForCrop(final Activity activity, PhotoItem photoItem) {
        Uri imageUri;

        // Paths already starting with "file:" or "content:" are parsed as they stand; any other
        // path is treated as a bare file path.
        boolean isExtraContentUri = photoItem.getImagePath().startsWith("file:")
                || photoItem.getImagePath().startsWith("content:");
        if (isExtraContentUri) {
            imageUri = Uri.parse(photoItem.getImagePath());
        } else {
            imageUri = Uri.parse("file://" + photoItem.getImagePath());
        }
        final ImageProcessorConfig config = ImageProcessorConfig.getInstance();
        ImageLoader2.loadBitmap(activity, imageUri, config.getProcessorWidth(), config.getProcessorHeight(), new ImageLoader2.ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // A failed load shows an error toast and stops; the cutter is not opened, and the
                // config's bitmap is left as it was.
                if (bitmap == null) {
                    ToastUtil.show(R.string.s_dialog_image_create_failed);
                } else {
                    if (bitmap != null) {
                        Logger.debug(TAG, "origin imageload OK - h*w = " + bitmap.getHeight() + "*" + bitmap.getWidth());
                    }
                    // The bitmap is stored in the shared config singleton rather than in the
                    // Intent, which keeps a large image out of the Intent extras.
                    config.setBitmap(bitmap);

                    // The dispatcher is notified before the next screen starts, matching
                    // processPhotoItemImmediate's order.
                    PublishDispatcher.getInstance().notifyImageChooseFinished();
                    startCutHeadPhoto(activity);
                }
            }
        });

    }

    /**
     * Opens the head-photo cutter, which receives no extras here; the bitmap comes through
     * ImageProcessorConfig.
     */
    public static void startCutHeadPhoto(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent(activity, UserCutHeadPhotoActivity.class);
        activity.startActivity(intent);
        applyForwardTransition(activity, false);
    }

    /**
     * Starts PublishActivity with an empty Bundle and the sideways transition.
     */
    public static void startPublish(Activity activity, String from) {
        Bundle args = new Bundle();
        startActivityInternal(activity, PublishActivity.class, args, false);
    }

    /**
     * Guard run by nearly every activity starter, so a null activity fails with a clear message
     * before any Intent is built.
     */
    private static void checkActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity is null.");
        }
        if (!(activity instanceof Activity)) {
            throw new IllegalArgumentException("activity must be Activity instance.");
        }
    }

    /**
     * Copies the Bundle into the Intent's extras; a null intent or a null Bundle makes this a
     * no-op instead of an error.
     */
    private static void putBundleExtras(Intent intent, Bundle args) {
        if (intent != null && args != null) {
            intent.putExtras(args);
        }
    }

    /**
     * Shared path for starting an activity with extras: validate, copy extras, start, then choose
     * the animation by firstPage.
     */
    private static void startActivityInternal(Activity activity, Class<?> activityClass, Bundle args, boolean firstPage) {
        checkActivity(activity);
        Intent intent = new Intent(activity, activityClass);
        putBundleExtras(intent, args);
        activity.startActivity(intent);
        applyForwardTransition(activity, firstPage);
    }

    /**
     * Like startActivityInternal but also sets the Intent's data URI when one is given; a null URI
     * is simply skipped.
     */
    private static void startActivityWithUri(Activity activity, Class<?> activityClass, Bundle args, Uri data, boolean firtPage) {
        checkActivity(activity);
        Intent intent = new Intent(activity, activityClass);
        if (data != null) {
            intent.setData(data);
        }
        putBundleExtras(intent, args);
        activity.startActivity(intent);
        applyForwardTransition(activity, firtPage);
    }

    /**
     * ForResult counterpart of startActivityInternal; it always uses the sideways transition.
     */
    private static void startActivityForResultInternal(Activity activity, Class<?> activityClass, int requestCode, Bundle args) {
        checkActivity(activity);
        Intent intent = new Intent(activity, activityClass);
        putBundleExtras(intent, args);
        activity.startActivityForResult(intent, requestCode);
        applyForwardTransition(activity, false);
    }

    /**
     * ForResult with an optional data URI, as used by startStickerEditorCrop.
     */
    private static void startActivityForResultWithUri(Activity activity, Class<?> activityClass, int requestCode,
                                                      Bundle args, Uri data) {
        checkActivity(activity);
        Intent intent = new Intent(activity, activityClass);
        if (data != null) {
            intent.setData(data);
        }
        putBundleExtras(intent, args);
        activity.startActivityForResult(intent, requestCode);
        applyForwardTransition(activity, false);
    }


    /**
     * Must be called right after startActivity, because overridePendingTransition only affects the
     * transition that is about to happen.
     */
    public static void applyForwardTransition(Activity activity, boolean isFirstPage) {
        // First pages slide up from the bottom while the current screen stays put (slide_empty);
        // other pages enter from the right as the current one leaves to the left.
        if (isFirstPage) {
            activity.overridePendingTransition(R.anim.slide_bottom_to_current, R.anim.slide_empty);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * Mirror of applyForwardTransition for closing: first pages slide back down, others leave to
     * the right as the previous screen returns from the left.
     */
    public static void applyBackTransition(Activity activity, boolean isFirstPage) {
        if (isFirstPage) {
            activity.overridePendingTransition(R.anim.slide_empty, R.anim.slide_current_to_bottom);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    /**
     * Uses slide_empty for both the entering and the leaving screen.
     */
    public static void applyNoTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_empty, R.anim.slide_empty);
    }

    /**
     * Chooses the editor by file type: GIFs go straight to the processing editor with no base
     * frame, and all other images go to the crop editor for a result.
     */
    public static void openPhotoItem(Activity activity, PhotoItem photoItem) {
        Uri imageUri;
        boolean isExtraContentUri = photoItem.getImagePath().startsWith("file:");
        if (isExtraContentUri) {
            imageUri = Uri.parse(photoItem.getImagePath());
        } else {
            imageUri = Uri.parse("file://" + photoItem.getImagePath());
        }

        // The GIF check is made on the original path string, not on the built URI.
        boolean isGif = ImageLoader2.isGif(photoItem.getImagePath());
        if (isGif) {
            AppNavigator.startStickerEditorProcess(activity, imageUri, false);
        } else {
            startStickerEditorCrop(activity, imageUri);
        }
    }

    /**
     * 瞬间即可生成的图片处理
     *
     * @param activity
     * @param photoItem
     * @param withBaseFrame
     */
    public static void processPhotoItemImmediate(final Activity activity, PhotoItem photoItem, final boolean withBaseFrame) {
        // Loads the photo at ImageProcessor's processor size and opens the processing editor once
        // the bitmap is in place, passing withBaseFrame through.
        Uri imageUri;

        boolean isExtraContentUri = photoItem.getImagePath().startsWith("file:")
                || photoItem.getImagePath().startsWith("content:");
        if (isExtraContentUri) {
            imageUri = Uri.parse(photoItem.getImagePath());
        } else {
            imageUri = Uri.parse("file://" + photoItem.getImagePath());
        }
        // Orientation is read from the URI before loading and recorded on the shared
        // ImageProcessor together with a caller label.
        boolean isLandscape = ImageLoader2.isLandscape(imageUri);
        final ImageProcessor imageProcessor = ImageProcessor.getInstance();
        ImageProcessor.getInstance().setLandscape("UIHelper.processPhotoItemImmediate", isLandscape);
        // Clears the previous origin bitmap before the asynchronous load starts, so no earlier
        // image is still set while the new one loads or after a failed load.
        imageProcessor.setOriginBitmap((Bitmap) null);

        // A final copy of the URI is needed for use inside the anonymous callback.
        final Uri photoUri = imageUri;

        ImageLoader2.loadBitmap(activity, imageUri, imageProcessor.getProcessorWidth(), imageProcessor.getProcessorHeight(), new ImageLoader2.ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    ToastUtil.show(R.string.s_dialog_image_create_failed);
                } else {
                    if (bitmap != null) {
                        Logger.debug(TAG, "origin imageload OK - h*w = " + bitmap.getHeight() + "*" + bitmap.getWidth());
                    }
                    // The editor is opened only after the bitmap is set and the dispatcher
                    // notified, so it finds the processed image ready.
                    imageProcessor.setOriginBitmap(bitmap);
                    PublishDispatcher.getInstance().notifyImageChooseFinished();
                    startStickerEditorProcess(activity, photoUri, withBaseFrame);
                }
            }
        });
    }

    /**
     * Opens the processing editor with no image URI and no base frame, after refreshing the
     * processor's orientation.
     */
    public static void startCameraCapture(Activity activity) {
        ImageProcessor imageProcessor = ImageProcessor.getInstance();
        // forceUpdateLandscape refreshes the orientation before any image exists, since no URI is
        // available to read it from.
        imageProcessor.forceUpdateLandscape();
        Logger.debug(TAG, imageProcessor.getConfigString());
        startStickerEditorProcess(activity, (Uri) null, false);
    }

    /**
     * Routes a deep link into the camera. No link opens the camera without materials. A link with
     * content first loads that image into ImageProcessor. In every case the material ids are
     * resolved next by dispatchMaterialLink.
     */
    public static void dispatchLink(final Activity activity, final FSLinkConfig link, final Configuration configuration) {
        checkActivity(activity);
        if (link == null) {
            startCameraWithMaterials(activity, null, false, configuration);
        } else {
            // Content is optional: both branches reach dispatchMaterialLink, and only the one with
            // content loads an image first.
            if (link.hasContent()) {
                Uri imageUri = Uri.parse(link.content);
                ImageLoader2.loadBitmap(activity, imageUri, new ImageLoader2.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        ImageProcessor imageProcessor = ImageProcessor.getInstance();
                        // The bitmap is stored whatever the loader returns, including null, and
                        // material dispatch always continues afterwards.
                        imageProcessor.setOriginBitmap(bitmap);
                        dispatchMaterialLink(activity, link, configuration);
                    }
                }, 500L);
            } else {
                dispatchMaterialLink(activity, link, configuration);
            }
        }
    }

    /**
     * A link without ids opens the camera with no materials. Otherwise MaterialLoader resolves the
     * ids asynchronously and the camera starts with whatever it returns. In both cases
     * withBaseFrame is false.
     */
    private static void dispatchMaterialLink(final Activity activity, FSLinkConfig link, final Configuration configuration) {
        if (!link.hasIds()) {
            startCameraWithMaterials(activity, null, false, configuration);
        } else {
            ImageProcessor.getInstance();
            MaterialLoader.getInstance().loadMaterials(link.ids, new MaterialLoader.MaterialsCallback() {
                @Override
                public void onMaterialsLoaded(Materials materials) {
                    startCameraWithMaterials(activity, materials, false, configuration);
                }
            });
        }
    }

    /**
     * Starts CameraActivity with the materials (possibly null) and the base-frame flag.
     * Configuration is stored on PublishDispatcher first; no custom transition is applied.
     */
    public static void startCameraWithMaterials(Activity activity, Materials materials, boolean withBaseFrame, Configuration configuration) {
        checkActivity(activity);
        PublishDispatcher.getInstance().setConfiguration(configuration);

        Intent intent = new Intent();
        intent.setClass(activity, CameraActivity.class);
        // "param_extra_from" is always true for this entry point.
        intent.putExtra("param_extra_from", true);
        intent.putExtra("param_extra_materials", materials);
        intent.putExtra("param_extra_with_base_frame", withBaseFrame);
        activity.startActivity(intent);
    }

    /**
     * 如果无侦听器，则启动相机；如果有侦听器就分发到监听器
     *
     * @param activity
     * @param material
     * @param withBaseFrame
     */
    public static void dispatchMaterial(Activity activity, Material material, boolean withBaseFrame) {
        // Either feeds the material back to a registered listener or, when none is registered,
        // starts the camera with that material.
        checkActivity(activity);
        // A registered listener takes precedence: the material goes to it and the camera is not
        // opened.
        if (StickerImageManager.getInstance().hasMaterialListener()) {
            Logger.debug(TAG, "dispatcherUIWithMaterial -> fetchMaterial");
            fetchMaterial(material);
        } else {
            Logger.debug(TAG, "dispatcherUIWithMaterial -> startCamera");
            UmengReporter.onEvent("Action_ButtonClick_MaterialShoot");

            Logger.debug(TAG, "OnMaterialResultListener not register to StickerImageManager");
            // A null material yields an empty Materials list, so the camera still opens, just
            // without a preset material.
            Materials materials = new Materials();
            if (material != null) {
                materials.add(material);
            }

            // The configuration for this path is fixed: topic id 8L, back-home on, normal camera
            // source, and MainFragment as the screen to return to.
            Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
            builder.setTopicId(8L).setBackHome(true)
                    .setCameraFrom(Configuration.FROM_NORMAL).setTargetUIBack(Configuration.UIMainFragment);
            startCameraWithMaterials(activity, materials, withBaseFrame, builder.build());
        }
    }

    /**
     * Notifies the selection first and then publish-finished, in that order, so the listener has
     * the material before the flow is marked done.
     */
    private static void fetchMaterial(Material material) {
        StickerImageManager.getInstance().notifyMaterialSelected(material);
        StickerImageManager.getInstance().notifyPublishFinished();
    }

    /**
     * Turns push payload data into a Bundle and, when the main UI is running, has PushHelper act
     * on stored push extras straight away.
     */
    public static void dispatchPush(Context context, Map<String, String> data) {
        Bundle bundle = new Bundle();
        StringBuilder builder = new StringBuilder();
        if (data != null) {
            String value;
            // Every entry is copied as a string extra; a null map leaves the Bundle empty.
            for (String key : data.keySet()) {
                value = data.get(key);
                builder.append("\n" + value);

                bundle.putString(key, value);
            }
        }
        Logger.debug(TAG, "dispatcherUIWithPush." + builder.toString());
        // Only payloads carrying a "link" key are handed to PushHelper as extras.
        if (bundle.containsKey("link")) {
            Logger.debug(TAG, "link=" + bundle.getString("link"));

            PushHelper.getInstance().addPushExtras(bundle);
        }
        // The push action runs immediately only when both FSMain and MainFragment instances exist;
        // otherwise nothing further happens in this call.
        if (FSMain.getInstance() != null && MainFragment.getInstance() != null) {
            Logger.debug(TAG, "dispatcherUIWithPush.doPushActionFromExtraBundle");
            PushHelper.getInstance().doPushActionFromExtras();
        }
    }

    /**
     * Starts the scroll-hide layout activity with no extras and no custom transition.
     */
    public final static void startScrollHideLayout(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, ScrollHideLayoutActivity.class);
        activity.startActivity(intent);
    }

    public final static void startSkinTest(Activity activity) {
        checkActivity(activity);
        Intent intent = new Intent();
        intent.setClass(activity, SkinTestActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Delegates the login check to UserManager.
     */
    public static boolean isUserLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    /**
     * Builds the login dialog's listener. Only three of the six callbacks act: each hands a
     * provider key to UserManager.authorizeThirdParty for the calling activity. fullScreen chooses
     * between the full-screen and the regular dialog.
     */
    public static void showShareDialog(final Activity activity, boolean fullScreen) {
        checkActivity(activity);
        DialogUtils.ShareActionListener shareActionListener = new DialogUtils.ShareActionListener() {
            @Override
            public void onShareFriend() {
            }

            @Override
            public void onShareWeixin() {
                // 检测微信是否安装
                if (ShareHelper.getInstance().isWeixinInstalled()) {
                    // Authorization starts only when ShareHelper reports the client app installed;
                    // otherwise the tap does nothing.
                    UserManager.getInstance().authorizeThirdParty(activity, "wechat");
                }
            }

            @Override
            public void onShareWeibo() {
                // In debug builds this provider is attempted even if its client app is not
                // installed.
                if (AppConfig.DEBUG || ShareHelper.getInstance().isWeiboInstalled()) {
                    UserManager.getInstance().authorizeThirdParty(activity, "sina");
                }
            }

            @Override
            public void onShareQzone() {
            }

            @Override
            public void onShareQq() {
                if (ShareHelper.getInstance().isQQInstalled()) {
                    UserManager.getInstance().authorizeThirdParty(activity, "qq");
                }
            }

            @Override
            public void onShareCopyLink() {
            }
        };
        // The same listener serves both dialog variants; only the presentation differs.
        if (fullScreen) {
            DialogUtils.showFullScreenLoginDialog(activity, shareActionListener);
        } else {
            DialogUtils.showLoginDialog(activity, shareActionListener);
        }
    }

    /**
     * Asks the runtime to run pending finalizers and then collect garbage. Both calls are requests
     * that the virtual machine may ignore.
     */
    public static void releaseMemory() {
        try {
            Runtime.getRuntime().runFinalization();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules runMainTaskOne on the main thread after DELAY_MILLIS (160 ms), but only when an
     * FSMain instance exists at the time of the call.
     */
    public static void postMainTaskDelayed() {
        if (FSMain.getInstance() != null) {
            // A handler bound to the main looper ensures the fragment pops run on the UI thread
            // even when this method is called from another thread.
            MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
            handler.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    runMainTaskOne();
                }
            }, DELAY_MILLIS);
        }
    }

    /**
     * Pops all child fragments of the FSMain instance.
     */
    public static void runMainTaskOne() {
        FSMain.getInstance().popAllChildFragments();
    }

    /**
     * Pops child fragments except the academy page.
     */
    public static void runMainTaskTwo() {
        FSMain.getInstance().popChildFragmentsExceptAcademy();
    }

    /**
     * Pops child fragments except the topic page.
     */
    public static void runMainTaskThree() {
        FSMain.getInstance().popChildFragmentsExceptTopic();
    }


    /**
     * Three ways to show a fragment: plain, with arguments, or with a clear-history option plus
     * arguments. The last has the same name and shape as the MainFragment method that showFragment
     * calls.
     */
    public interface FragmentLauncher {
        void showFragmentPlain(Fragment fragment);

        void showFragmentWithArgs(Fragment fragment, Bundle args);

        void showFragmentWithOptions(Fragment fragment, boolean clearHistory, Bundle args);
    }

}
