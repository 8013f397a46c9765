/*
 * Describes which sections a root header shows and in what order. It holds a master enable flag,
 * one enable flag for each section type code, a source label, and a map from position to section
 * type. Every setter returns this so that a config can be built in one chained expression. reset
 * returns all of this to the state of a fresh instance. getTypeViewOrders turns the position map
 * into a list of type codes sorted by position, ready to be walked top to bottom.
 */
package com.drarario.daily.ui.header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RootHeaderConfig implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as long as the class's fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = -3357785113391490051L;
	
	/**
	 * Section type codes, used as the values in mTypeViewOrders. The codes 1 to 17 are
	 * consecutive, and the topic title message code sits apart at 999.
	 */
	public static final int TYPE_VIEW_BANNER = 1;// banner
	public static final int TYPE_VIEW_HOTTEST_ACTIVES = 2;// 热门活动
	public static final int TYPE_VIEW_ACTIVE_INFOS = 3;// 活动简介
	public static final int TYPE_VIEW_HEADER_TOP = 4;// 置顶
	public static final int TYPE_VIEW_HEADER_H5_GAME = 5;// h5活动
	public static final int TYPE_VIEW_HEADER_FOLLOW = 6;// 关注
	public static final int TYPE_VIEW_HEADER_ACADEMY = 7;// 学院
	public static final int TYPE_VIEW_HEADER_ENTRANCE = 8;// 入口
	public static final int TYPE_VIEW_HEADER_FRESH_TOPIC = 9;// 新鲜事儿
	public static final int TYPE_VIEW_HEADER_FOCUS = 10;// 关注
	public static final int TYPE_VIEW_HEADER_RECOMMEND_ARTICLE_ENTRANCE = 11;// 推荐文章的入口
	public static final int TYPE_VIEW_BANNER_VERTICAL = 12;// banner 纵向的样式
	public static final int TYPE_VIEW_LIST_VERTICAL = 13;// list 纵向样式
	public static final int TYPE_VIEW_TOPIC_CATEGORY = 14;// 话题分类
	public static final int TYPE_VIEW_NEW_DYNAMIC_ROLL = 15;// 新的动态滚动
	public static final int TYPE_VIEW_HAVE_SUBSCRIBE_TOPIC = 16;// 已关注过的标签
	public static final int TYPE_VIEW_SEARCH_TOPIC_RESULT = 17;// 话题搜索结果显示
	
	public static final int TYPE_VIEW_HEADER_TOPIC_TITLE_MESSAGE = 999;// 话题简介
	
	/**
	 * Free-form source label; it starts empty and reset returns it to empty.
	 */
	private String mConfigFrom = "";
	
	/**
	 * Master switch. TransformItemRootHeaderView builds the header only when this is true,
	 * whatever the per-section flags say.
	 */
	private boolean mHeaderViewEnable = false;
	/**
	 * Maps a position to a section type code. Putting the same position twice keeps only the last
	 * type, while one type may appear at several positions.
	 */
	private HashMap<Integer, Integer> mTypeViewOrders = new HashMap<Integer, Integer>();
	
	/**
	 * Per-section switches, each paired with a chaining setter and an is-getter; all of them start
	 * false.
	 */
	private boolean mTypeViewBannerEnable = false;
	private boolean mTypeViewHottestActivesEnable = false;
	private boolean mTypeViewActiveInfoEnable = false;
	private boolean mTypeViewHeaderTopEnable = false;
	private boolean mTypeViewHeaderH5GameEnable = false;
	private boolean mTypeViewHeaderFollowEnable = false;
	private boolean mTypeViewHeaderAcademyEnable = false;
	private boolean mTypeViewHeaderEntranceEnable = false;
	private boolean mTypeViewHeaderFreshTopicEnable = false;
	private boolean mTypeViewHeaderFocusEnable = false;
	private boolean mTypeViewHeaderRecommendArticleEntranceEnable = false;
	private boolean mTypeViewBannerVerticalEnable = false;
	private boolean mTypeViewListVerticalEnable = false;
	private boolean mTypeViewTopicCategoryEnable = false;//话题分类
	private boolean mTypeViewNewDynamicRollEnable = false;
	private boolean mTypeViewHaveSubScribeTopicEnable = false;
	private boolean mTypeViewSearchTopicResultEnable = false;
	private boolean mTypeViewHeaderTopicTitleMessageEnable = false;	
	
	/**
	 * Sets every flag, including the master switch, back to false, empties the label and clears
	 * the order map, which matches a newly constructed config.
	 */
	public void reset() {
		mConfigFrom = "";
		mHeaderViewEnable = false;
		mTypeViewBannerEnable = false;
		mTypeViewBannerVerticalEnable = false;
		mTypeViewListVerticalEnable = false;
		mTypeViewTopicCategoryEnable = false;
		mTypeViewNewDynamicRollEnable = false;
		mTypeViewHottestActivesEnable = false;
		mTypeViewActiveInfoEnable = false;
		mTypeViewHeaderTopEnable = false;
		mTypeViewHeaderH5GameEnable = false;
		mTypeViewHeaderFollowEnable = false;
		mTypeViewHeaderAcademyEnable = false;
		mTypeViewHeaderEntranceEnable = false;
		mTypeViewHeaderRecommendArticleEntranceEnable = false;
		mTypeViewHeaderFreshTopicEnable = false;
		mTypeViewHeaderFocusEnable = false;
		mTypeViewHeaderTopicTitleMessageEnable = false;
		mTypeViewHaveSubScribeTopicEnable = false;
		mTypeViewSearchTopicResultEnable = false;
		mTypeViewOrders.clear();
	}
	
	/**
	 * Returns this for chaining, for example new
	 * RootHeaderConfig().setHeaderViewEnable(true).setTypeViewBannerEnable(true).putTypeViewOrder(0,
	 * TYPE_VIEW_BANNER).
	 */
	public RootHeaderConfig setConfigFrom(String configFrom) {
		mConfigFrom = configFrom;
		return this;
	}
	
	public String getConfigFrom() {
		return mConfigFrom;
	}

	/**
	 * Only this flag gates whether a header is built at all; the per-section flags below matter
	 * only once it is true.
	 */
	public RootHeaderConfig setHeaderViewEnable(boolean enable) {
		mHeaderViewEnable = enable;
		return this;
	}

	public boolean isHeaderViewEnable() {
		return mHeaderViewEnable;
	}

	public RootHeaderConfig setTypeViewBannerEnable(boolean enable) {
		mTypeViewBannerEnable = enable;
		return this;
	}

	public boolean isTypeViewBannerEnable() {
		return mTypeViewBannerEnable;
	}
	
	public RootHeaderConfig setTypeViewBannerVerticalEnable(boolean enable) {
		mTypeViewBannerVerticalEnable = enable;
		return this;
	}

	public boolean isTypeViewBannerVerticalEnable() {
		return mTypeViewBannerVerticalEnable;
	}
	
	public RootHeaderConfig setTypeViewListVerticalEnable(boolean enable) {
		mTypeViewListVerticalEnable = enable;
		return this;
	}

	public boolean isTypeViewListVerticalEnable() {
		return mTypeViewListVerticalEnable;
	}
	
	public RootHeaderConfig setTypeViewTopicCategoryEnable(boolean enable) {
		mTypeViewTopicCategoryEnable = enable;
		return this;
	}
	
	public boolean isTypeViewNewDynamicRollEnable() {
		return mTypeViewNewDynamicRollEnable;
	}
	
	public RootHeaderConfig setTypeViewNewDynamicRollEnable(boolean enable) {
		mTypeViewNewDynamicRollEnable = enable;
		return this;
	}

	public boolean isTypeViewTopicCategoryEnable() {
		return mTypeViewTopicCategoryEnable;
	}
	
	public RootHeaderConfig setTypeViewHottestActivesEnable(boolean enable) {
		mTypeViewHottestActivesEnable = enable;
		return this;
	}

	public boolean isTypeViewHottestActivesEnable() {
		return mTypeViewHottestActivesEnable;
	}

	public RootHeaderConfig setTypeViewActiveInfoEnable(boolean enable) {
		mTypeViewActiveInfoEnable = enable;
		return this;
	}

	public boolean isTypeViewActiveInfoEnable() {
		return mTypeViewActiveInfoEnable;
	}

	public boolean isTypeViewHeaderTopEnable() {
		return mTypeViewHeaderTopEnable;
	}

	public RootHeaderConfig setTypeViewHeaderTopEnable(boolean typeViewHeaderTopEnable) {
		this.mTypeViewHeaderTopEnable = typeViewHeaderTopEnable;
		return this;
	}

	public boolean isTypeViewHeaderH5GameEnable() {
		return mTypeViewHeaderH5GameEnable;
	}

	public RootHeaderConfig setTypeViewHeaderH5GameEnable(boolean typeViewHeaderH5GameEnable) {
		this.mTypeViewHeaderH5GameEnable = typeViewHeaderH5GameEnable;
		return this;
	}
	
	public boolean isTypeViewHeaderFollowEnable() {
		return mTypeViewHeaderFollowEnable;
	}

	public RootHeaderConfig setTypeViewHeaderFollowEnable(boolean typeViewHeaderFollowEnable) {
		this.mTypeViewHeaderFollowEnable = typeViewHeaderFollowEnable;
		return this;
	}

	public boolean isTypeViewHeaderAcademyEnable() {
		return mTypeViewHeaderAcademyEnable;
	}

	public RootHeaderConfig setTypeViewHeaderAcademyEnable(boolean typeViewHeaderAcademyEnable) {
		this.mTypeViewHeaderAcademyEnable = typeViewHeaderAcademyEnable;
		return this;
	}
	
	public boolean isTypeViewHeaderEntranceEnable() {
		return mTypeViewHeaderEntranceEnable;
	}

	public RootHeaderConfig setTypeViewHeaderEntranceEnable(boolean typeViewHeaderEntranceEnable) {
		this.mTypeViewHeaderEntranceEnable = typeViewHeaderEntranceEnable;
		return this;
	}
	
	public boolean isTypeViewHeaderRecommendArticleEntranceEnable() {
		return mTypeViewHeaderRecommendArticleEntranceEnable;
	}

	public RootHeaderConfig setTypeViewHeaderRecommendArticleEntranceEnable(boolean typeViewHeaderRecommendArticleEntranceEnable) {
		this.mTypeViewHeaderRecommendArticleEntranceEnable = typeViewHeaderRecommendArticleEntranceEnable;
		return this;
	}
	
	public boolean isTypeViewHeaderFreshTopicEnable() {
		return mTypeViewHeaderFreshTopicEnable;
	}

	public RootHeaderConfig setTypeViewHeaderFreshTopicEnable(boolean typeViewHeaderFreshTopicEnable) {
		this.mTypeViewHeaderFreshTopicEnable = typeViewHeaderFreshTopicEnable;
		return this;
	}

	public boolean isTypeViewHeaderFocusEnable() {
		return mTypeViewHeaderFocusEnable;
	}
	
	public RootHeaderConfig setTypeViewHeaderFocusEnable(boolean typeViewHeaderFocusEnable) {
		this.mTypeViewHeaderFocusEnable = typeViewHeaderFocusEnable;
		return this;
	}

	public boolean isTypeViewHeaderTopicTitleMessageEnable() {
		return mTypeViewHeaderTopicTitleMessageEnable;
	}
	
	public RootHeaderConfig setTypeViewHeaderTopicTitleMessageEnable(boolean typeViewHeaderTopicTitleMessageEnable) {
		this.mTypeViewHeaderTopicTitleMessageEnable = typeViewHeaderTopicTitleMessageEnable;
		return this;
	}
	
	public boolean isTypeViewHaveSubScribeTopicEnable() {
		return mTypeViewHaveSubScribeTopicEnable;
	}
	
	public RootHeaderConfig setTypeViewHaveSubScribeTopicEnable(boolean typeViewHaveSubScribeTopicEnable) {
		this.mTypeViewHaveSubScribeTopicEnable = typeViewHaveSubScribeTopicEnable;
		return this;
	}
	
	public boolean isTypeViewSearchTopicResultEnable() {
		return mTypeViewSearchTopicResultEnable;
	}
	
	public RootHeaderConfig setTypeViewSearchTopicResultEnable(boolean typeViewSearchTopicResultEnable) {
		this.mTypeViewSearchTopicResultEnable = typeViewSearchTopicResultEnable;
		return this;
	}
	
	/**
	 * The position is the key and typeView the value. Positions need not start at zero or be
	 * contiguous, since getTypeViewOrders uses only their relative order.
	 */
	public RootHeaderConfig putTypeViewOrder(int position, int typeView) {
		mTypeViewOrders.put(position, typeView);
		return this;
	}

	/**
	 * Returns a new list of type codes in ascending position order. For example, puts of (5, 4),
	 * (0, 1) and (2, 13) give [1, 13, 4]. An empty map gives an empty list, not null.
	 */
	public ArrayList<Integer> getTypeViewOrders() {
		ArrayList<Integer> orders = new ArrayList<Integer>();
		if (this.mTypeViewOrders != null && this.mTypeViewOrders.size() > 0) {
			ArrayList<Integer> positions = new ArrayList<Integer>();
			// Positions are copied into their own list so they can be sorted without touching the
			// map.
			positions.addAll(mTypeViewOrders.keySet());
			// Sorts the position keys in ascending order by subtracting one from the other.
			Collections.sort(positions, new Comparator<Integer>() {
				public int compare(Integer entry1, Integer entry2) {
					return entry1 - entry2;
				}
			});
			for (Integer position : positions) {
				// Each position comes from the map's key set and putTypeViewOrder stores only int
				// values, so the lookup finds a non-null value to unbox.
				int typeView = mTypeViewOrders.get(position);
				orders.add(typeView);
			}
		}
		return orders;
	}

}
