/*
 * Moves cached data from a legacy layout into the format PostCacheManager uses. The legacy tag
 * list is rewrapped and saved under "HOME", and the old tags.ser is renamed. Each posts_<id>.ser
 * file has its posts converted to Transforms, stored under a key built from "HOME" or "RIGHT", and
 * is then renamed. Finally, every cache file ending in ".offline.deprecated" is deleted. In debug
 * builds, progress goes to the config manager's log.
 */
package com.drarario.daily.ui;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.util.FileUtils;
import com.drarario.daily.util.Logger;

import java.io.File;

public class UpgradeHelper {

	public static final String TAG = "UpgradeManager";

	public static final void runUpgrade() {
		AppConfigManager mConfigManager = AppConfigManager.getInstance();
		PostCacheManager mCacheManager = PostCacheManager.getInstance();
		if (AppConfig.DEBUG) {
			mConfigManager.log(TAG + " Upgrade Begin: " + "\n");
		}
		// upgrade app cache
		String appCacheRoot = AppContextHolder.getContext().getFilesDir().getAbsolutePath();
		Tags tags = mConfigManager.getLegacyTags();
		if (tags != null) {
			Tags newTags = new Tags();
			// Each old tag becomes a parent with the same id and name whose child list holds only
			// the original; for example, tag 12 becomes a parent 12 containing [12].
			for (Tag tag : tags) {
				Tag rTag = new Tag();
				rTag.tagId = tag.tagId;
				rTag.tagName = tag.tagName;
				rTag.tags = new Tags();
				rTag.tags.add(tag);
				newTags.add(rTag);
			}
			mCacheManager.saveTags("HOME", newTags);
			if (AppConfig.DEBUG) {
				Logger.debug(TAG, "旧版tags: " + (tags != null ? tags.toString() : "NULL"));
				Tags compatTags = mCacheManager.readTags("HOME");
				Logger.debug(TAG, "兼容新版tags: " + (compatTags != null ? compatTags.toString() : "NULL"));
			}
			String cacheFilePath = appCacheRoot + File.separator + "tags.ser";
			// Renaming gives the file the suffix that the deletion pass below matches.
			FileUtils.renameFile(cacheFilePath, cacheFilePath + ".offline.deprecated");
		}
		final File[] cacheFiles = mConfigManager.listCacheFiles();
		if ((cacheFiles != null && cacheFiles.length > 0)) {
			for (File cacheFile : cacheFiles) {
				if (cacheFile != null && cacheFile.exists()) {
					String cfName = cacheFile.getName();
					String cfPath = cacheFile.getAbsolutePath();
					if (cfName.startsWith("posts_") && cfName.endsWith(".ser")) {
						// The id is the text between the prefix and suffix, so posts_30.ser gives
						// 30; a non-numeric middle makes parseLong throw NumberFormatException,
						// which ends the whole upgrade.
						long tagId = Long.parseLong(cfName.replace("posts_", "").replace(".ser", ""));
						Tag tag = new Tag();
						tag.tagId = tagId;
						tag.tagName = "" + tagId;
						String tagKey = "HOME";
						// Ids 8, 30 and -8 are stored under "RIGHT"; every other id goes under
						// "HOME".
						boolean isTagMine = (8L == tagId || 30L == tagId)
								|| (-8 == tagId);
						if (isTagMine) {
							tagKey = "RIGHT";
						}
						// When no posts are found, nothing is stored, but the file is still
						// renamed below.
						Posts posts = mCacheManager.getPosts(tagId);
						if (posts != null) {
							Transforms trans = TransformBuilder.postsToTransformsDefault(posts);
							String cKey = AppNavigator.buildTagKey(tagKey, tag, null);
							mCacheManager.put(cKey, trans).save(cKey);
						}
						FileUtils.renameFile(cfPath, cfPath + ".offline.deprecated");
					}
				}
			}
			if (AppConfig.DEBUG) {
				mConfigManager.log(TAG + " Upgrade Mark Deprecated: " + "\n");
			}
			// The list is read again so that the renamed names are seen. This pass runs only when
			// the first listing was non-empty, and the result of delete is ignored.
			File[] deprecatedFiles = mConfigManager.listCacheFiles();
			if (deprecatedFiles != null) {
				for (File deprecatedFile : deprecatedFiles) {
					if (deprecatedFile != null && deprecatedFile.exists()
							&& deprecatedFile.getName().endsWith(".offline.deprecated")) {
						deprecatedFile.delete();
					}
				}
			}
			if (AppConfig.DEBUG) {
				mConfigManager.log(TAG + " Upgrade End: " + "\n");
			}
		}
	}
}
