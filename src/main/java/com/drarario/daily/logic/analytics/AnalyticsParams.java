/*
 * Holds the fixed event ids, page names and labels sent to the analytics service, plus small
 * factories that each wrap one value in a new single-entry HashMap under a fixed key. Each map
 * factory puts a placeholder in place of a null or empty value: NULL_VALUE in most, NOT_SELECTED
 * in clickParams and the two reason maps. resolvePageName turns an internal page code into a tab
 * label, and sourceAndTitleKey joins that label to a title through SOURCE_TITLE_FORMAT.
 * resolvePostType maps a Post to a content-type label by testing its type predicates in a fixed
 * order. Every member is static and no state is kept.
 */
package com.drarario.daily.logic.analytics;

import android.text.TextUtils;

import com.drarario.daily.api.model.Post;

import java.util.HashMap;

public class AnalyticsParams {

    /**
     * 通用字段
     */
    public static final String NOT_SELECTED = "未选择";
    /**
     * Returned by resolvePageName for a null, empty or NONE page code, and for any code it does
     * not list.
     */
    public static final String UNKNOWN = "未知";
    /**
     * Placeholder that most map factories and sourceAndTitleKey store for a null or empty value;
     * resolvePostType also returns it for a null post or a post that matches none of its
     * predicates.
     */
    public static final String NULL_VALUE = "NULL";
    public static final String TOPIC_DETAIL_CLICK = "话题详情页点击";
    public static final String TOPIC_LIST_DETAIL_CLICK = "话题列表-话题详情页点击";
    public static final String COMMUNITY = "社区";
    public static final String HOT_RECOMMEND = "热门推荐";
    public static final String TOPIC_COLLECTION_DETAIL = "话题集合详情页";
    public static final String SCROLL_BAR = "滚动条";

    /**
     * These tab labels are the values resolvePageName translates internal page codes into.
     */
    public static final String SUBSCRIBE_TAB = "订阅";
    public static final String NEWS_TAB = "资讯";
    public static final String VIDEO_TAB = "视频";
    public static final String DISCOVERY_TAB = "发现";
    public static final String ACADEMY_TAB = "学园";
    public static final String MINE_TAB = "我的";
    public static final String HOT_RECOMMEND_TAB = "热门推荐";

    /**
     * 各page统一标题：来源-tab
     */
    public static final String NEWS_PAGE_FORMAT = "资讯-%1$s";
    /**
     * Like NEWS_PAGE_FORMAT, each of these takes one positional argument through String.format, so
     * String.format(VIDEO_PAGE_FORMAT, tab) gives the video prefix, a hyphen, and then tab.
     */
    public static final String VIDEO_PAGE_FORMAT = "视频-%1$s";
    public static final String ACADEMY_PAGE_FORMAT = "学园-%1$s";
    public static final String HOT_RECOMMEND_PAGE_FORMAT = "热门推荐-%1$s";

    /**
     * 订阅页
     */
    public static final String SUBSCRIBE_FEED = "订阅-信息流";
    public static final String TOPIC_LIST = "话题列表";
    public static final String MESSAGE_LIST = "消息列表";
    public static final String FAVORITE_LIST = "收藏列表";
    /**
     * Holds the same text as FAVORITE_LIST, so once reported the two cannot be told apart.
     */
    public static final String FAVORITE_LIST_ALT = "收藏列表";
    public static final String USER_PROFILE_PAGE = "用户个人页";

    /**
     * 来源-详情页
     */
    public static final String DETAIL_RELATED_RECOMMEND = "详情页-相关推荐";
    public static final String DETAIL_VIDEO_RECOMMEND = "详情页-视频推荐";
    public static final String OTHER = "其他";

