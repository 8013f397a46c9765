/*
 * Draws a pull-to-refresh scene from three bitmaps, sky, sun and buildings, whose scale, height
 * and sun rotation follow the pull. setPullOffset shifts the whole scene, and setPullProgress
 * drives each layer and also turns the sun. start() runs an endless one-second Animation on the
 * host view, which feeds a 0..1 fraction into setAnimProgress to spin the sun the other way.
 * stop() ends the animation and resets both progress values to 0. Progress up to PHASE_THRESHOLD
 * (0.3) only moves the layers up or down; beyond it they rescale over the rest of the range.
 */
package com.drarario.daily.view.head;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.drarario.daily.R;

import in.srain.cube.views.ptr.util.PtrLocalDisplay;

/**
 * Class SkyRefreshDrawable. Contains an animatable Drawable with bitmaps. Use
 * {@link #setPullProgress(float)} to set current progress and {@link #start()}
 * to start looping animation.
 * 
 */
public class SkyRefreshDrawable extends Drawable implements Animatable {
	private static final float PHASE_THRESHOLD = 0.3f;

	//动画时间
	private static final int ANIM_DURATION = 1000;
	
	//天空图片在控件中的占比
	private static final float SKY_HEIGHT_RATIO = 0.65f;
	//手指拉动时，最大的放大倍率
	private static final float SKY_MAX_SCALE = 1.05f;
	
	//城市图片在控件中的占比
	private static final float BUILDINGS_HEIGHT_RATIO = 0.22f;
	//手指拉动时，最初的放大倍率
	private static final float BUILDINGS_BASE_SCALE = 1.2f;
	private static final float BUILDINGS_MAX_SCALE = 1.3f;
	private static final float BUILDINGS_SCALE_STEP = BUILDINGS_MAX_SCALE - BUILDINGS_BASE_SCALE;
	
	//太阳缩小后的最小倍率
	private static final float SUN_MIN_SCALE = 0.75f;
	//太阳旋转分量的初始倍率
	private static final float SUN_BASE_SCALE = 1.2f;
	
	private static final float MAX_PROGRESS_SCALE = 1.5f;
	
	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

	private Context context;
	private View hostView;

	private Bitmap skyBitmap;
	private Bitmap buildingsBitmap;
	private Bitmap sunBitmap;

	private int skyHeight;
	private float skyStartY;
	private float skyLift;
	private int buildingsHeight;
	private float buildingsStartY;
	private float buildingsEndY;
	private float buildingsLift;
	private Matrix matrix;
	private int sunSize = 100;
	private float sunOffsetX;
	private float sunBaseY;

	//拉动的距离
	private int pullOffset;
	//精确的下拉进度
	private float pullProgress = 0;
	//精确的转圈动画进度
	private float animProgress = 0;
	//太阳是否处于旋转状态
	private boolean isRotating = false;
	
	//默认的header高度
	private int headerHeight;
	//屏幕宽度，作为长、宽的基准值
	private int screenWidth;
	//动画
	private Animation loopAnimation;

	private Context getContext() {
		return context;
	}

	public SkyRefreshDrawable(Context context, View hostView) {
		this.context = context;
		this.hostView = hostView;
		matrix = new Matrix();

		initDimens();
		loadBitmaps();
		initAnimation();
	}

	/**
	 * Example on a 1080-pixel-wide screen with headerHeight 360: skyHeight is 702 and skyStartY
	 * about -196.6. buildingsHeight is 237, buildingsStartY = 360 - 284.4 + 151.2 = 226.8 and
	 * buildingsEndY = 360 - 308.1 + 151.2 = 203.1. So the buildings rise about 24 pixels while
	 * they scale up.
	 */
	private void initDimens() {
		PtrLocalDisplay.init(context);
		
		//headerHeight为控件的默认高度
		this.headerHeight = PtrLocalDisplay.dp2px(120f);
		this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		this.skyHeight = (int) (screenWidth * SKY_HEIGHT_RATIO);
		
		//图片起始的y坐标，相对于drawable的底部为负值，因为图片是放大显示的，要压缩掉四边多余的空白，使视觉效果看起来合理。
		//图片起始的y坐标相对于计算的y坐标上浮一些值(-越小),以填充可见区外
		float 确定天空位置的y坐标参数 = 0.28f;
		this.skyStartY = -(this.skyHeight * 确定天空位置的y坐标参数);
		
		this.skyLift = PtrLocalDisplay.designedDP2px(15f);
		
		this.buildingsHeight = (int) (screenWidth * BUILDINGS_HEIGHT_RATIO);
		//图片相对于控件的定位y坐标参数
		float 居中动画的y坐标参数 = BUILDINGS_BASE_SCALE;
		float 结束动画的y坐标参数 = BUILDINGS_MAX_SCALE;
		//图片起始的y坐标，相对于drawable的底部为正值，因为图片是放大显示的，要压缩掉四边多余的空白，使视觉效果看起来合理。
		this.buildingsStartY = headerHeight - this.buildingsHeight * 居中动画的y坐标参数 + headerHeight * 0.42f;
		this.buildingsEndY = headerHeight - this.buildingsHeight * 结束动画的y坐标参数 + headerHeight * 0.42f; 
		
		this.buildingsLift = PtrLocalDisplay.designedDP2px(10f);
		this.sunOffsetX = screenWidth * 0.30f;//xy偏移一定的位置
		this.sunBaseY = headerHeight * 0.50f;//xy偏移一定的位置

		pullOffset = 0;
	}

