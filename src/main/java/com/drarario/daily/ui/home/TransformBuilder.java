/*
 * Converts API post results, grouped post results and server-sent insert items into one flat
 * Transforms list for the home adapters. Posts and topics are wrapped in Transform objects after
 * their type strings are rewritten from metadata. Group data adds one header per group, plus
 * per-group color names and bottom spacing. Insert items are converted to typed objects and
 * spliced in at their server positions. Merging runs last, after the main list is built, because
 * insert positions count the items already in it, optionally shifted past pinned posts.
 */
package com.drarario.daily.ui.home;

import android.text.TextUtils;

import com.drarario.daily.api.model.InsertAd;
import com.drarario.daily.api.model.InsertAdvertisements;
import com.drarario.daily.api.model.InsertRecommendTopic;
import com.drarario.daily.api.model.InsertTransform;
import com.drarario.daily.api.model.InsertTransforms;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostGroup;
import com.drarario.daily.api.model.PostGroupsResult;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.logic.ads.NativeAdManager;
import com.drarario.daily.util.Logger;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;

/**
 * 首页内容在显示时存在多种不同的显示模式, 每种显示模式的数据类型个数也不相同, 为了数据格式一致,
 * 方便进行adapter适配器的 设置数据return一个统一的对象类型, 为各种不同模式的内容数据提供一个具有统一数据格式的
 */
public class TransformBuilder {
	private static final String TAG = TransformBuilder.class.getSimpleName();

	/** ui显示模式 */
	public static final int MODE_WRAP = 0x00;
	/**
	 * The mode only selects the type name written to the debug log in wrapPost; the Transform
	 * built is the same in both modes.
	 */
	public static final int MODE_HISTORY = 0x01;

	/**
	 * 生成UI所有需要的数据对象
	 * 
	 * @param result
	 *            原始数据
	 * @param isJustOne
	 *            是否合并插入对象
	 * @return 统一数据格式
	 */
	public static Transforms groupsToTransforms(PostGroupsResult result, boolean isJustOne) {
		// Group results are merged without the pinned-post offset, because supportTopTop is passed
		// as false.
		return buildGroupTransforms(result, isJustOne, false);
	}

	/**
	 * Insert items are merged only when isJustOne is true and the result carries some;
	 * supportTopTop decides whether pinned posts shift their positions.
	 */
	public static Transforms resultToTransforms(PostsResult result, boolean isJustOne, boolean supportTopTop, int mode) {
		Transforms transforms = new Transforms();
		transforms = buildTransforms(result.data.posts, false, mode);

		// add insert tag item
		Logger.debug(TAG, "是否允许显示插入类型的异形: " + isJustOne);
		if (isJustOne) {
			if (result.hasInsertTransforms()) {
				transforms = mergeInsertTransforms(transforms, result.data.insertTransforms, supportTopTop);
			}
		}
		return transforms;
	}

	public static Transforms postsToTransforms(Posts posts, boolean isStickTop) {
		return buildTransforms(posts, isStickTop, MODE_WRAP);
	}

	public static Transforms postsToTransformsDefault(Posts posts) {
		return buildTransforms(posts, false, MODE_WRAP);
	}

	private static Transforms buildTransforms(Posts posts, boolean isStickTop, int mode) {
		Transforms result = new Transforms();
		if (posts != null) {
			Transform transform = null;
			for (Post post : posts) {
				if (post == null) {
					continue;
				}

				transform = wrapPost(post, mode);
				// buildTransforms skips null posts, so transform.post is set here, and every
				// wrapped post gets the same isStickTop value.
				transform.post.isStickTop = isStickTop;
				result.add(transform);
			}
		}
		return result;
	}

	public static Transform wrapPost(Post post, int mode) {
		Transform transform = new Transform();
		if (post != null) {

			// Type precedence is subtype over metaExtra type over the post's own type. Example:
			// own type a, meta type b and subtype c give c; with no subtype the result is b.
			if (post.metaExtra != null) {
				if (post.metaExtra.hasType()) {
					Logger.debug(TAG, "meta extra type -> " + post.metaExtra.type);
					post.type = post.metaExtra.type;
					if (post.metaExtra.hasSubType()) {
						post.type = post.metaExtra.getSubType();
					}
				}
			}

			String uiTypeName = "UI_TYPE_WRAP";
			switch (mode) {
				case MODE_HISTORY:
					uiTypeName = "UI_TYPE_HISTORY";
					break;
			}
			Logger.debug(TAG, "adapter type: " + uiTypeName + " -> " + post.type);

			// For a null post, a Transform with no post is returned.
			transform.post = post;
		}
		return transform;
	}

