/*
 * Singleton that turns camera materials (frames, pasters, drawable resources) into bitmaps and
 * hands them to the shared StickerManager, and also places movable sticker highlights and labels
 * on a zoomable image view. Frames become the background through saveStickerImage, which also
 * stores the bitmap as the ImageProcessor result bitmap. Pasters are added as stickers, and
 * resources are added as text using the font loaded in the constructor. addMaterials posts a
 * delayed batch, counts completions with an AtomicInteger, and opens camera capture once the count
 * reaches the batch size. captureStickers then renders the sticker container into a bitmap,
 * optionally cropped to the processor area, while material and publish listeners held here are
 * notified on demand.
 */
package com.drarario.daily.logic.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Frame;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.Materials;
import com.drarario.daily.api.model.Paster;
import com.drarario.daily.logic.camera.model.Resource;
import com.drarario.daily.logic.camera.model.StickerModel;
import com.drarario.daily.logic.camera.util.MatrixUtils;
import com.drarario.daily.ui.camera.custom.LabelView;
import com.drarario.daily.ui.camera.custom.MyHighlightView;
import com.drarario.daily.ui.camera.custom.MyImageViewDrawableOverlay;
import com.drarario.daily.ui.camera.custom.drawable.StickerDrawable;
import com.drarario.daily.ui.camera.stickercenter.StickerManager;
import com.drarario.daily.ui.camera.stickercenter.view.BubbleTextView;
import com.drarario.daily.ui.camera.stickercenter.view.StickerView;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.logic.image.ImageLoader2;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StickerImageManager {

	/**
	 * Log tag for every Logger.debug call in this class.
	 */
	static final String TAG = StickerImageManager.class.getSimpleName();

	/**
	 * The add*Material methods call this only after a bitmap loads or decodes successfully; failed
	 * loads show a toast and early returns skip it.
	 */
	public interface CompletionCallback { // 素材添加完毕后的回调
		void onCompleted();
	}

	/**
	 * Stickers placed by addBitmapSticker. A copy-on-write list lets drawHighlights iterate a
	 * snapshot even if a delete confirmation removes an entry during the loop.
	 */
	private List<MyHighlightView> highlightViews = new CopyOnWriteArrayList<MyHighlightView>();

	/**
	 * Only empties the list used by hasHighlights and drawHighlights; views already added to the
	 * overlay are left in place.
	 */
	public void clearHighlights() {
		highlightViews.clear();
	}

	/**
	 * Returns null for a null paster; otherwise parses offlineUri when the paster is offline and
	 * urlOrgin when it is not.
	 */
	private StickerModel toPasterModel(Paster paster) {
		StickerModel model = null;
		if (paster != null) {
			model = new StickerModel();
			model.offline = paster.isOffline;
			if (model.offline) {
				model.uri = Uri.parse(paster.offlineUri);
			} else {
				model.uri = Uri.parse(paster.urlOrgin);
			}
		}
		return model;
	}

	/**
	 * Same choice as toPasterModel, applied to a frame's offline flag and URIs.
	 */
	private StickerModel toFrameModel(Frame frame) {
		StickerModel model = null;
		if (frame != null) {
			model = new StickerModel();
			model.offline = frame.isOffline;
			if (model.offline) {
				model.uri = Uri.parse(frame.offlineUri);
			} else {
				model.uri = Uri.parse(frame.urlOrgin);
			}
		}
		return model;
	}

	/**
	 * Resources are always marked offline and carry a drawable id and name instead of a Uri.
	 */
	private StickerModel toResourceModel(Resource resource) {
		StickerModel model = null;
		if (resource != null) {
			model = new StickerModel();
			model.offline = true;
			model.resId = resource.drawableResId;
			model.resName = resource.drawableResName;
		}
		return model;
	}

	/**
	 * Shows a loading dialog, loads the paster bitmap asynchronously, then dismisses the dialog.
	 * On a null bitmap it shows a failure toast; otherwise it places the bitmap as a highlight
	 * sticker through addBitmapSticker.
	 */
	public void addPasterSticker(
			final Activity activity, 
			final ImageViewTouch imageView, 
			Paster paster, 
			final ResourceCallback callback) {
		
		final Dialog dialog = DialogUtils.createFullScreenLoadingDialog(
				activity, 
				activity.getString(R.string.s_dialog_paster_create), 
				true, 
				true);
		dialog.show();
		
		final StickerModel stickerModel = toPasterModel(paster);
		if (stickerModel != null) {
			ImageLoader2.loadBitmap(activity, stickerModel.uri, new ImageLoader2.ImageLoadCallback() {
				@Override
				public void onLoaded(Bitmap bitmap) {
					// isShowing is checked before dismissing so a dialog that is no longer
					// displayed is not dismissed again.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (bitmap == null) {
						ToastUtil.showToast(R.string.s_dialog_paster_create_fail);
					} else {
						StickerImageManager.this.addBitmapSticker(activity, imageView, bitmap, callback);
					}
				}
			}, 500);
		}
	}

	/**
	 * Bundled-drawable version of addPasterSticker: it decodes the resource id on the calling
	 * thread with no dialog and places the bitmap the same way, showing a toast when decoding
	 * returns null.
	 */
	private void addResourceSticker(
			final Activity activity, 
			final ImageViewTouch imageView, 
			final Resource resource, 
			final ResourceCallback callback) {
		
		StickerModel stickerModel = toResourceModel(resource);
		if (stickerModel != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), stickerModel.resId);
			if (bitmap == null) {
				ToastUtil.showToast(R.string.s_dialog_paster_create_fail);
			} else {
				addBitmapSticker(activity, imageView, bitmap, callback);
			}
		}
	}
	
	/**
	 * Wraps the bitmap in a StickerDrawable sized 30x30, wires the delete and mirror taps, and
	 * computes a starting rectangle centred in the view. It then maps that rectangle into image
	 * coordinates and registers the highlight with the overlay and with highlightViews. imageView
	 * must be a MyImageViewDrawableOverlay, because it is cast to one for add, select, remove and
	 * invalidate.
	 */
	private MyHighlightView addBitmapSticker(
			final Activity activity, 
			final ImageViewTouch imageView,
			final Bitmap bitmap, 
			final ResourceCallback callback) {
		
		final StickerDrawable stickerDrawable = new StickerDrawable(activity.getResources(), bitmap);
		stickerDrawable.setAntiAlias(true);
		stickerDrawable.setSize(30.0f, 30.0f);

		final MyHighlightView highlightView = new MyHighlightView(imageView, -1, stickerDrawable);
		highlightView.setPadding(10);
		highlightView.setListener(new MyHighlightView.HighlightViewListener() {
			@Override
			public void onDeleteTap() {
				// Deletion happens only on the positive button: the view is removed from the
				// overlay and from highlightViews, then the overlay is redrawn. The neutral and
				// negative buttons do nothing.
				DialogUtils.showSimpleAlertDialog(
						activity, 
						2, 
						activity.getString(R.string.s_process_remove_paster), 
						true, 
						new DialogUtils.DialogButtonListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								((MyImageViewDrawableOverlay)imageView).removeHightlightView(highlightView);
								highlightViews.remove(highlightView);
								((MyImageViewDrawableOverlay)imageView).invalidate();
							}
							
							@Override
							public void onNeutralClick(Dialog dialog) { }
							
							@Override
							public void onNegativeClick(Dialog dialog) { }
						});
			}

			@Override
			public void onMirrorTap() {
				// Flips the current bitmap horizontally with an x scale of -1 and filtering on,
				// builds a fresh drawable at the same 30x30 size, swaps it in and refreshes. Each
				// tap mirrors the current drawable again, so two taps restore the original
				// orientation.
				Bitmap source = ((StickerDrawable) highlightView.getDrawable()).getBitmap();
				Matrix mirror = new Matrix();
				mirror.preScale(-1f, 1f);
				Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mirror, true);
				StickerDrawable mirrorDrawable = new StickerDrawable(activity.getResources(), bitmap);
				mirrorDrawable.setAntiAlias(true);
				mirrorDrawable.setSize(30.0f, 30.0f);
				
				highlightView.setDrawable(mirrorDrawable);
				highlightView.refresh();
				((MyImageViewDrawableOverlay)imageView).invalidate();
			}
		});
		
		Matrix mImageMatrix = imageView.getImageViewMatrix();
		final int cropWidth = imageView.getWidth();
		final int cropHeight = imageView.getHeight();
		int width = (int) stickerDrawable.getWidth();
		int height = (int) stickerDrawable.getHeight();
		int cropRectWidth = Math.max(width, height);
		int imageViewRectWidth = Math.min(imageView.getWidth(), imageView.getHeight());

		RectF newCropRect = null;
		// The sticker is shrunk only when its longer side exceeds the view's shorter side.
		// Example: a 1600x800 sticker in a 1080x1440 view gives scale = min(0.675, 1.8) = 0.675,
		// halved to 0.3375, so the sticker becomes 540x270 and the rect is (270, 585, 810, 855).
		if (cropRectWidth > imageViewRectWidth) {
			float scale = Math.min((float) imageView.getWidth() / width, (float) imageView.getHeight() / height);
			scale /= 2f; // 缩放为原来一半
			width *= scale;
			height *= scale;
			int screenConsWidth = imageView.getWidth();
			int screenConsHeight = imageView.getHeight();
			newCropRect = new RectF(((screenConsWidth / 2) - (width / 2)), ((screenConsHeight / 2) - (height / 2)), ((screenConsWidth / 2) + (width / 2)), ((screenConsHeight / 2) + (height / 2)));
			// The rect's width is 2*(width/2) with integer halves, so an odd width comes out one
			// pixel short. The resulting inset of -0.5 per side widens it back to width, and for
			// even sizes the inset is zero.
			float widthCenter = (newCropRect.width() - width) / 2.0f;
			float heightCenter = (newCropRect.height() - height) / 2.0f;
			newCropRect.inset(widthCenter, heightCenter);
		}

		int imageX = 0;
		int imageY = 0;
		if(null != newCropRect) {
			imageX = (int) newCropRect.left;
			imageY = (int) newCropRect.top;
		} else {
			// Without shrinking, the sticker keeps its drawable size and is centred. For example,
			// a 200x100 sticker in a 1080x1440 view starts at (440, 670).
			imageX = (cropWidth - width) / 2;
			imageY = (cropHeight - height) / 2;
		}
		// The corners are in view coordinates. Inverting the image matrix maps them into
		// untransformed image space, which setup receives as the crop rectangle together with the
		// original matrix.
		Matrix tmpMatrix = new Matrix(mImageMatrix);
		tmpMatrix.invert(tmpMatrix);

		float[] pts = { imageX, imageY, imageX + width, imageY + height };
		MatrixUtils.mapPoints(tmpMatrix, pts);
		RectF cropRect = new RectF(pts[0], pts[1], pts[2], pts[3]);

		// The image rectangle covers the whole view in view pixels.
		Rect imageRect = new Rect(0,0,cropWidth, cropHeight);
		highlightView.setup(activity, mImageMatrix, imageRect, cropRect, false);
		((MyImageViewDrawableOverlay)imageView).addHighlightView(highlightView);
		((MyImageViewDrawableOverlay)imageView).setSelectedHighlightView(highlightView);
		highlightViews.add(highlightView);

		return highlightView;
	}
	
	/**
	 * These static helpers work only on the views passed in and never touch the singleton's
	 * fields. The label is placed at x,y in the container first, then registered with the overlay
	 * and given its touch listener.
	 */
	public static void addLabel(MyImageViewDrawableOverlay overlayView, ViewGroup container, LabelView labelView, int x, int y) {
		placeLabel(container, labelView, x, y);
		bindLabelTouch(overlayView, labelView);
	}
	
    private static void placeLabel(ViewGroup container, LabelView view, int x, int y) {
        view.addTo(container, x, y);
    }
    
	/**
	 * Removes the view from the container and drops the label from the overlay's tracking.
	 */
	public static void removeLabel(MyImageViewDrawableOverlay overlayView, ViewGroup container, LabelView view) {
		container.removeView(view);
		overlayView.removeLabel(view);
	}
	
	/**
	 * Multiplies the height by 1242/width and truncates to an int; a width of zero or less falls
	 * back to the screen width. Example: 100 at width 1080 gives (1242/1080)*100 = 115.
	 */
	public static int designToScreen(float designHeight, float width) {
		if (width <= 0) {
			width = ScreenUtils.getScreenWidth();
		}
		float designWidth = 1242;
		return (int)((designWidth / width) * designHeight);
	}
	
	/**
	 * Multiplies the height by width/1242, truncated. Example: 100 at width 1080 gives 86.95,
	 * returned as 86; 115 at width 1080 gives back exactly 100.
	 */
	public static int screenToDesign(float screenHeight, float width) {
		if (width <= 0) {
			width = ScreenUtils.getScreenWidth();
		}
		float designWidth = 1242;
		return (int)((width / designWidth) * screenHeight);
	}
	
	/**
	 * Registers the label with the overlay, then listens only for ACTION_DOWN, passing raw screen
	 * coordinates to setCurrentLabel. Returning false leaves the event unconsumed by the listener,
	 * so the view's own touch handling still runs.
	 */
	private static void bindLabelTouch(final MyImageViewDrawableOverlay overlayView, final LabelView labelView) {
		overlayView.addLabel(labelView);
		labelView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					overlayView.setCurrentLabel(labelView, event.getRawX(), event.getRawY());
					break;
				}
				return false;
			}
		});
	}

	public boolean hasHighlights() {
		return (highlightViews != null && highlightViews.size() > 0);
	}

	/**
	 * Each StickerDrawable has its border turned off before drawing, and the border is not turned
	 * back on inside this method.
	 */
	public void drawHighlights(Canvas canvas, ImageViewTouch imageView) {
		for (MyHighlightView hv : highlightViews) {
			drawHighlight(canvas, imageView, hv);
		}
	}

	/**
	 * Skips views whose drawable is not a StickerDrawable. The crop rect is truncated to an int
	 * Rect for the bounds, and the display matrix is concatenated between save and restoreToCount,
	 * so the canvas transform is unchanged afterwards.
	 */
	private void drawHighlight(Canvas canvas, ImageViewTouch imageView, final MyHighlightView hv) {
		if(null == hv || !(hv.getDrawable() instanceof StickerDrawable)) {
			return;
		}

		StickerDrawable drawable = (StickerDrawable)hv.getDrawable();
		RectF rect = hv.getCropRect();
	    Rect r = new Rect( (int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom );

		Matrix screenMatrix = hv.getDisplayMatrix();
		Matrix mapping = new Matrix(imageView.getImageMatrix());
		mapping.invert(mapping);

	    int sc = canvas.save(Canvas.MATRIX_SAVE_FLAG);
	    canvas.concat(screenMatrix);
	    drawable.setBorderVisible(false); // 保存时去掉边框
	    hv.getDrawable().setBounds(r);
	    hv.getDrawable().draw( canvas );
	    canvas.restoreToCount(sc);
	}
	
	/* ===================== 自定义贴纸中心 初始化与控制 =====================*/
	
	private void onCleared() {
	}

	/* ===================== 静态实例 以及 初始化 与 释放 =====================*/
	
	private static volatile StickerImageManager instance;
	private Context context;
	private Typeface typeface;
	private StickerImageManager() {
		context = AppContextHolder.getContext();
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/wawa_w5.ttf");
	};
	
    /**
     * Double-checked locking on the class; the volatile field makes a fully constructed instance
     * visible to other threads. After release clears the field, the next call builds a new manager
     * and loads the font again.
     */
    public static StickerImageManager getInstance() {
        if (instance == null) {
            synchronized (StickerImageManager.class) {
				if (instance == null) {
					instance = new StickerImageManager();
				}
			}
        }
        return instance;
    }

    /**
     * Every sticker-centre operation goes through the StickerManager singleton rather than a
     * stored reference.
     */
    private StickerManager getStickerCenter() {
    	return StickerManager.getInstance();
    }
    
    private void onDetached() {
	}
	/**
	 * captureStickers later reads a container back through getContainer and draws it.
	 */
	public void showStickers(RelativeLayout container, boolean useGestureDetector, int outputSize) {
		getStickerCenter().attachContainer(container, useGestureDetector, outputSize);
	}
    public void enableStickers() {
    	getStickerCenter().saveEditState(); // 保存当前编辑状态
    }
    public void disableStickers() {
    	getStickerCenter().clearAll();
    }
	/**
	 * Clears the sticker listener before releasing the sticker centre, then drops the singleton,
	 * so the next getInstance call starts with empty highlight and publish lists.
	 */
	public void release() {
		setStickerListener(null);
		getStickerCenter().release();
		if (instance != null) {
			instance = null;
		}
	}

	public boolean hasStickers() {
		return getStickerCenter().hasStickers();
	}
	
	/* ===================== CALLBACKS =====================*/

	public interface ResourceCallback {
		void onResourceReady(StickerModel stickerModel);
	}
	
	/* ===================== 方法 =====================*/

	public void setStickerListener(StickerManager.StickerListener stickerListener) {
    	getStickerCenter().setListener(stickerListener);
	}

	/**
	 * addMaterials may be a Materials object, which is used directly, or an ArrayList of Material,
	 * which is copied into a new Materials; null gives an empty collection. Because a passed
	 * Materials is used directly, the base frame and selected material are appended to the
	 * caller's collection, and any other type fails the unchecked cast at runtime.
	 */
	public void addMaterials(
			final Activity activity, 
			final boolean fromCamera,
			final Material seleteMaterial, 
			Object addMaterials, 
			boolean needFrameBase) {
		
		Materials materials = new Materials();
		if (null != addMaterials) {
			if (addMaterials instanceof Materials) {
				materials = (Materials) addMaterials;
			} else {
				materials.addAll((ArrayList<Material>) addMaterials);
			}
		}

		// Nothing is added unless fromCamera is true. The base frame is appended before the
		// selected material, so its add call is issued first in the loop.
		if (fromCamera && (seleteMaterial != null || materials != null)) {
			if (needFrameBase) {
				String offlineFrame = "frame_base.png";
				Material frameMaterial = CameraMaterials.loadOfflineFrame(offlineFrame);
				if (frameMaterial != null) {
					materials.add(frameMaterial); // 使用框架作为基础
				}
			}
			if (seleteMaterial != null) {
				materials.add(seleteMaterial);
			}
			
			// Posting to the main looper runs the add calls on the UI thread, where the loading
			// dialogs and toasts are created, 600 ms after this call.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			final Materials allMaterials = materials;
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int frameNum = 0;
					int pasterNum = 0;
					// completed counts callbacks across the whole batch, and capture opens when it
					// equals the collection size. Example: one frame and one paster give a size of
					// 2, so the first callback makes the count 1 and the second makes it 2 and
					// opens capture. A material that fails to load, or that addStickerMaterial
					// skips, never calls back, so capture is then not opened.
					final AtomicInteger completed = new AtomicInteger(0);
					for (Material m : allMaterials) {
						if (m.isFrame()) {
							frameNum++;
						}
						if (m.isPaster()) {
							pasterNum++;
						}
						// f and p are running counts up to this item and are only logged.
						// Capture starts once every material has reported completion.
						final int f = frameNum;
						final int p = pasterNum;
						addStickerMaterial(activity, m, fromCamera, new CompletionCallback() {
							@Override
							public void onCompleted() {
								Logger.debug(TAG, "frame -> " + f + ", paster -> " + p);
								if (completed.incrementAndGet() == allMaterials.size()) {
									notifyAllAdded();
								}
							};

							// Capture opens only if ImageProcessor already holds an origin bitmap.
							private void notifyAllAdded() {
								// 当所有的图贴绘制完成后,再尝试打开
								if (ImageProcessor.getInstance().getOriginBitmap() != null) {
									AppNavigator.startCameraCapture(activity);
								}
							}
						});
					}
				}
			}, 600);
		}
	}
	
	/**
	 * isDestroyed exists only from API 17 on, so older devices rely on isFinishing alone. A null
	 * material or a finishing or destroyed activity returns without calling the callback. Dispatch
	 * is by runtime type, checked as Frame, then Paster, then Resource, and any other Material is
	 * ignored.
	 */
	@SuppressLint("NewApi")
	public void addStickerMaterial(final Activity activity, final Material material, boolean fromCamera, final CompletionCallback callback) {
		boolean isDestroyed = false;
		if (DeviceUtils.isJellyBeanMr1OrLater()) {
			isDestroyed = activity.isDestroyed();
		}
		if (material == null || activity == null || activity.isFinishing() || isDestroyed) {
			return;
		}
		Logger.debug(TAG, "addStickerMaterial, material is offline -> " + material.isOffline);
		if (material instanceof Frame) {
			addFrameMaterial(activity, (Frame) material, fromCamera, callback);
		} else if (material instanceof Paster) {
			addPasterMaterial(activity, (Paster) material, fromCamera, callback);
		} else if (material instanceof Resource) {
			addResourceMaterial(activity, (Resource) material, callback);
		}
	}

	/**
	 * Loads the paster bitmap behind a loading dialog and adds it as a sticker keyed by paster.id.
	 * The callback fires only on success; a null model returns before any dialog is shown.
	 */
	private void addPasterMaterial(final Activity activity, final Paster paster, boolean fromCamera, final CompletionCallback callback) {
		final StickerModel stickerModel = toPasterModel(paster);
		if (stickerModel == null) {
			return;
		}

		Logger.debug(TAG, "addStickerMaterial, paster material is offline -> " + stickerModel.offline);
		Logger.debug(TAG, "addStickerMaterial, paster material uri is -> " + stickerModel.uri.toString());
		final Dialog dialog = DialogUtils.createFullScreenLoadingDialog(
				activity, 
				activity.getString(R.string.s_dialog_paster_create), 
				true, 
				true);
		dialog.show();
		
		ImageLoader2.loadBitmap(activity, stickerModel.uri, new ImageLoader2.ImageLoadCallback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (bitmap == null) {
					ToastUtil.showToast(R.string.s_dialog_paster_create_fail);
				} else {
					addStickerImage(paster.id, bitmap);
					if (callback != null) {
						callback.onCompleted();
					}
				}
			}
		}, 500);
	}

	/**
	 * Frames become the background rather than stickers. The landscape flag from
	 * ImageLoader2.isLandscape is recorded in ImageProcessor. When fromCamera is true, a landscape
	 * bitmap is rotated 90 degrees and the degree is set to 90; otherwise the bitmap is saved as
	 * loaded. Both paths go through saveStickerImage and then the callback.
	 */
	private void addFrameMaterial(final Activity activity, final Frame frame, final boolean fromCamera, final CompletionCallback callback) {
		final StickerModel stickerModel = toFrameModel(frame);
		if (stickerModel == null) {
			return;
		}

		Logger.debug(TAG, "addStickerMaterial, frame material is offline -> " + stickerModel.offline);
		Logger.debug(TAG, "addStickerMaterial, frame material uri is -> " + stickerModel.uri.toString());
		Logger.debug(TAG, "addStickerMaterial, frame material is from camera -> " + fromCamera);
		final Dialog dialog = DialogUtils.createFullScreenLoadingDialog(
				activity, 
				activity.getString(R.string.s_dialog_frame_create), 
				true, 
				true);
		dialog.show();
		
		ImageLoader2.loadBitmap(activity, stickerModel.uri, new ImageLoader2.ImageLoadCallback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (bitmap == null) {
					ToastUtil.showToast(R.string.s_dialog_frame_create_failed);
				} else {
					// Resetting first keeps a frame that needs no rotation from inheriting 90 from
					// an earlier frame.
					ImageProcessor.getInstance().setStickerRotateDegree(0);
					boolean needRotate = ImageLoader2.isLandscape(bitmap);
					ImageProcessor.getInstance().setLandscape("StickerImageManager.addStickerMaterial.callback", needRotate);
					if (fromCamera) {
						if (needRotate) {
							bitmap = ImageLoader2.rotateBitmap(bitmap, 90);
							Logger.debug(TAG, "addStickerMaterial, ImageUtils.rotate -> 90.");
							ImageProcessor.getInstance().setStickerRotateDegree(90);
						}
						saveStickerImage(frame.id, bitmap);
						if (callback != null) {
							callback.onCompleted();
						}
					} else {
						saveStickerImage(frame.id, bitmap);
						if (callback != null) {
							callback.onCompleted();
						}
					}
				}
			}
		}, 500);
	}

	/**
	 * Decodes on the calling thread with no dialog and adds the bitmap as text with the
	 * constructor's font, then fires the callback; a null decode only shows a toast.
	 */
	private void addResourceMaterial(final Activity activity, final Resource resource, final CompletionCallback callback) {
		final StickerModel stickerModel = toResourceModel(resource);
		if (stickerModel == null) {
			return;
		}

		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), stickerModel.resId);
		if (bitmap == null) {
			ToastUtil.showToast(R.string.s_dialog_paster_create_fail);
		} else {
			addTextBitmap(bitmap);
			if (callback != null) {
				callback.onCompleted();
			}
		}
	}
	
	/**
	 * Stores the same bitmap both as ImageProcessor's result bitmap and as the sticker centre's
	 * background for materialID.
	 */
	public void saveStickerImage(long materialID, Bitmap bitmap) {
		ImageProcessor.getInstance().setResultBitmap(bitmap);
		getStickerCenter().setBackgroundBitmap(materialID, bitmap);
	}
	
	public void clearStickers() {
		getStickerCenter().updateBackgroundSize();
	}
	
	private void addStickerImage(long materialID, Bitmap bitmap) {
		getStickerCenter().addSticker(materialID, bitmap);
	}
	
	/**
	 * Delegates straight to StickerManager.addDefaultSticker; no state is kept here.
	 */
	public void deselectSticker() {
		getStickerCenter().addDefaultSticker();
	}

	public void addStickerView(StickerView stickerView) {
		getStickerCenter().removeSticker(stickerView);
	}
	public void addBubbleText(BubbleTextView bubbleView) {
		getStickerCenter().removeText(bubbleView);
	}
	
	public String getStickerState() {
		return getStickerCenter().getMaterialIds();
	}

	/* ===================== 添加文本 =====================*/
	
	private void addTextBitmap(Bitmap bitmap) {
		getStickerCenter().addText(bitmap, typeface);
	}
	
	public void recycleStickers() {
		getStickerCenter().addDefaultText();
	}

	/* ===================== TOOL =====================*/

	public Bitmap captureStickers(boolean doCrop, boolean landscape, boolean argb8888) {
		if (getStickerCenter() == null || getStickerCenter().getContainer() == null) {
			return null;
		}

		getStickerCenter().saveEditState();
		RelativeLayout view = getStickerCenter().getContainer();
		Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), argb8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(viewBitmap);
		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(pfd);
		view.draw(canvas);

		getStickerCenter().restoreEditState();
		if (viewBitmap == null) {
			return null;
		}
		Logger.debug(TAG, "captureSticker w*h = " + viewBitmap.getWidth() + "*" + viewBitmap.getHeight());

		boolean crop = doCrop && landscape;
		int x = 0;
		
		ImageProcessor imageProcessor = ImageProcessor.getInstance();
		// The crop keeps the full processor width from x 0 and centres the processor height inside
		// the processor area. Example: an area height of 1600 and a 1080x1080 processor give y =
		// 800 - 540 = 260, so rows 260 to 1339 are kept. createBitmap throws if that rectangle
		// falls outside the captured bitmap.
		int y = imageProcessor.getProcessorAreaHeight() / 2 - imageProcessor.getProcessorHeight() / 2;
		int width = imageProcessor.getProcessorWidth();
		int height = imageProcessor.getProcessorHeight();
		
		Logger.debug(TAG, "captureSticker doit " + crop + ", " + x + ", " + y + ", " + width + ", " + height);
		
		// Cropping happens only when doCrop and landscape are both true.
		if (crop) {
			viewBitmap = Bitmap.createBitmap(viewBitmap, x, y, width, height);
		}
		
		return viewBitmap;
	}

	/* ===================== 素材监听器 =====================*/
	
	private MaterialListener materialListener;
	
    /**
     * Holds at most one material listener: setting a new one replaces the old one, and
     * notifyMaterialSelected does nothing when none is set.
     */
    public interface MaterialListener {
		void onMaterialSelected(Material material);
	}
    
    public void setMaterialListener(MaterialListener listener) {
    	this.materialListener = listener;
    }
    
	public void clearMaterialListener() {
		if (materialListener != null) {
			materialListener = null;
		}
	}
    
    public boolean hasMaterialListener() {
    	return (materialListener != null);
    }
    
    public void notifyMaterialSelected(Material material) {
    	if (materialListener != null) {
    		materialListener.onMaterialSelected(material);
    	}
    }

    /* ===================== 发布监听器 =====================*/
    
    private ArrayList<PublishListener> publishListeners = new ArrayList<>();
    
    public interface PublishListener {
    	void onPublishFinished(String key);
    }
    
    /**
     * Each listener is stored once, compared by equals; null and duplicates are ignored, and
     * removal of an absent listener is a no-op.
     */
    public void addPublishListener(PublishListener listener) {
    	if (listener != null && !publishListeners.contains(listener)) {
    		publishListeners.add(listener);
    	}
    }
    
    public void removePublishListener(PublishListener listener) {
    	if (listener != null && publishListeners.contains(listener)) {
    		publishListeners.remove(listener);
    	}
    }
    
    /**
     * Each listener receives its own class name as the key, in registration order. Listeners must
     * not add or remove publish listeners inside onPublishFinished, because changing the ArrayList
     * during this loop throws ConcurrentModificationException.
     */
    public void notifyPublishFinished() {
    	if (publishListeners != null) {
    		for (PublishListener listener : publishListeners) {
        		Logger.debug(TAG, "listener.onPublishFinished -> " + listener.getClass().getName());
    			listener.onPublishFinished(listener.getClass().getName());
    		}
    	}
    }
    
    /**
     * Resets the ImageProcessor singleton, then releases this manager. getInstance returns the
     * current singleton, or creates one first if none exists.
     */
    public void reset() {
    	ImageProcessor.getInstance().reset();
    	getInstance().release();
    }
    
}
