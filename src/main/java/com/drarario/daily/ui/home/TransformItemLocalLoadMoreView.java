/*
 * Inflates a fixed layout for a feed row that shows no Transform data, so image loading, read
 * state and binding are all no-ops.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;

public class TransformItemLocalLoadMoreView extends TransformItemView {

    private static final String TAG = TransformItemLocalLoadMoreView.class.getSimpleName();

    private boolean mInit = false;
    private Post mPost;

    public TransformItemLocalLoadMoreView(Context context) {
        super(context);
    }

    public TransformItemLocalLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemLocalLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {

    }

    @Override
    public void setBeenRead(boolean beenRead) {
    }

    @Override
    public void setData(Transform o) {
        super.setData(o);
        applyItemTransformTo(o);
        // The bottom line is switched off after every bind, once the base class has stored the
        // Transform.
        applyItemViewLineBottom(false);
    }

    @Override
    public void applyItemTransformTo(Transform o) {
    }

    @Override
    protected View initView() {
        // No child views are looked up, because nothing is ever bound to them.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_local_loadmore, null, false);
        return rootView;
    }


}
