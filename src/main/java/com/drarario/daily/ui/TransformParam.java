/*
 * Serializable bundle that carries the source data (read origin, major tag, tag, topic, item and
 * UI types) together with feature switches and integer type codes. It also offers null-safe id
 * getters.
 */
package com.drarario.daily.ui;

import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;

import java.io.Serializable;

public class TransformParam implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable as long as the value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -7705475444962896258L;

	public String mReadFrom;
	// input data information
	public String topicItemType;
	public Tag majorTag;
	public Tag tag;
	public String mTagType;
	public Topic topic;

	public boolean useRecommendEngine = false;

	public boolean offlineEnable = false;

	public boolean loadMoreEnable = false;

	public boolean subTagEnable = false;

	public boolean transformInsertEnable = false;

	public int transformAdapterUIType = 0;

	public boolean unInterestReportEnable = false;

	public boolean aboveHeaderSubscribeEnable = true;

	public int itemAboveHeadType = 0;

	public String mUIType;

	public int interfaceCode;

	public boolean hasMajorTag() {
		return majorTag != null;
	}

	public boolean hasTag() {
		return tag != null;
	}

	public boolean hasTopic() {
		return topic != null;
	}

	/**
	 * All three id getters return 0 when the tag or topic is absent, so 0 doubles as "none".
	 */
	public long getMajorTagId() {
		return hasMajorTag() ? majorTag.tagId : 0;
	}

	public long getTagId() {
		return hasTag() ? tag.tagId : 0;
	}

	public long getTopicId() {
		return hasTopic() ? topic.id : 0;
	}

	@Override
	public String toString() {
		// The output holds a header line and then only six of the boolean switches, one per line;
		// tags, topic, type strings and int fields are not printed.
		StringBuilder sb = new StringBuilder();
		sb.append("===================Print TransformParam==========================").append("\n");
		sb.append("useRecommendEngine = ").append(useRecommendEngine).append("\n");;
		sb.append("offlineEnable = ").append(offlineEnable).append("\n");
		sb.append("loadMoreEnable = ").append(loadMoreEnable).append("\n");
		sb.append("subTagEnable = ").append(subTagEnable).append("\n");
		sb.append("transformInsertEnable = ").append(transformInsertEnable).append("\n");
		sb.append("unInterestReportEnable = ").append(unInterestReportEnable).append("\n");
		return sb.toString();
	}
}
