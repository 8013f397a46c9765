/*
 * Routes a tap on an academy topic to the screen that handles it. dispatch first runs a level gate
 * for topics that have one. The gate gives up when there is no main fragment, sends a logged-out
 * user to login, and shows a user below the topic's level limit a dialog that leads to a task
 * page; each of these returns false. Topics that pass are routed by id to a topic page, an H5 game
 * screen with a built Bundle, a bar-less web page with read-source statistics, or a transform
 * list, and every other id opens the topic page. Each Bundle builder puts fragment arguments into
 * a second Bundle that also carries a TransformParam and a RootHeaderConfig.
 */
package com.drarario.daily.ui.user.xueyuan;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.home.TransformAcademyListFragment;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.user.UserPublishV2Fragment;
import com.drarario.daily.util.DialogUtils;

public class XueYuanItemClickDispatcher {

    private static final String TAG = "XueYuanItemClickDispatcher";

    /**
     * forwardConfigurationChanged reads this static reference. handleClick sets it to null on each
     * dispatch that passes the gate, and after that forwardConfigurationChanged passes nothing on.
     */
    private static Fragment currentFragment;

    public static final String DEFAULT_SCROLL_OFFSET = "-30";

    /**
     * Returns true when the tap was routed. Returns false for a null topic or activity, or when
     * the level gate stopped it.
     */
    public static boolean dispatch(Activity activity, Topic topic, String fromAction) {
        return handleClick(activity, topic, fromAction);
    }

    /**
     * 横竖屏变化响应
     */
    public static void forwardConfigurationChanged(Configuration configuration) {
        // Passes the change only to the two fragment types checked below. Any other fragment type,
        // or a null reference, ignores it.
        if (null != currentFragment) {
            if (currentFragment instanceof UserPublishV2Fragment) {
                // 个人主页，拍图
                ((UserPublishV2Fragment) currentFragment).refreshDelayed(configuration);
            } else if (currentFragment instanceof TransformAcademyListFragment) {
                // 转型列表页
                ((TransformAcademyListFragment) currentFragment).onConfigurationSaved(configuration);
            }
        }
    }

