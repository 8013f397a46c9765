/*
 * Lets the user caption the processed photo, choose share platforms and publish it. onCreate binds
 * the views, takes the source bitmap from ImageProcessor, restores five platform checks from
 * AppConfigManager and starts a short countdown that hides the share hint. A publish click checks
 * login and that a source bitmap exists, then copies the checks into ShareManager and starts
 * PhotoUploadTask. That task saves the bitmap on a worker thread, then on the UI thread queues the
 * file with QiniuStorageManager and notifies PublishDispatcher. The activity listens to that
 * dispatcher from onCreate to onDestroy and finishes on a publish request.
 */
package com.drarario.daily.ui.camera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.camera.StickerImageManager;
import com.drarario.daily.logic.share.ShareManager;
import com.drarario.daily.logic.upload.QiniuStorageManager;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.util.StringUtils;
import skin.loader.lib.core.manager.ThemeColors;

import java.io.File;

public class PublishActivity extends BaseFragmentActivity implements View.OnClickListener, PublishDispatcher.PublishListener {
	private static String TAG = PublishActivity.class.getSimpleName();

	private ImageView picImage;
	private EditText contentEdit;
	private TextView limitLabel;

	/**
	 * 发布目标
	 */
	private ImageView wechatFriendIcon;
	private ImageView qqZoneIcon;
	private ImageView wechatIcon;
	private ImageView qqIcon;
	private ImageView sinaIcon;
	private TextView wechatFriendLabel;
	private TextView qqZoneLabel;
	private TextView wechatLabel;
	private TextView qqLabel;
	private TextView sinaLabel;
	private LinearLayout shareLayout;
	private LinearLayout contentLayout;

	private LinearLayout saveLocationLayout;
	private ImageView saveLocationIcon;

	/**
	 * saveToLocation is never persisted, so it starts false on every visit. While false,
	 * compressPhoto writes to the camera folder.
	 */
	private boolean saveToLocation = false;
	/**
	 * These are only defaults. initShareState replaces all five with values saved in
	 * AppConfigManager, and onClick writes each change back.
	 */
	private boolean wechatCircleChecked = true;
	private boolean qqZoneChecked = false;
	private boolean wechatChecked = false;
	private boolean qqChecked = false;
	private boolean sinaChecked = false;

	private LinearLayout shareHintLayout;
	private TextView shareHintText;
	private static final int MSG_COUNTDOWN = 10001;
	/**
	 * Holds the seconds left before the share hint hides. onCreate sets it to COUNTDOWN_SECONDS
	 * and countdownHandler lowers it.
	 */
	private int countdown = 0;
	private static final int COUNTDOWN_SECONDS = 3;

	/**
	 * One limit is shared by the input filter, isOverLimit and the counter label.
	 */
	private int maxLength = 40;
	private int inputLength = 0;

	private Bitmap photoBitmap;
	private String contentText;
	/**
	 * Trace with countdown 3. The first message drops it to 2 and reposts after 1s, and the second
	 * drops it to 1 and reposts after 1s. The third drops it to 0 and posts at once. The fourth
	 * finds 0 and hides the hint, about 2 seconds after onCreate.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COUNTDOWN:
				if (countdown > 0) {
					countdown--;
					if (countdown >= 1) {
						sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
					} else {
						sendEmptyMessage(MSG_COUNTDOWN);
					}
					break;
				}
				if (countdown == 0) {
					shareHintLayout.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		titleBar.setTitle("发布");

		contentEdit = (EditText) findViewById(R.id.content);
		// The filter caps the text at maxLength, so inputLength never exceeds 40. The over-limit
		// toast shows on each change that leaves exactly 40 characters.
		applyLengthFilter();
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				inputLength = s.toString().length();
				if (isOverLimit(inputLength)) {
					ToastUtil.showRes(R.string.s_post_publish_limit_input_over);
				}
				updateLimitLabel();
			}
		});
		limitLabel = (TextView) findViewById(R.id.limitLabel);
		// Shows the starting count while inputLength is still 0.
		updateLimitLabel();

		// bindViews must run first, because initShareState reads and updates the views it finds.
		bindViews();
		initShareState();

		// The counter is set before posting, so the first message sees 3.
		countdown = COUNTDOWN_SECONDS;
		countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0); // 延迟0秒开始进入倒计时

		findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in gets the share dialog instead, and nothing is saved
				// or uploaded.
				if (!AppNavigator.isUserLoggedIn()) {
					AppNavigator.showShareDialog(PublishActivity.this, false);
					return;
				}
				if (!ImageProcessor.getInstance().hasSourceBitmap()) {
					ToastUtil.show("出错啦, 暂无可以发布的图片");
					return;
				}
				UserManager.onPublishClick();
				// Runs before the task starts, so ShareManager holds the current choices when the
				// publish request is signalled later.
				syncShareSettings();
				// The task writes this bitmap to disk and leaves it intact, since it stays on
				// screen and is held as the processor's source.
				new PhotoUploadTask().execute(photoBitmap);
			}
		});
		// Paired with removeListener in onDestroy.
		PublishDispatcher.getInstance().addListener(this);
	}

	/**
	 * Each of the five keys is added or removed on every call. ShareManager's platforms therefore
	 * follow the current flags, whatever they held before.
	 */
	private void syncShareSettings() {
		// 微信朋友圈
		if (wechatCircleChecked) {
			ShareManager.getInstance().addPlatform("wechat_circlr");
		} else {
			ShareManager.getInstance().removePlatform("wechat_circlr");
		}

		// QQ空间
		if (qqZoneChecked) {
			ShareManager.getInstance().addPlatform("qq_zone");
		} else {
			ShareManager.getInstance().removePlatform("qq_zone");
		}

		// 微信
		if (wechatChecked) {
			ShareManager.getInstance().addPlatform("wechat");
		} else {
			ShareManager.getInstance().removePlatform("wechat");
		}

		// QQ好友
		if (qqChecked) {
			ShareManager.getInstance().addPlatform("qq");
		} else {
			ShareManager.getInstance().removePlatform("qq");
		}

		// 微博好友
		if (sinaChecked) {
			ShareManager.getInstance().addPlatform("sina");
		} else {
			ShareManager.getInstance().removePlatform("sina");
		}
	}

