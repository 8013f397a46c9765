/*
 * Feeds an Android list from a mutable sequence of Transform rows, each either a post or an
 * inserted module. getItemViewType maps each row's type string to a view type code, createItemView
 * builds the matching item view, and getView binds the row and routes its clicks to the
 * TransformListener. Callers change the rows through the add, remove, update and cache methods.
 * Some of these call notifyDataSetChanged and others leave that to the caller. A single load-more
 * row is tracked by its position in loadMorePostIndex, and every insert or removal before it must
 * move that index. The scroll methods record the visible window, which getDisplayingPosts and the
 * video release check then read.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
import com.drarario.daily.ui.home.TransformItemDateTimeView;
import com.drarario.daily.ui.home.TransformItemGifView;
import com.drarario.daily.ui.home.TransformItemHistoryArticle01View;
import com.drarario.daily.ui.home.TransformItemHistoryDateTimeView;
import com.drarario.daily.ui.home.TransformItemHistoryVideoView;
import com.drarario.daily.ui.home.TransformItemImagePhotoView;
import com.drarario.daily.ui.home.TransformItemInsertAdArticleView;
import com.drarario.daily.ui.home.TransformItemInsertAdImagesView;
import com.drarario.daily.ui.home.TransformItemInsertRecommendTopicsView;
import com.drarario.daily.ui.home.TransformItemLocalLoadMoreView;
import com.drarario.daily.ui.home.TransformItemMusicView;
import com.drarario.daily.ui.home.TransformItemTypeExceptionView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.optimize.TransformListener;
import com.drarario.daily.ui.push.TransformItemLocalTopicPushRemindView;
import com.drarario.daily.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;

public class TransformAdapter2 extends BaseAdapter {

  /**
   * View type codes run from 0 to TYPE_COUNT - 1, because Android requires getItemViewType to stay
   * below getViewTypeCount.
   */
  public static final int TYPE_PHOTO = 0;
  public static final int TYPE_ARTICLE = 1;
  public static final int TYPE_ALBUM = 2;
  public static final int TYPE_VIDEO = 3;
  public static final int TYPE_MUSIC = 4;
  public static final int TYPE_GIF = 5;
  // 上拉加载更多
  public static final int TYPE_LOAD_MORE = 6;
  public static final int TYPE_DEFAULT = 7;
  public static final int TYPE_TIEZI2 = 8;
  public static final int TYPE_TIEZI_N = 9;
  public static final int TYPE_RECOMMEND_TAG = 10;
  public final static int TYPE_AD_SMALL = 11;
  public final static int TYPE_AD_LARGE = 12;
  // 精选日期
  public static final int TYPE_JINGXUAN_DATE = 13;
  // 历史日期
  public static final int TYPE_HISTORY_DATE = 14;
  // 推送提醒
  public static final int TYPE_PUSH_REMIND = 15;
  // 置顶
  public final static int TYPE_TOP_POST = 16;

  public final static int TYPE_UNSUPPORTED = 17;
  public final static int TYPE_RESERVED = 18;
  /**
   * Covers codes 0 to 18, so the highest code getItemViewType returns, TYPE_UNSUPPORTED (17), is
   * in range.
   */
  public final static int TYPE_COUNT = 19;

  private static final String TAG = TransformAdapter2.class.getSimpleName();

  private Context context;
  protected in.srain.cube.image.ImageLoader imageLoader;
  private Transforms transforms;
  private LayoutInflater layoutInflater = null;

  private TransformListener itemClickListener;

  protected String uiType;
  protected String readFrom;
  protected String subscribeFrom;

  private boolean unInterestReportEnable = false;

  protected int itemAboveHeadType;

  /**
   * Created once in the constructor, so every load-more row added by addLoadMorePost is this same
   * object.
   */
  private Transform loadMoreTransform;
  /**
   * Position of the load-more row in transforms, or -1 when there is none. hasLoadMorePost tests
   * against -1.
   */
  private int loadMorePostIndex = -1;

  private boolean offlineEnable = false;

  private boolean loadMoreEnable = false;

  private RootHeaderConfig rootHeaderConfig;
  private TransformParam transformParam;

  private boolean pushState = false;
  private boolean followState = false;
  private boolean followEnabled = false;
  private boolean bindOnScrollStateIdle;

  /**
   * Written only by setVisibleRange, and read by getDisplayingPosts and setBindOnScrollStateIdle.
   */
  private int visibleStartIndex;
  private int visibleCount;

  /**
   * Holds the first visible position recorded at the previous idle check, or -1 after a release or
   * before any check.
   */
  private int playingVideoIndex = -1;

  /**
   * Set as a side effect of getDisplayingPosts, so isAtListHead reflects the window of its last
   * call.
   */
  boolean atListHead = false;

  /**
   * Position where updateHistoryDateSpacing resumes scanning. It is reset to 0 whenever the rows
   * are cleared or replaced.
   */
  private int historyDateScanIndex = 0;

  public TransformAdapter2(Context context, in.srain.cube.image.ImageLoader imageLoader) {
    Logger.debug(TAG, "TransformAdapter: " + this.getClass().getName());

    rootHeaderConfig = null;
    transformParam = null;

    transforms = new Transforms();

    this.context = context;
    this.imageLoader = imageLoader;
    if (this.imageLoader != null) {
      // Sets the shape handler on the shared loader before any row view is bound with it.
      this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
    }
    layoutInflater = LayoutInflater.from(context);

    loadMoreTransform = TransformFactory.createLoadMoreTransform();

    transforms.clear();
  }

  @Override
  public int getCount() {
    return transforms == null ? 0 : transforms.size();
  }

  @Override
  public Object getItem(int position) {
    return getTransform(position);
  }

  /**
   * Returns null only when the list is empty. Otherwise a position outside 0..size-1 goes straight
   * to transforms.get.
   */
  public Transform getTransform(int position) {
    return transforms == null || transforms.size() == 0 ? null : transforms.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so a row's id changes whenever rows are inserted or removed before
    // it.
    return position;
  }

  @Override
  public int getViewTypeCount() {
    return TYPE_COUNT;
  }

  @Override
  public int getItemViewType(int position) {
    int viewType = TYPE_DEFAULT;
    Transform transform = getTransform(position);
    // Post rows are checked first. "tiezi1" is matched ignoring case, while every other type
    // string must match exactly.
    if (transform.isPost()) {
      if ("article".equals(transform.post.type)) {
        viewType = TYPE_ARTICLE;
      } else if ("photo".equals(transform.post.type)) {
        viewType = TYPE_PHOTO;
      } else if ("album".equals(transform.post.type)) {
        viewType = TYPE_ALBUM;
      } else if ("video".equals(transform.post.type)) {
        viewType = TYPE_VIDEO;
      } else if ("music".equals(transform.post.type)) {
        viewType = TYPE_MUSIC;
      } else if ("gif".equals(transform.post.type)) {
        viewType = TYPE_GIF;
      } else if ("tiezi0".equals(transform.post.type)
          || "tiezi1".equalsIgnoreCase(transform.post.type)) {
        viewType = TYPE_DEFAULT;
      } else if ("tiezi2".equals(transform.post.type)) {
        viewType = TYPE_TIEZI2;
      } else if ("tieziN".equals(transform.post.type)) {
        viewType = TYPE_TIEZI_N;
      } else if ("pull_down_more".equals(transform.post.type)) {
        viewType = TYPE_LOAD_MORE;
      } else if ("jingxuan_date".equals(transform.post.type)) {
        viewType = TYPE_JINGXUAN_DATE;
      } else if ("history_date".equals(transform.post.type)) {
        viewType = TYPE_HISTORY_DATE;
      } else if ("push_remind".equals(transform.post.type)) {
        viewType = TYPE_PUSH_REMIND;
      } else if ("top_post".equals(transform.post.type)) {
        viewType = TYPE_TOP_POST;
      } else {
        viewType = TYPE_UNSUPPORTED;
      }
    } else if (transform.isInsert()) {
      if ("module_recommend_tag".equals(transform.insertTransform.type)) {
        viewType = TYPE_RECOMMEND_TAG;
      } else if ("module_ad_small".equals(transform.insertTransform.type)) {
        viewType = TYPE_AD_SMALL;
      } else if ("module_ad_large".equals(transform.insertTransform.type)) {
        viewType = TYPE_AD_LARGE;
      } else {
        viewType = TYPE_UNSUPPORTED;
      }
    } else {
      viewType = TYPE_UNSUPPORTED;
    }
    return viewType;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    // The start time is taken only in debug builds, and logGetViewCost uses it to report bind
    // time.
    final long startMills = (AppConfig.DEBUG ? System.currentTimeMillis() : 0);

    int type = getItemViewType(position);

    ViewHolder holder = null;
    final Transform transform = getTransform(position);

    boolean useCache = false;
    // A new view is created only when the list has no recycled one. Its holder goes into the view
    // tag, and the type-independent settings are applied once here.
    if (view == null) {
      holder = new ViewHolder();
      view = createItemView(type);

      // Every view from createItemView must be a TransformItemView, or this cast throws.
      holder.itemView = (TransformItemView) view;
      holder.itemView.setUIType(uiType);
      holder.itemView.setReadFrom(readFrom);
      holder.itemView.setSubscribeFrom(subscribeFrom);
      holder.itemView.initUILayoutParams();

      view.setTag(holder);
    } else {
      // A recycled view comes from Android's pool for this same view type, so its tagged holder
      // already wraps the right item view class.
      useCache = true;
      holder = (ViewHolder) view.getTag();
    }

    if (view == null || holder == null) {
      return view;
    }

    // Per-bind settings and data are applied to new and recycled views alike. An exception here is
    // only printed, and the view is still returned.
    try {
      holder.itemView.setUnInterestReportEnable(unInterestReportEnable);
      holder.itemView.setItemAboveHeadType(itemAboveHeadType);
      holder.itemView.setImageLoader(imageLoader);

      holder.itemView.setData(transform);

      final ViewHolder holderCopy = holder;
      // The listener is replaced on every bind because it captures this row's transform. Without
      // that, a recycled view would report the row it showed before.
      holderCopy.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (transform != null && holderCopy.itemView != null && itemClickListener != null) {
            // Clicking the load-more row is reported as onTransformBound, and every other row as
            // onTransformClick.
            if (holderCopy.itemView instanceof TransformItemLocalLoadMoreView) {
              itemClickListener.onTransformBound(v, transform);
            } else {
              itemClickListener.onTransformClick(v, transform);
            }
          }
        }
      });

      // Forwards the item view's inner callbacks to the shared listener. They are dropped when no
      // listener has been set.
      holder.itemView.setOnItemViewClickListener(new TransformItemView.OnItemViewClickListener() {

        @Override
        public void onItemClickFrom(View v, Post post, String from) {
          if (null != itemClickListener) {
            itemClickListener.onPostItemAction(holderCopy.itemView, v, post, from);
          }
        }

        @Override
        public void onItemClick(View v, Post post) {
          if (null != itemClickListener) {
            itemClickListener.onPostUpdated(v, post);
          }
        }

        @Override
        public void onItemCheckChanged(View itemView, boolean isChecked) {
          if (null != itemClickListener) {
            itemClickListener.onItemExposed(itemView, isChecked);
          }
        }
      });

      // Push and follow state are pushed into the remind row on every bind. That is why
      // setPushState and setFollowState call notifyDataSetChanged.
      if (holderCopy.itemView instanceof TransformItemLocalTopicPushRemindView) {
        ((TransformItemLocalTopicPushRemindView) holderCopy.itemView).setPushState(pushState);
        ((TransformItemLocalTopicPushRemindView) holderCopy.itemView).setFollowState(followState, followEnabled);
      }

      logGetViewCost("getView -> " + view.getClass().getName(), useCache, startMills);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return view;
  }

  /**
   * Several post types share the history article view. Any code without a case, including
   * TYPE_UNSUPPORTED, gets the type exception view.
   */
  private View createItemView(int viewType) {
    View view = null;

    switch (viewType) {
      case TYPE_PHOTO:
      case TYPE_ARTICLE:
      case TYPE_ALBUM:
      case TYPE_DEFAULT:
      case TYPE_MUSIC:
      case TYPE_GIF:
      case TYPE_TIEZI2:
      case TYPE_TIEZI_N:
        view = createHistoryArticleView();
        break;
      case TYPE_VIDEO:
        view = createHistoryVideoView();
        break;
      case TYPE_LOAD_MORE:
        view = createLocalLoadMoreView();
        break;
      case TYPE_RECOMMEND_TAG:
        view = createInsertRecommendTopicsView();
        break;
      case TYPE_AD_SMALL:
        view = createInsertAdArticleView();
        break;
      case TYPE_AD_LARGE:
        view = createInsertAdImagesView();
        break;
      case TYPE_JINGXUAN_DATE:
        view = createDateTimeView();
        break;
      case TYPE_HISTORY_DATE:
        view = createHistoryDateTimeView();
        break;
      case TYPE_PUSH_REMIND:
        view = createPushRemindView();
        break;
      case TYPE_TOP_POST:
        // The root header copies rootHeaderConfig and transformParam only when it is created.
        // setRootHeaderConfig must therefore come before the first top_post row is built, and
        // later changes do not reach recycled header views.
        view = createRootHeaderView();
        break;
      default:
        Logger.debug(TAG, "getConvertItemView: Unsupport View Type.");
        view = createTypeExceptionView();
        break;
    }

    return view;
  }

  private View createMusicView() {
    return new TransformItemMusicView(context);
  }

  private View createHistoryArticleView() {
    return new TransformItemHistoryArticle01View(context);
  }

  private View createImagePhotoView() {
    return new TransformItemImagePhotoView(context);
  }

  private View createGifView() {
    return new TransformItemGifView(context);
  }

  private View createAlbumView() {
    return new TransformItemAlbumView(context);
  }

  private View createAlbumBoxView() {
    return new TransformItemAlbumBoxView(context);
  }

  private View createHistoryVideoView() {
    return new TransformItemHistoryVideoView(context);
  }

  private View createInsertRecommendTopicsView() {
    return new TransformItemInsertRecommendTopicsView(context);
  }

  private View createInsertAdArticleView() {
    return new TransformItemInsertAdArticleView(context);
  }

  private View createInsertAdImagesView() {
    return new TransformItemInsertAdImagesView(context);
  }

  private View createLocalLoadMoreView() {
    return new TransformItemLocalLoadMoreView(context);
  }

  private View createDateTimeView() {
    return new TransformItemDateTimeView(context);
  }

  private View createHistoryDateTimeView() {
    return new TransformItemHistoryDateTimeView(context);
  }

  public View createPushRemindView() {
    return new TransformItemLocalTopicPushRemindView(context);
  }

  public View createRootHeaderView() {
    TransformItemRootHeaderView rootHeaderView = new TransformItemRootHeaderView(context);
    rootHeaderView.setTransformItemRootHeaderConfig(rootHeaderConfig, transformParam);
    return rootHeaderView;
  }

  private View createTypeExceptionView() {
    return new TransformItemTypeExceptionView(context);
  }

  public void setUIType(String uiType) {
    this.uiType = uiType;
  }

  public void setReadFrom(String readFrom) {
    this.readFrom = readFrom;
  }

  public void setSubscribeFrom(String subscribeFrom) {
    this.subscribeFrom = subscribeFrom;
  }

  public void setOfflineEnable(boolean offlineEnable) {
    this.offlineEnable = offlineEnable;
  }

  public void setLoadMoreEnable(boolean loadMoreEnable) {
    this.loadMoreEnable = loadMoreEnable;
  }

  public boolean isLoadMoreEnable() {
    return loadMoreEnable;
  }

  /**
   * Only stores the values. Header views that already exist keep the config they were created
   * with.
   */
  public void setRootHeaderConfig(RootHeaderConfig value, TransformParam param) {
    this.rootHeaderConfig = value;
    this.transformParam = param;
  }

  /**
   * followEnabled is shared with setFollowState, so the most recent of the two calls decides its
   * value.
   */
  public void setPushState(boolean pushState, boolean followEnabled) {
    this.pushState = pushState;
    this.followEnabled = followEnabled;
    notifyDataSetChanged();
  }

  public void setFollowState(boolean followState, boolean followEnabled) {
    this.followState = followState;
    this.followEnabled = followEnabled;
    notifyDataSetChanged();
  }

  /**
   * When the list becomes idle, the video release check runs against the first visible position
   * that setVisibleRange last stored.
   */
  public void setBindOnScrollStateIdle(boolean bindOnScrollStateIdle, String from) {
    this.bindOnScrollStateIdle = bindOnScrollStateIdle;

    Log.d(TAG, "setBindOnScrollStateIdle, " + " -> " + ", from -> " + from);

    if (bindOnScrollStateIdle) {
      checkScrollAndReleaseVideos(visibleStartIndex);
    }
  }

  public boolean isBindOnScrollStateIdle() {
    return bindOnScrollStateIdle;
  }

  public void setUnInterestReportEnable(boolean unInterestReportEnable) {
    this.unInterestReportEnable = unInterestReportEnable;
  }

  public void setItemAboveHeadType(int itemAboveHeadType) {
    this.itemAboveHeadType = itemAboveHeadType;
  }

  public Transforms getTransforms() {
    return transforms;
  }

  // Releases all videos once the list has scrolled six or more items away from the last position.
  private void checkScrollAndReleaseVideos(int firstPosition) {
    // Worked example: with playingVideoIndex 2 and firstPosition 9, the distance is |9 - 2| = 7,
    // so all videos are released. With 2 and 6, the distance is 4 and nothing happens.
    boolean release = Math.abs(firstPosition - playingVideoIndex) >= 6;
    Logger.debug(TAG, "checkItemsScrollAbsIndex, release video: " + release);

    if (-1 != playingVideoIndex && release) {
      JCVideoPlayer.releaseAllVideos();
      playingVideoIndex = -1;
    }

    // The position is recorded whether or not a release happened, so the next check measures from
    // this call's first visible position.
    playingVideoIndex = firstPosition;
    return;
  }

  public boolean isAtListHead() {
    return atListHead;
  }

  public void setVisibleRange(int firstVisibleItem, int visibleItemCount) {
    this.visibleStartIndex = firstVisibleItem;
    this.visibleCount = visibleItemCount;
  }

  /**
   * Returns null while the list is not idle, so callers must handle null as well as an empty list.
   */
  public ArrayList<Post> getDisplayingPosts() {
    if (!isBindOnScrollStateIdle()) {
      return null;
    }

    ArrayList<Post> result = new ArrayList<Post>();
    int startPosition = visibleStartIndex;
    // This is start + count, which is already one past the last visible row, before the widening
    // below.
    int lastPosition = visibleStartIndex + visibleCount;

    Logger.debug(TAG, "getDisplayingPosts Before: (start, end) = (" + startPosition + ", "
        + lastPosition + ")");

    // 补齐可视区域上下位置的数据

    // 第一条数据向前偏移动1
    startPosition = (startPosition > 0 ? startPosition - 1 : startPosition);
    // 最后一条数据向后偏移1
    lastPosition = (lastPosition < getCount() - 1 ? lastPosition + 1 : lastPosition);

    Logger.debug(TAG, "getDisplayingPosts After: (start, end) = (" + startPosition + ", " + lastPosition
        + ")");

    atListHead = (0 == startPosition);

    // Clamps last to the final row. With 0 rows, last becomes -1 and the loop below runs zero
    // times, giving an empty list.
    lastPosition = (lastPosition >= getCount() ? getCount() - 1 : lastPosition);

    if (startPosition >= 0 && lastPosition < getCount()) {
      for (int position = startPosition; position <= lastPosition; ++position) {
        Logger.debug(TAG, "getDisplayingPosts: position = " + position);
        Transform transform = getTransform(position);
        // Only post rows are returned. Insert rows inside the window are skipped.
        if (transform != null && transform.isPost()) {
          result.add(transform.post);
        }
      }
    }
    return result;
  }

  /**
   * Null is ignored. The load-more index is not adjusted and the list is not notified, so the
   * caller must do both.
   */
  public void addTransform(int index, Transform transform) {
    Logger.debug(TAG, "addToIndex");
    if (transform != null) {
      transforms.add(index, transform);
    }
  }

  /**
   * An out-of-range index is ignored without notice. The caller is responsible for moving the
   * load-more index and notifying.
   */
  public void removeTransform(int index) {
    if (index >= 0 && index < transforms.size()) {
      transforms.remove(index);
    }
  }

  /**
   * Old positions mean nothing after a full replace, so the history scan and the load-more index
   * are reset before the new rows are appended. The list is not notified.
   */
  public void replaceAllTransforms(Transforms extraTransforms) {
    Logger.debug(TAG, "addToBeforeFlush");
    historyDateScanIndex = 0;
    setLoadMorePostIndex(-1, "M: replaceAllTransforms");
    if (transforms != null) {
      transforms.clear();
    }
    if (extraTransforms != null && !extraTransforms.isEmpty()) {
      appendTransforms(extraTransforms);
    }
  }

  /**
   * Rows are added after all existing ones, so the load-more index stays valid. The list is not
   * notified.
   */
  public void appendTransforms(Transforms extraTransforms) {
    Logger.debug(TAG, "addToTail");
    if (transforms != null) {
      synchronized (transforms) {
        if (extraTransforms != null && !extraTransforms.isEmpty()) {
          transforms.addAll(extraTransforms);
        }
      }
    }
  }

  /**
   * Shifts every existing position by the number of added items, the stored load-more index
   * included. This does not notify the list.
   */
  public void prependTransforms(Transforms extraTransforms) {
    Logger.debug(TAG, "addToHead");
    if (transforms != null) {
      synchronized (transforms) {
        if (extraTransforms != null && !extraTransforms.isEmpty()) {
          transforms.addAll(0, extraTransforms);
          if (hasLoadMorePost()) {
            // Worked example: with the load-more row at 5, prepending 3 rows moves it to 8.
            setLoadMorePostIndex(getLoadMorePostIndex() + extraTransforms.size(), "M: prependTransforms");
          }
        }
      }
    }
  }

  /**
   * Unlike prependTransforms, this leaves loadMorePostIndex unchanged, even when index is at or
   * before the load-more row.
   */
  public void insertTransforms(int index, Transforms extraTransforms) {
    Logger.debug(TAG, "addToHead");
    if (transforms != null) {
      synchronized (transforms) {
        if (extraTransforms != null && !extraTransforms.isEmpty()) {
          transforms.addAll(index, extraTransforms);
        }
      }
    }
  }

  /**
   * Marks the row just before each history_date row so it draws bottom spacing, and clears the
   * mark on every other scanned row. Row i - 1 is cleared on its own iteration before row i sets
   * it, so the mark survives.
   */
  public void updateHistoryDateSpacing() {
    if (transforms == null || transforms.isEmpty()) {
      return;
    }
    final int size = transforms.size();
    for (int i = historyDateScanIndex; i < size; ++i) {
      Transform transform = transforms.get(i);
      transform.itemViewSpaceBottomEnable = false;
      if (transform != null && transform.isPost()
          && "history_date".equals(transform.post.type) && i > 0) {
        transforms.get(i - 1).itemViewSpaceBottomEnable = true;
        // Resuming from the row before the last date found lets the next call clear and re-set
        // that mark. Example: dates at 4 and 10 in 12 rows mark rows 3 and 9 and leave the scan
        // index at 9.
        historyDateScanIndex = i - 1;
      }
    }
  }

  /**
   * Returns the id of the first post row, skipping inserts, or 0 when there is none.
   */
  public long getFirstPostId() {
    long first = 0;
    int size = transforms.size();
    if (hasTransforms()) {
      for (int i = 0; i < size; ++i) {
        Transform transform = transforms.get(i);
        if (transform != null && transform.isPost()) {
          first = transform.post.id;
          break;
        }
      }
    }
    return first;
  }

  /**
   * Scans from the end and returns the id of the last post row, or 0 when there is none.
   */
  public long getLastPostId() {
    long last = 0;
    int size = transforms.size();
    if (hasTransforms()) {
      for (int i = size - 1; i >= 0; --i) {
        Transform transform = transforms.get(i);
        if (transform != null && transform.isPost()) {
          last = transform.post.id;
          break;
        }
      }
    }
    return last;
  }

  /**
   * Removes only the first row whose post id matches, then moves the load-more index and notifies
   * the list.
   */
  public void removePostById(long id) {
    if (hasTransforms()) {
      synchronized (transforms) {
        int pos = -1;
        int size = transforms.size();
        for (int i = 0; i < size; i++) {
          Transform transform = transforms.get(i);
          Post postData = transform.post;
          if (postData != null && postData.id == id) {
            pos = i;
            break;
          }
        }
        if (pos != -1) {
          removeTransform(pos);
          // move the load more post index := smaller.
          relocateLoadMorePostIndex(pos);
          notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Changes only the first post with this id. liked becomes 1 or 0, and likeCnt moves by one with
   * no lower bound.
   */
  public void updateLikeState(TransformItemView itemView, long id, boolean liked) {
    if (transforms != null) {
      boolean ret = false;
      Post currentPost = null;
      synchronized (transforms) {
        for (Transform transform : transforms) {
          currentPost = transform.post;
          if (currentPost != null && id == currentPost.id) {
            currentPost.liked = (liked ? 1 : 0);
            if (liked) {
              currentPost.likeCnt = currentPost.likeCnt + 1;
            } else {
              currentPost.likeCnt = currentPost.likeCnt - 1;
            }
            ret = true;
            break;
          }
        }
      }
      // Given an item view, only its operation bar is redrawn and the list is not notified.
      // Without one, the whole list is notified.
      if (ret) {
        if (itemView != null && itemView instanceof TransformItemView) {
          itemView.updateOperateItemBar(currentPost);
        } else {
          notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Every post carrying this tag id is updated.
   */
  public void updateTagFollowView(TransformItemView itemView, long id, boolean follow) {
    if (transforms != null) {
      boolean ret = false;
      synchronized (transforms) {
        for (Transform transform : transforms) {
          Post currentPost = transform.post;
          if (currentPost != null && id == currentPost.tagId) {
            currentPost.tagFollow = (follow ? 1 : 0);
            ret = true;
          }
        }
      }
      // The list is notified only if at least one post changed.
      if (ret) {
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Changes only the first post with this id, moving commentCnt up or down by one with no lower
   * bound.
   */
  public void updateCommentCount(long id, boolean comment) {
    if (transforms != null) {
      boolean ret = false;
      synchronized (transforms) {
        for (Transform transform : transforms) {
          Post currentPost = transform.post;
          if (currentPost != null && id == currentPost.id) {
            ret = true;
            if (comment) {
              currentPost.commentCnt = currentPost.commentCnt + 1;
            } else {
              currentPost.commentCnt = currentPost.commentCnt - 1;
            }
            break;
          }
        }
      }
      if (ret) {
        notifyDataSetChanged();
      }
    }
  }

  public void updateTopicFollowing(long topicId, boolean isFollowing) {
    if (transforms != null) {
      boolean ret = false;
      synchronized (transforms) {
        for (Transform transform : transforms) {
          // Looks inside recommend-topic insert modules. The inner break stops at the first match
          // within a module, but the outer loop goes on, so the topic is updated in every module
          // that holds it.
          if (transform != null && transform.isInsert() && transform.insertTransform.isRecommendTopic()) {
            InsertRecommendTopic recommendTopic = ((InsertRecommendTopic) transform.insertTransform);
            for (Topic topic : recommendTopic.topics) {
              if (topic != null && topicId == topic.id) {
                topic.following = (isFollowing ? 1 : 0);
                ret = true;
                break;
              }
            }
          }
        }
      }
      if (ret) {
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Same rule as updateTagFollowView: every post with this tag id changes.
   */
  public void updateTagFollowState(long tagId, boolean following) {
    // An empty list returns at once without notifying.
    if (hasTransforms()) {
      boolean ret = false;
      synchronized (transforms) {
        for (Transform transform : transforms) {
          Post currentPost = transform.post;
          if (currentPost != null && currentPost.tagId == tagId) {
            currentPost.tagFollow = following ? 1 : 0;
            ret = true;
          }
        }
      }
      if (ret) {
        notifyDataSetChanged();
      }
    }
  }

  /**
   * For each meta, the first post with the same id gets its comment, like, liked and read values
   * copied over. The cost is metas times rows.
   */
  public void updatePostMetas(PostMetas metas) {
    if (metas == null || metas.isEmpty() || !hasTransforms()) {
      return;
    }
    boolean hited = false;
    synchronized (transforms) {
      int dataCount = getCount();
      int metaCount = metas.size();
      if (dataCount > 0 && metaCount > 0) {
        for (int i = 0; i < metaCount; i++) {
          PostMeta meta = metas.get(i);
          for (Transform transform : transforms) {
            Post p = transform.post;
            if (p != null && p.id == meta.id) {
              hited = true;
              p.commentCnt = meta.commentCnt;
              p.likeCnt = meta.likeCnt;
              p.liked = meta.liked;
              p.readCnt = meta.readCnt;
              break;
            }
          }
        }
      }
    }
    Logger.debug(TAG, "notifyDataMetaInfoUpdated, hited = " + hited);
    // The list is notified only if at least one meta matched a post.
    if (hited) {
      notifyDataSetChanged();
      Logger.debug(TAG, "notifyDataMetaInfoUpdated.notifyDataSetChanged");
    }
    return;
  }

  /**
   * Notifies the list even when nothing expired. The load-more index moves down for each removed
   * row before it.
   */
  public void removeExpiredPosts() {
    if (hasTransforms()) {
      try {
        synchronized (transforms) {
          Iterator<Transform> iter = transforms.iterator();
          int index = 0;
          while (iter.hasNext()) {
            Post post = iter.next().post;
            if (post != null && post.isExpired()) {
              iter.remove();
              // index counts only the rows kept so far, so it is the removed row's position in the
              // list as it stands. Example: with load-more at 6 and rows 1 and 2 expired, both
              // removals happen at index 1, and load-more moves to 5 and then 4.
              relocateLoadMorePostIndex(index);
              Logger.debug(TAG, "Expired: " + post.toString());
            } else {
              ++index;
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
   * Resets the history scan. loadMorePostIndex is left as it is, unlike replaceAllTransforms. The
   * list is notified only if it held rows.
   */
  public void clearPosts() {
    historyDateScanIndex = 0;
    if (hasTransforms()) {
      transforms.clear();
      notifyDataSetChanged();
    }
  }

  /**
   * Removes whichever row sits at the stored index, so that index must be kept current. It then
   * marks that there is no load-more row.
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
   * Adds the row only when load-more is enabled, the index is above 0 (never at the head), and no
   * load-more row exists yet. The list is not notified.
   */
  public void addLoadMorePost(int index) {
    try {
      if (isLoadMoreEnable() && index > 0 && !hasLoadMorePost()) {
        addTransform(index, getLoadMoreTransform());
        setLoadMorePostIndex(index, "M: addLoadMorePost");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Transform getLoadMoreTransform() {
    return loadMoreTransform;
  }

  public int getLoadMorePostIndex() {
    return loadMorePostIndex;
  }

  public void setLoadMorePostIndex(int loadMorePostIndex, String from) {
    this.loadMorePostIndex = loadMorePostIndex;

    Log.d(TAG, "setLoadMorePostIndex, index -> " + loadMorePostIndex + ", from -> " + from);
  }

  /**
   * Call this after removing the row at pos. Only a removal before the load-more row moves it down
   * by one. A removal at or after it leaves the index unchanged.
   */
  public void relocateLoadMorePostIndex(int pos) {
    if (hasLoadMorePost()) {
      int oldIndex = getLoadMorePostIndex();
      int newIndex = oldIndex;
      if (pos < oldIndex) {
        --newIndex;
      }
      setLoadMorePostIndex(newIndex, TAG + ".relocateLoadMorePostIndex");

      Log.d(TAG, "relocateLoadMorePostIndex, old -> " + oldIndex + ", new -> " + newIndex);
    }
  }

  public boolean hasLoadMorePost() {
    return loadMorePostIndex != -1;
  }

  /**
   * Runs only when offline storage is enabled. It caches the post rows under the key from and
   * saves them.
   */
  public void storeTagPosts(String from) {
    Logger.debug(TAG, "OfflineEnable -> " + offlineEnable);
    if (offlineEnable && transforms != null) {
      Log.d(TAG, "storeTagPosts start ==============================================");
      Transforms postsToStore = new Transforms();
      for (Transform transform : transforms) {
        if (transform != null && transform.isPost()) {
          Post p = transform.post;
          boolean hasULPostType = "pull_down_more".equalsIgnoreCase(p.type);
          boolean hasULPushRemindType = "push_remind".equalsIgnoreCase(p.type);
          if (AppConfig.DEBUG) {
            if (hasULPostType) {
              Log.e(TAG, "[postAdapter] storeTagPosts error, has LoadMore Post.");
            }
            if (hasULPushRemindType) {
              Log.e(TAG, "[postAdapter] storeTagPosts error, has PushRemind Post.");
            }
          }
          // Load-more and push-remind rows, matched ignoring case, are left out of the cache, as
          // are all non-post rows.
          hasULPostType = hasULPostType || hasULPushRemindType;
          if (!hasULPostType) {
            postsToStore.add(transform);
          }
        }
      }

      // This debug pass only logs. It does not change postsToStore.
      if (AppConfig.DEBUG) {

        try {
          for (Transform transform : transforms) {
            Post p = transform.post;
            boolean hasLPostType = "pull_down_more".equalsIgnoreCase(p.type);
            boolean hasULPushRemindType = "push_remind".equalsIgnoreCase(p.type);
            if (hasLPostType) {
              Log.e(TAG, "[storePosts] storeTagPosts error, has LoadMore Post.");
            }
            if (hasULPushRemindType) {
              Log.e(TAG, "[postAdapter] storeTagPosts error, has PushRemind Post.");
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      PostCacheManager.getInstance().put(from, postsToStore).save(from);

      Log.d(TAG, "storeTagPosts end ++++++++++++++++++++++++++++++++");
    }
  }

  /**
   * Creating a new view is logged at error level and binding a recycled one at debug level, so
   * new-view costs stand out.
   */
  private void logGetViewCost(String from, boolean useCache, long start) {
    final long now = System.currentTimeMillis();
    if (useCache) {
      Logger.debug(TAG, from + " useCache " + useCache + ", waste Mills " + (now - start));
    } else {
      Logger.error(TAG, from + " useCache " + useCache + ", waste Mills " + (now - start));
    }
  }

  public boolean hasTransforms() {
    return transforms != null && !transforms.isEmpty();
  }

  /**
   * Does the same as clearPosts. It resets the history scan, keeps loadMorePostIndex, and notifies
   * only if rows were present.
   */
  public void clearTransforms() {
    historyDateScanIndex = 0;
    if (hasTransforms()) {
      transforms.clear();
      notifyDataSetChanged();
    }
  }

  /**
   * Kept in each item view's tag so that recycled views can be bound again without a new lookup.
   */
  public static class ViewHolder {
    public TransformItemView itemView;
  }

  /**
   * Used by every row's click and item callbacks. Until it is set, those callbacks do nothing.
   */
  public void setItemClickListener(TransformListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

}
