package com.drarario.daily.api.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A module the server asks to insert into a feed at position: module_recommend_tag,
 * module_ad_small, module_ad_large or module_ad_guangdiantong. objects holds the raw items,
 * turned into typed lists by the client.
 */
public class InsertTransform implements Serializable {

	private static final long serialVersionUID = 1L;

	public int position;
	public String type;
	public String title;
	public ArrayList<Object> objects;

	public boolean isRecommendTopic() {
		return "module_recommend_tag".equalsIgnoreCase(type);
	}

	public boolean isRecommendTopics() {
		return isRecommendTopic();
	}

	public boolean isInsertRecommendTopic() {
		return isRecommendTopic();
	}

	public boolean isAd() {
		return "module_ad_small".equalsIgnoreCase(type);
	}

	public boolean isAdImage() {
		return "module_ad_large".equalsIgnoreCase(type);
	}

	public boolean isNativeAd() {
		return "module_ad_guangdiantong".equalsIgnoreCase(type);
	}
}
