/*
 * Serializable bundle of settings handed to a header view's load call: the tag, active and topic
 * the header is for, entry-source strings, banner and list-title style options, and the
 * item-above-head type passed on to the adapter.
 */
package com.drarario.daily.ui.header;

import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;

import java.io.Serializable;

public class HeaderParam implements Serializable {
	
	public Tag tag;
	public Active active;
	public Topic topic;
	public String mUIType = "";// 设置UI类型
	public String mReadFrom = "";// 是从哪里进入
	public String mSubsFrom = "";// 是从哪里的订阅
	
	public boolean UIListTitleEnable = false;
	public String UIListTitle = "";
	public String UITypeBanner = "shouye";// 设置banner 的样式
	public boolean UITypeBannerInnerAbove = true;// 是否banner在内部上面
	public int itemAboveHeadType = 0;
	
	public String mSearchKeyWord = "";
	
}
