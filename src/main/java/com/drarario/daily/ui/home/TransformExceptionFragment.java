/*
 * Inflates the exception page and wires its action button to AppNavigator.showHottestTopics. The
 * fragment keeps no state, so the page is built the same way each time its view is created.
 */
package com.drarario.daily.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;

/**
 * 列表异常页：用户还没有订阅话题（或列表为空）时盖在列表上，引导去订阅话题
 */
public class TransformExceptionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching to the fragment manager, which adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_transform_exception, container, false);
		view.findViewById(R.id.transform_exception_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.showHottestTopics();
			}
		});
		return view;
	}
}
