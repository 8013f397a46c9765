/*
 * Builds the account screen: a header plus a scrolling list of rows, each wired to a navigation or
 * account action, and several of them open the login page first when no user is logged in.
 * createContentView inflates and configures the rows, and onViewCreated sets up the title bar and
 * registers listeners with the setting, user and message-stat managers. onDestroyView unregisters
 * those listeners and detaches the row click handlers. User data reaches the rows through
 * showUser, called from loadData2 and from user events. Message-stat updates reach showMessageStat
 * through a delayed main-looper post.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.OptionManager;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.logic.setting.Setting;
import com.drarario.daily.logic.setting.SettingManager;
import com.drarario.daily.logic.skin.SkinManager;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.view.SettingsItemView;

/**
 * Fields used here but not declared, such as viewCreated, rootView, titleBar, layoutInflater,
 * activity and homeUiType, come from the superclass. Most handlers return early when viewCreated
 * is false, so events that arrive after the view is gone change nothing.
 */
public class UserMainFragment extends SlidingBackFragment {
    /**
     * Released and set to null in onDestroyView, so code that runs later must not rely on it.
     */
    private UserMainHeaderView headerView;
    private ScrollView scrollView;
    /**
     * Cached in onCreate and read by the night-mode row and settingChangeListener to get the
     * current night-mode flag.
     */
    private SettingManager settingManager;
    private SettingsItemView taskItem;
    private SettingsItemView coinStoreItem;
    private SettingsItemView mainItem;
    private SettingsItemView orderItem;
    private SettingsItemView followItem;
    private SettingsItemView fansItem;
    private SettingsItemView likedItem;
    private SettingsItemView messageItem;
    private SettingsItemView settingItem;
    private SettingsItemView historyItem;
    private SettingsItemView feedbackItem;
    private SettingsItemView xueyuanItem;
    /**
     * The switch image on this row mirrors settingManager.isNightMode(). It is set once when the
     * view is built and again by settingChangeListener.
     */
    private SettingsItemView nightModeItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the fragment takes part in the options menu from the
        // start.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        settingManager = SettingManager.getInstance();
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);
        // Inflated with a null parent, so layout parameters on the root element are not resolved
        // against a container. The returned view is the layout's own root.
        View rootView = layoutInflater.inflate(R.layout.fragment_user_main, null);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        // header
        headerView = (UserMainHeaderView) rootView.findViewById(R.id.user_header);
        // A header tap sends a logged-out user to login and a logged-in user to their own home
        // page. The extra null check covers getUser() returning null even though isUserLogin() is
        // true.
        headerView.setOnUserOperatorListener(new UserMainHeaderView.OnUserOperatorListener() {
            @Override
            public void onUserOperate(User user) {
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else{
                    if(UserManager.getInstance().getUser()!= null){
                        AppNavigator.showUserHome(UserManager.getInstance().getUser(),true,true);
                    }
                }
            }
        });

        taskItem = (SettingsItemView) rootView.findViewById(R.id.user_task);
        // Every row follows the same pattern: enableAll(false), then explicit calls that turn on
        // only the parts that row uses, such as action text, result text, badge or switch image.
        taskItem.enableAll(false);
        taskItem.icon(R.drawable.ic_user_task).itemText(getString(R.string.s_user_item_task));
        taskItem.enableItemActionText(true);
        taskItem.actionText(getString(R.string.s_user_item_exchange));
        taskItem.actionTextBackground(R.drawable.drawable_background_blue);

        taskItem.enableItemResult(true);
        // Shows the format with "0" until showUser fills in the user's rexp value.
        taskItem.resultText(String.format(getString(R.string.s_user_item_experience_exchange), "0"));
        taskItem.resultTextColor(R.color.color_gray_no_2_all_textcolor);

        taskItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                // When the user can exchange experience, a tap on the row body does the same as a
                // tap on its action text. Otherwise it opens the task web page.
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else {
                    User user = UserManager.getInstance().getUser();
                    if (user != null && user.canExchangeExp()) {
                        onActionTextClick(view);
                    } else {
                        AppNavigator.showTaskWebPage();
                    }
                }
            }

            @Override
            public void onActionTextClick(View view) {
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else {
                    if (UserManager.getInstance().getUser() != null) {
                        String loadingText = getString(R.string.s_user_item_exchanging);
                        // The loading dialog is shown before the exchange request and closed in
                        // onResult, so taps on the screen behind it cannot start a second exchange
                        // while it is visible.
                        final Dialog dialog = DialogUtils.createFullScreenLoadingDialog(activity, loadingText, false, true);
                        dialog.show();
                        InteractionManager.getInstance().exchangeExp(new InteractionManager.ActionCallback() {
                            @Override
                            public void onResult(boolean result) {
                                // If the view is gone when the result arrives, nothing below runs,
                                // including the message refresh.
                                if (!viewCreated) {
                                    return;
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // The experience animation plays only on success. headerView is
                                // checked because onDestroyView may already have set it to null.
                                if (headerView != null && result) {
                                    headerView.startExpGetAnimation();
                                }
                                // Runs whatever the result, so the message stat is fetched again.
                                // The new value comes back through messageStatListener.
                                FixRateMessageManager.getInstance().refresh();
                            }
                        });
                    }
                }
            }
        });

        coinStoreItem = (SettingsItemView) rootView.findViewById(R.id.user_coin_store);
        coinStoreItem.enableAll(false);
        coinStoreItem.icon(R.drawable.ic_user_coin_store).itemText(getString(R.string.s_user_item_coin_store));
        coinStoreItem.enableItemResult(true);
        // Starts at "0". showUser later fills in user.coin and shows the result only if
        // canShowCoin() is true.
        coinStoreItem.resultText(String.format(getString(R.string.s_user_item_coin_exchange), "0"));
        coinStoreItem.resultTextColor(R.color.color_gray_no_2_all_textcolor);
        coinStoreItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else {
                    AppNavigator.showCoinStore();
                }
            }
        });

        // Its visibility and result text are not set here. updateXueyuanVisibility sets them from
        // OptionManager.
        xueyuanItem = (SettingsItemView) rootView.findViewById(R.id.user_xieyuan);
        xueyuanItem.enableAll(false);
        xueyuanItem.icon(R.drawable.ic_user_xueyuan).itemText(getString(R.string.s_user_item_xueyuan));
        xueyuanItem.resultTextColor(R.color.color_gray_no_2_all_textcolor);
        xueyuanItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                // Records an analytics event, with a title key built from homeUiType and a fixed
                // string, before navigating. This row does not check login.
                UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "\u5b66\u56ed")));
                AppNavigator.showAcademy();
            }
        });

        mainItem = (SettingsItemView) rootView.findViewById(R.id.user_main);
        mainItem.enableAll(false);
        mainItem.icon(R.drawable.ic_user_main).itemText(getString(R.string.s_user_item_main));
        mainItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else{
                    if(UserManager.getInstance().getUser()!= null){
                        AppNavigator.showUserHome(UserManager.getInstance().getUser(),true,true);
                    }
                }
            }
        });

        // Opens history without any login check.
        historyItem = (SettingsItemView) rootView.findViewById(R.id.user_history);
        historyItem.enableAll(false);
        historyItem.icon(R.drawable.ic_user_history).itemText(getString(R.string.s_user_item_history));
        historyItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                AppNavigator.showUserHistory();
            }
        });
        
        // Its result text shows user.followTagCnt, which showUser fills in. A tap passes getUser()
        // straight to the navigator with no login check.
        orderItem = (SettingsItemView) rootView.findViewById(R.id.user_order);
        orderItem.enableAll(false);
        orderItem.icon(R.drawable.ic_user_order).itemText(getString(R.string.s_user_item_order));
        orderItem.enableItemResult(true);
        orderItem.resultTextColor(R.color.color_gray_no_2_all_textcolor);
        orderItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                AppNavigator.showUserTabFollowed(UserManager.getInstance().getUser());
            }
        });

        // Shows user.followUserCnt once showUser runs while logged in. A tap opens the follow list
        // for the current user.
        followItem = (SettingsItemView) rootView.findViewById(R.id.user_follow);
        followItem.enableAll(false);
        followItem.icon(R.drawable.ic_user_follow).itemText(getString(R.string.s_user_item_follow));
        followItem.enableItemResult(true);
        followItem.resultTextColor(R.color.color_gray_no_2_all_textcolor);
        followItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else{
                    if(UserManager.getInstance().getUser()!= null){
                        AppNavigator.showFollowUsers(UserManager.getInstance().getUser());
                    }
                }
            }
        });


        // Opens the fans list for the current user. showUser writes user.fansCnt into its result
        // text.
        fansItem = (SettingsItemView) rootView.findViewById(R.id.user_fans);
        fansItem.enableAll(false);
        fansItem.icon(R.drawable.ic_user_fans).itemText(getString(R.string.s_user_item_fans));
        fansItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else{
                    if(UserManager.getInstance().getUser()!= null){
                        AppNavigator.showFansUsers(UserManager.getInstance().getUser());
                    }
                }
            }
        });

        // Shows user.likeCnt once showUser runs while logged in. A tap opens the user's likes.
        likedItem = (SettingsItemView) rootView.findViewById(R.id.user_liked);
        likedItem.enableAll(false);
        likedItem.icon(R.drawable.ic_user_like).itemText(getString(R.string.s_user_item_liked));
        likedItem.enableItemResult(true);
        likedItem.resultTextColor(R.color.color_gray_no_2_all_textcolor);
        likedItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else{
                    if(UserManager.getInstance().getUser()!= null){
                        AppNavigator.showUserLikes(UserManager.getInstance().getUser());
                    }
                }
            }
        });


        messageItem = (SettingsItemView) rootView.findViewById(R.id.user_message);
        messageItem.enableAll(false);
        messageItem.icon(R.drawable.ic_user_message).itemText(getString(R.string.s_user_item_message));
        messageItem.enableItemResult(true);
        messageItem.resultTextColor(R.color.color_gray_no_2_all_textcolor);
        // The badge starts hidden with empty text and a yellow background. showMessageStat shows
        // it when a stat with a positive count arrives.
        messageItem.enableItemMsg(false);
        messageItem.msgText("");
        messageItem.msgBackground(R.drawable.drawable_background_yellow);
        messageItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                if (!isUserLogin()) {
                    openLogin(FSMain.getInstance());
                } else {
                    AppNavigator.showMessages();
                }
            }
        });


        settingItem = (SettingsItemView) rootView.findViewById(R.id.user_setting);
        settingItem.enableAll(false);
        settingItem.icon(R.drawable.ic_user_setting).itemText(getString(R.string.s_user_item_setting));
        settingItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                AppNavigator.showSettings();
            }
        });


        nightModeItem = (SettingsItemView) rootView.findViewById(R.id.night_mode);
        nightModeItem.enableAll(false);
        // The arrow is turned off because this row toggles in place instead of opening a page.
        nightModeItem.enableArrow(false);
        nightModeItem.icon(R.drawable.ic_setting_night).itemText(getString(R.string.s_user_night_mode));
        nightModeItem.enableItemActionImage(true).actionImage(R.drawable.drawable_setting_switch);
        nightModeItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemImageClick(View view) {
                if (!viewCreated) {
                    return;
                }
                // Flips the stored flag, then reads it back to choose the skin, so the skin always
                // matches the stored value. The switch image is not changed here;
                // settingChangeListener updates it when the setting manager reports the change.
                boolean nightModeEnable = settingManager.isNightMode();
                settingManager.setNightMode(!nightModeEnable);
                // reset skin;
                if (settingManager.isNightMode()) {
                    SkinManager.getInstance().loadSkin();
                } else {
                    SkinManager.getInstance().resetToDefault();
                }
            }
        });
        // Sets the switch's starting state. After this, only
        // settingChangeListener.onNightModeChanged keeps it in step.
        nightModeItem.imageSelected(settingManager.isNightMode());


        feedbackItem = (SettingsItemView) rootView.findViewById(R.id.user_feedback);
        feedbackItem.enableAll(false);
        feedbackItem.icon(R.drawable.ic_setting_feedback).itemText(getString(R.string.s_user_feedback));
        feedbackItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view) {
                if (!viewCreated) {
                    return;
                }
                // Opens one fixed topic id, with null as the second argument, and needs no login.
                AppNavigator.showTopicPage(7214L, null);
            }
        });
        return rootView;
    }

    /**
     * Only onStatUpdate does work. onTick and onExtraUpdate change nothing on this screen.
     */
    private FixRateMessageManager.FixRateListener messageStatListener = new FixRateMessageManager.FixRateListener() {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onStatUpdate(final MessageStat newStat, final boolean hasProfit) {
            // A new handler on the main looper is made for each update and runs showMessageStat
            // after a delay of 600. UI changes therefore happen on the main thread, and
            // showMessageStat checks viewCreated again when it runs.
            MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
            handler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessageStat(hasProfit, newStat);
                }
            }, 600);
        }

        @Override
        public void onExtraUpdate(boolean hasExtra) {
            if (!viewCreated) {
                return;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated. If viewCreated is still false at this point, the call
        // does nothing and the row keeps its layout visibility until showUser calls it again.
        updateXueyuanVisibility();
        // title bar
        titleBar.setTitle(getString(R.string.s_user_main_title_me));
        titleBar.setButtonEnable(transformUiParam.UIBack, true);
        titleBar.setRightImageRes(R.drawable.ic_setting);
        // The right title-bar button opens settings, the same destination as the settings row.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!viewCreated) {
                    return;
                }
                AppNavigator.showSettings();
            }
        });


        // add listener
        SettingManager.getInstance().addListener(settingChangeListener);
        // These four registrations are paired with the removals in onDestroyView, so each view
        // lifetime adds and removes each listener once.
        UserManager.getInstance().addUserListener(userChangeListener);
        UserManager.getInstance().addRefreshListener(userRefreshListener);
        FixRateMessageManager.getInstance().addListener(messageStatListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remove listener; the fields are kept until onDestroy, so a view created again registers
        // the same listeners
        UserManager.getInstance().removeUserListener(userChangeListener);
        SettingManager.getInstance().removeListener(settingChangeListener);

        FixRateMessageManager.getInstance().removeListener(messageStatListener);

        UserManager.getInstance().removeRefreshListener(userRefreshListener);

        // The header's listener is cleared and release() is called before the field is set to
        // null, so the view no longer holds the anonymous listener that refers back to this
        // fragment.
        if (isNotNull(headerView)) {
            headerView.setOnUserOperatorListener(null);
            headerView.release();
            headerView = null;
        }

        // Setting row click listeners to null drops each row's reference to the anonymous handlers
        // that capture this fragment.
        if (isNotNull(taskItem)) {
            taskItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(xueyuanItem)) {
            xueyuanItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(mainItem)) {
            mainItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(orderItem)) {
            orderItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(historyItem)) {
            historyItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(followItem)) {
            followItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(fansItem)) {
            fansItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(likedItem)) {
            likedItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(nightModeItem)) {
            nightModeItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(feedbackItem)) {
            feedbackItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(messageItem)) {
            messageItem.setOnItemViewClickListener(null);
        }
        if (isNotNull(settingItem)) {
            settingItem.setOnItemViewClickListener(null);
        }
        // With scrollView set to null, onReturnTop's null check makes it do nothing once the view
        // is gone.
        if (isNotNull(scrollView)) {
            scrollView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onDestroyView has already unregistered these listeners, so setting them to
        // null only drops this fragment's own references to the anonymous objects.
        if (isNotNull(userChangeListener)) {
            userChangeListener = null;
        }
        if (isNotNull(settingChangeListener)) {
            settingChangeListener = null;
        }
        if (isNotNull(messageStatListener)) {
            messageStatListener = null;
        }
        if (isNotNull(userRefreshListener)) {
            userRefreshListener = null;
        }
    }

    @Override
    protected void loadData2() {
        // Fills the screen from the cached user and asks for a fresh message stat. The stat
        // arrives later through messageStatListener and showMessageStat.
        showUser(UserManager.getInstance().getUser());
        FixRateMessageManager.getInstance().refresh();
    }

    @Override
    public void onReturnTop(String title, boolean needLoadData) {
        if (scrollView != null) {
            // Scrolls the list back to the top and ignores both arguments.
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Left empty: a return-to-top refresh does nothing on this screen.
     */
    @Override
    public void onReturnTopRefresh(String title, boolean needLoadData) {

    }

    private void showUser(final User user) {
        // The header gets the user, which may be null, with a false flag.
        headerView.setData(user, false);

        // The experience action and result are shown only when canExchangeExp() is true. The text
        // is set either way, with 0 for a null user. For example, a null user gives "0" with both
        // parts hidden; a user with rexp 35 who can exchange gives "35" with both parts shown.
        boolean expActionEnable = user != null && user.canExchangeExp();
        taskItem.enableItemActionText(expActionEnable);
        taskItem.enableItemResult(expActionEnable);
        int exp = user == null ? 0 : user.rexp;
        taskItem.resultText(String.format(getString(R.string.s_user_item_experience_exchange), "" + exp));

        // Same rule for coins: the result text always holds the coin count, or 0 for a null user,
        // but it is shown only when canShowCoin() is true.
        boolean coinActionEnable = user != null && user.canShowCoin();
        coinStoreItem.enableItemResult(coinActionEnable);
        int coin = user == null ? 0 : user.coin;
        coinStoreItem.resultText(String.format(getString(R.string.s_user_item_coin_exchange), "" + coin));

        updateXueyuanVisibility();

        // The four count texts are cleared first, so a logged-out user sees no numbers. The branch
        // below fills them only while logged in.
        orderItem.resultText("");
        followItem.resultText("");
        fansItem.resultText("");
        likedItem.resultText("");
        if (UserManager.getInstance().isLoggedIn()){
            // While logged in, a null user still formats each count as "0". The order row shows
            // followTagCnt, not an order count.
            orderItem.resultText(String.format(getString(R.string.s_user_item_order_num), user != null ? (""+user.followTagCnt) : "0"));
            followItem.resultText(String.format(getString(R.string.s_user_item_follow_num), user != null ? (""+user.followUserCnt) : "0"));
            fansItem.resultText(String.format(getString(R.string.s_user_item_fans_num), user != null ? (""+user.fansCnt) : "0"));
            likedItem.resultText(String.format(getString(R.string.s_user_item_liked_num), user != null ? (""+user.likeCnt) : "0"));
        }
    }

    /**
     * The badge is visible only when hasProfit is set and the count is above zero. The text is
     * still set when the badge is hidden, and a null stat formats as "0".
     */
    private void showMessageStat(final boolean hasProfit, final MessageStat newStat) {
        if (!viewCreated) {
            return;
        }
        if (messageItem == null) {
            return;
        }
        messageItem.enableItemMsg(hasProfit && newStat != null && newStat.count > 0);
        // Worked case: stat count 3 with hasProfit false gives the text "3" but a hidden badge. A
        // count of 0 hides the badge even when hasProfit is true.
        int count = newStat == null ? 0 : newStat.count;
        String countText = String.format(getString(R.string.s_user_item_msg_new), "" + count);
        messageItem.msgText(countText);
    }

    /**
     * Sign-in, login and info-change events redraw the rows for the given user, and logout redraws
     * them with null, which clears the counts. These handlers have no viewCreated check and depend
     * on being registered only between onViewCreated and onDestroyView.
     */
    private UserManager.UserListenerAdapter userChangeListener = new UserManager.UserListenerAdapter() {
        @Override
        public void onUserSignedIn(User user) {
            showUser(user);
        }

        @Override
        public void onUserLoggedOut() {
            showUser(null);
        }

        @Override
        public void onUserLoggedIn(User user) {
            showUser(user);
        }

        @Override
        public void onUserInfoChanged(User user) {
            showUser(user);
        }
    };

    /**
     * Only night-mode changes affect this screen, by updating the switch image. Other setting
     * changes are ignored once the view check passes.
     */
    private SettingManager.SettingListenerAdapter settingChangeListener = new SettingManager.SettingListenerAdapter() {
        @Override
        public void onNightModeChanged(Setting setting) {
            if (!viewCreated) {
                return;
            }
            nightModeItem.imageSelected(settingManager.isNightMode());
        }

        @Override
        public void onSettingChanged(Setting setting) {
            if (!viewCreated) {
                return;
            }
        }
    };

    /**
     * A refresh request from UserManager starts a new user fetch through refreshUserData.
     */
    private UserManager.RefreshListener userRefreshListener = new UserManager.RefreshListener() {
        @Override
        public void onRefresh() {
            refreshUserData();
        }
    };

    /**
     * Public entry point that asks UserManager to reload the current user.
     */
    public void refreshUserData() {
        UserManager.getInstance().refreshUser();
    }


    /**
     * Shows or hides the row together with its separator line, which is looked up in rootView on
     * each call. When shown, the row's result text comes from OptionManager.getXueyuanValue().
     * When hidden, the text is cleared and the result part is turned off.
     */
    private void updateXueyuanVisibility() {
        if (!viewCreated) {
            return;
        }

        if (OptionManager.getInstance().isXueyuanEnabled()) {
            xueyuanItem.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_life_with_xueyuan).setVisibility(View.VISIBLE);
            xueyuanItem.enableItemResult(true);
            xueyuanItem.resultText(OptionManager.getInstance().getXueyuanValue());
        } else {
            xueyuanItem.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_life_with_xueyuan).setVisibility(View.GONE);
            xueyuanItem.enableItemResult(false);
            xueyuanItem.resultText("");
        }
    }
}
