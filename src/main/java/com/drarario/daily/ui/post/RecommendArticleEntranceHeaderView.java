/*
 * A vertical LinearLayout header that starts hidden and empty. buildView, which load calls,
 * inflates the recommend-article entrance layout, makes the header visible and sends taps on the
 * entrance to the registered EntranceClickListener. releaseView removes the child views and drops
 * the image loader reference.
 */
package com.drarario.daily.ui.post;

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

/**
 * 推荐文章入口课比click view
 */
public class RecommendArticleEntranceHeaderView extends LinearLayout implements HeaderView {

    private static final String TAG = RecommendArticleEntranceHeaderView.class.getSimpleName();

    private ImageLoader mImageLoader;

    private EntranceClickListener onEntranceViewClickListener;

    /**
     * entrance view 的点击监听事件
     */
    public static interface EntranceClickListener {
        public void onEntranceClick(View view);
    }

    public RecommendArticleEntranceHeaderView(Context context) {
        this(context, null);
    }

    public RecommendArticleEntranceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {

        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();

        // Stays hidden until buildView runs, so an unloaded header takes no space in the list.
        setVisibility(View.GONE);
    }

    /**
     * 添加view到容器中
     *
     * @param childView 待添加的子view
     */
    private void addChildViewTo(View childView) {

        addView(childView);

    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    public void setGames(Topics currentData) {

    }

    @Override
    public void releaseView() {

        removeAllViews();
        if (mImageLoader != null) {
            mImageLoader = null;
        }
    }

    @Override
    public void buildView() {
        setVisibility(View.VISIBLE);

        // Children are removed before inflating, so repeated load calls keep a single entrance
        // view.
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View entranceView = inflater.inflate(R.layout.view_header_recommend_article, null);

        entranceView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onEntranceViewClickListener != null) {
                    // The listener receives this header view, not the inflated entrance view that
                    // was tapped. Taps are ignored while no listener is set.
                    onEntranceViewClickListener.onEntranceClick(RecommendArticleEntranceHeaderView.this);
                }
            }
        });

        addChildViewTo(entranceView);


    }

    @Override
    public void load(HeaderParam headerParam) {
        // The header param is not used; every load rebuilds the same entrance view.
        buildView();
    }

    public void setEntranceViewClickListener(
            RecommendArticleEntranceHeaderView.EntranceClickListener entranceViewClickListener) {
        this.onEntranceViewClickListener = entranceViewClickListener;
    }
}
