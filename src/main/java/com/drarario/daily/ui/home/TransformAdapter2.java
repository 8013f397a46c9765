/*
 * Backs a list of post rows, each drawn by a video-capable item view, from an in-memory Transforms
 * list that callers fill and edit through the insert, append, prepend, remove and update methods.
 * getCount caps the visible rows at displayLimit once more than three items are held, and getView
 * binds each row and forwards its clicks to an OnPostClickListener. The scrolling owner reports
 * the visible range through setDisplayRange and setBindOnScrollStateIdle; the latter may release
 * playing videos, and getDisplayingPosts then collects the posts around that range. Mutating
 * methods lock on the list object itself, and only some of them call notifyDataSetChanged, so
 * callers of the others must notify. When offline mode is on, the posts can be saved through
 * PostCacheManager.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMeta;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;

public class TransformAdapter2 extends BaseAdapter {
    private static final String TAG = TransformAdapter2.class.getSimpleName();

    protected in.srain.cube.image.ImageLoader imageLoader;
    protected String uiType; // UI type passed to the item views.

    /**
     * Kept on each row view through setTag, so a recycled row is rebound without building a new
     * item view.
     */
    public static class ViewHolder {
        public TransformItemView itemView;
    }

    private OnPostClickListener onPostClickListener;

    private Context context;
    /**
     * Position last treated as playing; it starts at -1, meaning none, and
     * releaseVideoIfScrolledFar compares new positions against it.
     */
    private int playingIndex = -1;
    /**
     * Gates storePostsToOffline and is off by default.
     */
    private boolean offlineEnable = false;
    /**
     * Only read back through isUseCache; getView uses its own local flag of the same name for
     * logging.
     */
    private boolean useCache = false;
    private Transforms transforms = new Transforms();
    private LayoutInflater inflater = null;

    /**
     * First visible position, as reported by setDisplayRange.
     */
    private int displayStart;
    /**
     * getDisplayingPosts adds this to displayStart to get the last position, so it is used as an
     * offset rather than an absolute index.
     */
    private int displayEnd;
    /**
     * Set by the scroll owner; while it is false, getDisplayingPosts returns null.
     */
    private boolean bindOnScrollStateIdle;
    /**
     * Row count reported by getCount once more than three transforms are held.
     */
    private int displayLimit = 3;

    /**
     * Set by getDisplayingPosts when the widened range starts at position 0.
     */
    boolean atTop = false;

    public TransformAdapter2(Context context, in.srain.cube.image.ImageLoader asyncImageLoader) {
        Logger.d(TAG, "TransformAdapter: " + this.getClass().getName());
        this.context = context;
        this.imageLoader = asyncImageLoader;
        // When a loader is given, the handler ImageShapes returns for this key is installed before
        // any row binds, so images loaded through it get that handling.
        if (null != this.imageLoader) {
            this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
        }
        this.inflater = LayoutInflater.from(context);
        this.transforms.clear();
    }

    @Override
    public int getCount() {
    	// With more than three transforms the count is displayLimit, otherwise the real size; for
    	// example, 5 transforms with the default limit 3 give 3 rows, while 2 transforms give 2.
    	// Only rows below this count are bound, and getView uses it to decide which row is last.
    	if (transforms.size() > 3) {
    		return displayLimit;
    	}
        return transforms.size();
    }

    @Override
    public Object getItem(int position) {
        return getTransform(position);
    }

    public Transform getTransform(int position) {
        // Returns null for an empty list; otherwise it indexes the full list, not the
        // display-capped count.
        if (transforms == null || transforms.size() == 0) {
            return null;
        }
        return transforms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long start = 0;
        // Timing is taken only in debug builds; otherwise start stays 0.
        if (AppConfig.DEBUG) {
            start = System.currentTimeMillis();
        }
        getItemViewType(position);
        Transform transform = getTransform(position);
        // Local flag that shadows the field: true when a recycled view is rebound, and used only
        // to pick the log level in logLoadTime.
        boolean useCache = false;
        ViewHolder holder = null;
        // A fresh row gets its UI type and layout params once; recycled rows keep what they were
        // given and are only rebound below.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = createItemView();
            holder.itemView = (TransformItemView) convertView;
            holder.itemView.setUIType(uiType);
            holder.itemView.initUILayoutParams();
            convertView.setTag(holder);
        } else {
            useCache = true;
            holder = (ViewHolder) convertView.getTag();
        }
        if (null != convertView && null != holder) {
            try {
                // Loader and data are set on every bind because a recycled view may still show
                // another position's transform.
                holder.itemView.setImageLoader(imageLoader);
                holder.itemView.setData(transform);
                final ViewHolder itemHolder = holder;
                // A new listener is set on each bind so it captures this position's transform. The
                // click reaches the listener only when the transform, item view and listener all
                // exist and the view is a TransformItemVideoMoreView, which createItemView always
                // builds.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != transform && null != itemHolder.itemView && null != onPostClickListener) {
                            if (itemHolder.itemView instanceof TransformItemVideoMoreView) {
                                onPostClickListener.onPostClick(v, transform.post);
                            }
                        }
                    }
                });
                logLoadTime("getView -> " + convertView.getClass().getName(), useCache, start);
                // The divider shows on every row except the last counted one; with 3 rows,
                // positions 0 and 1 get dividers and 2 does not.
                holder.itemView.applyItemDivider(holder.itemView.findViewById(R.id.item_view_divider), position != getCount() - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return convertView;
    }

    private View createItemView() {
        return new TransformItemVideoMoreView(context);
    }

    public Transforms getTransforms() {
        return transforms;
    }

    /**
     * Releases all videos through JCVideoPlayer when a position is tracked and the new one is at
     * least 6 rows away, then records currentPosition as the playing index. For example,
     * playingIndex 2 and position 9 differ by 7 and trigger the release, while 2 and 7 differ by 5
     * and keep playing.
     */
    private void releaseVideoIfScrolledFar(int currentPosition) {
        boolean scrolledFar = Math.abs(currentPosition - playingIndex) >= 6;
        Logger.d(TAG, "checkItemsScrollAbsIndex, release video: " + scrolledFar);
        if (-1 != playingIndex && scrolledFar) {
            JCVideoPlayer.releaseAllVideos();
            playingIndex = -1;
        }
        playingIndex = currentPosition;
    }

    /**
     * Only stores the range; nothing is read from it until getDisplayingPosts runs.
     */
    public void setDisplayRange(int start, int end) {
        Logger.d(TAG, start + " - " + end);
        this.displayStart = start;
        this.displayEnd = end;
    }

    public boolean isAtTop() {
        return atTop;
    }

    /**
     * Returns null while rows are not bound on scroll idle. Otherwise it widens the range by one
     * row on each side, clamps it to getCount, and collects the posts of valid transforms. With 3
     * counted rows, displayStart 0 and displayEnd 1 give 0..1, which widens to 0..2 with atTop
     * true; displayStart 2 and displayEnd 3 give 2..5, which widens to 1..5 and clamps to 1..2.
     */
    public ArrayList<Post> getDisplayingPosts() {
        ArrayList<Post> posts = null;
        if (isBindOnScrollStateIdle()) {
            posts = new ArrayList<Post>();
            int start = displayStart;
            int end = displayStart + displayEnd;
            Logger.d(TAG, "getDisplayingPosts Before: (start, end) = (" + start + ", " + end
                    + ")");

            if (start > 0) {
                start = start - 1;
            }
            if (end < getCount() - 1) {
                end = end + 1;
            }
            Logger.d(TAG, "getDisplayingPosts After: (start, end) = (" + start + ", " + end + ")");

            // atTop is taken from the widened start, before the end is clamped.
            atTop = (start == 0);

            if (end >= getCount()) {
                end = getCount() - 1;
            }

            // Collection is skipped when start is negative, which happens only if displayStart
            // itself was negative.
            if (start >= 0 && end < getCount() ) {
                for (int position = start; position <= end; position++) {
                    Logger.d(TAG, "getDisplayingPosts: position = " + position);
                    Transform transform = getTransform(position);
                    if (null != transform && transform.isValid()) {
                        posts.add(transform.post);
                    }
                }
            }
        }
        return posts;
    }

    /**
     * Inserts at idx without calling notifyDataSetChanged; a null transform is ignored.
     */
    public void insertTransformAt(int idx, Transform transform) {
        Logger.d(TAG, "addToIndex");
        if (null != transform) {
            transforms.add(idx, transform);
        }
    }

    /**
     * Clears and refills the existing list object rather than replacing it, so the object the
     * other methods lock on stays the same; it does not notify.
     */
    public void setTransforms(Transforms transforms) {
        Logger.d(TAG, "addToBeforeFlush");
        if (null != this.transforms) {
            this.transforms.clear();
        }
        if (null != transforms && !transforms.isEmpty()) {
        	appendTransforms(transforms);
        }
    }

    /**
     * Adds to the end under the list lock; null or empty input changes nothing, and no notify is
     * sent.
     */
    public void appendTransforms(Transforms transformsList) {
        Logger.d(TAG, "addToTail");
        if (null != transforms) {
            synchronized (transforms) {
                if (null != transformsList && !transformsList.isEmpty()) {
                    transforms.addAll(transformsList);
                }
            }
        }
    }

    /**
     * Works like appendTransforms but at the head, so the incoming items keep their order ahead of
     * the existing ones.
     */
    public void prependTransforms(Transforms transformsList) {
        Logger.d(TAG, "addToHead");
        if (null != transforms) {
            synchronized (transforms) {
                if (null != transformsList && !transformsList.isEmpty()) {
                    transforms.addAll(0, transformsList);
                }
            }
        }
    }

    public long getFirstPostId() {
        // 0 stands for an empty adapter; otherwise post.id is read from the first transform, so
        // that transform must carry a post.
        return hasPosts() ? (transforms.get(0).post.id) : 0;
    }

    public long getLastPostId() {
        return hasPosts() ? (transforms.get(transforms.size() - 1).post.id) : 0;
    }

    /**
     * Removes only the first transform whose post has postId and notifies; when nothing matches,
     * the list and the view are untouched.
     */
    public void removePostById(long postId) {
        if (hasPosts()) {

            synchronized (transforms) {
                int index = -1;
                for (int i = 0, size = transforms.size(); i < size; i++) {
                    Transform transform = transforms.get(i);
                    if (null != transform.post && transform.post.id == postId) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    removeTransformAt(index);
                    notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Updates only the first matching post: liked becomes 1 or 0 and likeCnt moves by one, so
     * liking a post with likeCnt 4 gives 5. Notifies only when a post matched.
     */
    public void updateLikeState(long postId, boolean isLiked) {
    	if(null == transforms) {
    		return;
    	}
    	boolean isChange = false;
		synchronized (transforms) {
			for (Transform transform : transforms) {
				Post post = transform.post;
				if (null != post) {
					if (postId == post.id) {
						isChange = true;
						post.liked = (isLiked ? 1 : 0);
						if (isLiked) {
							++post.likeCnt;
						} else {
							--post.likeCnt;
						}
						break;
					}
				}
			}
		}
		if (isChange) {
			notifyDataSetChanged();
		}
    }

    /**
     * Moves commentCnt of the first matching post by one and notifies only when a post matched.
     */
    public void updateCommentCount(long id, boolean isAdd) {
        if (null == transforms) {
            return;
        }

        boolean isChanged = false;
        synchronized (transforms) {
            for (Transform transform : transforms) {
                Post post = transform.post;
                if (null != post && id == post.id) {
                    isChanged = true;
                    if (isAdd) {
                        post.commentCnt++;
                    } else {
                        post.commentCnt--;
                    }
                    break;
                }
            }
        }
        if (isChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * For each meta, copies the comment, like, liked and read values onto the first transform
     * whose post id matches, scanning the full list each time. Cost therefore grows with metas
     * times transforms. One notify is sent after the loop if any meta matched.
     */
    public void updateMetaInfo(PostMetas metas) {
        if (null != metas && !metas.isEmpty()) {
            if (hasPosts()) {
                boolean hited = false;
                synchronized (transforms) {
                    // getCount is display-capped here but is only checked for being positive; the
                    // scan below walks every held transform.
                    int count = getCount();
                    int size = metas.size();
                    if (count > 0 && size > 0) {
                        for (int index = 0; index < size; index++) {
                            PostMeta meta = metas.get(index);
                            for (Transform transform : transforms) {
                                Post post = transform.post;
                                if (null != post && post.id == meta.id) {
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
        }
    }

    /**
     * Drops every transform whose post reports isExpired, using the iterator so removal during the
     * walk is allowed. It then notifies even when nothing was removed; errors are printed and
     * swallowed.
     */
    public void removeExpiredPosts() {
        if (hasPosts()) {
            try {
                synchronized (transforms) {
                    Iterator<Transform> iterator = transforms.iterator();
                    while (iterator.hasNext()) {
                        Post post = iterator.next().post;
                        if (null != post && post.isExpired()) {
                            iterator.remove();
                            Logger.d(TAG, "Expired: " + post.toString());
                        }
                    }
                }
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clears and notifies only when something was held, so an empty adapter is not refreshed.
     */
    public void clearPosts() {
        if (hasPosts()) {
            transforms.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range indexes are ignored, and no notify is sent; removePostById notifies after
     * calling this.
     */
    public void removeTransformAt(int idx) {
        if (idx < 0 || idx >= transforms.size()) {
            return;
        }
        transforms.remove(idx);
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setOfflineEnable(boolean enable) {
        this.offlineEnable = enable;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return useCache;
    }

    /**
     * When scrolling comes to rest, displayStart is used as the current position for the video
     * release check; from only goes to the log.
     */
    public void setBindOnScrollStateIdle(boolean bindOnScrollStateIdle, String from) {
        this.bindOnScrollStateIdle = bindOnScrollStateIdle;
        Log.d(TAG, "setBindOnScrollStateIdle,  -> , from -> " + from);
        if (bindOnScrollStateIdle) {
            releaseVideoIfScrolledFar(displayStart);
        }
    }

    public boolean isBindOnScrollStateIdle() {
        return bindOnScrollStateIdle;
    }

    /**
     * Stores the current posts for offline use, leaving out the LoadMore placeholder items.
     */
    public void storePostsToOffline(String uiType) {
        // Does nothing unless setOfflineEnable turned offline mode on.
        Logger.d(TAG, "OfflineEnable -> " + offlineEnable);
        if (offlineEnable && null != transforms) {
            Log.d(TAG, "storeTagPosts start ==============================================");
            Transforms posts = new Transforms();
            boolean loadMorePostIsExist = false;
            // Keeps valid transforms whose post type is not "pull_down_more", compared ignoring
            // case; in debug builds each placeholder found is also logged as an error.
            for (Transform transform : transforms) {
                if (null != transform && transform.isValid()) {
                    loadMorePostIsExist = "pull_down_more".equalsIgnoreCase(transform.post.type);
                    // 数据处理错误
                    if (AppConfig.DEBUG && loadMorePostIsExist) {
                        Log.e(TAG, "[" + "postAdapter" + "] " + "storeTagPosts error, has LoadMore Post.");
                    }
                    if (!loadMorePostIsExist) {
                        posts.add(transform);
                    }
                }
            }

            // Debug-only second pass over the whole list, including invalid transforms, logging
            // each placeholder; any exception in it is printed and ignored.
            if (AppConfig.DEBUG) {
                try {
                    for (Transform transform : transforms) {
                        if ("pull_down_more".equalsIgnoreCase(transform.post.type)) {
                            // 数据处理错误
                            Log.e(TAG, "[" + "storePosts" + "] " + "storeTagPosts error, has LoadMore Post.");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Stores the filtered list under the uiType argument, not the uiType field, and then
            // persists it.
            PostCacheManager.getInstance().put(uiType, posts).save(uiType);
            Log.d(TAG, "storeTagPosts end ++++++++++++++++++++++++++++++++");
        }
    }

    /**
     * Takes effect only while more than three transforms are held, and the caller must notify for
     * the list to pick up the new count.
     */
    public void setDisplayLimit(int displayLimit) {
        this.displayLimit = displayLimit;
    }

    /**
     * Fresh inflations log at error level and recycled binds at debug level; the elapsed time is
     * now minus start.
     */
    private void logLoadTime(String tag, boolean useCache, long start) {
        long now = System.currentTimeMillis();
        if (useCache) {
            Logger.d(TAG, tag + " useCache " + useCache + ", waste Mills " + (now - start));
        } else {
            Logger.e(TAG, tag + " useCache " + useCache + ", waste Mills " + (now - start));
        }
    }
    /**
     * True only for a non-null, non-empty list; most read and update methods do nothing without
     * it.
     */
    public boolean hasPosts() {
        return transforms != null && !transforms.isEmpty();
    }
    /**
     * Same behaviour as clearPosts.
     */
    public void resetPosts() {
        if (hasPosts()) {
            transforms.clear();
            notifyDataSetChanged();
        }
    }
    public void setOnPostClickListener(OnPostClickListener onPostClickListener) {
        this.onPostClickListener = onPostClickListener;
    }

    /**
     * Receives the clicked row view and its post; it is set through setOnPostClickListener and
     * called from the row click in getView.
     */
    public interface OnPostClickListener {
        void onPostClick(View view, Post post);
    }
}
