/*
 * Adapts a list of Transform entries (posts, topics and inserts) to a RecyclerView laid out as a
 * staggered grid, with an optional header view at position 0 that spans all columns. Every
 * non-header row is a TransformItemRecyclerView; when the row is a TransformItemView it is bound
 * with uiType, the image loader and its transform, and taps go to an OnTransformItemClickListener.
 * Callers change the list through the add, replace, update and remove methods; only some of these
 * call notifyDataSetChanged themselves. A shared "load more" placeholder is tracked by its list
 * index in loadMorePostIndex, which removals shift through relocateLoadMorePostIndex. The range
 * from setDisplayRange and the scroll-idle flag together drive getDisplayingPosts and video
 * release.
 */
package com.drarario.daily.ui.home.optimize;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMeta;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.ui.home.TransformItemAlbumView;
import com.drarario.daily.ui.home.TransformItemGifView;
import com.drarario.daily.ui.home.TransformItemImagePhotoView;
import com.drarario.daily.ui.home.TransformItemLocalLoadMoreView;
import com.drarario.daily.ui.home.TransformItemMusicView;
import com.drarario.daily.ui.home.TransformItemRecyclerView;
import com.drarario.daily.ui.home.TransformItemVideoView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;

public class TransformAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = TransformAdapter2.class.getSimpleName();

    private Context context;
    protected in.srain.cube.image.ImageLoader imageLoader;
    private LayoutInflater inflater;

    private OnTransformItemClickListener itemClickListener;
    protected String uiType;
    private Transforms transforms;
    private View headerView;
    private final static int TYPE_HEADER = 1;
    private final static int TYPE_ITEM = 2;

    /**
     * Only reported through getSpanCount; the adapter never applies it to a layout manager itself.
     */
    private final int spanCount = 7;

    public int getLastBoundPosition() {
        return lastBoundPosition;
    }

    /**
     * Holds the last bound adapter position plus one, e.g. binding position 4 sets it to 5;
     * scrolling back and rebinding earlier rows lowers it again.
     */
    public int lastBoundPosition = 0;

    /**
     * A null image loader is accepted; the shape handler is installed only when one is given.
     */
    public TransformAdapter2(Context activity, in.srain.cube.image.ImageLoader _imageLoader) {
        Logger.d(TAG, "TransformAdapter: " + this.getClass().getName());

        inflater = null;
        this.transforms = new Transforms();
        this.context = activity;
        this.imageLoader = _imageLoader;
        if (this.imageLoader != null) {
            this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
        }
        inflater = LayoutInflater.from(activity);

        // The placeholder's post type "pull_down_more" is the marker storeTagPosts uses to keep it
        // out of the offline cache.
        loadMoreTransform = new Transform();
        loadMoreTransform.post = new Post();
        loadMoreTransform.post.type = "pull_down_more";
        transforms.clear();
    }

    @Override
    public int getItemCount() {
        return totalCount();
    }

    /**
     * The header adds one row, e.g. 10 transforms plus a header give 11 rows.
     */
    public int totalCount() {
        if (transforms == null) {
            return 0;
        } else if (headerView != null) {
            return transforms.size() + 1;
        } else {
            return transforms.size();
        }
    }


    /**
     * Turns an adapter position into a list index by subtracting one when a header is set, so the
     * header position itself must not be passed; bindTransform and getDisplayingPosts check the
     * view type first. Returns null when the list is empty.
     */
    public Transform getTransform(int position) {
        Logger.d(TAG, "getItem pos " + position);
        if (transforms == null || transforms.size() == 0) {
            return null;
        } else {
            if (headerView == null) {
                return transforms.get(position);
            } else {
                return transforms.get(position - 1);
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Adding or removing the header shifts every item position by one, and nothing here notifies
     * the adapter of that.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The header type is only returned for position 0, and only while a header view is set.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.lastBoundPosition = position + 1;
        bindTransform(holder, position);

    }

    /**
     * The header row always gets the same headerView instance.
     */
    private RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        switch (viewType) {
            case TYPE_HEADER:
                v = headerView;
                viewHolder = new TransformViewHolder(v);
                break;
            case TYPE_ITEM:
            default:
                v = createItemView(viewType);
                viewHolder = new TransformViewHolder(v);
                break;
        }
        return viewHolder;
    }


    private void bindTransform(RecyclerView.ViewHolder holder, final int position) {

        int vt = getItemViewType(position);
        final TransformViewHolder viewHolder = (TransformViewHolder) holder;
        switch (vt) {
            case TYPE_HEADER:
                // The cast below requires the list to be laid out by a StaggeredGridLayoutManager;
                // any other layout manager's params would throw ClassCastException.
                ViewGroup.LayoutParams params = viewHolder.plainView.getLayoutParams();
                // the header spans all columns
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                viewHolder.plainView.setLayoutParams(params);
                break;
            case TYPE_ITEM:
            default:
                // May be null when the list is empty; the click listener below checks for that.
                final Transform transform = getTransform(position);
                // Any exception from binding is printed and swallowed, so one failing item leaves
                // its row partly bound instead of crashing the list.
                try {
                    if (viewHolder != null && viewHolder.transformView != null) {
                        viewHolder.transformView.setUIType(uiType);
                        viewHolder.transformView.setImageLoader(imageLoader);
                        viewHolder.transformView.setData(transform);

                        // The listener is replaced on every bind, so a recycled row always reports
                        // the transform of its latest binding.
                        viewHolder.transformView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (transform != null && viewHolder.transformView != null
                                        && itemClickListener != null) {
                                    // The callback is chosen by the row view's class, not by the
                                    // transform's post type.
                                    if (viewHolder.transformView instanceof TransformItemLocalLoadMoreView) {
                                        itemClickListener.onLoadMoreClick(v, transform);
                                    } else {
                                        itemClickListener.onItemClick(v, transform);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * viewType is not consulted, so every item row, whatever its transform, is a
     * TransformItemRecyclerView.
     */
    private View createItemView(int viewType) {
        View view = createRecyclerItemView();
        return view;
    }


    private View createRecyclerItemView() {
        View view = new TransformItemRecyclerView(context);
        return view;
    }

    private View createMusicItemView() {
        View view = new TransformItemMusicView(context);
        return view;
    }

    private View createImagePhotoItemView() {
        View view = new TransformItemImagePhotoView(context);
        return view;
    }

    private View createGifItemView() {
        View view = new TransformItemGifView(context);
        return view;
    }

    private View createAlbumItemView() {
        View view = new TransformItemAlbumView(context);
        return view;
    }

    private View createVideoItemView() {
        View view = new TransformItemVideoView(context);
        return view;
    }

    private View createLoadMoreItemView() {
        View view = new TransformItemLocalLoadMoreView(context);
        return view;
    }

    private boolean scrollEnabled = true;

    public void setScrollEnabled(boolean enable) {
        this.scrollEnabled = enable;
    }

    public Transforms getTransforms() {
        return transforms;
    }


    /**
     * 滚动距离达到 6 个位置时释放所有视频，避免多个视频同时播放
     */
    private void releaseVideoIfScrolled(int position) {
        // Example: with lastVideoIndex 3, position 10 differs by 7 and releases all videos, while
        // position 7 differs by 4 and does not. On the first call lastVideoIndex is -1, so the
        // position is only recorded.
        boolean scrolled = (Math.abs(position - lastVideoIndex) >= 6);
        Logger.d(TAG, "checkItemsScrollAbsIndex, release video: " + scrolled);
        if (-1 != lastVideoIndex && scrolled) {
            JCVideoPlayer.releaseAllVideos();
            lastVideoIndex = -1;
        }
        lastVideoIndex = position;
    }

    private int lastVideoIndex = -1;

    private int displayStart;
    private int displayCount;

    /**
     * getDisplayingPosts treats start as an adapter position (the header counts as a row) and
     * count as the number of rows from there.
     */
    public void setDisplayRange(int start, int count) {
        Logger.d(TAG, start + " - " + count);
        this.displayStart = start;
        this.displayCount = count;
    }

    public ArrayList<Post> getDisplayingPosts() {
        // Returns null, not an empty list, while the list is not in the idle state, so callers
        // must check for null.
        if (!isBindOnScrollStateIdle()) {
            return null;
        } else {
            ArrayList<Post> posts = new ArrayList<Post>();
            int start = displayStart;
            int end = displayStart + displayCount;
            Logger.d(TAG, "getDisplayingPosts Before: (start, end) = (" + start + ", " + end + ")");
            // The range is widened by one row on each side where room allows. Example: start 4 and
            // count 3 in 20 rows give [4, 7), widened to [3, 8), so positions 3 to 7 are read.
            if (start > 0) {
                start--;
            }
            if (end < totalCount() - 1) {
                end++;
            }
            Logger.d(TAG, "getDisplayingPosts After: (start, end) = (" + start + ", " + end + ")");
            // end is exclusive, so a range reaching the last row still fits; the header row has
            // no transform and is skipped.
            if (start >= 0 && end <= totalCount()) {
                for (int i = start; i < end; i++) {
                    Logger.d(TAG, "getDisplayingPosts: position = " + i);
                    if (getItemViewType(i) == TYPE_HEADER) {
                        continue;
                    }
                    Transform transform = getTransform(i);
                    // Only post transforms are collected; topics, inserts and null entries are
                    // skipped.
                    if (transform != null && transform.isPost()) {
                        posts.add(transform.post);
                    }
                }
            }
            return posts;
        }
    }

    // ========================================================================================
    // == UPDATE POSTS
    // ========================================================================================
    public void addTransformAt(int index, Transform transform) {
        Logger.d(TAG, "addToIndex");

        if (transform != null) {
            transforms.add(index, transform);
        }
    }

    /**
     * The old list is cleared even when the new one is null or empty, so passing null empties the
     * adapter. Neither loadMorePostIndex nor the adapter's observers are updated here.
     */
    public void replaceAll(Transforms _transforms) {
        Logger.d(TAG, "addToBeforeFlush");

        if (transforms != null) {
            transforms.clear();
        }

        if (_transforms == null || _transforms.isEmpty()) {
            return;
        }
        addToTail(_transforms);
    }

    public void addToTail(Transforms _transforms) {
        Logger.d(TAG, "addToTail");

        if (transforms == null) {
            return;
        }
        // Locks the list object itself, the same lock taken by addToHead, removePost, updateLike,
        // updateCommentCount, updateMetaInfo and removeExpiredPosts.
        synchronized (transforms) {
            if (_transforms == null || _transforms.isEmpty()) {
                return;
            }
            transforms.addAll(_transforms);
        }
    }

    public void addToHead(Transforms _transforms) {
        Logger.d(TAG, "addToHead");

        if (transforms == null) {
            return;
        }
        synchronized (transforms) {
            if (_transforms == null || _transforms.isEmpty()) {
                return;
            }
            // Inserting at the head shifts every existing item, including a load-more placeholder,
            // but loadMorePostIndex is left unchanged, and no notification is sent.
            transforms.addAll(0, _transforms);
        }
    }

    /**
     * Returns 0 when the list is empty, so 0 also stands for "no posts".
     */
    public long getFirstPostId() {
        return hasPosts() ? ((Transform) transforms.get(0)).post.id : 0;
    }

    public long getLastPostId() {
        return hasPosts() ? ((Transform) transforms.get(transforms.size() - 1)).post.id : 0;
    }

    /**
     * Only the first transform whose post id matches is removed. The placeholder index is then
     * shifted and the whole list is refreshed.
     */
    public void removePost(long postId) {
        if (!hasPosts()) {
            return;
        }
        synchronized (transforms) {
            boolean removed = false;
            int delPos = -1;
            int nSize = transforms.size();
            for (int i = 0; i < nSize; i++) {
                Transform transform = transforms.get(i);
                Post cachedPost = transform.post;
                if (cachedPost != null && postId == cachedPost.id) {
                    removed = true;
                    delPos = i;
                    break;
                }
            }

            if (removed && delPos != -1) {
                removeTransformAt(delPos);
                relocateLoadMorePostIndex(delPos);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Sets the liked flag and moves likeCnt by exactly one in the given direction, without
     * checking the previous state, so two likes in a row count twice. With a view given, only that
     * view's operate bar is redrawn; otherwise the whole list is notified.
     */
    public void updateLike(TransformItemView vi, long postId, boolean liked) {
        if (transforms == null) {
            return;
        }
        boolean hited = false;
        // After the loop this holds the matched post only when hited is true, and it is used
        // outside the lock.
        Post post = null;
        synchronized (transforms) {
            for (Transform transform : transforms) {
                post = transform.post;
                if (post != null && postId == post.id) {
                    hited = true;
                    post.liked = liked ? 1 : 0;
                    if (liked) {
                        post.likeCnt++;
                    } else {
                        post.likeCnt--;
                    }
                    break;
                }
            }
        }

        if (hited) {
            if (vi != null && vi instanceof TransformItemView) {
                vi.updateOperateItemBar(post);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adjusts commentCnt of the first matching post by one and refreshes the whole list only on a
     * hit.
     */
    public void updateCommentCount(long postId, boolean increase) {
        if (transforms == null) {
            return;
        }
        boolean hited = false;
        synchronized (transforms) {
            for (Transform transform : transforms) {
                Post post = transform.post;
                if (post != null && postId == post.id) {
                    hited = true;
                    if (increase) {
                        post.commentCnt++;
                    } else {
                        post.commentCnt--;
                    }
                    break;
                }
            }
        }
        if (hited) {
            notifyDataSetChanged();
        }
    }

    /**
     * For each meta, the comment, like, liked and read values are copied onto the first post with
     * the same id. This costs metas times items comparisons, followed by a single refresh if
     * anything matched.
     */
    public void updateMetaInfo(PostMetas postMetas) {
        if (postMetas == null || postMetas.isEmpty()) {
            return;
        }
        if (!hasPosts()) {
            return;
        }

        boolean hited = false;
        synchronized (transforms) {
            int itemCount = totalCount();
            int metaCount = postMetas.size();
            if (itemCount > 0 && metaCount > 0) {
                for (int i = 0; i < metaCount; i++) {
                    PostMeta meta = postMetas.get(i);
                    for (Transform transform : transforms) {
                        Post post = transform.post;
                        if (post != null && post.id == meta.id) {
                            post.commentCnt = meta.commentCnt;
                            post.likeCnt = meta.likeCnt;
                            post.liked = meta.liked;
                            post.readCnt = meta.readCnt;
                            hited = true;
                            break;
                        }
                    }
                }
            }
        }

        Logger.d(TAG, "notifyDataMetaInfoUpdated, hited = " + hited);
        if (hited) {
            notifyDataSetChanged();
            Logger.d(TAG, "notifyDataMetaInfoUpdated.notifyDataSetChanged");
        }
    }

    /**
     * Walks backwards so that each removal only shifts items that have already been checked. The
     * placeholder index is adjusted after every removal, and the list is refreshed even when
     * nothing expired.
     */
    public void removeExpiredPosts() {
        if (hasPosts()) {
            try {
                synchronized (transforms) {
                    for (int i = transforms.size() - 1; i >= 0; i--) {
                        Transform transform = transforms.get(i);
                        Post post = transform.post;
                        if (post != null && post.isExpired()) {
                            removeTransformAt(i);
                            relocateLoadMorePostIndex(i);
                            Logger.d(TAG, "Expired: " + post.toString());
                        }
                    }
                }
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Notifies only when something was removed; loadMorePostIndex is not reset.
     */
    public void clearPosts() {
        if (hasPosts()) {
            transforms.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Removes whatever item sits at the recorded index, then marks the placeholder as absent; the
     * adapter is not notified.
     */
    public void removeLoadMore() {
        try {
            if (hasLoadMore()) {
                removeTransformAt(getLoadMorePostIndex());
                setLoadMorePostIndex(-1, "M: removeLoadMorePost");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires load-more to be enabled, an index above 0 (never the head) and no placeholder
     * already present. The same loadMoreTransform instance is reused on every insertion.
     */
    public void addLoadMore(int index) {
        try {
            if (isLoadMoreEnabled() && index > 0 && !hasLoadMore()) {
                addTransformAt(index, getLoadMoreTransform());
                setLoadMorePostIndex(index, "M: addLoadMorePost");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Transform loadMoreTransform;

    public Transform getLoadMoreTransform() {
        return loadMoreTransform;
    }

    private int loadMorePostIndex = -1;

    public int getLoadMorePostIndex() {
        return loadMorePostIndex;
    }

    /**
     * from is only written to the log.
     */
    public void setLoadMorePostIndex(int _loadMorePostIndex, String from) {
        loadMorePostIndex = _loadMorePostIndex;
        Log.d(TAG, "setLoadMorePostIndex, index -> " + _loadMorePostIndex + ", from -> " + from);
    }

    /**
     * Example: with the placeholder at 5, removing index 2 moves it to 4, while removing 5 or 7
     * leaves it at 5.
     */
    public void relocateLoadMorePostIndex(int removedIndex) {
        if (hasLoadMore()) {
            int orig = getLoadMorePostIndex();
            int relocated = orig;
            if (removedIndex < orig) {
                relocated--;
            }
            setLoadMorePostIndex(relocated, TAG + ".relocateLoadMorePostIndex");
            Log.d(TAG, "relocateLoadMorePostIndex, old -> " + orig + ", new -> " + relocated);
        }
    }

    /**
     * -1 means no placeholder is in the list.
     */
    public boolean hasLoadMore() {
        return loadMorePostIndex != -1;
    }

    /**
     * Indexes outside the list are silently ignored.
     */
    public void removeTransformAt(int delPos) {
        if (delPos >= 0 && delPos < transforms.size()) {
            transforms.remove(delPos);
        }
    }

    public void setUIType(String uiType) {
        this.uiType = uiType;
    }

    public void setOfflineEnable(boolean enable) {
        this.offlineEnable = enable;
    }

    /**
     * Gates storeTagPosts: nothing is cached while this is false.
     */
    private boolean offlineEnable = false;

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    private boolean loadMoreEnabled = false;

    private boolean bindOnScrollStateIdle;

    /**
     * On entering idle, the video check uses the current displayStart, so setDisplayRange should
     * be called before this to measure against the newest range.
     */
    public void setBindOnScrollStateIdle(boolean idle, String from) {
        bindOnScrollStateIdle = idle;

        Log.d(TAG, "setBindOnScrollStateIdle,  -> , from -> " + from);
        if (idle) {
            releaseVideoIfScrolled(displayStart);
        }
    }

    public boolean isBindOnScrollStateIdle() {
        return bindOnScrollStateIdle;
    }

    /**
     * Copies every post transform except the placeholder into a new Transforms, then puts it into
     * PostCacheManager under tag and saves it. The live list is not changed.
     */
    public void storeTagPosts(String tag) {
        Logger.d(TAG, "OfflineEnable -> " + offlineEnable);
        if (offlineEnable && transforms != null) {
            Log.d(TAG, "storeTagPosts start ==============================================");
            Transforms storeList = new Transforms();
            for (Transform transform : transforms) {
                if (transform != null && transform.isPost()) {
                    final boolean isLocalLoadMore = "pull_down_more".equalsIgnoreCase(transform.post.type);
                    if (AppConfig.debugMode) {
                        if (isLocalLoadMore) {
                            Log.e(TAG, "[postAdapter] storeTagPosts error, has LoadMore Post.");
                        }
                    }
                    if (!isLocalLoadMore) {
                        storeList.add(transform);
                    }
                }
            }
            // Debug-only second pass that logs an error if the live list still holds a
            // placeholder; any exception it hits is caught and printed.
            if (AppConfig.debugMode) {
                try {
                    for (Transform transform : transforms) {
                        if ("pull_down_more".equalsIgnoreCase(transform.post.type)) {
                            Log.e(TAG, "[storePosts] storeTagPosts error, has LoadMore Post.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PostCacheManager.getInstance().put(tag, storeList).save(tag);
            Log.d(TAG, "storeTagPosts end ++++++++++++++++++++++++++++++++");
        }
    }

    /**
     * Measures the milliseconds elapsed since startMills, logging at debug level when the cache
     * was used and at error level when it was not.
     */
    private void logCacheUsage(String tag, boolean useCache, long startMills) {
        long wasteMills = System.currentTimeMillis() - startMills;
        if (useCache) {
            Logger.d(TAG, tag + " useCache " + useCache + ", waste Mills " + wasteMills);
        } else {
            Logger.e(TAG, tag + " useCache " + useCache + ", waste Mills " + wasteMills);
        }
    }

    public boolean hasPosts() {
        return transforms != null && !transforms.isEmpty();
    }

    /**
     * Same as clearPosts, but without notifying the adapter.
     */
    public void clearIfHasPosts() {
        if (hasPosts()) {
            transforms.clear();
        }
    }

    public void setOnItemClickListener(OnTransformItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * bindTransform calls onLoadMoreClick for TransformItemLocalLoadMoreView rows and onItemClick
     * for every other item row.
     */
    public interface OnTransformItemClickListener {
        public void onItemClick(View view, Transform transform);

        public void onLoadMoreClick(View view, Transform transform);
    }

    /**
     * For a non-null view, exactly one of the two fields is set: transformView for a
     * TransformItemView, plainView otherwise. Header binding reads plainView.
     */
    public static class TransformViewHolder extends RecyclerView.ViewHolder {
        public TransformItemView transformView;
        public View plainView;

        public TransformViewHolder(View v) {
            super(v);
            if (v != null) {
                if (v instanceof TransformItemView) {
                    transformView = (TransformItemView) v;
                } else {
                    plainView = v;
                }
            }
        }
    }
}
