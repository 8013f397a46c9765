/*
 * Static client for the app's server API: each public method starts one asynchronous request and
 * returns nothing, so results arrive only through the ApiCallback it is given. Almost every method
 * follows one of two paths. For a GET, it names an endpoint on an ApiRequestBuilder along with
 * AppState.currentVersion, adds parameters, calls buildQueryUrl, wraps getQueryUrl in an
 * ApiRequest and hands that back to the builder before send. For a POST, it passes
 * Request.Method.POST, skips buildQueryUrl, gives getUrl and getParams to a PostApiRequest, and
 * wraps it with applyRetryPolicy before send. In every builder-based method the caller's source
 * (when sent) goes under s and the builder's timestamp t is added after all other parameters. The
 * exceptions are refreshWeChatToken, which queues a raw Volley StringRequest to an external
 * endpoint, and cancelRequests, which only delegates to RequestQueueHolder.
 */
package com.drarario.daily.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.AppState;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.callback.ApiRequest;
import com.drarario.daily.api.callback.ApiRequestBuilder;
import com.drarario.daily.api.callback.PostApiRequest;
import com.drarario.daily.api.callback.RequestQueueHolder;
import com.drarario.daily.api.model.ActiveResult;
import com.drarario.daily.api.model.ActivesResult;
import com.drarario.daily.api.model.AdvertResult;
import com.drarario.daily.api.model.AppResult;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.BranchAppConfigRequestResult;
import com.drarario.daily.api.model.CommentsResult;
import com.drarario.daily.api.model.DownloadLinkResult;
import com.drarario.daily.api.model.ExpExchangeResult;
import com.drarario.daily.api.model.FrameSetsResult;
import com.drarario.daily.api.model.FramesResult;
import com.drarario.daily.api.model.FreePackageSetResult;
import com.drarario.daily.api.model.GoldsResult;
import com.drarario.daily.api.model.H5GamesResult;
import com.drarario.daily.api.model.HotLinkBoxResult;
import com.drarario.daily.api.model.HotPostBoxesResult;
import com.drarario.daily.api.model.InterestResult;
import com.drarario.daily.api.model.LoginResult;
import com.drarario.daily.api.model.MaterialPackageDetailResult;
import com.drarario.daily.api.model.MaterialPackageSetsResult;
import com.drarario.daily.api.model.MaterialsResult;
import com.drarario.daily.api.model.MessageStatResult;
import com.drarario.daily.api.model.MessagesResult;
import com.drarario.daily.api.model.MorePostsResult;
import com.drarario.daily.api.model.NewDynamicResult;
import com.drarario.daily.api.model.OptionResult;
import com.drarario.daily.api.model.PasterSetsResult;
import com.drarario.daily.api.model.PastersResult;
import com.drarario.daily.api.model.PicturesResult;
import com.drarario.daily.api.model.PostDeleteResult;
import com.drarario.daily.api.model.PostGroupsResult;
import com.drarario.daily.api.model.PostMetasResult;
import com.drarario.daily.api.model.PostResult;
import com.drarario.daily.api.model.PostsLikeResult;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.QiniuTokenResult;
import com.drarario.daily.api.model.RecommendPackagesResult;
import com.drarario.daily.api.model.SearchKeywordsResult;
import com.drarario.daily.api.model.SearchPostsResult;
import com.drarario.daily.api.model.SearchResult;
import com.drarario.daily.api.model.SearchTopicsResult;
import com.drarario.daily.api.model.SubscribeTopicsResult;
import com.drarario.daily.api.model.TagsResult;
import com.drarario.daily.api.model.TopicMetasResult;
import com.drarario.daily.api.model.TopicResult;
import com.drarario.daily.api.model.TopicTagsResult;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.api.model.UserResult;
import com.drarario.daily.api.model.UsersResult;
import com.drarario.daily.api.model.VideoCoinResult;
import com.drarario.daily.api.model.VideoParseResult;
import com.drarario.daily.api.model.WeChatOauth;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.util.DeviceUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Holds no instance state: every member is static and each call creates its own builder and
 * request objects, so concurrent calls share nothing in this class except the constants and the
 * value of AppState.currentVersion read at call time.
 */
public class DailyApi {

    /**
     * These strings are equal to USER_FEED and TAG_FEED ("user" and "tag"), so a comparison with
     * equals cannot tell a source constant from the feed constant of the same name.
     */
    public static final String USER_SOURCE = "user";
    public static final String TAG_SOURCE = "tag";
    public static final String PUSH_SOURCE = "push";

    /**
     * ZHIDING_FEED holds the same text as the endpoint name that getZhidingPosts requests.
     */
    public static final String USER_FEED = "user";
    public static final String TAG_FEED = "tag";
    public static final String ZHIDING_FEED = "zhiding";
    public static final String SHARE_POST_FEED = "share_post";
    public static final int INVALID_CODE = -44444;
    public static final String TEXT_INVALID_FLAG = "TEXT_INVALID";

    public static final String FROM_MAJOR_SOURCE = "from_major";
    public static final String FROM_CAMERA_SOURCE = "from_camera";

    public static final String FROM_INFO_SOURCE = "from_info";

    /**
     * Per-attempt socket timeout given to Volley's DefaultRetryPolicy by applyRetryPolicy: 10000
     * ms, that is 10 seconds before a POST built here is treated as timed out.
     */
    public static final int TIMEOUT_MS = 10000;
    /**
     * Zero retries means Volley's DefaultRetryPolicy allows only the first attempt: after one
     * timeout or auth failure the retry count becomes 1, exceeds 0, and the error goes to the
     * callback, so a write such as like or comment is never resent by the policy itself.
     */
    public static final int DEFAULT_RETRY_COUNT = 0;
    /**
     * The multiplier only grows the timeout between retries (timeout += timeout × multiplier);
     * with DEFAULT_RETRY_COUNT at 0 no retry happens, so a value of 1 never takes effect.
     */
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;

    public static final String SHOUYE_TYPE = "shouye";
    public static final String HOTALL_TYPE = "hotall";
    public static final String RANDOM_TYPE = "random";

