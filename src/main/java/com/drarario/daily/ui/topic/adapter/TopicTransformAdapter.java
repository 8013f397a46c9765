/*
 * Backs the topic list screens. It keeps its own copy of the rows and maps each topic's type
 * string to one of seven row classes. On every bind it pushes the page settings into the row, and
 * it relays the row's taps and controls to a single TopicAdapterCallback. The lookup and update
 * methods find a topic by id, change that Topic object in place and refresh only when the id is
 * listed.
 */
package com.drarario.daily.ui.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.TopicTransforms;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.home.TopicTransformItemStickyItemView;
import com.drarario.daily.ui.home.TopicTransformItemUnSupportView;
import com.drarario.daily.ui.topic.TopicRankingItemView;
import com.drarario.daily.ui.topic.TopicTransformItemGroupRecommendView;
import com.drarario.daily.ui.topic.TopicTransformItemGroupView;
import com.drarario.daily.ui.topic.TopicTransformItemSubscibeZhiDingView;
import com.drarario.daily.ui.topic.TopicTransformItemSubscribeView;
import com.drarario.daily.ui.topic.TopicTransformItemView;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.ImageLoader;

import java.util.Iterator;

/**
 * ListView adapter over topic rows. The row view follows the topic's type as
 * TopicTransformTypeAdapter sets it; unknown types get the unsupported row. Data changes do not
 * notify unless the method says so, so callers refresh after setting items.
 */
public class TopicTransformAdapter extends BaseAdapter {
	private static final String TAG = TopicTransformAdapter.class.getSimpleName();

	/**
	 * View type codes. ListView needs every code to lie between 0 and getViewTypeCount minus one,
	 * so a new type takes the next number and raises that count.
	 */
	private static final int TYPE_SUBSCRIBE_ZHIDING = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_GROUP_RECOMMEND = 2;
	private static final int TYPE_RANKING = 3;
	private static final int TYPE_SUBSCRIBE_BIG = 4;
	private static final int TYPE_STICKY_HEAD = 5;
	private static final int TYPE_UNSUPPORT = 6;

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * The adapter's own list: setItems and appendData copy entries into it, so a caller's list can
	 * change without changing the rows. No method reassigns it, which lets it serve as the lock
	 * for the methods that change it.
	 */
	private TopicTransforms transforms = new TopicTransforms();
	private TopicAdapterCallback callback;

	/**
	 * These page settings are copied into each row when it is bound, so a change shows only after
	 * the rows rebind.
	 */
	private String uiType;
	private String readFrom;
	private String subscribeFrom;
	private boolean isMe = false;
	private boolean hotTerm = false;
	private boolean showDivider = false;
	private boolean pullEnable = false;
	private boolean loadMoreEnable = false;
	private boolean offlineEnable = false;
	private boolean unInterestReportEnable = false;
	private boolean bindOnScrollStateIdle = false;
	private int firstVisibleItem = 0;
	private int visibleItemCount = 0;

