/*
 * Operate bar that inflates view_tab_bar_operate and wires up four OperateView items: like,
 * comment, share and more. initViews gives each item its icon and a starting title, turns off the
 * share and more titles, and routes each click to the matching method of a single
 * OnOperateTabItemClickListener. Callers then push state in with setLike and the two count
 * setters. Clicks that arrive before a listener is set are dropped by the null checks.
 */
package com.drarario.daily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;

public class OperateBarView  extends RelativeLayout {
	
	private static final String TAG = "OperateBarView";
	
	private OperateView mOperateLike;
	private OperateView mOperateComment;
	private OperateView mOperateShare;
	private OperateView mOperateMore;
	
	
	private Context mContext;
    /**
     * Static, so one value is shared by every OperateBarView instance.
     */
    public static int mSelectedTab = 0;
    
    private OnOperateTabItemClickListener mOperateTabItemClickListener;
	
	
	public OperateBarView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public OperateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    @SuppressLint("NewApi")
	public OperateBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }
	
	private void initViews() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_tab_bar_operate, this, true);
		
		// like
		mOperateLike = (OperateView) v.findViewById(R.id.tab_like);
        mOperateLike.setIcon(R.drawable.drawable_operate_like);
        // Like and comment counts start at "0" until setLikeCount or setCommentCount replaces
        // them.
        mOperateLike.setTitle("0");
        mOperateLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onLikeClick();
				}
			}
		});
        
		// comment
        mOperateComment = (OperateView) v.findViewById(R.id.tab_comment);
        mOperateComment.setIcon(R.drawable.drawable_operate_comment);
        mOperateComment.setTitle("0");
        mOperateComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onCommentClick();
				}
			}
		});
        
        // share
        mOperateShare = (OperateView) v.findViewById(R.id.tab_share);
        mOperateShare.setIcon(R.drawable.drawable_operate_share);
        mOperateShare.setTitle("");
        // Share carries no count, so its empty title is also turned off with GONE, freeing that
        // space; the more item below is treated the same way.
        mOperateShare.enableTitle(false, View.GONE);
        mOperateShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onShareClick();
				}
			}
		});
        
        // more
        mOperateMore = (OperateView) v.findViewById(R.id.tab_more);
        mOperateMore.setIcon(R.drawable.drawable_operate_more);
        mOperateMore.setTitle("");
        mOperateMore.enableTitle(false, View.GONE);
        mOperateMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onMoreClick();
				}
			}
		});
	}
	
	
	/**
	 * Marks the like item as selected or not; the shown count is left unchanged.
	 */
	public void setLike(boolean like) {
		mOperateLike.setSelected(like);
	}
	
	public void setLikeCount(int count) {
        // Negative counts are shown as 0: -3 gives "0" and 12 gives "12".
        mOperateLike.setTitle(count < 0 ? "" + 0 : "" + count);
	}
	
	public void setCommentCount(int count) {
        mOperateComment.setTitle(count < 0 ? "" + 0 : "" + count);
	}
	
	
	/**
	 * Passing null turns every click into a no-op through the null checks in initViews.
	 */
	public void setOnOperateTabItemClickListener(OnOperateTabItemClickListener operateTabItemClickListener) {
        this.mOperateTabItemClickListener = operateTabItemClickListener;
    }
	
    /**
     * There is one callback per item, and each is fired from that item's click listener.
     */
    public interface OnOperateTabItemClickListener {
        public void onLikeClick();
        public void onCommentClick();
        public void onShareClick();
        public void onMoreClick();
    }
}
