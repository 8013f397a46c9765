/*
 * Supplies topic rows to a pull-zoom RecyclerView: the base class calls onCreateItemViewHolder and
 * onBindItemViewHolder, which hand off to createItemViewHolder and bindItemViewHolder. The rows
 * come from one TopicTransforms list. replaceData, appendData, clearData and clearIfHasData change
 * that list, and increaseTopicCount and updateFollowState edit its topics in place before
 * refreshing. Each bind pushes the UI type, image loader and item into the row view and routes its
 * click, image, action and more events to the single TopicAdapterCallback set by
 * setOnItemClickListener. appendData, increaseTopicCount and updateFollowState lock on the list
 * object itself.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.TopicTransforms;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.topic.adapter.TopicAdapterCallback;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.pullzoom.PullZoomAdapter;

import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

public class TopicTransformAdapter extends PullZoomAdapter {
	private static final String TAG = TopicTransformAdapter.class.getSimpleName();

	private int selectedPosition = -1; // 选中的位置
	private int lastPosition = -1;
	private boolean pullEnable = false;

	/** 内容的类型 */
	protected String uiType;
	/** 图片加载 */
	protected ImageLoader imageLoader;

	private boolean loadingEnable = false;
	private TopicTransforms transforms = null;
	private LayoutInflater inflater = null;
	public int currentIndex = 0;
	private Context context;
	private boolean bindOnScrollStateIdle;//是否需要绑定滚动监听
	private TopicTransform pullDownMoreTransform;

	/**
	 * Single receiver for every event forwarded by bindItemViewHolder; while it is null those
	 * events are dropped.
	 */
	private TopicAdapterCallback onItemClickListener;

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemViewHolder((ItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType, View headerView) {
		return createItemViewHolder(parent, viewType, headerView);
	}

	/**
	 * Gives the loader the createpostitemshape handler only when a loader is passed, builds a
	 * spare transform whose topic type is pull_down_more, and starts with an empty list so
	 * getDataCount is 0 until data arrives.
	 */
	public TopicTransformAdapter(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
		Logger.debug(TAG, "TransformAdapter: " + this.getClass().getName());
		this.context = context;
		this.imageLoader = imageLoader;
		if (null != this.imageLoader) {
			this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
		}
		inflater = LayoutInflater.from(context);
		pullDownMoreTransform = new TopicTransform();
		pullDownMoreTransform.topic = new Topic();
		pullDownMoreTransform.topic.type = "pull_down_more";
		transforms = new TopicTransforms();
		transforms.clear();
	}

	@Override
	public int getDataCount() {
		return transforms == null ? 0 : transforms.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public TopicTransform getItem(int position) {
		Logger.debug(TAG, "getItem pos " + position);
		// Returns null only when the list is null or empty; any other position goes straight to
		// get.
		return transforms == null || transforms.size() == 0 ? null : transforms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever items are inserted or removed ahead of a
		// row.
		return position;
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType, View headerView) {
		ItemViewHolder holder = null;
		// the header and footer types hold the header view
		if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
			// The shared header view is detached from any previous parent before being added,
			// because a View can have only one parent and addView throws otherwise.
			ViewGroup container = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.header_container, parent, false);
			if (headerView.getParent() instanceof ViewGroup) {
				((ViewGroup) headerView.getParent()).removeView(headerView);
			}
			container.addView(headerView);
			holder = new ItemViewHolder(container);
		} else {
			// Every other view type gets a new TopicTransformItemCheckView4.
			View view = createItemView();
			holder = new ItemViewHolder(view);
		}

		return holder;
	}

	/**
	 * The UI type and loader are set before setData so the row renders with them. The whole bind
	 * sits in a try block: a holder whose contentView is null (its view was not a
	 * TopicTransformItemView) throws on the first call, the error is printed, and the row keeps
	 * its old content.
	 */
	public void bindItemViewHolder(final ItemViewHolder itemHolder, int position) {
		try {
			final TopicTransform transform = getItem(position);
			itemHolder.contentView.setUIType(uiType);
			itemHolder.contentView.setImageLoader(imageLoader);
			itemHolder.contentView.setData(transform);
			// The listener captures the transform from this bind and sends nothing when it or the
			// callback is null.
			itemHolder.contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != transform && null != itemHolder.contentView) {
						if (null != onItemClickListener) {
							onItemClickListener.onItemClick(v, transform);
						}
					}
				}
			});
			
			// Only image, action and more clicks reach the callback, each with contentView passed
			// as the row; toggle, item and extra clicks stop here.
			itemHolder.contentView.setOnItemViewClickListener(new TopicTransformItemView.OnItemViewClickListener() {

				@Override
				public void onItemToggle(View toggle, TopicTransform transform, boolean checked) {
				}
				
				@Override
				public void onItemClick(View target, TopicTransform transform, String click_origin) {
				}

				@Override
				public void onImageClick(View target, ImageView imgView, TopicTransform transform, String type) {
					if (null != onItemClickListener) {
						onItemClickListener.onImageClick(itemHolder.contentView, target, imgView, transform, type);
					}
				}

				@Override
				public void onActionClick(View target, TopicTransform transform, String type) {
					if (null != onItemClickListener) {
						onItemClickListener.onActionClick(itemHolder.contentView, target, transform, type);
					}
				}

				@Override
				public void onMoreClick(View target, TopicTransform transform, String type) {
					if (null != onItemClickListener) {
						onItemClickListener.onMoreClick(itemHolder.contentView, target, transform, type);
					}
				}

				@Override
				public void onExtraClick(View target, TopicTransform transform, String type) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private View createItemView() {
		View view = newItemView();
		return view;
	}

	private View newItemView() {
		View view = new TopicTransformItemCheckView4(context);
		return view;
	}

	/**
	 * Empties the list and then appends; null or empty input leaves it empty. It does not call
	 * notifyDataSetChanged, so the caller has to refresh.
	 */
	public void replaceData(TopicTransforms entitys) {
		Logger.debug(TAG, "addToBeforeFlush");
		if (transforms != null) {
			transforms.clear();
		}
		if (entitys == null || entitys.isEmpty()) {
			return;
		}
		appendData(entitys);

	}

	/**
	 * Null or empty input changes nothing, and as with replaceData no refresh is triggered.
	 */
	public void appendData(TopicTransforms entitys) {
		Logger.debug(TAG, "addToTail");
		if (transforms != null) {
			synchronized (transforms) {
				if (entitys != null && !entitys.isEmpty()) {
					transforms.addAll(entitys);
				}
			}
		}
	}

	/**
	 * Only the first topic with this id is changed, e.g. a count of 4 becomes 5, and all rows
	 * refresh only if a match was found.
	 */
	public void increaseTopicCount(long topicId) {
		boolean needRefresh = false;
		if (transforms != null) {
			synchronized (transforms) {
				for (TopicTransform tf : transforms) {
					Topic topic = tf.topic;
					if (topic != null && topicId == topic.id) {
						needRefresh = true;
						topic.count++;
						break;
					}
				}
			}
		}
		if (needRefresh) {
			notifyDataSetChanged();
		}

	}

	/**
	 * For the first matching topic, following becomes 1 or 0 and followCnt moves by one: 10
	 * becomes 11 on follow and 9 on unfollow.
	 */
	public void updateFollowState(TopicTransformItemView v, long topicId, boolean isFollow) {
		boolean needRefresh = false;
		if (transforms != null) {
			synchronized (transforms) {
				for (TopicTransform tf : transforms) {
					Topic topic = tf.topic;
					if (topic != null && topicId == topic.id) {
						needRefresh = true;
						topic.following = isFollow ? 1 : 0;
						if (isFollow) {
							topic.followCnt++;
						} else {
							topic.followCnt--;
						}
						break;
					}
				}
			}
		}
		// Any non-null v passes the instanceof test, so passing a row view suppresses the refresh;
		// only a null v refreshes the list.
		if (needRefresh && (v == null || !(v instanceof TopicTransformItemView))) {
			notifyDataSetChanged();
		}

	}

	/**
	 * Ids of topics whose isFollowed is true, in list order.
	 */
	public ArrayList<Long> getFollowedTopicIds() {
		ArrayList<Long> ids = new ArrayList<Long>();

		for (TopicTransform tf : transforms) {
			if (tf.topic.isFollowed()) {
				ids.add(tf.topic.id);
			}

		}

		return ids;
	}

	/**
	 * Empties and refreshes only when there is data, so repeat calls cause no redraw.
	 */
	public void clearIfHasData() {
		if (hasData()) {
			transforms.clear();
			notifyDataSetChanged();
		}
	}

	public void setUIType(String uiType) {
		this.uiType = uiType;
	}

	public void setPullEnable(boolean pullEnable) {
		this.pullEnable = pullEnable;
	}

	public void setLoadingEnable(boolean loadingEnable) {
		this.loadingEnable = loadingEnable;
	}

	public boolean isLoadingEnable() {
		return this.loadingEnable;
	}
	
	/**
	 * Stores the flag; reason only appears in the debug log.
	 */
	public void setBindOnScrollStateIdle(boolean bindOnScrollStateIdle, String reason) {
		this.bindOnScrollStateIdle = bindOnScrollStateIdle;
		Log.d(TAG, "setBindOnScrollStateIdle,  -> , from -> " + reason);
	}
	
	public boolean isBindOnScrollStateIdle() {
		return this.bindOnScrollStateIdle;
	}

	public boolean hasData() {
		return transforms != null && (!transforms.isEmpty());
	}

	/**
	 * Same effect as clearIfHasData.
	 */
	public void clearData() {
		if (hasData()) {
			transforms.clear();
			notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(TopicAdapterCallback onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public TopicTransformItemView contentView;

		/**
		 * contentView stays null unless the view is a TopicTransformItemView.
		 */
		public ItemViewHolder(View itemView) {
			super(itemView);
			if (itemView != null && itemView instanceof TopicTransformItemView) {
				this.contentView = (TopicTransformItemView) itemView;
			}

		}
	}

}
