/*
 * Operate bar inflated from view_tab_danma_bar_operate, with a comment hint area and three
 * OperateView items: danmaku, like and share. Each of the three items has its title turned off
 * with GONE, so the bar leans on icons. Every click, including the hint's, is forwarded to the
 * matching OnOperateTabItemClickListener method when a listener is set. setLike and setDanmaku
 * toggle the selected state of their items.
 */
package com.drarario.daily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;

public class OperateDanmaBarView extends RelativeLayout {
	
	private static final String TAG = "OperateDanmaBarView";
	
	private OperateView mOperateLike;
	private OperateView mOperateDanma;
	private OperateView mOperateShare;
	
	
	private Context mContext;
    /**
     * Static, so one value is shared by every instance of this bar.
     */
    public static int mSelectedTab = 0;
    
    private OnOperateTabItemClickListener mOperateTabItemClickListener;
	
	
	public OperateDanmaBarView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public OperateDanmaBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    @SuppressLint("NewApi")
	public OperateDanmaBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }
	
	private void initViews() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_tab_danma_bar_operate, this, true);

		// The hint is looked up as a plain View rather than an OperateView, since it only needs a
		// click handler.
		View inputComment = v.findViewById(R.id.hint_comment);
		inputComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onCommentHintClick();
				}				
			}
		});
		
		// danma
		mOperateDanma = (OperateView) v.findViewById(R.id.tab_danma);
        mOperateDanma.setIcon(R.drawable.drawable_operate_danmaku);
        mOperateDanma.setTitle("0");
        // The title text "0" is kept but turned off, and nothing in this class turns it back on.
        mOperateDanma.enableTitle(false, View.GONE);
        mOperateDanma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onDanmaClick();
				}
			}
		});
		
		// like
		mOperateLike = (OperateView) v.findViewById(R.id.tab_like);
        mOperateLike.setIcon(R.drawable.drawable_operate_like);
        mOperateLike.setTitle("0");
        mOperateLike.enableTitle(false, View.GONE);
        mOperateLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onLikeClick();
				}
			}
		});
        
        // share
        mOperateShare = (OperateView) v.findViewById(R.id.tab_share);
        mOperateShare.setIcon(R.drawable.drawable_operate_share);
        mOperateShare.setTitle("0");
        mOperateShare.enableTitle(false, View.GONE);
        mOperateShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateTabItemClickListener != null) {
					mOperateTabItemClickListener.onShareClick();
				}
			}
		});
	}
	
	public void setLike(boolean like) {
		mOperateLike.setSelected(like);
	}
	
	public void setDanmaku(boolean danmaku) {
		mOperateDanma.setSelected(danmaku);
	}

	/**
	 * Updates the like title text, clamping negatives to 0 (-1 gives "0"), while the title stays
	 * turned off from initViews.
	 */
	public void setLikeCount(int count) {
        mOperateLike.setTitle(count < 0 ? "" + 0 : "" + count);
	}
	
	public void setOnOperateTabItemClickListener(OnOperateTabItemClickListener operateTabItemClickListener) {
        this.mOperateTabItemClickListener = operateTabItemClickListener;
    }
	
    /**
     * onCommentHintClick belongs to the hint view; the other three map to the OperateView items.
     */
    public interface OnOperateTabItemClickListener {
        public void onLikeClick();        
        public void onCommentHintClick();
        public void onDanmaClick();
        public void onShareClick();
    }
}
