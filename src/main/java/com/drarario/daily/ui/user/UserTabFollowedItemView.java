/*
 * Builds one row for a followed topic. The constructor inflates view_item_user_followed into this
 * layout and caches its child views. setData shows the topic name and loads its cover into the
 * avatar image, and chainable setters change the background, labels, colours, icons and their
 * visibility. A tap on the inner item layout goes to an OnItemViewClickListener, with the whole
 * row as its argument. ItemViewType and TabItem are plain holders nested here.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public class UserTabFollowedItemView extends RelativeLayout implements View.OnClickListener {

	public static class ItemViewType {
		public static final int VIEW_TYPE_ZERO = 0;
		public static final int VIEW_TYPE_ONE = 1;
		public static final int VIEW_TYPE_TWO = 2;
		public static final int VIEW_TYPE_THREE = 3;
	}

	/**
	 * Mutable holder that pairs a kind value with a label, hint and count; the constructor takes
	 * label and hint before count, which is not the field order.
	 */
	public static class TabItem {
		public int kind;
		public int count;
		public String label;
		public String hint;

		public TabItem(int kind, String label, String hint, int count) {
			this.kind = kind;
			this.label = label;
			this.hint = hint;
			this.count = count;
		}
	}

	public static interface OnItemViewClickListener {
		public void onItemViewClick(View v);
	}

	private View mMainLayout;
	private TextView mMainLabel;
	private ImageView mDotTip;
	private TextView mSubLabel;
	private ImageView mRightIcon;
	private OnItemViewClickListener mOnItemViewClickListener;
	private ImageView avatarImageView;
	private Topic mTopic;
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	/**
	 * One display config per row, overwritten on every setData call, so a reused row sends the new
	 * topic's cover to the same avatar view.
	 */
	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
	/**
	 * The same drawable is set as both the failure and the loading resource for the cover.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_140)
			.setLoadingResId(R.drawable.cover_default_140).build();

	/**
	 * Each constructor stores the context and inflates the layout at once, so the child views
	 * exist before any setter runs.
	 */
	public UserTabFollowedItemView(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public UserTabFollowedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView();
	}

	public UserTabFollowedItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	/**
	 * Inflating with attachToRoot true makes the layout a child of this RelativeLayout, and the
	 * returned view is this row itself, so the lookups below search this row.
	 */
	private void initView() {
		this.mInflater = LayoutInflater.from(this.mContext);
		View view = this.mInflater.inflate(R.layout.view_item_user_followed, this, true);

		this.mMainLayout = view.findViewById(R.id.itemLayout);
		// Only the inner itemLayout is wired to onClick; taps that land outside it do not reach
		// the listener.
		this.mMainLayout.setOnClickListener(this);

		this.avatarImageView = (ImageView) view.findViewById(R.id.avatar);

		this.mMainLabel = (TextView) view.findViewById(R.id.itemFunction);
		this.mDotTip = (ImageView) view.findViewById(R.id.itemNewTipIcon);
		this.mSubLabel = (TextView) view.findViewById(R.id.itemResult);
		this.mRightIcon = (ImageView) view.findViewById(R.id.itemIcon);
	}

	/**
	 * A null topic is ignored and the row keeps what it showed before; for a topic named Rome the
	 * label reads "# Rome".
	 */
	public void setData(Topic topic) {
		if (null != topic) {
			this.mTopic = topic;

			this.mMainLabel.setText("# " + topic.name);

			// All config fields are refreshed together before each display call because the same
			// object is reused across binds.
			this.mDisplayConfig.type = 1;
			this.mDisplayConfig.url = topic.cover;
			this.mDisplayConfig.imageView = this.avatarImageView;
			this.mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), this.mDisplayConfig);
		}
	}

	/**
	 * Resource ids of zero or less are ignored and the current background stays; returning this
	 * allows chains such as setMainBackground(id).setLabelColor(c).
	 */
	public UserTabFollowedItemView setMainBackground(int id) {
		if (id > 0) {
			this.mMainLayout.setBackgroundResource(id);
		}
		return this;
	}

	public UserTabFollowedItemView setMainLabel(String label) {
		this.mMainLabel.setText(label);
		return this;
	}

	public TextView getMainLabelView() {
		return this.mMainLabel;
	}

	public UserTabFollowedItemView setLabelColor(int color) {
		this.mMainLabel.setTextColor(color);
		return this;
	}

	/**
	 * Always makes the result label visible; isUpdate selects the color_main resource, otherwise a
	 * fixed opaque grey is used.
	 */
	public UserTabFollowedItemView setResultLabel(String result, boolean isUpdate) {
		this.mSubLabel.setText(result);
		this.mSubLabel.setVisibility(View.VISIBLE);
		if (isUpdate) {
			this.mSubLabel.setTextColor(getResources().getColor(R.color.color_main));
		} else {
			this.mSubLabel.setTextColor(0xFF999999);
		}
		return this;
	}

	public TextView getResultLabelView() {
		return this.mSubLabel;
	}

	public UserTabFollowedItemView setRightIcon(int id) {
		if (id > 0) {
			this.mRightIcon.setImageResource(id);
		}
		return this;
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, as showResult and showTipIcon also do, so the view
	 * keeps its space and the neighbouring labels do not shift.
	 */
	public UserTabFollowedItemView showIcon(boolean isShow) {
		if (isShow) {
			this.mRightIcon.setVisibility(View.VISIBLE);
		} else {
			this.mRightIcon.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	public UserTabFollowedItemView showResult(boolean isShow) {
		if (isShow) {
			this.mSubLabel.setVisibility(View.VISIBLE);
		} else {
			this.mSubLabel.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	public UserTabFollowedItemView showTipIcon(boolean isShow) {
		if (isShow) {
			this.mDotTip.setVisibility(View.VISIBLE);
		} else {
			this.mDotTip.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	/**
	 * The drawable is set as the tip's background, not its image source; ids of zero or less leave
	 * it unchanged.
	 */
	public UserTabFollowedItemView setTipIcon(int id) {
		if (id > 0) {
			this.mDotTip.setBackgroundResource(id);
		}
		return this;
	}

	/**
	 * Passes this row rather than the tapped inner layout v, so the listener can cast it back to
	 * UserTabFollowedItemView; with no listener set, the tap is dropped.
	 */
	@Override
	public void onClick(View v) {
		if (null != this.mOnItemViewClickListener) {
			this.mOnItemViewClickListener.onItemViewClick(this);
		}
	}

	/**
	 * Only one listener is held: a later call replaces it, and null turns forwarding off.
	 */
	public void setOnItemViewClickListener(OnItemViewClickListener l) {
		this.mOnItemViewClickListener = l;
	}
}
