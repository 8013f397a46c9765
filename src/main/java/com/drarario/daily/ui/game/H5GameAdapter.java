/*
 * Feeds a horizontal RecyclerView from one H5Games list, one cell per game. Every position has the
 * same view type, so onCreateViewHolder builds an H5GameHeaderItemView inside an
 * H5GameHeaderViewHolder, and onBindViewHolder gives that view the shared ImageLoader and the game
 * at that position. Tapping a bound cell sends an analytics event, opens the game's link in a web
 * view and reports the play to InteractionManager, using FSMain's instance as the Activity.
 * replaceGames, addGames and removeGame only change the list, so the caller must notify the
 * RecyclerView; clearGames and clearAllGames notify it themselves.
 */
package com.drarario.daily.ui.game;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.FSMain;
import com.drarario.daily.api.model.H5Game;
import com.drarario.daily.api.model.H5Games;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.ImageLoader;

public class H5GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = H5GameAdapter.class.getSimpleName();
    private static final int VIEW_TYPE_ITEM = 0x02;
    /**
     * Backing list for every count, lookup and mutation below. It starts empty and is never
     * reassigned in this class.
     */
    private H5Games games = new H5Games();
    private LayoutInflater inflater = null;
    private Context context;
    protected ImageLoader imageLoader;

    private PostClickListener postClickListener;

    /**
     * Installs the image handler keyed by "createpostitemshape" on the loader once, here. A null
     * loader skips that step and is still stored, and binding then passes null on to every cell.
     */
    public H5GameAdapter(Context context, ImageLoader imageLoader) {
        Logger.i(TAG, "TransformAdapter: " + this.getClass().getName());
        this.context = context;
        this.imageLoader = imageLoader;
        if (imageLoader != null) {
            imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
        }
        this.inflater = LayoutInflater.from(context);
        games.clear();
    }

    @Override
    public int getItemCount() {
        return getGameCount();
    }

    /**
     * Number of games in the list.
     */
    public int getGameCount() {
        return games == null ? 0 : games.size();
    }

    public H5Game getGame(int position) {
        Logger.i(TAG, "getItem pos " + position);
        // Returns null only for an empty list. On a non-empty list, any position, even one past
        // the end, goes straight to games.get.
        return games == null || games.size() == 0 ? null : games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids move whenever games are removed or replaced.
        return position;
    }

    @Override
    public int getItemViewType(int i) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = createGameViewHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGame(holder, position);
    }

    private RecyclerView.ViewHolder createGameViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = createItemView(viewType);
        return new H5GameHeaderViewHolder(view);
    }

    private void bindGame(final RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        // The cast holds because createGameViewHolder always returns an H5GameHeaderViewHolder.
        H5GameHeaderViewHolder postHeaderViewHolder = (H5GameHeaderViewHolder) viewHolder;
        final H5Game game = getGame(position);
        try {
            if (postHeaderViewHolder != null && postHeaderViewHolder.headerView != null) {
                postHeaderViewHolder.headerView.setImageLoader(imageLoader);
                postHeaderViewHolder.headerView.setData(game);
                // The listener captures the game bound at this moment, and binding again replaces
                // it. A null game, or a null FSMain instance at tap time, makes the tap do
                // nothing.
                postHeaderViewHolder.headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (game != null && FSMain.getInstance() != null) {
                            openGame(FSMain.getInstance(), game);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGame(Activity activity, H5Game game) {
        if (activity != null) {
            // The order is: log Action_H5Game with the game name, open game.link in a web view,
            // then record the play with no callback. A null activity skips all three steps.
            UmengReporter.onEventWithParams("Action_H5Game", AnalyticsParams.clickParams(game.name));
            AppLinkHandler.getInstance().openWebView(activity, game.link, null, null);
            InteractionManager.getInstance().playH5Game(game, null);
        }
    }

    private View createItemView(int viewType) {
        View view = null;
        view = createHeaderItemView();
        return view;
    }

    private View createHeaderItemView() {
        return new H5GameHeaderItemView(context);
    }

    public static class H5GameHeaderViewHolder extends RecyclerView.ViewHolder {
        public H5GameHeaderItemView headerView;

        /**
         * headerView stays null for a null view, and bindGame then leaves that holder unbound. A
         * non-null view must be an H5GameHeaderItemView, or the cast throws ClassCastException.
         */
        public H5GameHeaderViewHolder(View view) {
            super(view);
            if (view != null) {
                headerView = (H5GameHeaderItemView) view;
            }
        }
    }

    /**
     * Empties the list, then appends through addGames. A null or empty gameList leaves the adapter
     * empty, for example when a load fails.
     */
    public void replaceGames(H5Games gameList) {
        Logger.i(TAG, "addToBeforeFlush");
        if (games != null) {
            games.clear();
        }
        if (gameList != null && !gameList.isEmpty()) {
            addGames(gameList);
        }
    }

    public void addGames(H5Games gameList) {
        Logger.i(TAG, "addToTail");
        if (games != null) {
            // Locks on the list object itself while appending.
            synchronized (games) {
                if (gameList != null && !gameList.isEmpty()) {
                    this.games.addAll(gameList);
                }
            }
        }
    }

    /**
     * Notifies only when there was something to clear, so an empty adapter triggers no redraw.
     */
    public void clearGames() {
        if (hasGames()) {
            this.games.clear();
            notifyDataSetChanged();
        }
    }

    public void removeGame(int position) {
        // Ignores out-of-range positions, for example -1 or size(). The shifted items are not
        // announced to the RecyclerView here.
        if (position >= 0 && position < games.size()) {
            this.games.remove(position);
        }
    }

    public boolean hasGames() {
        return games != null && !this.games.isEmpty();
    }

    public void clearAllGames() {
        if (hasGames()) {
            this.games.clear();
            notifyDataSetChanged();
        }
    }

    public void setPostClickListener(PostClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    public interface PostClickListener {

        void onPostClick(View view, Post post);

        void onPostLongClick(View view, Post post);

    }

}