	private static Transform wrapTopic(Topic topic, String type) {
		Transform transform = new Transform();
		if (topic != null && !TextUtils.isEmpty(type)) {
			Logger.debug(TAG, "topic item type -> " + type);

			// Later rules overwrite earlier ones: a topic with groupType 1 ends as
			// item_with_group_recommend even if it has a group, while other positive groupType
			// values keep the earlier result. An empty type leaves transform.topic null.
			topic.type = type;
			if (topic.hasGroup()) {
				topic.type = "item_with_group";
			}
			if (topic.groupType > 0) {
				if (1 == topic.groupType) {
					topic.type = "item_with_group_recommend";
				}
			}

			transform.topic = topic;
		}
		return transform;
	}

	private static Transforms buildGroupTransforms(PostGroupsResult result, boolean isJustOne, boolean supportTopTop) {
		Transforms transforms = new Transforms();

		PostsResult postsResult = new PostsResult();
		postsResult.respCode = result.respCode;
		postsResult.message = result.message;

		PostsResult.PostsData postData = (new PostsResult()).new PostsData();
		postData.cursor = result.data.cursor;
		postData.posts = new Posts();

		// Advances only for non-null groups, so consecutive visible groups get consecutive color
		// indices.
		int colorGroupIndex = 0;
		String groupBorderColorName;
		String groupBackgroundColorName;
		for (PostGroup group : result.data.groups) {
			if (group == null) {
				continue;
			}

			groupBorderColorName = GroupColors.borderColorName(colorGroupIndex);
			groupBackgroundColorName = GroupColors.backgroundColorName(colorGroupIndex);

			// append group struct
			if (group.topic != null) {
				// The header gets both the border and the background color name, and never bottom
				// spacing.
				Transform tInfoTransform = wrapTopic(group.topic, "topic_sticky_head");
				tInfoTransform.itemBorderColorName = groupBorderColorName;
				tInfoTransform.itemBackgroundColorName = groupBackgroundColorName;

				tInfoTransform.itemViewSpaceBottomEnable = false;
				transforms.add(tInfoTransform);
			}

			// append group content
			Transforms groupPosts = buildTransforms(group.posts, false, MODE_WRAP);
			int groupPostCount = groupPosts.size();
			if (groupPosts != null) {
				int j = 0;
				for (Transform transform : groupPosts) {
					transform.itemBorderColorName = groupBorderColorName;
					// Only the last post of a group gets bottom spacing; for example, three posts
					// give false, false, true. Posts get the border color but no background color
					// name.
					transform.itemViewSpaceBottomEnable = ((j == (groupPostCount-1)));
					j++;
				}
			}
			transforms.addAll(groupPosts);

			colorGroupIndex++;
		}

		// add insert tag item
		if (isJustOne) {
			if (result.hasInsertTransforms()) {
				transforms = mergeInsertTransforms(transforms, result.data.insertTransforms, supportTopTop);
			}
		}

		return transforms;
	}

	// 包装异形对象
	private static Transforms wrapInsertTransforms(InsertTransforms insertTransforms) {
		Transforms result = new Transforms();

		if (insertTransforms != null) {
			Transform transform;
			for (InsertTransform insertTransform : insertTransforms) {
				if (insertTransform == null) {
					continue;
				}

				transform = wrapInsertTransform(insertTransform);
				result.add(transform);
			}
		}
		return result;
	}

