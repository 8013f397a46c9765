/*
 * Holds a Topics list in one public field, which may be null.
 */
package com.drarario.daily.api.model;

public class TopicsResult {

	public Topics topics;
}