	private void bindViews() {
		// 分享布局和内容布局
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		picImage = (ImageView) findViewById(R.id.publish_pic);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		// share images and text
		wechatFriendIcon = (ImageView) findViewById(R.id.publish_wechat_friend_iv);
		qqZoneIcon = (ImageView) findViewById(R.id.publish_qq_zone_iv);
		wechatIcon = (ImageView) findViewById(R.id.publish_wechat_iv);
		qqIcon = (ImageView) findViewById(R.id.publish_qq_iv);
		sinaIcon = (ImageView) findViewById(R.id.publish_sina_iv);
		wechatFriendLabel = (TextView) findViewById(R.id.publish_wechat_friend_tv);
		qqZoneLabel = (TextView) findViewById(R.id.publish_qq_zone_tv);
		wechatLabel = (TextView) findViewById(R.id.publish_wechat_tv);
		qqLabel = (TextView) findViewById(R.id.publish_qq_tv);
		sinaLabel = (TextView) findViewById(R.id.publish_sina_tv);

		// 选择保存到本地
		saveLocationLayout = (LinearLayout) findViewById(R.id.publish_save_to_location_ll);
		saveLocationIcon = (ImageView) findViewById(R.id.publish_save_to_location_iv);

		shareHintLayout = (LinearLayout) findViewById(R.id.publish_hint_share_ll);
		shareHintText = (TextView) findViewById(R.id.publish_hint_share_tv);

		wechatFriendIcon.setOnClickListener(this);
		qqZoneIcon.setOnClickListener(this);
		wechatIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		saveLocationLayout.setOnClickListener(this);
	}

	private void initShareState() {
		if (ImageProcessor.getInstance().getSourceBitmap() != null) {
			// The same bitmap object is shown on screen, passed to PhotoUploadTask and kept from
			// being recycled there.
			photoBitmap = ImageProcessor.getInstance().getSourceBitmap();
		}
		if (null != photoBitmap) {
			// Photos wider than tall get layout weights of 2 for the share area and 3 for the
			// content area. Square or portrait photos keep the params from the layout file.
			if (photoBitmap.getHeight() < photoBitmap.getWidth()) {
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
				shareLayout.setLayoutParams(layoutParams1);

				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3);
				contentLayout.setLayoutParams(layoutParams2);
			}
			picImage.setImageBitmap(photoBitmap);
		}

