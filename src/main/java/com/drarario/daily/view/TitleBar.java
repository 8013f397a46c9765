/*
 * A title bar view that inflates a fixed layout into itself and exposes setters for the title, the
 * left and right buttons and icons, their visibility, and the background. Click handlers on the
 * child views are installed once during construction and read the listener fields only at tap
 * time, so listeners can be set or replaced later without rebinding. Title taps go to a
 * TitleClickListener, and a second tap within one second is also reported as a double click.
 * setTopicTitleBar(true) must run before setToolBarBackground or setToolBarBackgroundGradient,
 * because only it looks up the background and shadow views those two use.
 */
package com.drarario.daily.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.util.ScreenUtils;

public class TitleBar extends RelativeLayout {

    // 是否是专题下的TitleBar
    private boolean isTopicTitleBar;

    private TextView mTabTitleBar;
    private TextView mLeftTabTitleBar;
    private Button mLeftBtn;
    private TextView mRightBtn;
    private ImageView mLeftImg;
    private ImageView mRightImg;
    private View mLefBtnBox;
    private View mRightBtnBox;
    private View mBottomLine;
    /**
     * Root element inside the inflated layout; background colour and hideTitleBar act on it rather
     * than on this layout itself.
     */
    public View mRootView;
    public ImageView titleImg;
    public View titleBox;
    private View titleBarView;
    /** title bar 的背景 */
    public View toolBarBg;
    /** 沉浸式下实现阴影渐变 */
    private View shadowView;

    /**
     * Shared by the left icon, the left button and the left button box; when null, a tap on any of
     * them does nothing.
     */
    private OnClickListener mLeftClickListener;
    private OnClickListener mRightClickListener;

    /**
     * When non-null, it takes precedence over mRightClickListener for taps on the right icon only.
     */
    private OnClickListener mRightImageViewClickListener;

    private TitleClickListener mTitleClickListener;

    // double click detect
    private boolean isDoubleClick = false;
    /**
     * Counts how many times the double-click window has been armed, so a delayed reset can tell
     * whether it belongs to the latest arming.
     */
    private int doubleClickSeq = 0;

    private Context mContext;

    public interface TitleItemSource {
        int indexToId(int index);
        CharSequence getLabel(int position);
    }

    /**
     * Both methods are no-ops, so callers override only what they need; onClick runs on every
     * title tap, including the second tap of a double click.
     */
    public static class TitleClickListener implements OnClickListener {

        public void onClick(View v) {
            // Empty block
        }

        /** 双击检测 */
        public void onTitleDoubleClick(View v) {
            // Empty block
        }

    }

    /**
     * Each constructor calls initViews right after super, so the child views and their handlers
     * exist before any setter can run.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initViews();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    public TitleBar(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    /**
     * 返回 ImageView 居左
     */
    public ImageView leftImageView() {
        return mLeftImg;
    }

    /**
     * 返回 ImageView 居右
     */
    public ImageView rightImageView() {
        return mRightImg;
    }

    /**
     * 返回 TextView 居左
     */
    public TextView leftTitleTextView() {
        return mLeftTabTitleBar;
    }

    /**
     * 返回 TextView 居中
     */
    public TextView titleTextView() {
        return mTabTitleBar;
    }

    /**
     * 返回 TextView 居右
     */
    public TextView rightTextView() {
        return mRightBtn;
    }

    /**
     * The first call arms a flag and returns false; a call while it is armed clears it and returns
     * true. Each arming posts a reset one second later, but only the reset carrying the latest
     * sequence number clears the flag. Example: taps at 0 ms and 400 ms give false then true; a
     * third tap at 700 ms arms again as seq 2, the seq 1 reset at 1000 ms is ignored, and the
     * window lasts until 1700 ms.
     */
    private boolean isDoubleClick() {
        if (!isDoubleClick) {
            isDoubleClick = true;
            final int seq = ++doubleClickSeq;
            new MainThreadHandler().postDelayed(() -> {
                if (seq == doubleClickSeq) {
                    isDoubleClick = false;
                }
            }, 1000L);
            return false;
        } else {
            isDoubleClick = false;
            return true;
        }
    }

