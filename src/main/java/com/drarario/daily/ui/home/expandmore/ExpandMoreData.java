/*
 * Plain holder with two public fields, tags and topics, filled by callers; it has no logic of its
 * own.
 */
package com.drarario.daily.ui.home.expandmore;

import com.drarario.daily.api.model.Tags;
import com.drarario.daily.api.model.Topics;

/**
 * 展开面板的数据：子标签（ExpandMoreSubTagsView）或话题（ExpandMoreFollowTopicsView）
 */
public class ExpandMoreData {

	public Tags tags;

	public Topics topics;
}
