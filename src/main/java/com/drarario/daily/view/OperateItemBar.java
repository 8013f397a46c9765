/*
 * Configurable action bar made of an avatar, a comment-request hint and four OperateView items:
 * like, comment, danmaku and share. Callers chain the enable methods, which return this, to show
 * or hide each item or its parts, and they choose an icon set with iconsize. The four action icons
 * are assigned only inside enableAll, so iconsize has to be called before enableAll to take
 * effect. Every click is forwarded to an optional OnOperateBarItemClickListener, and
 * OperateBarItemClickAdapter lets callers override only the callbacks they need.
 */
package com.drarario.daily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.util.IconAnimationHelper;

public class OperateItemBar  extends RelativeLayout {
	
	private static final String TAG = OperateItemBar.class.getSimpleName();
	
	private OperateView mOperateAvatar;
	private TextView mOperateCommentRequest;
	private OperateView mOperateLike;
	private OperateView mOperateComment;
	private OperateView mOperateDanma;
	private OperateView mOperateShare;
	
	
	private Context mContext;
    /**
     * Static, so one value is shared by every OperateItemBar instance.
     */
    public static int mSelectedTab = 0;
    
    /**
     * Stays null until setOnOperateBarItemClickListener is called; until then each click handler
     * skips its callback.
     */
    private OnOperateBarItemClickListener mOperateTabItemClickListener;
	
    /**
     * Modes accepted by iconsize; setIcon swaps in the regular drawables only for NORMAL.
     */
    public static final int ICON_SIZE_SMALL = 0x01;
    public static final int ICON_SIZE_NORMAL = 0x02;
    public static final int ICON_SIZE_LARGE = 0x03;
    /**
     * Starts at NORMAL and is read only when enableAll calls setIcon.
     */
    private int mIconSizeMode = ICON_SIZE_NORMAL;
    
	public OperateItemBar(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public OperateItemBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    @SuppressLint("NewApi")
	public OperateItemBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }
	
