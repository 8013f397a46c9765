/*
 * Search result row for a Topic, inflated from its own layout, showing "# name" as the main label
 * and the formatted count as the sub label. The whole row, the main label and the sub label all
 * forward clicks to one OnItemViewClickListener, passing this view. The chainable setters change
 * background, colours, icons and visibility after setData; each setter taking a resource id
 * ignores ids of 0 or below.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;

public class SearchResultItemTopicView extends RelativeLayout implements View.OnClickListener {

	private OnItemViewClickListener mOnItemViewClickListener;
	private View mMainLayout;
	private TextView mMainLabel;
	private ImageView mDotTip;
	private TextView mSubLabel;
	private ImageView mRightIcon;

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	
	private Topic mTopic;

	public SearchResultItemTopicView(Context context) {
		super(context);
		this.mContext = context;
		// Every constructor builds the children at once, so the fields are set before any setter
		// can run.
		initView();
	}

	public SearchResultItemTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public SearchResultItemTopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// Inflated with attachToRoot true, so the layout's views become children of this view and
		// the returned view is this view itself.
		View view = mInflater.inflate(R.layout.view_item_search_result_topic, this, true);
		mMainLayout = view.findViewById(R.id.itemLayout);
		// Three click targets share this view's single onClick.
		mMainLayout.setOnClickListener(this);
		mMainLabel = (TextView) view.findViewById(R.id.itemFunction);
		mMainLabel.setOnClickListener(this);
		mDotTip = (ImageView) view.findViewById(R.id.itemNewTipIcon);
		mSubLabel = (TextView) view.findViewById(R.id.itemResult);
		mSubLabel.setOnClickListener(this);
		mRightIcon = (ImageView) view.findViewById(R.id.itemIcon);
	}
	
	public void setData(Topic topic) {
		// A null topic leaves the row exactly as it was.
		if (topic != null) {
			mTopic = topic;
			setMainLabel("# " + topic.name);
			// A colour id of -1 keeps the current text colour, because setResultLabel applies only
			// ids above 0.
			setResultLabel(String.format(getResources().getString(R.string.s_search_result_topic), topic.count), -1);
		}
	}

	/**
	 * 设置最外层主视图的背景图
	 * 
	 * @param id
	 * @return
	 */
	public SearchResultItemTopicView setMainBackground(int id) {
		if (id > 0) {
			mMainLayout.setBackgroundResource(id);
		}
		return this;
	}

	/**
	 * 设置主标签显示内容
	 * 
	 * @param label
	 * @return
	 */
	public SearchResultItemTopicView setMainLabel(String label) {
		mMainLabel.setText(label);
		return this;
	}

	public TextView getMainLabelView() {
		return mMainLabel;
	}

	/**
	 * 设置主标签文字颜色
	 * 
	 * @param color
	 * @return
	 */
	public SearchResultItemTopicView setLabelColor(int color) {
		mMainLabel.setTextColor(color);
		return this;
	}

	/**
	 * 设置右侧次要显示内容
	 * 
	 * @param text
	 * @param id
	 * @return
	 */
	public SearchResultItemTopicView setResultLabel(String text, int id) {
		mSubLabel.setText(text);
		// Setting the text always makes the sub label visible again, even after showResult(false).
		mSubLabel.setVisibility(View.VISIBLE);
		if (id > 0) {
			mSubLabel.setTextColor(getResources().getColor(id));
		}

		return this;
	}

	public TextView getResultLabelView() {
		return mSubLabel;
	}

	/**
	 * 设置右侧图标
	 * 
	 * @param id
	 * @return
	 */
	public SearchResultItemTopicView setRightIcon(int id) {
		if (id > 0) {
			mRightIcon.setImageResource(id);
		}
		return this;
	}

	/**
	 * 设置是否显示右侧图标
	 * 
	 * @param flag
	 * @return
	 */
	public SearchResultItemTopicView showIcon(boolean flag) {
		if (flag) {
			mRightIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space in the layout, so the other children do not shift.
			mRightIcon.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	/**
	 * 设置是否显示次结果信息
	 * 
	 * @param flag
	 * @return
	 */
	public SearchResultItemTopicView showResult(boolean flag) {
		if (flag) {
			mSubLabel.setVisibility(View.VISIBLE);
		} else {
			mSubLabel.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	/**
	 * 设置是否显示圆点提醒
	 * 
	 * @param flag
	 * @return
	 */
	public SearchResultItemTopicView showTipIcon(boolean flag) {
		if (flag) {
			mDotTip.setVisibility(View.VISIBLE);
		} else {
			mDotTip.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	/**
	 * 设置圆点提醒背景图片
	 * 
	 * @param id
	 * @return
	 */
	public SearchResultItemTopicView setTipIcon(int id) {
		if (id > 0) {
			mDotTip.setBackgroundResource(id);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped when no listener is set.
		if (mOnItemViewClickListener != null) {
			mOnItemViewClickListener.onItemClick(this);
		}
	}

	public interface OnItemViewClickListener {
		public void onItemClick(View view);
	}

	public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
		this.mOnItemViewClickListener = onItemViewClickListener;
	}

	/**
	 * Plain holder of four public fields, all set by the one constructor.
	 */
	public static class ItemData {
		public int code;
		public String label;
		public String detail;
		public int level;

		public ItemData(int code, String label, String detail, int level) {
			this.code = code;
			this.label = label;
			this.detail = detail;
			this.level = level;
		}
	}

	public static class ItemStyle {
		/**
		 * Style codes numbered 0 to 3, in order.
		 */
		public static final int STYLE_FIRST = 0;
		public static final int STYLE_SECOND = 1;
		public static final int STYLE_THIRD = 2;
		public static final int STYLE_FOURTH = 3;
	}
}
