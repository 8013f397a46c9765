/*
 * Builds a bar of three OperateView01 buttons (praise, like and share) from an inflated layout and
 * sends their clicks to one listener. Praise and like clicks first fade the tapped icon in through
 * IconAnimationHelper, while share only calls back. Callers chain the enable and iconsize setters,
 * which each return the bar, and then call enableAll, which loads the three drawables and applies
 * the stored icon size. Selection, title color, like text and praise count are each updated by
 * their own set methods.
 */
package com.drarario.daily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.util.IconAnimationHelper;

/**
 * feed或者用户动态卡片的操作条（点赞、喜欢、分享）
 * 
 */
public class OperateItemBar01 extends RelativeLayout {

	private static final String TAG = OperateItemBar01.class.getSimpleName();

	/**
	 * Icon size modes accepted by iconsize; any other value is stored as ICON_SIZE_NORMAL.
	 */
	public static final int ICON_SIZE_SMALL = 1;
	public static final int ICON_SIZE_NORMAL = 2;
	public static final int ICON_SIZE_LARGE = 3;

	private Context mContext;

	private OperateView01 mOperateLike;
	private OperateView01 mOperatePraise;
	private OperateView01 mOperateShare;

	public static int mSelectedTab = 0;
	/**
	 * Written by iconsize and read only when enableAll runs setIcon, so a later iconsize call has
	 * no visible effect until enableAll is called again.
	 */
	private int mIconSizeMode = ICON_SIZE_NORMAL;

	// 回调的接口
	public interface OperateTabItem01ClickListener {
		public void onPraiseClick();

		public void onLikeClick();

		public void onShareClick();
	}

	/**
	 * May stay null; each click handler checks it, so with no listener praise and like clicks
	 * still animate and share does nothing.
	 */
	private OperateTabItem01ClickListener mOperateTabItem01ClickListener;