    /**
     * Installs a fresh DefaultRetryPolicy of 10 s, 0 retries and multiplier 1 on the request and
     * returns it, since Volley's setRetryPolicy returns the same request object; that lets each
     * POST method pass the result straight to setRequest. Every PostApiRequest in this class goes
     * through here and no ApiRequest does, so GET requests keep whatever policy ApiRequest gives
     * them. The raw Request type drops the generic result type, which setRequest then receives
     * unchecked.
     */
    private static Request applyRetryPolicy(Request request) {
        return request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, DEFAULT_RETRY_COUNT, DEFAULT_BACKOFF_MULTIPLIER));
    }

    /**
     * 获取表情包列表
     *
     * @param source
     * @param callback
     */
    public static void getFrameSets(String source, ApiCallback<FrameSetsResult> callback) {
        // The GET pattern used by most methods below: the builder is created with the endpoint
        // name and AppState.currentVersion, then parameters are added. After that, buildQueryUrl
        // runs before getQueryUrl is read, and the finished ApiRequest is handed back to the same
        // builder with setRequest before send. Adding a parameter after buildQueryUrl, or reading
        // getQueryUrl before it, breaks that order.
        ApiRequestBuilder<FrameSetsResult> builder = new ApiRequestBuilder<FrameSetsResult>("frameset", AppState.currentVersion);
        builder.addParam("s", source);
        // The timestamp comes from the builder itself rather than the caller, and it is added
        // after the caller's parameters; every method here keeps t as the last parameter.
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        // The empty FrameSetsResult instance is the result object given to ApiRequest; its type
        // must match the ApiCallback's type parameter, or the method does not compile.
        ApiRequest<FrameSetsResult> request = new ApiRequest<FrameSetsResult>(builder.getQueryUrl(), new FrameSetsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * Requests the "packagelist" endpoint with only s and t, through the same GET sequence as
     * getFrameSets, and delivers a MaterialPackageSetsResult.
     */
    public static void getMaterialPackageSets(String source, ApiCallback<MaterialPackageSetsResult> callback) {
        ApiRequestBuilder<MaterialPackageSetsResult> builder = new ApiRequestBuilder<MaterialPackageSetsResult>("packagelist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<MaterialPackageSetsResult> request = new ApiRequest<MaterialPackageSetsResult>(builder.getQueryUrl(), new MaterialPackageSetsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * Besides the AppState.currentVersion handed to the builder, this call also sends the
     * installed version name from AppInfo as v, so the server receives both values; v is read
     * fresh on each call.
     */
    public static void getBranchAppConfig(String source, ApiCallback<BranchAppConfigRequestResult> callback) {
        ApiRequestBuilder<BranchAppConfigRequestResult> builder = new ApiRequestBuilder<BranchAppConfigRequestResult>("cameraapp",
                AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("v", AppInfo.getVersionName());
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<BranchAppConfigRequestResult> request = new ApiRequest<BranchAppConfigRequestResult>(builder.getQueryUrl(), new BranchAppConfigRequestResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * Targets the same "cameraapp" endpoint with the same s, v and t parameters as
     * getBranchAppConfig; only the result object differs, so the same reply is read as a
     * FreePackageSetResult instead of a BranchAppConfigRequestResult.
     */
    public static void getFreePackageSets(String source, ApiCallback<FreePackageSetResult> callback) {
        ApiRequestBuilder<FreePackageSetResult> builder = new ApiRequestBuilder<FreePackageSetResult>("cameraapp",
                AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("v", AppInfo.getVersionName());
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<FreePackageSetResult> request = new ApiRequest<FreePackageSetResult>(builder.getQueryUrl(), new FreePackageSetResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * Requests "packagehot" with s and t only; apart from the endpoint and the
     * RecommendPackagesResult type, the flow is identical to getMaterialPackageSets.
     */
    public static void getRecommendPackages(String source, ApiCallback<RecommendPackagesResult> callback) {
        ApiRequestBuilder<RecommendPackagesResult> builder = new ApiRequestBuilder<RecommendPackagesResult>("packagehot",
                AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<RecommendPackagesResult> request = new ApiRequest<RecommendPackagesResult>(builder.getQueryUrl(), new RecommendPackagesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 查看素材分组详情
     *
     * @param source
     * @param packageId
     * @param callback
     */
    public static void getMaterialPackageDetail(String source, String packageId, ApiCallback<MaterialPackageDetailResult> callback) {
        // packageId is forwarded as given under the key id, with no trimming or null check here;
        // whatever addParam does with a null value decides what an absent id becomes.
        ApiRequestBuilder<MaterialPackageDetailResult> builder = new ApiRequestBuilder<MaterialPackageDetailResult>("packagedetail",
                AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("id", packageId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<MaterialPackageDetailResult> request = new ApiRequest<MaterialPackageDetailResult>(builder.getQueryUrl(), new MaterialPackageDetailResult(),
                callback);
        builder.setRequest(request);
        builder.send();
    }

    public static void getTextBoxDetail(String source, String boxId, ApiCallback<MaterialPackageDetailResult> callback) {
        // Requests "textboxdetail" and reads the reply into the same MaterialPackageDetailResult
        // type that getMaterialPackageDetail uses.
        ApiRequestBuilder<MaterialPackageDetailResult> builder = new ApiRequestBuilder<MaterialPackageDetailResult>("textboxdetail",
                AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<MaterialPackageDetailResult> request = new ApiRequest<MaterialPackageDetailResult>(builder.getQueryUrl(), new MaterialPackageDetailResult(),
                callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取表情包帧列表
     *
     * @param source
     * @param setId
     * @param callback
     */
    public static void getFrames(String source, long setId, ApiCallback<FramesResult> callback) {
        // setId is a long, sent under set_id; a value of 0 or below is sent as-is, since no range
        // check happens here.
        ApiRequestBuilder<FramesResult> builder = new ApiRequestBuilder<FramesResult>("framelist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("set_id", setId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<FramesResult> request = new ApiRequest<FramesResult>(builder.getQueryUrl(), new FramesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取贴纸分组
     *
     * @param source
     * @param callback
     */
    public static void getPasterSets(String source, ApiCallback<PasterSetsResult> callback) {
        // Requests "pasterset" with s and t; getPasters takes one of the resulting set ids as its
        // setId.
        ApiRequestBuilder<PasterSetsResult> builder = new ApiRequestBuilder<PasterSetsResult>("pasterset", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PasterSetsResult> request = new ApiRequest<PasterSetsResult>(builder.getQueryUrl(), new PasterSetsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取贴纸列表
     *
     * @param source
     * @param setId
     * @param callback
     */
    public static void getPasters(String source, long setId, ApiCallback<PastersResult> callback) {
        // Same shape as getFrames but against "pasterlist"; setId is forwarded unchanged under
        // set_id, with no check that it is positive.
        ApiRequestBuilder<PastersResult> builder = new ApiRequestBuilder<PastersResult>("pasterlist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("set_id", setId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PastersResult> request = new ApiRequest<PastersResult>(builder.getQueryUrl(), new PastersResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 表情包详情
     *
     * @param source
     * @param ids
     * @param callback
     */
    public static void getFrameInfo(String source, String ids, ApiCallback<MaterialsResult> callback) {
        // ids is a single string sent under ids exactly as the caller built it; unlike
        // getPostMetas, this method does no joining, so a caller with several ids must already
        // have combined them.
        ApiRequestBuilder<MaterialsResult> builder = new ApiRequestBuilder<MaterialsResult>("frameinfo", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("ids", ids);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<MaterialsResult> request = new ApiRequest<MaterialsResult>(builder.getQueryUrl(), new MaterialsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取首页分类tag
     *
     * @param source
     * @param callback
     */
    public static void getHomeCategories(String source, ApiCallback<TagsResult> callback) {
        // Requests "homecategorys" with s and t and reads the reply as TagsResult, the same type
        // getChannelList uses.
        ApiRequestBuilder<TagsResult> builder = new ApiRequestBuilder<TagsResult>("homecategorys", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TagsResult> request = new ApiRequest<TagsResult>(builder.getQueryUrl(), new TagsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * Adds a caller-supplied filter string to the "channellist" request; the value is forwarded
     * unchanged, and its meaning is defined by the server, not here.
     */
    public static void getChannelList(String source, String filter, ApiCallback<TagsResult> callback) {
        ApiRequestBuilder<TagsResult> builder = new ApiRequestBuilder<TagsResult>("channellist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("filter", filter);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TagsResult> request = new ApiRequest<TagsResult>(builder.getQueryUrl(), new TagsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取置定文章
     *
     * @param source
     * @param tid
     * @param callback
     */
    public static void getZhidingPosts(String source, long tid, ApiCallback<PostsResult> callback) {
        // tid is sent as tag_id for the "zhiding" endpoint, the same string held by ZHIDING_FEED;
        // no range check is applied to tid.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("zhiding", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tid);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取未读的首页文章
     *
     * @param source
     * @param headId
     * @param tailId
     * @param callback
     */
    public static void getUnreadPosts(String source, long headId, long tailId, ApiCallback<PostsResult> callback) {
        // headId and tailId are forwarded as two separate parameters without checking their order
        // or sign, so the caller decides which page of the "unreadposts" feed is asked for.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("unreadposts", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("head_id", headId);
        builder.addParam("tail_id", tailId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取首页文章
     *
     * @param source
     * @param headId
     * @param tailId
     * @param callback
     */
    public static void getHomePosts(String source, long headId, long tailId, ApiCallback<PostsResult> callback) {
        // Takes the same head_id and tail_id pair as getUnreadPosts but hits "homeposts"; both
        // results are PostsResult, so the same callback type serves either feed.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("homeposts", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("head_id", headId);
        builder.addParam("tail_id", tailId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取原创文章
     *
     * @param source
     * @param tid
     * @param headId
     * @param tailId
     * @param callback
     */
    public static void getOriginalPosts(String source, long tid, long headId, long tailId, ApiCallback<PostsResult> callback) {
        // Adds tag_id to the head_id and tail_id window; the three longs are forwarded in that
        // order with no validation.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("originalposts", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tid);
        builder.addParam("head_id", headId);
        builder.addParam("tail_id", tailId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取精选文章
     *
     * @param source
     * @param tid
     * @param headId
     * @param tailId
     * @param callback
     */
    public static void getJingxuanPosts(String source, long tid, long headId, long tailId, ApiCallback<PostsResult> callback) {
        // Identical parameter set to getOriginalPosts (s, tag_id, head_id, tail_id, t), differing
        // only in the "jingxuanposts" endpoint name.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("jingxuanposts", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tid);
        builder.addParam("head_id", headId);
        builder.addParam("tail_id", tailId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取历史记录文章
     *
     * @param source
     * @param page
     * @param callback
     */
    public static void getHistoryPosts(String source, int page, ApiCallback<PostsResult> callback) {
        // Uses a page number instead of the head_id and tail_id window used by the feed methods
        // above; page is an int forwarded unchanged.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("history", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("page", page);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * clean history
     *
     * @param source
     * @param callback
     */
    public static void cleanHistory(String source, ApiCallback<BooleanResult> callback) {
        // The POST pattern starts here: the builder gets Request.Method.POST, buildQueryUrl is
        // never called, and the base URL and parameter collection go to PostApiRequest as two
        // separate arguments. applyRetryPolicy then limits the call to a single 10 s attempt, so a
        // timed-out "historyclean" is reported as an error rather than silently repeated.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "historyclean",
                AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        // getParams is read after t has been added; any parameter added to the builder after this
        // line would not be part of the collection passed here.
        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取话题下的文章
     *
     * @param source
     * @param tid
     * @param headId
     * @param tailId
     * @param callback
     */
    public static void getTagPosts(String source, long tid, long headId, long tailId, ApiCallback<PostsResult> callback) {
        // Same tag_id, head_id and tail_id window as getOriginalPosts, sent to "tagposts".
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("tagposts", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tid);
        builder.addParam("head_id", headId);
        builder.addParam("tail_id", tailId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取话题下最新的文章
     *
     * @param source
     * @param tid
     * @param headId
     * @param tailId
     * @param callback
     */
    public static void getTimelinePosts(String source, long tid, long headId, long tailId, ApiCallback<PostsResult> callback) {
        // Same parameters as getTagPosts, sent to "timeline"; the two differ only in the endpoint
        // name.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("timeline", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tid);
        builder.addParam("head_id", headId);
        builder.addParam("tail_id", tailId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取活动下的文章
     *
     * @param source
     * @param aid
     * @param headId
     * @param tailId
     * @param callback
     */
    public static void getActivityPosts(String source, long aid, long headId, long tailId, ApiCallback<PostsResult> callback) {
        // The id goes under activity_id rather than tag_id; otherwise the head_id and tail_id
        // window is handled as in the tag feeds.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("activityposts", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("activity_id", aid);
        builder.addParam("head_id", headId);
        builder.addParam("tail_id", tailId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得推荐文章
     *
     * @param source
     * @param tagId
     * @param newFlag
     * @param listCount
     * @param filter
     * @param callback
     */
    public static void getRecommendPosts(String source, long tagId, int newFlag, int listCount, String filter, ApiCallback<PostsResult> callback) {
        // Sends six values to "recommend": s, tag_id, new, device_code, list_count and filter,
        // then t. device_code is fetched from DeviceUtils on every call, not cached here. newFlag,
        // listCount and filter are forwarded as given.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("recommend", AppState.currentVersion);
        builder.addParam("s", source);
        // A positive tag id is sent as its decimal text, and zero or any negative id becomes an
        // empty string: for example, 25 is sent as "25", while 0 or -3 are sent as "".
        builder.addParam("tag_id", tagId > 0 ? ("" + tagId) : "");
        builder.addParam("new", newFlag);
        builder.addParam("device_code", DeviceUtils.getDeviceCode());
        builder.addParam("list_count", listCount);
        builder.addParam("filter", filter);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得首页分区推荐文章
     *
     * @param source
     * @param tagId
     * @param newFlag
     * @param listCount
     * @param filter
     * @param callback
     */
    public static void getRecommendIndexPosts(String source, long tagId, int newFlag, int listCount, String filter, ApiCallback<PostsResult> callback) {
        // Same parameter set and the same tag_id rule as getRecommendPosts (25 is sent as "25", 0
        // as ""), but sent to "recommendindex".
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("recommendindex", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tagId > 0 ? ("" + tagId) : "");
        builder.addParam("new", newFlag);
        builder.addParam("device_code", DeviceUtils.getDeviceCode());
        builder.addParam("list_count", listCount);
        builder.addParam("filter", filter);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得首页关注推荐文章
     *
     * @param source
     * @param tagId
     * @param newFlag
     * @param listCount
     * @param filter
     * @param callback
     */
    public static void getRecommendFollowPosts(String source, long tagId, int newFlag, int listCount, String filter, ApiCallback<PostsResult> callback) {
        // Third copy of the recommend parameter set, sent to "recommendfollow"; tagId 0 or below
        // again turns into an empty tag_id.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("recommendfollow", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tagId > 0 ? ("" + tagId) : "");
        builder.addParam("new", newFlag);
        builder.addParam("device_code", DeviceUtils.getDeviceCode());
        builder.addParam("list_count", listCount);
        builder.addParam("filter", filter);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得标签推荐文章分组
     *
     * @param source
     * @param tagId
     * @param newFlag
     * @param listCount
     * @param filter
     * @param callback
     */
    public static void getRecommendTagGroups(String source, long tagId, int newFlag, int listCount, String filter, ApiCallback<PostGroupsResult> callback) {
        // Same inputs as the recommend calls, but sent to "recommendtag", and the reply is read as
        // PostGroupsResult rather than PostsResult.
        ApiRequestBuilder<PostGroupsResult> builder = new ApiRequestBuilder<PostGroupsResult>("recommendtag", AppState.currentVersion);
        builder.addParam("s", source);
        // Both branches of this conditional produce the decimal text of tagId, so every value is
        // sent as a number: 25 becomes "25", 0 becomes "0" and -3 becomes "-3". This differs from
        // the three recommend methods above, which send "" for ids of 0 and below.
        builder.addParam("tag_id", tagId > 0 ? ("" + tagId) : ("" + tagId));
        builder.addParam("new", newFlag);
        builder.addParam("device_code", DeviceUtils.getDeviceCode());
        builder.addParam("list_count", listCount);
        builder.addParam("filter", filter);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostGroupsResult> request = new ApiRequest<PostGroupsResult>(builder.getQueryUrl(), new PostGroupsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取轮播banner
     *
     * @param source
     * @param type
     * @param callback
     */
    public static void getBanners(String source, String type, ApiCallback<BannersResult> callback) {
        // type is forwarded as given to "lunbo"; the class constants SHOUYE_TYPE, HOTALL_TYPE and
        // RANDOM_TYPE are plain strings, and this method does not restrict type to them.
        ApiRequestBuilder<BannersResult> builder = new ApiRequestBuilder<BannersResult>("lunbo", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("type", type);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<BannersResult> request = new ApiRequest<BannersResult>(builder.getQueryUrl(), new BannersResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取话题分类
     *
     * @param source
     * @param callback
     */
    public static void getTagCats(String source, ApiCallback<TopicTagsResult> callback) {
        // Requests "tagcats" and reads the reply as TopicTagsResult, the same type
        // getTagCategories uses for "tagcategorys".
        ApiRequestBuilder<TopicTagsResult> builder = new ApiRequestBuilder<TopicTagsResult>("tagcats", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicTagsResult> request = new ApiRequest<TopicTagsResult>(builder.getQueryUrl(), new TopicTagsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * tab动态
     *
     * @param source
     * @param callback
     */
    public static void getDynamicFollow(String source, ApiCallback<NewDynamicResult> callback) {
        // Takes no id or paging parameter: only s and t go to "dynamicfollow", and the reply is
        // read as NewDynamicResult.
        ApiRequestBuilder<NewDynamicResult> builder = new ApiRequestBuilder<NewDynamicResult>("dynamicfollow", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<NewDynamicResult> request = new ApiRequest<NewDynamicResult>(builder.getQueryUrl(), new NewDynamicResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取活动列表
     *
     * @param source
     * @param callback
     */
    public static void getActivityList(String source, ApiCallback<ActivesResult> callback) {
        // Requests "activitylist" with s and t; getActivityHot uses the same ActivesResult type
        // for a different endpoint.
        ApiRequestBuilder<ActivesResult> builder = new ApiRequestBuilder<ActivesResult>("activitylist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<ActivesResult> request = new ApiRequest<ActivesResult>(builder.getQueryUrl(), new ActivesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取活动详情
     *
     * @param source
     * @param activityId
     * @param callback
     */
    public static void getActivityInfo(String source, long activityId, ApiCallback<ActiveResult> callback) {
        // Unlike getActivityPosts, which sends activity_id, this call sends the activity id under
        // the key id.
        ApiRequestBuilder<ActiveResult> builder = new ApiRequestBuilder<ActiveResult>("activityinfo", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("id", activityId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<ActiveResult> request = new ApiRequest<ActiveResult>(builder.getQueryUrl(), new ActiveResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取热门活动
     *
     * @param source
     * @param callback
     */
    public static void getActivityHot(String source, ApiCallback<ActivesResult> callback) {
        // Same parameters and result type as getActivityList, sent to "activityhot" instead.
        ApiRequestBuilder<ActivesResult> builder = new ApiRequestBuilder<ActivesResult>("activityhot", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<ActivesResult> request = new ApiRequest<ActivesResult>(builder.getQueryUrl(), new ActivesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取用户的文章
     *
     * @param source
     * @param uid
     * @param headId
     * @param tailId
     * @param callback
     */
    public static void getUserPosts(String source, long uid, long headId, long tailId, ApiCallback<PostsResult> callback) {
        // The uid, head_id and tail_id values are all forwarded unchanged; a uid of 0 is sent as 0
        // here, unlike getUserInfo, which leaves uid out for non-positive values.
        ApiRequestBuilder<PostsResult> builder = new ApiRequestBuilder<PostsResult>("userposts", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("uid", uid);
        builder.addParam("head_id", headId);
        builder.addParam("tail_id", tailId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsResult> request = new ApiRequest<PostsResult>(builder.getQueryUrl(), new PostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得文章详情
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void getPostDetail(String source, long postId, ApiCallback<PostResult> callback) {
        // postId is sent under post_id, and a single PostResult is expected back rather than a
        // list.
        ApiRequestBuilder<PostResult> builder = new ApiRequestBuilder<PostResult>("postdetail", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostResult> request = new ApiRequest<PostResult>(builder.getQueryUrl(), new PostResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取文章相关的推荐话题
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void getRecommendTags(String source, long postId, ApiCallback<TopicsResult> callback) {
        // Uses the post_id key like getPostDetail, but reads the reply as TopicsResult.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("recommendtags", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取文章图片
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void getPostImages(String source, long postId, ApiCallback<PicturesResult> callback) {
        // The post id is sent under id here, not post_id, so the key must stay id for
        // "postimages".
        ApiRequestBuilder<PicturesResult> builder = new ApiRequestBuilder<PicturesResult>("postimages", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("id", postId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PicturesResult> request = new ApiRequest<PicturesResult>(builder.getQueryUrl(), new PicturesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 批量获取文章元数据
     *
     * @param source
     * @param postIds
     * @param callback
     */
    public static void getPostMetas(String source, ArrayList<Long> postIds, ApiCallback<PostMetasResult> callback) {
        // Joins the ids into one comma-separated string. [101, 202, 303] becomes "101,202,303",
        // duplicates are kept as-is ([5, 5] becomes "5,5"), and an empty list sends "". A null
        // list throws NullPointerException at the loop, and a null element throws it at longValue,
        // before any request is built.
        ApiRequestBuilder<PostMetasResult> builder = new ApiRequestBuilder<PostMetasResult>("postmeta", AppState.currentVersion);
        StringBuilder pids = new StringBuilder();
        // Each id is written followed by a comma, so after the loop the text always ends with one
        // extra comma whenever the list is non-empty.
        for (Long postId : postIds) {
            pids.append(postId.longValue());
            pids.append(",");
        }
        String ids = pids.toString();
        // Removing the last character drops that trailing comma: "101,202," becomes "101,202". The
        // length check keeps an empty list from calling substring(0, -1), which would throw
        // StringIndexOutOfBoundsException.
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        builder.addParam("s", source);
        builder.addParam("post_ids", ids);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostMetasResult> request = new ApiRequest<PostMetasResult>(builder.getQueryUrl(), new PostMetasResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 创建活动文章
     *
     * @param source
     * @param activityId
     * @param imgUrl
     * @param desc
     * @param frame
     * @param imgWidth
     * @param imgHeight
     * @param callback
     */
    public static void createActivityPost(String source, long activityId, String imgUrl, String desc, String frame, int imgWidth, int imgHeight,
            ApiCallback<BooleanResult> callback) {
        // POST to "create" with activity_id, img, desc, frame, width and height. All values are
        // forwarded unchanged, and the width and height ints are not checked against the image.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "create", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("activity_id", activityId);
        builder.addParam("img", imgUrl);
        builder.addParam("desc", desc);
        builder.addParam("frame", frame);
        builder.addParam("width", imgWidth);
        builder.addParam("height", imgHeight);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 发送文章
     *
     * @param source
     * @param imgUrls
     * @param title
     * @param content
     * @param tid
     * @param width
     * @param height
     * @param callback
     */
    public static void createPost(String source, ArrayList<String> imgUrls, String title, String content, long tid, int width, int height,
            ApiCallback<BooleanResult> callback) {
        // POST to "createpost". The image URLs are joined the same way getPostMetas joins ids, and
        // tid is sent as tag_id without the positive-only rule used by the recommend methods.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "createpost", AppState.currentVersion);
        StringBuilder picUrls = new StringBuilder();
        // Each URL is followed by a comma, so a URL that itself contains a comma cannot be told
        // apart from two URLs once joined. ["a", "b"] becomes "a,b,", and the trailing comma is
        // trimmed below.
        for (String url : imgUrls) {
            picUrls.append(url);
            picUrls.append(",");
        }
        String urlss = picUrls.toString();
        // Only a non-empty result is trimmed: an empty image list leaves imgs as "", and the
        // length check prevents substring(0, -1).
        if (urlss.length() > 0) {
            urlss = urlss.substring(0, urlss.length() - 1);
        }

        builder.addParam("s", source);
        builder.addParam("title", title);
        builder.addParam("content", content);
        builder.addParam("tag_id", tid);
        builder.addParam("imgs", urlss);
        // prepareParams runs after title, content, tag_id and imgs are added and before t, and
        // this is the only method that calls it; keep any new content parameter before this call
        // and t after it, so the order stays as it is.
        builder.prepareParams();
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 删除文章
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void deletePost(String source, long postId, ApiCallback<PostDeleteResult> callback) {
        // POST to "del"; the reply is read as PostDeleteResult rather than BooleanResult, and
        // applyRetryPolicy ensures a timed-out delete is not resent.
        ApiRequestBuilder<PostDeleteResult> builder = new ApiRequestBuilder<PostDeleteResult>(Request.Method.POST, "del", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<PostDeleteResult> request = new PostApiRequest<PostDeleteResult>(builder.getUrl(), builder.getParams(), new PostDeleteResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取喜欢列表的post
     *
     * @param source
     * @param uid
     * @param page
     * @param count
     * @param callback
     */
    public static void getLikedPosts(String source, long uid, int page, int count, ApiCallback<PostsLikeResult> callback) {
        // page and count are both forwarded unchanged as ints, and uid is sent even when 0; the
        // reply type is PostsLikeResult, not PostsResult.
        ApiRequestBuilder<PostsLikeResult> builder = new ApiRequestBuilder<PostsLikeResult>("likelist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("uid", uid);
        builder.addParam("page", page);
        builder.addParam("count", count);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<PostsLikeResult> request = new ApiRequest<PostsLikeResult>(builder.getQueryUrl(), new PostsLikeResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 喜欢文章
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void likePost(String source, long postId, ApiCallback<BooleanResult> callback) {
        // POST to "like" with post_id; as with each POST here, one 10 s attempt only, so a like is
        // never sent twice by the retry policy.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "like", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 取消喜欢文章
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void unlikePost(String source, long postId, ApiCallback<BooleanResult> callback) {
        // Mirror of likePost sent to "unlike"; the parameters and result type are the same, and
        // only the endpoint name differs.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "unlike", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 关注
     *
     * @param source
     * @param type
     * @param followId
     * @param callback
     */
    public static void follow(String source, String type, long followId, ApiCallback<BooleanResult> callback) {
        // type selects what followId refers to and is forwarded as a raw string; the method does
        // not restrict it to USER_SOURCE, TAG_SOURCE or any other constant.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "follow", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("type", type);
        builder.addParam("id", followId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 取消关注
     *
     * @param source
     * @param type
     * @param followId
     * @param callback
     */
    public static void unfollow(String source, String type, long followId, ApiCallback<BooleanResult> callback) {
        // Same type and id pair as follow, sent to "unfollow"; the two calls must use the same
        // type string for the same target.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "unfollow", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("type", type);
        builder.addParam("id", followId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 点赞
     *
     * @param source
     * @param commId
     * @param callback
     */
    public static void upvoteComment(String source, long commId, ApiCallback<VideoCoinResult> callback) {
        // Upvoting a comment returns VideoCoinResult, while the cancel call below returns
        // BooleanResult, so the two callbacks are typed differently.
        ApiRequestBuilder<VideoCoinResult> builder = new ApiRequestBuilder<VideoCoinResult>(Request.Method.POST, "commentup", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("comment_id", commId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<VideoCoinResult> request = new PostApiRequest<VideoCoinResult>(builder.getUrl(), builder.getParams(), new VideoCoinResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 取消点赞
     *
     * @param source
     * @param commId
     * @param callback
     */
    public static void cancelCommentUpvote(String source, long commId, ApiCallback<BooleanResult> callback) {
        // Cancelling sends the same comment_id key as upvoteComment, and the reply is read as a
        // plain BooleanResult.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "commentupcancel", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("comment_id", commId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 点赞
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void upvotePost(String source, long postId, ApiCallback<VideoCoinResult> callback) {
        // Post counterpart of upvoteComment: post_id instead of comment_id, with the same
        // VideoCoinResult reply type.
        ApiRequestBuilder<VideoCoinResult> builder = new ApiRequestBuilder<VideoCoinResult>(Request.Method.POST, "postup", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<VideoCoinResult> request = new PostApiRequest<VideoCoinResult>(builder.getUrl(), builder.getParams(), new VideoCoinResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 取消点赞
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void cancelPostUpvote(String source, long postId, ApiCallback<BooleanResult> callback) {
        // Mirrors upvotePost against "postupcancel"; like cancelCommentUpvote, it expects a
        // BooleanResult.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "postupcancel", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取用户信息
     *
     * @param source
     * @param uid
     * @param callback
     */
    public static void getUserInfo(String source, long uid, ApiCallback<UserResult> callback) {
        // GET to "userinfo"; the uid parameter is optional, as decided on the next line.
        ApiRequestBuilder<UserResult> builder = new ApiRequestBuilder<UserResult>("userinfo", AppState.currentVersion);
        builder.addParam("s", source);
        // uid is added only when it is positive: uid 42 sends s, uid=42 and t, while uid 0 or -1
        // sends only s and t, so the key is absent rather than zero.
        if (uid > 0L) builder.addParam("uid", uid);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<UserResult> request = new ApiRequest<UserResult>(builder.getQueryUrl(), new UserResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 兑换经验值
     *
     * @param source
     * @param callback
     */
    public static void exchangeExp(String source, ApiCallback<ExpExchangeResult> callback) {
        // POST to "exptrans" with only s and t; the amount or target is not chosen by the client,
        // and the outcome comes back as ExpExchangeResult.
        ApiRequestBuilder<ExpExchangeResult> builder = new ApiRequestBuilder<ExpExchangeResult>(Request.Method.POST, "exptrans", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<ExpExchangeResult> request = new PostApiRequest<ExpExchangeResult>(builder.getUrl(), builder.getParams(), new ExpExchangeResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 领取经验值
     *
     * @param source
     * @param postId
     * @param type
     * @param callback
     */
    public static void getExp(String source, long postId, String type, ApiCallback<BooleanResult> callback) {
        // POST to "expget" with type and post_id; getTaskExp uses the same endpoint with a
        // different parameter set.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "expget", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("type", type);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 检查广告是否可用
     *
     * @param source
     * @param callback
     */
    public static void checkUnityVideo(String source, ApiCallback<VideoCoinResult> callback) {
        // A GET with only s and t. Unlike watchUnityVideo, it is not a POST, so it does not go
        // through applyRetryPolicy.
        ApiRequestBuilder<VideoCoinResult> builder = new ApiRequestBuilder<VideoCoinResult>("unity_videocheck", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<VideoCoinResult> request = new ApiRequest<VideoCoinResult>(builder.getQueryUrl(), new VideoCoinResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 看完unity广告，接口回调
     *
     * @param source
     * @param callback
     */
    public static void watchUnityVideo(String source, ApiCallback<VideoCoinResult> callback) {
        // POST to "unity_videowatch" with two times: time is System.currentTimeMillis(), the
        // wall-clock milliseconds since the Unix epoch read here, and t is the builder's own
        // timestamp added after it.
        ApiRequestBuilder<VideoCoinResult> builder = new ApiRequestBuilder<VideoCoinResult>(Request.Method.POST, "unity_videowatch", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("time", System.currentTimeMillis());
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<VideoCoinResult> request = new PostApiRequest<VideoCoinResult>(builder.getUrl(), builder.getParams(), new VideoCoinResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取百度应用链接
     *
     * @param source
     * @param pkg
     * @param bdi_bear
     * @param resolution
     * @param dpi
     * @param apilevel
     * @param os_version
     * @param model
     * @param imei
     * @param band
     * @param callback
     */
    public static void getBaiduAppLink(String source, String pkg, String bdi_bear, String resolution, String dpi, String apilevel, String os_version,
            String model, String imei, String band, ApiCallback<DownloadLinkResult> callback) {
        // GET to "baiduapplink" that forwards nine caller-supplied device and package strings
        // unchanged in a fixed key order; this method does not read them from the device itself,
        // and null values go straight to addParam.
        ApiRequestBuilder<DownloadLinkResult> builder = new ApiRequestBuilder<DownloadLinkResult>("baiduapplink", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("pkg", pkg);
        builder.addParam("bdi_bear", bdi_bear);
        builder.addParam("resolution", resolution);
        builder.addParam("dpi", dpi);
        builder.addParam("apilevel", apilevel);
        builder.addParam("os_version", os_version);
        builder.addParam("model", model);
        builder.addParam("imei", imei);
        builder.addParam("band", band);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<DownloadLinkResult> request = new ApiRequest<DownloadLinkResult>(builder.getQueryUrl(), new DownloadLinkResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 领取任务经验值
     *
     * @param source
     * @param pkg
     * @param task_key
     * @param type
     * @param bdi_bear
     * @param resolution
     * @param dpi
     * @param apilevel
     * @param os_version
     * @param model
     * @param imei
     * @param band
     * @param callback
     */
    public static void getTaskExp(String source, String pkg, String task_key, String type, String bdi_bear, String resolution, String dpi, String apilevel,
            String os_version, String model, String imei, String band, ApiCallback<BooleanResult> callback) {
        // Same "expget" endpoint as getExp, but carries task_key, pkg and the nine device strings
        // instead of post_id; both methods read the reply as BooleanResult.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "expget", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("type", type);
        builder.addParam("task_key", task_key);
        builder.addParam("pkg", pkg);
        builder.addParam("bdi_bear", bdi_bear);
        builder.addParam("resolution", resolution);
        builder.addParam("dpi", dpi);
        builder.addParam("apilevel", apilevel);
        builder.addParam("os_version", os_version);
        builder.addParam("model", model);
        builder.addParam("imei", imei);
        builder.addParam("band", band);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 发送投诉
     *
     * @param source
     * @param postId
     * @param content
     * @param callback
     */
    public static void complain(String source, long postId, String content, ApiCallback<BooleanResult> callback) {
        // POST to "complain" with post_id and free-text content; content is passed to the builder
        // without length checks or encoding here.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "complain", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("content", content);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 评论
     *
     * @param source
     * @param postId
     * @param content
     * @param imageUrls
     * @param toUid
     * @param callback
     */
    public static void postComment(String source, long postId, String content, ArrayList<String> imageUrls, long toUid, ApiCallback<BooleanResult> callback) {
        // The image URLs are joined before the builder exists, using the same comma join as
        // createPost: ["x", "y"] becomes "x,y", and an empty list sends images as "". A null list
        // throws NullPointerException before any request is built.
        StringBuilder pics = new StringBuilder();
        for (String pic : imageUrls) {
            pics.append(pic);
            pics.append(",");
        }
        String urls = pics.toString();
        // The length check avoids substring(0, -1) on an empty list; for a non-empty list it drops
        // the single trailing comma left by the loop.
        if (urls.length() > 0) {
            urls = urls.substring(0, urls.length() - 1);
        }

        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "comment", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("content", content);
        builder.addParam("images", urls);
        // Both branches are long, so to_uid is always a long: 42 stays 42, while 0 or -7 become 0,
        // so a negative id never reaches the server.
        builder.addParam("to_uid", toUid > 0 ? toUid : 0L);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 热门评论
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void getHotComments(String source, long postId, ApiCallback<CommentsResult> callback) {
        // GET to "commenthot" keyed by post_id; no paging parameters are sent, unlike getComments.
        ApiRequestBuilder<CommentsResult> builder = new ApiRequestBuilder<CommentsResult>("commenthot", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<CommentsResult> request = new ApiRequest<CommentsResult>(builder.getQueryUrl(), new CommentsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取评论列表
     *
     * @param source
     * @param postId
     * @param count
     * @param lastCommentId
     * @param firstCommentId
     * @param topCommentId
     * @param callback
     */
    public static void getComments(String source, long postId, int count, long lastCommentId, long firstCommentId, int topCommentId,
            ApiCallback<CommentsResult> callback) {
        // count, last_comment_id and first_comment_id are always sent, even when 0. topCommentId
        // is an int flag, not an id: only the value 1 has an effect.
        ApiRequestBuilder<CommentsResult> builder = new ApiRequestBuilder<CommentsResult>("commentlist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("count", count);
        builder.addParam("last_comment_id", lastCommentId);
        builder.addParam("first_comment_id", firstCommentId);
        // include_current_id is added only when topCommentId is exactly 1, and then with the value
        // 1; 0, 2 or -1 leave the key out entirely.
        if (topCommentId == 1) builder.addParam("include_current_id", topCommentId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<CommentsResult> request = new ApiRequest<CommentsResult>(builder.getQueryUrl(), new CommentsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 删除评论
     *
     * @param source
     * @param commId
     * @param callback
     */
    public static void deleteComment(String source, long commId, ApiCallback<BooleanResult> callback) {
        // POST to "commentdel" with comment_id; one attempt only, like the other writes.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "commentdel", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("comment_id", commId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取粉丝列表
     *
     * @param source
     * @param type
     * @param id
     * @param page
     * @param count
     * @param callback
     */
    public static void getFansList(String source, String type, long id, int page, int count, ApiCallback<UsersResult> callback) {
        // type and id are forwarded together as a pair, with page and count; a non-positive id or
        // page is sent as-is.
        ApiRequestBuilder<UsersResult> builder = new ApiRequestBuilder<UsersResult>("fanslist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("type", type);
        builder.addParam("id", id);
        builder.addParam("page", page);
        builder.addParam("count", count);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<UsersResult> request = new ApiRequest<UsersResult>(builder.getQueryUrl(), new UsersResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取用户关注列表
     *
     * @param source
     * @param uid
     * @param page
     * @param count
     * @param callback
     */
    public static void getFollowingUsers(String source, long uid, int page, int count, ApiCallback<UsersResult> callback) {
        // uid, page and count are forwarded as-is; the reply is read as UsersResult, like
        // getFansList and getLikeUsers.
        ApiRequestBuilder<UsersResult> builder = new ApiRequestBuilder<UsersResult>("followinguser", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("uid", uid);
        builder.addParam("page", page);
        builder.addParam("count", count);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<UsersResult> request = new ApiRequest<UsersResult>(builder.getQueryUrl(), new UsersResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取喜欢该文章的人
     *
     * @param source
     * @param id
     * @param page
     * @param count
     * @param callback
     */
    public static void getLikeUsers(String source, long id, int page, int count, ApiCallback<UsersResult> callback) {
        // The post id is sent under id, together with page and count.
        ApiRequestBuilder<UsersResult> builder = new ApiRequestBuilder<UsersResult>("likeuser", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("id", id);
        builder.addParam("page", page);
        builder.addParam("count", count);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<UsersResult> request = new ApiRequest<UsersResult>(builder.getQueryUrl(), new UsersResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取用户关注的话题列表
     *
     * @param source
     * @param uid
     * @param page
     * @param count
     * @param callback
     */
    public static void getFollowingTags(String source, long uid, int page, int count, ApiCallback<TopicsResult> callback) {
        // Same uid, page and count parameters as getFollowingUsers, but the reply is read as
        // TopicsResult.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("followingtag", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("uid", uid);
        builder.addParam("page", page);
        builder.addParam("count", count);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取用户关注的话题列表
     *
     * @param source
     * @param callback
     */
    public static void getNewFollowingTags(String source, ApiCallback<SubscribeTopicsResult> callback) {
        // Sends no user id and no paging, only s and t, and reads the reply as
        // SubscribeTopicsResult rather than TopicsResult.
        ApiRequestBuilder<SubscribeTopicsResult> builder = new ApiRequestBuilder<SubscribeTopicsResult>("newfollowingtag", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<SubscribeTopicsResult> request = new ApiRequest<SubscribeTopicsResult>(builder.getQueryUrl(), new SubscribeTopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取话题基本信息
     *
     * @param source
     * @param tid
     * @param callback
     */
    public static void getTagInfo(String source, long tid, ApiCallback<TopicResult> callback) {
        // tid is sent as tag_id, and a single TopicResult is expected, not a list.
        ApiRequestBuilder<TopicResult> builder = new ApiRequestBuilder<TopicResult>("taginfo", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tid);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicResult> request = new ApiRequest<TopicResult>(builder.getQueryUrl(), new TopicResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取学园频道基本信息
     *
     * @param source
     * @param tid
     * @param callback
     */
    public static void getXueyuanTagInfo(String source, long tid, ApiCallback<TopicResult> callback) {
        // Same tag_id parameter as getTagInfo but sent to "xueyuantaginfo"; both replies are read
        // as TopicResult.
        ApiRequestBuilder<TopicResult> builder = new ApiRequestBuilder<TopicResult>("xueyuantaginfo", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tag_id", tid);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicResult> request = new ApiRequest<TopicResult>(builder.getQueryUrl(), new TopicResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取启动时的话题列表
     *
     * @param source
     * @param callback
     */
    public static void getAppStartTopics(String source, ApiCallback<TopicsResult> callback) {
        // The "appstart" endpoint is also requested by getAppStartInterest, which reads the same
        // kind of reply as InterestResult; here it is read as TopicsResult.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("appstart", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取虚拟物品列表
     *
     * @param source
     * @param callback
     */
    public static void getShopItems(String source, ApiCallback<GoldsResult> callback) {
        // GET to "shop_items" with s and t; the item ids listed here are what exchangeShopItem
        // takes as itemId.
        ApiRequestBuilder<GoldsResult> builder = new ApiRequestBuilder<GoldsResult>("shop_items", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<GoldsResult> request = new ApiRequest<GoldsResult>(builder.getQueryUrl(), new GoldsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 历史兑换记录
     *
     * @param source
     * @param page
     * @param callback
     */
    public static void getShopTransactions(String source, int page, ApiCallback<GoldsResult> callback) {
        // Paged by an int page only, with no count parameter, and read as GoldsResult like
        // getShopItems.
        ApiRequestBuilder<GoldsResult> builder = new ApiRequestBuilder<GoldsResult>("shop_transaction", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("page", page);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<GoldsResult> request = new ApiRequest<GoldsResult>(builder.getQueryUrl(), new GoldsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 兑换
     *
     * @param source
     * @param itemId
     * @param callback
     */
    public static void exchangeShopItem(String source, String itemId, ApiCallback<BooleanResult> callback) {
        // itemId is a String, not a number, and is sent under item_id; the POST is attempted once.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "shop_exchange", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("item_id", itemId);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取启动时的兴趣标签
     *
     * @param source
     * @param callback
     */
    public static void getAppStartInterest(String source, ApiCallback<InterestResult> callback) {
        // Same endpoint and parameters as getAppStartTopics; only the result object differs, so
        // the reply is read as InterestResult.
        ApiRequestBuilder<InterestResult> builder = new ApiRequestBuilder<InterestResult>("appstart", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<InterestResult> request = new ApiRequest<InterestResult>(builder.getQueryUrl(), new InterestResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 保存用户在启动时选择的标签
     *
     * @param source
     * @param tids
     * @param callback
     */
    public static void saveAppStartTags(String source, ArrayList<Long> tids, ApiCallback<BooleanResult> callback) {
        // Joins the tag ids into one tags string with the same comma rule as getPostMetas: [3, 8]
        // becomes "3,8", and an empty list sends "".
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "appstartsave", AppState.currentVersion);
        StringBuilder tid = new StringBuilder();
        for (Long tag : tids) {
            tid.append(tag.longValue());
            tid.append(",");
        }
        String tt = tid.toString();
        // The trim is skipped for an empty list, since substring(0, -1) would throw; a null list
        // or null element fails earlier with NullPointerException.
        if (tt.length() > 0) {
            tt = tt.substring(0, tt.length() - 1);
        }

        builder.addParam("s", source);
        builder.addParam("tags", tt);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 批量关注
     *
     * @param source
     * @param tids
     * @param callback
     */
    public static void batchFollowTags(String source, ArrayList<Long> tids, ApiCallback<BooleanResult> callback) {
        // Same tags join as saveAppStartTags, sent to "tagbatchfollow"; [3, 8] becomes "3,8".
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "tagbatchfollow", AppState.currentVersion);

        StringBuilder tid = new StringBuilder();
        for (Long tag : tids) {
            tid.append(tag.longValue());
            tid.append(",");
        }
        String tt = tid.toString();
        // As in the other joins, only a non-empty string loses its last character, the trailing
        // comma.
        if (tt.length() > 0) {
            tt = tt.substring(0, tt.length() - 1);
        }

        builder.addParam("s", source);
        builder.addParam("tags", tt);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取屏蔽标签列表
     *
     * @param source
     * @param postId
     * @param callback
     */
    public static void getBlockTagsList(String source, long postId, ApiCallback<TopicsResult> callback) {
        // GET to "blocktagslist" keyed by post_id; blockTags later sends the chosen ids back with
        // the same post_id.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("blocktagslist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * POST to "blocktags" that sends post_id along with the comma-joined tag ids; [4, 9] becomes
     * "4,9", and an empty list sends "".
     */
    public static void blockTags(String source, long postId, ArrayList<Long> tids, ApiCallback<BooleanResult> callback) {
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "blocktags", AppState.currentVersion);

        StringBuilder tid = new StringBuilder();
        for (Long tag : tids) {
            tid.append(tag.longValue());
            tid.append(",");
        }
        String tt = tid.toString();
        // The length check guards the substring call for an empty list; for [4] the text "4,"
        // becomes "4".
        if (tt.length() > 0) {
            tt = tt.substring(0, tt.length() - 1);
        }

        builder.addParam("s", source);
        builder.addParam("post_id", postId);
        builder.addParam("tags", tt);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取热门标签
     *
     * @param source
     * @param callback
     */
    public static void getHotTags(String source, ApiCallback<TopicsResult> callback) {
        // GET to "hottags" with s and t; getHotTags2 requests "hottags2" with the same parameters
        // and result type.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("hottags", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取学园频道列表
     *
     * @param source
     * @param callback
     */
    public static void getXueyuanTags(String source, ApiCallback<TopicsResult> callback) {
        // Parameterless apart from s and t; the reply is read as TopicsResult.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("xueyuantags", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取学园频道元数据
     *
     * @param source
     * @param callback
     */
    public static void getXueyuanTagMetas(String source, ApiCallback<TopicMetasResult> callback) {
        // Same parameters as getXueyuanTags, but the reply is read as TopicMetasResult.
        ApiRequestBuilder<TopicMetasResult> builder = new ApiRequestBuilder<TopicMetasResult>("xueyuantagsmeta", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicMetasResult> request = new ApiRequest<TopicMetasResult>(builder.getQueryUrl(), new TopicMetasResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取开放频道列表
     *
     * @param source
     * @param callback
     */
    public static void getXueyuanOpenTags(String source, ApiCallback<TopicsResult> callback) {
        // Same request shape and result type as getXueyuanTags, sent to "xueyuanopentags".
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("xueyuanopentags", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取展示的标签列表
     *
     * @param source
     * @param callback
     */
    public static void getTagShowList(String source, ApiCallback<TopicsResult> callback) {
        // GET to "tagshowlist" with only s and t.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("tagshowlist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取标签分类
     *
     * @param source
     * @param callback
     */
    public static void getTagCategories(String source, ApiCallback<TopicTagsResult> callback) {
        // Reply read as TopicTagsResult, the same type getTagCats uses.
        ApiRequestBuilder<TopicTagsResult> builder = new ApiRequestBuilder<TopicTagsResult>("tagcategorys", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicTagsResult> request = new ApiRequest<TopicTagsResult>(builder.getQueryUrl(), new TopicTagsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取热门标签2
     *
     * @param source
     * @param callback
     */
    public static void getHotTags2(String source, ApiCallback<TopicsResult> callback) {
        // Differs from getHotTags only in the endpoint name "hottags2".
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("hottags2", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取某分类下面的Tag
     *
     * @param source
     * @param type
     * @param callback
     */
    public static void getTagCategoriesList(String source, String type, ApiCallback<TopicsResult> callback) {
        // type is forwarded as given under type.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("tagcategoryslist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("type", type);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得标签排行榜列表
     *
     * @param source
     * @param callback
     */
    public static void getTagRankList(String source, ApiCallback<TopicsResult> callback) {
        // GET to "tagranklist" with only s and t; the reply is read as TopicsResult.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("tagranklist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取tag新鲜圈
     *
     * @param source
     * @param callback
     */
    public static void getTagFreshList(String source, ApiCallback<TopicsResult> callback) {
        // Same request shape as getTagRankList, sent to "tagfreshlist".
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("tagfreshlist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得更多标签列表
     *
     * @param source
     * @param page
     * @param count
     * @param callback
     */
    public static void getTagMoreList(String source, int page, int count, ApiCallback<TopicsResult> callback) {
        // Paged with page and count, both ints, forwarded without range checks.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("tagmorelist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("page", page);
        builder.addParam("count", count);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取标签集合下面的tag列表
     *
     * @param source
     * @param group_id
     * @param callback
     */
    public static void getTagGroupTags(String source, int group_id, ApiCallback<TopicsResult> callback) {
        // group_id is an int here, unlike the long ids used elsewhere, so a value above
        // Integer.MAX_VALUE cannot be passed.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("taggrouptags", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("group_id", group_id);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 首页频道列表
     *
     * @param source
     * @param callback
     */
    public static void getTagLine(String source, ApiCallback<TopicsResult> callback) {
        // GET to "tagline" with s and t; the reply is read as TopicsResult.
        ApiRequestBuilder<TopicsResult> builder = new ApiRequestBuilder<TopicsResult>("tagline", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicsResult> request = new ApiRequest<TopicsResult>(builder.getQueryUrl(), new TopicsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取标签集合的信息
     *
     * @param source
     * @param group_id
     * @param callback
     */
    public static void getTagGroupInfo(String source, int group_id, ApiCallback<TopicResult> callback) {
        // Takes the same int group_id as getTagGroupTags but expects a single TopicResult.
        ApiRequestBuilder<TopicResult> builder = new ApiRequestBuilder<TopicResult>("taggroupinfo", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("group_id", group_id);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<TopicResult> request = new ApiRequest<TopicResult>(builder.getQueryUrl(), new TopicResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取分类推荐链接列表
     *
     * @param source
     * @param type
     * @param callback
     */
    public static void getTagCategoriesHotLinks(String source, String type, ApiCallback<HotLinkBoxResult> callback) {
        // type is forwarded as in getTagCategoriesList, but the reply is read as HotLinkBoxResult.
        ApiRequestBuilder<HotLinkBoxResult> builder = new ApiRequestBuilder<HotLinkBoxResult>("tagcategorysshulink", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("type", type);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<HotLinkBoxResult> request = new ApiRequest<HotLinkBoxResult>(builder.getQueryUrl(), new HotLinkBoxResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取热门区域
     *
     * @param source
     * @param callback
     */
    public static void getHotAreas(String source, ApiCallback<HotPostBoxesResult> callback) {
        // GET to "hotarea" with s and t; the reply is read as HotPostBoxesResult.
        ApiRequestBuilder<HotPostBoxesResult> builder = new ApiRequestBuilder<HotPostBoxesResult>("hotarea", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<HotPostBoxesResult> request = new ApiRequest<HotPostBoxesResult>(builder.getQueryUrl(), new HotPostBoxesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 登录
     *
     * @param type
     * @param accessToken
     * @param source
     * @param callback
     */
    public static void login(String type, String accessToken, String source, ApiCallback<LoginResult> callback) {
        // Login goes through the GET path, so type and access_token become query parameters built
        // by buildQueryUrl, followed by t.
        ApiRequestBuilder<LoginResult> builder = new ApiRequestBuilder<LoginResult>("login", AppState.currentVersion);
        builder.addParam("type", type);
        builder.addParam("access_token", accessToken);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<LoginResult> request = new ApiRequest<LoginResult>(builder.getQueryUrl(), new LoginResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 刷新微信token
     *
     * @param appId
     * @param refreshToken
     * @param callback
     */
    public static void refreshWeChatToken(String appId, String refreshToken, final ApiCallback<WeChatOauth> callback) {
        // Builds the refresh URL by plain concatenation: appId and refreshToken are appended
        // exactly as given, without URL encoding, so a value containing & or = would change the
        // query, and callers must pass values that need no encoding.
        StringBuilder tokenUrl = new StringBuilder();
        tokenUrl.append("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=");
        tokenUrl.append(appId);
        tokenUrl.append("&grant_type=refresh_token&refresh_token=");
        tokenUrl.append(refreshToken);
        // Volley's StringRequest built with this constructor issues a GET. A failed request
        // reaches callback through onErrorResponse.
        StringRequest request = new StringRequest(tokenUrl.toString(), new Response.Listener<String>() {

            // Runs only when Volley delivers a successful response body as text.
            @Override
            public void onResponse(String response) {
                // With a null callback the body is dropped without being parsed.
                if (callback != null) {
                    // The body is copied into a new String before parsing.
                    String result = new String(response);
                    Gson gson = new Gson();
                    // Gson maps the JSON field names onto WeChatOauth's fields. A body that is not
                    // valid JSON makes fromJson throw JsonSyntaxException inside this listener,
                    // and that exception does not reach onErrorResponse.
                    WeChatOauth weOauth = gson.fromJson(result, WeChatOauth.class);
                    callback.onResponse(weOauth);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are forwarded unchanged as a VolleyError, but only when
                // a callback was given.
                if (callback != null) {
                    callback.onErrorResponse(error);
                }
            }
        });
        // This request bypasses ApiRequestBuilder: it is added to the queue directly, receives no
        // applyRetryPolicy, so Volley's default retry policy for the request applies, and it does
        // not carry s, t or AppState.currentVersion.
        RequestQueueHolder.getInstance(AppContextHolder.getContext()).addRequest(request);
    }

    /**
     * GET to "search2"; unlike the other search calls, which are POSTs, the keywords go in the
     * query string, so they are percent-encoded here first.
     */
    public static void search(String source, String kwds, ApiCallback<SearchResult> callback) {
        ApiRequestBuilder<SearchResult> builder = new ApiRequestBuilder<SearchResult>("search2", AppState.currentVersion);
        try {
            builder.addParam("s", source);
            // URLEncoder uses form encoding: "a b" becomes "a+b", and each non-ASCII character
            // becomes the %XX form of its UTF-8 bytes. A null kwds throws NullPointerException,
            // which this catch does not handle.
            builder.addParam("str", URLEncoder.encode(kwds, "UTF-8"));
            // markEncoded is called with the same key "str" right after its encoded value is
            // added, so the two calls must stay together.
            builder.markEncoded("str");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, s would already be added and only str would be missing from the query.
            e.printStackTrace();
        }
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<SearchResult> request = new ApiRequest<SearchResult>(builder.getQueryUrl(), new SearchResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得搜索关键字
     *
     * @param source
     * @param kwds
     * @param callback
     */
    public static void getSearchSuggestions(String source, String kwds, ApiCallback<SearchKeywordsResult> callback) {
        // POST to "search_suggestion"; the keywords are sent under wd as the raw text, since this
        // path gives the parameter collection to PostApiRequest instead of building a query
        // string.
        ApiRequestBuilder<SearchKeywordsResult> builder = new ApiRequestBuilder<SearchKeywordsResult>(Request.Method.POST, "search_suggestion",
                AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("wd", kwds);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<SearchKeywordsResult> request = new PostApiRequest<SearchKeywordsResult>(builder.getUrl(), builder.getParams(), new SearchKeywordsResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 搜索tag
     *
     * @param source
     * @param kwds
     * @param callback
     */
    public static void searchTags(String source, String kwds, ApiCallback<SearchTopicsResult> callback) {
        // Same raw wd handling as getSearchSuggestions, sent to "search_tag" and read as
        // SearchTopicsResult.
        ApiRequestBuilder<SearchTopicsResult> builder = new ApiRequestBuilder<SearchTopicsResult>(Request.Method.POST, "search_tag", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("wd", kwds);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<SearchTopicsResult> request = new PostApiRequest<SearchTopicsResult>(builder.getUrl(), builder.getParams(), new SearchTopicsResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 搜索文章
     *
     * @param source
     * @param kwds
     * @param page
     * @param callback
     */
    public static void searchArticles(String source, String kwds, int page, ApiCallback<SearchPostsResult> callback) {
        // Adds a page number to the search; page is forwarded without checks, and the reply is
        // read as SearchPostsResult.
        ApiRequestBuilder<SearchPostsResult> builder = new ApiRequestBuilder<SearchPostsResult>(Request.Method.POST, "search_article", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("wd", kwds);
        builder.addParam("page", page);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<SearchPostsResult> request = new PostApiRequest<SearchPostsResult>(builder.getUrl(), builder.getParams(), new SearchPostsResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获取未读消息
     *
     * @param source
     * @param callback
     */
    public static void getMessageStat(String source, ApiCallback<MessageStatResult> callback) {
        // GET to "messagenew" with only s and t; the reply is read as MessageStatResult.
        ApiRequestBuilder<MessageStatResult> builder = new ApiRequestBuilder<MessageStatResult>("messagenew", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<MessageStatResult> request = new ApiRequest<MessageStatResult>(builder.getQueryUrl(), new MessageStatResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取消息列表
     *
     * @param source
     * @param tail_id
     * @param callback
     */
    public static void getMessages(String source, long tail_id, ApiCallback<MessagesResult> callback) {
        // Paged by tail_id only, with no head_id, unlike the post feeds.
        ApiRequestBuilder<MessagesResult> builder = new ApiRequestBuilder<MessagesResult>("messagelist", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("tail_id", tail_id);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<MessagesResult> request = new ApiRequest<MessagesResult>(builder.getQueryUrl(), new MessagesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 检查更新
     *
     * @param source
     * @param callback
     */
    public static void checkUpdate(String source, ApiCallback<AppResult> callback) {
        // device is fixed to "android" here, not passed by the caller; the app version reaches the
        // request only through AppState.currentVersion on the builder.
        ApiRequestBuilder<AppResult> builder = new ApiRequestBuilder<AppResult>("update", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("device", "android");
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<AppResult> request = new ApiRequest<AppResult>(builder.getQueryUrl(), new AppResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 热门游戏列表
     *
     * @param source
     * @param callback
     */
    public static void getHotGames(String source, ApiCallback<H5GamesResult> callback) {
        // GET to "gamehot" with only s and t; the reply is read as H5GamesResult.
        ApiRequestBuilder<H5GamesResult> builder = new ApiRequestBuilder<H5GamesResult>("gamehot", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<H5GamesResult> request = new ApiRequest<H5GamesResult>(builder.getQueryUrl(), new H5GamesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 已玩游戏列表
     *
     * @param source
     * @param callback
     */
    public static void getPlayedGames(String source, ApiCallback<H5GamesResult> callback) {
        // Same shape and result type as getHotGames, sent to "gameplayed".
        ApiRequestBuilder<H5GamesResult> builder = new ApiRequestBuilder<H5GamesResult>("gameplayed", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<H5GamesResult> request = new ApiRequest<H5GamesResult>(builder.getQueryUrl(), new H5GamesResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 玩游戏
     *
     * @param source
     * @param game_id
     * @param callback
     */
    public static void playGame(String source, long game_id, ApiCallback<BooleanResult> callback) {
        // POST to "gameplay" with game_id; one attempt only, per applyRetryPolicy.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "gameplay", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("game_id", game_id);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 获得用户的选项
     *
     * @param source
     * @param callback
     */
    public static void getOptions(String source, ApiCallback<OptionResult> callback) {
        // GET to "option" with s and t; the reply is read as OptionResult.
        ApiRequestBuilder<OptionResult> builder = new ApiRequestBuilder<OptionResult>("option", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<OptionResult> request = new ApiRequest<OptionResult>(builder.getQueryUrl(), new OptionResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获得七牛token
     *
     * @param source
     * @param callback
     */
    public static void getQiniuToken(String source, ApiCallback<QiniuTokenResult> callback) {
        // GET to "token" with s and t; the reply is read as QiniuTokenResult.
        ApiRequestBuilder<QiniuTokenResult> builder = new ApiRequestBuilder<QiniuTokenResult>("token", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<QiniuTokenResult> request = new ApiRequest<QiniuTokenResult>(builder.getQueryUrl(), new QiniuTokenResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 解析视频
     *
     * @param source
     * @param post_id
     * @param callback
     */
    public static void parseVideo(String source, long post_id, ApiCallback<VideoParseResult> callback) {
        // post_id is sent as a number even when 0 or negative, unlike getMoreVideoPosts.
        ApiRequestBuilder<VideoParseResult> builder = new ApiRequestBuilder<VideoParseResult>("parsevideo", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", post_id);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<VideoParseResult> request = new ApiRequest<VideoParseResult>(builder.getQueryUrl(), new VideoParseResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 获取更多视频
     *
     * @param source
     * @param post_id
     * @param callback
     */
    public static void getMoreVideoPosts(String source, long post_id, ApiCallback<MorePostsResult> callback) {
        // A positive post_id is sent as its decimal text, and 0 or below becomes an empty string:
        // 77 is sent as "77", 0 as "".
        ApiRequestBuilder<MorePostsResult> builder = new ApiRequestBuilder<MorePostsResult>("morevideo", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("post_id", post_id > 0 ? ("" + post_id) : "");
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<MorePostsResult> request = new ApiRequest<MorePostsResult>(builder.getQueryUrl(), new MorePostsResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 请求修改用户昵称
     *
     * @param source
     * @param display_name
     * @param new_name
     * @param callback
     */
    public static void changeName(String source, String display_name, String new_name, ApiCallback<BooleanResult> callback) {
        // Both the current display_name and the new_name are sent; neither is validated or trimmed
        // here.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "changename", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("display_name", display_name);
        builder.addParam("new_name", new_name);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 请求修改用户头像
     *
     * @param source
     * @param avatar
     * @param callback
     */
    public static void changeAvatar(String source, String avatar, ApiCallback<BooleanResult> callback) {
        // avatar is forwarded as given; a caller typically supplies an uploaded image's address.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "changeavatar", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("avatar", avatar);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 记录设备信息
     *
     * @param source
     * @param gender
     * @param callback
     */
    public static void recordDevice(String source, String gender, ApiCallback<BooleanResult> callback) {
        // POST to "devicerecord" with only gender besides s and t.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "devicerecord", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("gender", gender);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 开机广告
     *
     * @param source
     * @param callback
     */
    public static void getLoadPageAdvert(String source, ApiCallback<AdvertResult> callback) {
        ApiRequestBuilder<AdvertResult> builder = new ApiRequestBuilder<AdvertResult>("loadpageadv", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("t", builder.getTimestamp());

        builder.buildQueryUrl();
        ApiRequest<AdvertResult> request = new ApiRequest<AdvertResult>(builder.getQueryUrl(), new AdvertResult(), callback);
        builder.setRequest(request);
        builder.send();
    }

    /**
     * 注册推送设备
     *
     * @param source
     * @param device_token
     * @param device_type
     * @param action
     * @param callback
     */
    public static void registerDevice(String source, String device_token, String device_type, String action, ApiCallback<BooleanResult> callback) {
        // device_token, device_type and action are forwarded unchanged; action is a free string,
        // not checked against any set of values.
        ApiRequestBuilder<BooleanResult> builder = new ApiRequestBuilder<BooleanResult>(Request.Method.POST, "deviceregister", AppState.currentVersion);
        builder.addParam("s", source);
        builder.addParam("device_token", device_token);
        builder.addParam("device_type", device_type);
        builder.addParam("action", action);
        builder.addParam("t", builder.getTimestamp());

        PostApiRequest<BooleanResult> request = new PostApiRequest<BooleanResult>(builder.getUrl(), builder.getParams(), new BooleanResult(), callback);
        builder.setRequest(applyRetryPolicy(request));
        builder.send();
    }

    /**
     * 取消所有请求
     */
    public static void cancelRequests() {
        // Takes no tag or filter, so what it cancels is whatever RequestQueueHolder.cancelAll
        // covers, not only the requests of one screen.
        RequestQueueHolder.cancelAll();
    }

}
