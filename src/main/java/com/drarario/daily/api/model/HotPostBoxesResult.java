/*
 * Response wrapper: the groups arrive under the "hotPostBoxes" key.
 */
package com.drarario.daily.api.model;

public class HotPostBoxesResult {

	public HotPostBoxes hotPostBoxes;
}