    /**
     * ACTION_CLICK : 点击
     */
    public static final String ACTION_CLICK = "Action_Click";
    /**
     * ACTION_COMMENT : 评论
     */
    public static final String ACTION_COMMENT = "Action_Comment";
    /**
     * ACTION_LIKE : 点赞
     */
    public static final String ACTION_LIKE = "Action_Like";
    /**
     * ACTION_UNLIKE : 取消点赞
     */
    public static final String ACTION_UNLIKE = "Action_UNLike";
    /**
     * ACTION_BANNER : Banner
     */
    public static final String ACTION_BANNER = "Action_Banner";
    /**
     * ACTION_POST : 发帖
     */
    public static final String ACTION_POST = "Action_Post";
    /**
     * SUBSCRIBE : 关注
     */
    public static final String ACTION_SUBSCRIBE = "Action_Subscribe";
    /**
     * ACTION_SHARE : 分享
     */
    public static final String ACTION_SHARE = "Action_Share";
    /**
     * ACTION_DISLIKE 不感兴趣
     */
    public static final String ACTION_DISLIKE = "Action_Dislike";
    /**
     * 更多推荐
     */
    public static final String ACTION_RECOMMEND_MORE = "Action_Recommend_More";
    /**
     * ACTION_AD : 广告
     */
    public static final String ACTION_AD = "Action_AD";
    /**
     * ACTION_H5_GAME : Html5游戏
     */
    public static final String ACTION_H5_GAME = "Action_H5Game";
    /**
     * 下拉刷新推荐
     */
    public static final String ACTION_RECOMMEND_PULL_DOWN = "Action_Recommend_Pull_Down";
    /**
     * 上拉加载推荐
     */
    public static final String ACTION_RECOMMEND_PULL_UP = "Action_Recommend_Pull_Up";

    /**
     * 发布请求
     */
    public static final String PUBLISH_REQUEST = "发布请求";
    /**
     * 发布成功
     */
    public static final String PUBLISH_SUCCESS = "发布成功";
    /**
     * 删除
     */
    public static final String DELETE = "删除";

    /**
     * 内容类型
     */
    public static final String TYPE_ARTICLE = "文章";
    public static final String TYPE_MUSIC = "音乐";
    public static final String TYPE_POST = "帖子";
    public static final String TYPE_SHOOT = "爆照";
    public static final String TYPE_GALLERY = "图集";
    public static final String TYPE_VIDEO = "视频";
    public static final String TYPE_GIF = "GIF";
    public static final String TYPE_LIVE = "直播";

    /**
     * 内容来源
     */
    public static final String FROM_TAB_SOURCE = "FROM_TAB";
    /**
     * Source markers are plain ASCII tokens, unlike the display labels around them.
     */
    public static final String FROM_ACADEMY_SOURCE = "FROM_XUEYUAN";
    public static final String FROM_HOT_RECOMMEND_SOURCE = "FROM_HOT_RECOMMEND";

    public static final String VIDEO_DETAIL_PAGE = "视频详情页";
    public static final String VIDEO_DETAIL_LIKE = "视频详情-点赞";
    public static final String VIDEO_DETAIL_SHARE = "视频详情-分享";
    public static final String VIDEO_DETAIL_FAVORITE = "视频详情-收藏";
    public static final String FEATURED_TOPIC = "精选专题";
    public static final String FEATURED_TOPIC_SHUFFLE = "精选专题-换一换";
    public static final String FEATURED_TOPIC_MORE = "精选专题-更多";
    public static final String TOPIC_RANKING = "话题排行";
    /**
     * Same text as TOPIC_RANKING, just as TOPIC_CATEGORY_ALT below matches TOPIC_CATEGORY.
     */
    public static final String TOPIC_RANKING_ALT = "话题排行";
    public static final String TOPIC_CATEGORY = "话题分类";
    public static final String TOPIC_CATEGORY_ALT = "话题分类";
    public static final String TOPIC_CATEGORY_MORE = "话题分类-更多";
    /**
     * One %1$s slot, so String.format(TOPIC_CATEGORY_FORMAT, name) puts the category name after
     * the hyphen.
     */
    public static final String TOPIC_CATEGORY_FORMAT = "话题分类-%1$s";
    public static final String FRESH_TOPIC_MORE = "新鲜话题-更多";

