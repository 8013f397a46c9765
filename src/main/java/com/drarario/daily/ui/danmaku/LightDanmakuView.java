/*
 * Shows a set of floating bubble views over the screen. setDanmakuItemsData replaces the data list
 * and builds up to mMaxShowNum DanmaItemView children, each on a random row that differs from the
 * previous item's row. start fades the view in and, on the first start after creation or stop,
 * schedules one handler message per child at one-second steps; stop fades the view out, cancels
 * those messages and hides it. onLayout parks children whose left margin is not positive just
 * outside the screen edge they enter from. clear stops and empties the view and marks it released,
 * so further data is ignored.
 */
package com.drarario.daily.ui.danmaku;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.view.DanmaItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 屏幕上移动的弹幕控件
 */
public class LightDanmakuView extends RelativeLayout {

    private static final String TAG = "LightDanmakuView";
    /**
     * Children in creation order. A child's index here is also the what value of its handler
     * message in start and stop.
     */
    List<View> mChildList;

    Random mRandom;
    int mScreenWidth;

    private boolean mIsRunning = false;
    /**
     * Set only by clear(). After that, addToDanmukuItemsView ignores new data.
     */
    boolean mIsReleased = false;

    private int mMaxShowNum = 6;
    private int mRowNum = 5;
    int[] mSpeeds = new int[] {
            4500, 6600, 8600, 9000
    };
    int mDelayDuration = 1000;
    private int mBgResIds = R.drawable.drawable_background_danma;

    /**
     * Vertical spacing in pixels between rows. With mRowNum at 5, the top margins are 0, 120, 240,
     * 360 or 480.
     */
    private int mRowPos = 120;
    private int mWidth;

    ArrayList<DanmakuData> mDanmukuDatas = new ArrayList<LightDanmakuView.DanmakuData>();

    XCDirection mDirection = XCDirection.FROM_RIGHT_TO_LEFT;
    Handler mHandler;

    public enum XCDirection {
        FROM_RIGHT_TO_LEFT, FORM_LEFT_TO_RIGHT,
    }

    public enum Action {
        SHOW, HIDE,
    }

    public static class DanmakuData {
        public String avatar;
        public String title;
        public String content;
        public long time;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public LightDanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Assigned before init, and createDanmuItemView builds its views from this context. The
        // one- and two-argument constructors chain to this one, so the handler and init run once
        // per instance.
        this.mContext = context;
        mHandler = new DanmakuHandler(this);
        init();
    }

    public LightDanmakuView(Context context) {
        this(context, null);
    }

    public LightDanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Read once here. onLayout uses it as the off-screen start position for right-to-left
        // items.
        mScreenWidth = getScreenWidth();
        mChildList = new ArrayList<View>();

