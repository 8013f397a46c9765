/*
 * Square thumbnail for one material of an active, sized so that colums cells fit across the screen
 * width after the gaps between them. setData stores the active and material and loads the material
 * image through ImageLoader2. Tapping the image builds a camera Configuration for that active and
 * dispatches it through AppNavigator, with the return aimed at the active detail screen. Taps
 * before setData do nothing because the handler checks the material first.
 */
package com.drarario.daily.ui.active;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.ActiveMaterial;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.ui.camera.Configuration;

public class ActiveMaterialItemView extends RelativeLayout {

    private Context mContext = null;

    private LayoutInflater mInflater = null;

    private ImageView mCover;

    /**
     * Number of cells across the screen. It is used both for the gap total and for the cell size.
     */
    private int colums = 5;

    private Active mActive;

    private ActiveMaterial mActiveMaterial;

    private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();

    private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_140).setLoadingResId(R.drawable.cover_default_140).build();

    public ActiveMaterialItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ActiveMaterialItemView(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
        initView();
    }

    public ActiveMaterialItemView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.mContext = context;
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Total horizontal gap in pixels: one padding between each pair of neighbouring cells, so
     * colums - 1 of them.
     */
    private int spaceTotal;

    private void initView() {
        mInflater = LayoutInflater.from(this.mContext);
        View view = mInflater.inflate(R.layout.view_item_hot_active_material, this, true);

        mCover = (ImageView) view.findViewById(R.id.topic_image);

        mCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActive is read without its own check. setData assigns it together with
                // mActiveMaterial and only when both are non-null, so a non-null material implies
                // a non-null active.
                if (mActiveMaterial != null) {
                    // publish
                    Configuration.Builder mBuilder = PublishDispatcher.getInstance().newConfigurationBuilder();
                    mBuilder.setActiveId(mActive.id).setCameraFrom(Configuration.FROM_ACTIVE).setTargetUIBack(Configuration.UIActiveDetailFragment);
                    Configuration conf = mBuilder.build();
                    AppNavigator.dispatchLink(FSMain.getInstance(), null, conf);

                }
            }
        });

        // Computed once at construction. For example, a padding of 10 px gives 10 × 4 = 40 px.
        spaceTotal = getResources().getDimensionPixelSize(R.dimen.dimen_hot_active_gridview_padding_horizontal) * (colums - 1) + 0;

    }

    public void setData(Active active, ActiveMaterial activeMaterial) {
        // Both arguments must be non-null. Otherwise the call is ignored and the earlier data
        // stays.
        if (active != null && activeMaterial != null) {
            this.mActive = active;
            this.mActiveMaterial = activeMaterial;

            mDisplayConfig.tag = getClass().getName();
            mDisplayConfig.type = 1;
            mDisplayConfig.url = activeMaterial.img;
            mDisplayConfig.imageView = mCover;
            mDisplayConfig.options = options;
            ImageLoader2.display(getContext(), mDisplayConfig);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set here is replaced by the super.onMeasure call below, which receives exact
        // specs.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        float density = mContext.getResources().getDisplayMetrics().density;
        // The cell size uses the full screen width, not the parent's measure spec. For example,
        // 1080 px with 40 px of gaps gives (1080 - 40) / 5 = 208 px.
        int gridSquareSize = (int) (((float) mContext.getResources().getDisplayMetrics().widthPixels - spaceTotal) / colums);
        // The ratio is 1:1, so the height equals the width and the cell is square.
        float ratio = (1 * 1.0f) / (1 * 1.0f);

        super.onMeasure(MeasureSpec.makeMeasureSpec(gridSquareSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (gridSquareSize * ratio), MeasureSpec.EXACTLY));
    }
}
