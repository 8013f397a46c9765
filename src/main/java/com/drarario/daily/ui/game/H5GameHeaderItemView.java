/*
 * Shows one H5 game cell in the header strip, with its name and cover icon. Each constructor
 * inflates view_h5_game_recent_item into this layout and finds the title and cover views.
 * setImageLoader must be called before setData, because setData copies the current loader into a
 * reused DisplayConfig and passes it to ImageLoader2.display, with cover_default_120 as the
 * loading and failure image.
 */
package com.drarario.daily.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.H5Game;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.view.image.RoundedImageView;

import in.srain.cube.image.ImageLoader;

public class H5GameHeaderItemView extends RelativeLayout {

    private static final String TAG = H5GameHeaderItemView.class.getSimpleName();

    private Context mContext;
    private RoundedImageView coverImageView;
    private TextView titleTextView;
    private final int mode = 1;
    private int holder = R.drawable.cover_default_120;
    /**
     * One DisplayConfig per view. Each setData call overwrites its fields before display.
     */
    protected com.drarario.daily.logic.image.ImageLoader2.DisplayConfig mDisplayConfig = new com.drarario.daily.logic.image.ImageLoader2.DisplayConfig(
            mode, holder, holder);
    protected DisplayOptions options = new DisplayOptions.OptionsBuilder()
            .setFailResId(R.drawable.cover_default_120)
            .setLoadingResId(R.drawable.cover_default_120).build();

    private ImageLoader mImageLoader;

    /**
     * The loader must not be null. This also sets the "createpostitemshape" handler on it again,
     * each time a cell is bound.
     */
    public void setImageLoader(ImageLoader loader) {
        mImageLoader = loader;
        mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }

    public H5GameHeaderItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public H5GameHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public H5GameHeaderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * A null game changes nothing, so a recycled cell keeps its previous title and icon.
     */
    public void setData(H5Game h5Game) {
        if (h5Game != null) {
            titleTextView.setText(h5Game.name);
            mDisplayConfig.tag = getClass().getName();
            mDisplayConfig.url = h5Game.icon;
            mDisplayConfig.imageView = coverImageView;
            mDisplayConfig.imageLoader = mImageLoader;
            mDisplayConfig.options = options;
            com.drarario.daily.logic.image.ImageLoader2.display(getContext(), mDisplayConfig);
        }
    }

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Because attachToRoot is true, the layout is added under this view and the returned View
        // is this view, so the lookups search the inflated children.
        View itemView = inflater.inflate(R.layout.view_h5_game_recent_item, this, true);
        titleTextView = (TextView) itemView.findViewById(R.id.topic_name);
        coverImageView = (RoundedImageView) itemView.findViewById(R.id.topic_icon);
    }

}
