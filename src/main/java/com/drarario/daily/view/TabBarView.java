/*
 * A bottom tab bar that inflates five labelled tabs plus a camera tab, hides camera, video and
 * publish, and reports taps to one OnTabItemClickListener. Every tab tap first marks that tab
 * selected through setTabSelected, which records the index in the static mSelectedTabIndex. It
 * then calls onTabClick, and calls onTabDoubleClick when isDoubleClick finds a second tap on the
 * same tab within 1000 ms. The double-tap state lives in lastIndex, isDoubleClick and resetToken,
 * and a delayed runnable clears it. showTabMessageTip toggles message tips, but only on the home
 * and user tabs.
 */
package com.drarario.daily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.util.Logger;

/**
 * 底部Tab导航条容器
 */
public class TabBarView extends RelativeLayout {
    private static final String TAG = "TabBarView";

    // 上下文
    private Context mContext;
    // 当前选中的Tab
    public static int mSelectedTabIndex = 0;

    // 发现Tab(第一个Tab)
    private TabView mTabMaterial;
    // 首页Tab
    public TabView mTabHome;
    // 我的Tab
    private TabView mTabUser;

    // 视频Tab
    private TabView mTabVideo;
    // 拍摄Tab(隐藏)
    private TabView mTabCamera;
    // 发布Tab(隐藏)
    private TabView mTabPublish;

    // tab item click listener
    private OnTabItemClickListener mTabItemClickListener;

    /**
     * 构造函数
     * @param context 上下文
     */
    public TabBarView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     */
    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 默认样式
     */
    @SuppressLint("NewApi")
    public TabBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // getContext() returns the same context stored in mContext, so either works here.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.view_tab_navigation, this, true);

        mTabHome = (TabView) view.findViewById(R.id.main_tab_home);
        mTabHome.setIcon(R.drawable.drawable_tab_home);
        mTabHome.setTitle(getResources().getString(R.string.s_tab_main_home));
        mTabHome.setTextColor(R.color.color_tab_item_main_text_color);
        mTabHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order per tap: the selection is updated, then onTabClick fires, then the
                // double-tap check runs. On a double tap the listener therefore receives
                // onTabClick followed by onTabDoubleClick for the same index.
                setTabSelected(TabIndex.HOME);
                if (mTabItemClickListener != null) {
                    mTabItemClickListener.onTabClick(TabIndex.HOME);
                }
                
