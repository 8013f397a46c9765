/*
 * Routes in-app action links to screens and actions: handleCallApp strips the app's scheme
 * prefixes, matches the remaining text by prefix, and passes the part after '#' (an id, URL, index
 * or encoded JSON) to one private handler. A json link is URL-decoded and parsed, and its "action"
 * key selects a second set of handlers for sharing, likes, comment replies, download tasks and
 * task pages. Handlers open pages through AppNavigator, call DailyApi asynchronously and report
 * through toasts, and several first check login through UserManager or the MainFragment instance.
 * The class is a lazily created singleton whose listener list, filled by addListener, receives
 * danmu links and comment reply or more-action events. Static helpers build links in the same
 * format, so their output can be fed back into handleCallApp.
 */
package com.drarario.daily.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.DownloadLink;
import com.drarario.daily.api.model.DownloadLinkResult;
import com.drarario.daily.api.model.MaterialPackageDetailResult;
import com.drarario.daily.api.model.PicturesResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.User;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.comment.CommentAdapter;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.photopicker.model.PhotoModel;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.NetworkUtils;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.util.math.RandomUtil;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP内跳转统一处理
 */
public class AppLinkHandler {

	public static final String TAG = AppLinkHandler.class.getSimpleName();

	/**
	 * Stripped from incoming links in handleCallApp and prepended by toOpenUrlLink and
	 * buildPicBrowserLink, so a link built here comes back to the matching dispatch branch.
	 */
	public static final String SCHEME_PREFIX = "drarario://fanshuapp.com?";

	/**
	 * Link-prefix constants are compared with startsWith in handleCallApp against the link after
	 * its scheme is removed. The constants from SHARE onward, plus WEBVIEW, are instead values of
	 * the "action" key inside a json link.
	 */
	public static final String OPEN_URL = "openurl"; // 打开url地址

	public static final String OPEN_USER_DETAIL = "openuserdetail"; // 打开用户详情

	public static final String OPEN_POST_DETAIL = "openpostdetail"; // 打开文章详情

	public static final String OPEN_VIDEO = "openvideo"; // 打开视频文章详情

	public static final String OPEN_PACKAGE = "openpackage"; // 打开素材包详情

	public static final String OPEN_TAG = "opentag"; // 打开标签

	public static final String PIC_BROWSER = "picbrower"; // 浏览图片

	public static final String NEW_CAMERA = "newcamera"; // 打开相机新流程

	public static final String CAMERA = "camera"; // 打开相机老流程

	public static final String WEB_GAME = "webgame"; // 网页游戏

	/**
	 * Not a link prefix: it is the action value that buildWebViewAction writes and that
	 * handleJsonData routes to openWebView.
	 */
	public static final String WEBVIEW = "webview"; // 网页

	public static final String BROWSER = "browser"; // 外部浏览器打开

	public static final String INSTALL = "install"; // APP拉起安装

	public static final String TRIGGER_DANMU = "triggerDanmu";// trigger danmu

	/**
	 * Holds the same string as TASK_LIST_ACTION. As a link prefix it reaches openTaskListLink, and
	 * as a JSON action it reaches openTaskList; both end at the same choice between login and the
	 * task page.
	 */
	public static final String TASK_LIST_SCHEME = "tasklist";// trigger task list

	public static final String JSON = "json"; // 规范JSON链接处理

	public static final String SHARE = "share"; // 分享到各种平台

	public static final String LIKE = "like"; // 喜欢某文章

	public static final String UNLIKE = "unlike"; // 取消喜欢某文章

	public static final String COMMENT_REPLY = "comment_reply"; // 回复

	public static final String UP_COMMENT = "up_comment"; // 赞

	public static final String PAGE_JINGXUAN = "page_jingxuan"; // 进入精选小报

	public static final String BROWSER_IMG = "browser_img"; // 浏览评论图片

	public static final String COIN_VIDEO_TASK = "coin_video_task";// 视频赚钱

	public static final String COIN_MESSAGE = "coin_message";// 赚钱成功信息

	public static final String DOWNLOAD_APP_TASK_START_ACTION = "download_app_task_start";// 下载：开始下载应用

	public static final String DOWNLOAD_APP_TASK_ACTION = "download_app_task";// 下载：完成经验任务

	public static final String TAG_GROUP_ACTION = "taggroup"; // 跳转到专题

	public static final String LOGIN_ACTION = "login";// 需要登录

	public static final String TASK_LIST_ACTION = "tasklist";// 跳转到任务列表

	private static AppLinkHandler instance;

