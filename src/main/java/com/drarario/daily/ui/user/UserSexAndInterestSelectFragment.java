/*
 * Lets a user pick a sex and at least two recommended topics, saves both, then opens the main
 * screen. createContentView builds a header with sex tiles, a floating bar that fades in as the
 * header scrolls away, and a one-page pager holding a UserRecommendTopicsFragment. loadData2 later
 * attaches the adapter and selects the tab. Tapping a sex restyles both the header and the
 * floating bar and reloads topics for that sex, while the child fragment's count callback enables
 * or disables the bottom buttons. The ok path runs updateGender, then saveAppStartTags, and only a
 * successful tag save sets the done flags and leaves the screen.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.MarkSettingManager;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.jazzyviewpager.JazzyViewPager;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.setting.SettingManager;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class UserSexAndInterestSelectFragment extends SlidingBackFragment {
	
	private static final String TAG = UserSexAndInterestSelectFragment.class.getSimpleName();
	
	public static final String PARAM_USER_PRIVATE = "param_user_private";
	/**
	 * Read in onCreate as the starting pager index; DEFAULT_TAB is used when the key is absent.
	 */
	public static final String PARAM_MATERIAL_DEF_TAB = "param_material_def_tab";
	public static final String PARAM_CAN_BACK = "param_can_back";

    /**
     * The bundle is used as-is, so callers supply the keys that onCreate reads, such as
     * PARAM_MATERIAL_DEF_TAB and "key_topic_object".
     */
    public static UserSexAndInterestSelectFragment newInstance(Bundle args) {
    	UserSexAndInterestSelectFragment fragment = new UserSexAndInterestSelectFragment();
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
  		
  		// Arguments are optional: with no bundle, the static selectedTab keeps whatever value it
  		// already holds and topic stays null.
  		Bundle args = getArguments();
  		if (args != null) {
  			selectedTab = args.getInt(PARAM_MATERIAL_DEF_TAB, DEFAULT_TAB);
  			topic = (Topic) args.getSerializable("key_topic_object");
  		}
  	}
  	
  	@Override
  	public void onSaveInstanceState(Bundle outState) {
  		// Paired with the posted scrollTo at the end of createContentView, which restores this
  		// offset when the view is rebuilt.
  		outState.putInt(ARG_LAST_SCROLL_Y, scrollableLayout.getScrollY());
  		super.onSaveInstanceState(outState);
  	}

  	@Override
  	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
  		
  		/** need to CALL super */
  		super.createContentView(container, savedInstanceState);
  		
  		// Views
  		View contentView = layoutInflater.inflate(R.layout.fragment_user_sex_and_interest_select, null);

  		loadStatusContainer = (LoadStatusContainer) contentView.findViewById(R.id.loadstatus);
  		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
  			@Override
  			public void onRetry() {
  			}
  		});

  		headerHeight = this.getResources().getDimensionPixelOffset(R.dimen.academy_bz_header_height);
  		rootHeaderView = contentView.findViewById(R.id.root_header);
		manIconView = (ImageView) rootHeaderView.findViewById(R.id.man_selection_iv);
		womanIconView = (ImageView) rootHeaderView.findViewById(R.id.woman_selection_iv);
		manSelectionView = (View) rootHeaderView.findViewById(R.id.man_selection_view);
		womanSelectionView = (View) rootHeaderView.findViewById(R.id.woman_selection_view);
		manTextView = (TextView) rootHeaderView.findViewById(R.id.man_selection_tv);
		womanTextView = (TextView) rootHeaderView.findViewById(R.id.woman_selection_tv);
		manIconView.setOnClickListener(sexClickListener);
		womanIconView.setOnClickListener(sexClickListener);
		promptTextView = (TextView) rootHeaderView.findViewById(R.id.sex_selection_prompt_tv);
		okButton = (TextView) contentView.findViewById(R.id.sex_selection_ok_btn);
		refreshButton = (TextView) contentView.findViewById(R.id.sex_selection_refresh_btn);
		// Ok and refresh start disabled; updateBottomButtonText enables both once two or more
		// topics are selected.
		okButton.setClickable(false);
		okButton.setEnabled(false);
		okButton.setOnClickListener(sexClickListener);
		refreshButton.setClickable(false);
		refreshButton.setEnabled(false);
		refreshButton.setOnClickListener(sexClickListener);
		manLayout = (RelativeLayout) rootHeaderView.findViewById(R.id.man_selection_rl);
		womanLayout = (RelativeLayout) rootHeaderView.findViewById(R.id.woman_selection_rl);
		
        // The floating bar holds a second pair of sex controls that share sexClickListener with
        // the header icons; onViewCreated makes it fully transparent and the scroll listener fades
        // it in.
        floatRootView = contentView.findViewById(R.id.root_float);
		floatManSelectionView = (View) floatRootView.findViewById(R.id.float_man_selection_view);
		floatWomanSelectionView = (View) floatRootView.findViewById(R.id.float_woman_selection_view);
		floatManTextView = (TextView) floatRootView.findViewById(R.id.float_man_selection_tv);
		floatWomanTextView = (TextView) floatRootView.findViewById(R.id.float_woman_selection_tv);
		floatManTextView.setOnClickListener(sexClickListener);
		floatWomanTextView.setOnClickListener(sexClickListener);

		// viewpager
		viewPager = (JazzyViewPager) contentView.findViewById(R.id.jazzy_pager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		viewPager.setPageMargin(0);
		viewPager.setOffscreenPageLimit(3);		// set offscreenpagelimit to more then 1 to load multipl-fragments

		recommendTopicsFragment = new UserRecommendTopicsFragment();
		Bundle recommendArgs = new Bundle();
		TransformUIParam uiParam = new TransformUIParam();
		uiParam.UIBack = false;
		uiParam.UISlidingBack = false;
		uiParam.UIWithTitlebar = false;
		recommendArgs.putSerializable("key_transform_param_ui_object", uiParam);
		recommendArgs.putString("param_home_ui_type", homeUiType);
		recommendTopicsFragment.setArguments(recommendArgs);
		// The same list instance outlives the view until onDestroy and is handed to the adapter
		// below, so clearing it first keeps the pager at exactly one page when the view is
		// rebuilt.
		fragments.clear();
		fragments.add(recommendTopicsFragment);

		// The adapter stores this list by reference (its constructor assigns it directly), so
		// later clear() calls on fragments also empty the pager's data.
		pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);

		scrollableLayout = (ScrollableLayout) contentView.findViewById(R.id.scrollable_layout);
		scrollableLayout.setDraggableView(rootHeaderView);
		
		//设置 ScrollableLayout 可以竖直滚动的代理
		scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
		    public boolean canScrollVertically(int direction) {
				// Vertical scrolling is decided by the visible page's fragment; false is returned
				// before the adapter exists or after onDestroyView nulls it.
				if(pagerAdapter != null) {
					return pagerAdapter.canScrollVertically(viewPager.getCurrentItem(), direction);
				}
		        return false;
		    }
		});
		scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
            	scrollY = y;
            	
                // Below one toolbar height the bar fades linearly: with a 100px toolbar and y =
                // 50, the background alpha is 50 / 100 * 216 = 108 of 255 and the view alpha is
                // 0.5. Past the toolbar height nothing is updated, so the last values stay.
                int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.publish_header_height);
                float alpha = (float) scrollY / toolbarHeight * 216;
                float k = (float) scrollY / toolbarHeight;
                if (scrollY <= toolbarHeight && floatRootView != null) {
                	floatRootView.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    ViewHelper.setAlpha(floatRootView, k);
                    // At or above the top, the background becomes fully transparent and scrollY is
                    // clamped to 0, so a negative scroll value is not kept.
                    if (scrollY <= 0) {
                    	floatRootView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                        ViewHelper.setAlpha(floatRootView, k);
                        scrollY = 0;
                    }
                }
            }
        });
        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
            	// Hands the fling's end position and duration to the fragment of the page
            	// currently shown.
            	FragmentListAdapter listAdapter = (FragmentListAdapter)pagerAdapter;
            	listAdapter.getFragment(viewPager.getCurrentItem()).onFlingOver(y, duration);
            }
        });

        // The restore is posted to the layout's message queue so that the scroll runs after the
        // inflated view has been attached, not during construction.
        if (savedInstanceState != null) {
            final int y = savedInstanceState.getInt(ARG_LAST_SCROLL_Y);
            scrollableLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollableLayout.scrollTo(0, y);
                }
            });
        }
  		
  		return contentView;
  	}

  	@Override
  	public void onActivityCreated(Bundle savedInstanceState) {
  		super.onActivityCreated(savedInstanceState);
  	}

  	@Override
  	public void onViewCreated (View view, Bundle savedInstanceState) {
  		super.onViewCreated(view, savedInstanceState);
  		
  		// Each change in the child's selected-topic count arrives here; besides refreshPrompt,
  		// this is the only caller of updateBottomButtonText.
  		if (recommendTopicsFragment != null) {
  			recommendTopicsFragment.setOnSelectCountChangedListener(new UserRecommendTopicsFragment.OnSelectCountChangedListener() {
				@Override
				public void onSelectCountChanged(int sexIndex, int selectCount) {
					Logger.debug(TAG, "updateBottomButtonText callback.");
					updateBottomButtonText(sexIndex, selectCount);
				}
			});
  		}
  		
  		if (floatRootView != null) {
			ViewHelper.setAlpha(floatRootView, 0.0f);
		}
        if (topic != null && rootHeaderView != null) {
        }
  	}

  	@Override
  	public void onDestroyView() {
  		super.onDestroyView();
  		
  		// Drops view references and empties the shared page list. The list object itself is kept
  		// until onDestroy, so a rebuilt view reuses it, and a new child fragment is created in
  		// createContentView.
  		if(isNotNull(viewPager)) {
  			viewPager = null;
  		}
  		
  		if(isNotNull(pagerAdapter)) {
  			pagerAdapter = null;
  		}
  		
  		if(isNotNull(titleBar)) {
  			titleBar = null;
  		}
  		
  		if(isNotNull(rootHeaderView)) {
  			rootHeaderView = null;
  		}

  		if(isNotNull(fragments)) {
  			fragments.clear();
  		}
  		if(isNotNull(recommendTopicsFragment)) {
  			recommendTopicsFragment = null;
  		}
  	}

  	@Override
  	public void onDestroy() {
  		super.onDestroy();
  		
  		if(isNotNull(fragments)) {
  			fragments.clear();
  			fragments = null;
  		}
  	}
	
	@Override
	protected void loadData2() {
		showSuccess();
		
		// viewPager is null once onDestroyView has run, in which case only showSuccess takes
		// effect.
		if(viewPager != null) {
			viewPager.setAdapter(pagerAdapter);
			switchToTab(selectedTab, false);
		}
	}
	
	/**
	 * Same as loadTopics except that it passes true instead of false to loadTopicsBySex; both
	 * first reset the child's cache key built from 0L.
	 */
	private void refreshTopics(final int sex) {
		if (recommendTopicsFragment != null) {
			recommendTopicsFragment.setCacheKey(buildCacheKey(0L), true);
			recommendTopicsFragment.loadTopicsBySex(sex, true);
		}
	}
	
	private void saveSexSelection() {
		// sexTextOf receives 1 when the man tile is chosen and 0 otherwise.
		String sexText = SettingManager.getInstance().sexTextOf(manSelected ? 1 : 0);
		UserManager.getInstance().updateGender(false, sexText, new InteractionManager.ActionCallback() {
			@Override
			public void onResult(boolean success) {
				// The local sex is stored only on success, but the interest upload runs in both
				// cases, so a failed gender update does not stop the flow.
				if(success) {
					SettingManager.getInstance().setSex(manSelected);
				}
				setLoadingState(false);
				submitInterests();
			}
		});
	}
	
	private void setLoadingState(boolean loading) {
		if (recommendTopicsFragment != null) {
			recommendTopicsFragment.setLoading(loading);
		}
	}
	
	private void submitInterests() {
		if (recommendTopicsFragment != null) {
			// Raw list as returned by the child fragment; its size also feeds the debug-only
			// toast.
			ArrayList items = recommendTopicsFragment.getSelectedTopics();
			if (AppConfig.DEBUG) {
				String partPromise = "选择: " + items.size() + " 个"; 
				ToastUtil.show(partPromise);
			}
			String token = UserManager.getInstance().getToken();
			DailyApi.saveAppStartTags(token, items, new ApiCallback<BooleanResult>() {
				@Override
				public void onResponse(BooleanResult itemResult) {
					// Responses that arrive after the view is gone are ignored. A null or
					// unsuccessful result leaves the user on this screen, while a network error
					// shows a retry toast.
					if(viewCreated) {
						if(itemResult != null) {
							if(itemResult.isSuccess()) {
								// All three marks are written before startMainActivity, so they
								// are already stored when the next screen starts; this screen is
								// then closed through onBackPressedHandle.
								MarkSettingManager.getInstance().setSexAndInterestSetUsed(true);
								MarkSettingManager.getInstance().setSexSetUsed(true);
								AppConfigManager.getInstance().setInterestSelected(true);
								AppNavigator.startMainActivity(activity, -1);
								onBackPressedHandle();
							}
						}
					}
				}
				@Override
				public void onError(VolleyError error) {
					if(viewCreated) {
						ToastUtil.show("保存失败，请重试");
					}
				}
			});
		}
	}
	
	/**
	 * 刷新提示文字
	 */
	private void refreshPrompt() {
		if(manSelected) {
			promptTextView.setText(R.string.s_sex_man_prompt);
		} else {
			promptTextView.setText(R.string.s_sex_woman_prompt);
		}
		// Falls back to a count of 0 when the child fragment is gone, which leaves both buttons
		// disabled.
		int selectCount = recommendTopicsFragment != null ? recommendTopicsFragment.getSelectedTopics().size() : 0;
		updateBottomButtonText(selectedSex, selectCount);
	}
	
	/**
	 * 根据订阅数量更新按钮文字
	 * @param selectCount
	 */
	private void updateBottomButtonText(int sexIndex, int selectCount) {
		Logger.debug(TAG, "updateBottomButtonText: " + sexIndex + ", " + selectCount);
		boolean enabled = false;
		String tip = "";
		final int NEEDED_COUNT = 2;
		// diff maps the count to the button state. With 0 selected, diff is -2 and the text asks
		// for 2 more. With 1, diff is -1 and the text asks for 1 more. With 2 or more, the default
		// branch shows the ok text and enables the buttons. Any diff below -2 would also reach
		// default but stay disabled.
		final int diff = selectCount - NEEDED_COUNT;
		switch (diff) {
			case -2:
				enabled = false;
				tip = "还需订阅2个话题";
				break;
			case -1:
				enabled = false;
				tip = "还需订阅1个话题";
				break;
			default:
				enabled = diff >= 0;
				tip = getString(R.string.s_sex_selection_ok);
				break;
		}
		okButton.setText(tip);
		okButton.setClickable(enabled);
		okButton.setEnabled(enabled);

		// The refresh button takes the same enabled state as ok, so topics can be refreshed only
		// after two are chosen.
		refreshButton.setTextColor(getResources().getColor(R.color.color_main));
		refreshButton.setClickable(enabled);
		refreshButton.setEnabled(enabled);
	}
	
	private void loadTopics(int sex) {
  		if (recommendTopicsFragment != null) {
  			recommendTopicsFragment.setCacheKey(buildCacheKey(0L), true);
  			recommendTopicsFragment.loadTopicsBySex(sex, false);
  		}
	}
	
    /**
     * The index is recorded even when the pager is null, so loadData2 can apply it once the
     * adapter is attached.
     */
    public void switchToTab(int index, boolean smoothScroll) {
    	Logger.debug(TAG, "switchToIndexAndTab -> " + index);
    	
    	selectedTab = index;
    	
    	if(viewPager != null) {
    		viewPager.setCurrentItem(index, smoothScroll);
    	}

    }
	
	/** ViewPager ViewPageChange */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			Logger.debug(TAG, "onPageSelected, position = " + position);
	    	selectedTab = position;
		}
	}
	
	/** ViewPager adapter */
	public class FragmentListAdapter extends BasePagerAdapter {
		private List<BaseFragment> fragments = null;
		
		public FragmentListAdapter(FragmentManager fm) {
      		super(fm);
      	}
		
		public FragmentListAdapter(FragmentManager fm, List<BaseFragment> fs) {
      		super(fm);
      		fragments = fs;
      	}
		
		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
        public BaseFragment getFragment(int position) {
        	return fragments.get(position);
        }
        
        /**
         * 请求Fragment是否可以继续拖动
		 */
        boolean canScrollVertically(int position, int direction) {
        	// Delegates to the page's fragment; position must lie within the list, because
        	// List.get throws otherwise.
        	return getFragment(position).canScrollVertically(direction);
        }
	}
	
	/**
	 * 性别： 点击事件
	 */
	private View.OnClickListener sexClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Header icons and floating-bar labels for the same sex share a branch, so both sets
			// of controls stay in step. In the floating bar, the chosen sex's selection view is
			// hidden and the other one is shown.
			switch (v.getId()) {
			case R.id.man_selection_iv:
			case R.id.float_man_selection_tv:
				manSelected = true;
				selectedSex = SEX_MAN;
				manSelectionView.setBackgroundResource(R.drawable.bg_rounded_sex_view);
				womanSelectionView.setBackgroundResource(R.drawable.drawable_background_user_sex_selection);
				manTextView.setTextColor(getResources().getColor(R.color.color_gray_no_1_all_textcolor));
				womanTextView.setTextColor(getResources().getColor(R.color.color_gray_no_2_all_textcolor));
				floatManSelectionView.setVisibility(View.GONE);
				floatWomanSelectionView.setVisibility(View.VISIBLE);
				floatManTextView.setSelected(true);
				floatWomanTextView.setSelected(false);
				refreshPrompt();
				
				// Topics reload on every tap, including a repeat tap on the sex that is already
				// chosen.
				loadTopics(selectedSex);
				break;
			case R.id.woman_selection_iv:
			case R.id.float_woman_selection_tv:
				manSelected = false;
				selectedSex = SEX_WOMAN;
				manSelectionView.setBackgroundResource(R.drawable.drawable_background_user_sex_selection);
				womanSelectionView.setBackgroundResource(R.drawable.bg_rounded_sex_view);
				manTextView.setTextColor(getResources().getColor(R.color.color_gray_no_2_all_textcolor));
				womanTextView.setTextColor(getResources().getColor(R.color.color_gray_no_1_all_textcolor));
				floatWomanSelectionView.setVisibility(View.GONE);
				floatManSelectionView.setVisibility(View.VISIBLE);
				floatManTextView.setSelected(false);
				floatWomanTextView.setSelected(true);
				refreshPrompt();
				
				loadTopics(selectedSex);
				break;
			case R.id.sex_selection_ok_btn:
				// Reached only when the button is enabled, which means at least two topics are
				// selected.
				saveSexSelection();
				break;
			case R.id.sex_selection_refresh_btn:
				refreshTopics(selectedSex);
				break;
			}
		}
	};
    
	/**
	 * 参数
	 */
	public static final int SEX_MAN = 0x0000;
	public static final int SEX_WOMAN = 0x0001;
	private static final String ARG_LAST_SCROLL_Y = "arg.LastScrollY";
	/**
	 * The default tab equals SEX_MAN, which is pager index 0.
	 */
	public static final int DEFAULT_TAB = SEX_MAN;
	/**
	 * Static, so the value is shared by every instance of this fragment and kept between them;
	 * onCreate, switchToTab and onPageSelected overwrite it.
	 */
	public static int selectedTab = DEFAULT_TAB;
	
	protected Topic topic;
	
	private UserRecommendTopicsFragment recommendTopicsFragment;
	/****** Management ******/
  	private FragmentListAdapter pagerAdapter;
  	/**
  	 * Shared with pagerAdapter; cleared in onDestroyView and set to null in onDestroy.
  	 */
  	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

  	/****** head ******/
    private View rootHeaderView;
    private ImageView manIconView;
    private ImageView womanIconView;
    private View manSelectionView;
    private View womanSelectionView;
    private TextView manTextView;
    private TextView womanTextView;
  	/****** head ******/
    
  	/****** footer ******/
    private TextView okButton;		// 完成按钮
    private TextView refreshButton;	// 刷新按钮
    private TextView promptTextView;
  	/****** footer ******/
    
  	/****** 整体 ******/
  	private JazzyViewPager viewPager;
  	private int headerHeight = 0;
  	private ScrollableLayout scrollableLayout;
  	private int scrollY;						// 当前滑动的Y距离
  	private RelativeLayout manLayout;
  	private RelativeLayout womanLayout;
  	private View floatRootView;
	  /**
	   * 性别：男人 or 女人
	   */
  	private boolean manSelected;
  	/**
  	 * The click listener keeps this in step with manSelected: SEX_MAN (0) goes with true and
  	 * SEX_WOMAN (1) goes with false.
  	 */
  	private int selectedSex;
	private View floatManSelectionView;
	private View floatWomanSelectionView;
	private TextView floatManTextView;
	private TextView floatWomanTextView;
    /****** 整体 ******/

}
