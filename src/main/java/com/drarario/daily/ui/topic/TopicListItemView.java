/*
 * Shows one regular topic row: initView inflates view_item_topic into this layout, adds a new
 * OperateItemBar to the operateItemBarBox container, and routes its clicks to a
 * TopicListItemBarListener that holds this view. setData keeps the Post, shows its title, and asks
 * ImageCacheManager to draw the cover, with a placeholder for loading and failure. setData also
 * sets the height-to-width ratio mScale. onMeasure then reads mScale to size the row from the
 * screen width rather than from the limits the parent offers.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.view.OperateItemBar;
import com.drarario.daily.view.ScaleImageView;

/**
 * 常规item的view封装
 */
public class TopicListItemView extends RelativeLayout {
    private ScaleImageView mTopicImg;
    private TextView mDesc;
    private ImageView mTipsImg;
    private TextView mCreateTime;
    private TextView operateTagTextView;
    private Context mContext;
    private boolean mInit = false;
    Post mPost;
    private LinearLayout mOperateItemBarBox;
    private OperateItemBar mOperateItemBar;
    

    /***************************************** 配置 *****************************************/
    private DisplayOptions options = new DisplayOptions.OptionsBuilder()
            .setLoadingResId(R.drawable.cover_default_140)
            .setFailResId(R.drawable.cover_default_140)
            .build();

    public TopicListItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TopicListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TopicListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public void setData(Post item) {
        if (item != null) {
            mPost = item;
            mDesc.setText(item.title);
            // The ratio is fixed at 1.2 here, so on a screen 1080 px wide onMeasure makes each row
            // 1296 px tall.
            mScale = 1.2f;
            // set cover
            ImageCacheManager.displayImage(item.image ,mTopicImg, options);
            if (mScale <= 0) {
                Bitmap bitmap = ImageCacheManager.loadBitmap(item.image);
                if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                    mScale = (float) bitmap.getHeight() / bitmap.getWidth();
                    mTopicImg.setHWScale(mScale);
                } 
            }
        }
    }

    protected void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // children it just inflated.
        View topicView = layoutInflater.inflate(R.layout.view_item_topic, this, true);
        mTipsImg = (ImageView) topicView.findViewById(R.id.tips);
        mTopicImg = (ScaleImageView) topicView.findViewById(R.id.image);
        operateTagTextView = (TextView) topicView.findViewById(R.id.operateTag);
        mCreateTime = (TextView) topicView.findViewById(R.id.createTime);
        mDesc = (TextView) topicView.findViewById(R.id.desc);
        mOperateItemBarBox = (LinearLayout) topicView.findViewById(R.id.operateItemBarBox);
        mOperateItemBar = new OperateItemBar(mContext);
        mOperateItemBarBox.addView(mOperateItemBar);
        
        mOperateItemBar.setOnOperateBarItemClickListener(new TopicListItemBarListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs only set this provisional size; super.onMeasure below measures again
        // with fixed specs and records the final size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        float width = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int w = (int) width;
        // Height is width × mScale, truncated to int; both specs are EXACTLY, so the children are
        // laid out in a box of exactly that size whatever the parent offered.
        int h = (int) (width * mScale);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(childWidthSpec, childHeightSpec);
    }

    /**
     * Height-to-width ratio read by onMeasure; it is -1 until setData assigns it.
     */
    private float mScale = -1;
}
