/*
 * Renders one hot-topic cell: a cover image, loaded through ImageLoader2, that opens the topic
 * page when tapped. Every constructor inflates the layout into the view itself, and setData binds
 * a Topic. onMeasure sizes the cell to half the screen width minus padding, not from the parent's
 * measure specs.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.ImageLoader2.DisplayConfig;

public class HotTopicItemView extends RelativeLayout {
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;	
	private ImageView mCover;
	private int spaceTotal;
	private Topic mTopic;
	
	private int holder = R.drawable.transparent ;
	
	private final int mode = 1;
	protected DisplayConfig mDisplayConfig = new DisplayConfig(1, holder, holder);
	
	public HotTopicItemView(Context context) {
		super(context);
		
		mContext = context;
		
		initView();
	}

	public HotTopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		initView();
	}

	public HotTopicItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		
		initView();
	}

	@Override 
    protected void onFinishInflate() { 
        super.onFinishInflate();  
        
    }
	
	private void initView() {
		mInflater = LayoutInflater.from(mContext);

		LayoutInflater LayoutInflater = (LayoutInflater) mInflater;
		View contentView = null;
		// With attachToRoot true, the layout is added as a child of this RelativeLayout and the
		// returned root is this view, so the cover can be found through it.
		contentView = LayoutInflater.inflate(R.layout.view_item_hot_topic, this, true);
		
        mCover = (ImageView)contentView.findViewById(R.id.topic_image);
        
        //查看话题详情
        mCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // A tap before setData has bound a topic does nothing.
		        if(mTopic != null) {
		        	AppNavigator.showTopicPage(mTopic.id, null);
		        }
			}
		});
        
        // This is the horizontal space left out of the two cells: the grid's horizontal padding
        // plus the fragment's left and right padding.
        spaceTotal  = mContext.getResources().getDimensionPixelSize(R.dimen.discovery_gridview_padding_horizontal) +
        		mContext.getResources().getDimensionPixelSize(R.dimen.discovery_fragment_padding_LR) * 2;
	}
	
	public void setData(Topic topic) {
		// A null topic keeps the previous topic and image in place.
		if(topic != null) {
			
			mTopic = topic;
			
			// The same config object is reused for each bind, with the class name as its tag, so
			// every cell shares that tag.
			mDisplayConfig.tag = this.getClass().getName();
			mDisplayConfig.url = topic.cover;
			mDisplayConfig.imageView = mCover;
			
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float spaceDpi;
		float density;
		float width;

		// This provisional size is replaced when super.onMeasure runs below with exact specs.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		spaceDpi = mContext.getResources().getDisplayMetrics().widthPixels;
		density = mContext.getResources().getDisplayMetrics().density;
		// 两列平分屏幕宽度，高度按固定比例
		width = (spaceDpi - spaceTotal) / 2;

		// With a 1080 px wide screen and a spaceTotal of 40, the width is 520 and the height is
		// (int)(520 × 0.5117845) = 266.
		super.onMeasure(MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				(int) (width * 0.5117845f), MeasureSpec.EXACTLY));
	}
}
