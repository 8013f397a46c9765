/*
 * Resolves a Post's playable video address and reports the outcome to one registered Callback on
 * the main thread. parseVideo asks DailyApi for a parse result, and notifyParseComplete runs the
 * rest as a BackgroundTask that chooses webview or native player. For the player path it rewrites
 * file URLs using text cut from extra responses fetched with HttpHelper.httpGet. With a callback
 * set, any failure after the API reply ends in onParseError. The instance is a lazily created
 * singleton whose Handler and callback are shared by all calls.
 */
package com.drarario.daily.ui.videoplayer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.drarario.daily.FSMain;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.VideoParseResult;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.active.ActiveDetailFragment;
import com.drarario.daily.ui.home.TransformListFragment;
import com.drarario.daily.ui.topic.TopicFragment;
import com.drarario.daily.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoParser {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile VideoParser instance;

    private static final String TAG = VideoParser.class.getSimpleName();
    private static final String URL_TAG = TAG + ".URL";

    /**
     * Single listener: setCallback replaces it, and while it is null, parse results are dropped
     * without any notification.
     */
    private Callback callback;
    /**
     * Bound to the main looper, so every Callback method runs on the UI thread, whichever thread
     * the parse finished on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private VideoParser() {
    }

    public static VideoParser getInstance() {
        if (null == instance) {
            synchronized (VideoParser.class) {
                if (instance == null) {
                    instance = new VideoParser();
                }
            }
        }
        return instance;
    }

    /**
     * Drops posts still pending on mainHandler so no callback fires afterwards. Clearing the
     * singleton makes the next getInstance build a fresh instance with no callback.
     */
    public void release() {
        releaseAllVideos();
        mainHandler.removeCallbacksAndMessages(null);
        if (null != instance) {
            instance = null;
        }
    }

    public void releaseAllVideos() {
        // Exceptions from the player library are printed and swallowed so lifecycle code calling
        // this does not fail.
        try {
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches className case-insensitively against four simple class names. "topicfragment"
     * releases videos like "TopicFragment"; any other name, or null, does nothing.
     */
    public void releaseAtLifecycle(String className) {
        boolean isTransformListRelease = TransformListFragment.class.getSimpleName().equalsIgnoreCase(className);
        boolean isActiveDetailRelease = ActiveDetailFragment.class.getSimpleName().equalsIgnoreCase(className);
        boolean isTopicRelease = TopicFragment.class.getSimpleName().equalsIgnoreCase(className);
        boolean isMainRelease = FSMain.class.getSimpleName().equalsIgnoreCase(className);
        if (isTransformListRelease || isActiveDetailRelease || isTopicRelease || isMainRelease) {
            releaseAllVideos();
            Logger.debug(TAG, "releaseVideoPlayerAtLifeCycle, at " + className);
        }
    }

    /**
     * A null post is ignored. An API error, or a reply without data, is passed on as a failure;
     * only a reply with data counts as success.
     */
    public void parseVideo(final Post post) {
        if (null != post) {
            String token = UserManager.getInstance().getToken();
            DailyApi.parseVideo(token, post.id, new ApiCallback<VideoParseResult>() {
                @Override
                public void onError(VolleyError error) {
                    notifyParseComplete(false, null, post, error);
                }

                @Override
                public void onResponse(VideoParseResult videoResult) {
                    if (null != videoResult && null != videoResult.data) {
                        notifyParseComplete(true, videoResult.data, post, null);
                    } else {
                        notifyParseComplete(false, null, post, null);
                    }
                }
            });
        }
    }

    /**
     * With no callback set, nothing runs and e is only printed. The work is a BackgroundTask
     * because the player path may make blocking HTTP calls through handleParsedData.
     */
    private void notifyParseComplete(final boolean successed, final VideoParseResult.Data data, final Post post, Exception e) {
        if (null != e) {
            e.printStackTrace();
        }

        if (null != callback) {
            TaskManager.submit(new BackgroundTask() {
                @Override
                protected void execute() {
                    try {
                        if (successed && null != data) {
                            // 分类log
                            Logger.debug(URL_TAG, "Type: " + data.type);
                            int playerType = 0;
                            // Webview is tested first, so data reporting both types is handled as
                            // webview; a type matching neither leaves playerType 0 and raises a
                            // parse error.
                            if (data.isWebviewType()) {
                                playerType = 2;
                            } else if (data.isPlayerType()) {
                                playerType = 1;
                            }
                            switch (playerType) {
                                case 1:
                                    // URLs are rewritten in place before the notification, so the
                                    // player is given the final address of the first file.
                                    handleParsedData(data);
                                    notifyPlayerCallback(data, post);
                                    break;
                                case 2:
                                    notifyWebviewCallback(data, post);
                                    break;
                                default:
                                    throwParseError("无匹配类型异常");
                                    break;
                            }
                        } else {
                            Logger.error("Task", "notifyVideoParseComplete, parse video failed.");
                            throwParseError("successed = " + successed + ", VideoParseResult.Data is null.");
                        }
                    } catch (VideoParserException e1) {
                        // Both catches lead to the same error callback; IOExceptions from the HTTP
                        // fetches arrive through the general catch.
                        e1.printStackTrace();
                        notifyExceptionCallback(data, post);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        notifyExceptionCallback(data, post);
                    }
                }
            });
        }

    }

    /**
     * Requires a detail that is valid and has a result with files, and throws VideoParserException
     * otherwise.
     * There are two passes: the detail-level replace runs first, then the per-file methods run on
     * the URLs it produced, so one file may be rewritten twice.
     */
    private void handleParsedData(VideoParseResult.Data data) throws VideoParserException, Exception {
        if (!data.hasDetail()) {
            throwParseError("");
            return;
        }

        if (!data.detail.isValid()) {
            throwParseError("");
            return;
        }

        if (!data.detail.hasResult()) {
            throwParseError("");
            return;
        }

        if (!data.detail.result.hasFiles()) {
            throwParseError("");
            return;
        }

        Logger.debug(URL_TAG, "================未作任何解析URL=====================");
        Logger.debug(URL_TAG, data.detail.result.getFileUrls());
        Logger.debug(TAG, "================未作任何解析结果=====================");
        Logger.debug(TAG, data.toString());

        VideoParseResult.DataDetailResult detailResult = data.detail.result;

        // The booleans returned by both passes only decide whether an intermediate debug log is
        // written; they affect neither the URLs nor the callbacks.
        if (detailResult.hasMethod()) {
            boolean isVideoParseDetailNeedNotify = applyDetailReplaces(data.detail);
            if (isVideoParseDetailNeedNotify) {
                Logger.debug(TAG, "================第一次解析结果=====================");
                Logger.debug(TAG, data.toString());
            }

        }

        if (detailResult.hasFiles()) {
            boolean isVideoParseResultNeedNotify = applyFileReplaces(detailResult);
            if (isVideoParseResultNeedNotify) {
                Logger.debug(TAG, "================第二次解析结果=====================");
                Logger.debug(TAG, data.toString());
            }
        }

        Logger.debug(TAG, "================最终解析结果=====================");
        Logger.debug(TAG, data.toString());

        Logger.debug(URL_TAG, "================最终解析URL=====================");
        Logger.debug(URL_TAG, data.detail.result.getFileUrls());
    }

    /**
     * method 为 replace 时，请求 api 并用截取的内容替换各文件地址中的占位部分
     */
    private boolean applyDetailReplaces(VideoParseResult.DataDetail detail) throws VideoParserException, Exception {
        // Returns true whenever method is "replace", even if no api or replaces were given or
        // nothing matched; any other method leaves URLs untouched and returns false.
        boolean isNeedNotify = false;
        if (null == detail || !detail.hasResult()) {
            return isNeedNotify;
        }
        if (!(detail.result.hasFiles() && detail.result.hasMethod())) {
            return isNeedNotify;
        }
        if ("replace".equalsIgnoreCase(detail.result.method)) {
            VideoParseResult.StubMethodReplaces replaces = detail.result.replaces;
            if (null != replaces && detail.result.hasApi()) {
                // One fetch of the detail api serves every replace entry and every file; its
                // IOException propagates to the catch in notifyParseComplete's task.
                String response = HttpHelper.httpGet(detail.result.api);
                Logger.debug(TAG, "parseCDNNode response: " + response);
                for (VideoParseResult.StubMethodReplace replace : replaces) {
                    if ("substr".equalsIgnoreCase(replace.method)) {
                        // 第二次截取内容
                        String replaceResult = substrBetween(response, replace.left, replace.right);
                        if (!TextUtils.isEmpty(replaceResult)) {
                            for (VideoParseResult.DataDetailResultFile file : detail.result.files) {
                                file.url = file.url.replace(file.place, replaceResult);
                            }
                        }
                    }
                }
            }
            isNeedNotify = true;
        }
        return isNeedNotify;
    }

    /**
     * 按各文件的 method（replace 或 substr）请求 api 并更新文件地址
     */
    private boolean applyFileReplaces(VideoParseResult.DataDetailResult result) throws VideoParserException, Exception {
        // Returns true whenever files exist, changed or not. "replace" edits only the placeholder
        // inside a file's url, while "substr" swaps in the extracted text as the whole url; any
        // other method leaves the file alone.
        boolean isNeedNotify = false;

        if (null != result && result.hasFiles()) {
            for (VideoParseResult.DataDetailResultFile file : result.files) {
                boolean isReplacePrev = "replace".equalsIgnoreCase(file.method);
                boolean isReplaceSubs = "substr".equalsIgnoreCase(file.method);
                if (isReplacePrev) {
                    VideoParseResult.StubMethodReplaces replaces = file.replaces;
                    if (null != replaces && file.hasApi()) {
                        // Each file with an api triggers its own blocking GET, so the fetches run
                        // one after another inside the background task.
                        String response = HttpHelper.httpGet(file.api);
                        Logger.debug(TAG, "parseCDNNode response: " + response);
                        for (VideoParseResult.StubMethodReplace replace : replaces) {
                            if ("substr".equalsIgnoreCase(replace.method)) {
                                // 第二次截取内容
                                String replaceResult = substrBetween(response, replace.left, replace.right);
                                if (!TextUtils.isEmpty(replaceResult)) {
                                    file.url = file.url.replace(file.place, replaceResult);
                                }
                            }
                        }
                    }
                } else if (isReplaceSubs) {
                    if (file.hasApi()) {
                        String response = HttpHelper.httpGet(file.api);
                        Logger.debug(TAG, "parseCDNNode response: " + response);
                        String replaceResult = substrBetween(response, file.left, file.right);
                        if (!TextUtils.isEmpty(replaceResult)) {
                            // Only a non-empty extraction replaces the url; a failed match keeps
                            // the address produced by the first pass.
                            file.url = replaceResult;
                        }
                    }
                }
            }
            isNeedNotify = true;
        }
        return isNeedNotify;
    }

    /**
     * Example: source "a[x]b", left "[", right "]" gives start 1+1=2, end 3, result "x". The right
     * marker is searched only after the first left, so "]a[x" gives start 3, end -1 and "". An
     * empty or null source also gives "", and a null left or right throws NullPointerException
     * from contains.
     */
    private String substrBetween(String source, String left, String right) throws Exception {
        String target = "";
        if (!TextUtils.isEmpty(source) && source.contains(left) && source.contains(right)) {
            int start = source.indexOf(left) + left.length();
            int end = source.indexOf(right, start);
            if (-1 != start && -1 != end) {
                target = source.substring(start, end);
            }
        }
        Logger.debug(TAG, "substrResultBetweenLeftRight Match Result:\n" + target);
        return target;
    }

    private String regexBetween(String source, String left, String right) {
        String regex = "(?<=" + left + ").*?(?=" + right + ")";
        String target = "";
        Logger.debug(TAG, "Regex Result:\n" + regex);
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(source);
        if (m.find()) {
            target = m.group();
        }
        Logger.debug(TAG, "substrResultBetweenLeftRight Match Result:\n" + target);
        return target;
    }

    /**
     * Mutates the caller's Post on the main thread, setting videolink to the first file's url.
     * onPlayerSelected("player") then precedes onPlayerReady, so listeners see the chosen type
     * first.
     */
    private void notifyPlayerCallback(final VideoParseResult.Data data, final Post post) {
        Logger.debug(URL_TAG, "notifyCallbackNativePlayer. callback is NULL " + (callback == null));
        if (null != callback && null != mainHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post.videolink = data.detail.result.files.get(0).url;
                    Logger.debug(URL_TAG, "notifyCallbackNativePlayer : videolink = " + post.videolink);
                    callback.onPlayerSelected("player", post);
                    callback.onPlayerReady(post);
                }
            });
        }
    }

    /**
     * onWebviewFallback receives data.post from the parse result, not the Post passed to
     * parseVideo, which goes only to onPlayerSelected.
     */
    private void notifyWebviewCallback(final VideoParseResult.Data data, final Post post) {
        Logger.debug(URL_TAG, "notifyCallbackWebview. callback is NULL " + (callback == null));
        if (null != callback && null != mainHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPlayerSelected("webview", post);
                    callback.onWebviewFallback(data.post);
                }
            });
        }
    }

    /**
     * Failures are reported as a webview selection followed by onParseError for the same post;
     * data is not read, so it may be null here.
     */
    private void notifyExceptionCallback(final VideoParseResult.Data data, final Post post) {
        Logger.debug(URL_TAG, "notifyCallbackException. callback is NULL " + (callback == null));
        if (null != callback && null != mainHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPlayerSelected("webview", post);
                    callback.onParseError(post);
                }
            });
        }
    }

    /**
     * Always throws, so a call ends the current parse step, and the exception is caught in
     * notifyParseComplete's task.
     */
    private void throwParseError(String msg) throws VideoParserException {
        throw new VideoParserException(msg);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called on the main thread: onPlayerSelected comes first with "player" or "webview", followed
     * by exactly one of the other three methods.
     */
    public interface Callback {
        void onWebviewFallback(Post post);

        void onPlayerSelected(String sourceURLType, Post post);

        void onPlayerReady(Post post);

        void onParseError(Post post);
    }

    public interface DetailCallback {
        void onParseResult(boolean status, String result);

        void onResultParsed(VideoParseResult.DataDetailResult result);

        void onDetailParsed(VideoParseResult.DataDetail detail);
    }

    /**
     * Empty implementations, so a subclass overrides only the DetailCallback methods it needs.
     */
    public static class DetailCallbackAdapter implements DetailCallback {
        @Override
        public void onParseResult(boolean status, String result) {
        }

        @Override
        public void onResultParsed(VideoParseResult.DataDetailResult result) {
        }

        @Override
        public void onDetailParsed(VideoParseResult.DataDetail detail) {
        }
    }
}