	/**
	 * Creates the handler on first use and returns the same object afterwards.
	 */
	public static AppLinkHandler getInstance() {
		// 单例模式
		if (instance == null) {
			// The null check is repeated inside the lock so that a thread which waited for the
			// lock does not create a second instance.
			synchronized (AppLinkHandler.class) {
				if (instance == null) {
					instance = new AppLinkHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Receivers for danmu links and comment reply or more-action events. addListener keeps
	 * duplicates out, and the notify methods walk the list in registration order.
	 */
	private ArrayList<EmptyLinkListener> listeners = new ArrayList<EmptyLinkListener>();

	private AppLinkHandler() {

	}

	/**
	 * 链接格式 <scheme>://<host>?action#<参数>
	 * 
	 * @param activity
	 * @param actionUrl
	 * @param post
	 * @param configuration
	 */
	public void handleCallApp(final Activity activity, final String actionUrl, final Post post,
			Configuration configuration) {
		Logger.debug(TAG, "dealWithCallApp --> " + actionUrl);
		if (StringUtils.isEmpty(actionUrl)) {
			return;
		}
		// Removes the primary prefix and two alternative scheme prefixes wherever they occur,
		// leaving text such as "openuserdetail#42". A link that carries none of them is matched as
		// it is.
		String curLink = actionUrl.replace(SCHEME_PREFIX, "").replace("appscheme://app.example?", "").replace("myapp://app.example?", "");
		// A link equal to a bare prefix reduces to empty and is ignored.
		if (StringUtils.isEmpty(curLink)) {
			return;
		}
		// Branches are tried in order and the first matching prefix wins; a link that matches none
		// does nothing. Exceptions thrown by a branch, such as a missing '#' part or an unparsable
		// number, are caught below and do not reach the caller.
		try {
			if (curLink.startsWith(OPEN_URL)) {
				String url = "";
				// The limit of 2 keeps any later '#' in the URL: "openurl#A#B" yields "A#B".
				// Without a '#' the URL stays empty, and openUrlFromJson then returns without
				// navigating.
				if (!TextUtils.isEmpty(curLink) && curLink.contains("#")) {
					String[] strSplitUrls = curLink.split("#", 2);
					url = strSplitUrls[1];
				}
				// Wrapping the URL in a webview action lets plain URL links and JSON webview
				// actions share openUrlFromJson.
				openWebView(activity, "", buildWebViewAction(url), post);
			} else if (curLink.startsWith(OPEN_USER_DETAIL)) {
				openUserDetail(activity, curLink);
			} else if (curLink.startsWith(OPEN_POST_DETAIL)) {
				openPostDetail(activity, curLink);
			} else if (curLink.startsWith(OPEN_VIDEO)) {
				openVideoPostDetail(activity, curLink);
			} else if (curLink.startsWith(OPEN_TAG)) {
				openTopic(activity, curLink);
			} else if (curLink.startsWith(PIC_BROWSER)) {
				openPictureBrowser(activity, curLink, post);
			} else if (curLink.startsWith(OPEN_PACKAGE)) {
				openMaterialPackageDetail(curLink);
			} else if (curLink.startsWith(NEW_CAMERA)) {
				openNewCamera(activity, curLink, configuration);
			} else if (curLink.startsWith(CAMERA)) {
				openCamera(activity, curLink, configuration);
			} else if (curLink.startsWith(BROWSER)) {
				openWebBrowser(activity, curLink);
			} else if (curLink.startsWith(TRIGGER_DANMU)) {
				openDanmu(activity, curLink);
			} else if (curLink.startsWith(TASK_LIST_SCHEME)) {
				openTaskListLink(activity, curLink);
			} else if (curLink.startsWith(INSTALL)) {
				installApp(activity, curLink, post);
			} else if (curLink.startsWith(WEB_GAME)) {
				openH5Game(activity, curLink);
			} else if (curLink.startsWith(JSON)) {
				handleJsonData(activity, curLink, post);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 业务方法
	 * 
	 * @param activity
	 * @param curLink
	 * @param post
	 */
	private void handleJsonData(final Activity activity, final String curLink, final Post post) {
		// 1:获取json数据
		JSONObject actionObject = null;
		Logger.debug(TAG, "getJsonData -> " + curLink);
		// Only the text between the first and second '#' is used, so the JSON must arrive
		// URL-encoded. It is decoded as UTF-8 before parsing.
		String[] params = curLink.split("#");
		String jsonData;
		try {
			if (params.length > 1) {
				jsonData = URLDecoder.decode(params[1], "UTF-8");
			} else {
				jsonData = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonData = null;
		}
		Log.d(TAG, jsonData.toString());
		try {
			actionObject = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 2:跳转数据中具体的操作
		try {
			// The "action" key picks the handler. LIKE and UNLIKE share handleLikeAction, which
			// reads the action again to tell them apart. A missing key throws JSONException, which
			// is caught below, and an unknown value matches no branch; in both cases no handler
			// runs.
			if (SHARE.equals(actionObject.getString("action"))) {
				shareToPlatform(activity, actionObject, post);
			} else if (LIKE.equals(actionObject.getString("action"))) {
				handleLikeAction(activity, actionObject, post);
			} else if (UNLIKE.equals(actionObject.getString("action"))) {
				handleLikeAction(activity, actionObject, post);
			} else if (COMMENT_REPLY.equals(actionObject.getString("action"))) {
				handleCommentReply(activity, actionObject, post);
			} else if (PAGE_JINGXUAN.equals(actionObject.getString("action"))) {
				openJingXuanPage(activity);
			} else if (WEBVIEW.equals(actionObject.getString("action"))) {
				openWebView(activity, "", actionObject, post);
			} else if (TASK_LIST_ACTION.equals(actionObject.getString("action"))) {
				openTaskList(activity, actionObject, post);
			} else if (COIN_VIDEO_TASK.equals(actionObject.getString("action"))) {
				openVideoCoinTask(activity, actionObject, post);
			} else if (COIN_MESSAGE.equals(actionObject.getString("action"))) {
				openCoinMessage(activity, actionObject, post);
			} else if (LOGIN_ACTION.equals(actionObject.getString("action"))) {
				openLogin(activity, actionObject, post);
			} else if (TAG_GROUP_ACTION.equals(actionObject.getString("action"))) {
				openTagGroup(activity, actionObject, post);
			} else if (BROWSER_IMG.equals(actionObject.getString("action"))) {
				openCommentImagesBrowser(activity, actionObject, post);
			} else if (DOWNLOAD_APP_TASK_ACTION.equals(actionObject.getString("action"))) {
				completeDownloadTask(activity, actionObject, post);
			} else if (DOWNLOAD_APP_TASK_START_ACTION.equals(actionObject.getString("action"))) {
				startDownloadTask(activity, actionObject, post);
			} else if (UP_COMMENT.equals(actionObject.getString("action"))) {
				handleUpComment(activity, actionObject, post);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始下载应用任务
	 * 
	 * @param activity
	 * @param actionObject
	 * @param post
	 */
	private void startDownloadTask(final Activity activity, final JSONObject actionObject, final Post post) {
		String mPackageName = "";
		try {
			// If package_name is absent, the name stays empty, the installed check is skipped, and
			// the link request is sent with an empty name.
			mPackageName = actionObject.getString("package_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request carries the network type, the screen size as width_height (for example
		// "1080_1920"), the density dpi, the device id, the OS version, the channel and the app
		// version.
		String options = NetworkUtils.getNetworkType(activity);
		String px = String.valueOf(ScreenUtils.getScreenWidth(activity)) + "_"
				+ String.valueOf(ScreenUtils.getScreenHeight((Context) activity));
		String dpi = String.valueOf(ScreenUtils.getDensityDpi(activity));

		String imei = String.valueOf(DeviceUtils.getImei());
		String osv = String.valueOf(DeviceUtils.getOsVersion());
		String channel = AppInfo.getChannel();
		String versionName = AppInfo.getVersionName();

		// An app that is already installed counts as done: only the success toast shows and no
		// request is made.
		if (!TextUtils.isEmpty(mPackageName) && AppInfo.isInstalled(mPackageName)) {// 判断是否已安装
			ToastUtil.show(R.string.s_user_exp_task_succ);
		} else {
			DailyApi.getBaiduAppLink(UserManager.getInstance().getToken(), mPackageName, options, px, dpi, imei, osv, "",
					channel, versionName, new ApiCallback<DownloadLinkResult>() {
						@Override
						public void onSuccess(DownloadLinkResult dlr) {
							// Only a result carrying linkData opens the dialog. A missing body and
							// a network error both end in the data-error toast.
							if (null != dlr && null != dlr.linkData) {
								showDownloadDialog(activity, dlr.linkData);
							} else {
								ToastUtil.show(R.string.s_user_exp_task_data_error);
							}
						}

						@Override
						public void onError(VolleyError error) {
							ToastUtil.show(R.string.s_user_exp_task_data_error);
						}
					});
		}
	}

	/**
	 * Asks the user to confirm before downloading. Only the positive button acts; neutral and
	 * negative clicks do nothing beyond what DialogUtils does with the dialog.
	 */
	private void showDownloadDialog(final Activity activity, final DownloadLink downloadLink) {
		DialogUtils.showSimpleAlertDialog(activity, 2,
				"下载并安装后，即可领取经验", true, new DialogUtils.DialogButtonListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						// An empty link makes the confirm button do nothing. The download manager
						// takes a Post, so a throwaway one is built with a random id from
						// RandomUtil and the link's title.
						if (!StringUtils.isEmpty(downloadLink.link)) {
							Post iPost = new Post();
							iPost.id = RandomUtil.nextInt(1, Integer.MAX_VALUE);
							iPost.title = downloadLink.title;
							DownloadManager.getInstance().download(iPost, downloadLink.link,
									0);
						}
					}

					@Override
					public void onNeutralClick(Dialog dialog) {
					}

					@Override
					public void onNegativeClick(Dialog dialog) {
					}
				});

	}

	/**
	 * 上报下载应用任务
	 * 
	 * @param activity
	 * @param actionObject
	 * @param post
	 */
	private void completeDownloadTask(final Activity activity, final JSONObject actionObject, final Post post) {
		String mPackageName = "";
		String mSource = "";
		String mTaskId = "";
		String options = NetworkUtils.getNetworkType(activity);
		String px = String.valueOf(ScreenUtils.getScreenWidth(activity)) + "_"
				+ String.valueOf(ScreenUtils.getScreenHeight((Context) activity));
		String dpi = String.valueOf(ScreenUtils.getDensityDpi(activity));

		String imei = String.valueOf(DeviceUtils.getImei());
		String osv = String.valueOf(DeviceUtils.getOsVersion());
		String channel = AppInfo.getChannel();
		String versionName = AppInfo.getVersionName();
		// All three keys are read in one try block, so a missing key leaves it and every key after
		// it empty. Without package_name nothing happens at all; without type or task_key the
		// report is still sent with empty values.
		try {
			mPackageName = actionObject.getString("package_name");
			mSource = actionObject.getString("type");
			mTaskId = actionObject.getString("task_key");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(mPackageName)) {
			// An app that is not installed means the task is not finished: the undo toast shows,
			// and the user state is still refreshed.
			if (!AppInfo.isInstalled(mPackageName)) {
				ToastUtil.show(R.string.s_user_exp_task_undo);
				UserManager.getInstance().notifyRefresh();
			} else {
				DailyApi.getTaskExp(UserManager.getInstance().getToken(), mPackageName, mTaskId, mSource, options, px,
						dpi, osv, imei, "", channel, versionName, new ApiCallback<BooleanResult>() {

							@Override
							public void onSuccess(BooleanResult result) {
								// notifyRefresh runs after success, after a failed result and
								// after a network error, so UserManager is told to refresh
								// whatever the outcome.
								if (null != result && result.isSuccess()) {
									ToastUtil.show(R.string.s_user_exp_task_succ);
								} else {
									ToastUtil.show(R.string.s_user_exp_task_fail);
								}
								UserManager.getInstance().notifyRefresh();
							}

							@Override
							public void onError(VolleyError error) {
								ToastUtil.show(R.string.s_user_exp_task_fail);
								UserManager.getInstance().notifyRefresh();
							}
						});
			}
		}
	}

	/**
	 * 专题
	 * 
	 * @param activity
	 * @param actionObject
	 * @param post
	 */
	private void openTagGroup(Activity activity, JSONObject actionObject, Post post) {
		Logger.debug(TAG, "goUITagGroup -> ");

		long mTagId = 0;
		try {
			mTagId = actionObject.getLong("tag_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null activity, or a tag_id that is missing or not positive, stops the method before
		// any navigation.
		if (null == activity || mTagId <= 0) {
			return;
		}
		// 跳转到专题页面
		AppNavigator.showSpecialTopic(mTagId);
	}

	/**
	 * 异步功能区跳转到登录
	 * 
	 * @param activity
	 * @param actionObject
	 * @param post
	 */
	private void openLogin(Activity activity, JSONObject actionObject, Post post) {
		Logger.debug(TAG, "goUILogin -> ");
		if (null == activity) {
			return;
		}
		MainFragment mainFragment = MainFragment.getInstance();
		boolean isUserLogin = UserManager.getInstance().isLoggedIn();
		// Only a logged-out user with a live MainFragment is shown the login screen; in every
		// other case nothing happens.
		if (!isUserLogin && null != mainFragment) {
			mainFragment.showLogin(activity);
		}

	}

	/**
	 * 任务列表页面
	 * 
	 * @param activity
	 * @param actionObject
	 * @param post
	 */
	private void openTaskList(Activity activity, JSONObject actionObject, Post post) {
		Logger.debug(TAG, "goUITaskList -> ");
		if (null == activity) {
			return;
		}

		boolean isUserLogin = UserManager.getInstance().isLoggedIn();
		// A logged-out user is sent to login only when MainFragment exists. If MainFragment is
		// null, the task page opens even for a logged-out user.
		if (!isUserLogin && null != MainFragment.getInstance()) {
			MainFragment.getInstance().showLogin(activity);
		} else {
			// 跳转到任务列表页面
			AppNavigator.showTaskWebPage();
		}
	}

	/**
	 * 视频赚钱任务页面
	 * 
	 * @param activity
	 * @param actionObject
	 * @param post
	 */
	private void openVideoCoinTask(Activity activity, JSONObject actionObject, Post post) {
		Logger.debug(TAG, "goUITaskVideoCoin -> ");
		if (null == activity) {
			return;
		}

		boolean isUserLogin = UserManager.getInstance().isLoggedIn();
		// Uses the same gate as openTaskList. The login screen shows when the user is logged out
		// and MainFragment exists; otherwise AppNavigator.releaseActivityResources is called with
		// the activity.
		if (!isUserLogin && null != MainFragment.getInstance()) {
			MainFragment.getInstance().showLogin(activity);
		} else {
			// 跳转到视频赚钱页面
			AppNavigator.releaseActivityResources(activity);
		}
	}

	/**
	 * 任务加钱信息
	 * 
	 * @param activity
	 * @param actionObject
	 * @param post
	 */
	private void openCoinMessage(Activity activity, JSONObject actionObject, Post post) {

		String mMessage = "";
		String mCoinNum = "";

		// Both keys are read in one try block. If message is missing, detail is not read either
		// and the toast gets two empty strings; if only detail is missing, the message is kept.
		try {
			mMessage = actionObject.getString("message");
			mCoinNum = actionObject.getString("detail");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppNavigator.showResultToast(mMessage, mCoinNum);
	}

	/**
	 * 拼装JS调用默认格式
	 * 
	 * @param url
	 * @return
	 */
	public JSONObject buildWebViewAction(String url) {
		// Produces {"action":"webview","url":url}, the same shape as a json link's webview action,
		// so openUrlFromJson can read either.
		JSONObject defaultObj = new JSONObject();
		try {
			defaultObj.put("action", WEBVIEW);
			defaultObj.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultObj;
	}

	public void openWebView(Activity activity, String curLink, JSONObject obj, Post post) {
		// A null obj falls back to treating curLink itself as the URL. handleCallApp and
		// handleJsonData both pass a non-null obj here.
		openUrlFromJson(activity, obj != null ? obj : buildWebViewAction(curLink), post);
	}

	/**
	 * WebView页面
	 * 
	 * @param context
	 * @param link
	 */
	private void openWebViewFragment(Activity context, final String link) {
		Logger.debug(TAG, "goUIWebViewFragment -> " + link);
		// The text between the first and second '#' becomes the page URL, and the page opens with
		// a null post.
		String[] params = link.split("#");

		AppNavigator.showWebPostPage((Post) null, params[1], "", false);
	}

	/**
	 * json
	 * 
	 * @param context
	 * @param obj
	 * @param post
	 */
	private void openUrlFromJson(final Activity context, final JSONObject obj, Post post) {
		String url = "";
		try {
			// A missing url key and an empty url both end without navigation.
			url = obj.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		AppNavigator.showOnlineWebPage(url, "");

	}

	/**
	 * 进入精选小报界面
	 * 
	 */
	private void openJingXuanPage(Activity context) {
		Logger.debug(TAG, "goUIJingXuanXiaoBao -> ");
		Bundle extras = null;
		// The page is configured only through two serializable parameter objects placed in a
		// Bundle under fixed keys.
		TransformUIParam transformUIParam = new TransformUIParam();
		extras = new Bundle();
		extras.putSerializable("key_transform_param_ui_object", transformUIParam);

		Tag poutingTag = new Tag();
		// A fixed tag id is used as both the major tag and the current tag of the list.
		poutingTag.tagId = 4672;

		// 配置参数
		TransformParam transformParam = new TransformParam();

		transformParam.interfaceCode = TransformUIFragment.REQUEST_JINGXUANPOSTS_CODE;
		transformParam.majorTag = poutingTag;
		transformParam.tag = poutingTag;
		transformParam.transformInsertEnable = true;
		transformParam.unInterestReportEnable = false;
		transformParam.useRecommendEngine = false;
		transformParam.offlineEnable = false;
		transformParam.loadMoreEnable = false;
		extras.putSerializable("key_transform_param_object", transformParam);// 布局切换参数
		AppNavigator.showTransformListJingXuan(extras);
	}

	/**
	 * 回复
	 * 
	 * @param activity
	 * @param obj
	 * @param post
	 */
	private void handleCommentReply(Activity activity, JSONObject obj, Post post) {
		Logger.debug(TAG, "replyComment");
		MainFragment mainFragment = MainFragment.getInstance();
		if (null == mainFragment) {
			return;
		}
		// Replying needs a live MainFragment and a logged-in user. Without MainFragment the method
		// stops; with a logged-out user it shows login and stops.
		boolean isUserLogin = mainFragment.isUserLogin();
		if (!isUserLogin) {
			mainFragment.showLogin(activity);
			return;
		}

		Gson gson = new Gson();
		// Gson maps the whole action object onto FSLinkCallback, which supplies the post id,
		// comment id and reply target.
		FSLinkCallback comment = gson.fromJson(obj.toString(), FSLinkCallback.class);
		if (null == comment) {
			logJsonConfigError("replyComment");
			return;
		}
		long mCommentsId = comment.postId;// 文章Id
		long mComentId = comment.commentId;// 评论Id
		long replyToUid = comment.replyToUid;
		String replyToName = comment.replyToName;
		String replyToContent = comment.replyToContent;

		// 拼装数据
		User user = new User();
		user.id = replyToUid;
		user.displayName = replyToName;

		Comment mComment = new Comment();
		mComment.id = mComentId;
		mComment.userId = replyToUid;
		mComment.authorName = replyToName;
		mComment.content = replyToContent;
		mComment.user = user;

		Post mPost = new Post();
		mPost.id = mCommentsId;

		if (mComment != null) {
			User viewer = UserManager.getInstance().getUser();
			User commentUser = mComment.user != null ? mComment.user : null;
			boolean isCelebrity = false;
			if (commentUser != null) {
				isCelebrity = UserManager.getInstance().isCurrentUser(commentUser.id);
			}
			// Admins, and viewers for whom UserManager.isCurrentUser returns true for the
			// comment's user id, get onCommentAction, the more-actions path. Everyone else gets
			// onCommentClick, the reply path.
			if ((viewer != null && viewer.isAdmin()) || isCelebrity) {
				notifyMoreListeners(mComment, mCommentsId);
			} else {
				notifyReplyListeners(mComment, mCommentsId);
			}
		}
	}

	/**
	 * 点评论赞
	 * 
	 * @param activity
	 * @param obj
	 * @param post
	 */
	private void handleUpComment(Activity activity, JSONObject obj, Post post) {
		MainFragment mainFragment = MainFragment.getInstance();
		if (null == mainFragment) {
			return;
		}
		boolean isUserLogin = mainFragment.isUserLogin();
		if (!isUserLogin) {
			mainFragment.showLogin(activity);
			return;
		}

		Gson gson = new Gson();
		// Uses the same login gate and Gson mapping as handleCommentReply.
		FSLinkCallback commentUp = gson.fromJson(obj.toString(), FSLinkCallback.class);

		if (null == commentUp) {
			logJsonConfigError("upComment");
			return;
		}
		// Only id, isUp and upCnt are copied. The liked flag passed to InteractionManager is
		// whatever comment.isLiked() returns for this rebuilt comment.
		Comment comment = new Comment();
		comment.id = commentUp.commentId;
		comment.isUp = commentUp.isUp;
		comment.upCnt = commentUp.upCnt;

		Post mPost = new Post();
		mPost.id = commentUp.postId;
		InteractionManager.getInstance().setCommentLiked(null, commentUp.postId, commentUp.commentId, comment.isLiked());
	}

	/**
	 * 操作喜欢
	 * 
	 * @param activity
	 * @param obj
	 * @param post
	 */
	private void handleLikeAction(Activity activity, JSONObject obj, Post post) {
		MainFragment mainFragment = MainFragment.getInstance();
		if (null == mainFragment) {
			return;
		}
		boolean isUserLogin = mainFragment.isUserLogin();
		if (!isUserLogin) {
			mainFragment.showLogin(activity);
			return;
		}

		long mPostId = -1;
		try {
			mPostId = obj.getLong("post_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The direction comes from the action string: "like" sends true and "unlike" sends false,
		// and both use the post_id from the same object.
		InteractionManager.getInstance().notifyLikeChanged(null, mPostId, LIKE.equals(obj.optString("action")));
	}

	/**
	 * 分享到指定平台
	 * 
	 * @param activity
	 * @param obj
	 * @param post
	 */
	private void shareToPlatform(Activity activity, JSONObject obj, Post post) {
		Logger.debug("==+" + TAG, "notifyShareWeixin -> " + obj);
		long mPostId = -1;
		String mPlatform = "";
		String mShareUrl = "";
		// The three keys are read in order in one try block. A missing post_id or type leaves the
		// later keys empty, and an empty type matches no platform, so nothing is shared.
		try {
			mPostId = obj.getLong("post_id");
			mPlatform = obj.getString("type");
			mShareUrl = obj.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The url from the action overwrites the share URL on the caller's post before any share
		// call reads it.
		post.shareUrl = mShareUrl;
		// Each platform key first checks its ShareHelper availability method and shares only when
		// that returns true. An unknown key, or a platform that is unavailable, does nothing and
		// gives no message.
		if ("wechat".equals(mPlatform)) {
			if (ShareHelper.getInstance().isWeixinInstalled()) {
				ShareHelper.getInstance().sharePostToWeChat(post);
			}
		} else if ("pengyouquan".equals(mPlatform)) {
			if (ShareHelper.getInstance().isWeixinInstalled()) {
				ShareHelper.getInstance().sharePostToWeChatTimeline(post);
			}
		} else if ("qq".equals(mPlatform)) {
			if (ShareHelper.getInstance().isQQInstalled()) {
				ShareHelper.getInstance().sharePostToQQ(post);
			}
		} else if ("qqzone".equals(mPlatform)) {
			if (ShareHelper.getInstance().isQzoneAvailable()) {
				ShareHelper.getInstance().sharePostToQZone(post);
			}
		} else if ("weibo".equals(mPlatform)) {

			if (ShareHelper.getInstance().isWeiboInstalled()) {
				ShareHelper.getInstance().sharePostToWeibo(post);
			}
		}
	}

	private void openH5Game(Activity activity, String link) {
		Logger.debug(TAG, "notifyH5Game -> " + link);
		String[] params = link.split("#");

		// FSLinkConfig.fromH5Game parses the text after the first '#'. Nothing launches unless it
		// yields a game config, and debug builds show the game mode in a toast first.
		FSLinkConfig config = FSLinkConfig.fromH5Game(params[1]);
		if (config != null && config.hasH5GameConfig()) {
			if (AppConfig.DEBUG) {
				ToastUtil.show("H5 Game Mode: " + config.mH5GameConfig.mode);
			}
			String mFrom = config.mH5GameConfig.name;
			// The game's name is passed as the source label, together with its URL and its
			// orientation.
			AppNavigator.startH5GameActivity(activity, config.mH5GameConfig.url, mFrom,
					config.mH5GameConfig.getOrientation(), true);
		}
	}

	/**
	 * 安装
	 * 
	 * @param context
	 * @param link
	 * @param post
	 */
	private void installApp(final Activity context, final String link, final Post post) {
		Logger.debug(TAG, "notifyInstall -> " + link);
		// The limit of 2 keeps any '#' inside the download URL. The caller's post is handed to the
		// download manager unchanged.
		String[] params = link.split("#", 2);

		DownloadManager.getInstance().download(post, params[1], 0);// 直接下载

	}

	/**
	 * 打开弹幕
	 * 
	 * @param context
	 * @param link
	 */
	private void openDanmu(final Activity context, final String link) {
		Logger.debug(TAG, "notifyOpenDanma -> " + link);
		// The whole link, prefix included, goes to every listener's onLink; this method does no
		// parsing of its own.
		notifyLinkListeners(link);
	}

	/**
	 * 任务列表页面
	 * 
	 * @param activity
	 * @param link
	 */
	private void openTaskListLink(Activity activity, String link) {
		Logger.debug(TAG, "goTaskList -> " + link);
		if (null == activity) {
			return;
		}
		String[] params = link.split("#");

		// Uses the same gate as openTaskList: the login screen shows only when the user is logged
		// out and MainFragment exists, and the task page opens otherwise.
		boolean isUserLogin = UserManager.getInstance().isLoggedIn();
		if (!isUserLogin && null != MainFragment.getInstance()) {
			MainFragment.getInstance().showLogin(activity);
		} else {
			// 跳转到任务列表页面
			AppNavigator.showTaskWebPage();
		}
	}

	/**
	 * 新摄像头
	 * 
	 * @param activity
	 * @param link
	 * @param configuration
	 */
	private void openNewCamera(final Activity activity, final String link,
			Configuration configuration) {
		Logger.debug(TAG, "goCameraNew -> " + link);
		String[] params = link.split("#");

		// The text after the first '#' is JSON for FSLinkConfig.fromJson. The parsed config and
		// the caller's camera Configuration go together to AppNavigator.dispatchLink.
		FSLinkConfig config = FSLinkConfig.fromJson(params[1]);
		AppNavigator.dispatchLink(activity, config, configuration);
	}

	/**
	 * 老摄像头
	 * 
	 * @param activity
	 * @param link
	 * @param configuration
	 */
	private void openCamera(final Activity activity, final String link,
			Configuration configuration) {
		Logger.debug(TAG, "goCamera -> " + link);
		String[] params = link.split("#");

		// A bare "camera" link dispatches with a null config. Any other camera link has the part
		// after '#' parsed by FSLinkConfig.fromIds.
		if (params.length == 1 && params[0].equals("camera")) {
			AppNavigator.dispatchLink(activity, null, configuration);
			return;
		}
		FSLinkConfig config = FSLinkConfig.fromIds(params[1]);
		AppNavigator.dispatchLink(activity, config, configuration);
	}

	/**
	 * 浏览器
	 * 
	 * @param context
	 * @param link
	 * @throws Exception
	 */
	private void openWebBrowser(final Activity context, final String link) throws Exception {
		Logger.debug(TAG, "goUIWebBrowser -> " + link);
		// The limit of 2 keeps the full URL. The declared exception, like those of the other
		// branches, is caught in handleCallApp.
		String[] params = link.split("#", 2);

		DeviceUtils.openBrowser(params[1]);
	}

	/**
	 * 用户详情
	 * 
	 * @param activity
	 * @param link
	 */
	private void openUserDetail(final Activity activity, final String link) {
		Logger.debug(TAG, "goUserDetail -> " + link);
		String[] params = link.split("#");

		// An empty id is ignored and a non-numeric one is only logged; for example,
		// "openuserdetail#42" opens user 42.
		if (StringUtils.isEmpty(params[1])) {
			return;
		}
		try {
			long userId = Long.parseLong(params[1]);
			AppNavigator.showUserHomeById(userId, true, false);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文章详情
	 * 
	 * @param activity
	 * @param link
	 */
	private void openPostDetail(final Activity activity, final String link) {
		Logger.debug(TAG, "goPostDetail -> " + link);
		String[] params = link.split("#");

		// Example: "openpostdetail#7" opens post 7, and a non-numeric id is only logged.
		if (StringUtils.isEmpty(params[1])) {
			return;
		}
		try {
			long postId = Long.parseLong(params[1]);
			AppNavigator.openPostById(activity, postId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 视频详情
	 * 
	 * @param activity
	 * @param link
	 */
	private void openVideoPostDetail(final Activity activity, final String link) {
		Logger.debug(TAG, "goVideoPostDetail -> " + link);
		String[] params = link.split("#");

		// Video links open through the same openPostById as ordinary posts.
		if (StringUtils.isEmpty(params[1])) {
			return;
		}
		try {
			long mPostId = Long.parseLong(params[1]);
			AppNavigator.openPostById(activity, mPostId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标签
	 * 
	 * @param activity
	 * @param link
	 */
	private void openTopic(final Activity activity, final String link) {
		Logger.debug(TAG, "goTopic -> " + link);
		String[] params = link.split("#");
		String mTagId = params[1];
		long tagIdLong = 0;
		// Only the part before the first '&' is the tag id: "opentag#123&x" opens tag 123. A
		// non-numeric id throws, and the exception is caught in handleCallApp.
		if (mTagId.contains("&")) {
			String[] tagParams = mTagId.split("&");
			tagIdLong = Long.parseLong(tagParams[0]);
		} else {
			tagIdLong = Long.parseLong(mTagId);
		}
		AppNavigator.showTopicPage(tagIdLong, null);
	}

	/**
	 * 浏览图片
	 * 
	 * @param activity
	 * @param p_link
	 * @param post
	 */
	private void openPictureBrowser(final Activity activity, final String p_link, final Post post) {
		int mIndex = 0;
		Logger.debug(TAG, "goPictureBrowser -> " + p_link);

		String[] params = p_link.split("#");
		try {
			// An unparsable index falls back to 0.
			mIndex = Integer.parseInt(params[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (null == activity || null == post) {
			ToastUtil.show(activity.getString(R.string.s_error_obtain_post_pics));
			return;
		}

		// Copied into a final local so that the anonymous callback can read it.
		final int index = mIndex;
		// The images are fetched by post id from the server rather than taken from the post
		// object, and the index picks the first image shown.
		DailyApi.getPostImages(UserManager.getInstance().getToken(), post.id, new ApiCallback<PicturesResult>() {
			@Override
			public void onSuccess(PicturesResult result) {
				if (null != result && null != result.pictures) {
					ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
					for (String url : result.pictures) {
						PhotoModel photo = new PhotoModel();
						photo.setRemote(true);
						photo.setUrl(url);
						photos.add(photo);
					}

					// An empty list gets its own toast, different from the error toast used for a
					// missing result or a network failure.
					if (photos.isEmpty()) {
						ToastUtil.show(activity.getString(R.string.s_empty_obtain_post_pics));
					} else {
						AppNavigator.startPhotoPreview(activity, photos, post, index);
					}
				} else {
					ToastUtil.show(activity.getString(R.string.s_error_obtain_post_pics));
				}
			}

			@Override
			public void onError(VolleyError error) {
				ToastUtil.show(activity.getString(R.string.s_error_obtain_post_pics));
			}
		});
	}

	/**
	 * 浏览评论图片
	 * 
	 * 
	 * @param activity
	 * @param obj
	 * @param post
	 */
	private void openCommentImagesBrowser(final Activity activity, JSONObject obj, final Post post) {
		Logger.debug(TAG, "goUICommentImagesBrowser -> ");

		Gson gson = new Gson();
		// The image URLs come from the action's large-image list.
		FSLinkCallback commentImage = gson.fromJson(obj.toString(), FSLinkCallback.class);
		if (null == commentImage) {
			logJsonConfigError("goUICommentImagesBrowser");
			return;
		}
		ArrayList<String> imageList = commentImage.commentImagesLarge;

		if (null == imageList || imageList.isEmpty()) {
			ToastUtil.show(activity.getString(R.string.s_empty_obtain_post_pics));
			return;
		}

		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		for (String url : imageList) {
			PhotoModel photo = new PhotoModel();
			photo.setRemote(true);
			photo.setUrl(url);
			photos.add(photo);
		}

		int curImageIndex = commentImage.commentImageIndex;
		// Out-of-range indexes reset to 0: with three images, index 2 is kept, while 5 or -1
		// becomes 0.
		if (curImageIndex <= 0 || curImageIndex > photos.size() - 1) {
			curImageIndex = 0;
		}

		// The preview is started from FSMain's instance, not from the activity passed in.
		AppNavigator.startPhotoPreview(FSMain.getInstance(), photos, post, curImageIndex);
	}

	/**
	 * 素材包详情页
	 * 
	 * @param curLink
	 */
	private void openMaterialPackageDetail(final String curLink) {
		Logger.debug(TAG, "goMaterialPackageDetail -> " + curLink);
		// The id after '#' is sent as a string. A network error is ignored, and only a result that
		// has data opens the material page.
		String[] params = curLink.split("#");
		if (StringUtils.isEmpty(params[1])) {
			return;
		}
		final String mPackageId = params[1];

		DailyApi.getMaterialPackageDetail(UserManager.getInstance().getToken(), mPackageId,
				new ApiCallback<MaterialPackageDetailResult>() {

					@Override
					public void onSuccess(MaterialPackageDetailResult result) {
						if (null != result && null != result.data) {
							AppNavigator.showMaterialInfo(result.data.packageInfo, true);
						}
					}

					@Override
					public void onError(VolleyError error) {
					}
				});
	}

	/**
	 * json格式错误日志
	 * 
	 * @param from
	 */
	private void logJsonConfigError(String from) {
		Logger.debug(TAG, "onErrorAtJsonConfigCallback: \nfrom = " + from);
	}

	private void notifyLinkListeners(String link) {
		// An empty list makes the notification a no-op; otherwise listeners are called in
		// registration order.
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		for (EmptyLinkListener listener : listeners) {
			listener.onLink(link);
		}
	}

	/**
	 * 通知评论界面操作回复
	 * 
	 * @param comment
	 * @param postId
	 */
	private void notifyReplyListeners(Comment comment, long postId) {
		Logger.debug(TAG, "notifyDispatchCommentOnReply");
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		for (EmptyLinkListener listener : listeners) {
			// The view argument is null because the event comes from a link, not from a tapped
			// view.
			listener.onCommentClick(null, comment, postId);
		}
	}

	/**
	 * 通知评论界面操作更多
	 * 
	 * @param comment
	 * @param postId
	 */
	private void notifyMoreListeners(Comment comment, long postId) {
		Logger.debug(TAG, "notifyDispatchCommentOnMore");
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		for (EmptyLinkListener listener : listeners) {
			listener.onCommentAction(null, comment, postId);
		}
	}

	/**
	 * 构造打开URL链接Link 加入对类型的判断，不全是http
	 * 
	 * @param url
	 * @return
	 */
	public static String toOpenUrlLink(String url) {
		// Any string starting with "http", which includes https, is wrapped as an openurl link.
		// Anything else, such as a link already in scheme form, is returned unchanged.
		return url.startsWith("http") ? SCHEME_PREFIX + OPEN_URL + "#" + url : url;
	}

	/**
	 * 构造浏览图片Link
	 * 
	 * @param index
	 * @return
	 */
	public static String buildPicBrowserLink(int index) {
		// Example: index 3 yields the prefix followed by "picbrower#3", which handleCallApp routes
		// to openPictureBrowser with index 3.
		return SCHEME_PREFIX + PIC_BROWSER + "#" + index;
	}

	public void addListener(EmptyLinkListener listener) {
		// Duplicates are judged by equals through contains, so registering the same listener twice
		// keeps one entry; a null listener is ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(EmptyLinkListener listener) {
		// Removing a null or unregistered listener does nothing.
		if (listener != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * The callback for raw links. It is implemented through EmptyLinkListener, which is the type
	 * the listener list holds.
	 */
	public static interface LinkListener {

		/**
		 * 点击跳转
		 * 
		 * @param link
		 */
		public void onLink(String link);
	}

	/**
	 * A no-op base for both the link callback and the comment callbacks, so a receiver overrides
	 * only the events it needs. This is the type that addListener accepts.
	 */
	public static class EmptyLinkListener implements LinkListener, CommentAdapter.OnCommentClickListener {

		@Override
		public void onLink(String link) {

		}

		@Override
		public void onCommentClick(View view, Comment comment, long postId) {

		}

		@Override
		public void onCommentAction(View view, Comment comment, long postId) {

		}
	}
}
