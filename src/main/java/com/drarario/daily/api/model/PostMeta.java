/*
 * Per-post counters and liked flag keyed by the post id; Serializable like Post.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class PostMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public int likeCnt;
	public int commentCnt;
	public int readCnt;
	public int liked;
}
