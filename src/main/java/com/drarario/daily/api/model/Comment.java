/*
 * A comment on a post as read from JSON, with its author, images and like state. isLiked is true
 * only when isUp is exactly 1, so a missing field or any other value reads as not liked.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public long userId;
	public long authorId;
	public String authorName;
	public String authorAtatar;
	public int authorlevel;
	public String content;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String date;
	public int floor;
	public ArrayList<String> images;
	public ArrayList<String> imagesLarge;
	public int isUp;
	public int upCnt;
	public User user;
	/** Client row type: comment_hot_head, comment_all_head, comment_empty; null for a comment. */
	public String mItemType;

	public boolean isLiked() {
		return isUp == 1;
	}
}
