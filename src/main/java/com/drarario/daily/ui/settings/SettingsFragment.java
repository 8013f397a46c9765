/*
 * Builds the settings screen. createContentView inflates the layout and wires each row: cache
 * clearing, automatic danmaku, gender, version with update check, avatar change, nickname and
 * logout. onViewCreated registers a settings listener, starts a background update check and fills
 * in the user header, and onDestroyView and onDestroy undo that. Switch rows change stored
 * settings through SettingManager, and their images are redrawn from settingListener when a stored
 * value changes. Click handlers check the inherited viewCreated flag, so nothing runs against a
 * view that is not ready.
 */
package com.drarario.daily.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.auth.AuthProvider;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.setting.Setting;
import com.drarario.daily.logic.setting.SettingManager;
import com.drarario.daily.logic.setting.UpdateChecker;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.view.SettingsItemView;

/**
 * 设置界面
 *
 */
public class SettingsFragment extends SlidingBackFragment {
    /**
     * Also passed to AppNavigator.startAlbumListFrom as the caller tag.
     */
    private final static String TAG = SettingsFragment.class.getSimpleName();

    private TextView userNameView;
    private TextView loginTypeView;
    private ImageView avatarView;
    /**
     * The row views below are kept as fields because listeners and refreshLoginState use them
     * after createContentView has returned.
     */
    private SettingsItemView danmakuItem;
    private SettingsItemView sexItem;
    private SettingsItemView appVersionItem;
    private TextView logoutView;
    private View loginBox;

    /**
     * Set in onCreate, before any view exists; the row listeners read and write settings through
     * it.
     */
    private SettingManager settings;

