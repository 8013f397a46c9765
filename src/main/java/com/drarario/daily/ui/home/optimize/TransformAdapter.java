/*
 * Backs a ListView with a list of Transform rows, each either a post or an inserted module such as
 * an ad or a recommended-topic block. getItemViewType turns each row's type string into one of
 * twenty view types, and getView builds or recycles the matching TransformItemView and binds the
 * row to it. Clicks are forwarded to a TransformListener. The scroll owner reports the visible
 * range through setDisplayRange and setBindOnScrollStateIdle, which drive video release and
 * getDisplayingPosts. A single load-more row is tracked by index, and code that removes rows has
 * to move that index. Most update methods refresh the list themselves, but the plain add and
 * remove methods leave notifyDataSetChanged to the caller.
 */
package com.drarario.daily.ui.home.optimize;

import android.content.Context;
import android.util.Log;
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
import com.drarario.daily.ui.home.TransformItemArticle01View;
import com.drarario.daily.ui.home.TransformItemCRImages01View;
import com.drarario.daily.ui.home.TransformItemCRImages2View;
import com.drarario.daily.ui.home.TransformItemCRImagesNView;
import com.drarario.daily.ui.home.TransformItemDateTimeView;
import com.drarario.daily.ui.home.TransformItemGifView;
import com.drarario.daily.ui.home.TransformItemHistoryDateTimeView;
import com.drarario.daily.ui.home.TransformItemImagePhotoView;
import com.drarario.daily.ui.home.TransformItemInsertAdArticleView;
import com.drarario.daily.ui.home.TransformItemInsertAdImagesView;
import com.drarario.daily.ui.home.TransformItemInsertGDTNativeAdView;
import com.drarario.daily.ui.home.TransformItemInsertRecommendTopicsView;
import com.drarario.daily.ui.home.TransformItemLocalLoadMoreView;
import com.drarario.daily.ui.home.TransformItemMusicView;
import com.drarario.daily.ui.home.TransformItemTypeExceptionView;
import com.drarario.daily.ui.home.TransformItemVideoView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.push.TransformItemLocalTopicPushRemindView;
import com.drarario.daily.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The transforms list is the only data source, and the adapter edits it in place. Row-level views
 * are created per type and reused by the ListView, so settings are split between those copied once
 * at view creation and those reapplied on every bind.
 */
public class TransformAdapter extends BaseAdapter {
	private static final String TAG = TransformAdapter.class.getSimpleName();

    /**
     * Position of the load-more row in transforms, or -1 when no such row is present;
     * hasLoadMorePost tests only this value, not the list contents.
     */
    private int loadMorePostIndex = -1;
    /**
     * Window set by setDisplayRange: the first visible position and how many rows are visible,
     * read by getDisplayingPosts and by the video release check.
     */
    private int displayStart, displayCount;
    // 上一次滑动位置
    private int lastScrollIndex = -1;
    /**
     * While false, getDisplayingPosts returns null instead of a list.
     */
    private boolean bindOnScrollStateIdle;
	
	/**
	 * Copied into an item view only when getView creates it, so a change here reaches new views
	 * but not ones already being recycled.
	 */
	protected String uiType, readFrom, subscribeFrom;
	
	/**
	 * Reapplied to the item view on every bind, unlike the creation-time settings above.
	 */
	private boolean unInterestReportEnable = false;
	/**
	 * Gates storeTagPosts; while false nothing is written to the post cache.
	 */
	private boolean offlineEnable = false;
	/**
	 * Gates addLoadMorePost; removeLoadMorePost ignores this flag.
	 */
	private boolean loadMoreEnable = false;
	/**
	 * Applied only when an item view is first created, like uiType.
	 */
	private boolean aboveHeaderTopicWithSubscribeView = true;
	
    /**
     * The same instance is kept for the adapter's lifetime: reset and clear empty it rather than
     * replace it, and it also serves as the lock for the synchronized mutations below.
     */
    private Transforms transforms = new Transforms();
	protected ImageLoader imageLoader;
	private Context context;
	/**
	 * One shared row object, inserted by addLoadMorePost each time a load-more row is needed;
	 * releaseAdapter sets it to null.
	 */
	private Transform loadMoreTransform;
	
	/**
	 * Pushed to every item view on each bind.
	 */
	protected int itemAboveHeadType;
	/**
	 * Handed only to root header views at creation time, so views built before setRootHeaderConfig
	 * keep the old config.
	 */
	private RootHeaderConfig rootHeaderConfig = null;
	private TransformParam rootHeaderParam = null;
	/**
	 * Reapplied to push-remind views on each bind; followEnabled is shared by setPushState and
	 * setFollowState, so the last call of either decides it.
	 */
	private boolean pushState = false, followState = false, followEnabled = false;

    // 可见区域是否从第一项开始
    boolean atFirstPosition = false;

