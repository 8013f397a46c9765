/*
 * Shows a user's profile as a header, a tab bar and a pager of three tab fragments: published,
 * followed and liked. On load it requests the user from UserManager and fills the title, header
 * and tab bar. After a short delay it hands the user to the three fragments and adds them to the
 * pager's list. On the signed-in user's own profile it listens to InteractionManager events and
 * re-requests the user, passing the fresh data only to registered UserDataListener tabs whose
 * class matches the event. The header's follow button toggles following through InteractionManager
 * and flips the local flag on success.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.UserResult;
import com.drarario.daily.jazzyviewpager.JazzyViewPager;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends SlidingBackFragment {
  /**
   * Set in onCreate and cleared in onDestroy, so getInstance returns null when no instance is
   * alive. When several are alive, it holds the one created last.
   */
  private static UserInfoFragment sInstance;

  public static UserInfoFragment getInstance() {
    return sInstance;
  }

  private static final String TAG = "UserInfoFragment";

  private long mUserId;
  private boolean mIsPrivate = true;

  private User mUser;
  private JazzyViewPager mViewPager;
  private TabPagerAdapter mPagerAdapter;

  private UserTabPublishedFragment mPublishedFragment;
  private UserTabFollowedFragment mFollowedFragment;
  private UserTabLikedFragment mLikedFragment;

  /**
   * Shared by reference with mPagerAdapter. Adding fragments here and then calling
   * notifyDataSetChanged is what gives the pager its pages.
   */
  private List<Fragment> mFragments = new ArrayList<Fragment>();

  private UserHeaderView mHeaderView;
  private UserTabBarView mTabBarView;

  private UnderlinePageIndicator mIndicator;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    super.onCreate(savedInstanceState);
    sInstance = this;

    // mIsPrivate ends up true only when param_user_id is the signed-in user's id. Without
    // arguments it keeps its default true, and mUserId stays 0.
    Bundle arguments = getArguments();
    if (arguments != null) {
      mUserId = arguments.getLong("param_user_id");
      mIsPrivate = arguments.getBoolean("param_user_private");
      mIsPrivate = UserManager.getInstance().isCurrentUser(mUserId);
    }
  }

  @Override
  public View createContentView(ViewGroup container, Bundle savedInstanceState) {
    super.createContentView(container, savedInstanceState);
    View rootView = layoutInflater.inflate(R.layout.fragment_user_info, null);

    loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
    loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
      @Override
      public void onRetry() {
        fetchUserInfo();
      }
    });

    mViewPager = (JazzyViewPager) rootView.findViewById(R.id.jazzy_pager);
    mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
    mViewPager.setPageMargin(0);
    // A limit of 3 with three pages keeps every tab fragment alive once it has been added.
    mViewPager.setOffscreenPageLimit(3);

    mPublishedFragment = new UserTabPublishedFragment();
    mFollowedFragment = new UserTabFollowedFragment();
    mLikedFragment = new UserTabLikedFragment();
    // The pager starts with no pages; loadTabsDelayed adds them after the user loads.
    mFragments.clear();

    mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mFragments);
    mViewPager.setAdapter(mPagerAdapter);

    mHeaderView = (UserHeaderView) rootView.findViewById(R.id.user_header_view);
    mHeaderView.setOnUserOperatorListener(new UserHeaderView.OnUserOperatorListener() {

      @Override
      public void onFollowClick(long uid) {
        toggleFollow(uid);
      }
    });

    mTabBarView = (UserTabBarView) rootView.findViewById(R.id.user_tab_bar);
    mTabBarView.setViewPager(mViewPager);
    mTabBarView.setOnTabBarItemClickListener(new UserTabBarView.OnTabBarItemClickListener() {

      @Override
      public void onTabSelected(int index) {
        // Stored in the static selectedTab, so loadTabsDelayed reapplies the last selected tab,
        // also in a later instance.
        selectedTab = index;
      }

      @Override
      public void onTabClicked(int index) {

      }
    });

    mIndicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);
    mIndicator.setFades(false);
    mIndicator.setViewPager(mViewPager);
    mIndicator.setSelectedColor(getResources().getColor(R.color.color_main));
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    titleBar.setTitle("");
    titleBar.setButtonEnable(transformUiParam.UIBack, !transformUiParam.UIBack);
    titleBar.setRightImageRes(R.drawable.ic_setting);
    titleBar.setRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppNavigator.showSettings();
      }
    });

    // Only the signed-in user's own profile listens for data changes. onDestroyView removes the
    // listener in every case.
    if (mIsPrivate) {
      if (UserManager.getInstance().isLoggedIn()) {
        InteractionManager.getInstance().addListener(mDataChangeListener);
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    InteractionManager.getInstance().removeListener(mDataChangeListener);
    if (isNotNull(mHeaderView)) {
      mHeaderView = null;
    }
    if (isNotNull(mTabBarView)) {
      mTabBarView = null;
    }
    if (isNotNull(mIndicator)) {
      mIndicator = null;
    }
    if (isNotNull(mPublishedFragment)) {
      mPublishedFragment = null;
    }
    if (isNotNull(mFollowedFragment)) {
      mFollowedFragment = null;
    }
    if (isNotNull(mLikedFragment)) {
      mLikedFragment = null;
    }
    if (isNotNull(mViewPager)) {
      mViewPager = null;
    }
    if (isNotNull(mPagerAdapter)) {
      mPagerAdapter = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    sInstance = null;

    if (mFragments != null) {
      mFragments.clear();
    }
  }

  @Override
  public boolean interceptUrl(String url) {
    // An empty url is always claimed. Otherwise the url must equal the user id in decimal,
    // ignoring case: with mUserId 42, "42" is claimed and "43" is not.
    return StringUtils.isEmpty(url) ? true : url.equalsIgnoreCase("" + mUserId);
  }

  @Override
  protected void loadData2() {
    fetchUserInfo();
  }

  public void onPrivateCheck() {
    if (mIsPrivate) {
    }
  }

  /**
   * For the own profile the id comes from UserManager, not from the arguments. Callbacks return
   * early once viewCreated is false, so late replies never touch released views. A success without
   * a user still clears the load status but leaves the views and tabs unchanged.
   */
  private void fetchUserInfo() {
    long userId = mUserId;
    if (mIsPrivate) {
      userId = UserManager.getInstance().getId();
    }
    UserManager.getInstance().requestUser(UserManager.getInstance().getToken(), userId, new ApiCallback<UserResult>() {

      @Override
      public void onSuccess(UserResult result) {
        if (!viewCreated) {
          return;
        }

        loadStatusContainer.onSuccess();
        if (result != null && result.user != null) {
          mUser = result.user;
          updateUserViews(mUser);
          loadTabsDelayed(100);
        }
      }

      @Override
      public void onError(VolleyError error) {
        if (!viewCreated) {
          return;
        }

        loadStatusContainer.onError();
      }
    });
  }

  /**
   * The own profile uses the fixed "me" title. Other profiles use s_user_main_title formatted with
   * displayName. The header and the tab bar counts are refreshed together.
   */
  private void updateUserViews(User u) {
    if (u != null) {
      final String allString = String.format(getString(R.string.s_user_main_title), u.displayName);
      String title = mIsPrivate ? getString(R.string.s_user_main_title_me) : allString;
      titleBar.setTitle(title);
      mHeaderView.setData(u);
      mTabBarView.setData(u);
    }
  }

  /**
   * Posted to the main looper, so the body runs on the UI thread. It rechecks viewCreated and
   * mUser because the view may be gone by the time it runs. One Bundle carrying the user is set on
   * all three fragments. They are appended in published, followed, liked order to match tab
   * indices 0 to 2.
   */
  private void loadTabsDelayed(long delayMillis) {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

      @Override
      public void run() {
        if (!viewCreated || mUser == null) {
          return;
        }

        Bundle b = new Bundle();
        b.putSerializable("param_object_user", mUser);
        mPublishedFragment.setArguments(b);
        mFragments.add(mPublishedFragment);

        mFollowedFragment.setArguments(b);
        mFragments.add(mFollowedFragment);

        mLikedFragment.setArguments(b);
        mFragments.add(mLikedFragment);

        mPagerAdapter.notifyDataSetChanged();
        // Restores selectedTab only on the own profile when it is shown without a back button.
        if (mIsPrivate && (!transformUiParam.UIBack)) {
          setCurrentTab(selectedTab);
        }
      }
    }, delayMillis);
  }

  private void setCurrentTab(int index) {
    mViewPager.setCurrentItem(index);
  }

  /**
   * getCount and getItem read the list passed to the two-argument constructor; the one-argument
   * constructor leaves it null.
   */
  public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = null;

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
      super(fm);
      this.fragments = fragments;
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
      // Returns PagerAdapter's default, POSITION_UNCHANGED, so notifyDataSetChanged adds new pages
      // but keeps fragments already in place.
      return super.getItemPosition(object);
    }
  }

  /**
   * A user who is not signed in is sent to login instead. action holds the state before the call,
   * and on success the flag is flipped: isFollowing() true sends action true and then sets
   * following to 0. The header is then redrawn. Errors are dropped after the viewCreated check.
   */
  private void toggleFollow(final long followerId) {
    if (mUser != null) {
      if (!isUserLogin()) {
        openLogin(FSMain.getInstance());
      } else {
        final boolean action = mUser.isFollowing();

        InteractionManager.getInstance().setUserFollowed(action, followerId, new ApiCallback<BooleanResult>() {
          @Override
          public void onSuccess(BooleanResult result) {
            if (!viewCreated) {
              return;
            }

            if (result != null && result.isSuccess()) {
              if (action) {
                mUser.following = 0;
              } else {
                mUser.following = 1;
              }
              updateUserViews(mUser);
            }
          }

          @Override
          public void onError(VolleyError error) {
            if (!viewCreated) {
              return;
            }

          }
        });
      }

    }
  }

  /**
   * Does nothing when nobody is signed in. Unlike fetchUserInfo, it leaves the load status and the
   * tab list alone, and only updates the views and notifies the listeners named in tabs.
   */
  public void refreshTabs(final ArrayList<String> tabs) {
    if (UserManager.getInstance().isLoggedIn()) {
      long userId = mUserId;
      if (mIsPrivate) {
        userId = UserManager.getInstance().getId();
      }
      UserManager.getInstance().requestUser(UserManager.getInstance().getToken(), userId, new ApiCallback<UserResult>() {

        @Override
        public void onSuccess(UserResult result) {
          if (!viewCreated) {
            return;
          }

          if (result != null && result.user != null) {
            mUser = result.user;
            updateUserViews(mUser);
            notifyUserDataListeners(tabs);
          }
        }

        @Override
        public void onError(VolleyError error) {
          if (!viewCreated) {
            return;
          }

        }
      });
    }
  }

  /** 监听应用内部的数据变化，刷新对应的标签页 **/
  private InteractionManager.InteractionListenerAdapter mDataChangeListener = new InteractionManager.InteractionListenerAdapter() {

    // Like and praise changes refresh the liked tab, string events refresh the followed tab, and
    // publishing or deleting a post refreshes the published tab. Each one re-requests the user
    // before notifying.
    @Override
    public void onLikeChanged(TransformItemView item, long postId, boolean like) {
      ArrayList<String> tabs = new ArrayList<String>();
      tabs.add(UserTabLikedFragment.class.getName());
      refreshTabs(tabs);
    }

    @Override
    public void onPraiseChanged(TransformItemView item, long postId, boolean praise) {
      ArrayList<String> tabs = new ArrayList<String>();
      tabs.add(UserTabLikedFragment.class.getName());
      refreshTabs(tabs);
    }

    @Override
    public void onStringEvent(String str, long id) {
      ArrayList<String> tabs = new ArrayList<String>();
      tabs.add(UserTabFollowedFragment.class.getName());
      refreshTabs(tabs);
    }

    @Override
    public void onStringRemoved(String str, long id) {
      ArrayList<String> tabs = new ArrayList<String>();
      tabs.add(UserTabFollowedFragment.class.getName());
      refreshTabs(tabs);
    }

    @Override
    public void onPostPublished(long postId) {
      ArrayList<String> tabs = new ArrayList<String>();
      tabs.add(UserTabPublishedFragment.class.getName());
      refreshTabs(tabs);
    }

    @Override
    public void onPostDeleted(long postId) {
      ArrayList<String> tabs = new ArrayList<String>();
      tabs.add(UserTabPublishedFragment.class.getName());
      refreshTabs(tabs);
    }
  };

  private ArrayList<UserDataListener> mUserDataListeners = new ArrayList<UserDataListener>();

  /**
   * Null and duplicate listeners are ignored, so each listener is held at most once.
   */
  public void addUserDataListener(UserDataListener listener) {
    if (listener == null) {
      return;
    }
    if (!mUserDataListeners.contains(listener)) {
      mUserDataListeners.add(listener);
    }
  }

  public void removeUserDataListener(UserDataListener listener) {
    if (listener == null) {
      return;
    }
    if (mUserDataListeners.contains(listener)) {
      mUserDataListeners.remove(listener);
    }
  }

  /**
   * A listener is notified only when its exact runtime class name is in tabs. A
   * UserTabLikedFragment instance matches the name added by onLikeChanged, but a subclass or
   * anonymous class would not. Nothing is sent without a loaded user or with an empty tabs list.
   */
  private void notifyUserDataListeners(ArrayList<String> tabs) {
    if (mUser != null && tabs != null && !tabs.isEmpty()) {
      for (UserDataListener listener : mUserDataListeners) {
        if (tabs.contains(listener.getClass().getName())) {
          listener.onUserLoaded(mUser);
        }
      }
    }
  }

  public interface UserDataListener {
    public void onUserLoaded(User user);
  }

  /**
   * Static, so the value outlives this fragment and is shared by all instances. The tab bar
   * listener writes it and loadTabsDelayed reads it.
   */
  public static int selectedTab = 0;

}
