/*
 * Shows a standalone sex-choice screen that must be completed before the user can move on.
 * initViews sizes two square tiles from the measured row width and wires their clicks. Picking a
 * tile records manSelected, restyles both tiles and enables the ok button through
 * refreshSelectionUi. Ok sends the gender to UserManager; when the callback returns, it marks the
 * sex step as used, goes to the main screen or the interest screen, and finishes.
 */
package com.drarario.daily.ui.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.MarkSettingManager;
import com.drarario.daily.R;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.setting.SettingManager;
import com.drarario.daily.util.Logger;

/**
 * Activity实现类
 * 
 */
public class UserSexSelectionActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private static final String TAG = UserSexSelectionActivity.class.getSimpleName();
	
	private LinearLayout sexIconLayout;
	private RelativeLayout manLayout;
	private RelativeLayout womanLayout;
	private ImageView manIconView;
	private ImageView womanIconView;
	private View manSelectionView;
	private View womanSelectionView;
	private TextView manTextView;
	private TextView womanTextView;
	private TextView promptTextView;
	private Button okButton;
	
	private boolean manSelected;		// 性别：男人 or 女人
	private SettingManager settings;

	// Activity lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_sex_selection);

		settings = SettingManager.getInstance();
		
		initViews();
	}
	
	// Activity lifecycle
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    /**
     * super is never called, so the back key does nothing; the screen closes only through finish
     * in the ok callback.
     */
    @Override  
    public void onBackPressed() {
    	// 不响应退出事件
    } 
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		
		// Measured with UNSPECIFIED to get the row's natural width before layout. With a width of
		// 700px and padding of 20px, each sex layout is set to 320x320.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		sexIconLayout = (LinearLayout) findViewById(R.id.sex_selection_icon_ll);
		
		// The row is measured before its first layout so that its natural width is available when
		// the tile sizes are computed.
		sexIconLayout.measure(w, h);
		int padding = this.getResources().getDimensionPixelSize(R.dimen.dimen_filter_sex_selection_padding);
		// Three paddings are removed: one on each outer edge and one between the two tiles.
		int size = (sexIconLayout.getMeasuredWidth() - padding * 3) / 2;
		manLayout = (RelativeLayout) findViewById(R.id.man_selection_rl);
		ViewGroup.LayoutParams layoutParams = manLayout.getLayoutParams();
		layoutParams.width = size;
		layoutParams.height = size;
		manLayout.setLayoutParams(layoutParams);
		womanLayout = (RelativeLayout) findViewById(R.id.woman_selection_rl);
		ViewGroup.LayoutParams layoutParams1 = womanLayout.getLayoutParams();
		layoutParams1.width = size;
		layoutParams1.height = size;
		womanLayout.setLayoutParams(layoutParams1);
		
		manIconView = (ImageView) findViewById(R.id.man_selection_iv);
		womanIconView = (ImageView) findViewById(R.id.woman_selection_iv);
		manSelectionView = (View) findViewById(R.id.man_selection_view);
		womanSelectionView = (View) findViewById(R.id.woman_selection_view);
		manTextView = (TextView) findViewById(R.id.man_selection_tv);
		womanTextView = (TextView) findViewById(R.id.woman_selection_tv);
		promptTextView = (TextView) findViewById(R.id.sex_selection_prompt_tv);
		
		okButton = (Button) findViewById(R.id.sex_selection_ok_btn);
		// Disabled until a tile is tapped; refreshSelectionUi enables it and restyles it.
		okButton.setClickable(false);
		okButton.setEnabled(false);
		
		manIconView.setOnClickListener(this);
		womanIconView.setOnClickListener(this);

		okButton.setOnClickListener(this);
	}
	
	/**
	 * 响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man_selection_iv:
			manSelected = true;
			manSelectionView.setBackgroundResource(R.drawable.bg_rounded_sex_view);
			womanSelectionView.setBackgroundResource(R.drawable.drawable_background_user_sex_selection);
			manTextView.setTextColor(getResources().getColor(R.color.color_gray_no_1_all_textcolor));
			womanTextView.setTextColor(getResources().getColor(R.color.color_gray_no_2_all_textcolor));
			this.refreshSelectionUi();
			break;
		case R.id.woman_selection_iv:
			manSelected = false;
			manSelectionView.setBackgroundResource(R.drawable.drawable_background_user_sex_selection);
			womanSelectionView.setBackgroundResource(R.drawable.bg_rounded_sex_view);
			manTextView.setTextColor(getResources().getColor(R.color.color_gray_no_2_all_textcolor));
			womanTextView.setTextColor(getResources().getColor(R.color.color_gray_no_1_all_textcolor));
			this.refreshSelectionUi();
			break;
		case R.id.sex_selection_ok_btn:
			// sexTextOf receives 1 for man and 0 for woman.
			String sexText = settings.sexTextOf(manSelected ? 1 : 0);
			
			UserManager.getInstance().updateGender(false, sexText, new InteractionManager.ActionCallback() {
				@Override
				public void onResult(boolean success) {
					// The sex is saved locally only on success, but the sex step is marked as used
					// and navigation happens on both outcomes.
					if(success) {
						settings.setSex(manSelected);
					}
					MarkSettingManager.getInstance().setSexSetUsed(true);
					// Users who have already picked interests go straight to the main screen;
					// everyone else is sent to interest selection.
					if(AppConfigManager.getInstance().isInterestSelected()) {
						AppNavigator.startMainActivity(activity, -1);
					} else {
						AppNavigator.startUserInterest(UserSexSelectionActivity.this);
					}
					finish();
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新UI显示
	 */
	private void refreshSelectionUi() {
		if(manSelected) {
			promptTextView.setText(R.string.s_sex_man_prompt);
		} else {
			promptTextView.setText(R.string.s_sex_woman_prompt);
		}
		// Called on every tile tap, so the ok styling is reapplied each time, even when it is
		// already enabled.
		okButton.setBackgroundResource(R.drawable.bg_rounded_button);
		okButton.setText(R.string.s_sex_selection_ok);
		okButton.setTextColor(getResources().getColor(R.color.color_white_no_1_all_textcolor));
		okButton.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.user_sex_selection_ok), 0.0f);
		okButton.setClickable(true);
		okButton.setEnabled(true);
	}
	
	// Activity lifecycle
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	Logger.debug(TAG, "onDestroy");
    }

}