	/**
	 * The given loader is configured in place with a named image shape handler. The load-more row
	 * object is built once here and reused for every later insertion.
	 */
	public TransformAdapter(Context pContext, ImageLoader pImageLoader) {
		Logger.debug(TAG, "TransformAdapter: " + getClass().getName());
		context = pContext;
        imageLoader = pImageLoader;
        if (imageLoader != null) {
            imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
        }
        loadMoreTransform = TransformFactory.createLoadMoreTransform();
        transforms.clear();
    }
	
    /**
     * A null list and an empty list both count as no rows.
     */
    public boolean hasTransforms() {
    	return transforms==null ? false : !transforms.isEmpty();
    }
    
	@Override
    public int getCount() {
        return transforms == null ? 0 : transforms.size();
    }
    
    /**
     * Returns null only when the list is empty; otherwise the index goes straight to the list.
     */
    public Transform getTransform(int i) {
    	return (transforms==null || transforms.size()==0) ? null : transforms.get(i);
    }
    
    @Override
    public Object getItem(int i) {
        return getTransform(i);
    }

    /**
     * The position doubles as the id, so ids shift whenever rows are inserted or removed above a
     * given row.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }			
    
    /**
     * Every value getItemViewType returns must stay below TYPE_COUNT, because BaseAdapter requires
     * view types in the range 0 to getViewTypeCount() minus 1, and the ListView keeps a separate
     * recycle pool per type.
     */
    public static final int TYPE_PHOTO = 0;
	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_ALBUM = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_MUSIC = 4;
	public static final int TYPE_GIF = 5;
	public static final int TYPE_PULL_DOWN_MORE = 6;
	public static final int TYPE_CR_IMAGES_01 = 7;
	public static final int TYPE_CR_IMAGES_2 = 8;
	public static final int TYPE_CR_IMAGES_N = 9;
	public static final int TYPE_INSERT_RECOMMEND_TOPICS = 10;
	public static final int TYPE_INSERT_AD_ARTICLE = 11;
	public static final int TYPE_INSERT_AD_IMAGES = 12;
	public static final int TYPE_INSERT_GDT_AD = 13; // 广点通广告
	public static final int TYPE_DATE_TIME = 14;
	public static final int TYPE_HISTORY_DATE_TIME = 15;
	public static final int TYPE_PUSH_REMIND = 16;
	public static final int TYPE_TOP_POST = 17;
	public static final int TYPE_EXCEPTION = 18;
	public static final int TYPE_RESERVED = 19;
	public static final int TYPE_COUNT = 20;

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

    /**
     * Posts are classified by post.type and inserts by insertTransform.type, and anything
     * unmatched becomes TYPE_EXCEPTION. The comparisons are exact except for "tiezi1", which
     * ignores case: "TIEZI1" maps to TYPE_CR_IMAGES_01, but "Tiezi2" falls through to
     * TYPE_EXCEPTION. The starting value is overwritten on every path.
     */
    @Override
    public int getItemViewType(int i) {
    	int type = TYPE_CR_IMAGES_01;
    	Transform transform = getTransform(i);
    	if (transform.isPost()) {
    		if ("article".equals(transform.post.type)) {
            	type = TYPE_ARTICLE;
            } else if ("photo".equals(transform.post.type)) {
            	type = TYPE_PHOTO;
            } else if ("album".equals(transform.post.type)) {
            	type = TYPE_ALBUM;
            } else if ("video".equals(transform.post.type)) {
            	type = TYPE_VIDEO;
            } else if ("music".equals(transform.post.type)) {
            	type = TYPE_MUSIC;
            } else if ("gif".equals(transform.post.type)) {
            	type = TYPE_GIF;
            } else if ("tiezi0".equals(transform.post.type) || "tiezi1".equalsIgnoreCase(transform.post.type)) {
            	type = TYPE_CR_IMAGES_01;
            } else if ("tiezi2".equals(transform.post.type)) {
            	type = TYPE_CR_IMAGES_2;
            } else if ("tieziN".equals(transform.post.type)) {
                type = TYPE_CR_IMAGES_N;
            } else if ("pull_down_more".equals(transform.post.type)) {
                type = TYPE_PULL_DOWN_MORE;
            } else if ("jingxuan_date".equals(transform.post.type)) {
            	type = TYPE_DATE_TIME;
            } else if ("history_date".equals(transform.post.type)) {
				type = TYPE_HISTORY_DATE_TIME;
			} else if ("push_remind".equals(transform.post.type)) {
				type = TYPE_PUSH_REMIND;
			} else if ("top_post".equals(transform.post.type)) {
				type = TYPE_TOP_POST;
			} else {
            	type = TYPE_EXCEPTION;
            }
    	} else {
			if (transform.isInsert()) {
				if ("module_recommend_tag".equals(transform.insertTransform.type)) {
					type = TYPE_INSERT_RECOMMEND_TOPICS;
				} else if ("module_ad_small".equals(transform.insertTransform.type)) {
					type = TYPE_INSERT_AD_ARTICLE;
				} else if ("module_ad_large".equals(transform.insertTransform.type)) {
					type = TYPE_INSERT_AD_IMAGES;
				} else if ("module_ad_guangdiantong".equals(transform.insertTransform.type)) {
					type = TYPE_INSERT_GDT_AD;
				} else {
					type = TYPE_EXCEPTION;
				}
			} else {
				type = TYPE_EXCEPTION;
			}
    	}

    	return type;
    }

