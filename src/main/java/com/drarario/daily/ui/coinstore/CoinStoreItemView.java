/*
 * Row view for one Gold offer in the coin store. initView inflates view_coin_store_item and looks
 * up the child views. setData then fills in the title, coin price, exchange count and cover image,
 * and sets the exchange button's selected state. An offer counts as exchangeable only when its
 * type equals Gold.TYPE and isAvailable() returns true. When it is not, the price and count are
 * hidden and the button is left unselected. A tap on the button reports the bound Gold to an
 * optional OnExpCoinOperatorListener.
 */
package com.drarario.daily.ui.coinstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Gold;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public class CoinStoreItemView extends RelativeLayout {
    private Context mContext;
    private ImageView avatarImageView;
    private Gold mGold;
    private TextView exchangeTv;
    private TextView coinTitle;
    private TextView coinCount;
    private TextView userExpCount;
    /**
     * One config object is reused for every bind; setData overwrites each field before calling
     * display, so a recycled row never keeps the previous offer's URL or target.
     */
    private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
    private OnExpCoinOperatorListener mOnExpCoinOperatorListener;

    /**
     * The same default avatar drawable is shown while the cover loads and if loading fails.
     */
    private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.avatar_default_170).setLoadingResId(R.drawable.avatar_default_170).build();

    public CoinStoreItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CoinStoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CoinStoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setData(Gold mGold) {
        // A null Gold leaves the previous binding in place, including the old click handler.
        if (mGold != null) {
            this.mGold = mGold;
            boolean canExchange = mGold.type.equals(Gold.TYPE);
            coinTitle.setText(this.mGold.title);
            // The coin value is passed as a string into the s_coin_count template; for example,
            // coin 120 fills the template's placeholder with "120".
            String s = String.format(getResources().getString(R.string.s_coin_count), this.mGold.coin + "");
            coinCount.setText(s);
            userExpCount.setText(String.format(getResources().getString(R.string.s_exp_count), this.mGold.exchangeNum + ""));
            // INVISIBLE rather than GONE keeps the text's space, so rows keep the same layout
            // whether or not an offer can be exchanged.
            coinCount.setVisibility(canExchange && mGold.isAvailable() ? View.VISIBLE : View.INVISIBLE);
            userExpCount.setVisibility(canExchange && mGold.isAvailable() ? View.VISIBLE : View.INVISIBLE);
            mDisplayConfig.type = 1;
            mDisplayConfig.url = mGold.cover;
            mDisplayConfig.imageView = avatarImageView;
            mDisplayConfig.options = options;
            ImageLoader2.display(getContext(), mDisplayConfig);
            // Selection only changes how the button looks. The click below still reports the Gold
            // when the offer cannot be exchanged, so the listener has to decide what to do.
            exchangeTv.setSelected(canExchange && mGold.isAvailable());
            // A new handler on each bind captures this call's Gold, and it reads
            // mOnExpCoinOperatorListener when the tap happens.
            exchangeTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnExpCoinOperatorListener != null) {
                        mOnExpCoinOperatorListener.onExpCoinClick(mGold);
                    }
                }
            });
        }
    }

    protected void initView() {
        // Every constructor calls this before any setData, so the child view fields are set before
        // binding.
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_coin_store_item, this, true);
        avatarImageView = (ImageView) v.findViewById(R.id.avatar);
        exchangeTv = (TextView) v.findViewById(R.id.exchange_tv);
        coinTitle = (TextView) v.findViewById(R.id.coin_title);
        coinCount = (TextView) v.findViewById(R.id.coin_count);
        userExpCount = (TextView) v.findViewById(R.id.user_exp_count);
    }

    public void setOnExpCoinOperatorListener(OnExpCoinOperatorListener listener) {
        mOnExpCoinOperatorListener = listener;
    }

    public interface OnExpCoinOperatorListener {
        public void onExpCoinClick(Gold mGold);
    }
}
