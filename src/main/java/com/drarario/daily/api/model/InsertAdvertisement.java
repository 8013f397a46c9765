/*
 * An advert item for a feed, read from JSON. It holds text, an image, a link, author details and a
 * statisticsKey, with starIndex as a float.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class InsertAdvertisement implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String excerpt;
	public String image;
	public String link;
	public String authorName;
	public String authorAvatar;
	public String tuiguang;
	public float starIndex;
	public String statisticsKey;
}
