/*
 * Response wrapper: a list of hot posts arrives under the "linkData" key.
 */
package com.drarario.daily.api.model;

public class HotLinkBoxResult {

	public HotPosts linkData;
}