	// 包装异形对象
	private static Transform wrapInsertTransform(InsertTransform insertAd1) {
		Transform transform = new Transform();

		if (insertAd1 != null) {
			InsertTransform insertAd2 = null;

			boolean insertTopic = false;
			boolean insertAdSmall = false;
			boolean insertAdLarge = false;
			boolean isGuangdiantongAd = false;

			// Type matching ignores case. An unrecognised type passes through as the original
			// InsertTransform, unchanged.
			if ("module_recommend_tag".equalsIgnoreCase(insertAd1.type)) {
				insertTopic = true;
			} else if ("module_ad_small".equalsIgnoreCase(insertAd1.type)) {
				insertAdSmall = true;
			} else if ("module_ad_large".equalsIgnoreCase(insertAd1.type)) {
				insertAdLarge = true;
			} else if ("module_ad_guangdiantong".equalsIgnoreCase(insertAd1.type)) {
				isGuangdiantongAd = true;
			}

			Gson gson = new Gson();
			if (insertTopic) {
				InsertRecommendTopic insertAd = new InsertRecommendTopic();
				insertAd.position = insertAd1.position;
				insertAd.type = insertAd1.type;
				insertAd.title = insertAd1.title;
				// Serializing the objects to JSON and parsing them again turns the loosely typed
				// payload into a typed Topics list.
				insertAd.topics = gson.fromJson(gson.toJson(insertAd1.objects), Topics.class);

				insertAd2 = insertAd;
			} else if (insertAdSmall || insertAdLarge) {
				InsertAd insertAd = new InsertAd();
				insertAd.position = insertAd1.position;
				insertAd.type = insertAd1.type;

				InsertAdvertisements insertAdvertisements = gson.fromJson(gson.toJson(insertAd1.objects), InsertAdvertisements.class);
				if (insertAdvertisements == null || insertAdvertisements.isEmpty()) {
					insertAd.advertisement = null;
				} else {
					// Only the first advertisement is kept; an empty or missing list leaves
					// advertisement null.
					insertAd.advertisement = insertAdvertisements.get(0);
				}

				insertAd2 = insertAd;
			} else if (isGuangdiantongAd) {
				InsertAd insertAd = new InsertAd();
				insertAd.position = insertAd1.position;
				insertAd.type = insertAd1.type;

				// Takes one ad from NativeAdManager; if none is available, insertTransform stays
				// null for this item.
				if ((insertAd.advertisementNativeAd = NativeAdManager.getInstance().obtainAd()) != null) {
					insertAd2 = insertAd;
				} else {
					insertAd2 = null;
				}
			} else {
				insertAd2 = insertAd1;
			}
			transform.insertTransform = insertAd2;
		}
		return transform;
	}

	/** 排序并计算插入数据添加的位置, 并插入对象 */
	private static Transforms mergeInsertTransforms(Transforms transforms, InsertTransforms insertTransforms, boolean supportTopTop) {
		Transforms datas = transforms;

		// Sorts the caller's list in place, largest position first, so each insertion leaves the
		// earlier slots still to be filled unshifted. Example: positions 3 and 1 into five items
		// insert at index 3 first and then at index 1, so each lands after that many original
		// items.
		Collections.sort(insertTransforms, new Comparator<InsertTransform>() {
			@Override
			public int compare(InsertTransform lhs, InsertTransform rhs) {
				return (rhs.position - lhs.position);
			}
		});

		int topCount = 0;
		if (supportTopTop) {
			// Example: with two pinned posts, an insert at position 0 goes to index 2, right after
			// them.
			topCount = countStickTop(datas);
		}

		Transforms insertDatas = wrapInsertTransforms(insertTransforms);
		for (Transform transform : insertDatas) {
			// An index equal to the current size appends at the end, and anything larger is
			// dropped. Items without an insert object are dropped too.
			if (transform.hasInsertTransform() && transform.insertTransform.position + topCount <= datas.size()) {
				datas.add(transform.insertTransform.position + topCount, transform);
			}
		}
		return datas;
	}

	// 计算置顶push的个数
	private static int countStickTop(Transforms goneDatas) {
		int topCount = 0;
		if (goneDatas != null) {
			for (Transform transform : goneDatas) {
				if (transform == null || !transform.hasPost()) {
					continue;
				}

				// Counts matching posts anywhere in the list, not only in a leading run, and
				// compares the types ignoring case.
				if ("push_remind".equalsIgnoreCase(transform.post.type) || "top_post".equalsIgnoreCase(transform.post.type)) {
					topCount++;
				}
			}
		}
		return topCount;
	}

}