        mRandom = new Random();
    }

    public void setDirection(XCDirection direction) {
        this.mDirection = direction;
    }

    private int lastRow = 0;
    private Context mContext;
    private boolean isFirst = true;

    public void createDanmuItemView(int indexID, DanmakuData danmakuData, boolean set) {
        DanmaItemView danmaItemView = new DanmaItemView(mContext);
        danmaItemView.setBackgroundResource(mBgResIds);
        danmaItemView.setTitle(danmakuData.title);
        danmaItemView.setAvatar(danmakuData.avatar);

        int j = mRandom.nextInt(100) % mRowNum;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // nextInt(100) gives 0 to 99, and % mRowNum maps that to a row from 0 to 4.
        int i = mRandom.nextInt(100) % mRowNum;
        // 防止同一行有两个
        while (i == lastRow) {
            i = mRandom.nextInt(100) % mRowNum;
        }
        int speed = mRandom.nextInt(100) % mRowNum;
        // Example: row 3 gives a topMargin of 360, which onLayout uses as the child's top.
        params.topMargin = mRowPos * i;
        // Remembered so the next item picks a different row. Two consecutive items never share a
        // row, but non-consecutive ones can.
        lastRow = i;

        danmaItemView.setLayoutParams(params);
        addView(danmaItemView);
        // set replaces an existing slot and needs indexID below the list size. add inserts and
        // needs indexID no greater than the size.
        if (set) {
            mChildList.set(indexID, danmaItemView);
        } else {
            mChildList.add(indexID, danmaItemView);
        }

        danmaItemView.setClickable(true);
        danmaItemView.setOnClickListener(new DanmuClickListener(this));
    }

    public void setDanmakuItemsData(ArrayList<DanmakuData> data) {
        if (data != null) {
            mDanmukuDatas.clear();
            mDanmukuDatas.addAll(data);
            // The views of an earlier bind go, so the child list holds only this bind's views.
            mChildList.clear();
            removeAllViews();
            bindToDanmukuItemsView();
        }
    }

    private void bindToDanmukuItemsView() {
        if (mDanmukuDatas != null && !mDanmukuDatas.isEmpty()) {
            // The cap is written back to mMaxShowNum, so a later bind with more data still shows
            // at most this many. Example: binding 3 items makes mMaxShowNum 3 and builds three
            // views.
            if (mDanmukuDatas.size() < mMaxShowNum) {
                mMaxShowNum = mDanmukuDatas.size();
            }
            for (int index = 0; index < mMaxShowNum; index++) {
                // Items are drawn with replacement, so the same data can appear on several views
                // while other data does not appear at all.
                int randomIndex = mRandom.nextInt(100) % mDanmukuDatas.size();
                createDanmuItemView(index, mDanmukuDatas.get(randomIndex), false);
            }
        }
    }

    public void addToDanmukuItemsView(DanmakuData data) {
        if (data != null && !mIsReleased) {
            // Only inserts the item at the front of the data list; no view is created here. The
            // next setDanmakuItemsData replaces the whole list.
            mDanmukuDatas.add(0, data);
        }
    }

    public void start() {
        switchAnimation(Action.SHOW);
        if (isFirst == true) {
            for (int i = 0; i < mChildList.size(); i++) {
                // The message what is the child index, delayed by index × 1000 ms, so child 3
                // fires at 3000 ms. This is scheduled only on the first start() after creation or
                // stop(). stop() removes the same what values.
                mHandler.sendEmptyMessageDelayed(i, i * mDelayDuration);
            }
            // Until stop resets isFirst, further start calls fade the view in and show it without
            // scheduling new messages.
            isFirst = false;
        }
        mIsRunning = true;
        setVisibility(View.VISIBLE);
    }

    public void stop() {
        switchAnimation(Action.HIDE);
        // Clears each child's running animation and drops its pending message, using the same what
        // values start used.
        for (int i = 0; i < mChildList.size(); i++) {
            mChildList.get(i).clearAnimation();
            mHandler.removeMessages(i);
        }
        isFirst = true;
        mIsRunning = false;
        setVisibility(View.GONE);
    }

    public void clear() {
        // stop runs first, so pending messages are removed while mChildList still holds the
        // children it iterates over.
        stop();
        mChildList.clear();
        removeAllViews();
        mIsReleased = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // 还没开始动画
            if (lp.leftMargin <= 0) {
                // A left-to-right item sits just left of x = 0. Any other direction places the
                // item just right of the screen: on a 1080-pixel-wide screen it spans x 1080 to
                // 1080 plus its width. Children with a positive left margin keep the position
                // RelativeLayout gave them.
                if (this.mDirection == XCDirection.FORM_LEFT_TO_RIGHT) {
                    child.layout(-child.getMeasuredWidth(), lp.topMargin, 0, lp.topMargin + child.getMeasuredHeight());
                } else {
                    child.layout(mScreenWidth, lp.topMargin, mScreenWidth + child.getMeasuredWidth(), lp.topMargin + child.getMeasuredHeight());
                }
            }
        }
    }

    private void switchAnimation(final Action actionType) {
        final AlphaAnimation animation;
        // Fading out takes 400 ms and fading in takes 1000 ms. The listener receives the action so
        // it can tell the two apart.
        if (actionType == Action.HIDE) {
            animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(400);
        } else {
            animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(1000);
        }

        startAnimation(animation);
        animation.setAnimationListener(new AnimationStateListener(this, actionType));
    }

    private int getScreenWidth() {
        // "window" is the value of Context.WINDOW_SERVICE, and widthPixels is the width of the
        // default display.
        WindowManager localWindowManager = (WindowManager) getContext().getSystemService("window");
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics.widthPixels;
    }

}
