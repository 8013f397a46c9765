/*
 * Header for a PtrFrameLayout pull-to-refresh that loops a frame animation while refreshing and
 * can show a line of tips. The frame drives it through the PtrUIHandler callbacks. The animation
 * starts when the refresh begins, stops when it completes, and rests on a single frame on reset.
 * setUp must be called before any refresh completes, because onUIRefreshComplete forwards to the
 * tension indicator that setUp creates.
 */
package com.drarario.daily.view.head;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.util.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.indicator.PtrTensionIndicator;

public class PtrRefreshHeaderView extends RelativeLayout implements PtrUIHandler {

	private static final String TAG = PtrRefreshHeaderView.class.getSimpleName();

	
	private Context mContext;
	private PtrFrameLayout mPtrFrameLayout;
	private PtrTensionIndicator mPtrTensionIndicator;

	private boolean mUseRecommendEngine = false;
	private TextView mNewtips;
	
	private ImageView mAnimImageView;
	private AnimationDrawable mDrawable;
	
	public PtrRefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public PtrRefreshHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PtrRefreshHeaderView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public void setUp(PtrFrameLayout frame) {
		mPtrFrameLayout = frame;
		mPtrTensionIndicator = new PtrTensionIndicator();

		mPtrFrameLayout.setPtrIndicator(mPtrTensionIndicator);
	}
	
	public void setUseRecommendEngine(boolean use) {
		mUseRecommendEngine = use;
	}
	
	/**
	 * Tips appear only when the recommend engine is on and the text is non-empty. Every lifecycle
	 * callback here passes an empty string, so each one hides the tips.
	 */
	public void notifyUIRefresh(String tips) {
		if (!mUseRecommendEngine) {
			this.mNewtips.setVisibility(View.INVISIBLE);
		} else {
			this.mNewtips.setVisibility(TextUtils.isEmpty(tips) ? View.INVISIBLE : View.VISIBLE);
			this.mNewtips.setText(tips);
		}
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mRefreshHeader = inflater.inflate(R.layout.view_ptr_refresh_header, this, true);
		mAnimImageView = (ImageView)mRefreshHeader.findViewById(R.id.ptr_refresh_anim);
		
		// The animation is set as the background, so it is read back from getBackground and then
		// set to loop.
		mAnimImageView.setBackgroundResource(R.drawable.anim_loading_top_frames_drawable);
		mDrawable = (AnimationDrawable) mAnimImageView.getBackground();
		mDrawable.setOneShot(false);
		
		mNewtips = (TextView) mRefreshHeader.findViewById(R.id.recommend_result_tips);
	}
	
	@Override
	public void onUIReset(PtrFrameLayout frame) {
		Logger.debug(TAG, "onUIReset");
		// Shows frame 1 of the animation as the idle image once the header resets.
		mDrawable.selectDrawable(1);
		notifyUIRefresh("");
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		Logger.debug(TAG, "onUIRefreshPrepare");
		notifyUIRefresh("");
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		Logger.debug(TAG, "onUIRefreshBegin");
		mDrawable.start();
		notifyUIRefresh("");
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		Logger.debug(TAG, "onUIRefreshComplete");
		mPtrTensionIndicator.onUIRefreshComplete();
		mDrawable.stop();
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean mCurrentPos,
			byte mFlag, PtrIndicator ptrIndicator) {
	}
	
	/**
	 * Redraw requests from the loading animation invalidate this whole view; any other drawable
	 * gets the default handling.
	 */
	@Override
	 public void invalidateDrawable(Drawable who) {
	  if (who == mDrawable) {
	   invalidate();
	  } else {
	   super.invalidateDrawable(who);
	  }
	 }

}
