/*
 * Runs a first-launch screen where the user picks a sex, then chooses interest topics for it, then
 * confirms. Topic lists for both sexes load from the server into males and females once per
 * screen. A sex tap shows the interest box, points the grid at that sex's list and enables the
 * confirm button. Confirming saves the gender, then sends the ids of the ticked topics. Only a
 * successful save sets the completion flags and opens the main screen.
 */
package com.drarario.daily.ui.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.MarkSettingManager;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.InterestResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.setting.SettingManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.view.NoScrollGridView;

import java.util.ArrayList;

public class UserSexAndInterestSelectActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = UserSexAndInterestSelectActivity.class.getSimpleName();

    private LinearLayout sexSelectionLl;
    private RelativeLayout interestBox;
    
    private RelativeLayout manSelectionRl;
    private RelativeLayout womanSelectionRl;
    private ImageView manSelectionIv;
    private ImageView womanSelectionIv;
    private View manSelectionView;
    private View womanSelectionView;
    private TextView manSelectionTv;
    private TextView womanSelectionTv;
    private TextView sexPromptTv;
    private TextView sexOkBtn;
    
    private ImageView sexAndInterestBg;
    
    private NoScrollGridView interestGridView;
    private InterestSelectAdapter interestAdapter;
    
    private View box;
    
    /**
     * Set together with sexIndex in onClick: isMan drives the prompt text and the saved gender.
     */
    private boolean isMan;
    /**
     * Chooses the topic list: 0 is males and 1 is females. It starts at 0 before any tap, but the
     * confirm button stays disabled until a tap sets it.
     */
    private int sexIndex;
    private SettingManager settingManager;
    private Topics topics = new Topics();
    /**
     * Filled at most once by loadInterests. The emptiness of both lists is also how the code tells
     * that no load has succeeded yet.
     */
    private Topics males = new Topics();
    private Topics females = new Topics();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sex_and_interest_select);
        
        settingManager = SettingManager.getInstance();
        
        initViews();
        loadData();
    }
    
    private void initViews() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        
        sexSelectionLl = (LinearLayout) findViewById(R.id.sex_selection_icon_ll);
        interestBox = (RelativeLayout) findViewById(R.id.interest_box);
        sexSelectionLl.measure(widthSpec, heightSpec);
        int wi = sexSelectionLl.getMeasuredWidth();
        int size = getResources().getDimensionPixelSize(R.dimen.dimen_filter_sex_selection);
        wi -= size * 2;
        
        // sex icon
        manSelectionRl = (RelativeLayout) this.findViewById(R.id.man_selection_rl);
        womanSelectionRl = (RelativeLayout) this.findViewById(R.id.woman_selection_rl);
        manSelectionIv = (ImageView) this.findViewById(R.id.man_selection_iv);
        womanSelectionIv = (ImageView) this.findViewById(R.id.woman_selection_iv);
        manSelectionView = findViewById(R.id.man_selection_view);
        womanSelectionView = findViewById(R.id.woman_selection_view);
        manSelectionTv = (TextView) this.findViewById(R.id.man_selection_tv);
        womanSelectionTv = (TextView) this.findViewById(R.id.woman_selection_tv);
        sexPromptTv = (TextView) this.findViewById(R.id.sex_selection_prompt_tv);
        sexOkBtn = (TextView) this.findViewById(R.id.sex_selection_ok_btn);
        // The grid is set up while still visible and hidden on the next line. It stays out of
        // sight until a sex tap in onClick makes the interest box visible.
        initGridView();
        interestBox.setVisibility(View.GONE);
        
        // The confirm button starts disabled so saveSexAndSubmit cannot run before a sex is
        // chosen. updateSexPrompt is what enables it.
        sexOkBtn.setClickable(false);
        sexOkBtn.setEnabled(false);
        
        // Listeners go on the image views rather than the surrounding layouts, matching the ids
        // that onClick switches on.
        manSelectionIv.setOnClickListener(this);
        womanSelectionIv.setOnClickListener(this);
        sexOkBtn.setOnClickListener(this);
    }
    
    private void loadData() {
        loadInterests();
    }
    
    public void initGridView() {
        interestGridView = (NoScrollGridView) this.findViewById(R.id.grid_view);
        interestAdapter = new InterestSelectAdapter(appContext);
        interestGridView.setAdapter(interestAdapter);
        // Tapping a topic flips the topic's own selected flag and redraws. getSelectedInterestIds
        // later reads that flag from the topics in males and females.
        interestAdapter.setOnTopicSelectListener(new InterestSelectAdapter.OnTopicSelectListener() {
            @Override
            public void onTopicSelected(View view, Topic topic) {
                if (topic != null) {
                    topic.toggleSelected();
                    interestAdapter.notifyDataSetChanged();
                }
            }
        });
        // square box sized to the screen
        int height = ScreenUtils.getScreenWidth();
        box = this.findViewById(R.id.box);
        sexAndInterestBg = (ImageView) this.findViewById(R.id.sex_and_interest_bg);
        ViewGroup.LayoutParams layoutParams = box.getLayoutParams();
        layoutParams.width = height;
        layoutParams.height = height;
        
        sexAndInterestBg.getLayoutParams().width = height;
        sexAndInterestBg.getLayoutParams().height = height;
    }
    
    private void loadInterests() {
        DailyApi.getAppStartInterest(UserManager.getInstance().getToken(), new ApiCallback<InterestResult>() {
            @Override
            public void onResponse(InterestResult result) {
                // isActive comes from the base activity. Responses that arrive after the screen is
                // no longer active are ignored.
                if (!isActive) {
                    return;
                }
                // Filling only when both lists are empty stops a second response from duplicating
                // topics. A second response can come from onClick starting another load while the
                // first is still in flight.
                if (result != null && result.data != null && males.isEmpty() && females.isEmpty()) {
                    if (result.data.males != null) {
                        males.addAll(result.data.males);
                    }
                    if (result.data.females != null) {
                        females.addAll(result.data.females);
                    }
                    // Until a sex is chosen (interest box hidden) -1 only redraws; after a tap the
                    // grid gets that sex's list at once.
                    refreshInterestList(interestBox.getVisibility() == View.VISIBLE ? sexIndex : -1);
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isActive) {
                    return;
                }
                // Both lists stay empty after an error, so the next sex tap starts a new load
                // through the check in onClick.
                ToastUtil.show("兴趣加载失败，请重试");
            }
        });
    }

    /**
     * 0 loads males and 1 loads females into the adapter. Any other value, such as -1, leaves the
     * adapter's data as it was and only redraws.
     */
    private void refreshInterestList(int sex) {
        if (sex == 0) {
            interestAdapter.setTopics(males, sex);
        } else if (sex == 1) {
            interestAdapter.setTopics(females, sex);
        }
        interestAdapter.notifyDataSetChanged();
    }
    
    private void submitInterests() {
        if (interestAdapter == null) {
            return;
        }

        // Only topics of the sex chosen last are collected. If two male topics are ticked and the
        // user then switches to female and ticks one, just that one id is sent.
        ArrayList<Long> interestIdsList = getSelectedInterestIds();
        if (AppConfig.DEBUG) {
            ToastUtil.show("选择: " + interestIdsList.size() + " 个");
        }
        DailyApi.saveAppStartTags(UserManager.getInstance().getToken(), interestIdsList, new ApiCallback<BooleanResult>() {
            @Override
            public void onResponse(BooleanResult result) {
                if (!isActive) {
                    return;
                }
                // Three completion flags are stored before the main screen opens and this one
                // finishes. On a failed result the user stays here with a toast.
                if (result != null && result.isSuccess()) {
                    MarkSettingManager.getInstance().setSexAndInterestSetUsed(true);
                    MarkSettingManager.getInstance().setSexSetUsed(true);
                    AppConfigManager.getInstance().setInterestSelected(true);
                    AppNavigator.startMainActivity(activity, -1);
                    finish();
                } else {
                    ToastUtil.show("保存失败，请重试");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isActive) {
                    return;
                }
                ToastUtil.show("保存失败，请重试");
            }
        });

    }
    
    public ArrayList<Long> getSelectedInterestIds() {
        // Returns an empty list when no topic of the current sex is ticked. submitInterests still
        // sends the request in that case.
        ArrayList<Long> selectedInterestIds = new ArrayList<Long>();
        if (sexIndex == 0) {
            for (Topic topic : males) {
                if (topic.isSelected()) {
                    selectedInterestIds.add(topic.id);
                }
            }
        } else if (sexIndex == 1) {
            for (Topic topic : females) {
                if (topic.isSelected()) {
                    selectedInterestIds.add(topic.id);
                }
            }
        }
        return selectedInterestIds;
    }
    
    private void saveSexAndSubmit() {
        // save user sex.
        final String sex = settingManager.sexTextOf(isMan ? 1 : 0);
        UserManager.getInstance().updateGender(false, sex, new InteractionManager.ActionCallback() {
            @Override
            public void onResult(boolean success) {
                // The local sex setting is stored only when the server update succeeds. The
                // interests are submitted either way.
                if (success) {
                    settingManager.setSex(isMan);
                }
                // The adapter is told it is no longer editable before the interests are submitted.
                setAdapterEditable(false);
                submitInterests();
            }
        });
    }

    /**
     * Back presses are swallowed, so the only way forward from this screen is the confirm button.
     */
    @Override
    public void onBackPressed() {
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.man_selection_iv:
            interestBox.setVisibility(View.VISIBLE);
            isMan = true;
            sexIndex = 0;
            manSelectionView.setBackgroundResource(R.drawable.bg_rounded_sex_view);
            womanSelectionView.setBackgroundResource(R.drawable.drawable_background_user_sex_selection);
            manSelectionTv.setTextColor(getResources().getColor(R.color.color_gray_no_1_all_textcolor));
            womanSelectionTv.setTextColor(getResources().getColor(R.color.color_gray_no_2_all_textcolor));
            // Both lists empty means no load has succeeded yet, so a new one starts. Its response
            // will fill the grid with this sex's list, because the interest box is now visible.
            if (males.isEmpty() && females.isEmpty()) {
                loadInterests();
            }
            updateSexPrompt();
            // If the lists are still empty this shows an empty grid until the response arrives.
            refreshInterestList(sexIndex);
            break;
        case R.id.woman_selection_iv:
            interestBox.setVisibility(View.VISIBLE);
            isMan = false;
            sexIndex = 1;
            manSelectionView.setBackgroundResource(R.drawable.drawable_background_user_sex_selection);
            womanSelectionView.setBackgroundResource(R.drawable.bg_rounded_sex_view);
            manSelectionTv.setTextColor(getResources().getColor(R.color.color_gray_no_2_all_textcolor));
            womanSelectionTv.setTextColor(getResources().getColor(R.color.color_gray_no_1_all_textcolor));
            if (males.isEmpty() && females.isEmpty()) {
                loadInterests();
            }
            updateSexPrompt();
            refreshInterestList(sexIndex);
            break;
        // Reachable only after a sex tap, since the button is disabled until updateSexPrompt runs.
        case R.id.sex_selection_ok_btn:
            saveSexAndSubmit();
            break;
        default:
            break;
        }
    }

    /**
     * Called on every sex tap. The prompt text follows isMan, and the confirm button gets its
     * label and white text and becomes clickable.
     */
    private void updateSexPrompt() {
        // sex prompt.
        if (isMan) {
            sexPromptTv.setText(R.string.s_sex_man_prompt);
        } else {
            sexPromptTv.setText(R.string.s_sex_woman_prompt);
        }
        sexOkBtn.setText(R.string.s_sex_selection_ok);
        sexOkBtn.setTextColor(getResources().getColor(R.color.color_white_no_1_all_textcolor));
        sexOkBtn.setClickable(true);
        sexOkBtn.setEnabled(true);
    }
    
    /**
     * The null check lets this run safely before initGridView has created the adapter.
     */
    private void setAdapterEditable(boolean editable) {
        if (interestAdapter != null) {
            interestAdapter.reportDraft(editable);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Only logs after the base class tears down. Callbacks still pending at this point are cut
        // short by their isActive checks.
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }
    
    /**
     * Adds nothing to the base class behaviour and simply calls through to it.
     */
    @Override
    protected void finishActivity() {
        super.finishActivity();
    }
    
}
