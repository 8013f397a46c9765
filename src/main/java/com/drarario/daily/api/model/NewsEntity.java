package com.drarario.daily.api.model;

/**
 * One row of the news list: a post of the home ("HOME", shown as 资讯) feed.
 */
public class NewsEntity {

	public Post post;

	public NewsEntity(Post post) {
		this.post = post;
	}
}
