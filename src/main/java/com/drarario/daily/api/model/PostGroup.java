/*
 * Pairs a Topic with its Posts; either may be null.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class PostGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public Topic topic;
	public Posts posts;
}
