/*
 * Header block for a single active, inflated from view_active_info_header into this view. setData
 * fills the title, description and join count, loads the cover through ImageLoader2, and adds one
 * ActiveMaterialItemView per material to the materials box with weight 1. All three constructors
 * call initView, which finds the child views that setData writes to.
 */
package com.drarario.daily.ui.active;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.ActiveMaterial;
import com.drarario.daily.api.model.ActiveMaterials;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public class ActiveInfoView extends RelativeLayout {

	private Context mContext;

	private LinearLayout mActiveMaterialBox;
	private LinearLayout mActiveMaterialLayout;

	/**
	 * One config object is reused for every display call made by this view.
	 */
	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();

	/**
	 * The same default cover is shown while the image loads and when it fails.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_170)
			.setLoadingResId(R.drawable.cover_default_170)
			.build();

	private Active mActive;

	public ActiveInfoView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public ActiveInfoView(Context context, AttributeSet attr) {
		super(context, attr);
		this.mContext = context;
		initView();
	}

	public ActiveInfoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.mContext = context;
		initView();
	}

	public void setData(Active active) {
		// A null active is ignored and leaves the view unchanged.
		if (active != null) {
			this.mActive = active;

			userNameTextView.setText(active.title);
			joinDoneTextView.setText("");
			fansTextView.setText(active.desc);

			String joinNumText = getResources().getString(R.string.s_active_join_num);
			// The post count is turned into a string before formatting, so the resource's
			// placeholder receives text. For example, a postsnum of 12 is passed as "12".
			followTextView.setText(String.format(joinNumText, "" + active.postsnum));

			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.type = 1;
			mDisplayConfig.url = active.img;
			mDisplayConfig.imageView = coverImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);

			ActiveMaterials mActiveMaterials = active.activeMaterials;
			// When there are no materials the material row is hidden. Otherwise its visibility is
			// left as it is.
			if (!active.hasMaterials()) {
				mActiveMaterialLayout.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				// Each call appends to mActiveMaterialBox without removing views added earlier,
				// and null materials are skipped. ActiveHeaderView creates a fresh ActiveInfoView
				// on every build.
				for (ActiveMaterial material : mActiveMaterials) {
					if (this.mActive != null && material != null) {
						ActiveMaterialItemView view = new ActiveMaterialItemView(getContext());
						view.setData(this.mActive, material);
						mActiveMaterialBox.addView(view, params);
					}
				}
			}
		}
	}

	protected void initView() {
		// Inflating with attachToRoot set makes the layout's views children of this view and
		// returns this view, so the lookups below search its own children.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_active_info_header, this, true);

		mActiveMaterialBox = (LinearLayout) view.findViewById(R.id.hot_active_material);
		mActiveMaterialLayout = (LinearLayout) view.findViewById(R.id.hot_active_material_box);

		coverImageView = (ImageView) view.findViewById(R.id.avatar);
		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		fansTextView = (TextView) view.findViewById(R.id.fans_count);
		joinDoneTextView = (TextView) view.findViewById(R.id.join_done);
		followTextView = (TextView) view.findViewById(R.id.follow);
	}

	private TextView userNameTextView;
	private TextView fansTextView;
	private TextView joinDoneTextView;
	private TextView followTextView;
	private ImageView coverImageView;

	public interface OnUserOperatorListener {
		public void onUserOperate(long memberId);
	}

	private OnUserOperatorListener mOnUserOperatorListener;

	public void setOnUserOperatorListener(OnUserOperatorListener l) {
		this.mOnUserOperatorListener = l;
	}

}
