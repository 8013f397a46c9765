/*
 * Header strip of the hottest actives. load requests DailyApi.getActivityHot and stores the
 * returned list, or null. buildView replaces the children with one ActiveItemView per active, and
 * each item opens its active's detail screen when tapped. The view stays hidden until a non-empty
 * list arrives, and it hides again when a later request fails or returns nothing.
 */
package com.drarario.daily.ui.active;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.Actives;
import com.drarario.daily.api.model.ActivesResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;

public class HottestActiveView extends LinearLayout implements HeaderView {

    private static final String TAG = HottestActiveView.class.getSimpleName();

    private Actives mActives;

    public HottestActiveView(Context context) {
        this(context, null);
    }

    public HottestActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        // Starts hidden until buildView has actives to show.
        setVisibility(View.GONE);
    }

    private void addChildViewTo(View view) {
        addView(view);
    }

    public void setActives(Actives actives) {
        this.mActives = actives;
    }

    @Override
    public void releaseView() {
        // Only removes the children; the visibility is left as it was.
        removeAllViews();
    }

    @Override
    public void buildView() {
        // A null list and an empty list are handled the same way: the view is cleared and hidden.
        if (mActives == null || mActives.size() == 0) {
            removeAllViews();
            setVisibility(View.GONE);
        } else {
            removeAllViews();
            setVisibility(View.VISIBLE);

            // Items are created fresh on every build. A null entry still adds a row, because
            // ActiveItemView.setData ignores null and the tap listener checks for it.
            for (Active active : mActives) {
                ActiveItemView itemView = new ActiveItemView(getContext());
                itemView.setData(active);
                itemView.setOnItemClickListener(new ActiveItemView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Active active) {
                        if (active != null) {
                            AppNavigator.showActiveDetail(active, true, true);
                        }
                    }
                });
                addChildViewTo(itemView);
            }
        }
    }

    @Override
    public void load(HeaderParam params) {
        // params is not read; the request depends only on the current user's token.
        DailyApi.getActivityHot(UserManager.getInstance().getToken(), new ApiCallback<ActivesResult>() {
            @Override
            public void onSuccess(ActivesResult result) {
                // Resets first, so a response with no list hides the view rather than keeping the
                // old items.
                setActives(null);
                if (result != null && result.actives != null) {
                    setActives(result.actives);
                }
                buildView();
            }

            @Override
            public void onFailure(VolleyError error) {
                setActives(null);
                buildView();
            }
        });
    }
}
