/*
 * Shows a loading dialog as soon as it is created and keeps it up until dismissLoadingDialog runs
 * or the activity is destroyed.
 */
package com.drarario.daily.logic.share;

import android.app.Dialog;
import android.os.Bundle;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.util.DialogUtils;

public class ShareLoadingActivity extends BaseFragmentActivity {

	Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(this, "", false, true);
			loadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Clearing the field lets a repeated call or the onDestroy call do nothing.
			loadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy closes the dialog while its window still belongs to a
		// live activity.
		dismissLoadingDialog();
		super.onDestroy();
	}
}