    // 学园
    public static final String ACADEMY = "学园";
    public static final String VIDEO_DETAIL_RECOMMEND = "视频详情页-推荐视频";
    public static final String INSERT_RECOMMEND = "插入推荐";

    // 搜索
    public static final String SEARCH = "搜索";

    // 热门推荐
    public static final String HOT_RECOMMEND_ALT = "热门推荐";
    public static final String HOT_RECOMMEND_PULL_ACTIVATE = "热门推荐-上拉激活";
    public static final String PULL_TO_REFRESH = "下拉刷新";
    public static final String LOAD_MORE = "加载更多";

    public static final String TOPIC_COLLECTION_PAGE = "话题集合页";

    /**
     * 发现Tab
     */
    private static final String DISCOVERY_PAGE = "发现页";
    public static final String DISCOVERY_MORE_TOPICS = "发现页-更多话题";
    public static final String DISCOVERY_FRESH_TOPICS = "发现页-新鲜话题";

    /**
     * 拍照爆照
     */
    public static final String ACTION_SHOOT_GALLERY = "Action_Shoot_Gallery";
    public static final String ACTION_SHOOT_CAMERA = "Action_Shoot_Camera";

    /**
     * 爆照按钮点击
     */
    public static final String BUTTON_SHOOT_MATERIAL = "Action_ButtonClick_MaterialShoot";
    public static final String BUTTON_SHOOT_MAIN = "Action_ButtonClick_MainShoot";
    public static final String BUTTON_SHOOT_BAOZHAO = "Action_ButtonClick_BaozhaoShoot";


    /**
     * 话题
     */
    public static final String TOPIC_DETAIL_PAGE = "话题详情页";
    /**
     * Same text as TOPIC_DETAIL_PAGE; the format below appends one argument after a hyphen.
     */
    public static final String TOPIC_DETAIL_PAGE_ALT = "话题详情页";
    public static final String TOPIC_DETAIL_PAGE_FORMAT = "话题详情页-%1$s";
    public static final String TOPIC_LIST_PIN_BUTTON = "话题列表-置顶按钮";
    public static final String TOPIC_LIST_UNPIN = "话题列表-取消置顶";
    public static final String TOPIC_LIST_ENTRANCE = "话题列表入口";

    /**
     * 用户属性
     */
    public static final String ACTION_ALL_READ = "Action_AllRead";
    /**
     * User-property ids come in opposing pairs: push on and off, login and not login, male and
     * female.
     */
    public static final String USER_STATE_PUSH_ON = "User_State_PushOn";
    public static final String USER_STATE_PUSH_OFF = "User_State_PushOff";
    public static final String USER_STATE_LOGIN = "User_State_Login";
    public static final String USER_STATE_NOT_LOGIN = "User_State_Notlogin";
    public static final String USER_STATE_INITIAL = "User_State_Initial";
    public static final String USER_STATE_MALE = "User_State_Male";
    public static final String USER_STATE_FEMALE = "User_State_Female";
    public static final String USER_STATE_TEST = "User_State_Test";
    /**
     * 草稿
     */
    public static final String ACTION_DRAFT = "Action_Draft";

