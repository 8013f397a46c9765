/*
 * Backs a RecyclerView feed with a list of Transform entries, which can be posts, inserted modules
 * (recommended topics, small or large ads) or topic headers. getItemViewType maps each entry's
 * type string to a view type id, createItemViewForType builds the matching item view, and
 * bindTransformItem pushes the adapter-wide settings and data into it and forwards clicks to a
 * TransformListener. A shared load-more placeholder can be inserted into the list, and its
 * position is tracked in loadMorePostIndex, which the insert and remove paths must keep in step
 * with the list. Methods that change the state of existing entries lock the list and call
 * notifyDataSetChanged when something matched, while the low-level add, append, prepend and
 * replace methods leave notification to the caller. The adapter also picks out posts around the
 * visible range, releases video players after long scrolls and writes a filtered copy of the list
 * to the post cache.
 */
package com.drarario.daily.ui.home.optimize;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.api.model.InsertRecommendTopic;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMeta;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.header.TransformItemRootHeaderView;
import com.drarario.daily.ui.home.TransformFactory;
import com.drarario.daily.ui.home.TransformItemAlbumBoxView;
import com.drarario.daily.ui.home.TransformItemAlbumView;
import com.drarario.daily.ui.home.TransformItemArticle01View;
import com.drarario.daily.ui.home.TransformItemCRImages01View;
import com.drarario.daily.ui.home.TransformItemCRImages2View;
import com.drarario.daily.ui.home.TransformItemCRImagesNView;
import com.drarario.daily.ui.home.TransformItemDateTimeView;
import com.drarario.daily.ui.home.TransformItemGifView;
import com.drarario.daily.ui.home.TransformItemImagePhotoView;
import com.drarario.daily.ui.home.TransformItemInsertAdArticleView;
import com.drarario.daily.ui.home.TransformItemInsertAdImagesView;
import com.drarario.daily.ui.home.TransformItemInsertRecommendTopicsView;
import com.drarario.daily.ui.home.TransformItemLocalLoadMoreView;
import com.drarario.daily.ui.home.TransformItemMusicView;
import com.drarario.daily.ui.home.TransformItemRecyclerView;
import com.drarario.daily.ui.home.TransformItemStickyItemView;
import com.drarario.daily.ui.home.TransformItemTypeExceptionView;
import com.drarario.daily.ui.home.TransformItemVideoView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.push.TransformItemLocalTopicPushRemindView;
import com.drarario.daily.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;

