package com.drarario.daily;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.view.LoadStatusContainer;

/**
 * Stands in the main container when the main screen can't be entered: an error tip, and a tap on
 * it tries the main screen again.
 */
public class ErrorEntranceFragment extends BaseFragment {

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.fragment_error_entrance, null);
		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				FSMain.showMain();
			}
		});
		return view;
	}

	@Override
	protected void loadData2() {
		showError();
	}
}