                // isDoubleClick is evaluated even when no listener is set, so tap state still
                // advances without one.
                if (isDoubleClick(TabIndex.HOME) && mTabItemClickListener != null) {
                    mTabItemClickListener.onTabDoubleClick(TabIndex.HOME);
				}
            }
        });

        mTabVideo = (TabView) view.findViewById(R.id.main_tab_video);
        mTabVideo.setIcon(R.drawable.drawable_tab_video);
        mTabVideo.setTitle(getResources().getString(R.string.s_tab_main_video));
        mTabVideo.setTextColor(R.color.color_tab_item_main_text_color);
        mTabVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(TabIndex.VIDEO);
                if (mTabItemClickListener != null) {
                    mTabItemClickListener.onTabClick(TabIndex.VIDEO);
                }
                if (isDoubleClick(TabIndex.VIDEO) && mTabItemClickListener != null) {
                    mTabItemClickListener.onTabDoubleClick(TabIndex.VIDEO);
				}
            }
        });
        
        mTabPublish = (TabView) view.findViewById(R.id.main_tab_publish);
        mTabPublish.setIcon(R.drawable.drawable_tab_publish);
        mTabPublish.setTitle(getResources().getString(R.string.s_tab_main_photo));
        mTabPublish.setTextColor(R.color.color_tab_item_main_text_color);
        mTabPublish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(TabIndex.PUBLISH);
                if (mTabItemClickListener != null) {
                    mTabItemClickListener.onTabClick(TabIndex.PUBLISH);
                }
                if (isDoubleClick(TabIndex.PUBLISH) && mTabItemClickListener != null) {
                    mTabItemClickListener.onTabDoubleClick(TabIndex.PUBLISH);
				}
            }
        });

        mTabMaterial = (TabView) view.findViewById(R.id.main_tab_material);
        mTabMaterial.setIcon(R.drawable.drawable_tab_discover);
        mTabMaterial.setTitle(getResources().getString(R.string.s_tab_main_discover));
        mTabMaterial.setTextColor(R.color.color_tab_item_main_text_color);
        mTabMaterial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(TabIndex.MATERIAL);
                if (mTabItemClickListener != null) {
                    mTabItemClickListener.onTabClick(TabIndex.MATERIAL);
                }
                if (isDoubleClick(TabIndex.MATERIAL) && mTabItemClickListener != null) {
                    mTabItemClickListener.onTabDoubleClick(TabIndex.MATERIAL);
				}
            }
        });

        // 我的Tab
        mTabUser = (TabView) view.findViewById(R.id.main_tab_user);
        mTabUser.setIcon(R.drawable.drawable_tab_me);
        mTabUser.setTitle(getResources().getString(R.string.s_tab_main_me));
        mTabUser.setTextColor(R.color.color_tab_item_main_text_color);
        mTabUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(TabIndex.USER);
                if (mTabItemClickListener != null) {
                    mTabItemClickListener.onTabClick(TabIndex.USER);
                }
                if (isDoubleClick(TabIndex.USER) && mTabItemClickListener != null) {
                    mTabItemClickListener.onTabDoubleClick(TabIndex.USER);
				}
            }
        });
        
        
        // 拍摄Tab
        mTabCamera = (TabView) view.findViewById(R.id.main_tab_camera);
        // 隐藏
        mTabCamera.setVisibility(View.GONE);
        // These tabs are hidden only after their listeners are set up, so showing them again from
        // code would make them clickable at once.
        mTabVideo.setVisibility(View.GONE);
        mTabPublish.setVisibility(View.GONE);
    }

    /**
     * 显示当前选中的Tab
     * @param index Tab索引号
     */
    public void setTabSelected(int index) {
        // Each case sets one tab selected and clears the others; mTabCamera takes part in none of
        // the cases.
        switch (index) {
            // 发现
            case TabIndex.MATERIAL:
                mTabMaterial.setTabSelected(true);
                mTabHome.setTabSelected(false);
                mTabVideo.setTabSelected(false);
                mTabUser.setTabSelected(false);
                mTabPublish.setTabSelected(false);
                mSelectedTabIndex = index;
                break;

            case TabIndex.HOME:
                mTabHome.setTabSelected(true);
                mTabVideo.setTabSelected(false);
                mTabUser.setTabSelected(false);
                mTabPublish.setTabSelected(false);
                mTabMaterial.setTabSelected(false);
                mSelectedTabIndex = index;
                break;

            case TabIndex.USER:
                mTabUser.setTabSelected(true);
                mTabHome.setTabSelected(false);
                mTabVideo.setTabSelected(false);
                mTabPublish.setTabSelected(false);
                mTabMaterial.setTabSelected(false);
                mSelectedTabIndex = index;
                break;
            case TabIndex.VIDEO:
                mTabVideo.setTabSelected(true);
                mTabHome.setTabSelected(false);
                mTabUser.setTabSelected(false);
                mTabPublish.setTabSelected(false);
                mTabMaterial.setTabSelected(false);
                mSelectedTabIndex = index;
                break;
            case TabIndex.PUBLISH:
            	mTabPublish.setTabSelected(true);
            	mTabHome.setTabSelected(false);
                mTabVideo.setTabSelected(false);
                mTabUser.setTabSelected(false);
                mTabMaterial.setTabSelected(false);
                mSelectedTabIndex = index;
            // An index outside 0 to 4 changes no tab and leaves mSelectedTabIndex as it was; only
            // the log line below runs.
            default:
                break;
        }

        // Log
        Logger.debug(TAG, "Unselected tab index <===> " + index);
    }

    public void showTabMessageTip(int tabIndex, boolean isShow) {
        // MATERIAL and any unknown index are ignored, so only HOME and USER can show or hide a
        // tip.
        switch (tabIndex) {
            // 发现(第一个Tab)
            case TabIndex.MATERIAL:
                // Do nothing
                break;
            // 首页
            case TabIndex.HOME:
                mTabHome.showMessageTip(isShow);
                break;
            // 我的
            case TabIndex.USER:
                mTabUser.showMessageTip(isShow);
                break;
            default:
                break;
        }

        // Log
        Logger.debug(TAG, "showTabMessageTip tab index <===> " + tabIndex);
    }
    
    /**
     * -11 is the sentinel for no tab waiting for a second tap.
     */
    private int lastIndex = -11;
    /**
     * True while a first tap is waiting for its second tap within the 1000 ms window.
     */
    private boolean isDoubleClick = false;
    // Counts arming taps; only the reset posted by the latest arming tap takes effect.
    private int resetToken = 0;
    
    /**
     * Returns true only for the second of two taps on the same tab before the reset fires. For
     * example, tapping HOME arms it with lastIndex 1 and returns false, and a second HOME tap
     * within 1000 ms returns true. A third tap after that arms again rather than counting as
     * another double tap.
     */
    private boolean isDoubleClick(int index) {
    	// 两次点击的tab不同时，重置当前click状态
    	if (lastIndex != -11 && lastIndex != index) {
    		isDoubleClick = false;
    		lastIndex = -11;
    	}
    	
    	if (isDoubleClick) {
    		// Disarming here stops three quick taps from reporting two double taps; lastIndex
    		// stays set until the pending reset runs.
    		isDoubleClick = false;
    		return true;
    	} else {
    		lastIndex = index;
    		isDoubleClick = true;
    		// Each arming tap gets a new token. For example, tapping HOME, HOME again, then HOME a
    		// third time within 1000 ms arms twice with tokens 1 and 2, so the reset carrying
    		// token 1 finds resetToken at 2 and is skipped.
    		final int token = ++resetToken;
    		// 1000ms后重置当前状态
    		MainThreadHandler handler = new MainThreadHandler();
        	// Each arming tap posts its own reset; a reset posted by an earlier arming tap does
        	// nothing once a later tap has armed again.
        	handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				// A stale reset must not clear a newer arming, or a valid second tap that
    				// comes just after the older reset would be lost.
    				if (token != resetToken) {
    					return;
    				}
    				isDoubleClick = false;
    				lastIndex = -11;
    			}
    		}, 1000L);
    	}
    	// A first tap and a cross-tab tap both end here as a single tap.
    	return false;
    }
    

    /**
     * 标识各个Tab的顺序
     */
    public static class TabIndex {
        // 首页
        public static final int HOME = 1;
        // 发现
        public static final int MATERIAL = 0;
        // 用户
        public static final int USER = 2;

        // 发布
        public static final int PUBLISH = 4;
        // 视频
        public static final int VIDEO = 3;
    }

    /**
     * 底部Tab列表点击事件接口
     */
    public interface OnTabItemClickListener {
        /**
         * Called on every tab tap after the selection has already been updated.
         */
        void onTabClick(int tabIndex);
        
        /**
         * Called after onTabClick on the second tap of a pair.
         */
        void onTabDoubleClick(int tabIndex);
    }

    /**
     * 设置底部Tab列表点击事件监听
     */
    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        // Holds one listener; a later call replaces it, and passing null stops both callbacks.
        this.mTabItemClickListener = listener;
    }

}
