package com.drarario.daily.ui.home;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * Ends the fade of a PostItemPhotoView's tool overlay: it stays visible after showing and is gone
 * after hiding, also when the animation is cancelled.
 */
public class ToolAnimationListener implements Animator.AnimatorListener {

	private final PostItemPhotoView itemView;
	private final boolean show;

	public ToolAnimationListener(PostItemPhotoView itemView, boolean show) {
		this.itemView = itemView;
		this.show = show;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		itemView.mPhotoImgMore.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		itemView.mPhotoImgMore.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
