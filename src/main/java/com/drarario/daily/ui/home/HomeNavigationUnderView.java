/*
 * Shows a horizontally scrolling strip of tags in a RecyclerView, plus an "open all" image button.
 * Each constructor calls initView, so the adapter exists from construction on. setTags feeds tags
 * to the adapter, and smoothScrollToNavigationPosition marks a position and scrolls to it. Item
 * taps and the open-all button are forwarded to the OnUnderTagClickedListener only when one is
 * set. After release the adapter reference is null, so setTags does nothing and scrolling no
 * longer updates the selection.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.logic.image.shape.ImageShapes;

import in.srain.cube.image.ImageLoader;

public class HomeNavigationUnderView extends RelativeLayout {

	private static final String TAG = "HomeNavigationView";
	
	private Context mContext;
	
	// 栏目切换回调接口
	private OnUnderTagClickedListener mHomeNavigationTagClickedListener;

	// 负责加载处理图像的操作
	private ImageLoader mImageLoader;
	
	// 所有标签
	private ViewGroup mSubTagsBox;
	private ImageView mOpenAllTagsView;

	private RecyclerView recyclerView;
	
	private HomeNavigationUnderAdapter underAdapter;

	public HomeNavigationUnderView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public HomeNavigationUnderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public HomeNavigationUnderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		// Installs the handler that ImageShapes returns for this key on the given loader; a null
		// loader throws NullPointerException here.
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	// 更新标签数组
	public void setTags(Tags tags) {
		// The adapter is null only after release(); the update is then dropped silently.
		if(underAdapter != null){
			underAdapter.setTags(tags);
			underAdapter.notifyDataSetChanged();
		}
	}

	public void smoothScrollToNavigationPosition(int position){
		if(underAdapter != null){
			// Records the selection in the adapter, then scrolls the list; each step is skipped on
			// its own when its reference is null.
			underAdapter.setSelectedPosition(position);
		}
		if(recyclerView != null){
			recyclerView.smoothScrollToPosition(position);
		}
	}
	
	protected void initView() {
		// With attachToRoot true the layout becomes children of this view, so the lookups below
		// search inside it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_home_navigation_under, this, true);
		mSubTagsBox = (ViewGroup) view.findViewById(R.id.sub_tags_box);
		mOpenAllTagsView = (ImageView) view.findViewById(R.id.open_all);

		recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(llm);
		underAdapter = new HomeNavigationUnderAdapter(getContext());
		recyclerView.setAdapter(underAdapter);
		underAdapter.setOnItemClickListener(new HomeNavigationUnderAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, Tag tag, int position) {
				// Without a listener, a tap neither notifies anyone nor moves the selection or
				// scroll.
				if (mHomeNavigationTagClickedListener != null){
					mHomeNavigationTagClickedListener.onTagClicked(position, tag);

					smoothScrollToNavigationPosition(position);
				}
			}
		});

		mOpenAllTagsView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mHomeNavigationTagClickedListener != null){
					if (underAdapter != null) {
						// Hands over the adapter's current tags, so the receiver sees whatever
						// setTags last supplied.
						mHomeNavigationTagClickedListener.onAllTagsClicked(v, underAdapter.getTags());
					}
				}
			}
			
		});
	}

	/**
	 * Acts like a tap on index 0: it notifies the listener with the adapter's first item, then
	 * selects and scrolls to it. Nothing happens when no listener is set.
	 */
	public void invokeOnFirstSubTagClicked(){
		if(mHomeNavigationTagClickedListener != null
				&& underAdapter != null){

			mHomeNavigationTagClickedListener.onTagClicked(0, underAdapter.getItem(0));
			smoothScrollToNavigationPosition(0);
		}
	}
	
	public boolean isNotNull(Object object){
		if(object != null){
			return true;
		}
		return false;
	}
	
	public void release(){
		if(isNotNull(mHomeNavigationTagClickedListener)){
			mHomeNavigationTagClickedListener = null;
		}
		if(isNotNull(mOpenAllTagsView)){
			mOpenAllTagsView.setOnClickListener(null);
			mOpenAllTagsView = null;
		}
		
		if(isNotNull(mSubTagsBox)){
			mSubTagsBox = null;
		}

		if(underAdapter != null){
			underAdapter = null;
		}
	}
	
	public void setHomeNavigationTagClickedListener(OnUnderTagClickedListener l) {
		mHomeNavigationTagClickedListener = l;
	}

	// 定义选择栏目的接口回调
	public interface OnUnderTagClickedListener {
		public void onTagClicked(int index, Tag tagItem);
		public void onAllTagsClicked(View view, Tags tags);
	}
}
