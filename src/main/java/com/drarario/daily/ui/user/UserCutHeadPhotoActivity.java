/*
 * Lets the user position a photo behind a square crop window and upload the cut square as the new
 * avatar. onCreate sizes the panels from screen height, title-bar height and ImageProcessorConfig
 * values. It places the config's bitmap in a DrawingView, using the saved matrix or a fill scale,
 * and frames a square window between two translucent bars. Confirming runs CropAndUploadTask: it
 * renders and cuts the square, saves it to the cache directory, queues it with the storage
 * manager, notifies PublishDispatcher, refreshes the user and finishes. The activity also finishes
 * when PublishDispatcher reports onImageChooseFinished.
 */
package com.drarario.daily.ui.user;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.logic.account.ImageProcessorConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.upload.QiniuStorageManager;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.camera.adjust.ProcessorAdjustToolView;
import com.drarario.daily.ui.camera.crop.CropImageItem;
import com.drarario.daily.ui.camera.crop.DrawingView;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserCutHeadPhotoActivity extends BaseFragmentActivity implements PublishDispatcher.PublishListener {
	private static final String TAG = UserCutHeadPhotoActivity.class.getSimpleName();

	// 操作区域
	private View mAdjustArea;
	private ProcessorAdjustToolView mAdjustToolView;
	// 图片编辑区域
	private RelativeLayout mDrawArea;
	private DrawingView mDrawingView;
	// 图片编辑剪切区域
	private RelativeLayout mCutArea;
	private View mCutTopView;
	private View mCutBottomView;
	private ImageView mCutImageView;

	private float mCutRatio = 0.5f;
	private float mCutBarRatio = 10;
	
	private ImageView mCaptureView = null;
	/**
	 * Shared singleton config. This activity reads its bitmap, matrix and processor sizes, and
	 * writes its extra bottom height.
	 */
	private ImageProcessorConfig mPhotoConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_head_photo);
		mPhotoConfig = ImageProcessorConfig.getInstance();

		titleBar.setButtonEnable(true, true);
		titleBar.setTitle("修改头像");
		titleBar.setRightButtonRes(-1, "确认");
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cropping runs in onPreExecute, saving in doInBackground; the upload starts in onPostExecute.
				new CropAndUploadTask().execute();
			}
		});

		mAdjustArea = (View)findViewById(R.id.user_panel_adjust_area);
        int titleH = (int)getResources().getDimension(R.dimen.dimen_title_bar_height);
        int screenH = ScreenUtils.getScreenHeight();
        
        // The adjust panel gets whatever height is left after the processor area and two title-bar
        // heights. That value is stored in the config and read back for the panel below.
        int oldBottomMenuH = mPhotoConfig.getProcessorAreaHeight();
        int adjustMenuH = screenH - oldBottomMenuH - titleH * 2;
        mPhotoConfig.setExtraBottomHeight(adjustMenuH);

    	// Example: screen 1920, title 150, processor area 800 gives adjustMenuH 820 and drawH 950.
    	// With processor width 720, topDrawH = (950 - 720) / 2 = 115.
    	int topDrawH = (int)(((screenH - adjustMenuH - titleH - mPhotoConfig.getProcessorWidth()) * 0.5f));
    	int drawH = screenH - adjustMenuH - titleH;
    	
    	ViewGroup.LayoutParams layoutParams = mAdjustArea.getLayoutParams();
		layoutParams.width = mPhotoConfig.getExtraBottomWidth();
		layoutParams.height = mPhotoConfig.getExtraBottomHeight();
		
		mAdjustToolView = (ProcessorAdjustToolView)findViewById(R.id.user_adjust_tab_bar);
		mAdjustToolView.setEnableHead(false);
		mAdjustToolView.setOnTabBarItemClickListener(new ProcessorAdjustToolView.OnTabBarItemClickListener() {
			@Override
			public void onTabFirstClick() {}
			@Override
			public void onTabSecondClick() {}
			@Override
			public void onRestoreClick() {
				ToastUtil.show("恢复原图");
				// Restore acts only when the drawing view holds exactly one item, the photo added
				// in onCreate.
				List<CropImageItem> views = mDrawingView.getViews();
				if (views != null && views.size() == 1) {
					CropImageItem crop = views.get(0);
					restoreImage(crop);					
				}
			}
		});

		mDrawArea = (RelativeLayout)findViewById(R.id.user_draw_area);
		layoutParams = mDrawArea.getLayoutParams();
    	layoutParams.width = mPhotoConfig.getProcessorWidth();
    	layoutParams.height = drawH;
		mDrawArea.setLayoutParams(layoutParams);
				
		mDrawingView = new DrawingView(appContext);
    	int w = mPhotoConfig.getProcessorWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, (drawH + titleH));
		mDrawArea.addView(mDrawingView, params);

		// init image
		CropImageItem crop = new CropImageItem(mPhotoConfig.getBitmap());
		// A saved matrix restores the earlier placement. Without one, restoreImage applies the
		// fill scale.
		if (mPhotoConfig.getMatrix() != null) {
			crop.setMatrix(mPhotoConfig.getMatrix());
		} else {
			restoreImage(crop);
		}
		mDrawingView.addBitmap(crop);
		
		mCutArea = (RelativeLayout)findViewById(R.id.user_draw_cut);
		layoutParams = mDrawArea.getLayoutParams();
    	layoutParams.width = mPhotoConfig.getProcessorWidth();
    	layoutParams.height = drawH;
		mCutArea.setLayoutParams(layoutParams);
		
		mCutTopView = (View)findViewById(R.id.user_cut_one_view);
    	layoutParams = mCutTopView.getLayoutParams();
    	layoutParams.width = mPhotoConfig.getProcessorWidth();
    	// Top and bottom bars both get topDrawH, which centres the square window (processor width
    	// on each side) within drawH.
    	layoutParams.height = topDrawH;
    	mCutTopView.setLayoutParams(layoutParams);
    	mCutTopView.setBackgroundResource(R.color.color_trans_black_40);
		
		mCutImageView = (ImageView)findViewById(R.id.user_cut_iv);
    	layoutParams = mCutImageView.getLayoutParams();
    	layoutParams.width = mPhotoConfig.getProcessorWidth();
    	layoutParams.height = mPhotoConfig.getProcessorWidth();
    	mCutImageView.setLayoutParams(layoutParams);
		
		mCutBottomView = (View)findViewById(R.id.user_cut_two_view);
    	layoutParams = mCutBottomView.getLayoutParams();
    	layoutParams.width = mPhotoConfig.getProcessorWidth();
    	layoutParams.height = topDrawH;
    	mCutBottomView.setLayoutParams(layoutParams);
    	mCutBottomView.setBackgroundResource(R.color.color_trans_black_40);
		
		mCaptureView = (ImageView)findViewById(R.id.user_image_capture);
		layoutParams = mCaptureView.getLayoutParams();
		layoutParams.width = mPhotoConfig.getProcessorWidth();
		layoutParams.height = titleH;
		mCaptureView.setLayoutParams(layoutParams);

		// Added here and removed in onDestroy. Of the publish callbacks, only
		// onImageChooseFinished acts.
		PublishDispatcher.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PublishDispatcher.getInstance().removeListener(this);

		if (mAdjustToolView != null) {
			mAdjustToolView = null;
		}
		if (mDrawingView != null) {
			mDrawingView = null;
		}
		if (mDrawArea != null) {
			mDrawArea = null;
		}

		if (mCutArea != null) {
			mCutArea = null;
		}
		if (mCutImageView != null) {
			mCutImageView = null;
		}

		mAdjustArea = null;
		mCaptureView = null;
	}
	
    /**
     * mCutBitmap carries the cut image from the UI-thread step to the background step.
     * saveBitmapToCache recycles it, so nothing may use it after doInBackground.
     */
    private class CropAndUploadTask extends AsyncTask<Void, Void, String> {
		private Bitmap mCutBitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Drawing views into a canvas belongs on the UI thread, so the cut happens here rather
			// than in doInBackground.
			mCutBitmap = getCutBitmap(mDrawArea);
		}
		@Override
		protected String doInBackground(Void... params) {
			return cropHeadPhoto(params);
		}
        
		@Override
		protected void onPostExecute(String result) {
			uploadHeadPhoto(result);
		}
		
		
		private String cropHeadPhoto(Void... params) {
			Bitmap bitmap = mCutBitmap;
			// No bitmap gives a null path, which uploadHeadPhoto reports with a toast before
			// stopping.
			if (bitmap == null) {
				return null;
			}
			String path = saveBitmapToCache(bitmap);
		    return path;
		}
		
		private void uploadHeadPhoto(String path) {
			// An empty path returns before any config change, upload or notification.
			if (StringUtils.isEmpty(path)) {
				ToastUtil.show("裁剪图片异常，请稍后重试");
				return;
			}
			
			// Copies the crop item's extraBottomHeight into the shared config before uploading.
			saveCropResult();
			
			final List<String> pathList = new ArrayList<String>();
			pathList.add(path);
			
			QiniuStorageManager storageManager = QiniuStorageManager.getInstance();
			// Resets the storage manager before configuring it, then adds one task for the saved
			// file, with a key from generateKey, and starts the upload.
			storageManager.reset();
			storageManager.setUploadType(3);
			
	    	QiniuStorageManager.RequestTask task = new QiniuStorageManager.RequestTask();
	    	task.key = storageManager.generateKey();
	    	task.path = pathList.get(0);
	    	storageManager.addTask(task);
	    	storageManager.startUpload(false);

			// Notifying, refreshing the user and finishing follow straight after startUpload. This
			// code waits on no upload callback.
			PublishDispatcher.getInstance().notifyPublishRequest();

			// 更新个人信息
			UserManager.getInstance().refreshUser();

			// 关闭页面
			finishActivity();
	    }
	}
    
    private void saveCropResult() {
    	if (mDrawingView != null) {
    		List<CropImageItem> views = mDrawingView.getViews();
    		if (views != null && views.size() == 1) {
    			CropImageItem item = views.get(0);
    			mPhotoConfig.setExtraBottomHeight(item.extraBottomHeight);
    		}
		}
    }
    
    /**
     * Draws the whole view into an RGB_565 bitmap of its size, then copies the square at the crop
     * window's position. The window's screen y minus one title-bar height gives the y in the view:
     * screen y 265 with title 150 gives 115. That relies on the view's top sitting one title bar
     * below the screen top. x is used unchanged. createBitmap throws if the square runs past the
     * drawn bitmap. The full-size bitmap is recycled, and the returned square belongs to the
     * caller.
     */
    public Bitmap getCutBitmap(View saveImageView) {
    	int topBarH = (int)getResources().getDimension(R.dimen.dimen_title_bar_height);
    	
    	int[] location = new int[2];
    	mCutImageView.getLocationOnScreen(location);
    	int x = location[0];
        int y = location[1];
        y = y - topBarH;
    	
    	Bitmap bitmap = Bitmap.createBitmap(saveImageView.getWidth(), saveImageView.getHeight(), Bitmap.Config.RGB_565);
    	Canvas canvas = new Canvas(bitmap);
    	saveImageView.draw(canvas);
    	
    	Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, mPhotoConfig.getProcessorWidth(), mPhotoConfig.getProcessorWidth());
    	if(!bitmap.isRecycled()){  
    		bitmap.recycle();
    	}
    	return newBitmap;
    }
    
    private String saveBitmapToCache(final Bitmap bitmap) {
    	String path = null;
    	try {
    		if (bitmap != null) {
    			// Writes into a cropcutcache folder under the app cache directory, passing false
    			// and 70 to ImageLoader2.saveBitmap.
    			String outDir = AppContextHolder.getContext().getCacheDir() + "/cropcutcache";
    			path = ImageLoader2.saveBitmap(outDir, false, bitmap, 70);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
    		// The bitmap is recycled in every case, saved or not. An exception is printed and
    		// leaves path null.
    		if (bitmap != null) {
    			bitmap.recycle();
    		}
    	}
		return path;
    }
    
    /**
     * Scales the image by the larger of the width and height ratios, so it covers the whole
     * processor area. Example: area 720x720, image 1080x1440: ratios 0.667 and 0.5, so 0.667 is
     * used and the image becomes 720x960. The matrix only scales, so the image stays anchored at
     * its top-left. mDrawingView must already exist because it is invalidated to redraw.
     */
    private void restoreImage(CropImageItem crop) {
		if (crop != null && crop.bitmap != null) {
			int viewWidth = mPhotoConfig.getProcessorWidth(); 
			int viewHeight = mPhotoConfig.getProcessorHeight();
			int imageWidth = crop.bitmap.getWidth();
			int imageHeight = crop.bitmap.getHeight();
			float ratio = Math.max((float)viewWidth / (float) imageWidth, (float)viewHeight / (float) imageHeight);
			Logger.debug(TAG, "resumeImageview w*h = " + imageWidth + "*" + imageHeight);
			Bitmap mBitmap = crop.bitmap;
			if (mBitmap.getWidth() > mBitmap.getHeight()) {
			}
	        Matrix matrix = new Matrix();
	        matrix.postScale(ratio, ratio);
			crop.setMatrix(matrix);
			mDrawingView.invalidate();
		}
	}

	/**
	 * Closes the editor when PublishDispatcher reports that image choosing finished. The other
	 * publish events are ignored.
	 */
	@Override
	public void onImageChooseFinished(String tag) {
		finishActivity();
	}
	@Override
	public void onPublishRequest(String tag, Configuration config) {}
	@Override
	public void onPublishStarted(String tag, Configuration config) {}
	@Override
	public void onPublishFinished(String tag, Configuration config) {}
	@Override
	public void onPublishFailed(String tag, Configuration config) {}

}
