/*
 * Screen for reporting a post. The post id comes from the arguments, and a radio group lists the
 * reasons. A free-text field appears only while the "other" option is checked. The title bar's
 * right button calls submitReport, which sends the chosen reason or the typed text with the user's
 * token through DailyApi.complain. It then shows a toast and closes the screen on success.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.logic.account.UserManager;

public class ReportFragment extends SlidingBackFragment {
	public static final String ARG_POST_ID = "param_report_post_id";
	
	private RadioGroup reportGroup;
	private EditText reportText;
	
	private long postId;
	int reportIndex = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true); 
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Arguments are required: a null bundle throws, and a missing key yields 0.
		postId = args.getLong(ARG_POST_ID);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		
		View view = layoutInflater.inflate(R.layout.fragment_report, null);
		
		reportGroup = ((RadioGroup) view.findViewById(R.id.reportGroup));
		reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The text field is visible exactly while radio_other is the checked option.
				setReportTextVisible(R.id.radio_other == checkedId);
			}
		});
		reportText = (EditText) view.findViewById(R.id.report_text);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		titleBar.setButtonEnable(true, true);
		titleBar.setRightButtonRes(R.drawable.transparent, "提交");
		titleBar.setTitle("举报文章问题");
		titleBar.setRightClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submitReport();
			}
		});
	}
	
	@Override
	protected void loadData2() {
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setReportTextVisible(boolean visible) {
		reportText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	// 用户点击
	private void submitReport() {
		// 发送举报信息到服务器
		String content = "";
		// Every child of the group is cast to RadioButton. If nothing is checked, content stays
		// empty and is still sent.
		int childCount = reportGroup.getChildCount();
		for(int i = 0; i < childCount; i++) {
			RadioButton button = (RadioButton) reportGroup.getChildAt(i);
			if(button.isChecked()) {
				content = button.getText().toString();
				break;
			}
		}
		
		// The field is only visible with "other" checked, so its text replaces that button's
		// label. Empty text shows a toast and sends nothing.
		if(this.reportText.getVisibility() == View.VISIBLE) {
			content = this.reportText.getText().toString();
			if(TextUtils.isEmpty(content)) {
				ToastUtil.show("请输入举报内容");
				return;
			}
			hideKeyboard();
		}
		DailyApi.complain(UserManager.getInstance().getToken(), postId, content, new ApiCallback<BooleanResult>() {
			@Override
			public void onSuccess(BooleanResult firstBottomHot) {
				// The reply can arrive after the view is gone or the fragment is detached, and
				// getString would throw IllegalStateException on a detached fragment.
				if (viewCreated && isAttached()) {
					if(firstBottomHot != null && firstBottomHot.isSuccess()){
						ToastUtil.show(getString(R.string.s_like_report_succ));
						// The screen closes only on success; on failure it stays open so the user
						// can submit again.
						onBackPressedHandle();
					}else{
						ToastUtil.show(getString(R.string.s_like_report_fail));
					}
				}
			}
			@Override
			public void onError(VolleyError error) {
				if (viewCreated && isAttached()) {
					ToastUtil.show(getString(R.string.s_like_report_fail));
					
				}
			}
		});
	}

	
}
