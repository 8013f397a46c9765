/*
 * Lets the user decorate a captured or chosen photo with a GPUImage filter, a frame and stickers,
 * then merges them into one bitmap for publishing. The shared ImageProcessor singleton supplies
 * the origin bitmap and the layout sizes, and it receives the results through setSourceBitmap or
 * setEditBitmap. The StickerImageManager singleton owns the sticker views shown in
 * stickerContentRoot. Tool box clicks either apply a filter to the preview, or install a one-shot
 * material listener and open a picker screen whose selection is added as a sticker. The frame
 * listener on ImageProcessor is set in onResume and cleared in onPause, and the publish listener
 * lives from onCreate to onDestroy.
 */
package com.drarario.daily.ui.camera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.CameraMaterials;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.camera.StickerImageManager;
import com.drarario.daily.logic.camera.model.CameraToolModel;
import com.drarario.daily.logic.camera.model.Resource;
import com.drarario.daily.logic.camera.util.GPUImageFilterTools;
import com.drarario.daily.ui.camera.stickercenter.StickerManager;
import com.drarario.daily.ui.camera.stickercenter.view.BubbleInputDialog;
import com.drarario.daily.ui.camera.stickercenter.view.BubbleTextView;
import com.drarario.daily.ui.camera.stickercenter.view.StickerView;
import com.drarario.daily.ui.camera.toolbox.ProcessorToolBox;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.view.TitleBar;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class PhotoProcessStickerEditorActivity extends BaseFragmentActivity implements PublishDispatcher.PublishListener {

	private static final String					TAG						= PhotoProcessStickerEditorActivity.class.getSimpleName();

	/**
	 * Boolean intent extra read once in onCreate; when true and no result bitmap exists yet, the
	 * offline base frame is added as a sticker.
	 */
	public static final String					EXTRA_WITH_BASE_FRAME	= "param_extra_with_base_frame";

	// 清除相框
	private View								clearFrameView;
	// 工具箱
	private ProcessorToolBox					toolBox;

	/**
	 * Sized to the processor width and height by updateContainerLayout; its measured size sets the
	 * size of the merged output in saveResultBitmap.
	 */
	public RelativeLayout						gpuImageViewContainer;
	private GPUImageView						gpuImageView;

	/**
	 * Parent of the sticker views, sized to the processor area rather than the processor size used
	 * for the preview container.
	 */
	private RelativeLayout						stickerContentRoot;
	/**
	 * Shared singleton, so writes here (result, source and edit bitmaps, orientation) are seen by
	 * the screens opened from this activity.
	 */
	private ImageProcessor						cameraConfig;

	/**
	 * Edits bubble text: stickerListener binds a BubbleTextView to it before showing, and the
	 * input callback writes the typed text back to that view.
	 */
	private BubbleInputDialog					bubbleInputDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_process_editor);

		cameraConfig = ImageProcessor.getInstance();

		titleBar.setButtonEnable(true, true);
		titleBar.setTitle("");
		titleBar.setRightButtonRes(-1, "完成");
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing starts only after the composite has been stored; the analytics event
				// is chosen by image source, with 1 reporting the camera event, 2 the gallery
				// event and any other value reporting nothing.
				if (saveResultBitmap()) {
					switch (ImageProcessor.getInstance().getImageFrom()) {
					case 1:
						UmengReporter.onEvent("Action_Shoot_Camera");
						break;
					case 2:
						UmengReporter.onEvent("Action_Shoot_Gallery");
						break;
					default:
						break;
					}
					AppNavigator.startPublish(PhotoProcessStickerEditorActivity.this, null);
				} else {
					ToastUtil.show("待发布图片生成失败");
				}
			}
		});

		titleBar.setLeftButtonRes(-1, "重拍");
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRetake();
			}
		});
		titleBar.setTitle("  ");
		titleBar.setTitleClickListener(new TitleBar.TitleClickListener() {
			@Override
			public void onClick(View v) {}
		});

		bubbleInputDialog = new BubbleInputDialog(PhotoProcessStickerEditorActivity.this);
		bubbleInputDialog.setInputCallback(new BubbleInputDialog.TextInputCallback() {
			@Override
			public void onTextInput(View bubbleText, String content) {
				((BubbleTextView) bubbleText).setText(content);
			}
		});

		clearFrameView = findViewById(R.id.processor_clear_frame);
		clearFrameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early when isActive is false.
				if (!isActive) {
					return;
				}

				// Clearing the frame drops the result bitmap and the saved sticker image, then
				// recomputes orientation from the untouched origin bitmap so the container returns
				// to the original photo's proportions.
				cameraConfig.setResultBitmap(null);
				StickerImageManager.getInstance().saveStickerImage(-1L, null);
				boolean isLandscape = ImageLoader2.isLandscape(cameraConfig.getOriginBitmap());
				cameraConfig.setLandscape(
						"PhotoProcessStickerEditorActivity.onCreate.onClick", isLandscape);
				updateContainerLayout();
			}
		});

		findViewById(R.id.processor_adjust).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captureStickerOverlay();
			}
		});

		// The tool panel is sized from ImageProcessor's extra bottom dimensions.
		ViewGroup.LayoutParams params = findViewById(R.id.panel_tool_area)
				.getLayoutParams();
		params.width = ImageProcessor.getInstance().getExtraBottomWidth();
		params.height = ImageProcessor.getInstance().getExtraBottomHeight();

		// Opens on the material tab; toolBoxListener is already initialized because field
		// initializers run before onCreate.
		toolBox = (ProcessorToolBox) findViewById(R.id.processor_tool_box);
		toolBox.open();
		toolBox.installTools();
		toolBox.setOnToolBoxItemClickListener(toolBoxListener);
		toolBox.showToolTab(ProcessorToolBox.TOOL_TAB_INDEX_MATERIAL);

		int offset = (int) getResources().getDimension(R.dimen.dimen_title_bar_height);
		ScreenUtils.getDisplayMetrics(PhotoProcessStickerEditorActivity.this);
		Logger.d(TAG, "offset -> " + offset);

		// Clears sticker highlights before any stickers are shown in onResume.
		StickerImageManager.getInstance().clearHighlights();

		gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
		gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
		gpuImageViewContainer = (RelativeLayout) findViewById(R.id.gpu_image_view_container);
		// Must follow the container lookup on the previous line, since updateContainerLayout reads
		// gpuImageViewContainer.
		updateContainerLayout();
		stickerContentRoot = (RelativeLayout) findViewById(R.id.sticker_content_root);
		// Every touch on the sticker root re-enables the stickers and is consumed by returning
		// true.
		stickerContentRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				StickerImageManager.getInstance().enableStickers();
				return true;
			}
		});
		ViewGroup.LayoutParams stickerContentLayoutParams = stickerContentRoot
		        .getLayoutParams();
		stickerContentLayoutParams.width = cameraConfig.getProcessorAreaWidth();
		stickerContentLayoutParams.height = cameraConfig.getProcessorAreaHeight();
		stickerContentRoot.setLayoutParams(stickerContentLayoutParams);

		Logger.d(TAG, "PicTask mOriginImageUri = " + cameraConfig.getOriginBitmap());
		// The preview starts from the origin bitmap; filters chosen later are applied on top of
		// it.
		gpuImageView.setImage(cameraConfig.getOriginBitmap());

		// Filters are requested one second after creation; the null check matters because
		// onDestroy clears toolBox, and this runnable can still run after that.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (toolBox != null) {
					toolBox.requestFilter();
				}
			}
		}, 1000L);

		// Lets onPublishRequest close this editor; removed again in onDestroy.
		PublishDispatcher.getInstance().addListener(this);

		Intent intent = getIntent();
		if (null != intent) {
			handleIntentExtras(intent);
		}
	}

	private void handleIntentExtras(Intent intent) {
		if (!isActive)
			return;

		// The extra is removed after being read, so a later read of the same Intent object returns
		// false and the base frame is not added twice.
		final boolean withBaseFrame = intent.getBooleanExtra(EXTRA_WITH_BASE_FRAME, false);
		intent.removeExtra(EXTRA_WITH_BASE_FRAME);
		if (withBaseFrame && !cameraConfig.hasResultBitmap()) {
			final String baseFrameName = "frame_base.png";
			Material baseFrame = CameraMaterials.loadOfflineFrame(baseFrameName);
			if (null != baseFrame) {
				StickerImageManager.getInstance().addStickerMaterial(PhotoProcessStickerEditorActivity.this, baseFrame, false,
						null);
			}
		}
	}

	/**
	 * Each picker entry sets a one-shot listener first, then opens the picker; the first selected
	 * material becomes a sticker and the listener is cleared, so later selections are ignored
	 * until a new entry is clicked.
	 */
	private void onFontItemClick() {
		StickerImageManager.getInstance().setMaterialListener(new StickerImageManager.MaterialListener() {
			@Override
			public void onMaterialSelected(Material material) {
				if (null != activity) {
					StickerImageManager.getInstance().addStickerMaterial(PhotoProcessStickerEditorActivity.this, material,
							false, null);
					StickerImageManager.getInstance().clearMaterialListener();
				}
			}
		});
		AppNavigator.startMaterialTextInfoPart(activity, "", false);
	}

	private void onStickerItemClick() {
		StickerImageManager.getInstance().setMaterialListener(new StickerImageManager.MaterialListener() {
			@Override
			public void onMaterialSelected(Material material) {
				if (null != activity) {
					StickerImageManager.getInstance().addStickerMaterial(activity, material,
							false, null);
					StickerImageManager.getInstance().clearMaterialListener();
				}
			}
		});
		AppNavigator.startMaterialBubbleTextPart(PhotoProcessStickerEditorActivity.this, "10046a10057", false);
	}

	/**
	 * Routes tool box events: tab changes, text entries, material packages and filters.
	 */
	private ProcessorToolBox.ToolBoxItemListener	toolBoxListener	= new ProcessorToolBox.ToolBoxItemListener() {

		@Override
		public void onToolTabClick(int index) {
			onToolBoxTabChanged(index);
		}

		@Override
		public void onTextMaterialClick(int index, CameraToolModel model) {
			Logger.d(TAG, "onTextToolClick, elementIndex = " + index);

			// For a material entry, index 0 opens the font picker and index 1 the bubble text
			// picker; any other model has its source wrapped in a Resource and added directly as a
			// sticker.
			if (null != activity) {
				if (model.isMaterialEntry()) {
					switch (index) {
					case 0:
						onFontItemClick();
						break;
					case 1:
						onStickerItemClick();
						break;
					default:
						break;
					}
				} else {
					Resource resource = new Resource(model.source);
					StickerImageManager.getInstance().addStickerMaterial(PhotoProcessStickerEditorActivity.this, resource, false, null);
				}
			}
		}

		@Override
		public void onMaterialPackageClick(int index, MaterialPackage item) {
			Logger.d(TAG, "onMaterialToolClick, elementIndex = " + index);

			// Offline drawable packages open the frameset screen; every other package opens the
			// material info screen for that package. Both paths use the same one-shot listener
			// pattern.
			if (item.isOfflinePackage && item.isDrawablePackage) {
				StickerImageManager.getInstance().setMaterialListener(new StickerImageManager.MaterialListener() {
					@Override
					public void onMaterialSelected(Material material) {
						if (null != activity) {
							StickerImageManager.getInstance().addStickerMaterial(PhotoProcessStickerEditorActivity.this, material, false, null);
							StickerImageManager.getInstance().clearMaterialListener();
						}
					}
				});
				AppNavigator.startFramesetInner(activity);
			} else {
				StickerImageManager.getInstance().setMaterialListener(new StickerImageManager.MaterialListener() {
					@Override
					public void onMaterialSelected(Material material) {
						if (null != activity) {
							StickerImageManager.getInstance().addStickerMaterial(PhotoProcessStickerEditorActivity.this, material, false, null);
							StickerImageManager.getInstance().clearMaterialListener();
						}
					}
				});
				AppNavigator.startMaterialInfoPart(PhotoProcessStickerEditorActivity.this, item, false, true);
			}
		}

		@Override
		public void onFilterClick(int index, GPUImageFilter effectFilter) {
			onFilterToolClick(index, effectFilter);
		}
	};

	/**
	 * Resizes the preview container from the current processor size; it is called again whenever
	 * orientation or the frame changes.
	 */
	private void updateContainerLayout() {
		ViewGroup.LayoutParams layoutParams = gpuImageViewContainer.getLayoutParams();
		layoutParams.width = cameraConfig.getProcessorWidth();
		layoutParams.height = cameraConfig.getProcessorHeight();
		gpuImageViewContainer.setLayoutParams(layoutParams);
	}

	/**
	 * Once set it is never reset, which limits later calls to showStickers in onResume.
	 */
	boolean	baseFrameShown	= false;
	boolean	needsRefresh	= false;

	@Override
	protected void onResume() {
		super.onResume();

		StickerImageManager mStickManager = StickerImageManager.getInstance();
		boolean isLandsapce = ImageProcessor.getInstance().isLandscape();
		// Worked through: in portrait the flag stays false, so stickers are re-shown on every
		// resume; in landscape they are shown on the first resume, the flag turns true, and later
		// resumes skip showStickers.
		if (!baseFrameShown) {
			mStickManager.showStickers(stickerContentRoot, isLandsapce, -90);
		}
		if (isLandsapce) {
			baseFrameShown = true;
		}
		mStickManager.setStickerListener(stickerListener);
		// Paired with unregisterFrameListener in onPause, so frame callbacks reach only the
		// resumed activity.
		registerFrameListener();

		if (needsRefresh) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterFrameListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches from the publish dispatcher, resets the sticker manager and drops view
		// references when the activity is destroyed.
		PublishDispatcher.getInstance().removeListener(this);
		releaseProcessor();

		if (gpuImageView != null) {
			gpuImageView = null;
		}

		if (null != toolBox) {
			toolBox = null;
		}

		// A dialog left showing when its activity is destroyed leaks its window, so it is
		// dismissed before the reference is cleared.
		if (null != bubbleInputDialog) {
			if (bubbleInputDialog.isShowing()) {
				bubbleInputDialog.dismiss();
			}
			bubbleInputDialog = null;
		}

		if (gpuImageViewContainer != null) {
			gpuImageViewContainer = null;
		}
		stickerContentRoot = null;

		toolBox = null;

		clearFrameView = null;
	}

	/**
	 * 注册相框状态监听器
	 */
	private void registerFrameListener() {
		// Replaces any listener already set on the singleton.
		ImageProcessor.getInstance().setListener(new ImageProcessor.ProcessListener() {
			@Override
			public void onProcessed(boolean processed, Uri uri, Bitmap bitmap) {
				// isFrameChanged always equals processed; when true, the container is resized and
				// all current stickers are cleared, so stickers do not carry over onto a new
				// frame.
				clearFrameView.setVisibility(processed ? View.VISIBLE : View.GONE);
				boolean isFrameChanged = (clearFrameView.getVisibility() == View.VISIBLE);

				Logger.d(TAG, "onImageConfigOnResume.onFrameChanged -> " + isFrameChanged);
				if (isFrameChanged) {
					updateContainerLayout();
					StickerImageManager.getInstance().clearStickers();
				}
			}
		});
	}

	private void unregisterFrameListener() {
		ImageProcessor.getInstance().setListener((ImageProcessor.ProcessListener) null);
	}

	private void onFilterToolClick(int elementIndex, GPUImageFilter effectFilter) {
		Logger.d(TAG, "onFilterToolClick, elementIndex = " + elementIndex);

		// The filter is applied to the live preview only; saveResultBitmap captures that preview,
		// so the chosen filter appears in the published image.
		gpuImageView.setFilter(effectFilter);

		GPUImageFilterTools.FilterWrapper stickerFilter = new GPUImageFilterTools.FilterWrapper(
				effectFilter);
		if (stickerFilter.isAdjustable()) {
		}
	}

	private void onToolBoxTabChanged(int index) {
		Logger.d(TAG, "onToolBoxTabChanged, index = " + index);

		switch (index) {
		default:
			break;
		}
	}

	/**
	 * Returns early when the activity is inactive or missing; only the positive button acts,
	 * resetting the stickers before finishing.
	 */
	private void confirmRetake() {
		if (!isActive || null == activity) {
			return;
		}

		DialogUtils.showFullScreenAlertDialog(activity, 2, activity.getString(R.string.s_process_take_pic),
				true, new DialogUtils.DialogButtonListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						releaseProcessor();
						finishActivity();
					}

					@Override
					public void onNeutralClick(Dialog dialog) {
					}

					@Override
					public void onNegativeClick(Dialog dialog) {
					}
				});
	}

	private void releaseProcessor() {
		StickerImageManager.getInstance().reset();
	}

	/**
	 * Back goes through the same retake confirmation instead of finishing right away.
	 */
	@Override
	public void onBackPressed() {
		confirmRetake();
	}

	private void openResultPage(String imagePath) {
		AppNavigator.startStickerEditorCrop(activity, null);
	}

	/**
	 * 保存完整的合成图
	 */
	private boolean saveResultBitmap() {
		// Output size comes from the container's laid-out size; if either side is 0,
		// Bitmap.createBitmap throws IllegalArgumentException, and nothing here catches it.
		int width = gpuImageViewContainer.getWidth();
		int height = gpuImageViewContainer.getHeight();
		// RGB_565 has no alpha channel, so the composite is opaque, and sticker transparency is
		// blended against the background as it is drawn.
		Bitmap mergedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(mergedBitmap);

		final int paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
		// Forces anti-aliasing and bitmap filtering for every draw, which smooths the scaling of
		// each layer into rect.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, paintFlags));

		final RectF rect = new RectF(0, 0, width, height);

		// The background is the filtered preview; if capturing it throws, the cropped bitmap is
		// drawn instead, and if that is null the canvas keeps its initial fill.
		try {
			Bitmap backgroundBitmap = gpuImageView.capture();
			canvas.drawBitmap(backgroundBitmap, null, rect, null);
		} catch (Exception e) {
			e.printStackTrace();

			Bitmap croppedResultBitmap = cameraConfig.getCroppedBitmap();
			if (null != croppedResultBitmap) {
				canvas.drawBitmap(croppedResultBitmap, null, rect, null);
			}
		}

		// Stickers are drawn over the background, stretched to the same rect, and the sticker
		// bitmap is recycled once it has been drawn.
		Bitmap forgroundBitmap = StickerImageManager.getInstance().captureStickers(true, cameraConfig.isLandscape(), true);
		if (null != forgroundBitmap) {
			try {
				canvas.drawBitmap(forgroundBitmap, null, rect, null);
				if (!forgroundBitmap.isRecycled()) {
					forgroundBitmap.recycle();
					forgroundBitmap = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 横图输出 1000x750，竖图输出 750x1000
		int dstWidth = 1000;
		int dstHeight = 750;
		// The long side becomes 1000: a 1080x1440 container gives 750x1000 and a 1440x1080 one
		// gives 1000x750; a square counts as portrait.
		if (width <= height) {
			dstWidth = 750;
			dstHeight = 1000;
		}
		// createScaledBitmap can return its source when the size already matches, so the source is
		// recycled only when a new bitmap came back.
		Bitmap dstBitmap = Bitmap.createScaledBitmap(mergedBitmap, dstWidth, dstHeight, false);
		if (mergedBitmap != dstBitmap && !mergedBitmap.isRecycled()) {
			mergedBitmap.recycle();
			mergedBitmap = null;
		}

		// The scaled composite becomes the shared source bitmap that later screens read through
		// ImageProcessor.
		cameraConfig.setSourceBitmap(dstBitmap);

		return dstBitmap != null;
	}

	/**
	 * With no stickers the crop page opens directly; otherwise the sticker layer is captured first
	 * and stored as the edit bitmap.
	 */
	private void captureStickerOverlay() {
		StickerImageManager mStickerManager = StickerImageManager.getInstance();
		// The rectangles below are computed only for logging.
		if (!mStickerManager.hasStickers()) {
			openResultPage(null);
		} else {
			Rect globalVisibleRect = new Rect();
			gpuImageViewContainer.getLocalVisibleRect(globalVisibleRect);
			int[] location = new int[2];
			gpuImageViewContainer.getLocationInWindow(location);
			Rect localVisibleRect = new Rect(location[0], location[1], globalVisibleRect.width(),
					location[1] + globalVisibleRect.height());
			Logger.d(TAG, globalVisibleRect.left + ", " + globalVisibleRect.top + ", "
					+ globalVisibleRect.right + ", " + globalVisibleRect.bottom + ", w*h "
					+ globalVisibleRect.width() + "*" + globalVisibleRect.height());
			Logger.d(TAG, location[0] + ", " + location[1] + ", w*h " + globalVisibleRect.width()
					+ "*" + globalVisibleRect.height());
			Logger.d(TAG, localVisibleRect.left + ", " + localVisibleRect.top + ", "
					+ localVisibleRect.right + ", " + localVisibleRect.bottom + ", w*h "
					+ localVisibleRect.width() + "*" + localVisibleRect.height());

			// The capture flags differ from those used in saveResultBitmap, which passes true for
			// both outer arguments.
			Bitmap stickerOverlayBitmap = mStickerManager.captureStickers(false, cameraConfig.isLandscape(), false);
			cameraConfig.setEditBitmap(stickerOverlayBitmap);

			openResultPage(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "onActivityResult callback: requestCode = " + requestCode + ", resultCode = "
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// 6709: 裁剪请求
		if (6709 == requestCode && data != null) {
			Logger.d(TAG, "onActivityResult callback from AppConstants.REQUEST_CROP");

			// Any non-null result data replaces the preview image with the returned URI;
			// resultCode is not checked.
			gpuImageView.setImage(data.getData());

			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 500L);
		}
	}

	// Post Message Related APIs ---------------------------------------------

	@Override
	public void onImageChooseFinished(String tag) {
	}

	/**
	 * A publish request closes this editor.
	 */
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

	/**
	 * Reacts to sticker and text events from StickerImageManager; it is attached in onResume.
	 */
	private StickerManager.StickerListener	stickerListener	= new StickerManager.StickerListener() {

												@Override
												public void onTextEdit(BubbleTextView bubbleText) {
													// The bubble is bound before show so the input
													// callback writes back to the tapped view.
													if (!isActive)
														return;

													bubbleInputDialog.setBubbleTextView(bubbleText);
													bubbleInputDialog.show();
												}

												@Override
												public void onTextSelected(BubbleTextView bubbleText) {
												}

												@Override
												public void onTextMovedToTop(BubbleTextView bubbleText) {
												}

												@Override
												public void onTextRemoved(final BubbleTextView bubbleText) {
													// Removal asks for confirmation; only the positive
													// button calls StickerImageManager, and it passes
													// the same view it received.
													if (null != activity) {
														DialogUtils.showFullScreenAlertDialog(
																PhotoProcessStickerEditorActivity.this.activity,
																2,
																activity.getString(R.string.s_process_remove_paster),
																true, new DialogUtils.DialogButtonListener() {
																	@Override
																	public void onPositiveClick(Dialog dialog) {
																		StickerImageManager.getInstance().addBubbleText(bubbleText);
																	}

																	@Override
																	public void onNeutralClick(Dialog dialog) {
																	}

																	@Override
																	public void onNegativeClick(Dialog dialog) {
																	}
																});
													}
												}

												@Override
												public void onStickerSelected(StickerView sticker) {
												}

												@Override
												public void onStickerMovedToTop(StickerView sticker) {
												}

												@Override
												public void onStickerRemoved(final StickerView sticker) {
													// Same confirmation flow as text removal, applied to
													// image stickers.
													if (null != activity) {
														DialogUtils.showFullScreenAlertDialog(
																PhotoProcessStickerEditorActivity.this.activity,
																2,
																activity.getString(R.string.s_process_remove_paster),
																true, new DialogUtils.DialogButtonListener() {
																	@Override
																	public void onPositiveClick(Dialog dialog) {
																		StickerImageManager.getInstance().addStickerView(sticker);
																	}

																	@Override
																	public void onNeutralClick(Dialog dialog) {
																	}

																	@Override
																	public void onNegativeClick(Dialog dialog) {
																	}
																});
													}
												}
											};
}
