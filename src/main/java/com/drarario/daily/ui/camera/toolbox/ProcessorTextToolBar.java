/*
 * Shows text materials in a horizontal list and passes a tapped item and its position to a
 * listener. setAddons keeps the list and installs a new adapter built from it. The click handler
 * reads the tapped item from that stored list by index, so it finds the item whose row was tapped.
 */
package com.drarario.daily.ui.camera.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.model.CameraToolModel;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class ProcessorTextToolBar extends RelativeLayout implements ProcessorToolBox.ToolPanelVisibility {
	
	private Context mContext;
	
	private HListView mProcessorToolMaterial;

	private List<CameraToolModel> mAddOns;
	private ToolAdapter mAddOnAdapter;
	
	private TextToolListener mToolItemClickListener;
	
	public ProcessorTextToolBar(Context context) {
		super(context);
		mContext = context;
		initViews();
	}
	
	public ProcessorTextToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	public ProcessorTextToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_camera_text_material_tool_bar, this, true);
		mProcessorToolMaterial = (HListView) view.findViewById(R.id.list_tools);
		mProcessorToolMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The index from the list view is used directly on mAddOns, which is set together
				// with the adapter that produced the row.
				CameraToolModel item = mAddOns.get(index);
				if (mToolItemClickListener != null) {
					mToolItemClickListener.onTextMaterialSelected(index, item);
				}
			}
		});
	}
	
	/**
	 * Each call replaces both the stored list and the adapter. ProcessorToolBox passes the
	 * repository's bubble items here.
	 */
	public void setAddons(List<CameraToolModel> addons) {
		mAddOns = addons;
		mAddOnAdapter = new ToolAdapter(mContext, addons);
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
	
	public List<CameraToolModel> getTextMaterials() {
		return mAddOns;
	}
	
	public ToolAdapter getTextMaterialAdapter() {
		return mAddOnAdapter;
	}

	public void setOnToolItemClickListener(TextToolListener listener) {
		mToolItemClickListener = listener;
	}
	
	public interface TextToolListener {
		public void onTextMaterialSelected(int index, CameraToolModel item);
	}
}
