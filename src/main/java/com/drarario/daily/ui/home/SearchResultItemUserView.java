/*
 * Search result row for a User, inflated from its own layout, showing the display name as the main
 * label and loading the avatar through ImageCacheManager. Clicks on the row, the main label and
 * the sub label all go to one OnItemViewClickListener, with this view as the argument. setData
 * does not touch the sub label, so it keeps whatever the layout or setResultLabel last gave it.
 * The chainable setters change background, colours, icons and visibility; those that take resource
 * ids ignore ids of 0 or below.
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
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

public class SearchResultItemUserView extends RelativeLayout implements View.OnClickListener {

	private OnItemViewClickListener mOnItemViewClickListener;
	private View mMainLayout;
	private TextView mMainLabel;
	private ImageView mDotTip;
	private TextView mSubLabel;
	private ImageView mRightIcon;

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	
	private User mUser;
	private ImageView mAvatar;

	/**
	 * Each row builds its own options: the default avatar shows while the image loads and also
	 * when loading fails.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder()
			.setLoadingResId(R.drawable.avatar_default_50)
			.setFailResId(R.drawable.avatar_default_50)
			.build();
	
	public SearchResultItemUserView(Context context) {
		super(context);
		this.mContext = context;
		// Each constructor builds the children right away, so the fields are ready before setData
		// or any setter.
		initView();
	}

	public SearchResultItemUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public SearchResultItemUserView(Context context, AttributeSet attrs, int defStyle) {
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
		// With attachToRoot true, the layout's views become children of this view and findViewById
		// on the result searches them.
		View view = mInflater.inflate(R.layout.view_item_search_result_user, this, true);
		mMainLayout = view.findViewById(R.id.itemLayout);
		// The whole row, the main label and the sub label all share this view's onClick.
		mMainLayout.setOnClickListener(this);
		mMainLabel = (TextView) view.findViewById(R.id.itemFunction);
		mMainLabel.setOnClickListener(this);
		mDotTip = (ImageView) view.findViewById(R.id.itemNewTipIcon);
		mSubLabel = (TextView) view.findViewById(R.id.itemResult);
		mSubLabel.setOnClickListener(this);
		mRightIcon = (ImageView) view.findViewById(R.id.itemIcon);
		// This layout must also provide R.id.avatar, which setData loads into.
		mAvatar = (ImageView) view.findViewById(R.id.avatar);
	}

	
	public void setData(User user) {
		// A null user leaves the row unchanged, including the avatar.
		if (user != null) {
			mUser = user;
			setMainLabel(user.displayName);
			// Passes user.avatar to ImageCacheManager together with the default-avatar options.
			ImageCacheManager.displayImage(user.avatar, mAvatar, options);
		}
	}
	
	/**
	 * 设置最外层主视图的背景图
	 * 
	 * @param id
	 * @return
	 */
	public SearchResultItemUserView setMainBackground(int id) {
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
	public SearchResultItemUserView setMainLabel(String label) {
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
	public SearchResultItemUserView setLabelColor(int color) {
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
	public SearchResultItemUserView setResultLabel(String text, int id) {
		mSubLabel.setText(text);
		// Setting the text always makes the sub label visible again, even after showResult(false).
		mSubLabel.setVisibility(View.VISIBLE);
		if (id > 0) {
			// Reads a colour resource; ids of 0 or below keep the current colour.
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
	public SearchResultItemUserView setRightIcon(int id) {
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
	public SearchResultItemUserView showIcon(boolean flag) {
		if (flag) {
			mRightIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the icon still takes its space and the other children
			// stay put.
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
	public SearchResultItemUserView showResult(boolean flag) {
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
	public SearchResultItemUserView showTipIcon(boolean flag) {
		if (flag) {
			mDotTip.setVisibility(View.VISIBLE);
		} else {
			// The dot likewise keeps its space when it is hidden.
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
	public SearchResultItemUserView setTipIcon(int id) {
		if (id > 0) {
			mDotTip.setBackgroundResource(id);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		if (mOnItemViewClickListener != null) {
			// Clicks are dropped when no listener is set.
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
