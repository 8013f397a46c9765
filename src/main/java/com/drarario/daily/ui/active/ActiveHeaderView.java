/*
 * Header that fetches one active by id and shows it as a single ActiveInfoView, staying hidden
 * when there is no active to show. load calls DailyApi.getActivityInfo with params.active.id. Both
 * callbacks reset mActive, store any returned active, and call buildView, which rebuilds the
 * children from mActive.
 */
package com.drarario.daily.ui.active;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.ActiveResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;

public class ActiveHeaderView extends LinearLayout implements HeaderView {

    private static final String TAG = ActiveHeaderView.class.getSimpleName();

    private Active mActive;

    public ActiveHeaderView(Context context) {
        this(context, null);
    }

    public ActiveHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        // The header stays hidden until buildView has an active to show.
        setVisibility(View.GONE);
    }

    private void addChildViewTo(View view) {
        addView(view);
    }

    public void setActive(Active active) {
        this.mActive = active;
    }

    @Override
    public void releaseView() {
        // Removes the children but leaves the visibility as it was.
        removeAllViews();
    }

    @Override
    public void buildView() {
        // Each build removes the previous children first, so repeated builds never stack info
        // views.
        if (mActive == null) {
            removeAllViews();
            setVisibility(View.GONE);
        } else {
            removeAllViews();
            setVisibility(View.VISIBLE);

            ActiveInfoView activeInfoView = new ActiveInfoView(getContext());
            activeInfoView.setData(this.mActive);
            addChildViewTo(activeInfoView);
        }
    }

    @Override
    public void load(HeaderParam params) {
        // With null params or no active in them, nothing is requested and the view keeps its
        // current state.
        if (params != null && params.active != null) {
            DailyApi.getActivityInfo(UserManager.getInstance().getToken(), params.active.id, new ApiCallback<ActiveResult>() {
                @Override
                public void onSuccess(ActiveResult result) {
                    // Resets first, so a response without an active hides the header rather than
                    // showing the previous one.
                    setActive(null);
                    if (result != null && result.active != null) {
                        setActive(result.active);
                    }
                    buildView();
                }

                @Override
                public void onFailure(VolleyError error) {
                    // A failed request also clears the active, which hides the header.
                    setActive(null);
                    buildView();
                }
            });
        }
    }
}
