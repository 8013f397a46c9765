package com.drarario.daily.ui.home;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.api.model.NewsEntity;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.logic.cache.PostCacheManager;

import java.util.ArrayList;

/**
 * The news: the posts that the home feed's first tab ("推荐", tag -100, which HomeFragment puts
 * first) last kept in the offline cache. Read on the calling thread; empty when nothing was kept.
 */
public class NewsRepository {

	public static ArrayList<NewsEntity> getNewsList() {
		Tag recommend = new Tag();
		recommend.tagId = -100;
		ArrayList<NewsEntity> news = new ArrayList<NewsEntity>();
		Transforms transforms = PostCacheManager.getInstance().getCachedTransforms(AppNavigator.buildTagKey("HOME", recommend, null));
		if (transforms != null) {
			for (Transform transform : transforms) {
				if (transform.post != null) {
					news.add(new NewsEntity(transform.post));
				}
			}
		}
		return news;
	}
}