public class TransformAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids run consecutively from 0 (photo) to 18 (recycler); getItemViewType returns
     * them and createItemViewForType switches on them, so a new type has to be handled in both
     * places, and appending it after the last id keeps the existing numbers unchanged.
     */
    public static final int VIEW_TYPE_PHOTO = 0;
    public static final int VIEW_TYPE_ARTICLE = VIEW_TYPE_PHOTO + 1;
    public static final int VIEW_TYPE_ALBUM = VIEW_TYPE_ARTICLE + 1;
    public static final int VIEW_TYPE_VIDEO = VIEW_TYPE_ALBUM + 1;
    public static final int VIEW_TYPE_MUSIC = VIEW_TYPE_VIDEO + 1;
    public static final int VIEW_TYPE_GIF = VIEW_TYPE_MUSIC + 1;
    public static final int VIEW_TYPE_LOAD_MORE = VIEW_TYPE_GIF + 1;
    public static final int VIEW_TYPE_CR_IMAGES_01 = VIEW_TYPE_LOAD_MORE + 1;
    public static final int VIEW_TYPE_CR_IMAGES_2 = VIEW_TYPE_CR_IMAGES_01 + 1;
    public static final int VIEW_TYPE_CR_IMAGES_N = VIEW_TYPE_CR_IMAGES_2 + 1;
    public static final int VIEW_TYPE_INSERT_TOPICS = VIEW_TYPE_CR_IMAGES_N + 1;
    public static final int VIEW_TYPE_INSERT_AD_ARTICLE = VIEW_TYPE_INSERT_TOPICS + 1;
    public static final int VIEW_TYPE_INSERT_AD_IMAGES = VIEW_TYPE_INSERT_AD_ARTICLE + 1;
    public static final int VIEW_TYPE_DATE_TIME = VIEW_TYPE_INSERT_AD_IMAGES + 1;
    public static final int VIEW_TYPE_PUSH_REMIND = VIEW_TYPE_DATE_TIME + 1;
    public static final int VIEW_TYPE_ROOT_HEADER = VIEW_TYPE_PUSH_REMIND + 1;

    public static final int VIEW_TYPE_EXCEPTION = VIEW_TYPE_ROOT_HEADER + 1;
    public static final int VIEW_TYPE_STICKY_HEAD = VIEW_TYPE_EXCEPTION + 1;
    public static final int VIEW_TYPE_RECYCLER = VIEW_TYPE_STICKY_HEAD + 1;
    private static final String TAG = TransformAdapter3.class.getSimpleName();
    /**
     * -1 means no load-more placeholder is in the list; otherwise it is the list index of the
     * placeholder, and every insert or removal before that index must shift it (see
     * prependTransforms and relocateLoadMorePostIndex).
     */
    private int loadMorePostIndex = -1;
    /**
     * Last position passed to releaseVideosFarFrom, used as the reference point for the next
     * distance check; -1 until the first check runs.
     */
    private int currentVideoPosition = -1;
    private Context context;
    private boolean unInterestReportEnable = false;
    private Transforms transforms;
    private boolean offlineEnable = false;
    /**
     * One placeholder instance built in the constructor and inserted by addLoadMorePost each time;
     * clearAll drops it.
     */
    private Transform loadMorePost;
    private boolean loadMoreEnabled = false;
    private RootHeaderConfig rootHeaderConfig = null;
    private TransformParam transformParam = null;
    /**
     * Set only by setDisplayRange; read by getDisplayingPosts to pick the window of posts and by
     * setBindOnScrollStateIdle as the position for the video release check.
     */
    private int firstVisiblePosition;
    private int visibleItemCount;
    /**
     * When false, getDisplayingPosts returns null; switching it to true also runs the video
     * release check.
     */
    private boolean bindOnScrollStateIdle;
    private boolean headerRefreshed = false;
    private boolean footerRefreshed = false;
    private boolean notifyFlag = false;

    private int itemAboveHeadType;
    private View headerView;
    public int itemAboveHeadOffset = 0;
    private TransformListener itemClickListener;
    /**
     * Recomputed on each getDisplayingPosts call: true when the widened window starts at position
     * 0.
     */
    boolean atStart = false;
    protected String uiType;
    protected String readFrom;
    protected String subscribeFrom;
    protected in.srain.cube.image.ImageLoader imageLoader;

    /**
     * The image loader may be null; then no shape handler is installed and the null loader is
     * still handed to every item view on bind. The list starts empty and the placeholder is ready
     * but not inserted.
     */
    public TransformAdapter3(Context context, in.srain.cube.image.ImageLoader imageLoader) {
        Logger.d(TAG, "TransformAdapter: " + getClass().getName());
        this.context = context;
        this.imageLoader = imageLoader;
        if (null != this.imageLoader) {
            this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
        }

        loadMorePost = TransformFactory.createLoadMoreTransform();
        transforms = new Transforms();
        transforms.clear();
    }

    public void setItemAboveHeadType(int itemAboveHeadType) {
        this.itemAboveHeadType = itemAboveHeadType;
    }

    public void setHeaderView(View view) {
        this.headerView = view;
    }

    public int getItemAboveHeadOffset() {
        return itemAboveHeadOffset;
    }

    /**
     * Treats a null list as empty so RecyclerView sees zero items instead of an exception.
     */
    public int getTransformCount() {
        return (null == transforms ? 0 : transforms.size());
    }

    @Override
    public int getItemCount() {
        return getTransformCount();
    }

    /**
     * Returns null only when the list is empty; any other position goes straight to the list.
     */
    public Transform getTransform(int position) {
        if (null == transforms || transforms.size() == 0) {
            return null;
        }
        return transforms.get(position);
    }

    /**
     * The position itself is the id, so ids of all later entries change whenever an entry is
     * inserted or removed before them.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * RecyclerView.Adapter declares no such method, so RecyclerView itself never calls it; it just
     * returns a fixed count.
     */
    public int getViewTypeCount() {
        return 18;
    }

    /**
     * Posts are matched on post.type, inserted modules on insertTransform.type and topics only on
     * "topic_sticky_head"; every unmatched case ends in VIEW_TYPE_EXCEPTION, so the initial value
     * is always overwritten. Example: a post of type "tiezi2" gives VIEW_TYPE_CR_IMAGES_2 (8), and
     * an insert of type "module_ad_large" gives VIEW_TYPE_INSERT_AD_IMAGES (12).
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_CR_IMAGES_01;
        Transform transform = getTransform(position);
        if (transform.isPost()) {
            if ("article".equals(transform.post.type)) {
                viewType = VIEW_TYPE_ARTICLE;
            } else if ("photo".equals(transform.post.type)) {
                viewType = VIEW_TYPE_PHOTO;
            } else if ("album".equals(transform.post.type)) {
                viewType = VIEW_TYPE_ALBUM;
            } else if ("video".equals(transform.post.type)) {
                viewType = VIEW_TYPE_VIDEO;
            } else if ("music".equals(transform.post.type)) {
                viewType = VIEW_TYPE_MUSIC;
            } else if ("gif".equals(transform.post.type)) {
                viewType = VIEW_TYPE_GIF;
            } else if ("tiezi0".equals(transform.post.type) || "tiezi1".equalsIgnoreCase(transform.post.type)) {
                viewType = VIEW_TYPE_CR_IMAGES_01;
            } else if ("tiezi2".equals(transform.post.type)) {
                viewType = VIEW_TYPE_CR_IMAGES_2;
            } else if ("tieziN".equals(transform.post.type)) {
                viewType = VIEW_TYPE_CR_IMAGES_N;
            } else if ("pull_down_more".equals(transform.post.type)) {
                viewType = VIEW_TYPE_LOAD_MORE;
            } else if ("jingxuan_date".equals(transform.post.type)) {
                viewType = VIEW_TYPE_DATE_TIME;
            } else if ("push_remind".equals(transform.post.type)) {
                viewType = VIEW_TYPE_PUSH_REMIND;
            } else if ("top_post".equals(transform.post.type)) {
                viewType = VIEW_TYPE_ROOT_HEADER;
            }else{
                viewType = VIEW_TYPE_EXCEPTION;
            }
        } else {
            // Insert modules are checked before topics, so an entry that is neither falls to the
            // exception type.
            if (transform.isInsertTransform()) {
                if ("module_recommend_tag".equals(transform.insertTransform.type)) {
                    viewType = VIEW_TYPE_INSERT_TOPICS;
                } else if ("module_ad_small".equals(transform.insertTransform.type)) {
                    viewType = VIEW_TYPE_INSERT_AD_ARTICLE;
                } else if ("module_ad_large".equals(transform.insertTransform.type)) {
                    viewType = VIEW_TYPE_INSERT_AD_IMAGES;
                } else {
                    viewType = VIEW_TYPE_EXCEPTION;
                }
            } else if (transform.isTopic()) {
                if("topic_sticky_head".equals(transform.topic.type)){
                    viewType = VIEW_TYPE_STICKY_HEAD;
                }else {
                    viewType = VIEW_TYPE_EXCEPTION;
                }
            }else {
                viewType = VIEW_TYPE_EXCEPTION;
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTransformViewHolder(parent, viewType);
    }

    /**
     * The view class is chosen from viewType, and the holder keeps a TransformItemView-typed
     * reference that binding works through.
     */
    private RecyclerView.ViewHolder createTransformViewHolder(ViewGroup parent, int viewType) {
        View view = createItemViewForType(viewType);
        return new TransformViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindTransformItem(holder, position);
    }


    /**
     * Holders are reused across positions, so every adapter-wide setting and both listeners are
     * set again on each bind; the new listener objects capture this position's transform.
     */
    private void bindTransformItem(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        final Transform transform = getTransform(position);

        // Any exception during binding, including a ClassCastException for a holder of another
        // class, is caught and printed, and the row keeps whatever it showed before.
        try {
            final TransformViewHolder viewHolder = (TransformViewHolder) holder;
            // The holder's typed itemView is null when the created view is not a
            // TransformItemView; such rows get no settings, data or listeners.
            if (null != viewHolder && null != viewHolder.itemView) {
                viewHolder.itemView.setUIType(uiType);
                viewHolder.itemView.setReadFrom(readFrom);
                viewHolder.itemView.setSubscribeFrom(subscribeFrom);
                viewHolder.itemView.initUILayoutParams();
                viewHolder.itemView.setUnInterestReportEnable(unInterestReportEnable);
                viewHolder.itemView.setItemAboveHeadType(itemAboveHeadType);

                viewHolder.itemView.setImageLoader(imageLoader);
                viewHolder.itemView.setData(transform);
                // A row click goes to onTransformBound for the load-more row and to
                // onTransformClick for every other row; nothing is sent when no listener is set or
                // the transform is null.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != transform && null != viewHolder.itemView && null != itemClickListener) {
                            if (viewHolder.itemView instanceof TransformItemLocalLoadMoreView) {
                                itemClickListener.onTransformBound(v, transform);
                            } else {
                                itemClickListener.onTransformClick(v, transform);
                            }
                        }
                    }
                });
                // 条目内控件（不感兴趣、关注等）的点击
                viewHolder.itemView.setOnItemViewClickListener(new TransformItemView.OnItemViewClickListener() {
                    @Override
                    public void onItemClick(View v, Post post) {
                        if (null != itemClickListener) {
                            itemClickListener.onPostUpdated(v, post);
                        }
                    }

                    @Override
                    public void onItemClickFrom(View v, Post post, String from) {
                        if (null != itemClickListener) {
                            itemClickListener.onPostItemAction(viewHolder.itemView, v, post, from);
                        }
                    }

                    // A check-state change inside the row is reported to the listener as
                    // onItemExposed with the new state.
                    @Override
                    public void onItemCheckChanged(View v, boolean isChecked) {
                        if (null != itemClickListener) {
                            itemClickListener.onItemExposed(v, isChecked);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ALBUM builds the album box view; VIEW_TYPE_EXCEPTION, VIEW_TYPE_RECYCLER and any unknown id
     * fall to the default branch, which logs and builds the exception view, so this method never
     * returns null.
     */
    private View createItemViewForType(int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_PHOTO:
                view = createPhotoItemView();
                break;
            case VIEW_TYPE_ARTICLE:
                view = createArticleItemView();
                break;
            case VIEW_TYPE_ALBUM:
                view = createAlbumBoxItemView();
                break;
            case VIEW_TYPE_VIDEO:
                view = createVideoItemView();
                break;
            case VIEW_TYPE_MUSIC:
                view = createMusicItemView();
                break;
            case VIEW_TYPE_GIF:
                view = createGifItemView();
                break;
            case VIEW_TYPE_CR_IMAGES_01:
                view = createCRImages01ItemView();
                break;
            case VIEW_TYPE_DATE_TIME:
                view = createDateTimeItemView();
                break;
            case VIEW_TYPE_LOAD_MORE:
                view = createLoadMoreItemView();
                break;
            case VIEW_TYPE_PUSH_REMIND:
                view = createPushRemindItemView();
                break;
            case VIEW_TYPE_CR_IMAGES_2:
                view = createCRImages2ItemView();
                break;
            case VIEW_TYPE_CR_IMAGES_N:
                view = createCRImagesNItemView();
                break;
            case VIEW_TYPE_INSERT_TOPICS:
                view = createInsertTopicsItemView();
                break;
            case VIEW_TYPE_INSERT_AD_ARTICLE:
                view = createInsertAdArticleItemView();
                break;
            case VIEW_TYPE_INSERT_AD_IMAGES:
                view = createInsertAdImagesItemView();
                break;
            case VIEW_TYPE_ROOT_HEADER:
                view = createRootHeaderItemView();
                break;
            case VIEW_TYPE_STICKY_HEAD:
                view = createStickyItemView();
                break;
            default:
                Logger.d(TAG, "getConvertItemView: Unsupport View Type.");
                view = createExceptionItemView();
                break;
        }
        return view;
    }

    /**
     * Each factory builds a fresh view with the adapter's context; layout params are not set here
     * but by initUILayoutParams during bind.
     */
    private View createMusicItemView() {
        TransformItemMusicView view = new TransformItemMusicView(context);
        return view;
    }

    private View createArticleItemView() {
        TransformItemArticle01View view = new TransformItemArticle01View(context);
        return view;
    }

    private View createPhotoItemView() {
        TransformItemImagePhotoView view = new TransformItemImagePhotoView(context);
        return view;
    }

    private View createGifItemView() {
        TransformItemGifView view = new TransformItemGifView(context);
        return view;
    }

    private View createAlbumItemView() {
        TransformItemAlbumView view = new TransformItemAlbumView(context);
        return view;
    }

    private View createAlbumBoxItemView() {
        TransformItemAlbumBoxView view = new TransformItemAlbumBoxView(context);
        return view;
    }

    private View createVideoItemView() {
        TransformItemVideoView view = new TransformItemVideoView(context);
        return view;
    }

    private View createCRImages01ItemView() {
        TransformItemCRImages01View view = new TransformItemCRImages01View(context);
        return view;
    }

    private View createCRImages2ItemView() {
        TransformItemCRImages2View view = new TransformItemCRImages2View(context);
        return view;
    }

    private View createCRImagesNItemView() {
        TransformItemCRImagesNView view = new TransformItemCRImagesNView(context);
        return view;
    }

    private View createInsertTopicsItemView() {
        TransformItemInsertRecommendTopicsView view = new TransformItemInsertRecommendTopicsView(context);
        return view;
    }

    private View createInsertAdArticleItemView() {
        TransformItemInsertAdArticleView view = new TransformItemInsertAdArticleView(context);
        return view;
    }

    private View createInsertAdImagesItemView() {
        TransformItemInsertAdImagesView view = new TransformItemInsertAdImagesView(context);
        return view;
    }

    private View createLoadMoreItemView() {
        TransformItemLocalLoadMoreView view = new TransformItemLocalLoadMoreView(context);
        return view;
    }

    private View createDateTimeItemView() {
        TransformItemDateTimeView view = new TransformItemDateTimeView(context);
        return view;
    }

    public View createPushRemindItemView() {
        TransformItemLocalTopicPushRemindView view = new TransformItemLocalTopicPushRemindView(context);
        return view;
    }

    public View createRootHeaderItemView() {
        TransformItemRootHeaderView view = new TransformItemRootHeaderView(context);
        return view;
    }

    public View createStickyItemView() {
        TransformItemStickyItemView view = new TransformItemStickyItemView(context);
        return view;
    }

    private View createExceptionItemView() {
        TransformItemTypeExceptionView view = new TransformItemTypeExceptionView(context);
        return view;
    }

    private View createRecyclerItemView() {
        TransformItemRecyclerView view = new TransformItemRecyclerView(context);
        return view;
    }

    /**
     * uiType, readFrom and subscribeFrom reach item views only during bind, so rows already on
     * screen pick up a new value only when they are rebound.
     */
    public void setUIType(String uiType) {
        this.uiType = uiType;
    }

    public void setReadFrom(String readFrom) {
        this.readFrom = readFrom;
    }

    public void setSubscribeFrom(String subscribeFrom) {
        this.subscribeFrom = subscribeFrom;
    }

    /**
     * Checked by storeTagPosts; when false nothing is written to the cache.
     */
    public void setOfflineEnable(boolean _offlineEnable) {
        this.offlineEnable = _offlineEnable;
    }

    /**
     * Only addLoadMorePost checks this flag; turning it off does not remove a placeholder that is
     * already in the list.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Both values are only stored here.
     */
    public void setRootHeaderConfig(RootHeaderConfig config, TransformParam param) {
        this.rootHeaderConfig = config;
        this.transformParam = param;
    }

    /**
     * Stores both flags and always calls notifyDataSetChanged, whatever the notify argument is;
     * the same holds for setFooterRefreshed.
     */
    public void setHeaderRefreshed(boolean headerRefreshed, boolean notify) {
        this.headerRefreshed = headerRefreshed;
        notifyFlag = notify;
        notifyDataSetChanged();
    }

    public void setFooterRefreshed(boolean footerRefreshed, boolean notify) {
        this.footerRefreshed = footerRefreshed;
        notifyFlag = notify;
        notifyDataSetChanged();
    }

    /**
     * Switching on runs the video release check against firstVisiblePosition, so setDisplayRange
     * should be called first to give it the current position; switching off only stores the flag.
     * The from string is used only in the log.
     */
    public void setBindOnScrollStateIdle(boolean bindOnScrollStateIdle, String from) {
        this.bindOnScrollStateIdle = bindOnScrollStateIdle;
        Log.d(TAG, "setBindOnScrollStateIdle,  -> , from -> " + from);
        if (bindOnScrollStateIdle) {
            releaseVideosFarFrom(firstVisiblePosition);
        }
    }

    public boolean isBindOnScrollStateIdle() {
        return bindOnScrollStateIdle;
    }

    public void setUnInterestReportEnable(boolean enable) {
        this.unInterestReportEnable = enable;
    }

    /**
     * Hands out the live list the adapter reads from; changes made through it skip the list lock,
     * the load-more index and notification.
     */
    public Transforms getTransforms() {
        return transforms;
    }

    /**
     * Releases all players once the reference point has moved at least 6 positions, then records
     * the new position. Example: tracked 3, new 10 gives distance 7, so players are released and
     * 10 is recorded; tracked 3, new 7 gives 4, so nothing is released and 7 is recorded.
     */
    private void releaseVideosFarFrom(int position) {
        boolean release = (Math.abs(position - currentVideoPosition) >= 6);
        Logger.d(TAG, "checkItemsScrollAbsIndex, release video: " + release);
        // With no tracked position (-1) there is nothing to compare against, so no release happens
        // on the first call.
        if (-1 != currentVideoPosition && release) {
            JCVideoPlayer.releaseAllVideos();
            currentVideoPosition = -1;
        }
        currentVideoPosition = position;
    }

    public boolean isAtStart() {
        return atStart;
    }

    /**
     * Only stores the range; nothing is rebound or released here.
     */
    public void setDisplayRange(int first, int visibleCount) {
        Logger.d(TAG, first + " - " + visibleCount);
        firstVisiblePosition = first;
        visibleItemCount = visibleCount;
    }

    /**
     * Returns null while scrolling is not idle; otherwise the posts in a window that is widened by
     * one position at each end and clamped to the list.
     */
    public ArrayList<Post> getDisplayingPosts() {
        if (!isBindOnScrollStateIdle()) {
            return null;
        }
        ArrayList<Post> posts = new ArrayList<Post>();
        int start = firstVisiblePosition;
        int end = firstVisiblePosition + visibleItemCount;
        Logger.d(TAG, "getDisplayingPosts Before: (start, end) = (" + start + ", " + end + ")");
        // Example with 20 entries, first 5 and count 4: start 5, end 9 become start 4, end 10, so
        // positions 4 to 10 inclusive are read; end is already one past the last visible position
        // before it grows.
        if (start > 0) {
            start -= 1;
        }
        if (end < getTransformCount() - 1) {
            end += 1;
        }
        Logger.d(TAG, "getDisplayingPosts After: (start, end) = (" + start + ", " + end + ")");
        atStart = (start == 0);

        // Clamps end to the last valid index; with an empty list end becomes -1 and the loop does
        // not run, giving an empty list rather than null.
        end = end >= getTransformCount() ? (getTransformCount() - 1) : end;
        if (start >= 0 && (end < getTransformCount())) {
            for (int i = start; i <= end; i++) {
                Logger.d(TAG, "getDisplayingPosts: position = " + i);
                Transform transform = getTransform(i);
                // Only Post entries are returned; modules and topic headers inside the window are
                // skipped.
                if (null != transform && transform.isPost()) {
                    posts.add(transform.post);
                }
            }
        }
        return posts;
    }

    /**
     * A null transform is ignored. There is no notification and no change to loadMorePostIndex, so
     * callers inserting at or before the placeholder must adjust the index themselves.
     */
    public void addTransform(int index, Transform transform) {
        Logger.d(TAG, "addToIndex");
        if (null != transform) {
            transforms.add(index, transform);
        }
    }

    /**
     * Out-of-range indexes are ignored. Neither the load-more index nor the view is updated here;
     * removePost pairs this with relocateLoadMorePostIndex and a notify.
     */
    public void removeTransform(int index) {
        if (index >= 0 && index < transforms.size()) {
            transforms.remove(index);
        }
    }

    /**
     * Clears the list, then resets the placeholder index because the clear has removed the
     * placeholder too; no notification is sent.
     */
    public void replaceTransforms(Transforms transforms) {
        Logger.d(TAG, "addToBeforeFlush");
        if (null != this.transforms) {
            this.transforms.clear();
        }
        setLoadMorePostIndex(-1, "M: replaceTransforms");
        if (null != transforms && !transforms.isEmpty()) {
            appendTransforms(transforms);
        }
    }

    /**
     * Locks on the list, the same lock the update methods use; the placeholder index stays valid
     * because new entries go after it.
     */
    public void appendTransforms(Transforms newTransforms) {
        Logger.d(TAG, "addToTail");
        if (null != transforms) {
            synchronized (transforms) {
                if (null != newTransforms && !newTransforms.isEmpty()) {
                    transforms.addAll(newTransforms);
                }
            }
        }
    }

    /**
     * Entries inserted at the head push the placeholder down by their count. Example: placeholder
     * at 7, prepend 3 entries, new index 10.
     */
    public void prependTransforms(Transforms newTransforms) {
        Logger.d(TAG, "addToHead");
        if (null != transforms) {
            synchronized (transforms) {
                if (null != newTransforms && !newTransforms.isEmpty()) {
                    transforms.addAll(0, newTransforms);
                    if (hasLoadMorePost()) {
                        setLoadMorePostIndex(getLoadMorePostIndex() + newTransforms.size(), "M: prependTransforms");
                    }
                }
            }
        }
    }

    /**
     * Returns the id of the first Post entry, skipping modules and topics; 0 when the list is
     * empty or holds no posts. getLastPostId does the same from the tail.
     */
    public long getFirstPostId() {
        long firstId = 0;
        int length = transforms.size();
        if (hasTransforms() == false) {
            return firstId;
        }
        Transform transform = null;
        for (int i = 0; i < length; i++) {
            transform = transforms.get(i);
            if (null != transform && transform.isPost()) {
                firstId = transform.post.id;
                break;
            }
        }
        return firstId;
    }

    public long getLastPostId() {
        long lastId = 0;
        int length = transforms.size();
        if (hasTransforms() == false) {
            return lastId;
        }
        Transform transform = null;
        for (int i = length - 1; i >= 0; i--) {
            transform = transforms.get(i);
            if (null != transform && transform.isPost()) {
                lastId = transform.post.id;
                break;
            }
        }
        return lastId;
    }

    /**
     * Only the first entry with a matching post id is removed. Removal comes before relocation,
     * which compares the placeholder index with the removed index, and the view is notified last.
     */
    public void removePost(long postId) {
        if (!hasTransforms()) {
            return;
        }
        synchronized (transforms) {
            int index = -1;
            int length = transforms.size();
            for (int i = 0; i < length; i++) {
                Transform transform = transforms.get(i);
                Post post = transform.post;
                if (null != post && post.id == postId) {
                    index = i;
                    break;
                }
            }

            // delete item
            if (-1 != index) {
                removeTransform(index);
                relocateLoadMorePostIndex(index);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the first post with the id: liked becomes 1 or 0 and likeCnt moves by one in the
     * same direction. When a row view is given only its operate bar is refreshed; otherwise the
     * whole list is rebound.
     */
    public void updateLikeState(TransformItemView view, long postId, boolean liked) {
        boolean hit = false;
        if (null != transforms) {
            Post post = null;
            synchronized (transforms) {
                Iterator<Transform> iterator = transforms.iterator();
                while (iterator.hasNext()) {
                    Transform transform = iterator.next();
                    post = transform.post;
                    if (null != post && postId == post.id) {
                        post.liked = (liked ? 1 : 0);
                        if (liked) {
                            post.likeCnt += 1;
                        } else {
                            post.likeCnt -= 1;
                        }
                        hit = true;
                        break;
                    }
                }
            }
            if (hit) {
                // When hit is true, post still holds the matched post because the loop stopped on
                // it.
                if (null != view && view instanceof TransformItemView) {
                    view.updateOperateItemBar(post);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Matches only entries whose own topic has the id and stops at the first one; topics inside
     * recommend modules are handled by updateInsertTopicFollow.
     */
    public void updateTopicFollowState(TransformItemView view, long topicId, boolean isFollow) {
        if (null != transforms) {
            boolean hit = false;
            synchronized (transforms) {
                Iterator<Transform> iterator = transforms.iterator();
                while (iterator.hasNext()) {
                    Transform transform = iterator.next();
                    Topic topic = transform.topic;
                    if (null != topic && topicId == topic.id) {
                        topic.following = (isFollow ? 1 : 0);
                        hit = true;
                        break;
                    }
                }
            }
            if (hit) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds one to the comment count of the first post with the id and rebinds only when a post
     * matched.
     */
    public void incrementCommentCount(long postId) {
        if (null != transforms) {
            boolean hit = false;
            synchronized (transforms) {
                Iterator<Transform> iterator = transforms.iterator();
                while (iterator.hasNext()) {
                    Transform transform = iterator.next();
                    Post post = transform.post;
                    if (null != post && postId == post.id) {
                        hit = true;
                        post.commentCnt += 1;
                        break;
                    }
                }
            }
            if (hit) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans every recommended-topic module; the break leaves only the inner loop, so a topic that
     * appears in several modules is updated in each of them.
     */
    public void updateInsertTopicFollow(long topicId, boolean isFollow) {
        if (null != transforms) {
            boolean hit = false;
            synchronized (transforms) {
                Iterator<Transform> iterator = transforms.iterator();
                while (iterator.hasNext()) {
                    Transform transform = iterator.next();
                    if (null != transform && transform.isInsertTransform() && transform.insertTransform.isInsertRecommendTopic()) {
                        InsertRecommendTopic insertTopic = (InsertRecommendTopic) transform.insertTransform;
                        for (Topic topic : insertTopic.topics) {
                            if (null != topic && topicId == topic.id) {
                                topic.following = (isFollow ? 1 : 0);
                                hit = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (hit) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Every matching post is updated and the list is rebound once at the end if anything matched;
     * an empty list returns early.
     */
    public void updateTagFollow(long tagId, boolean following) {
        if (!hasTransforms()) {
            return;
        }
        boolean hit = false;
        synchronized (transforms) {
            Iterator<Transform> iterator = transforms.iterator();
            while (iterator.hasNext()) {
                Transform transform = iterator.next();
                Post post = transform.post;
                // Updates every post carrying this tag.
                if (null != post && post.tagId == tagId) {
                    post.tagFollow = (following ? 1 : 0);
                    hit = true;
                }
            }
        }
        if (hit) {
            notifyDataSetChanged();
        }
    }

    /**
     * For each meta, scans the list for the first post with the same id and overwrites its
     * comment, like, liked and read values; metas with no matching post are skipped. Work grows as
     * metas times entries, for example 3 metas over 50 entries is up to 150 checks.
     */
    public void updatePostMetas(PostMetas postMetas) {
        if (postMetas == null || postMetas.isEmpty() || !hasTransforms()) {
            return;
        }

        boolean hit = false;
        synchronized (transforms) {
            int length = getTransformCount();
            int size = postMetas.size();
            if (length > 0 && size > 0) {
                for (int i = 0; i < size; i++) {
                    PostMeta postMeta = postMetas.get(i);
                    Transform transform = null;
                    Iterator<Transform> iterator = transforms.iterator();
                    while (iterator.hasNext()) {
                        transform = iterator.next();
                        Post post = transform.post;
                        if (null != post && post.id == postMeta.id) {
                            post.commentCnt = postMeta.commentCnt;
                            post.likeCnt = postMeta.likeCnt;
                            post.liked = postMeta.liked;
                            post.readCnt = postMeta.readCnt;
                            hit = true;
                            break;
                        }
                    }
                }
            }
        }

        Logger.d(TAG, "notifyDataMetaInfoUpdated, hited = " + hit);
        if (hit) {
            notifyDataSetChanged();
            Logger.d(TAG, "notifyDataMetaInfoUpdated.notifyDataSetChanged");
        }
    }

    /**
     * index follows the current element's position in the shrinking list because it advances only
     * for kept entries. Example: [expired A, B, placeholder at 2]; removing A at index 0 moves the
     * placeholder to 1.
     */
    public void removeExpiredPosts() {
        if (hasTransforms()) {
            try {
                synchronized (transforms) {
                    Iterator<Transform> iterator = transforms.iterator();
                    Post post = null;
                    int index = 0;
                    while (iterator.hasNext()) {
                        Transform transform = iterator.next();
                        post = transform.post;
                        if (null != post && post.isExpired()) {
                            iterator.remove();
                            relocateLoadMorePostIndex(index);
                            Logger.d(TAG, "Expired: " + post.toString());
                        } else {
                            index++;
                        }
                    }
                }
                // Runs whenever the list was non-empty, even if no post had expired.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only notifies when there was something to clear.
     */
    public void clearTransforms() {
        if (hasTransforms()) {
            transforms.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * removeTransform ignores an index outside the list, in which case only the tracked index is
     * reset to -1.
     */
    public void removeLoadMorePost() {
        try {
            if (hasLoadMorePost()) {
                removeTransform(getLoadMorePostIndex());
                setLoadMorePostIndex(-1, "M: removeLoadMorePost");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the placeholder only when load-more is enabled, the index is past the head and none is
     * present yet. The index is stored after the insert, so if the insert throws, the tracked
     * index stays unchanged.
     */
    public void addLoadMorePost(int index) {
        try {
            if (isLoadMoreEnabled() && index > 0 && !hasLoadMorePost()) {
                addTransform(index, getLoadMorePost());
                setLoadMorePostIndex(index, "M: addLoadMorePost");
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

    public void setLoadMorePostIndex(int index, String from) {
        loadMorePostIndex = index;
        Log.d(TAG, "setLoadMorePostIndex, index -> " + loadMorePostIndex + ", from -> " + from);
    }

    /**
     * Shifts the placeholder up by one when the removed entry was before it. Example: placeholder
     * at 10, removing index 4 gives 9; removing index 12 leaves 10; removing index 10 also leaves
     * 10.
     */
    public void relocateLoadMorePostIndex(int deleteIndex) {
        if (hasLoadMorePost()) {
            int idx = getLoadMorePostIndex();
            int newIdx = idx;
            if (deleteIndex < idx) {
                newIdx -= 1;
            }
            setLoadMorePostIndex(newIdx, TAG + ".relocateLoadMorePostIndex");
            Log.d(TAG, "relocateLoadMorePostIndex, old -> " + idx + ", new -> " + newIdx);
        }
    }

    /**
     * Decided only by the tracked index, not by scanning the list.
     */
    public boolean hasLoadMorePost() {
        return (-1 != loadMorePostIndex);
    }

    public boolean hasTransforms() {
        return (null != transforms && !transforms.isEmpty());
    }

    /** 列表中是否有置顶帖子（top_post）条目 */
    public boolean hasTopPosts() {
        if (hasTransforms()) {
            for (Transform transform : transforms) {
                if (null != transform && transform.isPost() && "top_post".equals(transform.post.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties the list and drops the placeholder instance without notifying RecyclerView or
     * resetting loadMorePostIndex.
     */
    public void clearAll() {
        if (hasTransforms()) {
            transforms.clear();
        }
        if (null != loadMorePost) {
            loadMorePost = null;
        }
    }

    public void setOnItemClickListener(TransformListener listener) {
        itemClickListener = listener;
    }

    /**
     * Copies every post except load-more and push-remind rows, plus every topic entry, into a new
     * list; inserted modules are not stored. The result is cached under tagName.
     */
    public void storeTagPosts(String tagName) {
        Logger.d(TAG, "OfflineEnable -> " + offlineEnable);
        if (!offlineEnable || null == transforms) {
            // 未开启缓存
            return;
        }
        Log.d(TAG, "storeTagPosts start ==============================================");
        Transforms storePosts = new Transforms();
        for (Transform transform : transforms) {
            if (null != transform) {
                if (transform.isPost()) {
                    Post post = transform.post;
                    boolean isLoadMore = "pull_down_more".equalsIgnoreCase(post.type);
                    boolean isPushRemind = "push_remind".equalsIgnoreCase(post.type);
                    if (AppConfig.DEBUG) {
                        if (isLoadMore) {
                            Log.e(TAG, "[postAdapter] storeTagPosts error, has LoadMore Post.");
                        }
                        if (isPushRemind) {
                            Log.e(TAG, "[postAdapter] storeTagPosts error, has PushRemind Post.");
                        }
                    }
                    if ((isLoadMore || isPushRemind) == false) {
                        storePosts.add(transform);
                    }
                } else if (transform.isTopic()) {
                    storePosts.add(transform);
                }
            }
        }
        // Debug-only pass that logs placeholder rows still present in the adapter list; any
        // exception in it is caught so it never stops the cache write.
        if (AppConfig.DEBUG) {
            try {
                for (Transform transform : transforms) {
                    Post post = transform.post;
                    boolean isLoadMore = "pull_down_more".equalsIgnoreCase(post.type);
                    boolean isPushRemind = "push_remind".equalsIgnoreCase(post.type);
                    if (isLoadMore) {
                        Log.e(TAG, "[storePosts] storeTagPosts error, has LoadMore Post.");
                    }
                    if (isPushRemind) {
                        Log.e(TAG, "[postAdapter] storeTagPosts error, has PushRemind Post.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // put and save use the same tag name, so the stored list replaces whatever was cached
        // under that key.
        PostCacheManager.getInstance().put(tagName, storePosts).save(tagName);
        Log.d(TAG, "storeTagPosts end ++++++++++++++++++++++++++++++++");
    }

    /**
     * Logs the time since start in milliseconds, at debug level when the cache was used and at
     * error level when it was not.
     */
    private void logCacheUse(String className, boolean useCache, long start) {
        long end = System.currentTimeMillis();
        if (useCache) {
            Logger.d(TAG, className + " useCache " + useCache + ", waste Mills " + (end - start));
        } else {
            Logger.e(TAG, className + " useCache " + useCache + ", waste Mills " + (end - start));
        }
    }

    /**
     * Both attach and detach hooks are empty overrides, so nothing happens as rows enter or leave
     * the window.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    /**
     * The itemView field here hides RecyclerView.ViewHolder's own itemView; code that reaches it
     * through a TransformViewHolder gets this typed field, which is null for views of other
     * classes.
     */
    public static class TransformViewHolder extends RecyclerView.ViewHolder {
        public TransformItemView itemView;

        public TransformViewHolder(View itemView) {
            super(itemView);
            if (null != itemView && itemView instanceof TransformItemView) {
                this.itemView = (TransformItemView) itemView;
            }
        }
    }

}