		// 更改字体颜色
		SpannableStringBuilder builder;
		// If the hint is longer than 7 characters, its own text is reused and indices 2 to 6 get
		// the main color; for example, "0123456789" colors "23456". Otherwise the resource string
		// is set with no span, because the second check still reads the old short text.
		if (shareHintText.getText().length() > 7) {
			builder = new SpannableStringBuilder(shareHintText.getText().toString());
		} else {
			builder = new SpannableStringBuilder(getResources().getString(R.string.s_publish_share_hint));
		}
		ForegroundColorSpan redSpan = new ForegroundColorSpan(ThemeColors.getInstance().getColor(R.color.color_main));
		if (shareHintText.getText().length() > 7) {
			builder.setSpan(redSpan, 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		shareHintText.setText(builder);

		wechatCircleChecked = AppConfigManager.getInstance().isWechatCircleChecked();
		qqZoneChecked = AppConfigManager.getInstance().isQqZoneChecked();
		wechatChecked = AppConfigManager.getInstance().isWechatChecked();
		qqChecked = AppConfigManager.getInstance().isQqChecked();
		sinaChecked = AppConfigManager.getInstance().isSinaChecked();

		// Each checked platform gets its check icon and a main-color label. Each unchecked one
		// gets the no-check icon and a gray label.
		if (wechatCircleChecked) {
			wechatFriendIcon.setImageResource(R.drawable.publish_wechat_friend_check);
			wechatFriendLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
		} else {
			wechatFriendIcon.setImageResource(R.drawable.publish_wechat_friend_no_check);
			wechatFriendLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
		}

		if (qqZoneChecked) {
			qqZoneIcon.setImageResource(R.drawable.publish_qq_zone_check);
			qqZoneLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
		} else {
			qqZoneIcon.setImageResource(R.drawable.publish_qq_zone_no_check);
			qqZoneLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
		}

		if (wechatChecked) {
			wechatIcon.setImageResource(R.drawable.publish_wechat_check);
			wechatLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
		} else {
			wechatIcon.setImageResource(R.drawable.publish_wechat_no_check);
			wechatLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
		}

		if (qqChecked) {
			qqIcon.setImageResource(R.drawable.publish_qq_check);
			qqLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
		} else {
			qqIcon.setImageResource(R.drawable.publish_qq_no_check);
			qqLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
		}

		if (sinaChecked) {
			sinaIcon.setImageResource(R.drawable.publish_sina_check);
			sinaLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
		} else {
			sinaIcon.setImageResource(R.drawable.publish_sina_no_check);
			sinaLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		// Each platform tap flips that platform's flag, swaps its icon and label color, and saves
		// the new flag at once so it carries over to the next visit.
		switch (v.getId()) {
		case R.id.publish_wechat_friend_iv:
			if (!wechatCircleChecked) {
				wechatFriendIcon.setImageResource(R.drawable.publish_wechat_friend_check);
				wechatFriendLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
				wechatCircleChecked = true;
			} else {
				wechatFriendIcon.setImageResource(R.drawable.publish_wechat_friend_no_check);
				wechatFriendLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
				wechatCircleChecked = false;
			}
			AppConfigManager.getInstance().setWechatCircleChecked(wechatCircleChecked);
			break;

		case R.id.publish_qq_zone_iv:
			if (!qqZoneChecked) {
				qqZoneIcon.setImageResource(R.drawable.publish_qq_zone_check);
				qqZoneLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
				qqZoneChecked = true;
			} else {
				qqZoneIcon.setImageResource(R.drawable.publish_qq_zone_no_check);
				qqZoneLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
				qqZoneChecked = false;
			}
			AppConfigManager.getInstance().setQqZoneChecked(qqZoneChecked);
			break;

		case R.id.publish_wechat_iv:
			if (!wechatChecked) {
				wechatIcon.setImageResource(R.drawable.publish_wechat_check);
				wechatLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
				wechatChecked = true;
			} else {
				wechatIcon.setImageResource(R.drawable.publish_wechat_no_check);
				wechatLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
				wechatChecked = false;
			}
			AppConfigManager.getInstance().setWechatChecked(wechatChecked);
			break;

		case R.id.publish_qq_iv:
			if (!qqChecked) {
				qqIcon.setImageResource(R.drawable.publish_qq_check);
				qqLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
				qqChecked = true;
			} else {
				qqIcon.setImageResource(R.drawable.publish_qq_no_check);
				qqLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
				qqChecked = false;
			}
			AppConfigManager.getInstance().setQqChecked(qqChecked);
			break;

		case R.id.publish_sina_iv:
			if (!sinaChecked) {
				sinaIcon.setImageResource(R.drawable.publish_sina_check);
				sinaLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
				sinaChecked = true;
			} else {
				sinaIcon.setImageResource(R.drawable.publish_sina_no_check);
				sinaLabel.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
				sinaChecked = false;
			}
			AppConfigManager.getInstance().setSinaChecked(sinaChecked);
			break;

		case R.id.publish_save_to_location_ll:
			// Turning the flag on shows publish_save_no_location and makes compressPhoto use the
			// cache folder. Turning it off restores the other icon and the camera folder.
			if (!saveToLocation) {
				saveLocationIcon.setImageResource(R.drawable.publish_save_no_location);
				saveToLocation = true;
			} else {
				saveLocationIcon.setImageResource(R.drawable.publish_save_to_location);
				saveToLocation = false;
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PublishDispatcher.getInstance().removeListener(this);
	}

	/**
	 * onPreExecute shows a loading dialog, and doInBackground saves the bitmap on a worker thread,
	 * returning the path or null. onPostExecute then hands the path to uploadPhoto on the UI
	 * thread.
	 */
	private class PhotoUploadTask extends AsyncTask<Bitmap, Void, String> {
		Dialog progressDialog;
		/**
		 * Shadows the activity field of the same name. The check below compares against
		 * PublishActivity.this.photoBitmap to tell the two apart.
		 */
		Bitmap photoBitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogUtils.createFullScreenLoadingDialog(PublishActivity.this, "图片处理中...", false, true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Bitmap... bitmaps) {
			return compressPhoto(bitmaps);
		}

		@Override
		protected void onPostExecute(String path) {
			uploadPhoto(path);
		}

		protected String compressPhoto(Bitmap... bitmaps) {
			String path = null;
			try {
				photoBitmap = bitmaps[0];
				String folderPath = ImageProcessor.getInstance().getCameraFilePath();
				String cacheFolderPath = ImageProcessor.getInstance().getCacheFilePath();
				String photoName = ImageProcessor.getInstance().newPhotoName();
				// Both branches save at quality 100 under a fresh name from newPhotoName. Only the
				// folder differs, chosen by saveToLocation.
				if (!saveToLocation) {
					path = ImageLoader2.saveBitmap(folderPath + File.separator + photoName, false, photoBitmap, 100);
				} else {
					path = ImageLoader2.saveBitmap(cacheFolderPath + File.separator + photoName, false, photoBitmap, 100);
				}
				// Drops the reference once the file is written. A bitmap that is still displayed
				// or held as the processor's source is not recycled.
				if (null != photoBitmap) {
					// The publish click passes the activity's own photoBitmap, so on that path the
					// second test fails and only the local reference is cleared.
					if (!photoBitmap.isRecycled() && photoBitmap != PublishActivity.this.photoBitmap
							&& photoBitmap != ImageProcessor.getInstance().getSourceBitmap()) {
						photoBitmap.recycle();
					}
					photoBitmap = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show("图片处理错误，请退出相机并重试");
			}
			// The path is null when saving threw an exception or saveBitmap returned null, and
			// uploadPhoto treats that as a failure.
			return path;
		}

		protected void uploadPhoto(String path) {
			super.onPostExecute(path);
			// The loading dialog closes first, so it also goes away when processing failed.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (StringUtils.isEmpty(path)) {
				ToastUtil.show("图片处理失败");
				return;
			}
			// Refreshes the gallery for the saved file, whichever folder it landed in.
			ImageLoader2.refreshGallery(appContext, path, null);

			// The steps run in this order: reset, then type, owner id and path prefix, then a task
			// with a fresh key and the saved path, then startUpload. The caption text is passed as
			// the owner id and the sticker state as the path prefix.
			QiniuStorageManager.getInstance().reset();
			QiniuStorageManager.getInstance().setUploadType(1);
			contentText = contentEdit != null ? contentEdit.getText().toString() : "";
			QiniuStorageManager.getInstance().setOwnerId(contentText);
			QiniuStorageManager.getInstance().setPathPrefix(StickerImageManager.getInstance().getStickerState());

			QiniuStorageManager.RequestTask requestTask = new QiniuStorageManager.RequestTask();
			requestTask.key = QiniuStorageManager.getInstance().generateKey();
			requestTask.path = path;
			QiniuStorageManager.getInstance().addTask(requestTask);
			QiniuStorageManager.getInstance().startUpload(false);

			// Sharing is marked as in progress before the publish request is signalled.
			ShareManager.getInstance().setSharing(true);
			PublishDispatcher.getInstance().notifyPublishRequest();

			UmengReporter.onEventWithParams("Action_Post", AnalyticsParams.shootParams("发布请求"));
		}
	}

	public boolean isOverLimit(int currentLength) {
		// Also true at maxLength: a length of 39 gives false, and 40 gives true.
		return currentLength >= maxLength;
	}

	private void applyLengthFilter() {
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	private void updateLimitLabel() {
		String limitFormat = getResources().getString(R.string.s_post_publish_limit);
		// Example: with 12 characters, the resource format is filled with 12 and "/40" is
		// appended.
		String limit = String.format(limitFormat, inputLength);
		limitLabel.setText(limit + "/" + maxLength);
	}

	// -----------------------PublishListener------------------------------

	@Override
	public void onImageChooseFinished(String tag) {

	}

	@Override
	public void onPublishRequest(String tag, Configuration config) {
		// Closes this screen once a publish request is signalled. The other listener callbacks do
		// nothing here.
		finishActivity();
	}

	@Override
	public void onPublishStarted(String tag, Configuration config) {

	}

	@Override
	public void onPublishFinished(String tag, Configuration config) {

	}

	@Override
	public void onPublishFailed(String tag, Configuration config) {

	}

	// -----------------------PublishListener------------------------------
}
