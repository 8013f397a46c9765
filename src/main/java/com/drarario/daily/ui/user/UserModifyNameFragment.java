/*
 * A screen for editing the user's nickname. When the view is created it reads the current user
 * from UserManager, shows the old name as the input hint and turns the title bar's right button
 * into "save". Tapping save trims and checks the input, sends the old and new names to
 * UserManager.updateProfile, and leaves the screen only when the callback reports success.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.InteractionManager.ActionCallback;
import com.drarario.daily.logic.account.UserManager;

/**
 * 修改昵称
 */
public class UserModifyNameFragment extends SlidingBackFragment {
	private static final String TAG = UserModifyNameFragment.class.getSimpleName();

	private EditText nameEditText;
	
	/**
	 * Snapshot of UserManager's user taken in onViewCreated; save does nothing while it is null.
	 */
	private User mUser;
	/**
	 * Filled by isNameValid just before each save, not while the user types.
	 */
	private String mNewName;

	public static UserModifyNameFragment newInstance(Bundle args) {
		UserModifyNameFragment fragment = new UserModifyNameFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View createContentView(ViewGroup root, Bundle savedInstanceState) {
		super.createContentView(root, savedInstanceState);
		View contentView = layoutInflater.inflate(
				R.layout.fragment_user_account_name, null);
		
		nameEditText = (EditText) contentView.findViewById(R.id.user_modify_name_et);

		return contentView;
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

		titleBar.setTitle("修改昵称");
		titleBar.setButtonEnable(true, true);
		titleBar.setRightButtonRes(-1, "保存");
		
		mUser = UserManager.getInstance().getUser();
		
		// data
		nameEditText.setHint(mUser.displayName);

		// listener
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This guards against taps that arrive before the view is ready.
				if (!viewCreated || null == mUser) {
					return;
				}
				
				if (!isNameValid()) {
					return;
				}

				// On failure the screen stays open with the input intact, so the user can retry.
				UserManager.getInstance().updateProfile(mUser.displayName, mNewName, new ActionCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							onBackPressedHandle();
						}
					}
				});
			}
		});
	}
	
	/**
	 * 读取输入的昵称并判断是否为空
	 */
	private boolean isNameValid() {
		// Trimming means input made only of spaces counts as empty and is rejected with a toast.
		mNewName = nameEditText.getText().toString().trim();

		if (TextUtils.isEmpty(mNewName)) {
			ToastUtil.showToast("名称不能为空");
			return false;
		}

		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dropping the reference lets the destroyed view hierarchy be collected while the fragment
		// instance lives on.
		if (null != nameEditText) {
			nameEditText = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
