/*
 * A base fragment that, when transformUiParam.UISlidingBack is on, wraps rootView in an
 * InnerEnabledSlidingPaneLayout that has a grey mask view under it. Dragging the content fully
 * open runs onBackPressedHandle. While the pane slides, the mask fades, and slide, open and close
 * events go on to an optional listener. onDestroyView releases the pane, the listener and the
 * mask, so openPane must only be called while the view exists and sliding is on.
 */
package com.drarario.daily;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SlidingPaneLayout;

import com.drarario.daily.util.Logger;

public abstract class SlidingBackFragment extends BaseFragment implements SlidingPaneLayout.PanelSlideListener {
	private static final String TAG = SlidingBackFragment.class.getSimpleName();

	private boolean swipeBackEnabled = false;
	private int swipeState = 0;

	private SlidingPaneLayout slidingPane;
	private SlidingPaneLayout.PanelSlideListener panelListener;

	protected View backgroundMask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The value super returns is ignored. rootView is the content that is either returned as
		// it is or wrapped.
		super.onCreateView(inflater, container, savedInstanceState);

		View view;
		if (!transformUiParam.UISlidingBack) {
			view = rootView;
		} else {
			slidingPane = new InnerEnabledSlidingPaneLayout(getActivity());
			slidingPane.setPanelSlideListener(this);
			// A fully transparent fade color keeps the pane from dimming the content as it slides.
			slidingPane.setSliderFadeColor(0x00000000);

			backgroundMask = new View(getActivity());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(//
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			backgroundMask.setBackgroundColor(0xFF888888);
			backgroundMask.setVisibility(View.GONE);
			// The mask is added first, so it is the side pane that the sliding content, rootView,
			// uncovers.
			slidingPane.addView(backgroundMask, layoutParams);

			slidingPane.addView(rootView);
			view = slidingPane;
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void setSlideListener(SlidingPaneLayout.PanelSlideListener listener) {
		this.panelListener = listener;
	}

	/** 右滑关闭窗口 */
	public void openPane() {
		// slidingPane is set only when sliding is on and only until onDestroyView. Calling this
		// outside that window finds it null.
		slidingPane.openPane();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isNotNull(slidingPane)) {
			slidingPane.setPanelSlideListener(null);
			slidingPane.removeAllViews();
			slidingPane = null;
		}

		if (isNotNull(panelListener)) {
			panelListener = null;
		}

		if (isNotNull(backgroundMask)) {
			backgroundMask = null;
		}
	}

	public void openPaneImmediately() {
		slidingPane.openPane();
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// Alpha runs from 128 when closed down to 0 when fully open. At an offset of 0.5, for
		// example, it is 128 − 64 = 64, so the black mask fades as the content slides away.
		int alpha = (int) (128 - 128 * slideOffset);
		if (backgroundMask != null) {
			backgroundMask.setVisibility(View.VISIBLE);
			backgroundMask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		}

		if (panelListener != null) {
			panelListener.onPanelSlide(panel, slideOffset);
		}
	}

	@Override
	public void onPanelOpened(View panel) {
		Logger.debug(getClass().getSimpleName(), "onPanelOpened");

		if (panelListener != null) {
			panelListener.onPanelOpened(panel);
		}

		// A fully opened pane counts as going back.
		this.onBackPressedHandle();
	}

	@Override
	public void onPanelClosed(View panel) {
		Logger.debug(getClass().getSimpleName(),"onPanelClosed");

		if (panelListener != null) {
			panelListener.onPanelClosed(panel);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
