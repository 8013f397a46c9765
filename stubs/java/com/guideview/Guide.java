// Stand-in for binIoter's Guide (the app imports it as com.guideview; not served here): a mask
// laid over the activity with a rounded hole around the target view and the components placed
// beside it. A tap dismisses it.
package com.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {

	private final GuideBuilder config;
	private boolean shouldCheckLocInWindow = true;
	private MaskView mask;

	Guide(GuideBuilder config) {
		this.config = config;
	}

	public void setShouldCheckLocInWindow(boolean check) {
		this.shouldCheckLocInWindow = check;
	}

	public void show(Activity activity) {
		if (mask != null || config.targetView == null) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		float density = activity.getResources().getDisplayMetrics().density;
		Rect target = new Rect();
		int[] loc = new int[2];
		config.targetView.getLocationInWindow(loc);
		int[] origin = new int[2];
		content.getLocationInWindow(origin);
		target.set(loc[0] - origin[0], loc[1] - origin[1], loc[0] - origin[0] + config.targetView.getWidth(),
				loc[1] - origin[1] + config.targetView.getHeight());
		if (shouldCheckLocInWindow && target.isEmpty()) {
			return;
		}
		int pad = (int) (config.padding * density);
		target.inset(-pad, -pad);
		mask = new MaskView(activity, target, config.corner * density);
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Component c : config.components) {
			View v = c.getView(inflater);
			v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			int x;
			int y;
			switch (c.getAnchor()) {
			case Component.ANCHOR_LEFT:
				x = target.left - w;
				y = fit(c.getFitPosition(), target.top, target.bottom, h);
				break;
			case Component.ANCHOR_RIGHT:
				x = target.right;
				y = fit(c.getFitPosition(), target.top, target.bottom, h);
				break;
			case Component.ANCHOR_TOP:
				x = fit(c.getFitPosition(), target.left, target.right, w);
				y = target.top - h;
				break;
			case Component.ANCHOR_OVER:
				x = fit(c.getFitPosition(), target.left, target.right, w);
				y = target.top;
				break;
			default:
				x = fit(c.getFitPosition(), target.left, target.right, w);
				y = target.bottom;
				break;
			}
			lp.leftMargin = Math.max(0, x + (int) (c.getXOffset() * density));
			lp.topMargin = Math.max(0, y + (int) (c.getYOffset() * density));
			mask.addView(v, lp);
		}
		content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (config.listener != null) {
			config.listener.onShown();
		}
	}

	private static int fit(int fitPosition, int start, int end, int size) {
		switch (fitPosition) {
		case Component.FIT_START:
			return start;
		case Component.FIT_END:
			return end - size;
		default:
			return start + (end - start - size) / 2;
		}
	}

	public void dismiss() {
		if (mask == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) mask.getParent();
		if (parent != null) {
			parent.removeView(mask);
		}
		mask = null;
		if (config.listener != null) {
			config.listener.onDismiss();
		}
	}

	private class MaskView extends FrameLayout {
		private final Rect target;
		private final float corner;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MaskView(Context context, Rect target, float corner) {
			super(context);
			this.target = target;
			this.corner = corner;
			setWillNotDraw(false);
			paint.setColor(Color.argb(config.alpha, 0, 0, 0));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Path path = new Path();
			path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			if (!config.overlayTarget) {
				path.addRoundRect(new RectF(target), corner, corner, Path.Direction.CCW);
			}
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dismiss();
			}
			// With an outside-touchable guide the touch goes on to the views below.
			return !config.outsideTouchable;
		}
	}
}