    /**
     * The default avatar is shown both while the user's avatar loads and when loading fails.
     */
    private DisplayOptions avatarOptions = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.avatar_default_170).setFailResId(R.drawable.avatar_default_170).build();

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public SettingsFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);

        settings = SettingManager.getInstance();

    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);

        // Inflated without a parent, so layout parameters on the layout's root are not applied
        // here.
        View view = layoutInflater.inflate(R.layout.fragment_settings, null);
        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        loginTypeView = (TextView) view.findViewById(R.id.user_login_type);

        /* 缓存清理 */
        SettingsItemView userCacheItem = (SettingsItemView) view.findViewById(R.id.user_cache_clean);
        userCacheItem.enableAll(false);
        userCacheItem.icon(R.drawable.ic_setting_cache_clear).itemText(getString(R.string.s_user_cache_clean));
        userCacheItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemClick(View view) {
                DialogUtils.showSimpleAlertDialog(activity, 2, getString(R.string.s_dialog_cache_clean), true,
                        new DialogUtils.DialogButtonListener() {

                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                // Image shape caches are cleared in memory and on disk, and the
                                // image memory cache is emptied at once. The post cache clears
                                // separately and reports through onClear.
                                ImageShapes.clearMemory();
                                ImageShapes.clearDisk();
                                ImageCacheManager.clearMemoryCache();
                                PostCacheManager.getInstance().clearCache(new PostCacheManager.CacheClearListener() {
                                    @Override
                                    public void onClear(boolean success) {
                                        // The main task is rerun only when AppConfig.enabled is
                                        // set and the post cache reports success; a failed clear
                                        // does nothing more.
                                        if (AppConfig.enabled && success) {
                                            AppNavigator.runMainTaskOne();
                                        }
                                    }
                                });
                                // The done toast is shown right away, before onClear has reported,
                                // so it appears even if the post cache clear later fails.
                                ToastUtil.show(getString(R.string.s_user_cache_clean_done));
                            }

                            @Override
                            public void onNegativeClick(Dialog dialog) {

                            }

                            @Override
                            public void onNeutralClick(Dialog dialog) {

                            }
                        });
            }
        });

        /* 弹幕设置 */
        danmakuItem = (SettingsItemView) view.findViewById(R.id.auto_danmaku);
        danmakuItem.enableAll(false);
        danmakuItem.enableArrow(false);
        danmakuItem.icon(R.drawable.ic_setting_danmaku).itemText(getString(R.string.s_user_danmaku_auto));
        danmakuItem.enableItemActionImage(true).actionImage(R.drawable.drawable_push_switch);
        danmakuItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemSwitch(View view) {
                if (viewCreated) {
                    boolean isAutoDanmaku = settings.isAutoDanmaku();
                    // Only the stored value flips here; the switch image is redrawn from settings
                    // in settingListener.onAutoDanmakuChanged, not by this handler.
                    settings.setAutoDanmaku(!isAutoDanmaku);
                }
            }
        });
        // Starts the switch from the stored value, for example selected when automatic danmaku is
        // on.
        danmakuItem.imageSelected(settings.isAutoDanmaku());

        /* 性别设置 */
        sexItem = (SettingsItemView) view.findViewById(R.id.user_sex);
        sexItem.enableAll(false);
        sexItem.enableArrow(false);
        sexItem.icon(R.drawable.ic_setting_sex).itemText(getString(R.string.s_user_sex));
        sexItem.enableItemActionImage(true).actionImage(R.drawable.drawable_setting_sex_switch);
        sexItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemSwitch(View view) {
                if (viewCreated) {
                    // male is the value after the toggle. If the stored setting is male, male
                    // becomes false and the text for 0 is sent.
                    final boolean male = !settings.isMale();
                    String gender = settings.sexTextOf(male ? 1 : 0);
                    UserManager.getInstance().updateGender(true, gender, new InteractionManager.ActionCallback() {
                        @Override
                        public void onResult(boolean ret) {
                            if (ret) {
                                // The local setting changes only after the update reports success.
                                // On failure both the setting and the switch image stay as before,
                                // since the image is redrawn only in onSexChanged.
                                settings.setSex(male);
                            }
                        }

                    });
                }
            }
        });
        sexItem.imageSelected(settings.isMale());

        /* app版本 */
        appVersionItem = (SettingsItemView) view.findViewById(R.id.user_app_version);
        appVersionItem.enableAll(false);
        appVersionItem.enableArrow(false);
        appVersionItem.icon(R.drawable.ic_setting_version).itemText(getString(R.string.s_user_app_version));
        // The current version name is shown as the result. The prepared new-version message
        // appears only once the update check in onViewCreated calls enableItemMsg(true).
        appVersionItem.enableItemResult(true).resultText(AppInfo.getVersionName());
        appVersionItem.msgBackground(R.drawable.drawable_background_blue);
        appVersionItem.msgText(getString(R.string.s_setting_has_version));
        appVersionItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemClick(View view) {
                if (viewCreated) {
                    ToastUtil.show(getString(R.string.s_dialog_check_update));
                    if (activity != null) {
                        // A manual check passes no callback, so it does not change the new-version
                        // badge; the toast above is shown before the check starts.
                        UpdateChecker.getInstance().checkUpdate(activity, false, false, 100L, null);
                    }
                }
            }
        });

        /* 更换头像 */
        SettingsItemView userAccountIconItem = (SettingsItemView) view.findViewById(R.id.user_account_icon);
        userAccountIconItem.enableAll(false);
        userAccountIconItem.icon(R.drawable.ic_setting_account_modify_user_icon).itemText(getString(R.string.s_user_item_icon));
        userAccountIconItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemClick(View view) {
                if (viewCreated) {
                    // Builds a camera configuration marked as coming from the user avatar and set
                    // to return to the main UI, then opens the album list with it.
                    Configuration.Builder b = PublishDispatcher.getInstance().newConfigurationBuilder();
                    b.setCameraFrom(Configuration.FROM_USER_AVATAR).setTargetUIBack(Configuration.UIFSMain);
                    final Configuration config = b.build();
                    AppNavigator.startAlbumListFrom(getActivity(), config, TAG);
                }
            }
        });

        /* 修改昵称 */
        SettingsItemView userAccountModifyItem = (SettingsItemView) view.findViewById(R.id.user_account_modify);
        userAccountModifyItem.enableAll(false);
        userAccountModifyItem.icon(R.drawable.ic_setting_account_modify_name_icon).itemText(getString(R.string.s_user_item_nick_name));
        userAccountModifyItem.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
            @Override
            public void onItemClick(View view) {
                // Nothing happens when no user is loaded, since the rename screen is given the
                // current user.
                if (viewCreated && UserManager.getInstance().getUser() != null) {
                    AppNavigator.showUserModifyName(UserManager.getInstance().getUser());
                }
            }
        });

        /* 注销 */
        logoutView = (TextView) view.findViewById(R.id.logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewCreated) {
                    String title = getString(R.string.s_dialog_exit);
                    String message = getString(R.string.s_user_app_logout);
                    String buttonTextNagative = getString(R.string.s_opera_item_cancel);
                    // Logout is wired to the neutral callback, whose button buttonId 2 hides, so
                    // the shown positive button runs it too.
                    DialogUtils.showAlertDialogWithButtons(activity, 2, title, message, "", buttonTextNagative, true, new DialogUtils.DialogButtonListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            onNeutralClick(dialog);
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog) {

                        }

                        @Override
                        public void onNeutralClick(Dialog dialog) {
                            // After logging out, refreshLoginState updates the logout button, the
                            // login box and the header to what UserManager now reports.
                            UserManager.getInstance().logout();
                            refreshLoginState();
                        }
                    });
                }
            }
        });
        logoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Builds a three-line text with package name, version name and channel, shown in a
                // dialog with no button listener.
                StringBuilder sb = new StringBuilder();
                sb.append("包名: " + AppInfo.getPackageName()).append("\n");
                sb.append("版本号: " + AppInfo.getVersionName()).append("\n");
                sb.append("渠道号: " + AppInfo.getChannel()).append("\n");
                DialogUtils.showAlertDialogWithButtons(activity, 1, sb.toString(), "", "", "", true, null);
                // Returning true consumes the long press, so the logout click listener does not
                // also fire.
                return true;
            }
        });

        loginBox = view.findViewById(R.id.login_box);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar.setTitle("设置");

        // Registered here and removed in onDestroyView, so the listener is active only while a
        // view exists.
        SettingManager.getInstance().addListener(settingListener);

        // 刷新更新状态
        UpdateChecker.getInstance().checkUpdate(activity, false, true, 100L, new UpdateChecker.UpdateCallback() {
            @Override
            public void onResult(boolean hasUpdate) {
                // The result can arrive after onDestroyView has nulled appVersionItem or cleared
                // viewCreated; both checks drop such a late result.
                if (viewCreated && appVersionItem != null) {
                    appVersionItem.enableItemMsg(hasUpdate);
                }
            }
        });

        // Fills the header from UserManager and needs the views found in createContentView, so it
        // runs only after the view exists.
        refreshLoginState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // settingListener is kept until onDestroy, so a view created again registers the same
        // listener.
        SettingManager.getInstance().removeListener(settingListener);
        // Clearing the field makes any update result that comes back later hit the null check in
        // onViewCreated's callback.
        if (isNotNull(appVersionItem)) {
            appVersionItem = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled only here, after the view is gone; removeListener in onDestroyView has already
        // run for the last view.
        if (isNotNull(settingListener)) {
            settingListener = null;
        }
    }

    @Override
    protected void loadData2() {

    }

    /**
     * When no one is logged in, the logout button stays in the layout as INVISIBLE. The login box,
     * driven by the inherited isUserLogin, is removed with GONE.
     */
    private void refreshLoginState() {
        UserManager um = UserManager.getInstance();
        logoutView.setVisibility(um.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
        loginBox.setVisibility(isUserLogin() ? View.VISIBLE : View.GONE);
        // Loads the avatar with avatarOptions, so the default image shows while loading and on
        // failure.
        ImageCacheManager.displayImage(um.getAvatar(), avatarView, avatarOptions);
        userNameView.setText(um.getDisplayName());
        loginTypeView.setText(AuthProvider.getLabel(um.getLoginType()));
    }

    /**
     * Only automatic danmaku and gender changes redraw a row, each from the current stored value;
     * the general and night mode callbacks do nothing. Each handler checks viewCreated, so no row
     * is touched without a view.
     */
    private SettingManager.SettingListenerAdapter settingListener = new SettingManager.SettingListenerAdapter() {

        @Override
        public void onAutoDanmakuChanged(Setting setting) {
            if (viewCreated) {
                danmakuItem.imageSelected(settings.isAutoDanmaku());
            }
        }

        @Override
        public void onSettingChanged(Setting setting) {
            if (viewCreated) {
                // do nothing!
            }
        }

        @Override
        public void onSexChanged(Setting setting) {
            if (viewCreated) {
                sexItem.imageSelected(settings.isMale());
            }
        }

        @Override
        public void onNightModeChanged(Setting setting) {
            if (viewCreated) {
                // do nothing!
            }
        }

    };
}