	public TopicTransformAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		// The handler is set on the passed loader object itself, so it applies wherever else that
		// same loader is used. A null loader is allowed and skipped.
		if (null != this.imageLoader) {
			this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
		}
	}

	@Override
	public int getCount() {
		return transforms == null ? 0 : transforms.size();
	}

	@Override
	public TopicTransform getItem(int position) {
		// Positions outside the list give null instead of an exception. getItemViewType then picks
		// the unsupported row, and the row's tap handler ignores a null transform.
		return (transforms == null || position < 0 || position >= transforms.size()) ? null : transforms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ codes above, 0 to 6, or ListView may hand back a recycled
		// row of the wrong class.
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		TopicTransform transform = getItem(position);
		// A null row, or a row without a topic, has no type and falls through to the last return.
		// For example, type item_with_ranking gives 3, and any unlisted string gives 6.
		String type = (transform == null || transform.topic == null) ? null : transform.topic.type;
		if ("item_with_subscribe_zhiding".equals(type)) {
			return TYPE_SUBSCRIBE_ZHIDING;
		} else if ("item_with_group".equals(type)) {
			return TYPE_GROUP;
		} else if ("item_with_group_recommend".equals(type)) {
			return TYPE_GROUP_RECOMMEND;
		} else if ("item_with_ranking".equals(type)) {
			return TYPE_RANKING;
		} else if ("item_with_subscribe_big".equals(type)) {
			return TYPE_SUBSCRIBE_BIG;
		} else if ("topic_sticky_head".equals(type)) {
			return TYPE_STICKY_HEAD;
		}
		return TYPE_UNSUPPORT;
	}

	/**
	 * Runs only for a fresh row. Every class returned extends TopicTransformItemView, which the
	 * reuse check in getView relies on.
	 */
	private TopicTransformItemView createItemView(int viewType) {
		switch (viewType) {
		case TYPE_SUBSCRIBE_ZHIDING:
			return new TopicTransformItemSubscibeZhiDingView(context);
		case TYPE_GROUP:
			return new TopicTransformItemGroupView(context);
		case TYPE_GROUP_RECOMMEND:
			return new TopicTransformItemGroupRecommendView(context);
		case TYPE_RANKING:
			return new TopicRankingItemView(context);
		case TYPE_SUBSCRIBE_BIG:
			return new TopicTransformItemSubscribeView(context);
		case TYPE_STICKY_HEAD:
			return new TopicTransformItemStickyItemView(context);
		default:
			return new TopicTransformItemUnSupportView(context);
		}
	}

	/**
	 * Row settings go in before setData, because the rows render inside setData. Row taps and the
	 * rows' own controls are reported to the listener with the row view first: the follow control
	 * as an image click, "more" as a more click, the pin control as a top click and a check box
	 * as a follow-state change.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView offers convertView only from rows of the same view type, so a recycled row
		// already has the right class. The instanceof check also turns a null convertView into a
		// new row.
		final TopicTransformItemView itemView = (convertView instanceof TopicTransformItemView) ? (TopicTransformItemView) convertView
				: createItemView(getItemViewType(position));
		final TopicTransform transform = getItem(position);

		// The settings are applied on every bind, not just at creation, because a recycled row may
		// last have been bound under other settings.
		itemView.setUIType(uiType);
		itemView.setReadFrom(readFrom);
		itemView.setSubscribeFrom(subscribeFrom);
		itemView.setUnInterestReportEnable(unInterestReportEnable);
		itemView.setImageLoader(imageLoader);
		itemView.isMeFollow(isMe);
		itemView.setRankNumIsVisible(hotTerm);
		itemView.setData(transform);

		// Listeners are replaced on each bind so they capture this row's view and transform, not
		// the ones the recycled view carried before.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != callback && null != transform) {
					callback.onItemClick(itemView, transform);
				}
			}
		});
		itemView.setOnItemViewClickListener(new TopicTransformItemView.OnItemViewClickListener() {
			@Override
			public void onImageClick(View target, ImageView imgView, TopicTransform t, String type) {
				if (null != callback) {
					// The transform and type come from the row's own report, not from this
					// position's transform.
					callback.onImageClick(itemView, target, imgView, t, type);
				}
			}

			@Override
			public void onActionClick(View target, TopicTransform t, String type) {
				if (null != callback) {
					callback.onActionClick(itemView, target, t, type);
				}
			}

			@Override
			public void onMoreClick(View target, TopicTransform t, String type) {
				if (null != callback) {
					callback.onMoreClick(itemView, target, t, type);
				}
			}

			@Override
			public void onExtraClick(View target, TopicTransform t, String type) {
				// onTopClick and onFollowStateChanged exist only on TopicItemListener, so a plain
				// TopicAdapterCallback never hears about pin taps or toggles.
				if (callback instanceof TopicItemListener) {
					((TopicItemListener) callback).onTopClick(itemView, target, t, type);
				}
			}

			@Override
			public void onItemClick(View target, TopicTransform t, String type) {
				// A tap on an inner item target is reported like a whole-row tap, without the
				// target or the type.
				if (null != callback) {
					callback.onItemClick(itemView, t);
				}
			}

			@Override
			public void onItemToggle(View toggle, TopicTransform t, boolean checked) {
				// A toggle is reported with no image view and with the adapter's uiType as the
				// type.
				if (callback instanceof TopicItemListener) {
					((TopicItemListener) callback).onFollowStateChanged(itemView, toggle, null, t, uiType);
				}
			}
		});
		return itemView;
	}

	// ---------------------------------------------------------------------------------------
	// data

	/** Replaces the rows; null leaves the list empty. */
	public void setItems(TopicTransforms items) {
		// Clearing and copying happen under the list's lock, so they cannot interleave with
		// appendData or removeTopic.
		synchronized (transforms) {
			transforms.clear();
			if (items != null) {
				transforms.addAll(items);
			}
		}
	}

	/**
	 * Same as setItems, with no refresh.
	 */
	public void setTransforms(TopicTransforms items) {
		setItems(items);
	}

	/**
	 * Same as setItems, with no refresh.
	 */
	public void replaceData(TopicTransforms items) {
		setItems(items);
	}

	public void appendData(TopicTransforms items) {
		// Null or empty input is ignored. New rows go to the end, in order, with no refresh.
		if (items != null && !items.isEmpty()) {
			synchronized (transforms) {
				transforms.addAll(items);
			}
		}
	}

	public boolean hasData() {
		return !transforms.isEmpty();
	}

	/** Empties the list and refreshes it. */
	public void clearItems() {
		transforms.clear();
		notifyDataSetChanged();
	}

	public void clearData() {
		// Refreshes only when there were rows, so clearing an empty list causes no redraw.
		if (hasData()) {
			clearItems();
		}
	}

	public void clearIfHasData() {
		// Same as clearData.
		clearData();
	}

	public int getTopicCount() {
		// Counts only rows for which hasTopic holds, so the result can be lower than getCount.
		int count = 0;
		for (TopicTransform t : transforms) {
			if (t != null && t.hasTopic()) {
				count++;
			}
		}
		return count;
	}

	/** Id of the first topic row, 0 when there is none. */
	public long getSinceId() {
		// Scans from the front. For rows [header without a topic, topic 42, topic 17] it returns
		// 42, while getMaxId returns 17.
		for (TopicTransform t : transforms) {
			if (t != null && t.hasTopic()) {
				return t.topic.id;
			}
		}
		return 0;
	}

	/** Id of the last topic row, 0 when there is none. */
	public long getMaxId() {
		// Walks the indices backwards because the last topic row is wanted; on an empty list the
		// loop does not run and 0 is returned.
		for (int i = transforms.size() - 1; i >= 0; i--) {
			TopicTransform t = transforms.get(i);
			if (t != null && t.hasTopic()) {
				return t.topic.id;
			}
		}
		return 0;
	}

	/** Whether a pinned topic is listed. */
	public boolean hasTopPosts() {
		// Stops at the first topic whose isZhiDing holds.
		for (TopicTransform t : transforms) {
			if (t != null && t.hasTopic() && t.topic.isZhiDing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first match only. When one id appears in several rows, the update methods change
	 * only that first Topic object, though the refresh rebinds every row.
	 */
	private Topic findTopic(long topicId) {
		for (TopicTransform t : transforms) {
			if (t != null && t.hasTopic() && t.topic.id == topicId) {
				return t.topic;
			}
		}
		return null;
	}

	/** Drops the rows of the topic and refreshes when one was found. */
	public void removeTopic(long topicId) {
		boolean removed = false;
		synchronized (transforms) {
			// Removal goes through the iterator, because removing from the list inside a for-each
			// loop throws ConcurrentModificationException. Every row with the id is dropped, not
			// just the first.
			Iterator<TopicTransform> it = transforms.iterator();
			while (it.hasNext()) {
				TopicTransform t = it.next();
				if (t != null && t.hasTopic() && t.topic.id == topicId) {
					it.remove();
					removed = true;
				}
			}
		}
		// Refreshes only when something was removed, and only after the lock is released.
		if (removed) {
			notifyDataSetChanged();
		}
	}

	/** Sets the follow state and moves the follower count by one; refreshes when found. */
	public void updateFollowState(View view, long topicId, boolean isFollow) {
		Topic topic = findTopic(topicId);
		if (topic != null) {
			// The count moves only on a real change. With followCnt 10 and not followed, passing
			// true gives 11 and following 1; a repeat call with true finds the topic already
			// followed and leaves 11.
			if (topic.isFollowed() != isFollow) {
				topic.followCnt += isFollow ? 1 : -1;
			}
			topic.following = isFollow ? 1 : 0;
			notifyDataSetChanged();
		}
	}

	public void setTopicFollowed(long topicId, boolean isFollow) {
		// Same as updateFollowState, with no view.
		updateFollowState(null, topicId, isFollow);
	}

	/** Sets only the subscribed flag; refreshes when found. */
	public void updateSubscribeState(long topicId, boolean subscribed) {
		Topic topic = findTopic(topicId);
		if (topic != null) {
			// Unlike updateFollowState, the follower count is left as it is.
			topic.following = subscribed ? 1 : 0;
			notifyDataSetChanged();
		}
	}

	public void updatePushState(long topicId, boolean pushed) {
		Topic topic = findTopic(topicId);
		if (topic != null) {
			// Stored as 1 for pushed and 0 otherwise.
			topic.push = pushed ? 1 : 0;
			notifyDataSetChanged();
		}
	}

	/**
	 * isTopped is the pin state before the tap, as setTopicPinned takes it, so the row flips to
	 * the other state.
	 */
	public void updateTopState(long topicId, boolean isTopped) {
		Topic topic = findTopic(topicId);
		if (topic != null) {
			// isTopped true gives zhiding 0, and false gives 1.
			topic.zhiding = isTopped ? 0 : 1;
			notifyDataSetChanged();
		}
	}

	public void updateTopicCount(long topicId, int count) {
		Topic topic = findTopic(topicId);
		if (topic != null) {
			// The count is stored as given, with no range check.
			topic.count = count;
			notifyDataSetChanged();
		}
	}

	/** Rebinds the rows; a ListView adapter can only refresh all of them. */
	public void refreshRange(int start, int end) {
		// start and end only reach the debug log.
		Logger.debug(TAG, "refreshRange " + start + " - " + end);
		notifyDataSetChanged();
	}

	public void updateScrollPosition(int firstVisibleItem, int visibleItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	/** Drops the rows, the listener and the image loader. */
	public void release() {
		transforms.clear();
		// Rows bound after this get a null image loader, and taps reach no one until a listener is
		// set again. No refresh is made here.
		callback = null;
		imageLoader = null;
	}

	// ---------------------------------------------------------------------------------------
	// settings

	public void setTopicItemListener(TopicAdapterCallback callback) {
		// One listener at a time: a later call replaces it, and null stops every report.
		this.callback = callback;
	}

	public void setItemListener(TopicAdapterCallback callback) {
		// Same as setTopicItemListener.
		setTopicItemListener(callback);
	}

	public void setOnItemClickListener(TopicAdapterCallback callback) {
		// Same as setTopicItemListener.
		setTopicItemListener(callback);
	}

	public void setAdapterCallback(TopicAdapterCallback callback) {
		// Same as setTopicItemListener.
		setTopicItemListener(callback);
	}

	public void setUIType(String uiType) {
		// Besides reaching each row, uiType is the type given with toggle reports.
		this.uiType = uiType;
	}

	public void setUiType(String uiType) {
		// Same as setUIType.
		setUIType(uiType);
	}

	public void setHomeUiType(String uiType) {
		// Same as setUIType.
		setUIType(uiType);
	}

	public void setReadFrom(String readFrom) {
		// Passed to every row at its next bind.
		this.readFrom = readFrom;
	}

	public void setSubscribeFrom(String subscribeFrom) {
		// Passed to every row at its next bind.
		this.subscribeFrom = subscribeFrom;
	}

	/** Rows of the signed-in user's own list show the pin and more controls. */
	public void setIsMe(boolean isMe) {
		this.isMe = isMe;
	}

	/** The hot term list shows the rank numbers. */
	public void setHotTerm(boolean hotTerm) {
		this.hotTerm = hotTerm;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	public void setPullEnable(boolean pullEnable) {
		this.pullEnable = pullEnable;
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
	}

	public void setOfflineEnable(boolean offlineEnable) {
		this.offlineEnable = offlineEnable;
	}

	public void setUnInterestReportEnable(boolean enable) {
		// Passed to every row at its next bind.
		this.unInterestReportEnable = enable;
	}

	public void setBindOnScrollStateIdle(boolean bindOnScrollStateIdle, String reason) {
		this.bindOnScrollStateIdle = bindOnScrollStateIdle;
		// The reason is only written to the debug log.
		Logger.debug(TAG, "setBindOnScrollStateIdle " + bindOnScrollStateIdle + ", from -> " + reason);
	}
}
