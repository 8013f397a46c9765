/*
 * Holds a Tags list in one public field, which may be null.
 */
package com.drarario.daily.api.model;

public class TagsResult {

	public Tags tags;
}
