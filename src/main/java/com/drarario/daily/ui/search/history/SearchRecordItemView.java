package com.drarario.daily.ui.search.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;

/**
 * One saved search in the history list, showing its keyword. A tap on the row goes to the item
 * listener.
 */
public class SearchRecordItemView extends RelativeLayout implements View.OnClickListener {

	private OnItemViewClickListener mOnItemViewClickListener;
	private TextView mMainLabel;
	private ImageView mRightIcon;

	public SearchRecordItemView(Context context) {
		super(context);
		initView();
	}

	public SearchRecordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_search_record, this, true);
		view.findViewById(R.id.itemLayout).setOnClickListener(this);
		mMainLabel = (TextView) view.findViewById(R.id.itemFunction);
		mRightIcon = (ImageView) view.findViewById(R.id.itemIcon);
	}

	/** A null record is ignored and the row keeps its text. */
	public void setData(SearchHistory record) {
		if (record != null) {
			mMainLabel.setText(record.keyword);
		}
	}

	/** INVISIBLE keeps the icon's space. */
	public SearchRecordItemView showIcon(boolean flag) {
		mRightIcon.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	@Override
	public void onClick(View v) {
		if (mOnItemViewClickListener != null) {
			mOnItemViewClickListener.onItemViewClick(this);
		}
	}

	public interface OnItemViewClickListener {
		public void onItemViewClick(View view);
	}

	public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
		this.mOnItemViewClickListener = onItemViewClickListener;
	}
}
