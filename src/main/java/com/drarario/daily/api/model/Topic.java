/*
 * Models a tag, tag group or academy channel as Serializable public fields with boolean views of
 * its 0/1 flags. Many methods read the same field under different names: following, group and
 * updatedNums each back several. The two toggle methods are the only ones that write, and each
 * flips its flag between 0 and 1.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A tag ("话题"), a tag group (special topic) or an academy channel. Flags are 0/1 ints; only 1
 * counts as set. type, htmlName and selected are filled in by the client.
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String name;
	public String htmlName;
	public String desc;
	public String cover;
	public String bigCover;
	public String bg;
	public String actor;
	public String link;
	public String reason;
	public String board;
	public String topicShareUrl;
	public String type;
	public String textMarginLeft;
	public String textMarginRight;
	public int following;
	public int followCnt;
	public int count;
	public int ranking;
	/** 1 when this entry is a tag group. */
	public int group;
	/** 1 marks a recommended group. */
	public int groupType;
	public int levelLimit;
	public int locked;
	public int selected;
	public int canShare;
	public int createPostLevel;
	public int ugc;
	public int push;
	public int defaultPush;
	public int zhiding;
	public int xueyuan;
	public String updateTime;
	public String updateTitle;
	public int updatedNums;

	public boolean isFollowed() {
		return following == 1;
	}

	public boolean isFollowing() {
		return following == 1;
	}

	public boolean isSubscribed() {
		return following == 1;
	}

	public boolean isFocused() {
		return following == 1;
	}

	public boolean isSelected() {
		return selected == 1;
	}

	public void toggleSelected() {
		// Any value other than 1 reads as unselected, so a stored 2 toggles to 1, not 0.
		selected = isSelected() ? 0 : 1;
	}

	public boolean hasGroup() {
		return group == 1;
	}

	public boolean isGroup() {
		return group == 1;
	}

	public boolean isGroupItem() {
		return group == 1;
	}

	public boolean isSpecialTopic() {
		return group == 1;
	}

	public boolean hasLevelLimit() {
		// Any positive level counts as a limit; 0 or a negative value means none.
		return levelLimit > 0;
	}

	public boolean isLocked() {
		return locked == 1;
	}

	public boolean isShareable() {
		return canShare == 1;
	}

	/** UGC tags are community boards. */
	public boolean isCommunity() {
		return ugc == 1;
	}

	public boolean isPushOn() {
		return push == 1;
	}

	public boolean isDefaultPushOn() {
		return defaultPush == 1;
	}

	public boolean isRemindClosed() {
		// Exactly the negation of isPushOn: 0, 2 or -1 all read as closed.
		return push != 1;
	}

	public boolean hasUpdate() {
		// Any positive updatedNums counts; hasRedRemind gives the same answer.
		return updatedNums > 0;
	}

	public boolean hasRedRemind() {
		return updatedNums > 0;
	}

	public boolean isZhiDing() {
		return zhiding == 1;
	}

	public boolean isXueyuanTopic() {
		return xueyuan == 1;
	}

	public void toggleFollowState() {
		// As with toggleSelected, a stored value other than 0 or 1 becomes 1.
		following = isFollowed() ? 0 : 1;
	}

	public int getPostCount() {
		return count;
	}

	public String getBoardText() {
		// Never null: a missing board becomes "", so the result needs no null check.
		return board == null ? "" : board;
	}
}