	public OperateItemBar01(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public OperateItemBar01(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public OperateItemBar01(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	/**
	 * Inflates the layout with this bar as parent and attaches it, then wires each button; the
	 * titles set here are starting values, with praise showing "0" until setPraiseCount runs, and
	 * no icons are set here because setIcon does that from enableAll.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_item_bar_operate_01, this, true);

		mOperatePraise = (OperateView01) view.findViewById(R.id.tab_praise);
		mOperatePraise.setTitle("0");
		mOperatePraise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fade runs before the callback, even when no listener is set.
				IconAnimationHelper.fadeIn(mOperatePraise.getIconImageView());
				if (null != mOperateTabItem01ClickListener) {
					mOperateTabItem01ClickListener.onPraiseClick();
				}
			}
		});

		mOperateLike = (OperateView01) view.findViewById(R.id.tab_like);
		mOperateLike.setTitle(getContext().getResources().getString(R.string.s_user_item_liked));
		mOperateLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IconAnimationHelper.fadeIn(mOperateLike.getIconImageView());
				if (null != mOperateTabItem01ClickListener) {
					mOperateTabItem01ClickListener.onLikeClick();
				}
			}
		});

		mOperateShare = (OperateView01) view.findViewById(R.id.tab_share);
		mOperateShare.setTitle(getContext().getResources().getString(R.string.s_share_text));
		mOperateShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mOperateTabItem01ClickListener) {
					mOperateTabItem01ClickListener.onShareClick();
				}
			}
		});
	}

	/**
	 * Looks up a pixel side length for the mode, loads the three drawables and gives every icon
	 * the same width and height, so all icons are square and equal; ICON_SIZE_NORMAL reads the
	 * normal dimension, and ICON_SIZE_LARGE reads the large one, which is also the value wh starts
	 * with.
	 */
	private void setIcon(int iconSizeMode) {
		int wh = this.getResources().getDimensionPixelSize(R.dimen.dimen_operate_item_bar_wh_large);
		switch (iconSizeMode) {
		case ICON_SIZE_SMALL:
			break;
		case ICON_SIZE_NORMAL:
			wh = this.getResources().getDimensionPixelSize(R.dimen.dimen_operate_item_bar_wh_normal);
			break;
		case ICON_SIZE_LARGE:
			wh = this.getResources().getDimensionPixelSize(R.dimen.dimen_operate_item_bar_wh_large);
			break;

		default:
			break;
		}
		mOperatePraise.setIcon(R.drawable.drawable_item_operate_praise_01);
		mOperateLike.setIcon(R.drawable.drawable_item_operate_like_01);
		mOperateShare.setIcon(R.drawable.drawable_operate_share_01);
		mOperatePraise.setIconSize(wh, wh);
		mOperateLike.setIconSize(wh, wh);
		mOperateShare.setIconSize(wh, wh);
	}

	/**
	 * Only records the mode and returns this for chaining; an unknown value such as 7 is stored as
	 * ICON_SIZE_NORMAL, and nothing is resized until enableAll runs.
	 */
	public OperateItemBar01 iconsize(int iconSizeMode) {
		if (ICON_SIZE_SMALL == iconSizeMode) {
			mIconSizeMode = ICON_SIZE_SMALL;
		} else if (ICON_SIZE_NORMAL == iconSizeMode) {
			mIconSizeMode = ICON_SIZE_NORMAL;
		} else if (ICON_SIZE_LARGE == iconSizeMode) {
			mIconSizeMode = ICON_SIZE_LARGE;
		} else {
			mIconSizeMode = ICON_SIZE_NORMAL;
		}
		return this;
	}

	/**
	 * Shows or hides all three buttons, using GONE for hidden ones so they free their space, then
	 * loads icons and sizes from mIconSizeMode; this is the only code in the bar that sets the
	 * icons.
	 */
	public void enableAll(boolean visible) {
		enableLike(visible);
		enablePraise(visible);
		enableShare(visible);
		setIcon(mIconSizeMode);
	}

	/**
	 * Hiding uses GONE rather than INVISIBLE, so the remaining buttons can take the space; each
	 * enable method returns this for chaining.
	 */
	public OperateItemBar01 enablePraise(boolean visible) {
		mOperatePraise.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public OperateItemBar01 enableLike(boolean visible) {
		mOperateLike.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public OperateItemBar01 enableShare(boolean visible) {
		mOperateShare.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * Delegates to OperateView01.enableIcon: when hidden, occupiedInvisibleMode picks INVISIBLE to
	 * keep the slot or GONE to drop it, and any other value is treated as GONE.
	 */
	public OperateItemBar01 enablePraiseIcon(boolean visible, int occupiedInvisibleMode) {
		mOperatePraise.enableIcon(visible, occupiedInvisibleMode);
		return this;
	}

	/**
	 * enableTitle also fixes the title at three ems when shown and narrows it to one em when
	 * hidden.
	 */
	public OperateItemBar01 enablePraiseTitle(boolean visible, int occupiedInvisibleMode) {
		mOperatePraise.enableTitle(visible, occupiedInvisibleMode);
		return this;
	}

	public OperateItemBar01 enableLikeIcon(boolean visible, int occupiedInvisibleMode) {
		mOperateLike.enableIcon(visible, occupiedInvisibleMode);
		return this;
	}

	public OperateItemBar01 enableLikeTitle(boolean visible, int occupiedInvisibleMode) {
		mOperateLike.enableTitle(visible, occupiedInvisibleMode);
		return this;
	}

	public OperateItemBar01 enableShareIcon(boolean visible, int occupiedInvisibleMode) {
		mOperateShare.enableIcon(visible, occupiedInvisibleMode);
		return this;
	}

	public OperateItemBar01 enableShareTitle(boolean visible, int occupiedInvisibleMode) {
		mOperateShare.enableTitle(visible, occupiedInvisibleMode);
		return this;
	}

	/**
	 * The selected state is always applied, but the like title color follows it only when update
	 * is true, so passing false leaves the previous color in place.
	 */
	public void setLike(boolean update, boolean enableLike) {
		mOperateLike.setSelected(enableLike);
		if (update) {
			setLikeTitleColor(enableLike);
		}
	}

	/**
	 * Works like setLike for the praise button, using praise's own red when selected.
	 */
	public void setPraise(boolean update, boolean selected) {
		mOperatePraise.setSelected(selected);
		if (update) {
			setPraiseTitleColor(selected);
		}
	}

	/**
	 * Colors are resource ids handed to OperateView01.setTitleColor, which resolves them through
	 * ThemeColors; like uses a different red entry from praise.
	 */
	private void setLikeTitleColor(boolean enableLike) {
		if (enableLike) {
			mOperateLike.setTitleColor(R.color.color_red_no_2_all_textcolor);
		} else {
			mOperateLike.setTitleColor(R.color.color_gray_no_2_all_textcolor);
		}
	}

	public void setPraiseTitleColor(boolean enablePraise) {
		if (enablePraise) {
			mOperatePraise.setTitleColor(R.color.color_red_no_1_all_textcolor);
		} else {
			mOperatePraise.setTitleColor(R.color.color_gray_no_2_all_textcolor);
		}
	}

	/**
	 * Switches between the liked and not-liked strings only; selection and color are set
	 * separately through setLike.
	 */
	public void setLikeTitle(boolean enableLike) {
		if (enableLike) {
			mOperateLike.setTitle(getContext().getResources().getString(R.string.s_user_item_liked_ok));
		} else {
			mOperateLike.setTitle(getContext().getResources().getString(R.string.s_user_item_liked));
		}
	}

	/**
	 * Negative counts are shown as "0", so -2 displays "0" and 15 displays "15".
	 */
	public void setPraiseCount(int praiseCount) {
		mOperatePraise.setTitle("" + (praiseCount < 0 ? 0 : praiseCount));
	}

	/**
	 * Replaces any earlier listener; null turns callbacks off, and
	 * EmptyOperateTabItem01ClickListener gives a no-op alternative.
	 */
	public void setOnOperateBarItem01ClickListener(OperateTabItem01ClickListener clickListener) {
		mOperateTabItem01ClickListener = clickListener;
	}

	/**
	 * Implements every callback as a no-op, for callers that want a non-null listener without
	 * handling clicks.
	 */
	public static class EmptyOperateTabItem01ClickListener implements OperateTabItem01ClickListener {

		@Override
		public void onPraiseClick() {
		}

		@Override
		public void onLikeClick() {
		}

		@Override
		public void onShareClick() {
		}

	}

}
