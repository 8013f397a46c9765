/*
 * Base class for the expandable panels: it stores the ExpandMoreData given to setData, hands it to
 * the subclass's applyItemExpandDataTo, and keeps the click listener that subclasses notify.
 * Opening and closing only switch visibility, using GONE so a closed panel takes no layout space.
 * It also supplies shared image display settings and a placeholder topic that the reverse form of
 * setData appends.
 */
package com.drarario.daily.ui.home.expandmore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public abstract class ExpandMoreView extends RelativeLayout implements ExpandMoreController {
    private final int mode = 1;
    private int holder = R.drawable.ic_loading_post;
    /**
     * The loader config and the display options both use the loading drawable for the loading and
     * the failure image.
     */
    protected ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);
    protected DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.ic_loading_post).setLoadingResId(R.drawable.ic_loading_post).build();

    protected String mUIType;

    protected ExpandMoreData mExpandData;
    protected OnExpandItemClickListener mOnItemViewClickListener;

    public ExpandMoreView(Context context) {
        super(context);
    }

    public ExpandMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void applyItemExpandDataTo(ExpandMoreData expandItemModel);

    protected boolean isUITypeVideo() {
        // Case-insensitive match on "VIDEO"; a null or empty type gives false.
        return !TextUtils.isEmpty(mUIType) && "VIDEO".equalsIgnoreCase(mUIType);
    }

    public void setUIType(String uiType) {
        mUIType = uiType;
    }

    public void setData(ExpandMoreData expandItemModel) {
        // Stored before applying, so the subclass's listeners report the current model.
        mExpandData = expandItemModel;
        applyItemExpandDataTo(expandItemModel);
    }

    public void setData(ExpandMoreData expandItemModel, boolean isReverse) {
        // With isReverse, the placeholder topic is appended to the caller's own topics list, so
        // each such call adds one more entry; topics must be non-null in that case.
        if (null != expandItemModel && isReverse) {
            expandItemModel.topics.add(addItemAll());
        }
        mExpandData = expandItemModel;
        applyItemExpandDataTo(expandItemModel);
    }

    @Override
    public View instanceExpandMoreView() {
        return this;
    }

    @Override
    public void openExpandMoreView() {
        setVisibility(VISIBLE);
    }

    @Override
    public void closeExpandMoreView() {
        setVisibility(GONE);
    }

    /**
     * Builds the placeholder topic that leads to subscribing more topics.
     */
    private Topic addItemAll() {
        Topic all = new Topic();
        // topic id
        all.id = -12135L;
        // title
        all.name = "\u8ba2\u9605\u66f4\u591a\u8bdd\u9898";
        //desc
        all.desc = "2258\u4e2a\u5f53\u4e0b\u6700\u70ed, 32498\u4e2a\u7f16\u8f91\u7cbe\u9009\u8bdd\u9898\u5185\u5bb9\u3002\n\u53bb\u8ba2\u9605\u66f4\u591a\u8bdd\u9898\u5427!";
        //icon
        all.cover = "drawable://2130838019";
        return all;
    }

    public void setOnItemViewClickListener(OnExpandItemClickListener onItemViewClickListener) {
        mOnItemViewClickListener = onItemViewClickListener;
    }

    /**
     * Subclasses call onExpandSubItemClick before onExpandItemClick when a sub-item is chosen;
     * other taps call only onExpandItemClick.
     */
    public interface OnExpandItemClickListener {
        public void onExpandItemClick(View view, ExpandMoreData expandItemModel);

        public void onExpandSubItemClick(View view, ExpandMoreData expandItemModel, int position);
    }

}
