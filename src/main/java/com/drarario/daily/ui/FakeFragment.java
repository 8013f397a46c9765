/*
 * Placeholder fragment that shows a simple layout and can later host the real fragment inside it.
 * createContentView inflates fragment_fake and keeps its root, replaceRealFragment swaps a given
 * fragment into the fake_root container through the child fragment manager, and clearBackground
 * makes the placeholder see-through.
 */
package com.drarario.daily.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.util.Logger;

public class FakeFragment extends BaseFragment {

	private static final String TAG = FakeFragment.class.getSimpleName();

	private View fakeView;

	@Override
	public View createContentView(ViewGroup underBarContainer, Bundle savedInstanceState) {
		fakeView = View.inflate(getActivity(), R.layout.fragment_fake, null);
		return fakeView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Null is ignored. commitAllowingStateLoss lets the swap run even after state has been saved,
	 * at the cost of losing it if the activity is restored, and any exception is only logged.
	 */
	public void replaceRealFragment(Fragment fragment) {
		if (null != fragment) {
			try {
				Logger.debug(TAG, "enter replaceRealFragment");
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.fake_root, fragment);
				ft.commitAllowingStateLoss();
			} catch (Exception e) {
				Logger.debug(TAG, e.getMessage());
			}
		}
	}

	@Override
	protected void loadData2() {
	}

	public void clearBackground() {
		// Does nothing before createContentView has run.
		if (null != fakeView) {
			fakeView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