	private void initViews() {
		// Inflation uses mContext, so each constructor assigns mContext before it calls initViews.
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_item_bar_operate, this, true);
		// avatar
		mOperateAvatar = (OperateView) v.findViewById(R.id.tab_avatar);
		// The avatar shows avatar_default_50 until setAuthorAvatar loads a picture into the same
		// image view.
		mOperateAvatar.setIcon(R.drawable.avatar_default_50);
		mOperateAvatar.setTitle("");
		mOperateAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onAvatarClick();
				}
			}
		});
		
		// comment request
		mOperateCommentRequest = (TextView) v.findViewById(R.id.hint_comment);
		mOperateCommentRequest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onCommentHintClick();
				}
			}
		});
		
		// like
		mOperateLike = (OperateView) v.findViewById(R.id.tab_like);
        mOperateLike.setTitle("0");
        mOperateLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click animation plays on the like icon even when no listener is set, and it
				// starts before the callback runs.
				IconAnimationHelper.playClickAnimation(mOperateLike.getIconImageView());
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onLikeClick();
				}
			}
		});
        
		// comment
        mOperateComment = (OperateView) v.findViewById(R.id.tab_comment);
        mOperateComment.setTitle("0");
        mOperateComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onCommentClick();
				}
			}
		});
        
		// danma
        mOperateDanma = (OperateView) v.findViewById(R.id.tab_danma);
        mOperateDanma.setTitle("0");
        mOperateDanma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onDanmaClick();
				}
			}
		});
        
        // share
        mOperateShare = (OperateView) v.findViewById(R.id.tab_share);
        mOperateShare.setTitle("0");
        mOperateShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onShareClick();
				}
			}
		});
        
	}
	
	/**
	 * Starts from the large drawables and swaps in the regular set only for NORMAL. SMALL, LARGE
	 * and any other value keep the large set, so mode 0x01 gives drawable_item_operate_like_large.
	 */
	private void setIcon(int modal) {
		int iconWidth = getResources().getDimensionPixelSize(R.dimen.dimen_operate_item_bar_wh_large);
		int iconLikeResId = R.drawable.drawable_item_operate_like_large;
		int iconCommentResId = R.drawable.drawable_item_operate_comment_large;
		int iconDanmakuResId = R.drawable.drawable_operate_danmaku_large;
		int iconShareResId = R.drawable.drawable_operate_share_large;
		switch (modal) {
		case ICON_SIZE_SMALL:break;
		case ICON_SIZE_NORMAL:
			iconWidth = getResources().getDimensionPixelSize(R.dimen.dimen_operate_item_bar_wh_normal);
			iconLikeResId = R.drawable.drawable_item_operate_like;
			iconCommentResId = R.drawable.drawable_item_operate_comment;
			iconDanmakuResId = R.drawable.drawable_operate_danmaku;
			iconShareResId = R.drawable.drawable_operate_share;
			break;
		case ICON_SIZE_LARGE:
			iconWidth = getResources().getDimensionPixelSize(R.dimen.dimen_operate_item_bar_wh_large);
			break;
		default:break;
		}
		mOperateLike.setIcon(iconLikeResId);
		mOperateComment.setIcon(iconCommentResId);
		mOperateDanma.setIcon(iconDanmakuResId);
		mOperateShare.setIcon(iconShareResId);
	}
	
	/**
	 * Only stores the mode; an unknown value such as 7 falls back to NORMAL. The icons change on
	 * the next enableAll call.
	 */
	public OperateItemBar iconsize(int iconSizeMode) {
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
	 * Applies the same visibility to all six parts and then assigns the four action icons from the
	 * stored size mode. It is the only place in this class where those icons are set.
	 */
	public void enableAll(boolean enable) {
		enableAvatar(enable);
		enableCommentRequest(enable);
		enableLike(enable);
		enableComment(enable);
		enableDanmaku(enable);
		enableShare(enable);
		
		setIcon(mIconSizeMode);
	}
	
	/**
	 * Like the other enable methods it returns this, so calls chain, as in
	 * enableLike(true).enableShare(false).
	 */
	public OperateItemBar enableAvatar(boolean enable) {
		mOperateAvatar.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}
	
	public OperateItemBar enableAvatarIcon(boolean enableIcon, int disabledVisibility) {
		mOperateAvatar.enableIcon(enableIcon, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableAvatarTitle(boolean enableTitle, int disabledVisibility) {
		mOperateAvatar.enableTitle(enableTitle, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableCommentRequest(boolean enable) {
		mOperateCommentRequest.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}
	
	public OperateItemBar enableComment(boolean enable) {
		mOperateComment.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}
	
	public OperateItemBar enableCommentIcon(boolean enableIcon, int disabledVisibility) {
		mOperateComment.enableIcon(enableIcon, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableCommentTitle(boolean enableTitle, int disabledVisibility) {
		mOperateComment.enableTitle(enableTitle, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableCommentBadge(boolean enableBadge, int disabledVisibility) {
		mOperateComment.enableBadge(enableBadge, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableLike(boolean enable) {
		mOperateLike.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}
	
	public OperateItemBar enableLikeIcon(boolean enableIcon, int disabledVisibility) {
		mOperateLike.enableIcon(enableIcon, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableLikeTitle(boolean enableTitle, int disabledVisibility) {
		mOperateLike.enableTitle(enableTitle, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableDanmaku(boolean enable) {
		mOperateDanma.setVisibility(enable ? VISIBLE : GONE);
		// Runs whether enable is true or false.
		mOperateDanma.wrapImageView();
		return this;
	}
	
	public OperateItemBar enableDanmakuIcon(boolean enableIcon, int disabledVisibility) {
		mOperateDanma.enableIcon(enableIcon, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableDanmakuTitle(boolean enableTitle, int disabledVisibility) {
		mOperateDanma.enableTitle(enableTitle, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableShare(boolean enable) {
		mOperateShare.setVisibility(enable ? VISIBLE : GONE);
		return this;
	}
	
	public OperateItemBar enableShareIcon(boolean enableIcon, int disabledVisibility) {
		mOperateShare.enableIcon(enableIcon, disabledVisibility);
		return this;
	}
	
	public OperateItemBar enableShareTitle(boolean enableTitle, int disabledVisibility) {
		mOperateShare.enableTitle(enableTitle, disabledVisibility);
		return this;
	}
	
	public void setAuthorAvatar(String avatarUrl) {
		// Loads the avatar URL through ImageCacheManager straight into the avatar item's icon
		// view.
		ImageCacheManager.displayImage(avatarUrl, mOperateAvatar.getIconImageView());
	}
	
	public void setLike(boolean like) {
		mOperateLike.setSelected(like);
	}
	
	public void setLikeCount(int count) {
        mOperateLike.setTitle(count < 0 ? "" + 0 : "" + count);
	}
	
	/**
	 * Negative counts are shown as 0: -2 gives "0" and 5 gives "5".
	 */
	public void setCommentCount(int count) {
        mOperateComment.setTitle(count < 0 ? "" + 0 : "" + count);
	}
	
	/**
	 * The text comes from createBadgeText, and the badge is enabled only for a positive count;
	 * otherwise it is turned off with GONE.
	 */
	public void setCommentBadge(int count) {
		mOperateComment.setBadge(createBadgeText(count));
		mOperateComment.enableBadge(count > 0 ? true : false, View.GONE);
	}
	
	/**
	 * Caps the badge at two digits: 0 or -5 gives "", 42 gives "42", and 100 gives "99+".
	 */
	private String createBadgeText(int count) {
		String text = "";
		if (count <= 0) {
			text = "";
		} else if (count > 0 && count <= 99) {
			text = "" + count;
		} else {
			text = "99+";
		}
		return text;
	}
	
	public void setDanmaku(boolean danmaku) {
		mOperateDanma.setSelected(danmaku);
	}
	
	public void setOnOperateBarItemClickListener(OnOperateBarItemClickListener operateTabItemClickListener) {
        this.mOperateTabItemClickListener = operateTabItemClickListener;
    }
	
    public interface OnOperateBarItemClickListener {
        public void onLikeClick();
        public void onCommentClick();
        public void onCommentHintClick();
        public void onDanmaClick();
        public void onShareClick();
        public void onAvatarClick();
    }
    
    /**
     * Every callback is an empty no-op, so a subclass overrides only the clicks it handles.
     */
    public static class OperateBarItemClickAdapter implements OnOperateBarItemClickListener {
		@Override
		public void onLikeClick() {}
		@Override
		public void onCommentClick() {}
		@Override
		public void onCommentHintClick() {}
		@Override
		public void onDanmaClick() {}
		@Override
		public void onShareClick() {}
		@Override
		public void onAvatarClick() {}
    }
}
