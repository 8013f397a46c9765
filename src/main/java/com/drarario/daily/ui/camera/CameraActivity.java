/*
 * Runs a camera capture screen on the android.hardware.Camera API. The preview is drawn by
 * GPUImage into a GLSurfaceView with a selectable filter, and stickers from StickerImageManager
 * sit on top of it. The inner CameraController owns the Camera and a cached Parameters object.
 * onStart opens the camera and onStop closes it, and the zoom, focus and flash code reads and
 * writes settings through getParameters and applyParameters. An OrientationEventListener turns
 * sensor degrees into screenOrientation, which later decides how a captured JPEG is rotated, and
 * mirrored for the front camera. A one-second tick hides the zoom bar and the filter tooltip, and
 * a decoded photo goes to ImageProcessor, is saved in the background and opens the capture screen.
 */
package com.drarario.daily.ui.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.ui.camera.Config;
import com.drarario.daily.logic.camera.FilterManager;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.camera.StickerImageManager;
import com.drarario.daily.logic.camera.model.CameraToolModel;
import com.drarario.daily.logic.camera.util.CameraHelper;
import com.drarario.daily.logic.camera.util.FocusMonitor;
import com.drarario.daily.logic.camera.util.GPUImageFilterTools;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.camera.stickercenter.StickerManager.StickerListener;
import com.drarario.daily.ui.camera.stickercenter.view.BubbleTextView;
import com.drarario.daily.ui.camera.stickercenter.view.StickerView;
import com.drarario.daily.ui.camera.toolbox.ProcessorFilterToolBar;
import com.drarario.daily.ui.camera.toolbox.ProcessorToolBox;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.util.io.CloseUtils;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.view.CameraToolTitleBar;
import com.drarario.daily.view.ToolItemView;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Implements PublishListener so that a publish request from PublishDispatcher finishes this
 * screen. The listener is added in onCreate and removed in onDestroy.
 */
public class CameraActivity extends BaseFragmentActivity implements PublishDispatcher.PublishListener {

    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Launch extras are read once by handleLaunchIntent, which then removes them from the Intent
     * and passes their values to StickerImageManager.addMaterials.
     */
    public static final String EXTRA_FROM = "param_extra_from";
    public static final String EXTRA_WITH_BASE_FRAME = "param_extra_with_base_frame";
    public static final String EXTRA_MATERIAL = "param_extra_material";
    public static final String EXTRA_MATERIALS = "param_extra_materials";

    private static final double ASPECT_TOLERANCE = 0.15;
    private static final int MIN_PREVIEW_PIXELS = (480 * 320);

    /**
     * Icon and label tables keyed by the FLASH_MODE_* strings. The keys are compile-time constant
     * strings declared lower in the class, so they already hold their values when this static
     * block runs.
     */
    private static Map<String, String> FLASH_LABELS = new HashMap<String, String>();
    private static Map<String, Integer> FLASH_ICONS = new HashMap<String, Integer>();
    static {
        FLASH_LABELS.put(CameraActivity.FLASH_MODE_AUTO, "自动");
        FLASH_ICONS.put(CameraActivity.FLASH_MODE_AUTO, R.drawable.camera_action_flash_auto);

        FLASH_LABELS.put(CameraActivity.FLASH_MODE_OFF, "关闭");
        FLASH_ICONS.put(CameraActivity.FLASH_MODE_OFF, R.drawable.camera_action_flash_off);

        FLASH_LABELS.put(CameraActivity.FLASH_MODE_ON, "开启");
        FLASH_ICONS.put(CameraActivity.FLASH_MODE_ON, R.drawable.camera_action_flash_on);

        FLASH_LABELS.put(CameraActivity.FLASH_MODE_TORCH, "常亮");
        FLASH_ICONS.put(CameraActivity.FLASH_MODE_TORCH, R.drawable.camera_action_flash_light);
    }

    /**
     * Created on the thread that builds the activity, so its posts run on the main thread;
     * focusOnTouch uses it to show and hide the focus indicator.
     */
    private Handler uiHandler = new Handler();
    private Config config;

    private CameraToolTitleBar toolTitleBar;
    private ToolTipRelativeLayout tooltipLayout;

    private View toolBoxMask;
    private ProcessorToolBox toolBox;
    private GPUImage gpuImage;

    private GLSurfaceView previewView;
    private GPUImageFilter currentFilter;
    private GPUImageFilterTools.FilterAdjuster filterTools;

    private ToolTipView flashTooltip;
    private ToolTipView filterTooltip;

    private View takePhotoPanel;
    private View albumButton;
    private View materialButton;
    private ImageView takePictureButton;
    private View clearFrameButton;
    private View focusIndicator;
    private RelativeLayout stickerContainer;
    private View seekBarBox;
    private SeekBar zoomSeekBar;
    private CameraController cameraController;
    private ImageProcessor imageProcessor;
    private CameraHelper cameraHelper;

    private OrientationDetector orientationDetector;
    private RotateAnimation rotateAnimationLeft;
    private RotateAnimation rotateAnimationFlip;
    private RotateAnimation rotateAnimationRight;
    private RotateAnimation rotateAnimationReverse;
    /**
     * currentOrientation is the last rotation that applyOrientationAnimation acted on.
     * screenOrientation is the debounced angle that the decode methods use to rotate a photo.
     */
    private int currentOrientation;
    private int lastRotation;
    private int screenOrientation = 0;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    /**
     * Cleared on every preview touch and set by ZoomGestureListener when a pinch step changed the
     * zoom, so that event is kept from the tap detector.
     */
    private boolean scaleHandled;
    private boolean hasAutoFocus = false;
    private FocusMonitor focusMonitor;
    /**
     * Set by FocusStateListener while a focus run is in progress. While it is true, zoom changes
     * from the seek bar, the step buttons and pinch are all ignored.
     */
    private boolean focusing = false;

    /**
     * Counts calls to notifyScreenOrientationChanged between accepted samples; see that method for
     * how it debounces.
     */
    private int orientationSamples = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // The flash mode starts from the saved config; onResume applies it to the camera once the
        // camera is open.
        config = AppConfigManager.getInstance().getConfig();
        flashMode = config.configFlashMode;

        imageProcessor = ImageProcessor.getInstance();
        imageProcessor.setLandscape(TAG + ".onCreate", false);

        tooltipLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipframelayout);

        // 工具箱相关遮罩
        toolBoxMask = findViewById(R.id.tool_blank);
        // A touch anywhere on the mask closes the tool box after 100 ms. Returning true consumes
        // the touch, so views under the mask do not get it.
        toolBoxMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setToolBoxOpen(false);
                    }
                }, 100);
                return true;
            }
        });

        // 工具箱
        toolBox = (ProcessorToolBox) findViewById(R.id.processor_tool_box);
        // The tool box is set up with filters and text materials turned off, starts closed and
        // shows the material tab. setToolBoxOpen(false) also hides the mask that goes with it.
        toolBox.useFilter(false).useTextMaterial(false);
        toolBox.close();
        toolBox.installTools();
        toolBox.setOnToolBoxItemClickListener(toolBoxListener);
        toolBox.showToolTab(ProcessorToolBox.TOOL_TAB_INDEX_MATERIAL);
        setToolBoxOpen(false);

        // 顶部工具栏
        toolTitleBar = (CameraToolTitleBar) findViewById(R.id.tool_title_bar);
        toolTitleBar.setOnToolClickListener(new CameraToolTitleBar.OnToolClickListener() {
            @Override
            public void onSwitchCameraClick(View v) {
                // The flash is reset after the switch, because resetFlashMode checks isFrontCamera
                // against the new cameraId and applies the mode to the newly opened camera.
                if (cameraController != null) {
                    cameraController.switchCamera();
                    // 重置Flash
                    resetFlashMode();
                }
            }

            @Override
            public void onFlashClick(View v) {
                toggleFilterTooltip(false, null);
                // Acts as a toggle: flashTooltip is null only while no flash tooltip is shown. The
                // filter tooltip is closed first, so at most one of the two is open.
                toggleFlashTooltip(flashTooltip == null, v);
            }

            @Override
            public void onFilterClick(View v) {
                toggleFlashTooltip(false, null); // 闪光灯Tooltip仅关闭
                toggleFilterTooltip(filterTooltip == null, v);
            }

            @Override
            public void onCloseClick(View v) {
                showGiveUpDialog();
            }
        });

        // 底部
        clearFrameButton = findViewById(R.id.processor_clear_frame);
        clearFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the frame drops the processor's result bitmap and passes -1 with a null
                // image to the sticker store.
                ImageProcessor.getInstance().setResultBitmap(null);
                StickerImageManager.getInstance().saveStickerImage(-1, null);
            }

        });
        stickerContainer = (RelativeLayout) findViewById(R.id.sticker_content_root);
        seekBarBox = findViewById(R.id.seekbar_box);
        zoomSeekBar = (SeekBar) findViewById(R.id.seek_bar_progress);
        // Every change to the bar, whether a drag, a step button, a pinch or onResume, comes
        // through onProgressChanged. That makes it the one place where the seek bar's zoom reaches
        // the camera.
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.d(TAG, "onProgressChanged, fromUser -> " + fromUser + ", max = " + seekBar.getMax());
                final Parameters p = cameraController.getParameters();
                // Progress is a zoom index. It is applied only when no focus is running and it
                // lies within 0..getMaxZoom(). Only user drags refresh the seek bar's auto-hide
                // countdown; progress set by the step buttons does not.
                if (!focusing && p != null && progress >= 0 && progress <= cameraController.getMaxZoom()) {
                    p.setZoom(progress);
                    cameraController.applyParameters(p);
                    Logger.d(TAG, "onProgressChanged, setZoom Done, progress " + progress);
                    if (fromUser) {
                        setSeekBarVisible(true);
                    }
                }
            }
        });
        // The zoom box starts hidden. Pinch, a user drag or a CameraUiListener request shows it
        // again.
        setSeekBarVisible(false);
        // Steps the zoom down by one index, clamped at 0; for example zoom 3 becomes 2, and zoom 0
        // stays 0. setProgress runs onProgressChanged, which applies the value to the camera.
        findViewById(R.id.slider_reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Parameters p = cameraController.getParameters();
                if (!focusing && p != null) {
                    int current = p.getZoom();
                    current--;
                    current = Math.max(current, 0);
                    zoomSeekBar.setProgress(current);
                }
            }
        });
        // Steps the zoom up by one index, clamped at the camera's getMaxZoom(); with max 30, zoom
        // 30 stays 30. The camera is updated through onProgressChanged, as with the minus button.
        findViewById(R.id.slider_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Parameters p = cameraController.getParameters();
                if (!focusing && p != null) {
                    int current = p.getZoom();
                    current++;
                    current = Math.min(current, p.getMaxZoom());
                    zoomSeekBar.setProgress(current);
                }
            }
        });

        takePhotoPanel = findViewById(R.id.panel_take_photo);
        takePhotoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费面板上的点击
            }
        });
        takePictureButton = (ImageView) findViewById(R.id.takepicture);
        // Only starts a capture when isActive is set. Any exception from takePicture is printed
        // and goes no further.
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive) {
                    try {
                        takePicture();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        albumButton = findViewById(R.id.album);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.startAlbumList(CameraActivity.this);
            }
        });
        materialButton = findViewById(R.id.material);
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBoxOpen(true);
            }
        });

        focusIndicator = findViewById(R.id.focus_index);

        previewView = (GLSurfaceView) findViewById(R.id.surfaceView);
        SurfaceHolder sh = previewView.getHolder();
        // The holder is kept at push-buffer type and holds the screen on while the preview is
        // visible. GPUImage then renders the camera frames into this GLSurfaceView.
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        sh.setKeepScreenOn(true);
        previewView.setFocusable(true);
        hasAutoFocus = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        gpuImage = new GPUImage(this);
        gpuImage.setGLSurfaceView(previewView);
        // The scale detector sees each event first. If it changed the zoom, scaleHandled is true
        // and the tap detector skips the event, so a pinch does not also start tap-to-focus.
        // Returning true keeps the rest of the gesture coming to this view.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 工具框隐藏
                StickerImageManager.getInstance().enableStickers();
                scaleHandled = false;
                scaleDetector.onTouchEvent(event);
                if (!scaleHandled) {
                    tapDetector.onTouchEvent(event);
                }
                return true;
            }
        });

        // Both detectors are created after the touch listener is set. The listener only runs on
        // touch events, which arrive after onCreate has returned, so they are set by then.
        tapDetector = new GestureDetector(this, new TapGestureListener());
        scaleDetector = new ScaleGestureDetector(this, new ZoomGestureListener());

        cameraHelper = new CameraHelper(this);

        // The UI listener turns controller requests into view changes. The tick handler uses it to
        // hide the zoom box and the filter tooltip, and startTicking uses it to open the filter
        // tooltip.
        cameraController = new CameraController();
        cameraController.setUiListener(new CameraUiListener() {
            @Override
            public void onSeekBarVisibilityRequested(boolean visible) {
                setSeekBarVisible(visible);
            }

            @Override
            public void onPreviewIdle() {
            }

            // A true request clicks the filter button in code, so onFilterClick opens the filter
            // tooltip if none is shown. A false request only closes it.
            @Override
            public void onFilterPanelRequested(boolean visible) {
                if (visible) {
                    toolTitleBar.requestFilterPerformClick();
                } else {
                    toggleFilterTooltip(false, null);
                }
            }
        });
        // Maps camera lifecycle events onto the camera_init text. It is shown with a reason string
        // while the camera opens or after it fails, and hidden once the camera is open or closed.
        // On error, false is passed for the second and third title bar buttons.
        cameraController.setStateListener(new CameraStateListener() {
            @Override
            public void onFlashPanelShown() {
                showInitStatus(true, null);
            }

            @Override
            public void onFlashPanelHidden() {
                showInitStatus(false, null);
            }

            @Override
            public void onCameraInitializing() {
                showInitStatus(false, getString(R.string.s_reason_camera_init));
            }

            @Override
            public void onCameraError() {
                showInitStatus(false, getString(R.string.s_reason_camera_error));
                toolTitleBar.setButtonEnable(true, false, false, true);
            }
        });

        int height = (int) getResources().getDimension(R.dimen.dimen_title_bar_height);
        ScreenUtils.getDisplayMetrics(this);
        Logger.d(TAG, "offset -> " + height);

        // 底部工具箱尺寸
        ViewGroup.LayoutParams panelParams = takePhotoPanel.getLayoutParams();
        // The bottom panel takes the screen height left below the title bar and the processor
        // area. For example, 1920 − 1440 − 144 gives 336 px, which is also stored as the extra
        // bottom height that sizes the tool box just below.
        final int panelHeight = ScreenUtils.getScreenHeight() - imageProcessor.getProcessorAreaHeight() - height;
        panelParams.width = imageProcessor.getProcessorAreaWidth();
        panelParams.height = panelHeight;
        takePhotoPanel.setLayoutParams(panelParams);
        imageProcessor.setExtraBottomHeight(panelHeight);

        ViewGroup.LayoutParams toolBoxParams = toolBox.getLayoutParams();
        toolBoxParams.width = imageProcessor.getExtraBottomWidth();
        toolBoxParams.height = imageProcessor.getExtraBottomHeight();
        toolBox.setLayoutParams(toolBoxParams);

        // The preview and the box_align overlay both take the processor area size, so the overlay
        // lines up with the preview.
        ViewGroup.LayoutParams previewParams = previewView.getLayoutParams();
        previewParams.width = imageProcessor.getProcessorAreaWidth();
        previewParams.height = imageProcessor.getProcessorAreaHeight();
        previewView.setLayoutParams(previewParams);

        ViewGroup.LayoutParams alignParams = findViewById(R.id.box_align).getLayoutParams();
        alignParams.width = imageProcessor.getProcessorAreaWidth();
        alignParams.height = imageProcessor.getProcessorAreaHeight();

        // 初始化顶部工具栏
        boolean hasFlashLight = false;
        // The flash button is enabled only if the helper reports both a flash and a camera. Any
        // exception from those checks leaves it disabled.
        try {
            hasFlashLight = cameraHelper.hasFlashLight() && cameraHelper.hasCamera();
        } catch (Exception e) {
            hasFlashLight = false;
        }
        toolTitleBar.setButtonEnable(true, true, hasFlashLight, true);
        
        // The detector is only created here. onResume enables it and onPause disables it, when the
        // device can detect orientation.
        orientationDetector = new OrientationDetector(this);
        PublishDispatcher.getInstance().addListener(this);

        // Only the left and right animations are used, for 90 and 270. A turn back to 0 or 180
        // just clears the running animations.
        rotateAnimationLeft = createRotateAnimation(0, -90);
        rotateAnimationFlip = createRotateAnimation(0, 180);
        rotateAnimationRight = createRotateAnimation(0, 90);
        hideResultText();

        Intent intent = getIntent();
        if (intent != null) {
            // The launch Intent is handled once, here. Its extras are removed afterwards, so a
            // later read of the same Intent finds none of them.
            handleLaunchIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start opens the current camera and begins the tick. A new FocusMonitor is built
        // around the controller, and its listener drives the focusing flag.
        if (isActive && cameraController != null) {
            cameraController.startCamera();
            focusMonitor = new FocusMonitor(cameraController);
            focusMonitor.setFocusListener(new FocusStateListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isActive) {
            // onStart has already opened the camera, so the saved flash mode can be applied here.
            // A ToolItem is built for that mode, applied, and the title bar icon is refreshed from
            // the camera's actual mode.
            ToolTip.ToolItem flashTool = new ToolTip.ToolItem();
            flashTool.mode = config.configFlashMode;
            flashTool.setIconAndLabel(getResources().getDrawable(FLASH_ICONS.get(flashTool.mode)), FLASH_LABELS.get(flashTool.mode));
            applyFlashMode(flashTool);
            refreshFlashIcon();

            registerPhotoCallback();
            StickerImageManager stickerImageManager = StickerImageManager.getInstance();
            // Stickers are shown only when the processor is not marked as rotated. If the
            // processor holds a landscape image, it is then marked rotated, so the next resume
            // does not show the stickers again.
            boolean isConfigChange = ImageProcessor.getInstance().isLandscape();
            if (!ImageProcessor.getInstance().isRotated()) {
                stickerImageManager.showStickers(stickerContainer, true, 0);
            }
            if (isConfigChange) {
                ImageProcessor.getInstance().setRotated(TAG, true);
            }
            stickerImageManager.setStickerListener(stickerListener);

            if (orientationDetector.canDetectOrientation()) {
                orientationDetector.enable();
            }
        }

        // This runs whether or not isActive is set. Without zoom support the bar is hidden.
        // Otherwise its max is the camera's max zoom index, and setting progress to 0 sends zoom 0
        // through onProgressChanged when the value changes.
        if (!cameraController.isZoomSupported()) {
            zoomSeekBar.setVisibility(View.GONE);
        } else {
            zoomSeekBar.setMax(cameraController.getMaxZoom());
            zoomSeekBar.setProgress(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The photo callback and the orientation sensor run only while the screen is resumed, and
        // onResume sets both up again.
        if (isActive) {
            unregisterPhotoCallback();
            if (orientationDetector.canDetectOrientation()) {
                orientationDetector.disable();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is closed on every stop, which also stops the tick and hides the tick-driven
        // panels; onStart opens it again.
        if (isActive && cameraController != null) {
            cameraController.stopCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e(TAG, "onDestroy");

        // Tooltips are closed first. Then the shared singletons lose their links to this activity
        // before they are reset or released.
        closeAllTooltips();
        
        ImageProcessor.getInstance().setListener(null);
        PublishDispatcher.getInstance().removeListener(this);
        StickerImageManager.getInstance().reset();
        ImageProcessor.getInstance().release();
        
        // 内容释放
        if (toolBox != null) {
            toolBox = null;
        }
        if (toolBoxMask != null) {
            toolBoxMask = null;
        }
        if (previewView != null) {
            previewView = null;
        }
        if (gpuImage != null) {
            gpuImage = null;
        }
        if (currentFilter != null) {
            currentFilter = null;
        }
        if (filterTools != null) {
            filterTools = null;
        }
        if (cameraHelper != null) {
            cameraHelper = null;
        }
        if (cameraController != null) {
            // The controller's listeners are cleared before releaseCamera, so no callback reaches
            // the activity while it is torn down. releaseCamera only drops pending autofocus
            // posts; the camera itself was closed in onStop.
            cameraController.setStateListener(null);
            cameraController.setUiListener(null);
            cameraController.releaseCamera();
            cameraController = null;
        }

        toolTitleBar = null;
        tooltipLayout = null;
        toolBoxMask = null;
        toolBox = null;
        gpuImage = null;
        previewView = null;
        currentFilter = null;
        filterTools = null;
        focusIndicator = null;
        zoomSeekBar = null;
        seekBarBox = null;
        takePhotoPanel = null;
        albumButton = null;
        materialButton = null;
        takePictureButton = null;
        stickerContainer = null;
        clearFrameButton = null;
        orientationDetector = null;
        rotateAnimationLeft = null;
        rotateAnimationFlip = null;
        rotateAnimationRight = null;
        rotateAnimationReverse = null;
        cameraHelper = null;
        cameraController = null;
        focusMonitor = null;
        config = null;
        if (appContext != null) {
            appContext = null;
        }
        if (toolBoxListener != null) {
            toolBoxListener = null;
        }
        if (stickerListener != null) {
            stickerListener = null;
        }
        if (tooltipListener != null) {
            tooltipListener = null;
        }
    }

    /**
     * 照片编辑处理回调逻辑
     */
    private void registerPhotoCallback() {
        // The clear-frame button is visible only while the processor reports a processed image.
        // onPause removes the listener and onResume sets it again.
        ImageProcessor.getInstance().setListener(new ImageProcessor.ProcessListener() {
            @Override
            public void onProcessed(boolean isProcessed, Uri uri, Bitmap bitmap) {
                clearFrameButton.setVisibility(isProcessed ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void unregisterPhotoCallback() {
        ImageProcessor.getInstance().setListener(null);
    }

    /**
     * 处理方向相关动画
     */
    private RotateAnimation createRotateAnimation(float from, float to) {
        // Rotates about the view's centre for 300 ms. setFillAfter keeps the view drawn at the end
        // angle after the animation finishes.
        RotateAnimation rotate = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        return rotate;
    }

    private void applyOrientationAnimation(int rotation) {
        // Sensor callbacks come many times a second. The early return keeps the same rotation from
        // restarting the animation each time.
        if (currentOrientation == rotation) {
            String notice = ("onCameraOrientationChanged4Animation prevent -> " + currentOrientation);
            Logger.d(TAG, notice);
            return;
        } else {
            currentOrientation = rotation;
            String notice = ("onCameraOrientationChanged4Animation config -> " + currentOrientation);
            Logger.d(TAG, notice);

            resetAnimations();
            // Album and material share one animation instance, while the shutter gets a new one
            // each time. Cases 0 and 180 have no branch, so resetAnimations has already put the
            // buttons back upright.
            switch (rotation) {
                case 90:
                    startAnimations(rotateAnimationLeft);
                    takePictureButton.startAnimation(createRotateAnimation(0, -90));
                    break;
                case 270:
                    startAnimations(rotateAnimationRight);
                    takePictureButton.startAnimation(createRotateAnimation(0, 90));
                    break;
            }
        }
    }

    private void resetAnimations() {
        albumButton.clearAnimation();
        materialButton.clearAnimation();
        takePictureButton.clearAnimation();

        rotateAnimationLeft.reset();
        rotateAnimationRight.reset();
    }

    private void startAnimations(Animation animation) {
        albumButton.startAnimation(animation);
        materialButton.startAnimation(animation);
    }

    public class OrientationDetector extends OrientationEventListener {
        public OrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int rotation = 0;
            if (orientation == -1) {
                Logger.e(TAG, TAG + ".OrientationDetector.onOrientationChanged UnKnow " + orientation);
                notifyScreenOrientationChanged(0);
            } else {
                if (orientation <= 350 && orientation >= 10) {
                    if (orientation > 80 && orientation < 100) {
                        rotation = 90;
                        notifyScreenOrientationChanged(90);
                    } else if (orientation > 170 && orientation < 190) {
                        rotation = 180;
                        notifyScreenOrientationChanged(180);
                    } else if (orientation > 260 && orientation < 280) {
                        rotation = 270;
                        notifyScreenOrientationChanged(270);
                    } else {
                        notifyScreenOrientationChanged(0);
                        return;
                    }
                } else {
                    notifyScreenOrientationChanged(0);
                }
                // Only a rotation that was recognised updates the processor's orientation, the
                // turn warning, the button animations and the debug text.
                onDeviceOrientationChanged(rotation);
                applyOrientationAnimation(rotation);

                showDebugInfo();
            }
        }
    }

    /**
     * 业务处理，触碰方向旋转
     * @param orientation 0, 90, 180, 270.
     */
    private void onDeviceOrientationChanged(int orientation) {
        // The processor stores 1 for 90 or 270 and 0 for 0 or 180. The turn warning is then worked
        // out from that value.
        ImageProcessor cm = ImageProcessor.getInstance();
        // 触碰方向：1 竖向，0 横向
        switch (orientation) {
            case 90:
            case 270:
                cm.setOrientation(1);
                break;
            case 0:
            case 180:
                cm.setOrientation(0);
                break;
        }

        // The warning hides when the bitmap's landscape flag matches orientation 1. A landscape
        // bitmap at 90° gives true/true, so the warning hides and the shutter is enabled. The same
        // bitmap at 0° gives true/false, so the warning shows and the shutter is disabled. With no
        // edit bitmap the warning is always hidden.
        if (cm.getEditBitmap() != null) {
            boolean isBitmapLandscape = cm.isLandscape();
            boolean isBitmapPortrait = cm.getOrientation() == 1;
            boolean isEqual = String.valueOf(isBitmapLandscape).equalsIgnoreCase(String.valueOf(isBitmapPortrait));
            Logger.e(TAG, "OrientationChanged -> " + isBitmapLandscape + ", " + isBitmapPortrait + ", " + isEqual);
            setOrientationErrorHidden(isEqual, isBitmapLandscape);
        } else {
            setOrientationErrorHidden(true, false);
        }
    }

    private void notifyScreenOrientationChanged(int orientation) {
        // Takes only every fourth call and keeps that call's value, not a majority. The counter
        // then starts again. For example, calls with 90, 90, 0 and 270 set screenOrientation to
        // 270.
        orientationSamples++;
        if (orientationSamples > 3) {
            screenOrientation = orientation;
            Logger.d(TAG, "notifyScreenOrientationChanged -> " + screenOrientation);
            orientationSamples = 0;
        }
    }

    /**
     * 提示单击对焦
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void focusOnTouch(final MotionEvent event) {
        // Tap-to-focus applies to the back camera only. Any running autofocus is cancelled before
        // a new focus area is set.
        if (isFrontCamera()) {
            Logger.d(TAG, "focusOnTouch is FrontCamera, not supported.");
        } else {
            if (cameraController.camera != null) {
                cameraController.camera.cancelAutoFocus();
            }
            // After 10 ms, the indicator is placed 60 px left of and above the touch point. It
            // then shrinks from 3× to 1× over 600 ms.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive && focusIndicator != null) {
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(focusIndicator.getLayoutParams());
                        params.setMargins((int) event.getX() - 60, (int) event.getY() - 60, 0, 0);
                        focusIndicator.setLayoutParams(params);
                        focusIndicator.setVisibility(View.VISIBLE);
                        ScaleAnimation sa = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        sa.setDuration(600);
                        focusIndicator.startAnimation(sa);
                    }
                }
            }, 10);

            // The indicator hides at 600 ms, when the scale animation ends. Both posts check
            // isActive and the view, so they do nothing once the screen is torn down.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hide the focus indicator
                    if (isActive && focusIndicator != null) {
                        focusIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            }, 600);

            if (cameraController != null && previewView != null) {
                // The matrix maps camera focus space (−1000..1000 on each axis) into view pixels:
                // rotate by the display orientation, scale by size/2000, then move to the centre.
                // Its inverse maps the touch back into camera space. In a 1080×1440 view at 90°,
                // the centre (540,720) maps to (0,0), and (1080,720) maps to (0,−1000).
                Matrix matrix = new Matrix();
                matrix.postRotate(cameraHelper.getCameraDisplayOrientation(CameraActivity.this, cameraController.getCameraId()));
                matrix.postScale(previewView.getWidth() / 2000f, previewView.getHeight() / 2000f);
                matrix.postTranslate(previewView.getWidth() / 2f, previewView.getHeight() / 2f);
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                float[] point = new float[] {event.getX(), event.getY()};
                inverse.mapPoints(point);
                // Clamped so the 80-unit focus square stays inside the ±1000 range. Each
                // coordinate is capped at 920, so x = 1000 becomes 920.
                int fx = Math.max(-1000, Math.min((int) point[0], 1000 - CameraController.FOCUS_AREA_WIDTH));
                int fy = Math.max(-1000, Math.min((int) point[1], 1000 - CameraController.FOCUS_AREA_HEIGHT));
                cameraController.setFocusPoint(fx, fy);
            }
        }
    }

    /**
     * Gives the zoom controls a flag to check. It is true from the start of a focus run until it
     * returns, whether the run succeeded or not.
     */
    private class FocusStateListener implements FocusMonitor.FocusListener {
        @Override
        public void onFocusStart(boolean focusStart) {
            focusing = true;
            Logger.d(TAG, "onFocusStart... mIsFocusing -> " + focusing);
        }

        @Override
        public void onFocusReturns(boolean focusStart, boolean success) {
            focusing = false;
            Logger.d(TAG, "onFocusReturns... mIsFocusing -> " + focusing + ", success -> " + success);
        }
    }

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            focusOnTouch(event);
            if (focusMonitor != null) {
                focusMonitor.triggerFocus();
            }
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each onScale callback moves the zoom by exactly one index, however large the factor.
            // Spreading the fingers at zoom 5 with max 30 gives 6. setProgress also runs
            // onProgressChanged, which sets the same zoom again.
            boolean handled = true;
            if (isFrontCamera()) {
                Logger.d(TAG, "该模式下不支持放大或缩小");
            } else {
                setSeekBarVisible(true);
                Parameters p = cameraController.getParameters();
                // No parameters means no camera, so the gesture is reported unhandled. While
                // focusing, true is returned but nothing changes, and scaleHandled stays false so
                // the tap detector still sees the event.
                if (p == null) {
                    handled = false;
                } else if (!focusing) {
                    if (detector.getScaleFactor() > 1.0f) {
                        int zoom = Math.min(p.getZoom() + 1, p.getMaxZoom());
                        p.setZoom(zoom);
                        zoomSeekBar.setProgress(zoom);
                    } else if (detector.getScaleFactor() < 1.0f) {
                        int zoom = Math.max(p.getZoom() - 1, 0);
                        p.setZoom(zoom);
                        zoomSeekBar.setProgress(zoom);
                    } else {
                        // A factor of exactly 1 returns false, so the detector keeps adding up the
                        // span change until a later callback moves it.
                        return false;
                    }
                    scaleHandled = true;
                    cameraController.applyParameters(p);
                }
            }
            return handled;
        }
    }

    /**
     * 获得此预览尺寸
     */
    public Size getPreviewSize() {
        // Reads the cached parameters, so it is only valid while the controller has them.
        return cameraController.getParameters().getPreviewSize();
    }

    /**
     * 初始化照相机 4 摄像功能
     */
    public class CameraController {

        // 前摄像头ID
        public static final int FACING_FRONT = 1;
        // 后摄像头ID
        public static final int FACING_BACK = 0;

        /**
         * Size of the focus square in camera focus units (−1000..1000), not in pixels.
         * focusOnTouch uses it for clamping and setFocusPoint for building the area.
         */
        private static final int FOCUS_AREA_WIDTH = 80;
        private static final int FOCUS_AREA_HEIGHT = 80;

        /**
         * Created with the activity on the main thread. autoFocus posts its camera.autoFocus call
         * here, and releaseCamera clears anything still pending.
         */
        private Handler autoFocusHandler = new Handler();
        private Camera camera;
        private Parameters parameters;
        private CameraStateListener stateListener;
        private CameraUiListener uiListener;
        private int cameraId = FACING_BACK;
        /**
         * True until openCamera gets a camera, and true again after closeCamera.
         * initCameraParameters only changes settings while it is false.
         */
        private boolean cameraReleased = true;
        /**
         * The chosen sizes are kept across stop and start of the same camera. Only switchCamera
         * clears them, so the other camera picks from its own lists.
         */
        private Size pictureSize = null;
        private Size previewSize = null;

        /**
         * Tick counters that go down once a second. After a reset to 5, ticks take them
         * 5→4→3→2→1→0 and the sixth tick fires. So a panel hides about 6 s after its last reset.
         */
        private int flashHideCountdown = 5;
        private int filterHideCountdown = 5;

        public void startCamera() {
            openCamera(cameraId);
            startTicking();
        }

        public void stopCamera() {
            closeCamera();
            stopTicking();
        }

        public void releaseCamera() {
            // Only pending autofocus posts are dropped here; closing the camera is done by
            // stopCamera.
            if (autoFocusHandler != null) {
                autoFocusHandler.removeCallbacksAndMessages(null);
            }
        }

        public int getCameraId() {
            return cameraId;
        }

        /**
         * The order matters: the old camera is released before the other ID is opened, and the
         * sizes are cleared in between so the new camera chooses its own.
         */
        public void switchCamera() {
            closeCamera();
            stopTicking();
            cameraId = (cameraId == FACING_BACK ? FACING_FRONT : FACING_BACK);
            previewSize = null;
            pictureSize = null;
            openCamera(cameraId);
            startTicking();
        }

        /**
         * 打开摄像头
         * @param id 前：1；后：0
         */
        private void openCamera(int id) {
            // onCameraInitializing shows the init text first. If no camera is obtained, the error
            // state is reported and the cached parameters are not touched.
            if (stateListener != null) {
                stateListener.onCameraInitializing();
            }
            camera = obtainCamera(id);
            if (camera == null) {
                if (stateListener != null) {
                    stateListener.onCameraError();
                }
            } else {
                // cameraReleased is cleared before initCameraParameters, which checks it. The
                // display orientation and the facing go to GPUImage; facing == 1 is passed as its
                // third argument.
                cameraReleased = false;
                initCameraParameters();
                // 每次打开摄像头，设置方向
                int result = cameraHelper.getCameraDisplayOrientation(CameraActivity.this, cameraId);
                CameraHelper.CameraInfo ci = new CameraHelper.CameraInfo();
                cameraHelper.getCameraInfo(cameraId, ci);
                boolean landOrientation = ci.facing == 1;
                gpuImage.setUpCamera(camera, result, landOrientation, false);
                if (stateListener != null) {
                    stateListener.onFlashPanelShown();
                }
            }
        }

        /**
         * 初始化摄像参数
         */
        private void initCameraParameters() {
            Logger.d(TAG, "initCamera");
            // This Parameters object becomes the cache that getParameters returns. Later zoom,
            // focus and flash changes all edit this same object before it is applied.
            parameters = camera.getParameters();
            if (!cameraReleased && parameters != null) {
                // 照片格式
                parameters.setPictureFormat(ImageFormat.JPEG);
                // Preview and picture sizes are chosen only while they are still null. switchCamera
                // clears them, so each camera gets sizes from its own supported lists.
                setUpPreviewSize(parameters, 800);
                setUpPictureSize(parameters, 800);
                // 设置预览与照片分辨率
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    Logger.d(TAG, "parameters.setPreviewSize: " + previewSize.width + ", " + previewSize.height);
                }
                if (pictureSize != null) {
                    // 分辨率
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    Logger.d(TAG, "parameters.setPictureSize: " + pictureSize.width + ", " + pictureSize.height);
                }
                // 自动持续对焦
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                // Continuous-picture focus is used on API 14 and up when listed. Otherwise plain
                // auto focus is used if listed, and if neither is listed the focus mode stays as
                // it was.
                if (Build.VERSION.SDK_INT >= 14 && supportedFocusModes != null
                        && supportedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (supportedFocusModes != null && supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                }
                // All settings go in a single setParameters call. If the camera rejects any value,
                // the whole set is dropped.
                applyParameters(parameters);
            }
        }

        /**
         * 所有Picture分辨率指定
         */
        private void setUpPictureSize(Parameters p, int loopCount) {
            // The parameter p is not read. The size is computed only once per camera, while
            // pictureSize is still null.
            if (pictureSize == null) {
                // 正式获得
                pictureSize = chooseBestPictureSize(loopCount);
                List<Size> pictureSizes = new ArrayList<Size>();
                pictureSizes.add(this.pictureSize);
                logCameraResolutions("setUpPicSize ", pictureSizes);
            }
        }

        /**
         * 所有Preview分辨率指定
         */
        private void setUpPreviewSize(Parameters p, int loopCount) {
            // The preview size is computed on the first open of a camera only; setUpPictureSize
            // works the same way for the picture size.
            if (previewSize == null) {
                // 正式获得
                previewSize = chooseBestPreviewSize(loopCount);
                List<Size> previewSizes = new ArrayList<Size>();
                previewSizes.add(this.previewSize);
                logCameraResolutions("setUpPreviewSize ", previewSizes);
            }
        }

        /**
         * 找到合适的预览SIZE
         */
        private Size chooseBestPreviewSize(int loopCount) {
            // The default size is logged first. When the camera lists supported sizes, the choice
            // is left to CameraSizeChooser with loopCount and a ratio of 1.33, close to 4:3.
            // Without a list, the camera's current default is returned.
            Parameters p = camera.getParameters();
            // 默认预览尺寸
            Size defaultSize = p.getPreviewSize();
            if (defaultSize != null) {
                List<Size> previewSizes = new ArrayList<Size>();
                previewSizes.add(defaultSize);
                logCameraResolutions("defaultPreviewResolution ", previewSizes);
            }

            List<Size> supportedPreviewSizes = p.getSupportedPreviewSizes();
            if (supportedPreviewSizes != null) {
                return CameraSizeChooser.getInstance().getPreviewSize(supportedPreviewSizes, loopCount, 1.33f);
            }
            return defaultSize;
        }

        /**
         * 找到合适的预览SIZE-OLD
         */
        private Size findPreviewSize() {
            Parameters p = camera.getParameters();
            // 默认预览尺寸
            Size defaultSize = p.getPreviewSize();
            if (defaultSize != null) {
                List<Size> previewSizes = new ArrayList<Size>();
                previewSizes.add(defaultSize);
                logCameraResolutions("defaultPreviewResolution ", previewSizes);
            }

            List<Size> supportedPreviewSizes = p.getSupportedPreviewSizes();
            if (supportedPreviewSizes != null) {
                List<Size> sortedPreviewSizes = new ArrayList<Size>(supportedPreviewSizes);
                Collections.sort(sortedPreviewSizes, new Comparator<Size>() {
                    @Override
                    public int compare(Size lhs, Size rhs) {
                        int aPixels = lhs.height * lhs.width;
                        int bPixels = rhs.height * rhs.width;
                        if (bPixels < aPixels) {
                            return -1;
                        }
                        if (bPixels > aPixels) {
                            return 1;
                        }
                        return 0;
                    }
                });
                logCameraResolutions("PreviewResolution Supported resolutions ", sortedPreviewSizes);

                int statusHeight = getResources().getDimensionPixelSize(R.dimen.dimen_title_bar_height);
                double screenAspectRatio = (double) ScreenUtils.getScreenWidth() / ScreenUtils.getScreenHeight();
                Iterator<Size> it = sortedPreviewSizes.iterator();
                while (it.hasNext()) {
                    Size supportedPreviewSize = it.next();
                    int realWidth = supportedPreviewSize.width;
                    int realHeight = supportedPreviewSize.height;
                    // 剔除低像素
                    if (realWidth * realHeight < MIN_PREVIEW_PIXELS) {
                        it.remove();
                        continue;
                    }
                    // 是否横屏
                    boolean isCandidatePortrait = realWidth > realHeight;
                    int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
                    int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
                    // 剔除与屏幕比例相差过大的尺寸
                    double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                    double distortion = Math.abs(aspectRatio - screenAspectRatio);
                    if (distortion > ASPECT_TOLERANCE) {
                        it.remove();
                        continue;
                    }
                    // Found a preview size of exactly matching width?
                    if (maybeFlippedWidth == ScreenUtils.getScreenWidth()
                            && maybeFlippedHeight == ScreenUtils.getScreenHeight()) {
                        return supportedPreviewSize;
                    }
                }
            }
            return defaultSize;
        }

        /**
         * 找到合适的照片SIZE
         */
        private Size chooseBestPictureSize(int loopCount) {
            // Works like chooseBestPreviewSize, but uses the camera's picture sizes and
            // CameraSizeChooser.getPictureSize.
            Parameters p = camera.getParameters();
            // 默认照片尺寸
            Size defaultSize = p.getPictureSize();
            if (defaultSize != null) {
                List<Size> pictureSizes = new ArrayList<Size>();
                pictureSizes.add(defaultSize);
                logCameraResolutions("defaultPictureResolution ", pictureSizes);
            }

            List<Size> supportedPictureSizes = p.getSupportedPictureSizes();
            if (supportedPictureSizes != null) {
                return CameraSizeChooser.getInstance().getPictureSize(supportedPictureSizes, loopCount, 1.33f);
            }
            return defaultSize;
        }

        /**
         * 找到合适的照片SIZE-OLD
         */
        private Size findPictureSize() {
            Parameters p = camera.getParameters();
            // 默认照片尺寸
            Size defaultSize = p.getPictureSize();
            if (defaultSize != null) {
                List<Size> pictureSizes = new ArrayList<Size>();
                pictureSizes.add(defaultSize);
                logCameraResolutions("defaultPictureResolution ", pictureSizes);
            }

            List<Size> supportedPictureSizes = p.getSupportedPictureSizes();
            if (supportedPictureSizes != null) {
                List<Size> sortedPictureSizes = new ArrayList<Size>(supportedPictureSizes);
                Collections.sort(sortedPictureSizes, new Comparator<Size>() {
                    @Override
                    public int compare(Size lhs, Size rhs) {
                        int aPixels = lhs.height * lhs.width;
                        int bPixels = rhs.height * rhs.width;
                        if (bPixels < aPixels) {
                            return -1;
                        }
                        if (bPixels > aPixels) {
                            return 1;
                        }
                        return 0;
                    }
                });
                logCameraResolutions("PictureResolution Supported resolutions ", supportedPictureSizes);

                int statusHeight = getResources().getDimensionPixelSize(R.dimen.dimen_title_bar_height);
                double screenAspectRatio = (double) ScreenUtils.getScreenWidth() / ScreenUtils.getScreenHeight();
                Iterator<Size> it = sortedPictureSizes.iterator();
                while (it.hasNext()) {
                    Size supportedPictureSize = it.next();
                    int realWidth = supportedPictureSize.width;
                    int realHeight = supportedPictureSize.height;
                    // 剔除低像素
                    if (realWidth * realHeight < MIN_PREVIEW_PIXELS) {
                        it.remove();
                        continue;
                    }
                    // 是否横屏
                    boolean isCandidatePortrait = realWidth > realHeight;
                    int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
                    int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
                    // 剔除与屏幕比例相差过大的尺寸
                    double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                    double distortion = Math.abs(aspectRatio - screenAspectRatio);
                    if (distortion > ASPECT_TOLERANCE) {
                        it.remove();
                        continue;
                    }
                    // Found a preview size of exactly matching width?
                    if (maybeFlippedWidth == ScreenUtils.getScreenWidth()
                            && maybeFlippedHeight == ScreenUtils.getScreenHeight()) {
                        return supportedPictureSize;
                    }
                }
            }
            return defaultSize;
        }

        /**
         * 得到配置
         */
        public Parameters getParameters() {
            // The cached object wins over a fresh read from the camera. After a rejected set the
            // cache is re-read from the camera in applyParameters. It is null only when nothing is
            // cached and no camera is open.
            return parameters != null ? parameters : (camera == null ? null :
                    (camera.getParameters() == null ? null : camera.getParameters()));
        }

        /**
         * Camera.setParameters throws RuntimeException on values the hardware rejects. The
         * exception is logged here and the cached parameters are re-read from the camera, which
         * stays on its previous settings. With no
         * open camera nothing happens.
         */
        public void applyParameters(Parameters p) {
            if (camera != null) {
                try {
                    camera.setParameters(p);
                } catch (Exception e) {
                    Log.e(TAG, "setParameters rejected", e);
                    parameters = camera.getParameters();
                }
            }
        }

        /**
         * Returns 0 when no parameters exist, so the zoom bar's range collapses to 0..0.
         */
        public int getMaxZoom() {
            return getParameters() != null ? getParameters().getMaxZoom() : 0;
        }

        public boolean isZoomSupported() {
            return getParameters() != null ? getParameters().isZoomSupported() : false;
        }

        /**
         * 设置对焦点
         */
        public void setFocusPoint(int xp, int yp) {
            // Coordinates outside camera focus space are logged and dropped. Once focusOnTouch has
            // clamped them, callers stay inside ±1000.
            if (xp < -1000 || xp > 1000 || yp < -1000 || yp > 1000) {
                Log.e(TAG, "setFocusPoint: values are not ideal x= " + xp + " y= " + yp);
                return;
            }
            // getParameters returns the cached object whenever one exists, so p and parameters are
            // the same object here. The mode change below goes out with the same applyParameters
            // call.
            Parameters p = getParameters();
            if (parameters == null || p == null) {
                return;
            }
            parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            // Focus areas are set only when the device supports at least one. Weight 1000 is the
            // top of the API's 1..1000 range. The point (0,−1000) gives Rect(0,−1000,80,−920).
            if (p != null && p.getMaxNumFocusAreas() > 0) {
                List<Area> middleArea = new ArrayList<Area>();
                middleArea.add(
                        new Area(new Rect(xp, yp, xp + FOCUS_AREA_WIDTH, yp + FOCUS_AREA_HEIGHT), 1000));
                p.setFocusAreas(middleArea);
                applyParameters(p);
            }
        }

        @SuppressLint("NewApi")
        public void setAutoFocusMoveCallback(AutoFocusMoveCallback cb) {
            // moveCallback is stored whenever a camera is open. It is only registered with the
            // camera when continuous-picture focus is listed, and a RuntimeException from the
            // camera is logged.
            if (camera != null && camera.getParameters() != null) {
                moveCallback = cb;
                boolean isCMSupported = getParameters() != null;
                List<String> focusModes = isCMSupported ? getParameters().getSupportedFocusModes() : null;
                if (isCMSupported && (focusModes == null ? false : true)
                        && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    try {
                        camera.setAutoFocusMoveCallback(cb);
                    } catch (RuntimeException re) {
                        Log.e(TAG, "Unable to set AutoFocusMoveCallback", re);
                    }
                }
            }
        }

        Camera.AutoFocusMoveCallback moveCallback;

        /**
         * 对焦
         */
        public boolean autoFocus(final AutoFocusCallback cb) {
            // Posting defers camera.autoFocus to a later pass of the main looper, after the
            // cancel. The return value is true when the post was made, not when focus succeeds,
            // and errors inside the posted call are dropped. The local focusing hides the
            // activity's field of the same name.
            boolean focusing = false;
            if (camera != null) {
                try {
                    camera.cancelAutoFocus();
                    autoFocusHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                camera.autoFocus(cb);
                                Logger.d(TAG, "doAutofocus run.");
                            } catch (Exception e) {
                            }
                        }
                    });
                    focusing = true;
                } catch (Exception e) {
                    focusing = false;
                }
            }
            return focusing;
        }

        /**
         * Debug text for the sizes the controller chose, or "UNKnow" before a choice;
         * showDebugInfo shows these next to the sizes held in the cached parameters.
         */
        public String getPreviewSizeText() {
            return previewSize == null ? "UNKnow" : previewSize.width + "*" + previewSize.height;
        }

        public String getPictureSizeText() {
            return pictureSize == null ? "UNKnow" : pictureSize.width + "*" + pictureSize.height;
        }

        public String getParamPreviewSizeText() {
            return (parameters == null || parameters.getPreviewSize() == null) ? "UNKnow" :
                    parameters.getPreviewSize().width + "*" + parameters.getPreviewSize().height;
        }

        public String getParamPictureSizeText(){
            return (parameters == null || parameters.getPictureSize() == null) ? "UNKnow" :
                    parameters.getPictureSize().width + "*" + parameters.getPictureSize().height;
        }

        /**
         * Any exception from opening, for example a camera already in use, is caught and turned
         * into null. openCamera reports that as a camera error.
         */
        private Camera obtainCamera(int cameraId) {
            Camera camera = null;
            try {
                camera = cameraHelper.openCamera(cameraId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "Exception = " + e.toString());
            }
            return camera;
        }

        private void setOrientation(Parameters p, Camera cam) {
            if (Build.VERSION.SDK_INT >= 8) {
                CameraActivity.this.setCameraDisplayOrientation(cam, 90);
            } else {
                p.setRotation(90);
            }
        }

        private void closeCamera() {
            // The preview callback is cleared and the preview stopped before release. The cached
            // parameters stay until the next openCamera replaces them, and onFlashPanelHidden
            // hides the init text.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            cameraReleased = true;
            if (stateListener != null) {
                stateListener.onFlashPanelHidden();
            }
        }

        public void setStateListener(CameraStateListener listener) {
            this.stateListener = listener;
        }

        public void setUiListener(CameraUiListener listener) {
            this.uiListener = listener;
        }

        // -----------------------------------------

        private Handler tickHandler = new Handler() {
            // Runs once a second while isActive is set. If isActive is clear when a tick arrives,
            // nothing is posted again and the tick stops. A zero flash counter hides the zoom box,
            // and a zero filter counter closes the filter tooltip; each then goes back to 5.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isActive) {
                    if (tickHandler != null) {
                        Logger.d(TAG, "mTickHandler.handleMessage what = " + msg.what);
                        if (flashHideCountdown == 0) {
                            if (uiListener != null) {
                                uiListener.onSeekBarVisibilityRequested(false);
                            }
                            resetFlashCountdown();
                        } else {
                            flashHideCountdown--;
                        }
                        if (filterHideCountdown == 0) {
                            if (uiListener != null) {
                                uiListener.onFilterPanelRequested(false);
                            }
                            resetFilterCountdown();
                        } else {
                            filterHideCountdown--;
                        }
                        tickHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        };

        public void startTicking() {
            // The first tick comes one second later. Starting also opens the filter tooltip
            // through a click on the title bar button, and hides the zoom box.
            tickHandler.sendEmptyMessageDelayed(0, 1000);
            if (uiListener != null) {
                uiListener.onFilterPanelRequested(true);
            }
            if (uiListener != null) {
                uiListener.onSeekBarVisibilityRequested(false);
            }
        }

        public void stopTicking() {
            // Both tick-driven panels are hidden, the pending tick is removed and both counters go
            // back to 5, so the next start counts from the beginning.
            if (uiListener != null) {
                uiListener.onFilterPanelRequested(false);
            }
            if (uiListener != null) {
                uiListener.onSeekBarVisibilityRequested(false);
            }
            tickHandler.removeMessages(0);
            resetFlashCountdown();
            resetFilterCountdown();
        }

        public void resetFlashCountdown() {
            flashHideCountdown = 5;
        }

        public void resetFilterCountdown() {
            filterHideCountdown = 5;
        }
    }

    // ---------------------

    /**打开时，默认关闭*/
    public static final String FLASH_MODE_OFF = "off";
    /**如果需要，则开启*/
    public static final String FLASH_MODE_AUTO = "auto";
    /**一直开启*/
    public static final String FLASH_MODE_ON = "on";
    /**一直开启*/
    public static final String FLASH_MODE_TORCH = "torch";

    /**
     * The selected flash mode. The FLASH_MODE_* strings above have the same values as
     * Camera.Parameters' flash modes, so they go straight to setFlashMode. showFlashTooltip leaves
     * this mode out of its list.
     */
    private String flashMode;

    private void applyFlashMode(ToolTip.ToolItem tool) {
        // The flash tooltip is closed first, so picking a mode also dismisses the menu. If there
        // is no camera, no parameters or no list of supported flash modes, it returns without
        // changes.
        toggleFlashTooltip(false, null);
        if (tool == null || cameraController == null || cameraController.getParameters() == null || cameraController.getParameters().getSupportedFlashModes() == null) {
            return; // 直接return 不执行任何操作
        }
        Parameters p = cameraController.getParameters();
        String currentFlashMode = cameraController.getParameters().getFlashMode();
        List<String> supportedFlashModes = cameraController.getParameters().getSupportedFlashModes();
        // Only a mode the camera lists is applied. It is saved to the config only for the back
        // camera, so a front camera choice never replaces the saved setting.
        if (supportedFlashModes != null && supportedFlashModes.contains(tool.mode)) {
            if (currentFlashMode.equalsIgnoreCase(tool.mode)) {
                // 当前模式已经打开
                Logger.d(TAG, "toFlashMode equals currentFlashMode.");
            }
            // 配置当前信息
            flashMode = tool.mode;
            p.setFlashMode(tool.mode);
            cameraController.applyParameters(p);

            if (!isFrontCamera()) { // 仅非前置摄像头更新
                config.configFlashMode = flashMode;
                AppConfigManager.getInstance().saveConfig(config);
                Logger.d(TAG, "save camera config.");
            }
        }
    }

    private void resetFlashMode() {
        // The front camera is set to off in the field only and nothing is sent to the camera. The
        // back camera gets the saved config mode applied. Either way the title bar icon is
        // refreshed and the zoom box hidden.
        ToolTip.ToolItem flashTool = new ToolTip.ToolItem();
        if (isFrontCamera()) {
            flashMode = FLASH_MODE_OFF;
            flashTool.mode = flashMode;
            flashTool.setIconAndLabel(getResources().getDrawable(FLASH_ICONS.get(flashTool.mode)), FLASH_LABELS.get(flashTool.mode));
        } else {
            flashMode = config.configFlashMode;
            flashTool.mode = flashMode;
            flashTool.setIconAndLabel(getResources().getDrawable(FLASH_ICONS.get(flashTool.mode)), FLASH_LABELS.get(flashTool.mode));
            applyFlashMode(flashTool);
        }
        refreshFlashIcon();
        setSeekBarVisible(false);
    }

    private void setCaptureEnabled(boolean enabled) {
        takePictureButton.setEnabled(enabled);
    }

    private void setSeekBarVisible(boolean visible) {
        // Showing the box resets the flash counter, which is the one the tick uses to hide the
        // box. Each show or drag therefore keeps it visible for about 6 more seconds.
        if (isActive) {
            seekBarBox.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                cameraController.resetFlashCountdown();
            }
        }
    }

    private void refreshFlashIcon() {
        // The icon follows the camera's actual flash mode, and an empty mode is shown as off. A
        // mode the camera supports uses the camera_flash_* icons; any other uses the FLASH_ICONS
        // table.
        if (isActive && cameraController != null && cameraController.getParameters() != null) {
            String mode = cameraController.getParameters().getFlashMode();
            if (TextUtils.isEmpty(mode)) {
                mode = FLASH_MODE_OFF;
            }
            boolean isPrevQcomExposureMode = supportsFlashMode(cameraController.camera, mode);
            if (isPrevQcomExposureMode) {
                ToolTip.ToolItem flashTool = new ToolTip.ToolItem();
                flashTool.mode = mode;
                Drawable flashOffDrawable = getResources().getDrawable(R.drawable.camera_flash_off);
                String label = FLASH_LABELS.get(flashTool.mode);
                Drawable icon = FLASH_MODE_OFF.equals(flashTool.mode) ? getResources().getDrawable(R.drawable.camera_flash_off)
                        : (FLASH_MODE_AUTO.equals(flashTool.mode) ? getResources().getDrawable(R.drawable.camera_flash_auto)
                        : (FLASH_MODE_ON.equals(flashTool.mode) ? getResources().getDrawable(R.drawable.camera_flash_on)
                        : (FLASH_MODE_TORCH.equals(flashTool.mode) ? getResources().getDrawable(R.drawable.camera_flash_light)
                        : getResources().getDrawable(R.drawable.camera_flash_off))));
                flashTool.setIconAndLabel(icon, label);
                toolTitleBar.setFlashLightRes(flashTool.icon, flashTool.label);
            } else {
                Drawable icon = getResources().getDrawable(FLASH_ICONS.get(mode));
                toolTitleBar.setFlashLightRes(icon, FLASH_LABELS.get(mode));
            }
        }
    }

    private boolean supportsFlashMode(Camera camera, String flashMode) {
        // Returns false on any exception, including a null camera, so the tooltip simply leaves
        // that mode out.
        boolean isFlashModeSupported = false;
        try {
            List<String> supportedFlashModes = camera.getParameters().getSupportedFlashModes();
            if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
                isFlashModeSupported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFlashModeSupported;
    }

    private void applyFilter(int position, GPUImageFilter filter) {
        // sameFilter is only logged. A filter replaces the preview filter, gets a new
        // FilterAdjuster and sets the processor's preview offset to position.
        boolean sameFilter = false;
        if (currentFilter != null) {
            sameFilter = currentFilter.getClass().equals(filter.getClass());
        }
        Logger.d(TAG, "sameFilter = " + sameFilter);
        if (filter != null) {
            currentFilter = filter;
            gpuImage.setFilter(currentFilter);
            filterTools = new GPUImageFilterTools.FilterAdjuster(currentFilter);
            imageProcessor.setPreviewOffset(position);
        }
        // box_align is visible only at filter position 1 and hidden for every other position.
        setBoxAlignVisible(position);
    }

    private void setBoxAlignVisible(int position) {
        boolean visible = position == 1;
        findViewById(R.id.box_align).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setFilterIntensity(int position) {
        if (filterTools != null) {
            filterTools.adjust(position);
        }
    }
    
    public void hideResultText(){
        // The debug text is hidden at startup. showDebugInfo still writes into it on each
        // recognised orientation change.
        TextView mTxt = (TextView) findViewById(R.id.result_txt);
        mTxt.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult callback: requestCode = " + requestCode + ", resultCode = " + resultCode);
    }

    /**
     * 读取启动参数后移除，交给贴图管理处理
     */
    private void handleLaunchIntent(Intent intent) {
        // Extras are read only when isActive is set. They are removed before being passed on,
        // together with this activity, to StickerImageManager.addMaterials.
        if (isActive) {
            boolean from = intent.getBooleanExtra(EXTRA_FROM, false);
            boolean withBaseFrame = intent.getBooleanExtra(EXTRA_WITH_BASE_FRAME, false);
            Material material = (Material) intent.getSerializableExtra(EXTRA_MATERIAL);
            Serializable materials = intent.getSerializableExtra(EXTRA_MATERIALS);
            intent.removeExtra(EXTRA_FROM);
            intent.removeExtra(EXTRA_WITH_BASE_FRAME);
            intent.removeExtra(EXTRA_MATERIAL);
            intent.removeExtra(EXTRA_MATERIALS);
            StickerImageManager.getInstance().addMaterials(this, from, material, materials, withBaseFrame);
        }
    }

    private void setToolBoxOpen(boolean open) {
        // The mask is shown only while the tool box is open, so a touch outside the box closes it.
        if (toolBox != null) {
            if (open) {
                toolBox.open();
                toolBoxMask.setVisibility(View.VISIBLE);
            } else {
                toolBox.close();
                toolBoxMask.setVisibility(View.GONE);
            }
        }
    }

    // Tooltip start.==================================================================================================

    /**
     * 闪光灯Tooltip
     */
    private void showFlashTooltip(View v) {
        // The menu lists each flash mode the camera supports except the current one. With off,
        // auto and on supported and auto current, it shows off and on. Each item applies its mode,
        // which also closes the tooltip, and then refreshes the icon.
        ToolTip tooltipHelp = new ToolTip();
        tooltipHelp.withColor(getResources().getColor(R.color.color_trans_white_50));
        tooltipHelp.withShadow();
        tooltipHelp.withTopOffset(getResources().getDimensionPixelSize(R.dimen.dimen_title_bar_height));

        ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_custom_tooltip, null);
        vg.removeAllViews();
        if (!FLASH_MODE_OFF.equalsIgnoreCase(flashMode)
                && supportsFlashMode(cameraController.camera, FLASH_MODE_OFF)) {
            ToolItemView toolItem = new ToolItemView(appContext);
            final ToolTip.ToolItem offTool = new ToolTip.ToolItem();
            offTool.mode = FLASH_MODE_OFF;
            offTool.setIconAndLabel(getResources().getDrawable(FLASH_ICONS.get(offTool.mode)), FLASH_LABELS.get(offTool.mode));
            toolItem.setToolItem(offTool);

            toolItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFlashMode(offTool);
                    refreshFlashIcon();
                }
            });
            vg.addView(toolItem);
        }

        if (!FLASH_MODE_AUTO.equalsIgnoreCase(flashMode)
                && supportsFlashMode(cameraController.camera, FLASH_MODE_AUTO)) {
            ToolItemView toolItem = new ToolItemView(appContext);
            final ToolTip.ToolItem autoTool = new ToolTip.ToolItem();
            autoTool.mode = FLASH_MODE_AUTO;
            autoTool.setIconAndLabel(getResources().getDrawable(FLASH_ICONS.get(autoTool.mode)), FLASH_LABELS.get(autoTool.mode));
            toolItem.setToolItem(autoTool);
            toolItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFlashMode(autoTool);
                    refreshFlashIcon();
                }
            });
            vg.addView(toolItem);
        }

        if (!FLASH_MODE_ON.equalsIgnoreCase(flashMode)
                && supportsFlashMode(cameraController.camera, FLASH_MODE_ON)) {
            ToolItemView toolItem = new ToolItemView(appContext);
            final ToolTip.ToolItem onTool = new ToolTip.ToolItem();
            onTool.mode = FLASH_MODE_ON;
            onTool.setIconAndLabel(getResources().getDrawable(FLASH_ICONS.get(onTool.mode)), FLASH_LABELS.get(onTool.mode));
            toolItem.setToolItem(onTool);
            toolItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFlashMode(onTool);
                    refreshFlashIcon();
                }
            });
            vg.addView(toolItem);
        }

        if (!FLASH_MODE_TORCH.equalsIgnoreCase(flashMode)
                && supportsFlashMode(cameraController.camera, FLASH_MODE_TORCH)) {
            ToolItemView toolItem = new ToolItemView(appContext);
            final ToolTip.ToolItem torchTool = new ToolTip.ToolItem();
            torchTool.mode = FLASH_MODE_TORCH;
            torchTool.setIconAndLabel(getResources().getDrawable(FLASH_ICONS.get(torchTool.mode)), FLASH_LABELS.get(torchTool.mode));
            toolItem.setToolItem(torchTool);
            toolItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFlashMode(torchTool);
                    refreshFlashIcon();
                }
            });
            vg.addView(toolItem);
        }

        // With no items, no tooltip is shown and flashTooltip stays null, so the next click on the
        // flash button tries again.
        if (vg.getChildCount() == 0) {
            // do nothing
        } else {
            tooltipHelp.withContentView(vg);
            flashTooltip = tooltipLayout.showToolTipForView(tooltipHelp, v);
            flashTooltip.setOnToolTipViewClickedListener(tooltipListener);
        }
    }

    private void dismissFlashTooltip() {
        // Setting the field to null is what lets onFlashClick's null check treat the next click as
        // a new open.
        if (flashTooltip != null) {
            flashTooltip.remove();
            flashTooltip = null;
        }
    }

    private void toggleFlashTooltip(boolean isShow, View v) {
        if (isShow) {
            showFlashTooltip(v);
        } else {
            dismissFlashTooltip();
        }
    }

    /**
     * 滤镜Tooltip
     */
    private void showFilterTooltip(View v) {
        // A new filter bar is built for each open, sized to the extra bottom width and the scaled
        // extra bottom height. The end of a scroll resets the filter counter, so the bar stays
        // while the user browses, and picking a filter applies it to the preview.
        ToolTip tooltipHelp = new ToolTip();
        tooltipHelp.withColor(getResources().getColor(R.color.color_trans_black_30));
        tooltipHelp.withShadow();
        tooltipHelp.withTopOffset(getResources().getDimensionPixelSize(R.dimen.dimen_title_bar_height));

        ProcessorFilterToolBar tmpToolBar = new ProcessorFilterToolBar(appContext);
        tmpToolBar.setOnToolItemClickListener(new ProcessorFilterToolBar.FilterToolListener() {
            @Override
            public void onScrollEnd() {
                cameraController.resetFilterCountdown();
            }

            @Override
            public void onFilterSelected(int position, GPUImageFilter filter) {
                applyFilter(position, filter);
            }
        });
        tmpToolBar.setLayoutParams(
                new ViewGroup.LayoutParams(imageProcessor.getExtraBottomWidth(), imageProcessor.getScaledExtraBottom()));
        tmpToolBar.setPadding(0, 0,
                getResources().getDimensionPixelSize(R.dimen.dimen_filter_tool_bar_padding_right), 0);
        tmpToolBar.setFilters(FilterManager.getInstance().getFilters(), null);
        tooltipHelp.withContentView(tmpToolBar);
        filterTooltip = tooltipLayout.showToolTipForView(tooltipHelp, v);
        filterTooltip.setOnToolTipViewClickedListener(tooltipListener);
    }

    private void dismissFilterTooltip() {
        if (filterTooltip != null) {
            filterTooltip.remove();
            filterTooltip = null;
        }
    }

    private void toggleFilterTooltip(boolean isShow, View v) {
        if (isShow) {
            showFilterTooltip(v);
        } else {
            dismissFilterTooltip();
        }
        // Opening resets the filter counter, so the tooltip closes about 6 s later unless a scroll
        // resets the counter again.
        if (isShow) {
            cameraController.resetFilterCountdown();
        }
    }

    private void closeAllTooltips() {
        toggleFlashTooltip(false, null);
        toggleFilterTooltip(false, null);
    }

    // Tooltip end.

    // 所有监听器Start..

    private ProcessorToolBox.ToolBoxItemListener toolBoxListener = new ProcessorToolBox.ToolBoxItemListener() {

        @Override
        public void onToolTabClick(int tabIndex) {
        }

        @Override
        public void onTextMaterialClick(int position, CameraToolModel model) {
            Logger.d(TAG, "onTextToolClick, elementPosition = " + position);
        }

        // Works only while isActive is set. In both branches the material listener is set before
        // the next screen starts, and it adds the chosen material as a sticker and then clears
        // itself. An offline drawable package opens the frameset screen. Any other package opens
        // its material info screen and also closes the tool box on selection.
        @Override
        public void onMaterialPackageClick(int position, final MaterialPackage materialPackage) {
            if (isActive && activity != null) {
                if (materialPackage.isOfflinePackage && materialPackage.isDrawablePackage) {
                    StickerImageManager.getInstance().setMaterialListener(new StickerImageManager.MaterialListener() {
                        @Override
                        public void onMaterialSelected(Material material) {
                            if (activity != null) {
                                // 此次创建需添加
                                StickerImageManager.getInstance().addStickerMaterial(CameraActivity.this, material, true, null);
                                StickerImageManager.getInstance().clearMaterialListener();
                            }
                        }
                    });
                    AppNavigator.startFramesetInner(activity);
                } else {
                    StickerImageManager.getInstance().setMaterialListener(new StickerImageManager.MaterialListener() {
                        @Override
                        public void onMaterialSelected(Material material) {
                            if (isActive && activity != null) {
                                // 此次创建需添加
                                StickerImageManager.getInstance().addStickerMaterial(CameraActivity.this, material, true, null);
                                StickerImageManager.getInstance().clearMaterialListener();
                                setToolBoxOpen(false);
                            }
                        }
                    });
                    Logger.d(TAG, "onMaterialToolClick - " + materialPackage.materialPackageTitle + " - " + materialPackage.title);
                    AppNavigator.startMaterialInfoPart(CameraActivity.this, materialPackage, true, true);
                }
            }
        }

        @Override
        public void onFilterClick(int position, GPUImageFilter filter) {
            Logger.d(TAG, "onFilterToolClick");
        }
    };

    private StickerListener stickerListener = new StickerListener() {

        @Override
        public void onStickerSelected(StickerView sticker) {
        }

        @Override
        public void onStickerMovedToTop(StickerView sticker) {
        }

        @Override
        public void onStickerRemoved(final StickerView sticker) {
            // Asks for confirmation in a full-screen dialog. On a positive click, the sticker is
            // passed back to addStickerView; the other two buttons do nothing.
            if (isActive && activity != null) {
                DialogUtils.showFullScreenAlertDialog(activity, 2,
                        activity.getString(R.string.s_process_remove_paster), true,
                        new DialogUtils.DialogButtonListener() {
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

        @Override
        public void onTextSelected(BubbleTextView text) {
        }

        @Override
        public void onTextMovedToTop(BubbleTextView text) {
        }

        @Override
        public void onTextRemoved(final BubbleTextView text) {
            // Works like onStickerRemoved, but passes the bubble text back to addBubbleText on a
            // positive click.
            if (isActive && activity != null) {
                DialogUtils.showFullScreenAlertDialog(activity, 2,
                        activity.getString(R.string.s_process_remove_paster), true,
                        new DialogUtils.DialogButtonListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                StickerImageManager.getInstance().addBubbleText(text);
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
        public void onTextEdit(BubbleTextView sticker) {
            if (isActive) {
            }
        }

    };

    /**
     * Requests from CameraController to show or hide parts of the UI, mostly from its one-second
     * tick.
     */
    public interface CameraUiListener {
        public void onSeekBarVisibilityRequested(boolean visible);

        public void onPreviewIdle();

        public void onFilterPanelRequested(boolean visible);
    }

    /**
     * Camera lifecycle events from CameraController. The activity uses them to show or hide the
     * init or error text.
     */
    public interface CameraStateListener {

        public void onFlashPanelShown();

        public void onFlashPanelHidden();

        public void onCameraInitializing();

        public void onCameraError();
    }

    private ToolTipView.OnToolTipViewClickedListener tooltipListener = new ToolTipView.OnToolTipViewClickedListener() {
        @Override
        public void onToolTipViewClicked(ToolTipView arg0) {
            // A click on a tooltip closes that tooltip, matched by identity against the two
            // current ones.
            if (isActive) {
                if (flashTooltip == arg0) {
                    dismissFlashTooltip();
                } else if (filterTooltip == arg0) {
                    dismissFilterTooltip();
                }
            }
        }
    };

    // -----------------------------------------

    /**
     * 通过反射设置摄像头显示方向
     */
    private void setCameraDisplayOrientation(Camera camera, int degrees) {
        try {
            Method method = camera.getClass().getMethod("setDisplayOrientation", int.class);
            if (method != null) {
                method.invoke(camera, degrees);
            }
        } catch (Exception e) {
            Log.e(TAG, "图像出错");
        }
    }

    /**
     * 旋转图像
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // Returns null if any step throws. Bitmap.createBitmap may return the source itself when
        // the matrix does nothing, for example rotation 0. The decode methods check for that
        // before recycling.
        Bitmap newBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(1f, 1f);
            matrix.postRotate(orientation);
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBitmap;
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The JPEG is decoded for the current camera, saved in the background and handed to
            // ImageProcessor, and the shutter is enabled again. A null bitmap shows a toast and
            // restarts the preview. Otherwise the capture screen opens with image source 1. The
            // preview is restarted at the end because a capture stops it.
            if (data != null) {
                try {
                    Bitmap bm = null;
                    if (isFrontCamera()) {
                        bm = decodeFrontCameraBitmap(data);
                    } else {
                        bm = decodeBackCameraBitmap(data);
                    }
                    saveCaptureBitmap(bm);
                    ImageProcessor.getInstance().setOriginBitmap(bm);
                    setCaptureEnabled(true);
                    if (bm == null) {
                        ToastUtil.show("处理失败, 请重试...");
                        camera.startPreview();
                        return;
                    }
                    AppNavigator.startCameraCapture(CameraActivity.this.activity);
                    imageProcessor.setImageFrom(1);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    ToastUtil.show("处理失败, 请重试...");
                }
                camera.startPreview();
            }
        }
    };

    /**
     * 活动图片保存
     */
    private void saveCaptureBitmap(final Bitmap bm) {
        // The file is written on a background task at quality 100, then the gallery is told about
        // the new path. The same Bitmap object is also given to ImageProcessor by the caller.
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
                if (isActive && bm != null) {
                    try {
                        String filePath = ImageProcessor.getInstance().getCameraFilePath();
                        String fileName = ImageProcessor.getInstance().newPhotoName();
                        filePath = ImageLoader2.saveBitmap(filePath + File.separator + fileName, false, bm, 100);
                        ImageLoader2.refreshGallery(appContext, filePath, null);
                        Logger.e(TAG, "saveCaptureBitmap: " + filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "" + e.toString());
                    }
                }
            }
        });
    }

    private void takePicture() throws Exception {
        // The shutter is disabled until pictureCallback runs. Only the JPEG callback is passed;
        // the shutter and raw callbacks are null.
        if (isActive && cameraController != null && cameraController.camera != null) {
            setCaptureEnabled(false);
            cameraController.camera.takePicture(null, null, pictureCallback);
        }
    }

    private Bitmap decodeRegion(byte[] data, Rect rect) {
        Bitmap region = null;
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data);
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(bais, false);
            try {
                Logger.d(TAG, rect.left + "," + rect.top + rect.right + "," + rect.bottom
                        + " - " + rect.width() + "*" + rect.height());
                region = decoder.decodeRegion(rect, new BitmapFactory.Options());
            } catch (IllegalArgumentException e) {
                Logger.d(TAG, e.toString() + "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(bais);
        }
        return region;
    }

    /**
     * 静态参考坐标
     */
    private Rect computeCropRect(byte[] data, int orientation) {
        Rect cutRect = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Logger.d(TAG, "pic data[] options: outHeight * outWidth -> " + options.outHeight + "*" + options.outWidth);

        // 最小边
        int PHOTO_MIN_EDGE = options.outHeight > options.outWidth ? options.outWidth : options.outHeight;
        Logger.d(TAG, "pic PHOTO_MIN_EDGE: " + PHOTO_MIN_EDGE);
        int PHOTO_MAX_EDGE = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
        Logger.d(TAG, "pic PHOTO_MAX_EDGE: " + PHOTO_MAX_EDGE);

        options.inJustDecodeBounds = false;

        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        if (isFrontCamera()) {
            Logger.d(TAG, "pic height 前置");
            switch (orientation) {
                case 270:
                case 180:
                case 90:
                case 0:
                    startX = PHOTO_MAX_EDGE - (int) (PHOTO_MIN_EDGE * 1.3333334f);
                    startY = 0;
                    endX = PHOTO_MAX_EDGE;
                    endY = PHOTO_MIN_EDGE;
                    break;
            }
        } else {
            Logger.d(TAG, "pic height 后置");
            switch (orientation) {
                case 270:
                case 90:
                case 0:
                    startX = 0;
                    startY = 0;
                    endX = (int) (PHOTO_MIN_EDGE * 1.3333334f);
                    endY = PHOTO_MIN_EDGE;
                    break;
                case 180:
                    startX = PHOTO_MAX_EDGE - (int) (PHOTO_MIN_EDGE * 1.3333334f);
                    startY = 0;
                    endX = PHOTO_MAX_EDGE;
                    endY = PHOTO_MIN_EDGE;
                    break;
            }
        }

        // 矩形框的创建
        boolean isSJRequired = startX == 0 && endX == 0 && startY == 0 && endY == 0;
        if (isSJRequired) {
            cutRect = null;
        } else {
            cutRect = new Rect(startX, startY, endX, endY);
        }

        return cutRect;
    }

    /**
     * 后置摄像头照片解码并按屏幕方向旋转
     */
    public Bitmap decodeBackCameraBitmap(byte[] data) throws IOException {
        // The back camera's rotation follows screenOrientation: 0→90, 90→180, 180→270 and 270→360.
        // For example, holding the phone upright (0) turns the photo 90°. The decoded original is
        // recycled only when a new bitmap was made.
        Bitmap bm = null;
        if (data != null) {
            bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap rotated = null;
            if (bm != null) {
                switch (screenOrientation) {
                    case 90:
                        rotated = rotateBitmap(bm, 180);
                        break;
                    case 270:
                        rotated = rotateBitmap(bm, 360);
                        break;
                    case 0:
                        rotated = rotateBitmap(bm, 90);
                        break;
                    case 180:
                        rotated = rotateBitmap(bm, 270);
                        break;
                }
                Bitmap kept = null;
                if (bm != rotated) {
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                } else {
                    kept = bm;
                }
                Logger.d(TAG, "obtainGPUImageByteToBitmapFromBack, is same -> " + (kept == rotated));
                bm = rotated;
            }
        }
        return bm;
    }

    public Bitmap decodeFrontCameraBitmap(byte[] data) throws IOException {
        // The front camera uses 0→270, 90→180, 180→90 and 270→0, then mirrors the result
        // horizontally. Each bitmap between steps is recycled only when the next step made a new
        // object; at 270 no rotated copy may be made.
        Bitmap bm = null;
        if (data != null) {
            bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap rotated = null;
            if (bm != null) {
                switch (screenOrientation) {
                    case 90:
                        rotated = rotateBitmap(bm, 180);
                        break;
                    case 270:
                        rotated = rotateBitmap(bm, 0);
                        break;
                    case 0:
                        rotated = rotateBitmap(bm, 270);
                        break;
                    case 180:
                        rotated = rotateBitmap(bm, 90);
                        break;
                }

                Logger.d(TAG, "obtainGPUImageByteToBitmapFromFront, rotate same -> " + (bm == rotated));
                Bitmap kept = null;
                if (bm != rotated) {
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                } else {
                    kept = bm;
                }

                // 水平镜像
                Bitmap mirror = mirrorBitmap(rotated);
                Logger.d(TAG, "obtainGPUImageByteToBitmapFromFront, mirror same -> " + (kept == rotated));
                if (rotated != mirror && !rotated.isRecycled()) {
                    rotated.recycle();
                }
                bm = mirror;
            }
        }
        return bm;
    }
    
     /**
      * Scale (−1, 1) flips the image left to right. createBitmap places the mirrored result back
      * in positive coordinates, so the output has the same width and height.
      */
     private Bitmap mirrorBitmap(Bitmap bitmap) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(-1, 1); // 镜像水平翻转
                return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }

    private boolean isFrontCamera() {
        // Follows the controller's current ID, so after switchCamera it already reports the new
        // camera.
        return cameraController.getCameraId() == CameraController.FACING_FRONT;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation in the same dialog as the close button, instead of finishing
        // at once.
        showGiveUpDialog();
    }

    private void showGiveUpDialog() {
        // Only a positive answer leaves, through finishActivity, which also clears ImageLoader2.
        if (isActive && activity != null) {
            DialogUtils.showFullScreenAlertDialog(activity, 2,
                    activity.getString(R.string.s_process_capture_give_up), true,
                    new DialogUtils.DialogButtonListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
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
    }

    private void showDebugInfo() {
        // Collects the debounced angle, the chosen and cached preview and picture sizes, and
        // whether box_align is visible. This runs on each recognised orientation change.
        StringBuilder builder = new StringBuilder();
        builder.append("角度：" + screenOrientation).append("\n");
        builder.append("默认预览尺寸：" + cameraController.getParamPreviewSizeText()).append("\n");
        builder.append("默认图片尺寸：" + cameraController.getParamPictureSizeText()).append("\n");
        builder.append("预览尺寸：" + cameraController.getPreviewSizeText()).append("\n");
        builder.append("图片尺寸：" + cameraController.getPictureSizeText()).append("\n");
        builder.append("日漫底图开启：" + (findViewById(R.id.box_align).getVisibility() == View.VISIBLE)).append("\n");

        TextView mTxt = (TextView) findViewById(R.id.result_txt);
        mTxt.setText(builder.toString());
    }

    @Override
    protected void finishActivity() {
        ImageLoader2.clear();
        finish();
    }

    private void logCameraResolutions(String label, List<Size> cameraResolutions) {
        // Logs one line per size with its width/height ratio. For example, 1280x720 logs scale =
        // 1.7777778.
        if (cameraResolutions == null) {
            Logger.d(TAG, "outputResolutions resolutions is NULL.");
        } else {
            StringBuilder resolutionInfo = new StringBuilder();
            for (Size r : cameraResolutions) {
                int width = r.width;
                int height = r.height;
                resolutionInfo.append(width + "x" + height).append(' ').append("scale = " + ((float) width / height)).append("\n");
            }
            resolutionInfo.append("-----------------------------");
            Logger.d(TAG, label + " " + resolutionInfo.toString());
        }
    }

    private void showInitStatus(boolean hidden, String text) {
        TextView textView = (TextView) findViewById(R.id.camera_init);
        if (!StringUtils.isEmpty(text)) {
            textView.setText(text);
        }
        // An empty text keeps the previous text.
        textView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void setOrientationErrorHidden(boolean hidden, boolean bitmapLandscape) {
        final View errorHolder = findViewById(R.id.orientation_error);
        // true hides the overlay and enables the shutter. false shows it, picks its image by
        // bitmapLandscape and disables the shutter.
        errorHolder.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (errorHolder.getVisibility() == View.VISIBLE) {
            ImageView imageView = (ImageView) findViewById(R.id.orientation_error_inner_image);
            int drawable = bitmapLandscape ? R.drawable.orientation_error_por_to_land : R.drawable.orientation_error_land_to_por;
            imageView.setImageResource(drawable);
        }
        takePictureButton.setEnabled(hidden);
    }

    @Override
    public void onImageChooseFinished(String tag) {
    }

    @Override
    public void onPublishRequest(String tag, Configuration param) {
        // Any publish request, whatever its tag, closes this screen; the other publish callbacks
        // do nothing.
        finishActivity();
    }

    @Override
    public void onPublishStarted(String tag, Configuration param) {
    }

    @Override
    public void onPublishFinished(String tag, Configuration param) {
    }

    @Override
    public void onPublishFailed(String tag, Configuration param) {
    }

}
