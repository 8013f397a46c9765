/*
 * The chained setters only store values. Nothing is built until commit inflates one child per data
 * entry, and nothing moves until startScroll. ViewFlipper then shows one child at a time,
 * advancing every INTERVAL ms; the new child slides up from below while the old one leaves upward.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one item at a time and scrolls them upward in turn. Built with
 * datas(list, layout).builder(binder).listener(listener).commit().
 */
public class VerticalMarqueeLayout<T> extends ViewFlipper {
	/**
	 * The flip period and the slide length, both in milliseconds.
	 */
	private static final int INTERVAL = 3000;
	private static final int DURATION = 500;

	public interface OnMarqueeItemClickListener {
		void onItemClick(int position);
	}

	/** Fills one item's view with its data. */
	public abstract class ItemBinder {
		public abstract void bind(View itemView, T data);
	}

	/**
	 * datas stores the caller's list itself, so entries changed later appear only after the next
	 * commit.
	 */
	private List<T> mDatas = new ArrayList<T>();
	private int mLayoutResId;
	private ItemBinder mBinder;
	private OnMarqueeItemClickListener mListener;

	public VerticalMarqueeLayout(Context context) {
		super(context);
	}

	public VerticalMarqueeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalMarqueeLayout<T> datas(List<T> datas, int layoutResId) {
		mDatas = datas;
		mLayoutResId = layoutResId;
		return this;
	}

	public VerticalMarqueeLayout<T> builder(ItemBinder binder) {
		mBinder = binder;
		return this;
	}

	public VerticalMarqueeLayout<T> listener(OnMarqueeItemClickListener listener) {
		mListener = listener;
		return this;
	}

	/** Replaces the items with one view per data entry. */
	public void commit() {
		// Flipping stops before the old children are removed, so startScroll must be called again
		// after a commit.
		stopFlipping();
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < mDatas.size(); i++) {
			// Inflated with this as parent but not attached, so the layout's root params are built
			// for the flipper; addView below attaches it.
			View itemView = inflater.inflate(mLayoutResId, this, false);
			if (mBinder != null) {
				mBinder.bind(itemView, mDatas.get(i));
			}
			// A final copy of i is captured so that each item's listener reports its own index.
			final int position = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			});
			addView(itemView);
		}
	}

	/** Scrolls while there is more than one item. */
	public void startScroll() {
		// With zero or one child there is nothing to flip to, so the flipper stays still.
		if (getChildCount() > 1) {
			setInAnimation(slide(1, 0));
			setOutAnimation(slide(0, -1));
			setFlipInterval(INTERVAL);
			startFlipping();
		}
	}

	public void stopScroll() {
		stopFlipping();
	}

	/**
	 * The offsets are fractions of the view's own height: slide(1, 0) enters from one full height
	 * below, and slide(0, -1) leaves one full height above.
	 */
	private Animation slide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
