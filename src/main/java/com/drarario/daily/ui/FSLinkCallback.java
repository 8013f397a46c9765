/*
 * Gson-mapped payload for an action on a comment: the action name, comment and post ids, vote
 * state and count, the reply target, and a list of large images with a selected index. Field names
 * differ from the JSON keys, which come from @SerializedName.
 */
package com.drarario.daily.ui;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FSLinkCallback implements Serializable {

	private static final long serialVersionUID = 571016876720818521L;

	@SerializedName("action")
	public String action;

	@SerializedName("comment_id")
	public long commentId;

	@SerializedName("is_up")
	public int isUp;

	@SerializedName("ups")
	public int upCnt;

	@SerializedName("to_uid")
	public long replyToUid;

	@SerializedName("to_name")
	public String replyToName;

	@SerializedName("to_content")
	public String replyToContent;

	@SerializedName("post_id")
	public long postId;

	@SerializedName("list")
	public ArrayList<String> commentImagesLarge;

	@SerializedName("index")
	public int commentImageIndex;

	public boolean isUpvoted() {
		// Only 1 counts as upvoted; 0, a missing key (which leaves the default 0) or any other
		// number reads as not upvoted.
		return 1 == isUp;
	}
}
