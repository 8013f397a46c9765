package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A topic category tab. type is topic, link, banner or publish.
 */
public class TopicTag implements Serializable {

	private static final long serialVersionUID = 1L;

	public String termId;
	public String name;
	public String type;
	public String shulink;

	public boolean isTopicType() {
		return "topic".equals(type);
	}

	public boolean isLinkType() {
		return "link".equals(type);
	}

	public boolean isBannerType() {
		return "banner".equals(type);
	}

	public boolean isPublishEntry() {
		return "publish".equals(type);
	}
}
