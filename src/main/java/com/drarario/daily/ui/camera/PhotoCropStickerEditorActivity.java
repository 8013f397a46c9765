/*
 * Shows a crop editor in which the shared ImageProcessor's origin bitmap is drawn inside a
 * DrawingView sized to the processor's width and height. The bitmap is placed either with a matrix
 * already stored on the processor or with a cover-fit scale. Confirming runs SaveCropTask. The
 * task snapshots the draw area on the UI thread, writes it to the cache directory in the
 * background, then hands the source bitmap back to ImageProcessor and returns the file as a
 * RESULT_OK intent. Backing out goes through a confirmation dialog instead. The activity registers
 * with PublishDispatcher in onCreate and unregisters in onDestroy, and a publish request from the
 * dispatcher closes it.
 */
package com.drarario.daily.ui.camera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.camera.PublishDispatcher.PublishListener;
import com.drarario.daily.ui.camera.adjust.ProcessorAdjustToolView;
import com.drarario.daily.ui.camera.adjust.ProcessorAdjustToolView.OnTabBarItemClickListener;
import com.drarario.daily.ui.camera.crop.CropImageItem;
import com.drarario.daily.ui.camera.crop.DrawingView;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.DialogUtils.DialogButtonListener;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.TitleBar;
import com.drarario.daily.view.TitleBar.TitleClickListener;

import java.util.List;

