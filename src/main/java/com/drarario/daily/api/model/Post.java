/*
 * Models a feed post as a Serializable set of public fields plus read-only helpers. The helpers
 * turn 0/1 int flags into booleans, test the type string against fixed literals, and check strings
 * and lists through TextUtils, so null and empty count alike. Several getters return the same
 * field under different names: expireTime backs three of them and authorLevel four. MetaExtra
 * holds nested extra data with the same null-or-empty checks.
 */
package com.drarario.daily.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A feed post as the server sends it, plus a few fields the client fills in (dateMills,
 * dateTimeLabel, htmlTitle, isStickTop). Flags are 0/1 ints; only 1 counts as set.
 */
public class Post implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	/** article, photo, album, video, music, gif, tiezi0/1/2/N, or a client row type. */
	public String type;
	public String title;
	public String htmlTitle;
	public String excerpt;
	public String shareExcerpt;
	public String url;
	public String shareUrl;
	public String link;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String date;
	public long dateMills;
	public String dateTimeLabel;

	public String image;
	public String image2X1;
	public String image4X3;
	public String imageSmall;
	public String imageMedium;
	public int imageWidth;
	public int imageHeight;

	public long authorId;
	public String authorName;
	public String authorAvatar;
	public int authorLevel;
	public User user;

	public long tagId;
	public String tagName;
	public String tagCover;
	public int tagFollow;
	public long referTagId;
	public Topic topicAttach;
	public Active active;

	public int likeCnt;
	public int commentCnt;
	public int readCnt;
	public int upCnt;
	public int liked;
	public int isUp;
	public int canShare;
	public int banner;
	public String tactics;
	public String videofrom;
	public String videolink;
	/** Expire moment in milliseconds, 0 when the post never expires. */
	public long expireTime;
	public boolean isStickTop;

	public MetaExtra metaExtra;

	/**
	 * Must stay Serializable: a Post holding a MetaExtra that isn't would fail Java serialization
	 * with NotSerializableException.
	 */
	public static class MetaExtra implements Serializable {

		private static final long serialVersionUID = 1L;

		public String type;
		public String subType;
		public ArrayList<String> images;
		public String frame;
		public String directUrl;
		public String duration;

		/**
		 * TextUtils.isEmpty treats null and "" alike, so both give false here and in the other
		 * has-checks.
		 */
		public boolean hasType() {
			return !TextUtils.isEmpty(type);
		}

		public boolean hasSubType() {
			return !TextUtils.isEmpty(subType);
		}

		public String getSubType() {
			return subType;
		}

		public boolean hasImages() {
			return images != null && !images.isEmpty();
		}

		public boolean hasFrame() {
			return !TextUtils.isEmpty(frame);
		}

		public boolean hasDirectUrl() {
			return !TextUtils.isEmpty(directUrl);
		}

		public boolean isDirectLink() {
			return hasDirectUrl();
		}

		public boolean isDirectUrlValid() {
			return hasDirectUrl() && directUrl.startsWith("http");
		}
	}

	/**
	 * Only exactly 1 counts; 0, 2 or -1 all give false, as in the other flag checks.
	 */
	public boolean isLiked() {
		return liked == 1;
	}

	public boolean isPraised() {
		return isUp == 1;
	}

	public boolean isTagFollowed() {
		return tagFollow == 1;
	}

	public boolean isStickTop() {
		return isStickTop;
	}

	public boolean hasActive() {
		return active != null;
	}

	public boolean hasBanner() {
		return banner == 1;
	}

	public boolean hasLink() {
		return !TextUtils.isEmpty(link);
	}

	public String getLink() {
		return link;
	}

	public String getUrl() {
		return url;
	}

	public String getVideoUrl() {
		return videolink;
	}

	public boolean isShareEnabled() {
		return canShare == 1;
	}

	public boolean isShareLinkEnabled() {
		return !TextUtils.isEmpty(shareUrl);
	}

	public long getExpireTime() {
		return expireTime;
	}

	public long expireTime() {
		return expireTime;
	}

	public long getDismissExpire() {
		return expireTime;
	}

	public boolean isExpired() {
		// A value of 0 or below never expires; otherwise the post counts as expired once the clock
		// reaches expireTime, e.g. expireTime 1000 is expired at 1000 and after, not at 999.
		return expireTime > 0 && System.currentTimeMillis() >= expireTime;
	}

	public int getAuthorLevel() {
		return authorLevel;
	}

	public int authorLevel() {
		return authorLevel;
	}

	public int getUserLevel() {
		return authorLevel;
	}

	public int userLevel() {
		return authorLevel;
	}

	public boolean isArticle() {
		// The literal comes first so a null type gives false instead of throwing.
		return "article".equals(type);
	}

	public boolean isMusic() {
		return "music".equals(type);
	}

	/** 爆照: a photo published from the camera. */
	public boolean isShoot() {
		return "photo".equals(type);
	}

	/** 帖子: community posts, typed tiezi0, tiezi1, tiezi2 or tieziN by image count. */
	public boolean isCommunityPost() {
		// Null-safe prefix test, so "tiezi0" and "tieziN" both match; "Tiezi1" doesn't, since
		// startsWith is case-sensitive.
		return type != null && type.startsWith("tiezi");
	}

	/** 图集 */
	public boolean isGallery() {
		return "album".equals(type);
	}

	public boolean isVideo() {
		return "video".equals(type);
	}

	public boolean isGif() {
		return "gif".equals(type);
	}

	/** Posts written by a user in the community. */
	public boolean isUserPost() {
		return isCommunityPost();
	}

	/** Photos users publish from the camera. */
	public boolean isUserRepost() {
		return isShoot();
	}

	public boolean isNormalPost() {
		// Any non-video type counts as normal, including a null or unknown type.
		return !isVideo();
	}

	public boolean isVideoPost() {
		return isVideo();
	}
}
