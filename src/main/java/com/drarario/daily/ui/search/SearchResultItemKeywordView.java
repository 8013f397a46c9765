/*
 * Row view that inflates its layout into itself and binds a SearchKeyWord to one label. Clicks on
 * the inner item layout go to a single listener, which receives the row itself rather than the
 * inner view. showIcon returns this, so calls can be chained after the row is created.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.SearchKeyWord;

/**
 * One suggested keyword in the search list. The highlighted html text is shown when the record
 * has it, otherwise the plain keyword. A tap on the row goes to the item listener.
 */
public class SearchResultItemKeywordView extends RelativeLayout implements View.OnClickListener {

	/**
	 * At most one listener is held at a time; while it is null, clicks do nothing.
	 */
	private OnItemViewClickListener mOnItemViewClickListener;
	private TextView mMainLabel;
	private ImageView mRightIcon;

	public SearchResultItemKeywordView(Context context) {
		super(context);
		initView();
	}

	public SearchResultItemKeywordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_search_result_keyword, this, true);
		// The listener sits on the inner itemLayout, so only touches inside it count as row
		// clicks.
		view.findViewById(R.id.itemLayout).setOnClickListener(this);
		mMainLabel = (TextView) view.findViewById(R.id.itemFunction);
		mRightIcon = (ImageView) view.findViewById(R.id.itemIcon);
	}

	public void setData(SearchKeyWord keyWord) {
		// A null keyword leaves the label unchanged.
		if (keyWord != null) {
			// TextUtils.isEmpty treats null and "" alike, so either one falls back to the plain
			// keyword.
			if (!TextUtils.isEmpty(keyWord.htmlKeyword)) {
				mMainLabel.setText(Html.fromHtml(keyWord.htmlKeyword));
			} else {
				mMainLabel.setText(keyWord.keyword);
			}
		}
	}

	/** INVISIBLE keeps the icon's space. */
	public SearchResultItemKeywordView showIcon(boolean flag) {
		// The row returns itself, so this can be chained, for example view.showIcon(false).
		mRightIcon.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	@Override
	public void onClick(View v) {
		if (mOnItemViewClickListener != null) {
			// The row, not the clicked inner layout, is passed on, so the listener can tell rows
			// apart.
			mOnItemViewClickListener.onItemViewClick(this);
		}
	}

	public interface OnItemViewClickListener {
		public void onItemViewClick(View view);
	}

	/**
	 * A new call replaces the previous listener, and null turns clicks off.
	 */
	public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
		this.mOnItemViewClickListener = onItemViewClickListener;
	}
}
