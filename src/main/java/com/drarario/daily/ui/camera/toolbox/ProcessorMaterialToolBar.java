/*
 * Shows material packages in a horizontal list and passes a tapped package and its position to a
 * listener. setMaterialPackages keeps the collection and installs a fresh adapter over the same
 * object. The click handler looks the package up by index in that stored collection, so it finds
 * the package whose row was tapped.
 */
package com.drarario.daily.ui.camera.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.MaterialPackages;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class ProcessorMaterialToolBar extends RelativeLayout implements ProcessorToolBox.ToolPanelVisibility {
	
	private Context mContext;
	
	private HListView mProcessorToolMaterial;

	private MaterialPackages mAddOns;
	private MaterialPackageAdapter mAddOnAdapter;
	
	private MaterialToolListener mToolItemClickListener;
	
	public ProcessorMaterialToolBar(Context context) {
		super(context);
		mContext = context;
		initViews();
	}
	
	public ProcessorMaterialToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	public ProcessorMaterialToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_camera_material_tool_bar, this, true);
		mProcessorToolMaterial = (HListView) view.findViewById(R.id.list_tools);
		mProcessorToolMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The list view's index is used directly on mAddOns, which is set together with
				// the adapter that produced the row.
				MaterialPackage item = mAddOns.get(index);
				if (mToolItemClickListener != null) {
					mToolItemClickListener.onMaterialSelected(index, item);
				}
			}
		});
	}
	
	/**
	 * Each call replaces both the stored packages and the adapter. ProcessorToolBox calls this
	 * once with the downloaded packages and may call it again with the recommendations merged in.
	 */
	public void setMaterialPackages(MaterialPackages pkgs) {
		mAddOns = pkgs;
		mAddOnAdapter = new MaterialPackageAdapter(mContext, pkgs);
		mProcessorToolMaterial.setAdapter(mAddOnAdapter);
	}

	@Override
	public void open() {
		setVisibility(VISIBLE);
	}

	@Override
	public void close() {
		// INVISIBLE keeps the bar's layout space while another panel is shown in its place.
		setVisibility(INVISIBLE);
	}
	
	public MaterialPackages getMaterialPackages() {
		return mAddOns;
	}
	
	public MaterialPackageAdapter getMaterialPackageAdapter() {
		return mAddOnAdapter;
	}

	public void setOnToolItemClickListener(MaterialToolListener listener) {
		mToolItemClickListener = listener;
	}
	
	public interface MaterialToolListener {
		public void onMaterialSelected(int index, MaterialPackage materialPackage);
	}
}
