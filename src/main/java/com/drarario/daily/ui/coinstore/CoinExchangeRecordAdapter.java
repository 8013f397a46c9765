/*
 * Adapter that shows a list of Gold records as CoinExchangeRecordItemView rows. The list is given
 * through setGolds, the row count is zero until a list is set, and each row view is recycled and
 * rebound with the Gold at its position.
 */
package com.drarario.daily.ui.coinstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarario.daily.api.model.Gold;
import com.drarario.daily.api.model.Golds;

public class CoinExchangeRecordAdapter extends BaseAdapter {

    private Context context;
    private Golds golds;
    private OnRecordClickListener recordClickListener;

    public CoinExchangeRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; nothing redraws until the caller calls notifyDataSetChanged.
     */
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
        // No null or range check: callers must have set golds and keep position between 0 and
        // getCount() - 1.
        return (Gold) golds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinExchangeRecordItemView itemView = null;
        // The cast assumes the ListView only hands back rows this adapter created, which holds
        // while it is the list's only adapter.
        if (convertView == null) {
            itemView = new CoinExchangeRecordItemView(context);
        } else {
            itemView = (CoinExchangeRecordItemView) convertView;
        }
        itemView.setData(getGold(position));
        return itemView;
    }


    public interface OnRecordClickListener {
        public void onRecordClick(String goldId);
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        recordClickListener = listener;
    }
}