public class PhotoCropStickerEditorActivity extends BaseFragmentActivity implements
		PublishListener {

	private static final String TAG = PhotoCropStickerEditorActivity.class.getSimpleName();
	private static final boolean LEGACY_ANDROID = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1;

	private static final int MAX_IMAGE_SIZE = 2048;

	private ProcessorAdjustToolView adjustToolView;
	private View adjustArea;
	private RelativeLayout drawArea;
	private DrawingView drawingView;
	private ImageProcessor imageProcessor;

	private float MIN_SCALE = 0.5f;
	private float MAX_SCALE = 10.0f;

	private ImageView captureImageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_crop_editor);

		// Every bitmap, matrix and size used by this screen comes from this singleton, so its
		// state decides what the editor shows.
		imageProcessor = ImageProcessor.getInstance();

		titleBar.setButtonEnable(true, true);
		titleBar.setTitle("   ");
		titleBar.setRightButtonRes(-1, "调整完毕");
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click creates and starts a new task, because an AsyncTask instance can be
				// executed only once.
				SaveCropTask task = new SaveCropTask();
				task.execute();
			}
		});

		titleBar.setLeftButtonRes(-1, "放弃调整");
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmGiveUp();
			}
		});

		titleBar.setTitleClickListener(new TitleClickListener() {
			@Override
			public void onClick(View viw) {
			}
		});
		
		adjustArea = findViewById(R.id.panel_adjust_area);
		ViewGroup.LayoutParams alp = adjustArea.getLayoutParams();
		alp.width = ImageProcessor.getInstance().getExtraBottomWidth();
		alp.height = ImageProcessor.getInstance().getExtraBottomHeight();

		adjustToolView = (ProcessorAdjustToolView) findViewById(R.id.adjust_tab_bar);
		adjustToolView.setOnTabBarItemClickListener(new OnTabBarItemClickListener() {
			@Override
			public void onTabFirstClick() {
			}

			@Override
			public void onTabSecondClick() {
			}

			// Resets the crop item to the cover-fit matrix, discarding the user's moves and zooms.
			// This runs only when the view holds exactly one item.
			@Override
			public void onRestoreClick() {
				ToastUtil.show("恢复原图");

				List<CropImageItem> cropItemList = drawingView.getViews();
				if (cropItemList != null && cropItemList.size() == 1) {
					CropImageItem cropItem = cropItemList.get(0);
					fitImageToScreen(cropItem);
				}
			}
		});

		drawArea = (RelativeLayout) findViewById(R.id.draw_area);
		ViewGroup.LayoutParams dvlp = drawArea.getLayoutParams();
		// The draw area and the DrawingView below get the same processor dimensions, so the
		// snapshot taken in captureDrawArea has exactly that size.
		dvlp.width = ImageProcessor.getInstance().getProcessorWidth();
		dvlp.height = ImageProcessor.getInstance().getProcessorHeight();
		drawArea.setLayoutParams(dvlp);

		drawingView = new DrawingView(appContext);
		int width = imageProcessor.getProcessorWidth();
		int height = imageProcessor.getProcessorHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		drawArea.addView(drawingView, params);

		CropImageItem cropItem = new CropImageItem(imageProcessor.getOriginBitmap());

		// A matrix stored on the processor restores the previous placement of the image; without
		// one, the image is scaled to cover the area. drawingView is already created here, which
		// fitImageToScreen needs for its invalidate call.
		if (imageProcessor.getMatrix() != null) {
			Log.e(TAG, "matrix 2 is not null");
			cropItem.setMatrix(imageProcessor.getMatrix());
		} else {
			fitImageToScreen(cropItem);
		}
		drawingView.addBitmap(cropItem);

		captureImageView = (ImageView) findViewById(R.id.image_capture);
		ViewGroup.LayoutParams ilp = captureImageView.getLayoutParams();
		ilp.width = ImageProcessor.getInstance().getProcessorWidth();
		ilp.height = ImageProcessor.getInstance().getProcessorHeight();
		captureImageView.setLayoutParams(ilp);
		
		captureImageView.setImageBitmap(ImageProcessor.getInstance().getEditBitmap());

		// Paired with removeListener in onDestroy, so the dispatcher only calls this activity
		// while it exists.
		PublishDispatcher.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PublishDispatcher.getInstance().removeListener(this);
		
		if (adjustToolView != null) {
			adjustToolView = null;
		}
		if (drawingView != null) {
			drawingView = null;
		}
		if (drawArea != null) {
			drawArea = null;
		}
		adjustArea = null;
		captureImageView = null;
	}

	private void confirmGiveUp() {
		// The dialog is shown only while the activity is active and has a non-null activity
		// reference. The positive button finishes without setting a result, and the other two
		// callbacks do nothing here.
		if (isActive && activity != null) {
			DialogUtils.showFullScreenAlertDialog(this.activity, 2,
					activity.getString(R.string.s_process_give_up), true, new DialogButtonListener() {
						@Override
						public void onPositiveClick(Dialog dg) {
							finishActivity();
						}

						@Override
						public void onNeutralClick(Dialog dg) {
						}

						@Override
						public void onNegativeClick(Dialog dg) {
						}
					});
		}
	}

	/**
	 * Stores the item's bitmap as the processor's source bitmap, and only when exactly one item is
	 * present. The item's matrix is not written back by this method.
	 */
	private void saveCropState() {
		if (this.drawingView != null) {
			List<CropImageItem> cropItemList = drawingView.getViews();
			if (cropItemList != null && cropItemList.size() == 1) {
				CropImageItem cropItem = cropItemList.get(0);
				
				Bitmap sourceBitmap = cropItem.bitmap;
				imageProcessor.setSourceBitmap(sourceBitmap);
			}
		}
	}

	/**
	 * The capture runs in onPreExecute on the UI thread because the view hierarchy is drawn there.
	 * Only the file write happens in doInBackground, and the result is handled back on the UI
	 * thread.
	 */
	private class SaveCropTask extends AsyncTask<Void, Void, String> {

		private Bitmap capturedBitmap;

		@Override
		protected String doInBackground(Void... params) {
			return saveCroppedImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onImageSaved(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			capturedBitmap = captureDrawArea();
		}

		protected String saveCroppedImage(Void... params) {
			Bitmap resultBitmap = capturedBitmap;
			String uri = null;
			if (resultBitmap != null) {
				ImageProcessor.getInstance();
				uri = saveBitmapToCache(resultBitmap);
			}
			return uri;
		}

		protected void onImageSaved(String uriString) {
			// A null or empty path means the capture or save failed. A toast is shown and the
			// editor stays open so the user can retry.
			if (StringUtils.isEmpty(uriString)) {
				ToastUtil.show("裁剪图片异常，请稍后重试");
			} else {
				saveCropState();
				Intent intent = new Intent();
				// saveBitmap returns a plain filesystem path, so the file scheme is prefixed to
				// give the caller a usable URI.
				intent.setData(Uri.parse("file://" + uriString));
				setResult(RESULT_OK, intent);
				finishActivity();
			}
		}
	}
	
	public Bitmap captureDrawArea() {
		// The size comes from the laid-out draw area, so this must run after layout; a zero width
		// or height makes createBitmap throw IllegalArgumentException. RGB_565 uses two bytes per
		// pixel and has no alpha; for example, a 1080×1080 area needs about 2.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(drawArea.getWidth(), drawArea.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawArea.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Writes into a croppedcache folder under the app cache directory and returns the saved path,
	 * or null if saving throws. The bitmap is recycled in finally whether or not the write
	 * succeeded, so the caller must not draw it afterwards.
	 */
	private String saveBitmapToCache(Bitmap bitmap) {
		String saveLocalFilePath = null;
		
		try {
			if (bitmap != null) {
				
				saveLocalFilePath = ImageLoader2.saveBitmap(AppContextHolder.getContext().getCacheDir()
						+ "/croppedcache", false, bitmap, 70);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		
		return saveLocalFilePath;
	}

	/**
	 * Picks the larger of the two axis ratios so that the image covers the whole area. For
	 * example, a 1080×1080 area and a 2000×1000 bitmap give ratios of 0.54 and 1.08. The scale is
	 * 1.08, producing 2160×1080: the height fills exactly and the width overflows. The matrix only
	 * scales, so the image stays anchored at the top-left corner.
	 */
	private void fitImageToScreen(CropImageItem cropItem) {
		if (cropItem == null || cropItem.bitmap == null)
			return;

		int w = imageProcessor.getProcessorWidth();
		int h = imageProcessor.getProcessorHeight();

		// Scale so the image covers the whole drawing area.
		float scale = 1.0f;
		int width = cropItem.bitmap.getWidth();
		int height = cropItem.bitmap.getHeight();
		float scaleWidth = (float) w / width;
		float scaleHeight = (float) h / height;
		scale = Math.max(scaleWidth, scaleHeight);

		Logger.debug(TAG, "resumeImageview w*h = " + width + "*" + height);

		Bitmap bitmap = cropItem.bitmap;
		if (bitmap.getWidth() > bitmap.getHeight()) {
		} else {
		}
		Matrix m1 = new Matrix();
		m1.postScale(scale, scale);

		cropItem.setMatrix(m1);

		// Forces the DrawingView to redraw with the new matrix, which requires drawingView to have
		// been created before this method is called.
		drawingView.invalidate();
	}

	@Override
	public void onImageChooseFinished(String tag) {

	}

	@Override
	public void onPublishRequest(String tag, Configuration config) {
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
	
	@Override
	public void onBackPressed() {
		confirmGiveUp();
	}
}
