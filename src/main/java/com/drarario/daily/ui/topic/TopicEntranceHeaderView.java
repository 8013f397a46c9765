/*
 * Shows a header with two entrances, rank and category, and forwards taps on them to an
 * EntranceClickListener. Each load ignores its param and re-inflates the layout through buildView;
 * releaseView clears the children and drops the image loader reference.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;

import in.srain.cube.image.ImageLoader;

public class TopicEntranceHeaderView extends LinearLayout implements HeaderView {

    private static final String TAG = TopicEntranceHeaderView.class.getSimpleName();

    private ImageLoader mImageLoader;

    private EntranceClickListener onEntranceViewClickListener;

    public TopicEntranceHeaderView(Context context) {
        // Chains to the two-argument constructor, so initView runs once for either entry point.
        this(context, null);
    }

    public TopicEntranceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.removeAllViews();
        this.setVisibility(View.GONE);
    }


    private void addChildViewTo(View view) {
        addView(view);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setGames(Topics games) {

    }

    @Override
    public void releaseView() {
        this.removeAllViews();
        if (mImageLoader != null) {
            mImageLoader = null;
        }
    }


    @Override
    public void buildView() {
        // Made visible and cleared before inflating, so repeated load calls replace the entrances
        // instead of adding more.
        this.setVisibility(View.VISIBLE);
        this.removeAllViews();
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_header_entrance_topics, null);

        final View rankView = view.findViewById(R.id.entrance_topic_rank);
        rankView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after buildView
                // still receives taps; with none set, taps do nothing.
                if (onEntranceViewClickListener != null) {
                    // The onClick parameter shadows the inflated view, so the callback receives
                    // the tapped entrance itself.
                    onEntranceViewClickListener.onRankClick(view);
                }
            }
        });
        final View categoryView = view.findViewById(R.id.entrance_topic_category);
        categoryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEntranceViewClickListener != null) {
                    onEntranceViewClickListener.onCategoryClick(view);
                }
            }
        });
        addChildViewTo(view);
    }

    @Override
    public void load(HeaderParam headParam) {
        // headParam, even null, is not read; every call rebuilds the layout and shows the header.
        buildView();
    }

    public void setEntranceViewClickListener(EntranceClickListener listener) {
        this.onEntranceViewClickListener = listener;
    }

    //话题回调
    public interface EntranceClickListener {
        void onRankClick(View view);

        void onCategoryClick(View view);
    }
}
