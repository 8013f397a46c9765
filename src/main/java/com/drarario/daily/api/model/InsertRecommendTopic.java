/*
 * An InsertTransform that also carries its topics as a typed Topics list.
 */
package com.drarario.daily.api.model;

public class InsertRecommendTopic extends InsertTransform {

	private static final long serialVersionUID = 1L;

	public Topics topics;
}