    /**
     * Stores the title under the key title. TextUtils.isEmpty is true for both null and "", so
     * either becomes NULL_VALUE and the map never holds null. Every call returns a new mutable map
     * that the caller may extend.
     */
    public static final HashMap<String, String> titleParams(String title) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", (TextUtils.isEmpty(title)) ? NULL_VALUE : title);
        return map;
    }

    /**
     * The single entry always has the string value 1, which counts one occurrence per reported
     * event; countOnceParamsAlt builds an equal map.
     */
    public static final HashMap<String, String> countOnceParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("人次", "1");
        return map;
    }

    /**
     * Two positional slots joined by a hyphen: sourceAndTitleKey fills the first with the resolved
     * page label and the second with the title.
     */
    public static final String SOURCE_TITLE_FORMAT = "%1$s-%2$s";

    /*
     * 来源-标题
     */
    public static final String sourceAndTitleKey(String source, String title) {
        // The source goes through resolvePageName first, so the raw code never appears. For
        // example, source "video" with title "abc" gives VIDEO_TAB followed by "-abc", while a
        // null source with an empty title gives UNKNOWN followed by "-NULL".
        return String.format(SOURCE_TITLE_FORMAT, resolvePageName(source),
                (TextUtils.isEmpty(title)) ? NULL_VALUE : title);
    }

    /**
     * Compares the code case-insensitively with each literal in turn and returns the label of the
     * first match. Null, empty, NONE and any unlisted code all give UNKNOWN. The literals must be
     * matched exactly as spelled here, for example SUBSCIBE and HOT_RECMMD, so a caller has to
     * pass that spelling.
     */
    public static final String resolvePageName(String page) {
        String str = UNKNOWN;
        if (!TextUtils.isEmpty(page)) {
            if ("NONE".equalsIgnoreCase(page)) {
                // NONE gives the same UNKNOWN label as an unlisted code.
                str = UNKNOWN;
            } else if ("HOME".equalsIgnoreCase(page)) {
                str = NEWS_TAB;
            } else if ("VIDEO".equalsIgnoreCase(page)) {
                str = VIDEO_TAB;
            } else if ("RIGHT".equalsIgnoreCase(page)) {
                // The code RIGHT maps to the academy tab label.
                str = ACADEMY_TAB;
            } else if ("ME".equalsIgnoreCase(page)) {
                str = MINE_TAB;
            } else if ("DISCOVERY".equalsIgnoreCase(page)) {
                str = DISCOVERY_TAB;
            } else if ("SUBSCIBE".equalsIgnoreCase(page)) {
                str = SUBSCRIBE_TAB;
            } else if ("HOT_RECMMD".equalsIgnoreCase(page)) {
                str = HOT_RECOMMEND_TAB;
            }
        }
        return str;
    }

    /**
     * Fixed key with NULL_VALUE for a null or empty source; the source string is stored as given,
     * not translated.
     */
    public static final HashMap<String, String> readSourceParams(String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("阅读来源", (TextUtils.isEmpty(source)) ? NULL_VALUE : source);
        return map;
    }

    public static final HashMap<String, String> readTypeParams(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("阅读类型", (TextUtils.isEmpty(type)) ? NULL_VALUE : type);
        return map;
    }

    public static final HashMap<String, String> clickCountParams(String page) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("点击量", (TextUtils.isEmpty(page)) ? NULL_VALUE : page);
        return map;
    }

    /**
     * Uses the same key as clickParamsAlt but turns an empty click into NOT_SELECTED rather than
     * NULL_VALUE, so the same missing input gives different values depending on which method is
     * called.
     */
    public static final HashMap<String, String> clickParams(String click) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("点击", (TextUtils.isEmpty(click)) ? NOT_SELECTED : click);
        return map;
    }

    public static final HashMap<String, String> clickParamsAlt(String click) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("点击", (TextUtils.isEmpty(click)) ? NULL_VALUE : click);
        return map;
    }

    /**
     * sourceParamsAlt uses the same key and fallback, so both return equal maps for equal input.
     */
    public static final HashMap<String, String> sourceParams(String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("来源", (TextUtils.isEmpty(source)) ? NULL_VALUE : source);
        return map;
    }

    public static final HashMap<String, String> sourceParamsAlt(String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("来源", (TextUtils.isEmpty(source)) ? NULL_VALUE : source);
        return map;
    }

    /**
     * This factory and the next five differ only in their fixed key; each stores null or empty
     * input as NULL_VALUE.
     */
    public static final HashMap<String, String> shootParams(String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("爆照", (TextUtils.isEmpty(source)) ? NULL_VALUE : source);
        return map;
    }

    public static final HashMap<String, String> postParams(String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("帖子", (TextUtils.isEmpty(source)) ? NULL_VALUE : source);
        return map;
    }

    public static final HashMap<String, String> contentCategoryParams(String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("内容类别", (TextUtils.isEmpty(source)) ? NULL_VALUE : source);
        return map;
    }

    public static final HashMap<String, String> shareParams(String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("分享", (TextUtils.isEmpty(source)) ? NULL_VALUE : source);
        return map;
    }

    public static final HashMap<String, String> subscribeParams(String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("订阅", (TextUtils.isEmpty(source)) ? NULL_VALUE : source);
        return map;
    }

    /**
     * 分享渠道
     */
    public static final String SHARE_WEIXIN = "微信";
    public static final String SHARE_WECHAT_MOMENTS = "朋友圈";
    public static final String SHARE_WEIBO = "微博";
    public static final String SHARE_QQ = "QQ";
    public static final String SHARE_QZONE = "QQ空间";


    public static final String FEED_STREAM = "feed流";
    /**
     * 冷启动
     */
    public static final String COLD_START = "冷启动";

    /**
     * The value is passed through as text and is not parsed or checked, so any non-empty string is
     * reported unchanged.
     */
    public static final HashMap<String, String> pvParams(String pvvalue) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("PV", (TextUtils.isEmpty(pvvalue)) ? NULL_VALUE : pvvalue);
        return map;
    }

    /**
     * A missing reason is stored as NOT_SELECTED, not NULL_VALUE; unlikeReasonParams builds an
     * identical map under the same key.
     */
    public static final HashMap<String, String> dislikeReasonParams(String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("原因", (TextUtils.isEmpty(value)) ? NOT_SELECTED : value);
        return map;
    }

    public static final HashMap<String, String> unlikeReasonParams(String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("原因", (TextUtils.isEmpty(value)) ? NOT_SELECTED : value);
        return map;
    }

    /**
     * Same pattern as pvParams: any non-empty text is kept, and null or empty becomes NULL_VALUE.
     */
    public static final HashMap<String, String> exposureParams(String exposurevalue) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("展示量", (TextUtils.isEmpty(exposurevalue)) ? NULL_VALUE : exposurevalue);
        return map;
    }

    /**
     * Same content as countOnceParams; each call allocates a separate map.
     */
    public static final HashMap<String, String> countOnceParamsAlt() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("人次", "1");
        return map;
    }

    /**
     * 通普事件
     */
    public static final String ACTION_TOPIC_CLUSTER = "Action_TopicCluster";

    /**
     * 根据post的类别获取类别名称
     *
     * @return 当前post类别的名称
     */
    public static final String resolvePostType(Post post) {
        // The checks run in order and the first true predicate wins, so a post for which both
        // isShoot and isCommunityPost hold is labelled TYPE_SHOOT. A null post, or one that
        // matches none of the seven predicates, gives NULL_VALUE, and TYPE_LIVE is never returned.
        String eid = NULL_VALUE;
        if (post != null) {
            if (post.isArticle()) {
                eid = TYPE_ARTICLE;
            } else if (post.isMusic()) {
                eid = TYPE_MUSIC;
            } else if (post.isShoot()) {
                eid = TYPE_SHOOT;
            } else if (post.isCommunityPost()) {
                eid = TYPE_POST;
            } else if (post.isGallery()) {
                eid = TYPE_GALLERY;
            } else if (post.isVideo()) {
                eid = TYPE_VIDEO;
            } else if (post.isGif()) {
                eid = TYPE_GIF;
            }
        }
        return eid;
    }

    /**
     * 根据post是否是话题文章返回社区或者话题详情页
     *
     * @return 社区或者话题详情页
     */
    public static final String communityOrTopicPage(boolean isTopicPost) {
        // A true flag gives COMMUNITY and false gives TOPIC_DETAIL_PAGE; no other value can be
        // returned.
        return isTopicPost ? COMMUNITY : TOPIC_DETAIL_PAGE;
    }
}
