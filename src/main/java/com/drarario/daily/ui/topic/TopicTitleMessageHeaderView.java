/*
 * Header that shows a single list-title row above a topic list. It starts hidden and empty. load
 * stores the HeaderParam and rebuilds: it inflates the title layout, sets UIListTitle as its text,
 * and shows the row only when UIListTitleEnable is true. releaseView clears the children again.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;

import in.srain.cube.image.ImageLoader;

public class TopicTitleMessageHeaderView extends LinearLayout implements HeaderView {
    @SuppressWarnings("unused")
    private static final String TAG = TopicTitleMessageHeaderView.class.getSimpleName();

    private ImageLoader mImageLoader;

    private TextView mListTitleMessage;

    private HeaderParam mHeadParam;
    
    private OnEntranceViewClickListener onEntranceViewClickListener;
    
    public interface OnEntranceViewClickListener {
    	public void onEntranceExtraClick(View v);
    	public void onEntranceClick(View v);
    }

    public TopicTitleMessageHeaderView(Context context) {
        this(context, null);
    }

    public TopicTitleMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.removeAllViews();
        // Stays GONE until buildView runs, so a header that was never loaded takes no space.
        this.setVisibility(View.GONE);
    }

    private void addChildViewTo(final View childView) {
        this.addView(childView);
    }

    public void setImageLoader(ImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }

    public void setGames(Topics games) {
    }

    @Override
    public void releaseView() {
        this.removeAllViews();
        if (null != mImageLoader) {
            mImageLoader = null;
        }
    }

    @Override
    public void buildView() {
        this.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated load calls from stacking title rows.
        this.removeAllViews();

        View childView = LayoutInflater.from(getContext()).inflate(R.layout.view_header_title_message_topics, null);

        mListTitleMessage = (TextView) childView.findViewById(R.id.list_title_message);
    	
        // A null param gives an empty title with the row hidden.
        String UIListTitle = mHeadParam != null ? mHeadParam.UIListTitle : "";
        boolean UIListTitleEnable = mHeadParam != null ? mHeadParam.UIListTitleEnable : false;
        mListTitleMessage.setText(UIListTitle);
        
        // Only the inner row is hidden; the header itself was made visible above, so a disabled
        // title leaves a visible but empty header.
        childView.setVisibility(UIListTitleEnable ? View.VISIBLE : View.GONE);
        
        addChildViewTo(childView);
    }

    @Override
    public void load(HeaderParam param) {
        mHeadParam = param;
        buildView();
    }
    
    public void setEntranceViewClickListener(OnEntranceViewClickListener onEntranceViewClickListener) {
    	this.onEntranceViewClickListener = onEntranceViewClickListener;
    }

}
