/*
 * Footer view that inflates view_material_footer into itself and shows the author of a material
 * package. setData stores the package and fills the author line. A click on the upload-way text
 * sends a fixed help URL to the registered listener, but only once both a listener and a package
 * are set.
 */
package com.drarario.daily.ui.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.MaterialPackage;

public class MaterialFromView extends RelativeLayout {
	private Context mContext;

	private MaterialPackage material;
	private TextView userNameTextView;
	private TextView followTextView;

	private OnUrlClickListener mOnUserOperatorListener;

	public MaterialFromView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public MaterialFromView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public MaterialFromView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	/**
	 * Null input is ignored, leaving the previous package and author text in place.
	 */
	public void setData(MaterialPackage materialPackage) {
		if (materialPackage != null) {
			material = materialPackage;

			// 设置作者信息
			String authorStr = String.format(getResources().getString(R.string.s_material_uper), "" + material.author);
			userNameTextView.setText(authorStr);
		}
	}

	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating with this as root and attach true makes the layout's views children of this
		// RelativeLayout, so the lookups below search them.
		View view = inflater.inflate(R.layout.view_material_footer, this, true);

		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		followTextView = (TextView) view.findViewById(R.id.material_upload_way);
		followTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnUserOperatorListener != null && material != null) {
					mOnUserOperatorListener.onUrlClick("http://app.example/api/webview/framehelp.php");
				}
			}
		});
	}

	public void setOnUserOperatorListener(OnUrlClickListener onUserOperatorListener) {
		this.mOnUserOperatorListener = onUserOperatorListener;
	}

	public interface OnUrlClickListener {
		public void onUrlClick(String url);
	}
}