	/**
	 * Each bitmap is scaled once here, the sky and buildings to screen width and the sun to a
	 * 100-pixel square, so draw only applies small matrix scales.
	 */
	private void loadBitmaps() {
		Resources resources = getContext().getResources();

		skyBitmap = BitmapFactory.decodeResource(resources, R.drawable.sky);
		skyBitmap = Bitmap.createScaledBitmap(skyBitmap, screenWidth, skyHeight, true);

		buildingsBitmap = BitmapFactory.decodeResource(resources, R.drawable.buildings);
		buildingsBitmap = Bitmap.createScaledBitmap(buildingsBitmap, screenWidth, (int) (screenWidth * BUILDINGS_HEIGHT_RATIO), true);

		sunBitmap = BitmapFactory.decodeResource(resources, R.drawable.sun);
		sunBitmap = Bitmap.createScaledBitmap(sunBitmap, sunSize, sunSize, true);
	}

	public void setPullOffset(int offset) {
		this.pullOffset = offset;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		int saveCount = canvas.save();
		// When pullOffset equals headerHeight the scene is drawn unshifted, and a shorter pull
		// pushes it down by the difference. The drawing order puts the buildings over the sun and
		// both over the sky.
		canvas.translate(0, headerHeight - pullOffset);

		drawSky(canvas);
		drawSun(canvas);
		drawBuildings(canvas);
		canvas.restoreToCount(saveCount);
	}

	private void drawSky(Canvas canvas) {
		final Matrix matrix = this.matrix;
		matrix.reset();
		
		// Counts only the pull beyond the header's height, so the sky starts following the finger
		// only after the header is fully pulled out.
		int pullHeight = Math.max(0, pullOffset - headerHeight);
		float absProgress = Math.min(1.0f, Math.abs(pullProgress));
		
		float xy = 0.049999952f;
		float x = absProgress - PHASE_THRESHOLD;
		float scale = SKY_MAX_SCALE;
		// Scale stays at 1.05 up to progress 0.3 and then falls linearly. At progress 1, x is 0.7
		// and the scale is about 1.0.
		if (x > 0) {
			scale = SKY_MAX_SCALE - xy * (x / ( 1 - PHASE_THRESHOLD ));
		}
		//使图片水平居中
		float dstX = -(screenWidth * scale - screenWidth) / 2;
		pullHeight = pullHeight + 50;//微调位置
		// Subtracting half of the extra height keeps the scaled sky centred vertically. The
		// skyLift term moves the sky down by up to skyLift at full progress.
		float dstY = pullHeight + skyStartY - (skyHeight * (scale - 1.0f) / 2) + absProgress * skyLift;
		
		matrix.postScale(scale, scale);
		matrix.postTranslate(dstX, dstY);
		canvas.drawBitmap(skyBitmap, matrix, null);
	}

	private void drawBuildings(Canvas canvas) {
		final Matrix matrix = this.matrix;
		matrix.reset();//重置一个Matrix

		int pullHeight = Math.max(0, pullOffset - headerHeight);
		float absProgress = Math.min(1.0f, Math.abs(pullProgress));

		float scale = BUILDINGS_BASE_SCALE;
		float baseY = buildingsStartY;
		// Below the threshold, lift grows from 0 to buildingsLift. Above it, lift shrinks back to
		// 0 while the scale goes from 1.2 to 1.3 and baseY slides to buildingsEndY. Example:
		// progress 0.65 gives inPhaseThird 0.5, scale 1.25, baseY halfway and half of
		// buildingsLift.
		float lift = absProgress / PHASE_THRESHOLD * buildingsLift;
		float x = absProgress - PHASE_THRESHOLD;
		if (x > 0) {
			float inPhaseThird = x / ( 1 - PHASE_THRESHOLD );
			scale = scale + BUILDINGS_SCALE_STEP * inPhaseThird;
			float y = (buildingsEndY - buildingsStartY) * inPhaseThird;
			baseY = buildingsStartY + y;
			lift = (1 - inPhaseThird) * buildingsLift;
		}

		//居中对齐
		float dstX = -(screenWidth * scale - screenWidth) / 2;
		float dstY = baseY + pullHeight - (buildingsHeight * (scale - 1.0f) / 2);

		matrix.postScale(scale, scale);
		matrix.postTranslate(dstX, dstY + lift);
		canvas.drawBitmap(buildingsBitmap, matrix, null);
	}