    /**
     * 学院进入分支
     */
    private static boolean handleClick(Activity activity, Topic topic, String fromAction) {
        // Starts true and is cleared only for null inputs. Gate failures return false directly
        // instead of going through this flag.
        boolean dispatched = true;
        if (null == topic) {
            dispatched = false;
        } else if (null == activity) {
            dispatched = false;
        } else {
            // 等级限制，判断事件
            if (topic.hasLevelLimit()) {
                // Only topics with a level limit reach this gate. All other topics go straight to
                // routing.
                MainFragment mainFragment = MainFragment.getInstance(); // 取得主页
                if (null == mainFragment) {
                    return false;
                }

                if (!mainFragment.isUserLogin()) {
                    // 没有登录，打开登录页
                    mainFragment.openLogin(activity);
                    return false;
                }
                // 判断用户等级
                int currentLevel = UserManager.getInstance().getUserLevel(); // 用户当前等级
                int levelLimit = topic.levelLimit; // 用户进入等级限制
                // Equal levels pass. A user at level 5 may enter a topic limited to 5, while a
                // user at level 4 sees the dialog.
                if (currentLevel < levelLimit) {
                    String buttonOk = activity
                            .getString(R.string.s_user_xueyuan_level_limit_positive);
                    String buttonCancel = activity
                            .getString(R.string.s_user_xueyuan_level_limit_negative);
                    // 加入等级内容
                    String content = activity.getString(R.string.s_user_xueyuan_level_limit_msg);
                    // 拼装至内容
                    content = String.format(content, topic.name, topic.levelLimit + "");
                    // The message already holds the topic name and the limit as text, so a limit
                    // of 5 is filled in as "5". Only the negative handler does anything, opening
                    // the task web page; the positive and neutral handlers are empty.
                    DialogUtils.showAlertDialogWithButtons(activity,
                            2, content, buttonOk, "", buttonCancel,
                            true, new DialogUtils.DialogButtonListener() {

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                }

                                @Override
                                public void onNeutralClick(Dialog dialog) {
                                }

                                @Override
                                public void onNegativeClick(Dialog dialog) {
                                    AppNavigator.showTaskWebPage(); // 去做任务
                                }
                            });
                    // The dialog is left showing and the tap counts as not dispatched.
                    return false;
                }
            }

            currentFragment = null; // 重置
            long topicId = topic.id;

            // Ids are compared against long literals. Id 8 and any id not matched below both open
            // the topic page with no extra arguments.
            boolean isTopicEight = 8L == topicId;
            boolean isH5GameId = 626L == topicId;
            boolean isLiveId = 4613L == topicId; // 直播
            boolean isJingXuanId = 4672L == topicId; // 小报
            if (isTopicEight) {
                AppNavigator.showTopicPage(topic.id, null);
            } else if (isH5GameId) {
                Bundle bundle = buildH5GameBundle(topic, fromAction);
                AppNavigator.showH5GameXueYuan(bundle);
            } else if (isLiveId) {
                // Opens the topic's link without a title bar, then sets the read type and source
                // that the statistics call below uses.
                AppNavigator.showOnlineWebPageNoBar(topic.link, topic.name);
                UmengReporter.setReadType("直播");
                UmengReporter.setReadFrom("FROM_XUEYUAN");
                // reportReadStat runs only if the read source just set is non-empty and a main
                // fragment exists.
                if (!TextUtils.isEmpty(UmengReporter.getReadFrom())
                        && null != MainFragment.getInstance()) {
                    // 对话题阅读来源进行统计
                    MainFragment.getInstance().reportReadStat(UmengReporter.getReadFrom());
                }
            } else if (isJingXuanId) {
                // The id the code names isJingXuanId gets a transform list built from
                // buildJingXuanXiaoBaoBundle.
                Bundle args = buildJingXuanXiaoBaoBundle(topic, fromAction);
                AppNavigator.showTransformListJingXuan(args);
            } else {
                AppNavigator.showTopicPage(topic.id, null);
            }
        }
        return dispatched;
    }

    /**
     * Arguments for a tag-post transform list. The inner Bundle carries the ui type, the read
     * source and the topic id. The outer Bundle adds a TransformParam with insertion enabled, a
     * title bar with gradient text, and a header config with the top header in slot 0.
     */
    private static Bundle buildUserPublishImagesBundle(Topic topic, String fromAction) {
        Bundle args = new Bundle(); // 1
        // fragment构建参数
        args.putString("param_home_ui_type", fromAction);
        args.putString("param_home_read_from", "FROM_XUEYUAN");
        args.putLong("param_topic_id", topic.id);

        Bundle args2 = new Bundle(); // 2
        // 转型页参数
        Tag transformTag = new Tag();
        transformTag.tagId = topic.id;
        transformTag.tagName = topic.name;
        TransformParam param = new TransformParam();
        param.interfaceCode = TransformUIFragment.REQUEST_TAGPOSTS_TOPIC_CODE;
        param.topic = topic;
        param.majorTag = transformTag;
        param.tag = transformTag;
        param.transformInsertEnable = true; // ------------------- 插入功能打开
        args2.putSerializable("key_transform_param_object", param);

        // 标题栏
        args2.putBoolean("param_ui_title_bar_theme_enable", true);
        args2.putBoolean("param_ui_title_bar_text_gradient", true);
        args2.putInt("param_ui_title_bar_back_resid", R.drawable.back_icon);
        args2.putInt("param_ui_title_bar_background_resid", R.color.transparent);

        // 将参数加入
        args2.putAll(args); // ------------------------------ 将构建参数加入

        // reset clears the new config before the header is switched on. configFrom records which
        // builder produced this config.
        RootHeaderConfig rootHeaderConfig = new RootHeaderConfig();
        rootHeaderConfig.reset();
        rootHeaderConfig.setHeaderViewEnable(true); // 开启头部
        rootHeaderConfig.setConfigFrom(TAG + ".buildUserPublishImagesBundle");

        rootHeaderConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);

        args2.putSerializable("param_list_header_config", rootHeaderConfig); // 字段别搞乱

        return args2;
    }

    /**
     * Same layout as the tag-post builder, except that the TransformParam sets no interface code
     * and enables not-interested reporting instead of insertion, and the title text has no
     * gradient.
     */
    private static Bundle buildUserPublishV2Bundle(Topic topic, String fromAction) {
        Bundle args = new Bundle(); // 1
        // fragment构建参数
        args.putString("param_home_ui_type", fromAction);
        args.putString("param_home_read_from", "FROM_XUEYUAN");
        args.putLong("param_topic_id", topic.id);

        Bundle args2 = new Bundle(); // 2
        // 转型页参数
        Tag transformTag = new Tag();
        transformTag.tagId = topic.id;
        transformTag.tagName = topic.name;
        TransformParam param = new TransformParam();
        param.topic = topic;
        param.majorTag = transformTag;
        param.tag = transformTag;
        param.unInterestReportEnable = true; // ---------------- 不喜欢反馈
        args2.putSerializable("key_transform_param_object", param);

        // 标题栏
        args2.putBoolean("param_ui_title_bar_theme_enable", true);
        args2.putBoolean("param_ui_title_bar_text_gradient", false);
        args2.putInt("param_ui_title_bar_back_resid", R.drawable.back_icon);
        args2.putInt("param_ui_title_bar_background_resid", R.color.transparent);

        // 将参数加入
        args2.putAll(args); // ------------------------------ 将构建参数加入

        RootHeaderConfig rootHeaderConfig = new RootHeaderConfig();
        rootHeaderConfig.reset();
        rootHeaderConfig.setHeaderViewEnable(true); // 开启头部
        rootHeaderConfig.setConfigFrom(TAG + ".buildUserPublishV2Bundle");

        rootHeaderConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);

        args2.putSerializable("param_list_header_config", rootHeaderConfig); // 字段别搞乱

        return args2;
    }

    /**
     * Arguments for the H5 game screen. Only the ui type goes in the inner Bundle. The header
     * config puts the academy header in slot 0 and the H5 game header in slot 1.
     */
    private static Bundle buildH5GameBundle(Topic topic, String fromAction) {
        Bundle args = new Bundle(); // 1
        // fragment构建参数
        args.putString("param_home_ui_type", fromAction);

        Bundle args2 = new Bundle(); // 2
        // 转型页参数
        Tag transformTag = new Tag();
        transformTag.tagId = topic.id;
        transformTag.tagName = topic.name;
        TransformParam param = new TransformParam();
        param.topic = topic;
        param.majorTag = transformTag;
        param.tag = transformTag;
        param.unInterestReportEnable = true; // ---------------- 不喜欢反馈
        args2.putSerializable("key_transform_param_object", param);

        // 标题栏
        args2.putBoolean("param_ui_title_bar_theme_enable", true);
        args2.putBoolean("param_ui_title_bar_text_gradient", true);
        args2.putInt("param_ui_title_bar_back_resid", R.drawable.back_icon);
        args2.putInt("param_ui_title_bar_background_resid", R.color.transparent);

        // 将参数加入
        args2.putAll(args); // ------------------------------ 将构建参数加入

        RootHeaderConfig rootHeaderConfig = new RootHeaderConfig();
        rootHeaderConfig.reset();
        rootHeaderConfig.setHeaderViewEnable(true); // 开启头部
        rootHeaderConfig.setConfigFrom(TAG + ".buildH5GameBundle");

        rootHeaderConfig.setTypeViewHeaderAcademyEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_ACADEMY);
        rootHeaderConfig.setTypeViewHeaderH5GameEnable(true).putTypeViewOrder(1, RootHeaderConfig.TYPE_VIEW_HEADER_H5_GAME);

        args2.putSerializable("param_list_header_config", rootHeaderConfig); // 字段别搞乱

        return args2;
    }

    /**
     * Arguments for the selected-posts transform list. The inner Bundle carries the ui type and
     * the read source, and the TransformParam requests the selected-posts interface with insertion
     * enabled. Among the title bar keys only the gradient flag is set, to false; the other title
     * bar keys are left out.
     */
    private static Bundle buildJingXuanXiaoBaoBundle(Topic topic, String fromAction) {
        Bundle args = new Bundle(); // 1
        // fragment构建参数
        args.putString("param_home_ui_type", fromAction);
        args.putString("param_home_read_from", "FROM_XUEYUAN");

        Bundle args2 = new Bundle(); // 2
        // 转型页参数
        Tag transformTag = new Tag();
        transformTag.tagId = topic.id;
        transformTag.tagName = topic.name;
        TransformParam param = new TransformParam();
        param.interfaceCode = TransformUIFragment.REQUEST_JINGXUANPOSTS_CODE;
        param.topic = topic;
        param.majorTag = transformTag;
        param.tag = transformTag;
        param.transformInsertEnable = true; // ------------------- 插入功能打开
        args2.putSerializable("key_transform_param_object", param);

        // 标题栏
        args2.putBoolean("param_ui_title_bar_text_gradient", false);

        // 将参数加入
        args2.putAll(args); // ------------------------------ 将构建参数加入

        RootHeaderConfig rootHeaderConfig = new RootHeaderConfig();
        rootHeaderConfig.reset();
        rootHeaderConfig.setHeaderViewEnable(true); // 开启头部
        rootHeaderConfig.setConfigFrom(TAG + ".buildJingXuanXiaoBaoBundle");

        rootHeaderConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);

        args2.putSerializable("param_list_header_config", rootHeaderConfig); // 字段别搞乱

        return args2;
    }
}