    /**
     * Clears the handlers that initViews put on the child views, so taps on them stop reaching any
     * listener; the listener fields themselves are left as they are.
     */
    public void release() {
        if (mTabTitleBar != null) {
            mTabTitleBar.setOnClickListener(null);
        }
        if (mLeftImg != null) {
            mLeftImg.setOnClickListener(null);
        }
        if (mRightImg != null) {
            mRightImg.setOnClickListener(null);
        }
        if (mRightBtn != null) {
            mRightBtn.setOnClickListener(null);
        }
        if (mRightBtnBox != null) {
            mRightBtnBox.setOnClickListener(null);
        }
        if (mLeftBtn != null) {
            mLeftBtn.setOnClickListener(null);
        }
        if (mLefBtnBox != null) {
            mLefBtnBox.setOnClickListener(null);
        }
    }

    private void initViews() {
        // With attachToRoot set to true, inflate returns this view, so titleBarView.findViewById
        // and plain findViewById search the same tree.
        titleBarView = LayoutInflater.from(mContext).inflate(R.layout.view_custom_title_bar, this, true);
        // 标题
        mTabTitleBar = (TextView) titleBarView.findViewById(R.id.title);
        // onClick fires before the double-click check, so the second tap of a pair calls both
        // onClick and onTitleDoubleClick; the check runs even when no listener is set.
        mTabTitleBar.setOnClickListener(view -> {
            if (mTitleClickListener != null) {
                mTitleClickListener.onClick(view);
            }
            if (isDoubleClick()) {
                // double click
                if (mTitleClickListener != null) {
                    mTitleClickListener.onTitleDoubleClick(view);
                }
            }
        });
        // 标题
        mLeftTabTitleBar = (TextView) titleBarView.findViewById(R.id.left_title);
        // 左侧返回图标
        mLeftImg = (ImageView) titleBarView.findViewById(R.id.back);
        // The listener field is read when the tap happens, so a later setLeftClickListener call
        // takes effect without rebinding.
        mLeftImg.setOnClickListener(view -> {
            if (mLeftClickListener != null) {
                mLeftClickListener.onClick(view);
            }
        });
        // 右侧图标
        mRightImg = (ImageView) titleBarView.findViewById(R.id.right);
        // The right text and right box forward to mRightClickListener. The right icon uses
        // mRightImageViewClickListener when set, otherwise mRightClickListener.
        mRightImg.setOnClickListener(view -> {
            if (mRightImageViewClickListener != null) {
                mRightImageViewClickListener.onClick(view);
            } else if (mRightClickListener != null) {
                mRightClickListener.onClick(view);
            }
        });
        mRightBtn = (TextView) titleBarView.findViewById(R.id.rightMenu);
        mRightBtn.setOnClickListener(view -> {
            if (mRightClickListener != null) {
                mRightClickListener.onClick(view);
            }
        });
        mRightBtnBox = findViewById(R.id.rightMenuBox);
        mRightBtnBox.setOnClickListener(view -> {
            if (mRightClickListener != null) {
                mRightClickListener.onClick(view);
            }
        });
        // The left button and its surrounding box forward to the same listener as the left icon,
        // so any of the three targets gives the same result.
        mLeftBtn = (Button) titleBarView.findViewById(R.id.leftMenu);
        mLeftBtn.setOnClickListener(view -> {
            if (mLeftClickListener != null) {
                mLeftClickListener.onClick(view);
            }
        });
        mLefBtnBox = findViewById(R.id.leftMenuBox);
        mLefBtnBox.setOnClickListener(view -> {
            if (mLeftClickListener != null) {
                mLeftClickListener.onClick(view);
            }
        });
        // title bar根元素
        mRootView = findViewById(R.id.common_title_bar_root);
        // 底部线条
        mBottomLine = findViewById(R.id.category_line);

        // title icon image
        titleBox = findViewById(R.id.title_box);
        titleImg = (ImageView) findViewById(R.id.title_img);
    }

