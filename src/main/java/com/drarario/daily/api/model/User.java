package com.drarario.daily.api.model;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String displayName;
	public String avatar;
	/** wechat, sina or qq */
	public String loginType;
	/** The session token, set by the client after login. */
	public String token;
	public Level level;
	public int exp;
	/** Experience that can still be exchanged. */
	public int rexp;
	public int coin;
	public int fansCnt;
	public int followCnt;
	public int followTagCnt;
	public int followUserCnt;
	public int likeCnt;
	public int postCnt;
	/** Days since the user joined. */
	public int registered;
	public int following;
	public int master;
	public int admin;

	public static class Level implements Serializable {

		private static final long serialVersionUID = 1L;

		public int level;
		/** Level needed to create posts. */
		public int levelLimit;
		/** Experience that completes this level. */
		public int nextExp;
	}

	public boolean isFollowing() {
		return following == 1;
	}

	public boolean isFollowed() {
		return following == 1;
	}

	public boolean isMaster() {
		return master == 1;
	}

	public boolean isAdmin() {
		return admin == 1;
	}

	public int getLevel() {
		return level == null ? 0 : level.level;
	}

	public int getLevelValue() {
		return getLevel();
	}

	public int getFansCount() {
		return fansCnt;
	}

	public int getFollowCount() {
		return followCnt;
	}

	/** "exp/nextExp", e.g. "35/100". */
	public String getExperienceText() {
		return exp + "/" + (level == null ? 0 : level.nextExp);
	}

	public boolean canExchangeExp() {
		return rexp > 0;
	}

	public boolean canShowCoin() {
		return coin > 0;
	}
}
