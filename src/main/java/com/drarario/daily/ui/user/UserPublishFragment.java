/*
 * A tab that shows a photo list and lets the user start a photo post. onCreate builds one
 * TransformListFragment whose arguments carry a TransformParam in which tag id 8 is both the major
 * tag and the tag. onViewCreated sets up the title bar and places that child into
 * user_publish_container. The title bar's right button opens the camera with a configuration for
 * topic 8. The public methods forward visibility and return-to-top requests to the same child, or
 * swap it in again with optional animations.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.home.TransformListFragment;
import com.drarario.daily.util.Logger;

public class UserPublishFragment extends BaseFragment {

	private static final String TAG = UserPublishFragment.class.getSimpleName();

	// Data
	private TransformListFragment mTransformListFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);

		// The child is created once per fragment instance, so every later replace reuses this
		// object and its arguments.
		mTransformListFragment = new TransformListFragment();
		
		Bundle argument = new Bundle();
		Tag tag = new Tag();
		tag.tagId = 8;
		tag.tagName = "爆照";
		TransformParam param = new TransformParam();
		param.majorTag = tag;
		// The same Tag object is used as both the major tag and the current tag.
		param.tag = tag;
		argument.putSerializable("key_transform_param_object", param);
		mTransformListFragment.setArguments(argument);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the layout must contain user_publish_container for
		// replaceChildFragment to work.
		View view = inflater.inflate(R.layout.fragment_tab_user_publish_photo, null);
		return view;
	}

	@Override
	protected void loadData2() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		titleBar.setButtonEnable(false, true);
		titleBar.setTitle("用户爆照");
		titleBar.setRightButtonRes(-1, "我要爆照");
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is reported before the activity check, so it is counted even when the
				// tap then does nothing.
				UmengReporter.onEvent("Action_ButtonClick_BaozhaoShoot");
				if (null == activity) {
					return;
				}

				Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
				// The camera is told which topic to post into, that it was opened normally, and
				// which screen to return to.
				builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL)
						.setTargetUIBack(Configuration.UIMainFragment);
				Configuration config = builder.build();
				
				AppNavigator.startCameraWithMaterials(activity, null, true, config);
			}
		});
		
		// Runs here because the container view exists only after the content view is inflated.
		showTransformList();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the child reference makes the forwarding methods below do nothing after
		// destruction.
		if (isNotNull(mTransformListFragment)) {
			mTransformListFragment = null;
		}
	}
	
	private void showTransformList() {
		replaceChildFragment(mTransformListFragment, false);
	}

	/**
	 * The open transition is always set, and custom animations are added only when isTransition is
	 * true. The child is tagged with its class's simple name. commitAllowingStateLoss allows a
	 * commit after the state is saved, and any other exception is logged instead of thrown.
	 */
	public void replaceChildFragment(Fragment targetFragment, boolean isTransition) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (isTransition) {
			setTransitionAnimations(transaction);
		}
		transaction.replace(R.id.user_publish_container, targetFragment, targetFragment.getClass().getSimpleName());
		try {
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * Forwards visibility so the list can request posts only while shown.
	 */
	public void setChildVisible(boolean visible) {
		if (mTransformListFragment != null) {
			mTransformListFragment.requestPosts(visible);
		}
	}

	/**
	 * Same as showTransformList, but the caller chooses whether to animate.
	 */
	public void showTagFragment(boolean isTransition) {
		replaceChildFragment(mTransformListFragment, isTransition);
	}

	/**
	 * Passes the tag id and transition flag on to the list.
	 */
	@Override
	public void onReturnTop(String tagId, boolean isTransition) {
		if (mTransformListFragment != null) {
			mTransformListFragment.onReturnTop(tagId, isTransition);
		}
	}

	/**
	 * Deliberately empty: a refresh request at the top is ignored here.
	 */
	@Override
	public void onReturnTopRefresh(String tagId, boolean isTransition) {
		
	}
}
