/*
 * A screen of test buttons that wires views in fragment_test to navigation actions, sample API
 * calls, a device-info readout and string checks, reporting results as toasts or log lines. The
 * title marks a development or online setup from AppConfigManager, and a MainThreadHandler, made
 * in the field initializer or rebuilt in onViewCreated after onDestroyView dropped it, later
 * overwrites the title with the current time. The private request helpers each make one DailyApi
 * call with fixed sample arguments, most of them toasting what comes back.
 */
package com.drarario.daily;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.callback.UserApiCallback;
import com.drarario.daily.api.model.BannersResult;
import com.drarario.daily.api.model.ErrorPopup;
import com.drarario.daily.api.model.MaterialPackageDetailResult;
import com.drarario.daily.api.model.MaterialPackageSet;
import com.drarario.daily.api.model.MaterialPackageSetsResult;
import com.drarario.daily.api.model.PostMetasResult;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.QiniuTokenResult;
import com.drarario.daily.api.model.SearchResult;
import com.drarario.daily.api.model.TagsResult;
import com.drarario.daily.api.model.TopicResult;
import com.drarario.daily.api.model.UserResult;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.ads.NativeAdManager;
import com.drarario.daily.logic.upload.QiniuStorageManager;
import com.drarario.daily.receiver.settings.ExtraSettingManager;
import com.drarario.daily.ui.web.FSpopupView;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.util.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestFragment extends SlidingBackFragment {
	
	private static final String TAG = "TestFragment";
	private static final String NEWLINE = "\n";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View createContentView(ViewGroup inflate, Bundle savedInstanceState) {
		// Passing null as the parent returns the layout's root view itself instead of attaching it
		// to a container.
		View contentView = layoutInflater.inflate(com.drarario.daily.R.layout.fragment_test, null);
		
		contentView.findViewById(R.id.go_config).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.showConfiguration();
			}
		});
		contentView.findViewById(R.id.go_home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears at once; it does not wait for the scheduled main task.
				AppNavigator.postMainTaskDelayed();
				ToastUtil.show("goHome");
			}
		});
		contentView.findViewById(R.id.test).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetAndOpenMain();
			}
		});
		contentView.findViewById(R.id.createPost).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imagePathList = new ArrayList<String>();
				imagePathList.add("/sdcard/Pictures/DrararioPhotos/IMG_290663_1.jpg");
				imagePathList.add("/sdcard/Pictures/DrararioPhotos/IMG_200002556_1.jpg");
				imagePathList.add("/sdcard/Pictures/DrararioPhotos/IMG_127423_4.jpg");
				imagePathList.add("/sdcard/Pictures/DrararioPhotos/IMG_127844_1.jpg");
				QiniuStorageManager.getInstance();
			}
		});
		contentView.findViewById(R.id.decode).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "";
				final String decodeUrl = URLDecoder.decode(url);
				ToastUtil.show(decodeUrl);
			}
		});
		contentView.findViewById(R.id.requestAPI).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button runs the string-replace check, not a network request.
				testStringReplace();
			}
		});
		contentView.findViewById(R.id.requestQiniuToken).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for an upload token with the signed-in user's token; only a result that
				// carries a token toasts its value, and errors toast the Volley error text.
				DailyApi.getQiniuToken(UserManager.getInstance().getToken(), new ApiCallback<QiniuTokenResult>() {
					@Override
					public void onResult(QiniuTokenResult result) {
						if (result != null && result.token != null) {
							ToastUtil.show(result.token.value);
						}
					}
					@Override
					public void onError(VolleyError error) {
						ToastUtil.show("" + error.toString());
					}
				});
			}
		});
		contentView.findViewById(R.id.requestDeviceInfo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds one line each for package name, version code, version name and channel,
				// then logs and toasts the same text.
				StringBuilder info = new StringBuilder();
				info.append("pkg name: " + AppInfo.getPackageName()).append(NEWLINE);
				info.append("version code: " + AppInfo.getVersionCode()).append(NEWLINE);
				info.append("version name: " + AppInfo.getVersionName()).append(NEWLINE);
				info.append("channel: " + AppInfo.getChannel()).append(NEWLINE);
				Log.d(TAG, info.toString());
				ToastUtil.showLong(info.toString());
			}
		});
		contentView.findViewById(R.id.oauth_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The embedded popup view is given a fixed page address as soon as the content view is
		// built.
		FSpopupView fs_webview = (FSpopupView) contentView.findViewById(R.id.fs_webview);
		String url = "http://www.baidu.com";
		fs_webview.setUrl(url);
		
		Button extra_config = (Button) contentView.findViewById(R.id.extra_config);
		// The button shows the current extra setting's text only when one exists; otherwise it
		// keeps its layout label.
		if (ExtraSettingManager.getInstance().getExtraSetting() != null) {
			extra_config.setText(ExtraSettingManager.getInstance().getExtraSetting().toString());
		}
		
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setButtonEnable(true, false);
		// Read again each time the view is created, so the title follows the current
		// configuration.
		boolean isDev = AppConfigManager.getInstance().isDevelopment();
		String prefix = isDev ? "[开发]" : "[线上]";
		titleBar.setTitle("测试页面-" + prefix);
		// Cached here for requestPostsPage; before this runs the field holds the empty string.
		token = UserManager.getInstance().getToken();
		
		// onDestroyView nulls the handler, so a view recreated later needs a fresh one; the first
		// view reuses the instance made by the field initializer.
		if (handler == null) {
			handler = createHandler();
		}
		// When the delayed message arrives, the callback in createHandler replaces the title with
		// the current time.
		handler.sendDelayed(10);	
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isNotNull(handler)) {
			// The handler is cleared and released together with the view; onViewCreated builds a
			// new one if the view returns.
			handler.clear(null);
			handler = null;
		}
	}
	
	private String token = "";
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void loadData2() {
		
	}
	
	private MainThreadHandler handler = createHandler();
	
	private MainThreadHandler createHandler() {
		return new MainThreadHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Returning false reports the message as not fully handled under the
				// Handler.Callback contract.
				Logger.d(TAG, "WeakHandler.handleMessage, msg.what = " + msg.what);
				// Replaces the labelled title from onViewCreated with System.currentTimeMillis()
				// as text.
				titleBar.setTitle("" + System.currentTimeMillis());
				return false;
			}
		});
	}
	
	int count = 0;
	
	
	/**
	 * Starts a native ad load, then passes FSMain's shared instance to AppNavigator for resource
	 * release.
	 */
	private void resetAndOpenMain() {
		NativeAdManager.getInstance().loadAd();

		AppNavigator.releaseActivityResources(FSMain.getInstance());
	}
	
	private void testStringReplace() {
		// The sample holds the scheme twice: replace and replaceAll change both occurrences and
		// give the same text, because the pattern has no regex metacharacters, while replaceFirst
		// changes only the leading one.
		String url = "https://www.baidu.com/?suburl=https://163.com";
		
		Logger.d(TAG, "replaceUrl: " + url.replace("https://", "http://"));
		Logger.d(TAG, "replaceAllUrl: " + url.replaceAll("https://", "http://"));
		Logger.d(TAG, "replaceFirstUrl: " + url.replaceFirst("https://", "http://"));
	}
	
	private void testRegexMatch() {
		final String sampleString = "<url><![CDATA[" + "http://cdn]]></url>";
		final String left = "<url><![CDATA[";
		final String right = "]]></url>";
		
		// Pattern.quote makes the brackets in the markers literal, which also gives the lookbehind
		// the bounded length Java requires; the reluctant .*? stops at the first right marker, so
		// the match holds only the text between the markers.
		String resultRegex = "(?<=" + Pattern.quote(left) + ").*?" + "(?=" + Pattern.quote(right) +")";
		Logger.d(TAG, "Regex Result:\n" + resultRegex);
		
		Pattern pattern = Pattern.compile(resultRegex);
		Matcher matcher = pattern.matcher(sampleString);
		// find takes the first match anywhere in the sample; with no match the log line ends with
		// an empty result.
		if (matcher.find()) {
			String matchResult = matcher.group();
			Logger.d(TAG, "substrResultBetweenLeftRight Match Result:\n" + matchResult);
		} else {
			Logger.d(TAG, "substrResultBetweenLeftRight Match Result:\n" + "");
		}
	}
	
	private void requestTags() {
		DailyApi.getHomeCategories(UserManager.getInstance().getToken(), new ApiCallback<TagsResult>() {
			@Override
			public void onResult(TagsResult result) {
				ToastUtil.show("succ: " + result.tags.toString());
			}
			@Override
			public void onError(VolleyError error) {
				ToastUtil.show("fail: " + error.toString());
			}
		});
	}
	
	private void requestPosts() {
		// Fixed sample arguments: category 171, page 0 and last id 0.
		long categoryId = 171;
		long catPage = 0;
		long lastID = 0;
		DailyApi.getTagPosts(UserManager.getInstance().getToken(), categoryId, catPage, lastID, new ApiCallback<PostsResult>() {
			@Override
			public void onResult(PostsResult result) {
				// A missing result, data or posts list leaves the message empty, so the toast
				// reads just "succ: "; otherwise 20 posts give "succ: 20篇帖子".
				String msg = result != null && result.data != null && result.data.posts != null
						? result.data.posts.size() + "篇帖子" : "";
				ToastUtil.show("succ: " + msg);
			}
			@Override
			public void onError(VolleyError error) {
				ToastUtil.show("fail: " + error.toString());
			}
		});
	}
	
	private void requestUserPopup() {
		// UserApiCallback adds an onPopup callback; here a popup from the server shows a long
		// toast reading "popup".
		DailyApi.getUserInfo(UserManager.getInstance().getToken(), UserManager.getInstance().getId(), new UserApiCallback<UserResult>() {
			@Override
			public void onResult(UserResult result) {
				if (result != null && result.user != null) {
				}
			}
			@Override
			public void onError(VolleyError error) {
			}
			@Override
			public void onPopup(ErrorPopup popupError) {
				ToastUtil.showLong("popup");
			}
		});
	}
	
	private void requestTopic() {
		long topicId = 0;
		// Asks for topic 0 and toasts its name only when the result carries a topic.
		DailyApi.getTagInfo(UserManager.getInstance().getToken(), topicId, new ApiCallback<TopicResult>() {
			@Override
			public void onResult(TopicResult result) {
				if (result != null && result.topic != null) {
					String msg = result.topic.name;
					ToastUtil.show("" + msg);
				}
			}
			@Override
			public void onError(VolleyError error) {
			}
		});
	}
	
	private void requestSearch() {
		String keywords = "海";
		DailyApi.search(UserManager.getInstance().getToken(), keywords, new ApiCallback<SearchResult>() {
			@Override
			public void onResult(SearchResult result) {
				// A response arriving while viewCreated is false is dropped before any toast.
				if (! viewCreated) {
					return;
				}
				if (result != null && result.search != null) {
					// Twelve items, for example, toast "结果：12".
					int size = result.getItems().size();
					ToastUtil.show("结果：" + size);
				}
			}
			@Override
			public void onError(VolleyError error) {
				ToastUtil.show("EX：" + error.toString());
			}
		});
	}
	
	private void requestPostMetas() {
		ArrayList<Long> ids = new ArrayList<Long>();
		ids.add(200000066L);
		ids.add(200000059L);
		ids.add(64838L);
		// Requests metadata for three fixed post ids in a single call.
		DailyApi.getPostMetas(UserManager.getInstance().getToken(), ids, new ApiCallback<PostMetasResult>() {
			@Override
			public void onResult(PostMetasResult result) {
			}
			@Override
			public void onError(VolleyError error) {
			}
		});
	}
	
	private void requestMaterialPackageSets() {
		DailyApi.getMaterialPackageSets(UserManager.getInstance().getToken(), new ApiCallback<MaterialPackageSetsResult>() {
			@Override
			public void onResult(MaterialPackageSetsResult result) {
				if (result == null || result.packageSets == null) {
					return;
				}
				StringBuilder msg = new StringBuilder();
				// The toast starts with the set count, then one line per non-null set with its
				// title and package count, so two sets with 3 and 5 packages give "2个素材集" then
				// "title-3个" and "title-5个"; a set with a null package list adds its title and
				// dash without a newline, so the next title continues that line.
				msg.append(result.packageSets.size()).append("个素材集").append("\n");
				for (MaterialPackageSet set : result.packageSets) {
					if (set != null) {
						msg.append(set.title).append("-");
						if (set.packages != null) {
							msg.append(set.packages.size()).append("个").append("\n");
						}
					}
				}
				ToastUtil.show(msg.toString());
			}
			@Override
			public void onError(VolleyError error) {
			}
		});
	}
	
	private void requestMaterialPackageDetail() {
		String key = "10045";
		// Fetches package 10045 and toasts its title, or NULL when the package is missing, then a
		// frame count and a sticker count line for each list that is present.
		DailyApi.getMaterialPackageDetail(UserManager.getInstance().getToken(), key, new ApiCallback<MaterialPackageDetailResult>() {
			@Override
			public void onResult(MaterialPackageDetailResult result) {
				if (result == null || result.data == null) {
					return;
				}
				StringBuilder msg = new StringBuilder();
				msg.append(result.data.materialPackage == null ? "NULL" : result.data.materialPackage.title).append("\n");
				if (result.data.materials != null) {
					if (result.data.materials.frames != null) {
						msg.append(result.data.materials.frames.size()).append("个相框").append("\n");
					}
					if (result.data.materials.pasters != null) {
						msg.append(result.data.materials.pasters.size()).append("个贴纸").append("\n");
					}
				}
				ToastUtil.show(msg.toString());
			}
			@Override
			public void onError(VolleyError error) {
			}
		});
		
	}
	
	private void requestMaterialPackageDetailAlt() {
		String key = "10045";
		// Same report as requestMaterialPackageDetail, but the data comes from getTextBoxDetail
		// for the same key.
		DailyApi.getTextBoxDetail(UserManager.getInstance().getToken(), key, new ApiCallback<MaterialPackageDetailResult>() {
			@Override
			public void onResult(MaterialPackageDetailResult result) {
				if (result == null || result.data == null) {
					return;
				}
				StringBuilder msg = new StringBuilder();
				msg.append(result.data.materialPackage == null ? "NULL" : result.data.materialPackage.title).append("\n");
				if (result.data.materials != null) {
					if (result.data.materials.frames != null) {
						msg.append(result.data.materials.frames.size()).append("个相框").append("\n");
					}
					if (result.data.materials.pasters != null) {
						msg.append(result.data.materials.pasters.size()).append("个贴纸").append("\n");
					}
				}
				ToastUtil.show(msg.toString());
			}
			@Override
			public void onError(VolleyError error) {
			}
		});
		
	}
	
	private void requestBanners() {
		DailyApi.getBanners(UserManager.getInstance().getToken(), "shouye", new ApiCallback<BannersResult>() {
			@Override
			public void onError(VolleyError error) {
				ToastUtil.show(error.toString());
			}
			@Override
			public void onResult(BannersResult result) {
				if (result != null && result.data != null && result.data.banners != null) {
					// Shows the reported width and banner count, so a width of 720 with 3 banners
					// toasts "720 - 3".
					ToastUtil.show(result.data.size.width + " - " + result.data.banners.size());
				}
			}
		});
	}
	
	private void requestPostsPage() {
		// Uses the token cached in onViewCreated instead of asking UserManager, with category 171,
		// the values 1 and 10, and the filter type from getFilterType().
		DailyApi.getRecommendPosts(token, 171L, 1, 10, getFilterType(), new ApiCallback<PostsResult>() {
			@Override
			public void onResult(PostsResult result) {
				// Same message rule as requestPosts: an empty suffix unless the posts list is
				// present.
				String msg = result != null && result.data != null && result.data.posts != null
						? result.data.posts.size() + "篇帖子" : "";
				ToastUtil.show("succ: " + msg);
			}
			@Override
			public void onError(VolleyError error) {
				ToastUtil.show("fail: " + error.toString());
			}
		});
	}
}
