/*
 * Header section that shows a horizontal strip of H5 games and hides itself when there are none.
 * load asks InteractionManager for the list, stores the result (or null on error) through
 * setGames, and calls buildView. buildView inflates view_header_recent_game, gives it a horizontal
 * LinearLayoutManager and a new H5GameAdapter filled with the stored games, and registers
 * mOperateChangeListener for later pushes. setImageLoader must come before buildView for the
 * adapter to get a loader. releaseView unregisters the listener and drops the adapter and the
 * loader.
 */
package com.drarario.daily.ui.game;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.H5Game;
import com.drarario.daily.api.model.H5Games;
import com.drarario.daily.api.model.H5GamesResult;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.ImageLoader;

public class H5GameHeaderView extends LinearLayout implements HeaderView {
    private static final String TAG = H5GameHeaderView.class.getSimpleName();
    private H5GameAdapter mPostAdapter;
    private ImageLoader mImageLoader;
    private H5Games mGames;

    /**
     * Ignores pushes until buildView has created the adapter. A null or empty list hides the whole
     * header. The explicit notify is needed because replaceGames does not redraw.
     */
    private InteractionManager.InteractionListenerAdapter mOperateChangeListener = new InteractionManager.InteractionListenerAdapter() {
        @Override
        public void onH5GamesLoaded(H5Games games) {
            if (mPostAdapter != null) {
                setVisibility(games == null || games.isEmpty() ? GONE : VISIBLE);
                String gamelist = games == null ? "NULL" : games.toString();
                Logger.i(TAG, "onRecentH5GameUpdate, gamelist = " + gamelist);
                mPostAdapter.replaceGames(games);
                mPostAdapter.notifyDataSetChanged();
            }
        }
    };

    private OnHeaderTopViewClickListener onHeaderTopViewClickListener;

    public H5GameHeaderView(Context context) {
        this(context, null);
    }

    public H5GameHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        // Starts hidden until buildView or a listener push sees a non-empty list.
        setVisibility(View.GONE);
    }

    private void addChildViewTo(View view) {
        addView(view);
    }

    public void setImageLoader(ImageLoader loader) {
        mImageLoader = loader;
    }

    public void setGames(H5Games games) {
        mGames = games;
    }

    @Override
    public void releaseView() {
        removeAllViews();
        if (mImageLoader != null) {
            mImageLoader = null;
        }
        // Unregisters before the field is cleared, because removal needs the same listener object
        // that was added.
        InteractionManager.getInstance().removeListener(mOperateChangeListener);
        if (mOperateChangeListener != null) {
            mOperateChangeListener = null;
        }
        if (mPostAdapter != null) {
            mPostAdapter = null;
        }
    }

    @Override
    public void buildView() {

        // Only visibility depends on the stored list. The strip is rebuilt in both branches, so an
        // empty header still holds an empty RecyclerView while it is GONE.
        if (mGames != null && !mGames.isEmpty()) {
            setVisibility(View.VISIBLE);
        } else {
            removeAllViews();
            setVisibility(View.GONE);
        }
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, then attached through addChildViewTo. The XML root's layout
        // parameters are therefore not generated for this LinearLayout.
        View view = inflater.inflate(R.layout.view_header_recent_game, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each build makes a new adapter and overwrites mPostAdapter, so later listener pushes go
        // to the current strip.
        mPostAdapter = new H5GameAdapter(getContext(), mImageLoader);
        mPostAdapter.replaceGames(mGames);
        recyclerView.setAdapter(mPostAdapter);

        addChildViewTo(view);
        InteractionManager.getInstance().addListener(mOperateChangeListener);
    }

    @Override
    public void load(HeaderParam headerParam) {
        InteractionManager.getInstance().loadH5Games(new ApiCallback<H5GamesResult>() {
            @Override
            public void onError(VolleyError err) {
                // On error the stored list becomes null, and the rebuild leaves the header hidden.
                setGames(null);
                buildView();
            }

            @Override
            public void onSuccess(H5GamesResult result) {
                // Cleared first, so a result with no h5Games also gives an empty, hidden header
                // instead of keeping the previous list.
                setGames(null);
                if (result != null && result.h5Games != null) {
                    setGames(result.h5Games);
                }
                buildView();
            }

        });
    }

    public void setHeaderTopViewClickListener(OnHeaderTopViewClickListener onHeaderTopViewClickListener) {
        this.onHeaderTopViewClickListener = onHeaderTopViewClickListener;
    }

    public interface OnHeaderTopViewClickListener {
        public void onTopViewClick(View view, H5Game game);
    }

}
