/*
 * Backs a pull-zoom RecyclerView list with one shared, ordered Transforms list, where each
 * Transform may carry a Post that is shown through a TransformItemView. Callers fill the list with
 * setTransforms, appendTransforms, prependTransforms or insertTransform. Update methods find posts
 * by id, change them in place and then refresh the list. A single placeholder Transform whose post
 * type is "pull_down_more" can be inserted, and its position is kept in loadMorePostIndex, which
 * prepends and removals shift and -1 clears. Scroll state (visibleStart, visibleCount and the idle
 * flag) drives getDisplayingPosts and the release of video players. storeTagPosts writes the
 * non-placeholder items to PostCacheManager when offline storage is on.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMeta;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.home.TransformItemLocalLoadMoreView;
import com.drarario.daily.ui.home.TransformItemRecyclerView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.pullzoom.PullZoomAdapter;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;

public class TransformAdapter extends PullZoomAdapter {

    private static final String TAG = TransformAdapter.class.getSimpleName();

    private LayoutInflater inflater = null;

    private boolean autoLoadEnabled = true;

    private boolean offlineEnabled = false;

    private boolean loadMoreEnabled = false;

    /**
     * Position of loadMorePost inside transforms, or -1 when it is not inserted; hasLoadMorePost
     * tests only this field, so every insert or removal before the placeholder must keep it in
     * step.
     */
    private int loadMorePostIndex = -1;

    /**
     * First visible position recorded at the last idle check; -1 means nothing is recorded yet or
     * videos were just released.
     */
    private int lastVideoIndex = -1;

    /**
     * One placeholder instance reused for every insertion; its "pull_down_more" post type is what
     * storeTagPosts uses to leave it out of the cache.
     */
    private Transform loadMorePost = null;

    private Transforms transforms = null;

    /**
     * Public and also returned by getExtraItemCount; this class only reads it.
     */
    public int extraItemCount = 0;

    protected String uiType;

    protected in.srain.cube.image.ImageLoader imageLoader;

    /**
     * 当前可见的第一个item的位置
     */
    private int visibleStart;

    /**
     * 可见的item的个数
     */
    private int visibleCount;

    /**
     * True while scrolling is idle; getDisplayingPosts returns null unless it is set.
     */
    private boolean bindOnScrollIdle;

    private Context context;

    public TransformAdapter(Context context, in.srain.cube.image.ImageLoader imageLoader) {
        super(context, imageLoader);
        Logger.debug(TAG, "TransformAdapter: " + getClass().getName());
        this.context = context;
        this.imageLoader = imageLoader;
        if (this.imageLoader != null) {
            // Skipped when no loader is passed; the same loader object is later handed to every
            // bound item view.
            this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
        }
        inflater = LayoutInflater.from(context);

        // The placeholder is built once here, so its Post carries only the type field set below.
        loadMorePost = new Transform();
        loadMorePost.post = new Post();
        loadMorePost.post.type = "pull_down_more";

        transforms = new Transforms();
        transforms.clear();
    }

    @Override
    public int getDataCount() {
        // Guards against a null list, so the count is 0 rather than an exception.
        return transforms == null ? 0 : transforms.size();
    }

    public int getExtraItemCount() {
        return extraItemCount;
    }

    public Transform getItem(int position) {
        Logger.debug(TAG, "getItem pos " + position);
        // Returns null only for a null or empty list; any other position goes straight to
        // transforms.get.
        if (transforms != null && transforms.size() != 0) {
            return transforms.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType, View convertView) {
        switch (viewType) {
        // The header and footer types wrap the given view in a header container; every other type
        // gets a new item view.
        case TYPE_HEADER:
        case TYPE_FOOTER:
            ViewGroup extraView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.header_container, parent, false);
            // The given view is detached from any earlier parent first, because Android's addView
            // throws if the child already has a parent.
            if (convertView.getParent() instanceof ViewGroup) {
                ((ViewGroup) convertView.getParent()).removeView(convertView);
            }
            extraView.addView(convertView);
            return new TransformViewHolder(extraView);

        default:
            // Every type other than header and footer gets a new TransformItemRecyclerView, so no
            // other view types are told apart here.
            return new TransformViewHolder(createDefaultItemView());
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and binding stops, so the holder keeps whatever
        // it showed before.
        try {
            // The cast holds because onCreateItemViewHolder only ever returns TransformViewHolder.
            final TransformViewHolder viewHolder = (TransformViewHolder) holder;
            final Transform transform = getItem(position);

            viewHolder.transformView.setUIType(uiType);
            viewHolder.transformView.setImageLoader(imageLoader);
            viewHolder.transformView.setData(transform);
            // The listener captures this bind's transform, and each later bind of a recycled
            // holder replaces it with a new one.
            viewHolder.transformView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (transform != null && viewHolder.transformView != null && itemClickListener != null) {
                        // The load-more callback is chosen by the view's class, not by the
                        // transform's post type.
                        if (viewHolder.transformView instanceof TransformItemLocalLoadMoreView) {
                            itemClickListener.onLoadMoreClick(v, transform);
                        } else {
                            itemClickListener.onItemClick(v, transform);

                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createDefaultItemView() {
        return newItemRecyclerView();
    }

    private View newItemRecyclerView() {
        return new TransformItemRecyclerView(context);
    }

    public Transforms getTransforms() {
        return transforms;
    }

    /**
     * 与上次记录的位置相差6项及以上时释放所有视频，并记录新的位置
     */
    private void checkScrollReleaseVideo(int firstVisibleItem) {
        // Example: with lastVideoIndex 3, a first visible item of 10 gives a distance of 7 and
        // releases videos, while 8 gives 5 and does not.
        boolean release = (Math.abs(firstVisibleItem - lastVideoIndex) >= 6);
        Logger.debug(TAG, "checkItemsScrollAbsIndex, release video: " + release);
        // When lastVideoIndex is -1 (the first check or just after a release) nothing is released,
        // whatever the distance.
        if (-1 != lastVideoIndex && release) {
            JCVideoPlayer.releaseAllVideos();
            lastVideoIndex = -1;
        }
        // The position is recorded on every call, so the distance is measured from the last idle
        // check, not from the last release.
        lastVideoIndex = firstVisibleItem;
    }

    public ArrayList<Post> getDisplayingPosts() {
        ArrayList<Post> positions = null;
        // Returns null rather than an empty list while not idle, so callers must tell the two
        // apart.
        if (!isBindOnScrollStateIdle()) {
            return positions;
        }
        positions = new ArrayList<Post>();
        int start = visibleStart;
        int end = visibleStart + visibleCount;

        Logger.debug(TAG, "getDisplayingPosts Before: " + "(start, end) = (" + start + ", " + end + ")");
        // The window grows by one item on each side where room exists; for example, visibleStart
        // 4, visibleCount 5 and 9 items give start 3 and end 9 (end is not below 9, so it stays),
        // covering items 3 to 8.
        start = start > 0 ? start - 1 : start;
        end = end < getDataCount() ? end + 1 : end;
        Logger.debug(TAG, "getDisplayingPosts After: " + "(start, end) = (" + start + ", " + end + ")");

        // A window whose end goes past the item count returns the empty list rather than any posts.
        if (start < 0 || end > getDataCount())
            return positions;

        for (int i = start; i < end; i++) {
            Logger.debug(TAG, "getDisplayingPosts: position = " + i);
            Transform transform = getItem(i);
            // Items without a post are skipped, so the result can be shorter than the window.
            if (transform == null || !transform.hasPost()) {
                continue;
            }
            Post post = transform.post;
            positions.add(post);
        }
        return positions;
    }

    public void insertTransform(int index, Transform transform) {
        Logger.debug(TAG, "addToIndex");
        if (transform != null) {
            // Neither notifies the list nor shifts loadMorePostIndex; addLoadMorePost sets the
            // index itself right after calling this.
            transforms.add(index, transform);
        }
    }

    public void setTransforms(Transforms transforms) {
        Logger.debug(TAG, "addToBeforeFlush");
        // The existing list object is cleared in place rather than replaced, so it stays the same
        // object that the other methods lock on.
        if (this.transforms != null) {
            this.transforms.clear();
        }
        // Reset because the clear above also removed any placeholder; no change notification is
        // sent here.
        setLoadMorePostIndex(-1, "M: setTransforms");
        if (transforms != null && !transforms.isEmpty()) {
            appendTransforms(transforms);
        }
    }

    public void appendTransforms(Transforms transforms) {
        Logger.debug(TAG, "addToTail");
        // Only the elements are added; the container passed in is not kept.
        if (this.transforms != null) {
            synchronized (this.transforms) {
                if (transforms != null && !transforms.isEmpty()) {
                    this.transforms.addAll(transforms);
                }
            }
        }
    }

    public void prependTransforms(Transforms transforms) {
        Logger.debug(TAG, "addToHead");
        if (this.transforms != null) {
            synchronized (this.transforms) {
                if (transforms != null && !transforms.isEmpty()) {
                    this.transforms.addAll(0, transforms);
                    // Prepended items push the placeholder down; for example, a placeholder at 10
                    // with 3 items prepended moves to 13.
                    if (hasLoadMorePost()) {
                        setLoadMorePostIndex(getLoadMorePostIndex() + transforms.size(), "M: prependTransforms");
                    }
                }
            }
        }
    }

    /**
     * 获取第一项的ID
     */
    public long getFirstPostId() {
        // Returns 0 for an empty list; otherwise the id comes from the first item's post.
        long id = 0;
        if (hasTransforms()) {
            Transform transform = transforms.get(0);
            id = transform.post.id;
        }
        return id;
    }

    public long getLastPostId() {
        // Returns 0 for an empty list, otherwise the id of the last item's post, which is the
        // placeholder's post when it sits at the end.
        long id = 0;
        if (hasTransforms()) {
            Transform transform = transforms.get(transforms.size() - 1);
            id = transform.post.id;
        }
        return id;
    }

    public void removePostById(long postId) {
        if (hasTransforms()) {
            synchronized (transforms) {
                int deleteIndex = -1;
                // Stops at the first match, so when several posts share the id only the first one
                // is removed.
                for (int i = 0, len = transforms.size(); i < len; i++) {
                    Transform transform = transforms.get(i);
                    Post post = transform.post;
                    if (post != null && post.id == postId) {
                        deleteIndex = i;
                        break;
                    }
                }
                if (deleteIndex != -1) {
                    removeTransformAt(deleteIndex);
                    // Runs after the removal and is given the removed position, so a placeholder
                    // that came after it moves up by one.
                    relocateLoadMorePostIndex(deleteIndex);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Changes only the first post with the given id; a null view means the whole list is refreshed
     * instead of one item bar.
     */
    public void updateLikeStatus(TransformItemView view, long id, boolean liked) {
        boolean hited = false;
        Post hitedPost = null;
        if (transforms != null) {
            synchronized (transforms) {
                for (Transform transform : transforms) {
                    Post post = transform.post;
                    if (post == null) {
                        continue;
                    }
                    if (id == post.id) {
                        hited = true;
                        // Each call changes likeCnt by exactly one, whatever the earlier liked
                        // value was, so two calls with liked true add 2.
                        post.liked = liked ? 1 : 0;
                        if (liked) {
                            post.likeCnt++;
                        } else {
                            post.likeCnt--;
                        }
                        hitedPost = post;
                        break;
                    }
                }
            }
            if (hited) {
                // When a view is given only its operate bar is redrawn and no list-wide
                // notification is sent.
                if (view != null && view instanceof TransformItemView) {
                    view.updateOperateItemBar(hitedPost);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adds one to the comment count of the first post with this id and refreshes the list only
     * when one matched.
     */
    public void incrementCommentCount(long id) {
        boolean hited = false;
        if (transforms != null) {
            synchronized (transforms) {
                for (Transform st : transforms) {
                    Post post = st.post;
                    if (post == null)
                        continue;
                    if (id == post.id) {
                        hited = true;
                        post.commentCnt++;
                        break;
                    }
                }
            }
            if (hited) {
                notifyDataSetChanged();
            }
        }
    }

    public void updatePostMetas(PostMetas postMetas) {
        if (postMetas == null || postMetas.isEmpty()) {
            return;
        }
        if (!hasTransforms()) {
            return;
        }

        boolean hited = false;
        // Each meta is applied to the first post with its id, which costs metas times items
        // comparisons while holding the lock.
        synchronized (transforms) {
            int itemCount = getDataCount();
            int size = postMetas.size();
            if (itemCount > 0 && size > 0) {
                for (int i = 0; i < size; i++) {
                    PostMeta meta = postMetas.get(i);
                    for (Transform st : transforms) {
                        Post post = st.post;
                        if (post == null || post.id != meta.id)
                            continue;
                        hited = true;
                        // Counts and the liked flag are overwritten with the meta's values rather
                        // than added to the local ones.
                        post.commentCnt = meta.commentCnt;
                        post.likeCnt = meta.likeCnt;
                        post.liked = meta.liked;
                        post.readCnt = meta.readCnt;
                        break;
                    }
                }
            }
        }
        Logger.debug(TAG, "notifyDataMetaInfoUpdated, hited = " + hited);
        if (hited) {
            notifyDataSetChanged();
            Logger.debug(TAG, "notifyDataMetaInfoUpdated.notifyDataSetChanged");
        }
    }

    public void removeExpiredPosts() {
        if (hasTransforms()) {
            try {
                synchronized (transforms) {
                    Iterator<Transform> iterator = transforms.iterator();
                    // index is the current item's position in the list as it shrinks, so relocate
                    // gets the position the removed item really had; for example, a placeholder at
                    // 5 with items 1 and 2 both expired moves to 4 and then to 3, since item 2
                    // sits at index 1 after the first removal.
                    int index = 0;
                    while (iterator.hasNext()) {
                        Post post = iterator.next().post;
                        if (post == null) {
                            // Items without a post are kept but still counted, so later positions
                            // stay right.
                            index++;
                            continue;
                        }
                        if (post.isExpired()) {
                            iterator.remove();
                            relocateLoadMorePostIndex(index);
                            Logger.debug(TAG, "Expired: " + post.toString());
                        } else {
                            index++;
                        }
                    }
                }
                // The list is refreshed after every pass, even when nothing expired.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearPosts() {
        if (hasTransforms()) {
            // Notifies only when there was something to clear.
            transforms.clear();
            notifyDataSetChanged();
        }
    }

    public void removeLoadMorePost() {
        try {
            if (hasLoadMorePost()) {
                // Removes whatever sits at the stored index, so that index must still point at the
                // placeholder.
                removeTransformAt(getLoadMorePostIndex());
                setLoadMorePostIndex(-1, "M: removeLoadMorePost");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addLoadMorePost(int pos) {
        try {
            // The placeholder is never put at position 0 and only one can be present; if insertion
            // throws, the index stays -1 because it is set only afterwards.
            if (isLoadMoreEnabled() && pos > 0 && !hasLoadMorePost()) {
                insertTransform(pos, getLoadMorePost());
                setLoadMorePostIndex(pos, "M: addLoadMorePost");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Transform getLoadMorePost() {
        return loadMorePost;
    }

    public int getLoadMorePostIndex() {
        return loadMorePostIndex;
    }

    /**
     * from is used only in the log line.
     */
    public void setLoadMorePostIndex(int index, String from) {
        this.loadMorePostIndex = index;
        Log.d(TAG, "setLoadMorePostIndex, index -> " + index + ", from -> " + from);
    }

    public void relocateLoadMorePostIndex(int pos) {
        if (hasLoadMorePost()) {
            int oldLoadMorePostIndex = getLoadMorePostIndex();
            // Example: with the placeholder at 7, removing position 3 moves it to 6, while
            // removing position 9 leaves it at 7.
            int newLoadMorePostIndex = pos < oldLoadMorePostIndex ? oldLoadMorePostIndex - 1 : oldLoadMorePostIndex;
            setLoadMorePostIndex(newLoadMorePostIndex, TAG + ".relocateLoadMorePostIndex");
            Log.d(TAG, "relocateLoadMorePostIndex, old -> " + oldLoadMorePostIndex + ", new -> " + newLoadMorePostIndex);
        }
    }

    public boolean hasLoadMorePost() {
        return loadMorePostIndex != -1;
    }

    public void removeTransformAt(int position) {
        // Out-of-range positions, including -1, are ignored without error.
        if (position >= 0 && position < transforms.size()) {
            transforms.remove(position);
        }
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setOfflineEnabled(boolean offlineEnable) {
        this.offlineEnabled = offlineEnable;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnable) {
        this.loadMoreEnabled = loadMoreEnable;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setBindOnScrollStateIdle(boolean bindOnScrollIdle, String from) {
        this.bindOnScrollIdle = bindOnScrollIdle;
        Log.d(TAG, "setBindOnScrollStateIdle, " + " -> " + ", from -> " + from);
        // Becoming idle runs the video-release check against the current first visible position.
        if (bindOnScrollIdle) {
            checkScrollReleaseVideo(visibleStart);
        }
    }

    public boolean isBindOnScrollStateIdle() {
        return bindOnScrollIdle;
    }

    public void storeTagPosts(String tagName) {
        Logger.debug(TAG, "OfflineEnable -> " + offlineEnabled);
        if (offlineEnabled && transforms != null) {
            Log.d(TAG, "storeTagPosts start ==============================================");
            Transforms storeTransforms = new Transforms();
            for (Transform item : transforms) {
                if (item != null && item.hasPost()) {
                    // The placeholder is recognised by its post type, compared without regard to
                    // case.
                    boolean isLoadMore = "pull_down_more".equalsIgnoreCase(item.post.type);
                    if (AppConfig.DEBUG && isLoadMore) {
                        Log.e(TAG, "[postAdapter] storeTagPosts error, has LoadMore Post.");
                    }
                    if (!isLoadMore) {
                        storeTransforms.add(item);
                    }
                }
            }

            // This debug-only pass scans the live list again and only logs; any exception it
            // raises is printed and storing goes on.
            if (AppConfig.DEBUG) {
                try {
                    for (Transform item : transforms) {
                        boolean isLoadMore = "pull_down_more".equalsIgnoreCase(item.post.type);
                        if (isLoadMore) {
                            Log.e(TAG, "[storePosts] storeTagPosts error, has LoadMore Post.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The filtered copy is stored and then saved under the same tag name, so the cache key
            // equals tagName.
            PostCacheManager.getInstance().put(tagName, storeTransforms).save(tagName);

            Log.d(TAG, "storeTagPosts end ++++++++++++++++++++++++++++++++");
        }
    }

    // ================================================================================================================
    // ===================== for cache ================================================================================
    // ================================================================================================================

    private void logCacheUsage(String from, boolean useCache, long start) {
        // start must be a System.currentTimeMillis reading; cache hits are logged at debug level
        // and misses at error level, both with the elapsed milliseconds.
        long end = System.currentTimeMillis();
        if (useCache) {
            Logger.debug(TAG, from + " useCache " + useCache + ", waste Mills " + (end - start));
        } else {
            Logger.e(TAG, from + " useCache " + useCache + ", waste Mills " + (end - start));
        }
    }

    // ================================================================================================================
    // ===================== for cache ================================================================================
    // ================================================================================================================

    public boolean hasTransforms() {
        // Used as the guard for most update methods, so they do nothing on a null or empty list.
        return transforms != null && !transforms.isEmpty();
    }

    public void resetPosts() {
        // Notifies only when there was something to clear.
        if (hasTransforms()) {
            transforms.clear();
            notifyDataSetChanged();
        }
    }

    // for item click
    public static interface TransformClickListener {
        /**
         * Called for ordinary item views with the transform bound to that view.
         */
        public void onItemClick(View view, Transform item);

        /**
         * Called instead of onItemClick when the clicked view is a TransformItemLocalLoadMoreView.
         */
        public void onLoadMoreClick(View view, Transform item);
    }

    /**
     * Only one listener is held; while it is null, clicks are ignored.
     */
    private TransformClickListener itemClickListener;

    public void setOnItemClickListener(TransformClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class TransformViewHolder extends RecyclerView.ViewHolder {
        public TransformItemView transformView;

        public TransformViewHolder(View convertView) {
            super(convertView);
            // transformView stays null when the wrapped view is not a TransformItemView.
            if (convertView != null && convertView instanceof TransformItemView) {
                transformView = (TransformItemView) convertView;
            }
        }
    }

}
