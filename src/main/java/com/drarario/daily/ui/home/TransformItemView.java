/*
 * Provides the shared frame for a feed item: each constructor inflates a container layout into
 * this RelativeLayout. It then hides the side stubs and header underline, shows the bottom spacer
 * and divider, and inserts the subclass's optional header view and its content view from
 * initView(). setData stores the Transform and recolours the visible stubs and, if enabled, the
 * root background by resolving colour resource names through ThemeColors. UI type, read source and
 * subscribe source setters are forwarded to the above-header view when one exists. Helpers format
 * read and play counts into a compact K form and send image requests through ImageLoader2 with one
 * reused DisplayConfig.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.ImageLoader2.DisplayConfig;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import in.srain.cube.image.ImageLoader;
import skin.loader.lib.core.manager.ThemeColors;

public abstract class TransformItemView extends RelativeLayout {

    protected Context mContext = null;

    /**
     * Runs while this base class initialises its fields, so an override of placeholderImage()
     * executes before the subclass's own fields are set and must not depend on them; the loading
     * and failure resources of mDisplayConfig and options are fixed from this value once per
     * instance.
     */
    private int holder = placeholderImage();
    private final int mode = 1;
    protected DisplayConfig mDisplayConfig = new DisplayConfig(mode, holder, holder);
    protected DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(holder).setLoadingResId(holder)
            .build();

    protected View mItemViewContainer = null;
    protected View mItemViewHeader = null;
    protected View mItemViewLineBottom = null;
    protected View mItemViewSpaceBottom = null;
    protected View mItemViewStubLeft = null;
    protected View mItemViewStubRight = null;
    protected Transform mItemTransform = null;
    protected String mUIType = null;

    protected OnItemViewClickListener mOnItemViewClickListener = null;
    /**
     * Shared by getReadText and getExpireTime; the pattern "#" keeps no fraction digits, and
     * HALF_UP is set again before each K format.
     */
    private DecimalFormat mReadFormat = new DecimalFormat("#");
    protected String mReadFrom = null;
    protected String mSubsFrom = null;
    /**
     * While false, setItemRootViewBackgroundColor ignores every colour name; the constructor sets
     * it false again, so a subclass must enable it before setData for a root colour to show.
     */
    protected boolean mItemRootViewBackgroundEnable = false;
    protected View mItemViewRoot = null;
    // 是否允许设置不感兴趣选项
    protected boolean mUnInterestReportEnable = false;

    /**
     * 作者、 订阅、 文章列表中， 头盔部分显示的内容类型
     */
    protected int mItemAboveHeadType = 2;
    protected TransformItemAboveHeader mItemViewAboveHeader = null;
    /**
     * 主页（订阅、频道）主题推荐列表中，是否显示“已订阅”按钮
     */
    protected boolean mAboveHeaderTopicWithSubscribeView = true;

    protected View mItemHeaderViewLineBottom = null;

    /**
     * Each constructor records the context first because onCreateItemViewContainer inflates
     * through mContext; that build calls initView() and onCreateItemHeaderView() before the
     * subclass constructor body runs, so those hooks see the subclass's own fields still unset.
     */
    public TransformItemView(Context context) {
        super(context);
        mContext = context;
        onCreateItemViewContainer();
    }

    public TransformItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        onCreateItemViewContainer();
    }

    public TransformItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        onCreateItemViewContainer();
    }

    /**
     * Subclasses bind a Transform to their widgets here; nothing in this class calls it, and
     * setData only stores the transform and applies the shared colours and spacing.
     */
    public abstract void applyItemTransformTo(Transform transform);

    /**
     * Called once during construction, and its result is added to the transform_item_container
     * group.
     */
    protected abstract View initView();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(getClass().getSimpleName(), "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(getClass().getSimpleName(), "onDetachedFromWindow");
    }

    private String mItemParentViewName = "";

    protected boolean isItemViewInnerListView() {
        // 判断本view是否为ListView的item
        if (TextUtils.isEmpty(mItemParentViewName)) {
            if (getParent() != null && getParent() instanceof ListView) {
                Logger.debug(getClass().getSimpleName(), "onAttachedToWindow.isItemViewInnerListView set to listview.");
                mItemParentViewName = "ListView";
            }
        }
        return "ListView".equalsIgnoreCase(mItemParentViewName);
    }

    private void onCreateItemViewContainer() {
        // With attachToRoot true, inflate returns this view itself, so every findViewById below
        // searches the inflated children of this item.
        mItemViewContainer = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_container, this, true);
        mItemViewLineBottom = mItemViewContainer.findViewById(R.id.transform_item_view_line_divider_bottom);
        mItemViewSpaceBottom = mItemViewContainer.findViewById(R.id.transform_item_view_space_divider_bottom);
        mItemViewStubLeft = mItemViewContainer.findViewById(R.id.item_transform_stub_left);
        mItemViewStubRight = mItemViewContainer.findViewById(R.id.item_transform_stub_right);
        // Sets the defaults: no side stubs, no root colour, and bottom spacer and divider shown;
        // the calls chain because each returns this.
        enableItemViewStubLeft(false).enableItemViewStubRight(false);
        enableItemRootViewBackgroundColor(false);
        applyItemViewSpaceBottom(true).applyItemViewLineBottom(true);
        // When the hook returns null, the transform_item_view_header container is left empty.
        View itemHeaderView = onCreateItemHeaderView();
        if (itemHeaderView != null) {
            ViewGroup headerViewContainer = (ViewGroup) mItemViewContainer.findViewById(R.id.transform_item_view_header);
            headerViewContainer.addView(itemHeaderView);
        }
        ViewGroup contentViewContainer = (ViewGroup) mItemViewContainer.findViewById(R.id.transform_item_container);
        contentViewContainer.addView(initView());

        mItemViewRoot = mItemViewContainer.findViewById(R.id.transform_item_view_root);

        mItemHeaderViewLineBottom = mItemViewContainer.findViewById(R.id.transform_item_header_view_line_bottom);
        // The header underline starts hidden; applyUpdateItemHeaderViewLineBottom shows it only
        // when an above-header view asks for it.
        applyItemHeaderViewLineBottom(false);
    }

    protected View onCreateItemHeaderView() {
        return null;
    }

    /**
     * 全铺满式布局时，取消边距
     */
    public void wrapItemViewBottomLineMatchParent() {
        if (null != mItemViewLineBottom) {
            // The cast relies on the divider sitting in a RelativeLayout; the params are set back
            // so the margin change triggers a new layout.
            RelativeLayout.LayoutParams params = (LayoutParams) mItemViewLineBottom.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            mItemViewLineBottom.setLayoutParams(params);
        }
    }

    protected int getUIAvailableMaxWidth() {
        // Screen width minus the main padding on both sides, e.g. a 1080 px screen with 32 px
        // padding gives 1080 - 64 = 1016 px.
        return ScreenUtils.getScreenWidth(getContext()) - 2
                * getResources().getDimensionPixelSize(R.dimen.dimen_ui_main_padding_LR);
    }

    protected boolean isUITypeVideo() {
        // Compared case-insensitively, so "video" also counts; a null or empty type does not.
        return !TextUtils.isEmpty(mUIType) && "VIDEO".equalsIgnoreCase(mUIType);
    }

    /**
     * @param count
     *            <10000:原值；
     *            >=10000:四舍五入到千位,展示[值K];
     *            >=100000:展示[99K+]
     */
    private String getReadText(int count) {
        // Zero and negative counts stay "0". Examples: 9999 gives "9999"; 12345 becomes 12.345 and
        // formats to "12K"; 12500 becomes 12.5 and rounds half up to "13K"; 99999 becomes 99.999
        // and formats to "100K"; 100000 and above give "99K+".
        String countInc = "0";
        if (count > 0) {
            if (count < 10000) {
                countInc = "" + count;
            } else if (count >= 10000 && count < 100000) {
                mReadFormat.setRoundingMode(RoundingMode.HALF_UP);
                countInc = mReadFormat.format(count / 1000.0f) + "K";
            } else {
                countInc = "99K+";
            }
        }
        return countInc;
    }

    protected String getReadCount(int readCount) {
        // The s_post_read_count template receives the compact text through String.format, so it
        // needs one string placeholder; getPlayCount does the same with the play-count template.
        return String.format(getContext().getString(R.string.s_post_read_count), getReadText(readCount));
    }

    protected String getPlayCount(int readCount) {
        return String.format(getContext().getString(R.string.s_post_play_count), getReadText(readCount));
    }

    protected String getExpireTime(long expire) {
        // Buckets a long with the same rules as getReadText and fills the read-count template,
        // e.g. 25000 gives "25K" and 0 gives "0".
        String expireStr = "0";
        if (expire > 0) {
            if (expire < 10000) {
                expireStr = String.valueOf(expire);
            } else if (expire >= 10000 && expire < 100000) {
                mReadFormat.setRoundingMode(RoundingMode.HALF_UP);
                expireStr = mReadFormat.format(expire / 1000.0f) + "K";
            } else {
                expireStr = "99K+";
            }
        }
        return String.format(getContext().getString(R.string.s_post_read_count), expireStr);
    }

    protected int placeholderImage() {
        // Besides the field-initialisation call, displayItemImage reads this again for every
        // request.
        return R.drawable.ic_loading_post;
    }

    public void applyVisibleAutoWrap() {
        // GONE rather than INVISIBLE, so an item without data takes no space in its parent.
        setVisibility(mItemTransform != null ? View.VISIBLE : View.GONE);
    }

    public void wrapTextViewTextAndVisible(TextView textView, String text) {
        if (null != textView) {
            textView.setText(text);
            // A null or empty text both clears the view and removes it from layout.
            textView.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public void setImageLoader(ImageLoader imageLoader) {
    }

    protected void applyItemDivider(View view, boolean enable) {
        if (null != view) {
            view.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    protected void applyItemStubViewBorderColor() {
        // Without a transform, this only logs and leaves the stub colours unchanged.
        if (null == mItemTransform) {
            Logger.error(getClass().getSimpleName(), "applyItemStubViewBorderColor mItemTransform is null. ");
            return;
        }

        if (null != mItemViewStubLeft && null != mItemViewStubRight) {
            // Only stubs that are currently VISIBLE are recoloured, so enableItemViewStubLeft or
            // enableItemViewStubRight must be called before setData for a border to appear.
            boolean enableStubLeft = mItemViewStubLeft.getVisibility() == View.VISIBLE;
            boolean enableStubRight = mItemViewStubRight.getVisibility() == View.VISIBLE;
            String borderColorLeftName = "";
            String borderColorRightName = "";
            if (enableStubLeft) {
                borderColorLeftName = itemLeftBorderColorName();
                setItemStubLeftBackgroundColor(borderColorLeftName);
            }
            if (enableStubRight) {
                borderColorRightName = itemRightBorderColorName();
                setItemStubRightBackgroundColor(borderColorRightName);
            }

            // The debug dump is written only when at least one stub was recoloured.
            if (enableStubLeft || enableStubRight) {
                StringBuilder detailLevel = new StringBuilder();
                detailLevel.append("\napplyItemStubViewBorderColor: ");
                detailLevel.append("\nleft name = " + borderColorLeftName);
                detailLevel.append("\nright name = " + borderColorRightName);
                detailLevel.append("\n-------------------------------------------------------------");
                detailLevel.append("\nleft visible = " + enableStubLeft);
                detailLevel.append("\nright visible = " + enableStubRight);
                Logger.debug(getClass().getSimpleName(), detailLevel.toString());
            }
        }
    }

    protected void applyItemRootViewBackgroundColor() {
        if (null == mItemTransform) {
            Logger.error(getClass().getSimpleName(), "applyItemRootViewBackgroundColor mItemTransform is null. ");
            return;
        }
        // The colour takes effect only if enableItemRootViewBackgroundColor(true) was called
        // earlier, because setItemRootViewBackgroundColor checks that flag.
        String colorName = itemViewBackgroundColorName();
        setItemRootViewBackgroundColor(colorName);

        StringBuilder detailLevel = new StringBuilder();
        detailLevel.append("\napplyItemStubViewBorderColor: ");
        detailLevel.append("\nbackground = " + colorName);
        Logger.debug(getClass().getSimpleName(), detailLevel.toString());
    }

    /**
     * Both sides read the transform's single itemBorderColorName; "transparent" is used only when
     * no transform is set.
     */
    protected String itemLeftBorderColorName() {
        String colorString = "transparent";
        if (null != mItemTransform) {
            colorString = mItemTransform.itemBorderColorName;
        }
        return colorString;
    }

    protected String itemRightBorderColorName() {
        String colorString = "transparent";
        if (null != mItemTransform) {
            colorString = mItemTransform.itemBorderColorName;
        }
        return colorString;
    }

    /**
     * The empty fallback makes setItemRootViewBackgroundColor skip the change.
     */
    protected String itemViewBackgroundColorName() {
        String colorString = "";
        if (null != mItemTransform) {
            colorString = mItemTransform.itemBackgroundColorName;
        }
        return colorString;
    }

    public TransformItemView enableItemViewStubLeft(boolean enable) {
        if (null != mItemViewStubLeft) {
            mItemViewStubLeft.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public TransformItemView enableItemViewStubRight(boolean enable) {
        if (null != mItemViewStubRight) {
            mItemViewStubRight.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public TransformItemView enableItemRootViewBackgroundColor(boolean enable) {
        mItemRootViewBackgroundEnable = enable;
        return this;
    }

    public TransformItemView setItemStubLeftBackgroundColor(String colorName) {
        if (mItemViewStubLeft != null && !TextUtils.isEmpty(colorName)) {
            // The name is resolved at run time to a colour resource id in the app package, and the
            // value comes from ThemeColors, so the stub follows the active theme; an empty name
            // keeps the current background.
            int colorId = getResources().getIdentifier(colorName, "color", getContext().getPackageName());
            mItemViewStubLeft.setBackgroundColor(ThemeColors.getInstance().getColor(colorId));
        }
        return this;
    }

    public TransformItemView setItemStubRightBackgroundColor(String colorName) {
        if (mItemViewStubRight != null && !TextUtils.isEmpty(colorName)) {
            int colorId = getResources().getIdentifier(colorName, "color", getContext().getPackageName());
            mItemViewStubRight.setBackgroundColor(ThemeColors.getInstance().getColor(colorId));
        }
        return this;
    }

    public TransformItemView setItemRootViewBackgroundColor(String colorName) {
        // All three must hold: the enable flag, a found root view and a non-empty name.
        if (mItemRootViewBackgroundEnable && null != mItemViewRoot && !TextUtils.isEmpty(colorName)) {
            int colorId = getResources().getIdentifier(colorName, "color", getContext().getPackageName());
            mItemViewRoot.setBackgroundColor(ThemeColors.getInstance().getColor(colorId));
        }
        return this;
    }

    public void setAboveHeaderTopicWithSubscribeView(boolean aboveHeaderTopicWithSubscribeView) {
        mAboveHeaderTopicWithSubscribeView = aboveHeaderTopicWithSubscribeView;
    }

    public void setData(Transform itemTransform) {
        // The transform is stored first because the colour helpers read mItemTransform. It must
        // not be null: the colour steps only log on null, but the spacer step reads
        // itemViewSpaceBottomEnable directly.
        mItemTransform = itemTransform;

        applyItemStubViewBorderColor();
        applyItemRootViewBackgroundColor();
        applyItemViewSpaceBottom(mItemTransform.itemViewSpaceBottomEnable);

        if (null != mItemViewAboveHeader) {
            // Pushed on every bind, so a change made through setAboveHeaderTopicWithSubscribeView
            // reaches the above header at the next setData.
            mItemViewAboveHeader.setInnerTopicHeaderWithSubscribeView(mAboveHeaderTopicWithSubscribeView);
        }
    }

    public Transform getData() {
        return mItemTransform;
    }

    public void setBeenRead(boolean beenRead) {
    }

    public void updateOperateItemBar(Post post) {
    }

    public interface OnItemViewClickListener {
        void onItemClick(View view, Post post);

        void onItemClickFrom(View view, Post post, String from);

        void onItemCheckChanged(View view, boolean isCheck);
    }

    public void setUIType(String uiType) {
        // Stored here and also forwarded to the above header when present; getters in this class
        // read the stored copy.
        mUIType = uiType;
        if (null != mItemViewAboveHeader) {
            mItemViewAboveHeader.setUIType(mUIType);
        }
    }

    public void setReadFrom(String fromEvent) {
        mReadFrom = fromEvent;
        if (null != mItemViewAboveHeader) {
            mItemViewAboveHeader.setReadFrom(mReadFrom);
        }
    }

    public void setSubscribeFrom(String subsFrom) {
        mSubsFrom = subsFrom;
        if (null != mItemViewAboveHeader) {
            mItemViewAboveHeader.setSubscribeFrom(mSubsFrom);
        }
    }

    public void initUILayoutParams() {
    }

    public void setUnInterestReportEnable(boolean unInterestReportEnable) {
        mUnInterestReportEnable = unInterestReportEnable;
    }

    public void setItemAboveHeadType(int itemAboveHeadType) {
        mItemAboveHeadType = itemAboveHeadType;
    }

    /**
     * One DisplayConfig is reused for every request, and each call overwrites all its request
     * fields before handing it to ImageLoader2. Nothing happens when imageView is null.
     */
    public void displayItemImage(String uri, ImageView imageView, int width, int height, ImageLoader callback) {
        if (null != imageView) {
            // The tag is the concrete subclass name, so all items of one subclass share it;
            // placeholderResId is read per call, while the options' loading and fail resources
            // were fixed at construction.
            mDisplayConfig.tag = this.getClass().getName();
            mDisplayConfig.url = uri;
            mDisplayConfig.imageView = imageView;
            mDisplayConfig.width = width;
            mDisplayConfig.height = height;
            mDisplayConfig.imageLoader = callback;
            mDisplayConfig.options = options;
            mDisplayConfig.placeholderResId = placeholderImage();
            ImageLoader2.display(getContext(), mDisplayConfig);
        }
    }

    public TransformItemView applyItemViewSpaceBottom(boolean enable) {
        if (null != mItemViewSpaceBottom) {
            mItemViewSpaceBottom.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public TransformItemView applyItemViewLineBottom(boolean enable) {
        if (null != mItemViewLineBottom) {
            mItemViewLineBottom.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public TransformItemView applyItemHeaderViewLineBottom(boolean enable) {
        if (null != mItemHeaderViewLineBottom) {
            mItemHeaderViewLineBottom.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public TransformItemView applyUpdateItemHeaderViewLineBottom() {
        // True only when an above-header view exists and its attachUndleLine() returns true.
        boolean enable = mItemViewAboveHeader != null && mItemViewAboveHeader.attachUndleLine();
        applyItemHeaderViewLineBottom(enable);
        Logger.debug(getClass().getSimpleName(), "UnderHeaderBottomLine: " + enable);
        return this;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        mOnItemViewClickListener = onItemViewClickListener;
    }
}