    /**
     * 适配 沉浸式下 TitleBar
     */
    private void adapterTopicTitleBar() {
        // title bar height
        int titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_title_bar_height);
        // scanForActivity unwraps ContextWrapper layers, because the view may have been built with
        // a wrapped context rather than the activity itself.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(scanForActivity(getContext()));
        // 实际高度需要加上 title bar height
        int barHeight = titleBarHeight + statusBarHeight;
        // title bar background
        toolBarBg = titleBarView.findViewById(R.id.tool_bar_bg);
        ViewGroup.LayoutParams layoutParams = toolBarBg.getLayoutParams();
        layoutParams.height = barHeight;
        // Setting the params again, after changing their height in place, is what lets the view
        // pick up the new height.
        toolBarBg.setLayoutParams(layoutParams);
        // shadow view
        shadowView = titleBarView.findViewById(R.id.shadow_view);
        ViewGroup.LayoutParams shadowParams = shadowView.getLayoutParams();
        shadowParams.height = barHeight;
        shadowView.setLayoutParams(shadowParams);
    }

    /**
     * 设置是否是 专题下 TitleBar
     */
    public void setTopicTitleBar(boolean isTopic) {
        this.isTopicTitleBar = isTopic;
        // Passing false only records the flag; a bar already adapted keeps its enlarged background
        // and shadow heights.
        if (this.isTopicTitleBar) {
            adapterTopicTitleBar();
        }
    }

    /**
     * 显示 标题 icon
     * 
     * @param isShow
     *            : true: show, false: hide
     */
    public void setTitleImageIsShow(boolean isShow) {
        if (isShow) {
            titleImg.setVisibility(View.VISIBLE);
        } else {
            titleImg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置背景颜色
     */
    public void background(int resId) {
        // Takes a colour resource id and resolves it; backgroundSkin takes an already resolved
        // colour value instead.
        mRootView.setBackgroundColor(getResources().getColor(resId));
    }

    /**
     * 设置皮肤背景颜色
     */
    public void backgroundSkin(int colorValue) {
        mRootView.setBackgroundColor(colorValue);
    }

    /**
     * 底部线条是否显示
     */
    public void bottomLineEnable(boolean enable) {
        mBottomLine.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        mTabTitleBar.setText(title);
    }

    /**
     * 设置标题颜色
     */
    public void setTitleColor(int colorRes) {
        // colorRes is a resource id resolved here, unlike setTitleSkinColor, which takes a colour
        // value directly.
        mTabTitleBar.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * 设置标题大小
     */
    public void setTitleSize(float titleSize) {
        mTabTitleBar.setTextSize(titleSize);
    }

    /**
     * 设置皮肤标题颜色
     */
    public void setTitleSkinColor(int colorValue) {
        mTabTitleBar.setTextColor(colorValue);
    }

    /**
     * 设置标题
     */
    public void setLeftTitle(String title) {
        mLeftTabTitleBar.setText(title);
    }

    /**
     * 设置标题颜色
     */
    public void setLeftTitleColor(int colorRes) {
        mLeftTabTitleBar.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * 设置皮肤标题颜色
     */
    public void setLeftTitleSkinColor(int colorValue) {
        mLeftTabTitleBar.setTextColor(colorValue);
    }

    /**
     * 隐藏
     */
    public void hide() {
        // Changes the visibility of this whole view, whereas hideTitleBar only hides the inner
        // root and leaves this view's own visibility unchanged.
        this.setVisibility(View.GONE);
    }

    /**
     * 显示
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * 使整个TitleBar不可见
     */
    public void hideTitleBar() {
        mRootView.setVisibility(View.GONE);
    }

    /** 设置工具栏背景 */
    public void setToolBarBackground(Drawable toolBarBg) {
        // Also gives the shadow view a fixed colour; both views exist only after
        // setTopicTitleBar(true).
        this.toolBarBg.setBackgroundDrawable(toolBarBg);
        shadowView.setBackgroundColor(Color.parseColor("#50000000"));
    }

    /** 设置 透明渐变 */
    public void setToolBarBackgroundGradient(float alpha) {
        // The input is doubled, so the bar reaches full opacity when alpha reaches 0.5; for
        // example 0.2 becomes 0.4 for both the background and the shadow.
        toolBarBg.setAlpha(2f * alpha);
        shadowView.setAlpha(2f * alpha);
    }

    /** 设置左右按钮是否显示 */
    public void setButtonEnable(boolean leftBtnEnable, boolean rightBtnEnable) {
        // The left side toggles only the icon, not the left button. The right side toggles the
        // text and its box but not the right icon. INVISIBLE keeps the space the views take up in
        // the layout.
        if (leftBtnEnable) {
            mLeftImg.setVisibility(View.VISIBLE);
        } else {
            mLeftImg.setVisibility(View.INVISIBLE);
        }
        if (rightBtnEnable) {
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtnBox.setVisibility(View.VISIBLE);
        } else {
            mRightBtn.setVisibility(View.INVISIBLE);
            mRightBtnBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 左侧按钮
     * 
     * @param resId
     *            左侧按钮背景
     * @param text
     *            显示的 text
     */
    public void setLeftButtonRes(int resId, String text) {
        // 隐藏左侧图标
        mLeftImg.setVisibility(View.INVISIBLE);

        // Zero or a negative id counts as no background and falls back to the transparent
        // drawable; the same rule applies to the right button and right icon setters.
        if (resId > 0) {
            mLeftBtn.setBackgroundResource(resId);
        } else {
            mLeftBtn.setBackgroundResource(R.drawable.transparent);
        }
        mLeftBtn.setText(text);
    }

    /**
     * 更换左侧图标
     */
    public void setLeftImageRes(int resId) {
        mLeftImg.setImageResource(resId);
    }

    /**
     * 设置左侧Image背景drawable
     */
    public void setLeftImageDrawable(Drawable drawable) {
        if (drawable != null) {
            mLeftImg.setImageDrawable(drawable);
        } else {
            mLeftImg.setImageResource(R.drawable.transparent);
        }
    }

    public void setLeftButtonTextColor(int resId) {
        mLeftBtn.setTextColor(getResources().getColor(resId));
    }

    /**
     * 右侧按钮
     */
    public void setRightButtonRes(int resId, String text) {
        if (resId > 0) {
            mRightBtn.setBackgroundResource(resId);
        } else {
            mRightBtn.setBackgroundResource(R.drawable.transparent);
        }
        mRightBtn.setText(text);
    }

    /**
     * Sets only the selected state; any change in how the button looks comes from whatever
     * state-dependent resources it uses.
     */
    public void setRightResource(boolean black) {
        mRightBtn.setSelected(black);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightBtn.setVisibility(visibility);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftBtn.setVisibility(visibility);
    }

    public void setRightButtonText(String btnText) {
        mRightBtn.setText(btnText);
    }

    public void setRightButtonTextColor(int color) {
        mRightBtn.setTextColor(color);
    }

    public void setRightButtonTextSize(float size) {
        mRightBtn.setTextSize(size);
    }

    public void setRightButtonTextPadding(int left, int top, int right, int bottom) {
        mRightBtn.setPadding(left, top, right, bottom);
    }

    /**
     * 更换右侧图标
     */
    public void setRightImageRes(int resId) {
        if (resId > 0) {
            mRightImg.setImageResource(resId);
        } else {
            mRightImg.setImageResource(R.drawable.transparent);
        }
    }

    /**
     * 设置右侧按钮背景图片
     */
    public void setRightImageDrawable(Drawable drawable) {
        if (drawable != null) {
            mRightImg.setImageDrawable(drawable);
        } else {
            mRightImg.setImageResource(R.drawable.transparent);
        }
    }

    /**
     * 设置右侧图标图片
     */
    public void setRightImageBackground(int resId) {
        if (resId > 0) {
            // A positive id is resolved through the skin theme manager rather than the app
            // resources, so the icon follows the active skin.
            mRightImg.setImageDrawable(skin.loader.lib.core.manager.ThemeColors.getInstance().getDrawable(resId));
        } else {
            mRightImg.setImageResource(R.drawable.transparent);
        }
    }

    /**
     * 设置左侧按钮的点击事件
     */
    public void setLeftClickListener(OnClickListener clickListener) {
        // Stored rather than attached, because the handlers from initViews read this field on each
        // tap.
        mLeftClickListener = clickListener;
    }

    /**
     * 设置右侧按钮的点击事件
     */
    public void setRightClickListener(OnClickListener clickListener) {
        mRightClickListener = clickListener;
    }

    /**
     * 设置右侧图标的点击事件
     */
    public void setRightImageViewClickListener(OnClickListener clickListener) {
        mRightImageViewClickListener = clickListener;
    }

    /** 设置 mRightImg 可见性 */
    public void setRightImageViewVisibility(int viewAble) {
        mRightImg.setVisibility(viewAble);
    }

    /**
     * 设置 Title 点击事件
     */
    public void setTitleClickListener(TitleClickListener clickListener) {
        mTitleClickListener = clickListener;
    }

    /**
     * Scan for an activity in a {@link Context} chain. Returns <code>null</code> if the chain does not contain an
     * <code>Activity</code>
     * 
     * @param cont
     *            The context to be scanned
     * @return the <code>Activity</code> found or else <code>null</code>
     */
    private static Activity scanForActivity(Context cont) {
        // Walks the getBaseContext chain recursively until it finds an Activity or reaches a
        // context that is not a wrapper.
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        return null;
    }
}
