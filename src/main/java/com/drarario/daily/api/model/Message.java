package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A message to the user. type: comment, follow, like, post_up, comment_up or system.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String type;
	public String content;
	public String operateTag;
	public String time;
	public String createTime;
	public String commentId;
	public User user;
	public User author;
	public Post post;
}
