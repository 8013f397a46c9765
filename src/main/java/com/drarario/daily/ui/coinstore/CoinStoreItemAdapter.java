/*
 * Adapter that binds each Gold offer in the store to a recycled CoinStoreItemView. It forwards a
 * row's exchange tap to the adapter's OnGoldClickListener. After a successful exchange,
 * updateExchangeNum raises one offer's exchange count and redraws the list. The Golds list is
 * shared by reference, so edits made here change the caller's objects.
 */
package com.drarario.daily.ui.coinstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarario.daily.api.model.Gold;
import com.drarario.daily.api.model.Golds;

public class CoinStoreItemAdapter extends BaseAdapter {

    private Context context;
    private Golds golds;
    private OnGoldClickListener goldClickListener;

    public CoinStoreItemAdapter(Context context) {
        this.context = context;
    }

    public void setGolds(Golds golds) {
        this.golds = golds;
    }

    @Override
    public int getCount() {
        return (golds != null) ? golds.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getGold(position);
    }

    public Gold getGold(int position) {
        // No null or range check; this is valid only after setGolds and for positions below
        // getCount().
        return (Gold) golds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinStoreItemView itemView = null;
        if (convertView == null) {
            itemView = new CoinStoreItemView(context);
        } else {
            itemView = (CoinStoreItemView) convertView;
        }
        itemView.setData(getGold(position));
        // The row listener is installed again on every bind, and the Gold comes back from the view
        // itself, so a recycled row reports the offer it now shows. goldClickListener is read at
        // tap time.
        itemView.setOnExpCoinOperatorListener(new CoinStoreItemView.OnExpCoinOperatorListener() {
            @Override
            public void onExpCoinClick(Gold mGold) {
                if (goldClickListener != null) {
                    goldClickListener.onGoldClick(mGold);
                }
            }
        });

        return itemView;
    }

    /**
     * 更新兑换数量，找到指定的gold更新
     *
     * @param goldId
     */
    public void updateExchangeNum(String goldId) {
        if (golds == null) {
            return;
        }
        boolean isFinded = false;
        // The lock is the list object itself, so it only holds off other code that also
        // synchronizes on this Golds instance. The loop stops at the first Gold whose id matches;
        // a later duplicate id is not touched. For example, exchangeNum 3 becomes 4.
        synchronized (golds) {
            for (Gold mGold : golds) {
                if (mGold != null && mGold.id.equals(goldId)) {
                    mGold.exchangeNum++;
                    isFinded = true;
                    break;
                }
            }
        }
        // An unknown id, or a list with no match, leaves the data unchanged and skips the redraw.
        if (isFinded) {
            notifyDataSetChanged();
        }
    }

    public interface OnGoldClickListener {
        public void onGoldClick(Gold mGold);
    }

    public void setOnGoldClickListener(OnGoldClickListener listener) {
        goldClickListener = listener;
    }
}
