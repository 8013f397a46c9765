/*
 * Shows a checkbox for AppConfigManager's config-enabled flag and a save button. Toggling the
 * checkbox only changes the in-memory configEnabled field. Nothing is stored until save is
 * clicked. Save logs the user out, writes the flag and then tears the app down through
 * FSApplication.exitApp.
 */
package com.drarario.daily;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.logic.account.UserManager;

public class ConfigurationFragment extends SlidingBackFragment {
    private CheckBox enableCheckBox;
    private TextView usingLabel;
    
    /**
     * Holds the pending choice between checkbox toggles and the save click. It is seeded from
     * AppConfigManager in createContentView, so toggling without saving leaves the stored value
     * unchanged.
     */
    boolean configEnabled = false;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the fragment for options-menu callbacks before the base onCreate runs.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);
        
        // The layout is inflated with a null parent, so the root's layout_* attributes have no
        // container to resolve against; the base createContentView is still called first.
        View view = layoutInflater.inflate(R.layout.fragment_configuration, null);
        
        usingLabel = (TextView)view.findViewById(R.id.fs_config_using);
        
        enableCheckBox = (CheckBox)view.findViewById(R.id.fs_configuration);
        // The stored flag is read and applied with setChecked before the listener is attached, so
        // this initial value does not pass through onCheckedChanged.
        configEnabled =AppConfigManager.getInstance().isConfigEnabled();
        enableCheckBox.setChecked(configEnabled);
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                configEnabled = isChecked;
            }
            
        });
        
        view.findViewById(R.id.fs_config_save).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Order: the user is logged out and the chosen flag is saved before exitApp
                // finishes all activities and releases the shared managers.
                UserManager.getInstance().logout();
                AppConfigManager.getInstance().setConfigEnabled(configEnabled);
                FSApplication.exitApp();
                
                MainThreadHandler handler = new MainThreadHandler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                },600);
                
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar.setButtonEnable(Boolean.TRUE, Boolean.FALSE);
        titleBar.setTitle(getResources().getString(R.string.s_configuration));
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
}
