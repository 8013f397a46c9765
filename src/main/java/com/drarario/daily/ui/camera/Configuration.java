/*
 * Holds the settings passed into a camera and publish flow: where the request came from, which
 * screen to return to, and the ids of the active, topic and post that a result belongs to.
 * Instances are made only through the nested Builder, which collects values with chained setters
 * and copies them into a new object in build(). The object and its Builder are Serializable and
 * contain only primitives and a String. After building, only the topic and post ids can still
 * change, through their setters. toString renders every field as a multi-line block for logging.
 */
package com.drarario.daily.ui.camera;

import com.drarario.daily.FSMain;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.active.ActiveDetailFragment;
import com.drarario.daily.ui.settings.SettingsFragment;
import com.drarario.daily.ui.topic.TopicFragment;
import com.drarario.daily.ui.user.AcademyFragment;
import com.drarario.daily.ui.user.UserAccountFragment;

import java.io.Serializable;

public final class Configuration implements Serializable {

	final boolean mBackHome;
	final boolean mBackXueyuan;
	final boolean mBackTopicDetail;
	final int mCameraRequestFrom;
	final long mActiveId;
	/**
	 * Unlike the fields above, the two release ids are not final, so setReleaseToTopicId and
	 * setReleaseToPostId can change them after build().
	 */
	long mReleaseToTopicId;
	long mReleaseToPostId;
	private String mTargetUIBack;

	/**
	 * Copies every builder field once, so changing the Builder afterwards does not affect this
	 * instance. Values never set on the builder keep its defaults: false flags, FROM_NORMAL, zero
	 * ids and a null targetUIBack.
	 */
	private Configuration(Builder builder) {
		mBackHome = builder.backHome;
		mBackXueyuan = builder.backXueyuan;
		mBackTopicDetail = builder.backTopicDetail;
		mTargetUIBack = builder.targetUIBack;
		mCameraRequestFrom = builder.cameraFrom;
		mActiveId = builder.activeid;
		mReleaseToTopicId = builder.topicid;
		mReleaseToPostId = builder.postid;
	}

	public boolean isBackHome() {
		return mBackHome;
	}

	public boolean isBackXueyuan() {
		return mBackXueyuan;
	}
	
	public boolean isBackTopicDetail() {
		return mBackTopicDetail;
	}
	
	public int getCameraRequestFrom() {
		return mCameraRequestFrom;
	}
	
	public long getActiveId() {
		return mActiveId;
	}
	
	public long getReleaseToTopicId() {
		return mReleaseToTopicId;
	}

	public void setReleaseToTopicId(long mReleaseToTopicId) {
		this.mReleaseToTopicId = mReleaseToTopicId;
	}

	public long getReleaseToPostId() {
		return mReleaseToPostId;
	}

	public void setReleaseToPostId(long mReleaseToPostId) {
		this.mReleaseToPostId = mReleaseToPostId;
	}
	public String getTargetUIBack() {
		return mTargetUIBack;
	}
	/**
	 * Each holds the simple class name of a screen, computed once when this class initialises, so
	 * renaming one of those classes changes the string.
	 */
	public static final String UIFSMain = FSMain.class.getSimpleName();
	public static final String UIMainFragment = MainFragment.class.getSimpleName();
	public static final String UIXueyuanFragment = AcademyFragment.class.getSimpleName();
	public static final String UITopicDetailFragment = TopicFragment.class.getSimpleName();
	public static final String UIActiveDetailFragment = ActiveDetailFragment.class.getSimpleName();
	public static final String UISettingsFragment = SettingsFragment.class.getSimpleName();
	public static final String UIUserAccountFragment = UserAccountFragment.class.getSimpleName();
	
	/**
	 * Codes for mCameraRequestFrom. Any other int is still accepted by the Builder, and toString
	 * prints it as FROM_NORMAL.
	 */
	public static final int FROM_NORMAL = 0;
	public static final int FROM_ACTIVE = 1;
	public static final int FROM_IMAGES = 2;
	public static final int FROM_USER_AVATAR = 3;
	public static final int FROM_COMMENT_IMAGES = 4;
	
	/**
	 * Every setter returns this so calls can be chained, and build() can be called more than once,
	 * each time producing a separate Configuration from the current values.
	 */
	public static class Builder implements Serializable {
		private boolean backHome = false;
		private boolean backXueyuan = false;
		private boolean backTopicDetail = false;
		private String targetUIBack;
		private int cameraFrom = FROM_NORMAL;
		private long activeid = 0;
		private long topicid = 0;
		private long postid = 0;

		public Builder setBackHome(boolean backToMain) {
			this.backHome = backToMain;
			return this;
		}
		
		public Builder setBackXueyuan(boolean backToXueyuan) {
			this.backXueyuan = backToXueyuan;
			return this;
		}
		
		public Builder setBackTopicDetail(boolean backTopicDetail) {
			this.backTopicDetail = backTopicDetail;
			return this;
		}
		
		public Builder setCameraFrom(int cameraFrom) {
			this.cameraFrom = cameraFrom;
			return this;
		}
		
		public Builder setActiveId(long activeid) {
			this.activeid = activeid;
			return this;
		}
		
		public Builder setTopicId(long topicid) {
			this.topicid = topicid;
			return this;
		}
		
		public Builder setPostId(long postid) {
			this.postid = postid;
			return this;
		}
		
		public Builder setTargetUIBack(String uiback) {
			this.targetUIBack = uiback;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
	
	@Override
	public String toString() {
		// The initial value covers codes outside the five constants: for example, a cameraFrom of
		// 7 hits the default branch and prints "cameraFrom = FROM_NORMAL".
		String strFrom = "FROM_NORMAL";
		switch (getCameraRequestFrom()) {
			case FROM_NORMAL:
				strFrom = "FROM_NORMAL";
				break;

			case FROM_ACTIVE:
				strFrom = "FROM_ACTIVE";
				break;

			case FROM_IMAGES:
				strFrom = "FROM_IMAGES";
				break;

			case FROM_USER_AVATAR:
				strFrom = "FROM_USER_AVATAR";
				break;

			case FROM_COMMENT_IMAGES:
				strFrom = "FROM_COMMENT_IMAGES";
				break;
	
			default:
				break;
		}
		
		StringBuilder sb = new StringBuilder();
		// The leading newline makes the block start on its own line when it is appended to a log
		// message.
		sb.append("\n");
		sb.append("=================================================").append("\n");
		sb.append("backHome = " + isBackHome()).append("\n");
		sb.append("backXueyuan = " + isBackXueyuan()).append("\n");
		sb.append("backTopicDetail = " + isBackTopicDetail()).append("\n");
		sb.append("activeid = " + getActiveId()).append("\n");
		sb.append("releaseToTopicId = " + getReleaseToTopicId()).append("\n");
		sb.append("releaseToPostId = " + getReleaseToPostId()).append("\n");
		sb.append("cameraFrom = " + strFrom).append("\n");
		sb.append("targetUIBack = " + getTargetUIBack()).append("\n");
		sb.append("=================================================").append("\n");
		return sb.toString();
	}
}
