/*
 * Shows the splash image and tells the registered StateCallback when the splash is done. loadData2
 * loads the enter animation and starts it on the image. The image is made visible when the
 * animation starts, and its end triggers finishSplash. If the animation cannot be loaded, the
 * image is shown at once and finishSplash runs after a random delay on the main looper.
 * onDestroyView drops the listener and the image, so a finish that arrives later notifies no one.
 */
package com.drarario.daily.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.StateCallback;
import com.drarario.daily.handler.MainThreadHandler;

import java.util.Random;

/**
 * Splash screen: plays the center enter animation, then notifies the listener.
 */
public class SplashFragment extends BaseFragment {

	private ImageView splashView;

	private StateCallback listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflater is given a null parent, so layout params from the root of the XML are not
		// resolved against the container.
		View v = inflater.inflate(R.layout.fragment_splash, null);
		splashView = (ImageView) v.findViewById(R.id.splash_center);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the listener here makes any later animation end or delayed finish a no-op for
		// callers.
		if (isNotNull(listener)) {
			listener = null;
		}
		if (isNotNull(splashView)) {
			splashView.clearAnimation();
			splashView.setImageBitmap(null);
			splashView.setImageDrawable(null);
			splashView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// splashView is used without a null check, so onCreateView must have run before this
		// method.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_splash_center_enter);
		if (anim != null) {
			splashView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (splashView != null) {
						splashView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					finishSplash();
				}
			});
		} else {
			startDelayedFinish();
		}
	}

	// Without an animation, finish after a random delay of 1.5 to 3.3 seconds
	private void startDelayedFinish() {
		splashView.setVisibility(View.VISIBLE);
		Random randomGenerator = new Random();
		// nextInt(1800) yields 0 to 1799, giving a delay of 1500 to 3299 ms; for example, 700
		// gives 2200 ms.
		int randomInt = randomGenerator.nextInt(1800);
		new MainThreadHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				finishSplash();
			}
		}, 1500 + randomInt);
	}

	private void finishSplash() {
		// The listener is notified only when viewCreated is set and a listener is registered, and
		// the flag it receives is always false.
		if (viewCreated) {
			if (listener != null) {
				listener.setPrepared(false);
			}
		}
	}

	public void setListener(StateCallback listener) {
		this.listener = listener;
	}

}