	/**
	 * A null convertView gets a fresh view for the row's type, with the creation-time settings and
	 * a ViewHolder tag. A non-null one is a recycled view that the ListView chose from the pool of
	 * the same type, so its holder can be reused as is. In both cases the per-bind settings, the
	 * data and fresh listeners are then applied.
	 */
	@Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        long start = AppConfig.DEBUG ? System.currentTimeMillis(): 0;
        int type = this.getItemViewType(i);
    	Transform transform = getTransform(i);
    	View convertView = view;
    	boolean useConvertView = false;
    	ViewHolder holder = null;
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = createItemView(type);
        	holder.itemView = (TransformItemView) convertView;
        	holder.itemView.setUIType(uiType);
        	holder.itemView.setReadFrom(readFrom);
        	holder.itemView.setSubscribeFrom(subscribeFrom);
        	holder.itemView.setAboveHeaderTopicWithSubscribeView(aboveHeaderTopicWithSubscribeView);
        	holder.itemView.initUILayoutParams();
            convertView.setTag(holder);
        } else {
        	 useConvertView = true;
        	 holder = (ViewHolder) convertView.getTag();
        }
        
        // Reached only if createItemView returned null or a recycled view carries no holder tag;
        // the view goes back unbound.
        if (convertView == null || holder == null) {
        	return convertView;
        }
        
        // Any exception while binding is printed and the view is still returned, so one bad row
        // does not stop the list from drawing.
        try {
        	holder.itemView.setUnInterestReportEnable(unInterestReportEnable);
        	holder.itemView.setItemAboveHeadType(itemAboveHeadType);
            holder.itemView.setImageLoader(imageLoader);
            holder.itemView.setData(transform);

        	// View的点击监听
            final ViewHolder current = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (transform != null && current.itemView != null) {
                        if (listener != null) {
                            // The load-more row reports through onTransformBound instead of
                            // onTransformClick, which lets the listener trigger loading rather
                            // than opening a post.
                            if (current.itemView instanceof TransformItemLocalLoadMoreView) {
                                listener.onTransformBound(v, transform);
                            } else {
                                listener.onTransformClick(v, transform);
                            }
                        }
                    }
                }
            });
            
            // View里面的控件点击监听
            holder.itemView.setOnItemViewClickListener(new TransformItemView.OnItemViewClickListener() {
				// A check change inside the row is forwarded as onItemExposed, carrying the follow
				// state.
				@Override
				public void onItemCheckChanged(View view, boolean pFollowState) {
					if (TransformAdapter.this.listener != null) {
						TransformAdapter.this.listener.onItemExposed(view, pFollowState);
					}
				}

				@Override
				public void onItemClick(View view, Post post) {
					if (TransformAdapter.this.listener != null) {
						TransformAdapter.this.listener.onPostUpdated(view, post);
					}
				}

				// Adds the row view as the first argument, so the listener gets both the whole row
				// and the inner control that was clicked.
				@Override
				public void onItemClickFrom(View view, Post post, String id) {
					if (TransformAdapter.this.listener != null) {
						TransformAdapter.this.listener.onPostItemAction(current.itemView, view, post, id);
					}
				}
			});

			// Push and follow state are pushed on every bind, so a setPushState or setFollowState
			// refresh reaches already-created remind views.
			if (holder.itemView instanceof TransformItemLocalTopicPushRemindView) {
				((TransformItemLocalTopicPushRemindView)holder.itemView).setPushState(pushState);
				((TransformItemLocalTopicPushRemindView)holder.itemView).setFollowState(followState, followEnabled);
			}

            this.logGetViewTime("getView -> " + convertView.getClass().getName(), useConvertView, start);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

	/**
	 * Maps each view type to a new item view; getView casts the result to TransformItemView, so
	 * every branch must produce a subclass of it. TYPE_ALBUM builds the box variant.
	 * TYPE_EXCEPTION and TYPE_RESERVED both land in the default branch.
	 */
	private View createItemView(int pType) {
		View itemView = null;
		switch (pType) {
		case TYPE_PHOTO:
			itemView = createImagePhotoView();
			break;
		case TYPE_ARTICLE:
			itemView = createArticle01View();
			break;
		case TYPE_ALBUM:
			itemView = createAlbumBoxView();
			break;
		case TYPE_VIDEO:
			itemView = createVideoView();
			break;
		case TYPE_MUSIC:
			itemView = createMusicView();
			break;
		case TYPE_GIF:
			itemView = createGifView();
			break;
		case TYPE_PULL_DOWN_MORE:
			itemView = createLocalLoadMoreView();
			break;
		case TYPE_CR_IMAGES_01:
			itemView = createCRImages01View();
			break;
		case TYPE_CR_IMAGES_2:
			itemView = createCRImages2View();
			break;
		case TYPE_CR_IMAGES_N:
            itemView = createCRImagesNView();
			break;
		case TYPE_INSERT_RECOMMEND_TOPICS:
			itemView = createInsertRecommendTopicsView();
			break;
		case TYPE_INSERT_AD_ARTICLE:
			itemView = createInsertAdArticleView();
			break;
		case TYPE_INSERT_AD_IMAGES:
			itemView = createInsertAdImagesView();
			break;
		case TYPE_INSERT_GDT_AD:
			itemView = createInsertGDTNativeAdView();
			break;
		case TYPE_DATE_TIME:
			itemView = createDateTimeView();
			break;
		case TYPE_HISTORY_DATE_TIME:
			itemView = createHistoryDateTimeView();
			break;
		case TYPE_PUSH_REMIND:
			itemView = createPushRemindView();
			break;
		case TYPE_TOP_POST:
			itemView = createRootHeaderView();
			break;
		default:
			Logger.debug(TAG, "getConvertItemView: Unsupport View Type.");
        	itemView = createExceptionView();
			break;
		}
		return itemView;
	}
    
    private View createMusicView() {
    	return new TransformItemMusicView(context);
    }
    
    private View createArticle01View() {
    	return new TransformItemArticle01View(context);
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
    
    private View createAlbumBoxView() { return new TransformItemAlbumBoxView(context); }
    
    private View createVideoView() {
    	return new TransformItemVideoView(context);
    }
    
    private View createCRImages01View() {
    	return new TransformItemCRImages01View(context);
    }

    private View createCRImages2View() {
    	return new TransformItemCRImages2View(context);
    }

    private View createCRImagesNView() {
        return new TransformItemCRImagesNView(context);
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

	private View createInsertGDTNativeAdView() {
		return new TransformItemInsertGDTNativeAdView(context);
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

	/**
	 * The header config is copied in at creation only; a recycled header view keeps the config it
	 * was built with.
	 */
	public View createRootHeaderView() {
		TransformItemRootHeaderView itemView = new TransformItemRootHeaderView(context);
		itemView.setTransformItemRootHeaderConfig(rootHeaderConfig, rootHeaderParam);
		return itemView;
	}

	private View createExceptionView() {
    	return new TransformItemTypeExceptionView(context);
    }

	/**
	 * Like the readFrom and subscribeFrom setters, this only affects item views created after the
	 * call.
	 */
	public void setUIType(String pUIType) {
		uiType = pUIType;
	}
	
	public void setReadFrom(String pReadFrom) {
		readFrom = pReadFrom;
	}

	public void setSubscribeFrom(String pSubscribeFrom) {
		subscribeFrom = pSubscribeFrom;
	}

	public void setOfflineEnable(boolean pEnable) {
		offlineEnable = pEnable;
	}

	public void setLoadMoreEnable(boolean pEnable) {
		this.loadMoreEnable = pEnable;
	}

	public boolean isLoadMoreEnable() {
		return loadMoreEnable;
	}

	public void setAboveHeaderTopicWithSubscribeView(boolean pAboveHeaderTopicWithSubscribeView) {
		aboveHeaderTopicWithSubscribeView = pAboveHeaderTopicWithSubscribeView;
	}

	public void setRootHeaderConfig(RootHeaderConfig pRootHeaderConfig, TransformParam pRootHeaderParam) {
		rootHeaderConfig = pRootHeaderConfig;
		rootHeaderParam = pRootHeaderParam;
	}

	/**
	 * Also overwrites followEnabled and refreshes the list right away so visible remind rows
	 * rebind.
	 */
	public void setPushState(boolean pPushState, boolean pFollowEnabled) {
		pushState = pPushState;
		followEnabled = pFollowEnabled;
		notifyDataSetChanged();
	}
	
	public void setFollowState(boolean pFollowState, boolean pFollowEnabled) {
		followState = pFollowState;
		followEnabled = pFollowEnabled;
		notifyDataSetChanged();
	}
	
	/**
	 * The testInfo argument is only logged. Turning binding on reruns the video release check with
	 * the current displayStart, so a jump that happened while unbound is still caught.
	 */
	public void setBindOnScrollStateIdle(boolean binding, String testInfo) {
		this.bindOnScrollStateIdle = binding;
		Log.d(TAG, "setBindOnScrollStateIdle, " + " -> " + ", from -> " + testInfo);

		if (binding) {
			// 绑定时更新一下滑动位置，以便做一下视频资源的释放
			this.checkScrollReleaseVideo(displayStart);
		}
	}

	public boolean isBindOnScrollStateIdle() {
		return bindOnScrollStateIdle;
	}

	public void setUnInterestReportEnable(boolean pUnInterestReportEnable) {
		unInterestReportEnable = pUnInterestReportEnable;
	}

	public void setItemAboveHeadType(int pItemAboveHeadType) {
		itemAboveHeadType = pItemAboveHeadType;
	}

	public Transforms getTransforms() {
		return transforms;
	}

    /**
     * Compares the new first position with the last recorded one and releases all videos on a jump
     * of six rows or more. For example, last 3 and current 10 gives a distance of 7, so videos are
     * released; last 3 and current 7 gives 4, so nothing is released and 7 is recorded. On the
     * first call lastScrollIndex is -1, so there is never a release.
     */
    private void checkScrollReleaseVideo(int pCurrentScroll) {
        int distance = Math.abs(pCurrentScroll - lastScrollIndex);
        boolean release = distance>=6;
		Logger.debug(TAG, "checkItemsScrollAbsIndex, release video: " + release);
        if (-1 != lastScrollIndex && release) {
            JCVideoPlayer.releaseAllVideos(); // 滑动距离不小于6个item才释放一次Video资源
            lastScrollIndex = -1;
        }
        lastScrollIndex = pCurrentScroll;
    }

	public boolean isAtFirstPosition() {
		return this.atFirstPosition;
	}

    /**
     * Only stores the window; nothing is recomputed until getDisplayingPosts or
     * setBindOnScrollStateIdle reads it.
     */
    public void setDisplayRange(int first, int count) {
        displayStart = first;
        displayCount = count;
    }

    /**
     * Widens the visible window by one row at the top and up to two at the bottom, because end
     * starts one past the last visible row. It then clamps end to the last row and collects only
     * post rows. For example, with displayStart 5, displayCount 4 and 20 rows, positions 4 through
     * 10 are scanned. An empty list yields an empty result, and the result is null while not bound
     * on idle.
     */
    public ArrayList<Post> getDisplayingPosts() {
        if (!isBindOnScrollStateIdle()) {
            return null;
        }
        ArrayList<Post> containers = new ArrayList<Post>();

        int start = displayStart, end = displayStart + displayCount;

        Logger.debug(TAG, "getDisplayingPosts Before: (start, end) = (" + start + ", " + end + ")");

        if (start > 0) {
            --start;
        }
        if (end < getCount() - 1) {
            ++end;
        }

        Logger.debug(TAG, "getDisplayingPosts After: (start, end) = (" + start + ", " + end + ")");

        // Checked after widening, so a displayStart of 0 or 1 both count as being at the first
        // position.
        atFirstPosition = ( start == 0 ? true : false );

        if (end >= getCount()) {
            end = getCount() - 1;
        }

        if (start >= 0 && end < getCount()) {
            for (int i = start; i <= end; i++) {
                Logger.debug(TAG, "getDisplayingPosts: position = " + i);
                Transform transform = getTransform(i);
                if (transform != null && transform.isPost()) {
                    containers.add(transform.post);
                }
            }
        }
        return containers;
    }
    
    /**
     * 添加到指定索引位置
     */
    public void addTransform(int index, Transform transform) {
    	// Null rows are ignored. Neither loadMorePostIndex nor the ListView is updated here.
    	Logger.debug(TAG, "addToIndex");
		if (transform != null) {
			transforms.add(index, transform);
		}
	}
	
    /**
     * 移除指定索引位置的数据
     */
    public void removeTransform(int index) {
    	// An out-of-range index, including -1, is silently ignored. Nothing is notified and
    	// loadMorePostIndex is not touched; callers pair this with relocateLoadMorePostIndex.
    	if (index < 0 || index >= transforms.size()) {
    		return;
    	}
    	transforms.remove(index);
    }

	/**
	 * 全部重新设置数据
	 */
	public void resetTransforms(Transforms pTransforms) {
		// Empties and refills the existing list instead of swapping it, so the object returned by
		// getTransforms stays the live data. A null or empty argument leaves the adapter empty.
		// The caller must notify the view.
		Logger.debug(TAG, "addToBeforeFlush");
		if (transforms!=null) {
			transforms.clear();
		}
		if (pTransforms!=null && !pTransforms.isEmpty()) {
			this.appendTransforms(pTransforms);
		}
	}
	
	/**
	 * 添加对象到尾部
	 */
	public void appendTransforms(Transforms pTransforms) {
		// Runs under the list's lock like the other bulk edits. A null or empty batch is a no-op,
		// and no refresh is triggered.
		Logger.debug(TAG, "addToTail");
		if (transforms!=null) {
			synchronized(transforms) {
				if (pTransforms!=null && !pTransforms.isEmpty()) {
					transforms.addAll(pTransforms);
				}
			}
		}
	}
	
	/**
	 * 添加对象到头部
	 */
	public void prependTransforms(Transforms pTransforms) {
		// New rows shift every existing row down by the batch size, which loadMorePostIndex does
		// not follow.
		Logger.debug(TAG, "addToHead");
		if (transforms!=null) {
			synchronized(transforms) {
				if (pTransforms!=null && !pTransforms.isEmpty()) {					
					transforms.addAll(0, pTransforms);
				}
			}
		}
	}	

	/**
	 * 添加对象到指定索引位置
	 */
	public void insertTransforms(int pInsertIndex, Transforms pTransforms) {
		// Inserts the whole batch in order starting at pInsertIndex; as with prepend, no refresh
		// is triggered and no index is shifted.
		Logger.debug(TAG, "addToHead");
		if (transforms!=null) {
			synchronized(transforms) {
				if (pTransforms!=null && !pTransforms.isEmpty()) {
					transforms.addAll(pInsertIndex, pTransforms);
				}
			}
		}
	}

	/**
	 * Scans from the top and skips insert rows, returning the id of the first post row, or 0 when
	 * there are no post rows.
	 */
	public long getFirstPostId() {
		long firstId = 0;
		
		int ocount = transforms.size();
		if (hasTransforms()) {
			for (int i = 0; i < ocount; i++) {
				Transform transform = transforms.get(i);
				if (transform!=null && transform.isPost()) {
					firstId = transform.post.id;
					break;
				}
			}
		}

		return firstId;
	}

	/**
	 * Mirror of getFirstPostId, scanning from the bottom; 0 means no post row was found.
	 */
	public long getLastPostId() {
		long lastId = 0;
		
		int ocount = transforms.size();
		if (hasTransforms()) {
			for (int i = ocount - 1; i >= 0; i--) {
				Transform transform = transforms.get(i);
				if (transform!=null && transform.isPost()) {
					lastId = transform.post.id;
					break;
				}
			}
		}
		return lastId;
	}
	
	/**
	 * Removes only the first row whose post id matches, then shifts the load-more index. For
	 * example, with the load-more row at 10, removing a post at 4 moves it to 9, while removing
	 * one at 12 leaves it at 10. The nested lock taken by removeTransform is the same monitor,
	 * which Java allows re-entrantly.
	 */
	public void removePost(long pId) {
		if (hasTransforms()) {
			synchronized(transforms) {
				int targetPos = -1;
				Post orign = null;
				int cnt = transforms.size();
				for (int i = 0; i < cnt; i++) {
					orign = transforms.get(i).post;
					if (orign != null) {
						if (orign.id == pId) {
							targetPos = i;
							break;
						}
					} else {
						continue;
					}
				}
				if (targetPos != -1) {
					this.removeTransform(targetPos);
					this.relocateLoadMorePostIndex(targetPos);
					notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Changes the first matching post only, setting liked to 1 or 0 and moving likeCnt by exactly
	 * one per call, whatever liked was before. When a row view is supplied, only its operate bar
	 * is redrawn, which avoids rebinding the whole list; otherwise the list is refreshed. After a
	 * hit, orign still refers to the matched post because the loop breaks on it.
	 */
	public void updateLikeState(TransformItemView pItemView, long pId, boolean pLiked) {
		if (transforms != null) {
			boolean hit = false;
			Post orign = null;
			synchronized(transforms) {
				for (Transform transform : transforms) {
					orign = transform.post;
					if (orign != null) {
						if (pId == orign.id) {
							hit = true;
							orign.liked = pLiked ? 1 : 0;
							if (pLiked) {
								orign.likeCnt++;
							} else {
								orign.likeCnt--;
							}
							break;
						}
					} else {
						continue;
					}
				}
			}

			if (hit) {
				if (pItemView != null && pItemView instanceof TransformItemView) {
					pItemView.updateOperateItemBar(orign);
				} else {
					notifyDataSetChanged();
				}
			}
		}
	}

    /**
     * Scans every row without breaking, so all posts sharing the tag change together, and the list
     * refreshes once at the end. The item view argument is not consulted.
     */
    public void updateTagFollow(TransformItemView pItemView, long pTagId, boolean pFollow) {
		if (transforms != null) {
			boolean hit = false;
			synchronized(transforms) {
				Post orign = null;
				for (Transform transform : transforms) {
					orign = transform.post;
					if (orign != null) {
						// Updates every post with this tag id.
						if (pTagId == orign.tagId) {
							hit = true;
							orign.tagFollow = pFollow ? 1 : 0;
						}
					} else {
						continue;
					}
				}
			}

			if (hit) {
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Adjusts commentCnt by one on the first post with this id only, then refreshes if any post
	 * matched.
	 */
	public void updateCommentCount(long pId, boolean pAdded) {
		if (transforms != null) {
			boolean hit = false;
			synchronized(transforms) {
				Post orign = null;
				for (Transform transform : transforms) {
					orign = transform.post;
					if (orign != null) {
						if (pId == orign.id) {
							hit = true;
							if (pAdded) {
								orign.commentCnt++;
							} else {
								orign.commentCnt--;
							}
							break;
						}
					} else {
						continue;
					}
				}
			}
			
			if (hit) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only recommend-topic insert rows are searched. The break leaves just the inner topic loop,
	 * so the same topic is updated in every such row that contains it.
	 */
	public void updateTopicFollowing(long pTopicId, boolean pFollowing) {
		if (transforms != null) {
			boolean hit = false;
			synchronized(transforms) {
				for (Transform transform : transforms) {
					if (transform != null && transform.isInsert()) {
						if (transform.insertTransform.isRecommendTopic()) {
							for (Topic topic : ((InsertRecommendTopic) transform.insertTransform).topics) {
								if (topic != null) {
									if (pTopicId == topic.id) {
										hit = true;
										topic.following = pFollowing ? 1 : 0;
										break;
									}
								} else {
									continue;
								}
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
	 * Updates all posts carrying the tag, and returns early only when the list is empty.
	 */
	public void updateTagFollowById(long pTagId, boolean pFollow) {
		if (hasTransforms()) {
			boolean hit = false;
			synchronized(transforms) {
				Post orign = null;
				for (Transform transform : transforms) {
					orign = transform.post;
					if (orign != null) {
						if (orign.tagId == pTagId) {
							hit = true;
							orign.tagFollow = pFollow ? 1 : 0;
						}
					} else {
						continue;
					}
				}
			}
			
			if(hit) {
				notifyDataSetChanged();
			}
		}
	}

    /**
     * For each meta, the first post with the same id has its four counters replaced outright, not
     * adjusted. Cost grows with metas times rows, and the list refreshes once if any post matched.
     */
    public void updatePostMetas(PostMetas metas) {
        boolean needRefresh = false;
        if (metas != null && !metas.isEmpty() && hasTransforms()) {
            synchronized(transforms) {
                final int count = getCount(), size = metas.size();
                if (count > 0 && size > 0) {
                    for (int i = 0; i < size; i++) {
                        PostMeta meta = metas.get(i);
                        for (Transform transform : transforms) {
                            Post post = transform.post;
                            if (post != null && post.id == meta.id) {
                                needRefresh = true;
                                post.commentCnt = meta.commentCnt;
                                post.likeCnt = meta.likeCnt;
                                post.liked = meta.liked;
                                post.readCnt = meta.readCnt;
                                break;
                            }
                        }
                    }
                }
            }
            Logger.debug(TAG, "notifyDataMetaInfoUpdated, hited = " + needRefresh);
            if (needRefresh) {
                notifyDataSetChanged();
                Logger.debug(TAG, "notifyDataMetaInfoUpdated.notifyDataSetChanged");
            }
        }
    }

    /**
     * index counts only surviving rows, so it equals each removed row's position in the list as it
     * stands after earlier removals, which is what relocateLoadMorePostIndex expects. For example,
     * in [A expired, B, C expired, load-more at 3], removing A moves load-more to 2, then removing
     * C at position 1 moves it to 1. The list is refreshed even when nothing expired.
     */
    public void removeExpiredPosts() {
		if (hasTransforms()) {
			try {
				synchronized (transforms) {
					int index = 0;
					for (Iterator<Transform> it = transforms.iterator(); it.hasNext(); ) {
						Transform transform = it.next();
						Post post = transform.post;
						if (post != null && post.isExpired()) {
							it.remove();
							relocateLoadMorePostIndex(index);
							Logger.debug(TAG, "Expired: " + post.toString());
						} else {
							index++;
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
	 * Refreshes only when there was something to clear; loadMorePostIndex is left as it was.
	 */
	public void clearTransforms() {
		if (hasTransforms()) {
			transforms.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes whatever row sits at the recorded index, then marks the row as absent.
	 */
	public void removeLoadMorePost() {
    	try {
    		if (this.hasLoadMorePost()) {
    			this.removeTransform(this.getLoadMorePostIndex());
				this.setLoadMorePostIndex(-1, "M: removeLoadMorePost");
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Inserts only when load-more is enabled, the position is past the top row, and no load-more
     * row is already tracked, so at most one is present. The same shared row object is reused each
     * time.
     */
    public void addLoadMorePost(int insertIndex) {
    	try {
    		if (this.isLoadMoreEnable()) {
    			if (insertIndex>0 && !this.hasLoadMorePost()) {
        			this.addTransform(insertIndex, this.getLoadMoreTransform());
					this.setLoadMorePostIndex(insertIndex, "M: addLoadMorePost");
        		}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public Transform getLoadMoreTransform() {
    	return this.loadMoreTransform;
    }
    
    public int getLoadMorePostIndex() {
    	return this.loadMorePostIndex;
    }
    
    /**
     * pFrom is used only in the log line.
     */
    public void setLoadMorePostIndex(int pIndex, String pFrom) {
    	this.loadMorePostIndex = pIndex;
		Log.d(TAG, "setLoadMorePostIndex, index -> " + pIndex + ", from -> " + pFrom);
    }
    
    /**
     * Call after the row at targetPos has been removed. A removal above the load-more row moves it
     * up by one, and a removal below it changes nothing. Removing the load-more row itself goes
     * through removeLoadMorePost, which resets the index instead.
     */
    public void relocateLoadMorePostIndex(int targetPos) {
		if (this.hasLoadMorePost()) {
			int oldIndex = this.getLoadMorePostIndex();
			int newIndex = oldIndex;
			if (targetPos < oldIndex) {
				newIndex = oldIndex-1;
			}
		    this.setLoadMorePostIndex(newIndex, TAG+".relocateLoadMorePostIndex");
            Log.d(TAG, "relocateLoadMorePostIndex, old -> " + oldIndex + ", new -> " + newIndex);
		}
	}
    
    public boolean hasLoadMorePost() {
    	boolean has = this.loadMorePostIndex != -1;
    	return has;
    }    
    
	/**
	 * Builds a new list of post rows only, dropping load-more and push-remind rows by
	 * case-insensitive type, so inserted modules such as ads are never cached. The DEBUG blocks
	 * only log. The filtered list is put into the cache and then saved under the tag name.
	 */
	public void storeTagPosts(String pTagName) {
		Logger.debug(TAG, "OfflineEnable -> " + offlineEnable);
		if (offlineEnable) {
			if (transforms!=null) {
				Log.d(TAG, "storeTagPosts start ==============================================");
				Transforms filtered = new Transforms();
				for (Transform transform : transforms) {
					if (transform!=null && transform.isPost()) {
						Post post = transform.post;
						boolean isLoadMoreRow = "pull_down_more".equalsIgnoreCase(post.type);
						if (AppConfig.DEBUG) {
							if (isLoadMoreRow) {
								Log.e(TAG, "[postAdapter] storeTagPosts error, has LoadMore Post.");
							}
						}
						
						boolean isPushRemindRow = "push_remind".equalsIgnoreCase(post.type);
						if (AppConfig.DEBUG) {
							if (isPushRemindRow) {
								Log.e(TAG, "[postAdapter] storeTagPosts error, has PushRemind Post.");
							}
						}
						
						boolean hasExceptTypeItem = isLoadMoreRow || isPushRemindRow;
						if (!hasExceptTypeItem) {
							filtered.add(transform);
						}
					}
				}
				
				if (AppConfig.DEBUG) {
					try {
						for (Transform transform : transforms) {
							Post post = transform.post;
							boolean isLoadMoreRow = "pull_down_more".equalsIgnoreCase(post.type);
							if (isLoadMoreRow) {
								Log.e(TAG, "[storePosts] storeTagPosts error, has LoadMore Post.");
							}
							
							boolean isPushRemindRow = "push_remind".equalsIgnoreCase(post.type);
							if (AppConfig.DEBUG) {
								if (isPushRemindRow) {
									Log.e(TAG, "[postAdapter] storeTagPosts error, has PushRemind Post.");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				PostCacheManager.getInstance().put(pTagName, filtered).save(pTagName);
				Log.d(TAG, "storeTagPosts end ++++++++++++++++++++++++++++++++");
			}
		}
	}			
	
	/**
	 * Freshly created views are logged at error level and recycled ones at debug level, so slow
	 * inflations stand out in the log.
	 */
	private void logGetViewTime(String pType, boolean pUseConvertView, long pStart) {
		long end = System.currentTimeMillis();
		if (pUseConvertView) {
			Logger.debug(TAG, pType + " useCache " + pUseConvertView +", waste Mills " + (end-pStart));
		} else {
			Logger.error(TAG, pType + " useCache " + pUseConvertView +", waste Mills " + (end-pStart));
		}
	}
	
	/**
	 * Empties the data and drops the shared load-more row without notifying the view.
	 */
	public void releaseAdapter(){
		if (this.hasTransforms()) {
			transforms.clear(); 
		}
		if (loadMoreTransform!=null) {
			loadMoreTransform = null;
		}
	}
	
	/**
	 * May stay null; every forwarding path checks it before calling.
	 */
	private TransformListener listener;
	
	public void setListener(TransformListener pListener) {
		listener = pListener;
	}

	/**
	 * Stored as the item view's tag when it is created; getView reads it back when the view is
	 * recycled.
	 */
	public static class ViewHolder {
		public TransformItemView itemView;
	}	
}
