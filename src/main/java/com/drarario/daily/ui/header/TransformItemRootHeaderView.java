/*
 * A list row that hosts a RootHeaderView instead of a normal post. On the first data binding, if a
 * config is set and its master switch is on, the row passes the config and image loader to the
 * header view, builds it, and loads it with a HeaderParam copied from the TransformParam and this
 * row's UI type and read-from source. Later bindings do nothing, so
 * setTransformItemRootHeaderConfig must be called before the first setData.
 */
package com.drarario.daily.ui.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.home.TransformItemView;

import in.srain.cube.image.ImageLoader;

public class TransformItemRootHeaderView extends TransformItemView {
	
	private RootHeaderConfig mRootHeaderConfig;
	private RootHeaderView mRootHeaderView;
	private ImageLoader mImageLoader;
	/**
	 * Set after the first attempt even when nothing was built, so a recycled or rebound row never
	 * rebuilds or reloads its header.
	 */
	private boolean isRootHeaderViewLoaded;
	private TransformParam mTransformParam;
	
	public TransformItemRootHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TransformItemRootHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemRootHeaderView(Context context) {
		super(context);
	}

	@Override
	public void setImageLoader(ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
	}
	
	@Override
	public void setData(Transform transform) {
		super.setData(transform);
		applyItemTransformTo(transform);
		// Spacing and bottom line are switched off again after each binding so the header row sits
		// flush with the rows below it.
		applyItemViewSpaceBottom(false).applyItemViewLineBottom(false);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {
		if (!isRootHeaderViewLoaded) {
			if (mRootHeaderView != null && mRootHeaderConfig != null) {
				if (mRootHeaderConfig.isHeaderViewEnable()) {
					mRootHeaderView.setHeaderConfig(mRootHeaderConfig);
					mRootHeaderView.setImageLoader(this.mImageLoader);
					mRootHeaderView.buildView();
					HeaderParam headerParam = new HeaderParam();
					// Requires mTransformParam to be non-null; it is set together with the config,
					// which was checked above.
					headerParam.tag = mTransformParam.tag;
					headerParam.topic = mTransformParam.topic;
					headerParam.mUIType = this.mUIType;
					headerParam.mReadFrom = this.mReadFrom;
					headerParam.itemAboveHeadType = mTransformParam.itemAboveHeadType;
					mRootHeaderView.load(headerParam);
				}
			}
			isRootHeaderViewLoaded = true;
		}
	}
	
	/**
	 * Left empty, so read state has no visual effect on this row.
	 */
	@Override
	public void setBeenRead(boolean isBeenRead){
		
	}
	
	public void setTransformItemRootHeaderConfig(RootHeaderConfig headerConfig, TransformParam transformParam) {
		this.mRootHeaderConfig = headerConfig;
		this.mTransformParam = transformParam;
	}

	@Override
	protected View initView() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_transform_root_header, null, false);
		mRootHeaderView = (RootHeaderView) rootView.findViewById(R.id.root_header);
		applyItemViewSpaceBottom(false).applyItemViewLineBottom(false);
		return rootView;
	}

}
