/*
 * Header strip for the coin store, inflated into this RelativeLayout by each constructor through
 * initView. It shows the user's coin balance through setData and passes taps on the make-coin text
 * to an optional OnMakeCoinListener. The listener may be set before or after inflation, because
 * the click handler reads the field only when a tap happens.
 */
package com.drarario.daily.ui.coinstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;

public class CoinStoreHeaderView extends RelativeLayout {

    private Context mContext;
    private TextView coinCount;
    private TextView makeCoin;
    private OnMakeCoinListener mOnMakeCoinListener;

    public CoinStoreHeaderView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public CoinStoreHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CoinStoreHeaderView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        initView();
    }

    /**
     * A null user leaves whatever count was shown before; otherwise the coin value is turned into
     * text, e.g. 250 becomes "250".
     */
    public void setData(User mUser) {
        if (mUser != null) {
            coinCount.setText(mUser.coin + "");
        }

    }

    private void initView() {
        // attachToRoot is true, so v is this view itself and the lookups below search the inflated
        // children.
        View v = LayoutInflater.from(mContext).inflate(R.layout.coin_store_header_view, this, true);

        coinCount = (TextView) v.findViewById(R.id.coin_count);
        makeCoin = (TextView) v.findViewById(R.id.make_coin);
        makeCoin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a tap with no listener set does nothing.
                if (mOnMakeCoinListener != null) {
                    mOnMakeCoinListener.onMakeCoin();
                }
            }
        });
    }

    public interface OnMakeCoinListener {
        public void onMakeCoin();
    }

    public void setOnMakeCoinListener(OnMakeCoinListener listener) {
        mOnMakeCoinListener = listener;
    }
}