	private void drawSun(Canvas canvas) {
		final Matrix matrix = this.matrix;
		matrix.reset();//重置一个矩阵
		// Above 1, progress grows at a tenth of its rate and stays continuous at 1; for example, 5
		// becomes 1.4.
		float x = pullProgress;
		//拉动的触点位置超过一定界限时（图片至少能完全显示），减弱pullProgress的增长率
		if (x > 1) {
			//因为pullProgress可能很大，甚至大于5，所以x增长速率要减弱
			x = (x + 9) / 10;
		}
		//提前算好移动的几个量
		float half = sunSize / 2f;
		float scale = SUN_BASE_SCALE;
		float dstX = sunOffsetX;
		// headerHeight / 2 is integer division. The sun sits half a header lower at x = 0, reaches
		// sunBaseY at x = 1, and keeps rising beyond that.
		float dstY = sunBaseY + headerHeight / 2 * (1f - x);

		// Past the threshold, the shrink factor ds falls from 1 to 0.75 by x = 1, and lower beyond
		// it. preScale after preTranslate scales the bitmap about its own origin before
		// translating it. The half - half*ds shift recentres it (10 pixels for ds 0.8), so the
		// pivot computed below is the centre of the shrunk sun.
		if (x - PHASE_THRESHOLD > 0) {
			float inPhaseThird = x - PHASE_THRESHOLD;
			inPhaseThird = inPhaseThird / ( 1 - PHASE_THRESHOLD );
			//太阳图片的缩小倍率
			float ds = 1 - (1 - SUN_MIN_SCALE) * inPhaseThird;
			//下拉越多，转圈分量越大
			scale = scale + inPhaseThird * (MAX_PROGRESS_SCALE - SUN_BASE_SCALE);

			//先平移再按倍率缩小
			matrix.preTranslate(half - half * ds + dstX, (2 - ds) * dstY );
			matrix.preScale(ds, ds);
			//旋转中心点
			dstX += half;
			dstY = (2 - ds) * dstY + half * ds;
		} else {
			//x不大于0.3，只有上下移动的效果
			matrix.postTranslate(dstX, dstY);

			dstX += half;
			dstY += half;
		}

		//旋转方向，旋转动画时为逆时针
		float dir = isRotating ? -360 : 360;
		//太阳自身转圈分量,刻意添加以拉出差距
		float forceLap = isRotating ? 1 : scale;
		
		matrix.postRotate(forceLap * (dir * animProgress), dstX, dstY);
		
		canvas.drawBitmap(sunBitmap, matrix, null);
	}

	/**
	 * Also sets animProgress, so the sun turns with the pull until start() takes over the
	 * rotation.
	 */
	public void setPullProgress(float progress) {
		pullProgress = progress;

		setAnimProgress(progress);
	}

	public void setAnimProgress(float progress) {
		animProgress = progress;
		
		hostView.invalidate();
		invalidateSelf();
	}

	public void reset() {
		setPullProgress(0);
		setAnimProgress(0);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, top + skyHeight);
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	@Override
	public void setAlpha(int alpha) {
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void start() {
	    // Resetting the animation first makes each start begin again from fraction 0.
	    loopAnimation.reset();
	    isRotating = true;
	    hostView.startAnimation(loopAnimation);
	}

	@Override
	public void stop() {
		hostView.clearAnimation();
		isRotating = false;
		// reset() sets both progress values back to 0, which returns the sun to its starting pose.
		reset();
	}

	/**
	 *  初始化太阳转圈的循环动画
	 */
	private void initAnimation() {
		loopAnimation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				//太阳的旋转在这里更新
				setAnimProgress(interpolatedTime);
			}
		};
		//无限重复
		loopAnimation.setRepeatCount(-1);
		// A repeat count of -1 means infinite. RESTART together with the linear interpolator runs
		// each one-second cycle from 0 to 1 again, giving a steady spin.
		loopAnimation.setRepeatMode(Animation.RESTART);
		loopAnimation.setInterpolator(LINEAR_INTERPOLATOR);
		loopAnimation.setDuration(ANIM_DURATION);
	}
}
