/*
 * Inflates one settings row, keeps a reference to each part and exposes chainable setters that
 * show, hide or fill them. The visibility setters use GONE, so hidden parts take no room in the
 * row. Three click listeners installed at construction forward taps on the row, the action text
 * and the action image to a single OnItemViewClickListener, which may be set later or left null.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;

/**
 * One row of the profile and settings lists: icon and label, then optional parts on the right:
 * a result text, a message badge, an action text, an action image (a switch) and an arrow.
 * The setters return the row so calls can be chained.
 */
public class SettingsItemView extends LinearLayout {

	/**
	 * Row taps reach onItemViewClick and onItemClick, taps on the action text reach
	 * onActionTextClick, taps on the action image (a switch) reach onItemImageClick and
	 * onItemSwitch.
	 */
	public static abstract class OnItemViewClickListener {
		/**
		 * Every callback has an empty body, so a listener overrides only the ones it needs.
		 */
		public void onItemViewClick(View view) {
		}

		public void onItemClick(View view) {
		}

		public void onActionTextClick(View view) {
		}

		public void onItemImageClick(View view) {
		}

		public void onItemSwitch(View view) {
		}
	}

	private ImageView mIcon;
	private TextView mItemText;
	private TextView mResultText;
	private TextView mMsgText;
	private TextView mActionText;
	private ImageView mActionImage;
	private ImageView mArrow;
	/**
	 * This is read at tap time, so setting or replacing it after construction takes effect on the
	 * next tap; while it is null, every tap does nothing.
	 */
	private OnItemViewClickListener mListener;

	public SettingsItemView(Context context) {
		super(context);
		initView();
	}

	public SettingsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_settings_item, this, true);
		mIcon = (ImageView) findViewById(R.id.settings_item_icon);
		mItemText = (TextView) findViewById(R.id.settings_item_text);
		mResultText = (TextView) findViewById(R.id.settings_item_result);
		mMsgText = (TextView) findViewById(R.id.settings_item_msg);
		mActionText = (TextView) findViewById(R.id.settings_item_action_text);
		mActionImage = (ImageView) findViewById(R.id.settings_item_action_image);
		mArrow = (ImageView) findViewById(R.id.settings_item_arrow);
		// Both row callbacks fire on each row tap, onItemViewClick first, and each receives the
		// row itself as the view.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemViewClick(v);
					mListener.onItemClick(v);
				}
			}
		});
		// The action text handles its own taps, so a tap there does not also reach the row
		// callbacks above.
		mActionText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onActionTextClick(v);
				}
			}
		});
		// onItemImageClick runs before onItemSwitch. Neither callback flips the image's selected
		// state, so a listener that treats the image as a switch must call imageSelected itself.
		mActionImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemImageClick(v);
					mListener.onItemSwitch(v);
				}
			}
		});
	}

	public void setOnItemViewClickListener(OnItemViewClickListener listener) {
		mListener = listener;
	}

	/** Shows or hides every optional part except the arrow. */
	public SettingsItemView enableAll(boolean enable) {
		enableItemResult(enable);
		enableItemMsg(enable);
		enableItemActionText(enable);
		enableItemActionImage(enable);
		return this;
	}

	public SettingsItemView icon(int resId) {
		mIcon.setImageResource(resId);
		return this;
	}

	public SettingsItemView itemText(String text) {
		mItemText.setText(text);
		return this;
	}

	public SettingsItemView enableItemResult(boolean enable) {
		mResultText.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}

	public SettingsItemView resultText(String text) {
		mResultText.setText(text);
		return this;
	}

	public SettingsItemView resultTextColor(int colorResId) {
		// Takes a color resource id, not a color value, and resolves it through the row's
		// resources.
		mResultText.setTextColor(getResources().getColor(colorResId));
		return this;
	}

	public SettingsItemView enableItemMsg(boolean enable) {
		mMsgText.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}

	public SettingsItemView msgText(String text) {
		mMsgText.setText(text);
		return this;
	}

	public SettingsItemView msgBackground(int drawableResId) {
		mMsgText.setBackgroundResource(drawableResId);
		return this;
	}

	public SettingsItemView enableItemActionText(boolean enable) {
		mActionText.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}

	public SettingsItemView actionText(String text) {
		mActionText.setText(text);
		return this;
	}

	public SettingsItemView actionTextBackground(int drawableResId) {
		mActionText.setBackgroundResource(drawableResId);
		return this;
	}

	public SettingsItemView enableItemActionImage(boolean enable) {
		mActionImage.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}

	public SettingsItemView actionImage(int resId) {
		mActionImage.setImageResource(resId);
		return this;
	}

	/** The action image's selected state, e.g. a switch turned on. */
	public SettingsItemView imageSelected(boolean selected) {
		// Only the selected flag changes; the picture follows it when the image resource is a
		// selector with a selected state.
		mActionImage.setSelected(selected);
		return this;
	}

	public SettingsItemView enableArrow(boolean enable) {
		mArrow.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}
}
